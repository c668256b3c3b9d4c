/*
 * Creates the db.db SQLite file with five tables: Feel, Persion, EventMark, FeelWord and User.
 * Callers use the public constants as table and column keys. onCreate runs the five CREATE strings
 * once, when the file is first made, and onUpgrade rebuilds only EventMark. All five tables share
 * createTime, updateTime, del and orderId, and an insert that leaves out del or orderId gets 0.
 */
package com.fenvirex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabasesHelper extends SQLiteOpenHelper {

	public static final String _ID = "_ID";

	public static final String FEELGRADE = "feelGrade";
	public static final String FEELIMAGEID = "feelImageId";
	public static final String FEELCOMMENT = "feelComment";
	public static final String EVENTIDMARK = "eventIdMark";
	/**
	 * This key names a column in Feel, where remarks has INTEGER affinity, and in EventMark, where
	 * it is VARCHAR. Putting the string "7" stores the integer 7 in Feel but the text '7' in
	 * EventMark.
	 */
	public static final String REMARKS = "remarks";
	/**
	 * The key is spelled feelwordIdMark, while Feel declares feelWordIdMark. SQLite matches column
	 * names without regard to case, so the key works for both Feel and FeelWord.
	 */
	public static final String FEELWORDIDMARK = "feelwordIdMark";
	public static final String CREATETIME = "createTime";
	public static final String UPDATETIME = "updateTime";
	public static final String USERID = "userId";
	public static final String DEL = "del";
	public static final String ORDERID = "orderId";
	public static final String REMARKSTR = "remarkStr";
	public static final String STATE = "state";
	/**
	 * IF Not EXISTS turns this statement into a no-op when Feel already exists. The other CREATE
	 * strings have no such clause.
	 */
	private final String CREATE_FELL_TABLE = "CREATE TABLE IF Not EXISTS Feel ("
			+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT ,"
			+ "userId INTEGER,"
			+ "feelGrade INTEGER,"
			+ "feelImageId INTEGER,"
			+ "feelComment VARCHAR,"
			+ "eventIdMark VARCHAR,"
			+ "remarks INTEGER,"
			+ "feelWordIdMark VARCHAR,"
			+ "createTime VARCHAR,"
			+ "updateTime VARCHAR,"
			+ "del INTEGER DEFAULT (0) ,"
			+ "orderId INTEGER DEFAULT (0),"
			+ "state INTEGER DEFAULT (0)" + ")";

	public static final String TABLE_NAME_FEEL = "Feel";

	public static final String TRUENAME = "TrueName";
	public static final String CNNAME = "CnName";
	private final String CREATE_TABLE_PERSON = "CREATE TABLE Persion (_ID INTEGER PRIMARY KEY  AUTOINCREMENT ,"
			+ "userID VARCHAR,"
			+ "TrueName VARCHAR, "
			+ "CnName VARCHAR,"
			+ "createTime VARCHAR, "
			+ "updateTime VARCHAR, "
			+ "del INTEGER DEFAULT 0, "
			+ "orderId INTEGER  DEFAULT 0" + ")";

	public static final String TABLE_NAME_PERSON = "Persion";

	public static final String EVENTMARKSTR = "eventMarkStr";
	private final String CREATE_TABLE_EVENTMARK = "CREATE TABLE EventMark (_ID INTEGER PRIMARY KEY  AUTOINCREMENT,"
			+ "eventIdMark VARCHAR, "
			+ "eventMarkStr VARCHAR, "
			+ "remarks VARCHAR,"
			+ "remarkStr VARCHAR, "
			+ "del INTEGER DEFAULT (0), "
			+ "createTime VARCHAR, "
			+ "updateTime VARCHAR, " + "orderId INTEGER DEFAULT (0)" + ")";

	public static final String TABLE_NAME_EVENTMARK = "EventMark";

	public static final String FEELWORDMARKPATH = "feelwordMarkPath";
	private final String CREATE_TABLE_FEELWORD = "CREATE TABLE FeelWord (_ID INTEGER PRIMARY KEY  AUTOINCREMENT, "
			+ "feelwordIdMark VARCHAR, "
			+ "feelwordMarkPath VARCHAR, "
			+ "del INTEGER DEFAULT (0), "
			+ "createTime VARCHAR, "
			+ "updateTime VARCHAR, "
			+ "orderId INTEGER DEFAULT (0)" + ")";

	public static final String TABLE_NAME_FEELWORD = "FeelWord";
	
	public static final String USER_NAME = "userName";
	public static final String USED_MODLE = "usedModle";
	public static final String CAN_ALARM = "canAlarm";
	public static final String IS_ACTIVE = "isActive";
	
	/**
	 * TABLE_NAME_USER is declared further down; it is a static compile-time constant, so it can be
	 * used here. canAlarm defaults to 1, while the other numeric columns default to 0.
	 */
	private final String CREATE_TABLE_USER = "CREATE TABLE "+TABLE_NAME_USER+"("
			+ "_ID INTEGER PRIMARY KEY  AUTOINCREMENT, "
			+ "userId VARCHAR, "
			+ USER_NAME+" VARCHAR, "
			+ "TrueName VARCHAR,"
			+ USED_MODLE+" VARCHAR, "
			+ CAN_ALARM+" INTEGER DEFAULT (1), "
			+ IS_ACTIVE+" VARCHAR, "
			+ "createTime VARCHAR, "
			+ "updateTime VARCHAR, "
			+ "orderId INTEGER DEFAULT (0),"
			+ "del INTEGER DEFAULT (0)" + ")";
	
	public static final String TABLE_NAME_USER = "User";
	
	public static final String DB_NAME = "db.db";

	/**
	 * While this stays at 1, onUpgrade does not run for files created at version 1.
	 */
	public static final int VERSION = 1;

	public DatabasesHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table refers to another, so the order of these five statements has no effect on the
		// result.
		db.execSQL(CREATE_FELL_TABLE);
		db.execSQL(CREATE_TABLE_PERSON);
		db.execSQL(CREATE_TABLE_EVENTMARK);
		db.execSQL(CREATE_TABLE_FEELWORD);
		db.execSQL(CREATE_TABLE_USER);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper calls onUpgrade only when the stored version is lower than VERSION, so
		// this test always holds on that path.
		if (newVersion > oldVersion) {
	        // EventMark is dropped and rebuilt from the current CREATE_TABLE_EVENTMARK, so all its
	        // rows are lost. Feel, Persion, FeelWord and User keep their rows and their old
	        // columns.
	        db.execSQL("DROP TABLE EventMark");
	        db.execSQL(CREATE_TABLE_EVENTMARK);
	        }
	}
	
   

}
