/*
 * Minimal queue client contract: name the send queue, name the receive queue with its listener,
 * then send text.
 */
package com.telnedex.common;

public  interface JMS {
    public void setSendQ(String sendQName);
      
    public void setRecvQ(String recvQName,JMSMessage listener);
    
    public void sendMessage(String message) throws Exception;


}
