package com.tencent.msdk.weixin;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.msdk.WeGame;

/**
 * Stand-in for the platform SDK's WeChat callback activity: it hands WeChat's reply to the SDK
 * and closes.
 */
public class BaseWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeGame.getInstance().handleCallback(getIntent());
        finish();
    }
}
