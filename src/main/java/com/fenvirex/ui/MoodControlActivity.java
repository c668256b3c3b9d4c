/*
 * Shows the page for choosing a good, medium or bad mood. A tap on an image or its label goes to
 * selectMood, which enlarges the chosen picture, shrinks any previously enlarged one, stores the
 * mood type in AppConstants.map_feel and opens MoodSelectActivity. A lazily built popup menu opens
 * the calendar, mood line and share pages. The calendar entry sets the static flag to 1, and
 * onCreate and selectMood set it back to 0. Whether an image is enlarged is kept as a view tag
 * keyed by R.anim.big, which the two public static animation helpers read and write.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.goldensunshine_b.R;

/**
 * 情绪管理入口（每日心情提醒打开的页面）：选择好、一般、坏三种心情之一后进入
 * MoodSelectActivity 采集情绪；菜单可打开心情日历、情绪路线和情绪分享。
 * 静态方法供情绪采集页放大/还原等级图片。
 */
public class MoodControlActivity extends Activity implements View.OnClickListener {

	/** 1：从心情日历进入，情绪分析页不显示分享；0：正常进入 */
	public static int flag = 0;

	/** R.anim.big 放大后的比例，还原动画从此比例缩回原大小 */
	private static final float BIG_SCALE = 1.2f;
	/**
	 * Length in milliseconds of the shrink-back animation.
	 */
	private static final int RESET_DURATION = 300;

