/*
 * Shows an article feed whose first entry is a large headline with picture and title, followed by
 * ordinary rows with title, intro, hit count and thumbnail. getItemViewType gives position 0 its
 * own view type, so the ListView recycles only header views for the header and only list-row views
 * for the rest. This lets getView choose the layout and the fields to bind purely by position.
 * Images go through the shared AsynImageLoader, with a default picture decoded on first use.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirex.datamodle.InfoVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.SetViewHeight;

import java.util.List;

public class InfoUpdateLVAdapter extends BaseAdapter {
	private Context context;
	private List<InfoVo> list;
	Bitmap defaultBitmap;
	/**
	 * View-type ids: first for the headline at position 0 and second for every other row.
	 */
	private int first = 0;
	private int second = 1;

	public InfoUpdateLVAdapter(Context context, List<InfoVo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold vh = null;

		if (convertView == null) {
			// Only position 0 gets the headline layout, and its holder fills just the image and
			// the title. The binding code below therefore never touches tv_content or
			// tv_readedCount for it.
			if (position == 0) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.info_imageview, null);
				vh = new ViewHold();
				vh.iv_image = (ImageView) convertView
						.findViewById(R.id.imageView1);
				// 获取手机宽度
				DisplayMetrics dm = new DisplayMetrics();
				WindowManager wm = (WindowManager) this.context
						.getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(dm);
				// The header image is sized from the screen width in pixels, and integer division
				// happens first. A width of 1080 gives 1080/8 = 135, times 5 = 675, while 1079
				// gives 134 × 5 = 670.
				int Swidht = dm.widthPixels;
				// 头条图片填满屏幕宽度，高度为宽度的5/8
				SetViewHeight.setImageViewFillWidth(vh.iv_image, Swidht,Swidht/8*5);
				vh.tv_title = (TextView) convertView.findViewById(R.id.textView_info_title);
				vh.tv_title.setVisibility(View.VISIBLE);
				convertView.setTag(vh);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.info_recommend_lv_item, null);
				vh = new ViewHold();

				vh.tv_title = (TextView) convertView
						.findViewById(R.id.textView_info_recommend_title);
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.textView_info_recommend_content);
				vh.tv_readedCount = (TextView) convertView
						.findViewById(R.id.textView_info_recommend_readed_count);

				vh.iv_image = (ImageView) convertView
						.findViewById(R.id.imageView_info_recommend_image);
				convertView.setTag(vh);
			}

		} else {
			vh = (ViewHold) convertView.getTag();
		}

		// The branch is chosen again by position, matching the layout that getItemViewType
		// guaranteed for this view.
		if (position == 0) {
			vh.tv_title.setText(list.get(position).getArticleTitle());
			setUserImage(vh.iv_image, list.get(position).getArticleImage());
		} else {
			vh.tv_title.setText(list.get(position).getArticleTitle());
			vh.tv_content.setText(list.get(position).getArticleIntro());
			String count = list.get(position).getHits();
			// TextUtils.isEmpty turns a null or empty hit count into empty text.
			vh.tv_readedCount.setText(TextUtils.isEmpty(count) ? "" : count);// 被阅读的次数
			setUserImage(vh.iv_image, list.get(position).getArticleImage());

		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType only ever returns 0 or 1, both within this count of 3.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? first : second;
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

	static class ViewHold {
		TextView tv_title;
		TextView tv_content;
		TextView tv_readedCount;
		ImageView iv_image;
	}

	/**
	 * 展示图片信息：地址为空时加载默认图片，否则用asyn加载
	 * 
	 * @param imageView
	 * @param imageUrl
	 */
	private void setUserImage(ImageView imageView, String imageUrl) {
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(context,
					R.drawable.main_default_picture);
		}

		if (TextUtils.isEmpty(imageUrl)) {
			imageView.setImageBitmap(defaultBitmap);
		} else {
			AsynImageLoader.getInstance(defaultBitmap)
					.loadBitmap(imageView, imageUrl);
		}
	}

}
