/*
 * Shows recommended articles, each row taking its title, intro, hit count and image from an
 * InfoVo. A single row layout is inflated per new view, its views are cached in a ViewHold tag,
 * and every text field is set again on each getView call. Because of that, a recycled row never
 * keeps an earlier article's text. Images load via the shared AsynImageLoader, falling back to a
 * default picture decoded on first use.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirex.datamodle.InfoVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;

import java.util.List;

/**
 * 推荐列表的 adapter
 * 
 */
public class InfoRecommendLVAdapter extends BaseAdapter {

	private Context context;
	private List<InfoVo> list;
	Bitmap defaultBitmap;

	public InfoRecommendLVAdapter(Context context, List<InfoVo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold vh = null;

		if (convertView == null) {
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
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		vh.tv_title.setText(list.get(position).getArticleTitle());
		vh.tv_content.setText(list.get(position).getArticleIntro());
		String count = list.get(position).getHits();
		// TextUtils.isEmpty covers both null and "", so a missing hit count shows as empty text.
		vh.tv_readedCount.setText(TextUtils.isEmpty(count) ? "" : count );// 被阅读的次数
		setUserImage(vh.iv_image, list.get(position).getArticleImage());

		return convertView;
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
		// The default picture is decoded on the first image request and reused for every later row
		// in this adapter.
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(context,
					R.drawable.main_default_picture);
		}

		// An empty article image shows the default directly; otherwise the loader fetches the
		// address with the default as placeholder.
		if (TextUtils.isEmpty(imageUrl)) {
			imageView.setImageBitmap(defaultBitmap);
		} else {
			AsynImageLoader.getInstance(defaultBitmap)
					.loadBitmap(imageView, imageUrl);
		}
	}
}
