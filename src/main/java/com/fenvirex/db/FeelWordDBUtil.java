/*
 * Stores and looks up pairs of a feel-word id and a file path in the FeelWord table of the
 * database opened by DatabasesHelper. Most public methods open a connection into the shared db
 * field, run their statements and close it before returning, so callers need no open or close
 * calls. The private helpers, isExist and updateFeelWords use whatever connection is already in
 * db. That is why the batch methods open once, loop over those helpers and close once at the end.
 */
package com.fenvirex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenvirex.datamodle.XmlVo;

import java.util.ArrayList;
import java.util.List;

public class FeelWordDBUtil {

    private DatabasesHelper helper;
    private SQLiteDatabase db;
    private String table = "FeelWord";

    public FeelWordDBUtil(Context ctx) {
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
     * Inserts through ContentValues, so a failed insert shows up only in the return value of
     * insert, which is ignored here, and not as an exception.
     */
    public void addFeelWord(String feelWordId, String feelWordPath) {
        openWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("feelwordIdMark", feelWordId);
        values.put("feelwordMarkPath", feelWordPath);
        db.insert(table, null, values);
        closeDatabase();
    }

    /**
     * Expects db to be open already; unlike insert, execSQL throws SQLException when the statement
     * fails.
     */
    private void addFeelWords(String feelWordId, String feelWordPath) {
        String sql = "INSERT INTO "
                + table
                + " (feelwordIdMark, feelwordMarkPath) VALUES "
                + "(?, ?)";
        db.execSQL(sql, new Object[] {feelWordId, feelWordPath});
    }

    public void addFeelWords(List<XmlVo> list) {
        openWritableDatabase();
        for (int i = 0; i < list.size(); i++) {
            addFeelWords(list.get(i).getId(), list.get(i).getImagePath());
        }
        closeDatabase();
    }

    public void updateFeelWord(String feelWordId, String feelWordPath) {
        openWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("feelwordMarkPath", feelWordPath);
        String selection = "feelwordIdMark=?";
        String[] selectionArgs = new String[] {feelWordId};
        db.update(table, values, selection, selectionArgs);
        closeDatabase();
    }

    /**
     * Same update as updateFeelWord but without opening or closing, so db must already be open;
     * updateAllFeelWord relies on this to use one connection for the whole list.
     */
    public void updateFeelWords(String feelWordId, String feelWordPath) {
        ContentValues values = new ContentValues();
        values.put("feelwordMarkPath", feelWordPath);
        String selection = "feelwordIdMark=?";
        String[] selectionArgs = new String[] {feelWordId};
        db.update(table, values, selection, selectionArgs);
    }

    /**
     * Upsert per item: with id A already stored and id B new, A's row gets its path replaced and a
     * row for B is inserted.
     */
    public void updateAllFeelWord(List<XmlVo> list) {
        openWritableDatabase();
        for (int i = 0; i < list.size(); i++) {
            if (isExist(list.get(i).getId())) {
                updateFeelWords(list.get(i).getId(), list.get(i).getImagePath());
            }
            else {
                addFeelWords(list.get(i).getId(), list.get(i).getImagePath());
            }
        }
        closeDatabase();
    }

    /**
     * True when at least one row matches; needs db open, and closes the cursor before returning.
     */
    private boolean isExist(String feelWordId) {
        String selection = "feelwordIdMark=?";
        String[] selectionArgs = new String[] {feelWordId};
        Cursor cursor = db.query(table, null, selection, selectionArgs, null,
            null, null);
        boolean exist = cursor.moveToFirst();
        cursor.close();
        return exist;
    }

    public XmlVo findFeelWord(String feelWordId) {
        openReadableDatabase();
        XmlVo xmlVo = null;
        String selection = "feelwordIdMark=?";
        String[] selectionArgs = new String[] {feelWordId};   
        Cursor cursor = db.query(table, null, selection, selectionArgs, null,
            null, null);
        // Only the first matching row is used, and it is read by positions 0 and 1 of all columns,
        // so the table's column order decides which value is the id and which is the path.
        if (cursor.moveToFirst()) {
            xmlVo = new XmlVo();
            xmlVo.setId(cursor.getString(0));
            xmlVo.setImagePath(cursor.getString(1));
        }
        cursor.close();
        closeDatabase();
        return xmlVo;
    }

    /**
     * Returns null for null or empty input, otherwise one path per id that has a row. For "a,b,c"
     * with no row for b, the result is [path of a, path of c], so positions no longer line up with
     * the ids.
     */
    public List<String> findFeelWords(String feelWordIds) {
        if (!TextUtils.isEmpty(feelWordIds)) {
            openReadableDatabase();
            List<String> list = new ArrayList<String>();
            String[] columns = new String[] {"feelwordMarkPath"};
            String selection = "feelwordIdMark=?";
            String[] feelWordId = null;
            // The split is on bare commas without trimming, so "a, b" searches for " b"; a
            // trailing comma adds nothing because split drops trailing empty strings.
            if (feelWordIds != null && feelWordIds.contains(",")) {
                feelWordId = feelWordIds.split(",");
            }
            else {
                feelWordId = new String[] {feelWordIds};
            }
            for (int i = 0; i < feelWordId.length; i++) {
                String[] selectionArgs = new String[] {feelWordId[i]};
                Cursor cursor = db.query(table, columns, selection, selectionArgs,
                    null, null, null);
                if (cursor.moveToNext()) {
                    list.add(cursor.getString(0));
                }
                cursor.close();
            }
            closeDatabase();
            return list;
        }
        return null;
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }
}
