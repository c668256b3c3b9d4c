/*
 * Builds the home screen as a list with a user-info header, an assessment-status row, a
 * latest-mood row and then recommended articles. Each fetch method checks connectivity, runs its
 * network call on a new background thread and posts a result message to the main-thread handler.
 * The handler replaces the placeholder rows at fixed indexes 0 to 2, or appends articles after
 * them, and then refreshes the adapter. Four boolean flags record which of the four fetches has
 * answered, and after every message cancelRefreshDialog hides the progress dialog once all four
 * are set. A static instance lets other screens flag mood or user-info changes, which onResume
 * then re-fetches.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.FeelShareVo;
import com.fenvirex.datamodle.HomeVo;
import com.fenvirex.datamodle.InfoVo;
import com.fenvirex.datamodle.ReportVO;
import com.fenvirex.datamodle.UserInfoVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Assessment;
import com.fenvirex.network.FeelSave;
import com.fenvirex.network.Information;
import com.fenvirex.network.UserBase;
import com.fenvirex.ui.adapter.HomelLVAdapter;
import com.fenvirex.ui.view.MessageDialog;
import com.fenvirex.util.ConstellationUtil;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.NetDetector;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

/***
 * 主页
 * 
 */
public class HomeActivity extends Activity {
	/**
	 * Codes used as Message.what for the handler; a timeout is posted with what -1 and the failed
	 * request's FAIL code in arg1, so the handler can tell which flag to set.
	 */
	protected static final int GET_INFO_SUCCESS = 1;
	protected static final int GET_INFO_FAIL = 0;
	protected static final int GET_LASTFEEL_SUCCESS = 3;
	protected static final int GET_LASTFEEL_FAIL = 2;

	protected static final int GET_RECOMMEND_SUCCESS = 4;
	protected static final int GET_RECOMMEND_FAIL = 5;

	protected static final int GET_TEST_SUCCESS = 6;
	protected static final int GET_TEST_FAIL = 7;

	protected static final int GET_PERMISSION = 8;// 用户被禁止的权限

	/**
	 * Assigned in onCreate and kept in a static field, so it refers to the most recently created
	 * home screen until another onCreate replaces it.
	 */
	private static HomeActivity instance;// 当前实例，供其他界面调用
	private ListView lv;
	/**
	 * Index 0 holds the header, 1 the assessment row and 2 the mood row; indexes 3 and up hold
	 * articles, and the handler writes rows by these positions.
	 */
	private List<HomeVo> list;
	private HomelLVAdapter adapter;
	/**
	 * Set by onMoodUpdate from another screen; onResume reads it, re-fetches and clears it.
	 */
	private boolean moodUpdated = false;// 心情是否被更新
	private boolean userInfoUpdated = false;// 用户信息是否被更新
	public ProgressDialog pd;

