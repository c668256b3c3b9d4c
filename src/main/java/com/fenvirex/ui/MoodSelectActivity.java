/*
 * Collects one mood entry. The mood type passed in the launching intent picks which feel-word XML
 * is parsed, a vertical seek bar sets a grade, tapping a feel word opens a stress-source panel,
 * and a chosen remark starts a commit. Every choice is written into the shared
 * AppConstants.map_feel, which commit and saveLocation later read and onDestroy clears. commit
 * uploads through FeelSave on a background thread and reports back through the handler, which
 * stores the entry locally and then opens FeelAnalyseActivity or a failure dialog. initEmoticon
 * must run before initParameters, because the pager and its page dots are built from the parsed
 * list.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.FeelVo;
import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.db.MoodControlDBUtil;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.FeelSave;
import com.fenvirex.ui.adapter.DialogLVAdapter;
import com.fenvirex.ui.adapter.FeelwordViewPagerAdapter;
import com.fenvirex.ui.adapter.MoodSelectELVAdapter;
import com.fenvirex.ui.view.MessageDialog;
import com.fenvirex.ui.view.MovieLayout;
import com.fenvirex.ui.view.VerticalSeekBar;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.LogUtil;
import com.fenvirex.util.NetDetector;
import com.fenvirex.util.XmlParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 情绪采集界面
 */
public class MoodSelectActivity extends Activity implements MovieLayout.OnItemClickListener, View.OnClickListener, FeelwordViewPagerAdapter.onChildItemClickListener {

	/**标志该Activity是否存在*/
	private static MoodSelectActivity instance;

	/**
	 * Two stacked seek bars: only sb2 has a listener, and on release both are moved to the same
	 * snapped position, while sb1 also gets the background for the grade.
	 */
	private VerticalSeekBar sb1;
	private VerticalSeekBar sb2;

	private FrameLayout fl;

	/**
	 * Comes from the "display" extra, default true; false hides the grade picker, fixes the grade
	 * at 0 and shows the feel words at once.
	 */
	private boolean display;
	
	private GifView gifview;

	private ImageView iv_grade1;
	private ImageView iv_grade2;
	private ImageView iv_grade3;
	
	private ViewPager mViewPager;

	/**
	 * Acts as a gate: commit only starts an upload thread while this is true, and the handler sets
	 * it back to true after the thread reports, so repeated commits during an upload start no
	 * second thread.
	 */
	private boolean isCommiting = true;

	private LinearLayout linear_stress;
	private LinearLayout linear_feelword;
	private LinearLayout linear_current;
	private LinearLayout linear_firstUse;
	
	/**
	 * Mood type from the launching intent: 1, 2 and 3 select the good, medium and bad feel-word
	 * files. 3 also makes the stored grade negative, and the value is the type id used to filter
	 * stress sources.
	 */
	private int moodType;
	
	
	/**
	 * Feel words for the current mood type. list_stress holds every stress source from the common
	 * file, and list_type holds what XmlParser.getStressList returns right after that parse.
	 */
	private List<XmlVo> list;
	private List<XmlVo> list_stress;
	private List<XmlVo> list_type;
	String flag ;

	private Dialog mDialog;
	private MessageDialog mMessageDialog;

	private ExpandableListView elv;

	private ProgressDialog pd;

	/**
	 * Feel id returned by FeelSave; it is written on the upload thread and read by the handler
	 * when it starts FeelAnalyseActivity.
	 */
	private String result;

