/*
 * Creates the reply activity from an intent carrying an errCode extra, then checks that its extras
 * bundle reaches the platform SDK's callback handler, seen under the WeGame log tag, and that the
 * activity is already finishing after create.
 */
package com.tencent.pao.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void weChatReplyReachesThePlatformSdkAndTheActivityCloses() {
        Intent reply = new Intent().putExtra("errCode", 0);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, reply).create().get();
        assertEquals("handleCallback: Bundle[{errCode=0}]", ShadowLog.getLogsForTag("WeGame").get(0).msg);
        assertTrue(activity.isFinishing());
    }
}
