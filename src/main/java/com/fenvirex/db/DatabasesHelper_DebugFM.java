/*
 * Builds a SQLite file with two tables: debugmusic, and debug_music_download, which has only
 * USERID, ITEM and CREATETIME. onCreate creates both. onUpgrade drops and recreates only the
 * download table, so debugmusic rows survive a version change and download rows are lost.
 */
package com.fenvirex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens fenvirex_debug_fm.db, which holds the debugmusic table and its download table. Every
 * column is VARCHAR, so counts such as PLAYNUM are stored as text.
 */
public class DatabasesHelper_DebugFM extends SQLiteOpenHelper {
	public static final String _ID = "_ID";
	public static final String ID = "ID";
	public static final String USERID = "USERID";
	public static final String TITLE = "TITLE";
	public static final String ITEM = "ITEM";
	public static final String IMAGE = "IMAGE";
	public static final String MTID = "MTID";
	public static final String PLAYNUM = "PLAYNUM";
	public static final String FAVORITENUM = "FAVORITENUM";
	public static final String ITEMLENGTH = "ITEMLENGTH";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String CREATETIME = "CREATETIME";
	public static final String MTTYPENAME = "MTTYPENAME";
	public static final String ISFAVORITE = "ISFAVORITE";
	public static final String NUMBER = "NUMBER";
	/**
	 * TABLE_DEBUG_MUSIC is a static constant, so using it before its declaration compiles. This
	 * string is built during instance initialisation.
	 */
	private final String CREATE_MUSIC_TABLE = "CREATE TABLE " +
			TABLE_DEBUG_MUSIC+" (_ID INTEGER PRIMARY KEY  AUTOINCREMENT ,"
			+ "ID VARCHAR,"
			+ "USERID VARCHAR,"
			+ "TITLE VARCHAR,"
			+ "ITEM VARCHAR, "
			+ "IMAGE VARCHAR,"
			+ "MTID VARCHAR,"
			+ "PLAYNUM VARCHAR,"
			+ "FAVORITENUM VARCHAR, "
			+ "ITEMLENGTH VARCHAR, "
			+ "DESCRIPTION VARCHAR, "
			+ "CREATETIME VARCHAR, "
			+ "MTTYPENAME VARCHAR, "
			+ "ISFAVORITE VARCHAR, "
			+ "NUMBER VARCHAR"
			+ ")"; 
	public static final String TABLE_DEBUG_MUSIC = "debugmusic";
	public static final String DB_NAME = "fenvirex_debug_fm.db";
	public static final int VERSION = 1;

	public DatabasesHelper_DebugFM(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The CREATE strings are instance fields, assigned after the super constructor returns.
		// SQLiteOpenHelper does not open the file in its constructor, so they are set by the time
		// onCreate runs.
		db.execSQL(CREATE_MUSIC_TABLE);
		db.execSQL(CREATE_DOWNLOADER_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
	        // The drop comes first because the download table already exists. Creating it first
	        // would fail with "table already exists", and the drop discards every download row.
	        db.execSQL(DROP_MUSIC_DOWNLOAD_TABLE);
	        db.execSQL(CREATE_DOWNLOADER_TABLE);
	        }
	}
	
	private final String CREATE_DOWNLOADER_TABLE = "CREATE TABLE " +
			TABLE_DEBUG_MUSIC_DOWNLOAD+" (_ID INTEGER PRIMARY KEY  AUTOINCREMENT ,"
			+ "USERID VARCHAR,"
			+ "ITEM VARCHAR, "
			+ "CREATETIME VARCHAR"
			+ ")";
	private final String DROP_MUSIC_DOWNLOAD_TABLE = "DROP TABLE "
			+ TABLE_DEBUG_MUSIC_DOWNLOAD;
	public static final String TABLE_DEBUG_MUSIC_DOWNLOAD = "debug_music_download";
}
