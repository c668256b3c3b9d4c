/*
 * Caches one list row's three text views so a recycled row can be refilled.
 */
package com.fenvirex.ui.music;

import android.widget.TextView;

/**
 * 每项的view
 */
public class ManaListItems {
	
		public TextView mMusicName;
		public TextView mMusicTime;
		public TextView mMusicArtist;
}
