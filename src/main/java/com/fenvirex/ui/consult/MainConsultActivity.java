/*
 * Shows the consultation home screen: a title bar whose left button opens the side menu, entries
 * for a new consultation, past consultations and settings, and an inline consultation agreement
 * panel until the user opts out of it. onCreate stores the instance in a static field, registers
 * with MyApplication, builds the title and entries, then starts the push notification service.
 * Tapping the new-consultation entry asks the server on a background thread whether an open
 * consultation exists. The handler turns that reply into a toast, a direct jump to
 * NewConsultActivity, or a choice dialog on the main thread. The agreement panel closes only once
 * its read box is ticked, and its hint box saves whether to skip the panel next time.
 */
package com.fenvirex.ui.consult;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Consult;
import com.fenvirex.notificationpush.ServiceManager;
import com.fenvirex.ui.MainActivity;
import com.fenvirex.ui.MyApplication;
import com.fenvirex.ui.SettingActivity;
import com.fenvirex.ui.view.MessageDialog;
import com.fenvirex.util.Network;

/***
 * 咨询首页
 * */
public class MainConsultActivity extends ActivityGroup implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        /**
         * Clickable rows wired to onClick in init; their view ids are the cases of the switch
         * there.
         */
        private LinearLayout ll_newConsult;
        private LinearLayout ll_historyConsult;
        private LinearLayout ll_setting;
       
        /**
         * Container for the agreement panel; init fills it only when the hint flag is unset, and
         * closeProtocol empties and hides it.
         */
        private LinearLayout ll_protocol;
       
        /**
         * Read checkbox taken from the inflated agreement panel; it stays null when the panel is
         * never inflated, and onClick reads it only for the enter button that lives in that same
         * panel.
         */
        private CheckBox cb_protocol_readed;
       
        /**
         * Set in onCreate and returned by getInstance, so other code reaches the most recently
         * created instance; it is null before any onCreate has run.
         */
        private static MainConsultActivity instance = null;
        /**
         * Network client built in onCreate before init, so it exists before any entry can be
         * tapped; checkNonCloseConsultTopic calls it off the main thread.
         */
        Consult consult;
       
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                instance = this;
                MyApplication.addListItem(this);
                setContentView(R.layout.consult_home);
                consult = new Consult(this);
                titleManager();
                init();
                //服务
                startNotificationService();
        }
       
        /**标题处理*/
