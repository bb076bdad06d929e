/*
 * Holds one gateway answer as GatewayTest reads it back from JSON. cmd names the command, and
 * result tells whether it succeeded. error holds the refusal text when result is false. payload
 * carries the command's return value, such as a SyncTime or a Page of notes.
 */
package com.telnedex.common.gateway;

import java.io.Serializable;

public class Res implements Serializable {

	private String cmd;
	private String ts;
	private long t1;
	private long t2;
	private long t3;
	private boolean result;
	private String error;
	/**
	 * Typed Object so that any command's return value fits in it.
	 */
	private Object payload;

	public String getCmd(){
		return cmd;
	}
	public void setCmd(String cmd){
		this.cmd = cmd;
	}
	public String getTs(){
		return ts;
	}
	public void setTs(String ts){
		this.ts = ts;
	}
	public long getT1(){
		return t1;
	}
	public void setT1(long t1){
		this.t1 = t1;
	}
	public long getT2(){
		return t2;
	}
	public void setT2(long t2){
		this.t2 = t2;
	}
	public long getT3(){
		return t3;
	}
	public void setT3(long t3){
		this.t3 = t3;
	}
	public boolean getResult(){
		return result;
	}
	public void setResult(boolean result){
		this.result = result;
	}
	public String getError(){
		return error;
	}
	public void setError(String error){
		this.error = error;
	}
	public Object getPayload(){
		return payload;
	}
	public void setPayload(Object payload){
		this.payload = payload;
	}
}
