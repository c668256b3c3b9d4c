/*
 * A small chooser opened from the analysis screen's path button. The day and month buttons open
 * FeelPathActivity with PATH_TIME set to 1 or 2 and then close the chooser; cancel just closes it.
 * The day and month buttons also turn their text white while pressed and black on release.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fenvirex.goldensunshine_b.R;

public class FeelAnalyseDialogActivity extends Activity implements View.OnClickListener,View.OnTouchListener{
	private Button btn_feel_path_day;
	private Button btn_feel_path_month;
	private Button btn_feel_path_cancel;
	/**
	 * Reused for whichever path option is chosen.
	 */
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feel_analyse_dialog);
		init();
	}

	private void init() {
		btn_feel_path_day = (Button) findViewById(R.id.btn_feel_path_day);
		btn_feel_path_month = (Button) findViewById(R.id.btn_feel_path_month);
		btn_feel_path_cancel = (Button) findViewById(R.id.btn_feel_path_cancel);
		btn_feel_path_day.setOnClickListener(this);
		btn_feel_path_month.setOnClickListener(this);
		btn_feel_path_cancel.setOnClickListener(this);
		// Only the day and month buttons get this touch feedback; the cancel button keeps its
		// color.
		btn_feel_path_day.setOnTouchListener(this);
		btn_feel_path_month.setOnTouchListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_feel_path_day:
			intent=new Intent(FeelAnalyseDialogActivity.this,FeelPathActivity.class);
			intent.putExtra("PATH_TIME", 1);//是按日  即一天的情绪路线
			startActivity(intent);
			// Closing the chooser means going back from the path screen skips it.
			finish();
			break;
		case R.id.btn_feel_path_month:
			intent=new Intent(FeelAnalyseDialogActivity.this,FeelPathActivity.class);
			intent.putExtra("PATH_TIME", 2);//是按月  即一月的情绪路线
			startActivity(intent);
			finish();
			break;
		case R.id.btn_feel_path_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.btn_feel_path_day:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				btn_feel_path_day.setTextColor(Color.WHITE);
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				btn_feel_path_day.setTextColor(Color.BLACK);
			}
			break;
		case R.id.btn_feel_path_month:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				btn_feel_path_month.setTextColor(Color.WHITE);
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				btn_feel_path_month.setTextColor(Color.BLACK);
			}
			break;
		default:
			break;
		}
		// Returning false leaves the touch unconsumed, so the button still handles it and onClick
		// fires.
		return false;
	}
}
