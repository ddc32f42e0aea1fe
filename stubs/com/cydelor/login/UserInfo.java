/*
 * Stand-in for the signed-in user of the sign-in service, which is not rebuilt here: the id and
 * session token its callers read.
 */
package com.cydelor.login;

public class UserInfo {
	public String uid;
	public String token;
}
