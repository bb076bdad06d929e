package com.telnedex.example;

import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Behind BaseSessionMgr: answers the account that it put in the session.
 */
@Controller
public class SecureController {

	@RequestMapping("/secure/account")
	@ResponseBody
	public String account(HttpSession session) {
		// The attribute name must match the one BaseSessionMgr writes.
		return (String) session.getAttribute("SESSION_LOGINED_INFO");
	}
}
