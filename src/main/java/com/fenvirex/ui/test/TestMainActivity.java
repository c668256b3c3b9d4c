/*
 * Hosts three child activities as tabs of one TabHost, switched by three radio buttons whose
 * clicks select a tab by tag. Every tab change runs onTabChanged, which sets the shared title bar
 * and the store page's pen button. Whether a "position" extra was passed decides the title bar's
 * left button and whether Back needs a double press. A static instance lets child pages get a
 * dialog Context through getContext. The pen button uses TestStoreActivity's static instance to
 * toggle that page's delete mode, tracked in deleteStore.
 */
package com.fenvirex.ui.test;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.MainActivity;

/**
 * 测评模块主页：以标签页承载专业测评（TestListActivity）、趣味测评（TestAndTestActivity）
 * 和收藏（TestStoreActivity）。专业测评页自带标题栏，其余两页使用本页标题栏。
 */
public class TestMainActivity extends ActivityGroup implements TabHost.OnTabChangeListener,
		View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy only by the same instance; read by getContext.
	 */
	private static TestMainActivity instance;
	private TabHost tab;
	private final String TAB_LIST = "tab_list";
	private final String TAB_INTEREST = "tab_interest";
	private final String TAB_STORE = "tab_store";

	private View layout_title;
	private TextView tv_title;
	private ImageButton iButton_pen;
	private RadioButton rButton_list, rButton_interest, rButton_store;
	/** 收藏页是否处于删除状态 */
	private boolean deleteStore = false;
	/** 没有"position"参数时（主界面菜单打开）按两次返回键才退出 */
	private boolean isDoubleClickQuit = true;
	/**
	 * Time of the last Back press that showed the quit hint; starting at 0 makes the first press
	 * always show it.
	 */
	private long firstClickTime = 0;

	/**
	 * 供各标签页弹出对话框使用的Context：本页实例；本页嵌在其他ActivityGroup中时取最外层的Activity，
	 * 子页面的窗口不能直接弹出对话框。
	 */
	public static Context getContext() {
		Activity activity = instance;
		// Climbs to the outermost parent; yields null when no instance exists.
		while (activity != null && activity.getParent() != null) {
			activity = activity.getParent();
		}
		return activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_main_layout);
		// 标签页在onCreate中就会调用getContext()，必须先赋值
		instance = this;
		titleManager();
		initView();
		init();
		String position = getIntent().getStringExtra("position");
		// A non-empty "PageTwo" extra or position "21" opens the interest tab; the radio button is
		// checked too so the bar matches the shown tab.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("PageTwo")) || "21".equals(position)) {
			rButton_interest.setChecked(true);
			tab.setCurrentTabByTag(TAB_INTEREST);
		} else {
			// The list tab is already current after init(), so onTabChanged is called directly to
			// apply its title bar state.
			onTabChanged(TAB_LIST);
		}
	}

	private void titleManager() {
		layout_title = findViewById(R.id.linlayout_title);
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
		ImageButton ibtn_left_back = (ImageButton) findViewById(R.id.ib_title_left_back);
		// 有"position"参数（从首页列表进入）时显示返回按钮，否则显示打开主菜单的按钮
		if (!TextUtils.isEmpty(getIntent().getStringExtra("position"))) {
			isDoubleClickQuit = false;
			ibtn_left.setVisibility(View.GONE);
			ibtn_left_back.setVisibility(View.VISIBLE);
			ibtn_left_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			isDoubleClickQuit = true;
			ibtn_left_back.setVisibility(View.GONE);
			ibtn_left.setVisibility(View.VISIBLE);
			ibtn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (MainActivity.getInstance() != null) {
						MainActivity.getInstance().open();
					}
				}
			});
		}
		tv_title = (TextView) findViewById(R.id.tv_title_content);
		iButton_pen = (ImageButton) findViewById(R.id.ib_title_right_pen);
		iButton_pen.setVisibility(View.INVISIBLE);
		iButton_pen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 每次点击在显示和隐藏收藏的删除按钮之间切换
				if (TestStoreActivity.getInstance() != null) {
					// The flag flips only when the store page exists, keeping it in step with that
					// page's icons.
					deleteStore = !deleteStore;
					TestStoreActivity.getInstance().setDeleteIcon(deleteStore);
				}
			}
		});
	}

	private void initView() {
		rButton_list = (RadioButton) findViewById(R.id.tab1);
		rButton_interest = (RadioButton) findViewById(R.id.tab2);
		rButton_store = (RadioButton) findViewById(R.id.tab3);
		rButton_list.setOnClickListener(this);
		rButton_interest.setOnClickListener(this);
		rButton_store.setOnClickListener(this);
	}

	private void init() {
		tab = (TabHost) findViewById(android.R.id.tabhost);
		// Intent-content tabs need the ActivityGroup's local activity manager, so setup must
		// receive it before any addTab.
		tab.setup(getLocalActivityManager());
		tab.addTab(tab.newTabSpec(TAB_LIST).setIndicator(TAB_LIST)
				.setContent(new Intent(this, TestListActivity.class)));
		tab.addTab(tab.newTabSpec(TAB_INTEREST).setIndicator(TAB_INTEREST)
				.setContent(new Intent(this, TestAndTestActivity.class)));
		tab.addTab(tab.newTabSpec(TAB_STORE).setIndicator(TAB_STORE)
				.setContent(new Intent(this, TestStoreActivity.class)));
		tab.setOnTabChangedListener(this);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Hidden on every change and shown again only for the store tab.
		iButton_pen.setVisibility(View.INVISIBLE);
		if (tabId.equals(TAB_LIST)) {
			// 专业测评页有自己的标题栏
			layout_title.setVisibility(View.GONE);
		} else if (tabId.equals(TAB_INTEREST)) {
			layout_title.setVisibility(View.VISIBLE);
			tv_title.setText("趣味测评");
		} else if (tabId.equals(TAB_STORE)) {
			layout_title.setVisibility(View.VISIBLE);
			tv_title.setText("我的收藏");
			iButton_pen.setVisibility(View.VISIBLE);
		}
		// Leaving the store tab in delete mode turns delete mode off, so the store page is normal
		// on return.
		if (!tabId.equals(TAB_STORE) && deleteStore && TestStoreActivity.getInstance() != null) {
			deleteStore = false;
			TestStoreActivity.getInstance().setDeleteIcon(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			tab.setCurrentTabByTag(TAB_LIST);
			break;
		case R.id.tab2:
			tab.setCurrentTabByTag(TAB_INTEREST);
			break;
		case R.id.tab3:
			tab.setCurrentTabByTag(TAB_STORE);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isDoubleClickQuit) {
				long secondClickTime = System.currentTimeMillis();
				// Within 2000 ms of the last hint the page finishes. Example: a hint at t means a
				// press at t+1500 finishes, while a press at t+2500 shows the hint again and
				// restarts the window.
				if (secondClickTime - firstClickTime < 2000) {
					finish();
				} else {
					Toast.makeText(this, "再按一次返回键退出应用", Toast.LENGTH_SHORT).show();
					firstClickTime = secondClickTime;
				}
			} else {
				finish();
			}
			// Back is always consumed here, so the default handling never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already own the static field, so it is cleared only if it still
		// points here.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
