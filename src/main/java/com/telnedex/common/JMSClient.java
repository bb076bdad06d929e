/*
 * Wraps an ActiveMQ connection with one optional send queue and one optional receive queue.
 * Callers set the broker URL and queue names, then call startMq, which starts a daemon QueueCheck
 * thread. That thread waits one second and, if not yet connected, calls init, which runs run() on
 * a new thread to open the connection, session, producer and consumer. Received text goes to the
 * JMSMessage listener. The connected flag is shared between these threads, sendMessage and
 * onException.
 */
package com.telnedex.common;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

public class JMSClient  implements JMS, Runnable,ExceptionListener,MessageListener {

	private String jmsUrl;
	private String sendQName;
	private String recvQName;
	private JMSMessage listener;
	/**
	 * Set to true by init; run combines it with checkThread to choose between polling through
	 * RecvSchedule and broker-pushed delivery through onMessage.
	 */
	private boolean syncrecv=false;
	private Thread recvThread;
	private Thread checkThread;
	/**
	 * Becomes true only at the end of a successful run; sendMessage failures and onException set
	 * it back to false.
	 */
	private boolean  connected=false;
	private Connection connection;
	private Session session;
    private Queue recv_destination;
    private MessageConsumer consumer;
    private Queue send_destination;
	private MessageProducer producer;
    public  void setSendQ(String qname){
    	setSendQName(qname);
    }
    
    
    public void setRecvQ(String qname,JMSMessage listener){
    	setRecvQName(qname);
    	setListener(listener);
    	
    }
    
    
	/**
	 * Starts the check thread at most once; later calls while checkThread is set do nothing.
	 */
	public void startMq(){
		  if(checkThread==null)
	        {
	        	 checkThread=new Thread(new QueueCheck());
	        	 checkThread.setDaemon(true);
	        	 checkThread.start();
	        }
	}
	
	private void init(){
			syncrecv=true;
        	new Thread(this).start();
	}
	
	private void destroy(){
		try {
			consumer.close();
			session.close();
			connection.close();
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * Until run has created the producer (no send queue configured, or not yet connected), this
	  * throws at once. A failed send marks the client disconnected and rethrows with only the
	  * original message, dropping the cause.
	  */
	 public  void sendMessage(String message) throws Exception
     {
      if(producer==null)
      {
    	  throw new Exception("系统没有初始化");
      }
		  try {
					 TextMessage txtmessage= session.createTextMessage(message);
						producer.send(txtmessage);		
					} catch (Exception e) {
						connected=false;
						throw  new Exception(e.getMessage()) ;
					} 
	  } 

	 public boolean isConnected() {
		return connected;
	}


	public void setConnected(boolean connected) {
		this.connected = connected;
	}



	public JMSMessage getListener() {
		return listener;
	}


	public void setListener(JMSMessage listener) {
		this.listener = listener;
	}


	public String getRecvQName() {
		return recvQName;
	}


	public void setRecvQName(String recvQName) {
		this.recvQName = recvQName;
	}


	public String getSendQName() {
		return sendQName;
	}


	public void setSendQName(String sendQName) {
		this.sendQName = sendQName;
	}


	public void onException(JMSException exception) {
		this.setConnected(false);
		exception.printStackTrace();
	}
     
	class  QueueCheck implements Runnable{

		/**
		 * Runs a single time, not in a loop.
		 */
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			if(!connected)
			{
				JMSClient.this.init();																	
			}
		
		}
		
	}

	/**
	 * Broker-pushed delivery: only TextMessage bodies reach the listener; other message types are
	 * ignored, and so is every message when no listener is set.
	 */
	public void onMessage(Message message) {
				if (message instanceof TextMessage) {
		    		TextMessage textMessage = (TextMessage)message;
		    		if(listener==null) return;
					try {
						listener.onMessage(textMessage.getText());
					} catch (JMSException e) {
						e.printStackTrace();
					}
		    	}
		
	}
	
	class RecvSchedule implements Runnable
	{

		/**
		 * Polls forever in one-second waits; listener errors go to onErrorLog instead of ending
		 * the loop.
		 */
		public void run() {
			   while(true)
			   {
				   String message=recvMessage();
				   if(listener!=null && message!=null)
					   try {
				   listener.onMessage(message);
					   }catch (Exception e) {
						   if(listener!=null)listener.onErrorLog(e.getMessage());
					   }
			   }
		}
		
	}
	
	/**
	 * Waits up to 1000 ms and returns null on timeout or for non-text messages. After a
	 * JMSException it also returns null, first reporting the error to onErrorLog when a listener
	 * is set.
	 */
	public String  recvMessage(){
		try {
		    Message message=consumer.receive(1000);
		   if(message instanceof TextMessage){
			   TextMessage textMessage = (TextMessage)message;
			     return textMessage.getText();
		   }else
		   {
			   return null;
			   
		   }
		} catch (JMSException e) {
		      if(listener!=null)listener.onErrorLog(e.getMessage());
		      return null;
		}
	   
		
	}



	/**
	 * Synchronized on this client, so overlapping calls open connections one after another.
	 */
	public synchronized void run() {
			try {
				ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(jmsUrl);
			    connection = connectionFactory.createQueueConnection();
			    connection.start();
			    connection.setExceptionListener(this);
               	// Non-transacted session with automatic acknowledgement; the producer below sends
               	// non-persistent messages.
               	session = connection.createSession(false,
  				        Session.AUTO_ACKNOWLEDGE);
				

              	//创建发送队列
                if(sendQName!=null)
                {
               	 send_destination= session.createQueue(this.getSendQName());
				 producer = session.createProducer(send_destination);
			     producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);

                }
               
                if(recvQName!=null)
                {
                	//创建接收队列
               	    recv_destination= session.createQueue(this.getRecvQName());
                	consumer = session.createConsumer(recv_destination);
                	 // checkThread is already set whenever init was reached through startMq, so
                	 // that path takes the else branch and the consumer delivers through
                	 // onMessage.
                	 if(syncrecv &&checkThread==null)
                	 {
     					recvThread=new Thread(new RecvSchedule());
    					recvThread.setDaemon(true);
    					recvThread.start();
     				 }else
     				 {
     					consumer.setMessageListener(this);
     				 }
                }
			    setConnected(true);
			    if(listener!=null)listener.onConnected();
			} catch (JMSException e) {
				e.printStackTrace();
			}
			
		
	}


	public String getJmsUrl() {
		return jmsUrl;
	}


	public void setJmsUrl(String jmsUrl) {
		this.jmsUrl = jmsUrl;
	}

	/**
	 * Demo loop: sends the current time in milliseconds to relation_queue once a second and
	 * receives on the same queue. Sends made before the connection is up throw and are printed.
	 */
	public static void main(String [] args) throws Exception
	{
		JMSClient client=new JMSClient();
		client.setJmsUrl(new Util().getProperties("setting.properties").getProperty("jms.url"));
		client.setSendQ("relation_queue");
		client.setRecvQ("relation_queue", new JMSMessage(){

			public void onMessage(String message) {
				
			}

			public void onErrorLog(String log) {
				
			}

			public void onDisconnect() {
				
			}

			public void onConnected() {
				
			}});
		client.startMq();
		while(true)
		{
			try {
				client.sendMessage(System.currentTimeMillis()+"");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Thread.sleep(1000);
		}
	}
	
}
