/*
 * Starts, stops and queries downloads keyed by URL through DownloadAsyncTask3 and DownloadUtil3.
 * Progress flows from DownloadAsyncTask3.onProgressUpdate into onUpdate and then to the one
 * OnProgressUpdateListener. start creates a task only when the DownloadUtil3 task map has no entry
 * for the URL. The task removes that entry itself in onPostExecute, so a start after a finished or
 * failed run creates a new task. The asyncTask field is shared by start and pasue.
 */
package com.fenvirex.download;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager3 implements DownloaderDao,
        DownloadAsyncTask3.OnUpdateListener {


    private static DownloadManager3 instance = null;
    // 下载状态
    public static final int DOWNLOAD_FINISHED = 0;// 下载完成
    public static final int DOWNLOADING = 1;// 下载中
    public static final int DOWNLOAD_NO_FINISHED = 2;// 下载未完成
    public static final int DOWNLOAD_NO_HAS = -1;// 没有属性

    private DownloadAsyncTask3 asyncTask;// 下载任务
    private DownloadUtil3 downloadUtil;// 下载工具类
    private OnProgressUpdateListener onProgressUpdateListener;// 下载回调接口
    private Map<String, DownloadAsyncTask3> asyncMap;// 下载集合
    private Context context;// 上下文

    private DownloadManager3(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        downloadUtil = DownloadUtil3.getInstance(context);
        asyncMap = downloadUtil.getAsyncMap();
    }

    /**
     * Creates the instance on the first call only; a context passed later is ignored.
     */
    public static DownloadManager3 getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager3(context);
        }
        return instance;
    }

    @Override
    public void start(String downloadUrl, String userID) {
        // The URL alone is the key, so starting a URL already in progress under another user ID
        // reuses that task.
        if (asyncMap.get(downloadUrl) == null) {
            asyncTask = new DownloadAsyncTask3(context, userID);
            // 加入下载集合
            asyncMap.put(downloadUrl, asyncTask);
            // A release string such as 2.3.6 uses plain execute; 10 or 13 go to the pool branch,
            // as the test needs a dot after the digit.
            if (Build.VERSION.RELEASE.startsWith("2.")
                    || Build.VERSION.RELEASE.startsWith("1.")) {
                asyncTask.execute(downloadUrl);
            } else {
                // Each started task gets its own five-thread pool and is its only job, so
                // downloads run side by side; shutdown refuses further work but lets the submitted
                // task finish, after which the pool's threads exit.
                ExecutorService executor = Executors.newFixedThreadPool(5);
                asyncTask.executeOnExecutor(executor, downloadUrl);
                executor.shutdown();
            }
        } else {
            asyncTask = asyncMap.get(downloadUrl);
        }
        // Rebinding on every call routes updates from an already running task to this manager.
        if (asyncTask != null) {
            asyncTask.setOnUpdateListener(this);
        }
    }

    @Override
    public void pasue(String downloadUrl, String userID) {
        // stop() makes the task record status 2 with its current length.
        asyncTask = asyncMap.get(downloadUrl);
        if (asyncTask != null) {
            asyncTask.stop();
        }
    }

    @Override
    public void delete(String downloadUrl, String userID) {
        // Stops the task first, then removes the stored record through DownloadUtil3.
        pasue(downloadUrl, userID);
        downloadUtil.deleteDownloading(userID, downloadUrl);
    }

    @Override
    public List<DownloadVo> findAllDownloading(String userId) {
        return downloadUtil.findDownload(userId, DownloadManager3.DOWNLOADING);
    }

    @Override
    public List<DownloadVo> findAllDownloadNofinished(String userId) {
        return downloadUtil.findDownload(userId, 3);
    }

    @Override
    public List<DownloadVo> findAllDownloadfinished(String userId) {
        return downloadUtil.findDownload(userId,
                DownloadManager3.DOWNLOAD_FINISHED);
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
     * Called from DownloadAsyncTask3.onProgressUpdate on the main thread; with no listener set,
     * the update is only logged.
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
