package com.telnedex.common;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.sun.net.httpserver.HttpServer;
import com.telnedex.common.gateway.BaseGatewayTest;
import com.telnedex.example.ExampleApp;
import com.telnedex.stubs.SsoTicketService;

import javax.servlet.http.Cookie;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * BaseSessionMgr in front of the example's /secure/**, against the SSO ticket stand-in at ticket.url.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(classes = ExampleApp.class)
public class BaseSessionMgrTest {

	private static HttpServer sso;

	@Autowired
	private WebApplicationContext context;

	@BeforeClass
	public static void startSso() throws Exception {
		// Port 7380 is the one that SsoTicketService's own comment ties to ticket.url in
		// setting.properties, so it cannot be a free random port.
		sso = SsoTicketService.start(7380);
	}

	@AfterClass
	public static void stopSso() {
		// Zero means the server stops at once, without waiting for exchanges in progress.
		sso.stop(0);
	}

	private MvcResult account(String ticket) throws Exception {
		MockMvc mvc = MockMvcBuilders.webAppContextSetup(context).build();
		// A null ticket sends no cookie at all, which is not the same as sending an empty ticket
		// cookie.
		return mvc.perform(ticket == null ? get("/secure/account") : get("/secure/account").cookie(new Cookie("ticket", ticket))).andReturn();
	}

	private static String login(String query) {
		// Used as a plain GET here: the response body is the new ticket's id.
		return new BaseGatewayTest().sendRequest("http://localhost:7380/sso/login?" + query);
	}

	@Test
	public void noTicketRedirectsToLogin() throws Exception {
		redirectedUrl("/login").match(account(null));
	}

	@Test
	public void validTicketPassesWithItsAccountInTheSession() throws Exception {
		MvcResult result = account(login("account=ann"));
		content().string("ann").match(result);
		assertEquals("ann", result.getRequest().getSession().getAttribute("SESSION_LOGINED_INFO"));
	}

	@Test
	public void expiredOrUnknownTicketRedirectsToLogin() throws Exception {
		// seconds=0 makes expired_time equal login_time, so the ticket has already expired when it
		// is checked. "never-issued" makes the ticket lookup return an empty body.
		redirectedUrl("/login").match(account(login("account=ann&seconds=0")));
		redirectedUrl("/login").match(account("never-issued"));
	}
}
