/*
 * Keeps mood records (FeelVo) in the Feel table of the DatabasesHelper database and tracks their
 * upload through the state column. State 0 marks a record still to upload, updateCommitSuccess
 * sets 1, and updateFeelOfLast keeps a user's last collected record under 2. Rows with del set to
 * 1 are listed by queryOfDel and removed by deleteFeel. Most public methods open the shared db
 * field and close it before returning. The private helpers addFeels, query, updateFells and
 * isExistPrivate expect it open already, so public methods chain them under one connection.
 */
package com.fenvirex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvirex.datamodle.FeelVo;

import java.util.ArrayList;
import java.util.List;

public class MoodControlDBUtil {

    private DatabasesHelper helper;
    private SQLiteDatabase db;

    public MoodControlDBUtil(Context ctx) {
        helper = new DatabasesHelper(ctx);
    }

    public void openWritableDatabase() {
        db = helper.getWritableDatabase();
    }

    public void openReadableDatabase() {
        db = helper.getReadableDatabase();
    }

    public void closeDatabase() {
        db.close();
    }

    /**
     * _ID is never put, so inserts let SQLite assign it and updates leave a row's id unchanged.
     */
    private ContentValues getContentValues(FeelVo feel) {
        ContentValues values = new ContentValues();
        values.put("userId", feel.getUserId());
        values.put("feelGrade", feel.getFeelGrade());
        values.put("feelImageId", feel.getFeelImageId());
        values.put("feelComment", feel.getFeelComment());
        values.put("eventIdMark", feel.getEventIdMark());
        values.put("remarks", feel.getRemarks());
        values.put("feelwordIdMark", feel.getFeelwordIdMark());

        values.put("createTime", feel.getCreateTime());
        values.put("updateTime", feel.getUpdateTime());
        values.put("del", feel.getDel());
        values.put("orderId", feel.getOrderId());
        values.put("state", feel.getState());
        return values;
    }

    public void addFeel(FeelVo feel) {
    	openWritableDatabase();
    	addFeels(feel);
    	closeDatabase();
    }
    
    private void addFeels(FeelVo feel) {
        ContentValues values = getContentValues(feel);
        db.insert("Feel", null, values);
    }

    public void deleteFeel() {
        openWritableDatabase();
        String whereClause = "del=?";
        String[] whereArgs = new String[] {"1"};
        db.delete("Feel", whereClause, whereArgs);

        closeDatabase();
    }

    /**
     * A null cursor yields null; otherwise the cursor must already sit on a row, and most fields
     * are looked up by column name.
     */
    public FeelVo getFeelVo(Cursor cursor) {
        FeelVo feel = null;
        if (cursor == null) {
            feel = null;
        }
        else {
            feel = new FeelVo();
            feel.setFeelId(cursor.getInt(cursor
                .getColumnIndex("_ID")));
            feel.setUserId(cursor.getString(cursor
                .getColumnIndex("userId")));
            feel.setFeelGrade(cursor.getString(cursor
                .getColumnIndex("feelGrade")));
            feel.setFeelImageId(cursor.getString(cursor
                .getColumnIndex("feelImageId")));
            feel.setFeelComment(cursor.getString(cursor
                .getColumnIndex("feelComment")));
            feel.setEventIdMark(cursor.getString(cursor
                .getColumnIndex("eventIdMark")));
            feel.setRemarks(cursor.getString(cursor
                .getColumnIndex("remarks")));
            // feelwordIdMark alone is read by position 7 of all columns, so it depends on the
            // column order of Feel, not on the name.
            feel.setFeelwordIdMark(cursor.getString(7));

            feel.setCreateTime(cursor.getString(cursor
                .getColumnIndex("createTime")));
            feel.setUpdateTime(cursor.getString(cursor
                .getColumnIndex("updateTime")));
            feel.setDel(cursor.getInt(cursor
                .getColumnIndex("del")));
            feel.setOrderId(cursor.getInt(cursor
                .getColumnIndex("orderId")));
            feel.setState(cursor.getInt(cursor
                .getColumnIndex("state")));
        }
        return feel;
    }

    /**
     * Returns null, not an empty list, when no row has del 1; the loop calls moveToNext once per
     * counted row, starting from before the first row.
     */
    public List<FeelVo> queryOfDel() {
        openReadableDatabase();
        List<FeelVo> list = null;

        String selection = "del=?";
        String[] selectionArgs = new String[] {"1"};
        Cursor cursor = db
            .query("Feel", null, selection,
                selectionArgs, null, null, null);
        for (int i = 0; i < cursor.getCount(); i++) {
            if (list == null) {
                list = new ArrayList<FeelVo>();
            }
            cursor.moveToNext();
            FeelVo feelVo = getFeelVo(cursor);
            list.add(feelVo);
        }
        cursor.close();
        closeDatabase();
        return list;
    }
    
