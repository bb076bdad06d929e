/*
 * Holds one time value, which the SyncTime command answers in epoch seconds.
 */
package com.telnedex.common.gateway;

import java.io.Serializable;

public class SyncTime implements Serializable {

	private long time;

	public long getTime(){
		return time;
	}
	public void setTime(long time){
		this.time = time;
	}
}