private void titleManager()
{
                Button btn_lift ;
                // Hides the text button and shows the icon button in its place.
                btn_lift = (Button) findViewById(R.id.btn_title_lift);
                btn_lift.setVisibility(View.GONE);
                final ImageButton ibtn_left ;
                ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
                ibtn_left.setVisibility(View.VISIBLE);
                // The click opens the side menu through the MainActivity instance, so that
                // activity must already have been created.
                ibtn_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                //侧滑功能
                                MainActivity.getInstance().open();
                        }
                });
                TextView tv_title ;
                tv_title = (TextView) findViewById(R.id.tv_title_content);
                tv_title.setText(getResources().getString(R.string.consult));
                Button btn_right ;
                btn_right = (Button) findViewById(R.id.btn_title_right);
                // INVISIBLE rather than GONE keeps the right button's space, so the title keeps
                // the position the layout gives it.
                btn_right.setVisibility(View.INVISIBLE);
}
       
        /**
         * 功能按钮布局
         */
        private void init() {
                // 设置
                ll_setting = (LinearLayout) findViewById(R.id.linearLayout_main_setting);
                ll_setting.setOnClickListener(this);
                // 新咨询
                ll_newConsult = (LinearLayout) findViewById(R.id.linearLayout_main_newConsult);
                ll_newConsult.setOnClickListener(this);
                // 历史咨询
                ll_historyConsult = (LinearLayout) findViewById(R.id.linearLayout_main_historyConsult);
                ll_historyConsult.setOnClickListener(this);
               

                ll_protocol = (LinearLayout) findViewById(R.id.linearlayout_consult_protocol);
                // 判断是否已经提示过阅读协议了
                UserInfoSPUtil userSp = new UserInfoSPUtil(this);
                // The stored flag is the hint box's last saved state; when it is true the panel is
                // hidden and never inflated, so cb_protocol_readed stays null.
                if (userSp.getIsHintProtocol()) {
                        ll_protocol.setVisibility(View.GONE);
                } else {
                        // Inflated with a null parent and then added to ll_protocol, so the panel
                        // gets the default layout params from addView.
                        View view = getLayoutInflater().inflate(R.layout.consult_protocol, null);
                        initProtocolView(view);
                       
                        ll_protocol.addView(view);
                }
               
        }
       
        /**
         * Sets up one inflated agreement panel: loads the bundled agreement page from assets with
         * JavaScript on, routes the enter button to onClick, and keeps the read box in a field for
         * that click.
         */
        protected void initProtocolView(View view) {
                // 加载webview
                WebView webView = (WebView) view.findViewById(R.id.webView_protocol);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl("file:///android_asset/consultation.html");
               
                // 进入会话
                Button btn_enter_consult = (Button) view.findViewById(R.id.btn_enter_consult);
                btn_enter_consult.setOnClickListener(this);
               
                // 咨询协议 是否已读
                cb_protocol_readed = (CheckBox) view.findViewById(R.id.cb_protocol_readed);
               
                // 协议页面 是否有提示 是否当下一次自动隐藏
                CheckBox cb_hint = (CheckBox) view.findViewById(R.id.cb_hint);
                // Each toggle of the hint box is saved at once through onCheckedChanged, even if
                // the panel is never closed.
                cb_hint.setOnCheckedChangeListener(this);
        }

        /**
         * Sets the notification icon before calling startService, on a new ServiceManager each
         * time.
         */
        public void startNotificationService() {
                ServiceManager serviceManager = new ServiceManager(this);
                serviceManager.setNotificationIcon(R.drawable.notification);
                serviceManager.startService();
        }

        @Override
        public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                case R.id.linearLayout_main_newConsult:
                        checkNonCloseConsultTopic();
                        break;
                case R.id.linearLayout_main_historyConsult:
                        Intent intent = new Intent(this, HistoryConsultActivity.class);
                        startActivity(intent);
                        break;
                case R.id.linearLayout_main_setting:
                        Intent intent1 = new Intent(this, SettingActivity.class);
                        startActivity(intent1);
                        break;
                // 进入咨询
                case R.id.btn_enter_consult:
                        // Only a ticked read box closes the panel; otherwise a dialog asks the
                        // user to read the agreement first.
                        if (cb_protocol_readed.isChecked()) {
                                closeProtocol();
                        } else {
                                showDialog();
                        }

                } 
        }
       
        /**检查是否有未结束的咨询*/
        private void checkNonCloseConsultTopic() {
                // The connectivity check runs on the main thread before any thread starts, so an
                // offline tap only shows a toast.
                if(!Network.isNetworkAvailable(this)){
                        Toast.makeText(this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
                }else{
                new Thread() {
                        public void run() {
                                // The blocking server call stays off the main thread. Null sends
                                // code -1, "0" sends 0 and "1" sends 1; any other string sends no
                                // message, so the tap then has no visible effect.
                                String result = consult.checkNonCloseConsultTopic();
                                if(result==null) {
                                        handler.sendEmptyMessage(-1);
                                }else if(result.equals("0")) {
                                        handler.sendEmptyMessage(0);
                                }else if(result.equals("1")) {
                                        handler.sendEmptyMessage(1);
                                }
                        };
                }.start();
                }
        }
       
        /**
         * Created on the main thread when the activity is constructed, so handleMessage runs on
         * the main thread and may start activities and show dialogs for the worker's result codes.
         */
        private Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                        switch(msg.what){
                        case -1:
                                Toast.makeText(MainConsultActivity.this, "请求异常！", Toast.LENGTH_SHORT).show();
                                break;
                        case 0:
                                // Code 0 means no open consultation, so the new consultation
                                // screen opens directly.
                                Intent intent = new Intent(MainConsultActivity.this, NewConsultActivity.class);
                                startActivity(intent);
                                break;
                        case 1:
                                // Code 1 means an open consultation exists. OK is relabelled to
                                // start a new one anyway, and cancel to open the history screen to
                                // end the old one. Each button dismisses the dialog after starting
                                // its activity.
                                final MessageDialog dialog = new MessageDialog(MainConsultActivity.this);
                                dialog.setMessage("您还有未结束的咨询，确定发起新的咨询？");
                                Button btn_ok=dialog.getOkButton();
                                Button btn_no=dialog.getCancelButton();
                                btn_ok.setText("新咨询");
                                btn_no.setText("去结束");
                                btn_ok.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                Intent intent = new Intent(MainConsultActivity.this, NewConsultActivity.class);
                                                startActivity(intent);
                                                dialog.dismiss();
                                        }
                                });
                                btn_no.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                Intent intent = new Intent(MainConsultActivity.this, HistoryConsultActivity.class);
                                                startActivity(intent);
                                                dialog.dismiss();
                                        }
                                });
                                dialog.show();
                                break;
                        }
                };
        };
       
       
        /**
         * Shows a one-button notice whose button only closes the dialog.
         */
        private void showSoundDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("此模块正在开发中...");
                builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                });
                builder.show();
        }

        /**
         * Asks for confirmation. Yes logs and starts an ACTION_CALL intent for the fixed tel URI,
         * and no cancels the dialog; Android allows ACTION_CALL only with the CALL_PHONE
         * permission.
         */
        private void showTelDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("您确定要电话咨询吗？");
                builder.setPositiveButton("是",
                                new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                                        Log.i("tag", "yes");
                                                        
                                                        Intent intentTel = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100"));                 
                                                        startActivity(intentTel);
                                        }
                                })
                                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                        }
                                });
                builder.show();
        }

        /**
         * Passes every key on to the default handling unchanged.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                return super.onKeyDown(keyCode, event);
        }

        /**
         * Shown when the enter button is tapped without the read box ticked; its single button
         * only closes it.
         */
        private void showDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("请您先阅读咨询协议");
                builder.setNegativeButton("确定", null);
                builder.create().show();

        }
       
        private long firstClickTime=0;
        private long secondClickTime ;
        /**
         * Returns the instance stored by the latest onCreate, or null if none has run.
         */
        public static MainConsultActivity getInstance(){
                return instance;
        }
       
        /**
         * 关闭协议
         */
        public  void closeProtocol() {
               
        // Removes the inflated panel as well as hiding the container, so this instance never shows
        // the panel again.
        ll_protocol.removeAllViews();
        ll_protocol.setVisibility(View.GONE);

        }

        /**
         * Registered only on the hint box; stores its checked state, which init reads on the next
         * launch to decide whether to show the panel.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 保存不再提示的记录
                UserInfoSPUtil userSp = new UserInfoSPUtil(this);
                userSp.setIsHintProtocol(isChecked);
        }
       
}
