/*
 * Tests the memcached-backed web session. SessionFilter and SessionInterceptor each create a
 * session for a request without one and expose it through SessionHolder to the code they wrap.
 * They save it to the session cache under the id in the cookie named TestServers.SESSION_COOKIE.
 * The tests also check that static files bypass the filter and that the interceptor saves only
 * changed sessions. An unknown client-chosen id is replaced, and SessionUtils links account names
 * to session ids.
 */
package com.renvarix.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.renvarix.framework.TestServers;
import com.renvarix.framework.memcache.MemcacheContainer;
import com.renvarix.framework.web.filter.SessionFilter;
import com.renvarix.framework.web.interceptor.SessionInterceptor;
import com.renvarix.framework.web.session.SessionData;
import com.renvarix.framework.web.session.SessionHolder;
import com.renvarix.framework.web.session.SessionUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.stereotype.Controller;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

public class SessionTest {

	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}

	/**
	 * Returns what the session cache holds under a session id, or null when nothing was saved
	 * there.
	 */
	private static Object cached(String key) {
		return MemcacheContainer.getSessionCache().getObj(key);
	}

	/**
	 * Runs a fresh SessionFilter over one GET to path; chain is the filter the mock chain calls
	 * before the empty servlet, so test code runs while the session is active.
	 */
	private static MockHttpServletResponse filter(String path, Cookie cookie, Filter chain) throws Exception {
		SessionFilter filter = new SessionFilter();
		filter.init(new MockFilterConfig());
		MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
		request.setServletPath(path);
		if (cookie != null) {
			request.setCookies(cookie);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The anonymous servlet does nothing at the end of the chain.
		filter.doFilter(request, response, new MockFilterChain(new HttpServlet() {
			private static final long serialVersionUID = 1L;
		}, chain));
		return response;
	}

	@Test
	public void filterCreatesLoadsAndSavesTheSession() throws Exception {
		// One-element arrays let the lambdas hand results back, since captured locals must be
		// effectively final.
		Cookie[] early = new Cookie[1];
		MockHttpServletResponse first = filter("/cart", null, (req, res, ch) -> {
			// Reading the cookie inside the chain shows it is set before the handler runs, while
			// the response can still take headers.
			early[0] = ((MockHttpServletResponse) res).getCookie(TestServers.SESSION_COOKIE);
			SessionHolder.getUserSession().put("user", "ann");
		});
		Cookie cookie = first.getCookie(TestServers.SESSION_COOKIE);
		assertTrue(cookie.getValue().matches("[0-9a-f]{32}"));
		assertEquals(cookie.getValue(), early[0].getValue());
		// Once the chain returns, the filter has stored the session, with the value added inside
		// the chain, under the cookie's value.
		assertEquals("ann", ((SessionData) cached(cookie.getValue())).get("user"));

		Serializable[] seen = new Serializable[1];
		// Sending the cookie back loads the stored session rather than starting a new one.
		filter("/cart", cookie, (req, res, ch) -> seen[0] = SessionHolder.getUserSession().get("user"));
		assertEquals("ann", seen[0]);
	}

	@Test
	public void filterSkipsStaticFiles() throws Exception {
		// Clearing the holder first means a null seen in the chain proves the filter set no
		// session, rather than one left by an earlier test on this thread.
		SessionHolder.setUserSession(null);
		Object[] seen = { "not run" };
		MockHttpServletResponse response = filter("/css/site.css", null, (req, res, ch) -> seen[0] = SessionHolder.getUserSession());
		assertNull(seen[0]);
		// No cookie is sent either, so a .css path gets no session at all.
		assertEquals(0, response.getCookies().length);
	}

	/**
	 * Minimal controller run through MockMvc so the interceptor wraps real handler calls: put
	 * changes the session, read only reads it.
	 */
	@Controller
	public static class CartController {
		@RequestMapping("/put")
		@ResponseBody
		public String put() {
			SessionHolder.getUserSession().put("cart", "3 items");
			return "ok";
		}

		@RequestMapping("/read")
		@ResponseBody
		public String read() {
			return String.valueOf(SessionHolder.getUserSession().get("cart"));
		}
	}

	@Test
	public void interceptorSavesOnlyChangedSessions() throws Exception {
		MockMvc mvc = MockMvcBuilders.standaloneSetup(new CartController()).addInterceptors(new SessionInterceptor()).build();
		Cookie put = mvc.perform(get("/put")).andReturn().getResponse().getCookie(TestServers.SESSION_COOKIE);
		assertEquals("3 items", ((SessionData) cached(put.getValue())).get("cart"));
		// Sending the cookie from put back loads the saved cart.
		mvc.perform(get("/read").cookie(put)).andExpect(content().string("3 items"));

		// A request with no cookie still gets a new id, but read changes nothing, so nothing is
		// stored under it.
		Cookie read = mvc.perform(get("/read")).andReturn().getResponse().getCookie(TestServers.SESSION_COOKIE);
		assertNull(cached(read.getValue()));
	}

	@Test
	public void newSessionGetsAFreshCookieForTheRequestedHostBeforeTheHandler() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setServerName("shop.example.com");
		// The cookie's id has no stored session, and the interceptor replaces it with a new id
		// instead of adopting it.
		request.setCookies(new Cookie(TestServers.SESSION_COOKIE, "chosen-by-client"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		// preHandle alone sets the cookie, so no handler is needed.
		new SessionInterceptor().preHandle(request, response, null);
		Cookie cookie = response.getCookie(TestServers.SESSION_COOKIE);
		assertNotEquals("chosen-by-client", cookie.getValue());
		// For host shop.example.com the cookie domain drops the first label, giving .example.com.
		assertEquals(".example.com", cookie.getDomain());
	}

	@Test
	public void accountsRelateToSessions() throws Exception {
		// A request without cookies yields a session with its own id, which is saved to the cache
		// next.
		SessionData session = SessionData.getData(new MockHttpServletRequest());
		SessionUtils.saveSession(new MockHttpServletResponse(), session);
		List<String> accounts = Arrays.asList("acct-ann", "acct-ann-mail");
		// Both accounts are linked to this one session id.
		SessionUtils.relateSessionAndUserAccount(accounts, session.getSessionId(), null);
		assertEquals(session.getSessionId(), SessionUtils.getSessionIdByUserAccount("acct-ann-mail"));
		assertTrue(SessionUtils.checkSessionExist("acct-ann"));

		SessionUtils.deleteSession(session.getSessionId());
		// The account link still exists here, yet the check turns false, so it looks at the stored
		// session as well as the link.
		assertFalse(SessionUtils.checkSessionExist("acct-ann"));
		SessionUtils.deleteAccountSessionRel(accounts);
		// This removes the account links themselves.
		assertNull(SessionUtils.getSessionIdByUserAccount("acct-ann"));
	}
}
