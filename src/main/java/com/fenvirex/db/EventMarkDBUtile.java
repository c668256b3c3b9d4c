/*
 * Stores and looks up event names and remark names in a single EventMark table, with event rows
 * keyed by eventIdMark and remark rows keyed by remarks. Each self-contained public method opens
 * the shared db handle, runs one query or write, and closes it again. The bulk methods
 * updateAllEventMarke and updateAllRemarks open the handle once and loop over the list, calling
 * helpers that use db as it stands, so those helpers must run between an open and a close. Both
 * bulk methods upsert each item: they query for the key, then update the row if it is found or
 * insert it otherwise.
 */
package com.fenvirex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvirex.datamodle.XmlVo;

import java.util.List;

/**
 * the util of eventMark db
 * 
 */
public class EventMarkDBUtile {
	/**
	 * Set by the open methods and left pointing at the closed database after closeDatabase, so
	 * every method that uses it without opening it first relies on the caller to have opened it.
	 */
	private SQLiteDatabase db = null;
	private DatabasesHelper helper = null;

	/**
	 * Only the helper is built here; the database file is opened or created on the first open
	 * call.
	 */
	public EventMarkDBUtile(Context ctx) {
		this.helper = new DatabasesHelper(ctx);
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
		// Must follow an open call: while db is still null this throws NullPointerException.
		db.close();
	}

	/**
	 * 完全添加方法
	 * 
	 * @param eventID
	 * @param eventMarkStr
	 * @param remarks
	 * @param remarkStr
	 */
	public void addEventMarks(String eventID, String eventMarkStr,
			String remarks, String remarkStr) {
		// Does not open db and does not check for an existing row, so calling it twice with the
		// same eventID stores two rows.
		ContentValues cv = new ContentValues();
		cv.put("eventIdMark", eventID);
		cv.put("eventMarkStr", eventMarkStr);
		cv.put("remarks", remarks);
		cv.put("remarkStr", remarkStr);

		db.insert("EventMark", null, cv);
	}

	/**
	 * 添加
	 * 
	 * @param eventID
	 * @param eventMarkStr
	 * @param remarks
	 */
	public void addEventMark(String eventID, String eventMarkStr, String remarks) {
		// Inserts without an existence check; after duplicates, findEventStr returns whichever
		// matching row the cursor yields first.
		this.openWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("eventIdMark", eventID);
		cv.put("eventMarkStr", eventMarkStr);
		cv.put("remarks", remarks);

		db.insert("EventMark", null, cv);
		this.closeDatabase();
	}

	/*
	 * 查询方法，根据ID查询事件名称
	 */
	public String findEventStr(String eventID) {
		this.openReadableDatabase();
		// Stays null when no row has this eventIdMark.
		String eventName = null;
		String[] projection = { "eventMarkStr" };
		String where = "eventIdMark=?";
		String[] whereValue = { eventID };
		Cursor cursor = db.query("EventMark", projection,
				where, whereValue, null, null, null);
		if (cursor.moveToFirst()) {
			eventName = cursor.getString(0);
		}
		cursor.close();
		this.closeDatabase();
		return eventName;
	}

	/*
	 * 查询方法，根据事件列表查询事件名称列表
	 */
	public String findEventStrs(String eventIDs) {
		this.openReadableDatabase();
		StringBuffer sb = new StringBuffer();
		String[] projection = { "eventMarkStr" };
		String where = "eventIdMark=?";

		// Ids are not trimmed, so "1, 2" queries for " 2", which does not match "2"; ids with no
		// matching row are skipped. Example: "1,2,3" with only 1 and 3 stored gives
		// "nameOf1;nameOf3;".
		String[] strs = eventIDs.split(",");
		for (int i = 0; i < strs.length; i++) {

			String[] whereValue = { strs[i] };
			Cursor cursor = db.query("EventMark",
					projection, where, whereValue, null, null, null);
			if (cursor.moveToFirst()) {
				cursor.getString(cursor
						.getColumnIndex("eventMarkStr"));

				// Column 0 is eventMarkStr because the projection contains only that column.
				sb.append(cursor.getString(0)).append(";");
			}
			cursor.close();
		}
		this.closeDatabase();
		return sb.toString();
	}

	/*
	 * 查询方法，根据ID查询备注名称
	 */
	public String findRemarkStr(String remarks) {
		this.openReadableDatabase();
		String eventName = null;
		String[] projection = { "remarkStr" };
		String where = "remarks=?";
		String[] whereValue = { remarks };
		Cursor cursor = db.query("EventMark", projection,
				where, whereValue, null, null, null);
		if (cursor.moveToFirst()) {
			eventName = cursor.getString(0);
		}
		cursor.close();
		this.closeDatabase();
		return eventName;
	}

	/*
	 * 查询方法，根据备注列表查询备注名称列表
	 */
	public String findRemarkStrs(String remarks) {
		this.openReadableDatabase();
		StringBuffer sb = new StringBuffer();
		String[] projection = { "remarkStr" };
		String where = "remarks=?";

		// The split behaves as in findEventStrs, and every name found is followed by ";".
		String[] strs = remarks.split(",");
		for (int i = 0; i < strs.length; i++) {

			String[] whereValue = { strs[i] };
			Cursor cursor = db.query("EventMark",
					projection, where, whereValue, null, null, null);
			if (cursor.moveToFirst()) {
				sb.append(cursor.getString(0)).append(";");
			}
			cursor.close();
		}
		this.closeDatabase();
		return sb.toString();
	}

