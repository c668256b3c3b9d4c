/*
 * Defines the SQLite schema of the video database: a video table holding one text column per item
 * field, and a video_download table holding only user, description and creation time. Both tables
 * are created when the database file is first made; a version rise rebuilds only the download
 * table.
 */
package com.fenvirex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * the db helper of the video db
 * 
 */
public class DatabasesHelper_Video extends SQLiteOpenHelper {

	// database's name
	public static final String DB_NAME = "fenvirex_video.db";

	// database's version
	public static final int VERSION = 1;

	// table names
	public static final String TABLE_VIDEO_DOWNLOAD = "video_download";
	/**
	 * The column constants that follow are shared by both CREATE statements, so renaming one
	 * changes the schema of every table that uses it.
	 */
	public static final String TABLE_VIDEO = "video";

	// column names
	public static final String _ID = "_ID";
	/**
	 * USERID, DESCRIPTION and CREATETIME appear in both tables, while the constants from ID to
	 * NUMBER appear only in the video table.
	 */
	public static final String USERID = "USERID";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String CREATETIME = "CREATETIME";

    /**
     * Every video column is declared VARCHAR, which gives it text affinity in SQLite, so counts
     * such as PLAYNUM are stored and compared as text: "10" sorts before "9".
     */
    public static final String ID = "ID";
    public static final String TITLE = "TITLE";
    public static final String ITEMLENGTH = "ITEMLENGTH";
    public static final String IMAGE = "IMAGE";
    public static final String MTID = "MTID";
    public static final String FAVORITENUM = "FAVORITENUM";
    public static final String PLAYNUM = "PLAYNUM";
    public static final String MTTYPENAME = "MTTYPENAME";
    public static final String ISFAVORITE = "ISFAVORITE";
    public static final String ITEM = "ITEM";
    public static final String NUMBER = "NUMBER";
    /**
     * CREATE_VIDEO_TABLE
     */
    private final String CREATE_VIDEO_TABLE = "CREATE TABLE "
            + TABLE_VIDEO + " ("
            + _ID + " INTEGER PRIMARY KEY  AUTOINCREMENT ,"
            + ID + " VARCHAR,"
            + USERID + " VARCHAR,"
            + TITLE + " VARCHAR,"
            + ITEM + " VARCHAR, "
            + IMAGE + " VARCHAR,"
            + MTID + " VARCHAR,"
            + PLAYNUM + " VARCHAR,"
            + FAVORITENUM + " VARCHAR, "
            + ITEMLENGTH + " VARCHAR, "
            + DESCRIPTION + " VARCHAR, "
            + CREATETIME + " VARCHAR, "
            + MTTYPENAME + " VARCHAR, "
            + ISFAVORITE + " VARCHAR, "
			+ NUMBER+" VARCHAR)";
    /**
     * CREATE_DOWNLOADER_TABLE
     */
    private final String CREATE_DOWNLOADER_TABLE = "CREATE TABLE "
            + TABLE_VIDEO_DOWNLOAD + " ("
            + _ID + " INTEGER PRIMARY KEY  AUTOINCREMENT ,"
            + USERID + " VARCHAR,"
            + DESCRIPTION + " VARCHAR, "
            + CREATETIME + " VARCHAR)";

	/**
	 * DROP_DOWNLOADER_TABLE
	 */
    private final String DROP_MUSIC_DOWNLOAD_TABLE = "DROP TABLE "
            + TABLE_VIDEO_DOWNLOAD;

    /**
     * Opens the default file at VERSION 1 with the default cursor factory; raising VERSION is what
     * triggers onUpgrade on existing installs.
     */
    public DatabasesHelper_Video(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * A different name opens a separate database file with its own tables.
     */
    public DatabasesHelper_Video(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
	public void onCreate(SQLiteDatabase db) {
		// Runs once, when the database file does not yet exist, and creates both tables in the
		// same pass.
		db.execSQL(CREATE_VIDEO_TABLE);
		db.execSQL(CREATE_DOWNLOADER_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the download table is rebuilt, so its rows are lost on upgrade, while the video
		// table and its rows stay as they were.
		if (newVersion > oldVersion) {
            // The drop must come before the create, because CREATE TABLE without IF NOT EXISTS
            // fails when the table is still there.
            db.execSQL(DROP_MUSIC_DOWNLOAD_TABLE);
            db.execSQL(CREATE_DOWNLOADER_TABLE);
		}
	}

}
