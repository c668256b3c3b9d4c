package com.fenvirex.ui.music;

/**
 * 音乐信息
 */
public class ManaMusic {

	/**
	 * 音乐时间
	 */
	public String mMusicTime;
	/**
	 * 音乐name
	 */
	public String mMusicName;
	/**
	 * 音乐artist
	 */
	public String mMusicArtist;
	/**
	 * 音乐Path
	 */
	public String mMusicPath;
	}
