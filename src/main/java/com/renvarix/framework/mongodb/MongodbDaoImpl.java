package com.renvarix.framework.mongodb;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.WriteResult;

import java.util.List;

import org.bson.types.ObjectId;

/**
 * Each instance wraps one collection; the factory caches instances by database and collection
 * name.
 */
public class MongodbDaoImpl implements MongodbDao{
	private DBCollection coll;
	
	public MongodbDaoImpl(DBCollection coll){
		this.coll = coll;
	}
	
	/**
	 * 删除数据（按条件）
	 */
	@Override
	public String delete(DBObject selector){
		// Returns the write concern used, as text, not the number of removed documents.
		return coll.remove(selector).getLastConcern().toString();
	}
	
	
	/**
	 * 查询数据（按条件查询）
	 */
	@Override
	public List<DBObject> find(DBObject selector){
		return coll.find(selector).toArray();
	}
	
	/**
	 * 查询单条数据(按条件查询)
	 */
	@Override
	public DBObject findOne(DBObject selector){
		return coll.findOne(selector);
	}
	
	/**
	 * 数据存储，若存在_id则修改，否则插入
	 */
	@Override
	public String storage(DBObject document) {
		WriteResult ret = coll.save(document);
		return ret.getLastConcern().toString();
	}
	
	/**
	 * 更新数据(按_id更新)
	 */
	@Override
	public String update(DBObject document){
		// _id must be an ObjectId; any other type throws ClassCastException before anything is
		// written.
		ObjectId oid = (ObjectId)document.get("_id");
		DBObject selector = new BasicDBObject();
		selector.put("_id",oid);
		// _id is left out of the replacement while it is written, then put back on the caller's
		// object. The remaining fields replace the matched document.
		document.removeField("_id");
		String ret = coll.update(selector, document).getLastConcern().toString();
		document.put("_id", oid);
		return ret;
	}
	
	@Override
	public String update(DBObject selector,DBObject document){
		return coll.update(selector, document).getLastConcern().toString();
	}
	
	/**
	 * 数据存储，若存在_id则修改，否则插入
	 */
	@Override
	public void storageAsync(DBObject document) {
		// The WriteResult is discarded, so the caller gets no outcome.
		coll.save(document);
	}
	
	/**
	 * 更新数据(按_id更新)
	 */
	@Override
	public void updateAsync(DBObject document){
		ObjectId oid = (ObjectId)document.get("_id");
		DBObject selector = new BasicDBObject();
		selector.put("_id",oid);
		// As in update(DBObject), _id is put back on the caller's document after the write.
		document.removeField("_id");
		coll.update(selector, document);
		document.put("_id", oid);
	}
	
	@Override
	public void updateAsync(DBObject selector,DBObject document){
		coll.update(selector, document);
	}
	
	/**
	 * 数据插入，不进行判断
	 */
	@Override
	public String insert(List<DBObject> ls){
		return coll.insert(ls).getLastConcern().toString();
	}
}
