/*
 * Shows a user's mood track as a chart, either for one day or for one calendar month, with data
 * fetched through FeelSave. getFeelTrack runs the fetch on a worker thread, stores the result in
 * mList and posts FEELTRACK to mHandler. On the main thread, the handler reports a failed or empty
 * result, or calls drawPath, which turns each record into a day-of-month label and a grade for
 * FeelPathView. Before a one-day fetch, the month list is copied into mList_Month so the back
 * button can redraw the month instead of closing.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.FeelShareVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.FeelSave;
import com.fenvirex.ui.view.FeelPathView;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.NetDetector;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 情绪轨迹页
 */
public class FeelPathActivity extends Activity {

	/**
	 * Latest fetch result. The worker thread writes it and the main thread reads it after
	 * FEELTRACK arrives; it is null when the fetch failed.
	 */
	private List<FeelShareVo> mList;
	private FeelSave mFeelSave;
	protected boolean isInit = true;
	protected static final int FEELTRACK = 0;
	private ProgressDialog pd;
	/**
	 * Copy of the month list taken just before a one-day fetch, restored by the back button.
	 */
	private List<FeelShareVo> mList_Month;
	/**
	 * Chart labels and grades, rebuilt by drawPath with one index-aligned entry per record.
	 */
	private String[] mXData;
	private int[] mYData;
	/** 月轨迹 */
	public static final int ISMONTH = 2;
	/** 日轨迹 */
	public static final int ISDAY = 1;
	/** 轨迹的跳转参数 */
	public static final String TIME = "PATH_TIME";
	/**
	 * Set in initParameter to the most recently created instance.
	 */
	public static FeelPathActivity instance;
	/**
	 * True when the last request had equal start and end dates.
	 */
	public boolean isDayPath;
	private Button btn_home;
	private TextView tv_title;
	private ImageButton ib_back;
	private LinearLayout linear_time;
	private FeelPathView pw;
	private RelativeLayout relative_time;//选择时间按钮
	private TextView tv_date;
	/**
	 * Month in yyyy-MM form. The picker updates it, but it reaches tv_date only when a fetch
	 * returns.
	 */
	private String displayTime;
	private Calendar calendar;
	private LinearLayout linear_isday;
	private TextView tv_Day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feelpath_layout);
		initParameter();
		initEvent();
		Intent intent = getIntent();
		String nowTime = DateUtil.getDate("yyyy-MM-dd");
		// A missing extra defaults to SELECTTIME (0), so any value other than ISDAY, ISMONTH
		// included, opens the current month.
		if (intent.getIntExtra(TIME, SELECTTIME)==ISDAY) {
			getFeelTrack(nowTime,nowTime);
			linear_isday.setVisibility(View.VISIBLE);
			linear_time.setVisibility(View.INVISIBLE);
			tv_Day.setText(nowTime);
		}else {
			getFeelTrack(DateUtil.getDate("yyyy-MM")+"-01",nowTime);
		}
	}

	public void getFeelTrack(final String startDate,final String endDate) {
		if (mFeelSave==null) {
			mFeelSave  = new FeelSave(FeelPathActivity.this);
		}
		if(!NetDetector.isNetworkAvailable(FeelPathActivity.this)){
			Toast.makeText(FeelPathActivity.this, "当前没有网络，无法获得数据！", 1).show();
		}else{
			showProgressDialog();
			// mList still holds the previous result here because the worker has not yet
			// overwritten it. The snapshot is taken only if an earlier fetch left a list.
			if (startDate.equals(endDate)) {
				isDayPath = true;
				if (mList!=null) {
					if (mList_Month==null) {
						mList_Month = new ArrayList<FeelShareVo>();
					}
					mList_Month.clear();
					mList_Month.addAll(mList);
				}
			}else {
				pw.setFromUser(false);
				isDayPath = false;
			}
			
			// There is no locking; the FEELTRACK message hands mList over to the main thread.
			new Thread(){

				@Override
				public void run() {
					
					mList = mFeelSave.getFeelTrack(startDate, endDate);
					mHandler.sendEmptyMessage(FEELTRACK);
					
					
				}
				
			}.start();
		}
	}
	
	protected void drawPath(List<FeelShareVo> mList) {

		if(isDayPath){//日轨迹
			linear_isday.setVisibility(View.VISIBLE);
			linear_time.setVisibility(View.INVISIBLE);
			// Reads the first record through the field, not the parameter; on a day path they are
			// the same list. The handler calls this only for a non-empty list.
			String str = DateUtil.strParesToStr(getList().get(0).
			getCreateTime(),"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
			tv_Day.setText(str);
		}else{
			pw.setFromUser(false);
			linear_time.setVisibility(View.VISIBLE);
			linear_isday.setVisibility(View.INVISIBLE);
		}
		// A createTime with day 07 yields the label "07". feelGrade must be an integer string, or
		// parseInt throws. If the date fails to parse, that label stays null.
		mXData = new String[mList.size()];
		mYData = new int[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			mYData[i] = Integer.parseInt(mList.get(i).getFeelGrade());
			String createTime = mList.get(i).getCreateTime();
			try {
				Date date = DateUtil.parseToDate(createTime, "yyyy-MM-dd HH:mm:ss");
				mXData[i] = DateUtil.parseToString(date, "dd");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (mList.size()>0) {
			pw.setXDisplay(mXData);
			pw.setYDate(mYData);
		}
	}

	private void initParameter() {
		instance = this;
		btn_home = (Button)findViewById(R.id.button_moodcontrol_menu);
		btn_home.setVisibility(View.INVISIBLE);
		btn_home.setText("情绪管理");
		ib_back = (ImageButton) findViewById(R.id.imageButton_moodcontrol_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setFocusable(true);
		linear_time = (LinearLayout) findViewById(R.id.linearLayout_feelpath_timetitle);
		linear_isday = (LinearLayout) findViewById(R.id.linearLayout_feelpath_timetitle_isday);
		tv_Day = (TextView) findViewById(R.id.textView_feelpath_isday_time);
		relative_time = (RelativeLayout) findViewById(R.id.linearLayout_feelPath_selectTime);
		tv_date = (TextView) findViewById(R.id.textView_feelPath_date);
		displayTime = DateUtil.getDate("yyyy-MM");
		pw = (FeelPathView) findViewById(R.id.pathView_feelpath_path);
		tv_title = (TextView) findViewById(R.id.textView_moodcontrol_title);
		tv_title.setText("心情轨迹");
	}
	private void initEvent() {
		tv_date.setText(displayTime);
		ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A day view opened from a month view restores and redraws the month. A day view
				// opened directly has no snapshot, so it closes, as the month view does.
				if (isDayPath) {
					if (mList_Month!=null) {
						if (mList==null) {
							mList = new ArrayList<FeelShareVo>();
						}
						mList.clear();
						mList.addAll(mList_Month);
						isDayPath = false;
						drawPath(mList_Month);
					}else {
						FeelPathActivity.this.finish();
					}
				}else {
					FeelPathActivity.this.finish();
				}
			}
		});
		btn_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes both this screen and the analysis screen, if that one is still alive.
				FeelPathActivity.this.finish();
				if (FeelAnalyseActivity.getInstance()!=null) {
					FeelAnalyseActivity.getInstance().finish();
				} 
			}
		});
		relative_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(SELECTTIME);
			}
		});
		
	}
	/** 时间对话框 */
	protected static final int SELECTTIME =0;
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case SELECTTIME:
			// tv_date holds yyyy-MM, so split[1] is a 1-based month and is lowered by one for the
			// picker's 0-based month. Managed dialogs are built once per id, so later openings
			// keep the picker's previous state.
			String date = tv_date.getText().toString();
			String[] split = date.split("-");
			calendar = Calendar.getInstance();
		    dialog =new DatePickerDialog(FeelPathActivity.this, new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, monthOfYear);
					calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					// Only year and month matter. Comparing the first day of that month with now
					// rejects future months but allows the current one.
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					Date date = calendar.getTime();
					long time = date.getTime();
					long time2 = new Date().getTime();
					if (time>time2) {
						Toast.makeText(FeelPathActivity.this, "您只能查看以往的情绪轨迹！",0).show();
					}else{
						String string =DateUtil.parseToString(calendar.getTime(),"yyyy-MM-dd");
						// roll does not carry into the month, so day 1 rolled back by one becomes
						// the last day of the same month, for example 30 in a 30-day month.
						calendar.roll(Calendar.DATE, -1);
						String string2 = DateUtil.parseToString(calendar.getTime(), "yyyy-MM-dd");
						getFeelTrack(string, string2);
						// Set before the result arrives, and the handler then copies it into
						// tv_date.
						displayTime = DateUtil.parseToString(calendar.getTime(),"yyyy-MM");
					}		
				}
			},Integer.parseInt(split[0]),Integer.parseInt(split[1])-1,1);
			System.out.println("displayTime="+displayTime);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * One dialog is reused across fetches, and the handler dismisses it.
	 */
	public void showProgressDialog(){
		if(pd == null){
			pd = new ProgressDialog(FeelPathActivity.this);
			pd.setMessage("正在加载，请等待...");
		}
		pd.show();
	}
	/**
	 * Created while the Activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FEELTRACK:
				if (mList==null) {
					Toast.makeText(FeelPathActivity.this, 
							"获取数据失败，网络连接超时！", 0).show();
				}else if(mList.size()==0){
					Toast.makeText(FeelPathActivity.this, 
							"对不起，您所选日期无情绪记录数据！",1).show();
					tv_date.setText(displayTime);
				}else{
					drawPath(mList);
					tv_date.setText(displayTime);
					relative_time.requestFocus();//获取焦点
				}
				break;
			}
			// pd exists here because getFeelTrack shows it before starting the worker.
			if(pd.isShowing()){
				pd.dismiss();
			}
		};
	};
	
	/**
	 * Returns the live list, not a copy; drawPath depends on it.
	 */
	public List<FeelShareVo> getList() {
		return mList;
	}

	public boolean isDayPath() {
		return isDayPath;
	}

	public void setIsDayPath(boolean isDayPath) {
		this.isDayPath = isDayPath;
	}
}
