/*
 * Shows four tabs of audio items: a paged programme list, a paged favourites list, finished
 * downloads and unfinished downloads. Picking an item in three of them returns that list and
 * position to the caller as the activity result. Network pages are fetched on plain threads and
 * handed to the main thread as Messages. Their what picks the list and arg1 carries the load mode
 * (0 first load, 1 header refresh, 2 footer page), and the handler then replaces or extends the
 * list and rebuilds its adapter. Unfinished downloads are inflated rows in a LinearLayout whose
 * child order mirrors the field list, so DownloadManager progress callbacks find a row by index.
 * The title pen button toggles per-tab delete mode, and the download service is bound through the
 * application context and unbound in onDestroy.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.AudioVO;
import com.fenvirex.db.FMDBUtil;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.download.DownloadManager;
import com.fenvirex.download.DownloadVo;
import com.fenvirex.download.DownloaderDao;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Audio;
import com.fenvirex.service.DownloaderService;
import com.fenvirex.ui.adapter.MusicListCachedAdapter;
import com.fenvirex.ui.adapter.MusicListCachingAdapter;
import com.fenvirex.ui.adapter.MusicListStoreAdapter;
import com.fenvirex.ui.adapter.MusicListTableAdapter;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.IDownloader;
import com.fenvirex.util.LogUtil;
import com.fenvirex.util.Network;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own tab content factory, tab-change listener, click listener for the four
 * tab labels, pull-to-refresh listener for both paged lists and download progress listener, so all
 * those callbacks share this object's fields.
 */
