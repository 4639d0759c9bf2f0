package com.pay.api;

import android.util.Log;

import com.pay.http.IAPHttpAnsObserver;
import com.pay.network.modle.APMpAns;

/**
 * Stand-in for the pay SDK's game service (a billing service, not rebuilt here): each view logs
 * what it was given and answers its delegate that nothing was paid; LaunchMp answers its observer
 * with an error.
 */
public class APPayGameService {
    private static final String TAG = "APPayGameService";
    private static IAPPayGameServiceCallBack delegate = null;

    public static void SetDelegate(IAPPayGameServiceCallBack callBack) {
        delegate = callBack;
    }

    private static void answer(String method, String userId, String zoneId, String value, int resId) {
        Log.i(TAG, method + ": userId=" + userId + ", zoneId=" + zoneId + ", value=" + value + ", resId=" + resId);
        if (delegate != null) {
            delegate.PayGameServiceCallBack(APPayResponseInfo.unpaid(method));
        }
    }

    public static void LaunchSaveCurrencyView(String userId, String userKey, String sessionId,
            String sessionType, String zoneId, String pf, String pfKey, String acctType,
            String saveValue, boolean isCanChange, int resId) {
        answer("LaunchSaveCurrencyView", userId, zoneId, saveValue, resId);
    }

    public static void LaunchSaveCurrencyView(String userId, String userKey, String sessionId,
            String sessionType, String zoneId, String pf, String pfKey, String acctType, int resId) {
        answer("LaunchSaveCurrencyView", userId, zoneId, null, resId);
    }

    public static void LaunchSaveGoodsView(String userId, String userKey, String sessionId,
            String sessionType, String zoneId, String pf, String pfKey, String tokenUrl, int resId) {
        answer("LaunchSaveGoodsView", userId, zoneId, tokenUrl, resId);
    }

    public static void LaunchMPSaveCurrencyView(String userId, String userKey, String sessionId,
            String sessionType, String zoneId, String pf, String pfKey, String acctType,
            String saveValue, int resId, String payChannel, String discountType,
            String discountUrl, String extras) {
        answer("LaunchMPSaveCurrencyView", userId, zoneId, saveValue, resId);
    }

    public static void LaunchMPSaveGoodsView(String userId, String userKey, String sessionId,
            String sessionType, String zoneId, String pf, String pfKey, String tokenUrl, int resId,
            String payChannel, String discountType, String discountUrl, String extras) {
        answer("LaunchMPSaveGoodsView", userId, zoneId, tokenUrl, resId);
    }

    public static void LaunchMp(String userId, String userKey, String sessionId,
            String sessionType, String zoneId, String pf, String pfKey, IAPHttpAnsObserver observer) {
        Log.i(TAG, "LaunchMp: userId=" + userId + ", zoneId=" + zoneId);
        observer.onError(new APMpAns(-1));
    }
}
