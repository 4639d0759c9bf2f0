package com.tencent.tvgameaddin.pay;

import com.pay.AndroidPay;
import com.tencent.common.util.Util;
import com.tencent.tvgameaddin.TvGameAddin;
import com.tencent.tvgameaddin.comm.DataPackage;

/**
 * Pay SDK setup: checks that the game carries the pay SDK, and hands the phone the offer id and
 * environment that the game gave AndroidPay.
 */
public class AndroidPayWrapper {
    private static final String TAG = AndroidPayWrapper.class.getSimpleName();
    private static final String ANDROID_PAY_CLASS = "com.pay.AndroidPay";

    /**
     * Throws when the game was built without the pay SDK.
     */
    public static void onTvGameAddinInitComplete() throws ClassNotFoundException {
        Class.forName(ANDROID_PAY_CLASS);
        Util.log(TAG, "onTvGameAddinInitComplete: isTv=" + TvGameAddin.getInstance().needLaunchSDK());
    }

    public static void performPayInitAtTv() {
        Util.log(TAG, "performPayInitAtTv: offerId=" + AndroidPay.getOfferId() + ", env=" + AndroidPay.getEnv());
        TvGameAddin.getInstance().sendData(
                DataPackage.packPayProtocol_Initialize(AndroidPay.getOfferId(), AndroidPay.getEnv(), null));
    }
}
