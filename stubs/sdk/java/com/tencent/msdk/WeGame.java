package com.tencent.msdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.eQQScene;
import com.tencent.msdk.api.eWechatScene;

/**
 * Stand-in for the platform SDK's share entry (share and sign-in services, not rebuilt here):
 * each call logs what it was given, nothing more.
 */
public class WeGame {
    private static final String TAG = "WeGame";
    private static WeGame mInstance = null;

    public static synchronized WeGame getInstance() {
        if (mInstance == null) {
            mInstance = new WeGame();
        }
        return mInstance;
    }

    public void Initialized(Activity activity, MsdkBaseInfo info) {
        Log.i(TAG, "Initialized: qqAppId=" + info.qqAppId + ", wxAppId=" + info.wxAppId);
    }

    /**
     * The reply WeChat hands to its callback activity.
     */
    public void handleCallback(Intent intent) {
        Log.i(TAG, "handleCallback: " + intent.getExtras());
    }

    public void WGSendToWeixinWithUrl(int scene, String title, String desc, String url,
            String mediaTagName, byte[] thumbData, int thumbDataLen) {
        Log.i(TAG, "WGSendToWeixinWithUrl: scene=" + scene + ", title=" + title + ", url=" + url + ", thumbDataLen=" + thumbDataLen);
    }

    public void WGSendToWeixin(String title, String desc, String mediaTagName, byte[] thumbData,
            int thumbDataLen, String messageExt) {
        Log.i(TAG, "WGSendToWeixin: title=" + title + ", desc=" + desc + ", thumbDataLen=" + thumbDataLen);
    }

    public void WGSendToWeixinWithPhoto(int scene, String mediaTagName, byte[] imgData, int imgDataLen) {
        Log.i(TAG, "WGSendToWeixinWithPhoto: scene=" + scene + ", imgDataLen=" + imgDataLen);
    }

    public void WGSendToWeixinWithPhoto(int scene, String mediaTagName, byte[] imgData,
            int imgDataLen, String messageExt, String mediaAction) {
        Log.i(TAG, "WGSendToWeixinWithPhoto: scene=" + scene + ", imgDataLen=" + imgDataLen + ", mediaAction=" + mediaAction);
    }

    public void WGSendToWeixinWithMusic(eWechatScene scene, String title, String desc,
            String musicUrl, String musicDataUrl, String mediaTagName, byte[] imgData,
            int imgDataLen, String messageExt, String mediaAction) {
        Log.i(TAG, "WGSendToWeixinWithMusic: scene=" + scene + ", title=" + title + ", musicUrl=" + musicUrl);
    }

    public void WGSendToQQWithMusic(eQQScene scene, String title, String desc, String musicUrl,
            String musicDataUrl, String imgUrl) {
        Log.i(TAG, "WGSendToQQWithMusic: scene=" + scene + ", title=" + title + ", musicUrl=" + musicUrl);
    }

    public void WGSendToQQ(int scene, String title, String desc, String url, String imgUrl, int imgUrlLen) {
        Log.i(TAG, "WGSendToQQ: scene=" + scene + ", title=" + title + ", url=" + url);
    }

    public void WGSendToQQWithPhoto(int scene, String imgFilePath) {
        Log.i(TAG, "WGSendToQQWithPhoto: scene=" + scene + ", imgFilePath=" + imgFilePath);
    }
}
