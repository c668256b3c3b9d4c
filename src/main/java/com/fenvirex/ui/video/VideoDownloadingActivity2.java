/*
 * Lists the current user's unfinished downloads, one inflated row each, and starts every one of
 * them as its row is built. onCreate gets the shared DownloadManager3 instance and the user id and
 * registers this activity as its progress listener before building the container and filling it,
 * because handleData needs both dm and userID. Each row's pause toggle and delete dialog act
 * through that manager, and each download is keyed by its URL plus the user id.
 */
package com.fenvirex.ui.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvirex.db.FMDBUtil3;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.download.DownloadManager3;
import com.fenvirex.download.DownloadVo;
import com.fenvirex.download.DownloaderDao;
import com.fenvirex.goldensunshine_b.R;

import java.util.ArrayList;
import java.util.List;

public class VideoDownloadingActivity2 extends Activity implements
		DownloaderDao.OnProgressUpdateListener {

	/**
	 * Replaced by the manager's result in handleData; it may come back null, which the fill loop
	 * guards against.
	 */
	private List<DownloadVo> listCaching = new ArrayList<DownloadVo>();
	private LinearLayout linear_downloading_container;
	FMDBUtil3 fmdbUtil;
	private String userID;// 当前登陆用户id
	private DownloadManager3 dm;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.video_downloading_layout2);
		context = this;
		fmdbUtil = new FMDBUtil3(context);
		// 创建下载管理器
		dm = DownloadManager3.getInstance(context);
		userID = new UserInfoSPUtil(this).getUserId();
		// Registered before handleData, so the listener is in place before any row starts its
		// download.
		dm.setOnProgressUpdateListener(this);
		initView();
		handleData();
	}

	private void initView() {
		// The container comes from a separately inflated layout that is attached to the
		// window's content frame.
		linear_downloading_container = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.downloading_layout,
						(ViewGroup) findViewById(android.R.id.content))
				.findViewById(R.id.Linearlayout_downLoading_container);
	}

	/**
	 * 获取未完成的下载列表并逐条显示
	 */
	private void handleData() {
		listCaching = dm.findAllDownloadNofinished(userID);
		// Clearing first keeps a repeated call from showing a download twice.
		removeAllView();
		for (int i = 0; listCaching != null && i < listCaching.size(); i++) {
			addView(listCaching.get(i));
		}
	}

	/**
	 * 清空LinearLayout下的所有view
	 */
	private void removeAllView() {
		linear_downloading_container.removeAllViews();
	}

	/**
	 * 为一条下载记录创建条目并开始下载
	 */
	private void addView(final DownloadVo d) {
		final View view = getLayoutInflater().inflate(
				R.layout.listview_music_list_cahing_item_fm, null);
		fmdbUtil.findDebugAudioVoByPath(userID, d.getDownloadUrl());

		TextView tv_name = (TextView) view
				.findViewById(R.id.textview_listview_cahing_item_name);
		TextView tv_singer = (TextView) view
				.findViewById(R.id.textview_listview_cahing_item_singer);
		final ImageView imageView_del = (ImageView) view
				.findViewById(R.id.imageview_listview_cahing_delete);

		final ImageView iv_item = (ImageView) view
				.findViewById(R.id.imageview_listview_cahing_item);
		final ProgressBar pb = (ProgressBar) view
				.findViewById(R.id.progressBar_listview_cahing_item);
		final ImageView iv = (ImageView) view
				.findViewById(R.id.imageview_listview_cahing_item_downbg);
		tv_name.setText(d.getDisplayName());
		pb.setProgress(d.getDownloadProgress());
		final String downloadUrl = d.getDownloadUrl();
		// Every row starts its download as soon as it is shown, so the toggle below begins
		// unselected, which means running.
		dm.start(downloadUrl, userID);
		iv.setSelected(false);
		// The selected state is the pause flag: an unselected icon pauses and becomes selected, a
		// selected one resumes and becomes unselected, and imageViewVisable then swaps the icon to
		// match.
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选中表示已暂停，再次点击继续下载
				if (iv.isSelected()) {
					dm.start(downloadUrl, userID);
					iv.setSelected(false);
				} else {
					dm.pasue(downloadUrl, userID);
					iv.setSelected(true);
				}
				imageViewVisable(iv);
			}
		});
		linear_downloading_container.addView(view);
		imageView_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 提示删除正在下载的记录
				AlertDialog.Builder builder = new AlertDialog.Builder(
						VideoDownloadingActivity2.this.context);
				builder.setMessage("您确定删除正在下载的记录么？");
				builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

					// 删除当前下载记录并移除条目
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes the record for this URL and user, then removes only this row;
						// the other rows and their downloads stay as they are.
						DownloadManager3.getInstance(VideoDownloadingActivity2.this.context)
								.delete(d.getDownloadUrl(),
										VideoDownloadingActivity2.this.userID);
						linear_downloading_container.removeView(view);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});
	}

	/**
	 * Selected (paused) shows download_fm, anything else shows stop_fm.
	 */
	private void imageViewVisable(ImageView iv) {
		if (iv.isSelected()) {
			iv.setImageResource(R.drawable.download_fm);
		} else {
			iv.setImageResource(R.drawable.stop_fm);
		}
	}

	@Override
	public void onProgressUpdate(String url, int progress) {
		
	}
}
