/*
 * Shows a picker of stress causes for one mood type and hands the choice back to the calling
 * activity. On creation it binds the views, then loads entries from an XML file, keeps those whose
 * type id equals the "moodType" extra, and splits them into five lists by the name of each entry's
 * getXv() object. Each list backs one ListView inside a collapsible panel, and tapping a panel
 * header opens that panel while closing the rest. Picking a row, or submitting a panel's free-text
 * field, sets result code 5 with the choice and finishes; the cancel button finishes without
 * setting a result.
 */
package com.fenvirex.ui.mood;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.ui.adapter.MoodCauseReasonLVAdapter;
import com.fenvirex.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

public class MoodCauseReasonActivity extends Activity implements OnClickListener{
	/**
	 * Absolute directory in the app's data folder; initData appends the file name directly, so the
	 * trailing slash is required.
	 */
	public static final String XML_PATH = "/data/data/com.fenvirex.goldensunshine_b/FenviRex/";
	/**
	 * Starts as an empty list so that, if parsing throws, the filter loop runs zero times and all
	 * five section lists simply stay empty.
	 */
	private List<XmlVo> list_stress = new ArrayList<XmlVo>();
	/**
	 * Section lists one to five, filled once in initData and then shared by each ListView's
	 * adapter and its item-click listener.
	 */
	List<XmlVo> list1 = new ArrayList<XmlVo>();
	List<XmlVo> list2 = new ArrayList<XmlVo>();
	List<XmlVo> list3 = new ArrayList<XmlVo>();
	List<XmlVo> list4 = new ArrayList<XmlVo>();
	List<XmlVo> list5 = new ArrayList<XmlVo>();
	/**
	 * One ListView per section, each shown inside the matching ll_mood_reason panel.
	 */
	private ListView lv_mood_reason1;
	private ListView lv_mood_reason2;
	private ListView lv_mood_reason3;
	private ListView lv_mood_reason4;
	private ListView lv_mood_reason5;
	/**
	 * Tappable section headers; onClick uses their ids to decide which panel to open or close.
	 */
	private RelativeLayout rl_mood_reason1;
	private RelativeLayout rl_mood_reason2;
	private RelativeLayout rl_mood_reason3;
	private RelativeLayout rl_mood_reason4;
	private RelativeLayout rl_mood_reason5;
	/**
	 * Collapsible panels toggled by onClick so that at most one is open at a time.
	 */
	private LinearLayout ll_mood_reason1;
	private LinearLayout ll_mood_reason2;
	private LinearLayout ll_mood_reason3;
	private LinearLayout ll_mood_reason4;
	private LinearLayout ll_mood_reason5;
	private ImageButton ib_mood_cancel;
	/**
	 * Free-text fields, one per section, read by fillContent when the user enters a cause of their
	 * own.
	 */
	private EditText editText_feelstress_other1;
	private EditText editText_feelstress_other2;
	private EditText editText_feelstress_other3;
	private EditText editText_feelstress_other4;
	private EditText editText_feelstress_other5;
	/**
	 * Raw "moodType" extra from the starting intent; null when the caller did not supply one.
	 */
	String moodType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mood_reason_layout);
		// init must run first, because initData sets adapters and listeners on the ListView fields
		// that init assigns.
		init();
		initData();
	}
	private void initData() {
		try {
			list_stress = XmlParser.parseXml(XML_PATH + "CommonStress.xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Read after parsing, but only the filter loop below uses it.
		moodType = getIntent().getStringExtra("moodType");
		for (int i = 0; i < list_stress.size(); i++) {
			// String.valueOf turns a missing extra into the text "null", so equals cannot throw
			// and such a request matches only entries whose type id is "null".
			if (String.valueOf(moodType).equals(list_stress.get(i).getTypeId())) {
				// The five checks are separate ifs, but because the names differ an entry lands in
				// at most one list. An entry whose name matches none of them is shown in no
				// section.
				if (list_stress.get(i).getXv().getName().equals("家庭生活")) {
					list1.add(list_stress.get(i));
				} 
				if(list_stress.get(i).getXv().getName().equals("校园生活")){
					list2.add(list_stress.get(i));
				}
				if (list_stress.get(i).getXv().getName().equals("同伴关系")) {
					list3.add(list_stress.get(i));
				} 
				if(list_stress.get(i).getXv().getName().equals("自我成长")){
					list4.add(list_stress.get(i));
				}
				if (list_stress.get(i).getXv().getName().equals("恋爱心语")) {
					list5.add(list_stress.get(i));
				} 
			}
		}
		// Each adapter gets the same list object that setOnOwnListener indexes below, so a row
		// position and a list index refer to the same entry.
		lv_mood_reason1.setAdapter(new MoodCauseReasonLVAdapter(getApplicationContext(), list1));
		lv_mood_reason2.setAdapter(new MoodCauseReasonLVAdapter(getApplicationContext(), list2));
		lv_mood_reason3.setAdapter(new MoodCauseReasonLVAdapter(getApplicationContext(), list3));
		lv_mood_reason4.setAdapter(new MoodCauseReasonLVAdapter(getApplicationContext(), list4));
		lv_mood_reason5.setAdapter(new MoodCauseReasonLVAdapter(getApplicationContext(), list5));
		//设置listview的点击事件
		setOnOwnListener(lv_mood_reason1,list1);
		setOnOwnListener(lv_mood_reason2,list2);
		setOnOwnListener(lv_mood_reason3,list3);
		setOnOwnListener(lv_mood_reason4,list4);
		setOnOwnListener(lv_mood_reason5,list5);
	}
	/**
	 * Binds every view field and wires the header and cancel clicks; nothing here depends on the
	 * parsed data.
	 */
	private void init() {
		rl_mood_reason1 = (RelativeLayout) findViewById(R.id.rl_mood_reason1);
		rl_mood_reason2 = (RelativeLayout) findViewById(R.id.rl_mood_reason2);
		rl_mood_reason3 = (RelativeLayout) findViewById(R.id.rl_mood_reason3);
		rl_mood_reason4 = (RelativeLayout) findViewById(R.id.rl_mood_reason4);
		rl_mood_reason5 = (RelativeLayout) findViewById(R.id.rl_mood_reason5);
		rl_mood_reason1.setOnClickListener(this);
		rl_mood_reason2.setOnClickListener(this);
		rl_mood_reason3.setOnClickListener(this);
		rl_mood_reason4.setOnClickListener(this);
		rl_mood_reason5.setOnClickListener(this);
		
		ll_mood_reason1 = (LinearLayout) findViewById(R.id.ll_mood_reason1);
		ll_mood_reason2 = (LinearLayout) findViewById(R.id.ll_mood_reason2);
		ll_mood_reason3 = (LinearLayout) findViewById(R.id.ll_mood_reason3);
		ll_mood_reason4 = (LinearLayout) findViewById(R.id.ll_mood_reason4);
		ll_mood_reason5 = (LinearLayout) findViewById(R.id.ll_mood_reason5);
		
		editText_feelstress_other1 = (EditText) findViewById(R.id.editText_feelstress_other1);
		editText_feelstress_other2 = (EditText) findViewById(R.id.editText_feelstress_other2);
		editText_feelstress_other3 = (EditText) findViewById(R.id.editText_feelstress_other3);
		editText_feelstress_other4 = (EditText) findViewById(R.id.editText_feelstress_other4);
		editText_feelstress_other5 = (EditText) findViewById(R.id.editText_feelstress_other5);
		
		lv_mood_reason1 = (ListView) findViewById(R.id.lv_mood_reason1);
		lv_mood_reason2 = (ListView) findViewById(R.id.lv_mood_reason2);
		lv_mood_reason3 = (ListView) findViewById(R.id.lv_mood_reason3);
		lv_mood_reason4 = (ListView) findViewById(R.id.lv_mood_reason4);
		lv_mood_reason5 = (ListView) findViewById(R.id.lv_mood_reason5);
		
		ib_mood_cancel = (ImageButton) findViewById(R.id.ib_mood_cancel);
		ib_mood_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with the default cancelled result
				// and no data.
				finish();
			}
		});
	}
	/**
	 * Installs a row-click handler that uses the clicked position directly as an index into the
	 * given list, so the list must be the one backing that ListView's adapter.
	 */
	private void setOnOwnListener(ListView lv, final List<XmlVo> list) {
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String content = list.get(position).getName();
				String _EventIDMark = list.get(position).getId();
				// _Remarks carries the id of the entry's getXv() object, not of the entry itself.
				String _Remarks = list.get(position).getXv().getId();
				Intent data = new Intent();
				data.putExtra("content", content);
				data.putExtra("_EventIDMark", _EventIDMark);
				data.putExtra("_Remarks", _Remarks);
				// Code 5 is also used by fillContent, so the caller gets the same code for a list
				// pick and for free text; only this path adds the two id extras.
				int resultCode = 5;
				setResult(resultCode, data);
				System.out.println("返回之前的content是："+content);
				System.out.println("返回之前的_EventIDMark是："+_EventIDMark);
				System.out.println("返回之前的_Remarks是："+_Remarks);
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Accordion behaviour: each header first closes the other four panels, then toggles its
		// own.
		switch(v.getId()){
		case R.id.rl_mood_reason1:
			if (ll_mood_reason2.getVisibility() != View.GONE) {
				ll_mood_reason2.setVisibility(View.GONE);
			}
			if (ll_mood_reason3.getVisibility() != View.GONE) {
				ll_mood_reason3.setVisibility(View.GONE);
			}
			if (ll_mood_reason4.getVisibility() != View.GONE) {
				ll_mood_reason4.setVisibility(View.GONE);
			}
			if (ll_mood_reason5.getVisibility() != View.GONE) {
				ll_mood_reason5.setVisibility(View.GONE);
			}
			// INVISIBLE also counts as open here and becomes GONE; a GONE panel becomes VISIBLE.
			// Example: with panel 1 open, tapping header 3 closes panel 1 and opens panel 3, and
			// tapping header 3 again closes it, leaving every panel closed.
			if(ll_mood_reason1.getVisibility() != View.GONE){
				ll_mood_reason1.setVisibility(View.GONE);
			}else if (ll_mood_reason1.getVisibility() != View.VISIBLE) {
				ll_mood_reason1.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rl_mood_reason2:
			if (ll_mood_reason1.getVisibility() != View.GONE) {
				ll_mood_reason1.setVisibility(View.GONE);
			}
			if (ll_mood_reason3.getVisibility() != View.GONE) {
				ll_mood_reason3.setVisibility(View.GONE);
			}
			if (ll_mood_reason4.getVisibility() != View.GONE) {
				ll_mood_reason4.setVisibility(View.GONE);
			}
			if (ll_mood_reason5.getVisibility() != View.GONE) {
				ll_mood_reason5.setVisibility(View.GONE);
			}
			// Same toggle as the first case, applied to panel 2.
			if(ll_mood_reason2.getVisibility() != View.GONE){
				ll_mood_reason2.setVisibility(View.GONE);
			}else if (ll_mood_reason2.getVisibility() != View.VISIBLE) {
				ll_mood_reason2.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rl_mood_reason3:
			if (ll_mood_reason2.getVisibility() != View.GONE) {
				ll_mood_reason2.setVisibility(View.GONE);
			}
			if (ll_mood_reason1.getVisibility() != View.GONE) {
				ll_mood_reason1.setVisibility(View.GONE);
			}
			if (ll_mood_reason4.getVisibility() != View.GONE) {
				ll_mood_reason4.setVisibility(View.GONE);
			}
			if (ll_mood_reason5.getVisibility() != View.GONE) {
				ll_mood_reason5.setVisibility(View.GONE);
			}
			// Same toggle applied to panel 3 after closing the others.
			if(ll_mood_reason3.getVisibility() != View.GONE){
				ll_mood_reason3.setVisibility(View.GONE);
			}else if (ll_mood_reason3.getVisibility() != View.VISIBLE) {
				ll_mood_reason3.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rl_mood_reason4:
			if (ll_mood_reason2.getVisibility() != View.GONE) {
				ll_mood_reason2.setVisibility(View.GONE);
			}
			if (ll_mood_reason1.getVisibility() != View.GONE) {
				ll_mood_reason1.setVisibility(View.GONE);
			}
			if (ll_mood_reason3.getVisibility() != View.GONE) {
				ll_mood_reason3.setVisibility(View.GONE);
			}
			if (ll_mood_reason5.getVisibility() != View.GONE) {
				ll_mood_reason5.setVisibility(View.GONE);
			}
			// Same toggle applied to panel 4.
			if(ll_mood_reason4.getVisibility() != View.GONE){
				ll_mood_reason4.setVisibility(View.GONE);
			}else if (ll_mood_reason4.getVisibility() != View.VISIBLE) {
				ll_mood_reason4.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rl_mood_reason5:
			if (ll_mood_reason2.getVisibility() != View.GONE) {
				ll_mood_reason2.setVisibility(View.GONE);
			}
			if (ll_mood_reason1.getVisibility() != View.GONE) {
				ll_mood_reason1.setVisibility(View.GONE);
			}
			if (ll_mood_reason4.getVisibility() != View.GONE) {
				ll_mood_reason4.setVisibility(View.GONE);
			}
			if (ll_mood_reason3.getVisibility() != View.GONE) {
				ll_mood_reason3.setVisibility(View.GONE);
			}
			// Same toggle applied to panel 5.
			if(ll_mood_reason5.getVisibility() != View.GONE){
				ll_mood_reason5.setVisibility(View.GONE);
			}else if (ll_mood_reason5.getVisibility() != View.VISIBLE) {
				ll_mood_reason5.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	/**
	 * The single View parameter gives these five methods the signature Android requires for a
	 * handler named in a layout's onClick attribute; each only forwards its section number.
	 */
	public void fillContent1(View view){
		fillContent(1);
	}
	public void fillContent2(View view){
		fillContent(2);
	}
	public void fillContent3(View view){
		fillContent(3);
	}
	public void fillContent4(View view){
		fillContent(4);
	}
	public void fillContent5(View view){
		fillContent(5);
	}
	/**
	 * Returns the text typed in section i's field as "content" with result code 5 and closes the
	 * activity; a number outside 1 to 5 matches no case and does nothing.
	 */
	public void fillContent(int i){
		switch (i) {
		case 1:
			// The text is sent as typed, so an empty field still returns an empty "content" string
			// rather than cancelling.
			String content1 = editText_feelstress_other1.getText().toString();
			Intent data1 = new Intent();
			// Unlike a list pick, no _EventIDMark or _Remarks extras are added, so the caller
			// finds those keys absent.
			data1.putExtra("content", content1);
			int resultCode1 = 5;
			setResult(resultCode1, data1);
			finish();
			break;
		case 2:
			// Same steps as case 1, reading the second field.
			String content2 = editText_feelstress_other2.getText().toString();
			Intent data2 = new Intent();
			data2.putExtra("content", content2);
			int resultCode2 = 5;
			setResult(resultCode2, data2);
			finish();
			break;
		case 3:
			// Same steps, reading the third field.
			String content3 = editText_feelstress_other3.getText().toString();
			Intent data3 = new Intent();
			data3.putExtra("content", content3);
			int resultCode3 = 5;
			setResult(resultCode3, data3);
			finish();
			break;
		case 4:
			// Same steps, reading the fourth field.
			String content4 = editText_feelstress_other4.getText().toString();
			Intent data4 = new Intent();
			data4.putExtra("content", content4);
			int resultCode4 = 5;
			setResult(resultCode4, data4);
			finish();
			break;
		case 5:
			// Same steps, reading the fifth field.
			String content5 = editText_feelstress_other5.getText().toString();
			Intent data5 = new Intent();
			data5.putExtra("content", content5);
			int resultCode5 = 5;
			setResult(resultCode5, data5);
			finish();
			break;
		}
	}
}
