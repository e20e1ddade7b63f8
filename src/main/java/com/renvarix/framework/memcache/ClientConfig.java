/*
 * Holds the two ZooKeeper node paths, one for the server address list and one for the pool size,
 * that MemcacheContainer.createClient hands to MemcacheClient.
 */
package com.renvarix.framework.memcache;

import java.io.Serializable;

/**
 * 服务器地址与连接池大小在ZooKeeper中的完整路径
 */
public class ClientConfig implements Serializable {


	private static final long serialVersionUID = -3185940401499161974L;

	private String seversPath;

	private String poolSizePath;

	public String getSeversPath() {
		return seversPath;
	}

	public void setSeversPath(String seversPath) {
		this.seversPath = seversPath;
	}

	public String getPoolSizePath() {
		return poolSizePath;
	}

	public void setPoolSizePath(String poolSizePath) {
		this.poolSizePath = poolSizePath;
	}

}
