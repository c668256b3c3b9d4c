/*
 * SQLiteOpenHelper calls onCreate once, when the database file does not yet exist, and onCreate
 * runs the three CREATE statements; the name constants are what InfoCacheDBUtil builds its queries
 * from.
 */
package com.fenvirex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Schema of fenvirex_infocache.db: three cache tables whose column names match the public
 * constants used by InfoCacheDBUtil.
 */
public class InfoCacheDatabasesHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "fenvirex_infocache.db";
	/**
	 * onUpgrade is empty, so raising this number opens the database without altering existing
	 * tables; new tables or columns appear only where onCreate runs on a fresh file.
	 */
	public static final int VERSION = 1;

	public static final String TABLE_NAME_UPDATEDDAILY = "UpdatedDaily";
	public static final String TABLE_NAME_INFORMATION = "Infomation";
	public static final String TABLE_NAME_INFOCLASSIFY = "InfoClassify_Cache";
	
	public static final String ARTICLEID = "ArticleID";
	public static final String ARTICLETITLE = "ArticleTitle";
	public static final String ARTICLEINTRO = "ArticleIntro";
	public static final String ARTICLEIMAGE = "ArticleImage";
	public static final String HITS = "Hits";
	
	public static final String CHANNELID = "ChannelID";
	public static final String CHANNELNAME = "ChannelName";
	public static final String CHANNELIMAGE = "ChannelImage";
	public static final String ISHAVE = "IsHave";


	/**
	 * The DDL spells table and column names literally instead of using the constants above, so
	 * renaming a constant also requires editing the matching string.
	 */
	private final String CREATE_TABLE_UPDATEDDAILY = "CREATE TABLE UpdatedDaily"
		+ "(ArticleID VARCHAR PRIMARY KEY  NOT NULL , ArticleTitle VARCHAR, ArticleIntro VARCHAR, ArticleImage VARCHAR, Hits VARCHAR)";
	
	private final String CREATE_TABLE_INFORMATION = "CREATE TABLE Infomation"
		+ "(ArticleID VARCHAR PRIMARY KEY  NOT NULL , ArticleTitle VARCHAR, ArticleIntro VARCHAR, ArticleImage VARCHAR, Hits VARCHAR)";
	
	/**
	 * Each table has a NOT NULL text primary key, so an insert with a repeated or null id fails.
	 */
	private final String CREATE_TABLE_INFOCLASSIFY = "CREATE TABLE InfoClassify_Cache"
		+ "(ChannelID VARCHAR PRIMARY KEY  NOT NULL , ChannelName VARCHAR, ChannelImage VARCHAR, IsHave VARCHAR)";

	public InfoCacheDatabasesHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_UPDATEDDAILY);
		db.execSQL(CREATE_TABLE_INFORMATION);
		db.execSQL(CREATE_TABLE_INFOCLASSIFY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
