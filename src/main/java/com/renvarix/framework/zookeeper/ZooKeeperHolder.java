/*
 * Holds one started Curator client per JVM, built when the class loads from zk.address in the zk
 * resource bundle, and wraps node reads and writes. Every read goes through getDataAndWatcher,
 * which logs and returns null on any failure. setData creates a missing node together with its
 * parents, otherwise overwrites it, and logs failures instead of throwing. Since the first use of
 * the class opens the connection, the zk bundle must be on the classpath by then.
 */
package com.renvarix.framework.zookeeper;

import java.util.ResourceBundle;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.api.CuratorWatcher;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.log4j.Logger;

/**
 * JVM内唯一的Curator客户端，连接zk.properties中zk.address指定的ZooKeeper
 */
public class ZooKeeperHolder {
	private static final Logger LOGGER = Logger.getLogger(ZooKeeperHolder.class);
	private static CuratorFramework client;
	static {
		ResourceBundle rb = ResourceBundle.getBundle("zk");
		// Retries back off exponentially from a 1000 ms base, up to 3 times.
		client = CuratorFrameworkFactory.newClient(rb.getString("zk.address"), new ExponentialBackoffRetry(1000, 3));
		client.start();
	}

	public static CuratorFramework getClient() {
		return client;
	}

	/**
	 * 读取节点数据，读取失败时返回null
	 */
	public static byte[] getData(String path) {
		return getDataAndWatcher(path, null);
	}

	public static String getStrData(String path) {
		byte[] data = getData(path);
		// Bytes are decoded with the platform default charset.
		return data == null ? null : new String(data);
	}

	public static byte[] getDataAndWatcher(String path, CuratorWatcher watcher) {
		try {
			// A given watcher is registered on the node by this same read.
			return watcher == null ? client.getData().forPath(path) : client.getData().usingWatcher(watcher).forPath(path);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 写入节点数据，节点不存在时连同父节点一起创建
	 */
	public static void setData(String path, byte[] data) {
		try {
			if (client.checkExists().forPath(path) == null) {
				client.create().creatingParentsIfNeeded().forPath(path, data);
			} else {
				client.setData().forPath(path, data);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
}
