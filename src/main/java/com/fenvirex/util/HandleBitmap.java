package com.fenvirex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps from files and resources with as little memory as it can: sizes are read
 * first and the image is subsampled (BitmapFactory.Options.inSampleSize) to the size wanted,
 * and a decode that runs out of memory is retried at half the size. Also names the cache file
 * of an image URL.
 */
public final class HandleBitmap {

	/** A decode that still fails at this sample size gives up and returns null. */
	private static final int MAX_SAMPLE_SIZE = 16;

	private HandleBitmap() {
	}

	/**
	 * Cache file name of an image URL: the last path segment without its extension, plus
	 * ".png", e.g. "http://host/a/b/c.jpg" gives "c.png". This is the name
	 * SDImageUtil.getBitmapByName(SDImageUtil.getNameByUrl(url)) reads from the same cache
	 * folder that AsynImageLoader downloads into.
	 */
	public static String getNameFromUrl(String url) {
		String name = url.substring(url.lastIndexOf("/") + 1);
		int dot = name.lastIndexOf(".");
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		return name + ".png";
	}

	/**
	 * Decodes a file at full size; null if it is missing or cannot be decoded.
	 */
	public static Bitmap getBitmap(String path) {
		return getBitmap(path, false);
	}

	/**
	 * Decodes a file. With isCompress the image is read at half width and height in RGB_565
	 * (an eighth of the memory); otherwise it is read at full size. Null if the file is
	 * missing or cannot be decoded.
	 */
	public static Bitmap getBitmap(String path, boolean isCompress) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (isCompress) {
			opts.inSampleSize = 2;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
		} else {
			opts.inSampleSize = 1;
		}
		return decodeFile(path, opts);
	}

	/**
	 * Decodes a file scaled to exactly w x h. The file is first subsampled to the smallest
	 * power-of-two reduction that is still at least w x h. Null if the file is missing or
	 * cannot be decoded.
	 */
	public static Bitmap getBitmap(String path, int w, int h) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = computeSampleSize(bounds.outWidth, bounds.outHeight, w, h);
		return scale(decodeFile(path, opts), w, h);
	}

	/**
	 * Decodes a drawable resource (ARGB, so transparency is kept), without density scaling.
	 * Null if it cannot be decoded.
	 */
	public static Bitmap getBitmap(Context context, int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		return decodeResource(context, resId, opts);
	}

	/**
	 * Decodes a drawable resource scaled to exactly w x h, subsampled first like
	 * getBitmap(String, int, int).
	 */
	public static Bitmap getBitmap(Context context, int resId, int w, int h) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		decodeResource(context, resId, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = computeSampleSize(bounds.outWidth, bounds.outHeight, w, h);
		return scale(decodeResource(context, resId, opts), w, h);
	}

	/**
	 * Decodes a drawable resource in RGB_565 (half the memory of ARGB, no transparency),
	 * without density scaling.
	 */
	public static Bitmap readBitmap(Context context, int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inSampleSize = 1;
		return decodeResource(context, resId, opts);
	}

	/**
	 * Decodes a drawable resource in RGB_565, subsampled towards w x h and then scaled to
	 * exactly w x h.
	 */
	public static Bitmap readBitmap(Context context, int resId, int w, int h) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		decodeResource(context, resId, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inSampleSize = computeSampleSize(bounds.outWidth, bounds.outHeight, w, h);
		return scale(decodeResource(context, resId, opts), w, h);
	}

	/**
	 * Largest power of two that keeps the decoded image at least reqW x reqH; 1 when no size
	 * is asked for.
	 */
	private static int computeSampleSize(int outW, int outH, int reqW, int reqH) {
		int sample = 1;
		if (reqW <= 0 || reqH <= 0) {
			return sample;
		}
		while (outW / (sample * 2) >= reqW && outH / (sample * 2) >= reqH) {
			sample *= 2;
		}
		return sample;
	}

	/** Scales to w x h, recycling the source; returns the source when no size is asked for. */
	private static Bitmap scale(Bitmap src, int w, int h) {
		if (src == null || w <= 0 || h <= 0
				|| (src.getWidth() == w && src.getHeight() == h)) {
			return src;
		}
		try {
			Bitmap scaled = Bitmap.createScaledBitmap(src, w, h, true);
			if (scaled != src) {
				src.recycle();
			}
			return scaled;
		} catch (OutOfMemoryError e) {
			LogUtil.i("HandleBitmap", "scale out of memory, keeping unscaled bitmap");
			return src;
		}
	}

	/** Decodes a file, halving the size after each OutOfMemoryError. */
	private static Bitmap decodeFile(String path, BitmapFactory.Options opts) {
		while (true) {
			try {
				return BitmapFactory.decodeFile(path, opts);
			} catch (OutOfMemoryError e) {
				if (opts.inSampleSize >= MAX_SAMPLE_SIZE) {
					return null;
				}
				opts.inSampleSize = Math.max(1, opts.inSampleSize) * 2;
			}
		}
	}

	/**
	 * Decodes a resource from its raw stream (no density scaling), halving the size after each
	 * OutOfMemoryError. With inJustDecodeBounds only the options' out fields are filled.
	 */
	private static Bitmap decodeResource(Context context, int resId, BitmapFactory.Options opts) {
		while (true) {
			InputStream is = null;
			try {
				is = context.getResources().openRawResource(resId);
				return BitmapFactory.decodeStream(is, null, opts);
			} catch (OutOfMemoryError e) {
				if (opts.inSampleSize >= MAX_SAMPLE_SIZE) {
					return null;
				}
				opts.inSampleSize = Math.max(1, opts.inSampleSize) * 2;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