	// 控制刷新界面刷新的标志位
	private boolean getMood;
	/**
	 * Together with getMood, set to true by the handler when a fetch answers with success, failure
	 * or timeout; all four are reset only when every one is true.
	 */
	private boolean getRecommend;
	private boolean getTest;
	private boolean getUserInfo;
	UserInfoVo userInfo;
	private UserInfoSPUtil userSp;
	private MessageDialog mMessageDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.home_layout);

		titleManager();// 管理标题栏

		init();// 控件初始化

		// The first load shows no progress dialog, but the flags still collect answers, and
		// cancelRefreshDialog resets them once all four fetches have answered.
		getDate();// 获取数据
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 获取心情，更新数据
		if (moodUpdated == true) {
			// Only the mood fetch runs here, so only getMood is set, and the other flags keep
			// their values until a full refresh completes the set.
			getLastFeelRecord();
			moodUpdated = false;// 恢复
		}
		// 获取用户信息，更新数据
		if (userInfoUpdated == true) {
			getUserInfo();
			userInfoUpdated = false;// 恢复

		}

	}

	private void titleManager() {
		Button btn_right = (Button) findViewById(R.id.btn_title_lift);
		btn_right.setVisibility(View.GONE);

		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
		ibtn_left.setVisibility(View.VISIBLE);
		ibtn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.getInstance().open(); // 点击打开侧边栏
			}
		});
		// 设置标题
		TextView title = (TextView) findViewById(R.id.tv_title_content);
		title.setText("阳光心健康");
		ImageButton ibtn_right = (ImageButton) findViewById(R.id.ib_title_right);
		ibtn_right.setVisibility(View.VISIBLE);
		ibtn_right.setImageResource(R.drawable.shuaxin);
		ibtn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 用户点击刷新键刷新主页
				if (!NetDetector.isNetworkAvailable(HomeActivity.this)) {
					toast("连接超时，请检查网络");
					return;
				}
				// The dialog stays up until all four fetches have answered and cancelRefreshDialog
				// dismisses it.
				showProgressDialog("正在刷新……");
				getDate();
			}
		});

	}

	/**
	 * Needs userInfo from a successful user-info fetch. The birth date must be yyyy-MM-dd; for
	 * example, 1990-03-25 gives month 3 and day 25, and the constellation name for those is looked
	 * up in constellationNames. If no name matches, id stays 0; if several match, the last index
	 * wins.
	 */
	public void enterconstellation(View v) {

		// 根据用户生日算出星座名，查找到对应的星座id
		String time = userInfo.getBirth();
		Integer month = Integer.parseInt(DateUtil.strParesToStr(time,
				"yyyy-MM-dd", "MM"));
		Integer day = Integer.parseInt(DateUtil.strParesToStr(time,
				"yyyy-MM-dd", "dd"));
		String constellation = DateUtil.getConstellation(month, day);
		String[] items = ConstellationUtil.constellationNames;
		int id = 0;
		for (int i = 0; i < items.length; i++) {
			if (constellation.equals(items[i])) {
				id = i;
			}
		}

		Intent intent = new Intent(HomeActivity.this,
				ConstellationDetailActivity.class);
		// id星座id
		intent.putExtra("id", id);
		startActivity(intent);
	}

	/**
	 * The three placeholder rows exist so the handler can call list.set at indexes 0, 1 and 2
	 * before any data arrives, without going out of range.
	 */
	private void init() {
		userSp = new UserInfoSPUtil(this);
		lv = (ListView) findViewById(R.id.listView_home);
		list = new ArrayList<HomeVo>();
		/* 先放三个空对象占坑，同时设置类型，方便判断 */
		list.add(new HomeVo("userInfo"));// 列表头
		list.add(new HomeVo("test"));// 心理测评分享
		list.add(new HomeVo("mood"));// 即时心情

		// 初始化adapter
		adapter = new HomelLVAdapter(this, list);
		lv.setAdapter(adapter);
	}

	/** 获取首页数据源 并且更新UI */
	private void getDate() {
		// 获取用户信息，并更新UI
		getUserInfo();
		// 获取最近的一条心情数据
		getLastFeelRecord();
		// 获取推荐文章列表
		getRecommendArticleListForMainPage();
		// 根据用户ID获取测评列表
		getTestInfoByUserID();
	}

	/**
	 * 获取被禁止的权限
	 */
	private void getUserDeniedPermission() {
		// Only reached from the retry button of the permission-failure dialog.
		if (!Network.isNetworkAvailable(this)) {
			return;
		}

		new Thread() {
			public void run() {

				UserBase userBase = new UserBase(HomeActivity.this);
				String result = userBase.getUserDeniedPermission();

				// The handler reads the result back from SharedPreferences rather than from the
				// message, so both branches post the same empty message. An empty result is stored
				// as "0", which the handler treats as a failure.
				UserInfoSPUtil userSP = new UserInfoSPUtil(HomeActivity.this);
				// 连接超时
				if (TextUtils.isEmpty(result)) {
					// 权限获取失败
					userSP.setNoPermission("0");
					handler.sendEmptyMessage(GET_PERMISSION);
				} else {
					/* 权限获取成功，把数据存储在sp */
					userSP.setNoPermission(result);
					handler.sendEmptyMessage(GET_PERMISSION);// 设置按钮
				}
			}

		}.start();
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		if (!NetDetector.isNetworkAvailable(this)) {
			return;
		}

		new Thread() {
			public void run() {
				UserBase base = new UserBase(HomeActivity.this);
				String jsonString = base.getUserInfo(HomeActivity.this);
				if (TextUtils.isEmpty(jsonString)) {
					// An empty response is treated as a timeout: obtainMessage(what, arg1, arg2)
					// posts what -1 with arg1 set to this request's fail code.
					handler.obtainMessage(-1, GET_INFO_FAIL, 0).sendToTarget();
				} else if ("0".equals(jsonString)) {
					handler.sendEmptyMessage(GET_INFO_FAIL);
				} else {
					// 解析josn数据
					List<UserInfoVo> list = UserBase
							.getUserInfoVoFromJson(jsonString);
					// Only the first parsed record is used; a null or empty list is reported as a
					// failure.
					UserInfoVo info = list != null && list.size() > 0 ? list.get(0) : null;
					if (info != null) {
						Message msg = new Message();
						msg.what = GET_INFO_SUCCESS;
						msg.obj = info;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(GET_INFO_FAIL);
					}
				}
			}
		}.start();
	}

	/**
	 * 获取心情数据
	 */
	private void getLastFeelRecord() {
		if (!NetDetector.isNetworkAvailable(this)) {
			return;
		}
		new Thread() {
			public void run() {
				FeelSave save = new FeelSave(HomeActivity.this);
				String jsonString = save.getLastFeelRecord();
				if (TextUtils.isEmpty(jsonString)) {
					handler.obtainMessage(-1, GET_LASTFEEL_FAIL, 0).sendToTarget();
				} else if ("0".equals(jsonString)) {
					handler.sendEmptyMessage(GET_LASTFEEL_FAIL);
				} else {
					// 将json解析成feelshareVo对象
					List<FeelShareVo> shareList = FeelSave
							.getFeelShareListFromJson(jsonString);
					if (shareList != null && shareList.size() > 0) {
						Message msg = new Message();
						msg.what = GET_LASTFEEL_SUCCESS;
						// The first parsed record is shown as the latest mood.
						msg.obj = shareList.get(0);
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(GET_LASTFEEL_FAIL);
					}
				}
			}

		}.start();
	}

	/**
	 * 获取主页上的推荐文章列表
	 */
	private void getRecommendArticleListForMainPage() {
		if (!NetDetector.isNetworkAvailable(this)) {
			return;
		}
		new Thread() {
			public void run() {
				Information info = new Information(HomeActivity.this);
				String jsonString = info.getRecommendArticleListForMainPage();

				if (TextUtils.isEmpty(jsonString)) {
					handler.obtainMessage(-1, GET_RECOMMEND_FAIL, 0).sendToTarget();
				} else if ("0".equals(jsonString)) {
					handler.sendEmptyMessage(GET_RECOMMEND_FAIL);
				} else {
					List<InfoVo> list = Information
							.parseJsonToInfoVoList(jsonString);
					// The parsed list is posted even if it is null or empty; the handler checks
					// that before changing any rows.
					Message msg = new Message();
					msg.what = GET_RECOMMEND_SUCCESS;
					msg.obj = list;
					handler.sendMessage(msg);
				}
			}

		}.start();
	}

	/**
	 * 根据用户获得个人所有的测评信息
	 */
	private void getTestInfoByUserID() {
		if (!NetDetector.isNetworkAvailable(this)) {
			return;
		}
		new Thread() {
			public void run() {
				Assessment assessment = new Assessment(HomeActivity.this);
				String responseMessage = assessment.getTestInfoByUserID();

				// Only null counts as a timeout here; an empty string goes on to parsing.
				if (responseMessage == null) {
					handler.obtainMessage(-1, GET_TEST_FAIL, 0).sendToTarget();
				}
				// 返回0表示没有测评
				else if ("0".equals(responseMessage)) {
					handler.sendEmptyMessage(GET_TEST_FAIL);
				} else {
					List<ReportVO> resultList = null;
					// A parse error leaves resultList null, and success is still posted, so the
					// handler sets getTest but leaves the assessment row unchanged.
					try {
						resultList = Assessment
								.parseJsonToReportVoList(responseMessage);
					} catch (Exception e) {
					}
					Message msg = Message.obtain();
					msg.obj = resultList;
					msg.what = GET_TEST_SUCCESS;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	public void toast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	public static HomeActivity getInstance() {
		return instance;
	}

	/** 当心情更新时间，发生改变 */
	public void onMoodUpdate() {
		// Only marks the change; the re-fetch waits until this screen resumes.
		moodUpdated = true;
	}

	/** 当用户信息发生改变 */
	public void onUserInfoUpdate() {
		userInfoUpdated = true;
	}

	/**
	 * 等待界面
	 * 
	 * @param msg
	 */
	public void showProgressDialog(String msg) {
		// One dialog is created lazily and reused; it cannot be cancelled, so it stays up until
		// code dismisses it.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCancelable(false);
		}
		pd.setMessage(msg);
		pd.show();
	}

	public void cancelLoadingDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * 圆圈转动的等待界面，通过4个请求的回调标志位，全部设置完毕之后，才会取消圆圈转动的等待界面
	 */
	public void cancelRefreshDialog() {
		// For example, if user info and mood have answered, the flags are true, true, false, false
		// and nothing happens. When the assessment and article fetches also answer, the dialog
		// closes and all four flags return to false for the next refresh.
		if (getUserInfo && getMood && getTest && getRecommend) {
			cancelLoadingDialog();
			getMood = false;
			getRecommend = false;
			getTest = false;
			getUserInfo = false;
		}
	}

	/**
	 * 获取权限失败之后
	 */
	public void getPermissionFailDialog() {
		// The dialog cannot be cancelled: the OK button retries the permission fetch, and the
		// cancel button closes this activity.
		mMessageDialog = new MessageDialog(this);
		mMessageDialog.setMessage(" 获取权限失败，请重新获取");
		mMessageDialog.setOkButtonInfo("重新获取");
		mMessageDialog.getOkButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 关闭幕布
						mMessageDialog.dismiss();
						// 重新获取权限
						showProgressDialog("正在获取用户权限……");
						getUserDeniedPermission();
					}
				});
		mMessageDialog.setCancelButtonInfo("退出" + getString(R.string.app_name));
		mMessageDialog.getCancelButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 关闭幕布
						mMessageDialog.dismiss();
						// 退出应用程序

						finish();
					}
				});
		mMessageDialog.setCancelable(false);

		mMessageDialog.show();
	}

	/**
	 * Created while the activity is constructed on the main thread, so it runs on the main looper,
	 * where list and adapter changes are allowed. Every case falls through to cancelRefreshDialog
	 * after the switch.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 连接超时
			case -1:
				toast("连接超时，请检查网络");
				// 不成功，直接标志位复原
				getMood = getMood || msg.arg1 == GET_LASTFEEL_FAIL;
				getRecommend = getRecommend || msg.arg1 == GET_RECOMMEND_FAIL;
				getTest = getTest || msg.arg1 == GET_TEST_FAIL;
				getUserInfo = getUserInfo || msg.arg1 == GET_INFO_FAIL;
				break;
			// 获取用户信息失败
			case GET_INFO_FAIL:
				// GET_INFO_FAIL is 0, so a plain failure arrives as what 0 with no arg1 meaning.
				getUserInfo = true;
				break;
			case GET_INFO_SUCCESS:
				getUserInfo = true;
				userInfo = (UserInfoVo) msg.obj;
				if (userInfo != null) {// 生日
					// Replaces the header placeholder and stores the birthday in SharedPreferences
					// for other screens.
					HomeVo info = new HomeVo(null, userInfo.getUserImage(),
							userInfo.getNickName(), userInfo.getSignature(),
							userInfo.getBirth(), userInfo.getUserSex(),
							"userInfo");
					list.set(0, info);
					UserInfoSPUtil userInfoUtil = new UserInfoSPUtil(
							HomeActivity.this);
					userInfoUtil.setBITYHDAY(userInfo.getBirth());
					adapter.notifyDataSetChanged();// 通知更新ListView
				}
				break;
			case GET_LASTFEEL_FAIL:
				getMood = true;
				break;
			case GET_LASTFEEL_SUCCESS:
				getMood = true;
				FeelShareVo shareVo = (FeelShareVo) msg.obj;
				if (shareVo != null) {// 最近的一次心情数据
					// Replaces the mood placeholder at index 2; the arguments fill the record ID,
					// word mark, grade and creation time.
					HomeVo mood = new HomeVo(shareVo.getFeelRecordID(),
							shareVo.getFeelWordIDMark(),
							shareVo.getFeelGrade(), null,
							shareVo.getCreateTime(), null, "mood");
					list.set(2, mood);
					adapter.notifyDataSetChanged();// 通知更新ListView
				}

				break;
			// 成功获取数据
			case GET_RECOMMEND_SUCCESS:
				getRecommend = true;
				List<InfoVo> data = (List<InfoVo>) msg.obj;

				if (data != null && data.size() > 0) {// 文章列表
					List<HomeVo> dataList = new ArrayList<HomeVo>();
					for (int i = 0; i < data.size(); i++) {
						HomeVo bean = new HomeVo();
						bean.setId(data.get(i).getArticleID());
						bean.setTitle(data.get(i).getArticleTitle());
						bean.setContent(data.get(i).getArticleIntro());
						bean.setImageUrl(data.get(i).getArticleImage());
						bean.setType("recommend");
						dataList.add(bean);
					}
					// 清除之前保存的list数据
					if (list.size() > 3) {
						List<HomeVo> savaList = new ArrayList<HomeVo>();
						for (int i = 0; i < 3; i++) {
							savaList.add(list.get(i));
						}
						list.clear();
						list.addAll(savaList);
					}
					list.addAll(dataList);
					adapter.notifyDataSetChanged();// 通知更新ListView
				}
				break;
			case GET_RECOMMEND_FAIL:
				getRecommend = true;
				break;

			case GET_TEST_SUCCESS:
				getTest = true;
				List<ReportVO> testList = (List<ReportVO>) msg.obj;

				// 任一测评尚无报告时状态为0
				String status = "1";
				if (testList != null && testList.size() >= 1) {
					for (int i = 0; i < testList.size(); i++) {
						if ("0".equals(testList.get(i).getHasReport())) {
							status = "0";
							break;
						}
					}

					HomeVo test = new HomeVo(null, null, null, status, null,
							null, "test");
					list.set(1, test);
					adapter.notifyDataSetChanged();// 通知更新ListView
				}
				break;
			case GET_TEST_FAIL:
				getTest = true;
				break;
			case GET_PERMISSION:// 权限获取
				// The value is "0" on failure, which disables every row and offers a retry, and
				// "-1" when nothing is denied. Otherwise it is checked for the substrings "1,",
				// "2," and "3,": for example, "2,3," disables the mood row, the assessment row and
				// every article row from index 3 on.
				String permission = userSp.getNoPermission();
				// 联网失败，权限无法获取
				if (permission.equals("0")) {
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setCanUse(false);
					}
					// 提示重新尝试获取权限
					getPermissionFailDialog();
				} else if (permission.equals("-1")) {// 没有被禁止的权限：跳过
					// Leaves the switch without notifying the adapter, since no row changed.
					break;
				} else {
					if (permission.contains("1,")) {// 禁用测评项
						list.get(1).setCanUse(false);
					}
					if (permission.contains("2,")) {// 禁用心情项
						list.get(2).setCanUse(false);
					}
					if (permission.contains("3,")) {// 禁用测评项和推荐文章
						list.get(1).setCanUse(false);
						for (int i = 3; i < list.size(); i++) {
							list.get(i).setCanUse(false);
						}
					}
				}
				adapter.notifyDataSetChanged();// 通知更新ListView
				break;
			}
			// Runs for every message, so whichever fetch answers last closes the refresh dialog.
			cancelRefreshDialog();
		};
	};

}
