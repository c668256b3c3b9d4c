/*
 * Backs the song ListView with a list of ManaMusic records, turning each record into a row that
 * shows its name, artist and duration. The list is also published through a static field, which
 * the playback service copies when it is created. Because of that, list positions in the view and
 * track indexes in the service refer to the same songs.
 */
package com.fenvirex.ui.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirex.goldensunshine_b.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表adpter
 */
public class ManaListAdapter extends BaseAdapter {

	/**
	 * Static, and replaced by each constructor call. The service reads it once in its onCreate, so
	 * an adapter must exist before the service starts.
	 */
	public static List<ManaMusic> mList;
	private Context mContext;
	private LayoutInflater mLayoutInflater;

	public ManaListAdapter(Context context, List<ManaMusic> list) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mList = list;
	}
	
	/**
	 * Collects every song's file path in list order, so index i of the result is the path of row
	 * i.
	 */
	public List<String> getList(){
		List<String> path = new ArrayList<String>();
		for (int i=0; i<getCount(); i++) {
			path.add(getMusicPath(i));
		}
		return path;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ManaListItems listItem;
		// A new row inflates the layout once and caches its three TextViews in a ManaListItems
		// tag. A recycled row reuses that tag instead of searching the view tree again.
		if (convertView == null) {
			listItem = new ManaListItems();
			convertView = mLayoutInflater.inflate(R.layout.mana_music_list_item,
					null);
			listItem.mMusicArtist = (TextView) convertView
					.findViewById(R.id.textMusicArtist);
			listItem.mMusicName = (TextView) convertView
					.findViewById(R.id.textMusicName);
			listItem.mMusicTime = (TextView) convertView
					.findViewById(R.id.textMusicTime);
			convertView.setTag(listItem);
		} else {
			listItem = (ManaListItems) convertView.getTag();
		}
		listItem.mMusicName.setText(getMusicName(position));
		listItem.mMusicArtist.setText(getArtist(position));
		listItem.mMusicTime.setText(getMusicTime(position));

		return convertView;
	}

	/**
	 * 获取某项时间
	 * @param position
	 * @return
	 */
	public CharSequence getMusicTime(int position) {
		return mList.get(position).mMusicTime;
	}

	/**
	 * 获取某项artist
	 * @param position
	 * @return
	 */
	public CharSequence getArtist(int position) {
		return mList.get(position).mMusicArtist;
	}

	/**
	 * 获取音乐名字
	 * @param position
	 * @return
	 */
	public CharSequence getMusicName(int position) {
		return mList.get(position).mMusicName;
	}
	
	/**
	 * 获取音乐路径
	 * @param position
	 * @return
	 */
	public String getMusicPath(int position){
		return mList.get(position).mMusicPath;
	}

}
