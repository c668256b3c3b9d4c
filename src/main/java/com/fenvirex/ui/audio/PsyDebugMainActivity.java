/*
 * Shows a grid of audio categories fetched from the network and caches their entries in a local
 * database for the current user. onCreate sets up the title bar, then initData checks the network,
 * shows a blocking progress dialog and starts a worker thread. The thread fetches the category
 * list and each category's entries, writes the entries through saveFM, and reports the outcome to
 * mHandler. On the main thread, mHandler attaches PsyDebugAdapter to the grid and dismisses the
 * dialog. Tapping a cell's icon opens PsyDebuglMusicListActivity with that category's name and
 * MTID.
 */
package com.fenvirex.ui.audio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.DebugAudioVo;
import com.fenvirex.db.FMDBUtil2;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.PsyDebug;
import com.fenvirex.ui.MainActivity;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频界面
 */
public class PsyDebugMainActivity extends Activity {
	public static boolean flagBoolean = true;
	private static int result = 100;
	private GridView gcMusic;
	private PsyDebug psyDebug;
	private Context instancePsyDebug = this;
	/**
	 * Categories from getMultimediaTypeList; the adapter reads this field directly, so its size is
	 * the grid's cell count.
	 */
	private List<DebugAudioVo> list = new ArrayList<DebugAudioVo>();
	/**
	 * Collects the entries of every category so saveFM can write them in one pass.
	 */
	private List<DebugAudioVo> listAll = new ArrayList<DebugAudioVo>();
	private List<DebugAudioVo> listAllSave = new ArrayList<DebugAudioVo>();
	/**
	 * Four drawable ids, filled in initData and picked by grid position modulo the list size.
	 */
	private ArrayList<Integer> listIcon = new ArrayList<Integer>();
	/**
	 * Intent extra keys for the category name and MTID handed to PsyDebuglMusicListActivity.
	 */
	static String debugMianValue = "debugMianValue";
	static String debugMianType = "debugMianType";
	/**
	 * Created lazily by showProgressDialog and reused on later calls.
	 */
	ProgressDialog pd;
	FMDBUtil2 fmdbUtil = null;
	UserInfoSPUtil spUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_psychology_layout);
		psyDebug = new PsyDebug(instancePsyDebug);
		spUtil = new UserInfoSPUtil(this);
		fmdbUtil = new FMDBUtil2(this);
		titleManager();
		initData();
		initView();
	}

	private void titleManager() {
		// With neither the "position" nor the "isFromNotification" extra set, the left button
		// calls MainActivity.getInstance().open(); with either set, a back button finishes this
		// screen instead.
		if (TextUtils.isEmpty(getIntent().getStringExtra("position"))
				&& TextUtils.isEmpty(getIntent().getStringExtra(
						"isFromNotification"))) {
			Button btn_lift = (Button) findViewById(R.id.btn_title_lift);
			btn_lift.setVisibility(View.GONE);
			ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
			ibtn_left.setVisibility(View.VISIBLE);
			ibtn_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MainActivity.getInstance().open();
				}
			});

		}else{
			ImageButton btn_lift = (ImageButton) findViewById(R.id.ib_title_left_back);
			btn_lift.setVisibility(View.VISIBLE);
			ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
			ibtn_left.setVisibility(View.GONE);
			btn_lift.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		ImageButton ibtn_right = null;
		TextView tv_Title = (TextView) findViewById(R.id.tv_title_content);
		tv_Title.setText("养心乐符");
		Button btn_menu = (Button) findViewById(R.id.btn_title_right);
		ibtn_right = (ImageButton) findViewById(R.id.ib_title_right);
		btn_menu.setVisibility(View.GONE);
		ibtn_right.setVisibility(View.VISIBLE);
		ibtn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instancePsyDebug,
						PsyListActivity.class);
				startActivityForResult(intent, 0);

			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		gcMusic = (GridView) findViewById(R.id.gcMusic);

	}

	/**
	 * 数据初始化
	 */
	private void initData() {

		// Without a network only a toast is shown: no adapter is set and the grid stays empty.
		if (!Network.isNetworkAvailable(instancePsyDebug)) {
			Toast.makeText(instancePsyDebug, "网络连接错误！", Toast.LENGTH_SHORT)
					.show();
		} else {
			showProgressDialog("正在加载请稍后....");
			// Network and database work runs off the main thread, and results return through
			// mHandler, since views may only be changed on the main thread.
			new Thread() {
				public void run() {
					// Three outcomes: null sends -1 (connection failed), an empty list sends 0 (no
					// records), otherwise the entries are fetched and 1 is sent.
					list = psyDebug.getMultimediaTypeList("2");
					if (list == null) {
						mHandler.sendEmptyMessage(-1);
					} else if (list.size() == 0) {
						mHandler.sendEmptyMessage(0);
					} else if (list.size() != 0) {
						// Each category is fetched twice, with "1" and then "2" as the second
						// argument and "10" as the third. For example, 3 categories make 6 calls,
						// and all their results are appended to listAll.
						for (int i = 0; i < list.size(); i++) {
							listAll.addAll(psyDebug.getPsyDebugListByTypeID(
									list.get(i).getMTID(), "1", "10"));
							listAll.addAll(psyDebug.getPsyDebugListByTypeID(
									list.get(i).getMTID(), "2", "10"));

						}
						// The database write finishes before message 1 is sent, so the cache is
						// updated before the grid appears.
						saveFM(listAll);
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.obj = list;
						mHandler.sendMessage(msg);
					}
				};
			}.start();

		}
		// Icons are filled whether or not the network is up; position 5, for example, gets index 5
		// % 4 = 1, psy_debug_relax.
		int[] intIcon = new int[] { R.drawable.psy_debug_cure,
				R.drawable.psy_debug_relax, R.drawable.psy_debug_hypnosis,
				R.drawable.psy_debug_enjoy };
		for (int i = 0; i < intIcon.length; i++) {
			listIcon.add(intIcon[i]);
		}
	}

	/**
	 * 处理加载结果
	 */
	Handler mHandler = new Handler() {
		// Calls super first, then handles the code. cancelLoadingDialog runs after every case,
		// including unknown codes, so the dialog closes on every outcome.
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				PsyDebugAdapter mAdapter = new PsyDebugAdapter();
				gcMusic.setAdapter(mAdapter);

				break;
			case 0:
				Toast.makeText(instancePsyDebug, "没有更多记录！", Toast.LENGTH_SHORT)
						.show();
				break;
			case -1:
				Toast.makeText(instancePsyDebug, "数据连接失败！", Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
			cancelLoadingDialog();
		};
	};

	/**
	 * Binds one cell per category from the outer list field, showing the category name and a
	 * cycled icon.
	 */
	class PsyDebugAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? 0 : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return list == null ? 0 : position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			View view;
			// A recycled view is reused only when it is a LinearLayout; otherwise a fresh item is
			// inflated and its two child views are cached in a ViewHolder tag.
			if (convertView == null) {
				view = View.inflate(instancePsyDebug,
						R.layout.debug_psychology_layout_item, null);
				holder = new ViewHolder();
				holder.tv_debug_musicname = (TextView) view
						.findViewById(R.id.tv_debug_musicname);
				holder.iv_debug_layout_item = (ImageView) view
						.findViewById(R.id.iv_debug_layout_item);
				view.setTag(holder);
			} else {
				if (convertView instanceof LinearLayout) {
					view = convertView;
					holder = (ViewHolder) view.getTag();
				} else {
					view = View.inflate(
							instancePsyDebug,
							R.layout.debug_psychology_layout_item, null);
					holder = new ViewHolder();
					holder.tv_debug_musicname = (TextView) view
							.findViewById(R.id.tv_debug_musicname);
					holder.iv_debug_layout_item = (ImageView) view
							.findViewById(R.id.iv_debug_layout_item);
					view.setTag(holder);
				}
			}
			holder.tv_debug_musicname.setText(list.get(position).getName());
			// 图标按位置对应
			holder.iv_debug_layout_item.setImageResource(listIcon.get(position % listIcon.size()));
			// The listener is set again on each bind so it captures the position being shown; only
			// the image responds to taps.
			holder.iv_debug_layout_item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(instancePsyDebug,
							PsyDebuglMusicListActivity.class);
					intent.putExtra(debugMianValue, list.get(position)
							.getName());
					intent.putExtra(debugMianType, list.get(position).getMTID());
					startActivity(intent);
				}
			});
			return view;
		}
	}

	static class ViewHolder {
		TextView tv_debug_musicname;
		ImageView iv_debug_layout_item;
	}

	/**
	 * Inside one transaction, deletes the current user's stored audio rows, then inserts each item
	 * stamped with that user ID. The table therefore keeps only the latest fetch for this user;
	 * the transaction is committed and the database closed.
	 */
	protected void saveFM(List<DebugAudioVo> list) {
		fmdbUtil.openWritableDatabase();

		fmdbUtil.getDB().beginTransaction();

		fmdbUtil.deleteAudioByUserID(spUtil.getUserId());
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setUserID(spUtil.getUserId());
			fmdbUtil.addDebugAudioVoForRecrcil(list.get(i));
		}
		fmdbUtil.getDB().setTransactionSuccessful();
		fmdbUtil.getDB().endTransaction();
		// 关闭数据库
		fmdbUtil.closeDatabase();
	}

	public void showProgressDialog(String msg) {
		// The dialog is created once and made non-cancelable, so it cannot be dismissed while
		// loading.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCancelable(false);
		}
		pd.setMessage(msg);
		pd.show();
	}

	public void cancelLoadingDialog() {
		// Does nothing when no dialog exists or it is already hidden.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

}
