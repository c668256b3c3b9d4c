/*
 * Declares what a download manager offers to the tab screens: lists of a user's tasks by state,
 * start, pause and delete of one task by URL and user, its stored status, and a single listener
 * for progress changes.
 */
package com.fenvirex.download;

import java.util.List;

/**
 * 针对下载的功能性接口
 */
public interface DownloaderDao {
		
		/*********获取正在下载的任务*******/
		public List<DownloadVo> findAllDownloading(String userID);
		
		/*********获取下载完成的任务*********/
		public List<DownloadVo> findAllDownloadfinished(String userID);
		
		/*********获取下载未完成的任务*********/
		public List<DownloadVo> findAllDownloadNofinished(String userID);
		
		/**
		 * These three take the URL first and the user second, the reverse order of getStatus.
		 */
		public void pasue(String downloadUrl,String userID);
		public void delete(String downloadUrl,String userID);
		public void start(String downloadUrl,String userID);
		/***
		 * 
		 * @param userID
		 * @param downloadUrl
		 * @return -1 数据库没有该任务 ，0下载中，1下载暂停，2下载停止，3下载完成
		 */
		public int getStatus(String userID, String downloadUrl) ;
		
		
		/**
		 * 当进度变化时 通知tab更新进度用
		 */
		public interface OnProgressUpdateListener {
			public void onProgressUpdate(String url, int progress);
		}
		/**
		 * 设置进度变化时的回调
		 * @param listener
		 */
		public void setOnProgressUpdateListener(OnProgressUpdateListener listener);
}
