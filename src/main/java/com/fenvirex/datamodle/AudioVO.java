/*
 * Carries one audio item as ten descriptive strings, set through the constructor or setters, plus
 * five UI and download fields kept alongside them: end and downloading flags, progress, a state
 * string and visibility. Only the ten strings travel through a Parcel. After unparcelling, the
 * five extra fields hold their defaults, so isDowning reads true and progress reads 0 again.
 */
package com.fenvirex.datamodle;

import android.os.Parcel;
import android.os.Parcelable;

/**音频信息 模型类*/
public class AudioVO implements Parcelable {
	/** 用户ID*/
	private String UserID;
	/** 音频ID*/
	private String AudioID;
	/** 音频名称*/
	private String AudioTitle;
	/**音频作者*/
	private String Author;
	/**音频主播*/
	private String Anchor;
	/**音频时长*/
	private String AudioDuration;
	/**音频封面地址*/
	private String AudioImage;
	/**音频文件地址*/
	private String AudioFile;
	/**歌词*/
	private String LRC;
	/**创建时间*/
	private String CreateTime;
	/**
	 * Defaults to false and changes only through setEnd.
	 */
	private boolean isEnd = false;
	/**
	 * Starts true, so a freshly built item reports downloading until setDowning(false) is called;
	 * its getter is named getIsDowning.
	 */
	private boolean isDowning = true;
	//下载进度
	private int progress;
	/**
	 * Free-form string with no fixed set of values in this class; null until setMusicState is
	 * called.
	 */
	private String musicState;
	private boolean isVisible;
	
	public AudioVO() {
	}
	
	public String getMusicState() {
		return musicState;
	}

	public void setMusicState(String musicState) {
		this.musicState = musicState;
	}
	
	public String getAudioID() {
		return AudioID;
	}

	public void setAudioID(String audioID) {
		AudioID = audioID;
	}

	public String getAudioTitle() {
		return AudioTitle;
	}
	public void setAudioTitle(String audioTitle) {
		AudioTitle = audioTitle;
	}
	public String getAuthor() {
		return Author;
	}
	public void setAuthor(String author) {
		Author = author;
	}
	public String getAnchor() {
		return Anchor;
	}
	public void setAnchor(String anchor) {
		Anchor = anchor;
	}
	public String getAudioDuration() {
		return AudioDuration;
	}
	public void setAudioDuration(String audioDuration) {
		AudioDuration = audioDuration;
	}
	public String getAudioImage() {
		return AudioImage;
	}
	public void setAudioImage(String audioImage) {
		AudioImage = audioImage;
	}
	public String getAudioFile() {
		return AudioFile;
	}
	public void setAudioFile(String audioFile) {
		AudioFile = audioFile;
	}
	public String getLRC() {
		return LRC;
	}
	public void setLRC(String lRC) {
		LRC = lRC;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}
	
	

	public boolean isEnd() {
		return isEnd;
	}

	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

	/**
	 * Sets the ten parcelled fields in parameter order. All are Strings, so swapped arguments
	 * compile without error; the five extra fields keep their defaults.
	 */
	public AudioVO(String userID, String audioID, String audioTitle,
			String author, String anchor, String audioDuration,
			String audioImage, String audioFile, String lRC, String createTime) {
		UserID = userID;
		AudioID = audioID;
		AudioTitle = audioTitle;
		Author = author;
		Anchor = anchor;
		AudioDuration = audioDuration;
		AudioImage = audioImage;
		AudioFile = audioFile;
		LRC = lRC;
		CreateTime = createTime;
	}

	/**
	 * This reads ten fields in the order writeToParcel writes them.
	 */
	public AudioVO(Parcel p) {
		UserID = p.readString();
		AudioID = p.readString();
		AudioTitle = p.readString();
		Author = p.readString();
		Anchor = p.readString();
		AudioDuration = p.readString();
		AudioImage = p.readString();
		AudioFile = p.readString();
		LRC = p.readString();
		CreateTime = p.readString();
	}
	//重写序列化 反序列化
	@Override
	public void writeToParcel(Parcel p, int flags) {
		// Write order must match AudioVO(Parcel) field for field; adding a field to only one side
		// shifts every later value into the wrong field.
		p.writeString(UserID);
		p.writeString(AudioID);
		p.writeString(AudioTitle);
		p.writeString(Author);
		p.writeString(Anchor);
		p.writeString(AudioDuration);
		p.writeString(AudioImage);
		p.writeString(AudioFile);
		p.writeString(LRC);
		p.writeString(CreateTime);
	}

	/**
	 * Android looks up this static field by name to rebuild AudioVO objects and typed arrays from
	 * a Parcel.
	 */
	public static final Parcelable.Creator<AudioVO> CREATOR = new Creator<AudioVO>() {

		@Override
		public AudioVO createFromParcel(Parcel source) {
			return new AudioVO(source);
		}

		@Override
		public AudioVO[] newArray(int size) {
			return new AudioVO[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "AudioVO [UserID=" + UserID + ", AudioID=" + AudioID
				+ ", AudioTitle=" + AudioTitle + ", Author=" + Author
				+ ", Anchor=" + Anchor + ", AudioDuration=" + AudioDuration
				+ ", AudioImage=" + AudioImage + ", AudioFile=" + AudioFile
				+ ", LRC=" + LRC + ", CreateTime=" + CreateTime + "]";
	}

	public boolean getIsDowning() {
		return isDowning;
	}

	public void setDowning(boolean isDowning) {
		this.isDowning = isDowning;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Stored as given; no range is enforced here.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
	
	
}
