/*
 * Lists the info channels and lets the user subscribe to or unsubscribe from one by tapping it. A
 * header refresh reloads the channel list on a worker thread, which assigns the list field and
 * then posts code 1 so the handler builds a new adapter. A tap calls updateAttention through the
 * static instance. Its worker posts a result, and the handler then flips the item's "IsHave" flag
 * and redraws. The "完成" button returns RESULT_OK and closes the screen.
 */
package com.fenvirex.ui.information;

import android.app.Activity;
import android.app.ProgressDialog;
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

import com.fenvirex.datamodle.InfoVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Information;
import com.fenvirex.ui.adapter.InfoClassifyOrderLVAdapter;
import com.fenvirex.ui.view.PullToRefreshView;

import java.util.List;

public class InfoClassifyOrderActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,AdapterView.OnItemClickListener {
	
	private List<InfoVo> list;
	private ListView lv_content;
	private PullToRefreshView mPullToRefreshView;
	private InfoClassifyOrderLVAdapter mAdapter;
	
	ImageButton iButton;
	Button btn_menu;
	
	
	Information info;
	ProgressDialog pd;
	
	/**
	 * Set in onCreate to the latest created instance. onItemClick routes its calls through this
	 * reference.
	 */
	public static InfoClassifyOrderActivity instance;
	
	public static InfoClassifyOrderActivity getInstance(){
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.info_classify_order_layout);
		
		info=new Information(this);
		
		instance=this;
		
		init();
		
		titleManager();
		
		// init has to run first so that the pull view exists and its header listener is
		// registered.
		mPullToRefreshView.startHeaderRefresh();
	}
	
	/**
	 * _Type is "1" to subscribe and "0" to unsubscribe, as chosen in onItemClick. A null reply
	 * posts -1, a reply of "0" posts 2, and a reply of "1" posts 3 with the item attached.
	 */
	public void updateAttention(final InfoVo vo,final String _Type){
		showProgressDialog("请稍候……");
		
		new Thread(){
			public void run() {
				String result=info.updateAttention(vo.getChannelID(),_Type);
				
				if(result==null){
					handler.sendEmptyMessage(-1);
				}else if("0".equals(result)){
					handler.sendEmptyMessage(2);
				}else if("1".equals(result)){
					Message msg=Message.obtain();
					msg.what=3;
					msg.obj=vo;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	/**
	 * The progress dialog is closed after the switch, for every code, including the codes that
	 * have no case.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			hideRefreshView();
			switch (msg.what) {
			case -1:
				toast("服务器异常，请稍后再试！");
				break;
			case 0:
				toast("分类列表不存在！");
				break;
			case 1:
				// getData replaces the list reference, so a new adapter is built around the new
				// list on each load instead of only notifying the old one.
				mAdapter=new InfoClassifyOrderLVAdapter(InfoClassifyOrderActivity.this, list);
				lv_content.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			case 2:
				toast("修改失败！");
				break;
			case 3:
				InfoVo vo=(InfoVo) msg.obj;
				// vo is the same object taken from the list, so the set call writes it back at its
				// own index.
				int position=list.indexOf(vo);
				// The flag is flipped locally only after the server reports "1". For example, "0"
				// becomes "1" and shows the "added" toast, and any other value becomes "0".
				if(vo.getIsHave().equals("0")){
					toast("添加成功！");
					vo.setIsHave("1");
				}else{
					vo.setIsHave("0");
					toast("删除成功！");
				}
				list.set(position, vo);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			cancelLoadingDialog();
		};
	};
	
	private void getData() {
		showProgressDialog("正在加载……");
		new Thread(){
			public void run() {
				String result=info.getChannelList();
				
				if(TextUtils.isEmpty(result)){
					handler.sendEmptyMessage(-1);
				}else if("0".equals(result)){
					handler.sendEmptyMessage(0);
				}else{
					// The field is assigned on the worker thread. The handler reads it only after
					// message 1 arrives.
					list=Information.parseJsonToInfoVoList(result);
					handler.sendEmptyMessage(1);
				}
			};
		}.start();
	}
	
	private void titleManager() {
		findViewById(R.id.btn_title_lift).setVisibility(View.INVISIBLE);
		ImageButton ibtn_left=(ImageButton) findViewById(R.id.ib_title_left);
		ibtn_left.setVisibility(View.GONE);
		TextView tv_title=(TextView) findViewById(R.id.tv_title_content);
		tv_title.setText("订阅");
		iButton = (ImageButton) findViewById(R.id.ib_title_right);
		iButton.setVisibility(View.GONE);
		
		btn_menu=(Button) findViewById(R.id.btn_title_right);
		btn_menu.setVisibility(View.VISIBLE);
		btn_menu.setText("完成");
		btn_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(InfoClassifyOrderActivity.this,InfoClassifyActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void init() {
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_info_classify_order);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// Only header refresh is used here, so pulling up loads nothing.
		mPullToRefreshView.cancelFooterRefresh();
		
		lv_content=(ListView) findViewById(R.id.listView_info_classify_content_order);
		
		lv_content.setOnItemClickListener(this);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getData();
	}
	
	public void showProgressDialog(String msg) {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCancelable(false);
		}
		pd.setMessage(msg);
		pd.show();
	}
	
	public void cancelLoadingDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
	
	public void toast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// No header view is added here, so position is the list index directly. The check keeps
		// positions past the last item from indexing the list.
		if (position < list.size()) {
			if(list.get(position).getIsHave().equals("0")){
				getInstance().updateAttention(list.get(position),"1");
			}else{
				getInstance().updateAttention(list.get(position),"0");
			}
			
		}
	}
	
	private void hideRefreshView() {
		if(mPullToRefreshView!=null){
			if(mPullToRefreshView.getHeaderState()==4){
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			if(mPullToRefreshView.getFooterState()==4){
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	}
}
