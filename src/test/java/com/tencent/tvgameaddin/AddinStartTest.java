/*
 * Covers how the addin starts and stops on a simulated TV box, using AddinTestBase to install the
 * hall, start the example game and quit the addin after each test. With the hall present, the
 * tests check the nine message registrations, the pointer overlay, validation and heartbeats,
 * state changes when the game leaves or regains the front, and quit. Without the hall, they walk
 * the download prompt through wifi checks, a failed download and a served download that leads to
 * install and then a normal start. Hall traffic is read back from host.hall and decoded with the
 * base class's sent and states helpers.
 */
package com.tencent.tvgameaddin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.tencent.host.GameHost;
import com.tencent.host.ShadowHallDownloadServer;
import com.tencent.tvgameaddin.ui.MouseControlUI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.Arrays;

public class AddinStartTest extends AddinTestBase {

    @Test
    public void startWithHallBindsRegistersShowsPointerAndBeats() throws Exception {
        startOnTv(new Intent());
        // Started with a bare intent instead of the token extra that the no-argument startOnTv
        // adds, and with it the addin asks the hall for validation below; the nine registered
        // types must appear in exactly this order.
        assertEquals(Arrays.asList(30, 40, 60, 70, 1001, 1011, 21, 50, 80), host.hall.registeredTypes());
        GameHost.waitFor("the overlay", () -> MouseControlUI.getInstance(game).isShown());
        float[] pointer = Control.getInstance(game).getMousePosition();
        int width = game.getResources().getDisplayMetrics().widthPixels;
        int height = game.getResources().getDisplayMetrics().heightPixels;
        // The pointer starts at the screen centre. Integer halving stays within the 0.5 tolerance
        // of the exact centre: a width of 1921 gives 960 against 960.5.
        assertEquals(width / 2, pointer[0], 0.5f);
        assertEquals(height / 2, pointer[1], 0.5f);
        Intent validate = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.tvgamehall.hall.showGameIngressActivity", validate.getAction());
        assertEquals(game.getPackageName(), validate.getStringExtra("packagename"));
        // Heartbeats are type 20 and carry the game's package as serviceName; they do not arrive
        // synchronously with start, so the test polls for them.
        GameHost.waitFor("a heartbeat", () -> !host.hall.received(20).isEmpty());
        assertEquals(game.getPackageName(), sent(20).get(0).getString("serviceName"));
    }

