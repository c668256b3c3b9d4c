/*
 * Lets the user pick one of twelve signs from a grid and hands the choice back to the caller. The
 * adapter draws each cell from ConstellationUtil's icon, name and date arrays at the cell's
 * position. A tap returns that position as the "constellationNo" extra with result code 1 and then
 * finishes. ConstellationDetailActivity reads this extra in onActivityResult, and leaving through
 * the back button returns no data, which the detail page handles by refreshing its current sign.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.ConstellationUtil;

/**
 * 显示12个星座的Activity
 */
public class ConstellationMainActivity extends Activity {

	private GridView gv_constellation;

	private ConstellationAdapter cAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.constellation_layout);
		titleManager();
		gv_constellation = (GridView) findViewById(R.id.gridView_constellation);
		cAdapter = new ConstellationAdapter();
		gv_constellation.setAdapter(cAdapter);
		gv_constellation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The position doubles as the sign number, so the grid order must match the array
				// order the detail page indexes with it.
				data.putExtra("constellationNo", position);
				setResult(1, data);
				finish();
			}
		});
	}

	private class ConstellationAdapter extends BaseAdapter {
		public int getCount() {
			// The count is fixed at 12, so each of ConstellationUtil's three arrays must hold at
			// least 12 entries or getView goes out of range.
			return 12;
		}

		@Override
		public Object getItem(int position) {
			// Items are identified only by position, so no item object or distinct id is provided.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			ImageView iv_constellation_icon;
			TextView tv_constellation_name;
			TextView tv_constellation_date;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// A recycled cell carries its ViewHolder as its tag, so the three child views are
			// looked up only once per inflated cell.
			if (convertView != null && convertView instanceof LinearLayout) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				// convertview 为null的时候，从inflate，找到相应的Imageview和textView，添加到视图树
				view = View.inflate(ConstellationMainActivity.this, R.layout.constellation_items, null);
				holder = new ViewHolder();
				holder.iv_constellation_icon = (ImageView) view.findViewById(R.id.iv_constellation_icon);
				holder.tv_constellation_name = (TextView) view.findViewById(R.id.tv_constellation_name);
				holder.tv_constellation_date = (TextView) view.findViewById(R.id.tv_constellation_date);
				
				view.setTag(holder);
			}
			holder.iv_constellation_icon.setBackgroundResource(ConstellationUtil.constellationIcons[position]);
			holder.tv_constellation_name.setText(ConstellationUtil.constellationNames[position]);
			holder.tv_constellation_date.setText(ConstellationUtil.constellationDates[position]);
			return view;
		}

	}

	/* 标题布局管理 */
	private void titleManager() {
		ImageButton btn_back = (ImageButton) this.findViewById(R.id.ib_title_left_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Finishing without setResult gives the caller a null Intent.
				finish();
			}
		});
		TextView tv_center_title = (TextView) this.findViewById(R.id.tv_title_content);
		tv_center_title.setText("星座运势");
		Button btn_share = (Button) this.findViewById(R.id.btn_title_right);
		btn_share.setVisibility(View.INVISIBLE);

	}

}
