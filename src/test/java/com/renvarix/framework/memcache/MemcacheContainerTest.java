/*
 * Tests MemcacheContainer against the jmemcached server from TestServers. The common cache is
 * checked for put, get, multi-get, replace and delete. A client is also created at run time from
 * ZooKeeper nodes holding its server list and pool size. It must start one Heal-Session-Thread,
 * open as many connections as the pool-size node says, and follow later changes to its server-list
 * node.
 */
package com.renvarix.framework.memcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvarix.framework.TestServers;
import com.renvarix.framework.zookeeper.ZooKeeperHolder;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;

import net.rubyeye.xmemcached.XMemcachedClient;

import org.junit.BeforeClass;
import org.junit.Test;

public class MemcacheContainerTest {

	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}

	@Test
	public void commonCachePutGetReplaceDelete() {
		MemcacheClient cache = MemcacheContainer.getCommonCache();
		assertTrue(cache.putObj("mc.a", "one", 60));
		assertEquals("one", cache.getObj("mc.a"));
		// The multi-get leaves missing keys out of the returned map instead of mapping them to
		// null.
		assertEquals(Collections.singletonMap("mc.a", "one"), cache.getObjs(Arrays.asList("mc.a", "mc.missing")));

		// updateObj does not add a missing key: it returns false and the get below still finds
		// nothing.
		assertFalse(cache.updateObj("mc.missing", "x", 60));
		assertNull(cache.getObj("mc.missing"));
		assertTrue(cache.updateObj("mc.a", "two", 60));
		assertEquals("two", cache.getObj("mc.a"));

		assertTrue(cache.delObj("mc.a"));
		assertNull(cache.getObj("mc.a"));
	}

	private static long runningClients() {
		// Counts live threads by name; tests compare the count before and after a client is
		// created, since other clients in the JVM also run such threads.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Heal-Session-Thread")).count();
	}

	@Test
	public void createdClientTakesServersAndPoolSizeFromItsNodesAndFollowsThem() throws Exception {
		ZooKeeperHolder.setData("/test_conf/orders.ips", TestServers.memcacheAddress().getBytes());
		ZooKeeperHolder.setData("/test_conf/orders.poolSize", "3".getBytes());
		ClientConfig config = new ClientConfig();
		config.setSeversPath("/test_conf/orders.ips");
		config.setPoolSizePath("/test_conf/orders.poolSize");
		long clients = runningClients();
		MemcacheContainer.createClient("orders", config);
		assertEquals(clients + 1, runningClients());

		MemcacheClient client = MemcacheContainer.getClient("orders");
		assertTrue(client.putObj("mc.order", 42, 60));
		// The common cache sees the value because both clients point at the one jmemcached server.
		assertEquals(42, MemcacheContainer.getCommonCache().getObj("mc.order"));

		// Reflection reaches the private memcachedClient field to count open sessions per server
		// address.
		Field field = MemcacheClient.class.getDeclaredField("memcachedClient");
		field.setAccessible(true);
		XMemcachedClient memcached = (XMemcachedClient) field.get(client);
		String[] address = TestServers.memcacheAddress().split(":");
		// Three sessions to the one server match the pool size 3 written to the node.
		assertEquals(3, memcached.getConnector()
				.getSessionByAddress(new InetSocketAddress(address[0], Integer.parseInt(address[1]))).size());

		for (String ips : new String[] { "localhost:" + address[1], TestServers.memcacheAddress() }) {
			ZooKeeperHolder.setData("/test_conf/orders.ips", ips.getBytes());
			// The client picks up node changes asynchronously, so this polls for up to 50 x 100 ms
			// = 5 s.
			for (int i = 0; i < 50 && !ips.equals(client.getServerIps()); i++) {
				Thread.sleep(100);
			}
			assertEquals(ips, client.getServerIps());
		}
	}
}
