/*
 * Keeps video records in the "video" table on a database from DatabasesHelper_Video. It uses the
 * fourteen-column layout and method set of the debug song store, but maps VideoVo objects. All
 * methods share the db field. Add, find, list and ID-existence calls open it and close it around a
 * single statement. addDebugAudioVoForRecrcil, both deletes and isExistAudioByID_Path need a db
 * the caller opened and later closes. Unlike the debug store, every path-based method here
 * compares the second argument with ITEM.
 */
package com.fenvirex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvirex.datamodle.VideoVo;

import java.util.ArrayList;
import java.util.List;

public class FMDBUtil3 {

	/** 表名-视频表 */
	private static String TABLE_VIDEO = "video";

	private DatabasesHelper_Video helper;
	/**
	 * Null until an open method runs; methods that do not open it themselves need a prior open
	 * call.
	 */
	private SQLiteDatabase db;

	/**
	 * @param context
	 */
	public FMDBUtil3(Context context) {
		super();
		helper = new DatabasesHelper_Video(context);
	}

	public void openWritableDatabase() {
		db = helper.getWritableDatabase();
	}

	public void openReadableDatabase() {
		db = helper.getReadableDatabase();
	}

	public void closeDatabase() {
		// Closes the current handle without clearing the field, so isOpen is the way to tell
		// whether db is still usable.
		db.close();
	}

	/**
	 * @return db
	 */
	public SQLiteDatabase getDB() {
		return db;
	}

	/**
	 * 增加视频
	 * 
	 * @param videoVo
	 */
	public void addDebugAudioVo(VideoVo videoVo) {
		openWritableDatabase();
		ContentValues cv = new ContentValues();
		getDebugAudioVoContentValue(videoVo, cv);

		// The insert's row id, -1 on error, is discarded.
		db.insert(TABLE_VIDEO, null, cv);
		closeDatabase();

	}

