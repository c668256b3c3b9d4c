/*
 * Hosts four child activities as tabs of a TabHost inside an ActivityGroup, switched by radio
 * buttons: recommended, updates, favorites and categories. The title bar changes per tab. The
 * favorites tab shows a pen button that toggles delete controls in the favorites screen. The
 * categories tab shows a subscribe button that opens an order screen and refreshes the categories
 * when the result is RESULT_OK. A "position" extra on the launching intent decides between a back
 * button with immediate exit and a menu button with press-back-twice-to-exit.
 */
package com.fenvirex.ui.information;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.MainActivity;

public class InfoMainActivity extends ActivityGroup implements TabHost.OnTabChangeListener,
		View.OnClickListener {

	/**
	 * Set to the newest instance in each onCreate and never cleared; getInstance returns it.
	 */
	public static InfoMainActivity instance;
	private TabHost tab;
	private final String TAB_INTRO = "tab_intro";
	private final String TAB_UPDATE = "tab_update";
	private final String TAB_STORE = "tab_store";
	private final String TAB_CLASSFIY = "tab_classfiy";

	Button btn_menu;
	ImageButton iButton_pen;

	/**
	 * Read by the pen button: true means the next press shows the delete controls, and each press
	 * flips it.
	 */
	boolean deleteStore = true;

	RadioButton rButton_intro, rButton_update, rButton_store, rButton_classfy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_main_activity_layout);
		instance = this;
		titleManager();
		init();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on each resume because the flag is static and another instance may have
		// changed it.
		isDoubleClickQuit = TextUtils.isEmpty(this.getIntent().getStringExtra("position"));
	}
	public static  InfoMainActivity getInstance() {
		return instance;
	}
	private void initView() {
		rButton_intro = (RadioButton) findViewById(R.id.main_tab_intro);
		rButton_update = (RadioButton) findViewById(R.id.main_tab_update);
		rButton_store = (RadioButton) findViewById(R.id.main_tab_store);
		rButton_classfy = (RadioButton) findViewById(R.id.main_tab_classfiy);
		rButton_intro.setOnClickListener(this);
		rButton_update.setOnClickListener(this);
		rButton_store.setOnClickListener(this);
		rButton_classfy.setOnClickListener(this);
	}

	private void titleManager() {
		// A non-empty "position" extra gets a back button that just finishes this screen.
		// Otherwise the left image button is shown and calls MainActivity's open.
		if (!TextUtils.isEmpty(this.getIntent().getStringExtra("position"))) {
			isDoubleClickQuit = false;
			ImageButton btn_lift = (ImageButton) findViewById(R.id.ib_title_left_back);
			btn_lift.setVisibility(View.VISIBLE);
			ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
			ibtn_left.setVisibility(View.GONE);
			btn_lift.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InfoMainActivity.this.finish();
				}
			});
		} else {
			Button btn_lift = (Button) findViewById(R.id.btn_title_lift);
			btn_lift.setVisibility(View.GONE);
			ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
			ibtn_left.setVisibility(View.VISIBLE);
			isDoubleClickQuit = true;
			ibtn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity.getInstance().open();
				}
			});
		}
		TextView tv_title = (TextView) findViewById(R.id.tv_title_content);
		tv_title.setText(getResources().getString(R.string.info));

		btn_menu = (Button) findViewById(R.id.btn_title_right);
		iButton_pen = (ImageButton) findViewById(R.id.ib_title_right_pen);
		ImageButton button = (ImageButton) findViewById(R.id.ib_title_right);
		btn_menu.setVisibility(View.GONE);
		iButton_pen.setVisibility(View.INVISIBLE);
		
		iButton_pen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (deleteStore) {
					InfoStoreActivity.getInstance().setStoreDeleteVisible(View.VISIBLE);
					deleteStore = false;
				}
				else {
					InfoStoreActivity.getInstance().setStoreDeleteVisible(View.GONE);
					deleteStore = true;
				}
			}
		});
	}

	private void init() {
		// setup with the local activity manager must come before adding tabs whose content is an
		// Intent.
		tab = (TabHost) findViewById(android.R.id.tabhost);
		tab.setup(getLocalActivityManager());
		tab.addTab(tab
				.newTabSpec(TAB_INTRO)
				.setIndicator("tab_intro")
				.setContent(
						new Intent(InfoMainActivity.this,
								InfoRecommendActivity.class)));
		tab.addTab(tab
				.newTabSpec(TAB_UPDATE)
				.setIndicator("tab_update")
				.setContent(
						new Intent(InfoMainActivity.this,
								InfoUpdateActivity.class)));
		tab.addTab(tab.newTabSpec(TAB_STORE).setIndicator("tab_store")
				.setContent(new Intent(this, InfoStoreActivity.class)));

		tab.addTab(tab.newTabSpec(TAB_CLASSFIY).setIndicator("tab_classfiy")
				.setContent(new Intent(this, InfoClassifyActivity.class)));

		tab.setOnTabChangedListener(this);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Each tab first hides the pen and subscribe buttons; favorites then reveals the pen, and
		// categories swaps in the subscribe button.
		if (tabId.equals(TAB_INTRO)) {
			setOrderButtonInvisible();
		} else if (tabId.equals(TAB_UPDATE)) {
			setOrderButtonInvisible();
		} else if (tabId.equals(TAB_STORE)) {
			setOrderButtonInvisible();
			iButton_pen.setVisibility(View.VISIBLE);
		} else if (tabId.equals(TAB_CLASSFIY)) {
			setOrderButtonVisible();
		}
	}

	// 订阅按钮可见
	public void setOrderButtonVisible() {
		// A new click listener is set each time the categories tab is selected; it starts the
		// order screen with request code 1, which onActivityResult checks.
		iButton_pen.setVisibility(View.GONE);
		btn_menu.setVisibility(View.VISIBLE);
		btn_menu.setText("+订阅");
		btn_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InfoMainActivity.this,
						InfoClassifyOrderActivity.class);
				startActivityForResult(intent, 1);
			}
		});
	}

	// 订阅按钮不可见
	public void setOrderButtonInvisible() {
		iButton_pen.setVisibility(View.INVISIBLE);
		btn_menu.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_intro:
			tab.setCurrentTabByTag(TAB_INTRO);
			break;
		case R.id.main_tab_update:
			tab.setCurrentTabByTag(TAB_UPDATE);
			break;

		case R.id.main_tab_store:
			tab.setCurrentTabByTag(TAB_STORE);
			break;

		case R.id.main_tab_classfiy:
			tab.setCurrentTabByTag(TAB_CLASSFIY);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 with RESULT_OK acts, refreshing the categories screen when it has an
		// instance.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: {
				if (InfoClassifyActivity.getInstance() != null) {
					InfoClassifyActivity.getInstance().refreshData();
				}
			}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/* 拦截返回键 */
	private long firstClickTime = 0;
	/**
	 * Time of the current back press. firstClickTime starts at 0, so the first press always falls
	 * outside the 2000 ms window.
	 */
	private long secondClickTime;
	/**
	 * Static, so the latest titleManager or onResume call sets it for every instance.
	 */
	private static boolean isDoubleClickQuit = true;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In double-press mode the first press shows a toast and records its time, and a second
		// press within 2000 ms finishes. For example, presses at 10000 and 11500 ms are 1500
		// apart, so the screen closes; presses at 10000 and 12500 are 2500 apart, so the wait
		// restarts. In single-press mode back finishes at once and still reaches the default key
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按返回键
			if (isDoubleClickQuit) {
				secondClickTime = System.currentTimeMillis();
				if (secondClickTime - firstClickTime < 2000) {
					finish();
				} else {
					Toast.makeText(this, "再按一次返回键退出应用", Toast.LENGTH_SHORT).show();
					firstClickTime = secondClickTime;
				}
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Reads the shared flag, which governs back handling for whichever instance receives the key.
	 */
	public static boolean isDoubleClickQuit() {
		return isDoubleClickQuit;
	}

	public static void setDoubleClickQuit(boolean isDoubleClickQuit) {
		InfoMainActivity.isDoubleClickQuit = isDoubleClickQuit;
	}
	
	
}
