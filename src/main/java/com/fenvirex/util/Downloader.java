/*
 * Runs resumable HTTP downloads on a thread pool and implements the receiving side of IDownloader.
 * start writes a database row, clears old flags for the URL and queues a DownloadThread, which
 * calls downFile. downFile appends to any partial file, reports progress to a listener and to the
 * application handler, and marks the row complete at the end. pause and stop only set per-URL
 * flags that the read loop checks on every 1024-byte chunk, so they take effect within one chunk.
 */
package com.fenvirex.util;

import android.content.Context;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.fenvirex.datamodle.DownloadVO;
import com.fenvirex.db.DownloadDBUtil;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.download.DownloadUtil;
import com.fenvirex.ui.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * <下载工具类>
 *
 */
public class Downloader extends IDownloader.Stub {
	/** 声明线程个数                                                                                                                    */
	public int threadCount = 5;

	/** 声明一个集合，存放下载任务                                                                                                    */
	public Map<String, Integer> startMap = new ConcurrentHashMap<String, Integer>();
	/**
	 * Only the presence of a URL key matters; the maps are concurrent because binder calls write
	 * them while pool threads read them.
	 */
	public Map<String, String> stopMap = new ConcurrentHashMap<String, String>();
	public Map<String, String> pauseMap = new ConcurrentHashMap<String, String>();
	
	public static final int DOWNLOADING = 9999;

	/**
	 * Built from threadCount during field initialisation, so the pool has 5 threads and later
	 * changes to threadCount do not resize it.
	 */
	private Executor executor = Executors.newFixedThreadPool(threadCount);

	private DownloadDBUtil downDB;

	private Context context;

	public Downloader(Context context) {
		downDB = new DownloadDBUtil(context);
		this.context = context;
	}

