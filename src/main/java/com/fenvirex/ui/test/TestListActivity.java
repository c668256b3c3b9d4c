/*
 * Shows the list of psychological assessment scales and lets the user open a scale's test or its
 * reports. On creation it checks the network. If there is none, it rebuilds the list from the
 * local database, using the comma-separated scale IDs kept in preferences. Otherwise getTestData
 * fetches from the server on a worker thread, stores the new ID list and posts a message to the
 * handler. On the main thread the handler syncs each scale into the database, swaps in the list,
 * refreshes the adapter and closes the loading dialog that getTestData opened. The adapter binds
 * rows from the shared list and checks netWorkIsNormal before each click action.
 */
package com.fenvirex.ui.test;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.ReportVO;
import com.fenvirex.db.AssessmentDBUtil;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Assessment;
import com.fenvirex.ui.MainActivity;
import com.fenvirex.ui.view.MessageDialog;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.LogUtil;
import com.fenvirex.util.Network;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 应用中展示全部心理测评量表
 *
 */
public class TestListActivity extends Activity{
	/**
	 * Static reference set in onCreate and returned by getInstance, so refreshData can be reached
	 * from outside this screen.
	 */
	public static TestListActivity instance;
	/**
	 * Replaced as a whole by the handler's success branch or by initCacheData, and read by the
	 * adapter. startTest casts it to ArrayList, so the object held here must be one when a test is
	 * started.
	 */
	java.util.List<ReportVO> list;
	ListView listView;
	TestListAdapter adapter;
	AssessmentDBUtil dbUtil;
	UserInfoSPUtil_Test spUtil;
	/**
	 * Overwritten by every row that getView binds; each value is used only to fill that row's
	 * retest text.
	 */
	String reTestTime="";
	ProgressDialog pd;
	Assessment assessment;
	/**
	 * Static, and written by the worker thread in getTestData with the raw server reply.
	 */
	public static String result = null;
	StringBuffer sBuffer;
	/**
	 * Set false by the offline and failure paths and true on success; both row click listeners
	 * check it and refuse to navigate when it is false.
	 */
	boolean netWorkIsNormal;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_list_xml);
		instance=this;
		list=new ArrayList<ReportVO>();
		sBuffer = new StringBuffer();
		assessment = new Assessment(this);
		netWorkIsNormal=true;
		dbUtil=new AssessmentDBUtil(this);
		spUtil=new UserInfoSPUtil_Test(this);
		titleManager();
    	listView=(ListView)findViewById(R.id.listView_testList);
    	adapter=new TestListAdapter();
    	listView.setAdapter(adapter);
    	// With no network the server is not contacted at all, and the list comes only from the
    	// cache.
    	if(!Network.isNetworkAvailable(this)){
    		netWorkIsNormal=false;
    		initCacheData();
    	}else{
    		netWorkIsNormal=true;
    		getTestData();
    	}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("tag", "TestListAvtivity-->onResume");
	}
	/**
	 * 获取心理测评上页面的实例
	 * @return
	 */
	public static TestListActivity getInstance(){
		return instance;
	}
	/**
	 * 刷新心理测评的数据
	 */
	public void refreshData(){
		getTestData();
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views. Codes: -1 means no reply, 0 means the server answered "0", 1 carries the parsed list.
	 * Every code ends by closing the loading dialog.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				netWorkIsNormal = false;
				Toast.makeText(TestListActivity.this, "获取数据失败！", Toast.LENGTH_LONG).show();
				initCacheData();
				break;
			case 1:
				netWorkIsNormal = true;
				list = (List<ReportVO>) msg.obj;
				// Each scale gets a version record ("0" if none exists) and a stored row. An
				// existing row is updated only when the incoming version is higher: stored 2 and
				// incoming 3 updates, stored 2 and incoming 2 does not. A non-numeric incoming
				// version is swallowed by the catch.
				for(int i=0; list!=null&&i<list.size(); i++){
					if(!dbUtil.isExistTestVersionByID(list.get(i).getTestId())){
						dbUtil.addTestVersion(list.get(i).getTestId(), "0");
					}
					if(!dbUtil.isExistTestByID(list.get(i).getTestId())){
						dbUtil.addReportVO(list.get(i));
					}else{
						int old_version = Integer.parseInt(dbUtil.findTestVersionByTestID(list.get(i).getTestId()));
						try {
							if(Integer.parseInt(list.get(i).getVersion())>old_version){
								dbUtil.updateTest(list.get(i));
							}
						} catch (Exception e) {
						}
					}
				}
				adapter.notifyDataSetChanged();
				// Marks the data as fresh once a successful load has been applied.
				new UserInfoSPUtil(TestListActivity.this).setFresh(false);
				break;
			case -1:
				netWorkIsNormal=false;
				Toast.makeText(TestListActivity.this, "服务器异常或连接超时！", Toast.LENGTH_LONG).show();
				initCacheData();
				break;
			}
			cancelLoadingDialog();
		}
	};
	
	public void initCacheData(){
		// The IDs were joined with commas by getTestData. Each one is looked up in the database,
		// and IDs with no stored row are skipped.
		String[] teStrs=spUtil.getTestIDs_cache().split("[,]");/*拆分缓存的测评量表ID*/
		if(teStrs==null || teStrs.length<=0){
			return;
		}
		// A new list replaces the old one, so the adapter shows only the scales found in the
		// cache.
		list=new ArrayList<ReportVO>();
		for(int i=0;i<teStrs.length;i++){
			LogUtil.i("缓存的量表ID：", teStrs[i]);
			ReportVO vo=dbUtil.findTestByTestID(teStrs[i]);
			if(vo!=null){
				list.add(vo);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	public void getTestData(){
		// The dialog is built on TestMainActivity's context, and the handler dismisses it whatever
		// message arrives.
		showingDialog(TestMainActivity.getContext());
		new Thread(){
			@Override
			public void run() {
				// Blocking network call, kept off the main thread; a null reply becomes message
				// -1.
				result=assessment.getTestInfoByUserID();
				if(result == null){
					handler.sendEmptyMessage(-1);// 请求服务器过程中出现任何status错误，缓存数据
				}else{
					if(!"0".equals(result)){
						// The new list is built on this worker thread. The handler puts it in
						// place on the main thread when message 1 arrives.
						List<ReportVO> newList=Assessment.parseJsonToReportVoList(result);
						Log.e("aaaaaaa", newList.toString());
						// The buffer is cleared and then refilled with the IDs joined without a
						// trailing comma, e.g. IDs A, B, C give "A,B,C", the form initCacheData
						// splits.
						sBuffer.setLength(0);
						for(int i=0; i<newList.size(); i++){
							if(i<newList.size()-1){
								sBuffer.append(newList.get(i).getTestId()).append(",");
							}else{
								sBuffer.append(newList.get(i).getTestId());
							}
						}
						LogUtil.i("stringbuffer.....", sBuffer.toString());
						// The cached ID list is replaced before the list is posted, so a later
						// offline start rebuilds exactly this server list.
						spUtil.setTestIDs_cache("");
						spUtil.setTestIDs_cache(sBuffer.toString());
						handler.sendMessage(handler.obtainMessage(1, newList));
					}else{
						handler.sendEmptyMessage(0);// 获取数据失败
					}
				}
			}
		}.start();
	}
	
	private void titleManager(){
		Button button_lift=(Button)findViewById(R.id.btn_title_lift);
		button_lift.setVisibility(View.GONE);//设置左侧的按钮为不可见
		ImageButton ibtn_left=(ImageButton)findViewById(R.id.ib_title_left);
		ibtn_left.setVisibility(View.VISIBLE);
		// The left image button calls MainActivity's open.
		ibtn_left.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				MainActivity.getInstance().open();
			}
		});	
		TextView textTitle=(TextView)findViewById(R.id.tv_title_content);
		textTitle.setText("心理测评");
		Button btn_save=(Button)findViewById(R.id.btn_title_right);
		btn_save.setVisibility(View.INVISIBLE);		
	}
	/**
	 * 显示加载Dialog
	 * @param context
	 */
	public void showingDialog(Context context) {
		// An existing dialog is reused; cancelLoadingDialog nulls it, so the next call builds a
		// new one.
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setMessage("请稍候……");
			pd.setCancelable(false);
		}
		pd.show();
	}
	/**
	 * 关闭加载Dialog
	 */
	public void cancelLoadingDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}
	}
	/**
	 * 进入量表测试页面
	 */
	private void startTest(int position) {
		// Passes the chosen scale together with the whole list to the guide screen.
		Intent intent=new Intent(TestListActivity.this,TestGuideActivity.class);
		intent.putExtra("reportVo", list.get(position));
		intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) list);
		startActivity(intent);
	}
	/**
	 * ListView适配器
	 *
	 */
	class TestListAdapter extends BaseAdapter{
		Bitmap defaultBitmap;
		AsynImageLoader asyn;
		@Override
		public int getCount() {
			return list==null?0:list.size();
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
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// Recycled rows are rebound in full and their listeners set again, so each listener
			// captures the row's current position.
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.test_listview_item, null);
			}
			ImageView iView_title=(ImageView)convertView.findViewById(R.id.imageview_test_quesiton_list_item);
			TextView tv_name=(TextView)convertView.findViewById(R.id.textview_test_list_item_name);
			TextView tv_counts=(TextView)convertView.findViewById(R.id.textview_test_list_item_counts);
			TextView tv_guids=(TextView)convertView.findViewById(R.id.textview_test_list_item_guids);
			TextView tv_reTest=(TextView)convertView.findViewById(R.id.textview_test_list_item_retest_time);
			LinearLayout layout_to_resports=(LinearLayout)convertView.findViewById(R.id.layout_test_list_test_reports);
			LinearLayout layout_reTest_time=(LinearLayout)convertView.findViewById(R.id.layout_test_list_item_retest);
			TextView tView_goto=(TextView)convertView.findViewById(R.id.textview_test_list_goto_test);
			TextView tView_report=(TextView)convertView.findViewById(R.id.textview_test_list_reports);
			setUserImage(iView_title, list.get(position).getTestImage());
			tv_name.setText(list.get(position).getTestName());
			tv_counts.setText(list.get(position).getQuestionCount()+"T");
			tv_guids.setText(Html.fromHtml(list.get(position).getGuide())+"...");//解析html标签，富文本
			// Only scales already taken show the retest date and the reports link. If the next
			// test time fails to parse, the date stays at the current time and that day is shown.
			if(list.get(position).getHasReport().equals("1")){//如果该量表判定为已经测试则显示测试报告，重新测试时间
				layout_reTest_time.setVisibility(View.VISIBLE);//重测时间所在的LinearLayout显示
				layout_to_resports.setVisibility(View.VISIBLE);
				Date date = new Date(); /*获取当前系统时间*/
				try {
					date = DateUtil.parseStrToDate(list.get(position).getNextTestTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				reTestTime=DateUtil.parseToString(date, "yyyy-MM-dd");//格式化日期-->获取下次测试时间
				tv_reTest.setText(reTestTime);
				// Set only on rows with a report; on other rows the reports layout is hidden.
				tView_report.setOnClickListener(new View.OnClickListener(){//查看测试报告的点击事件
					public void onClick(View v){
						
						if(!netWorkIsNormal){//当前网络不可用
							Toast.makeText(TestListActivity.this, "当前无网络，请稍候再试！", Toast.LENGTH_SHORT).show();
						}else{
							Intent intent=new Intent(TestListActivity.this,TestReportListActivity.class);
							intent.putExtra("testID", list.get(position).getTestId());
							startActivity(intent);
						}
					}
				});
			}else{				
				layout_reTest_time.setVisibility(View.INVISIBLE);//重测时间所在的LinearLayout设置布局，隐藏不可见
				layout_to_resports.setVisibility(View.GONE);
			}
			tView_goto.setOnClickListener(new View.OnClickListener(){//进入量表测试页面的点击事件
				public void onClick(View v) {					
					if(!netWorkIsNormal){
						Toast.makeText(TestListActivity.this, "当前无网络，请稍候再试！", Toast.LENGTH_SHORT).show();
					}else{
						try{
							// A scale that does not allow retesting and already has a report
							// cannot be started again.
							if(list.get(position).getIsMulti().equals("0")&&list.get(position).getHasReport().equals("1")){//不支持重测且已测试过该量表
								Toast.makeText(TestListActivity.this, "此量表不可重测,您已测试过该量表~！", Toast.LENGTH_SHORT).show();
							}else{
								// A next test time still in the future asks for confirmation.
								// Otherwise the test opens directly, also when the time fails to
								// parse (e.g. none yet for a test never taken).
								if(new Date().before(DateUtil.parseStrToDate(list.get(position).getNextTestTime()))){//当前时间没到量表的重新测试时间时，弹出对话框提示用户 
									final MessageDialog dialog=new MessageDialog(TestMainActivity.getContext());
									TextView tView_message=(TextView)dialog.getView().findViewById(R.id.textView_messagedialog_message);
									tView_message.setGravity(Gravity.CENTER);
									// Shows only the part of the next test time before the first
									// space.
									tView_message.setText(
											"此量表您的重测时间为"+list.get(position).getNextTestTime().split(" ")[0]+"，您是否现在继续测试？");
									Button btn_ok=dialog.getOkButton();
									btn_ok.setText("继续测试");
									Button btn_no=dialog.getCancelButton();
									btn_ok.setOnClickListener(new View.OnClickListener(){//开始测试
										public void onClick(View v) {
											startTest(position);
											dialog.dismiss();
										}
									});
									btn_no.setOnClickListener(new View.OnClickListener(){
										public void onClick(View v) {
											dialog.dismiss();
										}										
									});
									dialog.show();
								}else{//是重新测试时间的话，直接进入测试页面
									startTest(position);
								}
							}
						}catch(ParseException p){
							p.printStackTrace();
							startTest(position);
						}
					}
				}
			});
			return convertView;
		}
		/**
		 * 设置图像
		 * @param imageView
		 */
		private void setUserImage(ImageView imageView, String imageUrl) {
			// The default bitmap is loaded once per adapter and used both for empty URLs and as
			// the loader's placeholder.
			if (defaultBitmap == null)
				// 默认显示的图片
				defaultBitmap = HandleBitmap.getBitmap(TestListActivity.this, R.drawable.feel_user_default_head);
			if (TextUtils.isEmpty(imageUrl)) {
				imageView.setImageBitmap(defaultBitmap);
			} else {
				// One image loader is created lazily and then reused for every row that has an
				// image URL.
				if (asyn == null)
					asyn = new AsynImageLoader(new Handler(), defaultBitmap);
				asyn.loadBitmap(imageView, imageUrl);
			}
		}
	}
}
