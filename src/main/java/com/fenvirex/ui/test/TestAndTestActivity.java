/*
 * Shows a grid of test categories. getData fetches the catalog on a worker thread, the handler
 * swaps the result into the static list on the UI thread, and TestAdapter draws each entry as an
 * icon and a category name. Tapping a cell opens InterestTestAndTestListActivity with that entry
 * under the "vo" extra. The static list and the instance field are reachable from other code
 * through public access and getInstance.
 */
package com.fenvirex.ui.test;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirex.datamodle.InterestTestVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.InterestTest;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;

import java.util.ArrayList;
import java.util.List;

public class TestAndTestActivity extends Activity
{
	private GridView gv_test;
	private TestAdapter tAdapter;
	
	/**
	 * Static, so it outlives this activity and is the one source that the adapter and the click
	 * handler index into; a grid position maps directly to an index here.
	 */
	public static List<InterestTestVo> list = new ArrayList<InterestTestVo>();
	InterestTest iTest;
	/**
	 * Set in onCreate, so getInstance returns null until an activity has been created, and after
	 * that the most recently created one.
	 */
	public static TestAndTestActivity instance;
	
	ProgressDialog pd;
	
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			// Only what 1 changes anything; the -1 (null result) and 0 (empty result) messages
			// from getData fall to default and leave the grid as it was.
			switch (msg.what)
			{
				case 1:
					// The reference is replaced before the adapter is notified, so getCount and
					// getView read the new entries on the next layout pass.
					list = (List<InterestTestVo>) msg.obj;
					tAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_and_test_layout);
		
		iTest = new InterestTest(this);
		
		instance = this;
		
		gv_test = (GridView) findViewById(R.id.gridView_test_and_test);
		tAdapter = new TestAdapter();
		
		gv_test.setAdapter(tAdapter);
		
		// getData runs after the adapter is attached, so the message it posts always finds
		// tAdapter set.
		getData();
		
		gv_test.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent = new Intent(TestAndTestActivity.this, InterestTestAndTestListActivity.class);
				intent.putExtra("vo", list.get(position));
				startActivity(intent);
			}
		});
	}
	
	
	public static TestAndTestActivity getInstance()
	{
		return instance;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 1:
					// When request 1 comes back with RESULT_OK and TestStoreActivity holds no list
					// (null or empty), it is told to reload, and a non-empty list is left alone;
					// TestStoreActivity.getInstance() must return an activity at this point.
					if(TestStoreActivity.getInstance().getList() == null || TestStoreActivity.getInstance().getList().size() == 0)
					{
						TestStoreActivity.getInstance().initGetData();
					}
					break;

				default:
					break;
			}
		}
	}


	public void getData()
	{
		new Thread(){
			public void run() {
				// The worker thread loads into a local list; the shared static list the adapter
				// reads is replaced only on the UI thread when the what=1 message refreshes the grid.
				List<InterestTestVo> result = iTest.GetCatalogList();
				if(result == null)
				{
					handler.sendEmptyMessage(-1);
				}
				else if(result.size() == 0)
				{
					handler.sendEmptyMessage(0);
				}
				else
				{
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	private class TestAdapter extends BaseAdapter
	{
		
		Bitmap defaultBitmap;
		@Override
		public int getCount()
		{
			// A null list counts as zero cells.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = View.inflate(TestAndTestActivity.this, R.layout.test_and_test_item, null);
			}
			ImageView iView_icon = (ImageView) convertView.findViewById(R.id.iv_test_and_test_item_icon);
			TextView tView_name = (TextView) convertView.findViewById(R.id.tv_test_and_test_item_name);
			
			// Each call looks up both child views again, so a recycled convertView is simply
			// refilled for the new position.
			setUserImage(iView_icon, list.get(position).getImage());
			
			tView_name.setText(list.get(position).getCategoryName());
			
			return convertView;
		}
		
		private void setUserImage(ImageView imageView, String imageUrl)
		{
			// The default bitmap is decoded once per adapter and then reused as the fallback for
			// every cell.
			if(defaultBitmap == null)
			{
				defaultBitmap = HandleBitmap.getBitmap(TestMainActivity.getContext(), R.drawable.main_default_picture);
			}
			if(TextUtils.isEmpty(imageUrl))
			{
				imageView.setImageBitmap(defaultBitmap);
			}
			else
			{
				// A non-empty URL goes to the shared loader, which is given the default bitmap as
				// well.
				AsynImageLoader.getInstance(defaultBitmap).loadBitmap(imageView, imageUrl);
			}
		}
		
	}

	public void showingDialog(Context context)
	{

		// cancelLoadingDialog drops the dialog, so after each dismiss the next call builds a fresh
		// one with the context passed then.
		if(pd == null)
		{
			pd = new ProgressDialog(context);
			pd.setMessage("请稍候……");
			pd.setCancelable(true);
		}

		pd.show();
	}

	public void cancelLoadingDialog()
	{
		// Only a showing dialog is dismissed and released; one that was built but is hidden stays
		// in pd and is reused by the next showingDialog.
		if(pd != null && pd.isShowing())
		{
			pd.dismiss();
			pd = null;
		}
	}
}
