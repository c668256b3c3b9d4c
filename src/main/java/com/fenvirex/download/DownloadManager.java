/*
 * Starts, stops and queries downloads keyed by URL, and forwards their progress to one
 * OnProgressUpdateListener. start creates a DownloadAsyncTask only when the task map from
 * DownloadUtil has no entry for the URL, runs it, and registers this manager as its listener.
 * pasue and delete look the task up in the same map and call stop on it. The query methods hand a
 * status code to DownloadUtil. The asyncTask field is shared by start and pasue and holds
 * whichever task was last created or looked up.
 */
package com.fenvirex.download;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager implements DownloaderDao,
        DownloadAsyncTask.OnUpdateListener {
    private static DownloadManager instance = null;
    // 下载状态
    public static final int DOWNLOAD_FINISHED = 0;// 下载完成
    public static final int DOWNLOADING = 1;// 下载中
    public static final int DOWNLOAD_NO_FINISHED = 2;// 下载未完成
    public static final int DOWNLOAD_NO_HAS = -1;// 没有属性
    private static DownloadManager instance1 = null;

    /**
     * Static, so every DownloadManager instance submits to the same pool; a cached pool adds
     * threads as needed, so parallel downloads are not capped.
     */
    private static final ExecutorService DOWNLOAD_EXECUTOR = Executors.newCachedThreadPool();// 下载线程池

    private DownloadAsyncTask asyncTask;// 下载任务
    private DownloadUtil downloadUtil;// 下载工具类
    private OnProgressUpdateListener onProgressUpdateListener;// 下载回调接口
    private Map<String, DownloadAsyncTask> asyncMap;// 下载集合
    private Context context;// 上下文

    private DownloadManager(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        downloadUtil = DownloadUtil.getInstance(context);
        asyncMap = downloadUtil.getAsyncMap();
    }

    /**
     * Builds the instance on the first call only; a context passed later is ignored.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /**
     * A second instance, separate from the one getInstance returns, with its own listener and
     * asyncTask field; both read the task map through DownloadUtil.getInstance.
     */
    public static DownloadManager getInstance1(Context context) {
        if (instance1 == null) {
            instance1 = new DownloadManager(context);
        }
        return instance1;
    }

    @Override
    public void start(String downloadUrl, String userID) {
        // The key is the URL alone, so a second start for the same URL by another user reuses the
        // running task instead of starting one.
        if (asyncMap.get(downloadUrl) == null) {
            asyncTask = new DownloadAsyncTask(context, userID);
            // 加入下载集合
            asyncMap.put(downloadUrl, asyncTask);
            // Releases 1.x and 2.x use plain execute. Newer ones share one cached thread pool
            // so downloads run side by side instead of on the serial default executor.
            if (Build.VERSION.RELEASE.startsWith("2.")
                    || Build.VERSION.RELEASE.startsWith("1.")) {
                // Release strings such as 2.3.6 take this path; 10 or 12 do not, since the test
                // needs a dot right after the digit.
                asyncTask.execute(downloadUrl);
            } else {
                asyncTask.executeOnExecutor(DOWNLOAD_EXECUTOR,
                        downloadUrl);
            }
        } else {
            asyncTask = asyncMap.get(downloadUrl);
        }
        // Set on every call, including for a task already running, so its later updates come to
        // this manager.
        if (asyncTask != null) {
            asyncTask.setOnUpdateListener(this);
        }
    }

    @Override
    public void pasue(String downloadUrl, String userID) {
        asyncTask = asyncMap.get(downloadUrl);
        if (asyncTask != null) {
            asyncTask.stop();
        }
    }

    @Override
    public void delete(String downloadUrl, String userID) {
        // Stops any running task first, then asks DownloadUtil to remove the stored record.
        pasue(downloadUrl, userID);
        downloadUtil.deleteDownloading(userID, downloadUrl);
    }

    @Override
    public List<DownloadVo> findAllDownloading(String userId) {
        return downloadUtil.findDownload(userId, DownloadManager.DOWNLOADING);
    }

    @Override
    public List<DownloadVo> findAllDownloadNofinished(String userId) {
        return downloadUtil.findDownload(userId, 3);
    }

    @Override
    public List<DownloadVo> findAllDownloadfinished(String userId) {
        return downloadUtil.findDownload(userId,
                DownloadManager.DOWNLOAD_FINISHED);
    }

    @Override
    public int getStatus(String downloadUrl, String userId) {
        return this.downloadUtil.getStatus(userId, downloadUrl);
    }

    @Override
    public void setOnProgressUpdateListener(
            OnProgressUpdateListener onProgressUpdateListener) {
        this.onProgressUpdateListener = onProgressUpdateListener;
    }

    /**
     * Forwards each update unchanged; with no listener set, it is only logged.
     */
    @Override
    public void onUpdate(String url, int progress) {
        Log.i("test", "downloadMananger url ==" + url + " progress=="
                + progress);
        if (onProgressUpdateListener != null) {
            Log.i("test", "onProgressUpdateListener");
            onProgressUpdateListener.onProgressUpdate(url, progress);
        }
    }

}
