/*
 * Exercises MongodbDao instances from MongodbFactory against the in-memory MongoDB that
 * TestServers starts and names in /sys_conf/mongodb.addrs and mongodb.name. It covers storing,
 * bulk insert, finds, both update forms and delete, an asynchronous store, and keeping collections
 * apart by database name.
 */
package com.renvarix.framework.mongodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.renvarix.framework.TestServers;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class MongodbFactoryTest {

	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}

	@Test
	public void storeFindUpdateDelete() {
		MongodbDao dao = MongodbFactory.getInstance("people");
		DBObject ann = new BasicDBObject("name", "ann").append("age", 30);
		// The update below reads ann's _id afterwards, so storage is expected to put the generated
		// _id on this object.
		dao.storage(ann);
		assertEquals(30, dao.findOne(new BasicDBObject("name", "ann")).get("age"));

		List<DBObject> more = Arrays.<DBObject>asList(new BasicDBObject("name", "bob").append("age", 40),
				new BasicDBObject("name", "cid").append("age", 40));
		dao.insert(more);
		assertEquals(2, dao.find(new BasicDBObject("age", 40)).size());

		// The one-argument update passes the whole new document, carrying the _id to match.
		dao.update(new BasicDBObject("_id", ann.get("_id")).append("name", "ann").append("age", 31));
		assertEquals(31, dao.findOne(new BasicDBObject("name", "ann")).get("age"));
		// The two-argument form takes a query, then the new document.
		dao.update(new BasicDBObject("name", "bob"), new BasicDBObject("name", "bob").append("age", 41));
		assertEquals(41, dao.findOne(new BasicDBObject("name", "bob")).get("age"));

		dao.delete(new BasicDBObject("name", "cid"));
		assertNull(dao.findOne(new BasicDBObject("name", "cid")));
	}

	@Test
	public void asyncStorageReachesTheDatabase() {
		MongodbDao dao = MongodbFactory.getInstance("events");
		dao.storageAsync(new BasicDBObject("kind", "async"));
		// Reading right after storageAsync expects the write to be visible already; events holds
		// only this document, so an empty query finds it.
		assertEquals("async", dao.findOne(new BasicDBObject()).get("kind"));
	}

	@Test
	public void sameCollectionNameInAnotherDatabaseIsItsOwn() {
		MongodbFactory.getInstance("shared").storage(new BasicDBObject("in", "app"));
		// The one-argument getInstance uses the configured database, app; with another database
		// name, the collection of the same name is empty.
		assertNull(MongodbFactory.getInstance("shared", "other").findOne(new BasicDBObject("in", "app")));
	}
}