	private ImageView iv_good, iv_medium, iv_bad;
	private PopupWindow menuPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moodcontrol_layout);
		// The static flag outlives this activity, so each new page starts in the share-allowed
		// state.
		flag = 0;
		titleManager();
		iv_good = (ImageView) findViewById(R.id.imageView_moodcontrol_good_bg);
		iv_medium = (ImageView) findViewById(R.id.imageView_moodcontrol_medium_bg);
		iv_bad = (ImageView) findViewById(R.id.imageView_moodcontrol_bad_bg);
		// Sets the starting images; none of the three has the enlarged tag yet.
		iv_good.setImageResource(R.drawable.hao1);
		iv_medium.setImageResource(R.drawable.ping);
		iv_bad.setImageResource(R.drawable.buhao1);
		iv_good.setOnClickListener(this);
		iv_medium.setOnClickListener(this);
		iv_bad.setOnClickListener(this);
		findViewById(R.id.textview_moodcontrol_good).setOnClickListener(this);
		findViewById(R.id.textview_moodcontrol_medium).setOnClickListener(this);
		findViewById(R.id.textview_moodcontrol_bad).setOnClickListener(this);
	}

	private void titleManager() {
		Button btn_left = (Button) findViewById(R.id.button_moodcontrol_back);
		// The title bar uses the image buttons; the text buttons are hidden.
		btn_left.setVisibility(View.GONE);
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.imageButton_moodcontrol_back);
		ibtn_left.setVisibility(View.VISIBLE);
		ibtn_left.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.textView_moodcontrol_title);
		tv_title.setText("今天心情怎么样？");
		Button btn_menu = (Button) findViewById(R.id.button_moodcontrol_menu);
		btn_menu.setVisibility(View.GONE);
		ImageButton ibtn_menu = (ImageButton) findViewById(R.id.imageButton_moodcontrol_menu);
		ibtn_menu.setVisibility(View.VISIBLE);
		ibtn_menu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_moodcontrol_back:
			finish();
			break;
		case R.id.imageButton_moodcontrol_menu:
			showMenu(v);
			break;
		case R.id.imageView_moodcontrol_good_bg:
		case R.id.textview_moodcontrol_good:
			// The first argument is the mood type, the second image is enlarged and the other two
			// are shrunk back if enlarged.
			selectMood(1, iv_good, iv_medium, iv_bad);
			break;
		case R.id.imageView_moodcontrol_medium_bg:
		case R.id.textview_moodcontrol_medium:
			selectMood(2, iv_medium, iv_good, iv_bad);
			break;
		case R.id.imageView_moodcontrol_bad_bg:
		case R.id.textview_moodcontrol_bad:
			selectMood(3, iv_bad, iv_good, iv_medium);
			break;
		case R.id.linlayout_moodControl_calendar:
			dismissMenu();
			// 从日历查看的是以往的心情，不再分享
			flag = 1;
			startActivity(new Intent(this, MoodWarningActivity.class));
			break;
		case R.id.linlayout_moodControl_moodLine:
			dismissMenu();
			startActivity(new Intent(this, FeelAnalyseDialogActivity.class));
			break;
		case R.id.linlayout_moodControl_moodShare:
			dismissMenu();
			startActivity(new Intent(this, FeelShareActivity.class));
			break;
		}
	}

	/**
	 * 选中一种心情：放大该心情图片，进入情绪采集页
	 *
	 * @param moodType 1好 2一般 3坏
	 */
	private void selectMood(int moodType, ImageView selected, ImageView other1, ImageView other2) {
		bgAimation(this, selected);
		otherBgAimation(this, other1);
		otherBgAimation(this, other2);
		// 今天的心情可以分享
		flag = 0;
		// FeelSave 上传时从 map_feel 读取 MoodType
		AppConstants.map_feel.put("MoodType", String.valueOf(moodType));
		Intent intent = new Intent(this, MoodSelectActivity.class);
		intent.putExtra("MoodType", moodType);
		// "display" is true for good (1) and bad (3) and false for medium (2).
		intent.putExtra("display", moodType != 2);
		startActivity(intent);
	}

	private void showMenu(View anchor) {
		// Built once and reused; its three items send clicks back to onClick, which dismisses the
		// menu before starting the page.
		if (menuPop == null) {
			View view = getLayoutInflater().inflate(R.layout.mood_control_menu_pop, null);
			view.findViewById(R.id.linlayout_moodControl_calendar).setOnClickListener(this);
			view.findViewById(R.id.linlayout_moodControl_moodLine).setOnClickListener(this);
			view.findViewById(R.id.linlayout_moodControl_moodShare).setOnClickListener(this);
			// Focusable, so the popup takes touch and key focus while it shows.
			menuPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// 有背景时点击外部才能关闭
			menuPop.setBackgroundDrawable(new ColorDrawable(0));
			menuPop.setOutsideTouchable(true);
		}
		// The menu button toggles the popup open and closed.
		if (menuPop.isShowing()) {
			menuPop.dismiss();
		} else {
			menuPop.showAsDropDown(anchor);
		}
	}

	private void dismissMenu() {
		if (menuPop != null && menuPop.isShowing()) {
			menuPop.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the window is destroyed so the popup is not left attached to a finished
		// activity.
		dismissMenu();
		super.onDestroy();
	}

	/**
	 * 放大显示选中的等级图片（R.anim.big，保持放大状态）。已放大的图片不再重复播放。
	 */
	public static void bgAimation(Context context, ImageView imageView) {
		// The tag is Boolean.TRUE only after this method runs; null or FALSE means normal size.
		if (Boolean.TRUE.equals(imageView.getTag(R.anim.big))) {
			return;
		}
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.big);
		// fillAfter keeps the last frame, so the picture stays enlarged after the animation ends.
		anim.setFillAfter(true);
		imageView.setTag(R.anim.big, Boolean.TRUE);
		imageView.startAnimation(anim);
	}

	/**
	 * 把之前放大的等级图片缩回原大小；未放大的图片不做处理。
	 */
	public static void otherBgAimation(Context context, ImageView imageView) {
		if (!Boolean.TRUE.equals(imageView.getTag(R.anim.big))) {
			return;
		}
		// Cleared first, so a later bgAimation on this image plays again.
		imageView.setTag(R.anim.big, Boolean.FALSE);
		// Scales both axes from BIG_SCALE back to 1 around the view's centre; it replaces the
		// filled-after enlargement, and since it ends at normal size no fillAfter is set.
		ScaleAnimation anim = new ScaleAnimation(BIG_SCALE, 1f, BIG_SCALE, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(RESET_DURATION);
		imageView.startAnimation(anim);
	}
}
