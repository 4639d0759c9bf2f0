package com.pay.api;

import android.util.Log;

/**
 * Stand-in for the pay SDK's open service (a billing service, not rebuilt here): each view logs
 * what it was given and answers its delegate that nothing was paid.
 */
public class APPayOpenService {
    private static final String TAG = "APPayOpenService";
    private static IAPPayOpenServiceCallBack delegate = null;

    public static void SetDelegate(IAPPayOpenServiceCallBack callBack) {
        delegate = callBack;
    }

    public static void LaunchOpenServiceView(String userId, String userKey, String sessionId,
            String sessionType, String pf, String pfKey, String serviceCode, String serviceName,
            int resId, String openMonth, boolean isCanChange, String remark) {
        LaunchOpenServiceView(userId, userKey, sessionId, sessionType, pf, pfKey, serviceCode,
                serviceName, resId, remark);
    }

    public static void LaunchOpenServiceView(String userId, String userKey, String sessionId,
            String sessionType, String pf, String pfKey, String serviceCode, String serviceName,
            int resId, String remark) {
        Log.i(TAG, "LaunchOpenServiceView: userId=" + userId + ", serviceCode=" + serviceCode + ", resId=" + resId);
        if (delegate != null) {
            delegate.PayOpenServiceCallBack(APPayResponseInfo.unpaid("LaunchOpenServiceView"));
        }
    }
}
