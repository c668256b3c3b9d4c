/*
 * Downloads one URL in the background into a file under savePath, resuming from the offset that
 * DownloadUtil2 has stored for this userID and URL; encoding the URL still goes through the static
 * DownloadUtil.encodeUrl. doInBackground writes a status 1 record, sends a Range request from the
 * stored offset and writes each read into a .tmp file at that position. Each read is persisted
 * through updateDownloading while throttled progress reaches the listener on the UI thread. The
 * record ends as status 0 when the byte count reaches the total and status 2 otherwise, after
 * which onPostExecute removes the URL from DownloadUtil2's task map.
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
import java.util.HashMap;

/**
 * 断点续传下载任务，文件保存到 savePath
 */
public class DownloadAsyncTask2 extends AsyncTask<String, Integer, String> {
    private String downloadUrl;
    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator;
    /**
     * Shared by every instance and read when doInBackground starts, so a change applies only to
     * later tasks; the file name is concatenated directly, so the path needs a trailing separator.
     */
    public static String savePath = AppConstants.fm_music_Dir2;
    private HashMap<String, String> dataMap = null;
    private ListView listView;
    // 下载完成标识符
    private volatile boolean finished = false;
    private boolean paused = false;

    /**
     * Running byte count from the resume offset, and the progress value last handed to
     * publishProgress.
     */
    private int curSize = 0, oldProgress;
    private int totalSize = 0;
    private OnUpdateListener onUpdateListener;
    private Context context;
    private boolean isFirst = true;
    private String userID;
    private DownloadUtil2 downloadUtil;

