/*
 * Stores and reads song records in the "music" table, one user at a time, on a database obtained
 * from DatabasesHelper_FM. All methods share the db field: the open methods set it and
 * closeDatabase closes it. The add, find, list and ID-existence methods open db, run one statement
 * and close it again. addAudioVOForRecrcil, both delete methods and isExistAudioByID_Path use
 * whatever db already holds, so the caller must open it before them and close it after. Records go
 * in through getAudioVoContentValue and come back through getAudioVoFromDB, over the same ten
 * column names.
 */
package com.fenvirex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvirex.datamodle.AudioVO;

import java.util.ArrayList;
import java.util.List;

public class FMDBUtil {

	/** 表名-歌曲表 */
	private static String TABLE_MUSIC = "music";

	private DatabasesHelper_FM helper;
	/**
	 * Shared handle for every method; it stays null until an open method runs, so calling
	 * closeDatabase or a method that skips opening before then throws a NullPointerException.
	 */
	private SQLiteDatabase db;

	/**
	 * @param context
	 */
	public FMDBUtil(Context context) {
		super();
		helper = new DatabasesHelper_FM(context);
	}

	public void openWritableDatabase() {
		db = helper.getWritableDatabase();
	}

	public void openReadableDatabase() {
		db = helper.getReadableDatabase();
	}

