/*
 * Stand-in for the sign-in service's answer to a user-info request: the user, or the message and
 * code of the refusal (301: the session token is no longer valid).
 */
package com.cydelor.login.server;

import com.cydelor.login.UserInfo;

public interface GetUserInfoCallback {
	void onSuccess(UserInfo userInfo);

	void onFail(String errmsg, int code);
}
