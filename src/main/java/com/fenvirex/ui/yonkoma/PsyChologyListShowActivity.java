/*
 * Shows one psychology item looked up by the ID passed in the launching intent. A background
 * thread loads a list of DebugAudioVo through PsyDebug and posts a result code to mHandler, which
 * fills the title views from the first element and splits its item string on '|' into subStr.
 * PsyChologyAdapter shows one image row per subStr entry, and tapping a row opens
 * PsyChologyListVFShow with the whole array and the tapped position. The heart button sends a
 * favorite request on another thread; its reply is mapped to handler codes -1 to -4, and every
 * handled message ends by dismissing the progress dialog.
 */
package com.fenvirex.ui.yonkoma;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.DebugAudioVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.PsyDebug;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

public class PsyChologyListShowActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ProgressDialog pd;
	private ListView lv_classic_detail;
	ImageButton imagebutton_info_detail_return, imagebutton_info_detail_attention;
	private Intent intentFromMain;
	private Context context;
	private TextView tv_title, tv_title1, tv_date;
	private PsyDebug psyDebug;
	private List<DebugAudioVo> list;
	private Bitmap defaultBitmap;
	String[] subStr;
	/**
	 * Screen width in pixels, read once in onCreate; image rows use it for their requested width
	 * and to derive their height.
	 */
	int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.psy_chology_listshow_layout);
		intentFromMain = getIntent();
		context = PsyChologyListShowActivity.this;
		psyDebug = new PsyDebug(context);
		WindowManager wm = this.getWindowManager();
		// Read before initData starts any loading, so the adapter's image sizing already has it
		// when rows are created.
		width = wm.getDefaultDisplay().getWidth();
		list = new ArrayList<DebugAudioVo>();
		initView();
		initData();
	}

	private void titlemanager() {

	}

	private void initView() {
		lv_classic_detail = (ListView) this.findViewById(R.id.lv_classic_detail);
		lv_classic_detail.setOnItemClickListener((AdapterView.OnItemClickListener) PsyChologyListShowActivity.this);
		imagebutton_info_detail_return = (ImageButton) this.findViewById(R.id.imagebutton_info_detail_return);
		imagebutton_info_detail_attention = (ImageButton) this.findViewById(R.id.imagebutton_info_detail_attention);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title1 = (TextView) this.findViewById(R.id.tv_title1);
		tv_date = (TextView) this.findViewById(R.id.tv_date);
		imagebutton_info_detail_return.setOnClickListener((View.OnClickListener) PsyChologyListShowActivity.this);// 标题栏返回按钮监听
		imagebutton_info_detail_attention.setOnClickListener((View.OnClickListener) PsyChologyListShowActivity.this);// 收藏
	}

	private void initData() {
		// With no network only a toast is shown; no dialog opens and subStr stays null, so the
		// list gets no adapter.
		if (!Network.isNetworkAvailable(context)) {
			Toast.makeText(context, "当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();
		} else {
			showingDialog("正在加载数据...");
			new Thread() {
				@Override
				public void run() {
					super.run();
					// Runs off the UI thread; the result replaces the empty list, and a null
					// result is reported as -1 and leaves the screen without rows.
					list = psyDebug.getPsyClassicInfoByID(intentFromMain.getStringExtra(PsychologyMainActivity.ITEM));
					if (list == null) {
						mHandler.sendEmptyMessage(-1);
					} else {
						mHandler.sendEmptyMessage(1);
					}
				}
			}.start();
		}
	}

	/**
	 * Created on the UI thread, so both worker threads post only result codes here and every view
	 * change happens on that thread.
	 */
	Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				// Only element 0 is used; its item string holds image URLs joined by '|', e.g.
				// "a.jpg|b.jpg" becomes two rows, and the pipe is escaped because split takes a
				// regex.
				String str = list.get(0).getItem();
				tv_title.setText(list.get(0).getMTTypeName() + ":");
				tv_title1.setText(list.get(0).getTitle());
				tv_date.setText(list.get(0).getCreateTime());
				subStr = str.split("\\|");
				PsyChologyAdapter adapter = new PsyChologyAdapter();
				lv_classic_detail.setAdapter(adapter);
				// The heart is switched to selected here and in case -3; no code path switches it
				// back.
				if ("1".equals(list.get(0).getIsFavorite())) {
					imagebutton_info_detail_attention.setImageResource(R.drawable.heart_selected);
				}
				// 更新组件
				break;
			case -1:
				Toast.makeText(context, "访问失败！", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(context, "收藏失败！", Toast.LENGTH_SHORT).show();
				break;
			case -3:
				imagebutton_info_detail_attention.setImageResource(R.drawable.heart_selected);
				Toast.makeText(context, "收藏成功！", Toast.LENGTH_SHORT).show();
				break;
			case -4:
				Toast.makeText(context, "已收藏！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Reached for every code, including those the favorite thread posts while no dialog is
			// showing; the isShowing check turns those calls into no-ops.
			cancelLoadingDialog();
		};
	};
	/**
	 * Extra keys under which the URL array and the start index are sent to PsyChologyListVFShow.
	 */
	static String IMAGEURLS = "imageUrls";
	static String IMAGEPOSITION = "imagePosition";

	public void addView(String url) {
		View childView = getLayoutInflater().inflate(R.layout.psy_chology_listshow_layout_item, null);
		ImageView iv_psy_chology_item = (ImageView) childView.findViewById(R.id.iv_psy_chology_item);
		if (!TextUtils.isEmpty(url)) {
			setImage(iv_psy_chology_item, url);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, PsyChologyListVFShow.class);
		// Sends the full split array rather than the tapped URL, so the next screen gets every
		// image plus the index to start from.
		intent.putExtra(IMAGEURLS, subStr);
		intent.putExtra(IMAGEPOSITION, position);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_info_detail_return:// 标题栏返回按钮
			this.finish();
			break;
		case R.id.imagebutton_info_detail_attention:// 收藏
			// Copies the reference at click time; null or empty means nothing was loaded, so the
			// click is ignored.
			final List<DebugAudioVo> current = list;
			if (current == null || current.isEmpty()) {
				break;
			}
			new Thread() {
				@Override
				public void run() {
					// Reply mapping: null gives -1, exactly "2" gives -4, exactly "0|" gives -2,
					// anything containing "1|" gives -3; any other reply posts nothing.
					String reponse = psyDebug.updateFavoriteNew(current.get(0).getID(), "6", "1");
					if (reponse == null) {
						mHandler.sendEmptyMessage(-1);
					} else if (reponse.equals("2")) {
						mHandler.sendEmptyMessage(-4);
					} else if (reponse.equals("0|")) {
						mHandler.sendEmptyMessage(-2);
					} else if (reponse.contains("1|")) {
						mHandler.sendEmptyMessage(-3);
					}
				}
			}.start();
			break;
		default:
			break;
		}
	}

	/************** 显示加载对话 *************/
	public void showingDialog(String messageText) {
		// Created once with its message fixed then; later calls reuse the same dialog, so a
		// different messageText is not applied.
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setMessage(messageText);
			pd.setCancelable(true);
		}
		pd.show();
	}

	public void cancelLoadingDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/************** 普通设置图片 *************/
	private void setImage(ImageView iv, String url) {
		// The placeholder bitmap is decoded on first use and then reused for every row and handed
		// to the loader.
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(this.getApplicationContext(), R.drawable.main_default_picture);
		}
		if (TextUtils.isEmpty(url)) {
			iv.setImageBitmap(defaultBitmap);
		} else {
			// Height keeps a 600:640 ratio to the screen width, e.g. a width of 1080 gives
			// 1080*600/640 = 1012 after integer division.
			setVIPImage(iv, url, width, width * 600 / 640);
		}
	}

	/************** 异步加载设置图片 *************/
	private void setVIPImage(ImageView iv, String url, int width, int height) {
		AsynImageLoader.getInstance(defaultBitmap).loadBitmap(iv, url, width, height);
	}

	class PsyChologyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Row count follows subStr, which stays null until case 1 of the handler runs, giving
			// zero rows until then.
			return subStr == null ? 0 : subStr.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			// Only a LinearLayout convertView is reused with its stored holder; anything else gets
			// a freshly inflated row.
			if (convertView != null && convertView instanceof LinearLayout) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(PsyChologyListShowActivity.this, R.layout.psy_chology_listshow_layout_item, null);
				holder = new ViewHolder();
				view.setTag(holder);
			}
			holder.iv_psy_chology_item = (ImageView) view.findViewById(R.id.iv_psy_chology_item);
			// An empty segment, as between the pipes of "a||b", skips the load and leaves that
			// row's ImageView as it was.
			if (!TextUtils.isEmpty(subStr[position])) {
				setImage(holder.iv_psy_chology_item, subStr[position]);
			}
			return view;
		}

	}

	static class ViewHolder {
		ImageView iv_psy_chology_item;
	}
}
