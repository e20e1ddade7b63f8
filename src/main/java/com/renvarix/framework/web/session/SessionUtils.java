/*
 * Reads and writes sessions and their cookies. The id comes from the cookie whose name
 * SessionConfig gives. A new id is a random UUID, sent as a cookie on path "/" and scoped to the
 * parent domain. Saving puts the session in the session cache under its id. Separate cache entries
 * map user accounts to a session id, so callers can find or drop a user's session.
 */
package com.renvarix.framework.web.session;

import com.renvarix.framework.memcache.MemcacheContainer;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SessionUtils {
	
	public static String getSessionId(HttpServletRequest req){
		Cookie[] cookies = req.getCookies();
		String sessionId = null;
		if(cookies != null){
			for(Cookie c : cookies){
				// The first cookie with a matching name wins; null means no session cookie was
				// sent.
				if(SessionConfig.getSessionKeyWord().equals(c.getName())){
					sessionId = c.getValue();
					return sessionId;
				}
			}
		}
		return sessionId;
	}
	
	public static String createSessionId(HttpServletResponse rep,String domain,Integer age){
		// Yields 32 hex characters.
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		Cookie cookie = new Cookie(SessionConfig.getSessionKeyWord(),sessionId);
		if(domain != null){
			cookie.setDomain(domain);
		}
		cookie.setPath("/");
		if(age != null){
			cookie.setMaxAge(age);
		}
		rep.addCookie(cookie);
		return sessionId;
	}
	
	/**
	 * Gives a new session its id and cookie before the handler runs, since a handler that writes the
	 * body commits the response. The refresh flag makes the save re-send the cookie with the expiry
	 * that the handler set.
	 */
	public static void assignSessionId(HttpServletResponse rep,SessionData sessionData){
		if(sessionData.getSessionId() == null){
			sessionData.setSessionId(createSessionId(rep,sessionData.getDomain(),sessionData.getExpiry()));
			sessionData.setDoRefreash(true);
		}
	}
	
	public static String getDomain(HttpServletRequest req){
		String serverName = req.getServerName();
		// Keeps the part from the first dot on, so "a.b.c" gives ".b.c" and the cookie is shared
		// with sibling hosts. A dotted IPv4 address or a name with no dot gives null, which leaves
		// the cookie on the exact host.
		Pattern hostnamePattern = Pattern.compile("[^.]+(\\..*)");
		
		if (Pattern.matches("[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+", serverName)) {
			return null;
		}
		Matcher m = hostnamePattern.matcher(serverName);
        if (m.matches()) {
        	return m.group(1);
        }
		return null;
	}
	
	public static void saveSession(HttpServletResponse rep,SessionData sessionData){
		String sessionId = sessionData.getSessionId();
		if(sessionId == null){
			sessionId = SessionUtils.createSessionId(rep,sessionData.getDomain(),sessionData.getExpiry());
			sessionData.setSessionId(sessionId);
		}else if(sessionData.isDoRefreash()){
			// Clearing the flag before the session is cached stores it as false, so later saves
			// don't send the cookie again.
			sessionData.setDoRefreash(false);
			Cookie cookie = new Cookie(SessionConfig.getSessionKeyWord(),sessionId);
			if(sessionData.getDomain() != null){
				cookie.setDomain(sessionData.getDomain());
			}
			cookie.setPath("/");
			if(sessionData.getExpiry() != null){
				cookie.setMaxAge(sessionData.getExpiry());
			}
			rep.addCookie(cookie);
		}
		int timeout = SessionConfig.getTimeout();
		if(sessionData.getExpiry() != null){
			// The cache lifetime is what remains of the expiry since login: an expiry of 3600 with
			// a login 600 seconds ago gives 3000.
			timeout = (int)(sessionData.getExpiry() - (new Date().getTime() - sessionData.getLoginTime())/1000);
		}
		MemcacheContainer.getSessionCache().putObj(sessionId, sessionData,timeout);
	}
	
	public static void deleteSession(String sessionId){
		MemcacheContainer.getSessionCache().delObj(sessionId);
	} 
	
	public static void deleteAccountSessionRel(List<String> accountList){
		for(String account : accountList){
			MemcacheContainer.getSessionCache().delObj(account);
		}
	}
	
	public static String getSessionIdByUserAccount(String account){
		return (String) MemcacheContainer.getSessionCache().getObj(account);
	}
	
	/**
	 * Each account key maps to the session id, with the session's expiry as its lifetime, or the
	 * configured timeout if there is none.
	 */
	public static void relateSessionAndUserAccount(List<String> accountList,String sessionId,Integer expiry){
		for(String account : accountList){
			MemcacheContainer.getSessionCache().putObj(account, sessionId,expiry == null ? SessionConfig.getTimeout() : expiry);
		}
	}
	
	public static boolean checkSessionExist(String account){
		Object sessionId = MemcacheContainer.getSessionCache().getObj(account);
		if(sessionId == null){
			return false;
		}else{
			// True only when both the account entry and the session it points to are still cached.
			Object session = MemcacheContainer.getSessionCache().getObj((String)sessionId);
			return session != null;
		}
	}
}
