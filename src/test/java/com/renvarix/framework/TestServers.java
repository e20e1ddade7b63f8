package com.renvarix.framework;

import com.renvarix.framework.zookeeper.ZooKeeperHolder;

import java.util.ResourceBundle;

import org.apache.curator.test.TestingServer;

/**
 * The tests' in-process servers, started once per JVM in place of real ones: a ZooKeeper on the
 * port that zk.properties names. The config nodes are written before any class that reads them
 * in a static block loads.
 */
public final class TestServers {

	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		String zkAddress = ResourceBundle.getBundle("zk").getString("zk.address");
		new TestingServer(Integer.parseInt(zkAddress.substring(zkAddress.lastIndexOf(':') + 1)), true);
		started = true;
	}

	static void set(String path, Object value) {
		ZooKeeperHolder.setData(path, String.valueOf(value).getBytes());
	}
}
