/*
 * Keeps one session per thread; the interceptor sets it and later calls read it.
 */
package com.renvarix.framework.web.session;

public class SessionHolder {
private static ThreadLocal<SessionData> local = new ThreadLocal<SessionData>();
	
	public static void setUserSession(SessionData session){
		local.set(session);
	}
	
	public static SessionData getUserSession(){
		return local.get();
	}
}
