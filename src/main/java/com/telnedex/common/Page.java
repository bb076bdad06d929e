/*
 * Holds one page of a paged query. The caller fills index, size, orderby and ordermode, and
 * BaseDao's fillPageInfo and hqlFindPage fill total and list, as BaseDaoTest shows.
 */
package com.telnedex.common;

import java.io.Serializable;
import java.util.List;

public class Page<T> implements Serializable {

	/**
	 * Counted from 1 in the tests: size 1 with index 2 yields the second row, and fillPageInfo
	 * turns an unset 0 into 1.
	 */
	private int index;
	private int size;
	private int total;
	private List<T> list;
	private String orderby;
	private String ordermode;

	public int getIndex(){
		return index;
	}
	public void setIndex(int index){
		this.index = index;
	}
	public int getSize(){
		return size;
	}
	public void setSize(int size){
		this.size = size;
	}
	public int getTotal(){
		return total;
	}
	public void setTotal(int total){
		this.total = total;
	}
	public List<T> getList(){
		return list;
	}
	public void setList(List<T> list){
		this.list = list;
	}
	public String getOrderby(){
		return orderby;
	}
	public void setOrderby(String orderby){
		this.orderby = orderby;
	}
	public String getOrdermode(){
		return ordermode;
	}
	public void setOrdermode(String ordermode){
		this.ordermode = ordermode;
	}
}
