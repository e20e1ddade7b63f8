/*
 * Runs paginated queries through the MyBatis SqlSession. Each method runs a count statement first
 * and stores the total in both the pager and the result. It then merges the pager into the
 * parameter map and runs the list statement with that map. The namespace variants build the two
 * statement ids from the namespace. Any exception is logged and the result built so far is
 * returned, so a failed count gives an empty CommonResult and a failed list gives a total with no
 * rows, never a thrown exception.
 */
package com.renvarix.framework.dao.impl;

import com.renvarix.framework.dao.BaseDao;
import com.renvarix.framework.dto.CommonResult;
import com.renvarix.framework.dto.Pagination;
import com.renvarix.framework.util.MapUtils;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.mybatis.spring.support.SqlSessionDaoSupport;

public class BaseDaoSupport extends SqlSessionDaoSupport implements BaseDao {

	private static final Logger LOGGER = Logger.getLogger(BaseDaoSupport.class);

	@SuppressWarnings({ "rawtypes"})
	@Override
	public CommonResult queryForPagination(String selectStr, String countStr,
			Pagination pager, Object queryBean) {
		CommonResult result = new CommonResult();
		try {
			
			Map<String, Object> params = MapUtils.newHashMap();
			// Copies the bean into a fresh map so the pager values can be added to it later
			// without touching the bean.
			MapUtils.putAll(params, queryBean);
			
			Integer count = getSqlSession().selectOne(countStr,
					params);
			// A new pager is only local: the caller's reference stays null, so the total reaches
			// the caller only through result.
			if (pager == null) {
				pager = new Pagination();
			}
			pager.setTotalCount(count);
			result.setTotal(count);
			// Merged after setTotalCount, so the values passed to the list statement include the
			// new total.
			MapUtils.putAll(params, pager);

			List list = getSqlSession().selectList(selectStr, params);
			result.setRows(list);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return result;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public CommonResult queryForPagination(String selectStr, String countStr,
			Pagination pager, Map<String, Object> params) {
		CommonResult result = new CommonResult();
		try {
			Integer count = getSqlSession().selectOne(countStr,
					params);
			if (pager == null) {
				pager = new Pagination();
			}
			pager.setTotalCount(count);
			result.setTotal(count);
			// Unlike the bean variant, no fresh map is built here; the pager values go into the
			// map the caller passed.
			MapUtils.putAll(params, pager);
			List list = getSqlSession().selectList(selectStr, params);
			result.setRows(list);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return result;
	}
	
	@SuppressWarnings({ "rawtypes"})
	@Override
	public CommonResult queryForPagination(String namespace,
			Pagination pager, Object queryBean) {
		CommonResult result = new CommonResult();
		try {
			
			Map<String, Object> params = MapUtils.newHashMap();
			MapUtils.putAll(params, queryBean);
			
			
			// For namespace "user" this gives "user.selectCount", and later
			// "user.selectForPagination".
			String selectCount = namespace + ".selectCount";
			Integer count = getSqlSession().selectOne(selectCount,params);
			if (pager == null) {
				pager = new Pagination();
			}
			pager.setTotalCount(count);
			result.setTotal(count);
			
			MapUtils.putAll(params, pager);

			String selectForPagination = namespace + ".selectForPagination";
			List list = getSqlSession().selectList(selectForPagination, params);
			result.setRows(list);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return result;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public CommonResult queryForPagination(String namespace, Pagination pager,
			Map<String, Object> params) {
		CommonResult result = new CommonResult();
		try {
			String selectCount = namespace + ".selectCount";
			Integer count = getSqlSession().selectOne(selectCount,params);
			if (pager == null) {
				pager = new Pagination();
			}
			pager.setTotalCount(count);
			result.setTotal(count);
			
			MapUtils.putAll(params, pager);
	
			String selectForPagination = namespace + ".selectForPagination";
			List list = getSqlSession().selectList(selectForPagination, params);
			result.setRows(list);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return result;
	}

}
