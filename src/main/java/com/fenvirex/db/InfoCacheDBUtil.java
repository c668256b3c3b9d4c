/*
 * Reads and rewrites the three cache tables defined by InfoCacheDatabasesHelper, mapping rows to
 * and from InfoVo objects. Every find and update method opens the shared db field, does its work
 * and closes it. Because of that, the handle returned by getDB is usable only between an explicit
 * open call and closeDatabase. Updates replace a table's contents wholesale: all rows are deleted,
 * then the given list is inserted.
 */
package com.fenvirex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvirex.datamodle.InfoVo;

import java.util.ArrayList;
import java.util.List;

public class InfoCacheDBUtil {
	private InfoCacheDatabasesHelper helper;
	private SQLiteDatabase db;
	/**
	 * Table names come from the helper's constants, so they stay in step with its CREATE
	 * statements.
	 */
	private String tableUpdateddaily = InfoCacheDatabasesHelper.TABLE_NAME_UPDATEDDAILY;
	private String tableInformation = InfoCacheDatabasesHelper.TABLE_NAME_INFORMATION;
	private String tableInfoclassify = InfoCacheDatabasesHelper.TABLE_NAME_INFOCLASSIFY;

	public InfoCacheDBUtil(Context ctx) {
		helper = new InfoCacheDatabasesHelper(ctx);
	}

	public void openWritableDatabase() {
		db = helper.getWritableDatabase();
	}

	public void openReadableDatabase() {
		db = helper.getReadableDatabase();
	}
	
	/**
	 * Returns the current handle as is: null before the first open, and closed once any find or
	 * update method has returned.
	 */
	public SQLiteDatabase getDB(){
		return db;
	}

