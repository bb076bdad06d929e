/*
 * A Hibernate entity with a generated id, some text, and create_datetime, which is stamped when
 * the object is built; NoteDao.page sorts by create_datetime, newest first.
 */
package com.telnedex.example;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class Note {

	@Id
	@GeneratedValue
	private Integer id;
	private String text;
	private Date create_datetime = new Date();

	public Integer getId(){
		return id;
	}
	public String getText(){
		return text;
	}
	public void setText(String text){
		this.text = text;
	}
}
