package com.fenvirex.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.RelativeLayout;

import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.adapter.NumericWheelAdapter;
import com.fenvirex.util.OnWheelChangedListener;

import java.util.Calendar;

/**
 * Year/month picker dialog on R.layout.time_layout: two wheels starting at the current month
 * and a sure and a cancel button area whose clicks the caller handles. It shows itself when
 * created.
 */
public class SoftInfoDialog extends Dialog {

	/** The year wheel reaches this many years back from the current year. */
	private static final int YEARS_BACK = 10;

	private final RelativeLayout sureLayout;
	private final RelativeLayout cancelLayout;
	private final NumericWheelAdapter yearAdapter;
	private final NumericWheelAdapter monthAdapter;

	public SoftInfoDialog(Context context) {
		super(context, R.style.Theme_dialog);
		setContentView(R.layout.time_layout);

		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		yearAdapter = new NumericWheelAdapter(year - YEARS_BACK, year);
		monthAdapter = new NumericWheelAdapter(1, 12);
		bind((WheelView) findViewById(R.id.year), yearAdapter, YEARS_BACK);
		bind((WheelView) findViewById(R.id.month), monthAdapter, now.get(Calendar.MONTH));

		sureLayout = (RelativeLayout) findViewById(R.id.lay_left);
		cancelLayout = (RelativeLayout) findViewById(R.id.lay_right);
		show();
	}

	/** Shows adapter on wheel at index and keeps the adapter's selection in step with it. */
	private void bind(WheelView wheel, final NumericWheelAdapter adapter, int index) {
		wheel.setAdapter(adapter);
		wheel.setCurrentItem(index);
		adapter.setCurrentItem(index);
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				adapter.setCurrentItem(newValue);
			}
		});
	}

	public RelativeLayout getSureLayout() {
		return sureLayout;
	}

	public RelativeLayout getCancelLayout() {
		return cancelLayout;
	}

	public NumericWheelAdapter getYearAdapter() {
		return yearAdapter;
	}

	public NumericWheelAdapter getMonthAdapter() {
		return monthAdapter;
	}
}