	/**
	 * The null check lets this run before any open; exceptions from close are swallowed.
	 */
	public void closeDatabase() {
		if (db != null) {
			try {
				db.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 
	 * @return list-----updatedaily表的ArticleID,ArticleTitle,ArticleIntro,
	 *         ArticleImage,Hits
	 */
	public List<InfoVo> findUpdateDaily() {
		openReadableDatabase();
		List<InfoVo> list = new ArrayList<InfoVo>();
		String[] columns = new String[] {
				InfoCacheDatabasesHelper.ARTICLEID,
				InfoCacheDatabasesHelper.ARTICLETITLE,
				InfoCacheDatabasesHelper.ARTICLEINTRO,
				InfoCacheDatabasesHelper.ARTICLEIMAGE,
				InfoCacheDatabasesHelper.HITS
				};
		// With no selection, grouping or order, every row comes back in whatever order SQLite
		// yields; cursor positions 0 to 4 follow the columns array, not the table layout.
		Cursor cursor = db.query(tableUpdateddaily, columns, null,
				null, null, null, null);
		while (cursor.moveToNext()) {
			InfoVo iv = new InfoVo();
			iv.setArticleID(cursor.getString(0));
			iv.setArticleTitle(cursor.getString(1));
			iv.setArticleIntro(cursor.getString(2));
			iv.setArticleImage(cursor.getString(3));
			iv.setHits(cursor.getString(4));
			list.add(iv);
		}
		cursor.close();
		closeDatabase();
		return list;
	}
	
	/**
	 * 
	 * @return list-----infomation表的ArticleID,ArticleTitle,ArticleIntro,
	 *         ArticleImage,Hits
	 */
	public List<InfoVo> findInformation() {
		openReadableDatabase();
		List<InfoVo> list = new ArrayList<InfoVo>();
		String[] columns = new String[] {
				InfoCacheDatabasesHelper.ARTICLEID,
				InfoCacheDatabasesHelper.ARTICLETITLE,
				InfoCacheDatabasesHelper.ARTICLEINTRO,
				InfoCacheDatabasesHelper.ARTICLEIMAGE,
				InfoCacheDatabasesHelper.HITS
				};
		Cursor cursor = db.query(tableInformation, columns, null,
				null, null, null, null);
		while (cursor.moveToNext()) {
			InfoVo iv = new InfoVo();
			iv.setArticleID(cursor.getString(0));
			iv.setArticleTitle(cursor.getString(1));
			iv.setArticleIntro(cursor.getString(2));
			iv.setArticleImage(cursor.getString(3));
			iv.setHits(cursor.getString(4));
			list.add(iv);
		}
		cursor.close();
		closeDatabase();
		return list;
	}
	
	/**
	 * @return infoclassify表中的ChannelID,ChannelName,ChannelImage,IsHave
	 */
	public List<InfoVo> findClassifyInfo(){
		openReadableDatabase();
		List<InfoVo> list = new ArrayList<InfoVo>();
		String[] columns = new String[] {
				InfoCacheDatabasesHelper.CHANNELID,
				InfoCacheDatabasesHelper.CHANNELNAME,
				InfoCacheDatabasesHelper.CHANNELIMAGE,
				InfoCacheDatabasesHelper.ISHAVE
				};
		// Positions 0 to 3 here follow the columns array: channel id, name, image and IsHave.
		Cursor cursor = db.query(tableInfoclassify, columns, null, null, null, null, null);
		while (cursor.moveToNext()) {
			InfoVo iv = new InfoVo();
			iv.setChannelID(cursor.getString(0));
			iv.setChannelName(cursor.getString(1));
			iv.setChannelImage(cursor.getString(2));
			iv.setIsHave(cursor.getString(3));
			list.add(iv);
		}
		cursor.close();
		closeDatabase();
		return list;
	}
	
	/**
	 * @param list 表UpdatedDaily中要缓存的数据
	 */
	public void updateUpdateDaily(List<InfoVo> list){
		openWritableDatabase();
		if(db!=null){
			// A null where clause deletes every row, so the cache ends up holding exactly the new
			// list; an empty list leaves the table empty.
			db.delete(tableUpdateddaily, null, null);
		}
		// One ContentValues object is reused across the loop; each pass puts the same five keys,
		// so each item's values overwrite the previous ones instead of mixing with them.
		ContentValues valuesCV = new ContentValues();
		for (InfoVo infoVo : list) {
			valuesCV.put(InfoCacheDatabasesHelper.ARTICLEID, infoVo.getArticleID());
			valuesCV.put(InfoCacheDatabasesHelper.ARTICLETITLE, infoVo.getArticleTitle());
			valuesCV.put(InfoCacheDatabasesHelper.ARTICLEINTRO, infoVo.getArticleIntro());
			valuesCV.put(InfoCacheDatabasesHelper.ARTICLEIMAGE, infoVo.getArticleImage());
			valuesCV.put(InfoCacheDatabasesHelper.HITS,infoVo.getHits());
			// ArticleID is the primary key, so a second item with the same id fails to insert;
			// insert reports that as -1 instead of throwing, and the first item's row stays.
			db.insert(tableUpdateddaily, null, valuesCV);
		}
		closeDatabase();
	}
	
	/**
	 * @param list 表InfoClassify_Cache中要缓存的数据
	 */
	public void updateInfoclassify(List<InfoVo> list){
		openWritableDatabase();
		if(db!=null){
			db.delete(tableInfoclassify, null, null);
		}
		ContentValues valuesCV = new ContentValues();
		for (InfoVo infoVo : list) {
			valuesCV.put(InfoCacheDatabasesHelper.CHANNELID, infoVo.getChannelID());
			valuesCV.put(InfoCacheDatabasesHelper.CHANNELNAME, infoVo.getChannelName());
			valuesCV.put(InfoCacheDatabasesHelper.CHANNELIMAGE, infoVo.getChannelImage());
			valuesCV.put(InfoCacheDatabasesHelper.ISHAVE,infoVo.getIsHave());
			// ChannelID is the primary key here, so for duplicate channel ids in the list only the
			// first is stored.
			db.insert(tableInfoclassify, null, valuesCV);
		}
		closeDatabase();
	}
	
	/**
	 * @param list 表Infomation中要缓存的数据
	 */
	public void updateInformation(List<InfoVo> list){
		openWritableDatabase();
		if(db!=null){
			db.delete(tableInformation,null,null);
		}
		ContentValues valuesCV = new ContentValues();
		for (InfoVo infoVo : list) {
			valuesCV.put(InfoCacheDatabasesHelper.ARTICLEID, infoVo.getArticleID());
			valuesCV.put(InfoCacheDatabasesHelper.ARTICLETITLE, infoVo.getArticleTitle());
			valuesCV.put(InfoCacheDatabasesHelper.ARTICLEINTRO, infoVo.getArticleIntro());
			valuesCV.put(InfoCacheDatabasesHelper.ARTICLEIMAGE, infoVo.getArticleImage());
			valuesCV.put(InfoCacheDatabasesHelper.HITS,infoVo.getHits());
			// Same full replacement as updateUpdateDaily, applied to the Infomation table.
			db.insert(tableInformation, null, valuesCV);
		}
		closeDatabase();
	}
}
