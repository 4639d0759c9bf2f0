package com.tencent.tvgameaddin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.tencent.common.protocol.HallCodec;
import com.tencent.host.ExampleGameActivity;
import com.tencent.host.GameHost;
import com.tencent.tvgamehall.bgservice.HallServiceBinder;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** A TV box with the hall installed; the game quits after each test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public abstract class AddinTestBase {
    protected final GameHost host = new GameHost();
    protected ExampleGameActivity game;

    @After
    public void quitAddin() {
        TvGameAddin.getInstance().quit();
    }

    protected ExampleGameActivity startOnTv(Intent intent) {
        host.installHall();
        game = host.startGame(intent);
        GameHost.waitFor("registrations", () -> host.hall.registeredTypes().size() == 9);
        return game;
    }

    protected ExampleGameActivity startOnTv() {
        return startOnTv(new Intent().putExtra(TvGameAddin.EXTRA_ATOKEN, "token"));
    }

    /** The hall relays a plain controller message, then the main thread runs. */
    protected void send(int type, String json) throws Exception {
        host.hall.relay(type, (byte) 0, HallCodec.frame((byte) 0, json, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The JSON of what the game sent of one type, in order. */
    protected List<JSONObject> sent(int type) {
        List<JSONObject> list = new ArrayList<>();
        try {
            for (HallServiceBinder.Message m : host.hall.received(type)) {
                list.add(new JSONObject(HallCodec.json(m.encodeType, m.data)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** The state messages of one type (30 state change, 40 set state) the game sent, as "state:params". */
    protected List<String> states(int type) {
        List<String> list = new ArrayList<>();
        for (JSONObject m : sent(type)) {
            list.add(m.optInt("state") + ":" + m.optJSONArray("params").toString());
        }
        return list;
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }
}
