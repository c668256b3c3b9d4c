/*
 * Shows one article, passed as the Parcelable "infoVO" extra, in a WebView, and lets the user
 * toggle it as a favorite and share it through the Baidu social share SDK. onCreate sets up the
 * title bar, the share SDK and the views. If an article is present, it then asks for the article's
 * favorite state with type "3", wires the favorite button and builds the share content.
 * updateStore sends the request on a background thread and posts a result code to the main-thread
 * handler. The handler updates vo's favorite flag, redraws the heart icon and hides the progress
 * dialog; share clicks go through the same handler with codes 11 and 12.
 */
package com.fenvirex.ui.information;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.fenvirex.datamodle.InfoVo;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Information;
import com.fenvirex.util.Network;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoDetailActivity extends Activity implements View.OnClickListener {
	Information info;
	InfoVo vo;
	TextView tView_title, tView_webName, tView_titleTime, tView_attentions;
	ProgressDialog pd;
	ImageButton ibtn_return, ibtn_attention, imagebutton_info_detail_share;
	WebView webView;
	/**
	 * Default image share content with empty title, text and link; initData replaces it when the
	 * article has an image.
	 */
	private ShareContent mImageContent = new ShareContent("", "", "",
			Uri.parse("http://apps.bdimg.com/developer/static/04171450/developer/images/icon/terminal_adapter.png"));
	/**
	 * Page share content without an image; set only in initData when the article has no image,
	 * otherwise it stays null.
	 */
	ShareContent mPageContent;
	private DefaultListener mDefaultListener;
	private AlertDialog mAlertDialog;
	private String clientID;

	/**
	 * Separate handler used only by showAlert to post alert dialogs; it is created on the thread
	 * that builds the activity.
	 */
	final Handler shareHandler = new Handler();
	private Context instance = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_detail_layout);
		titleManager();
		// Any exception from SDK setup, view setup or the first request shows a network-error
		// toast and closes the screen.
		try {
			clientID = SocialConfig.getInstance(this).getClientId(
					MediaType.BAIDU);

			// Called to initialise the share singleton with this client ID; the instance is
			// fetched again each time the user shares.
			SocialShare.getInstance(this, clientID);

			mDefaultListener = new DefaultListener();

			info = new Information(this);
			vo = getIntent().getParcelableExtra("infoVO");
			initView();
			// Without an article nothing is loaded and the favorite button gets no listener,
			// though the share button stays wired and ignores clicks while vo is null.
			if (vo != null) {
				// Type "3" only asks for the current state; the reply (handler code 2 or 3) sets
				// the heart icon.
				updateStore(vo.getArticleID(), "3");
				initEvent();
				initData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "当前网络环境不佳，请稍后再试~", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Shows only the back image button on the left and hides the right-side buttons; the pen
	 * button is INVISIBLE, so it still keeps its layout space.
	 */
	private void titleManager() {
		Button btn_lift = (Button) findViewById(R.id.btn_title_lift);
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
		ImageButton ibtn_left_back = (ImageButton) findViewById(R.id.ib_title_left_back);
		btn_lift.setVisibility(View.GONE);
		ibtn_left.setVisibility(View.GONE);
		ibtn_left_back.setVisibility(View.VISIBLE);
		ibtn_left_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoDetailActivity.this.finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title_content);
		tv_title.setText(getResources().getString(R.string.info));

		Button btn_menu = (Button) findViewById(R.id.btn_title_right);
		ImageButton iButton_pen = (ImageButton) findViewById(R.id.ib_title_right_pen);
		ImageButton iButton = (ImageButton) findViewById(R.id.ib_title_right);
		btn_menu.setVisibility(View.GONE);
		iButton.setVisibility(View.GONE);
		iButton_pen.setVisibility(View.INVISIBLE);
	}

	/**
	 * 初始化WebView数据
	 */
	private void initData() {
		// The detail page is addressed by the article ID as a query parameter, and the share link
		// below reuses the same address.
		webView.loadUrl("http://service.example/App/Web/InformationDetail.aspx?ArticleID="+vo.getArticleID());
		Log.e("TAG" ,vo.getArticleIntro()+"......"+"http://service.example/"+"App/Web/InformationDetail.aspx?ArticleID="+vo.getArticleID());
		// Exactly one of the two share contents is built here, and onClick picks the matching
		// handler message with the same emptiness test on the image.
		if(!TextUtils.isEmpty(vo.getArticleImage()))
		{
			mImageContent = new ShareContent("【阳光心健康】",vo.getArticleTitle()+"来自【阳光心健康】"+"http://download.example/app.htm","http://service.example/App/Web/InformationDetail.aspx?ArticleID="+vo.getArticleID(),
					Uri.parse(vo.getArticleImage()));
		}
		else
		{
			mPageContent = new ShareContent("【阳光心健康】",vo.getArticleTitle()+"来自【阳光心健康】"+"http://download.example/app.htm","http://service.example/App/Web/InformationDetail.aspx?ArticleID="+vo.getArticleID());
			
		}
	}

	private void initEvent() {

		ibtn_attention.setOnClickListener(this);

	}

	/**
	 * Any favorite value other than "0", including null, shows the selected heart.
	 */
	private void setIsFavoriteState() {
		if (vo != null && "0".equals(vo.getIsFavorite()))
			ibtn_attention.setImageResource(R.drawable.heart_unselect);
		else
			ibtn_attention.setImageResource(R.drawable.heart_selected);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tView_title = (TextView) findViewById(R.id.textview_info_detail_title);
		tView_webName = (TextView) findViewById(R.id.textview_info_detail_webName);
		tView_titleTime = (TextView) findViewById(R.id.textview_info_detail_title_time);
		tView_attentions = (TextView) findViewById(R.id.textview_info_detail_title_attentions);
		ibtn_return = (ImageButton) findViewById(R.id.imagebutton_info_detail_return);
		ibtn_return.setOnClickListener(this);
		ibtn_attention = (ImageButton) findViewById(R.id.imagebutton_info_detail_attention);
		imagebutton_info_detail_share = (ImageButton) findViewById(R.id.imagebutton_info_detail_share);
		imagebutton_info_detail_share.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview_info_detail);

		// 设置执行JS脚本
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		// Maps screen density to a default zoom: low density gets CLOSE, high gets FAR, and medium
		// or any other density keeps MEDIUM.
		int screenDensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		webSettings.setDefaultZoom(zoomDensity);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_info_detail_return:
			finish();
			break;
		// Sends type "1" to add the favorite when the flag is "0", otherwise type "2" to remove
		// it; handler code 1 then flips the local flag.
		case R.id.imagebutton_info_detail_attention:
			if ("0".equals(vo.getIsFavorite()))
				updateStore(vo.getArticleID(), "1");
			else
				updateStore(vo.getArticleID(), "2");
			break;
		case R.id.imagebutton_info_detail_share:
			if (vo == null)
				break;

			if(!TextUtils.isEmpty(vo.getArticleImage()))
			{
				// Posting instead of calling directly means the handler also runs
				// setIsFavoriteState and cancelLoadingDialog after the share panel opens.
				handler.sendEmptyMessage(11);
			}
			else
			{
				handler.sendEmptyMessage(12);		
			}

			break;
		}

	}

	// 更新我的文章收藏
	private void updateStore(final String favoriteItemID, final String type) {
		// With no network only a toast is shown and no dialog is opened.
		if (!Network.isNetworkAvailable(this))
			toast("网络异常！");
		else {
			showProgressDialog("请稍候……");
			// The request runs off the main thread, and each outcome comes back as a handler
			// message, so views are touched only on the main thread.
			new Thread() {
				public void run() {

					String result = info.UpdateFavorite(favoriteItemID, type);
					// Maps the reply to a handler code: null becomes -1, "0" to "3" become the
					// same number, and any other reply sends no message.
					if (result == null)// 网络异常请求超时
						handler.sendEmptyMessage(-1);
					else if ("0".equals(result))// 更新失败
						handler.sendEmptyMessage(0);
					else if ("1".equals(result))// 更新成功
						handler.sendEmptyMessage(1);
					else if ("2".equals(result))// 已收藏
						handler.sendEmptyMessage(2);
					else if ("3".equals(result))// 未收藏
						handler.sendEmptyMessage(3);
				}
			}.start();
		}
	}

	/**
	 * Runs on the main thread; after every message it redraws the heart from vo and dismisses the
	 * progress dialog if it is showing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:// 网络异常请求超时
				toast("服务器异常或超时！");
				break;
			case 0:// 更新失败
				toast("更新失败");
				break;
			case 1:// 更新成功，切换收藏状态
				// When the favorites list screen has a live instance, its onCreate is invoked
				// again to rebuild it.
				if(InfoStoreActivity.getInstance() != null) {
					InfoStoreActivity.getInstance().onCreate(null);
				}
				// Flips the local flag: "0" becomes "1" (added) and any other value becomes "0"
				// (removed); setIsFavoriteState after the switch redraws the icon.
				if ("0".equals(vo.getIsFavorite())) {
					vo.setIsFavorite("1");
					toast("收藏成功！");
				} else {
					vo.setIsFavorite("0");
					toast("已取消收藏！");
				}
				break;
			case 2:// 已收藏
				vo.setIsFavorite("1");
				setIsFavoriteState();
				break;
			case 3:// 未收藏
				vo.setIsFavorite("0");
				break;
			case 11:
				SocialShare.getInstance(instance, clientID).show(
						getWindow().getDecorView(), mImageContent,
						SocialShare.UIWidgetStyle.IOS_LIKE, mDefaultListener);

				break;
			case 12:
				SocialShare.getInstance(instance, clientID).show(
						getWindow().getDecorView(), mPageContent,
						SocialShare.UIWidgetStyle.DEFAULT, mDefaultListener);
				break;
			
			
			}

			setIsFavoriteState();
			cancelLoadingDialog();
		}
	};

	/**
	 * Creates one non-cancelable dialog on first use and reuses it later, changing only the
	 * message.
	 */
	public void showProgressDialog(String msg) {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCancelable(false);
		}
		pd.setMessage(msg);
		pd.show();
	}

	public void cancelLoadingDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	public void toast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Share callbacks: each completion variant shows the same toast, cancel does nothing, and an
	 * error shows an alert with the exception message.
	 */
	private class DefaultListener implements IBaiduListener {
		@Override
		public void onComplete(JSONObject data) {
			Toast.makeText(InfoDetailActivity.this,
					R.string.share_complete, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(JSONArray data) {
			Toast.makeText(InfoDetailActivity.this,
					R.string.share_complete, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(BaiduException e) {
			showAlert(R.string.share_failed, e.getMessage());
		}

		@Override
		public void onComplete() {
			Toast.makeText(InfoDetailActivity.this,
					R.string.share_complete, Toast.LENGTH_SHORT).show();
		}

	}


	private void finishThis() {
		this.finish();
	}

	/**
	 * Posts to shareHandler and skips the alert once the activity is finishing. A single dialog is
	 * created lazily and reused; if it is already showing, the new title and message are dropped.
	 */
	private void showAlert(final int rId, final String msg) {
		shareHandler.post(new Runnable() {
			public void run() {
				if (!InfoDetailActivity.this.isFinishing()) {
					if (mAlertDialog == null) {
						mAlertDialog = new AlertDialog.Builder(
								InfoDetailActivity.this)
								.setPositiveButton(R.string.ok, null).create();
						mAlertDialog.setTitle(rId);
						mAlertDialog.setIcon(android.R.drawable.ic_dialog_info);
						mAlertDialog.setMessage(msg);
						mAlertDialog.show();
					} else if (mAlertDialog != null
							&& !mAlertDialog.isShowing()) {
						mAlertDialog.setTitle(rId);
						mAlertDialog.setMessage(msg);
						mAlertDialog.show();
					}
				}
			}
		});
	}
}
