/*
 * Checks BaseDaoSupport's paged queries against an in-memory H2 table of 30 users, filled once
 * before the tests, with statements from mapper/UserMapper.xml. The calls take either a namespace
 * or full ids of the row and count statements, plus a pager and a bean or map of parameters. Each
 * returns a CommonResult with the total and the rows of the page, and the pager receives the total
 * too.
 */
package com.renvarix.framework.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renvarix.framework.dao.impl.BaseDaoSupport;
import com.renvarix.framework.dto.CommonResult;
import com.renvarix.framework.dto.Pagination;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class BaseDaoSupportTest {

	private static BaseDaoSupport dao = new BaseDaoSupport();

	/** 30 users, named u1 to u30; every third is in team blue, the 20 others in red. */
	@BeforeClass
	public static void database() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
		// the DAO's later connections see the same table.
		DriverManagerDataSource dataSource = new DriverManagerDataSource("jdbc:h2:mem:pages;DB_CLOSE_DELAY=-1");
		try (Connection connection = dataSource.getConnection()) {
			connection.createStatement().execute("create table users (id int primary key, name varchar(20), team varchar(10))");
			PreparedStatement insert = connection.prepareStatement("insert into users (id, name, team) values (?, ?, ?)");
			for (int id = 1; id <= 30; id++) {
				insert.setInt(1, id);
				insert.setString(2, "u" + id);
				// Ids divisible by 3 go to blue, which leaves 20 red users: 1, 2, 4, 5, 7, 8, 10
				// and so on.
				insert.setString(3, id % 3 == 0 ? "blue" : "red");
				insert.executeUpdate();
			}
		}
		SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
		factory.setDataSource(dataSource);
		factory.setMapperLocations(new ClassPathResource("mapper/UserMapper.xml"));
		dao.setSqlSessionFactory(factory.getObject());
	}

	/**
	 * Bean parameter whose one property, team, is red; the map in the first test carries the same
	 * value.
	 */
	public static class Query {
		public String getTeam() {
			return "red";
		}
	}

	/**
	 * Page 2 of size 5 skips (2 - 1) * 5 = 5 red users, so it holds the 6th to 10th red ids.
	 */
	private static Pagination secondPageOfFive() {
		Pagination pager = new Pagination();
		pager.setPage(2);
		pager.setPageSize(5);
		return pager;
	}

	private static void assertSecondPage(CommonResult result, Pagination pager) {
		assertEquals(Integer.valueOf(20), result.getTotal());
		assertEquals(Integer.valueOf(20), pager.getTotalCount());
		// Red ids in order run 1, 2, 4, 5, 7, then 8, 10, 11, 13, 14, the 6th to 10th.
		assertEquals(Arrays.asList("u8", "u10", "u11", "u13", "u14"), result.getRows());
	}

	@Test
	public void namespaceWithBeanAndFullIdsWithMapGiveThePage() {
		Pagination pager = secondPageOfFive();
		// The namespace form names no statements, while the call below gives both full ids; both
		// must return the same page.
		assertSecondPage(dao.queryForPagination("user", pager, new Query()), pager);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("team", "red");
		pager = secondPageOfFive();
		assertSecondPage(dao.queryForPagination("user.selectForPagination", "user.selectCount", pager, params), pager);
	}

	@Test
	public void nullPagerGivesTheFirstPage() {
		// With no pager the result is the first ten red users, the same as Pagination's defaults
		// of page 1, size 10.
		CommonResult result = dao.queryForPagination("user", null, new Query());
		assertEquals(Integer.valueOf(20), result.getTotal());
		assertEquals(Arrays.asList("u1", "u2", "u4", "u5", "u7", "u8", "u10", "u11", "u13", "u14"), result.getRows());
	}

	@Test
	public void failedStatementGivesAnEmptyResult() {
		// The count statement fails, and the DAO returns a result with neither field set instead
		// of throwing.
		CommonResult result = dao.queryForPagination("user.selectForPagination", "user.brokenCount", null,
				new HashMap<String, Object>());
		assertNull(result.getTotal());
		assertNull(result.getRows());
	}
}
