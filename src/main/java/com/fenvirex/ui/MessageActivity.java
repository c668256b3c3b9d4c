/*
 * Shows a paged list of message records from the server, with pull-down refresh, pull-up paging
 * and per-row delete. Each request runs on a background thread through MessageRecord and posts a
 * result code to the handler. The handler runs on the main thread and is the only code that adds,
 * clears or removes rows in list_temp and notifies the adapter. Paging sends the publish time of
 * the last loaded record as its cursor, while the first load and pull-down send a time one year
 * ahead of now. The deleteVisible flag is copied onto each record, and the adapter reads it per
 * row to show or hide the delete icon.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.MessageRecordVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.MessageRecord;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends Activity implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{
	PullToRefreshView pRefreshView;
	
	ListView lv_list;
	MessageAdapter adapter;
	/**
	 * Sent as a string with every list request, so each page asks for 5 records.
	 */
	public int pageSize = 5;
	public String timeFlag;
	MessageRecord mRecord;
	/**
	 * The adapter holds this same list object, so rows change on screen only after the handler
	 * edits it and calls notifyDataSetChanged.
	 */
	List<MessageRecordVo> list_temp = new ArrayList<MessageRecordVo>();
	/**
	 * Delete mode, flipped by the pen button; the handler copies it onto each newly loaded page.
	 */
	boolean deleteVisible = false;
	/**
	 * Set by a pull-down so the next successful or empty result replaces the rows instead of
	 * appending; every outcome of that request resets it.
	 */
	boolean headerRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list_xml);
		mRecord = new MessageRecord(this);
		pRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_message_list);
		
		lv_list = (ListView) findViewById(R.id.listView_message_list);
		lv_list.setFooterDividersEnabled(false);
		lv_list.setHeaderDividersEnabled(false);
		adapter = new MessageAdapter(MessageActivity.this, list_temp);
		lv_list.setAdapter(adapter);
		
		titleManager();
		pRefreshView.setOnFooterRefreshListener(this);
		pRefreshView.setOnHeaderRefreshListener(this);
		// The cursor is built as the current year plus one, followed by the current month, day and
		// time in the same yyyy-MM-dd HH:mm:ss form, so it lies a year after now.
		getMesageList((Integer.parseInt(DateUtil.getDate("yyyy"))+1)+DateUtil.getDate("-MM-dd HH:mm:ss"));
	}
	
	/**
	 * First load: a null result posts -1, an empty list posts 0, and records post 1. Unlike the
	 * refresh variant it has no refresh indicators to stop when offline.
	 */
	private void getMesageList(final String time){
		if(!Network.isNetworkAvailable(this)){
			Toast.makeText(this, "网络异常，请检查你的网络状态！", Toast.LENGTH_SHORT).show();
		}else{
			new Thread(){
				public void run() {
					List<MessageRecordVo> list = mRecord.getMessageList_New(String.valueOf(pageSize), time);
					
					if(list == null){
						handler.sendEmptyMessage(-1);
					}else{
						if(list.size() == 0){
							handler.sendEmptyMessage(0);
						}else{
							Message message = Message.obtain();
							message.obj = list;
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Used by both pulls. Failures post 3 and an empty page posts 4, so the indicators stop.
	 * Success shares case 1 with the first load. When offline no message follows, so it resets the
	 * flag and stops the indicators itself.
	 */
	private void getMesageListFresh(final String time){
		if(!Network.isNetworkAvailable(this)){
			Toast.makeText(this, "网络异常，请检查你的网络状态！", Toast.LENGTH_SHORT).show();
			headerRefresh = false;
			pRefreshView.onHeaderRefreshComplete();
			pRefreshView.onFooterRefreshComplete();
		}else{
			new Thread(){
				public void run() {
					List<MessageRecordVo> list = mRecord.getMessageList_New(String.valueOf(pageSize), time);
					
					if(list == null){
						handler.sendEmptyMessage(3);
					}else{
						if(list.size() == 0){
							handler.sendEmptyMessage(4);
						}else{
							Message message = Message.obtain();
							message.obj = list;
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}.start();
		}
	}
	
	/**
	 * The server reply decides the message: null or empty posts 5, "0" posts 6, "1" posts 7 with
	 * the record. Any other string posts nothing, and the row stays.
	 */
	private void deleteMessage(final MessageRecordVo vo){
		if(!Network.isNetworkAvailable(this)){
			Toast.makeText(this, "网络异常，请检查你的网络状态！", Toast.LENGTH_SHORT).show();
		}else{
			new Thread(){
				public void run() {
					String result = mRecord.deleteMessageByID(vo.getID());
					
					if(null == result || TextUtils.isEmpty(result)){
						handler.sendEmptyMessage(5);
					}else if("0".equals(result)){
						handler.sendEmptyMessage(6);
					}else if("1".equals(result)){
						Message msg = Message.obtain();
						msg.what = 7;
						msg.obj = vo;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(MessageActivity.this, "服务器异常或连接超时！", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(MessageActivity.this, "当前无消息！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				List<MessageRecordVo> list = (List<MessageRecordVo>)msg.obj;
				pRefreshView.onHeaderRefreshComplete();
				pRefreshView.onFooterRefreshComplete();
				
				// Sets the new records to the current mode so appended rows match the rows already
				// shown.
				if(deleteVisible){
					for(int i=0;i<list.size();i++){
						list.get(i).setDeleteVisible(true);
					}
				}else{
					for(int i=0;i<list.size();i++){
						list.get(i).setDeleteVisible(false);
					}
				}
				
				// New records are appended. A header refresh clears list_temp when its result
				// arrives, so the result replaces the old rows instead of duplicating them.
				if(headerRefresh){
					list_temp.clear();
					headerRefresh = false;
				}
				list_temp.addAll(list);
				adapter.notifyDataSetChanged();
				break;
			case 3:
				Toast.makeText(MessageActivity.this, "刷新失败！", Toast.LENGTH_SHORT).show();
				headerRefresh = false;
				pRefreshView.onHeaderRefreshComplete();
				pRefreshView.onFooterRefreshComplete();
				break;
			case 4:
				Toast.makeText(MessageActivity.this, "无更多记录！", Toast.LENGTH_SHORT).show();
				// An empty pull-down result clears the old rows. An empty footer page keeps them
				// and only shows the toast.
				if(headerRefresh){
					list_temp.clear();
					headerRefresh = false;
					adapter.notifyDataSetChanged();
				}
				pRefreshView.onHeaderRefreshComplete();
				pRefreshView.onFooterRefreshComplete();
				break;
			case 5:
				Toast.makeText(MessageActivity.this, "服务器异常或连接超时,请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(MessageActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				MessageRecordVo vo = (MessageRecordVo)msg.obj;
				// Removes the record object captured when the row was bound; the match goes
				// through MessageRecordVo's equals.
				list_temp.remove(vo);
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};
	
	/**
	 * 标题栏管理
	 */
	private void titleManager(){
		ImageButton ibtn_left,ibtn_right;
		Button btn_menu;
		
		// A non-empty "position" extra shows a back button that finishes the activity. Otherwise
		// the left image button calls open() on MainActivity's instance.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("position"))) {
			ImageButton btn_lift = (ImageButton) findViewById(R.id.ib_title_left_back);
			btn_lift.setVisibility(ImageButton.VISIBLE);

			ImageButton ls_bt_one = (ImageButton) findViewById(R.id.ib_title_right_pen);
			ls_bt_one.setVisibility(ImageButton.INVISIBLE);

			ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
			ibtn_left.setVisibility(ImageButton.GONE);

			btn_lift.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			Button btn_lift = (Button) findViewById(R.id.btn_title_lift);
			ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
			btn_lift.setVisibility(Button.GONE);
			ibtn_left.setVisibility(ImageButton.VISIBLE);

			ibtn_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MainActivity.getInstance().open();
				}
			});
		}

		// The first branch hid this pen button, and it is shown again here, so it is visible on
		// both paths. Each click flips delete mode for the loaded rows and redraws them.
		ibtn_right = (ImageButton)findViewById(R.id.ib_title_right_pen);
		ibtn_right.setVisibility(ImageButton.VISIBLE);
		ibtn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(deleteVisible){
					setDeleteVisible(false);
					deleteVisible = false;
				}else{
					setDeleteVisible(true);
					deleteVisible = true;
				}
				
				adapter.notifyDataSetChanged();
			}
		});

		TextView tv_title = (TextView) findViewById(R.id.tv_title_content);
		tv_title.setText("消息");

		// ibtn_right now points to a different button, which is hidden together with btn_menu.
		btn_menu = (Button) findViewById(R.id.btn_title_right);
		ibtn_right = (ImageButton) findViewById(R.id.ib_title_right);
		btn_menu.setVisibility(Button.GONE);
		ibtn_right.setVisibility(ImageButton.GONE);
	}
	
	private void setDeleteVisible(boolean isVisible){
		// Rows change together with the deleteVisible flag that the caller flips. Pages loaded
		// later follow the flag.
		if (lv_list == null || list_temp == null || list_temp.size() < 1) {
			return;
		}

		for (int i = 0; i < list_temp.size(); i++) {
			list_temp.get(i).setDeleteVisible(isVisible);
		}
	}
	
	/**
	 * Rows are read straight from the list by position. getItem and getItemId return fixed values,
	 * so nothing may rely on them.
	 */
	class MessageAdapter extends BaseAdapter{
		Context context;
		List<MessageRecordVo> list;

		public MessageAdapter(Context context, List<MessageRecordVo> list) {
			this.context = context;
			this.list = list;
		}
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled views keep their old state. This is why both branches below set the delete
			// icon's visibility.
			if(convertView == null){
				convertView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.message_list_item, null);
			}
			
			ImageView iView = (ImageView)convertView.findViewById(R.id.imageview_message_item_delete);
			TextView tView_title = (TextView)convertView.findViewById(R.id.textview_message_list_item_title);
			TextView tView_time = (TextView)convertView.findViewById(R.id.textview_message_list_item_time);
			TextView tView_content = (TextView)convertView.findViewById(R.id.textview_message_list_item_content);
			
			final MessageRecordVo record = list.get(position);
			if(list.get(position).getIsDeleteVisible()){
				iView.setVisibility(View.VISIBLE);
				iView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(MessageActivity.this);
						builder.setMessage("您确定删除该消息记录么？");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The record was captured when the row was bound.
								deleteMessage(record);
							}
						});
						builder.setNegativeButton("取消", null);
						builder.create().show();
					}
				});
			}else{
				iView.setVisibility(View.GONE);
			}
			
			String title = "温馨提醒";
			
			// A module type of "2" titles the row 情绪, "1" titles it 测评, and any other value keeps
			// the default 温馨提醒.
			if(list.get(position).getModuleType().equals("2")){//需要区分测评或者情绪
				title = "情绪";
			}else if(list.get(position).getModuleType().equals("1")){
				title = "测评";
			}
			
			tView_title.setText(title);
			tView_content.setText(list.get(position).getContent());
			tView_time.setText(list.get(position).getPublicTime());
			
			return convertView;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// nothing loaded yet, so there is no last record to page from
		if(list_temp.isEmpty()){
			pRefreshView.onFooterRefreshComplete();
			return;
		}
		// The last loaded record's publish time is the cursor for the next page. For example, with
		// 5 rows loaded, the fifth row's time is sent.
		getMesageListFresh(list_temp.get(list_temp.size()-1).getPublicTime());
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Set before the request starts so the handler knows to replace the rows, not append, when
		// this result arrives.
		headerRefresh = true;
		
		getMesageListFresh((Integer.parseInt(DateUtil.getDate("yyyy"))+1)+DateUtil.getDate("-MM-dd HH:mm:ss"));
	}
}
