/*
 * Draws one month as a 6×7 grid of cells computed from the displayed month, with an optional
 * weekday header and grid lines, and maps touches back onto the same grid. The displayed month is
 * kept in calendar. setCalendar, showNextMonth and showLastsMonth change it, clear the selection
 * and rebuild map from the given records through putMarks; map is keyed by day of month only.
 * onDraw and onTouchEvent share the geometry helpers and getCellDate, so cell index i is row i /
 * 7, column i % 7 in both. Dates are compared by dayKey, so the time of day never affects
 * selection, the today highlight or range checks.
 */
package com.fenvirex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.fenvirex.datamodle.MoodWarningVO;
import com.fenvirex.goldensunshine_b.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 心情日历：一个月的日期按周排成六行七列（周日在前），可带星期标题和格线。setCalendar/showNextMonth/
 * showLastsMonth 传入的 MoodWarningVO 按 StatDate 标在当月对应的日期格上（显示情绪词，有预警的日期用红色）。
 * 当月且在 setMinMaxCalendar 范围内的日期可点击，点击后回调 OnDateSelectedListener。
 * 颜色、字号、格线可由 R.styleable.calendar_view 的属性设置。
 */
public class CalendarView extends View {

	/**
	 * Indexed by column. Column 0 is Sunday because getCellDate counts its offset from
	 * Calendar.SUNDAY.
	 */
	private static final String[] WEEK_LABELS = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ROWS = 6;
	private static final int COLUMNS = 7;
	/** 星期标题行高与日期格高之比 */
	private static final float WEEK_LABEL_RATIO = 0.6f;
	/**
	 * Text color for dates and words whose record has a non-empty Warning other than "0".
	 */
	private static final int WARNING_COLOR = 0xFFE53935;
	/**
	 * Color of the mood word on dates without a warning.
	 */
	private static final int MARK_COLOR = 0xFF3F7FBF;

	private boolean showWeekLabel = true;
	private int bgColorOfWeekLabel = 0xFFEEEEEE;
	private int invalidCellTextColor = Color.LTGRAY;
	private float cellTextSize;
	private int validCellTextColor = Color.BLACK;
	private int bgColorOfSelectedCell = 0xFF9CCCF0;
	private int bgColorOfNormalCell = Color.TRANSPARENT;
	private int bgColorOfToday = 0xFFFFE7A0;
	private boolean showLines = true;
	private int lineWidth = 1;
	private int lineColor = Color.GRAY;

	/** 当前显示的月份（保留传入的日） */
	private Calendar calendar;
	/**
	 * Both bounds are clones owned by the view and are compared through dayKey, so their time of
	 * day is ignored; null leaves that side open.
	 */
	private Calendar minCalendar;
	private Calendar maxCalendar;
	/**
	 * The tapped cell's date. It is cleared whenever the displayed month changes, so a selection
	 * never carries over to another month.
	 */
	private Calendar selectedCalendar;
	/** 当月日期（几号） -> 该日的心情记录 */
	private Map<Integer, MoodWarningVO> map = new HashMap<Integer, MoodWarningVO>();
	private OnDateSelectedListener onDateSelectedListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalendarView(Context context) {
		super(context);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		// init() has already set the fallbacks, so any attribute left out of the XML keeps the
		// default field value.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.calendar_view);
		showWeekLabel = a.getBoolean(R.styleable.calendar_view_showWeekLabel, showWeekLabel);
		bgColorOfWeekLabel = a.getColor(R.styleable.calendar_view_bgColorOfWeekLabel, bgColorOfWeekLabel);
		invalidCellTextColor = a.getColor(R.styleable.calendar_view_invalidCellTextColor,
				invalidCellTextColor);
		cellTextSize = a.getDimension(R.styleable.calendar_view_cellTextSize, cellTextSize);
		validCellTextColor = a.getColor(R.styleable.calendar_view_validCellTextColor, validCellTextColor);
		bgColorOfSelectedCell = a.getColor(R.styleable.calendar_view_bgColorOfSelectedCell,
				bgColorOfSelectedCell);
		bgColorOfNormalCell = a.getColor(R.styleable.calendar_view_bgColorOfNormalCell, bgColorOfNormalCell);
		bgColorOfToday = a.getColor(R.styleable.calendar_view_bgColorOfToday, bgColorOfToday);
		showLines = a.getBoolean(R.styleable.calendar_view_showLines, showLines);
		lineWidth = a.getDimensionPixelSize(R.styleable.calendar_view_lineWidth, lineWidth);
		lineColor = a.getColor(R.styleable.calendar_view_lineColor, lineColor);
		a.recycle();
	}

