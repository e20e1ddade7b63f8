/*
 * Loads placeholder-context.xml after writing two /sys_conf nodes, one of them nested. It checks
 * that bean values resolve from the zk resource bundle and from those nodes.
 */
package com.renvarix.framework.zookeeper;

import static org.junit.Assert.assertEquals;

import com.renvarix.framework.TestServers;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ZooKeeperPlaceholderConfigurerTest {

	@Test
	public void placeholdersComeFromBundleAndSysConfNodes() throws Exception {
		TestServers.start();
		ZooKeeperHolder.setData("/sys_conf/placeholder.test", "from-node".getBytes());
		ZooKeeperHolder.setData("/sys_conf/app/name", "nested".getBytes());
		try (ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("placeholder-context.xml")) {
			// localhost:2181 is expected from the resource bundle; the two others come from the
			// nodes written above.
			List<String> expected = Arrays.asList("localhost:2181", "from-node", "nested");
			assertEquals(expected, ctx.getBean("values"));
		}
	}
}
