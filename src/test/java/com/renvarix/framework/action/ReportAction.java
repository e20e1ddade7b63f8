/*
 * Test action for PageAction's helpers: two downloads of fixed bytes, one with an explicit content
 * type, and a list sent through COMMONJSON.
 */
package com.renvarix.framework.action;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

public class ReportAction extends PageAction {

	private static final long serialVersionUID = 1L;

	public String download() {
		return fileDownload("report.bin", new ByteArrayInputStream("bytes".getBytes()));
	}

	public String csv() {
		return fileDownload("report.csv", new ByteArrayInputStream("a,b".getBytes()), "text/csv");
	}

	public String list() {
		// commonResult is inherited from PageAction and sent as JSON when COMMONJSON is returned.
		commonResult.setTotal(2);
		commonResult.setRows(Arrays.asList("a", "b"));
		return COMMONJSON;
	}
}
