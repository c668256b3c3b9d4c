/*
 * An ImageView that draws a colored rectangular border over its content unless the current bitmap
 * is the one registered as default. The border color comes from a BorderColor attribute in a
 * custom namespace at construction. setImageBitmap sets the border flag and reports to an optional
 * listener the size of a copy scaled to the music player screen's image view size. It then
 * displays the original bitmap.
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

import com.fenvirex.ui.audio.PsyDebugMusicPlayActivity;

public class MyImageView2 extends ImageView
{
	private OnImageBitmapLoadedListener OnImageBitmapLoaded;
	private String namespace = "http://shadow.com";
	private boolean isNeed = true;
	private int color;
	private Bitmap defaultBitmap;

	public MyImageView2(Context context, AttributeSet attrs) {

		super(context, attrs);

		// The attribute must be present and hold a color string Color.parseColor accepts, such as
		// #FF0000.
		color = Color.parseColor(attrs.getAttributeValue(namespace,
				"BorderColor"));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isNeed) {
			// 1.取绘制区域并内缩一像素
			Rect rec = canvas.getClipBounds();
			rec.bottom -= 1;
			rec.right -= 1;
			// 2.创建画笔工具
			Paint p = new Paint();
			// 3.设置画笔颜色
			p.setColor(color);
			// 4.指定画笔大小
			p.setStrokeWidth(20);
			// 5.指定风格（描边）
			p.setStyle(Paint.Style.STROKE);
			// 6.画矩形
			canvas.drawRect(rec, p);

		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {

		// The comparison is by reference, so only the exact instance passed to setDefaultBitmap
		// hides the border. An identical-looking copy still gets one.
		if (bm == defaultBitmap) {
			isNeed = false;
		} else {
			isNeed = true;
		}
		// This needs the player activity instance to exist. The listener receives the scaled
		// copy's size, which equals these values; for example, it gets 300 by 200 whatever the
		// input size.
		int width = PsyDebugMusicPlayActivity.getInstance()
				.getImageviewWidth();
		int hight = PsyDebugMusicPlayActivity.getInstance()
				.getImageviewHigh();
		Bitmap mBitmap=Bitmap.createScaledBitmap(bm, width, hight, true);
		onImageBitmapLoaded(mBitmap.getWidth(), mBitmap.getHeight());
		invalidate();
		super.setImageBitmap(bm);
	}

	public void setDefaultBitmap(Bitmap bit) {
		defaultBitmap = bit;
	}

	public void setOnImageBitmapLoadedListener(
			OnImageBitmapLoadedListener l) {
		OnImageBitmapLoaded = l;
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
