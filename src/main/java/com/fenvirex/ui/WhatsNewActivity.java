/*
 * Builds one pager page and one indicator dot for each image in PAGE_IMAGES, and keeps the dots in
 * step with the selected page. The start button on the last page and the back key both go through
 * finishWhatsNew. It saves the current version code only when the caller is WelcomeActivity, then
 * ends with RESULT_OK. The adapter serves the page views built once in initPages.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.GetVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版本功能介绍页面：左右滑动的图片页，最后一页的按钮以RESULT_OK结束。
 * 由WelcomeActivity启动时（首次运行或升级后），离开时保存当前程序版本号。
 */
public class WhatsNewActivity extends Activity {

	/** 介绍图片，每张一页 */
	private static final int[] PAGE_IMAGES = { R.drawable.w01, R.drawable.w02, R.drawable.w03,
			R.drawable.w04, R.drawable.w05, R.drawable.w06, R.drawable.w07 };

	private ViewPager viewPager;
	private LinearLayout layout_point;
	/**
	 * Filled once in initPages; the adapter adds and removes these same views and never inflates
	 * new ones.
	 */
	private List<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whatsnew_layout);
		viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		layout_point = (LinearLayout) findViewById(R.id.linearLayout_point);
		initPages();
		viewPager.setAdapter(new WhatsNewPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setCurrentPoint(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The listener does not fire for the first page, so its dot is set here.
		setCurrentPoint(0);
	}

	/** 每张图片一页，最后一页带"开始体验"按钮，并为每页添加一个页码圆点 */
	private void initPages() {
		for (int i = 0; i < PAGE_IMAGES.length; i++) {
			boolean isLast = i == PAGE_IMAGES.length - 1;
			// Only the last page uses whats07, the layout that holds startBtn; with 7 images that
			// is index 6.
			View page = getLayoutInflater().inflate(isLast ? R.layout.whats07 : R.layout.whats1, null);
			ImageView image = (ImageView) page.findViewById(R.id.imageView_whatsnew);
			image.setImageResource(PAGE_IMAGES[i]);
			if (isLast) {
				Button btn_start = (Button) page.findViewById(R.id.startBtn);
				btn_start.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finishWhatsNew();
					}
				});
			}
			pages.add(page);

			ImageView point = new ImageView(this);
			// Padding is in pixels.
			point.setPadding(5, 0, 5, 0);
			layout_point.addView(point);
		}
	}

	private void setCurrentPoint(int position) {
		// Example with 7 dots and position 2: the third dot shows page_now and the other six
		// page_old.
		for (int i = 0; i < layout_point.getChildCount(); i++) {
			ImageView point = (ImageView) layout_point.getChildAt(i);
			point.setImageResource(i == position ? R.drawable.page_now : R.drawable.page_old);
		}
	}

	/**
	 * 结束介绍页。由WelcomeActivity启动时保存当前版本号，首次运行流程到此结束，
	 * 下次启动不再显示介绍页。
	 */
	private void finishWhatsNew() {
		// getCallingActivity is null unless the activity was started with startActivityForResult.
		ComponentName caller = getCallingActivity();
		if (caller != null && WelcomeActivity.class.getName().equals(caller.getClassName())) {
			new UserInfoSPUtil(this).setProgramVersion(GetVersion.getVerCode(this));
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键与"开始体验"相同，否则欢迎页会停在原处等待结果
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWhatsNew();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class WhatsNewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so the view is its own key.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// destroyItem removes the view again, so the same view object can be re-added later.
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