    @Test
    public void specialControllerBindsWithoutOverlayAndOnlyCloses() throws Exception {
        // Builds the host state directly instead of calling startOnTv: the hall is installed, the
        // test's own package is the top task, and the addin is initialised on a bare view with a
        // controller package name.
        host.installHall();
        host.topTask(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout view = new FrameLayout(activity);
        activity.setContentView(view);
        TvGameAddin.getInstance().initialize(view, "controller.pkg");
        GameHost.waitFor("registrations", () -> host.hall.registeredTypes().size() == 9);
        // No overlay exists under this package, and the game-state, mode, control-view and input
        // calls that follow run without one; the final state list shows which of them still reach
        // the hall.
        assertFalse(MouseControlUI.getInstance(activity).isShown());
        TvGameAddin.getInstance().notifyGameState(TvGameAddin.STATE_GAME_BEGIN);
        TvGameAddin.getInstance().setGameMode(0);
        TvGameAddin.getInstance().setControlView(view);
        TvGameAddin.getInstance().notifyEnterInput(new EditText(activity));
        // Putting another app in front yields state 4 on type 30, and heartbeats keep arriving
        // while the game is in the back.
        host.topTask("com.other.app");
        GameHost.waitFor("state change 4", () -> states(30).contains("4:[]"));
        int beats = host.hall.received(20).size();
        GameHost.waitFor("two more heartbeats away from the front", () -> host.hall.received(20).size() >= beats + 2);
        // In this mode a type-50 query gets no type-51 reply, whereas a type-40 set-state 2
        // finishes the activity, sends nothing on type 40 and kills the process.
        send(50, "{\"target\":1,\"state\":3,\"params\":[]}");
        assertTrue(host.hall.received(51).isEmpty());
        send(40, "{\"target\":1,\"state\":2,\"params\":[]}");
        assertTrue(activity.isFinishing());
        // Expected order: 5 with "1" from the begin notice, 5 with "0" from mouse mode, 4 from
        // losing the front, and 2 from the close.
        assertEquals(Arrays.asList("5:[\"1\"]", "5:[\"0\"]", "4:[]", "2:[]"), states(30));
        assertTrue(host.hall.received(40).isEmpty());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Replaces the connectivity service's wifi entry with a network info whose detailed state and
     * connected flag follow the argument, so the download path sees wifi as on or off.
     */
    private void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /**
     * Clicks the positive button of the most recent dialog, then drains the main looper so that
     * posted follow-up work, such as a new dialog or toast, has run before the assertions.
     */
    private void clickPositive() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the game without installing the hall, which leads to the download prompt; the prompt
     * does not appear synchronously, so the test waits for it.
     */
    private void startWithoutHall() {
        host.startGame(new Intent());
        GameHost.waitFor("the download prompt", () -> "请下载【腾讯电视游戏】".equals(dialogMessage()));
    }

    @Test
    public void noHallOnTvPromptsDownloadAndAsksForWifi() {
        startWithoutHall();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // With wifi off, confirming shows a toast and a fresh dialog with the same download
        // message, and no service gets bound.
        setWifi(false);
        clickPositive();
        assertEquals("请先打开Wifi网络", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != first);
        assertEquals("请下载【腾讯电视游戏】", dialogMessage());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void failedDownloadOffersRetry() {
        // Points the default proxy at port 9 on the loopback address, so a download going through
        // the default selector cannot connect; the finally block restores the previous selector
        // for later tests.
        ProxySelector network = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
        try {
            startWithoutHall();
            setWifi(true);
            clickPositive();
            GameHost.waitFor("the retry prompt", () -> "【腾讯电视游戏】下载失败，请稍后再试".equals(dialogMessage()));
        } finally {
            ProxySelector.setDefault(network);
        }
    }

    @Test
    @Config(shadows = ShadowHallDownloadServer.class, instrumentedPackages = "com.tencent.common.util")
    public void downloadedHallIsInstalledThenStartsTheAddin() {
        startWithoutHall();
        setWifi(true);
        clickPositive();
        GameHost.waitFor("the install prompt", () -> "请安装【腾讯电视游戏】".equals(dialogMessage()));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/temp/TvGameHall.apk"));

        // Installing the hall and broadcasting its package-added intent resumes the start: the
        // nine registrations follow, the install prompt closes, and quit leaves no registered
        // receivers.
        host.installHall();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:" + GameHost.HALL_PACKAGE)));
        GameHost.waitFor("registrations", () -> host.hall.registeredTypes().size() == 9);
        assertNull(dialogMessage());
        TvGameAddin.getInstance().quit();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void wholePackageDownloadGoesToTheHallManager() {
        // Started with the token, so the next started activity is the hall's game manager,
        // carrying the game's package name and the download URL unchanged.
        startOnTv();
        TvGameAddin.getInstance().downloadWholePackage("http://game.example/whole.apk");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.tvgamehall.GameManagerActivity", intent.getAction());
        assertEquals(game.getPackageName(), intent.getStringExtra("packageName"));
        assertEquals("http://game.example/whole.apk", intent.getStringExtra("downloadUrl"));
    }

    @Test
    public void leavingTheFrontHidesTheOverlayAndReturningShowsIt() throws Exception {
        startOnTv();
        MouseControlUI ui = MouseControlUI.getInstance(game);
        GameHost.waitFor("the overlay", ui::isShown);
        // Each top-task switch takes effect asynchronously: losing the front hides the overlay and
        // sends state 4, and regaining it shows the overlay and sends state 3.
        host.topTask("com.other.app");
        GameHost.waitFor("the overlay hidden", () -> !ui.isShown());
        GameHost.waitFor("state change 4", () -> states(30).contains("4:[]"));
        host.topTask(game.getPackageName());
        GameHost.waitFor("the overlay again", ui::isShown);
        GameHost.waitFor("state change 3", () -> states(30).contains("3:[]"));

        // When the hall itself comes to the front, the overlay hides but no further state is sent;
        // the sleep leaves time for any late message before the list is compared.
        host.topTask(GameHost.HALL_PACKAGE);
        GameHost.waitFor("the overlay hidden", () -> !ui.isShown());
        Thread.sleep(1200);
        assertEquals(Arrays.asList("4:[]", "3:[]"), states(30));
    }

    @Test
    public void returningWhileValidationIsAwaitedAsksTheHallAgain() {
        startOnTv(new Intent());
        // Discards the first validation request, so the wait below succeeds only on a second one
        // issued after the game returns to the front.
        shadowOf(game).getNextStartedActivity();
        host.topTask("com.other.app");
        GameHost.waitFor("the overlay hidden", () -> !MouseControlUI.getInstance(game).isShown());
        host.topTask(game.getPackageName());
        // Each poll advances the main looper clock by 500 ms so that delayed main-thread work can
        // run; the overlay stays hidden while validation is awaited.
        GameHost.waitFor("validation", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Intent next = shadowOf(game).getNextStartedActivity();
            return next != null && "com.tencent.tvgamehall.hall.showGameIngressActivity".equals(next.getAction());
        });
        assertFalse(MouseControlUI.getInstance(game).isShown());
    }

    @Test
    public void quitSaysGoodbyeUnbindsRemovesOverlayAndReopensHall() throws Exception {
        startOnTv();
        GameHost.waitFor("the overlay", () -> MouseControlUI.getInstance(game).isShown());
        // Quit sends only state 2 on type 30, unbinds one service connection, clears every
        // registration, removes the overlay and starts an activity in the hall package.
        TvGameAddin.getInstance().quit();
        assertEquals(Arrays.asList("2:[]"), states(30));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertTrue(host.hall.registeredTypes().isEmpty());
        assertFalse(MouseControlUI.getInstance(game).isShown());
        Intent hall = shadowOf(game).getNextStartedActivity();
        assertNotNull(hall);
        assertEquals(GameHost.HALL_PACKAGE, hall.getComponent().getPackageName());
    }
}
