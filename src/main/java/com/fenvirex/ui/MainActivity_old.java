/*
 * A grid home screen that loads its module list from an XML file and opens a module when a grid
 * item is tapped, chosen by the numeric id shown in that item. onCreate registers with
 * MyApplication, builds the grid, starts the notification service and runs a background version
 * check. The check posts an app update to the handler, which shows a dialog; accepting it
 * downloads the package on a worker thread and then calls updateProgram with the target directory.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.network.DowloadNewVersion;
import com.fenvirex.network.UserBase;
import com.fenvirex.notificationpush.ServiceManager;
import com.fenvirex.ui.adapter.MainModuleAdapter;
import com.fenvirex.ui.consult.ConsultProtocolActivity;
import com.fenvirex.ui.consult.MainConsultActivity;
import com.fenvirex.ui.view.MessageDialog;
import com.fenvirex.util.GetVersion;
import com.fenvirex.util.LogUtil;
import com.fenvirex.util.MyException;
import com.fenvirex.util.XmlParser;

import java.io.IOException;
import java.util.List;

public class MainActivity_old extends Activity {

    /**
     * Handler code for an app update list; no other code is handled.
     */
    protected static final int PROGRAMVERSION = 0;
    /**网格显示item集合*/
    private List<XmlVo> list_gvItem;
    
    private GridView gv_main_module;
    
    private MessageDialog mMessageDialog;
    private WindowManager mWindowManager;
    private LinearLayout btnOk;
    private LinearLayout btnNo;
    private OptionsMenu mOptionsMenu;
    private TextView tv;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApplication.addListItem(this);
        
        ininParameter();
        
        //开启服务
        startNotificationService();
        
        // Runs after setContentView, so the handler can show the update dialog over a built
        // screen.
        versionDetector();//检测版本
    }
    
    /**开启服务*/
    public void startNotificationService(){
		// The ServiceManager is local and not kept, so nothing in this class can stop the service
		// later.
		ServiceManager serviceManager = new ServiceManager(this);
		serviceManager.setNotificationIcon(R.drawable.notification);
		serviceManager.startService();
	}
    
	private void ininParameter() {
		// On a parse failure the error is printed and a MyException is created, then execution
		// continues with list_gvItem still null, and that null is passed to the adapter.
		try {
			list_gvItem = XmlParser.parseXml(AppConstants.MODEL_PATH);
		} catch (Exception e) {
			e.printStackTrace();
			new MyException("Modle.xml 解析失败，可能是不存在！");
		}
		
		gv_main_module = (GridView)findViewById(R.id.gridView_main_module);
        gv_main_module.setAdapter(new MainModuleAdapter(this,list_gvItem));
        //设置点击响应
        gv_main_module.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            	TextView tv_id = (TextView)arg1.findViewById(R.id.textView_main_gvItem_id);
            	// The module id comes from the text of the item's id view, so text that is not a
            	// number throws NumberFormatException.
            	int id = Integer.parseInt(tv_id.getText().toString());
                switch (id){
                    case 1:
                    	String userID = new UserInfoSPUtil(MainActivity_old.this).getUserId();
                		LogUtil.i("mainAcitvity userID =="+userID);
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);                     
                        // Explicitly targets a launcher activity in another application package
                        // and passes the stored userID; if that package is absent, startActivity
                        // throws ActivityNotFoundException.
                        ComponentName cn = new ComponentName("com.brighteasetest_b_haidi.ui", "com.brighteasetest_b.ui.LoginActivity");
                        intent.setComponent(cn);                   
                        intent.putExtra("userID", userID);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter_right_to_left, R.anim.exit_right_to_left);
                        
                        break;
                    case 2:
                    	Intent intent_consult;
                        // Users with getIsHintProtocol true go straight to the consult screen;
                        // others see ConsultProtocolActivity first.
                        if(new UserInfoSPUtil(MainActivity_old.this).getIsHintProtocol()){
                        	intent_consult = new Intent(MainActivity_old.this, MainConsultActivity.class);
                        }else{
                        	intent_consult = new Intent(MainActivity_old.this, ConsultProtocolActivity.class);
                        }
						MainActivity_old.this.startActivity(intent_consult);
                        break;
                    case 5:
                    		Intent intent5 = new Intent(MainActivity_old.this,MoodControlActivity.class);
                    		MainActivity_old.this.startActivity(intent5);
                    		break;
                    default:
                        // Any module id other than 1, 2 or 5 shows only a toast.
                        Toast.makeText(MainActivity_old.this, "正在开发中，敬请期待……", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
	}
	
	/**
	 * 版本检测更新
	 */
	public void versionDetector() {
		new Thread() {

			@Override
			public void run() {
				// Created inside run, on the worker thread.
				UserBase userBase = new UserBase(MainActivity_old.this);
				List<XmlVo> result = userBase
						.existsNewResource(""
								+ GetVersion
										.getVersionName(getApplicationContext()));
				Log.i("test", "new version resource path is " + result);
				if (result != null && result.size() > 0) {
					// Only resource type "1" is posted; any other type ends the check silently.
					if (result.get(0).getResourceType().equals("1")) {// 软件版本

						Message msg = handler.obtainMessage();
						msg.obj = result;
						msg.what = PROGRAMVERSION;
						handler.sendMessage(msg);
					}
				}
			}
		}.start();
	}
    
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRAMVERSION:
				@SuppressWarnings("unchecked")
				List<XmlVo> result = (List<XmlVo>) msg.obj;
				// get(0) relies on versionDetector having posted only non-empty lists.
				popupNewVersionWindow(getApplicationContext(), result
						.get(0).getPath(), result.get(0)
						.getDescription());
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 版本更新提示框
	 * @param context
	 * @param path检测升级路径
	 * @param newVersionContent升级信息
	 */
	public void popupNewVersionWindow(final Context context,
			final String path, String newVersionContent) {
		// The check's answer can come after the user has left the screen, which then shows nothing.
		if (isFinishing()) {
			return;
		}
		// Both buttons always stay visible here, so every update is optional.
		View view = LayoutInflater.from(context).inflate(
				R.layout.newversion_layout, null);
		btnOk = (LinearLayout) view.findViewById(R.id.button_alarm_ok);
		btnNo = (LinearLayout) view.findViewById(R.id.button_alarm_no);
		TextView tv_content = (TextView) view
				.findViewById(R.id.textView_newversion_content);
		tv_content.setText(Html.fromHtml(newVersionContent));
		btnOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mMessageDialog.dismiss();
				update(path);
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mMessageDialog.dismiss();
			}
		});
		mMessageDialog = new MessageDialog(this, view);
		mMessageDialog.show();
	}

	/**
	 * 版本更新
	 * @param url
	 */
	public void update(String url) {
		// Download and install run on a worker thread; an IOException from downFile is printed and
		// returns before updateProgram, so nothing is installed after a failed download.
		new Thread() {
			@Override
			public void run() {
				DowloadNewVersion dowload = new DowloadNewVersion();
				try {
					dowload.downFile(url, AppConstants.targetDir,
							null);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				dowload.updateProgram(getApplicationContext(),
						AppConstants.targetDir);
			}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.removeListItem(this);
	}
	
}
