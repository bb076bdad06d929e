/*
 * Starts one embedded broker for the class and reads its URL after start. Recorder receives the
 * JMSMessage callbacks: a latch opens on onConnected, and incoming texts queue up in order. start
 * wires a JMSClient with an optional send queue and an optional receive queue. The tests check
 * that sending fails before the client connects, that order is kept on a queue the client both
 * sends to and reads, and that delivery works between two clients.
 */
package com.telnedex.common;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JMSClient through the JMS interface against an embedded, non-persistent ActiveMQ broker.
 */
public class JMSClientTest {

	private static BrokerService broker;
	private static String url;

	@BeforeClass
	public static void startBroker() throws Exception {
		broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// Port 0 lets the OS choose a free port, so parallel builds do not collide.
		TransportConnector connector = broker.addConnector("tcp://localhost:0");
		broker.start();
		url = connector.getConnectUri().toString();
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		broker.stop();
	}

	private static class Recorder implements JMSMessage {
		/**
		 * A count of 1: the first onConnected releases every waiter, and later calls have no
		 * effect.
		 */
		final CountDownLatch connected = new CountDownLatch(1);
		final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();

		public void onConnected() {
			connected.countDown();
		}

		public void onMessage(String message) {
			messages.add(message);
		}

		public void onErrorLog(String log) {
		}

		public void onDisconnect() {
		}
	}

	private static JMS start(String sendQ, String recvQ, Recorder recorder) throws Exception {
		JMSClient client = new JMSClient();
		client.setJmsUrl(url);
		client.setListener(recorder);
		if (sendQ != null) client.setSendQ(sendQ);
		// The same recorder is both the connection listener and the consumer of recvQ.
		if (recvQ != null) client.setRecvQ(recvQ, recorder);
		client.startMq();
		return client;
	}

	@Test
	public void messagesSentOnceConnectedArriveInOrder() throws Exception {
		Recorder recorder = new Recorder();
		// Sending to and reading from "loop" makes the client receive its own messages.
		JMS client = start("loop", "loop", recorder);
		try {
			client.sendMessage("too early");
			fail();
		} catch (Exception e) {
			// This message text is what the client throws when it has not yet connected.
			assertEquals("系统没有初始化", e.getMessage());
		}
		assertTrue(recorder.connected.await(10, SECONDS));
		for (int i = 0; i < 5; i++) client.sendMessage("message " + i);
		// poll returns null after 10 seconds, so a lost message fails the assert instead of
		// hanging the test.
		for (int i = 0; i < 5; i++) assertEquals("message " + i, recorder.messages.poll(10, SECONDS));
	}

	@Test
	public void receiveOnlyClientGetsWhatAnotherSends() throws Exception {
		Recorder receiver = new Recorder();
		start(null, "inbox", receiver);
		Recorder sent = new Recorder();
		JMS sender = start("inbox", null, sent);
		assertTrue(receiver.connected.await(10, SECONDS));
		assertTrue(sent.connected.await(10, SECONDS));
		sender.sendMessage("你好");
		assertEquals("你好", receiver.messages.poll(10, SECONDS));
		// The sender never subscribed to a queue, so nothing reaches its recorder.
		assertTrue(sent.messages.isEmpty());
	}
}
