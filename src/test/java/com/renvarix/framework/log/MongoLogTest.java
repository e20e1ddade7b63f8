/*
 * Checks how MongoLog.writeLog stores entries in the MongoDB that TestServers starts. Each table
 * name is a collection in the database MongoLog.LOG_DB_NAME. Plain text goes under a msg field,
 * and text that parses as a JSON object becomes the document itself, even with leading space. An
 * object is stored by its fields, and empty text stores nothing.
 */
package com.renvarix.framework.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import com.renvarix.framework.TestServers;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MongoLogTest {

	private static MongoClient mongo;
	private static DB logs;

	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
		mongo = new MongoClient(new ServerAddress(TestServers.mongoAddress));
		logs = mongo.getDB(MongoLog.LOG_DB_NAME);
	}

	@AfterClass
	public static void close() {
		mongo.close();
	}

	private static List<DBObject> read(String table) {
		// The projection drops _id so stored documents can be compared with BasicDBObjects built
		// in the test.
		return logs.getCollection(table).find(new BasicDBObject(), new BasicDBObject("_id", 0)).toArray();
	}

	@Test
	public void textIsStoredUnderMsgAndJsonAsTheDocument() {
		MongoLog.writeLog("textLog", "user signed in");
		MongoLog.writeLog("jsonLog", " {\"user\": \"ann\", \"n\": 2}");
		assertEquals(new BasicDBObject("msg", "user signed in"), read("textLog").get(0));
		assertEquals(new BasicDBObject("user", "ann").append("n", 2), read("jsonLog").get(0));

		MongoLog.writeLog("badJsonLog", "{not json");
		// Text that starts like JSON but fails to parse falls back to the msg form.
		assertEquals(new BasicDBObject("msg", "{not json"), read("badJsonLog").get(0));
	}

	@Test
	public void objectIsStoredWithItsFields() {
		MongoLog.writeLog("objectLog", new Entry());
		assertEquals(new BasicDBObject("user", "bob").append("count", 3), read("objectLog").get(0));
	}

	@Test
	public void emptyTextStoresNothing() {
		MongoLog.writeLog("emptyLog", "");
		assertTrue(read("emptyLog").isEmpty());
	}

	/**
	 * Package-private fields with no getters, which still reach the document.
	 */
	static class Entry {
		String user = "bob";
		int count = 3;
	}
}
