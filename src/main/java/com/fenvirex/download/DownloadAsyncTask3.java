/*
 * Downloads one file over HTTP on a background thread, resuming from a stored byte offset and
 * writing into a .tmp file that is renamed once the full size has arrived. doInBackground gets the
 * total size and the stored length from DownloadUtil3 and sends a Range request from that offset.
 * It then records a DownloadVo after each read, with status 1 while running, 0 when complete and 2
 * when stopped early or an I/O error occurs. Progress goes through publishProgress to
 * onProgressUpdate and on to the OnUpdateListener. onPostExecute removes the task from the
 * DownloadUtil3 task map under its URL. stop() may be called from any thread and only sets a
 * volatile flag that the read loop checks.
 */
package com.fenvirex.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ListView;

import com.fenvirex.datamodle.AppConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class DownloadAsyncTask3 extends AsyncTask<String, Integer, String> {

    // 下载根目录
    public static final String rootDir = Environment
            .getExternalStorageDirectory().getAbsolutePath() + File.separator;
    // 下载类存放指定路径
    public static String savePath = AppConstants.fm_music_Dir3;

    private Context context;
    private String downloadUrl;// 下载链接地址
    /**
     * Starts as the stored length, serves as the Range start and the seek offset, then grows by
     * each read.
     */
    private int curSize = 0;// 当前下载位置
    private int totalSize = 0;// 文件总大小
    private volatile boolean paused = false;// 下载暂停标志
    /**
     * Volatile so the read loop sees a stop() made on another thread.
     */
    private volatile boolean finished = false;// 下载完成标志
    private boolean isFirst = true;
    /**
     * Last value passed to publishProgress in the loop, so updates go out only when progress has
     * moved by at least 1.
     */
    private int oldProgress;// 旧进度
    private HashMap<String, String> dataMap = null;// 数据参数Map集合
    private DownloadUtil3 downloadUtil;
    private ListView listView;// 列表控件
    private String userID;// 用户ID

    private OnUpdateListener onUpdateListener;

    public DownloadAsyncTask3(Context context, String userID) {
        super();
        this.context = context;
        this.userID = userID;
        downloadUtil = DownloadUtil3.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        // Only the first argument is used; it is kept in the field so onProgressUpdate can report
        // the URL.
        this.downloadUrl = params[0];
        HttpURLConnection conn = null;
        RandomAccessFile curFile = null;
        URL url = null;
        InputStream inStream = null;// 网络下载输入流

        // 根据下载地址截取文件名
        String fileName = this.downloadUrl.substring(this.downloadUrl
                .lastIndexOf('/') + 1);
        // The file name above is everything after the last '/', so a URL ending in /music/a.mp3
        // gives a.mp3, which names both the record and the local file.
        try {
            // 获取文件总大小
            totalSize = downloadUtil.getContentLength(this.downloadUrl);
            // 获取已下载长度(开始位置)
            curSize = downloadUtil.getDownloadedLength(userID, this.downloadUrl);
            // 获取进度
            int downloadProgress = downloadUtil.getDownloadedProgress(
                    curSize, totalSize);
            // 设置下载属性
            DownloadVo download = new DownloadVo(fileName, userID,
                    this.downloadUrl, savePath, fileName, curSize, totalSize,
                    downloadProgress, 1, 0, 0);
            // The status 1 record is written before the size check, so even a URL with no usable
            // length leaves a record.
            downloadUtil.updateDownload(userID, this.downloadUrl, download);
            // A total of zero or less returns at once; finally still runs, and onPostExecute then
            // removes the task.
            if (totalSize <= 0) {
                return this.downloadUrl;
            }

            // URLEncoder turns spaces into '+', so "a b.mp3" becomes "a%20b.mp3". ':', '/', '?',
            // '=', '&' and '%' are restored; every other reserved character stays percent-encoded.
            String encodeUrl = DownloadUtil.encodeUrl(this.downloadUrl);

            url = new URL(encodeUrl);

            // 打开连接
            conn = (HttpURLConnection) url.openConnection();
            // 允许用户交互
            conn.setAllowUserInteraction(true);
            // 请求方式
            conn.setRequestMethod("GET");
            // 设置读取流的等待时间
            conn.setReadTimeout(5 * 1000);
            // 设置请求用户代理信息
            conn.setRequestProperty("User-Agent", "NetFox");
            // 设置http可操作的数据流位置
            conn.setRequestProperty("Range", "bytes=" + curSize + "-");

            // getInputStream sends the request; a reply of 400 or above makes HttpURLConnection
            // throw an IOException, which records status 2.
            inStream = conn.getInputStream();// 获取输入流
            // A server that ignores Range answers 200 with the whole file, so a resume from, say,
            // 5000 bytes restarts at 0 and the seek below overwrites the .tmp from its start.
            if (curSize > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                curSize = 0;
                downloadProgress = 0;
            }
            // 判断保存路径是否存在
            File f = new File(savePath);
            // savePath is joined to the file name with no separator added.
            if (!f.exists()) {
                f.mkdirs();
            }

            // 打开本地写文件流
            File file = new File(savePath + fileName + ".tmp");
            // "rw" creates the file if absent and keeps existing bytes, which a resume depends on.
            curFile = new RandomAccessFile(file, "rw");
            curFile.seek(curSize);

            byte[] buffer = new byte[1024];
            int len = -1;
            oldProgress = downloadProgress;
            // Ends on stop() from another thread, at end of stream, or when curSize reaches
            // totalSize. A stop is seen only after the current read returns.
            while (!finished) {
                // While paused, the worker checks every 500 ms and reads nothing; the connection
                // stays open.
                while (paused) {
                    Thread.sleep(500);
                }
                // -1 here means the stream ended before curSize reached totalSize.
                if ((len = inStream.read(buffer)) == -1) {
                    break;
                }
                curSize += len;
                curFile.write(buffer, 0, len);

                downloadProgress = downloadUtil.getDownloadedProgress(curSize,
                        totalSize);
                // With oldProgress at 41, a read that leaves progress at 41 publishes nothing and
                // one that reaches 42 publishes 42; a jump from 41 to 44 publishes 44 alone.
                if ((downloadProgress - oldProgress) >= 1) {
                    publishProgress(downloadProgress);
                    Log.i("test", "downloadProgress-oldProgress>=1");
                    oldProgress = downloadProgress;
                }
                DownloadVo downloader = new DownloadVo(fileName, userID,
                        this.downloadUrl, savePath, fileName, curSize,
                        totalSize, downloadProgress, 1, 0, 0);
                // The record is rewritten after every read of up to 1024 bytes, not only when
                // progress changes.
                downloadUtil.updateDownloading(userID, this.downloadUrl,
                        downloader);
                if (curSize == totalSize) {
                    // Publishes 100 directly, whatever the last computed progress was.
                    publishProgress(100);
                    // 去掉.tmp后缀
                    file.renameTo(new File(savePath + fileName));
                    break;
                }
            }
            // Status 0 with progress 100 is recorded only when the full size is reached. A stop via
            // stop() or an early end of stream keeps status 2 and the current length for resuming.
            if (curSize == totalSize) {
                finished = true;
                // 下载完成更新属性
                DownloadVo downloader = new DownloadVo(fileName, userID,
                        this.downloadUrl, savePath, fileName, curSize,
                        totalSize, 100, 0, 0, 0);
                downloadUtil.updateDownload(userID, this.downloadUrl, downloader);
            } else {
                DownloadVo downloader = new DownloadVo(fileName, userID,
                        this.downloadUrl, savePath, fileName, curSize,
                        totalSize, downloadProgress, 2, 0, 0);
                downloadUtil.updateDownload(userID, this.downloadUrl, downloader);
            }
            inStream.close();
            curFile.close();
            conn.disconnect();
        } catch (MalformedURLException e) {
            // MalformedURLException is an IOException, so it must be caught first; a bad URL
            // therefore writes no status 2 record, and the status 1 record stays.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // The stored length is the bytes written so far, and the progress is recomputed from
            // it.
            DownloadVo downloader = new DownloadVo(fileName, userID,
                    this.downloadUrl, savePath, fileName, curSize, totalSize,
                    downloadUtil.getDownloadedProgress(curSize, totalSize), 2, 0, 0);
            downloadUtil.updateDownload(userID, this.downloadUrl, downloader);
        } catch (InterruptedException e) {
            // Only Thread.sleep in the pause loop throws this; no final record is written.
            e.printStackTrace();
        } finally {
            // Marks the task finished on every exit, including exceptions, so a later stop() has
            // no effect.
            finished = true;
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (curFile != null) {
                    curFile.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Both return paths return the URL, which onPostExecute uses as the map key.
        return this.downloadUrl;
    }

    /**
     * Runs on the main thread, as AsyncTask does; values published before setOnUpdateListener is
     * called are dropped, not queued.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.i("test", "" + values[0]);
        if (onUpdateListener != null) {
            Log.i("test", "onUpdateListener ==" + values[0]);
            onUpdateListener.onUpdate(downloadUrl, values[0]);
        }
        super.onProgressUpdate(values);
    }

    /**
     * Removing the entry lets DownloadManager3.start create a fresh task for the same URL;
     * AsyncTask skips onPostExecute for a cancelled task.
     */
    @Override
    protected void onPostExecute(String result) {

        // 删除任务
        downloadUtil.getAsyncMap().remove(result);

        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * The loop ends after its current read; a stop before the loop starts means it never runs, and
     * status 2 is recorded.
     */
    public void stop() {
        this.finished = true;
    }

    /**
     * Only one listener is held; a new call replaces the old one.
     */
    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
    }

    // 回调
    public interface OnUpdateListener {
        public void onUpdate(String url, int progress);
    }

}
