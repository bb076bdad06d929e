/*
 * Contract for a servlet-side request processor: an add/remove list of command names, a
 * per-account lookup, and mobile request handling.
 */
package com.telnedex.common.gateway;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface RequestProc {

	public abstract void addExceptCmd(String cmd);
	public abstract void removeExceptCmd(String cmd);
	public abstract String getMd5Pw(String account);
	Object mobile(String req, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse);
}
