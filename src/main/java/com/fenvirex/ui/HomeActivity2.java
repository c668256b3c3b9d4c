/*
 * Shows the home screen's module list, loads it from a server, and sends each tapped row to its
 * own screen; pull-to-refresh reloads the list. onCreate builds the views and title bar, then
 * starts getUserInfo and getDate, whose worker threads fetch user data, relaxation audio, a
 * classic-list response and the home list, and report back through the Handler. The Handler swaps
 * the shared static list on the main thread and refreshes the adapter. The row click handler
 * branches on the module id. For ids 33 and 34 it stores tempPosition and later posts message 100
 * or 101, which match the row's target ID against the preloaded audio lists.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.DebugAudioVo;
import com.fenvirex.datamodle.HVo;
import com.fenvirex.datamodle.UserInfoVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Home;
import com.fenvirex.network.PsyDebug;
import com.fenvirex.network.UserBase;
import com.fenvirex.ui.audio.PsyDebugMusicPlayActivity;
import com.fenvirex.ui.information.InfoNotificationNew;
import com.fenvirex.ui.test.InterestTestAndTestDetailActivity;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.ui.yonkoma.PsyChologyListShowActivity;
import com.fenvirex.ui.yonkoma.PsychologyMainActivity;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.ConstellationUtil;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.HomePageListViewUtils;
import com.fenvirex.util.NetDetector;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页中间区域 此界面决定着每条信息的显示 
 * */
