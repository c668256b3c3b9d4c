/*
 * Maps home-page feature slots and server feature IDs to the activity classes that open them and
 * to their display titles. PageClasses and PageName are parallel sixteen-entry arrays indexed by
 * slot, and id2Activity turns a numeric ID string into a class.
 */
package com.fenvirex.util;

import com.fenvirex.ui.ConstellationDetailActivity;
import com.fenvirex.ui.HomeActivity2;
import com.fenvirex.ui.MessageActivity;
import com.fenvirex.ui.MusicActivity;
import com.fenvirex.ui.audio.PsyDebugMainActivity;
import com.fenvirex.ui.consult.NewConsultDetailActivity;
import com.fenvirex.ui.information.InfoMainActivity;
import com.fenvirex.ui.mood.MoodMainActivity;
import com.fenvirex.ui.test.TestMainActivity;
import com.fenvirex.ui.video.VideoMainActivity;
import com.fenvirex.ui.yonkoma.PsychologyMainActivity;

/**
 * Slots 8 to 14 have no page of their own, so PageClasses points them at HomeActivity2 and
 * PageName gives them empty titles; slot 15 is messages.
 */
public class HomePageListViewUtils {
    //用来进行页面的跳转
    public static Class[] PageClasses = {
            HomeActivity2.class,             //首页
            TestMainActivity.class,          //专业测评
            MoodMainActivity.class,          //心迹晒场
            InfoMainActivity.class,          //掌阅精选
            NewConsultDetailActivity.class,  //咨询问答
            MusicActivity.class,             //聆听心灵
            TestMainActivity.class,          //趣味测评
            ConstellationDetailActivity.class, //每日星座运势详情Activity
            HomeActivity2.class,
            HomeActivity2.class,
            HomeActivity2.class,
            HomeActivity2.class,
            HomeActivity2.class,
            HomeActivity2.class,
            HomeActivity2.class,
            MessageActivity.class   //消息

    };
    //用来将从服务器上获取到的功能页的id转换成对应的class
    public static Class id2Activity(String id) {
        Class activity = null;
        // parseInt throws NumberFormatException for a null or non-numeric ID, so callers must pass
        // digits.
        switch (Integer.parseInt(id)) {
            // IDs 16 to 22 give the same class as PageClasses at ID minus 15, e.g. 20 gives index
            // 5, MusicActivity; 23 gives MessageActivity, which sits at index 15, and 32 to 34
            // reach pages that are not in the arrays.
            case 16:
                activity = TestMainActivity.class;
                break;
            case 17:
                activity = MoodMainActivity.class;
                break;
            case 18:
                activity = InfoMainActivity.class;
                break;
            case 19:
                activity = NewConsultDetailActivity.class;
                break;
            case 20:
                activity = MusicActivity.class;
                break;
            case 21:
                activity = TestMainActivity.class;
                break;
            case 22:
                activity = ConstellationDetailActivity.class;
                break;
            case 23:
                activity = MessageActivity.class;
                break;
            case 32:
                activity = VideoMainActivity.class;
                break;
            case 33:
                activity = PsyDebugMainActivity.class;
                break;
            case 34:
                activity = PsychologyMainActivity.class;
                break;
            // Any other ID returns null, so callers must check before starting an activity.
            default:
                break;
        }
        return activity;
    }
    /**
     * Slot 0 has an empty title although PageClasses holds HomeActivity2 there.
     */
    public static String[] PageName = {
            "",
            "专业测评",             //专业测评
            "心迹晒场",          //心迹晒场
            "掌阅精选",          //掌阅精选
            "咨询问答",  //咨询问答
            "聆听心灵",             //聆听心灵
            "趣味测评",          //趣味测评
            "每日星座运势", //每日星座运势
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "消息"
    };
}
