/*
 * Stores and reads assessment data in a local SQLite database across six tables: test definitions,
 * test versions, questions, answers, per-user per-question progress, and per-user test details
 * such as elapsed time and commit flags. Most public methods open a handle through the helper, run
 * one query, insert, update or delete, and then close it, so each of those calls is
 * self-contained. Methods ending in ForRecicl or ForRecricl, the existence checks without an open
 * call, the deletes, updateTestVersionByTestID, findQuestionsByTestID and the two-argument
 * findQuestionNumberIDByQuestionID use the db field as it is. Their caller must open the database
 * first and close it afterwards, which lets many writes share one connection. Rows are mapped to
 * and from value objects by paired helpers: the get...FromDB methods fill a passed-in object from
 * the cursor's current row, and the get...ContentValues methods copy an object's fields into
 * ContentValues for insert or update.
 */
package com.fenvirex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvirex.datamodle.Question_AnswerVO;
import com.fenvirex.datamodle.ReportVO;
import com.fenvirex.datamodle.UserTestDetailVO;
import com.fenvirex.datamodle.UserVO;

import java.util.ArrayList;
import java.util.List;

/**
 * An instance keeps one current handle in db; each open call replaces it and closeDatabase closes
 * it, so calls that must share a connection have to run between one explicit open and one close.
 */
public class AssessmentDBUtil {

    /**
     * Table names are concatenated into the insert SQL and passed to query, update and delete, so
     * they must match the tables in the database the helper opens.
     */
    private static String TABLE_TEST = "TestType";
    private static String TABLE_TEST_VERSION = "TestVersion";
    private static String TABLE_QUESTION = "Question";
    private static String TABLE_ANSWER = "Answer";
    private static String TABLE_USERTEST = "UserTest";
    private static String TABLE_USERTEST_DETAIL = "UserTestDetail";

    /**
     * Supplies the handles; it is created once per instance and asked for a handle on every open
     * call.
     */
    private DBHelperTest helper;
    /**
     * Null until the first open call and still assigned after closeDatabase, so isOpen, not a null
     * check, tells whether it can be used.
     */
    private SQLiteDatabase db;

    public AssessmentDBUtil(Context ctx){
        this.helper = new DBHelperTest(ctx);
    }

    /**
     * Call this before any method that uses db without opening it itself; calling it again
     * replaces the stored handle without closing the earlier one.
     */
    public void openWritableDatabase(){
        this.db = helper.getWritableDatabase();
    }

    public void openReadableDatabase(){
        this.db = helper.getReadableDatabase();
    }

    /**
     * Returns the handle as is, which may be null before any open call or already closed.
     */
    public SQLiteDatabase getDB() {
        return db;
    }

    /**
     * Any exception thrown by close is swallowed, so cleanup never throws; the field keeps its
     * reference.
     */
    public void closeDatabase(){
        if(db != null){
            try{
                db.close();
            }catch (Exception e){}
        }
    }

    //添加测评
    public void addReportVO(ReportVO reportVO){
        // Wraps a single insert in its own open and close; for loading many tests, call
        // addReportVOForRecricl directly between one open and one close.
        openWritableDatabase();
        addReportVOForRecricl(reportVO);
        closeDatabase();
    }

    //添加测评版本号
    public void addTestVersion(String testId, String testVersion) {
        // Inserts unconditionally without checking for an existing TestID; when a row may already
        // exist, check with isExistTestVersionByID and use updateTestVersionByTestID.
        // SQLiteDatabase.insert returns -1 rather than throwing on a constraint failure, and that
        // result is not checked.
        openWritableDatabase();
        ContentValues values;
        values  = new ContentValues();
        values.put("TestID", testId);
        values.put("TestVersion", testVersion);
        db.insert(TABLE_TEST_VERSION, null,values);
        closeDatabase();
    }

    //添加测评版本号（数据库需已打开）
    public void addTestVersionForRecicl(String testId, String testVersion) {
        // Same insert as addTestVersion, but on the handle as it is, so the caller opens and
        // closes the database.
        ContentValues values;
        values  = new ContentValues();
        values.put("TestID", testId);
        values.put("TestVersion", testVersion);
        db.insert(TABLE_TEST_VERSION, null,values);
    }

    public String findTestVersionByTestID(String testId) {
        // Default result when no row matches: an unknown testId returns the string "0" rather than
        // null.
        String testVersion = "0";
        openWritableDatabase();
        String sql = "TestID=?";
        String[] param = {testId};
        // Only the first matching row is read; if several rows share a TestID, which one comes
        // first is not fixed because no ordering is given.
        Cursor cursor = db.query(TABLE_TEST_VERSION, null, sql, param, null, null, null);
        if(cursor != null && cursor.moveToFirst()){
            testVersion = cursor.getString(cursor.getColumnIndex("TestVersion"));
        }
        if(cursor!=null){
            cursor.close();
        }
        closeDatabase();
        return testVersion;
    }

    //查找所有测评
    public List<ReportVO> findTestAll(){
        openWritableDatabase();
        Cursor cursor =	db.query(TABLE_TEST, null, null, null, null, null, null);
        List<ReportVO> reportList = new ArrayList<ReportVO>();
        // moveToNext starts before the first row, so the loop visits each row once; an empty table
        // gives an empty list, never null.
        while (cursor!= null && cursor.moveToNext()){
            ReportVO report = new ReportVO();
            report = getReportVoFromDB(cursor, report);
            reportList.add(report);
        }
        if(cursor!=null){
            cursor.close();
        }
        closeDatabase();
        return reportList;

    }

    //根据测评的ID查找查找出测评
    public ReportVO findTestByTestID(String testId){
        openWritableDatabase();
        String sql = "TestID=?";
        String[] param = {testId};
        // Returns null when no row matches, unlike findReportVoByID, which returns an empty
        // ReportVO for the same case.
        Cursor cursor = db.query(TABLE_TEST, null, sql, param, null, null, null, null);
        ReportVO reportVO = null;
        if(cursor != null && cursor.moveToFirst()){
            reportVO = new ReportVO();
            reportVO = getReportVoFromDB(cursor, reportVO);
        }
        if(cursor != null){
            cursor.close();
        }
        closeDatabase();
        return reportVO;
    }

