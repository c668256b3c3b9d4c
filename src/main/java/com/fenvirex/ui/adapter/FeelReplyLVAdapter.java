/*
 * Binds feeling-share replies into list rows, showing each reply's text through SmileyParser, its
 * author, time, hidden ID fields and avatar. A first-level row with child replies builds a second
 * instance of this adapter for them, marked as not first-level and given no input views, so
 * nesting stops at two levels. Tapping a row's reply button stores that reply and its author in
 * static fields shared by every instance, then hides the quick-reply panel, toggles the soft
 * keyboard and focuses the input box. The screen then reads the target through the static getters.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.FeelShareVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.SetViewHeight;
import com.fenvirex.util.SmileyParser;

import java.util.List;

public class FeelReplyLVAdapter extends BaseAdapter {
	private Context context;
	private List<FeelShareVo> list;

	/**
	 * Static, so one target is shared by every adapter instance, nested ones included; null means
	 * no row has been picked since start or since a reset.
	 */
	private static String targetReplyID = null;
	private static String targetUserID = null;

	/**
	 * These three views belong to the hosting screen and are null in nested adapters, whose reply
	 * button is always hidden, so the click handler never runs there.
	 */
	private EditText et_content;
	private RelativeLayout rl_faster_reply;
	private ImageView iv_faster_reply;

	/**
	 * isFirstStage false hides the reply button and the child list on every row; isShareToMe false
	 * shows the reply button whoever wrote the reply.
	 */
	private boolean isFirstStage;
	private boolean isShareToMe;
	private UserInfoSPUtil usp;
	private InputMethodManager imm;

	public FeelReplyLVAdapter(Context context, List<FeelShareVo> list,
			boolean isFirstStage, boolean isShareToMe, EditText et_content,
			RelativeLayout rl_faster_reply, ImageView iv_faster_reply) {
		super();
		this.list = list;
		this.context = context;
		this.isFirstStage = isFirstStage;
		this.isShareToMe = isShareToMe;
		usp = new UserInfoSPUtil(context);
		this.et_content = et_content;
		this.rl_faster_reply = rl_faster_reply;
		this.iv_faster_reply = iv_faster_reply;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setList(List<FeelShareVo> list) {
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.feelshare_reply_lv_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.textView_feelshare_reply_name);
			holder.ReplyID = (TextView) convertView
					.findViewById(R.id.textView_feelshare_reply_replyId);
			holder.ReplyerID = (TextView) convertView
					.findViewById(R.id.textView_feelshare_reply_ReplyerID);
			holder.ParentReplyID = (TextView) convertView
					.findViewById(R.id.textView_feelshare_reply_ParentReplyID);
			holder.content = (TextView) convertView
					.findViewById(R.id.textView_feelshare_reply_content);
			holder.time = (TextView) convertView
					.findViewById(R.id.textView_feelshare_reply_time);
			holder.replyButton = (LinearLayout) convertView
					.findViewById(R.id.ll_feelshare_reply_2);
			holder.secondReplyBg = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_feelshare_secondreply_bg);
			holder.secondReplyList = (ListView) convertView
					.findViewById(R.id.listView_feelshare_secondreply_content);
			holder.userImage = (ImageView) convertView
					.findViewById(R.id.imageView_feelshare_reply_userImage);
			convertView.setTag(holder);// /添加到标记中
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String replyContent = list.get(position).getReplyContent();
		SpannableStringBuilder span = SmileyParser.getInstance()
				.parseSmileySpans(replyContent, context);
		holder.content.setText(span);

		holder.name.setText(list.get(position).getReplyerName());
		holder.time.setText(list.get(position).getReplyTime());
		holder.ReplyID.setText(list.get(position).getReplyID());
		holder.ReplyerID.setText(list.get(position).getReplyerID());
		holder.ParentReplyID.setText(list.get(position).getParentReplyID());
		setUserImage(holder.userImage, list.get(position).getUserImage());
		// A new listener is attached on each bind, so a recycled row acts on its current position,
		// not the one it was inflated for.
		holder.replyButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				targetReplyID = list.get(position).getReplyID();
				targetUserID = list.get(position).getReplyerID();
				if (rl_faster_reply.getVisibility() != View.GONE) {
					rl_faster_reply.setVisibility(View.GONE);
				}
				if (imm == null) {
					imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
				}
				// toggleSoftInput flips the keyboard, showing it if hidden and hiding it if shown.
				if (imm.isActive()) {
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				if (et_content != null) {
					et_content.requestFocus();
				}
				AppConstants.FEELREPLY_IS_KEYBOARD = true;
				if (iv_faster_reply != null) {
					iv_faster_reply.setImageResource(R.drawable.feelshare_reply_face);
				}
			}
		});
		// Visibility is settled in three steps, later ones winning: shown only on the signed-in
		// user's own replies, forced visible when isShareToMe is false, then hidden on every
		// second-level row. getReplyerID must not be null here.
		if (!list.get(position).getReplyerID().equals(usp.getUserId())) {
			holder.replyButton.setVisibility(View.GONE);
		} else {
			holder.replyButton.setVisibility(View.VISIBLE);
		}

		if (!isShareToMe) {
			holder.replyButton.setVisibility(View.VISIBLE);
		}

		if (!isFirstStage)/*
						 * 只有一级回复有回复按钮
						 */{
			holder.replyButton.setVisibility(View.GONE);
			holder.secondReplyBg.setVisibility(View.GONE);
			holder.secondReplyList.setVisibility(View.GONE);
		} else {
			// 若本条回复下没有二级回复
			if (list.get(position).getList().size() <= 0) {
				holder.secondReplyBg.setVisibility(View.GONE);
				holder.secondReplyList.setVisibility(View.GONE);
			}// 存在二级回复
			else {
				holder.secondReplyList.setVisibility(View.VISIBLE);
				holder.secondReplyBg.setVisibility(View.VISIBLE);
				// Each bind builds a fresh nested adapter over this reply's children; with
				// isFirstStage false, its rows hide their own reply button and child list.
				FeelReplyLVAdapter adapter2 = new FeelReplyLVAdapter(context,
						list.get(position).getList(), false, isShareToMe, null,
						null, null);
				holder.secondReplyList.setAdapter(adapter2);
				SetViewHeight.setListViewHeightBasedOnChildren(holder.secondReplyList);
				adapter2.notifyDataSetChanged();
			}
		}
		return convertView;
	}

	/**
	 * Falls back to "0" when no reply has been picked, while getTargetUserID falls back to an
	 * empty string.
	 */
	public static String getTargetReplyID() {
		return targetReplyID == null ? "0" : targetReplyID;
	}

	public static String getTargetUserID() {
		return targetUserID == null ? "" : targetUserID;
	}

	/*
	 * 清空当前被回复者id
	 */
	public static void resetTargetUserID() {
		// Only the user ID is cleared; targetReplyID keeps its value until another reply button is
		// tapped.
		targetUserID = null;
	}

	static class ViewHolder {
		TextView name;
		TextView time;
		TextView content;
		TextView ReplyID;
		TextView ReplyerID;
		TextView ParentReplyID;
		ImageView userImage;
		LinearLayout replyButton;
		LinearLayout secondReplyBg;
		ListView secondReplyList;
	}

	/**
	 * Loads the avatar from local storage by appending the part after the last '/' to
	 * AppConstants.targetDir, e.g. "a/b/face.png" gives targetDir + "face.png"; with no '/',
	 * lastIndexOf returns -1 and the whole string is used. Null or empty falls back to the default
	 * head drawable.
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
}
