/*
 * Downloads one HTTP file as three byte ranges fetched in parallel by DownLoadThread workers, each
 * driving its own ProgressBar, while a monitor thread adds the three into pb_total every 500 ms.
 * download checks the path, starts the monitor, then on a second thread reads the content length,
 * presizes the target file under /sdcard/ and starts the workers. Each worker saves its next byte
 * offset to a per-part text file after every buffer, and a later run resumes from it. When the
 * last worker ends, counted down through runingThreadCount under the class lock, the offset files
 * are deleted only if pb_total reached its max. stop sets stopFlag, which ends each worker after
 * its current buffer.
 */
package com.fenvirex.ui.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.VideoVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class VideoDownloadingActivity extends Activity {
	/**
	 * Static, so it is shared by every instance; VideoItemLVAdapter takes its row count from it.
	 */
	static List<VideoVo> downloadList = new ArrayList<VideoVo>();

	private ListView video_downloading;

    /**
     * Static so the static notifyAdapter can reach it; it stays null until handler receives
     * message 1.
     */
    private static VideoItemLVAdapter mAdapter;

    /**
     * Set to 3 before any worker starts, so no worker can reach zero early; decremented once per
     * worker under the class lock.
     */
    private static int runingThreadCount;
	/**
	 * Volatile because the monitor thread polls it while other threads clear it.
	 */
	private volatile boolean flag = false;
	private Bitmap defaultBitmap;
    
    private ProgressBar pb_total;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_store_list_layout);

		init();

	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there; message 1
	 * installs a new adapter.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mAdapter = new VideoItemLVAdapter();
				video_downloading.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Does nothing before the first adapter exists.
	 */
	static void notifyAdapter() {
		if (mAdapter != null)
		mAdapter.notifyDataSetChanged();
	}


	private ProgressBar pb1;
	private ProgressBar pb2;
	private ProgressBar pb3;
	/**
	 * The monitor and worker threads read these bars, so init must run before download.
	 */
	private void init() {
		pb1 = (ProgressBar) findViewById(R.id.pb1);
		pb2 = (ProgressBar) findViewById(R.id.pb2);
		pb3 = (ProgressBar) findViewById(R.id.pb3);
		pb_total = (ProgressBar) findViewById(R.id.pb_total);
	}

	static class ViewHolder {
		ImageView iv_music_icon;
		TextView tv_music_path;
	}

	/**
	 * The default bitmap is loaded once; non-empty URLs go to the shared AsynImageLoader instance.
	 */
	private void setImage(ImageView imageView, String imageUrl) {
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(getApplicationContext(),
					R.drawable.main_default_picture);
		}

		if (TextUtils.isEmpty(imageUrl)) {

			imageView.setImageBitmap(defaultBitmap);
		} else {
			AsynImageLoader.getInstance(defaultBitmap).loadBitmap(imageView,
					imageUrl);
		}
	}
	/**
	 * The dialog is built only once, so the message from the first call is kept and later calls
	 * just show it again.
	 */
	public void showingDialog(String message) {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage(message);
			pd.setCancelable(true);
		}
		pd.show();
	}
	public void cancelLoadingDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
	

	protected void startDownLoad(String downloadPath) {
		download(downloadPath);
	}

	private String downloadPath;
	private boolean stopFlag = false;

	public class VideoItemLVAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return downloadList == null ? 0 : downloadList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A recycled row is reused only when it is a LinearLayout; otherwise a row is inflated
			// and tagged with a new holder.
			if (convertView != null && convertView instanceof LinearLayout) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(VideoDownloadingActivity.this,
						R.layout.video_downloading_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);

			}
			return convertView;
		}
	}
	public void download(String path) {
		if (TextUtils.isEmpty(path)) {
			Toast.makeText(getApplicationContext(), "下载路径为空，下载失败！", 1).show();
			return;
		}
		if (!path.startsWith("http://")) {
			Toast.makeText(getApplicationContext(), "路径不正确，下载失败！", 1).show();
			return;
		}
		// Cleared so that an earlier stop does not end the new download at once.
		this.stopFlag = false;
		final String path2 = path;
		flag = true;

		new Thread() {
			@Override
			public void run() {
				while (flag) {
						int progress = pb1.getProgress() + pb2.getProgress()
								+ pb3.getProgress();
						pb_total.setProgress(progress);
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				}
			}
		}.start();

		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(path2);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					int connentLenght = conn.getContentLength();

					pb_total.setMax(connentLenght);

					// The file is sized to the full length first so that each worker can seek to
					// its own range and write on its own; "rwd" makes each write reach storage
					// synchronously.
					RandomAccessFile accessFile = new RandomAccessFile("/sdcard/"
							+ getFileName(path2), "rwd");
					accessFile.setLength(connentLenght);
					accessFile.close();
					System.out.println("服务器文件的总长度: " + connentLenght);
					// The last part takes the remainder of the integer division. For example, 10
					// bytes gives block 3 and ranges 0-2, 3-5 and 6-9.
					int block = connentLenght / 3;
					runingThreadCount = 3;
					int startIndex = 0;
					int endIndex = 0;
					for (int i = 1; i <= 3; i++) {
						startIndex = (i - 1) * block;
						endIndex = i * block - 1;
						if (i == 3) {
							endIndex = connentLenght - 1;
						}
						// Each part bar's max is its range length, so 10 bytes gives maxima of 3,
						// 3 and 4.
						switch (i) {
						case 1:
							pb1.setMax(endIndex - startIndex + 1);

							break;
						case 2:
							pb2.setMax(endIndex - startIndex + 1);
							break;
						case 3:
							pb3.setMax(endIndex - startIndex + 1);
							break;

						}
						DownLoadThread downLoadThread = new DownLoadThread(
								startIndex, endIndex, i, path2);
						downLoadThread.start();
					}
				} catch (Exception e) {
					// A setup failure stops the monitor and shows the toast through runOnUiThread.
					e.printStackTrace();
					flag = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "下载失败", 1)
									.show();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Returns the text after the last '/', so "a/b/v.mp4" gives "v.mp4".
	 */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf("/") + 1);
	}

	class DownLoadThread extends Thread {
		private int startIndex;
		private int endIndex;
		private int id;
		private String path;

		public DownLoadThread(int startIndex, int endIndex, int id, String path) {
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.id = id;
			this.path = path;
		}

		@Override
		public void run() {
			try {
				// Offset into the part bar so that a resumed run still counts the bytes fetched
				// earlier.
				int progreebarStartIndex = 0;
				// resume from the offset saved by an earlier run
				File infoFile = new File("/sdcard/" + getFileName(path) + id
						+ ".txt");
				if (infoFile.exists()) {
					if (infoFile.length() > 0) {
						FileInputStream fileInputStream = new FileInputStream(
								infoFile);
						BufferedReader bufferedReader = new BufferedReader(
								new InputStreamReader(fileInputStream));
						// Example: part 2 of a 10-byte file covers 3 to 5; a saved 4 gives
						// progreebarStartIndex 1 and a request for bytes=4-5. A saved 0 is
						// ignored.
						int tempStartIndex = Integer.parseInt(bufferedReader
								.readLine());
						fileInputStream.close();
						if (tempStartIndex > 0) {
							progreebarStartIndex = tempStartIndex
									- this.startIndex;
							this.startIndex = tempStartIndex;

						}
					}
				}
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Range", "bytes=" + startIndex + "-"
						+ endIndex);
				System.out.println("线程:" + id + " 下载bytes=" + startIndex + "-"
						+ endIndex);
				InputStream inputstream = conn.getInputStream();
				try {
				RandomAccessFile threadfile = new RandomAccessFile("/sdcard/"
						+ getFileName(path), "rwd");
				try {
				// Each worker writes only inside its own range, so the three parts never overlap.
				threadfile.seek(startIndex);
				byte[] buffer = new byte[1024];
				int length = 0;
				int total = 0;

				while ((length = inputstream.read(buffer)) != -1) {
					threadfile.write(buffer, 0, length);
					total += length;
					// The offset file is rewritten with the absolute next offset, so a start of 4
					// plus 1024 bytes read stores 1028.
					FileOutputStream fileOutputStream = new FileOutputStream(infoFile);
					fileOutputStream
					.write((String.valueOf(startIndex + total))
							.getBytes());
					fileOutputStream.close();

					switch (id) {
					case 1:
						pb1.setProgress(total+progreebarStartIndex);
						break;
					case 2:
						pb2.setProgress(total+progreebarStartIndex);
						break;
					case 3:
						pb3.setProgress(total+progreebarStartIndex);
						break;
					}
					// Checked after the write and the saved offset, so a resume continues exactly
					// where this stop left off.
					if (stopFlag) {
						break;
					}
				}
				} finally {
					threadfile.close();
				}
				} finally {
					inputstream.close();
					conn.disconnect();
				}
			} catch (Exception e) {
				// Errors are only printed; the finally block still counts this worker down so the
				// last worker can finish cleanup.
				e.printStackTrace();
			} finally {
				System.out.println("线程:" + id + " 下载完毕");
				synchronized (VideoDownloadingActivity.class) {
					runingThreadCount--;
					if (runingThreadCount == 0) {
						System.out.println("全部线程下载完毕,清除下载记录.");
						pb_total.setProgress(pb1.getProgress() + pb2.getProgress()
								+ pb3.getProgress());
						// When the bars fall short, the offset files are kept so the next run
						// resumes.
						if (pb_total.getProgress() >= pb_total.getMax())
							for (int i = 1; i <= 3; i++) {
								// This local flag hides the field; the field is cleared after the
								// loop, which ends the monitor thread.
								boolean flag = new File("/sdcard/"
										+ getFileName(path) + i + ".txt")
										.delete();
								System.out.println(flag);
							}
						flag = false;
					}
				}
			}
		}
	}

	public void stop(View view) {
		// Workers stop after their current buffer; the monitor runs on until the last of them
		// finishes.
		this.stopFlag = true;
	}

}
