package com.tencent.msdk.api;

import android.util.Log;

import com.tencent.msdk.consts.EPlatform;

/**
 * Stand-in for the platform SDK's sign-in (a sign-in service, not rebuilt here): it logs the call.
 */
public class WGPlatform {
    public static void WGLogin(EPlatform platform) {
        Log.i("WGPlatform", "WGLogin: " + platform);
    }
}