public class MusicListActivity  extends Activity implements TabHost.OnTabChangeListener,  View.OnClickListener,
TabHost.TabContentFactory, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,DownloaderDao.OnProgressUpdateListener{


	/**
	 * Set in onCreate after the title bar and tabs exist and returned by getInstance; null until
	 * the first onCreate, then it points at the last created instance.
	 */
	public static MusicListActivity instance = null; 
	private TextView tv_list_table, tv_list_cached, tv_list_caching, tv_list_store;
	private PullToRefreshView pull_view_table, pull_view_store;
	private ListView listView_list_table, listView_list_store, listView_list_cahed,listView_list_cahing;
	TabHost th;
	/**
	 * These tags name the tabs, double as their indicators, and are compared with getCurrentTabTag
	 * to decide which list a refresh, message or pen press applies to.
	 */
	private final String TAB_LIST_TABLE = "tab_list_table";
	private final String TAB_LIST_CACHED = "tab_list_cached";
	private final String TAB_LIST_CACHING = "tab_list_caching";
	private final String TAB_LIST_STORE = "tab_list_store";

	private MusicListCachedAdapter cahedaAdapter;
	private MusicListCachingAdapter cahingAdapter;
	/**
	 * Finished downloads mapped to AudioVO records; rebuilt on each visit to the cached tab and
	 * shrunk by deleteDownload.
	 */
	List<AudioVO> lists_downed;
	List<AudioVO> lists_downing;
	
	ImageButton ibtn_right_pen;

	private MusicListTableAdapter tableAdapter;
	/**
	 * Programme list; null until the first page or the offline copy arrives, replaced on modes 0
	 * and 1 and extended on mode 2.
	 */
	List<AudioVO> list_table = null;
	List<AudioVO> list_store = new ArrayList<AudioVO>();
	private Map<String, Integer> map = new HashMap<String, Integer>();
	private MusicListStoreAdapter storeAdapter;
	/**
	 * Each flag is true while its tab is out of edit mode, so the next pen press shows the delete
	 * controls and flips it to false.
	 */
	boolean sotreCanEdite = true, cahedCanEdite = true, cahingCanEdite = true;// 编辑状态的标识；
	/**
	 * flag holds the load mode of the latest request from either paged tab, so the error and empty
	 * handlers know which spinner to close; the page counters start at 1 and are sent as the page
	 * argument.
	 */
	int tablePages = 1,storePages = 1,flag = 1;
	int pageSize = 10 ; // 分页加载每页的条数

	Audio audio;
	private LinearLayout  linear_noUpdate; // 没有更新
	ProgressDialog pd;

	FMDBUtil fmdbUtil;
	/**
	 * Decoded once on first use in setUserImage and reused as the placeholder for every row image.
	 */
	Bitmap defaultBitmap;
	AsynImageLoader asyn;
	
	UserInfoSPUtil spUtil;
	Intent intent;
	
	
	
	//正在下载---------------------
	private List<DownloadVo> list;// 下载的list
	LinearLayout linear_downloading_container;//正在下载的容器
	private String userID;
	/**
	 * Remote download interface; stays null until onServiceConnected runs.
	 */
	IDownloader downloader;
	/**
	 * Kept so onDestroy can unbind the same connection it bound with.
	 */
	private ServiceConnection conn;
	DownloadManager dm;// 下载的manager对象
	//正在下载-------------------
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_list_layout_fm);
		
		// audio, fmdbUtil and spUtil must exist before initTab, because adding the first tab
		// builds its content at once, and that content reads the database or starts a network
		// load.
		audio = new Audio(this);
		fmdbUtil = new FMDBUtil(this);
		spUtil = new UserInfoSPUtil(this);
		intent = new Intent();

		// Registers handler with the application and binds the download service before any tab can
		// start work.
		startService2();
		
		
		titleManager();
		initTab();
		
		instance = this;
		
		
		//初始化下载
		initDate();
	}
	
	
	
	
	//初始化下载
	private void initDate() {
		// dm must be set before the caching tab is built, since handleData and addView call it;
		// the programme tab created inside initTab does not use it.
		dm = DownloadManager.getInstance(this);
		userID = new UserInfoSPUtil(this).getUserId();
		// Makes this activity the receiver of onProgressUpdate for running downloads.
		dm.setOnProgressUpdateListener(this);
	}




	//添加View 
	private void addView(final  DownloadVo d){
		
	   // Builds one row for an unfinished download and appends it, so rows follow the order
	   // handleData passes them in, which is the order of list; onProgressUpdate relies on that
	   // match.
	   final 	View view = this.getLayoutInflater().inflate(R.layout.listview_music_list_cahing_item_fm, null);
	   // Metadata is looked up by download URL for the current user; the row reads author, anchor
	   // and image from it, so a stored record is expected for each unfinished download.
	   final AudioVO vo = fmdbUtil.findAudioVoByPath(spUtil.getUserId(), d.getDownloadUrl());
	    
	    TextView  tv_name= (TextView) view.findViewById(R.id.textview_listview_cahing_item_name);//下载歌曲的名字
	    TextView tv_author=(TextView) view.findViewById(R.id.textview_listview_cahing_item_author);//作者
	    TextView tv_singer=(TextView) view.findViewById(R.id.textview_listview_cahing_item_singer);//演唱者的名字
	    ImageView imageView_del = (ImageView) view.findViewById(R.id.imageview_listview_cahing_delete);//删除
	   ImageView imageView  =  (ImageView) view.findViewById(R.id.imageview_listview_cahing_item);
	  
	    tv_author.setText(vo.getAuthor());
		tv_singer.setText(vo.getAnchor());
		setUserImage(imageView,vo.getAudioImage());
	    
	    ProgressBar  pb = (ProgressBar) view.findViewById(R.id.progressBar_listview_cahing_item);//进度条
	   final ImageView iv=(ImageView) view.findViewById(R.id.imageview_listview_cahing_item_downbg);//下载和暂停按钮
	   
	    tv_name.setText(d.getDisplayName());
	    // The bar starts at the saved progress and later moves through onProgressUpdate.
	    pb.setProgress(d.getDownloadProgress());
	    
	   final String downloadUrl = d.getDownloadUrl();
	   
	    // Each row built here starts its download, so every rebuild of the caching tab resumes all
	    // unfinished downloads.
	    dm.start(downloadUrl,userID);
	    
	    
	    // Selected means paused: a click starts the download when selected and pauses it
	    // otherwise, then flips the state and swaps the icon.
	    iv.setSelected(false);//设置默认值
	    iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(iv.isSelected()==true){
					dm.start(downloadUrl,userID);
					iv.setSelected(false);
				}else{
					dm.pasue(downloadUrl,userID);
					iv.setSelected(true);
				}
				imageViewVisable(iv);
			}
		});
	    linear_downloading_container.addView(view);
	
	    imageView_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出Dialog,您确认要删除下载的记录么？
				AlertDialog.Builder builder = new AlertDialog.Builder(MusicListActivity.this);
				builder.setMessage("您确定删除正在下载的记录么？");
				builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes the record for this URL and user, then drops both the row and
						// the list entry, keeping row indices and list indices in step.
						DownloadManager.getInstance(MusicListActivity.this).delete(d.getDownloadUrl(), spUtil.getUserId());
						linear_downloading_container.removeView(view);
						list.remove(d);
					
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});
	}
	
	
	//根据选择进行图片的切换
	private void imageViewVisable(ImageView iv){
		// A paused (selected) item shows the download icon; a running one shows the stop icon.
		if(iv.isSelected()==true){
			iv.setImageResource(R.drawable.download_fm);
		}else{
			iv.setImageResource(R.drawable.stop_fm);
		}
	}
	
	
	//移除下载的单个View
	private void removeView(int position){
		// Removes by index, so the caller must pass the index the item has in list.
		linear_downloading_container.removeViewAt(position);
	}
	

	//移除所有View
	private void removeAllView(){
		// Clearing first lets handleData rebuild without stacking duplicate rows on repeat visits.
		linear_downloading_container.removeAllViews();
	}
	
	
    private void setUserImage(ImageView imageView, String imageUrl) {
        // One default head image serves both as the image for an empty URL and as the loader's
        // placeholder.
        if ( defaultBitmap == null) {
        	defaultBitmap = HandleBitmap.getBitmap(this, R.drawable.feel_user_default_head);
        }
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageBitmap(defaultBitmap);
        } else {
            if (asyn == null) {
                // new Handler() binds to the calling thread's looper; this is reached from addView
                // on the main thread, so the loader's handler posts there.
                asyn = new AsynImageLoader(new Handler(), defaultBitmap);
            }
            asyn.loadBitmap(imageView, imageUrl);
        }
    }

	private void titleManager() {
		// The back button just finishes; the pen starts hidden and unclickable because the first
		// tab, the programme list, has no edit mode.
		ImageButton ibtn_left_back = (ImageButton) this.findViewById(R.id.ib_title_left_back);
		ibtn_left_back.setVisibility(View.VISIBLE);
		ibtn_left_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title_content = (TextView) this.findViewById(R.id.tv_title_content);
		tv_title_content.setText("聆听心灵");
		
	    ibtn_right_pen = (ImageButton) this.findViewById(R.id.ib_title_right_pen);
		ibtn_right_pen.setVisibility(View.INVISIBLE);
		ibtn_right_pen.setClickable(false);
		ibtn_right_pen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pen acts on whichever tab is current; it is hidden on the programme tab, so
				// only the other three tabs are handled.
				if(th.getCurrentTabTag().equals(TAB_LIST_STORE)){//收藏列表；
					if(sotreCanEdite){
						setListViewDeleteVisible(list_store,true);
						// storeAdapter is null until the first favourites page arrives, hence the
						// check.
						if (storeAdapter != null) storeAdapter.notifyDataSetChanged();
						sotreCanEdite = false;
					}else{
						setListViewDeleteVisible(list_store,false);
						if (storeAdapter != null) storeAdapter.notifyDataSetChanged();
						sotreCanEdite = true;
					}
					
				}else if(th.getCurrentTabTag().equals(TAB_LIST_CACHED)){//已缓存列表；
					if(cahedCanEdite){
						setListViewDeleteVisible(lists_downed,true);
						// cahedaAdapter exists here because building or selecting the cached tab
						// always creates it.
						cahedaAdapter.notifyDataSetChanged();
						cahedCanEdite = false;
					}else{
						setListViewDeleteVisible(lists_downed,false);
						cahedaAdapter.notifyDataSetChanged();;
						cahedCanEdite = true;
					}
					
				}else if(th.getCurrentTabTag().equals(TAB_LIST_CACHING)){//缓存中列表；
					if(cahingCanEdite){
						// Caching rows are plain views, not adapter items, so their delete icons
						// are toggled directly.
						setCahingViewDeleteVisible(View.VISIBLE);
						cahingCanEdite = false;
					}else{
						setCahingViewDeleteVisible(View.GONE);
						cahingCanEdite = true;
					}
					
					// Each row is invalidated so it redraws after the visibility change.
					for(int i=0;i<linear_downloading_container.getChildCount();i++){
						View view = linear_downloading_container.getChildAt(i);
						view.invalidate();
					}
				
				}
			}
		});
		
	}
	
	
	/**
	 * Only sets each item's visible flag; callers follow with notifyDataSetChanged so the list
	 * redraws. An empty list changes nothing.
	 */
	public  void setListViewDeleteVisible(List<AudioVO> list, boolean b) {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setVisible(b);
		}

	}
	
	
	//设置删除按钮是否可见；
	public void setCahingViewDeleteVisible( int visibility){
		
		ImageView imageView;
		
		// Every child was inflated from the caching item layout, so each holds one delete icon to
		// toggle.
		for(int i=0;i<linear_downloading_container.getChildCount();i++){
			View view = linear_downloading_container.getChildAt(i);
			imageView = (ImageView) view.findViewById(R.id.imageview_listview_cahing_delete);
			imageView.setVisibility(visibility);
		}
		
	}
	

	private void initTab() {
		
		
		// setup() is required before addTab when the TabHost comes from a layout rather than a
		// TabActivity.
		th = (TabHost) this.findViewById(android.R.id.tabhost);
		th.setup();
		// Every tab uses this activity as its content factory; the first tab added becomes
		// current, so createTabContent runs for the programme tab during this call.
		th.addTab(th.newTabSpec(TAB_LIST_TABLE).setIndicator(TAB_LIST_TABLE)
				.setContent(this));
		th.addTab(th.newTabSpec(TAB_LIST_STORE).setIndicator(TAB_LIST_STORE)
				.setContent(this));
		th.addTab(th.newTabSpec(TAB_LIST_CACHED).setIndicator(TAB_LIST_CACHED)
				.setContent(this));
		th.addTab(th.newTabSpec(TAB_LIST_CACHING).setIndicator(TAB_LIST_CACHING)
                .setContent(this));
		th.setOnTabChangedListener(this);

		// These labels are the visible tab buttons: onClick maps each to its tag and onTabChanged
		// marks the matching one selected.
		tv_list_table = (TextView) this.findViewById(R.id.textView_list_table);
		tv_list_cached = (TextView) this.findViewById(R.id.textView_list_cached);
		tv_list_caching = (TextView) this
                .findViewById(R.id.textView_list_caching);
		tv_list_store = (TextView) this.findViewById(R.id.textView_list_sotre);
		// Set by hand because the listener was attached only after the first tab became current,
		// so onTabChanged never ran for it.
		tv_list_table.setSelected(true);
		
		tv_list_table.setOnClickListener(this);
		tv_list_cached.setOnClickListener(this);
		tv_list_caching.setOnClickListener(this);
		tv_list_store.setOnClickListener(this);
	}

	
	/**
	 * Arguments in order: programme, cached, caching, favourites; each call from onTabChanged sets
	 * exactly one true.
	 */
	public void setTextViewSelected(boolean b1, boolean b2, boolean b3, boolean b4) {
		tv_list_table.setSelected(b1);
		tv_list_cached.setSelected(b2);
		tv_list_caching.setSelected(b3);
		tv_list_store.setSelected(b4);
	}

	public static MusicListActivity getInstance() {
		return instance;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Runs on the main thread and applies every background result; what selects the action, and
	 * for list results arg1 carries the mode passed to getAudioListAll or getAudioListStore.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A null result; it closes the spinner for the mode in flag on whichever tab is
			// current, and mode 0 closes none because no pull spinner was started.
			case -1:// 异常
				if(th.getCurrentTabTag().equals(TAB_LIST_TABLE)){
					if(flag==1){
						pull_view_table.onHeaderRefreshComplete();
					}else if(flag==2){
						pull_view_table.onFooterRefreshComplete();
					}
				}else if(th.getCurrentTabTag().equals(TAB_LIST_STORE)){
					if(flag==1){
						pull_view_store.onHeaderRefreshComplete();
					}else if(flag==2){
						pull_view_store.onFooterRefreshComplete();
					}
				}

				break;
			// An empty page, routed like -1 plus a notice; a cancelStore reply matching none of
			// its codes also lands here, since an obtained Message starts with what 0.
			case 0:
				Toast.makeText(MusicListActivity.this, "没有更多记录！", Toast.LENGTH_SHORT).show();
				if(th.getCurrentTabTag().equals(TAB_LIST_TABLE)){
					if(flag==1){
						pull_view_table.onHeaderRefreshComplete();
					}else if(flag==2){
						pull_view_table.onFooterRefreshComplete();
					}
				}else if(th.getCurrentTabTag().equals(TAB_LIST_STORE)){
					if(flag==1){
						pull_view_store.onHeaderRefreshComplete();
					}else if(flag==2){
						pull_view_store.onFooterRefreshComplete();
					}
				}
				break;
				

			case 1:// 节目单
				// A loaded page comes with its flag in arg1; the offline copy comes with no page.
				if(msg.obj!=null){
					// Modes 0 and 1 empty the old list and replace it; mode 2 appends, which
					// expects a list from an earlier load. With null obj, list_table is kept as it
					// is. Example: page 1 with 10 items, then a footer page of 10, gives 20.
					if(msg.arg1==1||msg.arg1==0){
						
						if(list_table != null ){
							list_table.clear();
						}
						
						list_table = (List<AudioVO>) msg.obj;
					}else if(msg.arg1==2){
						list_table.addAll((List<AudioVO>) msg.obj);
					}
				}
				// A new adapter is set on every result, and both spinners are closed whatever the
				// mode.
				tableAdapter = new MusicListTableAdapter(MusicListActivity.this, list_table);
				listView_list_table.setAdapter(tableAdapter);
				pull_view_table.onHeaderRefreshComplete();	
				pull_view_table.onFooterRefreshComplete();
				break;
				
			case 2:// 收藏listview刷新
				// Same replace-or-append rule as case 1, keyed by arg1; getAudioListStore sends
				// this with a non-empty list.
				if(msg.arg1==1||msg.arg1==0){
					if(list_store != null ){
						list_store.clear();
					}
					
					list_store = (List<AudioVO>) msg.obj;
				}else if(msg.arg1==2){
					list_store.addAll((List<AudioVO>) msg.obj);
				}
				storeAdapter = new MusicListStoreAdapter(MusicListActivity.this, list_store);
				listView_list_store.setAdapter(storeAdapter);
				pull_view_store.onFooterRefreshComplete();
				pull_view_store.onHeaderRefreshComplete();
				break;

				
			case 4:// 取消收藏失败
				Toast.makeText(MusicListActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
				break;
			case 5:// 取消收藏成功
				Toast.makeText(MusicListActivity.this, "操作成功！", Toast.LENGTH_SHORT).show();
				// Removes the unfavourited item from the shown list; relies on storeAdapter having
				// been built by an earlier case 2.
				AudioVO vo = (AudioVO) msg.obj;
				list_store.remove(vo);
				storeAdapter.notifyDataSetChanged();
				break;
			case 6:// 取消收藏失败

				Toast.makeText(MusicListActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Every message, including errors and notices, dismisses the loading dialog.
			cancelLoadingDialog();
			
			// The empty panel follows list_store after any message, not only favourites results;
			// it shows only when list_store is non-null and empty.
			if(list_store!=null&&list_store.size()==0&&linear_noUpdate!=null){
				linear_noUpdate.setVisibility(View.VISIBLE);
			}else if(linear_noUpdate!=null){
				linear_noUpdate.setVisibility(View.GONE);
			}
			
		}
	};

	/**
	 * Stores the mode in flag, shows the blocking dialog only for mode 0, and fetches on a new
	 * thread; _Flag carries the page number and _Type picks the list, "0" here. Example: a footer
	 * pull with tablePages at 2 sends ("10", "2", "0") in mode 2.
	 */
	public void getAudioListAll( final int flag, final String _PageSize, final String _Flag,final String _Type) {
		this.flag = flag;

		if(flag==0){
			showProgressDialog("正在加载……");
		}
		new Thread() {
			public void run() {
				List<AudioVO> list = audio.getAudioList(_PageSize, _Flag,_Type);
				// Null and empty results send bare messages, so the handler falls back to flag,
				// not arg1, to pick which spinner to close.
				if (list == null) {
					handler.sendEmptyMessage(-1);
				} else if (list.size() == 0) {
					handler.sendEmptyMessage(0);
				} else {
					// The page and flag go to message 1, which replaces or extends the list on the
					// main thread before it builds the adapter.
					handler.obtainMessage(1, flag, 0, list).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Same flow as getAudioListAll with type "1", but results go to message 2 so they land in
	 * list_store.
	 */
	public void getAudioListStore(final int flag, final String _PageSize, final String _Flag,final String _Type) {
		this.flag = flag;

		if(flag==0){
			showProgressDialog("正在加载……");
		}
		new Thread() {
			public void run() {
				List<AudioVO> list = audio.getAudioList(_PageSize, _Flag,_Type);
				if (list == null) {
					handler.sendEmptyMessage(-1);
				} else if (list.size() == 0) {
					handler.sendEmptyMessage(0);
				} else {
					handler.obtainMessage(2, flag, 0, list).sendToTarget();
				}
			}
		}.start();
	}



	/**
	 * Marks the matching label, shows the pen on every tab except the programme list, and reloads
	 * the cached and caching tabs so each visit reflects the current download records.
	 */
	public void onTabChanged(String tabId) {
		if (tabId.equals(TAB_LIST_TABLE)) {
			setTextViewSelected(true, false, false, false);
			ibtn_right_pen.setVisibility(View.INVISIBLE);
			ibtn_right_pen.setClickable(false);
		} else if (tabId.equals(TAB_LIST_CACHED)) {
			setTextViewSelected(false, true, false, false);
			ibtn_right_pen.setVisibility(View.VISIBLE);
			ibtn_right_pen.setClickable(true);

			// Each finished record is mapped back to its AudioVO using the record's own user id
			// and URL, in record order.
			List<DownloadVo> list_downed = DownloadManager.getInstance(this).findAllDownloadfinished(spUtil.getUserId());
			lists_downed = new ArrayList<AudioVO>();
			if (list_downed != null) {
				for(int i =0 ;i < list_downed.size();i++){
					String userID  = list_downed.get(i).getUserID();
					String path = list_downed.get(i).getDownloadUrl();
					AudioVO vo2 = fmdbUtil.findAudioVoByPath(userID, path);
					lists_downed.add(vo2);
				}
			}
			cahedaAdapter = new MusicListCachedAdapter(this, lists_downed);
			listView_list_cahed.setAdapter(cahedaAdapter);
			
			
		} else if (tabId.equals(TAB_LIST_CACHING)) {
			setTextViewSelected(false, false, true, false);
			ibtn_right_pen.setVisibility(View.VISIBLE);
			ibtn_right_pen.setClickable(true);
			// Rebuilds all caching rows, which also restarts every listed download through
			// addView.
			handleData();
			
		} else if (tabId.equals(TAB_LIST_STORE)) {
			setTextViewSelected(false, false, false, true);
			ibtn_right_pen.setVisibility(View.VISIBLE);
			// The favourites list is left as loaded; it refreshes only through pull gestures.
			ibtn_right_pen.setClickable(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Switching by tag fires onTabChanged, which does the label highlight and data reload.
		switch (v.getId()) {
		case R.id.textView_list_table:
			th.setCurrentTabByTag(TAB_LIST_TABLE);// 节目单
			break;

		case R.id.textView_list_sotre:
			th.setCurrentTabByTag(TAB_LIST_STORE);// 收藏
			break;

		case R.id.textView_list_cached:
			th.setCurrentTabByTag(TAB_LIST_CACHED);// 已缓存
			break;
			
		case R.id.textView_list_caching:
            th.setCurrentTabByTag(TAB_LIST_CACHING);//缓存中
            break;
		}
	}

	@Override
	public View createTabContent(String tag) {
		// Called once per tag by the TabHost to build that tab's view; each branch stores its
		// views in fields that later handler cases and refresh callbacks use, and starts the tab's
		// first load.
		View view = null;
		if (tag.equals(TAB_LIST_TABLE)) {// 节目单
			view = LayoutInflater.from(this).inflate(R.layout.listview_music_list_table_fm, null);
			pull_view_table = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view_musiclist_table);
			pull_view_table.setOnHeaderRefreshListener(this);
			pull_view_table.setOnFooterRefreshListener(this);
			listView_list_table = (ListView) view.findViewById(R.id.listView_music_list_table);

			// Offline, the list saved for this user is shown only when it has entries, otherwise
			// nothing loads; online, the first page loads in mode 0 behind the progress dialog.
			if(!Network.isNetworkAvailable(this)){
				list_table = fmdbUtil.findMusicListByUserId(spUtil.getUserId());
				if(list_table!=null&&list_table.size()>0 ){
					handler.sendEmptyMessage(1);
				}
			}else{
				getAudioListAll(0, String.valueOf(pageSize), "1","0");
			}

			listView_list_table.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Returns the whole current list and the tapped position under a key naming
					// the source tab, then closes.
					intent.putParcelableArrayListExtra ("table",(ArrayList<? extends Parcelable>) list_table);
					intent.putExtra("id", position);
					setResult(RESULT_OK, intent);
					finish();
				}
			});

		} else if (tag.equals(TAB_LIST_CACHED)) {// 已缓存
			view = LayoutInflater.from(this).inflate(R.layout.listview_music_list_cahed_fm, null);
			listView_list_cahed = (ListView) view.findViewById(R.id.listView_music_list_cahed);

			// Same mapping as in onTabChanged; this copy fills the list the first time the tab is
			// built.
			List<DownloadVo> list_downed = DownloadManager.getInstance(this).findAllDownloadfinished(spUtil.getUserId()); 
			lists_downed = new ArrayList<AudioVO>();
			if (list_downed != null) {
				for(int i =0 ;i < list_downed.size();i++){
					String userID  = list_downed.get(i).getUserID();
					String path = list_downed.get(i).getDownloadUrl();
					AudioVO vo2 = fmdbUtil.findAudioVoByPath(userID, path);
					lists_downed.add(vo2);
				}
			}
			cahedaAdapter = new MusicListCachedAdapter(this, lists_downed);
			listView_list_cahed.setAdapter(cahedaAdapter);
			listView_list_cahed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

							intent.putParcelableArrayListExtra ("cahed",(ArrayList<? extends Parcelable>) lists_downed);
							intent.putExtra("id", position);
							setResult(RESULT_OK, intent);
							finish();
						}
					});

		}
		
		else if (tag.equals(TAB_LIST_CACHING)) {//缓存中
		     view = LayoutInflater.from(this).inflate(R.layout.downloading_layout, null);
		     linear_downloading_container=(LinearLayout) view.findViewById(R.id.Linearlayout_downLoading_container);
		     // The container field must be set before handleData, which clears and refills it.
		     handleData();
		}

		else if (tag.equals(TAB_LIST_STORE)) {// 收藏

			view = LayoutInflater.from(this).inflate(R.layout.listview_music_list_store_fm, null);
			
			// Stored so the handler can toggle the empty panel; until the favourites tab is built
			// it stays null and the handler skips it.
			linear_noUpdate= (LinearLayout) view.findViewById(R.id.linearLayout_info_update_noUpdate);
			
			
			pull_view_store = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view_musiclist_store);
			pull_view_store.setOnHeaderRefreshListener(this);
			pull_view_store.setOnFooterRefreshListener(this);
			listView_list_store = (ListView) view.findViewById(R.id.listView_music_list_store);
			
			// First favourites page: mode 0, page 1, type "1".
			getAudioListStore(0, String.valueOf(pageSize), "1","1");
			listView_list_store.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					intent.putParcelableArrayListExtra ("store",(ArrayList<? extends Parcelable>) list_store);
					intent.putExtra("id", position);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}

		return view;
	}

	
	private void handleData() {
		 // list is replaced by a fresh query, every old row removed, then one row added per record
		 // in query order, so row i and list entry i describe the same download.
		 list = dm.findAllDownloadNofinished(userID);
		 Log.e("dm.findAllDownloadNofinished(userID)", String.valueOf(list));
		
		 removeAllView();
		
		 for(int i = 0 ; list!=null&&i<list.size();i++){
			 addView(list.get(i));
		 }

	}

    /**
     * Asks the server off the main thread to change one item's favourite state with action "2" and
     * maps the reply to a handler code: null to -1, "0" to 4, "1" to 5 with the item attached, "2"
     * to 6.
     */
    public void cancelStore(final AudioVO vo) {

    	// Without a network it only shows a notice; no dialog or thread is started.
    	if(!Network.isNetworkAvailable(this)){
			Toast.makeText(this,"网络异常，请检查网络！",Toast.LENGTH_SHORT).show();
    	}else{
    		
showProgressDialog("请稍候……");
		
		new Thread(){

			@Override
			public void run() {
				String result = audio.updateFavorite(vo.getAudioID(),"2");
				Message msg = Message.obtain();
				if(result==null){
					msg.what=-1;
				}else if("0".equals(result)){//取消收藏失败
					msg.what=4;
				}else if("1".equals(result)){//取消收藏成功
					msg.obj = vo;
					Log.e("dddddddddddddddd",vo.toString());
					msg.what=5;
				}else if("2".equals(result)){//取消收藏失败
					msg.what=6;
				}
				handler.sendMessage(msg);
			}
			
		}.start();
    	}
		

	}

    
    /**
     * Drops the download record, deletes the local file, then removes the item from the cached
     * list. The file name is the path after its last slash, so one ending in "music/track.mp3"
     * gives "track.mp3" appended to fm_music_Dir; a path with no slash is used whole.
     */
    public void deleteDownload(AudioVO vo){
    	DownloadManager.getInstance(this).delete(vo.getAudioFile(), spUtil.getUserId());
    	File file = new File(AppConstants.fm_music_Dir+vo.getAudioFile().substring(vo.getAudioFile().lastIndexOf("/")+1));
    	if(file.exists()){
    		file.delete();
    	}
    	lists_downed.remove(vo);
    	cahedaAdapter.notifyDataSetChanged();
    	Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT).show();
    }
    
    
	/**
	 * One dialog is created lazily and reused; it cannot be cancelled by the user, so only
	 * cancelLoadingDialog closes it, and each call replaces its message.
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
		// Does nothing when no dialog exists or it is already hidden, which lets the handler call
		// it after every message.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Advances the current tab's page counter before requesting, so mode 2 fetches the next
		// page and the handler appends it.
		if(th.getCurrentTabTag().equals(TAB_LIST_TABLE)){
			tablePages ++ ;
			getAudioListAll( 2, String.valueOf(pageSize), String.valueOf(tablePages),"0");
		}else if(th.getCurrentTabTag().equals(TAB_LIST_STORE)){
			storePages++;
			getAudioListStore( 2, String.valueOf(pageSize), String.valueOf(storePages),"1");
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets the counter to page 1 and requests in mode 1, which replaces the list.
		if(th.getCurrentTabTag().equals(TAB_LIST_TABLE)){
			tablePages = 1;
			getAudioListAll( 1, String.valueOf(pageSize), String.valueOf(tablePages),"0");
		}else if(th.getCurrentTabTag().equals(TAB_LIST_STORE)){
			storePages = 1;
			getAudioListStore( 1, String.valueOf(pageSize), String.valueOf(storePages),"1");
		}
	}

	public void toast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	
	

	/**
	 * The handler is given to the application before binding, so it is registered before the
	 * download service connects. Binding goes through the application context rather than this
	 * activity, and both are released in onDestroy.
	 */
	private void startService2() {
		// downloader is filled in only when the service connects, asynchronously after bindService
		// returns.
		conn=new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				LogUtil.i("onServiceDisconnected");
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				LogUtil.i("onServiceConnected");
				downloader=IDownloader.Stub.asInterface(service);
			}
		};
		//将handler注册到application
		MyApplication.getInstance().setHandler(handler);
		// A local intent, separate from the result intent field.
		Intent intent=new Intent(this, DownloaderService.class);
		getApplication().bindService(intent, conn, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds through the application context, matching the bind in startService2.
		getApplication().unbindService(conn);
		// Clears the application's handler only while it is still this activity's, so a newer
		// instance that registered its own keeps it.
		if (MyApplication.getInstance().getHandler() == handler) MyApplication.getInstance().setHandler(null);
	}
	
	
	@Override
	public void onProgressUpdate(String url, int progress) {

		// Finds the row for a URL by its index in list, relying on rows and entries being in the
		// same order; at 100 the row and entry are removed together so later indices stay aligned.
		for(int i = 0 ; list!=null&&i<list.size();i++){
			if(url.equals(list.get(i).getDownloadUrl())){
				View view = linear_downloading_container.getChildAt(i);
				if (view != null) {
					ProgressBar   pb = (ProgressBar)(view.findViewById(R.id.progressBar_listview_cahing_item));
					pb.setProgress(progress);
					 list.get(i).setDownloadProgress(progress);
					if(progress==100){
						removeView(i);
						list.remove(i);
					}
				}
			}
		}
	}

	
	
}
