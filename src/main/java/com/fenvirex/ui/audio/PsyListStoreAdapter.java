/*
 * Shows the user's favorited audio items (DebugAudioVo) as rows with a 100 by 100 pixel thumbnail,
 * title, play count and favorite count. getView rebinds every view on each call, shows the delete
 * icon according to the item's isVisible flag, and after confirmation passes the item to
 * PsyListActivity.getInstance().cancelStore. Images share one lazily built default bitmap and one
 * loader through setUserImage.
 */
package com.fenvirex.ui.audio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirex.datamodle.DebugAudioVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;

import java.util.List;

public class PsyListStoreAdapter extends BaseAdapter {


	Context context ;
	/**
	 * Kept by reference; getCount reports 0 for a null list, and getView reads items directly by
	 * position.
	 */
	List<DebugAudioVo> list;
	
	AsynImageLoader  asyn;
	Bitmap defaultBitmap;
	
	public PsyListStoreAdapter(Context context ,List<DebugAudioVo> list){
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * No item or id lookup is offered, since both methods return fixed values regardless of
	 * position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reused rows carry the state of an earlier position, so each field and visibility below
		// is set every time.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_music_list_store_item_fm, null);
		}
		ImageView iView_delete = (ImageView) convertView.findViewById(R.id.imageview_listview_store_delete);
		ImageView iView = (ImageView) convertView.findViewById(R.id.imageview_listview_store_item);
		TextView tView_title = (TextView) convertView.findViewById(R.id.textview_listview_store_item_name);
		TextView tv_music_list_lis = (TextView) convertView.findViewById(R.id.tv_music_list_lis);
		TextView tv_music_list_store = (TextView) convertView.findViewById(R.id.tv_music_list_store);
		LinearLayout ll_music_list_bottom = (LinearLayout) convertView.findViewById(R.id.ll_music_list_bottom);
		FrameLayout fl_listview_music_bottom = (FrameLayout) convertView.findViewById(R.id.fl_listview_music_bottom);
		
		ViewGroup.LayoutParams params = iView.getLayoutParams();
		params.height = 100;
		params.width = 100;
		iView.setLayoutParams(params);
		
		setUserImage(iView, list.get(position).getImage());
		tView_title.setText(list.get(position).getTitle());
		// The bottom block that differs from the cached-item layout is hidden, and the frame with
		// the counts is shown instead.
		ll_music_list_bottom.setVisibility(View.GONE);
		fl_listview_music_bottom.setVisibility(View.VISIBLE);
		tv_music_list_lis.setText(list.get(position).getPlayNum());
		tv_music_list_store.setText(list.get(position).getFavoriteNum());
		
		if (list.get(position).isVisible()) {
			iView_delete.setVisibility(View.VISIBLE);
		}else {
			iView_delete.setVisibility(View.GONE);
		}
		
		// The position captured here is resolved against the list only when the user taps the
		// confirm button.
		iView_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("确定删除该收藏？");
				builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removing the favorite and refreshing the list are left to the activity;
						// the adapter's list is not changed here.
						PsyListActivity.getInstance().cancelStore(list.get(position));
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();				
			}
		});
		
		return convertView;
	}

	/**
	 * An empty or null URL sets the default bitmap directly; otherwise the shared loader, created
	 * once with a Handler on the current thread, is given the view and URL.
	 */
	private void setUserImage(ImageView imageView, String imageUrl) {
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(context, R.drawable.feel_user_default_head);
		}

		if (TextUtils.isEmpty(imageUrl)) {
			imageView.setImageBitmap(defaultBitmap);
		} else {
			if (asyn == null) {
				asyn = new AsynImageLoader(new Handler(),defaultBitmap);
			}
			asyn.loadBitmap(imageView, imageUrl);
		}
	}

}
