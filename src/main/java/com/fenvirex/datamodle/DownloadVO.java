package com.fenvirex.datamodle;

/**
 * One row of the audio download table (DownloadDBUtil): the file URL, the user, the time the
 * download finished and whether it is finished (isEnd 1, progress 100) or under way (0).
 */
public class DownloadVO {
	// 文件地址
	private String url;
	// 下载进度（百分比）
	private int progress;
	// 用户ID
	private String userID;
	// 下载完成时间
	private String createTime;
	// 是否下载完成：1完成 0未完成
	private int isEnd;

	public DownloadVO() {

	}

	public DownloadVO(String url, int progress, String userID,
			String createTime, int isEnd) {
		this.url = url;
		this.progress = progress;
		this.userID = userID;
		this.createTime = createTime;
		this.isEnd = isEnd;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Percent done; the object is also posted as msg.obj with Downloader.DOWNLOADING.
	 */
	public int getProgress() {
		return progress;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getIsEnd() {
		return isEnd;
	}
}
