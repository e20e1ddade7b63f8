package com.renvarix.framework;

import com.renvarix.framework.zookeeper.ZooKeeperHolder;

import com.thimbleware.jmemcached.CacheImpl;
import com.thimbleware.jmemcached.Key;
import com.thimbleware.jmemcached.LocalCacheElement;
import com.thimbleware.jmemcached.MemCacheDaemon;
import com.thimbleware.jmemcached.storage.hash.ConcurrentLinkedHashMap;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ResourceBundle;

import org.apache.curator.test.TestingServer;

/**
 * The tests' in-process servers, started once per JVM in place of real ones: a ZooKeeper on the
 * port that zk.properties names, and a memcached (jmemcached) on a loopback port, whose address
 * and pool size go into the /mem_conf nodes that memcache.properties names, and a MongoDB
 * (mongo-java-server, memory backend) on a loopback port, named in /sys_conf/mongodb.addrs. The
 * config nodes are written before any class that reads them in a static block loads.
 */
public final class TestServers {

	/** The session cookie name written to /sys_conf/session.keyword, other than SessionConfig's default. */
	public static final String SESSION_COOKIE = "app-sid";

	private static boolean started;

	private static int memcachedPort;

	public static InetSocketAddress mongoAddress;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		String zkAddress = ResourceBundle.getBundle("zk").getString("zk.address");
		new TestingServer(Integer.parseInt(zkAddress.substring(zkAddress.lastIndexOf(':') + 1)), true);

		MemCacheDaemon<LocalCacheElement> memcached = new MemCacheDaemon<LocalCacheElement>(new CacheImpl(
				ConcurrentLinkedHashMap.<Key, LocalCacheElement>create(ConcurrentLinkedHashMap.EvictionPolicy.FIFO, 10000, 1 << 24)));
		memcachedPort = freePort();
		memcached.setAddr(new InetSocketAddress("127.0.0.1", memcachedPort));
		memcached.start();
		ResourceBundle memcache = ResourceBundle.getBundle("memcache");
		for (String key : new String[] { "session", "common" }) {
			set(memcache.getString("memcache." + key + ".ips"), memcacheAddress());
			set(memcache.getString("memcache." + key + ".poolSize"), 2);
		}

		mongoAddress = new MongoServer(new MemoryBackend()).bind();
		set("/sys_conf/mongodb.addrs", "127.0.0.1:" + mongoAddress.getPort());
		set("/sys_conf/mongodb.name", "app");
		set("/sys_conf/session.timeout", 600);
		set("/sys_conf/session.keyword", SESSION_COOKIE);
		started = true;
	}

	public static String memcacheAddress() {
		return "127.0.0.1:" + memcachedPort;
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static void set(String path, Object value) {
		ZooKeeperHolder.setData(path, String.valueOf(value).getBytes());
	}
}