    //更新测评版本号
    public void updateTestVersionByTestID(String testID, String testVersion) {
        // Does not open or close db, so the caller must hold an open writable handle; if no row
        // has this TestID nothing changes and no row is created.
        ContentValues values;
        values  = new ContentValues();
        values.put("TestVersion", testVersion);
        String sql = "TestID=?";
        String[] param = {testID};
        db.update(TABLE_TEST_VERSION, values, sql, param);
    }

    //更改测评有无报告的标志
    public void updateTestReportFlag(String testID, String testReportFlag) {
        // Sets the flag on every TestType row with this TestID; the value is stored exactly as
        // passed.
        openWritableDatabase();
        ContentValues values;
        values  = new ContentValues();
        values.put("TestHasReport", testReportFlag);
        String sql = "TestID=?";
        String[] param = {testID};
        db.update(TABLE_TEST, values, sql, param);
        closeDatabase();
    }

    //向数据库中插入值，没有判断是否存在
    public void addReportVOForRecricl(ReportVO testVO){
            // Uses db as it is, so the caller must have opened it. Values are bound as parameters,
            // and straight apostrophes in the name, intro and guide become typographic ones before
            // storing, so those three fields must be non-null or replace throws
            // NullPointerException. The other fields go through String.valueOf, which stores a
            // null as the text "null". execSQL throws SQLException if the insert violates a table
            // constraint.
            db.execSQL("insert into " + TABLE_TEST + "(TestID,TestName,TestNextTestTime,TestHasReport,TestIntro,TestGuide,TestImage,TestQuestionCount,TestVersion,TestIsMulti)" +
                    "values(?,?,?,?,?,?,?,?,?,?);",
                    new Object[]{
                    String.valueOf(testVO.getTestId()),
                    testVO.getTestName().replace("'", "’"),
                    String.valueOf(testVO.getNextTestTime()),
                    String.valueOf(testVO.getHasReport()),
                    testVO.getTestIntro().replace("'", "’"),
                    testVO.getGuide().replace("'", "’"),
                    String.valueOf(testVO.getTestImage()),
                    String.valueOf(testVO.getQuestionCount()),
                    String.valueOf(testVO.getVersion()),
                    String.valueOf(testVO.getIsMulti())});
    }

    /**
     * Copies every ReportVO field into values under the TestType column names, overwriting keys
     * already present; updateTest and updateTestForRecicl use it, so their updates rewrite all ten
     * columns, TestID included.
     */
    public void getReportVoContentValue(ReportVO reportVO, ContentValues values){
        values.put("TestID", reportVO.getTestId());
        values.put("TestName", reportVO.getTestName());
        values.put("TestNextTestTime", reportVO.getNextTestTime());
        values.put("TestHasReport", reportVO.getHasReport());
        values.put("TestIntro", reportVO.getTestIntro());
        values.put("TestGuide", reportVO.getGuide());
        values.put("TestImage", reportVO.getTestImage());
        values.put("TestQuestionCount", reportVO.getQuestionCount());
        values.put("TestVersion", reportVO.getVersion());
        values.put("TestIsMulti", reportVO.getIsMulti());
    }

    //添加问题
    public void addQuestiontVO(Question_AnswerVO questionVO){
        // Opens, inserts one question and closes; for batches, call addQuestiontVOForRecricl on a
        // handle opened once.
        openWritableDatabase();
        addQuestiontVOForRecricl(questionVO);
        closeDatabase();
    }

    public void addQuestiontVOForRecricl(Question_AnswerVO questionVO){
        // Needs an already open handle. Every field, including the content, goes through
        // String.valueOf with no apostrophe replacement, so a null field is stored as the text
        // "null".
        db.execSQL("insert into " + TABLE_QUESTION + "(QuestionID,TestID,QuestionNum,QuestionContent)" +
                "values(?,?,?,?)",
                new Object[]{
                String.valueOf(questionVO.getQuestionID()),
                String.valueOf(questionVO.getTestID()),
                String.valueOf(questionVO.getQuestionNum()),
                String.valueOf(questionVO.getQuestionContent())});
    }

    /**
     * Builds the full column set for updateQuesionForRecicl, so an update also rewrites QuestionID
     * and TestID from the object.
     */
    public void getQuestionVoContentValue(Question_AnswerVO questionVO, ContentValues values){
        values.put("QuestionID", questionVO.getQuestionID());
        values.put("TestID", questionVO.getTestID());
        values.put("QuestionNum", questionVO.getQuestionNum());
        values.put("QuestionContent", questionVO.getQuestionContent());
    }

    //更新问题的答完状态
    public void updateQuestionState(String userID, String testID, String questionID, int isQuestionDone){
        // Targets one question's progress row. For example, ("u1", "t1", "q3", 1) sets
        // QuestionIsDone to 1 only where UserID is u1, TestID is t1 and QuestionID is q3.
        openWritableDatabase();
        ContentValues values;
        values  = new ContentValues();
        values.put("QuestionIsDone", isQuestionDone);
        String sql = "UserID=? and TestID=? and QuestionID=?";
        String[] params = {userID, testID, questionID};
        db.update(TABLE_USERTEST, values, sql, params);
        closeDatabase();
    }
    //设置测试完成
    public void setTestDone(String userID, String testID, String isTestStart){
        // The WHERE clause has no QuestionID, so isTestStart is written into TestIsDone on every
        // question row of this user and test at once.
        openWritableDatabase();
        ContentValues values;
        values  = new ContentValues();
        values.put("TestIsDone", isTestStart);
        String sql = "UserID=? and TestID=?";
        String[] params = {userID, testID};
        db.update(TABLE_USERTEST, values, sql, params);
        closeDatabase();
    }
    //根据用户与测评的id更新其他属性
    public void updateTestDone(UserVO userVO){
        // The WHERE clause matches only user and test, so every question row of that pair receives
        // the same done flags, selected mark, position and cost time from the one UserVO.
        openWritableDatabase();
        ContentValues values;
        values  = new ContentValues();
        values.put("TestIsDone", userVO.getTestIsDone());
        values.put("QuestionIsDone", userVO.getQuestionIsDone());
        values.put("AnswerMarkSelect", userVO.getAnswerMarkSelect());
        values.put("AnswerPosition", userVO.getAnswerMarkSelectPosition());
        values.put("AnswerQuestionCostTime", userVO.getAnswerQuestionCostTime());
        String sql = "UserID=? and TestID=?";
        String[] params = {userVO.getUserID(), userVO.getTestID()};
        db.update(TABLE_USERTEST, values, sql, params);
        closeDatabase();
    }

