/*
 * A small replacement of the afinal library's FinalBitmap, written for this project: called members only.
 * It is not the library's code; it was written from how the app uses it. The app only creates and configures
 * it (no image is displayed through it), so it holds its configuration.
 */
package net.tsz.afinal;

import java.io.File;

import android.content.Context;

/**
 * Image-loader configuration: cache folder, largest bitmap size, images shown while loading and on failure.
 */
public class FinalBitmap {

	private final File cacheDir;
	private int bitmapMaxWidth;
	private int bitmapMaxHeight;
	private int loadingImage;
	private int loadfailImage;

	private FinalBitmap(String cacheDir) {
		this.cacheDir = new File(cacheDir);
	}

	/** A loader whose disk cache is the folder cacheDir (created when missing and possible); context is not kept. */
	public static FinalBitmap create(Context context, String cacheDir) {
		FinalBitmap fb = new FinalBitmap(cacheDir);
		fb.cacheDir.mkdirs();
		return fb;
	}

	public FinalBitmap configBitmapMaxHeight(int bitmapHeight) {
		bitmapMaxHeight = bitmapHeight;
		return this;
	}

	public FinalBitmap configBitmapMaxWidth(int bitmapWidth) {
		bitmapMaxWidth = bitmapWidth;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}
}
