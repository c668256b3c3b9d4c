package com.fenvirex.download;

/**
 * One download task, stored by afinal's FinalDb in Download.db (Download2.db, Download3.db): the
 * field names are the column names used in the where clauses (userID, downloadUrl,
 * downloadStatus, deleteStatus). downloadStatus is 1 while running, 0 when done and 2 when
 * stopped; the byte counts and the percent give the resume point.
 */
public class DownloadVo {
	// 主键，由FinalDb自增
	private int id;
	// 显示名称
	private String displayName;
	// 用户ID
	private String userID;
	// 下载地址
	private String downloadUrl;
	// 保存目录
	private String savePath;
	// 文件名
	private String fileName;
	// 已下载字节数
	private int downloadBytes;
	// 总字节数
	private int totalBytes;
	// 下载进度（百分比）
	private int downloadProgress;
	// 下载状态：1下载中 0完成 2停止
	private int downloadStatus;
	// 删除状态：0未删除
	private int deleteStatus;
	// 排序状态
	private int orderStatus;

	/**
	 * Used by FinalDb when it reads rows back.
	 */
	public DownloadVo() {

	}

	public DownloadVo(String displayName, String userID, String downloadUrl,
			String savePath, String fileName, int downloadBytes,
			int totalBytes, int downloadProgress, int downloadStatus,
			int deleteStatus, int orderStatus) {
		this.displayName = displayName;
		this.userID = userID;
		this.downloadUrl = downloadUrl;
		this.savePath = savePath;
		this.fileName = fileName;
		this.downloadBytes = downloadBytes;
		this.totalBytes = totalBytes;
		this.downloadProgress = downloadProgress;
		this.downloadStatus = downloadStatus;
		this.deleteStatus = deleteStatus;
		this.orderStatus = orderStatus;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getUserID() {
		return userID;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getSavePath() {
		return savePath;
	}

	public String getFileName() {
		return fileName;
	}

	public int getDownloadBytes() {
		return downloadBytes;
	}

	public int getTotalBytes() {
		return totalBytes;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public int getDeleteStatus() {
		return deleteStatus;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	@Override
	public String toString() {
		return "DownloadVo [id=" + id + ", displayName=" + displayName
				+ ", userID=" + userID + ", downloadUrl=" + downloadUrl
				+ ", savePath=" + savePath + ", fileName=" + fileName
				+ ", downloadBytes=" + downloadBytes + ", totalBytes="
				+ totalBytes + ", downloadProgress=" + downloadProgress
				+ ", downloadStatus=" + downloadStatus + ", deleteStatus="
				+ deleteStatus + ", orderStatus=" + orderStatus + "]";
	}
}