    //更新当前选中的答案的位置
    public void updateQuestionSelectPostion(String userID,String testID, String questionID,String position){
        // Changes only the one question's row; the text stored in AnswerPosition is read back into
        // answerMarkSelectPosition by getUserVoFromDB.
        openWritableDatabase();
        ContentValues values;
        values  = new ContentValues();
        values.put("AnswerPosition", position);
        String sql = "UserID=? and TestID=? and QuestionID=?";
        String[] params = {userID,testID,questionID};
        db.update(TABLE_USERTEST, values, sql, params);
        closeDatabase();
    }

    //更新当前选中的答案的分数
    public void updateQuestionSelectAnswerMark(String userID,String testID, String questionID,String answerMarkSelect){
        // Same single-row targeting as updateQuestionSelectPostion, writing the selected answer's
        // mark as text.
        openWritableDatabase();
        ContentValues values;
        values  = new ContentValues();
        values.put("AnswerMarkSelect", answerMarkSelect);
        String sql = "UserID=? and TestID=? and QuestionID=?";
        String[] params = {userID,testID,questionID};
        db.update(TABLE_USERTEST, values, sql, params);
        closeDatabase();
    }

    //更新是否提交
    public void updateUserTestCommit(String userID,String testID, String testCommit){
        // Writes to UserTestDetail, not UserTest; if no detail row exists for the pair, nothing is
        // updated, so the row must first be added through addUserTesDetailtVO or one of the detail
        // insert methods.
        openWritableDatabase();
        ContentValues values;
        values  = new ContentValues();
        values.put("TestCommit", testCommit);
        String sql = "UserID=? and TestID=?";
        String[] params = {userID,testID};
        db.update(TABLE_USERTEST_DETAIL, values, sql, params);
        closeDatabase();
    }

    //更新测评回答问题时间
    public void updateUserTestDetailTime(String userID,String testID,String testMinute,String testSeconds){
        // Writes only minutes and seconds; TestHour keeps its stored value.
        openWritableDatabase();
        ContentValues values;
        values  = new ContentValues();
        values.put("TestMinute", testMinute);
        values.put("TestSeconds", testSeconds);
        String sql = "UserID=? and TestID=?";
        String[] params = {userID,testID};
        db.update(TABLE_USERTEST_DETAIL, values, sql, params);
        closeDatabase();
    }

    //更新用户信息的提交状态
    public void updateUserTestDetailInfoCommit(String userID,String infoCommit){
        // The WHERE clause uses only UserID, so InfoCommit changes on the detail rows of every
        // test this user has.
        openWritableDatabase();
        ContentValues values;
        values  = new ContentValues();
        values.put("InfoCommit", infoCommit);
        String sql = "UserID=?";
        String[] params = {userID};
        db.update(TABLE_USERTEST_DETAIL, values, sql, params);
        closeDatabase();
    }

    //更新测评信息
    public void updateTest(ReportVO testVO){
        // Opens and closes its own handle; updateTestForRecicl runs the same full-row update on a
        // handle the caller already holds.
        openWritableDatabase();
        ContentValues values = new ContentValues();
        getReportVoContentValue(testVO, values);
        String sql = "TestID=?";
        String[] params = {testVO.getTestId()};
        db.update(TABLE_TEST, values, sql, params);
        closeDatabase();
    }

    //更新问题
    public void updateQuesionForRecicl(Question_AnswerVO questionVO){
        // Matches on QuestionID alone, across all tests, and needs an already open handle.
        ContentValues values = new ContentValues();
        getQuestionVoContentValue(questionVO, values);
        String sql = "QuestionID=?";
        String[] params = {questionVO.getQuestionID()};
        db.update(TABLE_QUESTION, values, sql, params);
    }

    //更新答案
    public void updateAnswerForRecicl(Question_AnswerVO answerVO){
        // Matches on AnswerID alone and rewrites every answer column from the object; the caller
        // must have db open.
        ContentValues values = new ContentValues();
        getAnswerContentValues(values, answerVO);
        String sql = "AnswerID=?";
        String[] params = {answerVO.getAnswerID()};
        db.update(TABLE_ANSWER, values, sql, params);
    }

    /**
     * Same update as updateTest, but without opening or closing the database.
     */
    public void updateTestForRecicl(ReportVO testVO){
        ContentValues values = new ContentValues();
        getReportVoContentValue(testVO, values);
        String sql = "TestID=?";
        String[] params = {testVO.getTestId()};
        db.update(TABLE_TEST, values, sql, params);
    }

    public List<UserTestDetailVO> findUserCommit(String userID, String testCommit){

        openWritableDatabase();
        String sql = "UserID=? and TestCommit=?";
        String[] param = {userID,testCommit};
        Cursor cursor = db.query(TABLE_USERTEST_DETAIL, null, sql, param, null, null, null, null);
        List<UserTestDetailVO> resultList = new ArrayList<UserTestDetailVO>();
        // Only the first matching row is read, so the list has zero or one element.
        if(cursor != null && cursor.moveToNext()){
            UserTestDetailVO userVO = new UserTestDetailVO();
            userVO = getUserDetailVoFromDB(cursor, userVO);
            resultList.add(userVO);
        }
        if(cursor != null){
            cursor.close();
        }
        closeDatabase();
        return resultList;

    }

