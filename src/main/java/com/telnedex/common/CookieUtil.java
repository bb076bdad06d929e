package com.telnedex.common;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class CookieUtil {

	/**
	 * The value of the named cookie, or null when the request has none.
	 */
	public static String getCookie(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		// getCookies gives null, not an empty array, when the request carries no cookies.
		if (cookies == null) return null;
		for (Cookie cookie : cookies) {
			if (cookie.getName().equals(name)) return cookie.getValue();
		}
		return null;
	}
}
