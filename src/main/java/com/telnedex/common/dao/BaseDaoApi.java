/*
 * CRUD plus Criteria-based paged listing for one entity type; BaseDao implements it over
 * Hibernate.
 */
package com.telnedex.common.dao;

import java.util.List;

import org.hibernate.Criteria;

public interface BaseDaoApi<T> {
	void createObject(T t);
	void updateObject(T t);
	void deleteObject(T t);
	T getById(Integer id);
	List<T> getList(Criteria criteria,Integer pageno,Integer pagesize,String orderby);
}
