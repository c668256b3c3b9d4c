/*
 * Shows a list in which each row is one group of four articles: one large item with an image and
 * three smaller items below it. A header pull calls getData, which starts a worker thread to fetch
 * the next group. The first fetch asks from tomorrow's time, and later fetches ask from the create
 * time of the fourth article in the newest group. The worker posts one message to the handler,
 * which runs on the main thread, puts the parsed group at the front of listCount, rebuilds the
 * adapter, clears the loading flag and closes the spinner and dialog. Tapping the large image or
 * one of the three smaller items opens InfoDetailActivity with the matching InfoVo.
 */
package com.fenvirex.ui.information;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.InfoVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Information;
import com.fenvirex.ui.view.PullToRefreshView;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.Network;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InfoNotificationNew extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView mPullToRefreshView;
	private MyInfoNewLVAdapter mAdapter;
	private ProgressDialog pd;
	private ListView lv_info_notification;
	private List<InfoVo> list;
	private Information info;
	private String result;
	/**
	 * Set just before a worker thread starts and cleared by the handler when its reply arrives, so
	 * a pull made while a request is running only ends the header animation.
	 */
	private boolean loading;

	/**
	 * 用来保存请求回来的数据集合
	 */
	private List<List<InfoVo>> listCount = new ArrayList<List<InfoVo>>();

	/**
	 * titleManager and init must run before getData, because getData and the handler use
	 * mPullToRefreshView and lv_info_notification, which init looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_notification_new_layout);
		info = new Information(this);
		titleManager();
		init();
		getData();
	}

	private void init() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_info_notification);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Only the header pull loads data here; the footer is switched off at startup.
		mPullToRefreshView.cancelFooterRefresh();
		lv_info_notification = (ListView) findViewById(R.id.lv_info_notification);
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getData();
	}

	private void getData() {
		if (loading) {
			mPullToRefreshView.onHeaderRefreshComplete();
			return;
		}
		// The dialog is shown before the network check, so both branches must close it: the
		// offline branch closes it at once, and the online branch closes it through the handler.
		showProgressDialog("正在加载……");
		if (!Network.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前无可用的网络，请检查网络连接！", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onHeaderRefreshComplete();
			cancelLoadingDialog();
		} else {
			list = new ArrayList<InfoVo>();
			loading = true;
			new Thread() {
				public void run() {
					// Groups are inserted at index 0, so get(0) is the newest group, and its entry
					// 3 supplies the time for the next request; that group therefore needs at
					// least four entries.
					if (listCount.size() != 0) {
						result = info.getRecommendArticleListForMainPage(listCount
								.get(0).get(3).getCreateTime());
						System.out.println("^^^^^^^^^^^^^^^^^"
								+ listCount.get(0).get(3).getCreateTime());
					} else {
						// On the first load the request time is the current time plus 86,400,000
						// ms (24*60*60*1000), formatted as yyyy-MM-dd HH:mm:ss.
						Date date=new Date();//This object contains the current date value  
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//This class allows us to specify the format in which we want the date formatted  
						Date newDate2=new Date(date.getTime()+24*60*60*1000); //Add one day  
						String result1=sdf.format(newDate2);
						result = info.getRecommendArticleListForMainPage(result1);	
					}
					// An empty or null reply becomes -1 (timeout toast), the literal "0" becomes 0
					// (no more content), and anything else is parsed and sent as code 1 with the
					// list as obj; each branch posts exactly one message.
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(-1);
					} else if ("0".equals(result)) {
						handler.sendEmptyMessage(0);
					} else {
						System.out.println("######" + result);
						list = Information.parseJsonToInfoVoList(result);
						handler.obtainMessage(1, list).sendToTarget();
					}
				};
			}.start();
		}
	}

	private void getExtraData(final String Time) {
		showProgressDialog("正在加载……");
		if (!Network.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前无可用的网络，请检查网络连接！", Toast.LENGTH_SHORT).show();
		} else {
			list = new ArrayList<InfoVo>();
			new Thread() {
				public void run() {
					info.getRecommendArticleListForMainPage(Time);
					System.out.println("^^^^^^^^^^^^^^^^^"
							+ Time);
				};
			}.start();
		}
	}

	/**
	 * Every code, including unknown ones, falls through to clearing loading and ending the refresh
	 * and dialog, which is why the worker must post exactly one message per request.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The new group goes first, so it appears at the top and becomes the source of the
				// next request time; a fresh adapter is set on each success.
				listCount.add(0, (List<InfoVo>) msg.obj);
				mAdapter = new MyInfoNewLVAdapter();
				lv_info_notification.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			case 0:
				Toast.makeText(getApplicationContext(), "没有更多内容了！",
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(getApplicationContext(), "网络连接超时，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			loading = false;
			mPullToRefreshView.onHeaderRefreshComplete();
			cancelLoadingDialog();
		}
	};

	/**
	 * Decoded on the first setImage call and then shared as the placeholder for every image in the
	 * list.
	 */
	private Bitmap defaultBitmap;

	/**
	 * An empty or null URL shows the placeholder right away; otherwise AsynImageLoader, given the
	 * same placeholder bitmap, loads the URL into the view.
	 */
	private void setImage(ImageView imageView, String imageUrl) {
		if (defaultBitmap == null) {
			defaultBitmap = HandleBitmap.getBitmap(getApplicationContext(),
					R.drawable.main_default_picture);
		}

		if (TextUtils.isEmpty(imageUrl)) {
			imageView.setImageBitmap(defaultBitmap);
		} else {
			AsynImageLoader.getInstance(defaultBitmap).loadBitmap(imageView,
					imageUrl);

		}
	}

	private void setImage2(ImageView imageView, String imageUrl) {
		Bitmap image = BitmapFactory.decodeFile(imageUrl);
		imageView.setImageBitmap(image);
	}

	/**
	 * The back button finishes the activity, and the right-hand button is made INVISIBLE rather
	 * than GONE, so it still takes up its space in the title bar.
	 */
	private void titleManager() {
		ImageButton btn_back = (ImageButton) findViewById(R.id.ib_title_left_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title_content = (TextView) findViewById(R.id.tv_title_content);
		tv_title_content.setText("掌阅推荐");
		Button btn_title_right = (Button) findViewById(R.id.btn_title_right);
		btn_title_right.setVisibility(View.INVISIBLE);
	}

	/**
	 * One row for each group in listCount. getItem and getItemId return null and 0, so clicks are
	 * handled by listeners set in getView rather than by the ListView.
	 */
	class MyInfoNewLVAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listCount == null ? 0 : listCount.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View root;
			ViewHolder vh;

			// A recycled view is reused only if it is a LinearLayout, whose tag then holds its
			// ViewHolder; otherwise a new row is inflated and its child views are looked up once
			// and cached in the tag.
			if (convertView != null && convertView instanceof LinearLayout) {
				root = convertView;
				vh = (ViewHolder) root.getTag();
			} else {
				root = View.inflate(InfoNotificationNew.this,
						R.layout.info_notification_new_item, null);
				vh = new ViewHolder();
				vh.tv_info_notification_time = (TextView) root
						.findViewById(R.id.tv_info_notification_time);
				vh.tv_info_notification_big_content = (TextView) root
						.findViewById(R.id.tv_info_notification_big_content);
				vh.iv_info_notification_big_image = (ImageView) root
						.findViewById(R.id.iv_info_notification_big_image);
				vh.ll_info_notification_add_layout1 = (LinearLayout) root
						.findViewById(R.id.ll_info_notification_add_layout1);
				vh.ll_info_notification_add_layout2 = (LinearLayout) root
						.findViewById(R.id.ll_info_notification_add_layout2);
				vh.ll_info_notification_add_layout3 = (LinearLayout) root
						.findViewById(R.id.ll_info_notification_add_layout3);
				vh.tv_info_notification_text1 = (TextView) root
						.findViewById(R.id.tv_info_notification_text1);
				vh.iv_info_notification_image1 = (ImageView) root
						.findViewById(R.id.iv_info_notification_image1);
				vh.tv_info_notification_text2 = (TextView) root
						.findViewById(R.id.tv_info_notification_text2);
				vh.iv_info_notification_image2 = (ImageView) root
						.findViewById(R.id.iv_info_notification_image2);
				vh.tv_info_notification_text3 = (TextView) root
						.findViewById(R.id.tv_info_notification_text3);
				vh.iv_info_notification_image3 = (ImageView) root
						.findViewById(R.id.iv_info_notification_image3);
				vh.tv_info_notification_item_position = (TextView) root
						.findViewById(R.id.tv_info_notification_item_position);
				root.setTag(vh);
			}

			// Splitting on ":" and joining the first two pieces drops the seconds, so a time of
			// the form yyyy-MM-dd HH:mm:ss shows as yyyy-MM-dd HH:mm. Entries 0 to 3 are read
			// below, so every group needs four entries.
			vh.tv_info_notification_time.setText(listCount.get(position).get(0)
					.getCreateTime().split(":")[0]
					+ ":"
					+ listCount.get(position).get(0).getCreateTime()
							.split(":")[1]);
			vh.tv_info_notification_big_content.setText(listCount.get(position)
					.get(0).getArticleTitle());

			setImage(vh.iv_info_notification_big_image,
					listCount.get(position).get(0).getArticleImage());

			vh.tv_info_notification_item_position.setText(position+"");
			
			vh.tv_info_notification_text1.setText(listCount.get(position).get(1)
					.getArticleTitle());
			setImage(vh.iv_info_notification_image1,
					listCount.get(position).get(1).getArticleImage());

			vh.tv_info_notification_text2.setText(listCount.get(position).get(2)
					.getArticleTitle());
			setImage(vh.iv_info_notification_image2,
					listCount.get(position).get(2).getArticleImage());

			vh.tv_info_notification_text3.setText(listCount.get(position).get(3)
					.getArticleTitle());
			setImage(vh.iv_info_notification_image3,
					listCount.get(position).get(3).getArticleImage());

			// Listeners are bound again on every getView call because rows are recycled; each
			// listener captures the final position, so a tap opens the group now shown in that
			// row.
			vh.iv_info_notification_big_image
					.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							jump2Activity(position, 0);
						}
					});
			
			vh.ll_info_notification_add_layout1
					.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							jump2Activity(position, 1);
						}
					});
			
			vh.ll_info_notification_add_layout2
					.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							jump2Activity(position, 2);
						}
					});
			
			vh.ll_info_notification_add_layout3
					.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							jump2Activity(position, 3);
						}
					});

			return root;
		}
		
		
		/**
		 * location is the index within the group (0 is the large item and 1 to 3 are the smaller
		 * ones). The InfoVo is passed as an Intent extra, which requires it to be Serializable or
		 * Parcelable.
		 */
		private void jump2Activity(int position,int location) {
			InfoVo infoVO = listCount.get(position).get(location);
			System.out.println("location=" + location);
			System.out.println("position=" + position);
			System.out.println(infoVO);
			Intent intent = new Intent(InfoNotificationNew.this,
					InfoDetailActivity.class);
			intent.putExtra("infoVO", infoVO);
			startActivity(intent);
		}

	}

	/**
	 * Holds the row's child views so that a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		TextView tv_info_notification_time, tv_info_notification_big_content,
				tv_info_notification_text1, tv_info_notification_text2,
				tv_info_notification_text3,tv_info_notification_item_position;
		LinearLayout ll_info_notification_add_layout1,
				ll_info_notification_add_layout2,
				ll_info_notification_add_layout3;
		ImageView iv_info_notification_big_image,
				iv_info_notification_image1, iv_info_notification_image2,
				iv_info_notification_image3;
	}

	/**
	 * The dialog is created once and reused; each call only changes its message and shows it.
	 */
	public void showProgressDialog(String msg) {
		if (pd == null) {
			pd = new ProgressDialog(this);
		}
		pd.setMessage(msg);
		pd.show();
	}

	/**
	 * Does nothing when the dialog was never created or is already hidden.
	 */
	public void cancelLoadingDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

}
