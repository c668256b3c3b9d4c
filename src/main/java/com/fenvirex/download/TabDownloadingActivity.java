/*
 * Shows the tasks returned by findAllDownloadNofinished as rows with a name, a progress bar and a
 * start/pause button, and moves the bars as DownloadManager reports progress. The activity
 * registers itself as the progress listener when created and removes itself when destroyed. Each
 * resume reloads the list and rebuilds every row in list order, so row i in the container shows
 * list entry i.
 */
package com.fenvirex.download;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvirex.goldensunshine_b.R;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TabDownloadingActivity extends FinalActivity implements DownloaderDao.OnProgressUpdateListener {
	@ViewInject(id=R.id.Linearlayout_downLoading_container)
	LinearLayout linear_container;
	DownloadManager dm;
	private String userID;
	private List<DownloadVo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloading_layout);
		initDate();
	}

	private void initDate() {
		dm = DownloadManager.getInstance(TabDownloadingActivity.this);
		// The user ID is fixed at "100", so only that user's records are listed and controlled.
		userID = "100";
		dm.setOnProgressUpdateListener(this);
	}

	@Override
	protected void onDestroy() {
		// Clearing the listener before teardown keeps progress callbacks from reaching this
		// finished activity.
		dm.setOnProgressUpdateListener(null);
		super.onDestroy();
	}


	
	@Override
	protected void onResume() {
		list = dm.findAllDownloadNofinished(userID);
		removeAllView();
		for (int i = 0; list != null && i < list.size(); i++) {
			addView(list.get(i));
		}
		super.onResume();
	}

	private void addView(final DownloadVo d){
		LayoutInflater inflater = getLayoutInflater();
		View view =inflater.inflate(R.layout.listview_music_list_cahing_item_fm, null);
		TextView tv_name=(TextView) view.findViewById(R.id.textview_listview_cahing_item_name);
		ProgressBar pb=(ProgressBar) view.findViewById(R.id.progressBar_listview_cahing_item);
		final ImageView iv=(ImageView) view.findViewById(R.id.imageview_listview_cahing_item_downbg);
		
		tv_name.setText(d.getDisplayName());
		pb.setProgress(d.getDownloadProgress());
		final String downloadUrl=d.getDownloadUrl();
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选中状态表示已暂停，点击切换开始/暂停
				if(iv.isSelected()){
					iv.setSelected(false);
					dm.start(downloadUrl,userID);
				}else{
					iv.setSelected(true);
					dm.pasue(downloadUrl, userID);
				}
				imageViewVisable(iv);
			}
		});
		
		linear_container.addView(view);
	}

	private void imageViewVisable(ImageView iv) {
		
	}

	private void removeView(int position){
		linear_container.removeViewAt(position);
	}
	
	private void removeAllView(){
		linear_container.removeAllViews();
	}

	/**
	 * 改变进度条的百分比
	 */
	@Override
	public void onProgressUpdate(String url, int progress) {
		Log.i("test", "tabDownloading url =="+url+" progress=="+progress);
		for (int i = 0; list != null && i < list.size(); i++) {
			Log.i("test", "onProgressUpdateListener");
			// The match is by URL, and the loop index also serves as the child index, which holds
			// only while rows and list entries keep the same order.
			if(url.equals(list.get(i).getDownloadUrl())){
			        View view = linear_container.getChildAt(i);
					if(view!=null){
						ProgressBar pb=(ProgressBar) view.findViewById(R.id.progressBar_listview_cahing_item);
						pb.setProgress(progress);
						list.get(i).setDownloadProgress(progress);
						// At 100 percent the row and its list entry are removed at the same index,
						// so the two stay aligned for later updates.
						if(progress==100){
							removeView(i);
							list.remove(i);
						}
					}
			}
		}
	}
}
