/*
 * Binds a list of InfoVo articles to rows that show the article id and title, each with a delete
 * icon. Tapping the icon opens a yes/no dialog, and confirming passes that row's InfoVo to
 * InfoStoreActivity.getInstance().cancelStore, so that activity must have a live instance while
 * the list is shown. The list is held by reference, not copied, so the caller changes it and then
 * notifies the adapter.
 */
package com.fenvirex.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirex.datamodle.InfoVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.information.InfoStoreActivity;

import java.util.List;

/**
 * 收藏文章列表，每行显示文章标题（隐藏的 TextView 保存文章 id）。删除按钮的显示由
 * InfoStoreActivity.setStoreDeleteVisible 控制，这里不改动；确认删除后把该行的 InfoVo 交给
 * InfoStoreActivity.cancelStore。
 */
public class InfoStoreAdapter extends BaseAdapter {

	private Context context;
	private List<InfoVo> list;

	public InfoStoreAdapter(Context context, List<InfoVo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing, so the ListView never asks getItem or
		// getView for one.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold vh;
		if (convertView == null) {
			// Only a newly inflated row looks up its views and sets the icon image; recycled rows
			// reuse the holder kept in the tag.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.info_store_layout_item, null);
			vh = new ViewHold();
			vh.iv_delete = (ImageView) convertView
					.findViewById(R.id.imageview_info_store_item_delete);
			vh.tv_id = (TextView) convertView
					.findViewById(R.id.textView_info_store_item_id);
			vh.tv_title = (TextView) convertView
					.findViewById(R.id.textView_info_store_item_title);
			vh.iv_delete.setImageResource(R.drawable.imageview_classfiy_order_delete);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		vh.tv_id.setText(list.get(position).getArticleID());
		vh.tv_title.setText(list.get(position).getArticleTitle());
		// 监听每次绑定时重设，确认时按当时该位置的文章取消收藏
		vh.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 收藏页是 InfoMainActivity 标签页中的子 Activity，对话框要挂在父 Activity 上
				Context dialogContext = context;
				// Falls back to the adapter's own context when it is not an Activity or has no
				// parent.
				if (context instanceof Activity && ((Activity) context).getParent() != null) {
					dialogContext = ((Activity) context).getParent();
				}
				AlertDialog.Builder build = new AlertDialog.Builder(dialogContext);
				build.setMessage("确定取消收藏该文章？");
				build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The position was captured when the row was bound; if items were removed
						// before the user confirms, a position past the end is ignored instead of
						// throwing.
						if (position < list.size()) {
							InfoStoreActivity.getInstance().cancelStore(list.get(position));
						}
					}
				});
				build.setNegativeButton("取消", null);
				build.create().show();
			}
		});
		return convertView;
	}

	/**
	 * Holder for one stored-article row, kept in the row's tag.
	 */
	static class ViewHold {
		ImageView iv_delete;
		TextView tv_id;
		TextView tv_title;
	}
}
