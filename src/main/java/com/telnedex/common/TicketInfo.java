/*
 * Ticket data that BaseSessionMgr parses with Gson from the ticket service's JSON. Gson fills the
 * fields directly and ignores the Jackson annotations here. account and expired_time decide the
 * session check.
 */
package com.telnedex.common;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class TicketInfo implements Serializable{

	private String account;
	/**
	 * The field carries a Jackson 1 serializer, while the getters carry the newer Jackson's
	 * JsonFormat pattern; each annotation is read only by its own library.
	 */
	@JsonSerialize(using = CustomDateSerialize.class)
	private Date login_time;
	private String ticket;
	@JsonSerialize(using = CustomDateSerialize.class)
	private Date  used_time;
	@JsonSerialize(using = CustomDateSerialize.class)
	private Date expired_time;
	
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	@JsonFormat(pattern= "yyyy-MM-dd HH:mm:ss")
	public Date getLogin_time() {
		return login_time;
	}
	public void setLogin_time(Date login_time) {
		this.login_time = login_time;
	}
	public String getTicket() {
		return ticket;
	}
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	@JsonFormat(pattern= "yyyy-MM-dd HH:mm:ss")
	public Date getUsed_time() {
		return used_time;
	}
	public void setUsed_time(Date used_time) {
		this.used_time = used_time;
	}
	@JsonFormat(pattern= "yyyy-MM-dd HH:mm:ss")
	public Date getExpired_time() {
		return expired_time;
	}
	public void setExpired_time(Date expired_time) {
		this.expired_time = expired_time;
	}
	
}
