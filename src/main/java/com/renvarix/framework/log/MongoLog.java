package com.renvarix.framework.log;

import com.google.gson.Gson;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.util.JSON;
import com.mongodb.util.JSONParseException;
import com.renvarix.framework.mongodb.MongodbDao;
import com.renvarix.framework.mongodb.MongodbFactory;

import org.apache.commons.lang3.StringUtils;

public class MongoLog {

	public static final String LOG_DB_NAME = "logs";

	/**
	 * 记录log
	 * 
	 * @param table
	 * @param msg
	 */
	public static void writeLog(String table, String msg) {
		// Empty messages are dropped without opening a database connection.
		if (msg == null || StringUtils.isEmpty(msg)) {
			return;
		}
		MongodbDao mongoDao = MongodbFactory.getInstance(table, LOG_DB_NAME);
		DBObject dbo = null;
		// Text starting with a brace after trimming is parsed as JSON and stored as the document
		// itself. Text that is not a JSON object, and any other text, is stored under the key msg.
		if (msg.trim().startsWith("{")) {
			try {
				dbo = (DBObject) JSON.parse(msg);
			} catch (JSONParseException | ClassCastException e) {
				dbo = new BasicDBObject("msg", msg);
			}
		} else {
			dbo = new BasicDBObject();
			dbo.put("msg", msg);
		}
		mongoDao.storage(dbo);
	}

	/**
	 * 记录log
	 * 
	 * @param table
	 * @param obj
	 */
	public static void writeLog(String table, Object obj) {
		// Objects that serialize to a JSON object go through the parse branch.
		Gson gson = new Gson();
		String msg = gson.toJson(obj);
		writeLog(table, msg);
	}
}
