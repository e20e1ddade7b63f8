/*
 * Carries the page number and size into a paged query and gets the total row count back, with
 * getOffset turning page and size into the rows to skip.
 */
package com.renvarix.framework.dto;

/**
 * 分页对象。page从1开始，offset为select语句LIMIT/OFFSET所需的起始行
 */
public class Pagination {

	private int page = 1;

	private int pageSize = 10;

	/**
	 * Stays null until a paged query fills it with the count; BaseDaoSupportTest expects 20 here
	 * afterwards.
	 */
	private Integer totalCount;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public int getOffset() {
		// Page 3 of size 20 gives (3 - 1) * 20 = 40; the defaults give 0.
		return (page - 1) * pageSize;
	}

}
