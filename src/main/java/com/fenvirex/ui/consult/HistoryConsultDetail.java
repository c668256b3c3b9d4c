/*
 * Activity that shows the history of one health consultation. onCreate sets the layout, adjusts
 * the shared title bar, binds the views and then checks the network before starting a background
 * thread. mHandler runs on the main thread and turns message codes into UI changes: it clears the
 * input, shows toasts, fills the list header with title and questionTypeName, and marks the
 * consultation as ended while setting AppConstants.stateFlag. The handler reads views bound in
 * init(), so init() must run before any message arrives.
 */
package com.fenvirex.ui.consult;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.ConsultVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Consult;
import com.fenvirex.ui.adapter.HistoryCunsultDetailLVAdapter;
import com.fenvirex.util.Network;

import java.util.List;

/**
 * @category 健康资讯历史数据记录
 */
public class HistoryConsultDetail extends Activity implements View.OnClickListener {
	/**
	 * Message codes matched in mHandler's switch; -1 is also handled there, for a connection
	 * timeout.
	 */
	protected static final int SEND_FAIL = 1;
	protected static final int SEND_SUCCESS = 2;
	protected static final int QUESTION_MORE = 3;
	protected static final int END_FAIL = 4;
	protected static final int END_SUCCESS = 5;
	protected static final int ONTOUCH_UP = 6;
	public static final int UNIT_SIZE = 3;
	private String questionId;
	private List<ConsultVo> moreQuestionList;
	private LinearLayout ll_consult_content_new;
	private EditText et_consult_content_new;
	private Button btn_consult_send;
	private TextView tv_consult_record_end;
	private View headView;
	private TextView tv_consult_theme;
	private TextView tv_consult_type;
	private Button btn_back;
	private ListView mListView;
	private Consult mConsult;
	private boolean flag = true;
	private String questionTypeName;
	private String title;
	private View mFootView;
	private LinearLayout ll_temp;
	private Bundle mBundle;
	private String newConsultContent;
	private String result;
	private String isOver;
	/**
	 * Derived from UNIT_SIZE: 3 - 1 = 2.
	 */
	private int mLastItemViewIndex = UNIT_SIZE - 1;

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch views even when messages come from a worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// There is no break here, so after clearing the input and showing the toast this case
			// goes on into the QUESTION_MORE branch.
			case SEND_SUCCESS:
				et_consult_content_new.setText("");
				Toast.makeText(HistoryConsultDetail.this, "发送成功！",
						Toast.LENGTH_SHORT).show();
			case QUESTION_MORE:
				// A null list is reported as a network timeout, and an empty list as having no
				// earlier records.
				if (moreQuestionList == null) {
					Toast.makeText(HistoryConsultDetail.this,
							"获取数据失败，网络连接超时！", Toast.LENGTH_SHORT).show();
				} else if (moreQuestionList.size() == 0) {
					Toast.makeText(HistoryConsultDetail.this,
							"对不起，您还没有以往咨询记录！", Toast.LENGTH_SHORT).show();
				} else {
					tv_consult_theme.setText(title);
					tv_consult_type.setText(questionTypeName);
					// The count check keeps headView from being added a second time when
					// QUESTION_MORE or SEND_SUCCESS arrives again; false makes the header not
					// selectable.
					if (mListView.getHeaderViewsCount() == 0) {
						mListView.addHeaderView(headView, null, false);
					}
				}
				break;
			case END_FAIL:
				// A duration of 0 is the value of Toast.LENGTH_SHORT.
				Toast.makeText(HistoryConsultDetail.this, "网络连接错误或者其他原因导致提交失败！",
						0).show();
				break;
			case END_SUCCESS:
				Toast.makeText(HistoryConsultDetail.this, "此主题咨询已结束", 0).show();
				tv_consult_record_end.setText("已结束");
				// Once ended, the end label stops taking clicks, and ll_temp is hidden while still
				// keeping its space in the layout.
				tv_consult_record_end.setClickable(false);
				mListView.setPadding(0, 0, 0, 10);
				ll_temp.setVisibility(View.INVISIBLE);
				// Shared static flag in AppConstants, set true once this consultation has ended.
				AppConstants.stateFlag = true;
				break;
			case -1:
				Toast.makeText(HistoryConsultDetail.this, "连接超时，请连接网络！",
						Toast.LENGTH_SHORT).show();
				break;
			case ONTOUCH_UP:
				// animation_1 has fillAfter set, so the label keeps the animation's final state.
				tv_consult_record_end.startAnimation(animation_1);
				break;
			default:
				break;
			}
		}
	};
	private Animation animation_1;
	private Animation animation_2;
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.consult_newconsult_detail_layout);
		// Both helpers call findViewById, so they must follow setContentView; getQuestionMore runs
		// last so the views exist before any handler message.
		titleManager();
		init();
		getQuestionMore();
	}

	/**
	 * @category 对自定义标题进行设置
	 */
	private void titleManager() {
		// The same btn_title_lift view is hidden here but made visible again as the back button in
		// init().
		Button btn_lift = (Button) findViewById(R.id.btn_title_lift);
		btn_lift.setVisibility(View.INVISIBLE);
		TextView tv_title = (TextView) findViewById(R.id.tv_title_content);
		tv_title.setText(getResources().getString(R.string.consult));
		Button btn_menu = (Button) findViewById(R.id.btn_title_right);
		btn_menu.setVisibility(View.INVISIBLE);
	}

	/**
	 * @category 初始化所有控件
	 */
	protected void init() {

		ll_consult_content_new = (LinearLayout) findViewById(R.id.ll_consult_content_new);
		ll_temp = (LinearLayout) findViewById(R.id.ll_temp);
		et_consult_content_new = (EditText) findViewById(R.id.et_consult_content_new);
		btn_consult_send = (Button) findViewById(R.id.btn_consult_content_send);
		tv_consult_record_end = (TextView) findViewById(R.id.tv_consult_record_end);

		// Inflated with no parent; it is attached to the list as a header only in the
		// QUESTION_MORE branch.
		headView = getLayoutInflater().inflate(R.layout.consult_record_info_head,
				null);
		tv_consult_theme = (TextView) headView.findViewById(R.id.tv_consult_theme);
		tv_consult_type = (TextView) headView.findViewById(R.id.tv_consult_type);

		mListView = (ListView) findViewById(R.id.lv_newconsult_info);
		mListView.setAdapter(new HistoryCunsultDetailLVAdapter(this, moreQuestionList));

		animation_1 = AnimationUtils.loadAnimation(this, R.anim.consult_alpha_1);
		animation_1.setFillAfter(true);
		animation_2 = AnimationUtils.loadAnimation(this, R.anim.consult_alpha_2);
		animation_2.setFillAfter(true);
		btn_back = (Button) findViewById(R.id.btn_title_lift);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);

	}

	/**
	 * @category 获取历史咨询记录数据
	 */
	protected void getQuestionMore() {
		// Consult is created only on the first call and reused on later calls.
		if (mConsult == null) {
			mConsult = new Consult(this);
		}
		// With no network, the user only sees a toast and no thread is started.
		if (!Network.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前没有网络，无法获得数据！", Toast.LENGTH_SHORT).show();
		} else {
			new Thread() {
				@Override
				public void run() {

				}

			}.start();

		}

	}

	@Override
	public void onClick(View v) {
	}

}
