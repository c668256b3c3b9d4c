/*
 * Shows a scrollable list of comic items loaded from a server. Pulling down reloads the first
 * page; pulling up grows the requested page size, so the list is fetched again larger. getData
 * checks connectivity and then runs the PsyDebug request and parse on a worker thread. The worker
 * sends only result codes and the parsed list to handler, which runs on the main thread, replaces
 * the shared list, rebuilds the adapter, ends both refresh indicators and dismisses the progress
 * dialog. Tapping a row opens PsyChologyListShowActivity with that item's ID.
 */
package com.fenvirex.ui.yonkoma;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.DebugAudioVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.PsyDebug;
import com.fenvirex.ui.MainActivity;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.Network;

import java.util.ArrayList;
import java.util.List;

public class PsychologyMainActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	
	private static String pageSize = "10" ;
	/**
	 * Intent extra key under which the tapped item's ID is passed to the detail screen.
	 */
	public static String ITEM = "item"; 
	
	private Context context ;

	private ListView lv_video_detail ; // 漫画列表
	private PullToRefreshView pToRefreshView ; // 刷新控件
	

	private ClassicPsychologyLVAdapter mAdapter ; // 漫画列表适配器
	
	/**
	 * Backing data for the adapter. A successful load replaces it whole rather than appending, so
	 * the adapter always shows the latest response.
	 */
	private List<DebugAudioVo> list = new ArrayList<DebugAudioVo>(); 


	private ProgressDialog pd;

	PsyDebug psyDebug;
	private String response;
	
	/**
	 * Paging parameters sent with every request, kept as strings because that is how PsyDebug
	 * takes them. The refresh callbacks change them and the worker thread reads them.
	 */
	String _PageSize = "10";
	String _PageIndex ="1";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yonkoma_classic_psychology_layout);
		
		context = this ;
		
		psyDebug = new PsyDebug(context);
		
		// Must run after setContentView so the view lookups succeed. init has to come before
		// getData, because the no-network path in getData calls pToRefreshView.
		titleManager();
		init() ; // 初始化
		getData() ;

		// 列表点击事件;	
		lv_video_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent =new Intent(context,PsyChologyListShowActivity.class);
				// The position indexes list directly, which matches the rows because getCount
				// returns list.size().
				intent.putExtra(ITEM, list.get(position).getID());
				startActivity(intent);
			}
		});

	}
	
	private void getData(){
		// Without a network, no dialog is shown, but both refresh indicators are ended so a pull
		// gesture does not stay spinning.
		if(!Network.isNetworkAvailable(this)){
			Toast.makeText(this, "当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();			
			pToRefreshView.onHeaderRefreshComplete();
			pToRefreshView.onFooterRefreshComplete();
		}else{
			showingDialog("正在加载数据...");
			new Thread(){
				public void run() {
					// Runs off the main thread, so this block never touches views and reports back
					// only through handler messages.
					String response = psyDebug.getPsyClassicListByTypeID(_PageIndex,_PageSize);
					if(response == null){
						handler.sendEmptyMessage(FAILE);
					}else{
					// A response starting with "0|" means the server has no records, so it is checked
					// before parsing.
					if(response.startsWith("0|")){
						handler.sendEmptyMessage(NONE_RECORD);
					}else{
						// A null from the parser is treated the same as a failed request.
						List<DebugAudioVo> result = psyDebug.getMFavoritesList1(response);
						if(result == null){
							handler.sendEmptyMessage(FAILE);
						}else{
							// The parsed list travels in msg.obj and is cast back in the SUCCESS
							// branch.
							handler.obtainMessage(SUCCESS, result).sendToTarget();
						}						
					}
					}
				}
			}.start();
		}
	}

	private void init() {
		lv_video_detail = (ListView) findViewById(R.id.lv_classic_detail);

		pToRefreshView = (PullToRefreshView) findViewById(R.id.p2rv_classic_detail);
		pToRefreshView.setOnHeaderRefreshListener(this) ;
		pToRefreshView.setOnFooterRefreshListener(this);
	}

	/**
	 * 标题栏管理
	 */
	private void titleManager() {

		// 未携带position或isFromNotification时，左侧按钮打开菜单，否则只是返回
		if (TextUtils.isEmpty(getIntent().getStringExtra("position"))
				&& TextUtils.isEmpty(getIntent().getStringExtra(
						"isFromNotification"))) {
			// 标题栏
			Button btn_lift = (Button) findViewById(R.id.btn_title_lift);
			btn_lift.setVisibility(View.GONE);
			ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
			ibtn_left.setVisibility(View.VISIBLE);
			ibtn_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MainActivity.getInstance().open();
				}
			});
		} else {
			ImageButton btn_lift = (ImageButton) findViewById(R.id.ib_title_left_back);
			btn_lift.setVisibility(View.VISIBLE);
			ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
			ibtn_left.setVisibility(View.GONE);
			btn_lift.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish() ;
				}
			});
		}

		// 显示中间的标题
		TextView tv_content = (TextView) findViewById(R.id.tv_title_content);
		tv_content.setText("心理漫画");

		Button btn_menu = (Button) findViewById(R.id.btn_title_right);
		ImageButton ibtn_right = (ImageButton) findViewById(R.id.ib_title_right);
		ImageButton ibtn_right_pen = (ImageButton) findViewById(R.id.ib_title_right_pen);
		btn_menu.setVisibility(View.VISIBLE);

		ibtn_right.setVisibility(View.GONE);
		ibtn_right_pen.setVisibility(View.GONE);

		btn_menu.setText("收藏");

		btn_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,PsyChologyStoreActivity.class)) ;
			}
		});
	}

	/**
	 * Result codes the worker thread sends to handler as msg.what.
	 */
	private final static int SUCCESS = 1;
	private final static int FAILE = -1; // 服务器访问出错
	private final static int NONE_RECORD = 0;

	// 接收消息,处理消息 ，此Handler会与当前主线程一块运行
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every code, and any unknown one, falls through to ending the refresh state and
			// closing the dialog below, so a load never leaves the spinner up.
			switch (msg.what) {
			case FAILE:
				Toast.makeText(PsychologyMainActivity.this, "访问超时！", Toast.LENGTH_SHORT)
						.show();
				break;
			case SUCCESS:
				// A new adapter is created and attached on each success, and it reads the replaced
				// list field.
				list = (List<DebugAudioVo>) msg.obj;
				mAdapter = new ClassicPsychologyLVAdapter();
				lv_video_detail.setAdapter(mAdapter);
				pToRefreshView.onHeaderRefreshComplete();
				pToRefreshView.onFooterRefreshComplete();
				mAdapter.notifyDataSetChanged();
				// 当在上啦或者下拉刷新数据的时候，让其回到此前的位置
				lv_video_detail.setSelection(Integer.valueOf(_PageSize)-10);
				break;
			case NONE_RECORD:
				Toast.makeText(PsychologyMainActivity.this, "无相关记录！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			
			//结束刷新状态
			if (pToRefreshView != null) {
				pToRefreshView.onHeaderRefreshComplete();
				pToRefreshView.onFooterRefreshComplete();
			}

			cancelLoadingDialog();
		}
	};

	// 漫画列表Adapter
	public class ClassicPsychologyLVAdapter extends BaseAdapter {
		@Override
		public int getCount() {

			// A null list yields an empty list view instead of an exception.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		} // 必须实现方法，否则报异常

		@Override
		public long getItemId(int position) {
			return 0;
		} // 必须实现的方法，否则报异常

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;

			// A recycled row is reused only when it is a LinearLayout; otherwise a fresh row is
			// inflated and its holder filled with the child views.
			if (view != null && view instanceof LinearLayout) {

				holder = (ViewHolder) view.getTag();
			} else {

				view = View.inflate(PsychologyMainActivity.this, R.layout.classic_detail_item, null);
				holder = new ViewHolder();
				
				holder.iv_classic_detail = (ImageView) view.findViewById(R.id.iv_classic_detail);
				holder.tv_mttypename = (TextView) view.findViewById(R.id.tv_mttypename); // 类型名
				holder.tv_createtime = (TextView) view.findViewById(R.id.tv_createtime); // 时间
				holder.tv_favorite_num = (TextView) view.findViewById(R.id.tv_favorite_num); // 收藏数
				holder.tv_check_num = (TextView) view.findViewById(R.id.tv_check_num); // 查看数
				holder.tv_title = (TextView) view.findViewById(R.id.tv_title); // 标题
			}

			// The title is forced visible because rows are recycled.
			holder.tv_title.setVisibility(View.VISIBLE);
			
			if (!TextUtils.isEmpty(list.get(position).getMTTypeName())) {
				// The type name gets a trailing colon. An empty name clears the text so a recycled
				// row shows no stale value.
				holder.tv_mttypename.setText(list.get(position).getMTTypeName() + ":");
			} else {
				holder.tv_mttypename.setText("");
			}
			
			if (!TextUtils.isEmpty(list.get(position).getTitle())) {
				holder.tv_title.setText(list.get(position).getTitle());
			} else {
				holder.tv_title.setText("");
			}
			
			if (!TextUtils.isEmpty(list.get(position).getCreateTime())) {
				holder.tv_createtime.setText(list.get(position).getCreateTime());
			} else {
				holder.tv_createtime.setText("");
			}

			if (!TextUtils.isEmpty(list.get(position).getImage())) {
				setImage(holder.iv_classic_detail, list.get(position).getImage());
			} else {
				// Passing null makes setImage show the default picture.
				setImage(holder.iv_classic_detail, null);
			}
			
			if (!TextUtils.isEmpty(list.get(position).getFavoriteNum())) {
				holder.tv_favorite_num.setText(list.get(position).getFavoriteNum());
			} else {
				holder.tv_favorite_num.setText("");
			}
			
			if (!TextUtils.isEmpty(list.get(position).getPlayNum())) {
				holder.tv_check_num.setText(list.get(position).getPlayNum());
			} else {
				holder.tv_check_num.setText("");
			}
			
			// Storing the holder on the row lets the next recycle of this row skip the
			// findViewById calls.
			view.setTag(holder);   		
			return view;
		}
	}

	/**
	 * Caches the child views of one row so that binding only sets values.
	 */
	static class ViewHolder {
		ImageView iv_classic_detail;
		TextView tv_mttypename;
		TextView tv_createtime;
		TextView tv_favorite_num;
		TextView tv_check_num;
		TextView tv_title;
	}

	/*--------下拉刷新，上拉加载-----------*/
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down resets to the first page with the base size of 10.
		_PageSize = "10";
		_PageIndex = "1";
		getData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	
		//每次上拉多加载10条
		_PageSize = new StringBuilder(String.valueOf((Integer.parseInt(_PageSize)+10))).toString();

		getData();
	}
	
	private Bitmap defaultBitmap;
	/**
	 * Decodes the default picture once and reuses it. An empty URL shows it at once; otherwise the
	 * shared AsynImageLoader downloads the image and shows the default picture until it arrives.
	 */
	private void setImage(ImageView imageView, String imageUrl) {
		if(defaultBitmap ==null){
			defaultBitmap = HandleBitmap.getBitmap(getApplicationContext(),R.drawable.main_default_picture);
		}
		if(TextUtils.isEmpty(imageUrl)){
			imageView.setImageBitmap(defaultBitmap);
		} else {
		AsynImageLoader.getInstance(defaultBitmap).loadBitmap(imageView, imageUrl);
		}
	}
	
	private void setVIPImage(ImageView imageView, String imageUrl, int imageWidth, int imageHigh) {
		AsynImageLoader.getInstance(defaultBitmap).loadBitmap(imageView, imageUrl, imageWidth, imageHigh);
	}
		
	/**
	 * The dialog is created only once, so its message is the text from the first call; later calls
	 * just show it again.
	 */
	public void showingDialog(String s) {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage(s);
			pd.setCancelable(true);
		}
		pd.show();
	}
	
	/**
	 * Checking isShowing lets this run after loads that never showed the dialog, such as the
	 * no-network path.
	 */
	public void cancelLoadingDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
}
