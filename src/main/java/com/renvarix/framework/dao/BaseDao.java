package com.renvarix.framework.dao;

import com.renvarix.framework.dto.CommonResult;
import com.renvarix.framework.dto.Pagination;

import java.util.Map;

/**
 * Paginated queries. The namespace overloads build the statement ids as namespace + ".selectCount"
 * and namespace + ".selectForPagination", while the other overloads take full ids. The bean and
 * Map variants differ only in how parameters arrive: a bean's properties are copied into a new map
 * first.
 */
public interface BaseDao {
	/**
	 * 根据多个参数从持久化层查询数据<br>
	 * 查询结果返回一个分页对象，包含所查内容，以及当前分页信息。<br>
	 * 该方法中需要添加pager对象，用来count()时，为pager对象的属性设置count值<br>
	 * 
	 * @param selectStr
	 *            对象查询语句
	 * @param countStr
	 *            查询总数语句
	 * @param pager
	 *            分页对象
	 * @param queryBean
	 *            对象查询参数
	 * @return CommonResult
	 */
	public CommonResult queryForPagination(String selectStr, String countStr,
			Pagination pager, Object queryBean);

	/**
	 * 根据多个参数从持久化层查询数据<br>
	 * 查询结果返回一个分页对象，包含所查内容，以及当前分页信息。<br>
	 * 该方法中需要添加pager对象，用来count()时，为pager对象的属性设置count值<br>
	 * 
	 * @param selectStr
	 *            对象查询语句
	 * @param countStr
	 *            查询总数语句
	 * @param pager
	 *            分页对象
	 * @param params
	 *            对象查询参数
	 * @return CommonResult
	 */
	public CommonResult queryForPagination(String selectStr, String countStr,
			Pagination pager, Map<String, Object> params);

	/**
	 * 根据多个参数从持久化层查询数据<br>
	 * 查询结果返回一个分页对象，包含所查内容，以及当前分页信息。<br>
	 * 
	 * 约定语句id必须写为selectForPagination、selectCount<br>
	 * 
	 * @param namespace
	 *            语句所在的命名空间
	 * @param pager
	 *            分页对象
	 * @param queryBean
	 *            对象查询参数
	 * @return CommonResult
	 */
	public CommonResult queryForPagination(String namespace, Pagination pager,
			Object queryBean);

	/**
	 * 根据多个参数从持久化层查询数据<br>
	 * 查询结果返回一个分页对象，包含所查内容，以及当前分页信息。<br>
	 * 
	 * 约定语句id必须写为selectForPagination、selectCount<br>
	 * 
	 * @param namespace
	 *            语句所在的命名空间
	 * @param pager
	 *            分页对象
	 * @param params
	 *            对象查询参数
	 * @return CommonResult
	 */
	public CommonResult queryForPagination(String namespace, Pagination pager,
			Map<String, Object> params);
}