    public List<UserTestDetailVO> findUserTest(String userID){

        openWritableDatabase();
        String sql = "UserID=?";
        String[] param = {userID};
        Cursor cursor = db.query(TABLE_USERTEST_DETAIL, null, sql, param, null, null, null, null);
        List<UserTestDetailVO> resultList = new ArrayList<UserTestDetailVO>();
        // As in findUserCommit, only the first row is read, so the list holds at most one detail
        // even when the user has several tests.
        if(cursor != null && cursor.moveToNext()){
            UserTestDetailVO userVO = new UserTestDetailVO();
            userVO = getUserDetailVoFromDB(cursor, userVO);
            resultList.add(userVO);
        }
        if(cursor != null){
            cursor.close();
        }
        closeDatabase();
        return resultList;

    }

    /**
     * The result comes from parsing the TestCommit text of the first matching detail row.
     */
    public int findUseTestCommit(String userID,String testID){
        openWritableDatabase();
        String param = "UserID=? and TestID=?";
        String[] params = {userID,testID};
        Cursor cursor = db.query(TABLE_USERTEST_DETAIL, null, param, params, null, null, null, null);
        UserTestDetailVO userDetailVO = new UserTestDetailVO();

        if(cursor != null && cursor.moveToNext()){
            userDetailVO = getUserDetailVoFromDB(cursor, userDetailVO);
        }
        if(cursor != null){
            cursor.close();
        }
        closeDatabase();
        // Integer.parseInt throws NumberFormatException if the stored commit value is not a
        // decimal integer, for example the text "null".
        return Integer.parseInt(userDetailVO.getTestCommit());

    }

    public List<UserTestDetailVO> findUserInfoCommit(String userID, String infoCommit){
        openWritableDatabase();
        String param = "UserID=? and InfoCommit=?";
        String[] params = {userID,infoCommit};
        Cursor cursor = db.query(TABLE_USERTEST_DETAIL, null, param, params, null, null, null, null);
        List<UserTestDetailVO> resultList = new ArrayList<UserTestDetailVO>();
        // Only the first matching row is read, so the list has zero or one element.
        if(cursor != null && cursor.moveToNext()){
            UserTestDetailVO userVO = new UserTestDetailVO();
            userVO = getUserDetailVoFromDB(cursor, userVO);
            resultList.add(userVO);
        }
        if(cursor != null){
            cursor.close();
        }
        closeDatabase();
        return resultList;
    }


    public UserTestDetailVO findUserTestDetail(String userID,String testID){
        openWritableDatabase();
        String sql = "UserID=? and TestID=?";
        String[] param = {userID,testID};
        Cursor cursor = db.query(TABLE_USERTEST_DETAIL, null, sql, param, null, null, null, null);
        UserTestDetailVO userTestDetailVO = new UserTestDetailVO();
        // When nothing matches, the freshly created empty UserTestDetailVO is returned instead of
        // null.
        if(cursor.moveToFirst()){
            userTestDetailVO = getUserDetailVoFromDB(cursor, userTestDetailVO);
        }
        if(cursor != null){
            cursor.close();
        }
        closeDatabase();
        return userTestDetailVO;
    }

    //从数据库中取出测评,作为ReportVO
    public ReportVO getReportVoFromDB(Cursor cursor, ReportVO testVO){
        // Reads the cursor's current row, so the caller must have positioned it on a row; TestID
        // is copied into both setTestID and setTestId. getColumnIndex returns -1 for a column
        // missing from the result, so the cursor should come from a query over TestType.
        testVO.setTestID(cursor.getString(cursor.getColumnIndex("TestID")));
        testVO.setTestId(cursor.getString(cursor.getColumnIndex("TestID")));
        testVO.setTestName(cursor.getString(cursor.getColumnIndex("TestName")));
        testVO.setNextTestTime(cursor.getString(cursor.getColumnIndex("TestNextTestTime")));
        testVO.setHasReport(cursor.getString(cursor.getColumnIndex("TestHasReport")));
        testVO.setTestIntro(cursor.getString(cursor.getColumnIndex("TestIntro")));
        testVO.setGuide(cursor.getString(cursor.getColumnIndex("TestGuide")));
        testVO.setTestImage(cursor.getString(cursor.getColumnIndex("TestImage")));
        testVO.setQuestionCount(cursor.getString(cursor.getColumnIndex("TestQuestionCount")));
        testVO.setVersion(cursor.getString(cursor.getColumnIndex("TestVersion")));
        testVO.setIsMulti(cursor.getString(cursor.getColumnIndex("TestIsMulti")));
        return testVO;
    }

    //从游标中取出问题
    public Question_AnswerVO getQuestionVoFromDB(Cursor cursor, Question_AnswerVO questionVO){
        // Fills and returns the same object from the current row's four question columns.
        questionVO.setQuestionID(cursor.getString(cursor.getColumnIndex("QuestionID")));
        questionVO.setTestID(cursor.getString(cursor.getColumnIndex("TestID")));
        questionVO.setQuestionNum(cursor.getString(cursor.getColumnIndex("QuestionNum")));
        questionVO.setQuestionContent(cursor.getString(cursor.getColumnIndex("QuestionContent")));

        return questionVO;
    }

    //从游标中取出用户测评
    public UserVO getUserVoFromDB(Cursor cursor, UserVO userVO){
        // Column QuestionNum goes into questionNumber and AnswerPosition into
        // answerMarkSelectPosition; these pairs must stay in step with addUserTestVOForRecricl and
        // getUserTestContentValues.
        userVO.setUserID(cursor.getString(cursor.getColumnIndex("UserID")));
        userVO.setTestID(cursor.getString(cursor.getColumnIndex("TestID")));
        userVO.setTestIsDone(cursor.getString(cursor.getColumnIndex("TestIsDone")));
        userVO.setQuestionID(cursor.getString(cursor.getColumnIndex("QuestionID")));
        userVO.setQuestionIsDone(cursor.getString(cursor.getColumnIndex("QuestionIsDone")));
        userVO.setQuestionNumber(cursor.getString(cursor.getColumnIndex("QuestionNum")));
        userVO.setAnswerMarkSelect(cursor.getString(cursor.getColumnIndex("AnswerMarkSelect")));
        userVO.setAnswerMarkSelectPosition(cursor.getString(cursor.getColumnIndex("AnswerPosition")));
        userVO.setAnswerQuestionCostTime(cursor.getString(cursor.getColumnIndex("AnswerQuestionCostTime")));
        return userVO;
    }

