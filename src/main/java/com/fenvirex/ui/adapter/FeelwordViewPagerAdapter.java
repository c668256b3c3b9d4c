/*
 * Pages a flat list of mood entries into a ViewPager, five entries per page, each page holding a
 * grid backed by its own MoodSelectGVAdapter. Every adapter built is kept in adapterList. A tap on
 * any grid item first goes to the registered listener, then notifies all those adapters so every
 * page redraws.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.SetViewHeight;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * viewpager 适配器
 * 
 */
public class FeelwordViewPagerAdapter extends PagerAdapter {
	MoodSelectGVAdapter mAdapter;
	private List<List<XmlVo>> list;
	Context context;
	private GridView gv_emoticon;
	List<MoodSelectGVAdapter> adapterList = new ArrayList<MoodSelectGVAdapter>();
	private Map<String, String> map;

	private onChildItemClickListener onChildItemClickListener;

	public FeelwordViewPagerAdapter(Context context, List<XmlVo> list,
			Map<String, String> map) {
		this.list = handleList(list);
		this.context = context;
		this.map = map;
	}

	/**
	 * Closes a page after every fifth item or at the last one: 12 items close at i = 4, 9 and 11,
	 * giving pages of 5, 5 and 2; an empty list gives no pages.
	 */
	List<List<XmlVo>> handleList(List<XmlVo> list) {
		List<List<XmlVo>> newList = new ArrayList<List<XmlVo>>();
		List<XmlVo> childList = new ArrayList<XmlVo>();
		for (int i = 0; i < list.size(); i++) {
			childList.add(list.get(i));
			if (i > 0 && (i + 1) % 5 == 0 || i == list.size() - 1) {
				List<XmlVo> temList = new ArrayList<XmlVo>();
				temList.addAll(childList);
				newList.add(temList);
				childList = new ArrayList<XmlVo>();
			}
		}
		return newList;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {// 会移除当前的page
		container.removeView((View) object);

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.feelword_viewpager_item, null);

		gv_emoticon = (GridView) view
				.findViewById(R.id.gridView_moodselect_emoticon);

		// mAdapter and gv_emoticon are overwritten for each page, so only adapterList keeps a
		// handle on every page's adapter.
		mAdapter = new MoodSelectGVAdapter(context, list.get(position),
				AppConstants.map_feel);
		gv_emoticon.setAdapter(mAdapter);
		adapterList.add(mAdapter);

		SetViewHeight.setGridViewHeightBasedOnChildren(gv_emoticon);

		((ViewPager) container).addView(view);// 添加当前的page

		gv_emoticon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Called without a null check, so setOnChildItemClickListener must run before any
				// grid item can be tapped.
				FeelwordViewPagerAdapter.this.onChildItemClickListener
						.onChildItemClick(view);

				cheangeSelect();
			}
		});
		return view;
	}

	/*
	 * 刷新所有页的选中状态
	 */
	void cheangeSelect() {
		for (int i = 0; i < adapterList.size(); i++) {
			adapterList.get(i).notifyDataSetChanged();
		}
	}

	/*
	 * 设置心情图
	 */
	public void setFeelWordBitMap(ImageView iv, String path) {
		// path is appended to AppConstants.targetDir directly, with no separator added.
		iv.setImageBitmap(HandleBitmap.getBitmap(AppConstants.targetDir + path));
	}

	/**
	 * 单个元素监听器
	 * 
	 */
	public interface onChildItemClickListener {
		public void onChildItemClick(View view);
	}

	// 设置单个元素监听器
	public void setOnChildItemClickListener(onChildItemClickListener l) {
		onChildItemClickListener = l;
	}
}
