/*
 * Binds MoodVo records to rows that show the poster's name, the replier's name, the reply time,
 * the last reply and the post text, along with an avatar, an optional post photo and a mood face.
 * The mood lookup list is parsed once per class from an XML file in the app's FenviRex folder, and
 * it maps each record's feel word id to a face image. Network images go through AsynImageLoader
 * with a lazily built default head bitmap as the placeholder. Tapping the avatar or the photo
 * opens ShowWebImageActivity with the URL in the "image" extra. Rows are recycled through a
 * ViewHolder kept as the view's tag.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirex.datamodle.MoodVo;
import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.test.ShowWebImageActivity;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

public class MoodAtMeLVAdapter extends BaseAdapter {
	private Context context;
	private List<MoodVo> list;
	private String tag="TAG";
	private Bitmap defaultBitmap;
	/**
	 * Shared by all instances. If parseXml throws, each list not yet assigned keeps its empty
	 * initial value, and rows then show no mood face.
	 */
	static List<XmlVo> list_moods = new ArrayList<XmlVo>();
	static List<XmlVo> list_stress = new ArrayList<XmlVo>();

	static {
		// Runs once when the class is first loaded, so files written to this folder afterwards are
		// not read again while the process lives.
		try {
			list_moods = XmlParser
					.parseXml("/data/data/com.fenvirex.goldensunshine_b/FenviRex/MoodList.xml");
			list_stress = XmlParser
					.parseXml("/data/data/com.fenvirex.goldensunshine_b/FenviRex/CommonStress.xml");
			System.out.println("loog=" + list_stress.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MoodAtMeLVAdapter(Context context, List<MoodVo> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return list == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A recycled view is reused only when it is a LinearLayout, and its tag is then expected
		// to hold the ViewHolder set below. Anything else leads to a fresh inflate.
		if (convertView != null && convertView instanceof LinearLayout) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.mood_at_me_item, null);
			holder = new ViewHolder();

			holder.tv_mood_atme_username = (TextView) view
					.findViewById(R.id.tv_mood_atme_username);
			holder.tv_mood_workmate = (TextView) view
					.findViewById(R.id.tv_mood_workmate);
			holder.tv_mood_comment_time = (TextView) view
					.findViewById(R.id.tv_mood_comment_time);
			holder.tv_mood_comment_content = (TextView) view
					.findViewById(R.id.tv_mood_comment_content);
			holder.tv_mood_atme_usercontent = (TextView) view
					.findViewById(R.id.tv_mood_atme_usercontent);

			holder.iv_mood_atme_user_image = (ImageView) view
					.findViewById(R.id.iv_mood_atme_user_image);
			holder.iv_mood_at_me_user_post_image = (ImageView) view
					.findViewById(R.id.iv_mood_at_me_user_post_image);
			holder.tv_mood_atme_iv_mood_face = (ImageView) view
					.findViewById(R.id.tv_mood_atme_iv_mood_face);
			

			view.setTag(holder);
		}
		// Declared final so the click listeners below capture this row's record.
		final MoodVo moodVo = list.get(position);

		holder.tv_mood_atme_username.setText(moodVo.getTrueName());
		holder.tv_mood_workmate.setText(moodVo.getReplyerName());
		holder.tv_mood_comment_time.setText(moodVo.getReplyTime());
		holder.tv_mood_comment_content.setText(moodVo.getLastReplyContent());
		holder.tv_mood_atme_usercontent.setText(moodVo.getFeelComment());

		// The tap handler is set only when the entry has a user image URL; otherwise the
		// default avatar is shown and the handler is removed.
		if (!TextUtils.isEmpty(moodVo.getUserImage())) {
			setImage(holder.iv_mood_atme_user_image, moodVo.getUserImage());
			holder.iv_mood_atme_user_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("image", moodVo.getUserImage());
					intent.setClass(context, ShowWebImageActivity.class);
					context.startActivity(intent);
				}
			});
		} else {
			// An empty URL makes setImage show the default head bitmap. Removing the listener
			// stops a recycled row from opening the previous row's image.
			setImage(holder.iv_mood_atme_user_image, moodVo.getUserImage());
			holder.iv_mood_atme_user_image.setOnClickListener(null);
		}
		Log.e(tag,moodVo.getFeelPhoto() + "");
		if(TextUtils.isEmpty(moodVo.getFeelPhoto())){
			// Hidden rather than reset, so a recycled row's old bitmap and listener remain but
			// cannot be seen or tapped while the view is GONE.
			holder.iv_mood_at_me_user_post_image.setVisibility(View.GONE);
		}else{
			holder.iv_mood_at_me_user_post_image.setVisibility(View.VISIBLE);
			setImage(holder.iv_mood_at_me_user_post_image, moodVo.getFeelPhoto());			
			holder.iv_mood_at_me_user_post_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("image", moodVo.getFeelPhoto());
					intent.setClass(context, ShowWebImageActivity.class);
					context.startActivity(intent);
				}
			});
		}
		// The mood face comes from the MoodList entry whose id equals the feel word id. Its image
		// file is under the app's FenviRex folder. Every match is applied, so the last matching
		// entry wins.
		String temp = list.get(position).getFeelWordIDMark();
		// Hidden first, so a recycled row shows no face unless a matching entry is found below.
		holder.tv_mood_atme_iv_mood_face.setVisibility(View.GONE);
		
		for (int i = 0; i < list_moods.size(); i++) {
			// If the feel word mark is null, equals fails for every entry and the face stays
			// hidden.
			if (list_moods.get(i).getId().equals(temp)) {
				holder.tv_mood_atme_iv_mood_face.setVisibility(View.VISIBLE);
				setImage2(holder.tv_mood_atme_iv_mood_face,
						"/data/data/com.fenvirex.goldensunshine_b/FenviRex/"
								+list_moods.get(i).getImagePath());
			}
		}		
	return view;
	}

	private void setImage(ImageView imageView, String imageUrl) {
		// Built on first use, then reused for every row and passed to the loader as its
		// placeholder.
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(context,
					R.drawable.feel_user_default_head);
		}
		if (TextUtils.isEmpty(imageUrl)) {
			imageView.setImageBitmap(defaultBitmap);
		} else {
			AsynImageLoader.getInstance(defaultBitmap).loadBitmap(imageView,
					imageUrl);
		}
	}
	private void setImage2(ImageView imageView,String imageUrl){
		// The file is decoded synchronously on the calling thread. A missing file yields null,
		// which clears the image.
		imageView.setImageBitmap(BitmapFactory.decodeFile(imageUrl));
		
	}
	/**
	 * Caches the row's child views so that each bind skips the findViewById lookups.
	 */
	static class ViewHolder {
		// 供圈子item使用
		ImageView iv_mood_atme_user_image;
		TextView tv_mood_atme_username;
		TextView tv_mood_workmate;
		TextView tv_mood_comment_time;
		TextView tv_mood_comment_content;
		TextView tv_mood_atme_usercontent;
		ImageView iv_mood_at_me_user_post_image; 
		public View iv_mood_at_me_user_post_comment; 
		public ImageView tv_mood_atme_iv_mood_face; 

	}
}