	/**
	 * 根据事件ID修改事件名称，备注参数未使用
	 * 
	 * @param eventID
	 * @param eventMarkStr
	 * @param remarks
	 * @param remarkStr
	 */
	public void updateEventStrs(String eventID, String eventMarkStr,
			String remarks, String remarkStr) {
		// Needs db already open, and rewrites eventMarkStr on every row that carries this eventID.
		ContentValues cv = new ContentValues();
		cv.put("eventMarkStr", eventMarkStr);
		String where = "eventIdMark=?";
		String[] whereValue = { eventID };
		db.update("EventMark", cv, where, whereValue);
	}

	/**
	 * 更新数据库
	 * 
	 * @param eventID
	 * @param eventMarkStr
	 */
	public void updateEventStr(String eventID, String eventMarkStr) {
		this.openWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("eventMarkStr", eventMarkStr);
		String where = "eventIdMark=?";
		String[] whereValue = { eventID };
		db.update("EventMark", cv, where, whereValue);
		this.closeDatabase();
	}

	// 全部更新事件
	public void updateAllEventMarke(List<XmlVo> eventMarkListBuff) {
		// With a null list the database is never opened.
		if (eventMarkListBuff!=null) {
			this.openWritableDatabase();
			for (int i = 0; i < eventMarkListBuff.size(); i++) {

				XmlVo eventxml = eventMarkListBuff.get(i);
				// The lookup and the write share the connection opened above. Example: with A
				// already stored and B new, A's name is updated and B is inserted together with
				// its remark fields.
				if (isExist(eventMarkListBuff.get(i).getId())) {
					// On this path the remark values are passed in, but updateEventStrs writes
					// only eventMarkStr, so an existing row keeps its earlier remarks and
					// remarkStr.
					updateEventStrs(eventMarkListBuff.get(i).getId(),
							eventMarkListBuff.get(i).getName(),
							eventxml.getXv() == null ? null : eventxml.getXv()
									.getId(),
							eventxml.getXv() == null ? null : eventxml.getXv()
									.getName());
				} else {
					// When getXv() is null, remarks and remarkStr are inserted as null.
					addEventMarks(eventMarkListBuff.get(i).getId(),
							eventMarkListBuff.get(i).getName(),
							eventxml.getXv() == null ? null : eventxml.getXv()
									.getId(),
							eventxml.getXv() == null ? null : eventxml.getXv()
									.getName());
				}
			}
			this.closeDatabase();
		}

	}

	/**
	 * return is this event exist
	 * 
	 * @param event
	 * @return boolean
	 */
	private boolean isExist(String event) {

		// Needs db already open; it is called only from inside updateAllEventMarke.
		boolean ret = false;
		String where = "eventIdMark=?";
		String whereValue[] = { event };
		Cursor cursor = db.query("EventMark", null, where,
				whereValue, null, null, null);

		if (cursor.moveToFirst()) {
			cursor.close();
			ret = true;
		} else {
			cursor.close();
		}

		return ret;
	}

	/**
	 * Matches any row whose remarks column equals the value, including event rows that
	 * addEventMarks wrote with this remark id.
	 */
	private boolean isRemarkExist(String remark) {
		String[] whereValue = { remark };
		Cursor cursor = db.query("EventMark", null, "remarks=?",
				whereValue, null, null, null);
		boolean ret = cursor.moveToFirst();
		cursor.close();
		return ret;
	}

	/**
	 * 添加备注
	 * 
	 * @param eventID
	 * @param eventMarkStr
	 */
	public void addRemarks(String eventID, String eventMarkStr) {
		// Only remarks and remarkStr are filled, so eventIdMark stays null and findEventStr never
		// finds this row.
		ContentValues cv = new ContentValues();
		cv.put("remarks", eventID);
		cv.put("remarkStr", eventMarkStr);

		db.insert("EventMark", null, cv);
	}

	/**
	 * 更新备注
	 * 
	 * @param eventID
	 * @param eventMarkStr
	 */
	public void updateRemarks(String eventID, String eventMarkStr) {
		// Updates every row with this remarks value, so event rows that carry the same remark id
		// also get the new remarkStr.
		ContentValues cv = new ContentValues();
		cv.put("remarkStr", eventMarkStr);
		String where = "remarks=?";
		String[] whereValue = { eventID };
		db.update("EventMark", cv, where, whereValue);
	}

	public void updateAllRemarks(List<XmlVo> markListRemarks) {
		// The list must be non-null, since size() is called on it after db is opened.
		this.openWritableDatabase();

		for (int i = 0; i < markListRemarks.size(); i++) {

			// When an event row already holds this remark id, that row is updated and no separate
			// remark row is inserted.
			if (isRemarkExist(markListRemarks.get(i).getId())) {
				updateRemarks(markListRemarks.get(i).getId(),
						markListRemarks.get(i).getName());
			} else {
				addRemarks(markListRemarks.get(i).getId(),
						markListRemarks.get(i).getName());
			}
		}
		this.closeDatabase();
	}
}
