/*
 * Loads the session named by the client's cookie from the cache for each request, makes sure it
 * has an id and cookie, and binds it to the current thread through the holder. After the handler
 * returns, the session is written back only if it was modified.
 */
package com.renvarix.framework.web.interceptor;

import com.renvarix.framework.web.session.SessionData;
import com.renvarix.framework.web.session.SessionHolder;
import com.renvarix.framework.web.session.SessionUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class SessionInterceptor implements HandlerInterceptor{
	
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception {
		SessionData session = SessionData.getData(request);
		// A new session gets its id and cookie now, as the handler may commit the response before
		// postHandle.
		SessionUtils.assignSessionId(response,session);
		SessionHolder.setUserSession(session);
		return true;
	}

	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,ModelAndView modelAndView) throws Exception {
		SessionData session = SessionHolder.getUserSession();
		// Spring skips postHandle when the handler throws, so changes made in that case are not
		// saved.
		if(session.isChanged()){
			SessionUtils.saveSession(response,session);
		}
	}

	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
			throws Exception {
	}

}
