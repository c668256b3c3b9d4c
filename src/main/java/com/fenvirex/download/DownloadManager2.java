/*
 * Starts, stops and queries downloads keyed by URL through DownloadAsyncTask2 and DownloadUtil2,
 * and relays task progress to a single OnProgressUpdateListener. start looks the URL up in the
 * task map from DownloadUtil2, creates and runs a task only when none is there, and makes this
 * manager the task's listener. pasue and delete fetch the task from that map and stop it. The
 * query methods pass status codes to DownloadUtil2, and asyncTask holds the task last created or
 * looked up.
 */
package com.fenvirex.download;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager2 implements DownloaderDao,
        DownloadAsyncTask2.OnUpdateListener {
    private static DownloadManager2 instance = null;
    // 下载状态
    public static final int DOWNLOAD_FINISHED = 0;// 下载完成
    public static final int DOWNLOADING = 1;// 下载中
    public static final int DOWNLOAD_NO_FINISHED = 2;// 下载未完成
    public static final int DOWNLOAD_NO_HAS = -1;// 没有属性
    private static DownloadManager2 instance1 = null;

    private DownloadAsyncTask2 asyncTask;// 下载任务
    private DownloadUtil2 downloadUtil;// 下载工具类
    private OnProgressUpdateListener onProgressUpdateListener;// 下载回调接口
    private Map<String, DownloadAsyncTask2> asyncMap;// 下载集合
    private Context context;// 上下文
    /**
     * Shared by every instance; the cached pool grows with demand, so tasks run side by side.
     */
    private static final ExecutorService DOWNLOAD_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Leaves context, downloadUtil and asyncMap unset, so start, pasue, delete and the queries
     * need the instance from getInstance.
     */
    public DownloadManager2() {
    }

    private DownloadManager2(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        downloadUtil = DownloadUtil2.getInstance(context);
        asyncMap = downloadUtil.getAsyncMap();
    }

    /**
     * Creates the instance on the first call only; later contexts are ignored.
     */
    public static DownloadManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager2(context);
        }
        return instance;
    }

    @Override
    public void start(String downloadUrl, String userID) {
        // Keyed by URL only, so a repeat start for that URL, under any user ID, reuses the
        // existing task.
        if (asyncMap.get(downloadUrl) == null) {
            asyncTask = new DownloadAsyncTask2(context, userID);
            // 加入下载集合
            asyncMap.put(downloadUrl, asyncTask);
            // Releases 1.x and 2.x use plain execute. Newer ones share one cached thread pool
            // so tasks are not serialized on the default executor.
            if (Build.VERSION.RELEASE.startsWith("2.")
                    || Build.VERSION.RELEASE.startsWith("1.")) {
                // A release such as 2.2 runs here; 11 goes to the pool, because the prefix test
                // includes the dot.
                asyncTask.execute(downloadUrl);
            } else {
                asyncTask.executeOnExecutor(DOWNLOAD_EXECUTOR,
                        downloadUrl);
            }
        } else {
            asyncTask = asyncMap.get(downloadUrl);
        }
        // Rebinding on each call makes a task that is already running report to this manager.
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
        // The stop flag is set before DownloadUtil2 deletes the stored record.
        pasue(downloadUrl, userID);
        downloadUtil.deleteDownloading(userID, downloadUrl);
    }

    @Override
    public List<DownloadVo> findAllDownloading(String userId) {
        return downloadUtil.findDownload(userId, DownloadManager2.DOWNLOADING);
    }

    @Override
    public List<DownloadVo> findAllDownloadNofinished(String userId) {
        return downloadUtil.findDownload(userId, 3);
    }

    @Override
    public List<DownloadVo> findAllDownloadfinished(String userId) {
        return downloadUtil.findDownload(userId,
                DownloadManager2.DOWNLOAD_FINISHED);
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
     * Passes the URL and progress through unchanged; without a listener, the update is only
     * logged.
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
