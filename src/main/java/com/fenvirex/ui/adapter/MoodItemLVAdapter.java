/*
 * Binds MoodVo records to the main feed rows. Each row shows a name, creation time, mood face,
 * stress event name, text, optional location, avatar and optional post photo, plus like and reply
 * buttons. The mood and stress lookup lists are parsed once when the class loads, from XML files
 * in the app's FenviRex folder. The feel word id selects a face image and the event id selects a
 * stress name. Rows are recycled through a ViewHolder tag, and a tap on the like button sends a
 * like through MyMood unless the record's zan value is "1".
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.MoodChildItemVo;
import com.fenvirex.datamodle.MoodVo;
import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.MyMood;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

public class MoodItemLVAdapter extends BaseAdapter {

	private Context context;
	private List<MoodVo> list;
	private Bitmap defaultBitmap;
	private List<MoodChildItemVo> list_child = new ArrayList<MoodChildItemVo>();
	static List<XmlVo> list_moods = new ArrayList<XmlVo>();
	static List<XmlVo> list_stress = new ArrayList<XmlVo>();
	/**
	 * Replaced on each like tap, so these hold the most recent MyMood and the text it returned.
	 */
	MyMood mMood;
	String response;
	static {
		// Runs once at class load. If a parse throws, the list not yet assigned stays empty, and
		// rows show no face or stress name.
		try {
			list_moods = XmlParser
					.parseXml("/data/data/com.fenvirex.goldensunshine_b/FenviRex/MoodList.xml");
			list_stress = XmlParser
					.parseXml("/data/data/com.fenvirex.goldensunshine_b/FenviRex/CommonStress.xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MoodItemLVAdapter(Context context, List<MoodVo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {

		// Every position yields a null item.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every position yields id 0, so the ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A recycled view is reused only when it is a LinearLayout, and its tag must then be the
		// ViewHolder set below.
		if (convertView != null && convertView instanceof LinearLayout) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.mood_main_listview_item, null);
			holder = new ViewHolder();
			holder.tv_mood_user_nickname = (TextView) view
					.findViewById(R.id.tv_mood_user_nickname);
			holder.tv_mood_published_time = (TextView) view
					.findViewById(R.id.tv_mood_published_time);
			holder.tv_mood_published_content = (TextView) view
					.findViewById(R.id.tv_mood_published_content);
			holder.tv_mood_published_location = (TextView) view
					.findViewById(R.id.tv_mood_published_location);
			holder.tv_mood_zan_person = (TextView) view
					.findViewById(R.id.tv_mood_zan_person);
			holder.iv_mood_user_image = (ImageView) view
					.findViewById(R.id.iv_mood_user_image);
			holder.iv_mood_published_image = (ImageView) view
					.findViewById(R.id.iv_mood_published_image);
			holder.tv_mood_discuss = (TextView) view
					.findViewById(R.id.tv_mood_discuss);
			holder.iv_mood_face = (ImageView) view.findViewById(R.id.iv_mood_face);
			holder.tv_mood_face = (TextView) view.findViewById(R.id.tv_mood_face);
			holder.iv_mood_zan1=(ImageView) view.findViewById(R.id.iv_mood_zan1);			
			holder.iv_mood_huifu1=(ImageView) view.findViewById(R.id.iv_mood_huifu1);			
			
			view.setTag(holder);
		}
		holder.tv_mood_user_nickname
				.setText(list.get(position).getTrueName());

		holder.tv_mood_published_time.setText(list.get(position)
				.getCreateTime());



		// Cleared first because rows are recycled. Without this step, a row whose ids match no
		// entry would keep the previous row's face and stress name.
		holder.iv_mood_face.setImageBitmap(null);
		holder.tv_mood_face.setText("");
		String temp = list.get(position).getFeelWordIDMark();
		// Each matching entry decodes its file, so with duplicate ids the last match is the one
		// shown.
		for (int i = 0; i < list_moods.size(); i++) {
			if (list_moods.get(i).getId().equals(temp)) {
				setImage2(holder.iv_mood_face,
						"/data/data/com.fenvirex.goldensunshine_b/FenviRex/"
								+ list_moods.get(i).getImagePath());
			}
		}

		String temp2 = list.get(position).getEventIDMark();
		for (int i = 0; i < list_stress.size(); i++) {

			// Same rule for stress: the name shown is that of the last entry whose id equals the
			// event mark, and none is shown when nothing matches.
			if (list_stress.get(i).getId().equals(temp2)) {
				holder.tv_mood_face.setText(list_stress.get(i).getName());

			}
		}

		if (!TextUtils.isEmpty(list.get(position).getFeelComment())) {
			holder.tv_mood_published_content.setText(list.get(position)
					.getFeelComment());
		} else {
			holder.tv_mood_published_content.setText("");
		}

		if (!TextUtils.isEmpty(list.get(position).getLocation())) {
			holder.tv_mood_published_location.setText(list.get(position)
					.getLocation());
			// The location's container is looked up on every bind instead of through the holder,
			// and it is hidden when the location is empty.
			view.findViewById(R.id.ll_mood_location).setVisibility(
					View.VISIBLE);
		} else {
			view.findViewById(R.id.ll_mood_location).setVisibility(View.GONE);

		}

		if (!TextUtils.isEmpty(list.get(position).getUserImage())) {

			// Visibility is set only in this branch. The else path keeps the current visibility
			// and shows the default head through the empty URL.
			view.findViewById(R.id.iv_mood_user_image).setVisibility(
					View.VISIBLE);
			setImage(holder.iv_mood_user_image, list.get(position)
					.getUserImage());
		} else {
			setImage(holder.iv_mood_user_image, "");
		}

		if (!TextUtils.isEmpty(list.get(position).getFeelPhoto())) {
			setImage(holder.iv_mood_published_image, list.get(position)
					.getFeelPhoto());
			view.findViewById(R.id.iv_mood_published_image).setVisibility(
					View.VISIBLE);
		} else {
			view.findViewById(R.id.iv_mood_published_image).setVisibility(
					View.GONE);
		}
		// A new listener is set on each bind. The final position parameter lets the listener
		// capture the row index, and the record is read again at tap time.
		holder.iv_mood_zan1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("zan"+position);
				if(list.get(position).getZan().equals("1")){

					Toast.makeText(context, "您已赞过~", Toast.LENGTH_SHORT).show();
				}else{
				    mMood=new MyMood(context);	
				    // The returned text is only stored in response and printed. This adapter does
				    // not change the row or its zan value afterwards.
				    response=mMood.SaveZanNew(list.get(position).getFeelRecordID());
				    System.out.println(response);
				}
				
			}
		});
		// The reply button only logs the tapped position.
		holder.iv_mood_huifu1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("huifu"+position);
				
			}
		});
		return view;
	}

	private void setImage(ImageView imageView, String imageUrl) {
		// Built once on first use and shared as the loader's placeholder for all rows.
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

	private void setImage2(ImageView imageView, String imageUrl) {
		// The file is decoded synchronously. A missing file gives null, which clears the face.
		imageView.setImageBitmap(BitmapFactory.decodeFile(imageUrl));

	}

	/**
	 * Caches the row's child views so that each bind skips the findViewById lookups.
	 */
	static class ViewHolder {
		// 情绪圈主界面
		TextView tv_mood_user_nickname;
		TextView tv_mood_published_time;
		TextView tv_mood_published_content;
		TextView tv_mood_published_location;
		ImageView iv_mood_user_image;
		ImageView iv_mood_published_image;
		TextView tv_mood_discuss;
		ImageView iv_mood_face;
		TextView tv_mood_face;
		TextView tv_mood_zan_person;
		ImageView iv_mood_zan1;
		ImageView iv_mood_huifu1;
	}
}
