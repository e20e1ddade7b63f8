/*
 * Holds the session timeout and the session cookie name, read from ZooKeeper nodes under /sys_conf
 * when the class is first used. Each value is reloaded when its node changes, so later getter
 * calls see the new value. If a read fails, the error is logged and the defaults below stay.
 */
package com.renvarix.framework.web.session;

import com.renvarix.framework.zookeeper.ZooKeeperHolder;

import org.apache.curator.framework.api.CuratorWatcher;
import org.apache.log4j.Logger;
import org.apache.zookeeper.WatchedEvent;

public class SessionConfig {
	private static final Logger LOGGER = Logger.getLogger(SessionConfig.class);
	private static Integer timeout = 1800;
	private static String sessionKeyword = "edu-s";
	static{
		init();
	}
	private static void init(){
		// Both reads share one try block, so a failure while reading the timeout also leaves the
		// keyword at its default.
		try{
			// The watcher re-reads the node, and watches it again, when ZooKeeper reports an event
			// on it. Data that is not a number throws NumberFormatException.
			timeout = Integer.valueOf(new String(ZooKeeperHolder.getClient().getData().usingWatcher(new CuratorWatcher(){
				@Override
				public void process(WatchedEvent event) throws Exception {
					timeout = Integer.valueOf(new String(ZooKeeperHolder.getClient().getData().usingWatcher(this).forPath("/sys_conf/session.timeout")));
				}
				
			}).forPath("/sys_conf/session.timeout")));
			
			sessionKeyword = new String(ZooKeeperHolder.getClient().getData().usingWatcher(new CuratorWatcher(){
				@Override
				public void process(WatchedEvent event) throws Exception {
					sessionKeyword = new String(ZooKeeperHolder.getClient().getData().usingWatcher(this).forPath("/sys_conf/session.keyword"));
				}
				
			}).forPath("/sys_conf/session.keyword"));
		}catch (Exception ex){
			LOGGER.error(ex.getMessage(), ex);
		}
	}
	public static Integer getTimeout(){
		return timeout;
	}
	
	public static String getSessionKeyWord(){
		return sessionKeyword;
	}
}
