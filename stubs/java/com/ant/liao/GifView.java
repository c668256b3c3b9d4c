/*
 * A small replacement of the com.ant.liao GifView library class, written for this project: called members
 * only. It is not the library's code; it was written from how the app uses it.
 */
package com.ant.liao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows an animated GIF: setGifImage decodes it with android.graphics.Movie, onDraw draws the frame of the
 * current time and asks for the next one. Where Movie cannot decode it, its first frame is shown as a still
 * bitmap. setShowDimension sets the size it is shown at (scaled to fit).
 */
public class GifView extends View {

	/** Delay between two frames when the GIF is animated, ms. */
	private static final int FRAME_DELAY = 40;

	private Movie movie;
	/** First frame, used when Movie cannot decode the GIF. */
	private Bitmap still;
	private final Rect stillBounds = new Rect();
	private long movieStart;
	private int showWidth = -1;
	private int showHeight = -1;

	public GifView(Context context) {
		super(context);
		init();
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Movie draws only on a software canvas
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/** Decodes the GIF read from is (not closed) and starts its animation; an unreadable stream shows nothing. */
	public void setGifImage(InputStream is) {
		movie = null;
		still = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			byte[] data = out.toByteArray();
			movie = Movie.decodeByteArray(data, 0, data.length);
			if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
				movie = null;
				still = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (IOException e) {
			// an unreadable stream leaves movie and still null: nothing is shown
		}
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	/** Shows the GIF at width x height pixels. */
	public void setShowDimension(int width, int height) {
		if (width > 0 && height > 0) {
			showWidth = width;
			showHeight = height;
			requestLayout();
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w;
		int h;
		if (showWidth > 0) {
			w = showWidth;
			h = showHeight;
		} else if (movie != null) {
			w = movie.width();
			h = movie.height();
		} else if (still != null) {
			w = still.getWidth();
			h = still.getHeight();
		} else {
			w = 0;
			h = 0;
		}
		w += getPaddingLeft() + getPaddingRight();
		h += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie == null) {
			if (still != null) {
				int w = showWidth > 0 ? showWidth : still.getWidth();
				int h = showHeight > 0 ? showHeight : still.getHeight();
				int left = getPaddingLeft();
				int top = getPaddingTop();
				stillBounds.set(left, top, left + w, top + h);
				canvas.drawBitmap(still, null, stillBounds, null);
			}
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
		int w = showWidth > 0 ? showWidth : movie.width();
		int h = showHeight > 0 ? showHeight : movie.height();
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		canvas.scale((float) w / movie.width(), (float) h / movie.height());
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0) {
			postInvalidateDelayed(FRAME_DELAY);
		}
	}
}
