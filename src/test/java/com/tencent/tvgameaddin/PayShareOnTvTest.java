/*
 * Checks that pay and share calls made through the wrapper classes reach the hall on types 1000
 * and 1010, and that answers relayed back on 1001 and 1011 reach the registered delegate or
 * observer. Outgoing messages are framed with encode type 1 and decoded through the base class
 * helpers. A waiting dialog stays up from the call until an answer naming a handled method
 * arrives.
 */
package com.tencent.tvgameaddin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pay.AndroidPay;
import com.pay.api.APPayResponseInfo;
import com.pay.api.IAPPayGameServiceCallBack;
import com.pay.api.IAPPayOpenServiceCallBack;
import com.tencent.common.protocol.HallCodec;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.eQQScene;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.pao.R;
import com.tencent.tvgameaddin.msdk.WGPlatformWrapper;
import com.tencent.tvgameaddin.pay.APPayGameServiceWrapper;
import com.tencent.tvgameaddin.pay.APPayOpenServiceWrapper;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayShareOnTvTest extends AddinTestBase {

    /** The phone answers encrypted, as pay and share messages travel. */
    private void respond(int type, String json) throws Exception {
        // Relays with encode type 1, matching how the outgoing pay and share messages were framed,
        // then drains the main looper so that the callbacks have run.
        host.hall.relay(type, (byte) 1, HallCodec.frame((byte) 1, json, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> methods(int type) {
        List<String> list = new ArrayList<>();
        for (JSONObject m : sent(type)) {
            // Reads the methodName of each message of one type, so the order of calls can be
            // compared.
            list.add(m.optString("methodName"));
        }
        return list;
    }

    @Test
    public void payIsInitialisedPackedWithTheIconAndAnsweredToTheRightDelegate() throws Exception {
        startOnTv();
        // Offer id and env are set before the first pay call because they travel in the Initialize
        // message sent ahead of the launch.
        AndroidPay.setOfferId("offer-1");
        AndroidPay.setEnv("test");
        List<String> answers = new ArrayList<>();
        APPayGameServiceWrapper.SetDelegate(new IAPPayGameServiceCallBack() {
            public void PayGameServiceCallBack(APPayResponseInfo info) {
                answers.add("game " + info.resultCode + " " + info.resultMsg + " " + info.realSaveNum + " " + info.extendInfo);
            }

            public void PayGameNeedLogin() {
                answers.add("game login");
            }
        });
        APPayOpenServiceWrapper.SetDelegate(new IAPPayOpenServiceCallBack() {
            public void PayOpenServiceCallBack(APPayResponseInfo info) {
                answers.add("open " + info.resultCode);
            }

            public void PayOpenServiceNeedLogin() {
                answers.add("open login");
            }
        });
        APPayGameServiceWrapper.LaunchSaveCurrencyView("user", "key", "sid", "stype", "1", "pf",
                "pfKey", "common", "60", true, R.drawable.money_icon);

        // The single launch produced two messages, Initialize then LaunchSaveCurrencyView; the
        // second carries the icon as binary data beginning with the PNG signature.
        assertEquals(Arrays.asList("Initialize", "LaunchSaveCurrencyView"), methods(1000));
        assertEquals("offer-1", sent(1000).get(0).getString("offerId"));
        assertEquals("test", sent(1000).get(0).getString("env"));
        assertEquals("60", sent(1000).get(1).getString("saveValue"));
        byte[] icon = HallCodec.bytes((byte) 1, host.hall.received(1000).get(1).data);
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(icon, 4));
        assertEquals("请在手机上完成支付", dialogMessage());

        // A matching answer closes the waiting dialog. methodName matches regardless of case,
        // needLogin selects the login callback, the open-service method goes to the open delegate,
        // and LaunchSaveGoodsView reaches neither delegate.
        respond(1001, "{\"errCode\":0,\"msg\":\"paid\",\"methodName\":\"LaunchSaveCurrencyView\",\"saveNum\":60,\"extendInfo\":\"x\"}");
        assertNull(dialogMessage());
        respond(1001, "{\"errCode\":0,\"methodName\":\"launchsavecurrencyview\",\"needLogin\":true}");
        respond(1001, "{\"errCode\":2,\"msg\":\"cancel\",\"methodName\":\"LaunchOpenServiceView\"}");
        respond(1001, "{\"errCode\":0,\"methodName\":\"LaunchSaveGoodsView\"}");
        assertEquals(Arrays.asList("game 0 paid 60 x", "game login", "open 2"), answers);
    }

    @Test
    public void shareIsInitialisedOnceAndAnsweredToTheObserver() throws Exception {
        startOnTv();
        MsdkBaseInfo info = new MsdkBaseInfo();
        info.qqAppId = "qq-1";
        info.wxAppId = "wx-1";
        // The Initialized message is sent once, ahead of the three share calls, and carries the
        // app ids from the base info.
        WGPlatformWrapper.Initialized(game, info);
        List<String> notified = new ArrayList<>();
        WGPlatformWrapper.WGSetObserver(new WGPlatformWrapper.WGPlatformWrapperObserver() {
            public void OnShareNotify(ShareRet ret) {
                notified.add(ret.desc + " " + ret.flag + " " + ret.platform + " " + ret.extInfo);
            }
        });
        WGPlatformWrapper.WGSendToQQ(eQQScene.QQScene_QZone, "title", "desc", "summary", "https://game.example", 0);
        WGPlatformWrapper.WGSendToQQWithPhoto(1, "/sdcard/shot.png");
        // The byte array travels as the binary part of the fourth message, outside its JSON
        // fields.
        WGPlatformWrapper.WGSendToWeixin("title", "desc", "tag", new byte[] {1, 2}, 2, "ext");
        assertEquals(Arrays.asList("Initialized", "WGSendToQQ", "WGSendToQQWithPhoto", "WGSendToWeixin"), methods(1010));
        assertEquals("qq-1", sent(1010).get(0).getString("qqAppId"));
        assertEquals(eQQScene.QQScene_QZone.val(), sent(1010).get(1).getInt("scene"));
        assertArrayEquals(new byte[] {1, 2}, HallCodec.bytes((byte) 1, host.hall.received(1010).get(3).data));
        assertEquals("desc", sent(1010).get(3).getString("desc"));
        assertEquals("请在手机上完成分享", dialogMessage());

        // Login opens the hall's ingress activity.
        WGPlatformWrapper.WGLogin(EPlatform.ePlatform_QQ);
        assertEquals("com.tencent.tvgamehall.hall.showGameIngressActivity",
                shadowOf(game).getNextStartedActivity().getAction());

        // The answer is routed by methodName, closes the waiting dialog, and reports desc, flag,
        // platform and extInfo; an answer without methodName notifies nobody.
        respond(1011, "{\"methodName\":\"WGSendToQQ\",\"desc\":\"done\",\"flag\":0,\"platform\":2,\"extInfo\":\"e\"}");
        assertNull(dialogMessage());
        respond(1011, "{\"desc\":\"no method\"}");
        assertEquals(Arrays.asList("done 0 2 e"), notified);
    }
}
