/*
 * Thin wrappers over Android's log, display metrics and connectivity service; each call reads the
 * Context it is given, and none keeps state between calls.
 */
package com.tencent.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Logging, screen and network helpers shared by the add-in.
 */
public class Util {
  private static final String TAG = "Util";

  public static void log(String tag, String msg) {
    Log.i(tag, msg);
  }

  public static void logErr(String tag, String msg) {
    Log.e(tag, msg);
  }

  /**
   * Called as the add-in starts; the helpers here need nothing of it kept.
   */
  public static void initialize(Context context, String hallPackageName) {
    log(TAG, "initialize: " + context.getPackageName() + ", hall " + hallPackageName);
  }

  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  public static int getScreenHeight(Context context) {
    return context.getResources().getDisplayMetrics().heightPixels;
  }

  public static boolean isWifiAvailable(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    // A device with no Wi-Fi interface gives null info, which reads as not available.
    return info != null && info.isConnected();
  }

  public static int dip2px(Context context, int dip) {
    // Adding 0.5 before the int cast rounds to nearest: 3 dip at density 1.5 gives 4.5 + 0.5 = 5
    // px.
    return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
  }
}
