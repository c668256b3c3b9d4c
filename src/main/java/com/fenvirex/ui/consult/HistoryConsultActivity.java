/*
 * Lists the user's past consultation topics with pull-to-refresh paging and an edit mode for
 * deleting. Network calls run on plain threads and post their raw string results to the handler,
 * which updates questionList and the adapter on the UI thread. A header refresh (what QUESTION)
 * requests from tomorrow's time and replaces the list. A footer refresh (QUESTION_PULL_REFRESH)
 * uses the last item's update time as the cursor and appends. Deletions go through
 * updateConsultTopic, and the item is removed only when the server answers "1".
 */
package com.fenvirex.ui.consult;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.ConsultVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Consult;
import com.fenvirex.ui.adapter.HistoryLVAdapter;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryConsultActivity extends Activity implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{
	HistoryLVAdapter adapter;
	private ListView mListView;
	private List<ConsultVo> questionList;
	/**
	 * Both codes serve as the message what value, and getQuestionList uses them to decide which
	 * refresh indicator to complete.
	 */
	protected static final int QUESTION = 1;
	protected static final int QUESTION_PULL_REFRESH = 3;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Overwritten from UNIT_SIZE in init, so UNIT_SIZE decides how many records each request asks
	 * for.
	 */
	private String pageSize = "10";
	/**
	 * Set in onCreate, so it points to the most recently created instance of this screen.
	 */
	public static HistoryConsultActivity instance;
	public static final int UNIT_SIZE = 10;
	/**
	 * True while delete icons are hidden; the title's right button flips it and sets every item's
	 * delete flag to match.
	 */
	boolean isEdite = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.consult_record_layout);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		instance = this;
		titleManager();
		init();
		// onCreate starts a header refresh, so the first page loads through the same path as a
		// manual pull.
		mPullToRefreshView.startHeaderRefresh();
	}
	
	public static HistoryConsultActivity getInstance(){
		return instance;
	}
	private void titleManager() {
		Button left = (Button)findViewById(R.id.btn_title_lift); 
		left.setVisibility(View.INVISIBLE);
		TextView tv_title = (TextView) findViewById(R.id.tv_title_content);
		tv_title.setText(getResources().getString(R.string.consult_records));
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
		ImageButton ibtn_right = (ImageButton) findViewById(R.id.ib_title_right);
		Button btn_left = (Button) findViewById(R.id.btn_title_lift);
		Button btn_right = (Button) findViewById(R.id.btn_title_right);

		ibtn_left.setVisibility(View.VISIBLE);
		ibtn_right.setVisibility(View.VISIBLE);
		btn_left.setVisibility(View.GONE);
		btn_right.setVisibility(View.GONE);

		ibtn_left.setOnClickListener(this);
		ibtn_right.setOnClickListener(this);
	}
	
	private void init() {
		mListView = (ListView) findViewById(R.id.lv_consult_record);
		questionList = new ArrayList<ConsultVo>();
		adapter = new HistoryLVAdapter(this, questionList);
		mListView.setAdapter(adapter);
		pageSize = String.valueOf(UNIT_SIZE);
		// Tapping a row opens the detail screen and passes the topic's name, type, id and state
		// from questionList at that position.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(HistoryConsultActivity.this, HistoryConsultDetail2.class);
				intent.putExtra("topName", questionList.get(position).getTopicName());
				intent.putExtra("consultTypeID",questionList.get(position).getConsultTypeID());
				intent.putExtra("consultTypeName",questionList.get(position).getConsultTypeName());
				intent.putExtra("topicID", questionList.get(position).getTopicID());
				intent.putExtra("stateID", questionList.get(position).getStateID());
				startActivity(intent);				
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent when the list request returns an empty result or the update call returns null,
			// so both refresh indicators are stopped, since either one may be running.
			case -1:
				Toast.makeText(HistoryConsultActivity.this, "获取数据失败，网络连接超时！", Toast.LENGTH_SHORT).show();
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case 0:
				Toast.makeText(HistoryConsultActivity.this, "操作失败，请重新操作！", Toast.LENGTH_SHORT).show();
				break;
			case QUESTION:
				String result = (String) msg.obj;
				// A "0" result shows the no-records toast but is still parsed; only a non-empty
				// parsed list replaces the current rows, so a null or empty parse keeps what was
				// shown.
				if ("0".equals(result)) {
					Toast.makeText(HistoryConsultActivity.this, "对不起，您还没有以往咨询记录！", Toast.LENGTH_SHORT).show();
				}
				List<ConsultVo> list = Consult.getConsultList(result);
				if (list == null) {
					Toast.makeText(HistoryConsultActivity.this, "对不起，您还没有以往咨询记录！", Toast.LENGTH_SHORT).show();
				} else if (list.size() == 0) {
					Toast.makeText(HistoryConsultActivity.this, "对不起，您还没有以往咨询记录！", Toast.LENGTH_SHORT).show();
				} else {
					questionList.clear();
					questionList.addAll(list);
					adapter.notifyDataSetChanged();
				}
				mPullToRefreshView.onHeaderRefreshComplete();	
				mListView.requestFocus();
				break;
			case 2:
				Toast.makeText(HistoryConsultActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
				// msg.obj is an Object, so this calls List.remove(Object) and drops the first
				// element equal to the ConsultVo sent by updateConsultTopic.
				questionList.remove(msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case QUESTION_PULL_REFRESH:
				String result2 = (String) msg.obj;
				if ("0".equals(result2)) {
					Toast.makeText(HistoryConsultActivity.this, "对不起，您还没有以往咨询记录！", Toast.LENGTH_SHORT).show();
				}
				List<ConsultVo> list2 = Consult.getConsultList(result2);
				if (list2 == null) {
					Toast.makeText(HistoryConsultActivity.this, "获取数据失败，网络连接超时！", Toast.LENGTH_SHORT).show();
				} else if (list2.size() == 0) {
					Toast.makeText(HistoryConsultActivity.this, "对不起，刷新失败！", Toast.LENGTH_SHORT).show();
				} else {
					// Footer results are appended, and then the delete flag is cleared on every
					// item, including the old ones.
					questionList.addAll(list2);
					adapter.notifyDataSetChanged();
				}
				setListViewDeleteVisible(false);
				mPullToRefreshView.onFooterRefreshComplete();
				mListView.requestFocus();
				break;
			case 4:
				Toast.makeText(HistoryConsultActivity.this, "无更多数据！", Toast.LENGTH_SHORT).show();
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	
	//根据条件进行查询
	private void getQuestionList(final int refreshState,final String updateTime) {
		// Without a network no thread is started, and the matching indicator is stopped here; any
		// refreshState other than QUESTION completes the footer.
		if (!Network.isNetworkAvailable(this)) {
			Toast.makeText(HistoryConsultActivity.this, "当前没有网络，无法获得数据！", Toast.LENGTH_SHORT).show();
			if (refreshState == QUESTION) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		} else {
			new Thread() {
				@Override
				public void run() {
					Consult consult = new Consult(HistoryConsultActivity.this);
					String result = consult.getConsultTopicList(updateTime,pageSize);
					// A null or empty response is sent as -1; otherwise the raw string is sent
					// with what set to the caller's refreshState, so the handler knows whether to
					// replace or append.
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(-1);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = refreshState;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}
	
	public void updateConsultTopic(final ConsultVo consultVo){
		if (!Network.isNetworkAvailable(this)) {
			Toast.makeText(HistoryConsultActivity.this, "当前没有网络，无法获得数据！", Toast.LENGTH_SHORT).show();
		} else {
			new Thread() {
				@Override
				public void run() {
					Consult consult = new Consult(HistoryConsultActivity.this);
					String result = consult.updateConsultTopic(consultVo.getTopicID(),"1");
					// Result handling: null maps to -1 and "0" maps to 0, and "1" sends code 2
					// with the item; any other string sends no message.
					if (result == null) {
						handler.sendEmptyMessage(-1);
					}else if("0".equals(result)) {
						handler.sendEmptyMessage(0);
					}else if("1".equals(result)) {
						// The item is removed on the UI thread when the posted message is
						// handled.
						handler.obtainMessage(2, consultVo).sendToTarget();
					}
				}
			}.start();
		}		
	}
	
	//时间加一小时后转为字符串
	public String getPreDateStr(Date currentTime) {
		 // Calendar is lenient by default, so hour + 1 rolls over: 23:30 on one day becomes 00:30
		 // on the next day.
		 Calendar calendar = Calendar.getInstance();
		 calendar.setTime(currentTime);
		 int hour = calendar.get(Calendar.HOUR_OF_DAY);
		 calendar.set(Calendar.HOUR_OF_DAY, hour + 1);
		 Date date = calendar.getTime();
		 new DateUtil();
		 return DateUtil.parseToString(date, "yyyy-MM-dd HH:mm:ss");		 
	}
	
	public void setListViewDeleteVisible(boolean isVisible){
		for (int i = 0; i < questionList.size(); i++) {
			questionList.get(i).setItemDeleteVisible(isVisible);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_title_left:
			finish();	    
			break;
		case R.id.ib_title_right:
			if(isEdite){
				setListViewDeleteVisible(true);
				isEdite = false;
			}else{
				setListViewDeleteVisible(false);
				isEdite = true;
			}
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The request pages from the last row's update time; with 10 rows, row 10's time is sent.
		// An empty list has no cursor, so the footer is just closed.
		if(questionList != null && questionList.size() > 0){
			getQuestionList(QUESTION_PULL_REFRESH,questionList.get(questionList.size() - 1).getUpdateTime());
		} else {
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Tomorrow's time is passed as the cursor instead of an item's time, and the reply goes
		// through the QUESTION case, which replaces the list.
		getQuestionList(QUESTION,DateUtil.geTtomorrowTime());
	}
	
}
