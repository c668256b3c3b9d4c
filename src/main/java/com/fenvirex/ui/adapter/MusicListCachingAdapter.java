/*
 * Lists AudioVO entries that are being downloaded, with each row showing a cover, title, author,
 * anchor and progress bar. Binding a row tags the view with the entry's audio-file string and
 * records that string's position in the shared map, so that other code can locate the row by file.
 * Tapping the download icon flips the entry's downloading flag and calls pause or start on the
 * IDownloader. Entries marked as the end render as a blank View instead of a row.
 */
package com.fenvirex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.AudioVO;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.IDownloader;
import com.fenvirex.util.LogUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MusicListCachingAdapter extends BaseAdapter {

	Context context;
	List<AudioVO> list;
	/**
	 * Maps an audio-file string to the list position last bound for it. getView fills this map
	 * only when it is not null.
	 */
	Map<String, Integer> map;
	Bitmap defaultBitmap;
	AsynImageLoader asyn;
	private IDownloader downloader;

	public MusicListCachingAdapter(Context context, List<AudioVO> list,
			Map<String, Integer> map, IDownloader downloader) {
		this.context = context;
		this.list = list;
		this.map = map;
		this.downloader = downloader;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A convertView that lacks the progress bar is not reused. A blank end-marker View
		// returned earlier can come back as convertView, so a fresh row is inflated in its place.
		if (convertView == null
				|| convertView.findViewById(R.id.progressBar_listview_cahing_item) == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_music_list_cahing_item_fm, null);
		}

		View view;

		// an end-marker entry is shown as an empty view
		if (list.get(position).isEnd()) {
			view = new View(context);
		} else {
			ImageView iView = (ImageView) convertView
					.findViewById(R.id.imageview_listview_cahing_item);
			TextView tView_title = (TextView) convertView
					.findViewById(R.id.textview_listview_cahing_item_name);
			TextView tView_author = (TextView) convertView
					.findViewById(R.id.textview_listview_cahing_item_author);
			TextView tView_ancthor = (TextView) convertView
					.findViewById(R.id.textview_listview_cahing_item_singer);
			ProgressBar pb = (ProgressBar) convertView
					.findViewById(R.id.progressBar_listview_cahing_item);

			pb.setProgress(list.get(position).getProgress());
			// The tag pairs this row view with its entry's audio file, the same key that is stored
			// in the map below.
			convertView.setTag(list.get(position).getAudioFile());
			setUserImage(iView, list.get(position).getAudioImage());
			tView_title.setText(list.get(position).getAudioTitle());
			tView_author.setText(list.get(position).getAuthor());
			tView_ancthor.setText(list.get(position).getAnchor());
			if (map != null) {
				String key = list.get(position).getAudioFile();
				// Keys are only added or overwritten here, never removed, so each file keeps the
				// position it was most recently bound at.
				map.put(key, position);
			}

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageview_listview_cahing_item_downbg);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.i("onclick position ==" + position);

					// The flag flips before the downloader call. If pause or start throws
					// RemoteException, the exception is only printed and the flag still shows the
					// new state.
					if (list.get(position).getIsDowning()) {
						list.get(position).setDowning(false);
						try {
							downloader.pause(list.get(position).getAudioFile());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else {
						list.get(position).setDowning(true);
						try {

							String urlStr = list.get(position).getAudioFile();
							// The file name is the text after the last slash, so "a/b/song.mp3"
							// gives "song.mp3". With no slash, lastIndexOf returns -1 and the
							// whole string is used.
							int index = urlStr.lastIndexOf("/");
							String fileName = urlStr.substring(index + 1);

							File file1 = new File(list.get(position)
									.getAudioFile());
							if (file1 != null) {
								// Starts the download into AppConstants.fm_music_Dir under that
								// name. The last argument is the length of a local File at the
								// audio-file path, cast to int, and File.length returns 0 when no
								// such file exists.
								downloader
										.start(list.get(position).getAudioFile(),
												AppConstants.fm_music_Dir,
												fileName,
												(int) new File(list
														.get(position)
														.getAudioFile())
														.length());
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

				}
			});

			view = convertView;
		}

		return view;
	}

	/**
	 * A null or empty URL shows the lazily built default bitmap. Other URLs go through one shared
	 * AsynImageLoader created on first need with a Handler for the calling thread.
	 */
	private void setUserImage(ImageView imageView, String url) {
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(context,
					R.drawable.feel_user_default_head);
		}
		if (TextUtils.isEmpty(url)) {
			imageView.setImageBitmap(defaultBitmap);
		} else {
			if (asyn == null) {
				asyn = new AsynImageLoader(new Handler(), defaultBitmap);
			}
			asyn.loadBitmap(imageView, url);
		}
	}
}
