package com.renvarix.framework.mongodb;

import com.mongodb.DBObject;

import java.util.List;

/**
 * MongoDB数据库操作
 * 
 * 
 */
public interface MongodbDao {

	/**
	 * 插入数据如果数据存在则先删除在插入
	 * @param document 数据文档
	 * @return 操作结果
	 */
	String storage(DBObject document);
	
	
	/**
	 * 批量插入数据 
	 * @param documentList 数据文档
	 * @return 操作结果
	 */
	String insert(List<DBObject> documentList);

	/**
	 * 删除数据
	 * @param selector 查询文档
	 * @return 操作结果
	 */
	String delete(DBObject selector);
	
	/**
	 * 更新数据
	 * @param document 包含_id的数据文档
	 * @return 操作结果
	 */
	String update(DBObject document);
	
	/**
	 * 更新数据
	 * @param selector 查询文档
	 * @param document 数据文档
	 * @return 操作结果
	 */
	String update(DBObject selector,DBObject document);
	
	/**
	 * 查询单条数据
	 * @param selector 查询文档
	 * @return 数据文档
	 */
	DBObject findOne(DBObject selector);
	
	/**
	 * 查询数据
	 * @param selector 查询文档
	 * @return 数据文档列表
	 */
	List<DBObject> find(DBObject selector);
	
	/**
	 * 异步不保证成功保存数据
	 * @param document 数据文档
	 */
	void storageAsync(DBObject document);
	
	/**
	 * 异步不保证成功保存数据
	 * @param document 数据文档
	 */
	void updateAsync(DBObject document);
	
	/**
	 * 更新数据
	 * @param selector 查询文档
	 * @param document 数据文档
	 */
	void updateAsync(DBObject selector,DBObject document);
}
