/*
 * Lets the user pick a consultation type from a list fetched from the server, enter a theme, and
 * hand both to a detail screen. onCreate shows a blocking wait dialog and calls
 * getConsultTypeList, whose background thread posts its result to the handler; the handler stores
 * the list and then closes the dialog after every message. Tapping the type row opens a popup list
 * over a dimmed background. Picking an item writes the type name into tv_consult_type and its ID
 * into that view's tag, which commit reads back later. Text watchers cap the theme at 15
 * characters and the content at 300.
 */
package com.fenvirex.ui.consult;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.ConsultVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Consult;
import com.fenvirex.ui.adapter.PopupAdapter;
import com.fenvirex.ui.view.MessageDialog;
import com.fenvirex.util.Network;

import java.util.List;

public class NewConsultActivity extends Activity implements OnClickListener,OnItemClickListener{
	/**
	 * Written by the background thread and read on the main thread. It stays null until a fetch
	 * succeeds, and the type popup opens only when it is non-null and non-empty.
	 */
	private List<ConsultVo> questionTypeList;
	private LinearLayout ll_consult_type,ll_popup_background;
	private Button btn_consult_commit;
	private TextView tv_consult_type;
	private EditText et_consult_theme,et_consult_content;
	//弹出窗口相关
	private View popupView;
	private PopupWindow mPopupWindow;
	private PopupAdapter popAdapter;
	private ListView mListView;
	private ImageButton iv_popup_cancle;
	//主题最多字数
	private final int MAX_ET_CONSULT_THEME = 15;
	//内容最多字数
	private final int MAX_ET_CONSULT_CONTENT = 300;
	/**
	 * One builder is shared by both text watchers, and each show() call builds and displays a new
	 * dialog from it.
	 */
	private AlertDialog.Builder consultThemeBuilder;
	private Consult mConsult;
	private String consultTypeID,consultTypeName,theme,result;
	/**
	 * Created non-cancelable in showWaitDialog, so only closeWaitDialog removes it.
	 */
	private MessageDialog mMessageDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_newconsult_layout);
		titleManager();
		init();
		showWaitDialog();
		getConsultTypeList();
	}
	/*
	 * 标题栏设定
	 */
	private void titleManager() {
		Button liftBtn = (Button) findViewById(R.id.btn_title_lift);
		liftBtn.setVisibility(View.GONE);
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
		ibtn_left.setVisibility(View.VISIBLE);
		ibtn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title_content);
		tv_title.setText(this.getResources().getString(R.string.consult));		
        Button rightBtn = (Button) findViewById(R.id.btn_title_right);                                               
        // INVISIBLE rather than GONE keeps the button's space in the title bar layout.
        rightBtn.setVisibility(View.INVISIBLE);
	}
	/*
	 * 数据初始化
	 */
	protected void init() {
		ll_consult_type = (LinearLayout) findViewById(R.id.ll_consult_type);
		btn_consult_commit = (Button) findViewById(R.id.btn_consult_commit);
		tv_consult_type = (TextView) findViewById(R.id.tv_consult_type);
		et_consult_theme = (EditText) findViewById(R.id.et_consult_theme);
		et_consult_content = (EditText) findViewById(R.id.et_consult_content);
		ll_consult_type.setOnClickListener(this);
		btn_consult_commit.setOnClickListener(this);
		addEditTextListener();
		//弹出窗口
		ll_popup_background = (LinearLayout) findViewById(R.id.ll_popup_background);
		// Inflated once with no parent and reused as the content of every PopupWindow that onClick
		// creates.
		popupView = getLayoutInflater().inflate(R.layout.consult_text_popup, null);
        popupView.findViewById(R.id.linearLayout_moodselect_event_title).setVisibility(View.GONE);
        mListView = (ListView) popupView.findViewById(R.id.lv_pop);
        iv_popup_cancle = (ImageButton) popupView.findViewById(R.id.imageButton_moodselect_event_cancel);
        iv_popup_cancle.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        //提示对话框
        consultThemeBuilder = new AlertDialog.Builder(this);
        consultThemeBuilder.setTitle("输入字数已达上限");
        // The empty listener leaves the button with only the dialog's default dismiss.
        consultThemeBuilder.setPositiveButton("确定", new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}
	/*
	 * EditText添加事件
	 */
	private void addEditTextListener() {
		et_consult_theme.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Input longer than 15 characters is cut to subSequence(0, 15). For example,
				// typing a 16th character leaves 15. The setText call fires this watcher again,
				// but 15 is not over the limit, so it does not loop.
				if(s.length() > MAX_ET_CONSULT_THEME) {
					s = s.subSequence(0, MAX_ET_CONSULT_THEME);
					et_consult_theme.setText(s);
					consultThemeBuilder.show();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_consult_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same rule as the theme field, with 300 as the limit. An over-limit edit keeps
				// the first 300 characters.
				if(s.length() > MAX_ET_CONSULT_CONTENT) {
					s = s.subSequence(0, MAX_ET_CONSULT_CONTENT);
					et_consult_content.setText(s);
					consultThemeBuilder.show();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	/*
	 * 获取问题类型列表
	 */
	protected void getConsultTypeList() {
		// The fetch thread below builds its own Consult instance rather than using this field.
		if (mConsult == null) {
			mConsult = new Consult(this);
		}
		// With no network the dialog is closed and the list stays null, so a later tap on the type
		// row shows the timeout toast.
		if (!Network.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前没有网络，无法获得数据！", Toast.LENGTH_SHORT).show();
			closeWaitDialog();
		} else {
			new Thread() {
				public void run() {
					questionTypeList = new Consult(NewConsultActivity.this).getQuestionTypeList();
					// A null list is reported as message -1, and any other list as message 1 with
					// the list in obj.
					if (questionTypeList == null) {
						handler.sendEmptyMessage(-1);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = questionTypeList;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(NewConsultActivity.this,"" +
						"网络连接超时，请检查您的网络",Toast.LENGTH_SHORT).show();
				break;
			//取得分类列表
			case 1:
				List<ConsultVo> list = (List<ConsultVo>) msg.obj;
				// The thread has already assigned this field to the same list that msg.obj
				// carries, so an empty list only produces the toast, and a non-empty one is stored
				// again unchanged.
				if (questionTypeList.size() == 0) {
					Toast.makeText(NewConsultActivity.this, "没有可用数据",Toast.LENGTH_SHORT).show();
				} else {
					questionTypeList = list;
				}
				break;
			case 2:
				// Shows the failure dialog when result is "0" or null; any other value does
				// nothing here.
				if("0".equals(result)) {
					showDialogFail();
				} else if (result == null) {
					showDialogFail();
				}
				break;
			default:
				break;
			}
			closeWaitDialog();
		}
	};
	/*
	 * 点击了提交按钮
	 */
	private void commit() {
		// The tag is set only in onItemClick, so it is null until the user picks a type.
		consultTypeID = (String) tv_consult_type.getTag();
		theme = et_consult_theme.getText().toString().trim();
		consultTypeName = tv_consult_type.getText().toString();
		// In test mode validation is skipped and the detail screen starts with no extras.
		if(AppConstants.isTest) { // 测试用
			Intent intent = new Intent(this,NewConsultDetailActivity.class);
			startActivity(intent);
			finish();
        } else {
        	// Checks run in order, type first and then theme. Because the theme is trimmed, input
        	// of only spaces counts as empty.
        	if(consultTypeID == null || "".equals(consultTypeID)) {
    			Toast.makeText(this,"请选择咨询类型！",Toast.LENGTH_SHORT).show();
    		} else if("".equals(theme)) {
    			Toast.makeText(this, "请输入咨询主题！", Toast.LENGTH_SHORT).show();
    		} else {
    			// The receiving screen gets the type ID, the type name and the theme under the
    			// keys "consultTypeID", "consultTypeName" and "topName".
    			Intent intent = new Intent(this,HistoryConsultDetail2.class);
    			intent.putExtra("consultTypeID", consultTypeID);
    			intent.putExtra("consultTypeName", consultTypeName);
    			intent.putExtra("topName", theme);
    			startActivity(intent);
    			finish();
    		}
        }
	}
	/*
	 * 显示对话框
	 */
	public void showDialogFail() {
		new AlertDialog.Builder(this).setTitle("失败")
		.setMessage("网络连接错误或者其他原因导致本次咨询提交失败！")
	    .setPositiveButton("确定", new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	@Override
	public void onClick(View v) {
		boolean flag;
		switch (v.getId()) {
			case R.id.ll_consult_type:
				if(questionTypeList != null && questionTypeList.size() > 0) {
					popAdapter = new PopupAdapter(this,questionTypeList);
					mListView.setAdapter(popAdapter);
					// A new window is created on each open, full width and wrapping its content's
					// height. It is focusable and ignores outside touches, so only the cancel
					// button or an item pick closes it.
					mPopupWindow = new PopupWindow(popupView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					ll_popup_background.setVisibility(View.VISIBLE);
					mPopupWindow.setFocusable(true);
					mPopupWindow.setOutsideTouchable(false);
					mPopupWindow.showAsDropDown(ll_consult_type);
				} else {
					Toast.makeText(this,"" +
							"网络连接超时，请检查您的网络",Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_consult_commit:
				commit();
				break;
			// Cancel hides the dim background with GONE, while an item pick uses INVISIBLE.
			case R.id.imageButton_moodselect_event_cancel:
				flag = (mPopupWindow == null) ? false : true;
	        	if(flag & mPopupWindow.isShowing()){
	        		mPopupWindow.dismiss();
					ll_popup_background.setVisibility(View.GONE);
	    		}
				break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The position indexes questionTypeList directly, which works because the adapter was
		// built from that same list.
		tv_consult_type.setText(questionTypeList.get(position).getConsultTypeName());
		tv_consult_type.setTag(questionTypeList.get(position).getConsultTypeID());
		mPopupWindow.dismiss();
		ll_popup_background.setVisibility(View.INVISIBLE);
		
	}
	/*
	 * 网络加载时显示对话框
	 */
	private void showWaitDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.wait_view, null);
		mMessageDialog = new MessageDialog(this, view);
		mMessageDialog.setCancelable(false);
		mMessageDialog.show();
	}
	/*
	 * 网络加载完毕时关闭对话框
	 */
	private void closeWaitDialog() {
		// Does nothing if the dialog was never created or is already gone, so both the handler and
		// the no-network path can call it.
		if (mMessageDialog != null && mMessageDialog.isShowing()) {
			mMessageDialog.dismiss();
		}
	}
}
