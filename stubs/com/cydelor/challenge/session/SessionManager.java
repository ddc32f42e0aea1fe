/*
 * Stand-in for the sign-in session of the challenge community, a sign-in service not rebuilt
 * here: nobody is ever signed in, so callers take their signed-out path.
 */
package com.cydelor.challenge.session;

import com.cydelor.login.UserInfo;

public class SessionManager {
	private static final SessionManager INSTANCE = new SessionManager();

	public static SessionManager getInstance() {
		return INSTANCE;
	}

	/** The signed-in user: always none, sign-in is refused. */
	public UserInfo getUserInfo() {
		return null;
	}
}
