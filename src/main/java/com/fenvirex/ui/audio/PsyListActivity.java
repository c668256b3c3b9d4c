/*
 * Shows three tabbed lists of audio items for the current user: favorites fetched page by page
 * from a server, finished downloads and unfinished downloads. TabHost asks this activity for each
 * tab's view through createTabContent, and onTabChanged rebuilds the finished and unfinished lists
 * each time those tabs are picked. Favorites load on a worker thread that posts its result to the
 * handler, which changes the list, the adapter and the refresh indicators on the main thread. The
 * fields storePages and flag carry the paging state from a request to its result. The title pen
 * button toggles delete controls on whichever tab is current, and pausedUrls keeps pause choices
 * across rebuilds of the downloading rows.
 */
package com.fenvirex.ui.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.AudioVO;
import com.fenvirex.datamodle.DebugAudioVo;
import com.fenvirex.db.FMDBUtil2;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.download.DownloadManager2;
import com.fenvirex.download.DownloadVo;
import com.fenvirex.download.DownloaderDao.OnProgressUpdateListener;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.PsyDebug;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.ui.view.PullToRefreshView.OnFooterRefreshListener;
import com.fenvirex.ui.view.PullToRefreshView.OnHeaderRefreshListener;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.Network;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own click, tab-change, tab-content, pull-to-refresh and download-progress listener,
 * so one instance wires all these callbacks.
 */
