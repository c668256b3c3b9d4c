/*
 * Loads every comment for one test and lists them. onCreate reads the "vo" extra, sets up the
 * title bar and list view, then calls getDate with the test's ID and type ID. A worker thread
 * stores the result in the shared list field and posts a code to the handler, which runs on the
 * main thread. Only code 1 binds an adapter, but every code closes the loading dialog.
 */
package com.fenvirex.ui.test;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.InterestTestVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.InterestTest;
import com.fenvirex.ui.adapter.InterestAnswerDetailLVAdapter;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

/*
 * （备注类）显示所有答案
 */
public class InterestAllAnswerDetailActivity extends Activity
{
	/**
	 * Test passed in through the "vo" extra; its test ID and type ID select which comments are
	 * requested.
	 */
	private InterestTestVo vo;
	private InterestTest iTest;
	private ListView lv_interest_answer_detail;
	/**
	 * The worker thread replaces this list with the request result before it posts code 1, so the
	 * handler always binds the list just fetched.
	 */
	private List<InterestTestVo> list = new ArrayList<InterestTestVo>();
	private InterestAnswerDetailLVAdapter mAdapter;
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_answer_detail);
		
		vo = this.getIntent().getParcelableExtra("vo");
		
		iTest = new InterestTest(this);
		
		titleManager();
		
		init();
		
		// The intent must carry a "vo" extra, since its IDs are read here without a null check.
		getDate(vo.getTestID(), vo.getTestTypeID());
	}

	private void getDate(final String _TestID, final String _TestTypeID)
	{
		// With no network the method returns before the dialog is shown, so nothing is left to
		// dismiss and the list stays empty.
		if(!Network.isNetworkAvailable(this))
		{
			Toast.makeText(this, "当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		showingDialog("正在加载...");
		new Thread()
		{
			@Override
			public void run()
			{
				list = iTest.GetAllTestComment(_TestID, _TestTypeID);
				
				// A null result posts -1, an empty list posts 0 and any other list posts 1.
				if(list == null)
					handler.sendEmptyMessage(-1);
				else if(list.size() == 0)
					handler.sendEmptyMessage(0);
				else
					handler.sendEmptyMessage(1);
			}
		}.start();
	}
	
	private void init()
	{
		lv_interest_answer_detail = (ListView)findViewById(R.id.lv_interest_answer_detail);
	}

	private void titleManager()
	{
		ImageButton btn_back = (ImageButton)findViewById(R.id.ib_title_left_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
// 屏幕上显示此活动的ActionTitle
		TextView tv_title = (TextView)findViewById(R.id.tv_title_content);
		String cateGoryName = getIntent().getStringExtra("cateGoryName");
		tv_title.setSingleLine(true);
		tv_title.setEllipsize(TextUtils.TruncateAt.END);
		tv_title.setText(cateGoryName);
		
		Button btn_commit = (Button)findViewById(R.id.btn_title_right);
		btn_commit.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Created during field initialisation on the main thread, so its messages run where views may
	 * be changed. Codes -1 and 0 have no case and only close the dialog.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			switch (msg.what)
			{
			case 1:
				mAdapter = new InterestAnswerDetailLVAdapter(getApplicationContext(), list);
				lv_interest_answer_detail.setAdapter(mAdapter);
				
				// Rows are shown for reading only: clicks are turned off and the transparent
				// selector removes the press highlight.
				lv_interest_answer_detail.setClickable(false);
				lv_interest_answer_detail.setSelector(android.R.color.transparent);
				break;
			}
			
			cancelLoadingDialog();
		}
	};
	
	/**
	 * The dialog is built once and reused. Its message is set only on that first build, so a later
	 * call with different text still shows the first text.
	 */
	public void showingDialog(String message)
	{
		if(pd == null)
		{
			pd = new ProgressDialog(this);
			pd.setMessage(message);
			pd.setCancelable(true);
		}
		
		pd.show();
	}
	
	public void cancelLoadingDialog()
	{
		// The isShowing check makes the call do nothing when the dialog was never shown or the
		// user already cancelled it.
		if(pd != null && pd.isShowing())
		{
			pd.dismiss();
		}
	}
}
