/*
 * Plays a video from a path in the launching Intent through a MediaPlayer drawn on a SurfaceView,
 * with a title bar (volume slider) and a controller bar (play/pause, previous/next, favourite,
 * download, seek bar) laid over it. onCreate builds the title bar, then the controller, which
 * starts a polling thread and hooks the surface callbacks, then init, which reads the path and
 * calls playVideo. While playState is true a background thread moves the seek bar every 500 ms and
 * posts message 50 so the main-thread Handler updates the elapsed time; startTimer and stopTimer
 * flip that flag. Worker threads report favourite and download results to the same Handler by
 * message code, and a call-state listener pauses on ringing and resumes on idle.
 */
package com.fenvirex.ui.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.VideoVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.download.DownloadManager3;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Video;
import com.fenvirex.util.Network;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放界面
 */
public class VideoPlayerActivity extends Activity {
	private Context contxt;
	/**
	 * 自定义常量
	 */
	// 动画时长
	private long AnimationDuring = 800;
	/**
	 * Loop condition for every polling thread started by relevance; completion, stopTimer, the
	 * back key and onDestroy clear it, so a running loop ends after its current sleep.
	 */
	private boolean playState = true;
	/**
	 * Static, so the current source lives with the class, not the instance; getPath overwrites it
	 * for previous/next and playVideo reads it on each call.
	 */
	private static String path;
	/**
	 * 控件
	 */
	// 标题 顶级布局
	private LinearLayout ll_video_player_title;
	private ImageView iv_video_sound;
	private SeekBar sb_video_sound;
	// 最大音量和当前音量
	private int maxVolume, currentVolume;
	// 视频标题
	private TextView tv_video_title;
	// 播放图标
	private ImageView iv_video_play;
	// 遮罩层
	private LinearLayout ll_video_cover;
	// 控制器 顶级布局
	private LinearLayout ll_video_player_controller;
	// 当前时长
	private TextView tv_video_now_time;
	// 播放进度条
	private SeekBar sb_video_controller;
	// 视频总时长
	private TextView tv_video_total_time;
	// 播放按钮
	private ImageButton ib_video_play;
	// 上一项按钮
	private ImageButton ib_video_previous;
	// 下一项按钮
	private ImageButton ib_video_next;
	// 收藏按钮
	private ImageButton ib_video_store;
	// 下载按钮
	private ImageButton ib_video_download;
	// 播放用MediaPlay
	private MediaPlayer mediaPlayer;
	// SurfaceView和SurfaceHolder
	private SurfaceView sv;
	private SurfaceHolder holder;
	// 控制音量
	private AudioManager mAudioManager;
	/**
	 * Position in ms saved when the surface is destroyed and passed to playVideo when a surface is
	 * created again, so playback resumes there.
	 */
	private int currentPositions;
	// 是否收藏
	private String isFavorite;
	private Video mVideo;
	/**
	 * A reply whose first character is "0" is treated as a failure by the favourite thread.
	 */
	private String response;
	TelephonyManager phoneManager;
	private MobliePhoneStateListener phoneStateListener;
	Thread tThread;
	int tempId;

