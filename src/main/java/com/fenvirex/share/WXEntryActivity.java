/*
 * Receives the SDK's share callback by extending its Weixin share activity; handleIntent simply
 * defers to the parent.
 */
package com.fenvirex.share;

import com.baidu.cloudsdk.social.share.handler.WeixinShareActivity;

/**
 * 微信分享回调类
 */
public class WXEntryActivity extends WeixinShareActivity {

    @Override
    protected boolean handleIntent() {
        return super.handleIntent();
    }
}
