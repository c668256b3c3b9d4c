/*
 * Shows a grid of consultation types loaded from the server, with a title bar that opens the side
 * menu, an agreement panel and the push notification service. Loading depends on the agreement.
 * init fetches the types at once when the hint flag is set; otherwise closeProtocol fetches them
 * after the user ticks the read box and taps enter. getConsultType shows a progress dialog, calls
 * the server on a background thread, stores the reply in the shared list field and posts a code to
 * the handler. The handler shows a toast or refreshes the adapter, then closes the progress
 * dialog, and the inner adapter draws each cell from that same list.
 */
package com.fenvirex.ui.consult;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.ConsultVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.Consult;
import com.fenvirex.notificationpush.ServiceManager;
import com.fenvirex.ui.MainActivity;
import com.fenvirex.ui.MyApplication;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.HandleBitmap;

import java.util.List;

/**
 * The activity itself is the listener, but only the enter button and the hint box are registered
 * with it.
 */
public class MainConsultActivity2 extends ActivityGroup implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
       
        /**
         * Container for the agreement panel; init fills it only when the hint flag is unset.
         */
        private LinearLayout ll_protocol;
       
        /**
         * Null unless the agreement panel was inflated; onClick reads it only for the enter button
         * of that panel.
         */
        private CheckBox cb_protocol_readed;
       
        Consult consult;
        
        GridView gView_type;
       /**
        * Written by the loader thread and read by the handler and the adapter; it stays null until
        * the first reply, and getCount treats null as an empty grid.
        */
       List<ConsultVo> list;
       ConsultTypeAdapter adapter;
       
        /**
         * Created once by showProgressDialog and reused for later loads.
         */
        ProgressDialog pd;
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                MyApplication.addListItem(this);
                setContentView(R.layout.consult_home2);
                consult = new Consult(this);
                titleManager();
                
                gView_type = (GridView) findViewById(R.id.gridView_consultType);
                // The adapter is attached before any data exists, so the grid starts empty and
                // fills when the handler calls notifyDataSetChanged.
                adapter=new ConsultTypeAdapter();
                gView_type.setAdapter(adapter);
                init();
                //服务
                startNotificationService();
        }
       
        /**标题处理*/
	private void titleManager()
	{
		Button btn_lift = (Button) findViewById(R.id.btn_title_lift);
		btn_lift.setVisibility(View.GONE);
		final ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
	        ibtn_left.setVisibility(View.VISIBLE);
	        // Clicks open the side menu through the MainActivity instance, which must already
	        // exist.
	        ibtn_left.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                        //侧滑功能
	                        MainActivity.getInstance().open();
	                }
	        });
	        TextView tv_title = (TextView) findViewById(R.id.tv_title_content);
	        tv_title.setText("咨询类型");
	        Button btn_right = (Button) findViewById(R.id.btn_title_right);
	        // INVISIBLE keeps the button's space, so the title stays where the layout places it.
	        btn_right.setVisibility(View.INVISIBLE);
	}
       
        /**
         * 初始化布局
         */
        private void init() {
                ll_protocol = (LinearLayout) findViewById(R.id.linearlayout_consult_protocol);
                // 判断是否已经提示过阅读协议了
                UserInfoSPUtil userSp = new UserInfoSPUtil(this);
                // If the panel was opted out earlier, it stays hidden and loading starts at once;
                // otherwise loading waits for closeProtocol.
                if (userSp.getIsHintProtocol()) {
                        ll_protocol.setVisibility(View.GONE);
                        getConsultType();
                } else {
                        View view = getLayoutInflater().inflate(R.layout.consult_protocol, null);
                        initProtocolView(view);
                       
                        ll_protocol.addView(view);
                }
               
        }
       
       
        private void getConsultType(){
        	
        	// The dialog cannot be cancelled, so it covers the screen until the handler closes it
        	// after a reply code.
        	showProgressDialog("正在努力为您加载……");
        	new Thread(){
        		public void run() {
        			// The list field is assigned before the message is sent, so the handler reads
        			// the new data. Null sends code 2, an empty list code 3, and a non-empty list
        			// code 4.
        			list=consult.getConsultTypeListNew();
        			if(list==null) {
        				handler.sendEmptyMessage(2);
        			}else if(list.size() == 0) {
        				handler.sendEmptyMessage(3);
        			}else{
        				handler.sendEmptyMessage(4);
        			}
        		};
        	}.start();
        }
       
        /**
         * Loads the bundled agreement page with JavaScript on, routes the enter button to onClick
         * and keeps the read box for that click.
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
                // Each toggle is saved at once through onCheckedChanged.
                cb_hint.setOnCheckedChangeListener(this);
        }
       
        public void startNotificationService() {
                ServiceManager serviceManager = new ServiceManager(this);
                serviceManager.setNotificationIcon(R.drawable.notification);
                serviceManager.startService();
        }

        @Override
        public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                // 进入咨询
                case R.id.btn_enter_consult:
                        // Only a ticked read box closes the panel and starts loading; otherwise a
                        // reminder dialog is shown.
                        if (cb_protocol_readed.isChecked()) {
                                closeProtocol();
                        } else {
                                showDialog();
                        }

                } 
        }
       
        private void showDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("请您先阅读咨询协议");
                builder.setNegativeButton("确定", null);
                builder.create().show();
        }
       
        /**
         * 关闭协议
         */
        public  void closeProtocol() {
               
        ll_protocol.removeAllViews();
        ll_protocol.setVisibility(View.GONE);
        // When the panel was shown, this is the only place the type list is requested.
        getConsultType();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 保存不再提示的记录
                UserInfoSPUtil userSp = new UserInfoSPUtil(this);
                // init reads this flag on the next launch to decide whether to skip the panel.
                userSp.setIsHintProtocol(isChecked);
        }
       
        /**
         * Built on the main thread, so handleMessage can touch the grid and show toasts for the
         * loader's codes.
         */
        private Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                        switch(msg.what){
                        case 2:
                        	Toast.makeText(MainConsultActivity2.this, "服务器异常或请求超时！", Toast.LENGTH_SHORT).show();
                        	break;
                        case 3:
                        	Toast.makeText(MainConsultActivity2.this, "没有相应记录！", Toast.LENGTH_SHORT).show();
                        	break;
                        case 4:
                        	// With an odd count the last cell gets full-width params; for 5 types
                        	// 5 % 2 is 1, so child index 4 is changed. getChildAt sees only views
                        	// the grid has already laid out, and this runs before
                        	// notifyDataSetChanged, so the view can be null and is then left
                        	// alone.
                        	if(list.size()%2==1){
	                        	View view=gView_type.getChildAt(list.size()-1);
	                        	// 奇数个类型时，最后一项占满整行
	                        	if(view!=null){
	                        	// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width and
	                        	// natural height.
	                        	LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(-1,-2);
	                        	view.setLayoutParams(params);
	                        	}
                        	}
                        	adapter.notifyDataSetChanged();
                        	break;
                        }
                        // Runs after every code, including unknown ones, so any arriving message
                        // closes the progress dialog.
                        cancelLoadingDialog();
                };
        };
       
       
        /**
         * Reuses the single dialog, replacing its text before showing it again.
         */
        public void showProgressDialog(String msg)
    	{
    		if(pd==null)
    		{
    			pd=new ProgressDialog(this);
    			pd.setCancelable(false);
    		}
    		pd.setMessage(msg);
    		pd.show();
    	}
    	/**
    	 * Does nothing when no dialog was created or it is already hidden.
    	 */
    	public void cancelLoadingDialog()
    	{
    		if(pd!=null)
    			if(pd.isShowing())
    				pd.dismiss();
    	}
        
        /**
         * Draws one cell per entry of the activity's list field and reads that field directly, so
         * notifyDataSetChanged after assigning the list is enough to refresh it.
         */
        class ConsultTypeAdapter extends BaseAdapter{
        		Bitmap defaultBitmap;
                @Override
                public int getCount() {
                        // A null list counts as zero items, so the grid shows nothing before the
                        // first load.
                        return list==null?0:list.size();
                }

                @Override
                public Object getItem(int position) {
                        return list.get(position);
                }

                @Override
                public long getItemId(int position) {
                        // The position doubles as the item id.
                        return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                        // A recycled cell is reused, and its image and text are overwritten below
                        // for the new position.
                        if (convertView == null) {
                                convertView = LayoutInflater.from(MainConsultActivity2.this).inflate(R.layout.consult_home_item, null);
                               
                        }
                        		ImageView iView=(ImageView) convertView.findViewById(R.id.imageView_consult_home_item);
                        		TextView tView=(TextView) convertView.findViewById(R.id.textView_consult_home_item);
                        		
                        		setUserImage(iView, list.get(position).getConsultTypeImage());
                        		tView.setText(list.get(position).getConsultTypeName());
                        		
                        return convertView;
                }
                /**
                 * Loads the placeholder once per adapter. An empty or null URL shows the
                 * placeholder directly; any other URL is passed with the view to the
                 * AsynImageLoader instance obtained with that placeholder.
                 */
                private void setUserImage(ImageView imageView, String imageUrl) {
            		if (defaultBitmap == null) {
            			defaultBitmap = HandleBitmap.getBitmap(
            					MainConsultActivity2.this, R.drawable.main_default_picture);
            		}
            		if (TextUtils.isEmpty(imageUrl)) {
            			imageView.setImageBitmap(defaultBitmap);
            		} else {
            			AsynImageLoader.getInstance(defaultBitmap).loadBitmap(
            					imageView, imageUrl);
            		}
            	}
        };
       
}
