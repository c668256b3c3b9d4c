/*
 * Builds the fenvirex_fm.db SQLite file with a music table and a music_download table. onCreate
 * creates both. onUpgrade drops and recreates only music_download, so music rows survive a version
 * change while download rows are lost. The two tables share no key column, only values such as
 * user_id and AUDIO_FILE.
 */
package com.fenvirex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens fenvirex_fm.db, which holds the music and music_download tables. All columns are
 * VARCHAR, so durations and flags such as ISEND are stored as text. No column is UNIQUE, so the
 * same audio_id can appear in several rows.
 */
public class DatabasesHelper_FM extends SQLiteOpenHelper {
	public static final String _ID = "_ID";
	public static final String USER_ID = "user_id";
	public static final String AUDIO_ID = "audio_id";
	public static final String AUDIO_TITLE = "AUDIO_TITLE";
	public static final String AUTHOR = "AUTHOR";
	public static final String ANCHOR = "ANCHOR";
	/**
	 * This key is spelled Audio_Duration, unlike most keys here. SQLite ignores case in column
	 * names, so AUDIO_DURATION spelling in SQL also matches.
	 */
	public static final String AUDIO_DURATION = "Audio_Duration";
	public static final String AUDIO_IMAGE = "AUDIO_IMAGE";
	public static final String AUDIO_FILE = "AUDIO_FILE";
	public static final String AUDIO_LRC = "AUDIO_LRC";
	public static final String CREATETIME = "CREATETIME";
	private final String CREATE_MUSIC_TABLE = "CREATE TABLE " +
			TABLE_MUSIC+" (_ID INTEGER PRIMARY KEY  AUTOINCREMENT ,"
			+ "user_id VARCHAR,"
			+ "audio_id VARCHAR,"
			+ "AUDIO_TITLE VARCHAR,"
			+ "AUTHOR VARCHAR, "
			+ "ANCHOR VARCHAR,"
			+ "Audio_Duration VARCHAR,"
			+ "AUDIO_IMAGE VARCHAR, "
			+ "AUDIO_FILE VARCHAR, "
			+ "AUDIO_LRC VARCHAR, "
			+ "CREATETIME VARCHAR"
			+ ")"; 
	public static final String TABLE_MUSIC = "music";
	public static final String DB_NAME = "fenvirex_fm.db";
	public static final int VERSION = 1;

	public DatabasesHelper_FM(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// CREATE_DOWNLOADER_TABLE is declared below, but instance fields are set before any method
		// can run, so the string is ready here.
		db.execSQL(CREATE_MUSIC_TABLE);
		db.execSQL(CREATE_DOWNLOADER_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The helper calls onUpgrade only when the stored version is lower than VERSION, so this
		// test always holds on that path.
		if (newVersion > oldVersion) {
	        db.execSQL(DROP_MUSIC_DOWNLOAD_TABLE);
	        db.execSQL(CREATE_DOWNLOADER_TABLE);
	        }
	}
	
	/**
	 * ISEND exists only in music_download, which has no audio_id. A download row can be matched to
	 * a music row only by comparing AUDIO_FILE or user_id text.
	 */
	public static final String ISEND = "ISEND";
	private final String CREATE_DOWNLOADER_TABLE = "CREATE TABLE " +
			TABLE_MUSIC_DOWNLOAD+" (_ID INTEGER PRIMARY KEY  AUTOINCREMENT ,"
			+ "user_id VARCHAR,"
			+ "AUDIO_FILE VARCHAR, "
			+ "CREATETIME VARCHAR,"
			+ "ISEND VARCHAR"
			+ ")";
	/**
	 * DROP TABLE has no IF EXISTS clause, so this statement expects music_download to be present
	 * when onUpgrade runs.
	 */
	private final String DROP_MUSIC_DOWNLOAD_TABLE = "DROP TABLE "
			+ TABLE_MUSIC_DOWNLOAD;
	public static final String TABLE_MUSIC_DOWNLOAD = "music_download";
}
