/*
 * Shows and edits the signed-in user's profile: avatar, nickname, signature, phone, sex, birth
 * date with age and star sign, marriage and children. The profile comes either as a Parcelable
 * extra or from a background fetch through UserBase. A fetch happens when the "update" extra is
 * set or the extra is missing, and its result reaches the UI through the shared handler. Edits
 * made in pickers, dialogs and child activities go to the views and to the shared userInfo object,
 * and the birth date also goes to UserInfoSPUtil. On back or commit the fields are validated, and
 * commit() uploads them on a worker thread; its result code makes the handler close the screen,
 * offer a retry dialog or show a toast. A new avatar goes through camera or gallery, then the
 * system crop activity, then a local PNG under IMAGE_DIR that update() Base64-encodes for upload.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.UserInfoVo;
import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.network.UserBase;
import com.fenvirex.ui.test.MessageDialog_UserInfo;
import com.fenvirex.ui.view.MessageDialog;
import com.fenvirex.util.AsynImageLoader;
import com.fenvirex.util.DateUtil;
import com.fenvirex.util.HandleBitmap;
import com.fenvirex.util.NetDetector;
import com.fenvirex.util.Network;
import com.fenvirex.util.SDImageUtil;
import com.fenvirex.util.SetViewHeight;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.kobjects.base64.Base64;

/**
 * 个人信息设置
 */
public class SettingUserInfoActivity extends Activity implements OnClickListener {

    /** 选择出生时间 **/
    protected static final int SELECTTIME = 0;

    /**
     * Cache folder for avatar files. It ends with a separator so a name plus ".png" can be
     * appended directly, as done for the camera output file and the path update() reads back.
     */
    public static final String IMAGE_DIR = AppConstants.sdDir
            + "GoldenSunshine_B" + "/Cache" + File.separator;

    /** 失败返回 */
    protected static final int VERIFY_FAILED = 3;

    /** 提交成功,停留后结束当前界面 */
    protected static final int VERIFY_SUCCESS = 4;

    /** 获取用户信息成功 */
    protected static final int GET_INFO_SUCCESS = 5;

    /** 获取用户信息失败 */
    protected static final int GET_INFO_FAIL = 6;

    /** 更新用户信息成功 */
    private static final int FINISH_AFTER_UPDATE = 7;

    /** 提交成功 */
    private static final int UPLOAD_SUCCESS = 2;

    /** 提交失败 */
    private static final int UPLOAD_FAIL = 1;

    /** 请求数据超时 */
    private static final int UPLOAD_FAIL_OUTTIME = -1;

    /** 上次更新信息失败后提示 */
    protected static final int ALARM_AFTER_UPDATE = 8;

    /** 修改昵称失败,返回2 */
    protected static final int VERIFY_SUCCESS2 = 9;

    /**
     * 修改昵称失败,返回2,结束当前界面
     */
    protected static final int FINISH_AFTER_UPDATE2 = 10;

    /**
     * 个人信息实体类
     */
    private UserInfoVo userInfo;

    private TextView tv_userName;

    /**
     * mSlidingDrawer is the avatar source panel (camera, album, close) opened by tapping
     * linear_head. Each panel button and the back key hide it again.
     */
    private LinearLayout mSlidingDrawer, linear_head;

    /**
     * Text snapshot of the profile taken in initUserInfo. onBack compares it with the current
     * userInfo.toString() to decide whether anything changed and an upload is needed.
     */
    private String oldUserInfo;

    /**
     * Created lazily in getUserInfo and reused by later fetches; commit() builds its own instance
     * instead.
     */
    private UserBase mUserBase;

    /**
     * Set when a cropped avatar is shown or when an upload reports VERIFY_SUCCESS. It makes onBack
     * upload, and it makes finishThis return the avatar path as the activity result.
     */
    private boolean isHeaderChanged = false;;

    /**
     * Option lists for the selection dialog. Keys must run 0..n-1 without gaps, because
     * SelectorAdatper looks up each row by its list position with map.get(position).
     */
    Map<Integer, String> map_sex = new HashMap<Integer, String>();
    Map<Integer, String> map_age = new HashMap<Integer, String>();
    Map<Integer, String> map_married = new HashMap<Integer, String>();
    Map<Integer, String> map_child = new HashMap<Integer, String>();
    Map<Integer, String> map_constellation = new HashMap<Integer, String>();

    private Button btn_closeDrawer;
    /* 照相、相册Button */
    private Button btn_take_photos, btn_photo_album;

    /* 头像 */
    private ImageView iv_head;

    private TextView tv_petName, tv_signTure;

    /** 头像图片名 */
    private String headBitmapName;

    /**
     * One shared progress dialog. showProgressDialog creates it on demand, and
     * cancelProgressDialog drops it; every handler message calls cancelProgressDialog first.
     */
    private ProgressDialog pd;

    private UserInfoSPUtil userInfoSPUtil;

    private LinearLayout layout_phone, layout_sex, layout_age, layout_married,
            layout_child, layout_petName, layout_signTrue;
    TextView tView_phone, tView_sex, tView_age, tView_married, tView_child,
            tView_phone_bind, tView_cons;

    /**
     * Holds the date picked in the birth-date dialog. It is created with the current time when the
     * dialog is built, so its time-of-day stays the moment of creation.
     */
    private Calendar calendar;

    private String displayTime;

    private Button btn_commit;