    //从游标中取出用户测评详情
    public UserTestDetailVO getUserDetailVoFromDB(Cursor cursor, UserTestDetailVO detailVO){
        // Maps all seven detail columns; TestHour is read here even though
        // updateUserTestDetailTime never writes it.
        detailVO.setUserID(cursor.getString(cursor.getColumnIndex("UserID")));
        detailVO.setTestID(cursor.getString(cursor.getColumnIndex("TestID")));
        detailVO.setTestHour(cursor.getString(cursor.getColumnIndex("TestHour")));
        detailVO.setTestMinute(cursor.getString(cursor.getColumnIndex("TestMinute")));
        detailVO.setTestSeconds(cursor.getString(cursor.getColumnIndex("TestSeconds")));
        detailVO.setTestCommit(cursor.getString(cursor.getColumnIndex("TestCommit")));
        detailVO.setInfoCommit(cursor.getString(cursor.getColumnIndex("InfoCommit")));
        return detailVO;
    }

    public UserVO findRecentlyUserVo(String userID,String testID,String testIsDone, String questionIsDone){

        openWritableDatabase();
        String sql = "UserID=? and TestID=? and TestIsDone=? and QuestionIsDone=?";
        String[] param = {userID,testID, testIsDone, questionIsDone};
        // SQLite reads "0,1" as offset 0 and count 1, so at most the first matching row in the
        // query's order is returned.
        String limit = "0,1";
        Cursor cursor = db.query(TABLE_USERTEST, null, sql, param, null, null, null, limit);
        UserVO userVO = null;
        // Returns null when no progress row has these four values.
        if(cursor.moveToFirst()){
            userVO = new UserVO();
            userVO = getUserVoFromDB(cursor, userVO);
        }
        if(cursor != null){
            cursor.close();
        }
        closeDatabase();
        return userVO;

    }

    public int findUserTestQuestionsByState(String userID,String testID,String questionIsDone){
        openWritableDatabase();
        String sql = "UserID=? and TestID=? and QuestionIsDone=?";
        String[] param = {userID,testID,questionIsDone};
        Cursor cursor = db.query(TABLE_USERTEST, null, sql, param, null, null, null);

        int count = 0;
        // getCount gives the number of matching rows, so the result counts questions in this state
        // for the user and test; no match gives 0.
        if(cursor != null){
            count = cursor.getCount();
        }
        if(cursor!=null){
            cursor.close();
        }
        closeDatabase();
        return count;
    }

    /**
     * Reads the UserTest progress row, not the Question table, and takes its QuestionNum through
     * getQuestionVoFromDB; a stored "7" returns 7.
     */
    public int findQuestionNumberIDByQuestionID(String userID,String testID,String questionID){
        openWritableDatabase();
        String sql = "UserID=? and TestID=? and QuestionID=?";
        String[] param = {userID,testID,questionID};
        Cursor cursor = db.query(TABLE_USERTEST, null, sql, param, null, null, null);
        Question_AnswerVO questionVO =  new Question_AnswerVO();
        if(cursor.moveToFirst()){
            questionVO = getQuestionVoFromDB(cursor, questionVO);
        }
        if(cursor != null){
            cursor.close();
        }
        closeDatabase();

        // Integer.parseInt throws NumberFormatException when the number text is not a decimal
        // integer.
        return  Integer.parseInt(questionVO.getQuestionNum());
    }

    /**
     * Unlike the three-argument overload, this does not filter by user and does not open or close
     * db, so the caller must hold an open handle.
     */
    public int findQuestionNumberIDByQuestionID(String testID,String questionID){

        String sql = "TestID=? and QuestionID=?";
        String[] param = {testID,questionID};

        Cursor cursor = db.query(TABLE_USERTEST, null, sql, param, null, null, null);

        Question_AnswerVO questionVO =  new Question_AnswerVO();
        if(cursor.moveToFirst()){
            questionVO = getQuestionVoFromDB(cursor, questionVO);
        }
        if(cursor != null){
            cursor.close();
        }
        return  Integer.parseInt(questionVO.getQuestionNum());
    }

    //根据题号查找用户测评
    public UserVO findUserVoByQuestionNumber(String userID,String testID,String questionNumber){
        // Returns an empty UserVO when no row has this question number, never null.
        openWritableDatabase();
        String sql = "UserID=? and TestID=? and QuestionNum=?";
        String[] param = {userID,testID,questionNumber};
        Cursor cursor = db.query(TABLE_USERTEST, null, sql, param, null, null, null);
        UserVO userVO = new UserVO();
        if(cursor.moveToFirst()){
            userVO = getUserVoFromDB(cursor, userVO);
        }
        if(cursor!=null){
            cursor.close();
        }
        closeDatabase();
        return userVO;
    }

    public void addAnswerVO(Question_AnswerVO answerVO){
        // Opens, inserts one answer and closes.
        openWritableDatabase();
        addAnswerVOForRecricl(answerVO);
        closeDatabase();
    }

    public void addUserTestVO(UserVO userVO){
        // Opens, inserts one progress row and closes.
        openWritableDatabase();
        addUserTestVOForRecricl(userVO);
        closeDatabase();
    }

    public void addUserTesDetailtVO(UserTestDetailVO detailVO){
        // Opens, inserts one detail row and closes.
        openWritableDatabase();
        addUserTestDetailVOForRecricl(detailVO);
        closeDatabase();
    }

    public void addAnswerVOForRecricl(Question_AnswerVO answerVO){
        // Needs an already open handle; each value is bound through String.valueOf, so nulls are
        // stored as the text "null".
        db.execSQL("insert into " + TABLE_ANSWER + "(AnswerID,QuestionID,AnswerCode,AnswerContent,AnswerMark)" +
                "values(?,?,?,?,?);",
                new Object[]{
                String.valueOf(answerVO.getAnswerID()),
                String.valueOf(answerVO.getQuestionID()),
                String.valueOf(answerVO.getAnswerCode()),
                String.valueOf(answerVO.getAnswerContent()),
                String.valueOf(answerVO.getAnswerMark())});
    }