    /**
     * Uses the DownloadUtil2 instance for this context; execute must receive the URL as its first
     * argument.
     */
    public DownloadAsyncTask2(Context context, String userID) {
        this.context = context;
        this.userID = userID;
        downloadUtil = DownloadUtil2.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        downloadUrl = params[0];
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        RandomAccessFile randomAccessFile = null;
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        try {
            totalSize = downloadUtil.getContentLength(downloadUrl);
            // Resume offset from the record under this userID and URL, the same key the loop
            // updates after each read.
            int start = downloadUtil.getDownloadedLength(userID, downloadUrl);
            int progress = downloadUtil.getDownloadedProgress(start, totalSize);

            DownloadVo downloadVo = new DownloadVo(fileName
                    , userID
                    , downloadUrl
                    , savePath
                    , fileName
                    , start
                    , totalSize
                    , progress
                    , 1
                    , 0,
                    0);

            // Stored before any connection, so even the early return below leaves a status 1
            // record.
            downloadUtil.updateDownload(userID, downloadUrl, downloadVo);

            if (totalSize <= 0) {
                // No positive length means nothing to request; returning the URL still lets
                // onPostExecute clear its map entry.
                return downloadUrl;
            }


            String encodUrl=DownloadUtil.encodeUrl(downloadUrl);
            URL url = new URL(encodUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setAllowUserInteraction(true);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setRequestProperty("User-Agent", "NetFox");
            // Requests bytes from the stored offset onward, e.g. start 2048 gives "bytes=2048-".
            httpURLConnection.setRequestProperty("Range", "bytes=" + start + "-");
            inputStream = httpURLConnection.getInputStream();
            // Any answer other than 206 to a resumed request carries the body from byte 0, so the
            // write offset and progress go back to 0.
            if (start > 0 && httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                start = 0;
                progress = 0;
            }
            File saveDir = new File(savePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            // Writes go to name plus .tmp; the final name is given only when the byte count
            // reaches the total.
            File file = new File(savePath + fileName + ".tmp");
            randomAccessFile = new RandomAccessFile(file, "rw");
            // 设置下载起点
            randomAccessFile.seek(start);
            // 缓存
            byte buf[] = new byte[1024];
            // 写入到文件中
            int len = 0;
            curSize = start;
            oldProgress = progress;
            // Ends when stop sets finished, at end of stream, or when the file is complete.
            while (!finished) {
                while (paused) {
                    Thread.sleep(500);
                }
                len = inputStream.read(buf);
                if (len == -1) {
                    break;
                }
                curSize += len;
                randomAccessFile.write(buf, 0, len);
                progress = downloadUtil.getDownloadedProgress(curSize, totalSize);
                // Throttles publishing to steps of at least one, e.g. 17 to 18, instead of every
                // read.
                if (progress - oldProgress >= 1) {
                    publishProgress(progress);
                    Log.i("test", "downloadProgress-oldProgress>=1");
                    oldProgress = progress;
                }
                downloadVo = new DownloadVo(fileName
                        , userID
                        , downloadUrl
                        , savePath
                        , fileName
                        , curSize
                        , totalSize
                        , progress
                        , 1
                        , 0
                        , 0);

                // Persists the byte count after every read so a later run can resume near where
                // this one stopped.
                downloadUtil.updateDownloading(userID, downloadUrl, downloadVo);

                // Reaching exactly the reported length publishes 100, renames the .tmp file and
                // leaves the loop.
                if (curSize == totalSize) {
                    publishProgress(100);
                    file.renameTo(new File(savePath + fileName));
                    break;
                }

            }

            // Only a complete file is stored as progress 100 with status 0. A stop through stop or
            // an early end of stream is stored with the current progress and status 2.
            if (curSize == totalSize) {
                // Without the finished check used by DownloadAsyncTask, a stop that lands after
                // the last chunk still stores status 0 here.
                finished = true;
                downloadVo = new DownloadVo(fileName
                        , userID
                        , downloadUrl
                        , savePath
                        , fileName
                        , curSize
                        , totalSize
                        , 100
                        , 0
                        , 0
                        , 0);

                downloadUtil.updateDownload(userID, downloadUrl, downloadVo);

            } else {
                downloadVo = new DownloadVo(fileName
                        , userID
                        , downloadUrl
                        , savePath
                        , fileName
                        , curSize
                        , totalSize
                        , progress
                        , 2
                        , 0
                        , 0);

                downloadUtil.updateDownload(userID, downloadUrl, downloadVo);

            }

            inputStream.close();
            randomAccessFile.close();
            httpURLConnection.disconnect();

        } catch (MalformedURLException e) {
            // Caught before IOException because it is a subclass; only logged, with no status 2
            // record.
            e.printStackTrace();
        } catch (IOException e) {
            // On a connection, read or write failure the record gets the last persisted length,
            // not curSize, with status 2.
            e.printStackTrace();
            int length = downloadUtil.getDownloadedLength(userID, downloadUrl);
            downloadUtil.updateDownload(userID, downloadUrl, new DownloadVo(fileName, userID,
                    downloadUrl, savePath, fileName, length, totalSize,
                    downloadUtil.getDownloadedProgress(length, totalSize), 2, 0, 0));
        } catch (InterruptedException e) {
            // Only the pause wait can throw this; it is logged without updating the record.
            e.printStackTrace();
        } finally {
            // Runs on every exit path, so later stop calls change nothing and whatever was opened
            // is closed.
            finished = true;
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }


        return downloadUrl;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Called on the UI thread with each published value; the listener also gets the URL to
        // identify this task.
        Log.i("test", values[0] + "");
        if (onUpdateListener != null) {
            Log.i("test", "onUpdateListener ==" + values[0]);
            onUpdateListener.onUpdate(downloadUrl, values[0]);
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String url) {
        // doInBackground returns downloadUrl on every path, so this removes the task-map entry
        // keyed by that URL once a run ends.
        downloadUtil.getAsyncMap().remove(url);
        super.onPostExecute(url);
    }

    @Override
    protected void onCancelled() {

        super.onCancelled();
    }

    /**
     * Sets the volatile flag read before each read; the run then stores status 2 unless the byte
     * count already equals the total.
     */
    public void stop() {
        finished = true;
    }

    /**
     * Can be changed at any time; a null listener is skipped on each update.
     */
    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
    }


    /**
     * Called on the UI thread with the task's URL and the progress value.
     */
    public interface OnUpdateListener {
        void onUpdate(String downloadUrl, int progress);
    }
}
