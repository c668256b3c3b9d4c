/*
 * Lets the user pick people and departments to share a mood entry with, then uploads that choice.
 * On create, FeelSave is built first, then a worker thread loads the department list into the
 * static depList, and the mood id is read from the launching intent. Chosen users live in the
 * shared AppConstants.map_shareUser and chosen departments in depMap; both are keyed by id with
 * the display name as value, and each feeds its own grid. Commit joins each map's keys with "|"
 * and sends them through FeelSave on a worker thread. The handler then shows a success dialog or a
 * retry dialog.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.DepAndFriVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.FeelSave;
import com.fenvirex.ui.adapter.ShareFeelELVAdapter;
import com.fenvirex.ui.view.MessageDialog;
import com.fenvirex.util.NetDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 分享心情
 */
public class ShareFeelActivity extends Activity implements View.OnClickListener {
	private Button btn_addUser;
	private Button btn_addDep;
	private Button btn_delUser;
	private Button btn_delDep;
	private Button btn_commit;

	private Dialog mDialog;
	private ExpandableListView elv;

	private GridView gv_addUser;
	private GridView gv_addDep;

	/**
	 * Request code for ShareUserActivity; onActivityResult matches on it to rebuild the user grid.
	 */
	protected static final int REQUESTCODE = 0;
	private static final int SELECT_DEP = 0;
	protected static final int SELECT_USER = 3;
	/**
	 * Tells GvDispalyAdapter which delete flag (isDelUser or isDelDep) controls a cell's delete
	 * icon.
	 */
	private final int ADD_DEP = 1;
	private final int ADD_USER = 2;

	/**
	 * Written by the worker thread in getSharerlist and read when the add-department button is
	 * tapped; it stays null until a fetch has finished.
	 */
	public static List<DepAndFriVo> depList;
	public static List<DepAndFriVo> userList;
	/**
	 * Department id to name for the departments chosen so far; it is handed to the department
	 * dialog's adapter and shown by gv_addDep.
	 */
	private Map<String, String> depMap = new HashMap<String, String>();
	private Map<String, String> depGroupMap = new HashMap<String, String>();

	/**
	 * True while no upload is running; commit clears it before starting the worker and the handler
	 * sets it back.
	 */
	private boolean isCommiting = true;
	/**
	 * Delete modes; while one is true, tapping a cell in that grid removes its entry.
	 */
	private boolean isDelUser = false;
	private boolean isDelDep = false;
	
	private MessageDialog mMessageDialog;
	
	private GvDispalyAdapter addUserAdapter;
	private GvDispalyAdapter addDepAdapter;
	
	// 返回按钮
	private ImageButton btn_back;
	
	// 分享心情的id
	private String feelId;
	
	private ProgressDialog pd;
	private static final int SHARE_SUCCESS = 1;
	private static final int SHARE_FAIL = 2;
	
	private AlertDialog.Builder builder;
	private FeelSave fs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApplication.addListItem(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharefeel_layout);

