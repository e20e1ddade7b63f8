/*
 * Wraps an XMemcached client built from a server address string and a connection pool size. These
 * come either straight from the constructor or from two ZooKeeper nodes whose watchers rebuild the
 * client when a node changes. Watcher callbacks rewrite serverIps, poolSize and memcachedClient in
 * place, so each cache operation uses whatever client is current on its next call. Every operation
 * builds the client lazily if it is missing, catches all exceptions, logs them and returns false
 * or null.
 */
package com.renvarix.framework.memcache;

import com.renvarix.framework.zookeeper.ZooKeeperHolder;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientBuilder;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.impl.KetamaMemcachedSessionLocator;
import net.rubyeye.xmemcached.utils.AddrUtil;

import org.apache.curator.framework.api.CuratorWatcher;
import org.apache.log4j.Logger;
import org.apache.zookeeper.WatchedEvent;

public class MemcacheClient {
	private static final Logger LOGGER = Logger
			.getLogger(MemcacheClient.class);
	private MemcachedClient memcachedClient;
	/**
	 * These defaults survive only if the ZooKeeper reads fail. If the address read fails, the
	 * client is built for localhost with 5 connections. If only the size read fails, it uses the
	 * ZooKeeper addresses with 5 connections.
	 */
	private String serverIps = "localhost:11211";
	private  int poolSize = 5;

	public String getServerIps() {
		return serverIps;
	}

	public void setServerIps(String serverIps) {
		this.serverIps = serverIps;
	}

	public int getPoolSize() {
		return poolSize;
	}

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	public MemcacheClient(String ips, int poolSize) {
		this.poolSize = poolSize;
		this.serverIps = ips;
		init();
	}
	

	public MemcacheClient(String ipPath, String sizePath) {
		initConfByZooKeeper(ipPath, sizePath);
		// initConfByZooKeeper has already built the client unless reading the nodes failed.
		if (memcachedClient == null) {
			init();
		}
	}

	/**
	 * AddrUtil reads space-separated host:port pairs such as "a:11211 b:11211". The Ketama locator
	 * spreads keys over those servers by consistent hashing, and each operation waits at most 3000
	 * ms.
	 */
	private void init() {
		MemcachedClientBuilder builder = new XMemcachedClientBuilder(
				AddrUtil.getAddresses(this.serverIps));
		builder.setSessionLocator(new KetamaMemcachedSessionLocator());
		builder.setConnectionPoolSize(poolSize);
		try {
			// On the first build a failure leaves the field null, so the next cache operation
			// calls init again through getMemcachedClient.
			memcachedClient = builder.build();
			memcachedClient.setOpTimeout(3000L);
		} catch (IOException e) {
			LOGGER.error("初始化MemcachedClient错误:",e);
		}
	}

	private MemcachedClient getMemcachedClient() {
		if (memcachedClient == null) {
			init();
		}
		return memcachedClient;
	}

	/**
	 * 添加memcache缓存数据
	 * 
	 * @param key
	 *            缓存key
	 * @param obj
	 *            添加的数据
	 * @param expOfSecond
	 *            存活时间的单位为s
	 * @return 返回是否添加成功
	 */
	public boolean putObj(String key, Object obj, int expOfSecond) {
		boolean ret = false;
		try {
			// In memcached an expiry of 0 means the entry never expires.
			ret = getMemcachedClient().set(key, expOfSecond, obj);
		} catch (Exception e) {
			LOGGER.error("添加memcache缓存数据错误:",e);
		}
		return ret;
	}

	/**
	 * 获取memcache中的数据
	 * 
	 * @param key
	 *            缓存key
	 * @return 返回对应的值
	 */
	public Object getObj(String key) {
		Object obj = null;
		try {
			obj = getMemcachedClient().get(key);
		} catch (Exception e) {
			LOGGER.error("获取memcache缓存数据错误:",e);
		}
		return obj;
	}

	/**
	 * 批量获取数据
	 * 
	 * @param keys
	 *            缓存key列表
	 * @return 返回key与值的映射，出错时为null
	 */
	public Map<String, Object> getObjs(List<String> keys) {
		Map<String, Object> objs = null;
		try {
			// Keys that miss are absent from the returned map rather than mapped to null.
			objs = getMemcachedClient().get(keys);
		} catch (Exception e) {
			LOGGER.error("批量获取memcache缓存数据错误:",e);
		}
		return objs;
	}

	/**
	 * 更新memcache中的数据，仅当key已存在时替换
	 * 
	 * @param key
	 *            缓存key
	 * @param obj
	 *            替换的数据
	 * @param expOfSecond
	 *            表示有效时间，单位是s
	 * @return 返回是否替换成功
	 */
	public boolean updateObj(String key, Object obj, int expOfSecond) {
		boolean ret = false;
		try {
			ret = getMemcachedClient().replace(key, expOfSecond, obj);
		} catch (Exception e) {
			LOGGER.error("更新memcache缓存数据错误:",e);
		}
		return ret;
	}

	/**
	 * 删除memcache中特定key的值
	 * 
	 * @param key
	 *            缓存key
	 * @return 返回删除是否成功
	 */
	public boolean delObj(String key) {
		boolean ret = false;
		try {
			ret = getMemcachedClient().delete(key);
		} catch (Exception e) {
			LOGGER.error("删除memcache缓存数据错误:",e);
		}
		return ret;
	}

	private void shutdown() {
		try {
			memcachedClient.shutdown();
		} catch (IOException e) {
			LOGGER.error("关闭MemcachedClient错误:",e);
		}
	}

	public void initConfByZooKeeper(final String ipPath, final String sizePath) {
		try {
			// Node bytes are decoded with the platform default charset. When the node changes, the
			// watcher swaps in the new list, watches the node again and rebuilds the client.
			serverIps = new String(ZooKeeperHolder.getClient().getData()
					.usingWatcher(new CuratorWatcher() {
						@Override
						public void process(WatchedEvent event) throws Exception {
							// ZooKeeper watches fire once, so reading with usingWatcher(this) both
							// fetches the new value and arms the same watcher for the next change.
							serverIps = new String(ZooKeeperHolder.getClient()
									.getData().usingWatcher(this).forPath(ipPath));
							shutdown();
							init();
						}
					}).forPath(ipPath));
			// Integer.valueOf throws on node text that isn't a plain integer, for example one with
			// a trailing newline. The catch then skips init, and the constructor builds the client
			// with the ZooKeeper addresses and the current poolSize.
			poolSize = Integer.valueOf(new String(ZooKeeperHolder.getClient()
					.getData().usingWatcher(new CuratorWatcher() {
						@Override
						public void process(WatchedEvent event) throws Exception {
							poolSize = Integer.valueOf(new String(ZooKeeperHolder
									.getClient().getData().usingWatcher(this).forPath(sizePath)));
							shutdown();
							init();
						}
					}).forPath(sizePath)));
			// Built only after both values are read, so the first client never uses a ZooKeeper
			// address list with a half-read configuration.
			init();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(),e);
		}
	}

}