	/**
	 * Time string from the "time" extra, handed unchanged to MoodSelectELVAdapter.
	 */
	String timeS = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApplication.addListItem(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moodselect_layout2);
		Intent intent = getIntent();
		// A missing extra gives 0, which matches no case in initEmoticon, so list is not filled.
		moodType = intent.getIntExtra("MoodType", 0);
		flag = intent.getStringExtra("fromResourse");
		timeS = intent.getStringExtra("time");
		display = intent.getBooleanExtra("display", true);
		// initEmoticon must come before initParameters, since addFacewords reads list; initEvent
		// comes last because it uses the seek bars that initParameters looks up.
		titleManager();
		initEmoticon();
		initParameters();
		initEvent();
		// getInstance returns this instance once onCreate has finished.
		instance = this;
	}

	private void titleManager() {
		Button btn_lift = (Button) findViewById(R.id.button_moodcontrol_back);
		btn_lift.setVisibility(View.GONE);
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.imageButton_moodcontrol_back);
		ibtn_left.setVisibility(View.VISIBLE);
		ibtn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView textView = (TextView) findViewById(R.id.textView_moodcontrol_title);
		textView.setText("情绪采集");
		Button btn_menu = (Button) findViewById(R.id.button_moodcontrol_menu);
		btn_menu.setVisibility(View.GONE);
	}

	private void initParameters() {
		addFacewords();
		fl = (FrameLayout) findViewById(R.id.frameLayout_moodselect_feel_grade);
		sb1 = (VerticalSeekBar) findViewById(R.id.sb);
		sb2 = (VerticalSeekBar) findViewById(R.id.sb2);

		if (!display) {
			fl.setVisibility(View.INVISIBLE);
			// The grade is fixed at 0 here because the seek bar, the usual source of _FeelGrade,
			// stays hidden.
			AppConstants.map_feel.put("_FeelGrade", "0");
			InputStream is = getResources().openRawResource(R.drawable.yiban);
			gifview = (GifView) findViewById(R.id.gifView_moodselect_feel);
			gifview.setGifImage(is);
			setGifView();
			linear_feelword.setVisibility(View.VISIBLE);
		}

		iv_grade1 = (ImageView) findViewById(R.id.imageView_moodselect_feel_grade1);
		iv_grade2 = (ImageView) findViewById(R.id.imageView_moodselect_feel_grade2);
		iv_grade3 = (ImageView) findViewById(R.id.imageView_moodselect_feel_grade3);
		// Only types 1 and 3 load all three grade pictures; any other type loads just the first,
		// and the other two keep what the layout gives them.
		if(1 == moodType)
		{
			iv_grade1.setImageBitmap(HandleBitmap.getBitmap(this, R.drawable.hao1));
			iv_grade2.setImageBitmap(HandleBitmap.readBitmap(this, R.drawable.hao2));
			iv_grade3.setImageBitmap(HandleBitmap.readBitmap(this, R.drawable.hao3));
		}else if(3 == moodType)
		{
			// An OutOfMemoryError while decoding leaves the remaining pictures unset instead of
			// ending the activity.
			try {
				iv_grade1.setImageBitmap(HandleBitmap.getBitmap(this, R.drawable.buhao1));
				iv_grade2.setImageBitmap(HandleBitmap.readBitmap(this, R.drawable.buhao2));
				iv_grade3.setImageBitmap(HandleBitmap.readBitmap(this, R.drawable.buhao3));	
			} catch (OutOfMemoryError e) {
				
			}
		}else
		{
			iv_grade1.setImageBitmap(HandleBitmap.getBitmap(this, R.drawable.ping));
		}
		iv_grade1.setVisibility(View.VISIBLE);
		addFirstUse();
	}
	/**添加情绪采集第一次打开时使用的帮助页面*/
	private void addFirstUse() {
		UserInfoSPUtil temSPUtil = new UserInfoSPUtil(this);
		// The help overlay is only wired while the stored first-use flag is set; the first touch
		// release clears the flag, so the overlay is shown once.
		if (temSPUtil.getIsMoodselectFirstUse()) {
			linear_firstUse = (LinearLayout) findViewById(R.id.linearLayout_moodselect_firstUse);
			linear_firstUse.setBackgroundResource(R.drawable.moodselect_firstuse);
			linear_firstUse.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						new UserInfoSPUtil(MoodSelectActivity.this).setIsMoodselectFirstUse(false);
						linear_firstUse.setVisibility(View.GONE);
					}
					// Returning true consumes every touch, so nothing under the overlay reacts
					// until it is gone.
					return true;
				}
			});
		}
	}
	/**添加情绪词控件*/
	private void addFacewords() {
		linear_feelword = (LinearLayout) findViewById(R.id.linerLayout_feelword_content);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_headers_recommend);
		linear_current = (LinearLayout) findViewById(R.id.linearLayout_home_currentpage);
		// 切换页面时高亮对应的页码圆点
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Only the dot at the selected page index gets the highlighted image; all the
				// others get the plain one.
				for (int i = 0; i < linear_current.getChildCount(); i++) {

					if (arg0 == i) {

						linear_current.getChildAt(i).setBackgroundDrawable(MoodSelectActivity.this.getResources().getDrawable(R.drawable.yuan2));
					} else {

						linear_current.getChildAt(i).setBackgroundDrawable(MoodSelectActivity.this.getResources().getDrawable(R.drawable.yuan1));
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

		FeelwordViewPagerAdapter adapter = new FeelwordViewPagerAdapter(this, list, AppConstants.map_feel);
		mViewPager.setAdapter(adapter);
		// One dot is added per page of five feel words.
		addCurrentPageView(list.size());
		adapter.setOnChildItemClickListener(this);
	}
	/**
	 * 添加页码圆点，每页5个情绪词
	 * 
	 * @param size 情绪词数量
	 */
	private void addCurrentPageView(int size) {
		// Rounds up to whole pages of five: 12 words give 12/5 = 2, plus 1 for the remainder, so 3
		// dots; 10 words give exactly 2.
		int currentPageSize = size % 5 == 0 ? size / 5 : (size / 5 + 1);
		for (int i = 0; i < currentPageSize; i++) {
			ImageView image = new ImageView(this);
			// The first dot starts highlighted to match page 0, which the pager shows first.
			if (i == 0) {
				image.setBackgroundDrawable(getResources().getDrawable(R.drawable.yuan2));
			} else {
				image.setBackgroundDrawable(getResources().getDrawable(R.drawable.yuan1));
			}
			linear_current.addView(image);
		}
	}
	/**
	 * 设置gifview的显示尺寸
	 */
	private void setGifView() {
		int width = getWidth();
		// The gif is shown square at a quarter of the screen width; for example, 1080 px gives 270
		// x 270.
		int gifWidth = width / 4;
		LogUtil.i("gifWidth is ==" + gifWidth);
		gifview.setShowDimension(gifWidth, gifWidth);
	}
	/**
	 * 获取屏幕宽度（像素）
	 * 
	 * @return
	 */
	private int getWidth() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;
	}

	private void initEvent() {
		sb2.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {

			// Last progress seen while dragging; it is only read when the touch ends.
			private int endProgress;

			@Override
			public void onStopTrackingTouch(VerticalSeekBar VerticalSeekBar) {
				// Snaps to the nearest multiple of 25: progress 60 gives 2.4, rounded to grade 2,
				// and both bars move to 50; progress 63 gives 2.52, grade 3, position 75.
				int grade = Math.round((float) (endProgress) / 25);
				sb1.setProgress(grade * 25);
				sb2.setProgress(grade * 25);
				// Bad moods store the grade negated, so grade 2 is saved as "-2", while
				// setSeekBarBg still receives the positive grade.
				if(moodType== 3)
				{
					AppConstants.map_feel.put("_FeelGrade", String.valueOf(grade*-1));
				}else
				{
					AppConstants.map_feel.put("_FeelGrade", String.valueOf(grade));
				}
				setSeekBarBg(grade);
			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar VerticalSeekBar) {
			}

			@Override
			public void onProgressChanged(VerticalSeekBar VerticalSeekBar, int progress, boolean fromUser) {
				endProgress = progress;
			}
		});
	}

	private void initEmoticon() {
			// Types other than 1 to 3 match no case and leave list unset; a parse failure only
			// prints its stack trace.
			switch (moodType) {
			case 1:
				try {
					list = XmlParser.parseXml(AppConstants.GOODMOOD_PATH);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					list = XmlParser.parseXml(AppConstants.MOODMEDIUM_PATH);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					list = XmlParser.parseXml(AppConstants.BADMOOD_PATH);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		try {// 压力源
			list_stress = XmlParser.parseXml(AppConstants.COMMONSTRESS_PATH);
			list_type = XmlParser.getStressList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setSeekBarBg(int grade) {
		// Feel words are shown for any grade above zero and hidden at zero or below.
		if (grade > 0) {
			if (linear_feelword.getVisibility() == View.GONE)
				linear_feelword.setVisibility(View.VISIBLE);
		}
		if (grade <= 0) {
			if (linear_feelword.getVisibility() == View.VISIBLE) linear_feelword.setVisibility(View.GONE);
		}
		// Grades 0 to 2 animate the first picture, 3 and 4 the second, and 5 or more the third;
		// the other two get the other animation.
		if (grade < 3) {
			MoodControlActivity.bgAimation(this,iv_grade1);
			MoodControlActivity.otherBgAimation(this,iv_grade2);
			MoodControlActivity.otherBgAimation(this,iv_grade3);
		} else if (grade < 5) {
			MoodControlActivity.bgAimation(this,iv_grade2);
			MoodControlActivity.otherBgAimation(this,iv_grade1);
			MoodControlActivity.otherBgAimation(this,iv_grade3);
		} else {
			MoodControlActivity.bgAimation(this,iv_grade3);
			MoodControlActivity.otherBgAimation(this,iv_grade2);
			MoodControlActivity.otherBgAimation(this,iv_grade1);
		}
		// Sets one background per grade from 0 to 5; any other value keeps the current background.
		switch (grade) {
		case 0:
			sb1.setBackgroundResource(R.drawable.wenguan7);
			break;
		case 1:
			sb1.setBackgroundResource(R.drawable.wenguan8);
			break;
		case 2:
			sb1.setBackgroundResource(R.drawable.wenguan9);
			break;
		case 3:
			sb1.setBackgroundResource(R.drawable.wenguan10);
			break;
		case 4:
			sb1.setBackgroundResource(R.drawable.wenguan11);
			break;
		case 5:
			try {
				sb1.setBackgroundResource(R.drawable.wenguan12);
			} catch (OutOfMemoryError e) {
				
			}
			break;
		}
	}

	@Override
	public void onChildItemClick(View view) {
		// Pager clicks are routed to the same handler as MovieLayout item clicks.
		this.onItemClick(view);
	}

	@Override
	public void onItemClick(View arg1) {
		TextView id = (TextView) arg1.findViewById(R.id.textView_main_gvItem_id);
		// Tapping a word that is not the current selection selects it and opens the stress panel.
		// Tapping the selected word again only removes it from map_feel, and the panel stays as it
		// is.
		if (!id.getText().toString().equals(AppConstants.map_feel.get("_FeelWordIDMark"))) {
			AppConstants.map_feel.put("_FeelWordIDMark", id.getText().toString());
			addStress();
		} else {
			AppConstants.map_feel.remove("_FeelWordIDMark");
		}

	}

	/**
	 * Lists all stress sources without filtering by type. Picking one stores its id text as
	 * _Remarks and starts commit.
	 */
	public void showStressDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.moodstress_dialog_layout, null);
		ListView lv = (ListView) view.findViewById(R.id.listView_moodstress_dialog_stress);
		lv.setAdapter(new DialogLVAdapter(this, list_stress, null));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				TextView tv = (TextView) arg1.findViewById(R.id.textView_dialog_inflateView_id);
				String remark = tv.getText().toString();
				AppConstants.map_feel.put("_Remarks", remark);
				mMessageDialog.dismiss();
				showProgressDialog();
				commit();
			}
		});
		ImageView iv = (ImageView) view.findViewById(R.id.imageView_moodstress_dialog_cancel);
		iv.setOnClickListener(this);
		mMessageDialog = new MessageDialog(this, view);
		mMessageDialog.setCancelable(false);
		mMessageDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the stress dialog's cancel picture is routed here.
		case R.id.imageView_moodstress_dialog_cancel:
			mMessageDialog.dismiss();
			Log.i("tag", "imageView_moodstress_dialog_cancel");
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.removeListItem(this);
		// The reference is only cleared if it still points at this activity, so a newer instance
		// created before this one is destroyed keeps its reference.
		if (instance == this) instance = null;
		// map_feel is a shared static map; clearing it stops this entry's choices from carrying
		// over into the next one.
		AppConstants.map_feel.clear();
		System.gc();
		System.gc();
	}
	public void saveLocation( int state )
	{
		UserInfoSPUtil sp = new UserInfoSPUtil(this);
		// Every field is read from map_feel by key, and _CreateTime fills both time arguments.
		// state is 1 after a successful upload, or 0 when the upload failed or there was no
		// network.
		FeelVo feelVo = new FeelVo(sp.getUserId(), AppConstants.map_feel.get("_FeelGrade"), AppConstants.map_feel.get("MoodType"), AppConstants.map_feel.get("_FeelComment"), AppConstants.map_feel.get("_EventIDMark"), AppConstants.map_feel.get("_Remarks"), AppConstants.map_feel.get("_FeelWordIDMark"), AppConstants.map_feel.get("_CreateTime"), AppConstants.map_feel.get("_CreateTime"),state);
		new MoodControlDBUtil(this);
		// Adds the record, then updates the last-feel entry with the same FeelVo.
		new MoodControlDBUtil(this).addFeel(feelVo);
		new MoodControlDBUtil(this).updateFeelOfLast(feelVo);
	}

	/**
	 * Created on the main thread, so handleMessage runs there and can touch dialogs and start
	 * activities for messages sent from the upload thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd != null && pd.isShowing()) pd.dismiss();
			// Reopens the commit gate whatever the outcome.
			isCommiting = true;
			switch (msg.what) {
			case 1:
				// what 1 means the upload failed: the entry is kept locally with state 0, and the
				// user is told it will be sent later.
				saveLocation(0);
				saveFalse("发布失败，已将情绪记录存储在本地，稍后自动为您提交");
				break;
			case 2:
				// what 2 means the upload succeeded: result holds the feel id, which is passed on
				// to the analysis screen along with the original source flag.
				saveLocation(1);
					Intent intent = new Intent(MoodSelectActivity.this, FeelAnalyseActivity.class);
					intent.putExtra("feelId", result);// 把feelid传递到FeelAnalyseActivity
					intent.putExtra("fromResourse", flag);
					startActivity(intent);
					finish();
				break;
			}
		}

	};

	public void showProgressDialog() {
		// One ProgressDialog is created lazily and reused. The later setCancelable(true) overrides
		// the earlier false, so the back key can close it.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCancelable(false);
			pd.setMessage("正在发布，请稍等……");
			pd.setCancelable(true);
		}
		pd.show();
	}

	public void commit() {
		if (NetDetector.isNetworkAvailable(this)) {
			if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
			showProgressDialog();
			// Skipped while an earlier upload thread has not yet reported, though the progress
			// dialog is still shown.
			if (isCommiting) {
				isCommiting = false;
				new Thread() {
					@Override
					public void run() {
						result = new FeelSave(MoodSelectActivity.this).saveMood();
						// A server answer of "0" and a null result both count as failure; any
						// other value is taken as the new feel id.
						if ("0".equals(result)) {
							handler.sendEmptyMessage(1);// 保存在服务器上失败
						} else if (result != null) {
							// HomeActivity is notified directly from the upload thread, before the
							// handler message is sent.
							if(HomeActivity.getInstance()!=null)
							{
								HomeActivity.getInstance().onMoodUpdate();
							}
							handler.sendEmptyMessage(2);
						} else {
							handler.sendEmptyMessage(1);// 保存在服务器上失败
						}
					};
				}.start();
			}

		} else {
			// Without a network the entry is stored with state 0 and the server is not contacted.
			if (pd != null && pd.isShowing()) pd.dismiss();
			saveLocation(0);
			saveFalse("当前无网络，已将情绪记录存储在本地，稍后自动为您提交");
		}
	}

	/**
	 * Sharing opens ShareFeelActivity with the feel id, while declining opens FeelAnalyseActivity
	 * without it. Both return RESULT_OK with the launching intent and finish.
	 */
	public void saveSuccess() {
		mMessageDialog = new MessageDialog(this);
		mMessageDialog.setMessage("今日心情已经记录完毕，是否将心情分享给他人?");
		mMessageDialog.setOkButtonInfo("分享");
		mMessageDialog.setCancelButtonInfo("不分享");
		mMessageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMessageDialog.dismiss();
				Intent intent = new Intent(MoodSelectActivity.this, ShareFeelActivity.class);
				intent.putExtra("feelId", result);// 把feelid传递到ShareFeelActivity
				startActivity(intent);
				Intent intent2 = getIntent();
				MoodSelectActivity.this.setResult(Activity.RESULT_OK, intent2);
				finish();
			}
		});
		mMessageDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMessageDialog.dismiss();
				Intent intent2 = new Intent(MoodSelectActivity.this,FeelAnalyseActivity.class);

				startActivity(intent2);
				Intent intent = getIntent();
				MoodSelectActivity.this.setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		mMessageDialog.setCancelable(false);
		mMessageDialog.show();

	}

	/**
	 * One-button notice whose OK button finishes the activity; the dialog cannot be cancelled any
	 * other way.
	 */
	public void saveFalse(String message) {
		mMessageDialog = new MessageDialog(this);
		mMessageDialog.setMessage(message);
		mMessageDialog.setOkButtonInfo("确定");
		mMessageDialog.getCancelButton().setVisibility(View.GONE);
		mMessageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMessageDialog.setCancelable(false);
		mMessageDialog.show();

	}

	private void addStress() {
		// The panel is built once. While linear_stress is non-null, later feel-word picks change
		// nothing here; the cancel button sets it back to null, so the next pick rebuilds it.
		if (linear_stress == null) {
			List<XmlVo> list = new ArrayList<XmlVo>();
			for (int i = 0; list_stress != null && i < list_stress.size(); i++) {
				// Keeps stress sources whose type id equals the mood type as text; for example,
				// moodType 3 keeps items with type id "3".
				if (String.valueOf(moodType).equals(list_stress.get(i).getTypeId())) {
					list.add(list_stress.get(i));
				}
			}
			linear_stress = (LinearLayout) findViewById(R.id.linearLayout_moodselect_stress);
			// The empty click listener makes the panel take taps, so they do not reach views
			// beneath it.
			linear_stress.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			View view = getLayoutInflater().inflate(R.layout.moodselect_event_expandablelist_layout, null);
			ImageButton ib_cancel = (ImageButton) view.findViewById(R.id.imageButton_moodselect_event_cancel);
			ib_cancel.setOnClickListener(new View.OnClickListener() {
				

				@Override
				public void onClick(View v) {
					linear_stress.removeAllViews();
					linear_stress.setVisibility(View.GONE);
					linear_stress = null;
				}
			});
			elv = (ExpandableListView) view.findViewById(R.id.expandableListView_moodselect_event);
			elv.setGroupIndicator(null);// 设置展开按钮为空，则没有自带箭头
			// Groups come from list_type and children from the filtered list, and the adapter also
			// gets the time string.
			final MoodSelectELVAdapter adapter = new MoodSelectELVAdapter(this, list_type, list, timeS);
			elv.setAdapter(adapter);
			elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					ImageView icon = (ImageView) v.findViewById(R.id.imageView_expandable_group_icon);
					if (parent.isGroupExpanded(groupPosition)) {
						icon.setImageResource(R.drawable.tanan_2);
					} else {
						icon.setImageResource(R.drawable.tanan_1);
					}
					return false;
				}
			});
			elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

				@Override
				public void onGroupExpand(int groupPosition) {
					// Collapses every other open group, so at most one group is expanded at a
					// time.
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						if (i != groupPosition) {
							if (elv.isGroupExpanded(i)) {
								elv.collapseGroup(i);
							}
						}
					}
				}
			});
			linear_stress.addView(view);
			linear_stress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 以对话框形式显示当前情绪类型的压力源列表
	 * 
	 * @param type
	 */
	public void showStressDialog(int type) {
		// Builds the same filtered list and handlers as addStress, but inside a Dialog that is
		// rebuilt on every call; the filter uses moodType.
		List<XmlVo> list = new ArrayList<XmlVo>();
		for (int i = 0; list_stress != null && i < list_stress.size(); i++) {
			if (String.valueOf(moodType).equals(list_stress.get(i).getTypeId())) {
				list.add(list_stress.get(i));
			}
		}
		
		mDialog = new Dialog(this, R.style.Theme_dialog);
		View view = getLayoutInflater().inflate(R.layout.moodselect_event_expandablelist_layout, null);
		ImageButton ib_cancel = (ImageButton) view.findViewById(R.id.imageButton_moodselect_event_cancel);
		ib_cancel.setOnClickListener(new View.OnClickListener() {
			
		

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		elv = (ExpandableListView) view.findViewById(R.id.expandableListView_moodselect_event);
		elv.setGroupIndicator(null);// 设置展开按钮为空，则没有自带箭头
		final MoodSelectELVAdapter adapter = new MoodSelectELVAdapter(this, list_type, list, timeS);
		elv.setAdapter(adapter);
		elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				ImageView icon = (ImageView) v.findViewById(R.id.imageView_expandable_group_icon);
				if (parent.isGroupExpanded(groupPosition)) {
					icon.setImageResource(R.drawable.tanan_2);
				} else {
					icon.setImageResource(R.drawable.tanan_1);
				}
				return false;
			}
		});
		elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (i != groupPosition) {
						if (elv.isGroupExpanded(i)) {
							elv.collapseGroup(i);
						}
					}
				}
			}
		});
		// The window's own attributes, with the width set to fill the parent, serve as the layout
		// params for the content view.
		ViewGroup.LayoutParams params = mDialog.getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
	
		mDialog.getWindow().getAttributes().horizontalWeight = 1;
		mDialog.setContentView(view, params);
		mDialog.show();
	}
	public static MoodSelectActivity getInstance()
	{
		return instance;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 1 that comes back as RESULT_OK closes this screen as well.
		if(requestCode==1 && resultCode==RESULT_OK)
		{
			finish();
		}
	}
}
