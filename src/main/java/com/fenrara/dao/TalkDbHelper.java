/*
 * Stores and reads "talk" posts through an OrmLite open helper. Each post's comments, praises, and
 * big and small picture URLs live in separate tables tied to it by talk_id. createTalk writes a
 * post and then its child rows. queryTalkList pages posts back out and reattaches their children
 * through queryForOr, and remove(TalkEntity) deletes a post and then its children by talk_id. The
 * other methods are generic equality, count, update and delete helpers for any entity class. Most
 * of them log an SQLException and return an empty list, null, 0, -1 or false instead of throwing.
 */
package com.fenrara.dao;

import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.fenrara.entityno.RequestEntity;
import com.fenrara.entityno.TalkCommnetEntity;
import com.fenrara.entityno.TalkEntity;
import com.fenrara.entityno.TalkImageUrlEntity;
import com.fenrara.entityno.TalkPicBigEntity;
import com.fenrara.entityno.TalkPicSmallEntity;
import com.fenrara.entityno.TalkPraiseEntity;
import com.fenrara.utils.L;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TalkDbHelper<T> {
	/**
	 * Supplies a DAO for every entity class these methods touch.
	 */
	private OrmLiteSqliteOpenHelper db;
	/**
	 * Used only by createIfNotExists(T), getQueryBuilder and getDao; the methods that take a Class
	 * argument shadow it with their own.
	 */
	private Class<TalkEntity> clazz;

	public TalkDbHelper(OrmLiteSqliteOpenHelper db,Class<TalkEntity> clazz) {
		super();
		this.db = db;
		this.clazz = clazz;
	}
	
	
	/**
	 * 创建说说对象(包括其评论点赞信息)
	 */
	public boolean createTalk(TalkEntity talkEntity) {
		// Becomes true only after the post and every child insert finish without an SQLException.
		// There is no transaction, so a failure midway keeps the rows already written and returns
		// false.
		boolean talkcreater = false;
		try {
		    Dao<TalkEntity, Object> dao = db.getDao(TalkEntity.class);
			  // createIfNotExists looks the post up by its id and inserts only when none is found,
			  // returning either the stored or the new object. A post that is already stored
			  // therefore still goes on to have its children written.
			  TalkEntity saved = dao.createIfNotExists(talkEntity);
			  if(saved!=null){
            	  Dao<TalkCommnetEntity, Object> talkComment = db.getDao(TalkCommnetEntity.class);
            	  // The comments and praises lists must be non-null; a NullPointerException from
            	  // iterating them is not caught here.
            	  for(TalkCommnetEntity  commetEntity:talkEntity.comments){
            		  talkComment.createIfNotExists(commetEntity);
            	  }
            	  Dao<TalkPraiseEntity, Object> talkPraise = db.getDao(TalkPraiseEntity.class);
            	  for(TalkPraiseEntity praiseEntity:talkEntity.praises){
            		  talkPraise.createIfNotExists(praiseEntity);
            	  }
            	  Dao<TalkPicBigEntity, Object> talkPicBig = db.getDao(TalkPicBigEntity.class);	
            	  // A null big-picture list is skipped, but image_urls itself and its
            	  // small-picture list must be non-null.
            	  if(talkEntity.image_urls.pic_big!=null){
            		  for(String  picUrl: talkEntity.image_urls.pic_big){
            			  // Each URL becomes its own row carrying the post's talk_id, which is the
            			  // link queryTalkList later uses to rebuild image_urls.
            			  TalkPicBigEntity picBigEntity = new TalkPicBigEntity();
            			  picBigEntity.picBigUrl=picUrl;
            			  picBigEntity.talk_id = talkEntity.talk_id;
            			  talkPicBig.createIfNotExists(picBigEntity);
            		  }
            	  }
            	  
            	  Dao<TalkPicSmallEntity, Object> talkPicSmall = db.getDao(TalkPicSmallEntity.class);	
            	  for(String  picUrl: talkEntity.image_urls.pic_small){
            		  TalkPicSmallEntity picSmallEntity = new TalkPicSmallEntity();
            		  picSmallEntity.picSmallUrl = picUrl;
            		  picSmallEntity.talk_id = talkEntity.talk_id;
            		  talkPicSmall.createIfNotExists(picSmallEntity);
            	  }
            	  talkcreater = true;
              }
		} catch (SQLException e) {
			L.e(e);
		}
		return talkcreater;
	}
	
	
	/**
	 * Returns the stored or newly inserted comment, or null when an SQLException was logged.
	 */
	public Object createTalkComment(TalkCommnetEntity talkCommnetEntity) {
		TalkCommnetEntity commnetEntityA = null;
		try {	//插入评论
			Dao<TalkCommnetEntity, Object> commentDao = db.getDao(TalkCommnetEntity.class);
			commnetEntityA = commentDao.createIfNotExists(talkCommnetEntity);
		} catch (SQLException e) {
			L.e(e);
		}
		return commnetEntityA;
	}
	
	
	public Object createTalkLike(TalkPraiseEntity praiseEntity) {
		TalkPraiseEntity praiseEntityA=null;
		try {
			Dao<TalkPraiseEntity, Object> praiseDao = db.getDao(TalkPraiseEntity.class);
			praiseEntityA = praiseDao.createIfNotExists(praiseEntity);
		} catch (SQLException e) {
			L.e(e);
		}
		return praiseEntityA;
	}
	
	/**
	 * 判断T类实体是否存在,根据Map<String,Object> where;
	 * @return 存在返回true,不存在返回false
	 */
	public  boolean exists(T t,Map<String,Object> where){
		try {
			Dao<T, Object> dao=db.getDao((Class<T>) t.getClass());
			List<T> list=dao.queryForFieldValues(where);
			if(list.size()>0){
				return true;
			}
		} catch (SQLException e) {
			L.e(e);
		}
		return false;
	}
	
	/**
	 * 如果 T类实体不存在则插入 T类实体,根据Map<String,Object> where;
	 * @return 存在返回-1,不存在返回插入的行数
	 */
	public int createIfNotExists(T t,Map<String,Object> where){
		Dao<T, Object> dao;
		try {
			dao = db.getDao((Class<T>) t.getClass());
			List<T> list=dao.queryForFieldValues(where);
			if(list.size()<1){
				int ok=dao.create(t);
				return ok;
			}
		} catch (SQLException e) {
			L.e(e);
		}
		return -1;
	}
	/**
	 * 如果 T类实体不存在则插入 T类实体,不根据Map<String,Object> where;
	 * @return 始终返回-1
	 */
	public int createIfNotExists(T t){
		Dao<T, Object> dao;
		try {
			dao = db.getDao((Class<T>) clazz);
			dao.createIfNotExists(t);
		} catch (SQLException e) {
			L.e(e);
		}
		return -1;
	}
	/**
	 * 查找T类记录
	 * @param clazz 实体类型
	 * @param fieldName 字段名称
	 * @param value  字段值
	 */
	public List<T> queryForEq(Class<T> clazz,String fieldName,Object value){
		// Matches a single column by equality; on SQLException the caller gets an empty list,
		// never null.
		List<T> list=null;
		try {
			Dao<T, String> dao=db.getDao(clazz);
			list=dao.queryForEq(fieldName, value);
		} catch (SQLException e) {
			L.e(e);
			list=new ArrayList<T>();
		}
		return list;
	}
	/**
	 * 查找T类记录
	 * @param clazz 实体类型
	 * @param maps 列名/值
	 */
	public List<T> queryForEq(Class<T> clazz,Map<String, Object> maps){
		// A null or empty map returns an empty list rather than every row.
		try {
			if(null==maps||maps.isEmpty()){
				return new ArrayList<T>();
			}
			Dao<T, String> dao=db.getDao(clazz);
			Where<T, String> where = dao.queryBuilder().where();
			Iterator<String> keyItr=maps.keySet().iterator();
			while (keyItr.hasNext()) {
				String key=keyItr.next();
				Object value=maps.get(key);
				where.eq(key, value);
				// and() is added only when another key follows, so the clauses chain in map
				// iteration order without a trailing AND. For example, {user_id:7, status:1} gives
				// user_id = 7 AND status = 1.
				if(keyItr.hasNext()){
					where.and() ;
				}
			}
			return where.query();
		} catch (SQLException e) {
			L.e(e);
		}
		return new ArrayList<T>();
	}
	
	/**
	 * Returns a fresh builder for the constructor's class, or null when the DAO cannot be
	 * obtained, so callers must check for null.
	 */
	public QueryBuilder getQueryBuilder(){
	    QueryBuilder queryBuilder=null;
	    try {
			Dao	dao = db.getDao(clazz);
			queryBuilder = dao.queryBuilder();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	    return queryBuilder;
	}
	
	 public Dao getDao(){
	     Dao dao = null;
	       try {
	   	        dao = db.getDao(clazz);
	       } catch (SQLException e) {
	   	       e.printStackTrace();
	       }
	       return dao;
	 }
	/**
	 * 取出最近一条数据
	 */
	public T getLastEntityForOr(Class<T> clazz,Map<String, Object> maps,String orderby,boolean ascending){
		// The map entries are joined with OR, and limit 1 keeps only the first row. With an empty
		// or null map there is no WHERE, so the first row of the whole table is picked. For
		// example, {talk_id:5, user_id:9} with orderby "update_time" and ascending false gives the
		// newest row whose talk_id is 5 or whose user_id is 9.
		T t=null;
		try {
			Dao<T, String> dao=db.getDao(clazz);
			QueryBuilder<T, String> qb = dao.queryBuilder();
			Where<T, String> where = null;
			StringBuffer sql = null;
			if(null!=maps&&!maps.isEmpty()){
				where = qb.where();
				sql = new StringBuffer("select * from "+clazz.getSimpleName()+" where ");
				Iterator<String> keyItr=maps.keySet().iterator();
				while (keyItr.hasNext()) {
					String key = keyItr.next();
					Object value = maps.get(key);
					sql.append(key+"="+value);
					where.eq(key, value);
					if(keyItr.hasNext()){
						where.or();
						sql.append(" or ");
					}
				}
			}else{
				sql = new StringBuffer("select * from "+clazz.getSimpleName());
			}
			// Without orderby the row picked is whatever the database returns first.
			if(!TextUtils.isEmpty(orderby)){
				qb.orderBy(orderby, ascending);
			}
			List<T> ts=qb.limit((long)1).query();
			if(ts!=null&&ts.size()>0){
				t=ts.get(0);
			}
		} catch (SQLException e) {
			L.e(e);
		}catch (Exception e2) {
			e2.printStackTrace();
		}
		return t;
	}
	/**
	 * Calls the full version with no ordering.
	 */
	public T getLastEntityForOr(Class<T> clazz,Map<String, Object> maps){
		return getLastEntityForOr(clazz, maps, null, false);
	}
	
	/**
	 * 查找T类记录
	 * @param clazz 实体类型
	 * @param maps 列名/值
	 */
	public List<T> queryForOr(Class clazz,Map<String, Object> maps){
		try {
			// An empty map returns no rows instead of the whole table; queryTalkList relies on
			// this when a post has no talk_id.
			if(null==maps||maps.isEmpty()){
				return new ArrayList<T>();
			}
			Dao<T, String> dao=db.getDao(clazz);
			Where<T, String> where = dao.queryBuilder().where();
			Iterator<String> keyItr=maps.keySet().iterator();
			while (keyItr.hasNext()) {
				String key=keyItr.next();
				Object value=maps.get(key);
				where.eq(key, value);
				if(keyItr.hasNext()){
					where.or() ;
				}
			}
			return where.query();
		} catch (SQLException e) {
			L.e(e);
		}
		return new ArrayList<T>();
	}
	
	/**
	 * page is 1-based. For example, pagesize 10 and page 3 give offset 20, so rows 21 to 30 are
	 * returned, newest update_time first.
	 */
	public List<TalkEntity> queryTalkList(long pagesize,int page){
		ArrayList<TalkEntity> talkList;
		try {
			Dao<TalkEntity,String> dao=db.getDao(TalkEntity.class);
			QueryBuilder<TalkEntity, String> queryBuilder = dao.queryBuilder();
			queryBuilder.limit(pagesize).offset((page-1)*pagesize).orderBy("update_time", false);
			talkList =(ArrayList<TalkEntity>) queryBuilder.query();
			// Each post costs four more queries, one for each child table.
			for (TalkEntity talkEntity : talkList) {
				Map<String ,Object> talkMap = new HashMap<String, Object>();
				// With a null talk_id the map stays empty, so queryForOr returns empty child lists
				// instead of matching every row.
				if(null!=talkEntity.talk_id){
					  talkMap.put("talk_id", talkEntity.talk_id);
				}
				List<TalkCommnetEntity> comments = (List<TalkCommnetEntity>) queryForOr(TalkCommnetEntity.class,talkMap);
				talkEntity.comments=comments;
				List<TalkPraiseEntity> praises = (List<TalkPraiseEntity>) queryForOr(TalkPraiseEntity.class,talkMap);
				talkEntity.praises=praises;
				//处理大图
				List<TalkPicBigEntity> picBigs = (List<TalkPicBigEntity>) queryForOr(TalkPicBigEntity.class,talkMap);
				List<String> pic_big = new ArrayList<String>();
				for (TalkPicBigEntity talkPicBigEntity : picBigs) {
					pic_big.add(talkPicBigEntity.picBigUrl);
				}
				List<TalkPicSmallEntity> picSmalls = (List<TalkPicSmallEntity>) queryForOr(TalkPicSmallEntity.class,talkMap);
				//处理小图
				List<String> pic_small = new ArrayList<String>();
				for (TalkPicSmallEntity talkPicSmallEntity : picSmalls) {
					pic_small.add(talkPicSmallEntity.picSmallUrl);	
				}
				
				// image_urls is rebuilt from the stored rows. Both lists are always non-null here,
				// even when no pictures were saved.
				TalkImageUrlEntity image_urls = new TalkImageUrlEntity();
				image_urls.pic_big=pic_big;
				image_urls.pic_small=pic_small;
				talkEntity.image_urls=image_urls;
			}
		} catch (SQLException e) {
			L.e(e);
			talkList =new ArrayList<TalkEntity>();
		}
		return talkList;
	}
	
	/**
	 * Same as the page query above but limited to one user_id. There is no orderBy, so the order
	 * within a page is whatever the database returns.
	 */
	public List<TalkEntity> queryTalkList(String user_id,long pagesize,int page){
		ArrayList<TalkEntity> talkList;
		try {
			Dao<TalkEntity,String> dao=db.getDao(TalkEntity.class);
			QueryBuilder<TalkEntity, String> queryBuilder = dao.queryBuilder();
			queryBuilder.limit(pagesize).offset((page-1)*pagesize);
			queryBuilder.where().eq("user_id", user_id);
			talkList =(ArrayList<TalkEntity>) queryBuilder.query();
			for (TalkEntity talkEntity : talkList) {
				Map<String ,Object> talkMap = new HashMap<String, Object>();
				if(null!=talkEntity.talk_id){
					  talkMap.put("talk_id", talkEntity.talk_id);
				}
				List<TalkCommnetEntity> comments = (List<TalkCommnetEntity>) queryForOr(TalkCommnetEntity.class,talkMap);
				talkEntity.comments=comments;
				List<TalkPraiseEntity> praises = (List<TalkPraiseEntity>) queryForOr(TalkPraiseEntity.class,talkMap);
				talkEntity.praises=praises;
				//处理大图
				List<TalkPicBigEntity> picBigs = (List<TalkPicBigEntity>) queryForOr(TalkPicBigEntity.class,talkMap);
				List<String> pic_big = new ArrayList<String>();
				for (TalkPicBigEntity talkPicBigEntity : picBigs) {
					pic_big.add(talkPicBigEntity.picBigUrl);
				}
				List<TalkPicSmallEntity> picSmalls = (List<TalkPicSmallEntity>) queryForOr(TalkPicSmallEntity.class,talkMap);
				//处理小图
				List<String> pic_small = new ArrayList<String>();
				for (TalkPicSmallEntity talkPicSmallEntity : picSmalls) {
					pic_small.add(talkPicSmallEntity.picSmallUrl);	
				}
				
				TalkImageUrlEntity image_urls = new TalkImageUrlEntity();
				image_urls.pic_big=pic_big;
				image_urls.pic_small=pic_small;
				talkEntity.image_urls=image_urls;
			}
		} catch (SQLException e) {
			L.e(e);
			talkList =new ArrayList<TalkEntity>();
		}
		return talkList;
	}
	
	public List<TalkEntity> getTalkListForDb(long pagesize,int page){
		return queryTalkList(pagesize, page);
	}
	
	
	public List<TalkEntity> getTalkListForDb(String user_id, long pagesize,int page){
		return queryTalkList(user_id, pagesize, page);
	}
	/**
	 * 删除说说
	 */
	public int remove(TalkEntity t){
		int delete;
		try {
			Dao<TalkEntity, String> dao = db.getDao(TalkEntity.class);
			delete = dao.delete(t);	
			
			Dao commentDao = db. getDao(TalkCommnetEntity.class);
			DeleteBuilder deleteBuilder = commentDao.deleteBuilder();
			Where where = deleteBuilder.where();
			where.eq("talk_id", t.talk_id);
			deleteBuilder.setWhere(where);
			deleteBuilder.delete();
					
			Dao  praiseDao = db. getDao(TalkPraiseEntity.class);
			DeleteBuilder deleteBuilder2 = praiseDao.deleteBuilder();
			Where where2 = deleteBuilder2.where();
			where2.eq("talk_id", t.talk_id);
			deleteBuilder2.setWhere(where2);
			deleteBuilder2.delete();
			
			Dao  smallpicDao = db. getDao(TalkPicSmallEntity.class);
			DeleteBuilder deleteBuilder3 = smallpicDao.deleteBuilder();
			Where where3 = deleteBuilder3.where();
			where3.eq("talk_id", t.talk_id);
			deleteBuilder3.setWhere(where3);
			deleteBuilder3.delete();
			
			Dao  bigpicDao = db. getDao(TalkPicBigEntity.class);
			DeleteBuilder deleteBuilder4 = bigpicDao.deleteBuilder();
			Where where4 = deleteBuilder4.where();
			where4.eq("talk_id", t.talk_id);
			deleteBuilder4.setWhere(where4);
			deleteBuilder4.delete();
		} catch (SQLException e) {
			L.e(e);
			delete=-1;
		}
		return delete;
	}
	
	/**
	 * 删除
	 */
	public void remove(Class<T> clazz,List<T> t){
		try {
			Dao<T, String> dao=db.getDao(clazz);
			dao.delete(t);
		} catch (SQLException e) {
			L.e(e);
		}
	}
	
	/**
	 * 根据column更新
	 */
	public int update(Class<T> clazz,Map<String,Object> maps,String column,Object objValue){
		try {
			Dao<T, Long> daoLong =db.getDao(clazz);
			UpdateBuilder<T, Long> updateBuilder = daoLong.updateBuilder();
			updateBuilder.where().eq(column, objValue);
			Set<String> keySet = maps.keySet();
			for(String key : keySet){
				Object object = maps.get(key);
				updateBuilder.updateColumnValue(key, object);
			}
			int update = updateBuilder.update();
			return  update ;
		} catch (SQLException e1) {
			L.e(e1);
			return -1;
		}
	}
	
	/**
	 * Counts the rows matching any one of the pairs. setCountOf turns the builder into a COUNT
	 * query, and an empty map or an error yields 0.
	 */
	public long queryCountForOr(Class<T> clazz,Map<String, Object> maps){
		try {
			if(null==maps||maps.isEmpty()){
				return 0;
			}
			Dao<T, String> dao=db.getDao(clazz);
			Where<T, String> where = dao.queryBuilder().setCountOf(true).where();
			Iterator<String> keyItr=maps.keySet().iterator();
			while (keyItr.hasNext()) {
				String key=keyItr.next();
				Object value=maps.get(key);
				where.eq(key, value);
				if(keyItr.hasNext()){
					where.or() ;
				}
			}
			return dao.countOf(where.prepare());
		} catch (SQLException e) {
			L.e(e);
		}
		return 0;
	}
	/**
	 * 更新
	 */
	public int update(Class<T> clazz,T t){
		try {
			Dao<T, String> dao=db.getDao(clazz);
			return dao.update(t);
		} catch (SQLException e) {
			L.e(e);
		}
		return -1;
	}
	/**
	 * 获取所有的记录
	 */
	public List<T> queryForAll(Class<T> clazz){
		List<T> list;
		try {
			Dao<T, String> dao=db.getDao(clazz);
			list=dao.queryForAll();
		} catch (SQLException e) {
			L.e(e);
			list=new ArrayList<T>();
		}
		return list;
	}
	
	/**
	 * The pairs are joined with AND and paged like queryTalkList, so page 2 with pageSize 20 reads
	 * rows 21 to 40. The result is cast, unchecked, to a list of RequestEntity whatever clazz is.
	 */
	public List<RequestEntity> queryForEq(Class<T> clazz,HashMap<String,Object> maps,long pageSize,long page){  
        try {  
            if(null==maps||maps.isEmpty()){  
                return new ArrayList<RequestEntity>();  
            }  
  
  
            Dao<T,String> dao=db.getDao(clazz);  
            QueryBuilder<T, String> queryBuilder = dao.queryBuilder();  
            queryBuilder.limit(pageSize)  
            .offset((page-1)*pageSize);  
            Where<T,String> where = queryBuilder.where();  
            Iterator<String> keyItr=maps.keySet().iterator();  
            while (keyItr.hasNext()) {  
                String key=keyItr.next();  
                Object value=maps.get(key);  
                where.eq(key, value);  
                  
                if(keyItr.hasNext()){  
                    where.and() ;  
                }  
            }  
            return (List<RequestEntity>) where.query();  
        } catch (SQLException e) { 
            L.e(e);  
        }  
        return new ArrayList<RequestEntity>();  
    } 
}
