/*
 * Keeps named MemcacheClient instances in a static map. On class load it reads the "memcache"
 * resource bundle for the "session" and "common" keys and builds a client from the ZooKeeper paths
 * of each key whose properties are present.
 */
package com.renvarix.framework.memcache;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public class MemcacheContainer {

	private static ResourceBundle rb = ResourceBundle.getBundle("memcache",
			Locale.getDefault());

	private static ConcurrentHashMap<String, MemcacheClient> container = new ConcurrentHashMap<String, MemcacheClient>();
	
	
	public static final String SESSION_KEY="session";
	
	public static final String COMMON_KEY="common";
	
	static{
		initCache(SESSION_KEY);
		initCache(COMMON_KEY);
	}

	private static void initCache(String key) {
		// For "session", both memcache.session.ips and memcache.session.poolSize must exist;
		// otherwise no client is stored and getSessionCache returns null.
		if (rb.containsKey("memcache."+key+".ips")&& rb.containsKey("memcache."+key+".poolSize")) {
			String ipPath = rb.getString("memcache."+key+".ips");
			String poolSizePath = rb.getString("memcache."+key+".poolSize");
			container.put(key, new MemcacheClient(ipPath, poolSizePath));
		}
	}

	public static MemcacheClient getClient(String key) {
		return container.get(key);
	}

	public static MemcacheClient getSessionCache(){
		return container.get(SESSION_KEY);
	}
	
	public static MemcacheClient getCommonCache(){
		return container.get(COMMON_KEY);
	}
	
	/**
	 * put replaces any client already stored under this key.
	 */
	public static void createClient(String key, ClientConfig config){
		container.put(key, new MemcacheClient(config.getSeversPath(), config.getPoolSizePath()));
	}

}
