/*
 * Screen that only inflates downloaded_layout when it is created; it holds no state and loads no
 * data.
 */
package com.fenvirex.download;

import android.os.Bundle;

import com.fenvirex.goldensunshine_b.R;

import net.tsz.afinal.FinalActivity;

public class TabDownloadedActivity extends FinalActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloaded_layout);
	}
}