    /**
     * 返回需要上传的列表数据（state 为 0），该方法只执行查询
     */
    public List<FeelVo> queryNeedCommit() {
        openReadableDatabase();
        String selection = "state=?";
        String[] selectionArgs = new String[] {"0"};
        List<FeelVo> list = query(selection, selectionArgs);
        closeDatabase();
        return list;
    }

    /**
     * Returns the first state-2 row for the user, or null if there is none.
     */
    public FeelVo queryLastCollect(String userId) {
        openReadableDatabase();
        String selection = "state=? and "
            + "userId=? ";
        String[] selectionArgs = new String[] {"2", userId};
        List<FeelVo> list = query(selection, selectionArgs);
        closeDatabase();
        return list == null||list.size() == 0 ? null : list.get(0);
    }

    /**
     * Shared by the state queries; the list is created lazily, so no match gives null instead of
     * an empty list.
     */
    private List<FeelVo> query(String selection, String[] selectionArgs) {
        List<FeelVo> list = null;
        Cursor cursor = db.query("Feel", null,
            selection, selectionArgs, null, null, null);
        for (int i = 0; cursor != null && i < cursor.getCount(); i++) {
            if (list == null) {
                list = new ArrayList<FeelVo>();
            }
            cursor.moveToNext();
            FeelVo feelVo = getFeelVo(cursor);
            list.add(feelVo);
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * 根据_ID更新整条记录
     */
    public void updateByID(FeelVo feel) {
        if (feel != null) {
            openReadableDatabase();
            String whereClause = "_ID=?";
            String[] whereArgs = new String[] {String.valueOf(feel.getFeelId())};
            ContentValues values = getContentValues(feel);
            db.update("Feel", values, whereClause,
                whereArgs);
            closeDatabase();
        }
    }

    /**
     * Sets state to 1 on the caller's own object before saving, so the caller sees the change too.
     */
    public void updateCommitSuccess(FeelVo feelVo) {
        if (feelVo != null) {
            feelVo.setState(1);
            updateByID(feelVo);
        }
    }
    
    /**
     * 保存该用户最后一次采集的记录（state 为 2），已存在则更新，否则插入
     */
    public void updateFeelOfLast(FeelVo feelVo) {
        if (feelVo != null) {
            /**
             * 设置采集记录到最后采集数据库状态
             */
            feelVo.setState(2);
            openWritableDatabase();
            String selection = "userId=? and "
                + "state=?";
            String[] selectionArgs = new String[] {feelVo.getUserId(),
                String.valueOf(feelVo.getState())};
            // The lookup matches the state 2 just set on the object; for user u1 with a state-2
            // row that row is overwritten, otherwise the record is inserted as a new state-2 row.
            boolean exist = isExistPrivate(selection, selectionArgs);
            if (exist) {
                updateFells(feelVo);
            }
            else {
                addFeels(feelVo);
            }
            closeDatabase();
        }
        
    }

    /**
     * Updates every row of the user with that state, so if several state-2 rows exist they all
     * receive the same values.
     */
    private void updateFells(FeelVo feelVo) {
        ContentValues values = getContentValues(feelVo);
        String whereClause = "userId=? and "
            + "state=? ";
        String[] whereArgs = new String[] {feelVo.getUserId(),
            String.valueOf(feelVo.getState())};
        db.update("Feel", values, whereClause,
            whereArgs);
    }

    /**
     * Opens and closes around isExistPrivate; selection is raw SQL whose ? placeholders are filled
     * from selectionArgs.
     */
    public boolean isExist(String selection, String[] selectionArgs) {
    	openWritableDatabase();
		boolean isExist = isExistPrivate(selection, selectionArgs);
		closeDatabase();
		return isExist;
    }
    
    /**
     * True if at least one row matches; the cursor is closed on both branches.
     */
    private boolean isExistPrivate(String selection, String[] selectionArgs) {
        Cursor cursor = db.query("Feel", null,
            selection, selectionArgs, null, null, null);
        boolean isExist = false;
        if (cursor != null && cursor.moveToFirst()) {
            isExist = true;
            cursor.close();
        }
        else {
            cursor.close();
        }
        return isExist;
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }
}
