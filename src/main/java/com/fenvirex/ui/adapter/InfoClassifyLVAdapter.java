/*
 * Lists information channels, showing each channel's name and icon, plus an order marker whose
 * visibility depends on the channel's isHave value. getView inflates one row layout, caches its
 * three child views in a ViewHold tag and rebinds them on every call. Icons come from the shared
 * AsynImageLoader, with a default picture decoded on first use.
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
 * 显示多选选框item 的adapter
 */
public class InfoClassifyLVAdapter extends BaseAdapter {

	private Context context;
	private List<InfoVo> list;
	Bitmap defaultBitmap;

	public InfoClassifyLVAdapter(Context context, List<InfoVo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold vh = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.info_classify_lv_item, null);
			vh = new ViewHold();

			vh.tv_title = (TextView) convertView
					.findViewById(R.id.textView_info_classfiy_title);
			vh.iv_image_title = (ImageView) convertView
					.findViewById(R.id.imageview_info_classfiy_title);
			vh.iv_image_order = (ImageView) convertView
					.findViewById(R.id.imageview_info_classfiy_order);

			convertView.setTag(vh);
		} else {

			vh = (ViewHold) convertView.getTag();
		}
		vh.tv_title.setText(list.get(position).getChannelName());
		String isHave = list.get(position).getIsHave();
		// isHave "0" makes the order icon INVISIBLE, which keeps its space so rows stay aligned.
		// Any other value, null included, shows the icon.
		if ("0".equals(isHave)) {
			vh.iv_image_order.setVisibility(View.INVISIBLE);
		} else {
			vh.iv_image_order.setVisibility(View.VISIBLE);
		}

		setUserImage(vh.iv_image_title, list.get(position).getChannelImage());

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
		ImageView iv_image_title;
		ImageView iv_image_order;
	}

	/**
	 * 展示图片信息：地址为空时加载默认图片，否则用asyn加载
	 * 
	 * @param imageView
	 * @param imageUrl
	 */
	private void setUserImage(ImageView imageView, String imageUrl) {
		// The default picture is decoded once per adapter on first use. It serves both as the
		// image for an empty address and as the loader's placeholder.
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(context,
					R.drawable.main_default_picture);
		}

		// Any non-empty address, network or local, is handed to the loader unchanged.
		if (TextUtils.isEmpty(imageUrl)) {
			imageView.setImageBitmap(defaultBitmap);
		} else {
			AsynImageLoader.getInstance(defaultBitmap)
					.loadBitmap(imageView, imageUrl);
		}
	}
}
