/*
 * Prepares a single test before it starts. It compares the test's version in the local
 * AssessmentDBUtil store with the version on the ReportVO passed in. Then it either downloads the
 * test and rewrites its questions, answers and per-user rows, or only fills in per-user rows that
 * are missing. Both paths end in handler message 6, which wires up the start button and closes the
 * progress dialog, so the button does nothing until the data is ready. The screen also shows the
 * test's image and HTML intro. The start button hands the ReportVO on to TestQuestionActivity.
 */
package com.fenvirex.ui.test;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.Question_AnswerVO;
import com.fenvirex.datamodle.ReportVO;
import com.fenvirex.datamodle.UserTestDetailVO;
import com.fenvirex.datamodle.UserVO;
import com.fenvirex.db.AssessmentDBUtil;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Assessment;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.BaseActivity_Test;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.Network;

import java.util.List;

public class TestGuideActivity extends BaseActivity_Test implements
		View.OnClickListener
{
	LinearLayout layout_day_night_select;
	Button btn_test;
	List<ReportVO> test_list;

	ProgressDialog pd;
	TextView textView_intro;
	ImageView imView;

	Assessment assessment;

	AssessmentDBUtil dbUtil;
	UserInfoSPUtil_Test spUtil;

	ReportVO rVo;

	AsynImageLoader asyn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_guide_xml);

		dbUtil = new AssessmentDBUtil(TestGuideActivity.this);
		assessment = new Assessment(this);
		spUtil = new UserInfoSPUtil_Test(this);

		// initData and initView use rVo without a null check, so the "reportVo" extra is required.
		rVo = getIntent().getParcelableExtra("reportVo");
		test_list = getIntent().getParcelableArrayListExtra("list");

		// initData may post message 6 before initView runs, but the handler only processes it
		// after onCreate returns, and by then btn_test has been assigned.
		initData();
		initView();
		titleManage();

	}

	private void initData()
	{
		// The stored version and the incoming version must both be integer text, or parseInt
		// throws. For example, stored "3" and incoming "4" take the download path, while "3" and
		// "3", or a null or empty incoming version, take the local path.
		int version_old = Integer.parseInt(dbUtil.findTestVersionByTestID(rVo
				.getTestId()));

		showingDialog("正在加载数据……");

		// 通过列别id查看数据库中的问答数据是否需要更新
		if (rVo.getVersion() != null
				&& !TextUtils.isEmpty(rVo.getVersion())
				&& Integer.parseInt(rVo.getVersion()) > version_old)
		{
			// The network fetch and the parse stay off the UI thread. Message -1 means no
			// response, 0 means a parsed but empty list, and 1 carries the list to the handler.
			new Thread()
			{
				public void run()
				{

					String result = assessment.getTestQuestionAndAnswer(
							rVo.getTestId(), "");
					System.out.println("result===" + result);
					if (result == null)
					{
						handler.sendEmptyMessage(-1);
						return;
					}
					List<Question_AnswerVO> list = Assessment
							.parseJsonToQuesionAndAnswerVoList(result);
					System.out
							.println("list=====================" + list.size());
					if (list.size() == 0)
					{
						handler.sendEmptyMessage(0);
					} else
					{
						Message msg = Message.obtain();
						msg.obj = list;
						msg.what = 1;
						handler.sendMessage(msg);
					}

				};
			}.start();
		} else
		{
			// version列别id没有变化不用重新生成

			String userID = spUtil.getUserID();
			// 查询该列别id下的测试信息、用户信息是否存在
			if (!dbUtil.isExistUserDetailByID2(userID, rVo.getTestId()))
			{// 不存在插入列别和用户数据
				UserTestDetailVO vDetailVO = new UserTestDetailVO();
				vDetailVO.setUserID(userID);
				vDetailVO.setTestID(rVo.getTestId());
				vDetailVO.setTestHour("0");
				vDetailVO.setTestMinute("0");
				vDetailVO.setTestSeconds("0");
				vDetailVO.setTestCommit("0");
				vDetailVO.setInfoCommit("0");
				dbUtil.addUserTestDetailVOForRecricl2(vDetailVO);
			}

			// This local branch runs on the UI thread. It builds one unanswered user row per
			// stored question of the test, inside a single transaction, so the rows are written
			// together.
			if (!dbUtil.isExistUserByUserID2(userID, rVo.getTestId()))
			{// 不存在插入用户测试信息
				dbUtil.openWritableDatabase();
				dbUtil.getDB().beginTransaction();
				List<Question_AnswerVO> list2 = dbUtil
						.findQuestionsByTestID(rVo.getTestId());
				int count_same = 0;// 重复得试题
				for (int j = 0; j < list2.size(); j++)
				{
					UserVO vo2 = new UserVO();
					vo2.setUserID(userID);
					vo2.setTestID(rVo.getTestId());
					vo2.setTestIsDone("0");
					vo2.setQuestionID(list2.get(j).getQuestionID());
					vo2.setQuestionIsDone("0");

					// count_same is never changed, so each user row takes the question's stored
					// number as it is.
					vo2.setQuestionNumber(String.valueOf(Integer.parseInt(list2
							.get(j).getQuestionNum()) - count_same));// 题号发生变化
					vo2.setAnswerMarkSelect("-1");
					vo2.setAnswerMarkSelectPosition("-1");
					vo2.setCommit("0");
					vo2.setAnswerQuestionCostTime("0");
					dbUtil.addUserTestVOForRecricl(vo2);
				}
				dbUtil.getDB().setTransactionSuccessful();
				dbUtil.getDB().endTransaction();
				dbUtil.closeDatabase();
			}

			// Sent even when nothing was inserted, so the start button is enabled whenever the
			// local data counts as current.
			handler.sendEmptyMessage(6);
		}
	}

	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
			case 1:
			{
				final List<Question_AnswerVO> list = (List<Question_AnswerVO>) msg.obj;
				// The rewrite runs on a second worker thread, and the transaction opened here
				// wraps every delete and insert below, up to setTransactionSuccessful.
				new Thread()
				{
					public void run()
					{
						dbUtil.openWritableDatabase();
						dbUtil.getDB().beginTransaction();
						System.gc();
						System.gc();
						// First the old answers of every question now stored for this test are
						// cleared, then the questions themselves, so no rows from the previous
						// version remain.
						List<Question_AnswerVO> list_temp = dbUtil
								.findQuestionsByTestID(rVo.getTestId());
						if (list_temp != null && list_temp.size() > 0)
						{
							for (int i = 0; i < list_temp.size(); i++)
							{
								dbUtil.deleteAnswerByQuestionId(list_temp
										.get(i).getQuestionID());// 删除
							}
						}

						if (dbUtil.isExistQuestionByTestID(rVo.getTestId()))
						{
							dbUtil.deleteQuestionByTestId(rVo.getTestId());
						}

						int count_temp = 0;// 不重复的试题数
						// Each downloaded element is an answer row that carries its question.
						// Answers are replaced by answer id, while a question is inserted only the
						// first time its test and question id pair is seen, and it is renumbered
						// in that order. For example, rows for questions A, A, B give A number 1
						// and B number 2.
						for (int i = 0; i < list.size(); i++)
						{
							// 更新答案表
							if (dbUtil.isExistAnswerByID(list.get(i)
									.getAnswerID()))
							{// 存在更新数据
								dbUtil.deleteAnswerById(list.get(i)
										.getAnswerID());
							}
							dbUtil.addAnswerVOForRecricl(list.get(i));

							Question_AnswerVO vo = list.get(i);

							// 更新问题表
							if (!dbUtil.isExistQuestionByTestIDAndTestID(list
									.get(i).getTestID(), list.get(i)
									.getQuestionID()))
							{ // 不重复
								count_temp = count_temp + 1;
								vo.setQuestionNum(String.valueOf(count_temp));
								dbUtil.addQuestiontVOForRecricl(vo);
							}
						}
						System.out.println("count_temp++=" + count_temp);
						// 更新用户信息表
						String userID = spUtil.getUserID();
						// 查询该列别id下的测试信息、用户信息是否存在
						if (dbUtil.isExistUserDetailByID(userID,
								rVo.getTestId()))
						{// 存在列别id更新数据
							dbUtil.deleteTestDetailById(userID, rVo.getTestId());
						}
						// The user's detail row for this test is recreated with zeroed time and
						// uncommitted flags, so progress made on the old version is reset.
						UserTestDetailVO vDetailVO = new UserTestDetailVO();
						vDetailVO.setUserID(userID);
						vDetailVO.setTestID(rVo.getTestId());
						vDetailVO.setTestHour("0");
						vDetailVO.setTestMinute("0");
						vDetailVO.setTestSeconds("0");
						vDetailVO.setTestCommit("0");
						vDetailVO.setInfoCommit("0");
						dbUtil.addUserTestDetailVOForRecricl(vDetailVO);

						// The user's rows for this test are removed and rebuilt from the freshly
						// stored questions, each marked unanswered with -1 as the selected answer
						// and position.
						if (dbUtil.isExistUserByUserID(userID, rVo.getTestId()))
						{// 存在
							dbUtil.deleteUserVoById(userID, rVo.getTestId());
						}
						List<Question_AnswerVO> list2 = dbUtil
								.findQuestionsByTestID(rVo.getTestId());

						System.out.println("list2===============" + list2.size());

						int count_same = 0;// 重复得试题

						for (int j = 0; j < list2.size(); j++)
						{
							UserVO vo2 = new UserVO();
							vo2.setUserID(userID);
							vo2.setTestID(rVo.getTestId());
							vo2.setTestIsDone("0");
							vo2.setQuestionID(list2.get(j).getQuestionID());
							vo2.setQuestionIsDone("0");

							vo2.setQuestionNumber(String.valueOf(Integer
									.parseInt(list2.get(j).getQuestionNum())
									- count_same));// 题号发生变化
							vo2.setAnswerMarkSelect("-1");
							vo2.setAnswerMarkSelectPosition("-1");
							vo2.setCommit("0");
							vo2.setAnswerQuestionCostTime("0");
							dbUtil.addUserTestVOForRecricl(vo2);
						}

						// 更新列别id下版本号
						dbUtil.updateTestVersionByTestID(rVo.getTestId(),
								rVo.getVersion());

						// Marking success before endTransaction commits the whole rewrite together
						// with the version update above; message 6 then reaches the UI thread.
						dbUtil.getDB().setTransactionSuccessful();
						dbUtil.getDB().endTransaction();
						dbUtil.closeDatabase();
						handler.sendEmptyMessage(6);
					};
				}.start();

				break;
			}
			case 6:
				// Registering the click listener also makes the button clickable again, which
				// undoes setClickable(false) from initView.
				initEvent();
				cancelLoadingDialog();
				break;
			// Both failure messages leave the button without a listener, so the test cannot be
			// started from this screen.
			case -1:
				Toast.makeText(TestGuideActivity.this, "网络连接超时！",
						Toast.LENGTH_SHORT).show();
				cancelLoadingDialog();
				break;
			case 0:
				Toast.makeText(TestGuideActivity.this, "获取数据失败！",
						Toast.LENGTH_SHORT).show();
				cancelLoadingDialog();
				break;
			default:
				break;
			}
		}
	};

	private void initEvent()
	{

		btn_test.setOnClickListener(this);

	}

	private void initView()
	{
		textView_intro = (TextView) findViewById(R.id.textview_testmain_guid);
		imView = (ImageView) findViewById(R.id.imageview_testmain_guid);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imView
				.getLayoutParams();
		// The image box is 80% of the screen width with a 4:3 ratio; on a display 1080 pixels wide
		// that is 864 by 648.
		params.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		params.height = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8 * 0.75);
		imView.setLayoutParams(params);

		setUserImage(imView, rVo.getTestImage());

		// The intro uses "</br>" line breaks, which are rewritten to "<br>" before Html.fromHtml
		// renders them.
		textView_intro.setText(Html.fromHtml(rVo.getTestIntro().replace(
				"</br>", "<br>")));

		btn_test = (Button) findViewById(R.id.btn_test_begin);

		btn_test.setClickable(false);
	}

	public int getImageviewWidth()
	{
		return getWindowManager().getDefaultDisplay().getWidth();
	}

	private Bitmap defaultBitmap;

	private void setUserImage(ImageView imageView, String imageUrl)
	{
		if (defaultBitmap == null)
		{
			defaultBitmap = HandleBitmap.getBitmap(this,
					R.drawable.feel_user_default_head);
		}
		if (TextUtils.isEmpty(imageUrl))
		{
			imageView.setImageBitmap(defaultBitmap);
		} else
		{
			if (asyn == null)
			{
				// One loader per activity: it is created for the first network image and reused
				// after that, with the default head bitmap as the fallback.
				asyn = new AsynImageLoader(new Handler(), defaultBitmap);
			}

			// The requested decode size is 80% by 50% of the screen width, for example 864 by 540
			// at 1080 pixels, which differs from the 864 by 648 box set in initView.
			asyn.loadBitmap(imageView, imageUrl,
					(int) (getImageviewWidth() * 0.8),
					(int) (getImageviewWidth() * 0.5));
		}
	}

	private void titleManage()
	{
		Button btn_back = (Button) findViewById(R.id.btn_title_back);
		ImageButton imageBtn_back = (ImageButton) findViewById(R.id.imageBtn_title_back);
		TextView tv_title = (TextView) findViewById(R.id.textview_title_name);
		Button btn_menu = (Button) findViewById(R.id.btn_title_menu);
		ImageButton imageBtn_menu = (ImageButton) findViewById(R.id.imageBtn_title_menu);

		btn_back.setVisibility(View.GONE);
		imageBtn_back.setVisibility(View.VISIBLE);

		btn_menu.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the menu button's space in the title bar layout.
		imageBtn_menu.setVisibility(View.INVISIBLE);

		imageBtn_back.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{

				finish();
			}
		});

		tv_title.setText("心理测评");
		tv_title.setTextSize(18);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_test_begin:
		{
			// Starting needs a connection; without one, a toast is shown and the user stays on
			// this screen.
			if (!Network.isNetworkAvailable(this))
			{
				Toast.makeText(this, "当前无网络，请稍候再试！", Toast.LENGTH_SHORT)
						.show();
			} else
			{
				Intent intent = new Intent(this, TestQuestionActivity.class);
				intent.putExtra("reportVo", rVo);
				
				startActivity(intent);
				// Finishing here takes this screen off the back stack once the questions open.
				finish();
			}

		}
			break;

		default:
			break;
		}
	}

	public void showingDialog(String message)
	{

		// One dialog is kept and reused, and each call only updates its message before showing it.
		if (pd == null)
		{
			pd = new ProgressDialog(TestGuideActivity.this);
			pd.setCancelable(true);
		}

		pd.setMessage(message);

		pd.show();
	}

	public void cancelLoadingDialog()
	{
		if (pd != null && pd.isShowing())
		{
			pd.dismiss();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// A dialog that is still showing is dismissed here so it does not outlive the activity's
		// window.
		if (pd != null && pd.isShowing())
		{
			pd.dismiss();
		}
	};

}
