/*
 * Base Struts action that gives subclasses a reusable CommonResult and a Pagination, plus a
 * file-download path. A subclass calls fileDownload, which stores the name, stream and optional
 * content type in fields, and returns its string as the result name; the getters then expose those
 * fields to whatever result is mapped under "download".
 */
package com.renvarix.framework.action;

import com.opensymphony.xwork2.ActionSupport;
import com.renvarix.framework.dto.CommonResult;
import com.renvarix.framework.dto.Pagination;

import java.io.InputStream;

public class PageAction extends ActionSupport {

	private static final long serialVersionUID = 7544917807027767297L;
	public static final String COMMONJSON = "commonJson";
	public static final String DOWNLOAD = "download";

	/**
	 * Starts as a generic binary download type and keeps the value of the last three-argument
	 * fileDownload call.
	 */
	private String downloadContentType = "application/x-msdownload";
	private String downloadFilename; // 下载的文件名
	private InputStream downloadStream; // 下载流

	protected CommonResult commonResult = new CommonResult();
	protected Pagination pager;


	public String getDownloadContentType() {
		return downloadContentType;
	}

	public String getDownloadFilename() {
		return downloadFilename;
	}

	public InputStream getDownloadStream() {
		return downloadStream;
	}

	public Pagination getPager() {
		return pager;
	}

	public void setPager(Pagination pager) {
		this.pager = pager;
	}

	public CommonResult getCommonResult() {
		return commonResult;
	}

	public void setCommonResult(CommonResult commonResult) {
		this.commonResult = commonResult;
	}

	protected String fileDownload(String downloadFilename,
			InputStream downloadStream, String downloadContentType) {
		this.downloadContentType = downloadContentType;
		this.downloadFilename = downloadFilename;
		this.downloadStream = downloadStream;
		return DOWNLOAD;
	}

	/**
	 * Leaves downloadContentType unchanged, so it sends the default type unless an earlier call on
	 * this action set another.
	 */
	protected String fileDownload(String downloadFilename,
			InputStream downloadStream) {
		this.downloadFilename = downloadFilename;
		this.downloadStream = downloadStream;
		return DOWNLOAD;
	}

}
