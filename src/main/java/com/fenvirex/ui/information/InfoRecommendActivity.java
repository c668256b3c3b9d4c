/*
 * Shows a paged list of recommended articles with pull-to-refresh at both ends. A header refresh,
 * which onCreate starts at once, requests pageSize items from tomorrow's time and replaces the
 * list; a footer refresh requests the next page from the update time of the last item and appends
 * it. Each request runs on a worker thread, which saves the parsed items through InfoCacheDBUtil
 * and posts them to the handler; the handler ends the refresh and changes the list that the
 * adapter reads. With no network, the list is filled from that cache instead. The back key may
 * need a second press within two seconds, depending on InfoMainActivity.
 */
package com.fenvirex.ui.information;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvirex.datamodle.InfoVo;
import com.fenvirex.db.InfoCacheDBUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Information;
import com.fenvirex.ui.adapter.InfoUpdateLVAdapter;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

public class InfoRecommendActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	/**
	 * The same list object is shared with the adapter, so it is only cleared and refilled, never
	 * replaced.
	 */
	private List<InfoVo>list=new ArrayList<InfoVo>();
	/**
	 * A header reply of at least this many items turns footer paging on, and fewer turns it off;
	 * for example, 10 items enables the footer and 7 pauses it.
	 */
	private int pageSize=10;
	private PullToRefreshView mPullToRefreshView;
	private ListView lv_content;
	private InfoUpdateLVAdapter mAdapter;
	Information info;
	ProgressDialog pd;
	private static final int HEADER_UPDATE=1;
	private static final int FOOTER_UPDATE=2;
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every reply first ends whichever refresh animation is running.
			hideRefreshView();
			switch (msg.what) {
			case HEADER_UPDATE:
				List<InfoVo> headerList = (List<InfoVo>)msg.obj;
				if(headerList!=null){
					if(headerList.size()>=pageSize){
						mPullToRefreshView.restartFooterRefresh();
					}else{
						mPullToRefreshView.pasueFooterRefresh();
					}
					list.clear();
					list.addAll(headerList);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case FOOTER_UPDATE:
				List<InfoVo> footerList = (List<InfoVo>)msg.obj;
				if(footerList!=null){
					list.addAll(footerList);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case -1:
				toast("网络连接超时，请稍后再试！");
				break;
			// A reply of "0" also pauses the footer, so no more pages are requested until a header
			// refresh with a full page turns it back on.
			case 0:
				toast("没有更多内容了！");
				mPullToRefreshView.pasueFooterRefresh();
				break;
			default:
				break;
			}
			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_recommend_layout);
		info=new Information(this);
		init();
		mPullToRefreshView.startHeaderRefresh();
	}
	
	/**
	 * updateState decides whether the reply replaces the list (header) or appends to it (footer).
	 * The pageSize parameter hides the field of the same name.
	 */
	private void getData(final int updateState,final int pageSize,final String time){

		if(Network.isNetworkAvailable(this)){
			new Thread(){
				public void run() {
					String result = info.getRecommendArticleList(pageSize, time);
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(-1);
				} else if ("0".equals(result)) {
						handler.sendEmptyMessage(0);
				} else {
						List<InfoVo> infoList = Information.parseJsonToInfoVoList(result);
						Message msg = handler.obtainMessage();
						if (updateState == HEADER_UPDATE) {
							msg.what=HEADER_UPDATE;
						} else if (updateState == FOOTER_UPDATE) {
							msg.what=FOOTER_UPDATE;
						}
						msg.obj=infoList;
						// The cache is written on the worker thread before the message is posted.
						InfoCacheDBUtil infocache=new InfoCacheDBUtil(InfoRecommendActivity.this);
						infocache.updateInformation(infoList);
						handler.sendMessage(msg);
					}
				};
			}.start();
		}else{
			// Offline, the list is replaced with the cached items whether the pull came from the
			// header or the footer.
			hideRefreshView();
			InfoCacheDBUtil infocache=new InfoCacheDBUtil(this);
			List<InfoVo> infoVoList = infocache.findInformation();
			list.clear();
			list.addAll(infoVoList);
			mAdapter.notifyDataSetChanged();
			Toast.makeText(this, "当前无可用的网络，请检查网络连接！",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private void init(){
		mPullToRefreshView=(PullToRefreshView)findViewById(R.id.pull_refresh_view_info_recommend);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		lv_content=(ListView)findViewById(R.id.listView_info_recommend_content);
		// An empty header view takes position 0, so a click at position p maps to list.get(p-1),
		// and a click on the header itself is ignored.
		addHeader(lv_content);
		mAdapter=new InfoUpdateLVAdapter(this, list);
		lv_content.setAdapter(mAdapter);
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(Network.isNetworkAvailable(InfoRecommendActivity.this)){
					if(position!=0){
						Intent intent=new Intent(InfoRecommendActivity.this,InfoDetailActivity.class);
						intent.putExtra("infoVO", list.get(position-1));
						startActivity(intent);
					}
				}else{
					Toast.makeText(InfoRecommendActivity.this, "网络不可用", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void addHeader(ListView lv){
		View view=new View(this);
		lv.addHeaderView(view);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getData(HEADER_UPDATE, pageSize, DateUtil.geTtomorrowTime());
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With an empty list there is no last item to page from, so no request is sent and the
		// refresh just ends.
		if(list.size()>0){
			getData(FOOTER_UPDATE, pageSize, list.get(list.size()-1).getUpdateTime());
		}else{
			hideRefreshView();
		}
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
	
	public void toast(String content){
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	
	private void hideRefreshView() {
		if (mPullToRefreshView != null) {
			if (mPullToRefreshView.getHeaderState() == 4) {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			if (mPullToRefreshView.getFooterState() == 4) {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	}
	
	/**
	 * Starts at 0, so the first back press always falls outside the 2000 ms window.
	 */
	private long firstClickTime=0;
	private long secondClickTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When double-press quitting is on, a press within 2000 ms of the previous one finishes
		// the activity; otherwise it shows a hint and records the time. Either way the key event
		// is consumed. When it is off, the activity finishes and the event still goes to super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(InfoMainActivity.isDoubleClickQuit()){
				secondClickTime=System.currentTimeMillis();
				if(secondClickTime-firstClickTime<2000){
					finish();
				}else{
					Toast.makeText(this, "再按一次返回键退出应用", Toast.LENGTH_SHORT).show();
					firstClickTime=secondClickTime;
				}
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
