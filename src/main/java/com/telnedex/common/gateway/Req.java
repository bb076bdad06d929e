/*
 * Serializable bean carrying one gateway request: a timestamp and digest alongside an account, an
 * untyped payload, and client device and app descriptors. It only holds state, and each field is
 * read and written through a plain getter and setter pair with no checks.
 */
package com.telnedex.common.gateway;

import java.io.Serializable;

public class Req implements Serializable {


	private String ts;
	/**
	 * Boxed but initialised to 0L, so getT1 can unbox it on a new instance; setT1 takes a
	 * primitive and cannot store null.
	 */
	private Long t1=0L;
	private String account;
	/**
	 * Typed as Object, so any value fits, but serializing a Req fails with
	 * NotSerializableException if the payload is not itself serializable.
	 */
	private Object payload;
	private String digest;
	private String udid;
	private String mudid;
	private String bundle_id;
	private String ostype;
	private String osmodel;
	private String osversion;
	private String appversion;
	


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
	public String getAccount(){
		return account;
	}
	public void setAccount(String account){
		this.account = account;
	}
	public Object getPayload(){
		return payload;
	}
	public void setPayload(Object payload){
		this.payload = payload;
	}
	public String getDigest(){
		return digest;
	}
	public void setDigest(String digest){
		this.digest = digest;
	}
	public String getUdid(){
		return udid;
	}
	public void setUdid(String udid){
		this.udid = udid;
	}
	public String getOstype(){
		return ostype;
	}
	public void setOstype(String ostype){
		this.ostype = ostype;
	}
	public String getOsmodel(){
		return osmodel;
	}
	public void setOsmodel(String osmodel){
		this.osmodel = osmodel;
	}
	public String getOsversion(){
		return osversion;
	}
	public void setOsversion(String osversion){
		this.osversion = osversion;
	}
	public String getAppversion(){
		return appversion;
	}
	public void setAppversion(String appversion){
		this.appversion = appversion;
	}
	public String getMudid(){
		return mudid;
	}
	public void setMudid(String mudid){
		this.mudid = mudid;
	}
	public String getBundle_id() {
		return bundle_id;
	}
	public void setBundle_id(String app_bundle_id) {
		this.bundle_id = app_bundle_id;
	}

}
