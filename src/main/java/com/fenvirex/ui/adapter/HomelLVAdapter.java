/*
 * Turns a list of HomeVo entries into home-screen rows of four kinds, chosen by each entry's type
 * string: a user profile card, an assessment reminder, a mood entry and a recommended article.
 * getItemViewType maps the type string to a view-type id, so the ListView only hands back a
 * recycled row built for the same kind. getView then either inflates that kind's layout and caches
 * its child views in a ViewHolder tag, or reuses the tag. Rows bind text and pick images through
 * lazily created default bitmaps and image loaders. They attach click handlers that switch the
 * main screen or open an article's detail page.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.HomeVo;
import com.fenvirex.datamodle.InfoVo;
import com.fenvirex.db.FeelWordDBUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.MainActivity;
import com.fenvirex.ui.SettingUserInfoActivity;
import com.fenvirex.ui.information.InfoDetailActivity;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.HandleBitmap;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HomelLVAdapter extends BaseAdapter {

	private Context context;
	private List<HomeVo> list;
	private FinalBitmap fb;
	/**
	 * The four row-kind ids returned by getItemViewType. Any type string that matches none of them
	 * falls back to the test id.
	 */
	private final int userInfo = 1;
	private final int test = 2;
	private final int mood = 3;
	private final int recommend = 4;
	/**
	 * Placeholder bitmaps are decoded on first use by setImage and setUserImage and then reused
	 * for every row. asyn is the profile-image loader, which is also created on first use.
	 */
	Bitmap defaultBitmap;
	Bitmap defaultBitmap2;
	AsynImageLoader asyn;

	/**
	 * Stores the caller's list itself, so later changes to that list show up after the adapter is
	 * notified. Sets up a FinalBitmap cache capped at 100 by 100 pixels, which shows the default
	 * head image while loading and on failure.
	 */
	public HomelLVAdapter(Context context, List<HomeVo> list) {
		this.context = context;
		this.list = list;
		fb = FinalBitmap.create(context, AppConstants.AFINAL_CACHE);
		fb.configBitmapMaxHeight(100);
		fb.configBitmapMaxWidth(100);
		fb.configLoadfailImage(R.drawable.feel_user_default_head);
		fb.configLoadingImage(R.drawable.feel_user_default_head);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {

		String type = list.get(position).getType();

		// Example: "mood" returns 3, while null or an unknown string such as "news" returns 2, the
		// same as "test".
		return "userInfo".equals(type) ? userInfo
				: "test".equals(type) ? test : "mood".equals(type) ? mood
						: "recommend".equals(type) ? recommend : test;

	}
	
	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		String type = list.get(position).getType();
		// A layout is inflated only for a fresh row. Each branch fills just the holder fields its
		// layout has; for example, a test row's holder gets linear_father and tv_content but no
		// image or title views.
		if (convertView == null) {
			if ("userInfo".equals(type)) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.home_list_item_userinfo_layout, null);
				vh = new ViewHolder();
				vh.tv_time = (TextView) convertView
						.findViewById(R.id.textView_home_userinfo_constellation);
				vh.tv_title = (TextView) convertView
						.findViewById(R.id.textView_home_userinfo_name);
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.textView_home_userinfo_signature);
				vh.iv_Image = (ImageView) convertView
						.findViewById(R.id.imageView_home_userinfo_image);
				vh.iv_sex = (ImageView) convertView
						.findViewById(R.id.imageView_home_userinfo_sex);
				convertView.setTag(vh);
			} else if ("test".equals(type)) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.home_list_item_test_layout, null);
				vh = new ViewHolder();
				vh.linear_father = (LinearLayout) convertView
						.findViewById(R.id.linear_father);
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.textView_home_test_content);
				convertView.setTag(vh);

			} else if ("mood".equals(type)) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.home_list_item_mood_layout, null);
				vh = new ViewHolder();
				vh.tv_time = (TextView) convertView
						.findViewById(R.id.textView_home_mood_time);
				vh.tv_title = (TextView) convertView
						.findViewById(R.id.textView_home_mood_title);
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.textView_home_mood_content);
				vh.iv_Image = (ImageView) convertView
						.findViewById(R.id.imageView_home_mood_image);
				convertView.setTag(vh);
			} else if ("recommend".equals(type)) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.home_list_item_recommend_layout, null);
				vh = new ViewHolder();
				vh.tv_title = (TextView) convertView
						.findViewById(R.id.textView_home_recommend_title);
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.textView_home_recommend_content);
				vh.iv_Image = (ImageView) convertView
						.findViewById(R.id.imageView_home_recommend_image);
				convertView.setTag(vh);
			}

		} else {
			// The recycled view already matches this row's kind because getItemViewType keeps
			// kinds apart, so its holder fields fit the binding branch below.
			vh = (ViewHolder) convertView.getTag();
		}

		if ("userInfo".equals(type)) {
			// 用户信息
			String time = list.get(position).getTime(); // 出生日期
			// The birth date must be in "yyyy-MM-dd" form. If its MM part is 03 and its dd part is
			// 21, parseInt gives 3 and 21, which DateUtil turns into a star sign. Integer.parseInt
			// throws if the reformatted text is not a number. With an empty date no sign text is
			// set, so the view keeps whatever text it already holds.
			if (!(TextUtils.isEmpty(time))) {

				Integer month = Integer.parseInt(DateUtil.strParesToStr(time,
						"yyyy-MM-dd", "MM"));
				Integer day = Integer.parseInt(DateUtil.strParesToStr(time,
						"yyyy-MM-dd", "dd")); // 获取天
				String constellation = DateUtil.getConstellation(month, day); // 获取星座
				vh.tv_time.setText(constellation);
			}
			String sex = list.get(position).getSex();
			// Only the exact value "男" selects the boy icon; null or any other value shows the
			// girl icon.
			if ("男".equals(sex)) {
				vh.iv_sex.setImageResource(R.drawable.boy);
			} else {
				vh.iv_sex.setImageResource(R.drawable.girl);
			}

			vh.tv_title.setText(list.get(position).getTitle()); // 标题
			vh.tv_content.setText(list.get(position).getContent()); // 签名
			setUserImage(vh.iv_Image, list.get(position).getImageUrl()); // 图像

		} else if ("test".equals(type)) {
			convertView.setVisibility(View.VISIBLE);
			// Content "0" means an assessment is still pending; any other value, null included,
			// gives the all-done message.
			if ("0".equals(list.get(position).getContent())) {
				vh.tv_content.setText("您有待测评估尚未完成，是否现在开始？");
			} else {
				vh.tv_content.setText("所有评估均已完成，请关注重测时间噢！");
			}

			// Tapping the reminder asks the running MainActivity instance to switch to screen 1;
			// the mood row below uses screen 2 instead.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MainActivity.getInstance().openView(1);
					
				}
			});

		} else if ("mood".equals(type)) {
			// 我的心情
			if (TextUtils.isEmpty(list.get(position).getTime())) {
				// With no time, the content view is hidden. Otherwise the "yyyy-MM-dd HH:mm:ss"
				// timestamp is reformatted to keep only its date part, which is shown as the row's
				// time.
				vh.tv_content.setVisibility(View.GONE);
			} else {
				String time = DateUtil.strParesToStr(list.get(position)
						.getTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
				vh.tv_time.setText(time);
				vh.tv_content.setVisibility(View.VISIBLE);

			}
			// The entry's image address is used as a lookup key in the feel-word database. Only
			// the first match is shown, decoded as a file under AppConstants.targetDir; no match
			// hides the image.
			List<String> imageView_names = new FeelWordDBUtil(context)
					.findFeelWords(list.get(position).getImageUrl());
			if (imageView_names != null && imageView_names.size() > 0) {
				String id = imageView_names.get(0);
				vh.iv_Image.setVisibility(View.VISIBLE);
				vh.iv_Image.setImageBitmap(HandleBitmap
						.getBitmap(AppConstants.targetDir + id));

			} else {
				vh.iv_Image.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MainActivity.getInstance().openView(2);
					
				}
			});

		} else if ("recommend".equals(type)) {
			// Uses setImage rather than setUserImage, so an article with no image falls back to
			// the general default picture, not the default head.
			setImage(vh.iv_Image, list.get(position).getImageUrl()); // 推荐
			vh.tv_title.setText(list.get(position).getTitle());
			vh.tv_content.setText(list.get(position).getContent());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 把条目的id传到详情界面
					Intent intent = new Intent(context,
							InfoDetailActivity.class);
					// The detail screen receives only the entry id, wrapped in an InfoVo with "0"
					// as its second argument, under the "infoVO" extra.
					intent.putExtra("infoVO", new InfoVo(list.get(position)
							.getId(), "0"));
					context.startActivity(intent);

				}
			});

		}
		// A row whose permission is denied takes no taps.
		convertView.setEnabled(list.get(position).isCanUse());

		return convertView;
	}

	/**
	 * One holder class serves all four layouts. Each kind fills only the fields its layout uses
	 * and leaves the rest null.
	 */
	static class ViewHolder {
		public LinearLayout linear_father;
		public TextView tv_time;
		public TextView tv_title;
		public TextView tv_content;
		public TextView tv_sex;
		public ImageView iv_Image;
		public ImageView iv_sex;
	}

	/**
	 * 展示图片信息：网络地址用asyn加载，本地图片直接读取，地址为空时加载默认图片
	 * 
	 * @param imageView
	 * @param imageUrl
	 */
	private void setImage(ImageView imageView, String imageUrl) {
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(context,
					R.drawable.main_default_picture);
		}
		if (TextUtils.isEmpty(imageUrl)) {
			imageView.setImageBitmap(defaultBitmap);
		} else if (imageUrl.contains("http://")) {
			AsynImageLoader.getInstance(defaultBitmap)
					.loadBitmap(imageView, imageUrl);
		} else if (imageUrl.contains(SettingUserInfoActivity.IMAGE_DIR)) {
			imageView.setImageBitmap(HandleBitmap.getBitmap(imageUrl));
		}
	}

	/**
	 * 展示用户头像：网络地址用asyn加载，本地图片直接读取，地址为空时加载默认头像
	 * 
	 * @param imageView
	 * @param imageUrl
	 */
	private void setUserImage(ImageView imageView, String imageUrl) {
		if (defaultBitmap2 == null) {
			defaultBitmap2 = HandleBitmap.getBitmap(context,
					R.drawable.feel_user_default_head);
		}
		if (TextUtils.isEmpty(imageUrl)) {
			imageView.setImageBitmap(defaultBitmap2);
		} else if (imageUrl.contains("http://")) {

			// Profile images use this adapter's own AsynImageLoader instead of the shared
			// instance. It is built once, with a Handler bound to the thread of the first call,
			// which for getView is normally the UI thread.
			if (asyn == null) {
				asyn = new AsynImageLoader(new Handler(), defaultBitmap2);
			}
			asyn.loadBitmap(imageView, imageUrl);
		} else if (imageUrl.contains(SettingUserInfoActivity.IMAGE_DIR)) {
			imageView.setImageBitmap(HandleBitmap.getBitmap(imageUrl));
		}
	}
}
