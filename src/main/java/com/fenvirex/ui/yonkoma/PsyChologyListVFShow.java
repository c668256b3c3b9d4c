/*
 * Shows pictures full-screen in a ViewFlipper, one page per URL in the extras, opening at the
 * given position. onCreate builds one ImageView per URL through addImages. Every touch passes
 * through dispatchTouchEvent into the GestureDetector, whose horizontal fling calls showNext or
 * showPrevious with matching slide animations.
 */
package com.fenvirex.ui.yonkoma;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;

/**
 * 心理漫画大图浏览：ViewFlipper中每张图片一页（"imageUrls"），从"imagePosition"开始，
 * 左右滑动翻页。
 */
public class PsyChologyListVFShow extends Activity {

	/** 水平滑动超过该距离（像素）才翻页 */
	private static final int FLING_MIN_DISTANCE = 80;

	private ViewFlipper viewFlipper;
	private GestureDetector gestureDetector;
	/**
	 * Never null after onCreate; a missing extra becomes an empty array.
	 */
	private String[] imageUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.psy_chology_vfshow_layout);
		viewFlipper = (ViewFlipper) findViewById(R.id.vf_vfshow_layout);
		imageUrls = getIntent().getStringArrayExtra(PsyChologyListShowActivity.IMAGEURLS);
		int position = getIntent().getIntExtra(PsyChologyListShowActivity.IMAGEPOSITION, 0);
		if (imageUrls == null) {
			imageUrls = new String[0];
		}
		addImages();
		// Position 0 is already shown, and an out-of-range position is ignored, so the first page
		// stays.
		if (position > 0 && position < imageUrls.length) {
			viewFlipper.setDisplayedChild(position);
		}
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// With fewer than two pages there is nothing to flip to.
				if (e1 == null || e2 == null || viewFlipper.getChildCount() < 2) {
					return false;
				}
				// A finger moving left gives a negative dx: for example, -120 shows the next page
				// and +120 the previous one; moves of 80 or less are ignored.
				float dx = e2.getX() - e1.getX();
				if (dx < -FLING_MIN_DISTANCE) {
					showNext();
					return true;
				} else if (dx > FLING_MIN_DISTANCE) {
					showPrevious();
					return true;
				}
				return false;
			}
		});
	}

	/** 与列表页相同的加载方式与尺寸（宽度铺满，宽高比640:600），列表中已加载的图片可直接显示 */
	private void addImages() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// One default bitmap serves both empty URLs and the loader's placeholder.
		Bitmap defaultBitmap = HandleBitmap.getBitmap(getApplicationContext(), R.drawable.main_default_picture);
		for (int i = 0; i < imageUrls.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			if (TextUtils.isEmpty(imageUrls[i])) {
				iv.setImageBitmap(defaultBitmap);
			} else {
				// Example: a screen 1080 wide requests 1080 by 1012, since integer division drops
				// the half.
				AsynImageLoader.getInstance(defaultBitmap).loadBitmap(iv, imageUrls[i], width, width * 600 / 640);
			}
			viewFlipper.addView(iv);
		}
	}

	private void showNext() {
		viewFlipper.setInAnimation(this, R.anim.push_left_in);
		viewFlipper.setOutAnimation(this, R.anim.push_left_out);
		viewFlipper.showNext();
	}

	private void showPrevious() {
		viewFlipper.setInAnimation(this, R.anim.push_right_in);
		viewFlipper.setOutAnimation(this, R.anim.push_right_out);
		viewFlipper.showPrevious();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 图片不处理触摸，手势统一交给gestureDetector
		gestureDetector.onTouchEvent(ev);
		// The detector only watches the events; normal dispatch still goes on.
		return super.dispatchTouchEvent(ev);
	}
}
