/*
 * Generic Hibernate DAO that subclasses bind to one entity type, read from their generic
 * superclass. Every query runs on the SessionFactory's current session, so calls need an active
 * session context. Besides single-entity CRUD it offers Criteria paging with a default descending
 * sort, and HQL paging whose count query is made by trimming the select and order by clauses. It
 * also binds positional and named parameters and fills Criteria pages using a distinct-id count.
 */
package com.telnedex.common.dao;

import com.telnedex.common.Page;
import com.telnedex.common.Util;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

public class BaseDao<T> implements BaseDaoApi<T> {
	protected Class<T> entityclass;
	@Autowired
    private SessionFactory sessionFactory;
	public Session getsession()
	{
		return sessionFactory.getCurrentSession();
	}
	 /**
	  * Works only for a subclass with a concrete type argument, such as class UserDao extends
	  * BaseDao<User>. For a plain new BaseDao the generic superclass is Object, which is not a
	  * ParameterizedType, so the cast fails.
	  */
	 public BaseDao() {
	       ParameterizedType type = (ParameterizedType)getClass().getGenericSuperclass();
	       entityclass= (Class<T>) type.getActualTypeArguments()[0];
	    }
	public void createObject(T t) {
       getsession().save(t);
	}
	public void updateObject(T t) {
		getsession().update(t);
	}
	public void deleteObject(T t) {
        getsession().delete(t);
	}
	public T getById(Integer id) {
		return getsession().get(entityclass, id);
	}
	/**
	 * Sorting is always descending, on orderby or else on create_datetime. Paging is 1-based and
	 * applies only with a non-null pageno and a non-null, non-zero pagesize: pageno 3 with
	 * pagesize 20 starts at row 40 and returns up to 20 rows.
	 */
	public List<T> getList(Criteria criteria, Integer pageno, Integer pagesize,
			String orderby) {
		
		if(!Util.isEmpty(orderby))
		{
			criteria.addOrder(Order.desc(orderby));
		}else
		{
			criteria.addOrder(Order.desc("create_datetime"));
		}
		
		if(pagesize!=null && pagesize!=0&& pageno!=null)
		{
		  System.out.println("页码"+pageno+":"+pagesize);
	      System.out.println((pageno-1)*pagesize);
		  criteria.setFirstResult((pageno-1)*pagesize);
		  criteria.setMaxResults(pagesize);
		
		}
		return criteria.list();
	}
     
	public <T> Page<T> hqlFindPage(Page<T> page, String hql,
			Map<String, ?> values) {
		Assert.notNull(page, "page不能为空");
        Query q = createQuery(hql, values);
        // The count is skipped for queries containing lowercase "group by", which leaves the
        // page's total unchanged.
        if(hql.indexOf("group by")<0)
        {
        Long totalCount = countHqlResult(hql, values);
        page.setTotal(totalCount.intValue());
        }
        setPageParameterToQuery(q, page);
        List result = q.list();
        page.setList(result);
        return page;
	}
	
	 /**
	  * Index is 1-based: index 2 with size 10 reads rows 10 to 19.
	  */
	 protected <T> Query setPageParameterToQuery(Query q, Page<T> page) {
	        Assert.isTrue(page.getSize() > 0, "Page Size must larger than zero");
	        q.setFirstResult((page.getIndex() - 1) * page.getSize());
	        q.setMaxResults(page.getSize());
	        return q;
	    }
	 
	 
	 public Query createQuery(String queryString, Map<String, ?> values) {
	        Query query = getsession().createQuery(queryString);
	        if (values != null && values.size()>0) {
	            query.setProperties(values);
	        }
	        return query;
	    }
	 
	 
	 protected long countHqlResult(String hql, Map<String, ?> values) {
	        String countHql = prepareCountHql(hql);
	        try {
	            // A null count or a failed query surfaces as a RuntimeException carrying the count
	            // HQL.
	            Long count = (Long) createQuery(countHql, values).uniqueResult();
	            return count.longValue();
	        } catch (Exception e) {
	            throw new RuntimeException("hql 不能自动查询总条数, hql :" + countHql, e);
	        }
	    }

	    /**
	     * Keeps the text after the first "from" and before "order by", both matched in lower case.
	     * So "select u from User u where u.age > :a order by u.name" becomes "select count(*) from
	     * User u where u.age > :a ".
	     */
	    private String prepareCountHql(String orgHql) {
	        String fromHql = orgHql;
	        // select子句与order by子句会影响count查询,进行简单的排除.
	        fromHql = "from " + StringUtils.substringAfter(fromHql, "from");
	        fromHql = StringUtils.substringBefore(fromHql, "order by");

	        String countHql = "select count(*) " + fromHql;
	        return countHql;
	    }
	    
	    @SuppressWarnings("unchecked")
	    public <X> X findUnique(String hql, Object... values) {
	        return (X) createQuery(hql, values).uniqueResult();
	    }
	    
	    public Query createQuery(String queryString, Object... values) {
	        Query query = getsession().createQuery(queryString);
	        if (values != null) {
	            for (int i = 0; i < values.length; i++) {
	            	// Null and empty-string values are skipped, but later values keep their own
	            	// index, so a skipped positional slot stays unbound.
	            	if(values[i]!=null&&!"".equals(values[i]))
	            	{
	            		 query.setParameter(i, values[i]);	
	            	}	               
	            }
	            return query;
	        }else
	        {
	        	  return query;
	        }
	    }
	    
	    /**
	     * Index and size are first raised to at least 1; ordering is ascending only when ordermode
	     * is exactly "asc", descending otherwise.
	     */
	    protected <E> void fillPageInfo(Criteria criteria, Page<E> page) {
			if(page.getIndex() < 1){
				page.setIndex(1);
			}
			if(page.getSize() < 1){
				page.setSize(1);
			}
			// Order matters: the distinct-id count runs first. The projection is then cleared and
			// the distinct root-entity transformer set, so the same criteria returns entities for
			// the page.
			criteria.setProjection(Projections.countDistinct("id"));
			int total = ((Long) criteria.uniqueResult()).intValue();
			page.setTotal(total);
			criteria.setProjection(null);
			criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
			criteria.setMaxResults(page.getSize());
			criteria.setFirstResult((page.getIndex() - 1) * page.getSize());
			if(page.getOrderby() != null && page.getOrdermode() != null){
				if(page.getOrdermode().equals("asc")){
					criteria.addOrder(Order.asc(page.getOrderby()));
				}else{
					criteria.addOrder(Order.desc(page.getOrderby()));
				}
			}
		}
	    
	    /**
	     * Binds every named parameter of the query from the map: Object[] values are bound as
	     * lists, and names missing from the map are bound to null.
	     */
	    protected void procConditionValue(Query q , HashMap<String, Object> values){
			for(String name : q.getNamedParameters()){
				if(values.get(name) instanceof Object[]){
					q.setParameterList(name, (Object[])values.get(name));
				}else{
					q.setParameter(name, values.get(name));
				}
			}
	    }
}
