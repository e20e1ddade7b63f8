/*
 * Loads the session for each request, gives a new session its id and cookie, and publishes it
 * through SessionHolder while the rest of the chain runs. After the chain it writes the session
 * back to the response only when needed. Requests whose servlet path matches the static-resource
 * pattern skip all of this and go straight down the chain.
 */
package com.renvarix.framework.web.filter;

import com.renvarix.framework.web.session.SessionData;
import com.renvarix.framework.web.session.SessionHolder;
import com.renvarix.framework.web.session.SessionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * 会话过滤器，加载用户session并在需要时保存到客户端，静态资源不处理
 * 
 * 
 */
public class SessionFilter implements Filter {
	private List<Pattern> excludePatternList = new ArrayList<Pattern>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// matches() must cover the whole servlet path, so "/js/app.js" is excluded but "/app.jsp"
		// is not. Matching is case-sensitive, so "/logo.PNG" still gets session handling.
		this.excludePatternList.add(Pattern.compile(".*\\.css|.*\\.js|.*\\.jpg|.*\\.png|.*\\.gif|.*\\.ico"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
	 * javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		String servletPath = ((HttpServletRequest) request).getServletPath();

		if (this.excludePatternList != null) {
			for (Pattern p : this.excludePatternList) {
				if (p.matcher(servletPath).matches()) {
					chain.doFilter(request, response);
					return;
				}
			}
		}

		// The session is built from the incoming request before the chain runs.
		SessionData session = SessionData.getData((HttpServletRequest) request);
		// A new session gets its id and cookie before the chain, which may commit the response; its
		// refresh flag has it saved below.
		SessionUtils.assignSessionId((HttpServletResponse) response, session);

		// Code further down the chain reads the session from the holder and may set a different
		// one there, which is why it is fetched again afterwards.
		SessionHolder.setUserSession(session);

		chain.doFilter(request, response);

		// 重新获取用户session
		session = SessionHolder.getUserSession();
		// 设置 session 到客户端
		if (StringUtils.isEmpty(session.getSessionId()) || session.isChanged() || session.isDoRefreash()) {
			// The session is written only when it has no id, was marked changed, or was flagged
			// for refresh. Otherwise the filter adds nothing to the response after the chain.
			SessionUtils.saveSession((HttpServletResponse) response, session);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#destroy()
	 */
	@Override
	public void destroy() {

	}
}
