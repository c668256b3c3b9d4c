/*
 * Sends the user's chosen answer for one question and shows the comment that comes back for it.
 * onCreate reads "vo" and "position". If vo is present, it wraps the question ID and answer ID in
 * an InterestCommitVO, serialises it with Gson into a one-element JSON array, and passes that to
 * searchData. A worker thread calls SaveTestMark, stores the list and posts -1, 0 or 1 to the
 * main-thread handler. On code 1 the handler shows the first item's comment and a label chosen by
 * position. The other-answers button opens InterestAllAnswerDetailActivity with the same vo and
 * category name, and closes this screen.
 */
package com.fenvirex.ui.test;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.InterestCommitVO;
import com.fenvirex.datamodle.InterestTestVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.InterestTest;
import com.fenvirex.util.InterestAnswerNoUtil;
import com.fenvirex.util.Network;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/*
 * （备注类）显示最热评论
 */
public class InterestAnswerActivity extends Activity
{
	private InterestTestVo vo;
	private Button bt_interest_other_answer;
	private TextView tv_interest_answer_no, tv_interest_answer_detail;
	private InterestTest iTest;
	/**
	 * Filled by the worker thread. The handler reads only element 0.
	 */
	private List<InterestTestVo> list = new ArrayList<InterestTestVo>();
	ProgressDialog pd;
	/**
	 * Row index of the chosen answer on the previous screen, 0 if absent. It indexes
	 * InterestAnswerNo2, so it must be below that array's length.
	 */
	int position = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_answer_main);

		vo = this.getIntent().getParcelableExtra("vo");
		position = this.getIntent().getIntExtra("position", 0);
		iTest = new InterestTest(this);
		
		titleManager();
		init();
		
		// Without a vo no request is sent, and both text views keep their layout defaults.
		if(vo != null)
		{
			InterestCommitVO vo2 = new InterestCommitVO();
			vo2.setQuestionID(vo.getQuestionID());
			vo2.setAnswerID(vo.getAnswerID());
			Gson gson = new Gson();
			// Wrapping the one serialised object in brackets makes a JSON array holding a single
			// element, e.g. "[" + {one answer} + "]". This is the shape passed to SaveTestMark.
			String result = "[" + gson.toJson(vo2) + "]";
			
			searchData(vo.getTestID(), result, vo.getTestTypeID());
		}
		
	}
	
	private void searchData(final String _TestID, final String _Result, final String _TestTypeID)
	{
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
				// The list is assigned before any message is sent, so the handler sees this result
				// when it handles code 1.
				list = iTest.SaveTestMark(_TestID, _Result, _TestTypeID);
				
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
		bt_interest_other_answer = (Button)findViewById(R.id.bt_interest_other_answer);
		tv_interest_answer_no = (TextView)findViewById(R.id.tv_interest_answer_no);
		tv_interest_answer_detail = (TextView)findViewById(R.id.tv_interest_answer_detail);
		
		bt_interest_other_answer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(InterestAnswerActivity.this, InterestAllAnswerDetailActivity.class);
				// The same vo is forwarded so the detail screen can read its test ID and type ID,
				// which that screen requires.
				intent.putExtra("vo", vo);
				intent.putExtra("cateGoryName", getIntent().getStringExtra("cateGoryName"));
				// Finishing first removes this screen, so Back from the detail list skips it.
				finish();
				startActivity(intent);
			}
		});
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
		TextView tv_title = (TextView)findViewById(R.id.tv_title_content);
		String cateGoryName = getIntent().getStringExtra("cateGoryName");
		tv_title.setSingleLine(true);
		tv_title.setEllipsize(TextUtils.TruncateAt.END);
		tv_title.setText(cateGoryName);
		
		Button btn_commit = (Button)findViewById(R.id.btn_title_right);
		btn_commit.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Only code 1 updates views. Codes -1 and 0 only close the dialog, leaving the texts empty.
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
				// Code 1 is sent only for a non-empty list, so element 0 exists.
				InterestTestVo tvo = list.get(0);
				
				tv_interest_answer_detail.setText(tvo.getCommnet());
				// The label comes from a fixed array indexed by the row position passed in, not
				// from the server result.
				tv_interest_answer_no.setText(InterestAnswerNoUtil.InterestAnswerNo2[position]);
				
				break;
			}
			
			cancelLoadingDialog();
		}
	};
	
	/**
	 * Built once. Its message is fixed on the first call and reused for every later call.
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
		if(pd != null && pd.isShowing())
		{
			pd.dismiss();
		}
	}
	
}
