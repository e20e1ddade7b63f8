/*
 * Carries one page of a paged query: the total and the current rows. Both stay null until set, as
 * after a failed query in BaseDaoSupportTest.
 */
package com.renvarix.framework.dto;

import java.util.List;

/**
 * 分页查询结果：总数与当前页数据
 */
public class CommonResult {

	private Integer total;

	private List<?> rows;

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public List<?> getRows() {
		return rows;
	}

	public void setRows(List<?> rows) {
		this.rows = rows;
	}

}