	/**
	 * 在已打开的数据库中增加视频，不打开也不关闭数据库
	 * 
	 * @param videoVo
	 */
	public void addDebugAudioVoForRecrcil(VideoVo videoVo) {
		// Binds the values in the listed column order on an already open db, so a loop of inserts
		// shares one connection.
		db.execSQL("insert into " + TABLE_VIDEO
				+ "(ID,USERID,TITLE,ITEM,IMAGE,MTID,PLAYNUM,FAVORITENUM,ITEMLENGTH,DESCRIPTION,"
				+ "CREATETIME,MTTYPENAME,ISFAVORITE,NUMBER)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { videoVo.getID(),
				videoVo.getUserID(), videoVo.getTitle(), videoVo.getItem(),
				videoVo.getImage(), videoVo.getMTID(), videoVo.getPlayNum(),
				videoVo.getFavoriteNum(), videoVo.getItemLength(), videoVo.getDescription(),
				videoVo.getCreateTime(), videoVo.getMTTypeName(),
				videoVo.getIsFavorite(), videoVo.getNumber() });

	}

	/**
	 * 打包
	 * 
	 * @param videoVo
	 * @param cv
	 */
	public void getDebugAudioVoContentValue(VideoVo videoVo, ContentValues cv) {

		// These keys must match the names read back in getDebugAudioVoFromDB and the raw insert's
		// column list.
		cv.put("ID", videoVo.getID());
		cv.put("USERID", videoVo.getUserID());
		cv.put("TITLE", videoVo.getTitle());
		cv.put("ITEM", videoVo.getItem());
		cv.put("IMAGE", videoVo.getImage());
		cv.put("MTID", videoVo.getMTID());
		cv.put("PLAYNUM", videoVo.getPlayNum());
		cv.put("FAVORITENUM", videoVo.getFavoriteNum());
		cv.put("ITEMLENGTH", videoVo.getItemLength());
		cv.put("DESCRIPTION", videoVo.getDescription());
		cv.put("CREATETIME", videoVo.getCreateTime());
		cv.put("MTTYPENAME", videoVo.getMTTypeName());
		cv.put("ISFAVORITE", videoVo.getIsFavorite());
		cv.put("NUMBER", videoVo.getNumber());

	}

	/**
	 * 解包
	 * 
	 * @param cursor
	 */
	public VideoVo getDebugAudioVoFromDB(Cursor cursor, VideoVo videoVo) {

		// Every field is read as a String. The null projection in the queries ensures each named
		// column exists in the cursor.
		videoVo.setID(cursor.getString(cursor.getColumnIndex("ID")));
		videoVo.setUserID(cursor.getString(cursor.getColumnIndex("USERID")));
		videoVo.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
		videoVo.setItem(cursor.getString(cursor.getColumnIndex("ITEM")));
		videoVo.setImage(cursor.getString(cursor.getColumnIndex("IMAGE")));
		videoVo.setMTID(cursor.getString(cursor.getColumnIndex("MTID")));
		videoVo.setPlayNum(cursor.getString(cursor.getColumnIndex("PLAYNUM")));
		videoVo.setFavoriteNum(cursor.getString(cursor.getColumnIndex("FAVORITENUM")));
		videoVo.setItemLength(cursor.getString(cursor.getColumnIndex("ITEMLENGTH")));
		videoVo.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
		videoVo.setCreateTime(cursor.getString(cursor.getColumnIndex("CREATETIME")));
		videoVo.setMTTypeName(cursor.getString(cursor.getColumnIndex("MTTYPENAME")));
		videoVo.setIsFavorite(cursor.getString(cursor.getColumnIndex("ISFAVORITE")));
		videoVo.setNumber(cursor.getString(cursor.getColumnIndex("NUMBER")));

		return videoVo;
	}

	/**
	 * 通过视频ID查找
	 * 
	 * @param audioID
	 * @return
	 */
	public VideoVo findDebugAudioVoByID(String UserID, String audioID) {

		openWritableDatabase();
		String selection = "USERID=? and ID=?";
		String[] selectionArgs = { UserID, audioID };
		Cursor cursor = db.query(TABLE_VIDEO, null, selection, selectionArgs, null, null, null, null);

		VideoVo videoVo = new VideoVo();
		// Only the first matching row is read. No match returns a blank VideoVo rather than null.
		if (cursor.moveToFirst()) {
			videoVo = getDebugAudioVoFromDB(cursor, videoVo);
		}
		cursor.close();

		closeDatabase();
		return videoVo;
	}

	/**
	 * 通过Path查找
	 * 
	 * @param audioFile
	 * @return
	 */
	public VideoVo findDebugAudioVoByPath(String UserID, String audioFile) {

		openWritableDatabase();
		String selection = "USERID=? and ITEM=?";
		String[] selectionArgs = { UserID, audioFile };
		Cursor cursor = db.query(TABLE_VIDEO, null, selection, selectionArgs, null, null, null, null);

		VideoVo videoVo = new VideoVo();
		VideoVo videoVo1 = null;
		// A single exit closes the cursor and database in both cases. The result is null when no
		// row matches.
		if (cursor.moveToFirst()) {
			videoVo1 = getDebugAudioVoFromDB(cursor, videoVo);
		}
		cursor.close();
		closeDatabase();
		return videoVo1;
	}

	/**
	 * 通过用户UserId查找
	 * 
	 * @param UserID
	 * @return
	 */
	public List<VideoVo> findMusicListByUserId(String UserID) {

		openReadableDatabase();
		String selection = "USERID=?";
		String[] selectionArgs = { UserID };
		Cursor cursor = db.query(TABLE_VIDEO, null, selection, selectionArgs, null, null, null);

		List<VideoVo> videoVo1 = new ArrayList<VideoVo>();
		// Visits each row once from before the first. An empty result gives an empty list.
		while (cursor.moveToNext()) {
			VideoVo videoVo = new VideoVo();
			videoVo = getDebugAudioVoFromDB(cursor, videoVo);
			videoVo1.add(videoVo);
		}
		if (cursor != null) {
			cursor.close();
		}

		closeDatabase();
		return videoVo1;
	}

	/**
	 * 删除视频
	 * 
	 * @param audioFile
	 */
	public void deleteAudioByAudioFile(String UserID, String audioFile) {
		// Needs db open and leaves it open. Every row of this user with this ITEM value is
		// deleted.
		String whereClause = "USERID=? and ITEM=?";
		String[] whereArgs = { UserID, audioFile };
		db.delete(TABLE_VIDEO, whereClause, whereArgs);
	}

	/**
	 * 删除用户的所有视频
	 * 
	 * @param UserID
	 */
	public void deleteAudioByUserID(String UserID) {
		String whereClause = "USERID=?";
		String[] whereArgs = { UserID };
		db.delete(TABLE_VIDEO, whereClause, whereArgs);
	}

	/**
	 * 通过ID 判断视频是否存在
	 * 
	 * @param UserID
	 * @param audioID
	 * @return
	 */
	public boolean isExistAudioByID(String UserID, String audioID) {

		// Opens writable for a read-only check, then closes on both branches.
		openWritableDatabase();

		String selection = "USERID=? and ID=?";
		String[] selectionArgs = { UserID, audioID };

		Cursor cursor = db.query(TABLE_VIDEO, null, selection, selectionArgs, null, null, null);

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
	 * 通过Path 判断视频是否存在
	 * 
	 * @param audioFile
	 * @return
	 */
	public boolean isExistAudioByID_Path(String UserID, String audioFile) {

		String selection = "USERID=? and ITEM=?";
		String[] selectionArgs = { UserID, audioFile };
		// Runs on a caller-opened db and leaves it open after closing only the cursor.
		Cursor cursor = db.query(TABLE_VIDEO, null, selection, selectionArgs, null, null, null);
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
