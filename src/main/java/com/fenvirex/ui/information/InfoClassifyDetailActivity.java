/*
 * Shows a paged list of articles for the one channel passed in the launching intent, with
 * pull-down reload and pull-up loading of older pages. onCreate must run init before handleIntent,
 * which starts the refresh on the pull view, and handleIntent before titleManager, which reads the
 * channel name. getData and cancelStore each run their request on a worker thread and post a
 * result code to the handler. The handler alone changes the list that backs the adapter, either
 * replacing it or appending to it.
 */
package com.fenvirex.ui.information;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.InfoVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Information;
import com.fenvirex.ui.adapter.InfoUpdateLVAdapter;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

public class InfoClassifyDetailActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener ,PullToRefreshView.OnFooterRefreshListener{
	
	private InfoVo infoVo;		
	private List<InfoVo> list=new ArrayList<InfoVo>();
	private ListView lv_content;
	private InfoUpdateLVAdapter mAdapter;
	private PullToRefreshView mPullToRefreshView;
	private int pageSize=10;
	
	Information info;
	ProgressDialog pd;
	
	private static final int HEADER_UPDATE=1;
	private static final int FOOTER_UPDATE=2;
	
	
	
	/**
	 * Every message first ends any running refresh and closes the progress dialog, so no code path
	 * leaves the spinner up. Codes -1, 0, 1 and 2 come from getData, and codes 4, 5, 6 and -1 come
	 * from cancelStore.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			hideRefreshView();
			cancelLoadingDialog();
			switch (msg.what) {
			case 4:
			case 6:
				toast("操作失败，请稍后再试！");
				break;
			case 5:
				toast("已取消收藏！");
				break;
			case -1:
				toast("网络连接超时，请稍后再试！");
				break;
			case HEADER_UPDATE:
				// A header load replaces the whole list, so a reload drops the older pages that
				// were loaded before.
				List<InfoVo> headerList=(List<InfoVo>) msg.obj;
				if(headerList!=null){
					list.clear();
					list.addAll(headerList);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case FOOTER_UPDATE:
				List<InfoVo> footerList=(List<InfoVo>) msg.obj;
				if(footerList!=null){
					list.addAll(footerList);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 0:
				toast("没有更多内容了！");
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.info_classify_detail_layout);
		
		info=new Information(this);
		
		init();
		handleIntent();
		titleManager();
		
	}
	
	private void titleManager() {
		//标题
		ImageButton ibtn_left_back = (ImageButton) findViewById(R.id.ib_title_left_back);
		ibtn_left_back.setVisibility(View.VISIBLE);
		ibtn_left_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title=(TextView) findViewById(R.id.tv_title_content);
		tv_title.setText((infoVo!=null)?infoVo.getChannelName():"");
		
		findViewById(R.id.ib_title_right_pen).setVisibility(View.INVISIBLE);
	}
	
	private void handleIntent() {
		infoVo=(InfoVo) getIntent().getParcelableExtra("info");
		// Without a channel in the intent no load is started and the list stays empty.
		if(infoVo!=null){
			mPullToRefreshView.startHeaderRefresh();
		}
	}
	
	/**
	 * The time value is the paging cursor. A header load passes the current date, and a footer
	 * load passes the update time of the last item. An empty reply is reported as a timeout (-1),
	 * a reply of "0" as "no more content" (0), and any other reply is parsed as a list.
	 */
	private void getData(final int updateState,final int pageSize,final String time,final String channelID){
		if(Network.isNetworkAvailable(this)){
			new Thread(){
				public void run() {
					String result=info.getArticleListByChanneLID(pageSize,time,channelID);
					
					if(TextUtils.isEmpty(result)){
						handler.sendEmptyMessage(-1);
					}else if("0".equals(result)){
						handler.sendEmptyMessage(0);
					}else{
						
						// This local list shadows the field. It travels in msg.obj, so the
						// adapter's list is only changed on the handler's thread, never on the
						// worker.
						List<InfoVo> list=Information.parseJsonToInfoVoList(result);
						Message msg=handler.obtainMessage();
						if(updateState==HEADER_UPDATE){
							msg.what=HEADER_UPDATE;
						}else if(updateState==FOOTER_UPDATE){
							msg.what=FOOTER_UPDATE;
						}
						msg.obj=list;
						handler.sendMessage(msg);
					}
				};
			}.start();
		}else{
			// No message will be posted in this branch, so the refresh indicator has to be ended
			// here.
			hideRefreshView();
			Toast.makeText(this, "当前无可用的网络，请检查网络连接！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Asks the server to update the favorite with type "2" for this article. On success (code 5)
	 * the handler only shows a toast and leaves the list unchanged.
	 */
	public void cancelStore(final InfoVo vo){
		if(!Network.isNetworkAvailable(this)){
			toast("网络异常，请检查网络！");
		}else{
			showProgressDialog("请稍候……");
			
			new Thread(){
				public void run() {
					String result=info.UpdateFavorite(vo.getArticleID(),"2");
					Message msg=Message.obtain();
					// A null or unexpected result maps to -1, the same code the handler uses for a
					// timeout. Only the "1" branch attaches the item.
					if(result==null){
						msg.what=-1;
					}else{
						if("0".equals(result)){
							msg.what=4;
						}else if("1".equals(result)){
							msg.obj=vo;
							msg.what=5;
						}else if("2".equals(result)){
							msg.what=6;
						}else{
							msg.what=-1;
						}
					}
					handler.sendMessage(msg);
				};
			}.start();
		}
	}
	
	private void init() {
		mPullToRefreshView=(PullToRefreshView) findViewById(R.id.pull_refresh_view_info_classify_detail);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		lv_content=(ListView) findViewById(R.id.listView_info_classify_detail_content);
		// The empty header view takes position 0 in the ListView, so every item's position is its
		// list index plus one.
		addHeader(lv_content);
		
		mAdapter=new InfoUpdateLVAdapter(this, this.list);
		lv_content.setAdapter(mAdapter);
		
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the empty header. For example, a tap on position 3 opens
				// list.get(2).
				if(position!=0){
					Intent intent=new Intent(InfoClassifyDetailActivity.this,InfoDetailActivity.class);
					intent.putExtra("infoVO", (Parcelable) list.get(position-1));
					startActivity(intent);
				}
			}
		});
	}
	
	private void addHeader(ListView lv) {
		View view=new View(this);
		
		lv.addHeaderView(view);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getData(HEADER_UPDATE, pageSize, DateUtil.getDate(), infoVo.getChannelID());
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The last loaded item's update time is the cursor for the next older page. An empty list
		// starts no request and just ends the refresh.
		if(list!=null&&list.size()>0){
			getData(FOOTER_UPDATE, pageSize, list.get(list.size()-1).getUpdateTime(), infoVo.getChannelID());
		}else{
			hideRefreshView();
		}
	}
	
	/**
	 * One dialog is created lazily and reused for each call. It cannot be cancelled, so it stays
	 * up until the handler dismisses it.
	 */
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
	
	/**
	 * Each indicator is completed only when its state reports 4, so the handler can call this
	 * after every message whether or not a refresh is running.
	 */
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
