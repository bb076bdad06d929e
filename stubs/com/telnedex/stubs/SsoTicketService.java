/*
 * A stand-in for the SSO ticket service, not the service itself: it keeps the tickets it issues in
 * memory and answers on localhost:7380, the ticket.url of setting.properties.
 *   /sso/login?account=NAME[&seconds=N]  issues a ticket for NAME that expires in N seconds (3600 when
 *                                        not given) and answers the ticket
 *   /sso/ticket?ticket=T                 answers that ticket's TicketInfo as JSON, or an empty body for
 *                                        a ticket it never issued
 */
package com.telnedex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telnedex.common.TicketInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.map.ObjectMapper;

public class SsoTicketService {

	private static final Map<String, TicketInfo> tickets = new ConcurrentHashMap<String, TicketInfo>();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/sso/login", exchange -> {
			Map<String, String> query = query(exchange);
			if (query.get("account") == null) {
				answer(exchange, 400, "account is missing");
				return;
			}
			TicketInfo info = new TicketInfo();
			info.setAccount(query.get("account"));
			info.setTicket(UUID.randomUUID().toString());
			info.setLogin_time(new Date());
			long seconds = query.containsKey("seconds") ? Long.parseLong(query.get("seconds")) : 3600;
			info.setExpired_time(new Date(info.getLogin_time().getTime() + seconds * 1000));
			tickets.put(info.getTicket(), info);
			answer(exchange, 200, info.getTicket());
		});
		server.createContext("/sso/ticket", exchange -> {
			TicketInfo info = tickets.get(String.valueOf(query(exchange).get("ticket")));
			answer(exchange, 200, info == null ? "" : new ObjectMapper().writeValueAsString(info));
		});
		server.start();
		return server;
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], "UTF-8"));
		}
		return query;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		start(7380);
		System.out.println("SSO ticket stand-in on http://localhost:7380/sso");
	}
}
