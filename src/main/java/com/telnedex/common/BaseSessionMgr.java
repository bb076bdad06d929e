/*
 * Spring MVC interceptor that lets a request through only when its "ticket" cookie resolves into
 * unexpired ticket data. preHandle reads setting.properties and fetches the ticket JSON through
 * getTicket, which calls the ticket.url setting over HTTP. It parses that JSON into TicketInfo
 * with Gson. On success it stores the account in the HTTP session; otherwise it redirects to
 * login.url, or to the context's /login path, and returns false to stop the handler chain.
 */
package com.telnedex.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telnedex.common.gateway.BaseGatewayTest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class BaseSessionMgr  extends HandlerInterceptorAdapter{

	private static final String SESSION_LOGINED_INFO = "SESSION_LOGINED_INFO";
	
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler) throws Exception {
		    Util util = new Util() ;
			String login_url=util.getProperties("setting.properties").getProperty("login.url");
		    String ticket=CookieUtil.getCookie(request, "ticket");
		    // With no cookie the user is sent to login; when login.url is set, the current URL
		    // goes along as goto so login can return there; getRequestURL leaves out the query
		    // string.
		    if(ticket==null)
		    {
		    	if(login_url!=null)
		    	{
		    		String gotoUrl = request.getRequestURL().toString();
		    		response.sendRedirect(login_url+"?goto="+gotoUrl);
		    	}else
		    	{
		    		response.sendRedirect(request.getContextPath()+"/login");
		    	}
		    	return false;
		    }
		    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").disableHtmlEscaping() .create();
		    String ticketstr=this.getTicket(request,ticket);
		    TicketInfo info=gson.fromJson(ticketstr,TicketInfo.class);
		    // A null parse result, a missing expiry or an expiry not after now all count as
		    // invalid. isLogin then gets the raw ticket text as a second chance; the base version
		    // returns false, so these requests are redirected, here without goto.
		    if(info==null||info.getExpired_time()==null||info.getExpired_time().after(new Date())==false)
		    {   
		    	if(this.isLogin(ticketstr)==false)
		    	{
		    		
		    			    if(login_url!=null)
				    	    {
				    		   response.sendRedirect(login_url);
				    	    }else
				    	    {
				    		    response.sendRedirect(request.getContextPath()+"/login");
				    	    }
		    	        return false;
		          	}
		    }else
		    {
		    	  request.getSession().setAttribute(SESSION_LOGINED_INFO, info.getAccount());
		    
		    }
		   
			return true;
		
	}

	
	private String getTicket(HttpServletRequest req,String ticket){
		    Util util = new Util() ;
			String ticket_url=util.getProperties("setting.properties").getProperty("ticket.url");
	    	String ssourl;
	    	try {
	    		ssourl=ticket_url+"?ticket="+URLEncoder.encode(ticket, "UTF-8");
	    	} catch (UnsupportedEncodingException e) {
	    		throw new IllegalStateException(e);
	    	}
	    	BaseGatewayTest test=new BaseGatewayTest();
	    	return test.sendRequest(ssourl);
	}
	
	
	public boolean isLogin(String ticketstr){
		return false;
	}
	
	

	/**
	 * Command-line check that fetches the ticket named in the first argument, then prints the raw
	 * reply and the parsed account.
	 */
	public static void main(String[] args) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").disableHtmlEscaping() .create();
		BaseGatewayTest test=new BaseGatewayTest();
    	String url=new Util().getProperties("setting.properties").getProperty("ticket.url")+"?ticket="+args[0];
		String tt =test.sendRequest(url);
		System.out.println(tt);
		TicketInfo info=gson.fromJson(tt, TicketInfo.class);
		System.out.println(info.getAccount());
	}

}