		// fs must exist before initData, because the department fetch thread calls it.
		fs = new FeelSave(this);
		initData();
		// Views are looked up before initEvent, which attaches listeners and adapters to them.
		initParameter();
		initEvent();
	}

	/**
	 * 初始化控件
	 */
	private void initParameter() {
		btn_addUser = (Button) findViewById(R.id.button_sharefeel_addUser);
		btn_addDep = (Button) findViewById(R.id.button_sharefeel_addDep);
		btn_delUser = (Button) findViewById(R.id.button_sharefeel_deletUser);
		btn_delDep = (Button) findViewById(R.id.button_sharefeel_deletdep);

		gv_addUser = (GridView) findViewById(R.id.gridView_sharefeel_addUser);
		gv_addDep = (GridView) findViewById(R.id.gridView_sharefeel_addDep);
		btn_commit = (Button) findViewById(R.id.button_sharefeel_commit);
		
		btn_back = (ImageButton) findViewById(R.id.imageButton_moodcontrol_back);
	}

	/**
	 * 初始化加载数据
	 */
	private void initData() {
		getSharerlist();
		getFeelShareId();
	}
	
	/**
	 * 初始化事件
	 */
	private void initEvent() {
		btn_addUser.setOnClickListener(this);
		btn_addDep.setOnClickListener(this);
		btn_delUser.setOnClickListener(this);
		btn_delDep.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		
		// The user grid reads AppConstants.map_shareUser directly, so selections made elsewhere
		// appear once a new adapter is built.
		addUserAdapter = new GvDispalyAdapter(AppConstants.map_shareUser,
				ADD_USER);
		gv_addUser.setAdapter(addUserAdapter);
		gv_addUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// The cell's id TextView holds the map key, so removal goes by id rather than by
				// grid position.
				if (isDelUser) {
					TextView tv_id = (TextView) view.findViewById(R.id.textView_sharefeel_gv_item_id);
					String id = tv_id.getText().toString();
					AppConstants.map_shareUser.remove(id);
					// Leaving delete mode when the last entry goes resets the button label to
					// "删除".
					if (AppConstants.map_shareUser.size() == 0) {
						btn_delUser.setSelected(false);
						btn_delUser.setText("删除");
						isDelUser = false;
					}
					// A new adapter is needed because GvDispalyAdapter copies the keys at
					// construction; the old one would still list the removed key.
					gv_addUser.setAdapter(new GvDispalyAdapter(
							AppConstants.map_shareUser, ADD_USER));
				}
			}
		});
		
		addDepAdapter = new GvDispalyAdapter(depMap, ADD_DEP);
		gv_addDep.setAdapter(addDepAdapter);
		gv_addDep.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				if (isDelDep) {
					TextView tv_id = (TextView) view.findViewById(R.id.textView_sharefeel_gv_item_id);
					String id = tv_id.getText().toString();
					depMap.remove(id);
					if (depMap.size() == 0) {
						btn_delDep.setSelected(false);
						btn_delDep.setText("删除");
						isDelDep = false;
					}
					gv_addDep.setAdapter(new GvDispalyAdapter(depMap, ADD_DEP));
				}

			}
		});
	}
	
	// 获取传递过来的分享心情的的id
	@SuppressWarnings("deprecation")
	private void getFeelShareId() {
		Intent intent = getIntent();
		// getStringExtra gives null when the extra is absent, and that value goes to saveSharer
		// unchanged.
		feelId = intent.getStringExtra("feelId");
	}

	/**
	 * 获取好友部门列表
	 */
	@SuppressWarnings("deprecation")
	private void getSharerlist() {
		// 检测网络
		if (!NetDetector.isNetworkAvailable(ShareFeelActivity.this)) {
			// Offline, depList keeps its old value (null on first open), so the add-department
			// button later offers the reload dialog.
			Toast.makeText(ShareFeelActivity.this, "当前没有网络，请检测网络设置！",
					Toast.LENGTH_SHORT).show();
		} else {
			new Thread() {
				@Override
				public void run() {
					// Only the field is set here and no UI is refreshed; the list is used the next
					// time the add-department button is tapped.
					depList = fs.getDepList();
					super.run();
				}
			}.start();
		}
	}

	/**
	 * 提交
	 */
	@SuppressWarnings("deprecation")
	private void commit() {
		// 首先检测集合是否为空
		if (depMap.size() <= 0 && AppConstants.map_shareUser.size() == 0) {
			// At least one user or one department must be chosen before anything is sent.
			Toast.makeText(ShareFeelActivity.this, "请选择分享人员或部门！",
					Toast.LENGTH_LONG).show();
		} else {
			// 检测网络
			if (!NetDetector.isNetworkAvailable(ShareFeelActivity.this)) {
				Toast.makeText(ShareFeelActivity.this, "网络不可用，请检查网络连接！",
						Toast.LENGTH_LONG).show();
			} else {
				showProgressDialog();
				// The id strings are built on the UI thread, so the worker gets fixed strings and
				// does not read the maps.
				final String shareUserId = getShareUserId();
				final String departmentIDs = getdepartmentIDs();
				// While an upload is running, a repeated tap starts no second thread.
				if (isCommiting) {
					isCommiting = false;
					new Thread() {
						@Override
						public void run() {
							String result = fs.saveSharer(feelId, shareUserId,
									departmentIDs);
							// 发送消息到主线程做出响应
							Message msg = handler.obtainMessage();
							// The handler only acts on what 0; obj carries the server's raw
							// answer, which may be null.
							msg.what = 0;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					}.start();
				}
			}
		}
	}

	// 获取部门id
	private String getdepartmentIDs() {
		// Example: depMap keys "3" and "7" give "3|7|" (in HashMap order, trailing separator
		// kept); an empty map gives "".
		StringBuilder builder = new StringBuilder();
		Set<String> keySet = depMap.keySet();
		Iterator<String> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			builder.append(iterator.next() + "|");
		}
		return builder.toString();
	}

	// 获取用户id
	private String getShareUserId() {
		// Same format as getdepartmentIDs, built from the user map's keys.
		StringBuilder builder = new StringBuilder();
		Set<String> key = AppConstants.map_shareUser.keySet();
		Iterator<String> iterator = key.iterator();
		while (iterator.hasNext()) {
			builder.append(iterator.next() + "|");
		}
		return builder.toString();
	}

	// Handler处理异步消息
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// Re-enabled before the dialogs, so the failure dialog's retry can call commit
				// again.
				isCommiting = true;
				// A null answer gets a timeout toast plus the failure dialog, "0" gets only the
				// failure dialog, and any other string counts as success.
				if (msg.obj == null) {
					Toast.makeText(ShareFeelActivity.this, "网络连接超时！",
							Toast.LENGTH_SHORT).show();
					shareFailDialog();
				} else if ("0".equals(msg.obj)) {
					shareFailDialog();
				} else {
					shareSuccessDialog();
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_moodcontrol_back:
			finish();
			break;
		case R.id.button_sharefeel_addUser:
			Intent intent = new Intent(ShareFeelActivity.this,
					ShareUserActivity.class);
			// When this returns RESULT_OK, onActivityResult rebuilds the user grid from
			// AppConstants.map_shareUser.
			startActivityForResult(intent, REQUESTCODE);
			break;
		case R.id.button_sharefeel_deletUser:
			// Delete mode can only be toggled when there is something to delete.
			if (AppConstants.map_shareUser.size() <= 0) {
				Toast.makeText(ShareFeelActivity.this, "当前无可分享人员！",
						Toast.LENGTH_SHORT).show();
			} else {
				if (isDelUser) {
					isDelUser = false;
					btn_delUser.setSelected(false);
					btn_delUser.setText("删除");
				} else {
					btn_delUser.setSelected(true);
					btn_delUser.setText("完成");
					isDelUser = true;
				}

				// Rebuilding makes every cell re-read isDelUser, showing or hiding its delete
				// icon.
				gv_addUser.setAdapter(new GvDispalyAdapter(
						AppConstants.map_shareUser, ADD_USER));
			}
			break;
		case R.id.button_sharefeel_addDep:
			// depList is null or empty if the fetch failed or has not finished yet; the dialog
			// then offers a reload.
			if (depList == null || depList.size() == 0) {
				getDepFailDialog();
			} else {
				showDepDialog(SELECT_DEP);
			}
			break;
		case R.id.button_sharefeel_deletdep:
			if (depMap.size() <= 0) {
				Toast.makeText(ShareFeelActivity.this, "当前无可分享部门！",
						Toast.LENGTH_SHORT).show();
			} else {
				if (isDelDep) {
					btn_delDep.setSelected(false);
					btn_delDep.setText("删除");
					isDelDep = false;
				} else {
					btn_delDep.setSelected(true);
					btn_delDep.setText("完成");
					isDelDep = true;
				}
				gv_addDep.setAdapter(new GvDispalyAdapter(depMap, ADD_DEP));
			}
			break;
		case R.id.button_sharefeel_commit:
			commit();
			break;

		default:
			break;
		}
	}

	/**
	 * 接收回调的结果
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result leaves the user grid as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE:
				gv_addUser.setAdapter(new GvDispalyAdapter(
						AppConstants.map_shareUser, ADD_USER));
				break;
			}
		}
	}

	/**
	 * 加载进度条
	 */
	@SuppressWarnings("deprecation")
	public void showProgressDialog() {
		// A single ProgressDialog is created once and reused for every commit.
		if (pd == null) {
			pd = new ProgressDialog(this);
		}
		pd.setMessage("正在分享……");
		pd.show();
	}

	/**
	 * 分享失败对话框
	 */
	@SuppressWarnings("deprecation")
	public void shareFailDialog() {
		// The upload's answer can come after the user has left the screen, which then shows nothing.
		if (isFinishing()) {
			return;
		}
		// Retry calls commit again, which rechecks the selections and the network; cancel closes
		// the screen.
		mMessageDialog = new MessageDialog(ShareFeelActivity.this);
		mMessageDialog.setMessage("心情分享失败！是否继续分享?");
		mMessageDialog.setOkButtonInfo("分享");
		mMessageDialog.setCancelButtonInfo("取消");
		mMessageDialog.getOkButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mMessageDialog.dismiss();
						commit();
					}
				});
		mMessageDialog.getCancelButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mMessageDialog.dismiss();
						finish();
					}
				});
		// Not cancelable, so only the two buttons can close it.
		mMessageDialog.setCancelable(false);
		mMessageDialog.show();
	}

	/**
	 * 分享成功对话框
	 */
	@SuppressWarnings("deprecation")
	public void shareSuccessDialog() {
		// The upload's answer can come after the user has left the screen, which then shows nothing.
		if (isFinishing()) {
			return;
		}
		// Only an OK button is offered, and it closes the screen.
		mMessageDialog = new MessageDialog(ShareFeelActivity.this);
		mMessageDialog.setMessage("     心情已经分享成功！     ");
		mMessageDialog.setOkButtonInfo("确定");
		mMessageDialog.getCancelButton().setVisibility(View.GONE);
		mMessageDialog.getOkButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mMessageDialog.dismiss();
						finish();
					}
				});
		mMessageDialog.setCancelable(false);
		mMessageDialog.show();
	}
	
	/**
	 * 获取部门信息失败对话框
	 */
	@SuppressWarnings("deprecation")
	public void getDepFailDialog() {
		// OK reruns getSharerlist; the list arrives asynchronously, so the user must tap
		// add-department again afterwards.
		mMessageDialog = new MessageDialog(ShareFeelActivity.this);
		mMessageDialog.setMessage("获取部门列表失败，是否重新加载……");
		mMessageDialog.setOkButtonInfo("确定");
		mMessageDialog.setCancelButtonInfo("取消");
		mMessageDialog.getCancelButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mMessageDialog.dismiss();
					}
				});
		mMessageDialog.getOkButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mMessageDialog.dismiss();
						getSharerlist();
					}
				});
		mMessageDialog.setCancelable(false);
		mMessageDialog.show();
	}

	/**
	 * 添加部门弹出框
	 */
	@SuppressWarnings("deprecation")
	public void showDepDialog(int dialogType) {
		// dialogType does not change what is built; the dialog always lists depList.
		mDialog = new Dialog(ShareFeelActivity.this, R.style.Theme_dialog);
		View view = getLayoutInflater().inflate(
				R.layout.sharerfeel_expandablelist, null);
		elv = (ExpandableListView) view
				.findViewById(R.id.expandableListView_sharerfeel_dep);
		elv.setGroupIndicator(null);
		// The adapter receives depMap and depGroupMap themselves rather than copies made here; the
		// department grid is rebuilt from depMap when the OK area is released.
		ShareFeelELVAdapter adapter = new ShareFeelELVAdapter(
				ShareFeelActivity.this, depList, depMap, depGroupMap);
		elv.setAdapter(adapter);
		elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				ImageView icon = (ImageView) v
						.findViewById(R.id.imageView_expandable_group_icon);
				// The icon follows the state before this click; returning false lets the list
				// expand or collapse the group itself.
				if (parent.isGroupExpanded(groupPosition)) {
					icon.setImageResource(R.drawable.tanan_1);
				} else {
					icon.setImageResource(R.drawable.tanan_2);
				}
				return false;
			}
		});
		LinearLayout ok = (LinearLayout) view
				.findViewById(R.id.button_meesagedialog_ok);
		final TextView tv_message = (TextView) view
				.findViewById(R.id.textView_meesagedialog_okInfo);
		final LinearLayout left = (LinearLayout) view
				.findViewById(R.id.textView_meesagedialog_okleft);
		final LinearLayout right = (LinearLayout) view
				.findViewById(R.id.textView_meesagedialog_okright);
		// The touch listener draws the pressed look on ACTION_DOWN; on ACTION_UP it restores the
		// normal look, closes the dialog and refreshes the department grid. Returning true
		// consumes every event.
		ok.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tv_message.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.message_dialog_buttonbackground_middle_passed));
					left.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.d_64));
					right.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.d_66));
					break;
				case MotionEvent.ACTION_UP:
					tv_message.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.message_dialog_buttonbackground_middle));
					left
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.d_67));
					right
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.d_69));
					mDialog.dismiss();
					gv_addDep.setAdapter(new GvDispalyAdapter(depMap, ADD_DEP));
					break;
				default:
					break;
				}
				return true;
			}
		});

		// The dialog window is widened to the full screen width before the content is set.
		WindowManager.LayoutParams params = mDialog.getWindow()
				.getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		mDialog.getWindow().getAttributes().horizontalWeight=1;
		mDialog.setContentView(view, params);
		mDialog.show();

	}

	public List<DepAndFriVo> getDepList() {
		return depList;
	}

	public List<DepAndFriVo> getUserList() {
		return userList;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.removeListItem(this);
		// The user map is shared, so it is cleared here to make the next opening start with no
		// users; depMap belongs to this instance.
		AppConstants.map_shareUser.clear();
	}
	
	/**
	 * gridview显示的Adapter
	 */
	class GvDispalyAdapter extends BaseAdapter {
		private List<String> list = new ArrayList<String>();
		private Map<String, String> map;
		private int type;

		@SuppressWarnings("rawtypes")
		public GvDispalyAdapter(Map<String, String> map, int type) {
			this.map = map;
			Set<String> keySet = map.keySet();
			Iterator iterator = keySet.iterator();
			while (iterator.hasNext()) {
				list.add(iterator.next().toString());
			}
			this.type = type;
		}

		@Override
		public int getCount() {
			// An empty map gives zero cells.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			TextView tv_id;
			TextView tv_name;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.sharefeel_gv_item, null);
				holder = new ViewHolder();
				holder.tv_id = (TextView) convertView.findViewById(R.id.textView_sharefeel_gv_item_id);
				holder.tv_name = (TextView) convertView.findViewById(R.id.textView_sharefeel_gv_item_name);
				holder.iv_del = (ImageView) convertView.findViewById(R.id.imageView_sharefeel_gv_item_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			tv_id = (TextView) convertView.findViewById(R.id.textView_sharefeel_gv_item_id);
			tv_name = (TextView) convertView.findViewById(R.id.textView_sharefeel_gv_item_name);
			// The id text is what the grids' item click listeners read back as the map key.
			tv_id.setText(list.get(position));

			tv_name.setText(map.get(list.get(position)));
			// type picks the delete flag: ADD_USER uses isDelUser, ADD_DEP uses isDelDep, and any
			// other type hides the icon.
			if (type == ADD_USER) {
				if (isDelUser) {
					holder.iv_del.setVisibility(View.VISIBLE);
				} else {
					holder.iv_del.setVisibility(View.GONE);
				}
			} else if (type == ADD_DEP) {
				if (isDelDep) {
					holder.iv_del.setVisibility(View.VISIBLE);
				} else {
					holder.iv_del.setVisibility(View.GONE);
				}
			} else {
				holder.iv_del.setVisibility(View.GONE);
			}
			
			return convertView;
		}

	}
	
	/**
	 * Caches the cell's views in its tag so a reused view skips the lookups.
	 */
	static class ViewHolder {
		ImageView iv_del;
		TextView tv_id;
		TextView tv_name;
	}
}