    public void addUserTestVOForRecricl(UserVO userVO){
        // One row per user, test and question; the column list and the placeholder array are in
        // the same order, so adding a column needs an entry in both.
        db.execSQL("insert into " + TABLE_USERTEST + "(UserID,TestID,TestIsDone,QuestionID,QuestionIsDone,QuestionNum,AnswerMarkSelect,AnswerPosition,AnswerQuestionCostTime)" +
                "values(?,?,?,?,?,?,?,?,?);",
                new Object[]{
                String.valueOf(userVO.getUserID()),
                String.valueOf(userVO.getTestID()),
                String.valueOf(userVO.getTestIsDone()),
                String.valueOf(userVO.getQuestionID()),
                String.valueOf(userVO.getQuestionIsDone()),
                String.valueOf(userVO.getQuestionNumber()),
                String.valueOf(userVO.getAnswerMarkSelect()),
                String.valueOf(userVO.getAnswerMarkSelectPosition()),
                String.valueOf(userVO.getAnswerQuestionCostTime())});
    }

    public void addUserTestDetailVOForRecricl(UserTestDetailVO detailVO){
        // Uses insert, which returns -1 instead of throwing on failure; the result is not checked
        // and the caller must have db open.
        ContentValues values = new ContentValues();
        getUserTestDetailContentValues(values, detailVO);
        db.insert(TABLE_USERTEST_DETAIL, null, values);
    }

    public void addUserTestDetailVOForRecricl2(UserTestDetailVO detailVO){
        // Same insert as addUserTestDetailVOForRecricl, wrapped in its own open and close.
        openWritableDatabase();
        ContentValues values = new ContentValues();
        getUserTestDetailContentValues(values, detailVO);
        db.insert(TABLE_USERTEST_DETAIL, null, values);
        closeDatabase();
    }

    /**
     * Takes the ContentValues first, the reverse of the argument order in getReportVoContentValue
     * and getQuestionVoContentValue.
     */
    public void getAnswerContentValues(ContentValues values, Question_AnswerVO answerVO){
        values.put("AnswerID", answerVO.getAnswerID());
        values.put("QuestionID", answerVO.getQuestionID());
        values.put("AnswerCode", answerVO.getAnswerCode());
        values.put("AnswerContent", answerVO.getAnswerContent());
        values.put("AnswerMark", answerVO.getAnswerMark());
    }

    /**
     * Uses the same column mapping as the execSQL insert in addUserTestVOForRecricl.
     */
    public void getUserTestContentValues(ContentValues values, UserVO userVO){
        values.put("UserID", userVO.getUserID());
        values.put("TestID", userVO.getTestID());
        values.put("TestIsDone", userVO.getTestIsDone());
        values.put("QuestionID", userVO.getQuestionID());
        values.put("QuestionIsDone", userVO.getQuestionIsDone());
        values.put("QuestionNum", userVO.getQuestionNumber());
        values.put("AnswerMarkSelect", userVO.getAnswerMarkSelect());
        values.put("AnswerPosition", userVO.getAnswerMarkSelectPosition());
        values.put("AnswerQuestionCostTime", userVO.getAnswerQuestionCostTime());
    }

    /**
     * Maps all seven detail columns, including TestHour, which the time update leaves unchanged.
     */
    public void getUserTestDetailContentValues(ContentValues values, UserTestDetailVO detailVO){
        values.put("UserID", detailVO.getUserID());
        values.put("TestID", detailVO.getTestID());
        values.put("TestHour", detailVO.getTestHour());
        values.put("TestMinute", detailVO.getTestMinute());
        values.put("TestSeconds", detailVO.getTestSeconds());
        values.put("TestCommit", detailVO.getTestCommit());
        values.put("InfoCommit", detailVO.getInfoCommit());
    }

    /**
     * Returns nothing; the passed object is filled in place from the cursor's current row.
     */
    public void getAnaserVoFromDB(Cursor cursor, Question_AnswerVO answerVO){
        answerVO.setAnswerID(cursor.getString(cursor.getColumnIndex("AnswerID")));
        answerVO.setQuestionID(cursor.getString(cursor.getColumnIndex("QuestionID")));
        answerVO.setAnswerCode(cursor.getString(cursor.getColumnIndex("AnswerCode")));
        answerVO.setAnswerContent(cursor.getString(cursor.getColumnIndex("AnswerContent")));
        answerVO.setAnswerMark(cursor.getString(cursor.getColumnIndex("AnswerMark")));
    }

    //根据报告的id来查找报告
    public ReportVO findReportVoByID(String testID){
        // Returns an empty ReportVO when no row matches, unlike findTestByTestID, which returns
        // null.
        openReadableDatabase();
        String sql = "TestID=?";
        String[] param = {testID};
        Cursor cursor = db.query(TABLE_TEST, null, sql, param, null, null, null);
        ReportVO reportVO = new ReportVO();
        if(cursor.moveToFirst()){
            reportVO = getReportVoFromDB(cursor, reportVO);
        }
        if(cursor != null){
            cursor.close();
        }
        closeDatabase();
        return reportVO;
    }

    //根据测评的id查找问题Question
    public List<Question_AnswerVO> findQuestionsByTestID(String testID){
        //调用之前已经打开了数据库，这个地方不能关闭
        List<Question_AnswerVO> questonList = new ArrayList<Question_AnswerVO>();

        String sql = "TestID=?";
        String[] param = {testID};

        Cursor cursor = db.query(TABLE_QUESTION, null, sql, param, null, null, null);
        // Collects every matching question in the order the query returns them; no sort on
        // QuestionNum is applied.
        while (cursor.moveToNext()){
            Question_AnswerVO questionVO = new Question_AnswerVO();
            questionVO = getQuestionVoFromDB(cursor, questionVO);
            questonList.add(questionVO);
        }
        if(cursor != null){
            cursor.close();
        }
        return questonList;
    }

