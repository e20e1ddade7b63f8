/*
 * Runs ReportAction through Struts with the mock request and response of StrutsJUnit4TestCase,
 * checking what PageAction's download and JSON results write and how request parameters bind to
 * the pager. executeAction returns the response body, so each test compares it with the bytes or
 * JSON the action produced.
 */
package com.renvarix.framework.action;

import static org.junit.Assert.assertEquals;

import com.opensymphony.xwork2.ActionProxy;

import org.apache.struts2.StrutsJUnit4TestCase;
import org.junit.Test;

public class PageActionTest extends StrutsJUnit4TestCase<ReportAction> {

	@Test
	public void twoArgumentDownloadKeepsTheDefaultContentType() throws Exception {
		assertEquals("bytes", executeAction("/test/download"));
		// With no content type given, the download keeps application/x-msdownload.
		assertEquals("application/x-msdownload", response.getContentType());
		assertEquals("attachment;filename=\"report.bin\"", response.getHeader("Content-Disposition"));
	}

	@Test
	public void threeArgumentDownloadSetsTheContentType() throws Exception {
		assertEquals("a,b", executeAction("/test/csv"));
		assertEquals("text/csv", response.getContentType());
	}

	@Test
	public void commonJsonSendsTheCommonResult() throws Exception {
		assertEquals("{\"rows\":[\"a\",\"b\"],\"total\":2}", executeAction("/test/list"));
	}

	@Test
	public void requestParametersFillThePager() throws Exception {
		request.setParameter("pager.page", "3");
		request.setParameter("pager.pageSize", "20");
		// The proxy is run by hand, unlike executeAction, so the action instance can be read after
		// it runs.
		ActionProxy proxy = getActionProxy("/test/list");
		proxy.execute();
		ReportAction action = (ReportAction) proxy.getAction();
		assertEquals(3, action.getPager().getPage());
		// Page 3 of size 20 gives (3 - 1) * 20 = 40.
		assertEquals(40, action.getPager().getOffset());
	}
}
