/*
 * Lists information channels for managing subscriptions. Each row shows the channel name and icon,
 * plus an add or delete button image chosen by the channel's isHave value. Rows are inflated once,
 * their views cached in a ViewHold tag, and rebound on every getView call, so a recycled row
 * always gets the correct button image. Channel icons load through the shared AsynImageLoader,
 * with a default picture decoded on first use.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirex.datamodle.InfoVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;

import java.util.List;

/**
 * 显示多选选框item 的adapter
 */
public class InfoClassifyOrderLVAdapter extends BaseAdapter {

	private Context context;
	private List<InfoVo> list;
	Bitmap defaultBitmap;

	public InfoClassifyOrderLVAdapter(Context context, List<InfoVo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold vh = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.info_classify_lv_order_item, null);
			vh = new ViewHold();

			vh.tv_title = (TextView) convertView
					.findViewById(R.id.textView_info_classfiy_order_title);
			vh.iv_image_title = (ImageView) convertView
					.findViewById(R.id.imageview_info_classfiy_order_title);
			vh.iv_image_update = (ImageView) convertView
					.findViewById(R.id.imageview_info_classfiy_order_update);
			vh.layout=(LinearLayout) convertView.findViewById(R.id.layout_info_classfiy_order_update);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		vh.tv_title.setText(list.get(position).getChannelName());
		
		setUserImage(vh.iv_image_title, list.get(position).getChannelImage());
		// isHave must not be null here, because equals is called on it directly. "0" shows the add
		// image and every other value shows the delete image.
		if(list.get(position).getIsHave().equals("0")){		//未订阅图片设置
			vh.iv_image_update.setImageResource(R.drawable.imageview_classfiy_order_add);
		}else{										//订阅图片设置
			vh.iv_image_update.setImageResource(R.drawable.imageview_classfiy_order_delete);
		}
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
		ImageView iv_image_title;	//头像
		ImageView iv_image_update;    //增加or删除
		LinearLayout layout;
		
	}

	/**
	 * 展示图片信息：地址为空时加载默认图片，否则用asyn加载
	 * 
	 * @param imageView
	 * @param imageUrl
	 */
	private void setUserImage(ImageView imageView, String imageUrl) {
		// Decoded only once per adapter. An empty icon address shows this picture directly; any
		// other address is handed to the loader with it as the placeholder.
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
