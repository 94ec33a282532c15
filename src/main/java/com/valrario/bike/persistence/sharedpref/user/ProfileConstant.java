/*
 * Holds profile keys and codes: WBAUTH_RESULT is the only int, the rest are string keys, and
 * USER_ID is the key ProfileDetailDao checks against the session.
 */
package com.valrario.bike.persistence.sharedpref.user;

public class ProfileConstant {

	public static final String WBAUTH_ERROR = "wbauth_error";
	public static final int WBAUTH_RESULT = 2000;
	
	public static final String USER_ID = "userId";
	public static final String MINE_PAGE = "mine_page";
	
	public static final String USER_NAME = "useName";
	public static final String IMEI = "imei";
	public static final String PHONE = "phone";
	public static final String PROCESS = "process";
}
