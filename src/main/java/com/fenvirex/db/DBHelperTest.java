/*
 * Defines the schema of the test database and builds it the first time the file is opened. Other
 * code passes the public constants as table and column names; the private CREATE strings are used
 * only by onCreate, which runs once, when the file does not yet exist. VERSION stays at 1 and
 * onUpgrade has an empty body, so a device that already has the file keeps its first tables even
 * if a CREATE string changes.
 */
package com.fenvirex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens fenvirex_test_b.db, which holds test definitions (TestType, Question, Answer), per-user
 * progress (UserTest, UserTestDetail) and a TestVersion table. Callers use the constants below as
 * column names. Each must match the spelling in the CREATE statements, though letter case may
 * differ because SQLite ignores case in column names.
 */
public class DBHelperTest extends SQLiteOpenHelper {

	/**
	 * All six tables use this as an INTEGER PRIMARY KEY AUTOINCREMENT column, so SQLite assigns
	 * it, and the id of a deleted row is not handed out again.
	 */
	public static final String _ID = "_ID";
	public static final String TESTID = "TestID";
	public static final String TESTNAME = "TestName";
	public static final String NEXTTESTTIME = "TestNextTestTime";
	public static final String HASREPORT = "TestHasReport";
	public static final String QUESTIONCOUNT = "TestQuestionCount";
	public static final String TESTISMULTI = "TestIsMulti";
	/**
	 * This string names a column in four tables and is also the value of TABLE_TEST_VERSION, so it
	 * works both as a table name and as a column name.
	 */
	public static final String TESTVERSION = "TestVersion";
	public static final String TESTINRO ="TestIntro";
	public static final String TESTGUIDE="TestGuide";
	public static final String TESTIMAGE="TestImage";
	
	public static final String QUESTIONID = "QuestionID";
	public static final String QUESTIONNUM = "QuestionNum";
	public static final String QUESTIONCONTENT = "QuestionContent";
	
	public static final String ANSWERID = "AnswerID";
	public static final String ANSWERCODE = "AnswerCode";
	public static final String ANSWERCONTENT = "AnswerContent";
	public static final String ANSWERMARK = "AnswerMark";
	
	public static final String User_USERID = "UserID";
	public static final String User_TEST_ISDONE = "TestIsDone";
	public static final String User_QUESTION_ISDONE = "QuestionIsDone";
	public static final String USER_ANSWERMARKSELECT = "AnswerMarkSelect";
	public static final String USER_ANSWERPOSITION = "AnswerPosition";
	public static final String USER_TESTHOUR = "TestHour";
	public static final String USER_TESTMINUTE = "TestMinute";
	public static final String USER_TESTSECONDS = "TestSeconds";
	
	public static final String USER_COMMIT = "TestCommit";
	public static final String USER_INFO_COMMIT = "InfoCommit";
	public static final String USER_ANSWERQUESTIONCOSTTIME = "AnswerQuestionCostTime";
	/**
	 * Every field here is VARCHAR, so values such as TestQuestionCount are stored and compared as
	 * text: as text, '10' sorts before '9'.
	 */
	private final String CREATE_TEST_TABLE = "CREATE TABLE TestType (_ID INTEGER PRIMARY KEY  AUTOINCREMENT ,"+"TestID VARCHAR,"
            + "TestName VARCHAR, "+ "TestNextTestTime VARCHAR, " + "TestHasReport VARCHAR,"
            +"TestIntro VARCHAR," + "TestGuide VARCHAR,"+"TestImage VARCHAR, "
			+ "TestQuestionCount VARCHAR, " + "TestIsMulti VARCHAR, "+ "TestVersion VARCHAR"+ ")"; 
	
	/**
	 * Question rows reach their test only through the TestID text value. No FOREIGN KEY is
	 * declared, so joins with TestType rely on matching strings.
	 */
	private final String CREATE_QUESTION_TABLE = "CREATE TABLE Question (_ID INTEGER PRIMARY KEY  AUTOINCREMENT ,"+"QuestionID VARCHAR,"
            + "TestID VARCHAR, "+ "QuestionNum VARCHAR,"
			+ "TestVersion VARCHAR," + "QuestionContent VARCHAR"+ ")"; 
	