    MessageDialog_UserInfo mMessageDialog;

    /**
     * Default avatar, decoded once in setUserImage. It is used as the fallback image and as the
     * placeholder given to the async loader.
     */
    Bitmap defaultBitmap;

    AsynImageLoader asyn;

    // 判断是否从注册或者找回密码后进入编辑资料
    private boolean isFromRegist;
    /**
     * Phone number passed in the "update" flow; it is copied into the fetched profile before that
     * profile is displayed.
     */
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. init() ends with handleIntent(), which may fill views at once from the
        // intent's profile, so every view must be found before it. initEvent then makes the
        // editable rows clickable.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_userinfo_layout);
        titleManager();
        initData();
        init();
        initEvent();
    }

    /**
     * Fills the option maps shown by showSelectDialog. The values are display texts, and the
     * chosen one is written as-is into the row's view and into userInfo.
     */
    private void initData() {
        map_sex.put(0, "男");
        map_sex.put(1, "女");

        map_age.put(0, "25岁以下");
        map_age.put(1, "25-35岁");
        map_age.put(2, "36-50岁");
        map_age.put(3, "51-60岁");
        map_age.put(4, "60岁以上");

        map_married.put(0, "是");
        map_married.put(1, "否");

        map_child.put(0, "有");
        map_child.put(1, "无");

        map_constellation.put(0, "白羊座");
        map_constellation.put(1, "金牛座");
        map_constellation.put(2, "双子座");
        map_constellation.put(3, "巨蟹座");
        map_constellation.put(4, "狮子座");
        map_constellation.put(5, "处女座");
        map_constellation.put(6, "天秤座");
        map_constellation.put(7, "天蝎座");
        map_constellation.put(8, "射手座");
        map_constellation.put(9, "摩羯座");
        map_constellation.put(10, "水瓶座");
        map_constellation.put(11, "双鱼座");
    }

    /**
     * Sets up the title bar: it hides the text left button and hides the right button. The image
     * left button routes through onBack, so leaving from the title saves the same way as the back
     * key.
     */
    private void titleManager() {
        ((Button) findViewById(R.id.btn_title_lift)).setVisibility(View.GONE);
        ImageButton ibtn_left = (ImageButton) findViewById(R.id.ib_title_left);
        ibtn_left.setVisibility(View.VISIBLE);
        ibtn_left.setImageResource(R.drawable.consult_cancel_title_fm);
        ibtn_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();

            }
        });
        TextView tv_content = (TextView) findViewById(R.id.tv_title_content);
        tv_content.setText("个人信息");
        Button btn_right = (Button) findViewById(R.id.btn_title_right);
        btn_right.setVisibility(View.INVISIBLE);
    }

    /**
     * Finds views and wires the avatar panel and the commit button. The user name shown here comes
     * from UserInfoSPUtil, not from the profile object.
     */
    private void init() {
        mSlidingDrawer = (LinearLayout) findViewById(R.id.ll__settinguserinfo_headImage);

        linear_head = (LinearLayout) findViewById(R.id.linearLayout_settinguserinfo_headImage);

        btn_closeDrawer = (Button) findViewById(R.id.button_settinguserinfo_closeDrawer);

        btn_take_photos = (Button) findViewById(R.id.button_take_photos);
        btn_photo_album = (Button) findViewById(R.id.button_photo_album);
        iv_head = (ImageView) findViewById(R.id.imageView_set_head);
        linear_head.setOnClickListener(this);
        btn_closeDrawer.setOnClickListener(this);
        btn_take_photos.setOnClickListener(this);
        btn_photo_album.setOnClickListener(this);
        userInfoSPUtil = new UserInfoSPUtil(SettingUserInfoActivity.this);
        layout_phone = (LinearLayout) findViewById(R.id.linearLayout_phone);
        layout_sex = (LinearLayout) findViewById(R.id.linearLayout_sex);
        layout_age = (LinearLayout) findViewById(R.id.linearLayout_age);
        layout_married = (LinearLayout) findViewById(R.id.linearLayout_married);
        layout_child = (LinearLayout) findViewById(R.id.linearLayout_child);

        tView_sex = (TextView) findViewById(R.id.textView_user_sex);
        tView_age = (TextView) findViewById(R.id.textView_user_age);
        tView_married = (TextView) findViewById(R.id.textView_user_married);
        tView_child = (TextView) findViewById(R.id.textView_user_child);
        tView_phone = (TextView) findViewById(R.id.textView_user_phone);
        tView_phone_bind = (TextView) findViewById(R.id.textView_user_phone_bind);

        tv_petName = (TextView) findViewById(R.id.textView_petName);
        tv_signTure = (TextView) findViewById(R.id.textView_signature);
        layout_petName = (LinearLayout) findViewById(R.id.linearLayout_petName);
        layout_signTrue = (LinearLayout) findViewById(R.id.linearLayout_signature);

        btn_commit = (Button) findViewById(R.id.button_user_commit);

        tv_userName = (TextView) findViewById(R.id.textView_username);
        tv_userName.setText(userInfoSPUtil.getUserName());

        btn_commit.setOnClickListener(this);
        // Must run after all views above are found, because it can call initUserInfo synchronously
        // when the profile arrived in the intent.
        handleIntent();

    }

    private void initEvent() {
        layout_sex.setOnClickListener(this);
        layout_age.setOnClickListener(this);
        layout_married.setOnClickListener(this);
        layout_child.setOnClickListener(this);
        layout_phone.setOnClickListener(this);
        layout_petName.setOnClickListener(this);
        layout_signTrue.setOnClickListener(this);

    }

    /**
     * handle data from intent
     */
    private void handleIntent() {
        // Chooses the data source. With the boolean "update" extra, the commit button is shown,
        // the "phone" extra is kept and the profile is fetched. Otherwise a parcelled "userInfo"
        // extra is shown directly, or fetched if it is absent.
        Intent intent = getIntent();
        isFromRegist = intent.getBooleanExtra("update", false);
        if (isFromRegist) {// 从注册或者找回密码后进入编辑资料信息表示此时不存在个人信息
            showProgressDialog("正在加载个人信息，请稍候……");
            btn_commit.setVisibility(View.VISIBLE);
            phone = intent.getStringExtra("phone");
            getUserInfo();
        } else {
            // Null means the caller passed no profile, so the screen falls back to the network
            // fetch behind a progress dialog.
            userInfo = intent.getParcelableExtra("userInfo");
            if (userInfo != null) {
                initUserInfo(userInfo);
            } else {// 从其他界面获取个人信息数据不完整
                showProgressDialog("正在加载个人信息，请稍候……");
                getUserInfo();
            }
            // Only the non-registration flow hides the commit button and the required-field
            // markers; saving then happens through onBack.
            hideView();
        }

    }

    /**
     * 隐藏部分视图
     */
    private void hideView() {
        btn_commit.setVisibility(View.GONE);
        TextView tv_tagInfo = (TextView) findViewById(R.id.textView_user_info_tag);
        tv_tagInfo.setVisibility(View.GONE);
        TextView tv_noNull3 = (TextView) findViewById(R.id.textView_setting_user_info_noNull3);
        tv_noNull3.setVisibility(View.GONE);

        TextView tv_noNull4 = (TextView) findViewById(R.id.textView_setting_user_info_noNull4);
        tv_noNull4.setVisibility(View.GONE);

    }

    /**
     * 初始化用户信息
     * 
     * @param userInfo
     */
    private void initUserInfo(UserInfoVo userInfo) {
        // Snapshot taken before any edit, so onBack can detect changes by comparing toString()
        // results.
        oldUserInfo = userInfo.toString();
        // 头像
        setUserImage(iv_head, userInfo.getUserImage());
        // 昵称
        tv_petName.setText(userInfo.getNickName());
        // 个性签名
        tv_signTure.setText(userInfo.getSignature());
        // 电话
        tView_phone.setText(userInfo.getBindPhone());
        // The bind label changes only when a phone is present; otherwise it keeps its layout text.
        if (!TextUtils.isEmpty(userInfo.getBindPhone())
                && userInfo.getBindPhone() != null) {
            tView_phone_bind.setText("绑定");
        }
        // 性别
        tView_sex.setText(userInfo.getUserSex());
        // 显示年龄
        String age = userInfo.getBirth();

        // The birth date is also kept in preferences, because the date picker and the validation
        // before upload read it from there rather than from userInfo.
        userInfoSPUtil.setBITYHDAY(age);
        // Birth is expected as yyyy-MM-dd, and each part is reformatted and parsed separately. For
        // example, "1990-05-17" gives year 1990, one-based month 5 and day 17, which feed the age
        // text and the star sign.
        Integer year = Integer.parseInt(DateUtil.strParesToStr(age,
                "yyyy-MM-dd", "yyyy"));
        Integer month = Integer.parseInt(DateUtil.strParesToStr(age,
                "yyyy-MM-dd", "MM"));
        Integer day = Integer.parseInt(DateUtil.strParesToStr(age,
                "yyyy-MM-dd", "dd"));
        String content = DateUtil.reverseDisplayAge(year, month, day) + "  "
                + DateUtil.getConstellation(month, day);
        System.out.println(year + "--" + month + "--" + day + "****" + content);
        tView_age.setText(content);
        // 婚姻
        tView_married.setText(userInfo.getMarryType());
        // 子女
        tView_child.setText(userInfo.getBeartype());
    }

    /**
     * 选择dialog
     * 
     * @param flag
     * @param titleName
     * @param defaultValue
     *            默认选项
     * @param map
     */
    public void showSelectDialog(final int flag, String titleName,
            String defaultValue, Map<Integer, String> map) {

        // A new dialog is built on each call. Its list shows every entry of map, with the row
        // equal to defaultValue checked, and the list height is set from its rows before the
        // dialog is shown.
        mMessageDialog = new MessageDialog_UserInfo(this);

        ListView listView = (ListView) mMessageDialog.getView().findViewById(
                R.id.listview_userinfo_select);
        listView.setAdapter(new SelectorAdatper(this, defaultValue, map));
        SetViewHeight.setListViewHeightBasedOnChildren(listView);

        listView.setFooterDividersEnabled(false);

        mMessageDialog.setTitle(titleName);
        mMessageDialog.show();

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // The tapped row's check is marked just before dismissal. The chosen text is read
                // from the row view, not from map.
                ImageView iView = (ImageView) view
                        .findViewById(R.id.imageView1_userinfo_select_item);
                iView.setSelected(true);
                TextView tView_item = (TextView) view
                        .findViewById(R.id.textView_userinfo_select_item);
                // flag selects the target: 1 is sex, 2 is the age text and birth, 3 is marriage, 4
                // is children, and any other value is the constellation view. userInfo changes
                // only when a profile object exists; until a fetch finishes, picks reach the views
                // only.
                if (flag == 1) {
                    tView_sex.setText(tView_item.getText().toString());
                    if (userInfo != null) userInfo.setUserSex(tView_item.getText().toString());
                } else if (flag == 2) {
                    tView_age.setText(tView_item.getText().toString());
                    if (userInfo != null) userInfo.setBirth(tView_item.getText().toString());
                } else if (flag == 3) {
                    tView_married.setText(tView_item.getText().toString());
                    if (userInfo != null) userInfo.setMarryType(tView_item.getText().toString());
                } else if (flag == 4) {
                    tView_child.setText(tView_item.getText().toString());
                    if (userInfo != null) userInfo.setBeartype(tView_item.getText().toString());
                } else {
                    tView_cons.setText(tView_item.getText().toString());
                }
                mMessageDialog.dismiss();
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        // Called through showDialog(SELECTTIME). The Activity keeps the dialog it creates and
        // reuses it on later calls, so the stored birthday sets the initial date only when the
        // dialog is first built.
        case SELECTTIME:// 选择出生日期
            String date = userInfoSPUtil.getBITYHDAY();

            // Without a stored date containing "-", the picker opens at 1987-01-01.
            if (TextUtils.isEmpty(date) || !date.contains("-")) {
                date = "1987-01-01";
            }

            // split gives the year, month and day strings. The month is reduced by one below
            // because DatePickerDialog takes a zero-based month, so "1990-05-17" opens at index 4
            // (May), day 17.
            String[] dates = date.split("-");

            calendar = Calendar.getInstance();
            dialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                int monthOfYear, int dayOfMonth) {
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            // A date after the current moment is rejected with a toast, and
                            // nothing is stored. Today is accepted because calendar still holds
                            // the earlier time-of-day from when it was created.
                            if (calendar.getTime().getTime() > new Date()
                                    .getTime()) {
                                Toast.makeText(SettingUserInfoActivity.this,
                                        "那个时间是未来，还没到呢!", Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                String startTime = DateUtil.parseToString(
                                        calendar.getTime(), "yyyy-MM-dd");
                                // Stored in preferences for the validation in testing(), and in
                                // userInfo for the values commit() uploads.
                                userInfoSPUtil.setBITYHDAY(startTime);
                                if (userInfo != null) userInfo.setBirth(startTime);
                                // getAge receives Calendar's zero-based month (4 for May), while
                                // getConstellation receives month + 1 (5) together with the picked
                                // day.
                                displayTime = DateUtil
                                        .getAge(calendar.get(Calendar.YEAR),
                                                calendar.get(Calendar.MONTH),
                                                calendar.get(Calendar.DAY_OF_MONTH))
                                        + "   "
                                        + DateUtil.getConstellation(
                                                calendar.get(Calendar.MONTH) + 1,
                                                dayOfMonth);
                                tView_age.setText(displayTime);
                            }
                        }
                    }, Integer.parseInt(dates[0]),
                    Integer.parseInt(dates[1]) - 1, Integer
                            .parseInt(dates[2]));
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // One listener for the avatar panel, the profile rows and the commit button. A row opens a
        // choice dialog, the date picker, or an edit screen whose text comes back through
        // onActivityResult.
        Intent intent = null;
        switch (v.getId()) {

        case R.id.imageButton_moodcontrol_back:
            finish();
            break;

        case R.id.linearLayout_settinguserinfo_headImage:

            // Without a network the panel stays hidden and a toast explains why.
            if (!Network.isNetworkAvailable(this)) {
                Toast.makeText(this, "当前无网络，无法更新头像，请检查您的网络", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            mSlidingDrawer.setVisibility(View.VISIBLE);
            break;
        case R.id.linearLayout_signature:

            // Request codes 5 and 4 are matched in onActivityResult, which writes the returned
            // "content" extra back to the view and to userInfo.
            intent = new Intent(SettingUserInfoActivity.this,
                    SettingEditeUserInfoActivity.class);
            intent.putExtra("title", "个性签名");
            intent.putExtra("content", tv_signTure.getText().toString());
            startActivityForResult(intent, 5);

            break;
        case R.id.linearLayout_petName:

            intent = new Intent(SettingUserInfoActivity.this,
                    SettingEditeUserInfoActivity.class);
            intent.putExtra("title", "昵称");
            intent.putExtra("content", tv_petName.getText().toString());
            startActivityForResult(intent, 4);

            break;

        case R.id.linearLayout_sex:
            showSelectDialog(1, "性别", tView_sex.getText().toString(), map_sex);
            break;
        case R.id.linearLayout_age:
            // Builds or reuses the date picker through onCreateDialog.
            showDialog(SELECTTIME);
            break;
        case R.id.linearLayout_married:
            showSelectDialog(3, "是否结婚", tView_married.getText().toString(),
                    map_married);
            break;
        case R.id.linearLayout_child:
            showSelectDialog(4, "有无子女", tView_child.getText().toString(),
                    map_child);
            break;
        case R.id.button_user_commit:

            // The birth date is validated from preferences, while the upload sends userInfo's own
            // fields. FINISH_AFTER_UPDATE makes success close the screen and makes failure offer
            // the retry dialog.
            String _NickName = tv_petName.getText().toString();
            String _UserSex = tView_sex.getText().toString();
            String _Birth = userInfoSPUtil.getBITYHDAY();
            String _MarryType = tView_married.getText().toString();
            String _Beartype = tView_child.getText().toString();
            String _Signature = tv_signTure.getText().toString();
            if (testing(_NickName, _UserSex, _Birth, _MarryType, _Beartype,
                    _Signature)) {
                showProgressDialog("正在提交，请稍候……");
                commit(FINISH_AFTER_UPDATE, userInfo, "", "");
            }

            break;
        case R.id.button_take_photos:// 拍照
            // The timestamp name is chosen before the camera starts, because onActivityResult
            // rebuilds the same IMAGE_DIR path for request 2 to find the captured file.
            headBitmapName = "" + System.currentTimeMillis();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (SDImageUtil.isSDMounted()) {
                File file = new File(IMAGE_DIR + headBitmapName + ".png");

                // The camera writes into the given file, so its parent folder has to exist first.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(file));

                startActivityForResult(intent, 2);
            } else {
                // A duration of 0 equals Toast.LENGTH_SHORT.
                Toast.makeText(this, "您的SD卡不存在，请检查！", 0).show();
            }
            // The panel is hidden whether or not the camera could be started.
            if (mSlidingDrawer.getVisibility() != View.GONE) {
                mSlidingDrawer.setVisibility(View.GONE);
            }
            break;

        case R.id.button_photo_album:// 相册
            // Request 1 returns the picked image's content Uri, which onActivityResult passes on
            // to the crop step.
            intent = new Intent(Intent.ACTION_PICK, null);

            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");

            startActivityForResult(intent, 1);

            if (mSlidingDrawer.getVisibility() != View.GONE) {
                mSlidingDrawer.setVisibility(View.GONE);
            }
            break;
        case R.id.button_settinguserinfo_closeDrawer:
            if (mSlidingDrawer.getVisibility() != View.GONE) {
                mSlidingDrawer.setVisibility(View.GONE);
            }
            break;

        }
    }

    /**
     * 验证数据合法性
     * 
     * @param _NickName
     * @param _UserSex
     * @param _Birth
     * @param _MarryType
     * @param _Beartype
     * @param _Signature
     * @return
     */
    private boolean testing(String _NickName, String _UserSex, String _Birth,
            String _MarryType, String _Beartype, String _Signature) {

        // Checks run in order and stop at the first failure with a toast: nickname empty, nickname
        // only spaces ("   " becomes "" once spaces are removed), nickname over 20 chars, sex
        // empty, birth empty. Marriage, children and signature are not checked.
        String newName = _NickName;
        boolean isSuccess = false;
        if (TextUtils.isEmpty(_NickName)) {
            Toast.makeText(this, "昵称不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(newName.replace(" ", ""))) {
            Toast.makeText(this, "昵称不能为空格！", Toast.LENGTH_SHORT).show();
        } else if (_NickName.length() > 20) {
            Toast.makeText(this, "昵称长度不能超过20个字符或10个汉字",
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(_UserSex)) {
            Toast.makeText(this, "性别不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(_Birth)) {
            Toast.makeText(this, "出生日期不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 提交
     * 
     * @param endFlag
     * @param userInfo
     * @param _PhotoName
     * @param _ImageBuffer
     */
    private void commit(final int endFlag, final UserInfoVo userInfo,
            final String _PhotoName, final String _ImageBuffer) {

        // 网络不可用
        if (!NetDetector.isNetworkAvailable(this)) {
            // With no network nothing is sent and the progress dialog closes. For the commit flow
            // the retry-or-discard dialog is then posted through the handler.
            Toast.makeText(this, "网络错误，请检查网络！", Toast.LENGTH_SHORT).show();
            cancelProgressDialog();
            if (endFlag == FINISH_AFTER_UPDATE) {
                handler.sendEmptyMessage(ALARM_AFTER_UPDATE);
            }

            return;
        }

        // A missing profile object is reported as VERIFY_FAILED, which opens the same retry
        // dialog; no thread is started.
        if (userInfo == null) {
            handler.sendEmptyMessage(VERIFY_FAILED);
            return;
        }

        // The fields are copied into finals on the calling thread. The worker sends the values as
        // they are now, even if userInfo is changed while the request runs.
        final String _NickName = userInfo.getNickName();
        final String _UserSex = userInfo.getUserSex();
        final String _Birth = userInfo.getBirth();// 显示时间
        final String _MarryType = userInfo.getMarryType();
        final String _Beartype = userInfo.getBeartype();
        final String _Signature = userInfo.getSignature();
        final String _BindPhone = userInfo.getBindPhone();
        new Thread() {

            @Override
            public void run() {
                // A fresh UserBase is made for each upload. The request runs off the UI thread,
                // and only handler messages reach the UI.
                UserBase userBase = new UserBase(SettingUserInfoActivity.this);
                String ret = userBase.saveuerInfo(_NickName, _UserSex, _Birth,
                        _MarryType, _Beartype, _Signature, _BindPhone,
                        _PhotoName, _ImageBuffer, "0");

                // The reply is mapped as follows: empty means timeout; "1" means success; "2"
                // means a nickname failure; anything else means failure. For "2" with an endFlag
                // other than FINISH_AFTER_UPDATE2, code VERIFY_SUCCESS2 (9) has no handler case,
                // so it falls to default and shows the nickname-exists toast.
                if (TextUtils.isEmpty(ret)) {// 请求数据超时
                    handler.sendEmptyMessage(UPLOAD_FAIL_OUTTIME);
                } else if ("1".equals(ret)) {// 成功
                    // On success, the home screen is notified directly from this worker thread.
                    // Message 50 then makes it resume and reload on the UI thread.
                    if (HomeActivity2.getInstance() != null) {// 主界面头像刷新
                        HomeActivity2.getInstance().onUserInfoUpdate();
                        handler.sendEmptyMessage(50);
                    }
                    // Both success messages end in finishThis. VERIFY_SUCCESS also sets
                    // isHeaderChanged first, so the avatar path is returned as the result.
                    if (endFlag == FINISH_AFTER_UPDATE) {// 代表已经点击提交，需要结束当前界面
                        handler.sendEmptyMessage(FINISH_AFTER_UPDATE);
                    } else {
                        handler.sendEmptyMessage(VERIFY_SUCCESS);
                    }

                } else if ("2".equals(ret)) {// 昵称失败
                    if (endFlag == FINISH_AFTER_UPDATE2) {
                        handler.sendEmptyMessage(FINISH_AFTER_UPDATE2);
                        return;
                    }
                    handler.sendEmptyMessage(VERIFY_SUCCESS2);
                } else {// 失败,出现alarmdialog
                    // Only the commit flow gets ALARM_AFTER_UPDATE here. Other flows send
                    // VERIFY_FAILED, which the handler turns into the same retry dialog.
                    if (endFlag == FINISH_AFTER_UPDATE) {
                        handler.sendEmptyMessage(ALARM_AFTER_UPDATE);
                        return;
                    }
                    handler.sendEmptyMessage(VERIFY_FAILED);
                }
            }
        }.start();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 is the album pick, 2 the camera, 3 the crop result, 4 the nickname, 5
        // the signature and 6 the phone. Codes 1 and 2 both lead into startPhotoZoom, whose result
        // comes back as 3.
        switch (requestCode) {

        case 1:
            if (data != null) {
                // The album flow picks its file name here, because none was set when the picker
                // opened; setPicToView later saves under this name.
                headBitmapName = "" + System.currentTimeMillis();
                startPhotoZoom(data.getData());
            }

            break;
        case 2:

            // The path is rebuilt from the headBitmapName set when the camera was launched, and it
            // is used only when the camera reports RESULT_OK.
            File temp = new File(IMAGE_DIR + headBitmapName + ".png");

            if (resultCode == RESULT_OK) {
                startPhotoZoom(Uri.fromFile(temp));
            }
            break;
        case 3:
            // The crop result is checked only for non-null data, not for resultCode. An
            // IOException from saving is printed, and the screen keeps running.
            if (data != null) {
                try {
                    setPicToView(data);
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
            break;
        case 4:// 昵称
            if (data != null) {
                String content = data.getStringExtra("content");
                tv_petName.setText(content);
                if (userInfo != null) userInfo.setNickName(content);
            }
            break;
        case 5:// 个性签名
            if (data != null) {
                String content = data.getStringExtra("content");
                // A null or empty signature is stored as "", so null never reaches the view or
                // userInfo.
                if (TextUtils.isEmpty(content)) {
                    content = "";
                }
                tv_signTure.setText(content);
                if (userInfo != null) userInfo.setSignature(content);
            }
            break;
        case 6:// 电话
            if (data != null) {
                String content = data.getStringExtra("phone");
                tView_phone.setText(content);
                if (userInfo != null) userInfo.setBindPhone(content);
            }
            break;
        }

        // super is called after every case, including request codes not matched above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Launches the crop activity with a 1:1 aspect ratio and a 100 x 100 output returned inline
     * ("return-data"). The result is handled as request code 3 in onActivityResult.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, 3);
    }

    /**
     * Last cropped avatar, kept after setPicToView shows and saves it.
     */
    private Bitmap photo;

    /**
     * Reads the Bitmap from the crop result's "data" extra; with no extras nothing changes.
     * Otherwise it shows the image, records IMAGE_DIR + headBitmapName + ".png" in preferences,
     * saves the bitmap under headBitmapName and marks the avatar as changed.
     */
    private void setPicToView(Intent picdata) throws IOException {
        Bundle extras = picdata.getExtras();

        // 裁剪后返回的头像 Bitmap
        if (extras != null) {
            photo = extras.getParcelable("data");

            iv_head.setImageBitmap(photo);
            userInfoSPUtil.setImageUrl(IMAGE_DIR + headBitmapName + ".png");// 本地地址，即本地头像的路径
            SDImageUtil.saveBitmap(headBitmapName, photo);
            isHeaderChanged = true;
        }
    }

    /**
     * 立即更新信息 主要是头像的更改
     */
    public void update() {
        // Values from the views and preferences are gathered only for validation. The upload
        // itself sends userInfo's fields, plus the name and Base64 content of the avatar file when
        // one was made.
        String _NickName = tv_petName.getText().toString();
        String _UserSex = tView_sex.getText().toString();
        String _Birth = userInfoSPUtil.getBITYHDAY();
        String _MarryType = tView_married.getText().toString();
        String _Beartype = tView_child.getText().toString();
        String _Signature = tv_signTure.getText().toString();
        if (testing(_NickName, _UserSex, _Birth, _MarryType, _Beartype,
                _Signature)) {
            String path = IMAGE_DIR + headBitmapName + ".png";
            String imageName = headBitmapName;
            showProgressDialog("正在提交，请稍候……");
            // path always contains the folder and the extension, so only the name check can pass.
            // A headBitmapName still null, because no photo was taken or picked, sends the profile
            // alone with FINISH_AFTER_UPDATE.
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(imageName)) {// 如果未从本地选择上传头像
                commit(FINISH_AFTER_UPDATE, userInfo, "", "");

                return;
            }
            String tp = "";
            String name = "";
            // 读取本地图片读取为base64编码格式
            try {

                // Reads the whole file in 1024-byte chunks; read returns -1 at end of file, which
                // ends the loop.
                FileInputStream fis = new FileInputStream(new File(path));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024];
                int count = 0;

                while ((count = fis.read(buffer)) >= 0) {
                    baos.write(buffer, 0, count);
                }

                if (fis != null) {
                    fis.close();
                }

                // Base64 of the raw file bytes. The file name sent is the timestamp name plus
                // ".png".
                tp = new String(Base64.encode(baos.toByteArray()));
                name = imageName + ".png";
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
                tp = "";
                name = "";
            }
            // VERIFY_SUCCESS as endFlag means success finishes through the branch that sets
            // isHeaderChanged. A failed reply goes to VERIFY_FAILED's retry dialog, while no
            // network only shows a toast.
            commit(VERIFY_SUCCESS, userInfo, name, tp);
        }

    }

    /**
     * Built on the thread that creates the Activity, so messages from the worker threads are
     * handled on the UI thread. Each message first closes the progress dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            cancelProgressDialog();
            String errorInfo = "";
            switch (msg.what) {
            case SettingUserInfoActivity.VERIFY_FAILED:
                System.out.println("VERIFY_FAILED");

                showAlarmDailog();
                break;
            case SettingUserInfoActivity.VERIFY_SUCCESS:
                System.out.println("VERIFY_SUCCESS");
                // Marks the avatar as changed before finishing, so finishThis puts the image path
                // into the result.
                isHeaderChanged = true;
                finishThis();

                break;
            case SettingUserInfoActivity.UPLOAD_FAIL_OUTTIME:
                Toast.makeText(SettingUserInfoActivity.this, "网络连接超时，请检测网络",
                        Toast.LENGTH_LONG).show();
                break;
            // 上传数据成功
            case SettingUserInfoActivity.UPLOAD_SUCCESS:
                Toast.makeText(SettingUserInfoActivity.this, "提交成功",
                        Toast.LENGTH_LONG).show();
                break;
            // 上传数据失败
            case SettingUserInfoActivity.UPLOAD_FAIL:
                Toast.makeText(SettingUserInfoActivity.this, "提交失败",
                        Toast.LENGTH_LONG).show();
                break;
            case SettingUserInfoActivity.GET_INFO_SUCCESS:
                System.out.println("GET_INFO_SUCCESS");
                // msg.obj is the object the fetch thread already stored in the userInfo field. In
                // the registration flow, the intent's phone is set on it before the views and the
                // change snapshot are built.
                UserInfoVo userInfo = (UserInfoVo) msg.obj;
                if (isFromRegist) {// 如果是从注册或者找回密码界面跳转过来的
                    userInfo.setBindPhone(phone);
                }
                initUserInfo(userInfo);
                break;
            case SettingUserInfoActivity.GET_INFO_FAIL:
                // The server reported no profile ("0"), so the views stay as they are for the user
                // to fill in.
                System.out.println("GET_INFO_FAIL");
                break;
            case SettingUserInfoActivity.FINISH_AFTER_UPDATE:
                System.out.println("FINISH_AFTER_UPDATE");
                finishThis();
                break;
            case SettingUserInfoActivity.ALARM_AFTER_UPDATE:
                System.out.println("ALARM_AFTER_UPDATE");
                showAlarmDailog();
                break;

            case SettingUserInfoActivity.FINISH_AFTER_UPDATE2:
                System.out.println("FINISH_AFTER_UPDATE2");
                finishThis();

                break;
            case 50:
                System.out.println("CASE50");
                // Refreshes the home screen on the UI thread, after its onUserInfoUpdate was
                // called from the upload thread.
                HomeActivity2.getInstance().onResume();
                HomeActivity2.getInstance().getDate();
                break;
            default:
                // Reached by VERIFY_SUCCESS2 (9) and any other unlisted code; each one shows the
                // nickname-exists message.
                errorInfo = "用户昵称存在，修改失败！";
                Toast.makeText(SettingUserInfoActivity.this, errorInfo,
                        Toast.LENGTH_SHORT).show();
                System.out.println("DEFAULT");
                break;
            }
        }
    };

    /**
     * 更新失败 放弃更新alarmdialog
     */
    private void showAlarmDailog() {
        // Retry dialog for failed saves. Retry sends userInfo again with FINISH_AFTER_UPDATE and
        // no avatar data. Discard calls finish() directly in the registration flow, so
        // MainActivity is not started, and goes through finishThis otherwise.
        final MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessage("修改信息提交失败了，你打算……");
        messageDialog.setOkButtonInfo("再次提交");
        messageDialog.setCancelButtonInfo("放弃修改");
        messageDialog.getOkButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
                showProgressDialog("正在提交，请稍候……");
                commit(FINISH_AFTER_UPDATE, userInfo, "", "");
            }
        });
        messageDialog.getCancelButton().setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                        if (isFromRegist) {

                            finish();
                        } else {
                            finishThis();
                        }

                    }
                });
        messageDialog.setTitle("提示");
        messageDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the avatar panel if it is open. Otherwise it goes through onBack,
        // which may upload before closing instead of finishing at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (mSlidingDrawer.getVisibility() != View.GONE) {
                mSlidingDrawer.setVisibility(View.GONE);
                return true;
            }

            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reuses one dialog; if it is already showing, only the message changes, so repeated calls do
     * not stack dialogs.
     */
    public void showProgressDialog(String message) {
        if (pd == null) {
            pd = new ProgressDialog(this);
        }

        pd.setMessage(message);
        if (!pd.isShowing()) {
            pd.show();
        }
    }

    public void cancelProgressDialog() {
        // pd is cleared only when it was showing, so the next showProgressDialog builds a new one.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
    }

    /**
     * Descrip:获取个人信息
     * */
    public void getUserInfo() {
        // Without a network the progress dialog closes and nothing is fetched.
        if (!NetDetector.isNetworkAvailable(this)) {
            cancelProgressDialog();
            Toast.makeText(this, "当前无网络,请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mUserBase == null) {
            mUserBase = new UserBase(this);
        }
        new Thread() {
            @Override
            public void run() {
                // Blocking fetch on a worker thread. An empty reply counts as a timeout and "0" as
                // no profile. Otherwise the first parsed UserInfoVo is stored and sent to the
                // handler as GET_INFO_SUCCESS.
                String result = mUserBase
                        .getUserInfo(SettingUserInfoActivity.this);
                if (TextUtils.isEmpty(result)) {
                    handler.sendEmptyMessage(UPLOAD_FAIL_OUTTIME);
                } else {
                    if ("0".equals(result)) {// 当前用户没有个人信息的情况
                        handler.sendEmptyMessage(GET_INFO_FAIL);
                    } else {
                        // userInfo is written from this worker thread, while the UI thread reads
                        // it in click handlers and in onBack.
                        userInfo = (UserInfoVo) UserBase.getUserInfoVoFromJson(result).get(0);
                        Log.e("userInfo", userInfo.toString());
                        if (userInfo != null) {
                            Message msg = new Message();
                            msg.obj = userInfo;
                            msg.what = GET_INFO_SUCCESS;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        }.start();
    }

    private void setUserImage(ImageView imageView, String imageUrl) {

        if (defaultBitmap == null) {
            defaultBitmap = HandleBitmap.getBitmap(SettingUserInfoActivity.this,
                    R.drawable.feel_user_default_head);
        }

        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageBitmap(defaultBitmap);
        } else if (imageUrl.contains("http://")) {

            if (asyn == null) {
                asyn = new AsynImageLoader(new Handler(), defaultBitmap);
            }
            asyn.loadBitmap(imageView, imageUrl);
        } else if (imageUrl.contains(IMAGE_DIR)) {
            imageView.setImageBitmap(HandleBitmap.getBitmap(imageUrl));
        }

    }

    /**
     * 返回时判断是否有新数据存在
     */
    private void onBack() {
        // The registration flow and a changed avatar always upload through update(). Otherwise the
        // screen closes directly only when the snapshot is non-empty and equals the current
        // userInfo text, as after leaving without edits; every other case uploads.
        if (isFromRegist) {
            update();
        } else if (isHeaderChanged) {
            update();
        } else if (!TextUtils.isEmpty(oldUserInfo)
                && oldUserInfo.equals(userInfo.toString())) {
            finish();
        } else {
            // 信息有改动
            update();
        }

    }

    /**
     * 结束当前界面
     */
    private void finishThis() {
        // In the registration flow MainActivity is started before closing. With a changed avatar,
        // the result carries "headerImagePath", built from headBitmapName, with RESULT_OK.
        if (isFromRegist) {
            Intent intent = new Intent(SettingUserInfoActivity.this,
                    MainActivity.class);
            startActivity(intent);

        }
        if (isHeaderChanged) {// 图像发生更改

            Intent intent = new Intent(this, SettingActivity.class);
            intent.putExtra("headerImagePath", IMAGE_DIR + headBitmapName
                    + ".png");
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Adapter for the choice dialog, with one row per map entry. Row text comes from
     * map.get(position), and the check is marked when that text equals the default value.
     */
    class SelectorAdatper extends BaseAdapter {
        Context context;
        Map<Integer, String> map;
        String defalultVlue;

        public SelectorAdatper(Context context, String defaultVlaue,
                Map<Integer, String> map) {
            this.context = context;
            this.map = map;
            this.defalultVlue = defaultVlaue;
        }

        @Override
        public int getCount() {
            return map.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(context)
                        .inflate(
                                R.layout.test_listview_userinfo_select_item,
                                null);
            }

            TextView tView_item = (TextView) convertView
                    .findViewById(R.id.textView_userinfo_select_item);

            ImageView imageView_item = (ImageView) convertView
                    .findViewById(R.id.imageView1_userinfo_select_item);
            // The check is set explicitly both ways, so a row view reused through convertView does
            // not keep an old selection.
            if (map.get(position).equals(defalultVlue)) {
                imageView_item.setSelected(true);
            } else {
                imageView_item.setSelected(false);
            }

            tView_item.setText(map.get(position));
            return convertView;
        }
    }
}
