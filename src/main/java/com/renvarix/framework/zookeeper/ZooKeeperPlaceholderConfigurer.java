/*
 * Fills Spring placeholder properties from the "zk" resource bundle, then from every ZooKeeper
 * node under /sys_conf, and only then runs the usual resolution. Node values are keyed by their
 * full path, so a bean refers to one by the path itself.
 */
package com.renvarix.framework.zookeeper;

import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.curator.framework.api.CuratorWatcher;
import org.apache.log4j.Logger;
import org.apache.zookeeper.WatchedEvent;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class ZooKeeperPlaceholderConfigurer extends PropertyPlaceholderConfigurer{
	private static final Logger LOGGER = Logger.getLogger(ZooKeeperPlaceholderConfigurer.class);
	@Override
	protected void processProperties(ConfigurableListableBeanFactory beanFactoryToProcess, Properties props)
			throws BeansException {
		ResourceBundle rb = ResourceBundle.getBundle("zk");
		Set<String> keys = rb.keySet();
		for(String key : keys){
			props.put(key, rb.getObject(key));
		}
		
		// These entries are added after the bundle entries, so a bundle key equal to a node path
		// is overwritten by the node's data.
		getAllData("/sys_conf",props);
		super.processProperties(beanFactoryToProcess, props);
	}
	
	private void getAllData(String path,Properties props){
		String data = ZooKeeperHolder.getStrData(path);
		// A node with empty data adds no key, but its children are still visited.
		if(StringUtils.isNotEmpty(data)){
			props.put(path, data);
		}
		try {
			List<String> children = ZooKeeperHolder.getClient().getChildren().forPath(path);
			if(children != null){
				for(String child : children){
					String childZnode = path + "/" +child;
					getAllData(childZnode,props);
				}
			}
		} catch (Exception e) {
			// A failed child listing is only logged: that subtree is skipped and the walk goes on
			// with its siblings.
			LOGGER.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Writes a value, reads it with a watcher, then changes it so the watcher prints the event;
	 * the sleep keeps the process alive until the event arrives.
	 */
	public static void main(String[] args){
		ZooKeeperHolder.setData("/mem_conf/memcache.session.poolSize", "5".getBytes());
		byte[] num = ZooKeeperHolder.getDataAndWatcher("/mem_conf/memcache.session.poolSize", new CuratorWatcher(){
			@Override
			public void process(WatchedEvent event) throws Exception {
				System.out.println(event);
				System.out.println(new String(ZooKeeperHolder.getData("/mem_conf/memcache.session.poolSize")));
			}
		});
		System.out.println(new String(num));
		ZooKeeperHolder.setData("/mem_conf/memcache.session.poolSize", "2".getBytes());

		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
