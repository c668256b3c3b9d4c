/*
 * Empty activity that adds nothing to the Activity base class.
 */
package com.fenvirex.ui.video;

import android.app.Activity;

public class VideoDownloadedActivity extends Activity {
}
