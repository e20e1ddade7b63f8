/*
 * Builds and caches MongodbDao objects per database and collection, using a server address list
 * and a default database name read from two ZooKeeper nodes when the class loads. The address list
 * is a comma-separated list of host:port entries, and it is turned into a MongoClient the first
 * time each database name is asked for. Watchers on both nodes reread the value and replace both
 * caches, so later lookups connect with the new settings. getInstance checks the DAO cache first,
 * then the DB cache, and opens a client only when both miss.
 */
package com.renvarix.framework.mongodb;

import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import com.renvarix.framework.zookeeper.ZooKeeperHolder;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.curator.framework.api.CuratorWatcher;
import org.apache.log4j.Logger;
import org.apache.zookeeper.WatchedEvent;

/**
 * MongoDB工厂类
 * 
 * 
 */
public class MongodbFactory {
	private final static Logger logger = Logger.getLogger(MongodbFactory.class);
	/** Mongodb地址/IP及端口地址配置键 */
	public static final String URL_LIST_KEY = "/sys_conf/mongodb.addrs";

	/** 数据库名配置键 */
	public static final String DBNAME_KEY = "/sys_conf/mongodb.name";
	
	/** Mongodb地址/IP及端口地址配置值 */
	private static String URL_LIST = "";
	
	/** 数据库名 */
	private static String DBNAME = "";
	
	/** 缓存已经创建的 */
	private static Map<String,MongodbDao> daoMap;
	/**
	 * Keyed by database name alone, so all collections in one database share the DB, and its
	 * client, built by createDB.
	 */
	private static Map<String,DB> dbMap;
	
	static{
		// If either read throws, the error is logged and any value not yet read stays the empty
		// string.
		try {
			// On a change, the watcher rereads the address list, watches it again and drops both
			// caches, so later lookups build clients from the new value.
			URL_LIST = new String(ZooKeeperHolder.getClient().getData().usingWatcher(new CuratorWatcher(){
				@Override
				public void process(WatchedEvent event) throws Exception {
					URL_LIST = new String(ZooKeeperHolder.getClient().getData().usingWatcher(this).forPath(URL_LIST_KEY));
					dbMap = new ConcurrentHashMap<>();
					daoMap = new ConcurrentHashMap<>();
				}
				
			}).forPath(URL_LIST_KEY));
			// Follows the same watch-and-reread pattern as the address node, and on a change it
			// also clears both caches.
			DBNAME = new String(ZooKeeperHolder.getClient().getData().usingWatcher(new CuratorWatcher(){
				@Override
				public void process(WatchedEvent event) throws Exception {
					DBNAME = new String(ZooKeeperHolder.getClient().getData().usingWatcher(this).forPath(DBNAME_KEY));
					dbMap = new ConcurrentHashMap<>();
					daoMap = new ConcurrentHashMap<>();
				}
				
			}).forPath(DBNAME_KEY));
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		// Both maps are created after the try, so they exist even when the ZooKeeper reads failed.
		daoMap = new ConcurrentHashMap<>();
		dbMap = new ConcurrentHashMap<>();
	}
	
	private MongodbFactory(){
		
	}
	
	public static MongodbDao getInstance(String colName){
		// DBNAME is read at call time, so after the watcher updates it, this call targets the new
		// database.
		return getInstance(colName,DBNAME);
	}
	
	public static MongodbDao getInstance(String colName,String dbName){
		// The cache key holds the database name, so the same collection name under another dbName
		// gets its own DAO.
		String daokey = dbName + "." + colName;
		MongodbDao dao = daoMap.get(daokey);
		if(dao != null){
			return dao;
		}
		
		// A cache miss on the DAO can still reuse the database's DB, so a new client is made only
		// for a database name not seen since the last reset.
		DB db = dbMap.get(dbName);
		if(db == null){
			db = MongodbFactory.createDB(dbName);
			dbMap.put(dbName, db);
		}
		DBCollection coll = db.getCollection(colName);
		dao = new MongodbDaoImpl(coll);
		daoMap.put(daokey, dao);
		return dao;
	}
	
	private static DB createDB(String dbName){
		// For example "hostA:27017,hostB:27018" gives two entries, each split at ':' into a host
		// and a port.
		String[] addrs = URL_LIST.split(",");
		List<ServerAddress> addressList = new ArrayList<ServerAddress>();
		for(String addr : addrs){
			String[] hostAndPort = addr.split(":");
			try {
				// An entry whose port is not a number, or whose host cannot be resolved, is logged
				// and left out, and the remaining entries are still used.
				addressList.add(new ServerAddress(hostAndPort[0],Integer.valueOf(hostAndPort[1])));
			} catch (NumberFormatException e) {
				logger.error(e.getMessage(), e);
			} catch (UnknownHostException e) {
				logger.error(e.getMessage(), e);
			}
		}
		// Each createDB call opens its own MongoClient over whatever addresses were parsed, and
		// the DB it returns is bound to that client.
		MongoClient mongo  = new MongoClient(addressList);
		return mongo.getDB(dbName);
	}
}
