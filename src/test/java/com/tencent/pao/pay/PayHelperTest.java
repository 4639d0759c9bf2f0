/*
 * Drives PayHelper's static entry points under Robolectric and checks every effect through log
 * lines captured per tag. It covers repeated initialisation, launch calls reaching the payment
 * service, answers routed back to native callbacks, and hide stopping further launches. The steps
 * share one test because logs accumulate, so each assertion depends on the calls made before it.
 */
package com.tencent.pao.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pay.AndroidPay;
import com.pay.network.modle.APMpAns;
import com.tencent.pao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayHelperTest {

    /**
     * Collects the message text of each log entry under one tag, in recorded order, so that a
     * whole sequence can be compared as a single list string.
     */
    private static List<String> logs(String tag) {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            list.add(item.msg);
        }
        return list;
    }

    @Test
    public void nativeSideSetsUpOnceLaunchesWithTheIconAndHearsResults() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayHelper.hide();
        PayHelper.Initilize(activity, "app-1");
        // Two initialisations log Initialize only once, yet the later app id is the one AndroidPay
        // reports as offer id after the first launch.
        PayHelper.Initilize(activity, "app-2");
        assertEquals(1, logs("AndroidPay").stream().filter(m -> m.equals("Initialize")).count());

        PayHelper.launchView(1, "user", "key", "pf", "pfKey", "10");
        assertEquals("app-2", AndroidPay.getOfferId());
        PayHelper.launchMp(2, "user", "key", "pf", "pfKey");
        PayHelper.launchMPSaveCurrencyView(2, "user", "key", "pf", "pfKey", "offer", "", "", "5", "");
        // launchMp's entry carries no resId, while both save-currency launches carry the money
        // icon resource; every call reports zoneId=1.
        assertEquals("[LaunchSaveCurrencyView: userId=user, zoneId=1, value=null, resId=" + R.drawable.money_icon
                + ", LaunchMp: userId=user, zoneId=1, LaunchMPSaveCurrencyView: userId=user, zoneId=1, value=5, resId="
                + R.drawable.money_icon + "]", logs("APPayGameService").toString());

        // The three answers produce six native callbacks in exactly this order, and each pay
        // callback names the launch method it answers.
        PayHelper.GetHelper().onFinish(new APMpAns(0));
        PayHelper.GetHelper().onFinish(new APMpAns(3));
        PayHelper.GetHelper().onStop(new APMpAns(0));
        assertEquals("[nativePayGameServiceCallBack: resultCode=-1, resultMsg=LaunchSaveCurrencyView: not paid, "
                + "nativeMpGetFailed: -2, "
                + "nativePayGameServiceCallBack: resultCode=-1, resultMsg=LaunchMPSaveCurrencyView: not paid, "
                + "nativeMpGetSuccess: 0, nativeMpGetFailed: -2, nativeMpGetFailed: -1]", logs("GameNative").toString());

        // After hide, a further launch adds nothing, so the service log stays at the three entries
        // above.
        PayHelper.hide();
        PayHelper.launchView(1, "user", "key", "pf", "pfKey", "10");
        assertEquals(3, logs("APPayGameService").size());
    }
}
