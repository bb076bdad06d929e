package com.telnedex.example;

import com.telnedex.common.Page;
import com.telnedex.common.dao.BaseDao;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * The transaction boundary of the gateway's commands, which RequestProcBase calls by reflection.
 */
@Repository
@Transactional
public class NoteDao extends BaseDao<Note> {

	/**
	 * Returns the note passed in, which carries the generated id after createObject.
	 */
	public Note save(Note note) {
		createObject(note);
		return note;
	}

	/**
	 * The page of notes at page.index, newest first.
	 */
	public Page<Note> page(Page<Note> page) {
		// id desc orders notes created in the same millisecond; a null map means no parameters to
		// bind.
		return hqlFindPage(page, "from Note order by create_datetime desc, id desc", null);
	}
}
