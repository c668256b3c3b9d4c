/*
 * Shows an image with a rectangular border whose colour comes from the BorderColor XML attribute.
 * It skips the border when the default bitmap is set, and it reports the target size from
 * MusicActivity to an optional listener each time a bitmap is set.
 */
package com.fenvirex.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenvirex.ui.MusicActivity;

public class myImageView extends ImageView {
	/**
	 * 边框属性
	 */
	private String namespace = "http://shadow.com";
	private int color;
	private Bitmap defaultBitmap;// 默认图片

	private boolean isNeed = true;// 是否需要边线

	private OnImageBitmapLoadedListener OnImageBitmapLoaded;

	public myImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		/*
		 * 获取自定义属性值
		 */
		String borderColor = attrs.getAttributeValue(namespace, "BorderColor");
		// The BorderColor attribute must be present and in a form Color.parseColor accepts, or
		// construction throws.
		color = Color.parseColor(borderColor);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isNeed) {
			Rect rec = canvas.getClipBounds();
			// Shrinking the right and bottom edges by one keeps those edges inside the clip. The
			// 20-pixel stroke is centred on the rectangle, so only about half of it is visible.
			rec.bottom--;
			rec.right--;
			Paint paint = new Paint();
			paint.setColor(color);
			paint.setStrokeWidth(20);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(rec, paint);

		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// The comparison is by reference, so only the exact default bitmap object hides the
		// border.
		if (bm == defaultBitmap) {
			isNeed = false;
		} else {
			isNeed = true;
		}
		int width = MusicActivity.getInstance().getImageviewWidth();
		int hight = MusicActivity.getInstance().getImageviewHigh();
		// The scaled copy only supplies the size reported to the listener; it equals
		// MusicActivity's image width and height, while the view itself displays bm.
		Bitmap mBitmap = Bitmap.createScaledBitmap(bm, width, hight, true);
		onImageBitmapLoaded(mBitmap.getWidth(), mBitmap.getHeight());
		invalidate();
		super.setImageBitmap(bm);
	}

	public void setDefaultBitmap(Bitmap defaultBitmap) {
		this.defaultBitmap = defaultBitmap;
	}

	public void setOnImageBitmapLoadedListener(
			OnImageBitmapLoadedListener OnImageBitmapLoaded) {
		this.OnImageBitmapLoaded = OnImageBitmapLoaded;
	}

	private void onImageBitmapLoaded(int bitmapWidth, int bitmapHight) {
		if (OnImageBitmapLoaded != null) {
			OnImageBitmapLoaded.onImageBitmapLoaded(bitmapWidth, bitmapHight);
		}
	}

	public interface OnImageBitmapLoadedListener {
		public void onImageBitmapLoaded(int bitmapWidth, int bitmapHight);
	}
}