	public void closeDatabase() {
		// Closes the current handle but keeps the reference, so afterwards isOpen reports false
		// while db is still non-null.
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
	 * @param audioVO
	 */
	public void addAudioVO(AudioVO audioVO) {
		openWritableDatabase();
		ContentValues cv = new ContentValues();
		getAudioVoContentValue(audioVO, cv);

		// A null nullColumnHack is passed. The returned row id (-1 on error) is discarded, so the
		// caller cannot tell whether the row was written.
		db.insert(TABLE_MUSIC, null, cv);
		closeDatabase();

	}

	  /**
	   * 在已打开的数据库中增加歌曲，不打开也不关闭数据库
	   * 
	   * @param audioVO
	   */
	  public void addAudioVOForRecrcil(AudioVO audioVO){
	   // Binds the ten values in the same order as the column list, on a db the caller already
	   // opened, so many inserts can share one open and one close.
	   db.execSQL("insert into "+TABLE_MUSIC+"(user_id,audio_id,AUDIO_TITLE,AUTHOR,ANCHOR,Audio_Duration," +
	     "AUDIO_IMAGE,AUDIO_FILE,AUDIO_LRC,CREATETIME)values(?,?,?,?,?,?,?,?,?,?)",
	     new Object[] { audioVO.getUserID(),
	     audioVO.getAudioID(), audioVO.getAudioTitle(), audioVO.getAuthor(),
	     audioVO.getAnchor(), audioVO.getAudioDuration(), audioVO.getAudioImage(), audioVO.getAudioFile(),
	     audioVO.getLRC(), audioVO.getCreateTime() });
	   
	  }
	
	
	/**
	 * 打包
	 * 
	 * @param audioVO
	 * @param cv
	 */
	public void getAudioVoContentValue(AudioVO audioVO, ContentValues cv) {

		// These keys must match the names read back in getAudioVoFromDB and in the raw insert
		// above; renaming a column in only one place breaks the round trip.
		cv.put("user_id", audioVO.getUserID());
		cv.put("audio_id", audioVO.getAudioID());
		cv.put("AUDIO_TITLE", audioVO.getAudioTitle());
		cv.put("AUTHOR", audioVO.getAuthor());
		cv.put("ANCHOR", audioVO.getAnchor());
		cv.put("Audio_Duration", audioVO.getAudioDuration());
		cv.put("AUDIO_IMAGE", audioVO.getAudioImage());
		cv.put("AUDIO_FILE", audioVO.getAudioFile());
		cv.put("AUDIO_LRC", audioVO.getLRC());
		cv.put("CREATETIME", audioVO.getCreateTime());

	}

	/**
	 * 解包
	 * 
	 * @param cursor
	 */
	public AudioVO getAudioVoFromDB(Cursor cursor, AudioVO audioVO) {

		// The queries pass a null projection, which returns every column, so each lookup by name
		// finds its column. Every field comes back as a String, whatever type was stored.
		audioVO.setUserID(cursor.getString(cursor.getColumnIndex("user_id")));
		audioVO.setAudioID(cursor.getString(cursor.getColumnIndex("audio_id")));
		audioVO.setAudioTitle(cursor.getString(cursor.getColumnIndex("AUDIO_TITLE")));
		audioVO.setAuthor(cursor.getString(cursor.getColumnIndex("AUTHOR")));
		audioVO.setAnchor(cursor.getString(cursor.getColumnIndex("ANCHOR")));
		audioVO.setAudioDuration(cursor.getString(cursor.getColumnIndex("Audio_Duration")));
		audioVO.setAudioImage(cursor.getString(cursor.getColumnIndex("AUDIO_IMAGE")));
		audioVO.setAudioFile(cursor.getString(cursor.getColumnIndex("AUDIO_FILE")));
		audioVO.setLRC(cursor.getString(cursor.getColumnIndex("AUDIO_LRC")));
		audioVO.setCreateTime(cursor.getString(cursor.getColumnIndex("CREATETIME")));

		return audioVO;
	}

	/**
	 * 通过歌曲ID查找
	 * 
	 * @param audioID
	 * @return
	 */
	public AudioVO findAudioVoByID(String UserID, String audioID) {

		openWritableDatabase();
		String selection = "user_id=? and audio_id=?";
		String[] selectionArgs = { UserID, audioID };
		// Only the first matching row is read, so any further rows for the same user and id are
		// ignored.
		Cursor cursor = db.query(TABLE_MUSIC, null, selection, selectionArgs, null, null, null, null);

		// On no match the caller gets this blank AudioVO, not null, which differs from
		// findAudioVoByPath.
		AudioVO audioVO = new AudioVO();
		if (cursor.moveToFirst()) {
			audioVO = getAudioVoFromDB(cursor, audioVO);
		}

		cursor.close();
		closeDatabase();
		return audioVO;
	}

	/**
	 * 通过Path查找
	 * 
	 * @param audioFile
	 * @return
	 */
	public AudioVO findAudioVoByPath(String UserID, String audioFile) {

		openWritableDatabase();
		String selection = "user_id=? and AUDIO_FILE=?";
		String[] selectionArgs = { UserID, audioFile };
		Cursor cursor = db.query(TABLE_MUSIC, null, selection, selectionArgs, null, null, null, null);

		AudioVO audioVO = new AudioVO();
		AudioVO audioVO1 = null;
		// Returns null when nothing matches. Both exits close the cursor and then the database.
		if (cursor.moveToFirst()) {
			audioVO1 = getAudioVoFromDB(cursor, audioVO);
			cursor.close();
			closeDatabase();
			return audioVO1;
		}
		cursor.close();
		closeDatabase();
		return audioVO1;
	}
	

	/**
	 * 通过用户UserId查找
	 * @param UserID
	 * @return
	 */
	public List<AudioVO> findMusicListByUserId(String UserID) {

		openReadableDatabase();
		String selection = "user_id=?";
		String[] selectionArgs = { UserID };
		Cursor cursor = db.query(TABLE_MUSIC, null, selection, selectionArgs, null, null, null);

		List<AudioVO> audioVO1 = new ArrayList<AudioVO>();
		// The cursor starts before the first row, so moveToNext visits each row once. No rows
		// gives an empty list, not null.
		while (cursor.moveToNext()) {
			AudioVO audioVO = new AudioVO();
			audioVO = getAudioVoFromDB(cursor, audioVO);
			audioVO1.add(audioVO);
		}
		if (cursor != null) {
			cursor.close();
		}

		closeDatabase();
		return audioVO1;
	}

	/**
	 * 删除歌曲
	 * 
	 * @param audioFile
	 */
	public void deleteAudioByAudioFile(String UserID, String audioFile) {
		// Needs db already open and leaves it open. Every row with this user and file path is
		// removed, not only the first.
		String whereClause = "user_id=? and AUDIO_FILE=?";
		String[] whereArgs = { UserID, audioFile };
		db.delete(TABLE_MUSIC, whereClause, whereArgs);
	}
	
	/**
	 * 删除用户的所有歌曲
	 * 
	 * @param UserID
	 */
	public void deleteAudioByUserID(String UserID) {
		String whereClause = "user_id=?";
		String[] whereArgs = { UserID};
		db.delete(TABLE_MUSIC, whereClause, whereArgs);
	}

	/**
	 * 通过ID 判断歌曲是否存在
	 * 
	 * @param UserID
	 * @param audioID
	 * @return
	 */
	public boolean isExistAudioByID(String UserID, String audioID) {

		// Opens a writable handle even though the method only reads.
		openWritableDatabase();

		String selection = "user_id=? and audio_id=?";
		String[] selectionArgs = { UserID, audioID };
		
		Cursor cursor = db.query(TABLE_MUSIC, null, selection, selectionArgs, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
			closeDatabase();
			return true;
		} else {
			if (cursor != null) cursor.close();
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

		String selection = "user_id=? and AUDIO_FILE=?";
		String[] selectionArgs = { UserID, audioFile };
		// Uses a db the caller opened and leaves it open, unlike isExistAudioByID.
		Cursor cursor = db.query(TABLE_MUSIC, null, selection, selectionArgs, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
			return true;
		}

		if (cursor != null) cursor.close();
		return false;
	}

	/**
	 * @return 数据库是否已打开
	 */
	public boolean isOpen() {
		return (db != null && db.isOpen());
	}

}
