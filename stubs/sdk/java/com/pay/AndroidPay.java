package com.pay;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the pay SDK's setup class (a billing service, not rebuilt here): it keeps what the
 * game sets, for the add-in to hand on to the phone.
 */
public class AndroidPay {
    private static final String TAG = "AndroidPay";
    private static String offerId = null;
    private static String env = null;

    public static void Initialize(Context context) {
        Log.i(TAG, "Initialize");
    }

    public static void setOfferId(String id) {
        offerId = id;
    }

    public static String getOfferId() {
        return offerId;
    }

    public static void setEnv(String environment) {
        env = environment;
    }

    public static String getEnv() {
        return env;
    }

    public static void setLogEnable(boolean enable) {
        Log.i(TAG, "setLogEnable: " + enable);
    }
}
