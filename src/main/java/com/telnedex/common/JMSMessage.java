/*
 * Callbacks through which JMSClient reports a connection, each received text message and receive
 * errors.
 */
package com.telnedex.common;

public interface JMSMessage {
        public void onConnected();
        
        public void onMessage(String message);
        
        public void onErrorLog(String log);
        
        public void onDisconnect();
}
