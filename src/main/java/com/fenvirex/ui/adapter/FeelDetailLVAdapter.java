/*
 * For each FeelShareVo, fills a recycled row through a ViewHolder. The ids go into hidden text
 * views and the avatar is loaded from a local file. A fresh FeelWordsGVAdapter shows word images
 * found through FeelWordDBUtil, and the event text from EventMarkDBUtile is followed by the
 * comment. Both database helpers are built once in the constructor and shared by every row.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.FeelShareVo;
import com.fenvirex.db.EventMarkDBUtile;
import com.fenvirex.db.FeelWordDBUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.SetViewHeight;

import java.util.List;

/**
 * 心情分享列表：每行显示分享者头像、姓名、时间、情绪词图片网格、相关事件及备注、回复数，
 * 隐藏的 TextView 保存记录 id（点击时调用者读取 textView_feelshare_feeldetail_feelRecordId）、
 * 分享 id 和用户 id。
 */
public class FeelDetailLVAdapter extends BaseAdapter {

	private Context context;
	private List<FeelShareVo> list;
	private FeelWordDBUtil feelWordDb;
	private EventMarkDBUtile eventDb;

	public FeelDetailLVAdapter(Context context, List<FeelShareVo> list) {
		this.context = context;
		this.list = list;
		// Built once here and shared by every getView call.
		feelWordDb = new FeelWordDBUtil(context);
		eventDb = new EventMarkDBUtile(context);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.feelshare_feeldetail, null);
			holder = new ViewHolder();
			holder.tv_feelRecordId = (TextView) convertView
					.findViewById(R.id.textView_feelshare_feeldetail_feelRecordId);
			holder.tv_id = (TextView) convertView
					.findViewById(R.id.textView_feelshare_feeldetail_id);
			holder.tv_userId = (TextView) convertView
					.findViewById(R.id.textView_feelshare_feeldetail_userId);
			holder.iv_user = (ImageView) convertView
					.findViewById(R.id.imageView_feelshare_feeldetail_user);
			holder.tv_userName = (TextView) convertView
					.findViewById(R.id.textView_feelshare_feeldetail_userName);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.textView_feelshare_feeldetail_time);
			holder.gv_feelword = (GridView) convertView
					.findViewById(R.id.gridView_feelshare_feeldetail_feelword);
			holder.tv_eventMark = (TextView) convertView
					.findViewById(R.id.textView_feelshare_feeldetail_eventMark);
			holder.tv_replyCount = (TextView) convertView
					.findViewById(R.id.textView_feelshare_feeldetail_replyCount);
			// 网格只用来显示，触摸交给列表行，这样整行都能点击
			holder.gv_feelword.setEnabled(false);
			holder.gv_feelword.setClickable(false);
			holder.gv_feelword.setFocusable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FeelShareVo vo = list.get(position);
		holder.tv_feelRecordId.setText(vo.getFeelRecordID());
		holder.tv_id.setText(vo.getID());
		holder.tv_userId.setText(vo.getUserID());
		setUserImage(holder.iv_user, vo.getUserImage());
		holder.tv_userName.setText(vo.getTrueName());
		holder.tv_time.setText(vo.getCreateTime());
		// A new grid adapter on every bind; an empty word mark gives a null list and an empty grid
		// without a database lookup.
		holder.gv_feelword.setAdapter(new FeelWordsGVAdapter(context,
				TextUtils.isEmpty(vo.getFeelWordIDMark()) ? null
						: feelWordDb.findFeelWords(vo.getFeelWordIDMark())));
		// Called after setAdapter so it works from this row's words, not a recycled row's.
		SetViewHeight.setGridViewHeightBasedOnChildren(holder.gv_feelword);
		String event = TextUtils.isEmpty(vo.getEventIDMark()) ? ""
				: eventDb.findEventStrs(vo.getEventIDMark());
		String comment = vo.getFeelComment() == null ? "" : vo.getFeelComment();
		// Joined with no separator, and either part may be empty; event "A" and comment "B" show
		// as "AB".
		holder.tv_eventMark.setText(event + comment);
		holder.tv_replyCount.setText(vo.getReplyCount());
		return convertView;
	}

	/**
	 * 头像文件已由 FeelShareActivity 下载到 targetDir，只取地址最后一个 "/" 之后的文件名；
	 * 地址为空时显示默认头像。
	 */
	private void setUserImage(ImageView iv, String userImage) {
		if (!TextUtils.isEmpty(userImage)) {
			String filePath = AppConstants.targetDir
					+ userImage.substring(userImage.lastIndexOf("/") + 1);
			iv.setImageBitmap(HandleBitmap.getBitmap(filePath));
		} else {
			iv.setImageResource(R.drawable.feel_user_default_head);
		}
	}

	static class ViewHolder {
		TextView tv_feelRecordId;
		TextView tv_id;
		TextView tv_userId;
		ImageView iv_user;
		TextView tv_userName;
		TextView tv_time;
		GridView gv_feelword;
		TextView tv_eventMark;
		TextView tv_replyCount;
	}
}
