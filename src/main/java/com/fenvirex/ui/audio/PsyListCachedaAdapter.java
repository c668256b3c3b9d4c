/*
 * Shows a list of downloaded audio items (DebugAudioVo) as rows, where each row has a thumbnail,
 * type name, title, play and favorite counts and a formatted length. getView fills every view on
 * each call, shows a delete icon when the item's isVisible flag is set, and asks for confirmation
 * before passing the item to PsyListActivity.getInstance().deleteDownload. Thumbnails go through
 * setUserImage, which builds the default bitmap and the image loader on first use and then reuses
 * them for every row.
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
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.HandleBitmap;

import java.util.List;

public class PsyListCachedaAdapter extends BaseAdapter {
	
	/**
	 * Stored as passed in, not copied, so changes the caller makes to this list show up after
	 * notifyDataSetChanged; getCount treats a null list as empty.
	 */
	List<DebugAudioVo>  list;
	Context context;
	
	/**
	 * Both stay null until the first setUserImage call; after that, every row shares them.
	 */
	AsynImageLoader asyn;
	Bitmap defaultBitmap;
	
	
	public PsyListCachedaAdapter(Context context ,List<DebugAudioVo> list){
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 :list.size();
	}

	/**
	 * getItem returns null and getItemId returns 0 for every position, so nothing can look up
	 * items through the adapter; getView reads the list directly.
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
		// A recycled row still holds the texts and visibilities of its last position, which is why
		// each view below is set on every call, not only after inflation.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_music_list_cahed_item_fm, null);
		}
		ImageView iView_delete = (ImageView) convertView.findViewById(R.id.imageview_listview_cahed_delete);
		ImageView iView = (ImageView) convertView.findViewById(R.id.imageview_listview_cahed_item);
		TextView tView_MTTypeName = (TextView) convertView.findViewById(R.id.textview_listview_cahed_item_name);
		TextView tView_title_name = (TextView) convertView.findViewById(R.id.textview_listview_cahed_item_name1);
		TextView textview_listview_cahed_item_time = (TextView) convertView.findViewById(R.id.textview_listview_cahed_item_time);
		LinearLayout ll_listview_music = (LinearLayout) convertView.findViewById(R.id.ll_listview_music);
		TextView tView_time = (TextView) convertView.findViewById(R.id.textview_listview_cahed_item_time);
		FrameLayout fl_listview_music_bottom = (FrameLayout) convertView.findViewById(R.id.fl_listview_music_bottom);
		TextView tv_music_list_lis = (TextView) convertView.findViewById(R.id.tv_music_list_lis);
		TextView tv_music_list_store = (TextView) convertView.findViewById(R.id.tv_music_list_store);
		ViewGroup.LayoutParams params = iView.getLayoutParams();
		
		LinearLayout ll_video_lis_store_time = (LinearLayout) convertView.findViewById(R.id.ll_video_lis_store_time);
		TextView  tv_video_play_count = (TextView) convertView.findViewById(R.id.tv_video_play_count);
		TextView  tv_video_favorite_count = (TextView) convertView.findViewById(R.id.tv_video_favorite_count);
		TextView  tv_video_time = (TextView) convertView.findViewById(R.id.tv_video_time);
		
		// The video stats block is always shown, and its length text comes from DateUtil.setTime
		// on the item's length.
		ll_video_lis_store_time.setVisibility(View.VISIBLE);
		tv_video_play_count.setText(list.get(position).getPlayNum());
		tv_video_favorite_count.setText(list.get(position).getFavoriteNum());
		tv_video_time.setText(DateUtil.setTime(list.get(position).getItemLength()));
		
		// Layout params are in pixels, so the thumbnail is 100 by 100 pixels whatever the screen
		// density, and this is reapplied on every bind.
		params.width = 100;
		params.height = 100;
		iView.setLayoutParams(params);
		
		// The music header, the plain time line and the bottom bar are hidden, and the second
		// title line is shown, so this layout displays only the cached-item fields.
		ll_listview_music.setVisibility(View.GONE);
		textview_listview_cahed_item_time.setVisibility(View.GONE);
		fl_listview_music_bottom.setVisibility(View.GONE);
		tView_title_name.setVisibility(View.VISIBLE);
		
		// The item's own flag decides the delete icon, so the activity toggles edit mode by
		// setting the flag on the items and notifying the adapter.
		if (list.get(position).isVisible()) {
			iView_delete.setVisibility(View.VISIBLE);
		}else {
			iView_delete.setVisibility(View.GONE);
		}
		
		setUserImage(iView, (list.get(position).getImage()));
		tView_MTTypeName.setText(list.get(position).getMTTypeName()+":");
		tView_title_name.setText(list.get(position).getTitle());
		
		tv_music_list_lis.setText(list.get(position).getPlayNum());
		tv_music_list_store.setText(list.get(position).getFavoriteNum());
		tView_time.setText(list.get(position).getCreateTime());
		
		
		// A new listener is attached on each bind and captures this call's position, so a recycled
		// row acts on the item it shows now; list.get(position) is only read when the user
		// confirms.
		iView_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("确定删除该下载文件？");
				builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The adapter does not remove the item from its list; keeping the list and
						// the rows in step is up to the activity.
						PsyListActivity.getInstance().deleteDownload(list.get(position));
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();				
			}
		});
		
		return convertView;
	}
	
	/**
	 * A null or empty URL shows the default head bitmap at once; any other URL goes to the loader,
	 * which is given the same default bitmap and a Handler created on the calling thread, which is
	 * the UI thread when called from getView.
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
