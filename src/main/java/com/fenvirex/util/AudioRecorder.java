package com.fenvirex.util;

import com.fenvirex.datamodle.AppConstants;

import java.io.File;

/**
 * Where voice messages live: recorded .amr files (AudioRecordThread) and downloaded ones are
 * kept in SOUND_CACHE on external storage.
 */
public class AudioRecorder {

	/** Voice-file folder; ends with "/" so a file name can be appended directly. */
	public static final String SOUND_CACHE = AppConstants.sdDir + "GoldenSunshine_B"
			+ File.separator + "Sound" + File.separator;
}
