/*
 * Runs every test in one transaction that is rolled back. Before each test, the Note table is
 * emptied and "one", "two" and "three" are inserted in that order. The tests drive NoteDao's
 * inherited BaseDao methods: create, update, delete and get; Criteria lists paged and ordered; HQL
 * pages with named, positional and array parameters.
 */
package com.telnedex.common.dao;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telnedex.common.Page;
import com.telnedex.example.ExampleApp;
import com.telnedex.example.Note;
import com.telnedex.example.NoteDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.transaction.annotation.Transactional;

/**
 * BaseDao through the example's NoteDao, each test in a transaction that is rolled back.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(classes = ExampleApp.class)
@Transactional
public class BaseDaoTest {

	@Autowired
	private NoteDao dao;
	private final List<Note> notes = new ArrayList<Note>();

	@Before
	public void threeNotes() throws Exception {
		// Starting empty makes every count exactly three. The rollback brings back any rows that
		// other tests left in the shared in-memory database.
		dao.getsession().createQuery("delete from Note").executeUpdate();
		for (String text : asList("one", "two", "three")) {
			// Each Note stamps create_datetime when it is constructed, so the 5 ms pause gives
			// every note a later time than the one before.
			Thread.sleep(5);
			Note note = new Note();
			note.setText(text);
			dao.createObject(note);
			// Kept so the tests can read back the ids that were assigned on create.
			notes.add(note);
		}
	}

	private Criteria criteria() {
		return dao.getsession().createCriteria(Note.class);
	}

	private static List<String> texts(List<?> list) {
		List<String> texts = new ArrayList<String>();
		for (Object note : list) texts.add(((Note) note).getText());
		return texts;
	}

	@Test
	public void createGetUpdateDelete() {
		Note note = notes.get(0);
		note.setText("changed");
		dao.updateObject(note);
		dao.getsession().flush();
		// flush writes the update and clear empties the session, so getById reads the row from the
		// database instead of returning the cached instance.
		dao.getsession().clear();
		assertEquals("changed", dao.getById(note.getId()).getText());
		dao.deleteObject(dao.getById(note.getId()));
		dao.getsession().flush();
		// After the delete is flushed, getById is expected to answer null rather than throw.
		assertNull(dao.getById(note.getId()));
	}

	@Test
	public void criteriaListsArePagedAndOrdered() {
		// Page 1 of size 2 with no order field: the test expects the newest two, "three" then
		// "two".
		assertEquals(asList("three", "two"), texts(dao.getList(criteria(), 1, 2, null)));
		// Ordered by "id", page 2 of size 2 holds only the third row. The expected "one" shows
		// this order runs descending: three, two | one.
		assertEquals(asList("one"), texts(dao.getList(criteria(), 2, 2, "id")));
		// A null page index gives every row, here 3, despite size 2.
		assertEquals(3, dao.getList(criteria(), null, 2, null).size());

		Page<Note> page = new Page<Note>();
		page.setSize(2);
		page.setOrderby("id");
		page.setOrdermode("asc");
		Criteria criteria = criteria();
		// With index left at 0, fillPageInfo sets it to 1 and total to 3. It also limits the
		// criteria, so list() gives the first two by id ascending.
		dao.fillPageInfo(criteria, page);
		assertEquals(1, page.getIndex());
		assertEquals(3, page.getTotal());
		assertEquals(asList("one", "two"), texts(criteria.list()));
	}

	@Test
	public void hqlQueriesBindTheirParameters() {
		Page<Note> page = new Page<Note>();
		page.setIndex(2);
		page.setSize(1);
		// :skip=two leaves "one" and "three", so total is 2. Page 2 of size 1 then holds only
		// "three".
		dao.hqlFindPage(page, "from Note n where n.text <> :skip order by n.id", Collections.singletonMap("skip", "two"));
		assertEquals(2, page.getTotal());
		assertEquals(asList("three"), texts(page.getList()));

		// The positional ? parameters are bound in the order the values are passed.
		Note two = dao.findUnique("from Note n where n.text = ? and n.id = ?", "two", notes.get(1).getId());
		assertEquals(notes.get(1).getId(), two.getId());

		Query query = dao.getsession().createQuery("from Note n where n.text in (:texts) order by n.id");
		HashMap<String, Object> values = new HashMap<String, Object>();
		// An Object[] value is bound as a list, which the in (:texts) clause needs.
		values.put("texts", new Object[] {"one", "three"});
		dao.procConditionValue(query, values);
		assertEquals(asList("one", "three"), texts(query.list()));
	}
}
