/*
 * A serializable holder for a single command name, cmd, and nothing else.
 */
package com.telnedex.common.gateway;

import java.io.Serializable;

public class Parameter implements Serializable {

	private String cmd;

	public String getCmd(){
		return cmd;
	}
	public void setCmd(String cmd){
		this.cmd = cmd;
	}
}
