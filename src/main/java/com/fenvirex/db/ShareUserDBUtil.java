/*
 * Caches a user list in the Persion table of the DatabasesHelper database and searches it by name.
 * addUsers stores each user's id, true name and the value CnNameParser.getPingYin returns for that
 * name. findByName matches that value alongside the true name. Each query or change method opens
 * the shared db field and closes it before returning.
 */
package com.fenvirex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvirex.datamodle.DepAndFriVo;
import com.fenvirex.util.CnNameParser;

import java.util.ArrayList;
import java.util.List;

public class ShareUserDBUtil {

    private DatabasesHelper helper;
    private SQLiteDatabase db;

    public ShareUserDBUtil(Context ctx) {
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
     * A null list does nothing; rows are added to what is already stored, while deleteUsers
     * empties the table.
     */
    public void addUsers(List<DepAndFriVo> list) {
        if (list != null) {
        	openWritableDatabase();
        	for (int i = 0; i < list.size(); i++) {
        		ContentValues values = new ContentValues();
			    values.put("userId", list.get(i).getUserID());
			    values.put("TrueName", list.get(i).getTrueName());
			    values.put("CnName", CnNameParser.getPingYin(list.get(i).getTrueName()));
			    db.insert("Persion", null, values);
			}
			closeDatabase();
        }
    }
    
    public void deleteUsers(){
    	openWritableDatabase();
    	db.delete("Persion", null, null);
        closeDatabase();
    }

    public List<DepAndFriVo> findAllUsers() {
        openWritableDatabase();
        List<DepAndFriVo> list = null;
        Cursor cursor = db
            .query("Persion", null, null, null, null, null, null);
        // Reads positions 1 and 2 of all columns, so it relies on the table's column order; no
        // rows gives null.
        for (int i = 0; i < cursor.getCount(); i++) {
            if (list == null) {
                list = new ArrayList<DepAndFriVo>();
            }
            DepAndFriVo user = new DepAndFriVo();
            cursor.moveToPosition(i);
            user.setUserID(cursor.getString(1));
            user.setTrueName(cursor.getString(2));
            list.add(user);
        }
        cursor.close();
        closeDatabase();
        return list;
    }

    public List<DepAndFriVo> findByName(String name) {
    	openWritableDatabase();
    	List<DepAndFriVo> list = null;
		String[] columns = new String[]{"userId","TrueName"};
		// Prefix match on either column: name "li" becomes "li%", which SQLite LIKE also matches
		// against "Li..." since it ignores ASCII case; % or _ inside name act as wildcards.
		String selection = "CnName"+" like? or "+"TrueName" + " like?";
		String[] selectionArgs = new String[]{name+"%",name+"%"};
		Cursor cursor = db.query("Persion", columns, selection, selectionArgs, null, null, null);
		for (int i = 0; i < cursor.getCount(); i++) {
			if (list == null) {
				list = new ArrayList<DepAndFriVo>();
			}
			DepAndFriVo user = new DepAndFriVo();
			cursor.moveToPosition(i);
			user.setUserID(cursor.getString(0));
			user.setTrueName(cursor.getString(1));
			list.add(user);
		}
		cursor.close();
        closeDatabase();
        return list;
    }
}
