/*
 * Shows one test question with its answer options, lets the user pick an answer, and toggles the
 * test's favourite state. The test ID comes from the "TargetID" extra when that is non-empty,
 * otherwise from the "vo" extra. The same choice is repeated in getData, the item click and
 * onClick. getData and updateStoreState each run a request on a worker thread and report through
 * one main-thread handler by message code. Codes -1, 0 and 1 report loading, codes 2 and 3 report
 * a failed or successful favourite change with arg1 as the operation, and code 50 refreshes
 * TestStoreActivity. The flag field mirrors the favourite state and decides whether a tap adds or
 * removes.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.InterestTestVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.InterestTest;
import com.fenvirex.ui.adapter.InterestItemLVAdapter;
import com.fenvirex.util.InterestLVHeightUtil;
import com.fenvirex.util.Network;

import java.util.List;

/*
 * （备注类）单个测试题
 */
public class InterestTestAndTestDetailActivity extends Activity implements View.OnClickListener
{
	InterestTestVo vo;
	private TextView tv_interest_select_typeName, tv_interest_question;
	private ListView lv_interest;
	private InterestItemLVAdapter mAdapter;
	InterestTest iTest;
	private List<InterestTestVo> list;
	private ImageView imageView_store;
	/**
	 * "1" means favourite and anything else means not. It stays "0" until loading copies the
	 * server value, so a tap before loading sends an add.
	 */
	String flag = "0";
	
	ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_love_select_layout);
		
		iTest = new InterestTest(this);
		vo = this.getIntent().getParcelableExtra("vo");
		titleManager();
		init();
	}

	private void init()
	{
		tv_interest_select_typeName = (TextView)findViewById(R.id.tv_interest_select_qname);
		tv_interest_question = (TextView)findViewById(R.id.tv_interest_question);
		lv_interest = (ListView)findViewById(R.id.lv_interest_testAndTest_detail);
		imageView_store = (ImageView) this.findViewById(R.id.imageview_interest_testAndTest_detail);

		// With neither a vo nor a non-empty TargetID, nothing loads and the star gets no click
		// listener.
		if(vo != null)
		{
			tv_interest_select_typeName.setText(vo.getTestName());
			getData();
			imageView_store.setOnClickListener(this);
		}
		else if(!TextUtils.isEmpty(this.getIntent().getStringExtra("TargetID")))
		{
			System.out.println("here");
			tv_interest_select_typeName.setText("");
			getData();
			imageView_store.setOnClickListener(this);
		}
		
		lv_interest.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(InterestTestAndTestDetailActivity.this, InterestAnswerActivity.class);
				// Rows come from an adapter built over list, so position indexes the same item
				// that was tapped.
				intent.putExtra("vo", list.get(position));
				intent.putExtra("position", position);
				// In the TargetID path vo may be null, so a fixed title is sent instead of the
				// test name.
				if(TextUtils.isEmpty(InterestTestAndTestDetailActivity.this.getIntent().getStringExtra("TargetID")))
				{
					intent.putExtra("cateGoryName", vo.getTestName());
				}
				else
				{
					intent.putExtra("cateGoryName", "趣味测评");
				}
				// Finishing first removes this screen, so Back from the answer screen skips it.
				finish();
				startActivity(intent);
			}
		});
	}
	
	private void getData()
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
				// A non-empty TargetID takes priority even when vo is also present.
				if(TextUtils.isEmpty(InterestTestAndTestDetailActivity.this.getIntent().getStringExtra("TargetID")))
				{
					list = iTest.GetQuestionAndAnswer(vo.getTestID());
				}
				else
				{
					list = iTest.GetQuestionAndAnswer(InterestTestAndTestDetailActivity.this.getIntent().getStringExtra("TargetID"));
				}
				
				if(list == null)
					handler.sendEmptyMessage(-1);
				else if(list.size() == 0)
					handler.sendEmptyMessage(0);
				else
					handler.sendEmptyMessage(1);
			}
		}.start();
	}
	
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			
			switch (msg.what) 
			{
			case -1:
				// Duration 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(InterestTestAndTestDetailActivity.this, "访问超时！", 0).show();
				break;
				
			case 0:
				Toast.makeText(InterestTestAndTestDetailActivity.this, "无相关记录！", 0).show();
				break;
				
			case 1:
				// The first item supplies the question text, test name and favourite state for the
				// whole test. The remaining items only feed the answer list.
				tv_interest_question.setText(list.get(0).getQuestionContent());
				tv_interest_select_typeName.setText(list.get(0).getTestName());
				flag = list.get(0).getIsFavorite();
				// "0" shows the not-favourite icon. Any other value shows the favourite icon.
				if("0".equals(list.get(0).getIsFavorite()))
				{
					imageView_store.setImageResource(R.drawable.interest_shoucang_2);
				}
				else
				{
					imageView_store.setImageResource(R.drawable.interest_shoucang);
				}
				
				mAdapter = new InterestItemLVAdapter(InterestTestAndTestDetailActivity.this, list);
				lv_interest.setAdapter(mAdapter);
				// Called after setAdapter because it measures rows through the adapter and returns
				// early if there is none.
				setListViewHeightBasedOnChildren(lv_interest);
				break;
				
			case 2:
				// arg1 holds the operation that was sent: 1 is add, 2 is remove.
				int arg = msg.arg1;
				
				if(arg == 1)
				{
					Toast.makeText(InterestTestAndTestDetailActivity.this, "收藏失败！", 0).show();
				}
				else if(arg == 2)
				{
					Toast.makeText(InterestTestAndTestDetailActivity.this, "取消收藏失败！", 0).show();
				}
				break;
					
			// On success the icon and flag change together, so the next tap sends the opposite
			// operation.
			case 3:
				arg = msg.arg1;
				if(arg == 1)
				{
					Toast.makeText(InterestTestAndTestDetailActivity.this, "收藏成功！", 0).show();
					imageView_store.setImageResource(R.drawable.interest_shoucang);
					flag = "1";
				}
				else if(arg == 2)
				{
					Toast.makeText(InterestTestAndTestDetailActivity.this, "成功取消收藏！", 0).show();
					imageView_store.setImageResource(R.drawable.interest_shoucang_2);
					flag = "0";
				}
				break;
				
			// Posted after every favourite request, whatever its outcome.
			case 50:
//				更新趣味测评收藏界面
				if(TestStoreActivity.getInstance() != null)
				{
					TestStoreActivity.getInstance().onCreate(null);
					System.out.println("进入了");
				}
				break;
			}
			
			// Code 50 follows the result message, so this runs twice per favourite request. The
			// isShowing guard makes the second call do nothing.
			cancelLoadingDialog();
		}
	};
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.imageview_interest_testAndTest_detail:
			
			String oprationType;
			
			if(TextUtils.isEmpty(InterestTestAndTestDetailActivity.this.getIntent().getStringExtra("TargetID")))
			{
				// Flag "1" sends operation "2" (remove). Any other flag sends "1" (add).
				if(flag.equals("1"))
				{
					oprationType = "2";
					updateStoreState(vo.getTestID(), oprationType);
				}
				else 
				{
					oprationType = "1";
					updateStoreState(vo.getTestID(), oprationType);
				}
			}
			else
			{
				if(flag.equals("1"))
				{
					oprationType = "2";
					updateStoreState(this.getIntent().getStringExtra("TargetID"), oprationType);
				}
				else 
				{
					oprationType = "1";
					updateStoreState(this.getIntent().getStringExtra("TargetID"), oprationType);
				}
			}
			break;
		}
	}
	
	public void updateStoreState(final String testID, final String oprationType)
	{
		if(!Network.isNetworkAvailable(this))
		{
			Toast.makeText(this, "当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();
			return;
		}

		showingDialog("请稍候...");
		new Thread()
		{
			public void run()
			{
				String result = iTest.UpdateFavorite(testID, oprationType);
				
				Message msg = Message.obtain();
				// oprationType is always "1" or "2" from onClick, so parsing succeeds. Copying it
				// into arg1 tells the handler which toast to show.
				msg.arg1 = Integer.parseInt(oprationType);
				// A null result becomes -1 (timeout toast). A result other than "0" or "1" leaves
				// what at its default 0, which the handler treats like an empty load.
				if(result == null)
				{
					msg.what = -1;
				}
				else if("0".equals(result))
				{
					msg.what = 2;
				}
				else if("1".equals(result))
				{
					msg.what = 3;
				}
				handler.sendMessage(msg);
//				发送更新趣味测评收藏界面命令
				handler.sendEmptyMessage(50);
			};
		}.start();
		
	}
	
	private void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// Worked example: 3 rows measuring 40 px with bottom padding 5, and divider 2, give 3×45 +
		// 2×3 + 50 = 191 px plus the InterestLVHeightUtil height. Dividers are counted once per
		// row.
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
			// natural size.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight()+listItem.getPaddingBottom();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount()))
				+InterestLVHeightUtil.getInstance().getHeight()+50;
		
		listView.setLayoutParams(params);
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
		tv_title.setText("趣味测评");
		Button btn_commit = (Button)findViewById(R.id.btn_title_right);
		btn_commit.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Built once. When getData created it, the later "请稍候..." text from updateStoreState is not
	 * applied and the loading text is shown again.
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