	/** 电话状态监听 */
	private class MobliePhoneStateListener extends PhoneStateListener {
		/**
		 * 来电时暂停播放，回到待机状态时继续播放，拨号状态不做任何操作。
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Off-hook (dialling or in a call) changes nothing, so the pause from ringing holds
			// until the state returns to idle.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// Idle resumes whenever a player exists and restarts polling, hiding the large
				// play icon to match.
				if (mediaPlayer != null) {
					ib_video_play.setImageResource(R.drawable.video_pause);
					mediaPlayer.start();
					startTimer();
					iv_video_play.setVisibility(View.INVISIBLE);
				}
				// 待机
				break;
			// Ringing pauses, stops polling and shows the large play icon, so the user can resume
			// by tapping it.
			case TelephonyManager.CALL_STATE_RINGING:
				if (mediaPlayer != null) {
					ib_video_play.setImageResource(R.drawable.video_play);
					mediaPlayer.pause();
					stopTimer();
					iv_video_play.setVisibility(View.VISIBLE);
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 电话进入拨号状态
				break;
			}
		}
	};
	/**
	 * Supplies the user id for every DownloadManager3 lookup and start.
	 */
	private UserInfoSPUtil spUtil = null;
	List<VideoVo> list = new ArrayList<VideoVo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_layout);
		contxt = VideoPlayerActivity.this;
		spUtil = new UserInfoSPUtil(contxt);
		phoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		phoneStateListener = new MobliePhoneStateListener();
		phoneManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		// tempId moves with previous/next and picks the title and the item for the download
		// button. position stays at the index passed in.
		tempId = getIntent().getIntExtra("position", 0);
		// Null when the Intent has no such extra; titles and the download button index into this
		// list by tempId.
		list = getIntent().getParcelableArrayListExtra("listToplay");
		position = getIntent().getIntExtra("position", 0);
		// Order matters: playVideo, reached from init, sets ib_video_play's icon and reads holder,
		// both created in controllerManager, so running init first would hit null fields.
		titleManager();
		controllerManager();
		init();
	}

	/**
	 * 1.标题栏及音量控制
	 */
	private void titleManager() {
		// 顶级布局
		ll_video_player_title = (LinearLayout) findViewById(R.id.ll_video_player_title);
		// 视频标题
		tv_video_title = (TextView) findViewById(R.id.tv_video_title);
		tv_video_title.setText(getIntent().getStringExtra("title"));
		// 声音
		iv_video_sound = (ImageView) findViewById(R.id.iv_video_sound);
		sb_video_sound = (SeekBar) findViewById(R.id.sb_video_sound);
		// 初始化AudioManager对象
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 最大音量
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 当前音量
		currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// 设置SeekBar进度条
		sb_video_sound.setMax(maxVolume);// 设置最大音量
		sb_video_sound.setProgress(currentVolume);// 设置当前音量
		sb_video_sound
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						sb_video_sound.setProgress(progress);
						// 根据进度改变音量
						mAudioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC, progress, 0);
						System.out.println("progress音量= " + progress);
						// At 0 the icon switches to the muted image; any other level shows the
						// normal one.
						if (progress == 0) {
							iv_video_sound
									.setImageResource(R.drawable.video_no_sound);
						} else {
							iv_video_sound
									.setImageResource(R.drawable.video_sound);

						}

					}
				});
	}

	private void init() {
		// 遮罩层
		ll_video_cover = (LinearLayout) findViewById(R.id.ll_video_cover);
		// 遮罩层点击事件
		ll_video_cover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 收缩布局动画
				if (ll_video_player_title.getVisibility() == View.VISIBLE) {
					setTitleAnimation(ll_video_player_title);
					setControllerAnimation(ll_video_player_controller);
					System.out.println("ll_video_cover监听到了点击if");
				} else {
					ll_video_player_title.setVisibility(View.VISIBLE);
					ll_video_player_controller.setVisibility(View.VISIBLE);
					System.out.println("ll_video_cover监听到了点击else");
				}
			}
		});
		iv_video_play = (ImageView) findViewById(R.id.iv_video_play);
		iv_video_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only acts once a player exists: it resumes, shows both bars and restarts
				// polling, whose startLayoutAnimation hides them again after 3 s.
				if (mediaPlayer != null) {
					ib_video_play.setImageResource(R.drawable.video_pause);
					mediaPlayer.start();
					ll_video_player_title.setVisibility(View.VISIBLE);
					ll_video_player_controller.setVisibility(View.VISIBLE);
					startTimer();
					iv_video_play.setVisibility(View.INVISIBLE);
					System.out.println("iv_video_play监听到了点击if");
				} else {
					System.out.println("iv_video_play监听到了点击else");
				}
			}
		});
		isFavorite = getIntent().getStringExtra("isFavorite");
		// 存放传递过来的视频地址
		path = getIntent().getStringExtra("path").toString().trim();
		// Decodes only ":" and "/", e.g. "a%3A%2Fb" becomes "a:/b"; any other percent-escape stays
		// as it is.
		path = path.replaceAll("%3A", ":").replaceAll("%2F", "/");
		// 播放
		playVideo(0);
	}

	/**
	 * 设置媒体声音及播放视频，注册播放过程中的listener
	 */
	private void playVideo(final int positions) {
		// positions is a time in ms to seek to once prepared; 0 starts from the beginning.
		ib_video_play.setImageResource(R.drawable.video_pause);
		try {
			// 创建MediaPlayer对象
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			// reset returns a stopped player to the idle state so setDataSource can be called
			// again; the next button calls stop() first so this branch runs.
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.reset();
			}
			// 设置播放的音频流
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// holder comes from catchTime; surfaceCreated stores the live holder before replaying.
			mediaPlayer.setDisplay(holder);
			// 根据资源路径加载数据
			mediaPlayer.setDataSource(path);
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// 播放完成时的回调
							ib_video_play
									.setImageResource(R.drawable.video_play);
							// Clearing playState ends the polling loop, and stopTimer leaves both
							// bars visible at the end of the video.
							playState = false;
							stopTimer();
						}
					});
			// Returning false means MediaPlayer also invokes the completion listener after an
			// error, so the same cleanup runs.
			mediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							// 播放错误时的回调
							return false;
						}
					});
			// 缓冲
			mediaPlayer.prepareAsync();
			// Once prepared, the seek bar's max becomes the duration in ms, so its progress values
			// are positions in ms that the drag listener can seek to directly.
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.setLooping(false);
					try {
						// 视频准备缓冲（同步）
						mediaPlayer.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// 开始播放
					mediaPlayer.start();
					startTimer();
					int max = mediaPlayer.getDuration();
					// 设置进度条的最大值
					sb_video_controller.setMax(max);
					// 设置视频总时长
					tv_video_total_time.setText(million2Time(max));
					if (positions > 0) {
						// 跳转播放
						mediaPlayer.seekTo(positions);
					}
				}
			});
		} catch (Exception e) {
			// Any failure while configuring or loading resets the icon to play and posts -2, the
			// "operation failed" toast.
			e.printStackTrace();
			ib_video_play.setImageResource(R.drawable.video_play);
			handler.sendEmptyMessage(-2);
		}
	}

	/**
	 * 2.播放控制器
	 */
	private void controllerManager() {
		// 顶级布局
		ll_video_player_controller = (LinearLayout) findViewById(R.id.ll_video_player_controller);
		// 当前播放时长
		tv_video_now_time = (TextView) findViewById(R.id.tv_video_now_time);
		// 总时长
		tv_video_total_time = (TextView) findViewById(R.id.tv_video_total_time);
		// 播放按钮
		ib_video_play = (ImageButton) findViewById(R.id.ib_video_play);
		// 播放按钮点击事件
		ib_video_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles on the player's state: pausing also stops polling and shows the large
				// play icon, resuming hides it and restarts polling.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					ib_video_play.setImageResource(R.drawable.video_play);
					mediaPlayer.pause();
					stopTimer();
					iv_video_play.setVisibility(View.VISIBLE);
				} else if (mediaPlayer != null) {
					ib_video_play.setImageResource(R.drawable.video_pause);
					mediaPlayer.start();
					startTimer();
					iv_video_play.setVisibility(View.INVISIBLE);
				}
			}
		});
		// 上一项按钮
		ib_video_previous = (ImageButton) findViewById(R.id.ib_video_previous);
		ib_video_previous.setVisibility(View.GONE);
		// 点击事件
		ib_video_previous.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果播放的不是集合中的第一首
				if (tempId > 0) {
					getPath(VideoMainActivity.list.get(tempId - 1).getItem());
					tempId--;
					tv_video_title.setText(list.get(tempId).getTitle());
				} else {
					Toast.makeText(getApplicationContext(), "没有上一项", 0).show();
				}
			}
		});
		// 下一项按钮
		ib_video_next = (ImageButton) findViewById(R.id.ib_video_next);
		// 点击事件
		ib_video_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果播放的不是集合中的最后一首，则播放集合中的下一首
				if (tempId < VideoMainActivity.list.size() - 1) {
					getPath(VideoMainActivity.list.get(tempId + 1).getItem());
					tempId++;
					tv_video_title.setText(list.get(tempId).getTitle());
					// stop() leaves the player not playing so playVideo resets it, and clearing
					// playState ends the old polling thread before prepare starts a new one.
					mediaPlayer.stop();
					playState = false;
					playVideo(0);
				} else {
					Toast.makeText(getApplicationContext(), "没有下一项", 0).show();
				}
			}
		});
		// 收藏按钮
		ib_video_store = (ImageButton) findViewById(R.id.ib_video_store);
		// Only "0" shows the plain icon; any other value, null included, shows the favourite icon.
		if ("0".equals(getIntent().getStringExtra("isFavorite"))) {
			ib_video_store.setImageResource(R.drawable.video_store);
		} else {
			ib_video_store.setImageResource(R.drawable.video_is_favorite);
		}
		ib_video_store.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Network.isNetworkAvailable(VideoPlayerActivity.this)) {
					Toast.makeText(VideoPlayerActivity.this,
							"当前无网络，请检查您的网络！", Toast.LENGTH_SHORT).show();
				} else {
					// The Handler dismisses this dialog after whichever result message arrives.
					showingDialog("正在申请操作...");
					new Thread() {
						public void run() {
							mVideo = new Video(getApplicationContext());
							// "1" is sent to add and "2" to remove; null posts -1 (timeout), a
							// reply starting with "0" posts -2, and otherwise isFavorite flips and
							// 4 or 5 updates the icon.
							if ("0".equals(isFavorite)) {
								response = mVideo.UpdateFavoriteNew("1",
										getIntent().getStringExtra("id"));
								if (response == null) {
									handler.sendEmptyMessage(-1);
								} else if ("0".equals(response.substring(0, 1))) {
									handler.sendEmptyMessage(-2);
								} else {
									isFavorite = "1";
									handler.sendEmptyMessage(4);
								}
							} else {
								response = mVideo.UpdateFavoriteNew("2",
										getIntent().getStringExtra("id"));
								if (response == null) {
									handler.sendEmptyMessage(-1);
								} else if ("0".equals(response.substring(0, 1))) {
									handler.sendEmptyMessage(-2);
								} else {
									isFavorite = "0";
									handler.sendEmptyMessage(5);
								}
							}
						};
					}.start();
				}
			}
		});
		// 播放进度条
		sb_video_controller = (SeekBar) findViewById(R.id.sb_video_controller);
		// 播放进度拖动事件listener
		sb_video_controller
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Seeks only on user drags and only while playing, so polling's own
						// setProgress calls never feed back into seekTo.
						if (fromUser && mediaPlayer != null
								&& mediaPlayer.isPlaying()) {
							mediaPlayer.seekTo(progress);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});
		ib_video_download = (ImageButton) findViewById(R.id.ib_video_download);
		ib_video_download.setOnClickListener(new OnClickListener() {
			VideoVo vo;

			@Override
			public void onClick(View v) {
				// Uses tempId, so after previous/next the download follows the item now shown;
				// getState toasts its status before message 6 makes the main thread call
				// startDownload.
				vo = list.get(tempId);
				getState(vo);
				new Thread() {
					public void run() {
						Message msg = handler.obtainMessage();
						msg.what = 6;
						msg.obj = vo;
						handler.sendMessage(msg);
					}
				}.start();
			}
		});

		// This first polling thread posts 50 every 500 ms; until a player exists those messages
		// only run cancelLoadingDialog.
		relevance(); // 开启线程
		catchTime();

	}
	public void getState(VideoVo vo) {
		// -1 toasts "added to download list", 0 "file exists", 1 "already in list"; other codes
		// show nothing.
		int state = DownloadManager3.getInstance(contxt).getStatus(
				vo.getItem(), spUtil.getUserId());
		switch (state) {
		case -1:
			Toast.makeText(contxt, "已成功添加到下载列表！", Toast.LENGTH_SHORT).show();
			break;
		case 0:
			Toast.makeText(contxt, "该文件已经存在！", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(contxt, "该音频文件已经在下载列表！", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	public void startDownload(VideoVo vo) {
		// Errors are only logged; the user gets no message if the start fails.
		try {
			DownloadManager3.getInstance(VideoPlayerActivity.this).start(
					vo.getItem(), spUtil.getUserId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 传递过来的集合位置
	int position = 0;

	// 切换播放地址
	private void getPath(String state) {
		// Only changes the source and posts the "switched" toast; nothing new plays until
		// playVideo is called.
		path = state;
		handler.sendEmptyMessage(1);
	}

	// 处理子线程发来的消息
	Handler handler = new Handler() {
		// Created with the Activity on the main thread, so worker threads use it to touch views.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(VideoPlayerActivity.this, "跳转成功！", 0).show();
				break;
			case 2:
				Toast.makeText(VideoPlayerActivity.this, "收藏成功！", 0).show();
				isFavorite = "1";
				ib_video_store.setImageResource(R.drawable.video_is_favorite);
				break;
			case 3:
				Toast.makeText(VideoPlayerActivity.this, "取消收藏成功！", 0).show();
				isFavorite = "0";
				ib_video_store.setImageResource(R.drawable.video_store);
				break;
			case 4:
				ib_video_store.setImageResource(R.drawable.video_is_favorite);
				Toast.makeText(VideoPlayerActivity.this, "收藏成功！", 0).show();
				break;
			case 5:
				ib_video_store.setImageResource(R.drawable.video_store);
				Toast.makeText(VideoPlayerActivity.this, "取消收藏成功！", 0).show();
				break;
			// 98 and 99 return before cancelLoadingDialog; every other code, unknown ones
			// included, falls through to dismiss the dialog.
			case 98:
				Toast.makeText(getApplicationContext(), "正在退出播放...", 0).show();
				return;
			case 99:
				finish();
				return;
			case -1:
				Toast.makeText(VideoPlayerActivity.this, "访问超时！", 0).show();
				break;
			case -2:
				Toast.makeText(VideoPlayerActivity.this, "操作失败！", 0).show();
				break;
			case 0:
				Toast.makeText(VideoPlayerActivity.this, "无相关记录！", 0).show();
				break;
			case 6:
				VideoVo vo = (VideoVo) msg.obj;
				if (vo != null) {
					startDownload(vo);
				}
				break;
			// Posted by each polling pass; skipped once the player has been released and set to
			// null.
			case 50:
				if (mediaPlayer != null) {
					tv_video_now_time.setText(million2Time(mediaPlayer
							.getCurrentPosition()));
				}
				break;
			}
			cancelLoadingDialog();
		}
	};

	private void catchTime() {
		// 初始化SurfaceView和SurfaceHolder
		sv = (SurfaceView) findViewById(R.id.sv);
		holder = sv.getHolder();
		// Push buffers are what MediaPlayer needs for video on old Android; newer versions ignore
		// this setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				System.out.println("surfaceview 被销毁");
				// Saves the position when the surface goes away, e.g. when the Activity is sent to
				// the background.
				if (mediaPlayer != null) {
					currentPositions = mediaPlayer.getCurrentPosition();
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				System.out.println("surfaceview 被创建");
				// Also fires after onCreate, when init has already made the player, so playback is
				// reset and reloaded from currentPositions (0 the first time) on the live holder.
				if (mediaPlayer != null) {
					mediaPlayer.reset();
					VideoPlayerActivity.this.holder = holder;
					playVideo(currentPositions);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});
	}

	private void relevance() {
		tThread = new Thread() {
			public void run() {
				// Each pass copies the ms position to the seek bar while playing and posts 50 for
				// the time text; the 500 ms sleep gives about two updates a second.
				while (playState) {
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						int position = mediaPlayer.getCurrentPosition();
						// 控制SeekBar进度条与播放进度的一致
						sb_video_controller.setProgress(position);

					}
					try {
						// 发送handler消息，来处理时间TextView
						handler.sendEmptyMessage(50);
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		};
		tThread.start();
	}

	/**
	 * Slides the view up by its own height; a TranslateAnimation doesn't move the view itself, so
	 * it is made invisible after the same 800 ms or it would reappear in place.
	 */
	private void setTitleAnimation(View v) {
		// 加载标题顶部向上消失的动画
		TranslateAnimation ta = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1f);
		ta.setDuration(AnimationDuring);
		v.startAnimation(ta);
		setViewVisiableState(v, View.INVISIBLE);
	}

	// 控制器底部向下消失的动画
	private void setControllerAnimation(View v) {
		// Same as the title, but moves down by the view's own height.
		TranslateAnimation ta = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1f);
		ta.setDuration(AnimationDuring);
		v.startAnimation(ta);
		setViewVisiableState(v, View.INVISIBLE);
	}

	private void setViewVisiableState(final View v, final int visiable) {
		DelayTask task = new DelayTask() {
			@Override
			protected void runOnUiThread() {
				v.setVisibility(visiable);
			}
		};
		// DelayTask is given AnimationDuring, matching the slide's length, before its
		// runOnUiThread applies the visibility.
		task.execute(AnimationDuring);
	}

	public void showingDialog(String s) {
		// The dialog is built once, so its message is fixed by the first call; later texts are
		// ignored.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage(s);
			pd.setCancelable(true);
		}
		pd.show();
	}

	private ProgressDialog pd;

	public void cancelLoadingDialog() {
		if (pd != null && pd.isShowing())
			pd.dismiss();
	}

	// 将毫秒转换为时间格式
	private String million2Time(long millionTime) {
		long time = millionTime / 1000;
		int second = (int) (time % 60);// 秒
		int minute = (int) (time / 60 % 60);// 分钟
		int hour = (int) (time / 60 / 60 % 60);// 小时
		StringBuffer temp = new StringBuffer();
		temp.append(hour);
		temp.append(":");
		if (minute < 10) {
			temp.append("0" + minute + ":");
		} else {
			temp.append(minute + ":");
		}
		if (second < 10) {
			temp.append("0" + second);
		} else {
			temp.append(second);
		}
		return temp.toString();
	}

	/**
	 * Each call starts another polling thread and schedules both bars to slide out 3 s later.
	 */
	private void startTimer() {
		playState = true;
		startLayoutAnimation();
		relevance();
	}

	/**
	 * Keeps both bars shown while stopped so the controls stay reachable.
	 */
	private void stopTimer() {
		playState = false;
		ll_video_player_title.setVisibility(View.VISIBLE);
		ll_video_player_controller.setVisibility(View.VISIBLE);
	}

	private void startLayoutAnimation() {
		// 3s后执行动画
		new DelayTask() {
			@Override
			protected void runOnUiThread() {
				setTitleAnimation(ll_video_player_title);
				setControllerAnimation(ll_video_player_controller);
			}
		}.execute(3000L);
	}

	/**
	 * 按下物理返回键退出活动
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// Consumes the back key: polling is stopped, the player released and nulled so later
			// callbacks skip it, and finishThis closes the screen about a second later.
			playState = false;
			if (tThread != null)
				tThread.interrupt();
			// 判断视频是否在播放，如果还在播放，则停止销毁
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			finishThis();
			b = true;
			break;
		default: // 默认调用父类的按下事件
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected void onDestroy() {
		// Unregisters with LISTEN_NONE so call-state changes no longer reach a released player;
		// release here covers exits not made through the back key.
		phoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		playState = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	// 实现退出播放线程
	private void finishThis() {
		// Posts 98 for the exiting toast, waits a second, then posts 99 so finish() runs on the
		// main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 提示正在退出，1秒后关闭界面
				handler.sendEmptyMessage(98);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(99);
			}
		}).start();
	}
}