	/**
	 * 文件下载
	 *
	 * @throws IOException
	 */
	public void downFile(String urlPath, String path, String fileName, int totalSize) throws IOException {

		if (!TextUtils.isEmpty(urlPath)) {
			if (fileName == null || fileName.isEmpty()) {
				fileName = urlPath.substring(urlPath.lastIndexOf("/") + 1);
			}

			File file = new File(path + File.separator + fileName);
			// Canonical paths resolve .. segments, so a name such as ../x that ends up outside
			// path is refused before anything is written.
			if (!isInsideDir(new File(path + File.separator), file)) {
				throw new IOException("文件路径无效");
			}

			// 已存在的文件从其末尾继续下载
			int startPos = 0;
			if (file.exists()) {
				startPos = (int) file.length();
			}
			File fileDir = new File(path + File.separator);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}

			String encodUrl = DownloadUtil.encodeUrl(urlPath);
			URL url = new URL(encodUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			LogUtil.i("startPos==" + startPos + "  totalSize==" + totalSize);
			// A totalSize of zero means the size is unknown: no Range header is sent and startPos
			// is reset, so the file is rewritten rather than appended to. A size already reached,
			// e.g. a 2048-byte file with totalSize 2048, returns without connecting.
			if (totalSize != 0) {
				if (startPos >= totalSize) {
					return;
				}
				conn.setRequestProperty("Range", "bytes=" + startPos + "-" + totalSize);
			} else {
				startPos = 0;
			}
			conn.connect();
			InputStream is = null;
			OutputStream fos = null;
			try {
				is = conn.getInputStream();
				int fileSize = conn.getContentLength();
				if (fileSize <= 0) {
					throw new RuntimeException("获取内容长度失败");
				}
				if (is == null) {
					throw new RuntimeException("文件获取失败");
				}
				// The file is opened in append mode when resuming, so resumed bytes land after the
				// bytes already on disk.
				fos = new FileOutputStream(path + File.separator + fileName, startPos > 0);
				byte[] buf = new byte[1024];
				int oldProgress = 0;
				int numread;
				int downLoadFilePosition = startPos;
				// The content length covers only this response, so startPos is added back:
				// resuming at 500 with 1500 bytes sent gives 2000, and position 1080 reads as 54%.
				fileSize += startPos;
				while ((numread = is.read(buf)) != -1) {
					// Stop is tested before the write, so the chunk just read is dropped; pause is
					// tested after it, so that chunk is kept.
					if(stopMap.get(urlPath) != null){
						// 删除时调用
						break;
					}
					fos.write(buf, 0, numread);
					downLoadFilePosition += numread;
					int progress = (int) (((float) downLoadFilePosition / fileSize) * 100);
					// Reporting only on rises of at least 4 points caps listener calls and handler
					// messages at 25 per run.
					if (progress > oldProgress && progress - oldProgress >= 4) {
						oldProgress = progress;
						onDowdloadingListener(urlPath, progress);
					}
					if (pauseMap.get(urlPath) != null) {
						// 暂停时调用
						break;
					}
				}
				if(pauseMap.get(urlPath) == null && stopMap.get(urlPath) == null){
					// 说明下载完成 更新数据库里的下载信息
					addItem(urlPath);
				}
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} finally {
					if (fos != null) {
						fos.close();
					}
					conn.disconnect();
				}
			}
			return;
		}

	}

	/**
	 * Adding the separator to the base stops a sibling such as /data/dlx from passing as inside
	 * /data/dl.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	//更新数据库的下载状态和下载完成时间，参数：文件URL
	private synchronized void addItem(String urlPath) {
		String createTime = DateUtil.getDate();
		DownloadVO downloadVO = new DownloadVO(urlPath, 100, new UserInfoSPUtil(context).getUserId(), createTime, 1);
		downDB.addItem(downloadVO);
	}

	public interface OnDowdloadingListener {
		public void onDowdloadingListener(String urlPath, int progress);
	}

	private OnDowdloadingListener onDownloadingListener;

	private void onDowdloadingListener(String urlPath, int progress) {
		if (onDownloadingListener != null) {
			onDownloadingListener.onDowdloadingListener(urlPath, progress);
		}
		// This runs on the pool thread; the handler is fetched on each call, and sendMessage hands
		// the DownloadVO over to the handler's own thread.
		if(MyApplication.getInstance().getHandler() != null){
			DownloadVO downloadVO = new DownloadVO(urlPath, progress, null, null, 0);
			Message msg = MyApplication.getInstance().getHandler().obtainMessage();
			msg.what = Downloader.DOWNLOADING;
			msg.obj = downloadVO;
			MyApplication.getInstance().getHandler().sendMessage(msg);
		}

	}

	public void setOnDowdloadingListener(Downloader.OnDowdloadingListener onDowdloadingListener) {
		this.onDownloadingListener = onDowdloadingListener;
	}

	@Override
	public boolean start(String url, String path, String fileName, int totalSize) throws RemoteException {
		if (TextUtils.isEmpty(url)) {
			return false;
		} else {
			// Clearing both flags first keeps a restarted URL from being cut short by an earlier
			// pause or stop.
			startMap.put(url, 0);
			pauseMap.remove(url);
			stopMap.remove(url);
			String userID = new UserInfoSPUtil(context).getUserId();
			String createTime = DateUtil.getDate();
			downDB.addItem( new DownloadVO(url, 0, userID, createTime, 0));
			executor.execute(new DownloadThread(url, path, fileName, totalSize));
			return true;
		}
	}

	/**
	 * Carries the arguments of one start call to a pool thread; an IOException from downFile is
	 * only printed.
	 */
	class DownloadThread implements Runnable {
		private String url = null;
		private String path;
		private String fileName;
		private int totalSize;

		public DownloadThread(String url, String path, String fileName, int totalSize) {
			super();
			this.url = url;
			this.path = path;
			this.fileName = fileName;
			this.totalSize = totalSize;
		}

		@Override
		public void run() {
			try {
				downFile(url, path, fileName, totalSize);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean pause(String url) throws RemoteException {
		if (TextUtils.isEmpty(url)) {
			return false;
		} else {
			// Unlike stop, the database row is kept; a later start resumes from the partial file's
			// length when totalSize is non-zero.
			startMap.remove(url);
			pauseMap.put(url, url);
			return true;
		}
	}

	@Override
	public boolean stop(String url) throws RemoteException {
		if (TextUtils.isEmpty(url)) {
			return false;
		} else {
			startMap.remove(url);
			stopMap.put(url, url);
			// The running loop notices the flag at its next chunk and skips the completion update.
			downDB.deleteItem(new DownloadVO(url, 0, null, null, 0));
			return true;
		}
	}
}
