/*
 * Keeps debug song records in the "debugmusic" table on a database from DatabasesHelper_DebugFM,
 * keyed by USERID plus either ID or a path-like column. getFmdbUtil2 hands out one shared
 * instance, though the public constructor can still create separate ones. The db field is shared
 * by all methods. Add, find, list and ID-existence calls open it and close it themselves.
 * addDebugAudioVoForRecrcil, the delete methods and isExistAudioByID_Path need the caller to open
 * db first and to close it later. Records are flattened by getDebugAudioVoContentValue and rebuilt
 * by getDebugAudioVoFromDB over the same fourteen columns.
 */
package com.fenvirex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvirex.datamodle.DebugAudioVo;

import java.util.ArrayList;
import java.util.List;

public class FMDBUtil2 {

	/**
	 * Public and non-final, so any code can replace or null the shared instance; getFmdbUtil2 then
	 * builds a new one on its next call.
	 */
	public static FMDBUtil2 instanceFmdbUtil2 = null;
	/** 表名-调试歌曲表 */
	private static String TABLE_DEBUG_MUSIC = "debugmusic";

	private DatabasesHelper_DebugFM helper;
	/**
	 * Null until an open method runs. When the shared instance is used, every caller works through
	 * this one reference.
	 */
	private SQLiteDatabase db;

	/**
	 * @param context
	 */
	public FMDBUtil2(Context context) {
		super();
		helper = new DatabasesHelper_DebugFM(context);
	}

	/**
	 * @param context
	 * @return
	 */
	public static FMDBUtil2 getFmdbUtil2(Context context) {

		// Created on the first call with that call's context. Later calls return the same object
		// and do not use their context argument.
		if (instanceFmdbUtil2 == null) {
			instanceFmdbUtil2 = new FMDBUtil2(context);
		}
		return instanceFmdbUtil2;
	}

	public void openWritableDatabase() {
		db = helper.getWritableDatabase();
	}

	public void openReadableDatabase() {
		db = helper.getReadableDatabase();
	}

	public void closeDatabase() {
		// Closes the current handle for every holder of this object. With the shared instance,
		// this includes callers midway through an open-then-operate sequence.
		db.close();
	}

	/**
	 * @return db
	 */
	public SQLiteDatabase getDB() {
		return db;
	}

	/**
	 * 增加歌曲
	 * 
	 * @param debugAudioVo
	 */
	public void addDebugAudioVo(DebugAudioVo debugAudioVo) {
		openWritableDatabase();
		ContentValues cv = new ContentValues();
		getDebugAudioVoContentValue(debugAudioVo, cv);

		db.insert(TABLE_DEBUG_MUSIC, null, cv);
		closeDatabase();

	}

