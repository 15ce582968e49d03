/*
 * Exercises the policy, event and mobile-info tables built on the DatabaseHelper singleton,
 * including their behaviour after their table is dropped. Failures are appended to
 * database_error.text, which is cut back when it reaches 10 MiB. Before each test, reflection
 * clears every singleton and the log is deleted, so each test gets a new helper and reads only its
 * own log lines.
 */
package com.zenvira.service.database;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	/**
	 * Error log file that DatabaseHelper.writeErrorLog appends to.
	 */
	private static final File LOG = new File("/data/data/com.zenvira.service/database_error.text");
	private DatabaseHelper helper;

	// The helper and the tables are process-wide singletons: each test starts them anew on its own
	// fresh database.
	private static void reset() {
		for (Class<?> c : new Class<?>[] { DatabaseHelper.class, PolicyTable.class, EventTable.class, MobileInfoTable.class }) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
	}

	@Before
	public void setUp() {
		reset();
		LOG.delete();
		helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Closed before the reset so that the next test's getInstance opens its own connection.
		helper.close();
		reset();
		LOG.delete();
	}

	/**
	 * Takes key/value pairs in turn and stores every value as its toString() text. For example,
	 * ("map_state", 1) puts "1".
	 */
	private static ContentValues row(Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], pairs[i + 1].toString());
		}
		return values;
	}

	private static ContentValues policy(int type, String name) {
		return row("policy_id", 7, "policy_item_id", 1, "policy_type", type, "condition_type", 2, "action_type", 3,
				"policy_name", name);
	}

	private static ContentValues event(int type, long time) {
		return row("policy_id", 7, "policy_type", type, "condition_type", 2, "action_type", 3, "event_time", time);
	}

	private static String log() throws Exception {
		return new String(Files.readAllBytes(LOG.toPath()), "UTF-8");
	}

	@Test
	public void policyTable() throws Exception {
		PolicyTable table = PolicyTable.getInstance(helper);
		// insert returns the new row id, here 1 and then 2.
		assertEquals(1, table.insert(policy(5, "a")));
		assertEquals(2, table.insert(policy(6, "b")));
		assertEquals("b", table.getByPolicyType(6).getAsString("policy_name"));
		assertNull(table.getByPolicyType(4));
		// Both an absent type and null give null rather than throwing.
		assertNull(table.getByPolicyType(null));
		assertEquals(2, table.getAll().size());
		table.clear();
		assertTrue(table.getAll().isEmpty());
		// After clear() the next insert gets id 1 again.
		assertEquals(1, table.insert(policy(5, "c")));

		helper.getDatabase().execSQL("DROP TABLE policy");
		// With the table gone, getByPolicyType returns null and logs the SQLite message, while
		// getAll below lets the SQLiteException through.
		assertNull(table.getByPolicyType(5));
		assertTrue(log().contains("no such table"));
		try {
			table.getAll();
			fail();
		} catch (SQLiteException expected) {
		}
	}

	@Test
	public void eventTable() {
		EventTable table = EventTable.getInstance(helper);
		long first = table.insert(event(2, 100));
		table.insert(event(2, 200));
		table.insert(event(3, 300));
		// Of the two type-2 rows, the later one (event_time 200) is returned.
		assertEquals(200L, (long) table.getLastByPolicyType(2).getAsLong("event_time"));
		assertNull(table.getLastByPolicyType(9));
		assertEquals(100L, (long) table.getById((int) first).getAsLong("event_time"));
		// deleteById returns the count of rows deleted, which is 0 for a null id.
		assertEquals(0, table.deleteById(null));
		assertEquals(1, table.deleteById((int) first));
		assertNull(table.getById((int) first));
		assertEquals(2, table.getAll().size());

		// A read that fails midway gives the rows read so far.
		helper.getDatabase().execSQL("DROP TABLE event");
		assertTrue(table.getAll().isEmpty());
	}

	@Test
	public void mobileInfoTable() throws Exception {
		MobileInfoTable table = MobileInfoTable.getInstance(helper);
		assertEquals(1, table.save(row("map_state", 1)));
		// The second save replaces the first saved row instead of adding one, which is why only
		// two rows exist after the insert below.
		assertEquals(1, table.save(row("map_state", 2)));
		assertTrue(table.insert(row("map_state", 1)));
		List rows = table.getAll();
		assertEquals(2, rows.size());
		// The row saved with map_state 2 comes back first.
		assertEquals(2, (int) ((ContentValues) rows.get(0)).getAsInteger("map_state"));
		table.clear();
		assertTrue(table.getAll().isEmpty());
		assertEquals(1, table.save(row("sim_state", 2)));

		helper.getDatabase().execSQL("DROP TABLE mobile_info");
		assertTrue(table.getAll().isEmpty());
		assertTrue(log().contains("no such table"));
	}

	@Test
	public void errorLogAppendsAndIsCutAt10Mb() throws Exception {
		DatabaseHelper.writeErrorLog("first");
		DatabaseHelper.writeErrorLog("second");
		// Each entry starts with a newline, then a 16-char "yyyy-MM-dd HH:mm" time, " :" and the
		// message.
		assertTrue(log(), log().matches("\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d :first\n.{16} :second"));
		try (RandomAccessFile file = new RandomAccessFile(LOG, "rw")) {
			// The file is grown to exactly 10485760 bytes (10 MiB), so the next write starts it
			// over and only "third" remains.
			file.setLength(10485760L);
		}
		DatabaseHelper.writeErrorLog("third");
		assertTrue(log(), log().matches("\n.{16} :third"));
	}
}
