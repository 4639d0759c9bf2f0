/*
 * Robolectric runs each @Implementation method here in place of PayHelper's same-signature method,
 * so callbacks only write a log line.
 */
package com.tencent.host;

import android.util.Log;

import com.pay.api.APPayResponseInfo;
import com.pay.network.modle.APMpAns;
import com.tencent.pao.pay.PayHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native side of PayHelper: it logs each callback under tag GameNative.
 */
@Implements(PayHelper.class)
public class ShadowPayHelperNative {
    public static final String TAG = "GameNative";

    @Implementation
    protected void nativePayGameServiceCallBack(APPayResponseInfo info) {
        Log.i(TAG, "nativePayGameServiceCallBack: resultCode=" + info.resultCode + ", resultMsg=" + info.resultMsg);
    }

    @Implementation
    protected void nativePayGameNeedLogin() {
        Log.i(TAG, "nativePayGameNeedLogin");
    }

    @Implementation
    protected void nativeMpGetFailed(int code) {
        Log.i(TAG, "nativeMpGetFailed: " + code);
    }

    @Implementation
    protected void nativeMpGetSuccess(APMpAns mpAns) {
        Log.i(TAG, "nativeMpGetSuccess: " + mpAns.getResultCode());
    }
}