	private void init() {
		// The default text size is 16sp converted to pixels for this display; a cellTextSize
		// attribute overrides it.
		cellTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics());
		calendar = Calendar.getInstance();
		paint.setTextAlign(Paint.Align.CENTER);
	}

	private static Calendar firstDayOfMonth(Calendar c) {
		// Works on a clone so the displayed calendar keeps its day. The time fields are zeroed as
		// well.
		Calendar first = (Calendar) c.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		first.set(Calendar.HOUR_OF_DAY, 0);
		first.set(Calendar.MINUTE, 0);
		first.set(Calendar.SECOND, 0);
		first.set(Calendar.MILLISECOND, 0);
		return first;
	}

	/** 按年月日比较用的键，如 2014-05-03 -> 20140503 */
	private static int dayKey(Calendar c) {
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100
				+ c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 显示 c 所在的月份，并标出 list 中属于该月的记录。
	 */
	public void setCalendar(Calendar c, List<MoodWarningVO> list) {
		// Cloned so later changes to the caller's Calendar do not move the view.
		calendar = (Calendar) c.clone();
		selectedCalendar = null;
		putMarks(list);
	}

	/**
	 * @return 当前显示月份的副本，修改它不影响本视图
	 */
	public Calendar getCalendar() {
		return (Calendar) calendar.clone();
	}

	/**
	 * 可选日期的范围（含两端），null 表示不限。
	 */
	public void setMinMaxCalendar(Calendar min, Calendar max) {
		minCalendar = min == null ? null : (Calendar) min.clone();
		maxCalendar = max == null ? null : (Calendar) max.clone();
		invalidate();
	}

	public void showNextMonth(List<MoodWarningVO> list) {
		// Calendar.add keeps the day of month, clamps it when the new month is shorter, and rolls
		// the year over when needed.
		calendar.add(Calendar.MONTH, 1);
		selectedCalendar = null;
		putMarks(list);
	}

	public void showLastsMonth(List<MoodWarningVO> list) {
		calendar.add(Calendar.MONTH, -1);
		selectedCalendar = null;
		putMarks(list);
	}

	/**
	 * 清除所有日期上的标记。
	 */
	public void clearMap() {
		map.clear();
		invalidate();
	}

	public void setLineColor(int color) {
		lineColor = color;
		invalidate();
	}

	public void setLineWidth(int width) {
		lineWidth = width;
		invalidate();
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		onDateSelectedListener = listener;
	}

	/**
	 * 把 list 中 StatDate 在当前月份内的记录放进 map，其余忽略。
	 */
	private void putMarks(List<MoodWarningVO> list) {
		// A null list therefore only clears the marks. If two records fall on the same day, the
		// later one wins.
		map.clear();
		if (list != null) {
			for (MoodWarningVO vo : list) {
				Calendar date = parseDate(vo.getStatDate());
				// Only year and month are compared here; the day becomes the map key.
				if (date != null && date.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
						&& date.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
					map.put(date.get(Calendar.DAY_OF_MONTH), vo);
				}
			}
		}
		invalidate();
	}

	/**
	 * 取日期字符串中的前三个数字作年、月、日（如 "2014-05-03"、"2014/5/3 0:00:00"）；
	 * 只有一个很长的数字时（如 "/Date(1399046400000)/"）按毫秒数处理。
	 */
	private static Calendar parseDate(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		Matcher m = Pattern.compile("\\d+").matcher(text);
		int[] parts = new int[3];
		int count = 0;
		while (count < 3 && m.find()) {
			String number = m.group();
			// A first number longer than 8 digits cannot be a year, month or day part, so it is
			// read as epoch milliseconds in the default time zone.
			if (count == 0 && number.length() > 8) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(Long.parseLong(number));
				return c;
			}
			// The loop stops after three numbers, so trailing time digits are never read.
			parts[count++] = Integer.parseInt(number);
		}
		// With fewer than three numbers, for example only a year and a month, the result is null
		// and the record is skipped.
		if (count < 3) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields so only year, month and day are set. Calendar months are
		// zero-based, hence parts[1] - 1.
		c.clear();
		c.set(parts[0], parts[1] - 1, parts[2]);
		return c;
	}

	private float getWeekLabelHeight() {
		return showWeekLabel ? getCellHeight() * WEEK_LABEL_RATIO : 0;
	}

	private float getCellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
	}

	private float getCellHeight() {
		// With the header shown, the height holds 6 cell rows plus a label row 0.6 cells high. For
		// example, 660 px gives 100 px cells and a 60 px header.
		float rows = ROWS + (showWeekLabel ? WEEK_LABEL_RATIO : 0);
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / rows;
	}

	/** 第 index 格（0..41）对应的日期 */
	private Calendar getCellDate(int index) {
		Calendar date = firstDayOfMonth(calendar);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so offset is the number of previous-month days
		// shown before the 1st. For a month that starts on a Wednesday, offset is 3: indexes 0 to
		// 2 are the previous month's last three days and index 3 is the 1st.
		int offset = date.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		date.add(Calendar.DAY_OF_MONTH, index - offset);
		return date;
	}

	/** 当月且在可选范围内的日期才有效 */
	private boolean isValid(Calendar date) {
		// The 42 cells span at most three consecutive months, so a matching month number also
		// means the year matches.
		if (date.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)) {
			return false;
		}
		int key = dayKey(date);
		// Both ends are inclusive, so a date whose dayKey equals max is still valid.
		return (minCalendar == null || key >= dayKey(minCalendar))
				&& (maxCalendar == null || key <= dayKey(maxCalendar));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height follows from the width. At 700 px width with no padding, each cell is 100 px,
		// so 6.6 rows ask for 660 px; resolveSize then fits that to the parent's height spec.
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		float cell = (width - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
		int wanted = (int) (cell * (ROWS + (showWeekLabel ? WEEK_LABEL_RATIO : 0)))
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellWidth = getCellWidth();
		float cellHeight = getCellHeight();
		float labelHeight = getWeekLabelHeight();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		paint.setStyle(Paint.Style.FILL);

		if (showWeekLabel) {
			paint.setColor(bgColorOfWeekLabel);
			canvas.drawRect(left, top, left + cellWidth * COLUMNS, top + labelHeight, paint);
			paint.setColor(validCellTextColor);
			paint.setTextSize(cellTextSize * 0.8f);
			for (int i = 0; i < COLUMNS; i++) {
				// Subtracting half of ascent plus descent (ascent is negative) places the baseline
				// so the glyphs are centered vertically in the header row.
				canvas.drawText(WEEK_LABELS[i], left + cellWidth * (i + 0.5f),
						top + labelHeight / 2 - (paint.ascent() + paint.descent()) / 2, paint);
			}
		}

		int today = dayKey(Calendar.getInstance());
		for (int i = 0; i < ROWS * COLUMNS; i++) {
			Calendar date = getCellDate(i);
			boolean valid = isValid(date);
			float x = left + cellWidth * (i % COLUMNS);
			float y = top + labelHeight + cellHeight * (i / COLUMNS);

			int bgColor = bgColorOfNormalCell;
			// A selected cell takes the selected color even when it is also today.
			if (selectedCalendar != null && dayKey(selectedCalendar) == dayKey(date)) {
				bgColor = bgColorOfSelectedCell;
			} else if (dayKey(date) == today) {
				bgColor = bgColorOfToday;
			}
			// Fully transparent backgrounds, such as the default normal one, are skipped instead
			// of drawn.
			if (Color.alpha(bgColor) != 0) {
				paint.setColor(bgColor);
				canvas.drawRect(x, y, x + cellWidth, y + cellHeight, paint);
			}

			// map is keyed only by day of month, so the lookup is limited to cells of the
			// displayed month. Without this check, a leading or trailing day of a neighbouring
			// month with the same number would show that mark.
			MoodWarningVO vo = date.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
					? map.get(date.get(Calendar.DAY_OF_MONTH)) : null;
			boolean warning = vo != null && !TextUtils.isEmpty(vo.getWarning())
					&& !"0".equals(vo.getWarning());
			paint.setTextSize(cellTextSize);
			// Cells outside the month or the allowed range use the invalid color even when they
			// carry a warning.
			paint.setColor(!valid ? invalidCellTextColor : (warning ? WARNING_COLOR : validCellTextColor));
			// Without a record the day number is centered. With one it moves up to 45% of the cell
			// height so the word fits at 85%.
			float dayBaseline = vo == null ? y + cellHeight / 2 - (paint.ascent() + paint.descent()) / 2
					: y + cellHeight * 0.45f;
			canvas.drawText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)), x + cellWidth / 2,
					dayBaseline, paint);
			if (vo != null && !TextUtils.isEmpty(vo.getWord())) {
				paint.setTextSize(cellTextSize * 0.65f);
				paint.setColor(warning ? WARNING_COLOR : MARK_COLOR);
				canvas.drawText(vo.getWord(), x + cellWidth / 2, y + cellHeight * 0.85f, paint);
			}
		}

		// A width of zero or less disables the lines even when showLines is true.
		if (showLines && lineWidth > 0) {
			paint.setColor(lineColor);
			paint.setStrokeWidth(lineWidth);
			float bottom = top + labelHeight + cellHeight * ROWS;
			float right = left + cellWidth * COLUMNS;
			// Draws 7 horizontal and 8 vertical lines, covering only the date grid below the
			// header.
			for (int r = 0; r <= ROWS; r++) {
				float y = top + labelHeight + cellHeight * r;
				canvas.drawLine(left, y, right, y, paint);
			}
			for (int c = 0; c <= COLUMNS; c++) {
				float x = left + cellWidth * c;
				canvas.drawLine(x, top + labelHeight, x, bottom, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming ACTION_DOWN is what makes the view receive the matching ACTION_UP.
			return true;
		case MotionEvent.ACTION_UP:
			float x = event.getX() - getPaddingLeft();
			// Converts to grid coordinates. A touch on the header or in the top or left padding
			// gives a negative value and is ignored.
			float y = event.getY() - getPaddingTop() - getWeekLabelHeight();
			if (x < 0 || y < 0) {
				return true;
			}
			// With 100 px cells, for example, x = 250 falls in column 2. Taps in the right or
			// bottom padding give column 7 or row 6 and are dropped below.
			int column = (int) (x / getCellWidth());
			int row = (int) (y / getCellHeight());
			if (column >= COLUMNS || row >= ROWS) {
				return true;
			}
			Calendar date = getCellDate(row * COLUMNS + column);
			if (isValid(date)) {
				// Keeps the cell's own Calendar and hands only a clone to the listener, so changes
				// made by the listener do not affect the highlight.
				selectedCalendar = date;
				invalidate();
				// Runs the view's standard click handling, such as an OnClickListener, in addition
				// to the date callback.
				performClick();
				if (onDateSelectedListener != null) {
					onDateSelectedListener.onDateSelected((Calendar) date.clone());
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 点击有效日期时回调，参数为该日期。
	 */
	public interface OnDateSelectedListener {
		void onDateSelected(Calendar calendar);
	}
}
