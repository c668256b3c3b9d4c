/*
 * Draws a mood chart with horizontal bands for a score scale that runs from 5 down through 0 to 5,
 * one vertical column per x label, and a line joining marker bitmaps placed at each data value.
 * Callers set the labels with setXDisplay and the values with setYDate. Each onDraw measures the
 * margins in calculateLeft, then draws the grid in drawFrame, which records each column's x in
 * point, then plots the data in doDraw, which records each marker's top-left corner in points.
 * onTouchEvent hit-tests those recorded corners and, through the shared FeelPathActivity.instance,
 * either shows a detail popup for a day chart or asks the activity to load that day's track.
 */
package com.fenvirex.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvirex.datamodle.FeelShareVo;
import com.fenvirex.db.EventMarkDBUtile;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.FeelPathActivity;
import com.fenvirex.util.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class FeelPathView extends View {
	/**
	 * Top-left corner of the marker last tapped in day mode, which is where the detail popup is
	 * anchored.
	 */
	private float touchX, touchY;
	private Canvas canvas;
	/**
	 * 画笔
	 */
	private Paint paintLine, paintPoint, bgPaint;
	private Paint linkPaint;
	private Paint textPaint;

	private EventMarkDBUtile eventDb;

	Context context;
	PopupWindow mPopupWindow = null;
	private TextView tv_time, tv_grade, tv_event;
	/**
	 * 图片
	 */
	Bitmap bitmap;

	/**
	 * X coordinate of each data column, rebuilt by drawFrame on every draw; doDraw reads entry i
	 * for data value i, so there must be at least as many columns as values.
	 */
	public ArrayList<Float> point = new ArrayList<Float>();

	/**
	 * Y 轴数据值
	 */
	private int[] yData;

	/**
	 * Only measured, in calculateLeft, to size the left label margin; the labels actually drawn
	 * come from yDisplay.
	 */
	private int[] yScaleValues = { 5, 3, 1, -1, 3 };

	/**
	 * Labels for the horizontal lines from top to bottom, with index 5 on the zero line; drawFrame
	 * reads indexes 0 through xLineCount, so xLineCount may not exceed 11.
	 */
	private String[] yDisplay = { "5", "", "3", "", "1", "0", "1", "", "3", "",
			"5", "" };
	/**
	 * xLineCount is the number of horizontal bands (there are xLineCount + 1 lines); yLineCount is
	 * the number of vertical lines, one axis plus one per x label.
	 */
	private int xLineCount = 10, yLineCount = 0;

	/**
	 * 左边偏移
	 */
	private float left = 0;

	/**
	 * 底部偏移
	 */
	private float bottom = 0;

	/**
	 * X 轴的最大值
	 */
	private float xMaxValue = 10;

	/**
	 * Y轴的最大值
	 */
	private float yMaxValue;

	/**
	 * X 轴刻度之间的间距
	 */
	private float xInterval = 0;

	/**
	 * Y 轴刻度之间的间距
	 */
	private float yInterval = 0;

	private boolean fromUser = false;

	String displyTime;
	public String[] xDisplay;
	/**
	 * points[0][i] and points[1][i] hold the top-left corner of marker i as last drawn, and
	 * onTouchEvent hit-tests against them.
	 */
	private float[][] points;

	public boolean isFromUser() {
		return fromUser;
	}
	
	public void setFromUser(boolean fromUser) {
		this.fromUser = fromUser;
	}
	
	/**
	 * maxValue is the value span that doDraw maps onto the full band height; the default of 10
	 * matches shifted scores of 0 to 10.
	 */
	public void setXCount(int maxValue, int count) {
		this.xLineCount = count;
		this.xMaxValue = maxValue;
	}

	public void setYCount(int maxValue, int count) {
		this.yMaxValue = maxValue;
		this.yLineCount = count;
	}

	/**
	 * Shifts each score up by 5 inside the caller's own array, so -5..5 becomes 0..10 and a score
	 * of 0 lands on the sixth line; passing the same array twice shifts it twice.
	 */
	public void setYDate(int[] yDate) {
		for (int i = 0; i < yDate.length; i++) {
			yDate[i] += 5;
		}
		this.yData = yDate;
		invalidate();
	}

	/**
	 * Also sizes the vertical grid and the marker-position table; doDraw writes into points, so
	 * this must run before any draw that has data.
	 */
	public void setXDisplay(String[] xDisplay) {
		this.xDisplay = xDisplay;
		this.yLineCount = xDisplay.length + 1;
		points = new float[2][xDisplay.length];
	}

	public FeelPathView(Context context) {
		super(context);
		init(context);
	}

	public FeelPathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FeelPathView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * drawFrame overwrites the colors and widths of paintLine, bgPaint and textPaint on every
	 * draw; linkPaint, paintPoint and the bitmap keep the setup made here.
	 */
	private void init(Context context) {
		this.context = context;
		paintLine = new Paint();
		paintLine.setAntiAlias(true);
		paintLine.setColor(Color.rgb(162, 162, 162));
		paintLine.setFakeBoldText(true);
		paintLine.setStrokeWidth(1.5f);

		paintPoint = new Paint();
		paintPoint.setColor(Color.BLUE);
		paintPoint.setFakeBoldText(true);
		paintPoint.setStrokeWidth(20f);
		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.feelpath_potion);

		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(20f);

		linkPaint = new Paint();
		linkPaint.setColor(getResources().getColor(R.color.feelpath_line));
		linkPaint.setFakeBoldText(true);
		linkPaint.setTextSize(25f);
		linkPaint.setStrokeWidth(3f);
		linkPaint.setAntiAlias(true);

		bgPaint = new Paint();
		bgPaint.setColor(Color.rgb(162, 162, 162));
		bgPaint.setFakeBoldText(true);
		bgPaint.setTextSize(25f);
		bgPaint.setStrokeWidth(1f);
		bgPaint.setAntiAlias(true);

	}

	/**
	 * left is never reset before the loop, so it only ever grows to the widest label measured so
	 * far.
	 */
	private void calculateLeft() {

		// Y轴文本最大宽度为left
		float tempLeft;
		for (int value : yScaleValues) {
			tempLeft = textPaint.measureText(value + "");
			if (tempLeft > left) {
				left = tempLeft;
			}
		}
		// Height of one text line, reserved at the bottom of the view for the x labels.
		bottom = textPaint.getFontMetrics().descent
				- textPaint.getFontMetrics().ascent;

		if (xMaxValue == 0) {
			xMaxValue = getWidth() - left;
		}
		// Example: a view 440 pixels high with 40 pixels of label height and 10 bands gives (440 -
		// 40) / 11 ≈ 36.4 pixels per band, the extra band serving as the top margin; the value is
		// computed only once, so later size changes keep the first result.
		if (xInterval == 0) {
			xInterval = (getHeight() - bottom) / (xLineCount + 1);
		}

		yMaxValue = getHeight() - bottom;
		// Horizontal spacing: the width left after the label margin, divided evenly among the
		// vertical lines.
		yInterval = (getWidth() - left) / (yLineCount );
	}

	/**
	 * 点击数据点：日显示时弹出详情，否则加载当天的轨迹
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is inspected; every event still goes on to the default View handling,
		// whose result is returned.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (points == null||points[0]==null) {
				return false;
			}
			float touchX = event.getX();
			float touchY = event.getY();

			for (int i = 0; i < points[0].length; i++) {
				// The hit box reaches half the bitmap width beyond the marker on every side,
				// vertically as well; the loop does not stop at the first hit, so overlapping
				// markers each react.
				float minX = points[0][i] - bitmap.getWidth() / 2;
				float maxX = points[0][i] + bitmap.getWidth() + bitmap.getWidth() / 2;
				float minY = points[1][i] - bitmap.getWidth() / 2;
				float maxY = points[1][i] + bitmap.getHeight() + bitmap.getWidth() / 2;

				if (touchX >= minX && touchX <= maxX && touchY >= minY
						&& touchY <= maxY) {
					// 判断为日显示
					if (FeelPathActivity.instance.isDayPath) {

						this.touchX = minX;
						this.touchY = minY;
						// 日显示

						String eventStr;
						String gradeStr;
						String time;

						eventStr = ((FeelShareVo) FeelPathActivity.instance.getList().get(i))
								.getStressName();
						gradeStr = ((FeelShareVo) FeelPathActivity.instance.getList().get(i))
								.getMoodTypeName();
						// Only the time of day is shown, reformatted from the full timestamp.
						time = DateUtil.strParesToStr(
								((FeelShareVo) FeelPathActivity.instance.getList().get(i))
										.getCreateTime(), "yyyy-MM-dd HH:mm:ss",
								"HH:mm:ss");
						showPopupWindow(time, gradeStr, eventStr, (int) minX,
								(int) minY);

					} else {
						// 周，月，年加载当天的轨迹
						String time = ((FeelShareVo) FeelPathActivity.instance.getList().get(i)).getCreateTime();
						try {
							Date date = DateUtil.parseToDate(time,"yyyy-MM-dd HH:mm:ss");
							String days = DateUtil.parseToString(date, "yyyy-MM-dd");
							FeelPathActivity.instance.getFeelTrack(days,days);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
					}
				}
			}

			break;

		}
		return super.onTouchEvent(event);
	}

	/**
	 * Opens the event-mark database on first use, then returns the stored text for the id, or an
	 * empty string when none is found.
	 */
	public String getEventMarkStr(String eventIdMark) {
		if (eventDb == null) {
			eventDb = new EventMarkDBUtile(FeelPathActivity.instance);
		}
		String content = eventDb.findEventStrs(eventIdMark);
		if (content == null) {
			content = "";
		}
		return content;
	}

	/**
	 * The sign of the grade picks the word for positive, negative or zero; a non-numeric string
	 * makes parseInt throw NumberFormatException.
	 */
	public String getFeelGradeStr(String feelGrade) {
		String gradeStr = "";
		int grade = Integer.parseInt(feelGrade);
		if (grade > 0) {
			gradeStr = "高兴";
		} else if (grade < 0) {
			gradeStr = "不高兴";
		} else {
			gradeStr = "平静";
		}
		return gradeStr;
	}

	public void showPopupWindow(String time, String grade, String event, int x,
			int y) {
		// The popup and its three text views are built once and reused for every tap; the content
		// listener dismisses it on an outside touch event.
		if (mPopupWindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) FeelPathActivity.instance
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = mLayoutInflater.inflate(R.layout.popwindow, null);
			tv_time = (TextView) popupView
					.findViewById(R.id.textView_popwindow_time);
			tv_grade = (TextView) popupView
					.findViewById(R.id.textView_popwindow_grade);
			tv_event = (TextView) popupView
					.findViewById(R.id.textView_popwindow_event);

			mPopupWindow = new PopupWindow(popupView,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);

			mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setTouchable(false);
			mPopupWindow.setFocusable(false);
			mPopupWindow.update();
			mPopupWindow.getContentView().setOnTouchListener(
					new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
								if (mPopupWindow.isShowing()) {
									mPopupWindow.dismiss();
								}
							}
							return false;
						}
					});
		}

		tv_time.setText(time);
		tv_grade.setText(grade);
		tv_event.setText(event);
		// Dismissing first lets a second tap show the popup again at the new marker instead of
		// leaving it at the old one.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		// showAsDropDown places the popup below the view's bottom-left corner; subtracting the
		// view height moves it up to the view's top, adding y brings it down to the marker, and
		// subtracting the content height lifts it above the marker, while half the content width
		// centers it on x.
		mPopupWindow.showAsDropDown(this,
				x - mPopupWindow.getContentView().getWidth() / 2, y
						- getHeight() - mPopupWindow.getContentView().getHeight());
	}

	/**
	 * Draws content in a filled box centered on x with its bottom at y, shifted back inside the
	 * view when it would cross an edge; nothing is drawn unless fromUser is set. Example: a box 60
	 * pixels wide at x = 10 would start at -20, so move = 20 shifts it to span 0 to 60.
	 */
	private void drawContent(Canvas canvas, float x, float y, String content) {
		if (fromUser) {
			float tempLeft;
			float heigh;

			tempLeft = textPaint.measureText(content + "") + 10;
			heigh = textPaint.getFontMetrics().descent
					- textPaint.getFontMetrics().ascent;

			float left = x - tempLeft / 2;
			float top = y - heigh;
			float right = x + tempLeft / 2;
			float bottom = y;
			float move = 0;

			if (left < 0) {
				// x平移
				move = 0 - left;
				left = left + move;
				right = right + move;

			} else if (right > getWidth()) {
				move = right - getWidth();
				left = left - move;
				right = right - move;
			}

			if (top < 0) {
				// y平移
				move = 0 - top;
				top = top + move;
				bottom = bottom + move;
			} else if (bottom > getHeight()) {
				move = bottom - getHeight();
				top = top - move;
				bottom = bottom - move;
			}

			// 绘出长方形
			canvas.drawRect(left, top, right, bottom, bgPaint);

			// 绘制文字
			if (content != null) {
				// Uses textPaint's current alignment, which is whatever drawFrame set last.
				canvas.drawText(content + "", right, bottom, textPaint);
			}
		}
	}

	/**
	 * Turns each value into a y coordinate: maxHeigh is the height of the band area and smove is
	 * the value per pixel. Example: 10 bands of 40 pixels with xMaxValue 10 give maxHeigh 400 and
	 * smove 0.025, so a shifted value of 5 maps to 400 - 200 + 40 = 240, the line labelled "0",
	 * and a value of 10 maps to 40, the top line.
	 */
	private void doDraw(Canvas canvas) {
		float maxHeigh = xLineCount * xInterval;
		float smove = xMaxValue / maxHeigh;
		// 画出连线
		int length=yData == null? 0 : yData.length;
		for (int i = 0; i < length; i++) {
			float x = point.get(i);
			float y = maxHeigh - yData[i] / smove + xInterval;

			// 画连线
			if (i != yData.length - 1) {
				float nextY = maxHeigh - yData[i + 1] / smove + xInterval;
				canvas.drawLine(x, y, point.get(i + 1), nextY, linkPaint);
			}
		}

		// 在连线上点上图片
		for (int i = 0; i < length; i++) {
			float x = point.get(i);
			float y = maxHeigh - yData[i] / smove + xInterval;

			// Stored as the top-left corner so the bitmap is centered on the data point;
			// onTouchEvent hit-tests against these values.
			points[0][i] = x - bitmap.getWidth() / 2;
			points[1][i] = y - bitmap.getHeight() / 2;

			canvas.drawBitmap(bitmap, points[0][i], points[1][i], paintPoint);
		}
	}

	/**
	 * 画背景及坐标系
	 * 
	 * @param canvas
	 */
	private void drawFrame(Canvas canvas) {
		// Horizontal line i sits at (i + 1) * xInterval, which leaves one band of margin at the
		// top.
		float interval = xInterval ;
		for (int i = 0; i <= xLineCount; i++) {
			float startY = xInterval * i + interval ;
			// 绘制背景
			if (i < 5) {
				if (i % 2 == 0) {
					bgPaint.setColor(getResources().getColor(R.color.feelpath_bg1));
				} else {
					bgPaint.setColor(getResources().getColor(R.color.feelpath_bg2));
				}
				paintLine.setColor(getResources().getColor(R.color.feelpath_greenline));

				paintLine.setStrokeWidth(1.5f);
				textPaint.setColor(getResources().getColor(R.color.feelpath_line));
			} else {
				if (i % 2 == 0) {
					bgPaint.setColor(getResources().getColor(R.color.feelpath_bg1));
				} else {
					bgPaint.setColor(getResources().getColor(R.color.feelpath_bg3));
				}
				paintLine.setColor(getResources().getColor(R.color.feelpath_redline));

				paintLine.setStrokeWidth(1.5f);
				textPaint.setColor(getResources().getColor(R.color.feelpath_redtext));
			}
			//最后一格是不用画背景,只画下边框
			if (i < xLineCount){
				// 绘制背景
				canvas.drawRect(left+5, startY, getWidth(), startY + xInterval, bgPaint);
			}
			
			// The bottom line is drawn thicker and in black; both branches above set the stroke
			// back to 1.5 on each pass, so only this line is thick.
			if(i==xLineCount ){
				paintLine.setColor(getResources().getColor(R.color.feelpath_black));
				paintLine.setStrokeWidth(3f);
			}
			if(i==5){
				paintLine.setColor(getResources().getColor(R.color.feelpath_black));
				textPaint.setColor(getResources().getColor(R.color.feelpath_black));
			}
			
			
				canvas.drawLine(left+5, startY, getWidth(), startY, paintLine);
				textPaint.setTextAlign(Paint.Align.RIGHT);
				// The label's baseline sits a quarter of a text height below its line,
				// right-aligned against the margin.
				canvas.drawText(yDisplay[i] + "", left, bottom / 4 + startY, textPaint);
		}

		textPaint.setColor(getResources().getColor(R.color.feelpath_black));

		// 1.画坐标系和刻度值
		// 绘制Y轴坐标系数据
		for (int i = 0; i < yLineCount; i++) {
			// Vertical line i sits at left + 5 + i * yInterval; i = 0 is the y axis, drawn
			// thicker.
			float startX = yInterval * i + left +5;
			if (i == 0) {

				paintLine.setStrokeWidth(3);
				paintLine.setColor(getResources().getColor(R.color.feelpath_line));
			} else {
				paintLine.setColor(getResources().getColor(R.color.feelpath_greenline));

				paintLine.setStrokeWidth(1.5f);
			}
			// Each vertical line is split five bands above the bottom: the upper part uses the
			// color chosen above and the lower part is red, matching the bands behind it.
			canvas.drawLine(startX, bottom / 2, startX,
					getHeight() - bottom - xInterval*5, paintLine);
			paintLine.setColor(getResources().getColor(R.color.feelpath_redline));
			canvas.drawLine(startX, getHeight() - bottom-xInterval*5, startX,
					getHeight() - bottom, paintLine);
			if (i != 0) {
				// The condition reduces to isDayPath: day charts get no x labels, while other
				// charts label column i with xDisplay[i - 1].
				if ((i == 1 && FeelPathActivity.instance.isDayPath) || FeelPathActivity.instance.isDayPath) {

				} else {
					textPaint.setColor(Color.BLACK);
					textPaint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(xDisplay[i - 1], startX, getHeight() - 5,
							textPaint);
				}
				// Only columns after the axis are recorded, so point gets yLineCount - 1 entries,
				// one per x label.
				point.add(startX);
			}
		}
	}

	/**
	 * The order matters: point is cleared, the margins are measured, and drawFrame refills point
	 * before doDraw reads it.
	 */
	protected void onDraw(Canvas canvas) {
		Log.i("test", "FeelPathView onDraw");
		point.clear();
		// 计算左边的偏移量
		calculateLeft();
		// 画边框和坐标系
		drawFrame(canvas);
		doDraw(canvas);
		this.canvas = canvas;
		super.onDraw(canvas);
	}

}
