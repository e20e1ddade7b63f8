package com.renvarix.framework.web.session;

import com.renvarix.framework.memcache.MemcacheContainer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Session attributes as a map. Every mutator sets changed, which is how the interceptor decides
 * whether to save.
 */
public class SessionData extends HashMap<String, Serializable>{
	private static final long serialVersionUID = -3185999584083152027L;
	public static final String REQ_SESSION_ID = "_REQ_SESSION_ID";
	private SessionData(){}
	private SessionData(String sessionId,String domain){
		this.sessionId = sessionId;
		this.domain = domain;
	}
	
	private String sessionId;
	private String domain;
	/**
	 * Seconds. Used as the cookie max age and, together with loginTime, to work out the cache
	 * lifetime.
	 */
	private Integer expiry;
	private boolean changed = false;
	/**
	 * When set, the next save re-sends the cookie and then clears the flag.
	 */
	private boolean doRefreash = false;
	/**
	 * Epoch milliseconds, compared against the current time in saveSession.
	 */
	private long loginTime = 0l;
	
	public long getLoginTime() {
		return loginTime;
	}
	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}
	public boolean isDoRefreash() {
		return doRefreash;
	}
	public void setDoRefreash(boolean doRefreash) {
		this.doRefreash = doRefreash;
	}
	public Integer getExpiry() {
		return expiry;
	}
	public void setExpiry(Integer expiry) {
		this.expiry = expiry;
	}
	public boolean isChanged() {
		return changed;
	}
	public void setChanged(boolean changed) {
		this.changed = changed;
	}
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public static SessionData getData(HttpServletRequest req){
		String sessionId = SessionUtils.getSessionId(req);
		String domain = SessionUtils.getDomain(req);
		// No cookie means a new session with a null id. The filter or the interceptor creates the
		// id and the cookie before the handler runs.
		if(sessionId == null){
			return new SessionData(sessionId,domain);
		}
		// Account keys share the cache and hold Strings, so only a SessionData counts as a hit.
		Object cached = MemcacheContainer.getSessionCache().getObj(sessionId);
		SessionData s = cached instanceof SessionData ? (SessionData) cached : null;
		if(s == null){
			// On a cache miss, the id from the cookie is dropped, as for a new session, so a client
			// cannot choose its own session id.
			s = new SessionData(null,domain);
		}
		// Stored copies were saved with changed set to true, so it is reset here or every request
		// would save again.
		s.setChanged(false);
		return s;
	}
	
	@Override
	public Serializable put(String key,Serializable value){
		changed = true;
		return super.put(key, value);
	}
	
	@Override
	public Serializable remove(Object key){
		changed = true;
		return super.remove(key);
	}

	@Override
	public void putAll(Map<? extends String, ? extends Serializable> map){
		changed = true;
		super.putAll(map);
	}
	
	@Override
	public void clear(){
		changed = true;
		super.clear();
	}

}
