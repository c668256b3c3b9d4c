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
public class DownloadDBUtil {
	/**
	 * This class never creates music_download; it relies on the database opened by
	 * DatabasesHelper_FM already having it.
	 */
	private static String TABLE_DOWNLOAD = "music_download";
	private DatabasesHelper_FM helper = null;
	/**
	 * Holds only the most recently opened handle. Public methods open and close it themselves, and
	 * the private helpers assume it is already open.
	 */
	private SQLiteDatabase db = null;

	/**
	 * constructer of DownloadDBUtil
	 * 
	 * @param ctx
	 */
	public DownloadDBUtil(Context ctx) {
		super();
		this.helper = new DatabasesHelper_FM(ctx);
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

		// Writes user_id, AUDIO_FILE (the url), CREATETIME and ISEND; handleCursor reads back all
		// of these except ISEND.
		cv.put("user_id", d.getUserID());
		cv.put("AUDIO_FILE", d.getUrl());
		cv.put("CREATETIME", d.getCreateTime());
		cv.put("ISEND", d.getIsEnd());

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
		// AUDIO_FILE acts as the key, so a row with the same url is overwritten instead of a
		// second row being added.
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
		String where = "AUDIO_FILE=?";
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
		String where = "AUDIO_FILE=?";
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
	 * get the downloads whose ISEND column equals the given flag
	 * 
	 * @param loadorfinish
	 * @return downloads, or null if there are none
	 */
	public List<DownloadVO> findAll(int loadorfinish) {
		this.openReadableDatabase();
		String where = "ISEND= ?";
		// The flag is bound as text to match the ISEND value written by getContentValues.
		String whereValue[] = { String.valueOf(loadorfinish) };
		Cursor cursor = db.query(TABLE_DOWNLOAD, null, where, whereValue, null,
				null, null);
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
					.getColumnIndex("AUDIO_FILE")));
			item.setUserID(cursor.getString(cursor
					.getColumnIndex("user_id")));
			item.setCreateTime(cursor.getString(cursor
					.getColumnIndex("CREATETIME")));
			items.add(item);
		}
		cursor.close();
		// An empty result gives null, not an empty list, so callers of both findAll methods must
		// check for null before iterating.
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
		String where = "AUDIO_FILE= ?";
		String whereValue[] = { url };
		Cursor cursor = db.query(TABLE_DOWNLOAD, null, where, whereValue, null,
				null, null);
		// Only an exact url match with at least one row counts as existing.
		if (cursor != null && cursor.moveToFirst()) {
			ret = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return ret;
	}

}
