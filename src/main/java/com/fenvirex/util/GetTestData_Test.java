/*
 * Downloads assessments from the server on a background thread, stores them in the local
 * assessment database, then signals a Handler. For each report it saves the report itself, then
 * its questions numbered from 1 in list order, then any answers not already stored under the same
 * answer ID.
 */
package com.fenvirex.util;

import android.content.Context;
import android.os.Handler;

import com.fenvirex.datamodle.Question_AnswerVO;
import com.fenvirex.datamodle.ReportVO;
import com.fenvirex.db.AssessmentDBUtil;
import com.fenvirex.network.Assessment;

import java.util.List;

public class GetTestData_Test {
	private Context context;
	private Assessment assessment;
	private AssessmentDBUtil util;
	public GetTestData_Test(Context context,AssessmentDBUtil util,Assessment assessment){
		this.context = context;
		this.util = util;
		this.assessment = assessment;
	}
	
	public void getDBData(final String randomID,final String type,final Handler handler){
		new Thread(){ //异步获取需要存储到数据库的测评信息
			public void run() {
				List<ReportVO> list_test = assessment.GetTestListNew(randomID, type);
				if (list_test != null) {
					util.openWritableDatabase();
					for (ReportVO vo : list_test) {
						util.addReportVOForRecricl(vo);
						List<Question_AnswerVO> list_question = assessment.GetQuestionList(vo.getTestID());
						if (list_question != null) {
							for (int i = 0; i < list_question.size(); i++) {
								Question_AnswerVO vo2 = list_question.get(i);
								vo2.setQuestionNum(String.valueOf(i + 1));
								util.addQuestiontVOForRecricl(vo2);
							}
						} else {
							// A report with no question list is still saved, but its answers are
							// not fetched.
							continue;
						}
						List<Question_AnswerVO> list_answer = assessment.GetAnswerList(vo.getTestID());
						if (list_answer != null) {
							for (int i = 0; i < list_answer.size(); i++) {
								if (!util.isExistAnswerByID(list_answer.get(i).getAnswerID())) {
									util.addAnswerVOForRecricl(list_answer.get(i));
								}
							}
						}
					}
					
					LogUtil_Test.i("test", "下载成功！");
				} else {
					LogUtil_Test.i("test", "下载失败！");
				}
				util.closeDatabase();
				// Message 5 is sent whether or not the report list arrived, so it marks only that
				// the work ended.
				handler.sendEmptyMessage(5);
			};
		}.start();
	}
}
