/*
 * Shows a month calendar of mood records that the user can page through one month at a time or
 * jump across by picking a year and month. Each page change stores the target date through
 * UserInfoSPUtil and fetches and parses that month from Education on a background thread. It then
 * drops records whose word is empty and posts the list to the handler, where the message code
 * decides how the CalendarView is updated on the UI thread. onResume reloads the last stored date,
 * which is why onCreate stores today first. The next-month control is disabled while the current
 * month is shown, and a static instance lets other classes reach the activity.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.MoodWarningVO;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Education;
import com.fenvirex.ui.adapter.NumericWheelAdapter;
import com.fenvirex.ui.view.CalendarView;
import com.fenvirex.ui.view.SoftInfoDialog;
import com.fenvirex.util.DES;
import com.fenvirex.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MoodWarningActivity extends Activity implements View.OnClickListener {
	CalendarView calendarView;
	TextView textview_Date;
	ProgressDialog pd;
	String response;
	Button btn_next, btn_pre;
	Education education;
	/**
	 * Shared by the worker threads and the handler: each fetch replaces it with a newly parsed
	 * list, and the handler reads it back from the message.
	 */
	List<MoodWarningVO> list;
	/**
	 * Read in onResume; the handler's first case splits it on "-" into year, 1-based month and
	 * day, so it must have three numeric parts.
	 */
	String lastDate;
	LinearLayout layout_preLayout, layout_nextLayout;
	SoftInfoDialog dialog;
	String dialog_selectYear, dialog_selectMonth;
	/**
	 * Day picked on the calendar, as year-month-day with no zero padding; paging clears it so
	 * clickTypeToDetail asks for a new pick.
	 */
	String seletDate;
	String select_year = null, select_month = null, select_day = null;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so
	 * destroying an older activity does not erase a newer one.
	 */
	public static MoodWarningActivity instance;
	private static final String USER_TYPE = "1";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mood_warning_layout);
		instance = this;
		initView();
		titleManager();
		initEvent();
		String str = DateUtil.getDate("yyyy-MM-dd");
		UserInfoSPUtil util = new UserInfoSPUtil(this);
		// onResume runs after onCreate and loads whatever date is stored, so storing today here
		// makes the first load show the current month.
		util.setCalendarSelectDate(str);

	}

	public static MoodWarningActivity getInstance() {
		return instance;
	}

	public void finishMoodWaring() {
		instance.finish();
	}

	public void initView() {
		education = new Education(this);
		textview_Date = (TextView) findViewById(R.id.textview_current_date);
		layout_preLayout = (LinearLayout) findViewById(R.id.linlayout_moodwaring_preMonth);
		layout_nextLayout = (LinearLayout) findViewById(R.id.linlayout_moodwaring_nextMonth);
		btn_next = (Button) findViewById(R.id.btnNext);
		// The calendar view is built in code and added to the layout's relative container; the
		// header text is then read back from it.
		calendarView = new CalendarView(this);
		((RelativeLayout) findViewById(R.id.relativeLayout1)).addView(calendarView);
		textview_Date.setText(getDateString(calendarView.getCalendar()));
		// Next is disabled at start because the view opens on the current month.
		btn_next.setBackgroundResource(R.drawable.next_month2);
		layout_nextLayout.setFocusable(false);
		layout_nextLayout.setClickable(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserInfoSPUtil util = new UserInfoSPUtil(this);
		// Every resume reloads from the stored date, which onCreate and both paging actions keep
		// current.
		lastDate = util.getCalendarSelectDate();
		initData(lastDate);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	public void setResultFinish(Intent intent) {
		instance.setResult(RESULT_OK, intent);
	}

	public void initEvent() {
		textview_Date.setOnClickListener(this);
		layout_preLayout.setOnClickListener(this);
		layout_nextLayout.setOnClickListener(this);
		btn_next.setBackgroundResource(R.drawable.next_month2);
		layout_nextLayout.setFocusable(false);
		layout_nextLayout.setClickable(false);
	}

	/**
	 * @Description: 头部菜单初始化
	 */
	private void titleManager() {
		Button btn_lift = (Button) findViewById(R.id.btn_title_lift);
		ImageButton ibtn_left_back = (ImageButton) findViewById(R.id.ib_title_left_back);
		btn_lift.setVisibility(View.GONE);
		ibtn_left_back.setVisibility(View.VISIBLE);
		ibtn_left_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MoodControlActivity.flag = 0;
				finish();
			}
		});
		TextView tv_content = (TextView) findViewById(R.id.tv_title_content);
		tv_content.setText("心情日历");

		Button btn_menu = (Button) findViewById(R.id.btn_title_right);
		ImageButton ibtn_right = (ImageButton) findViewById(R.id.ib_title_right);
		btn_menu.setVisibility(View.GONE);
		ibtn_right.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the progress dialog, then fetches and filters the month containing date off the UI
	 * thread and posts it with code 0; the handler dismisses the dialog.
	 */
	public void initData(final String date) {
		showProgressDialog();
		new Thread() {
			public void run() {
				response = education.getMoodCalendar(date);
				if (list != null) {
					list.clear();
				}
				list = education.parseJsontMoodCalendar(response);
				if (list != null) {
					// Removing while indexing forward needs i-- so the element that slides into
					// slot i is also checked; with words "", "", "a" both blanks are removed and
					// only "a" is left.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getWord() == null || TextUtils.isEmpty(list.get(i).getWord())) {
							list.remove(i);
							i--;
						}
					}
				}
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Runs on the UI thread. Code 0 is the initial load, 1 the next month, 2 the previous month
	 * and 5 a jump from the year and month picker.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			if (pd != null) {
				pd.dismiss();
			}
			switch (msg.what) {
			case 0:
				list = (List<MoodWarningVO>) msg.obj;
				Calendar calendar = Calendar.getInstance();
				// The stored month is 1-based, so 1 is subtracted for Calendar; a stored month of
				// 3 becomes Calendar month 2, which is March.
				String[] parms = lastDate.split("[-]");
				calendar.set(Calendar.YEAR, Integer.parseInt(parms[0]));
				calendar.set(Calendar.MONTH, Integer.parseInt(parms[1]) - 1);
				calendar.set(Calendar.DAY_OF_MONTH,
						Integer.parseInt(parms[2]));
				// After this load the calendar can be moved no further than two months either side
				// of today.
				Calendar min = Calendar.getInstance();
				min.add(Calendar.MONTH, -2);

				Calendar max = Calendar.getInstance();
				max.add(Calendar.MONTH, +2);

				calendarView.setMinMaxCalendar(min, max);
				calendarView.setCalendar(calendar, list);
				
				calendarView.setLineColor(Color.DKGRAY);
				calendarView.setBackgroundColor(getResources().getColor(R.color.unselect_bg));
				textview_Date.setText(getDateString(calendarView.getCalendar()));
				// Tapping a day records it in seletDate, which clickTypeToDetail requires.
				calendarView.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {

					@Override
					public void onDateSelected(Calendar calendar) {
						seletDate = calendar.get(Calendar.YEAR) + "-"
								+ (calendar.get(Calendar.MONTH) + 1) + "-"
								+ calendar.get(Calendar.DAY_OF_MONTH);
					}
				});
				break;
			case 1:
				// The view advances itself one month using the new list; the header is then read
				// back from the view.
				calendarView.showNextMonth(list);
				textview_Date.setText(getDateString(calendarView.getCalendar()));
				break;
			case 2:
				calendarView.showLastsMonth(list);
				// After stepping back a month, next is enabled again.
				layout_nextLayout.setClickable(true);
				btn_next.setBackgroundResource(R.drawable.next_month);
				textview_Date.setText(getDateString(calendarView.getCalendar()));
				break;
			// Code 5 takes the year from arg1 and the 1-based month from arg2.
			case 5:
				calendarView.clearMap();
					list = (List<MoodWarningVO>) msg.obj;
					Calendar calendar1 = Calendar.getInstance();
					// The day is set to 1 before year and month, so a target month shorter than
					// today's day of month cannot push the date into the following month.
					calendar1.set(Calendar.DAY_OF_MONTH, 1);

					int year = msg.arg1;
					int month = msg.arg2;
					calendar1.set(Calendar.YEAR, year);
					calendar1.set(Calendar.MONTH, month - 1);

					Calendar min1 = Calendar.getInstance();
					// The range is widened to twenty months either side so picker jumps stay
					// inside it.
					min1.add(Calendar.MONTH, -20);

					Calendar max1 = Calendar.getInstance();
					max1.add(Calendar.MONTH, +20);

					calendarView.setMinMaxCalendar(min1, max1);
					calendarView.setCalendar(calendar1, list);

					calendarView.setLineColor(Color.DKGRAY);
					calendarView.setBackgroundColor(getResources().getColor(R.color.unselect_bg));
					calendarView.setLineWidth(1);
					// This is the picker dialog opened from the date header, closed once the
					// calendar has been redrawn.
					dialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 返回年月信息
	 */
	public String getDateString(Calendar calendar) {
		// Produces a four-digit year and two-digit month with unit characters, used as the header
		// text.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
		return format.format(calendar.getTime());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.linlayout_moodwaring_preMonth:
			// Previous month: clears the view and the selection, enables next, stores the target
			// date, then fetches on a worker and posts code 2.
			showProgressDialog();
			calendarView.clearMap();
			seletDate = "";
			btn_next.setBackgroundResource(R.drawable.next_month);
			layout_nextLayout.setFocusable(true);
			layout_nextLayout.setClickable(true);
			
			final Calendar calendar = calendarView.getCalendar();
			int month = calendar.get(Calendar.MONTH);
			// January is handled explicitly by moving the year back and setting December, so
			// January of year Y becomes December of Y-1.
			if (month == Calendar.JANUARY) {
				calendar.add(Calendar.YEAR, -1);
				calendar.set(Calendar.MONTH, Calendar.DECEMBER);
			} else
				calendar.add(Calendar.MONTH, -1);

			// The day of month is kept from the view's calendar, and no part is zero-padded.
			final String date = calendar.get(Calendar.YEAR) + "-"
					+ (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
			Log.i("test....", date);
			UserInfoSPUtil util = new UserInfoSPUtil(this);
			util.setCalendarSelectDate(date);
			new Thread() {
				public void run() {
					if (list != null) {
						list.clear();
					}
					list = education.parseJsontMoodCalendar(education
							.getMoodCalendar(date));
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getWord() == null
									|| TextUtils.isEmpty(list.get(i).getWord())) {
								list.remove(i);
								i--;
							}
						}
					}
					Message msg = Message.obtain();
					msg.obj = list;
					msg.what = 2;
					handler.sendMessage(msg);
				};
			}.start();
			break;
		case R.id.linlayout_moodwaring_nextMonth:
			// Next month mirrors the previous-month case but posts code 1 and decides whether next
			// stays enabled.
			showProgressDialog();
			calendarView.clearMap();
			seletDate = "";
			Calendar calendar1 = calendarView.getCalendar();
			int month1 = calendar1.get(Calendar.MONTH);
			if (month1 == Calendar.DECEMBER) {
				calendar1.add(Calendar.YEAR, 1);
				calendar1.set(Calendar.MONTH, Calendar.JANUARY);
			} else
				calendar1.add(Calendar.MONTH, 1);

			Calendar calendar_cu = Calendar.getInstance();
			// If the target is the current month, next is disabled, so the user cannot page beyond
			// today's month.
			if (calendar1.get(Calendar.YEAR) == calendar_cu.get(Calendar.YEAR)
					&& calendar1.get(Calendar.MONTH) == calendar_cu
							.get(Calendar.MONTH)) {
				btn_next.setBackgroundResource(R.drawable.next_month2);
				layout_nextLayout.setFocusable(false);
				layout_nextLayout.setClickable(false);
			} else {
				btn_next.setBackgroundResource(R.drawable.next_month);
				layout_nextLayout.setFocusable(true);
				layout_nextLayout.setClickable(true);
			}

			final String date1 = calendar1.get(Calendar.YEAR) + "-"
					+ (calendar1.get(Calendar.MONTH) + 1) + "-" + calendar1.get(Calendar.DAY_OF_MONTH);
			UserInfoSPUtil util1 = new UserInfoSPUtil(this);
			util1.setCalendarSelectDate(date1);
			if (Calendar.getInstance().get(Calendar.YEAR) == calendar1.get(Calendar.YEAR)) {
				if (Calendar.getInstance().get(Calendar.YEAR) == calendar1.get(Calendar.MONTH)) {
					layout_nextLayout.setClickable(false);
					layout_nextLayout.invalidate();
				}
			}
			new Thread() {
				public void run() {
					if (list != null) {
						list.clear();
					}
					list = education.parseJsontMoodCalendar(education
							.getMoodCalendar(date1));
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getWord() == null
									|| TextUtils.isEmpty(list.get(i).getWord())) {
								list.remove(i);
								i--;
							}
						}
					}
					Message msg = Message.obtain();
					msg.obj = list;
					msg.what = 1;
					handler.sendMessage(msg);
				};
			}.start();
			break;
		case R.id.textview_current_date:

			dialog = new SoftInfoDialog(this);
			final RelativeLayout reLayout_sure = dialog.getSureLayout();
			final RelativeLayout reLayout_cancel = dialog.getCancelLayout();

			final NumericWheelAdapter year_adapter = dialog.getYearAdapter();
			final NumericWheelAdapter month_adapter = dialog.getMonthAdapter();

			reLayout_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					dialog_selectYear = year_adapter.getValues();
					dialog_selectMonth = month_adapter.getValues();

					// Rejects any year after this one and, within this year, any month after the
					// current one; Calendar.MONTH is 0-based, hence the +1.
					if (Integer.parseInt(dialog_selectYear) > Calendar
							.getInstance().get(Calendar.YEAR)) {
						Toast.makeText(MoodWarningActivity.this,
								"您选择的日期不在记录范围内", Toast.LENGTH_SHORT).show();
					} else if (Integer.parseInt(dialog_selectYear) == Calendar
							.getInstance().get(Calendar.YEAR)
							&& Integer.parseInt(dialog_selectMonth) > (Calendar
									.getInstance().get(Calendar.MONTH) + 1)) {
						Toast.makeText(MoodWarningActivity.this,
								"您选择的日期不在记录范围内", Toast.LENGTH_SHORT).show();
					} else {
						// Landing on the current month disables next; any earlier month enables
						// it.
						if (Integer.parseInt(dialog_selectYear) == Calendar
								.getInstance().get(Calendar.YEAR)
								&& Integer.parseInt(dialog_selectMonth) == (Calendar
										.getInstance().get(Calendar.MONTH) + 1)) {
							btn_next.setBackgroundResource(R.drawable.next_month2);
							layout_nextLayout.setFocusable(false);
							layout_nextLayout.setClickable(false);
							btn_next.invalidate();
						} else {
							btn_next.setBackgroundResource(R.drawable.next_month);
							layout_nextLayout.setFocusable(true);
							layout_nextLayout.setClickable(true);
							btn_next.invalidate();
						}
						// Single-digit months are zero-padded so the header matches the two-digit
						// format from getDateString.
						if (Integer.parseInt(dialog_selectMonth) < 10) {
							textview_Date.setText(dialog_selectYear
									+ "年0" + dialog_selectMonth + "月");
						} else {
							textview_Date.setText(dialog_selectYear
									+ "年" + dialog_selectMonth + "月");
						}
						new Thread() {
							@Override
							public void run() {
								// The request date is the first of the chosen month with a padded
								// month, so month 7 gives "-07-01".
								if (Integer.parseInt(dialog_selectMonth) < 10) {
									response = education
											.getMoodCalendar(dialog_selectYear
													+ "-0" + dialog_selectMonth + "-"
													+ "01");
								} else {
									response = education
											.getMoodCalendar(dialog_selectYear
													+ "-" + dialog_selectMonth + "-"
													+ "01");
								}
								list = education.parseJsontMoodCalendar(response);
								if (list != null) {
									for (int i = 0; i < list.size(); i++) {
										if (list.get(i).getWord() == null
												|| TextUtils.isEmpty(list.get(i)
														.getWord())) {
											list.remove(i);
											i--;
										}
									}
								}
								Message msg = Message.obtain();
								msg.what = 5;
								msg.obj = list;
								// Year and month travel in arg1 and arg2 so the handler can
								// position the calendar without parsing a string.
								msg.arg1 = Integer.parseInt(dialog_selectYear);
								msg.arg2 = Integer
										.parseInt(dialog_selectMonth);
								handler.sendMessage(msg);
							};
						}.start();

					}

				}
			});
			reLayout_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}

	public void clickTypeToDetail(String clickType) {
		// With no day selected a prompt is shown; otherwise a query string is built from the
		// stored user id, clickType, the USER_TYPE constant, the selected date and a DES-encrypted
		// user id, which stays empty if encryption throws.
		if (selectDateIsNull(seletDate)) {
			showWarningDialog();
		} else {
			String userId = new UserInfoSPUtil(this).getUserId();
			String type = clickType;
			String beginDate = seletDate;
			String keyValue = "";
			try {
				keyValue = DES.encryptDES(userId, AppConstants.ENCRYPTKEY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String url = "http://service.example/MobileAppAPI/AppWS.asmxmobile/MoodWarning.aspx?UserID="
					+ userId + "&Type=" + type + "&UserType=" + USER_TYPE
					+ "&BeginDate=" + beginDate + "&Key=" + keyValue;
		}
	}

	public boolean selectDateIsNull(String seletDate) {
		return TextUtils.isEmpty(seletDate);
	}

	public void showWarningDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请选择您要查询的日期");
		builder.setNegativeButton("确定", null);
		builder.create().show();
	}

	public void showProgressDialog() {
		// A single ProgressDialog is created lazily and reused by every load; it can be cancelled
		// by the user.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCancelable(true);
			pd.setMessage("请稍候……");
		}
		pd.show();
	}
}
