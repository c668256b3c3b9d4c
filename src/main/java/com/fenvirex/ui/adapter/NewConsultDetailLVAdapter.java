/*
 * Backs a consult conversation ListView. Each message gets one of four row layouts, chosen by
 * whether it came from an expert ("True" in isExpert) and whether it has a voice file. Times,
 * text, the user's avatar and voice-length labels are bound through a ViewHolder kept in each
 * row's tag. Tapping a user voice row runs playVoice, which downloads an http voice file into the
 * sound cache on a background task, then plays the cached file while animating the row's voice
 * icon. One AudioPlayer, one AnimationDrawable and the last animated icon are shared by all rows,
 * so a new playback first stops the previous one and resets its icon.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvirex.datamodle.ConsultVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.SettingUserInfoActivity;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.AudioPlayer;
import com.fenvirex.util.AudioRecorder;
import com.fenvirex.util.DowloadFile;
import com.fenvirex.util.HandleBitmap;

import java.io.IOException;
import java.util.List;

public class NewConsultDetailLVAdapter extends BaseAdapter {

	/**
	 * Row type codes returned by getItemViewType; they start at 1, so getViewTypeCount must stay
	 * above the largest of them (4).
	 */
	private final int left_text = 1;
	private final int left_voice = 2;
	private final int right_text = 3;
	private final int right_voice = 4;
	private Context context;
	private List<ConsultVo> list;
	private UserInfoSPUtil userSp;
	private String userTime;
	private AudioPlayer player;// 语音播放代理
	/**
	 * Animation of the voice icon currently playing, kept in a field so stopVoiceAnim can halt it
	 * from whichever row starts the next playback.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Icon animated by the last playback; the next playVoice resets it before starting its own
	 * animation.
	 */
	private ImageView lastPlayView;

	/**
	 * Default avatar, decoded lazily by setUserImage on first use and then reused for every row
	 * and as the async loader's placeholder.
	 */
	Bitmap defaultBitmap;

	public NewConsultDetailLVAdapter(Context context, List<ConsultVo> list) {
		this.context = context;
		this.list = list;
		// Preferences supply the logged-in user's avatar URL, shown on every row the user sent.
		userSp = new UserInfoSPUtil(context);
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
	public int getItemViewType(int position) {
		// Same classification as getView: isExpert exactly "True" gives a left row and anything
		// else, null included, a right row; an empty or null voice file gives the text variant.
		String isExpert = list.get(position).getIsExpert();
		String voiceFile = list.get(position).getVoiceFile();
		int type;
		if ("True".equals(isExpert)) {// 说明该信息是医生给用户发送的
			type = TextUtils.isEmpty(voiceFile) ? left_text : left_voice;
		} else {// 用户自己的信息
			type = TextUtils.isEmpty(voiceFile) ? right_text : right_voice;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// The framework needs each type to lie in 0 to count-1; with types 1 to 4, a count of 5
		// covers them and leaves 0 unused.
		return 5;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String isExpert = list.get(position).getIsExpert();
		String voiceFile = list.get(position).getVoiceFile();
		ViewHolder holder;
		// A recycled view comes from the same view type, so the holder in its tag matches the
		// layout this message needs.
		if (convertView == null) {
			if ("True".equals(isExpert)) {// 如果这条信息是医生给用户发送的，那么就填充左边的布局
				if (TextUtils.isEmpty(voiceFile)) {// 如果这条信息没有语音，那么inflate左边的铺满屏幕的文字信息
					convertView = LayoutInflater.from(context).inflate(R.layout.consult_content_left_item_text, null);
					holder = new ViewHolder();
					holder.tv_time = (TextView) convertView
							.findViewById(R.id.textView_consult_content_createTime);
					holder.tv_userName = (TextView) convertView
							.findViewById(R.id.textView_consult_left_userName);
					holder.tv_content = (TextView) convertView
							.findViewById(R.id.textView_consult_content);
					holder.iv_userImage = (ImageView) convertView
							.findViewById(R.id.imageView_consult_left_userImage);
					holder.linear_content = (LinearLayout) convertView
							.findViewById(R.id.linearLayout_consutl_left_title);
					convertView.setTag(holder);
				} else {// 如果这条信息有语音，inflate左边的文字布局，绑定时间和标题控件
					convertView = LayoutInflater.from(context).inflate(R.layout.consult_content_left_item_text,
							null);
					holder = new ViewHolder();
					holder.tv_time = (TextView) convertView
							.findViewById(R.id.textView_consult_content_createTime);
					holder.linear_content = (LinearLayout) convertView
							.findViewById(R.id.linearLayout_consutl_left_title);
					convertView.setTag(holder);
				}
			} else {// 如果是用户自己发的信息，判断是语音还是文字，inflate右边的对应的布局，不进行左边处理
				if (TextUtils.isEmpty(voiceFile)) {// 如果是文字，inflate右边的布局
					convertView = LayoutInflater.from(context).inflate(R.layout.consult_content_right_item_text, null);
					holder = new ViewHolder();
					holder.tv_time = (TextView) convertView
							.findViewById(R.id.textView_consult_content_createTime);
					holder.iv_userImage = (ImageView) convertView
							.findViewById(R.id.imageView_consult_right_userImage);
					holder.tv_content = (TextView) convertView
							.findViewById(R.id.textView_consult_content);
					convertView.setTag(holder);
				} else {// 如果是语音，inflate右边的语音布局
					convertView = LayoutInflater.from(context).inflate(R.layout.consult_content_right_item_sound,
							null);
					holder = new ViewHolder();
					holder.tv_time = (TextView) convertView
							.findViewById(R.id.textView_consult_content_createTime);
					holder.iv_userImage = (ImageView) convertView
							.findViewById(R.id.imageView_consult_right_userImage);
					holder.linear_content = (LinearLayout) convertView
							.findViewById(R.id.linearLayout_consutl_right_content);
					holder.iv_voice = (ImageView) convertView
							.findViewById(R.id.imageView_consult_content_voice);
					holder.tv_voiceLength = (TextView) convertView
							.findViewById(R.id.textView_consult_voiceLength);
					convertView.setTag(holder);
				}
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if ("True".equals(isExpert)) {// 如果是医生给用户发送的信息
			if (TextUtils.isEmpty(list.get(position).getDisplayTime())) {// 如果这条数据没有时间，则设置不显示时间
				holder.tv_time.setVisibility(View.GONE);
			} else {
				holder.tv_time.setVisibility(View.VISIBLE);
				holder.tv_time.setText(list.get(position).getDisplayTime());
			}
			if (TextUtils.isEmpty(voiceFile)) {// 如果这条数据没有语音文件，则显示文字内容
				// The title bar holding the expert's name is hidden when the message has no expert
				// name.
				if (TextUtils.isEmpty(list.get(position).getExpertName())) {
					holder.linear_content.setVisibility(View.GONE);
				} else {
					holder.linear_content.setVisibility(View.VISIBLE);
				}
				holder.tv_userName.setText(list.get(position).getExpertName());
				holder.tv_userName.setTag(list.get(position).getExpertId());// 给tv_userName设置医生id作为tag
				holder.tv_content.setText(list.get(position).getContent());
			} else {
				holder.linear_content.setVisibility(View.VISIBLE);
			}
		} else {
			// User rows always show the current user's avatar from preferences, not an image
			// carried by the message.
			String url = userSp.getImageUrl();
			setUserImage(holder.iv_userImage, url);
			if (TextUtils.isEmpty(list.get(position).getDisplayTime())) {// 如果这条数据没有时间，则设置不显示时间
				holder.tv_time.setVisibility(View.GONE);
			} else {
				holder.tv_time.setVisibility(View.VISIBLE);
				holder.tv_time.setText(list.get(position).getDisplayTime());
			}
			if (TextUtils.isEmpty(voiceFile)) {// 如果这条数据没有语音文件，则显示文字内容
				holder.tv_content.setText(list.get(position).getContent());
			} else {
				// The length is followed by a double quote, so a voice length of 12 displays as
				// 12".
				holder.tv_voiceLength
						.setText(new StringBuilder(String.valueOf(list.get(position).getVoiceLength())).append("\"")
								.toString());
				// The voice path is kept on the icon's tag so playVoice, which receives only the
				// clicked container, can recover it.
				holder.iv_voice.setTag(list.get(position).getVoiceFile());
				// The listener is set again on every bind, so a recycled row plays the message it
				// now shows.
				holder.linear_content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(v);
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * v is the clicked content container; the icon and progress bar are looked up inside it, so
	 * the voice layout must hold both ids.
	 */
	private void playVoice(View v) {
		final ImageView iv = (ImageView) v.findViewById(R.id.imageView_consult_content_voice);
		final ProgressBar progress = (ProgressBar) v.findViewById(R.id.progressBar_consult_content_voice);
		AsyncTask<String, String, Boolean> async = new AsyncTask<String, String, Boolean>() {
			@Override
			protected void onPreExecute() {// 准备
				// Stops the previous animation and player before creating a new player, so only
				// one clip plays and only one icon animates at a time.
				stopVoiceAnim(lastPlayView);
				if (player != null) {
					player.stopPlay();
				}
				player = new AudioPlayer(context);// 创建一个播放器
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			protected Boolean doInBackground(String... params) {// 执行下载操作
				try {
					// An http URL is downloaded into SOUND_CACHE; any other non-empty path counts
					// as ready, and an empty one fails.
					String url = (String) iv.getTag();
					if(url.contains("http://")){
						new DowloadFile().downFile(url, AudioRecorder.SOUND_CACHE, null,false);
						return true;
					}else{
						if(!TextUtils.isEmpty(url)){
							return true;
						}else{
							return false;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A failed download returns false, so onPostExecute hides the spinner and
					// resets the icon without playing.
					return false;
				}
			}

			@Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				progress.setVisibility(View.GONE);
				boolean isOk = result;
				if (isOk == true) {
					// When playback ends, the listener resets this row's icon.
					player.setOnPlayEndListener(new AudioPlayer.OnPlayEndListener() {
						@Override
						public void onPlayEnd() {
							stopVoiceAnim(iv);
						}
					});
					startVoiceAnim(iv);
					try {
						// Plays SOUND_CACHE plus the file-name part of the tag, so both downloaded
						// and local clips must sit in that cache directory under the same name.
						player.play(new StringBuilder(String.valueOf(AudioRecorder.SOUND_CACHE))
								.append(getFileName((String) iv.getTag())).toString());
					} catch (Exception e) {
						e.printStackTrace();
						stopVoiceAnim(iv);
					}
				} else {
					stopVoiceAnim(iv);
				}
			}

		};
		// The argument is ignored; doInBackground reads the URL from the icon's tag instead.
		async.execute("");
	}

	/**
	 * Records the icon so a later playVoice can reset it, then swaps in the frame animation and
	 * starts it.
	 */
	private void startVoiceAnim(ImageView animationIV) {
		lastPlayView = animationIV;
		animationIV.setImageResource(R.anim.consult_right_voice_anim);
		animationDrawable = (AnimationDrawable) animationIV.getDrawable();
		animationDrawable.start();
	}

	private void stopVoiceAnim(ImageView animationIV) {
		// The null checks let onPreExecute call this before any playback has happened.
		if (animationDrawable != null)
			animationDrawable.stop();
		if (animationIV != null)
			animationIV.setImageResource(R.drawable.voice_symbol_d);
	}

	/**
	 * Returns the last path segment with a leading slash, ready to append to the cache directory:
	 * "a/b/c.amr" gives "/c.amr", and "c.amr" with no slash also gives "/c.amr".
	 */
	private String getFileName(String filePath) {
		int startIndex = filePath.lastIndexOf("/");
		if (startIndex != -1) {
			return filePath.substring(startIndex);
		} else {
			return "/" + filePath;
		}
	}

	private void setUserImage(ImageView imageView, String imageUrl) {
		if(defaultBitmap == null){
			defaultBitmap = HandleBitmap.getBitmap(context, R.drawable.feel_user_default_head);
		}
		if (TextUtils.isEmpty(imageUrl)) {
			imageView.setImageBitmap(defaultBitmap);
		} else {
			// Network URLs load asynchronously with the default bitmap as placeholder, paths
			// containing the settings image directory are decoded from disk, and any other value
			// leaves the view unchanged.
			if (imageUrl.contains("http://")) {// 如果是网络路径
				AsynImageLoader.getInstance(defaultBitmap).loadBitmap(imageView, imageUrl);
			} else if (imageUrl.contains(SettingUserInfoActivity.IMAGE_DIR)) {// 如果是本地绝对路径
				imageView.setImageBitmap(HandleBitmap.getBitmap(imageUrl));
			}
		}
	}

	/**
	 * Holds the view lookups for one row; which fields are filled depends on the layout inflated,
	 * so only those bound for that row type may be used.
	 */
	static class ViewHolder {
		public TextView tv_time;
		public TextView tv_userName;
		public TextView tv_content;
		public TextView tv_voiceLength;
		public ImageView iv_userImage;
		public ImageView iv_voice;
		public LinearLayout linear_content;
		public boolean isComMsg = true;
	}

}