    //根据用户与测评的id查找对应的问题
    public List<UserVO> findUserTestsByTestID(String userID,String testID){
        // Returns every progress row of this user and test, one per question, in query order.
        openReadableDatabase();

        List<UserVO> userList = new ArrayList<UserVO>();

        String sql = "UserID=? and TestID=?";
        String[] param = {userID,testID};

        Cursor cursor = db.query(TABLE_USERTEST, null, sql, param, null, null, null);

        while (cursor.moveToNext()){
            UserVO userVO = new UserVO();
            userVO = getUserVoFromDB(cursor, userVO);
            userList.add(userVO);
        }
        if(cursor != null){
            cursor.close();
        }
        closeDatabase();
        return userList;
    }

    public UserVO findUserTestsByQuestionNumber(String userID,String testID,String questionNumber){
        // Same query as findUserVoByQuestionNumber but on a readable handle; an empty UserVO is
        // returned when nothing matches.
        openReadableDatabase();

        String sql = "UserID=? and TestID=? and QuestionNum=?";
        String[] param = {userID,testID,questionNumber};

        Cursor cursor = db.query(TABLE_USERTEST, null, sql, param, null, null, null);

        UserVO userVO = new UserVO();
        if(cursor!=null && cursor.moveToFirst()){
            userVO = getUserVoFromDB(cursor, userVO);
        }
        if(cursor != null){
            cursor.close();
        }
        closeDatabase();
        return userVO;
    }

    public Question_AnswerVO findQuestionVoByID(String testID,String questionID){

        // Returns an empty Question_AnswerVO when the test has no question with this ID.
        openReadableDatabase();
        String sql = "TestID=? and QuestionID=?";
        String[] param = {testID,questionID};
        Cursor cursor = db.query(TABLE_QUESTION, null, sql, param, null, null, null);
        Question_AnswerVO questionVO =  new Question_AnswerVO();
        if(cursor.moveToFirst()){
            questionVO = getQuestionVoFromDB(cursor, questionVO);
        }
        if(cursor!=null){
            cursor.close();
        }
        closeDatabase();
        return questionVO;
    }

    //根据问题的id来查找答案
    public List<Question_AnswerVO> findAnswers(String questionID){

        openReadableDatabase();
        List<Question_AnswerVO> anaserList = new ArrayList<Question_AnswerVO>();
        String sql = "QuestionID=?";
        String[] param = {questionID};
        String order = "AnswerCode";
        // Answers are sorted by AnswerCode ascending, so options come back in code order.
        Cursor cursor = db.query(TABLE_ANSWER, null, sql, param, null, null, order);
        while (cursor.moveToNext()){
            Question_AnswerVO anaserVO = new Question_AnswerVO();
            getAnaserVoFromDB(cursor, anaserVO);
            anaserList.add(anaserVO);
        }
        if(cursor != null){
            cursor.close();
        }
        closeDatabase();
        return anaserList;
    }

    //根据用户的id来查找用户
    public List<UserVO> findUserVO(String userID){

        // Collects the user's progress rows for all tests, not just one.
        openReadableDatabase();

        List<UserVO> resultList = new ArrayList<UserVO>();

        String sql = "UserID=?";
        String[] param = {userID};

        Cursor cursor = db.query(TABLE_USERTEST, null, sql, param, null, null, null);

        while (cursor.moveToNext()){
            UserVO userVO = new UserVO();
            getUserVoFromDB(cursor, userVO);
            resultList.add(userVO);
        }
        if(cursor != null){
            cursor.close();
        }
        closeDatabase();
        return resultList;
    }

    //根据用户与测评的id查找用户
    public List<UserVO> findUserVOByTestID(String userID,String testID){

        // Gives the same rows as findUserTestsByTestID.
        openReadableDatabase();
        List<UserVO> resultList = new ArrayList<UserVO>();
        String sql = "UserID=? and TestID=?";
        String[] param = {userID,testID};

        Cursor cursor = db.query(TABLE_USERTEST, null, sql, param, null, null, null);

        while (cursor.moveToNext()){
            UserVO userVO = new UserVO();
            userVO = getUserVoFromDB(cursor, userVO);
            resultList.add(userVO);
        }
        if(cursor != null){
            cursor.close();
        }
        closeDatabase();
        return resultList;
    }

    public void setAnswerQuestionCostTime(String userID,String testID,String questionID,String costTime){

        // Changes only the one question's AnswerQuestionCostTime; the time is stored as passed.
        openReadableDatabase();
        ContentValues values;
        values  = new ContentValues();
        values.put("AnswerQuestionCostTime", costTime);
        String sql = "UserID=? and TestID=? and QuestionID=?";
        String[] params = {userID,testID,questionID};
        db.update(TABLE_USERTEST, values, sql, params);
        closeDatabase();
    }

    //根据测评的id判断是否存在该测评，如果存在返回true如果不存在则返回false
    public boolean isExistTestByID(String testID){
        // Opens and closes its own handle, so it must not be called between another method's open
        // and close.
        openWritableDatabase();
        boolean flag = false;
        String sql = "TestID=?";
        String[] param = {testID};
        Cursor cursor = db.query(TABLE_TEST, null, sql, param, null, null, null);
        if(cursor != null && cursor.moveToFirst()){
            flag = true;
        }
        if(cursor != null){
            cursor.close();
        }
        closeDatabase();
        return flag;
    }

    public boolean isExistUserDetailByID(String userID,String testID){
        // Uses the handle as it is; isExistUserDetailByID2 does the same check with its own open
        // and close.
        boolean flag = false;
        String sql = "UserID=? and TestID=?";
        String[] param = {userID,testID};

        Cursor cursor = db.query(TABLE_USERTEST_DETAIL, null, sql, param, null, null, null);
        if(cursor != null && cursor.moveToFirst()){
            flag = true;
        }
        if(cursor != null){
            cursor.close();
        }
        return flag;
    }

    public boolean isExistUserDetailByID2(String userID,String testID){
        openWritableDatabase();
        boolean flag = false;
        String sql = "UserID=? and TestID=?";
        String[] param = {userID,testID};

        Cursor cursor = db.query(TABLE_USERTEST_DETAIL, null, sql, param, null, null, null);
        if(cursor != null && cursor.moveToFirst()){
            flag = true;
        }
        if(cursor != null){
            cursor.close();
        }
        closeDatabase();
        return flag;
    }

