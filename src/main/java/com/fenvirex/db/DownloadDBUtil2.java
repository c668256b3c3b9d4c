package com.fenvirex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvirex.datamodle.DownloadVO;

import java.util.ArrayList;
import java.util.List;

/**
 * the DB util of MusicDownloader
 * 
 */
public class DownloadDBUtil2 {
	/*
	 * 使用ITEM字段存储下载地址
	 */
	private static String TABLE_DOWNLOAD = "debug_music_download";
	/**
	 * Uses DatabasesHelper_DebugFM and debug_music_download; the url goes in ITEM and the user in
	 * USERID, unlike DownloadDBUtil.
	 */
	private DatabasesHelper_DebugFM helper = null;
	/**
	 * Set by the open methods; add, updateItem and isExistByURL assume it is already open.
	 */
	private SQLiteDatabase db = null;

	/**
	 * constructer of DownloadDBUtil2
	 * 
	 * @param ctx
	 */
	public DownloadDBUtil2(Context ctx) {
		super();
		this.helper = new DatabasesHelper_DebugFM(ctx);
	}

	/**
	 * open the WritableDatabase
	 */
	public void openWritableDatabase() {
		db = helper.getWritableDatabase();
	}

	/**
	 * open the ReadableDatabase
	 */
	public void openReadableDatabase() {
		db = helper.getReadableDatabase();
	}

	/**
	 * close the database
	 */
	public void closeDatabase() {
		db.close();
	}

	/**
	 * get ContentVlaues from the download Object
	 * 
	 * @param d
	 * @return ContentValues
	 */
	private ContentValues getContentValues(DownloadVO d) {
		ContentValues cv = new ContentValues();

		cv.put("USERID", d.getUserID());
		// ITEM holds the download url and is the column every lookup, update and delete matches
		// on.
		cv.put("ITEM", d.getUrl());
		// No completion flag is stored, and findAll returns every row.
		cv.put("CREATETIME", d.getCreateTime());

		return cv;
	}

	/**
	 * add the download to table
	 * 
	 * @param d
	 */
	private void add(DownloadVO d) {
		ContentValues cv = getContentValues(d);
		db.insert(TABLE_DOWNLOAD, null, cv);
	}

	/**
	 * add the download to download table,if it exist,just update
	 * 
	 * @param d
	 */
	public void addItem(DownloadVO d) {
		this.openWritableDatabase();
		// A matching url is updated in place, so this method keeps at most one row per url.
		if (isExistByURL(d.getUrl())) {
			updateItem(d);
		} else {
			add(d);
		}
		this.closeDatabase();
	}

	/**
	 * update the download
	 * 
	 * @param d
	 */
	private void updateItem(DownloadVO d) {
		ContentValues cv = getContentValues(d);
		String where = "ITEM=?";
		String whereValue[] = { d.getUrl() };

		db.update(TABLE_DOWNLOAD, cv, where, whereValue);
	}

	/**
	 * delete the download from table
	 * 
	 * @param d
	 */
	public void deleteItem(DownloadVO d) {
		this.openWritableDatabase();
		String where = "ITEM=?";
		String whereValue[] = { d.getUrl() };
		db.delete(TABLE_DOWNLOAD, where, whereValue);
		this.closeDatabase();
	}

	/**
	 * get the download list from the table
	 * 
	 * @return download
	 */
	public List<DownloadVO> findAll() {
		this.openReadableDatabase();
		Cursor cursor = db.query(TABLE_DOWNLOAD, null, null, null, null, null,
				null);
		List<DownloadVO> items = handleCursor(cursor);
		this.closeDatabase();
		return items;
	}

	/**
	 * return the download from given cursor
	 * 
	 * @param cursor
	 * @return downloads, or null if there are none
	 */
	private List<DownloadVO> handleCursor(Cursor cursor) {
		List<DownloadVO> items = new ArrayList<DownloadVO>();
		while (cursor.moveToNext()) {
			DownloadVO item = new DownloadVO();
			item.setUrl(cursor.getString(cursor
					.getColumnIndex("ITEM")));
			item.setUserID(cursor.getString(cursor
					.getColumnIndex("USERID")));
			item.setCreateTime(cursor.getString(cursor
					.getColumnIndex("CREATETIME")));
			items.add(item);
		}
		cursor.close();
		// An empty table gives null, not an empty list, so callers must check for null.
		return items.size() == 0 ? null : items;
	}

	/**
	 * return is this downloader exist
	 * 
	 * @param d
	 * @return boolean
	 */
	public boolean isExist(DownloadVO d) {
		this.openWritableDatabase();
		boolean ret = isExistByURL(d.getUrl());

		this.closeDatabase();
		return ret;
	}

	/**
	 * return is the download with given url exist
	 * 
	 * @param url
	 * @return boolean
	 */
	private boolean isExistByURL(String url) {
		boolean ret = false;
		String where = "ITEM= ?";
		String whereValue[] = { url };
		Cursor cursor = db.query(TABLE_DOWNLOAD, null, where, whereValue, null,
				null, null);
		if (cursor != null && cursor.moveToFirst()) {
			ret = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return ret;
	}

}