	/**
	 * 在已打开的数据库中增加歌曲，不打开也不关闭数据库
	 * 
	 * @param debugAudioVo
	 */
	public void addDebugAudioVoForRecrcil(DebugAudioVo debugAudioVo) {
		// Fourteen placeholders are bound in order to fourteen getters. The column list and the
		// argument array must stay aligned, or values land in the wrong columns.
		db.execSQL("insert into " + TABLE_DEBUG_MUSIC
				+ "(ID,USERID,TITLE,ITEM,IMAGE,MTID,PLAYNUM,FAVORITENUM,ITEMLENGTH,DESCRIPTION,"
				+ "CREATETIME,MTTYPENAME,ISFAVORITE,NUMBER)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { debugAudioVo.getID(),
				debugAudioVo.getUserID(), debugAudioVo.getTitle(), debugAudioVo.getItem(),
				debugAudioVo.getImage(), debugAudioVo.getMTID(), debugAudioVo.getPlayNum(),
				debugAudioVo.getFavoriteNum(), debugAudioVo.getItemLength(),
				debugAudioVo.getDescription(), debugAudioVo.getCreateTime(),
				debugAudioVo.getMTTypeName(), debugAudioVo.getIsFavorite(),
				debugAudioVo.getNumber() });

	}

	/**
	 * 打包
	 * 
	 * @param debugAudioVo
	 * @param cv
	 */
	public void getDebugAudioVoContentValue(DebugAudioVo debugAudioVo, ContentValues cv) {

		// These keys must match the names read in getDebugAudioVoFromDB and in the raw insert.
		cv.put("ID", debugAudioVo.getID());
		cv.put("USERID", debugAudioVo.getUserID());
		cv.put("TITLE", debugAudioVo.getTitle());
		cv.put("ITEM", debugAudioVo.getItem());
		cv.put("IMAGE", debugAudioVo.getImage());
		cv.put("MTID", debugAudioVo.getMTID());
		cv.put("PLAYNUM", debugAudioVo.getPlayNum());
		cv.put("FAVORITENUM", debugAudioVo.getFavoriteNum());
		cv.put("ITEMLENGTH", debugAudioVo.getItemLength());
		cv.put("DESCRIPTION", debugAudioVo.getDescription());
		cv.put("CREATETIME", debugAudioVo.getCreateTime());
		cv.put("MTTYPENAME", debugAudioVo.getMTTypeName());
		cv.put("ISFAVORITE", debugAudioVo.getIsFavorite());
		cv.put("NUMBER", debugAudioVo.getNumber());

	}

	/**
	 * 解包
	 * 
	 * @param cursor
	 */
	public DebugAudioVo getDebugAudioVoFromDB(Cursor cursor, DebugAudioVo debugAudioVo) {

		// All fourteen fields are read as Strings. The null projection in the queries guarantees
		// each named column is present.
		debugAudioVo.setID(cursor.getString(cursor.getColumnIndex("ID")));
		debugAudioVo.setUserID(cursor.getString(cursor.getColumnIndex("USERID")));
		debugAudioVo.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
		debugAudioVo.setItem(cursor.getString(cursor.getColumnIndex("ITEM")));
		debugAudioVo.setImage(cursor.getString(cursor.getColumnIndex("IMAGE")));
		debugAudioVo.setMTID(cursor.getString(cursor.getColumnIndex("MTID")));
		debugAudioVo.setPlayNum(cursor.getString(cursor.getColumnIndex("PLAYNUM")));
		debugAudioVo.setFavoriteNum(cursor.getString(cursor.getColumnIndex("FAVORITENUM")));
		debugAudioVo.setItemLength(cursor.getString(cursor.getColumnIndex("ITEMLENGTH")));
		debugAudioVo.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
		debugAudioVo.setCreateTime(cursor.getString(cursor.getColumnIndex("CREATETIME")));
		debugAudioVo.setMTTypeName(cursor.getString(cursor.getColumnIndex("MTTYPENAME")));
		debugAudioVo.setIsFavorite(cursor.getString(cursor.getColumnIndex("ISFAVORITE")));
		debugAudioVo.setNumber(cursor.getString(cursor.getColumnIndex("NUMBER")));

		return debugAudioVo;
	}

	/**
	 * 通过歌曲ID查找
	 * 
	 * @param audioID
	 * @return
	 */
	public DebugAudioVo findDebugAudioVoByID(String UserID, String audioID) {

		openWritableDatabase();
		String selection = "USERID=? and ID=?";
		String[] selectionArgs = { UserID, audioID };
		Cursor cursor = db.query(TABLE_DEBUG_MUSIC, null, selection, selectionArgs, null, null, null, null);

		DebugAudioVo debugAudioVo = new DebugAudioVo();
		// Only the first matching row is used. On no match a blank DebugAudioVo is returned, not
		// null.
		if (cursor.moveToFirst()) {
			debugAudioVo = getDebugAudioVoFromDB(cursor, debugAudioVo);
		}
		cursor.close();

		closeDatabase();
		return debugAudioVo;
	}

	/**
	 * 通过Path查找
	 * 
	 * @param audioFile
	 * @return
	 */
	public DebugAudioVo findDebugAudioVoByPath(String UserID, String audioFile) {

		openWritableDatabase();
		// The path lookup compares the second argument with ITEM.
		String selection = "USERID=? and ITEM=?";
		String[] selectionArgs = { UserID, audioFile };
		Cursor cursor = db.query(TABLE_DEBUG_MUSIC, null, selection, selectionArgs, null, null, null, null);

		DebugAudioVo debugAudioVo = new DebugAudioVo();
		DebugAudioVo debugAudioVo1 = null;
		// Returns null when nothing matches. Both exits close the cursor before the database.
		if (cursor.moveToFirst()) {
			debugAudioVo1 = getDebugAudioVoFromDB(cursor, debugAudioVo);
			cursor.close();
			closeDatabase();
			return debugAudioVo1;
		}
		cursor.close();
		closeDatabase();
		return debugAudioVo1;
	}

	/**
	 * 通过用户UserId查找
	 * 
	 * @param UserID
	 * @return
	 */
	public List<DebugAudioVo> findMusicListByUserId(String UserID) {

		openReadableDatabase();
		String selection = "USERID=?";
		String[] selectionArgs = { UserID };
		Cursor cursor = db.query(TABLE_DEBUG_MUSIC, null, selection, selectionArgs, null, null, null);

		List<DebugAudioVo> debugAudioVo1 = new ArrayList<DebugAudioVo>();
		// Each row is copied into a new object. An empty result yields an empty list.
		while (cursor.moveToNext()) {
			DebugAudioVo debugAudioVo = new DebugAudioVo();
			debugAudioVo = getDebugAudioVoFromDB(cursor, debugAudioVo);
			debugAudioVo1.add(debugAudioVo);
		}
		if (cursor != null) {
			cursor.close();
		}

		closeDatabase();
		return debugAudioVo1;
	}

	/**
	 * 删除歌曲
	 * 
	 * @param audioFile
	 */
	public void deleteAudioByAudioFile(String UserID, String audioFile) {
		// Here the second argument is compared with DESCRIPTION, not the ITEM column used by
		// findDebugAudioVoByPath. db must already be open and stays open.
		String whereClause = "USERID=? and DESCRIPTION=?";
		String[] whereArgs = { UserID, audioFile };
		db.delete(TABLE_DEBUG_MUSIC, whereClause, whereArgs);
	}

	/**
	 * 删除用户的所有歌曲
	 * 
	 * @param UserID
	 */
	public void deleteAudioByUserID(String UserID) {
		// Removes every debug row of this user and needs db to be open already.
		String whereClause = "USERID=?";
		String[] whereArgs = { UserID };
		db.delete(TABLE_DEBUG_MUSIC, whereClause, whereArgs);
	}

	/**
	 * 通过ID 判断歌曲是否存在
	 * 
	 * @param UserID
	 * @param audioID
	 * @return
	 */
	public boolean isExistAudioByID(String UserID, String audioID) {

		openWritableDatabase();

		String selection = "USERID=? and ID=?";
		String[] selectionArgs = { UserID, audioID };

		Cursor cursor = db.query(TABLE_DEBUG_MUSIC, null, selection, selectionArgs, null, null, null);

		// Only checks whether a first row exists, then closes the cursor and database on both
		// branches.
		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
			closeDatabase();
			return true;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
			return false;
		}

	}

	/**
	 * 通过Path 判断歌曲是否存在
	 * 
	 * @param audioFile
	 * @return
	 */
	public boolean isExistAudioByID_Path(String UserID, String audioFile) {

		// Matches DESCRIPTION like the delete above, and runs on a caller-opened db without
		// closing it.
		String selection = "USERID=? and DESCRIPTION=?";
		String[] selectionArgs = { UserID, audioFile };
		Cursor cursor = db.query(TABLE_DEBUG_MUSIC, null, selection, selectionArgs, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
			return true;
		}
		if (cursor != null) {
			cursor.close();
		}

		return false;
	}

	/**
	 * @return 数据库是否已打开
	 */
	public boolean isOpen() {
		return (db != null && db.isOpen());
	}

}