public class PsyListActivity extends Activity implements OnClickListener, OnTabChangeListener,
    TabContentFactory, OnHeaderRefreshListener, OnFooterRefreshListener,
    OnProgressUpdateListener {

  /**
   * Set up in initView; its current tag decides which list the pen button and the refresh
   * callbacks act on.
   */
  TabHost th;

  /**
   * Set in onCreate and returned by getInstance; also serves as the Context for dialogs, toasts
   * and helpers.
   */
  private static PsyListActivity instance;
  /**
   * These tags name the tabs and also serve as their indicator text; onClick, onTabChanged and
   * createTabContent compare against them.
   */
  private final String TAB_LIST_CACHED = "tab_list_cached";
  private final String TAB_LIST_CACHING = "tab_list_caching";
  private final String TAB_LIST_STORE = "tab_list_store";
  private ImageButton ibtn_right_pen;

  private TextView tv_list_store;
  private TextView tv_list_cached;
  private TextView tv_list_caching;
  private ListView listView_list_store;
  private ListView listView_list_cahed;
  PsyListStoreAdapter storeAdapter;
  PsyListCachedaAdapter cahedaAdapter;

  PullToRefreshView pull_view_store;

  private LinearLayout linear_noUpdate;
  private LinearLayout linear_downloading_container;
  /**
   * Unfinished downloads from the last handleData call; a null result adds no rows.
   */
  private List<DownloadVo> listCaching;
  DownloadManager2 dm;
  List<AudioVO> lists_downing;
  /**
   * Download URLs the user has paused; kept apart from the rows so that a rebuild through
   * handleData restores each row's pause state.
   */
  private Set<String> pausedUrls = new HashSet<String>();

  private PsyDebug psyDebug;
  ProgressDialog pd;
  private String userID;

  AsynImageLoader asyn;
  Bitmap defaultBitmap;
  Intent intent;

  /**
   * Favorites shown in the store tab; handler case 2 replaces it after a first load or header
   * refresh and appends to it after a footer load.
   */
  List<DebugAudioVo> list_store = new ArrayList<DebugAudioVo>();
  /**
   * Finished downloads shown in the cached tab; rebuilt from the download manager each time that
   * tab is built or selected.
   */
  List<DebugAudioVo> lists_chached = new ArrayList<DebugAudioVo>();

  FMDBUtil2 fmdbUtil;

  /**
   * Each edit flag is true while its tab's delete controls are hidden, so the next pen click shows
   * them.
   */
  boolean sotreCanEdite = true;
  boolean cahedCanEdite = true;
  boolean cahingCanEdite = true;
  /**
   * Static, so every instance of this activity shares the one value.
   */
  static boolean flagText = true;
  private boolean flagBoolean = true;
  private int pageSize = 10;
  /**
   * Mode of the latest favorites request: 0 for the first load, 1 for a header refresh, 2 for a
   * footer load; the handler reads it to end the matching refresh indicator.
   */
  int flag = 1;
  /**
   * Page of favorites to request; a header refresh resets it to 1, a footer load raises it before
   * asking, and a failed or empty footer load steps it back.
   */
  int storePages = 1;
  UserInfoSPUtil spUtil;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.debug_psychology_list_layout);
    // instance must be set before the helpers below, which take it as their Context.
    instance = this;
    spUtil = new UserInfoSPUtil(instance);
    intent = new Intent();
    fmdbUtil = FMDBUtil2.getFmdbUtil2(instance);
    titleManager();
    // Adding the first tab makes TabHost build the store tab's view, which starts the first
    // favorites load.
    initView();
    dm = DownloadManager2.getInstance(instance);
    userID = new UserInfoSPUtil(this).getUserId();
    // Registers for progress callbacks, though onProgressUpdate ignores them.
    dm.setOnProgressUpdateListener(this);
  }

  private void titleManager() {
    ImageButton btn_lift = (ImageButton) findViewById(R.id.ib_title_left_back);
    btn_lift.setVisibility(View.VISIBLE);
    ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
    ibtn_left.setVisibility(View.GONE);
    // finish() only schedules the close, so the static flag assignment after it still runs.
    btn_lift.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        PsyListActivity.this.finish();
        PsyDebugMainActivity.flagBoolean = true;
      }
    });

    TextView tv = (TextView) findViewById(R.id.tv_title_content);
    tv.setText("养心乐符");

    Button btn_menu = (Button) findViewById(R.id.btn_title_right);
    ibtn_right_pen = (ImageButton) findViewById(R.id.ib_title_right_pen);
    ImageButton ibtn_right = (ImageButton) findViewById(R.id.ib_title_right);
    btn_menu.setVisibility(View.GONE);
    ibtn_right.setVisibility(View.GONE);
    // The pen is the edit toggle handled in onClick.
    ibtn_right_pen.setVisibility(View.VISIBLE);
    ibtn_right_pen.setOnClickListener(this);
  }

  private void initView() {

    th = (TabHost) findViewById(android.R.id.tabhost);
    th.setup();
    // setContent(this) makes createTabContent the factory for each tab's view.
    th.addTab(th.newTabSpec(TAB_LIST_STORE).setIndicator(TAB_LIST_STORE).setContent(this));
    th.addTab(th.newTabSpec(TAB_LIST_CACHED).setIndicator(TAB_LIST_CACHED).setContent(this));
    th.addTab(th.newTabSpec(TAB_LIST_CACHING).setIndicator(TAB_LIST_CACHING).setContent(this));
    th.setOnTabChangedListener(this);

    tv_list_store = (TextView) findViewById(R.id.collect_list);
    tv_list_cached = (TextView) findViewById(R.id.download_completed_list);
    tv_list_caching = (TextView) findViewById(R.id.downloading_list);

    // These text views act as the tab buttons; store starts selected because it is the first tab
    // and so the current one.
    tv_list_store.setSelected(true);

    tv_list_cached.setOnClickListener(this);
    tv_list_caching.setOnClickListener(this);
    tv_list_store.setOnClickListener(this);
  }

  /**
   * Tab text clicks switch tabs by tag, which fires onTabChanged; the pen toggles the current
   * tab's delete controls.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.collect_list:
        th.setCurrentTabByTag(TAB_LIST_STORE);
        break;
      case R.id.download_completed_list:
        th.setCurrentTabByTag(TAB_LIST_CACHED);
        break;
      case R.id.downloading_list:
        th.setCurrentTabByTag(TAB_LIST_CACHING);
        break;
      case R.id.ib_title_right_pen:
        // Each branch flips the tab's edit flag: true shows the delete controls and sets it false,
        // false hides them and sets it true.
        if (th.getCurrentTabTag().equals(TAB_LIST_STORE)) {
          if (sotreCanEdite) {
            setListViewDeleteVisible(list_store, true);
            // storeAdapter stays null until the first favorites result reaches the handler, hence
            // the check.
            if (storeAdapter != null) storeAdapter.notifyDataSetChanged();
            sotreCanEdite = false;
          } else {
            setListViewDeleteVisible(list_store, false);
            if (storeAdapter != null) storeAdapter.notifyDataSetChanged();
            sotreCanEdite = true;
          }
        } else if (th.getCurrentTabTag().equals(TAB_LIST_CACHED)) {
          if (cahedCanEdite) {
            setListViewDeleteVisible(lists_chached, true);
            // This tab is current, so onTabChanged has already set cahedaAdapter.
            cahedaAdapter.notifyDataSetChanged();
            cahedCanEdite = false;
          } else {
            setListViewDeleteVisible(lists_chached, false);
            cahedaAdapter.notifyDataSetChanged();
            cahedCanEdite = true;
          }
        } else if (th.getCurrentTabTag().equals(TAB_LIST_CACHING)) {
          if (cahingCanEdite) {
            // Downloading rows are plain child views, not adapter rows, so their delete icons are
            // shown or hidden directly.
            setCahingViewDeleteVisible(View.VISIBLE);
            cahingCanEdite = false;
          } else {
            setCahingViewDeleteVisible(View.GONE);
            cahingCanEdite = true;
          }

          for (int i = 0; i < this.linear_downloading_container.getChildCount(); i++) {
            View view = this.linear_downloading_container.getChildAt(i);
            view.invalidate();
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Needs linear_downloading_container, which exists only once the downloading tab's view has been
   * built; every row must contain the delete icon view.
   */
  public void setCahingViewDeleteVisible(int visibility) {
    ImageView imageView;
    for (int i = 0; i < linear_downloading_container.getChildCount(); i++) {
      imageView =
          (ImageView) linear_downloading_container.getChildAt(i).findViewById(
              R.id.imageview_listview_cahing_delete);
      imageView.setVisibility(visibility);
    }
  }

  /**
   * Sets the flag on each item for the adapter to read on its next refresh; flagText becomes true
   * only if the list has at least one item.
   */
  private void setListViewDeleteVisible(List<DebugAudioVo> listAudios, boolean flag) {
    for (int i = 0; i < listAudios.size(); i++) {
      ((DebugAudioVo) listAudios.get(i)).setVisible(flag);
      flagText = true;
    }
  }

  /**
   * Runs after a tab becomes current; the cached and downloading branches reload their data each
   * time, so the lists show downloads that finished or were deleted in the meantime.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void onTabChanged(String tabId) {
    if (tabId.equals(TAB_LIST_STORE)) {
      setTextViewSelected(true, false, false);
      ibtn_right_pen.setVisibility(View.VISIBLE);
      ibtn_right_pen.setClickable(true);
    } else if (tabId.equals(TAB_LIST_CACHED)) {
      setTextViewSelected(false, true, false);
      ibtn_right_pen.setVisibility(View.VISIBLE);
      ibtn_right_pen.setClickable(true);
      // Each finished DownloadVo is looked up in the local database by its owner and URL to get
      // the item shown; a null result leaves the list empty.
      List<DownloadVo> list_downed =
          DownloadManager2.getInstance(instance).findAllDownloadfinished(spUtil.getUserId());

      Log.e("PsyListActivity List<DownloadVo> list_downed", String.valueOf(list_downed));
      lists_chached = new ArrayList<DebugAudioVo>();
      if (list_downed != null) {
        for (int i = 0; i < list_downed.size(); i++) {
          String userID = list_downed.get(i).getUserID();
          String path = list_downed.get(i).getDownloadUrl();
          DebugAudioVo vo2 = fmdbUtil.findDebugAudioVoByPath(userID, path);
          // vo2 must be non-null here, since toString is called on it.
          Log.e("PsyListActivity DebugAudioVo vo2", vo2.toString());
          lists_chached.add(vo2);
        }
      }

      // A new adapter is set; the item click listener from handler case 3 stays and reads
      // lists_chached when clicked, so it sees this new list.
      cahedaAdapter = new PsyListCachedaAdapter(instance, lists_chached);
      listView_list_cahed.setAdapter(cahedaAdapter);
    } else if (tabId.equals(TAB_LIST_CACHING)) {
      setTextViewSelected(false, false, true);
      ibtn_right_pen.setVisibility(View.VISIBLE);
      ibtn_right_pen.setClickable(true);
      handleData();
    }

  }

  /**
   * Rebuilds the downloading rows from scratch: clears the container, then adds one row per
   * unfinished download of userID.
   */
  private void handleData() {
    listCaching = dm.findAllDownloadNofinished(userID);
    removeAllView();
    // The null check in the loop condition makes a null result add no rows.
    for (int i = 0; listCaching != null && i < listCaching.size(); i++) {
      addView(listCaching.get(i));
    }
  }

  private void removeAllView() {
    linear_downloading_container.removeAllViews();
  }

  /**
   * Builds one row for an unfinished download and calls dm.start for it unless the user paused it.
   * A rebuild through handleData keeps the pause state of each listed download.
   */
  private void addView(final DownloadVo d) {
    final View view = getLayoutInflater().inflate(R.layout.listview_music_list_cahing_item_fm, null);

    // The row's text comes from the database entry keyed by the user and download URL; vo must be
    // non-null, as the calls below dereference it.
    final DebugAudioVo vo =
        fmdbUtil.findDebugAudioVoByPath(spUtil.getUserId(), d.getDownloadUrl());

    Log.e("psylist DebugAudioVo", vo.toString() + "");

    LinearLayout ll_listview_music_list_item =
        (LinearLayout) view.findViewById(R.id.ll_listview_music_list_item);
    LinearLayout ll_listview_store_lis =
        (LinearLayout) view.findViewById(R.id.ll_listview_store_lis);
    TextView tv_listview_caching_item_title =
        (TextView) view.findViewById(R.id.tv_listview_caching_item_title);
    TextView tv_video_favorite_count =
        (TextView) view.findViewById(R.id.tv_video_favorite_count);

    TextView tv_name =
        (TextView) view.findViewById(R.id.textview_listview_cahing_item_name);
    TextView tv_video_play_count = (TextView) view.findViewById(R.id.tv_video_play_count);
    TextView tv_video_time = (TextView) view.findViewById(R.id.tv_video_time);

    TextView tv_singer =
        (TextView) view.findViewById(R.id.textview_listview_cahing_item_singer);
    ImageView imageView_del =
        (ImageView) view.findViewById(R.id.imageview_listview_cahing_delete);
    ImageView imageView = (ImageView) view.findViewById(R.id.imageview_listview_cahing_item);
    setUserImage(imageView, vo.getImage());
    // The row layout holds two alternative sections; downloading rows hide the music section and
    // show the store-style one.
    ll_listview_music_list_item.setVisibility(View.GONE);
    ll_listview_store_lis.setVisibility(View.VISIBLE);
    final ProgressBar pb =
        (ProgressBar) view.findViewById(R.id.progressBar_listview_cahing_item);
    final ImageView iv =
        (ImageView) view.findViewById(R.id.imageview_listview_cahing_item_downbg);

    tv_name.setText(vo.getMTTypeName() + ":");
    tv_listview_caching_item_title.setText(vo.getTitle());
    tv_video_favorite_count.setText(vo.getFavoriteNum());
    tv_video_play_count.setText(vo.getPlayNum());
    tv_video_time.setText(vo.getCreateTime());

    // The bar shows the progress stored with the DownloadVo when the row is built; the empty
    // onProgressUpdate does not move it.
    pb.setProgress(d.getDownloadProgress());
    final String downloadUrl = d.getDownloadUrl();
    boolean paused = pausedUrls.contains(downloadUrl);
    if (!paused) {
      dm.start(downloadUrl, userID);
    }

    // A selected iv means paused: a paused row gets its icon from imageViewVisable now, while a
    // running row keeps the layout's icon until its first click.
    iv.setSelected(paused);
    if (paused) {
      imageViewVisable(iv);
    }
    // Each click flips between start and pause and keeps pausedUrls in step; for example, pausing
    // adds the URL, so a later handleData skips dm.start for it.
    iv.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (iv.isSelected()) {
          dm.start(downloadUrl, userID);
          iv.setSelected(false);
          pausedUrls.remove(downloadUrl);
        } else {
          dm.pasue(downloadUrl, userID);
          iv.setSelected(true);
          pausedUrls.add(downloadUrl);
        }
        imageViewVisable(iv);
      }
    });

    linear_downloading_container.addView(view);

    // Deletion asks for confirmation first; on confirm the download record is deleted and only
    // this row is removed, with no full rebuild.
    imageView_del.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        Builder builder = new AlertDialog.Builder(instance);
        builder.setMessage("您确定删除正在下载的记录么？");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            DownloadManager2.getInstance(instance).delete(d.getDownloadUrl(),
                spUtil.getUserId());
            linear_downloading_container.removeView(view);
          }
        });

        builder.setNegativeButton("取消", null);
        builder.create().show();
      };
    });

  }

  /**
   * Paused rows show download_fm as the resume action; running rows show stop_fm.
   */
  private void imageViewVisable(ImageView iv) {
    if (iv.isSelected())
      iv.setImageResource(R.drawable.download_fm);
    else
      iv.setImageResource(R.drawable.stop_fm);
  }

  /**
   * Each call from onTabChanged passes exactly one true, so exactly one tab text is highlighted.
   */
  public void setTextViewSelected(boolean store, boolean cache, boolean caching) {
    tv_list_store.setSelected(store);
    tv_list_cached.setSelected(cache);
    tv_list_caching.setSelected(caching);
  }

  /**
   * TabHost calls this with a tab's tag when it first needs that tab's view; each branch also
   * stores widgets that other methods use later, so those methods need the tab built first.
   */
  @Override
  public View createTabContent(String tag) {
    View view = null;
    if (tag.equals(TAB_LIST_STORE)) {
      view = LayoutInflater.from(this).inflate(R.layout.listview_music_list_store_fm, null);
      linear_noUpdate =
          (LinearLayout) view.findViewById(R.id.linearLayout_info_update_noUpdate);
      pull_view_store =
          (PullToRefreshView) view.findViewById(R.id.pull_refresh_view_musiclist_store);
      pull_view_store.setOnHeaderRefreshListener(this);
      pull_view_store.setOnFooterRefreshListener(this);
      listView_list_store =
          (ListView) view.findViewById(R.id.listView_music_list_store);
      // Mode 0 is the first load, which shows the blocking progress dialog.
      getAudioListStore(0, String.valueOf(pageSize), "1", "1");
      listView_list_store.setOnItemClickListener(new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
          // Opens the player with the whole favorites list and the tapped position; the
          // (ArrayList) cast needs list_store to be an ArrayList at that moment.
          Intent intentForPlay =
              new Intent(PsyListActivity.instance, PsyDebugMusicPlayActivity.class);
          intentForPlay.putParcelableArrayListExtra(
              PsyDebuglMusicListActivity.psyMusicListSizeToPlay, (ArrayList) list_store);
          intentForPlay.putExtra(PsyDebuglMusicListActivity.psyMusicListValueToPlay, position);
          PsyListActivity.this.startActivity(intentForPlay);
        }
      });
    } else if (tag.equals(TAB_LIST_CACHED)) {
      view =
          LayoutInflater.from(this).inflate(R.layout.listview_music_list_cahed_fm, null);

      listView_list_cahed = (ListView) view.findViewById(R.id.listView_music_list_cahed);

      // The same lookup as in onTabChanged, done here so the list exists when the tab is first
      // built.
      List<DownloadVo> list_downed =
          DownloadManager2.getInstance(instance).findAllDownloadfinished(spUtil.getUserId());
      lists_chached = new ArrayList<DebugAudioVo>();

      if (list_downed != null) {
        for (int i = 0; i < list_downed.size(); i++) {
          String userID = list_downed.get(i).getUserID();
          String path = list_downed.get(i).getDownloadUrl();
          DebugAudioVo vo2 = fmdbUtil.findDebugAudioVoByPath(userID, path);
          lists_chached.add(vo2);
        }
      }
      Log.e("plyListA   lists_chached", lists_chached.toString());
      // The adapter and click listener are set when the handler processes message 3, after this
      // method has returned the view.
      handler.sendEmptyMessage(3);
    } else if (tag.equals(TAB_LIST_CACHING)) {
      view = LayoutInflater.from(this).inflate(R.layout.downloading_layout, null);
      linear_downloading_container =
          (LinearLayout) view.findViewById(R.id.Linearlayout_downLoading_container);
      handleData();
    }
    return view;
  }

  /**
   * x is the mode stored in flag (0 first load, 1 header refresh, 2 footer load); the requested
   * page comes from storePages, and the result reaches the handler with x as arg1.
   */
  public void getAudioListStore(final int x, final String pageSize, final String pageIndex,
      final String type) {
    this.flag = x;
    if (x == 0) {
      showProgressDialog("正在加载……");
    }
    new Thread() {
      @Override
      public void run() {
        // Runs on a worker thread, so every UI change goes through the handler.
        String result =
            new PsyDebug(instance).getMFavoritesList("5", String.valueOf(storePages), "10");
        // null means the call failed (message -1); a reply starting with "0|" means no data
        // (message 0); anything else is parsed as a page (message 2).
        if (result == null) {
          handler.obtainMessage(-1, x, 0).sendToTarget();
        } else if ((result.startsWith("0|"))) {
          handler.obtainMessage(0, x, 0).sendToTarget();
        } else {
          List<DebugAudioVo> list = new PsyDebug(instance).getMFavoritesList1(result);
          // The handler swaps in the new list for modes 0 and 1, and appends it for mode 2 and
          // skips a null page. The list and the adapter are changed on the handler's thread, not
          // here, because views may only be touched from the thread that created them.
          handler.obtainMessage(2, x, 0, list).sendToTarget();
        }

      }
    }.start();
  }

  /**
   * Created with the activity on the main thread, so each message runs there; every case ends by
   * closing the loading dialog.
   */
  Handler handler = new Handler() {
    public void dispatchMessage(Message msg) {
      switch (msg.what) {
        case 0:
          Toast.makeText(instance, "暂时没有数据记录！", Toast.LENGTH_SHORT).show();
          // A failed footer load (arg1 2) undoes the raise from onFooterRefresh: for example, with
          // page 3 shown, a pull asks for 4 and an empty reply sets storePages back to 3.
          if (msg.arg1 == 2) {
            storePages--;
          }
          // Only the indicator matching the last request mode in flag is ended, and only while the
          // store tab is current.
          if (th.getCurrentTabTag().equals(TAB_LIST_STORE)) {
            if (flag == 1) {
              pull_view_store.onHeaderRefreshComplete();
            } else if (flag == 2) {
              pull_view_store.onFooterRefreshComplete();
            }
          }
          break;
        case -1:
          Toast.makeText(instance, "连接服务器失败！", Toast.LENGTH_SHORT).show();
          if (msg.arg1 == 2) {
            storePages--;
          }
          if (th.getCurrentTabTag().equals(TAB_LIST_STORE)) {
            if (flag == 1) {
              pull_view_store.onHeaderRefreshComplete();
            } else if (flag == 2) {
              pull_view_store.onFooterRefreshComplete();
            }
          }
          break;
        case 1:
          Toast.makeText(instance, "没有更多数据记录！", Toast.LENGTH_SHORT).show();
          break;
        case 2:
          List<DebugAudioVo> page = (List<DebugAudioVo>) msg.obj;
          // A footer page is appended; a null footer page adds nothing and steps storePages back,
          // as in the failure cases.
          if (msg.arg1 == 2) {
            if (page != null) {
              list_store.addAll(page);
            } else {
              storePages--;
            }
            Log.e("list_store.size", list_store.size() + "");
          } else {
            list_store = page;
          }
          // A new adapter is built each time, and both refresh indicators are ended since either
          // could be running.
          storeAdapter = new PsyListStoreAdapter(instance, list_store);
          listView_list_store.setAdapter(storeAdapter);
          pull_view_store.onFooterRefreshComplete();
          pull_view_store.onHeaderRefreshComplete();
          break;

        case 3:
          // Sent by createTabContent once the cached list is built; the click listener opens the
          // player with the whole cached list and the tapped position.
          cahedaAdapter = new PsyListCachedaAdapter(instance, lists_chached);
          listView_list_cahed.setAdapter(cahedaAdapter);
          listView_list_cahed.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
              Intent intentChached =
                  new Intent(PsyListActivity.this, PsyDebugMusicPlayActivity.class);
              intentChached.putParcelableArrayListExtra(
                  PsyDebuglMusicListActivity.psyMusicListSizeToPlay, (ArrayList) lists_chached);
              intentChached.putExtra(PsyDebuglMusicListActivity.psyMusicListValueToPlay, position);
              PsyListActivity.this.startActivity(intentChached);
            }
          });
          break;

        case 4:
          Toast.makeText(instance, "操作失败！", Toast.LENGTH_SHORT).show();
          break;

        case 5:
          Toast.makeText(instance, "操作成功！", Toast.LENGTH_SHORT).show();
          DebugAudioVo vo = (DebugAudioVo) msg.obj;
          // Case 5 is the success reply of cancelStore; the favorite leaves the list and
          // storeAdapter refreshes, so storeAdapter must already exist, as it does once the list
          // has been shown.
          list_store.remove(vo);
          storeAdapter.notifyDataSetChanged();
          break;
        case 6:
          Toast.makeText(instance, "操作失败！", Toast.LENGTH_SHORT).show();
          break;
      }
      cancelLoadingDialog();
    };
  };

  /**
   * Reuses one non-cancelable dialog, creating it on first use and only changing its message
   * afterwards.
   */
  private void showProgressDialog(String str) {
    if (pd == null) {
      pd = new ProgressDialog(instance);
      pd.setCancelable(false);
    }
    pd.setMessage(str);
    pd.show();
  }

  public void cancelLoadingDialog() {
    if (pd != null && pd.isShowing()) {
      pd.dismiss();
    }
  }

  /**
   * Footer and header pulls act only on the store tab.
   */
  @Override
  public void onFooterRefresh(PullToRefreshView view) {

    if (th.getCurrentTabTag().equals(TAB_LIST_STORE)) {
      // Raised before the request; the handler steps it back if that page comes back empty or
      // fails.
      storePages++;
      getAudioListStore(2, String.valueOf(pageSize), String.valueOf(storePages), "1");
    }
  }

  @Override
  public void onHeaderRefresh(PullToRefreshView view) {
    if (th.getCurrentTabTag().equals(TAB_LIST_STORE)) {
      storePages = 1;
      getAudioListStore(1, String.valueOf(pageSize), String.valueOf(storePages), "1");
    }
  }

  /**
   * Checks the network first, then shows the dialog and sends the unfavorite request on a worker
   * thread.
   */
  public void cancelStore(final DebugAudioVo vo) {
    if (!Network.isNetworkAvailable(instance)) {
      Toast.makeText(instance, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
      return;
    }
    showProgressDialog("请稍候……");
    new Thread() {
      @Override
      public void run() {
        String result =
            new PsyDebug(instance).updateFavoriteNew(vo.getID(), "5", "2");
        Message msg = Message.obtain();
        // The checks run in order, so a reply containing both "0" and "1", such as "10", maps to
        // failure 4; a reply with none of the three digits leaves what at 0 and the handler shows
        // the no-data toast.
        if (result == null) {
          msg.what = -1;
        } else if (result.contains("0")) {
          msg.what = 4;
        } else if (result.contains("1")) {
          msg.obj = vo;
          msg.what = 5;
        } else if (result.contains("2")) {
          msg.what = 6;
        }
        handler.sendMessage(msg);
      }
    }.start();
  }

  /**
   * Removes the download record, the local file and the list entry; cahedaAdapter must already
   * exist.
   */
  @SuppressWarnings("unused")
  public void deleteDownload(DebugAudioVo vo) {
    DownloadManager2.getInstance(instance).delete(vo.getItem(), spUtil.getUserId());
    // The local file name is the part of the item path after the last slash; for example "a/b.mp3"
    // gives "b.mp3" under fm_music_Dir2.
    File file =
        new File(AppConstants.fm_music_Dir2
            + vo.getItem().substring(vo.getItem().lastIndexOf("/") + 1));
    if (file.exists()) {
      file.delete();
    }
    lists_chached.remove(vo);
    cahedaAdapter.notifyDataSetChanged();
    Toast.makeText(instance, "删除成功！", Toast.LENGTH_SHORT).show();
  }


  /**
   * Returns the most recently created activity, or null before any onCreate.
   */
  public static PsyListActivity getInstance() {
    return instance;
  }

  // Download progress callback; progress is not shown here
  @Override
  public void onProgressUpdate(String url, int progress) {
  }


  /**
   * Decodes the default head image once and reuses it; a null or empty path shows it at once,
   * otherwise the loader, created on first use with a main-thread Handler, fills the view later.
   */
  private void setUserImage(ImageView imageView, String userImagePath) {
    if (defaultBitmap == null) {
      defaultBitmap =
          HandleBitmap.getBitmap(instance, R.drawable.feel_user_default_head);
    }
    if (TextUtils.isEmpty(userImagePath)) {
      imageView.setImageBitmap(defaultBitmap);
      return;
    } else {
      if (asyn == null) {
        asyn = new AsynImageLoader(new Handler(), defaultBitmap);
      }
      asyn.loadBitmap(imageView, userImagePath);
    }
  }

}