	/**
	 * Answer rows link to a question in the same way, through QuestionID text. Question and Answer
	 * both carry TestVersion, so rows of one test can be filtered by version.
	 */
	private final String CREATE_ANSWER_TABLE = "CREATE TABLE Answer (_ID INTEGER PRIMARY KEY  AUTOINCREMENT ,"+"AnswerID VARCHAR, " 
            + "QuestionID VARCHAR, "+ "AnswerCode VARCHAR, " + "AnswerContent VARCHAR, "
			+ "TestVersion VARCHAR, " + "AnswerMark VARCHAR"+")";
	
	/**
	 * One row holds test-level (TestIsDone) and question-level fields side by side. There is no
	 * UNIQUE constraint, so repeated user and question pairs are kept as separate rows.
	 */
	private final String CREATE_USERTEST_TABLE = "CREATE TABLE UserTest (_ID INTEGER PRIMARY KEY  AUTOINCREMENT ,"+"UserID VARCHAR, " 
            + "TestID VARCHAR, "+ "TestIsDone VARCHAR, " + "QuestionID VARCHAR, "
			+ "QuestionIsDone VARCHAR, "  + "QuestionNum VARCHAR, "
			+"AnswerMarkSelect VARCHAR, " + "AnswerPosition VARCHAR, " +"AnswerQuestionCostTime VARCHAR" +")";
	
	private final String CREATE_USERTEST_DETAIL_TABLE = "CREATE TABLE UserTestDetail (_ID INTEGER PRIMARY KEY  AUTOINCREMENT ,"+"UserID VARCHAR, " 
			+ "TestID VARCHAR, "+"TestHour VARCHAR, " + "TestMinute VARCHAR, "
            + "TestSeconds VARCHAR, "  + "TestCommit VARCHAR, "+"InfoCommit VARCHAR" +")";
	
	public static final String TABLE_TEST_VERSION = "TestVersion";
	/**
	 * There are just two text columns, and nothing limits the table to one row per TestID.
	 */
	private final String CREATE_TEST_VERSION_TABLE = "CREATE TABLE TestVersion (_ID INTEGER PRIMARY KEY  AUTOINCREMENT ,"
			+"TestID VARCHAR, "+"TestVersion VARCHAR" +")";
	/** 数据库名称*/
    public static final String DB_NAME = "fenvirex_test_b.db";
    
    /** 测评数据表*/
	public static final String TABLE_TEST = "TestType";
	
	/** 问题数据表 */
    public static final String TABLE_QUESTION = "Question";
    
    /** 答案数据表 */
    public static final String TABLE_ANSWER = "Answer";
    
    /** 用户测试数据表 */
    public static final String TABLE_USERTEST = "UserTest";
    
    /** 用户测试数据详情表 */
    public static final String TABLE_USERTEST_DTAIL = "UserTestDetail";
   
    /** 数据库版本 */
    public static final int VERSION = 1;
    
    /**
     * Description: 构造方法
     * @param context
     */
    public DBHelperTest(Context context) {
        // A null CursorFactory gives default cursors. The constructor does not open the file;
        // onCreate or onUpgrade runs on the first getReadableDatabase or getWritableDatabase call.
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // SQLiteOpenHelper runs onCreate inside a transaction. If any of the six statements
        // throws, no table is kept and creation is tried again on the next open.
        db.execSQL(CREATE_TEST_TABLE);
        db.execSQL(CREATE_QUESTION_TABLE);
        db.execSQL(CREATE_ANSWER_TABLE);
        db.execSQL(CREATE_USERTEST_TABLE);
        db.execSQL(CREATE_USERTEST_DETAIL_TABLE);
        db.execSQL(CREATE_TEST_VERSION_TABLE);
    }
    
    

    /**
     * (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
