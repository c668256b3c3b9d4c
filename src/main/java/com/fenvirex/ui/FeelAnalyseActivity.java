/*
 * Shows the mood analysis for one day: today by default, or the date passed in the "time" extra.
 * onCreate binds the views, then initEvent wires the buttons and starts getFeelTickling. That
 * method shows a progress dialog and fetches records through FeelSave on a worker thread. Handler
 * h then either toasts a failure or calls handleView, which renders the first record: the grade
 * picks the face image and the rating, event labels from the local database are followed by the
 * comment, and the feel-word grid, content and warning follow. The static instance points to the
 * most recently created activity.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.FeelShareVo;
import com.fenvirex.db.EventMarkDBUtile;
import com.fenvirex.db.FeelWordDBUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.FeelSave;
import com.fenvirex.ui.adapter.FeelWordsGVAdapter;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.SetViewHeight;

import java.util.Calendar;
import java.util.List;

public class FeelAnalyseActivity extends Activity {

	private List<FeelShareVo> list;
	private FeelSave fs;
	private RatingBar rb_feelGrade;
	private TextView tv_content;
	private TextView tv_title;
	private ImageButton ib_back;
	private EventMarkDBUtile eventDb;
	private FeelWordDBUtil feelWordDb;
	private TextView tv_eventMark;
	private ProgressDialog pd;
	private static float viewHeight;
	private LinearLayout ll_feel_share;
	private LinearLayout ll_feel_path;
	private String feelID;
	private FeelShareVo feelShareVo;
	private List<String> listOfFeelWord;
	private Calendar calendar;
	private AlertDialog.Builder builder ;
	protected static final int SELECT_DATE = 0;
	private TextView tv_waring;
	private ImageView iv_feelImage;
	private LinearLayout linear_feelword;
	private GridView gv_feelwords;
	private static FeelAnalyseActivity instance; //最近创建的实例
	LinearLayout layout_share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feelanalyse_layout);
		initParameter();
		initEvent();
		// Set last in onCreate, so getInstance returns this activity only after its setup has run.
		instance = this;
	}

	/**
	 * 初始化参数
	 */
	private void initParameter() {
		tv_title = (TextView) findViewById(R.id.textView_moodcontrol_title);
		tv_title.setText("情绪分析");
		ll_feel_share = (LinearLayout) findViewById(R.id.ll_feel_share);
		ll_feel_path = (LinearLayout) findViewById(R.id.ll_feel_path);
		ib_back = (ImageButton) findViewById(R.id.imageButton_moodcontrol_back);
		tv_content = (TextView) findViewById(R.id.textView_feelanalyse_content);
		tv_eventMark = (TextView) findViewById(R.id.textView_feelanalyse_eventMark);
		tv_waring = (TextView) findViewById(R.id.textView_feelanalyse_waring);
		iv_feelImage = (ImageView) findViewById(R.id.imageView_feelanalyse_feelImage);
		rb_feelGrade = (RatingBar) findViewById(R.id.ratingBar_feelanalyse_feelgrade);
		gv_feelwords = (GridView) findViewById(R.id.gridView_feelanalyse_feelword);
		linear_feelword = (LinearLayout) findViewById(R.id.linearLayout_feelanalyse_feelword);
		layout_share = (LinearLayout) findViewById(R.id.layout_feelanalyse_share);
		// Flag 1 hides the share area and 0 shows it; any other value leaves the layout default.
		// initEvent then sets visibility again from the time extra.
		if(MoodControlActivity.flag == 1){
			layout_share.setVisibility(View.GONE);
		}else if(MoodControlActivity.flag == 0){
			layout_share.setVisibility(View.VISIBLE);
		}
		fs = new FeelSave(this);
		eventDb = new EventMarkDBUtile(this);
		feelWordDb = new FeelWordDBUtil(this);
		// Used only when forwarding to the share screen.
		feelID = getIntent().getStringExtra("feelId");
	}

	private void initEvent() {

		ll_feel_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 传递要分享的情绪ID
				Intent intent = new Intent(FeelAnalyseActivity.this,
						ShareFeelActivity.class);
				intent.putExtra("feelId", feelID);
				startActivity(intent);
				// Closing here means going back from the share screen skips this analysis.
				FeelAnalyseActivity.this.finish();
			}
		});

		ll_feel_path.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeelAnalyseActivity.this,
						FeelAnalyseDialogActivity.class);
				startActivity(intent);
			}
		});

		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeelAnalyseActivity.this.finish();
			}
		});
		
		// intent中带有time参数时加载该日期的数据，否则加载当天的数据
		String time = getIntent().getStringExtra("time");
		if (TextUtils.isEmpty(time)) {
			// With no date given, today is requested as a string built by DateUtil from the
			// pattern yyyy-MM-dd, and sharing is offered only in this case.
			getFeelTickling(DateUtil.getDate("yyyy-MM-dd"));
			layout_share.setVisibility(View.VISIBLE);
		} else {
			layout_share.setVisibility(View.GONE);
			getFeelTickling(time);
		}
	}
	
	/**
	 * 联网获取完整反馈数据
	 */
	private void getFeelTickling(final String time) {
		// Shown before the thread starts, so pd is never null when h dismisses it.
		showProgressDialog();
		new Thread() {
			public void run() {
				list = fs.getFeelTickling(time);
				// A null or empty result posts 0; otherwise 1 is posted with the requested date in
				// obj.
				if (list == null || list.size() == 0) {
					h.sendEmptyMessage(0);
				} else {
					Message msg = h.obtainMessage(1);
					msg.obj = time;
					h.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * 显示进度条
	 */
	private void showProgressDialog() {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("正在努力加载...");
			pd.setCancelable(false);
		}
		pd.show();
	}

	/**
	 * Bound to the main thread's looper, so handleView can update views; the dialog is dismissed
	 * after either code.
	 */
	private Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A duration of 0 is the value of Toast.LENGTH_SHORT.
				Toast.makeText(FeelAnalyseActivity.this, "数据获取失败", 0).show();
				break;
			case 1:
				handleView();
				break;
			}
			pd.dismiss();
		};
	};

	/**
	 * 更新页面的UI
	 */
	public void handleView() {
		// On no data, this toasts and closes the whole screen rather than leaving it empty.
		if(list == null || list.size() == 0){
			Toast.makeText(FeelAnalyseActivity.this, "数据获取失败！", 0).show();
			FeelAnalyseActivity.this.finish();
		}else{
			// 获取情绪等级，设置ratingBar
			int key = Integer.parseInt(list.get(0).getFeelGrade());
			if (key > 0) {
				iv_feelImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.gaoxing));
			}else if(key==0) {
				iv_feelImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.pingjing));
				rb_feelGrade.setVisibility(View.INVISIBLE);
			}else{
				iv_feelImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.aishang));
				key = -1 * key;
			}
			rb_feelGrade.setRating(key);
			// 获取相关事件和备注评论
			String eventStr = getEventMarkStr(list.get(0).getEventIDMark() );
			// The comment is appended directly after the event labels, with no separator.
			eventStr += list.get(0).getFeelComment();
			tv_eventMark.setText(eventStr);
			// 获取情绪词汇，设置情绪词汇
			listOfFeelWord = feelWordDb.findFeelWords(list.get(0).getFeelWordIDMark());
			gv_feelwords.setAdapter(new FeelWordsGVAdapter(this,listOfFeelWord));
			// Must follow setAdapter, because the height is computed from the adapter's children.
			SetViewHeight.setGridViewHeightBasedOnChildren(gv_feelwords);
			// 获取内容
			tv_content.setText(list.get(0).getFeelTickling());
			String waring = list.get(0).getFeelWarning();
			// An empty warning hides its view; otherwise the view shows the text.
			if(TextUtils.isEmpty(waring)){
				tv_waring.setVisibility(View.GONE);
			}else{
				tv_waring.setText(list.get(0).getFeelWarning());
			}
		}
	}

	/**
	 *  按情绪标签的ID获取相应标签
	 * @param eventIdMark
	 */
	public String getEventMarkStr(String eventIdMark) {
		// The database helper is rebuilt if missing, and a null lookup becomes "" so that callers
		// can concatenate the result.
		if(eventDb==null){
			eventDb = new EventMarkDBUtile(this);
		}
		String content = eventDb.findEventStrs(eventIdMark);
		if(content==null){
			content="";
		}
		return content;
	}

	/**
	 * 获取评论内容
	 * @param remarks
	 */
	public String getRemarkStr(String remarks) {
		if(eventDb==null){
			eventDb = new EventMarkDBUtile(this);
		}
		String content = eventDb.findRemarkStrs(remarks);
		if(content==null){
			content="";
		}
		return content;
	}
	
	/**
	 * 获取情绪词汇的图片
	 * @param imageName
	 */
	public Bitmap getFeelWordBitMap(String imageName){
		// The file path is the configured target directory followed directly by the image name.
		return HandleBitmap.getBitmap(AppConstants.targetDir + imageName);
	}


	public static FeelAnalyseActivity getInstance() {
		return instance;
	}
}
