package com.fenvirex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fenvirex.db.AssessmentDBUtil;
import com.fenvirex.db.DBHelperTest;
import com.fenvirex.network.Assessment;

/**
 * GetTestData_Test (started by the test module's login) fills the test database from the server: the scales of a type
 * (GetTestListNew), their questions numbered in the server's order (GetQuestionList) and their options
 * (GetAnswerList), each option kept once; seed user 1001, scale 1 of type 0 (stubs/server/data/psytests_*.tsv).
 */
@RunWith(RobolectricTestRunner.class)
public class GetTestDataTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void fetchesScalesQuestionsAndAnswersIntoTheTestDatabase() throws Exception {
		AssessmentDBUtil util = new AssessmentDBUtil(app);
		new GetTestData_Test(app, util, new Assessment(app)).getDBData("1001", "0", new Handler(Looper.getMainLooper()));
		awaitDone();
		assertEquals("1", query("select group_concat(TestID) from TestType"));
		assertEquals("101:1,102:2,103:3,104:4",
				query("select group_concat(QuestionID || ':' || QuestionNum) from (select * from Question order by _ID)"));
		assertEquals("3", query("select AnswerMark from Answer where AnswerID = '1013'"));

		new GetTestData_Test(app, util, new Assessment(app)).getDBData("1001", "0", new Handler(Looper.getMainLooper()));
		awaitDone();
		assertEquals("options already stored are not added again", "12", query("select count(*) from Answer"));
	}

	/** Waits until no thread runs GetTestData_Test's work. */
	private static void awaitDone() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Thread.sleep(100);
			if (Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
					.noneMatch(f -> f.getClassName().startsWith(GetTestData_Test.class.getName()))) {
				return;
			}
		}
		fail("timed out waiting for GetTestData_Test");
	}

	private String query(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(DBHelperTest.DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery(sql, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}
}
