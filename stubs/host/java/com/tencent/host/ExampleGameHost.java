package com.tencent.host;

import android.content.Intent;

import com.tencent.common.protocol.HallCodec;
import com.tencent.tvgamehall.bgservice.HallServiceBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: the game runs on a TV box with the hall installed, and prints what the hall
 * received. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class ExampleGameHost {
    @Test
    public void start() {
        GameHost host = new GameHost();
        host.installHall();
        host.startGame(new Intent().putExtra("atoken", "example"));
        GameHost.waitFor("the add-in's registrations", () -> host.hall.registeredTypes().size() == 9);
        GameHost.waitFor("a heartbeat", () -> !host.hall.received(20).isEmpty());
        System.out.println("Hall: registered message types " + host.hall.registeredTypes());
        host.finishGame();
        for (HallServiceBinder.Message m : host.hall.received()) {
            System.out.println("Hall: received type " + m.type + " " + HallCodec.json(m.encodeType, m.data));
        }
        System.out.println("Hall: registered message types after the game finished " + host.hall.registeredTypes());
    }
}
