/*
 * Runs the add-in inside a Robolectric game activity with no hall package installed and no screen
 * qualifiers set, and checks that it falls back to plain phone behaviour. Before each test the
 * game is started through GameHost, which marks the app's own package as the top task. The test
 * then waits until the newest WGPlatformWrapper log line is onTvGameAddinInitComplete. After each
 * test the add-in singleton is quit. Every check reads the Android log through ShadowLog or
 * Robolectric's records of bound services and started activities.
 */
package com.tencent.tvgameaddin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.pay.api.APPayResponseInfo;
import com.pay.api.IAPPayGameServiceCallBack;
import com.pay.api.IAPPayOpenServiceCallBack;
import com.tencent.host.ExampleGameActivity;
import com.tencent.host.GameHost;
import com.tencent.msdk.api.eQQScene;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.pao.R;
import com.tencent.tvgameaddin.msdk.WGPlatformWrapper;
import com.tencent.tvgameaddin.pay.APPayGameServiceWrapper;
import com.tencent.tvgameaddin.pay.APPayOpenServiceWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** A phone-size screen with no hall: the add-in stays out of the way. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSizeTest {
    private ExampleGameActivity game;

    /**
     * Gives the empty string when the tag has no entries, so the equals and startsWith checks fail
     * as assertions rather than with an index error.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    @Before
    public void startGame() {
        game = new GameHost().startGame(new Intent());
        // waitFor runs the queued main-thread tasks and polls every 10 ms, failing after 5
        // seconds. Each test therefore begins only once this is the latest message under the tag.
        GameHost.waitFor("the wrappers told", () -> lastLog("WGPlatformWrapper").equals("onTvGameAddinInitComplete"));
    }

    @After
    public void quitAddin() {
        TvGameAddin.getInstance().quit();
    }

    @Test
    public void noHallOnAPhoneTellsTheWrappersAndBindsNothing() {
        assertTrue(lastLog("AndroidPayWrapper").startsWith("onTvGameAddinInitComplete"));
        // With no hall package present, the add-in must not have bound any service connection on
        // the application.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        // No activity was started from the game during setup, so neither a hall nor a browser was
        // opened.
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void wholePackageDownloadOpensTheBrowser() {
        TvGameAddin.getInstance().downloadWholePackage("http://game.example/whole.apk");
        // getNextStartedActivity gives the first activity started and not yet taken, which must be
        // the view intent carrying the URL as its data.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://game.example/whole.apk"), intent.getData());
    }

    @Test
    public void payGoesToThePaySdkWhichAnswersUnpaid() {
        List<String> answers = new ArrayList<>();
        // Each delegate records only its kind and result code, so the expected string fixes both
        // the order of the answers and their codes.
        APPayGameServiceWrapper.SetDelegate(new IAPPayGameServiceCallBack() {
            public void PayGameServiceCallBack(APPayResponseInfo info) {
                answers.add("game " + info.resultCode);
            }

            public void PayGameNeedLogin() {
            }
        });
        APPayOpenServiceWrapper.SetDelegate(new IAPPayOpenServiceCallBack() {
            public void PayOpenServiceCallBack(APPayResponseInfo info) {
                answers.add("open " + info.resultCode);
            }

            public void PayOpenServiceNeedLogin() {
            }
        });
        APPayGameServiceWrapper.LaunchMPSaveGoodsView("user", "key", "sid", "stype", "1", "pf", "pfKey",
                "token", R.drawable.money_icon, "wechat", "", "", "");
        APPayOpenServiceWrapper.LaunchOpenServiceView("user", "key", "sid", "stype", "pf", "pfKey",
                "vip", "VIP", R.drawable.money_icon, "remark");
        // Both pay stubs answer before returning, with the unpaid result whose code is -1, so the
        // list holds exactly two entries in call order.
        assertEquals("[game -1, open -1]", answers.toString());
        // The game-service stub logs the user id it was given, which shows the wrapper passed the
        // first argument through unchanged.
        assertTrue(lastLog("APPayGameService").contains("userId=user"));
    }

    @Test
    public void shareAndSignInGoToThePlatformSdk() {
        WGPlatformWrapper.WGSendToQQ(eQQScene.QQScene_QZone, "title", "desc", "summary", "https://game.example", 0);
        // WeGame.WGSendToQQ takes an int scene, so this expects the QZone enum value to arrive
        // there as 1.
        assertTrue(lastLog("WeGame").startsWith("WGSendToQQ: scene=1, title=title"));
        WGPlatformWrapper.WGLogin(EPlatform.ePlatform_QQ);
        // Exact equality, so the newest WGPlatform log line must be exactly this login message.
        assertEquals("WGLogin: ePlatform_QQ", lastLog("WGPlatform"));
    }
}