    public boolean isExistQuestionByID(String userID,String questionID){
        // Checks UserTest on user and question only, ignoring which test the question belongs to;
        // the caller must have db open.
        boolean flag = false;
        String sql = "UserID=? and QuestionID=?";
        String[] param = {userID,questionID};
        Cursor cursor = db.query(TABLE_USERTEST, null, sql, param, null, null, null);
        if(cursor.moveToFirst()){
            flag = true;
        }
        if(cursor!=null){
            cursor.close();
        }
        return flag;
    }

    public boolean isExistUserByUserID(String userID,String testID){
        // Needs an already open handle; any progress row for the pair makes it true.
        boolean flag = false;
        String sql = "UserID=? and TestID=?";
        String[] param = {userID,testID};
        Cursor cursor = db.query(TABLE_USERTEST, null, sql, param, null, null, null);
        if(cursor.moveToFirst()){
            flag = true;
        }
        if(cursor != null){
            cursor.close();
        }

        return flag;
    }

    public boolean isExistUserByUserID2(String userID,String testID){
        // Same check as isExistUserByUserID, with its own open and close.
        openWritableDatabase();
        boolean flag = false;
        String sql = "UserID=? and TestID=?";
        String[] param = {userID,testID};
        Cursor cursor = db.query(TABLE_USERTEST, null, sql, param, null, null, null);
        if(cursor.moveToFirst()){
            flag = true;
        }
        if(cursor != null){
            cursor.close();
        }
        closeDatabase();

        return flag;
    }

    public boolean isExistTestVersionByID(String testID){
        // Tells whether a version row exists, which decides between addTestVersion and
        // updateTestVersionByTestID.
        openReadableDatabase();
        boolean flag = false;
        String sql = "TestID=?";
        String[] param = {testID};
        Cursor cursor = db.query(TABLE_TEST_VERSION, null, sql, param, null, null, null);
        if(cursor.moveToFirst()){
            flag = true;
        }
        if(cursor != null){
            cursor.close();
        }
        closeDatabase();
        return flag;
    }

    public boolean isExistAnswerByID(String answerID){
        // Any exception from the query is printed and treated as false; the cursor is closed in
        // finally on both paths.
        boolean flag = false;
        String sql = "AnswerID=?";
        String[] param = {answerID};
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_ANSWER, null, sql, param, null, null, null);
            if(cursor.moveToFirst()){
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }

        return flag;
    }

    //根据测评中问题的ID来判断该问题是否存在
    public boolean isExistQuestionByID(String questionID){
        //不能再次打开数据库
        boolean flag = false;
        // This overload checks the Question table by QuestionID alone, across all tests.
        String sql = "QuestionID=?";
        String[] param = {questionID};
        Cursor cursor = db.query(TABLE_QUESTION, null, sql, param, null, null, null);
        if(cursor.moveToFirst()){
            flag = true;
        }
        if(cursor != null){
            cursor.close();
        }

        return flag;
    }

    //根据测评id判断该测评的问题是否存在
    public boolean isExistQuestionByTestID(String testID){
        // True when the test has at least one question row.
        boolean flag = false;
        String sql = "TestID=?";
        String[] param = {testID};
        Cursor cursor = db.query(TABLE_QUESTION, null, sql, param, null, null, null);
        if(cursor != null && cursor.moveToFirst()){
            flag = true;
        }
        if(cursor != null){
            cursor.close();
        }

        return flag;
    }

    /**
     * Needs an open writable handle; it deletes only from Question, so answers keep their rows
     * unless deleteAnswerByQuestionId is also called.
     */
    public void deleteQuestionById(String id){
        String sql = "QuestionID=?";
        String[] param = {id};
        db.delete(TABLE_QUESTION, sql, param);
    }

    /**
     * Removes all questions of the test and none of their answers.
     */
    public void deleteQuestionByTestId(String testID){
        String sql = "TestID=?";
        String[] param = {testID};
        db.delete(TABLE_QUESTION, sql, param);
    }

    /**
     * Deletes the answer rows with this AnswerID; the caller holds the open handle.
     */
    public void deleteAnswerById(String answerID){
        String sql = "AnswerID=?";
        String[] param = {answerID};
        db.delete(TABLE_ANSWER, sql, param);
    }

    /**
     * Removes every answer of one question.
     */
    public void deleteAnswerByQuestionId(String questionID){
        String sql = "QuestionID=?";
        String[] param = {questionID};
        db.delete(TABLE_ANSWER, sql, param);
    }

    /**
     * Removes all progress rows of the user for this test, every question included.
     */
    public void deleteUserVoById(String userID,String testID){
        String sql = "UserID=? and TestID=?";
        String[] param = {userID,testID};
        db.delete(TABLE_USERTEST, sql, param);
    }

    /**
     * Only the detail row goes; progress rows need deleteUserVoById.
     */
    public void deleteTestDetailById(String userID,String testID){
        //user_test_detail 表中删除
        String sql = "UserID=? and TestID=?";
        String[] user = {userID,testID};
        db.delete(TABLE_USERTEST_DETAIL, sql, user);
    }

    /**
     * A null WHERE clause removes every TestType row; versions, questions and answers stay in
     * their tables.
     */
    public void deleteTestAll() {
        //用于删除测评里的所有测评
        db.delete(TABLE_TEST, null, null);
    }
    /**
     * True only when a handle has been opened and not yet closed.
     */
    public boolean isOpen(){
        if(db != null && db.isOpen()){
            return true;
        }
        return false;
    }

    //判断题库中是否有这道题目
    public  boolean isExistQuestionByTestIDAndTestID(String testID,String questionID) {
        // Needs an open handle; a null cursor or any query exception returns false, and the cursor
        // is closed in finally.
        Cursor cursor = null;
        String selection = "TestID=? and QuestionID=?";
        String[] selectionArgs = {testID, questionID};
        boolean result = false;
        try{
            cursor = db.query(TABLE_QUESTION, null, selection, selectionArgs, null, null, null);
            if(cursor == null){
                return false;
            }
            // 移到第一条记录
            if (cursor.moveToFirst()){
                result = true;
            }
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }finally{
            if(cursor!=null) {
                cursor.close();
            }
        }
        return result;
    }


}
