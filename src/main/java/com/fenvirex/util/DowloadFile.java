package com.fenvirex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Downloads files over HTTP into a folder (voice messages, lyrics) and fetches or saves single
 * images. A file is written under a temporary name and renamed when complete, so a broken
 * download never looks like a finished file.
 */
public class DowloadFile {

	private static final String tag = "DowloadFile";
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;

	/**
	 * Saves url into dir as name, or as the last path segment of the url when name is null.
	 * With isCover an existing file is downloaded again and replaced; without it an existing
	 * file is kept and nothing is fetched.
	 */
	public void downFile(String url, String dir, String name, boolean isCover)
			throws IOException {
		if (name == null) {
			name = url.substring(url.lastIndexOf("/") + 1);
		}
		save(url, dir, name, isCover);
	}

	/**
	 * Like downFile, for URLs whose file name holds non-ASCII text (e.g. a lyric named after
	 * its song title): the last path segment is sent UTF-8 encoded, and without a name the
	 * local file gets the decoded segment.
	 */
	public void downFile2(String url, String dir, String name, boolean isCover)
			throws IOException {
		int slash = url.lastIndexOf("/");
		String segment = decode(url.substring(slash + 1));
		if (name == null) {
			name = segment;
		}
		String encodedUrl = url.substring(0, slash + 1)
				+ URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
		save(encodedUrl, dir, name, isCover);
	}

	/**
	 * Fetches an image and decodes it; null when the download or the decoding fails.
	 */
	public Bitmap downImage(String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = open(url);
			is = conn.getInputStream();
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			LogUtil.e(tag, "downImage failed: " + url);
			return null;
		} catch (OutOfMemoryError e) {
			LogUtil.e(tag, "downImage out of memory: " + url);
			return null;
		} finally {
			closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Writes bitmap to dir/name, creating dir; JPEG when the name ends in .jpg or .jpeg,
	 * otherwise PNG.
	 */
	public void saveImageFile(String dir, Bitmap bitmap, String name) throws IOException {
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		String lower = name.toLowerCase();
		Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		OutputStream os = new FileOutputStream(new File(folder, name));
		try {
			if (!bitmap.compress(format, 100, os)) {
				throw new IOException("cannot encode " + name);
			}
			os.flush();
		} finally {
			os.close();
		}
	}

	private void save(String url, String dir, String name, boolean isCover) throws IOException {
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File target = new File(folder, name);
		if (target.exists() && !isCover) {
			return;
		}
		File temp = new File(folder, name + ".tmp");
		HttpURLConnection conn = open(url);
		InputStream is = null;
		OutputStream os = null;
		try {
			is = conn.getInputStream();
			os = new FileOutputStream(temp);
			byte[] buffer = new byte[8 * 1024];
			int count;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
			os.flush();
		} catch (IOException e) {
			closeQuietly(os);
			os = null;
			temp.delete();
			throw e;
		} finally {
			closeQuietly(is);
			closeQuietly(os);
			conn.disconnect();
		}
		if (target.exists()) {
			target.delete();
		}
		if (!temp.renameTo(target)) {
			temp.delete();
			throw new IOException("cannot rename to " + target);
		}
	}

	/** Opens a GET connection; any status other than 200 is an IOException. */
	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod("GET");
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " for " + url);
		}
		return conn;
	}

	/** Decodes an already encoded segment; a segment that is not valid encoding is kept. */
	private String decode(String segment) {
		try {
			return URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return segment;
		} catch (IllegalArgumentException e) {
			return segment;
		}
	}

	private void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
