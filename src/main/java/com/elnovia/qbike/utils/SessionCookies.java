/*
 * Keeps the server session cookie as one preference string of the form
 * "JSESSIONID=value;domain=...;path=..." and can clear all stored login data. saveSessionId builds
 * that string from a bare id with a fixed domain and path. syncCookies copies it from the xUtils
 * cookie store. Whichever runs last wins.
 */
package com.elnovia.qbike.utils;

import android.util.Log;

import java.net.HttpCookie;

import org.xutils.http.cookie.DbCookieStore;

/**
 *  存储网络请求的session
 */
public class SessionCookies {

	private static SessionCookies instance = null;

	public static SessionCookies getInstance() {
		if (instance == null) {
			instance = new SessionCookies();
		}
		return instance;
	}

	// 保存cookie
	public void saveSessionId(String JSESSIONID) {
		String cookie = String.format("JSESSIONID=%s", JSESSIONID)
				+ String.format(";domain=%s", ".ride.example") + String.format(";path=%s", "/");
		PreferenceUtils.getInstance().putString("login_cookie", cookie);
	}

	public void syncCookies() {
		// If several cookies are named JSESSIONID, the last one iterated is the one kept.
		for (HttpCookie c : DbCookieStore.INSTANCE.getCookies()) {
			String cookieName = c.getName();
			// the session value is not written to the log
			Log.e("cookie", cookieName + "=***" + "/n");

			if ("JSESSIONID".equals(cookieName)) {
				String cookie = String.format("JSESSIONID=%s", c.getValue())
						+ String.format(";domain=%s", c.getDomain())
						+ String.format(";path=%s", c.getPath());
				PreferenceUtils.getInstance().putString("login_cookie", cookie);
			}
		}
	}

	public String getLoginCookie() {
		return PreferenceUtils.getInstance().getString("login_cookie");
	}

	// 清除所有与登陆有关的信息
	public void clearLoginInfo() {
		// Resets login state: the state value becomes 1, the cookie and user name are emptied, the
		// payment value is zeroed, and the certification and new-customer flags are cleared.
		PreferenceUtils.getInstance().putInt("login_user_isState", 1);
		PreferenceUtils.getInstance().putString("login_cookie", "");
		PreferenceUtils.getInstance().putString("qbao_login_user_name", "");
		PreferenceUtils.getInstance().putInt("login_user_paymentCash", 0);
		PreferenceUtils.getInstance().putBoolean("login_user_nameAuth", false);
		PreferenceUtils.getInstance().putBoolean("login_user_isNewCustomer", false);
	}
}