public class HomeActivity2 extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Set in onCreate and returned by getInstance, so it refers to the most recently created
	 * instance.
	 */
	private static HomeActivity2 instance;
	/**
	 * Read by the adapter and the click handler and replaced only in Handler case 1; it is null
	 * until the first load, and getCount then reports 0 rows.
	 */
	public static List<HVo> list = null;
	Home home;
	ListView lView;
	UserInfoVo userInfo;
	UserInfoSPUtil userSp;
	HomeAdapter mAdapter = null;
	PullToRefreshView pToRefreshView;
	/**
	 * Set through onUserInfoUpdate and consumed in onResume, which refetches user info once and
	 * clears the flag.
	 */
	private boolean userInfoUpdated = false;
	/**
	 * Handler cases 100 and 101 run after the click returns, so they need this stored row index to
	 * read the row's target ID.
	 */
	private int tempPosition;// 获取点击的位置
	List<DebugAudioVo> mTIDList;// 存储日常放松数据 页面1
	List<DebugAudioVo> listByID = new ArrayList<DebugAudioVo>();// 存储日常放松 页面2item的数据
																// 根据ID
	List<DebugAudioVo> psyAllList = new ArrayList<DebugAudioVo>();// 存储经典放送列表
	PsyDebug psyDebug;// 获取日常放送
	ProgressDialog pd;
	/**
	 * Raw classic-list text written by the getDate worker and parsed later by the id 34 click
	 * thread; it stays null if that fetch has not finished yet.
	 */
	String response = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout2);
		instance = this;
		psyDebug = new PsyDebug(instance);// 日常放松的服务器
		home = new Home(this);
		userSp = new UserInfoSPUtil(this);
		initView();
		titleManager();
		getUserInfo();
		getDate();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("HomeActivtyTAG", "onDestroy");
	}

	public static HomeActivity2 getInstance() {
		return instance;
	}

	public void onUserInfoUpdate() {
		userInfoUpdated = true;
	}

	/** 标题栏指定 */
	private void titleManager() {
		Button btn_title_lift = (Button) findViewById(R.id.btn_title_lift);
		btn_title_lift.setVisibility(View.GONE);
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
		ibtn_left.setVisibility(View.VISIBLE);
		ibtn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.getInstance().open();
			}
		});

		TextView tv_title_content = (TextView) findViewById(R.id.tv_title_content);
		tv_title_content.setText(R.string.app_name_navigation);
		ImageButton ibtn_right = (ImageButton) findViewById(R.id.ib_title_right);
		ibtn_right.setVisibility(View.VISIBLE);
		ibtn_right.setImageResource(R.drawable.gs_contacts_button);
		ibtn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity2.this,ShareMainActivity.class));
			}
		});

	}

	/**
	 * 联网获取放松音频和首页信息
	 * */
	public void getDate() {
		// Without a network no fetch starts, so any running pull-down refresh is ended here;
		// otherwise its indicator would stay visible.
		if (!Network.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前网络状态不佳，请您检查你的网络使用状况！",
					Toast.LENGTH_SHORT).show();
			if (pToRefreshView != null) {
				pToRefreshView.onHeaderRefreshComplete();
			}
		}

		else {

			showProgressDialog("请稍候...");
			new Thread() {
				Thread thread = Thread.currentThread();

				public void run() {
					final List<DebugAudioVo> audioList = new ArrayList<DebugAudioVo>();
					synchronized (thread) {
						// Fetches the audio type list with argument "2", then gathers the items of
						// every type (arguments "1" and "10") into one list, skipping types whose
						// fetch returns null.
						mTIDList = psyDebug
								.getMultimediaTypeList("2");
						if (mTIDList != null) {
							for (int i = 0; i < mTIDList.size(); i++) {
								List<DebugAudioVo> listDebugAudioVo = psyDebug
										.getPsyDebugListByTypeID(mTIDList.get(i)
												.getMTID(), "1", "10");
								if (listDebugAudioVo != null) {
									audioList.addAll(listDebugAudioVo);
								}
							}

						}
					}
					// listByID is replaced through handler.post so that Handler case 100 only ever
					// reads a fully built list.
					handler.post(new Runnable() {
						public void run() {
							listByID = audioList;// 在UI线程中替换
						}
					});

					response = psyDebug.getPsyClassicListByTypeID("1", "10");// 获取服务器数据
					List<HVo> homeList = home.getHomePageListNew(" ");
					// A null list posts message -1 and an empty one posts message 0. Message 1 is
					// posted afterwards in every case with homeList as its object.
					if (homeList == null) {
						handler.sendEmptyMessage(-1);
					}

					else if (homeList.size() == 0) {
						handler.sendEmptyMessage(0);
					}
					handler.obtainMessage(1, homeList).sendToTarget();// 列表在UI线程中替换

				}
			}.start();

		}
	}

	/** 初始化组件 */
	private void initView() {
		lView = (ListView) findViewById(R.id.lv_home);
		mAdapter = new HomeAdapter();
		lView.setAdapter(mAdapter);
		pToRefreshView = (PullToRefreshView) this
				.findViewById(R.id.ptrv_home2);
		pToRefreshView.setOnHeaderRefreshListener(this);
		pToRefreshView.setOnFooterRefreshListener(this);
		// Footer (load-more) refresh is disabled here, and onFooterRefresh has no body.
		pToRefreshView.cancelFooterRefresh();

		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The target screen comes from HomePageListViewUtils.id2Activity for the module
				// id, and that id is also passed as the "position" extra. getId must be numeric
				// text because the branches below parse it with Integer.parseInt.
				Intent intent = new Intent(HomeActivity2.this,
						HomePageListViewUtils.id2Activity(list.get(position)
								.getId()));
				intent.putExtra("position", list.get(position).getId());

				if (Integer.parseInt(list.get(position).getId()) == 22) { // 星座启动方法，放在22
					// Module 22 opens the star-sign detail screen. For example, birth "1990-03-25"
					// gives month 3 and day 25, and the sign name returned by
					// DateUtil.getConstellation is located in
					// ConstellationUtil.constellationNames. The index stays 0 if no name matches,
					// and the last match wins if a name repeats.
					if (userInfo != null && !TextUtils.isEmpty(userInfo.getBirth())) {
						String time = userInfo.getBirth();
						Integer month = Integer.parseInt(DateUtil
								.strParesToStr(time, "yyyy-MM-dd", "MM"));
						Integer day = Integer.parseInt(DateUtil.strParesToStr(
								time, "yyyy-MM-dd", "dd"));
						String constellation = DateUtil.getConstellation(month,
								day);
						int constellationIndex = 0;
						String[] items = ConstellationUtil.constellationNames;

						for (int i = 0; i < items.length; i++) {
							if (constellation.equals(items[i])) {
								constellationIndex = i;
							}
						}
						Intent intent2 = new Intent(HomeActivity2.this,
								ConstellationDetailActivity.class);
						intent2.putExtra("id", constellationIndex);
						// Hides the row's new-item badge right away, while delRedIcon reports the
						// read state to the server in the background.
						view.findViewById(R.id.imageview_home_item_new)
								.setVisibility(View.GONE);
						delRedIcon(list.get(position).getId());
						startActivity(intent2);
					} else {
						Toast.makeText(getApplicationContext(), "获取用户信息失败..",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					if (Integer.parseInt(list.get(position).getId()) == 21) {
						// Module 21 opens the test detail directly when TargetID is neither empty
						// nor "0", and returns. Otherwise it adds the PageTwo extra and falls
						// through to the generic branch, since 21 is none of 18, 33 or 34.
						if (!"0".equals(list.get(position).getTargetID())
								&& !TextUtils.isEmpty(list.get(position)
										.getTargetID())) {
							Intent TargetIntent = new Intent(
									HomeActivity2.this,
									InterestTestAndTestDetailActivity.class);
							TargetIntent.putExtra("TargetID", list
									.get(position).getTargetID());
							view.findViewById(R.id.imageview_home_item_new)
									.setVisibility(View.GONE);
							delRedIcon(list.get(position).getId());
							startActivity(TargetIntent);
							return;

						} else {
							intent.putExtra("PageTwo", "PageTwo");
						}

					}
					if (Integer.parseInt(list.get(position).getId()) == 18) {
						view.findViewById(R.id.imageview_home_item_new)
								.setVisibility(View.GONE);
						delRedIcon(list.get(position).getId());
						startActivity(new Intent(HomeActivity2.this,
								InfoNotificationNew.class));

					} else if (Integer.parseInt(list.get(position).getId()) == 33) { // 跳转到音频播放列表
						view.findViewById(R.id.imageview_home_item_new)
								.setVisibility(View.GONE);
						if (!TextUtils.isEmpty(list.get(position)
								.getTargetID())) {
							tempPosition = position;
							// Message 100 is sent only when the audio type list has loaded;
							// otherwise this tap opens nothing.
							if (mTIDList != null && mTIDList.size() != 0) {
								handler.sendEmptyMessage(100);
							}
						} else {
							startActivity(intent);
						}
						delRedIcon(list.get(position).getId());
					} else if (Integer.parseInt(list.get(position).getId()) == 34) { // 经典放送
						view.findViewById(R.id.imageview_home_item_new)
								.setVisibility(View.GONE);
						if (!TextUtils.isEmpty(list.get(position)
								.getTargetID())) {
							tempPosition = position;
							// Worker thread for module 34: a null response posts -1, a response
							// starting with "0|" posts 0, and anything else is parsed into
							// psyAllList before message 101 is posted.
							new Thread() {
								public void run() {
									super.run();
									if (response == null) {
										handler.sendEmptyMessage(-1);
									}

									else if (response.startsWith("0|")) {
										handler.sendEmptyMessage(0);
									}

									else {

										psyAllList = psyDebug
												.getMFavoritesList1(response);// 填充经典ListView放松列表
										if (!TextUtils.isEmpty(psyAllList
												.toString()))
											handler.sendEmptyMessage(101);

									}

								};
							}.start();
						} else {
							startActivity(intent);
						}
						delRedIcon(list.get(position).getId());
					} else {
						view.findViewById(R.id.imageview_home_item_new)
								.setVisibility(View.GONE);
						delRedIcon(list.get(position).getId());

						startActivity(intent);
					}

				}

			}
		});
	}

	/**
	 * 自定义适配器
	 * */
	class HomeAdapter extends BaseAdapter {
		/**
		 * Placeholder image loaded lazily on first use, then shared by every row of this adapter.
		 */
		Bitmap defaultBitmap;

		public HomeAdapter() {

		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; the click handler reads the static list
			// by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when one is given and inflates a new row only when
			// convertView is null.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.home_layout2_item, null);
			}
			ImageView imageView_icon = (ImageView) convertView
					.findViewById(R.id.imageview_home_item_icon);
			ImageView imageView_new = (ImageView) convertView
					.findViewById(R.id.imageview_home_item_new);
			TextView tv_title = (TextView) convertView
					.findViewById(R.id.textview_home_item_title);
			TextView tv_content = (TextView) convertView
					.findViewById(R.id.textview_home_item_content);
			// 隐藏控件
			TextView tv_home_item_position = (TextView) convertView
					.findViewById(R.id.tv_home_item_position);

			// The new badge shows only when IsRead is exactly "False"; any other value, including
			// null, hides it.
			imageView_new.setVisibility("False".equals(list.get(position)
					.getIsRead()) ? View.VISIBLE : View.GONE);
			tv_title.setText(list.get(position).getName());
			tv_content.setText(list.get(position).getContent());
			// Stores the row index in a hidden text view on the row.
			tv_home_item_position.setText(position + "");
			setUserImage(imageView_icon, list.get(position).getImage());
			return convertView;
		}

		private void setUserImage(ImageView imageView, String imageUrl) {
			if (defaultBitmap == null) {
				defaultBitmap = HandleBitmap.getBitmap(HomeActivity2.this,
						R.drawable.main_default_picture);
			}
			// An empty image URL shows the placeholder immediately; otherwise AsynImageLoader
			// loads the URL into the view, using the placeholder as its default.
			if (TextUtils.isEmpty(imageUrl)) {
				imageView.setImageBitmap(defaultBitmap);
				return;
			}

			AsynImageLoader.getInstance(defaultBitmap).loadBitmap(imageView,
					imageUrl);
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can touch views and the static list.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message codes: -1 means server failure, 0 means no data, 1 carries a new home list,
			// 100 and 101 open audio screens for tempPosition, and any other code (such as 2 from
			// getUserInfo) reaches the default branch.
			case -1:
				Toast.makeText(getApplicationContext(), "获取数据失败，服务器忙...",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(getApplicationContext(), "暂时无数据显示...",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				list = (List<HVo>) msg.obj;
				mAdapter.notifyDataSetChanged();
				break;
			case 100:// ="2" 跳转到日常放松列表item 页面2

				ArrayList<DebugAudioVo> debugAudioList = new ArrayList<DebugAudioVo>();
				Intent audioIntent = new Intent(HomeActivity2.this,
						PsyDebugMusicPlayActivity.class);
				// Collects each downloaded audio entry whose ID equals the clicked row's TargetID,
				// then starts the player at index 0 with the first match's type name as the list
				// title.
				for (int i = 0; i < listByID.size(); i++) {
					if (listByID.get(i).getID()
							.equals(list.get(tempPosition).getTargetID())) {
						debugAudioList.add(listByID.get(i));
						audioIntent.putExtra("psyMusicListValueToPlay", 0);
						audioIntent.putParcelableArrayListExtra(
								"psyMusicListSizeToPlay", debugAudioList);
						audioIntent.putExtra("psyMusicListValue",
								debugAudioList.get(0).getMTTypeName());
						startActivity(audioIntent);
					}

				}
				break;
			case 101:// =2 跳转到经典放松列表tem，页面2

				// Opens the classic list screen for every psyAllList entry whose ID equals the
				// clicked row's TargetID, passing that ID under PsychologyMainActivity.ITEM.
				for (int i = 0; i < psyAllList.size(); i++) {
					if (psyAllList.get(i).getID()
							.equals(list.get(tempPosition).getTargetID())) {
						Intent intentPsyChology = new Intent(instance,
								PsyChologyListShowActivity.class);
						intentPsyChology.putExtra(PsychologyMainActivity.ITEM,
								psyAllList.get(i).getID());
						startActivity(intentPsyChology);
					}
				}

				break;

			default:
				break;
			}

			// 结束下拉刷新
			if (pToRefreshView != null) {
				pToRefreshView.onHeaderRefreshComplete();
			}
			cancelLoadingDialog();
		}

	};

	/**
	 * 开启进度条
	 * */
	public void showProgressDialog(String msg) {
		// A single non-cancelable dialog is created once and reused, so repeated calls only update
		// its message.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCancelable(false);
		}
		pd.setMessage(msg);
		pd.show();
	}

	/**
	 * 取消进度条
	 * */
	public void cancelLoadingDialog() {
		// Dismisses the dialog only when it is showing, so calling this with no dialog open does
		// nothing.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * 联网获取用户信息
	 * */
	private void getUserInfo() {
		// Without a network nothing is fetched and userInfo keeps its previous value. An empty
		// response posts -1, "0" posts 0, and anything else is parsed as JSON.
		if (NetDetector.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {

					UserBase userBase = new UserBase(HomeActivity2.this);
					String response = userBase
							.getUserInfo(HomeActivity2.this);

					if (TextUtils.isEmpty(response)) {
						handler.sendEmptyMessage(-1);
					}

					else if ("0".equals(response)) {
						handler.sendEmptyMessage(0);
					}

					else {
						List<UserInfoVo> infos = UserBase.getUserInfoVoFromJson(response);
						// Only the first parsed entry is kept; a null or empty result leaves
						// userInfo null, and the star-sign branch then shows its error toast.
						userInfo = infos != null && infos.size() != 0 ? infos.get(0) : null;
						if (userInfo != null) {
							// Stores whether the user has a bound phone, which is true only for a
							// non-empty phone value.
							if (!TextUtils.isEmpty(userInfo.getBindPhone())
									&& userInfo.getBindPhone() != null) {
								userSp.setIsBindPhone(true);
							} else {
								userSp.setIsBindPhone(false);
							}
							System.out.println(userInfo.getBirth());
							Message msg = new Message();
							// Code 2 has no case in the Handler, so this message only ends the
							// refresh and closes the dialog.
							msg.what = 2;
							msg.obj = userInfo;
							handler.sendMessage(msg);
						}

					}

				}
			}.start();
		}
	}

	/**
	 * 跟新首页中间区域列表消息
	 * 
	 * @param position
	 *            Item模块或者的分类号
	 * */
	private void delRedIcon(final String position) {
		// Reports the clicked module id to the server on a worker thread so its new badge is
		// cleared there. Both result branches are empty, so the reply has no effect here.
		if (NetDetector.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					Home home = new Home(HomeActivity2.this);
					String response = home.updateStateByUserIDAndPurviewID(
							position);
					if (!TextUtils.isEmpty(response)
							&& !"0".equals(response) && "1".equals(response)) {
						// 返回1
					} else {
						// 不处理
					}
				}
			}.start();
		}
	}

	/**
	 * 重写生命周期方法获取用户信息 启动
	 * */
	@Override
	protected void onResume() {
		Log.e("HomeActivtyTAG", "onResume");
		lView.setFocusable(true);
		lView.setFocusableInTouchMode(true);
		// Refetches user info only after onUserInfoUpdate was called, then clears the flag so the
		// next resume skips it.
		if (userInfoUpdated) {
			getUserInfo();
			userInfoUpdated = false;
		}

		super.onResume();
	}

	/**
	 * 重写生命周期方法
	 * */
	@Override
	protected void onStart() {
		Log.e("HomeActivtyTAG", "onStart");
		super.onStart();
	}

	/**
	 * 重写生命周期方法 停止
	 * */
	@Override
	protected void onStop() {
		Log.e("HomeActivtyTAG", "onStop");
		super.onStop();
	}

	/**
	 * 重写生命周期方法 暂停
	 * */
	@Override
	protected void onPause() {
		Log.e("HomeActivtyTAG", "onPause");
		super.onPause();

	}

	/**
	 * 重写生命周期方法 重新启动
	 * */
	@Override
	protected void onRestart() {
		Log.e("HomeActivtyTAG", "onRestart");
		super.onRestart();
	}

	/**
	 * 实现下拉刷新监听器接口
	 * */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down reruns the whole load; the Handler ends the refresh once the results arrive.
		getDate();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	/**
	 * 添加头View
	 */
	private void addHeader(ListView lv) {
		// Adds an empty View as a list header.
		View view = new View(this);
		lv.addHeaderView(view);
	}

}
