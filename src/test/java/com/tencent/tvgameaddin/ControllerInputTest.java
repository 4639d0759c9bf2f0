/*
 * Exercises how the addin turns hall-relayed controller messages into effects on the example game.
 * It covers mouse and touch mode, injected keys, hall commands, controller states with pause hints
 * and exit dialogs, start queries, text input, and overlay placement and drawing. Each test starts
 * the game through the base class and records the screen size, which the touch helper needs for
 * normalising coordinates. Injected events are read from InjectedInput, the overlay's look is
 * checked by drawing its window view into a bitmap, and outgoing hall traffic is decoded with the
 * base class's sent and states helpers.
 */
package com.tencent.tvgameaddin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.ContextThemeWrapper;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.tencent.common.protocol.HallCodec;
import com.tencent.common.protocol.MotionEventProtocol;
import com.tencent.host.ExampleGameActivity;
import com.tencent.host.GameHost;
import com.tencent.host.InjectedInput;
import com.tencent.tvgameaddin.ui.MouseControlUI;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ControllerInputTest extends AddinTestBase {
    /**
     * Action of the activity the addin starts when the controller pauses the game or the
     * connection is lost.
     */
    private static final String PAUSE = "intent.action.tencent.tvhall.TransparentActivity";

    private int width;
    private int height;

    /**
     * Fills width and height, which touch and overlayPixel depend on, so it must run before either
     * of them.
     */
    private void startGame() {
        startOnTv();
        width = game.getResources().getDisplayMetrics().widthPixels;
        height = game.getResources().getDisplayMetrics().heightPixels;
    }

    /** One finger at pixel (x, y) of the screen, as the phone sends it (normalised). */
    private void touch(int action, float x, float y, int sensitivity) throws Exception {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // Pixels are divided by the screen size, so the screen centre becomes 0.5, 0.5; the
        // sensitivity travels in the message and scales mouse movement.
        coords.x = x / width;
        coords.y = y / height;
        byte[] msg = MotionEventProtocol.RequestMsg.encode((byte) 0, action, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
                0, 0, 1f, 1f, 0, 0, 0, 0, null, false, sensitivity, (short) 0);
        // Relayed as type 60 with encode type 0, then the main looper is drained so that the
        // pointer update or injection has happened when this returns.
        host.hall.relay(60, (byte) 0, msg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mouseModeMovesThePointerBySensitivityAndClicksOnATap() throws Exception {
        startGame();
        float[] pointer = Control.getInstance(game).getMousePosition();
        // The initial centring happens asynchronously, so the start position is read only after
        // the pointer has reached it.
        GameHost.waitFor("the centred pointer", () -> pointer[0] == width / 2);
        float startX = pointer[0];
        float startY = pointer[1];
        touch(MotionEvent.ACTION_DOWN, 100, 100, 150);
        touch(MotionEvent.ACTION_MOVE, 120, 100, 150);
        // A 20-pixel move at sensitivity 150 moves the pointer 20 × 150 / 100 = 30 pixels, and the
        // 10-pixel vertical move delivered with the release adds 15.
        assertEquals(startX + 30, pointer[0], 0.01f);
        // The drawn cursor is white a few pixels right of and below the pointer position.
        assertEquals(Color.WHITE, overlayPixel((int) pointer[0] + 2, (int) pointer[1] + 8));
        touch(MotionEvent.ACTION_UP, 120, 110, 150);
        assertEquals(startY + 15, pointer[1], 0.01f);
        // Because the finger moved between down and up, no click is injected.
        assertTrue("a drag is no click", InjectedInput.take().isEmpty());

        // A 2-pixel tap at sensitivity 50 moves the pointer 2 × 50 / 100 = 1 pixel, giving startX
        // + 31, and injects a down and an up at the pointer's position.
        touch(MotionEvent.ACTION_DOWN, 100, 100, 50);
        touch(MotionEvent.ACTION_UP, 102, 100, 50);
        List<InputEvent> click = InjectedInput.take();
        assertEquals(2, click.size());
        MotionEvent down = (MotionEvent) click.get(0);
        assertEquals(MotionEvent.ACTION_DOWN, down.getAction());
        assertEquals(MotionEvent.ACTION_UP, ((MotionEvent) click.get(1)).getAction());
        assertEquals(pointer[0], down.getX(), 0.01f);
        assertEquals(startX + 31, pointer[0], 0.01f);

        // From the centre, a full-screen drag at sensitivity 100 would pass the edge, yet the
        // pointer ends exactly at width and height, so its position is clamped to the screen.
        touch(MotionEvent.ACTION_DOWN, 0, 0, 100);
        touch(MotionEvent.ACTION_MOVE, width, height, 100);
        assertEquals(width, pointer[0], 0.01f);
        assertEquals(height, pointer[1], 0.01f);
    }

    @Test
    public void touchModeHandsTouchesToTheGameView() throws Exception {
        startGame();
        List<MotionEvent> seen = new ArrayList<>();
        // Stores a copy of each event, because the dispatched original can be recycled after the
        // listener returns.
        game.gameView.setOnTouchListener((v, e) -> seen.add(MotionEvent.obtain(e)));
        // In touch mode (1) the normalised coordinates are scaled back to pixels and dispatched to
        // the game view, with nothing injected, and the overlay paints rgb(40, 140, 255) at the
        // touch point.
        TvGameAddin.getInstance().setGameMode(1);
        touch(MotionEvent.ACTION_DOWN, 40, height - 60, 100);
        assertEquals(1, seen.size());
        assertEquals(40, seen.get(0).getX(), 0.01f);
        assertEquals(height - 60, seen.get(0).getY(), 0.01f);
        assertTrue(InjectedInput.take().isEmpty());
        assertEquals(Color.rgb(40, 140, 255), overlayPixel(40, height - 60));
    }

    /** The overlay view in the window manager, or null. */
    private View overlay() {
        // Keeps the last view whose class name ends in WindowView, and returns null when none is
        // attached, as after release.
        Object wm = game.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        View overlay = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            overlay = view.getClass().getName().endsWith("WindowView") ? view : overlay;
        }
        return overlay;
    }

    /** The overlay's colour at a point, as it draws itself. */
    private int overlayPixel(int x, int y) {
        View overlay = overlay();
        // Renders into a bitmap of the recorded screen size, so x and y must fall inside width and
        // height.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void theShownOverlayTakesANewPlaceAndLeavesOnRelease() {
        startGame();
        MouseControlUI ui = MouseControlUI.getInstance(game);
        GameHost.waitFor("the overlay", ui::isShown);
        // Showing again while already shown updates the existing window: its width follows the
        // first argument and its y follows the fourth.
        ui.show(width / 2, height / 2, 10, 20, 0, 0);
        assertEquals(width / 2, overlay().getViewRootImpl().mWindowAttributes.width);
        assertEquals(20, overlay().getViewRootImpl().mWindowAttributes.y);
        // Release both hides the overlay and removes its view from the window manager.
        ui.release();
        assertFalse(ui.isShown());
        assertNull(overlay());
    }

    @Test
    public void keysFromThePhoneAreInjected() throws Exception {
        startGame();
        byte[] key = HallCodec.frame((byte) 0, "{\"action\":0,\"code\":" + KeyEvent.KEYCODE_DPAD_CENTER + "}", null);
        // Relays the key from a separate thread, as a binder call would arrive, and joins it so
        // the assertions see whatever the relay had produced by the time it returned.
        Thread binder = new Thread(() -> {
            try {
                host.hall.relay(70, (byte) 0, key);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        binder.start();
        binder.join();
        // A key message with action 0 and the D-pad centre code yields exactly one injected
        // key-down.
        List<InputEvent> keys = InjectedInput.take();
        assertEquals(1, keys.size());
        assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, ((KeyEvent) keys.get(0)).getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, ((KeyEvent) keys.get(0)).getAction());
    }

    @Test
    public void hallCommandsSwitchModeAndFinishTheGame() throws Exception {
        startGame();
        // A type-40 set-state 3 with parameter "1" switches to touch control; set-state 2 finishes
        // the game, reports 2 on type 30 and kills the process.
        send(40, "{\"target\":1,\"state\":3,\"params\":[\"1\"]}");
        assertEquals(Control.MODE_TOUCH_CONTROL, Control.getInstance(game).getControlMode());
        send(40, "{\"target\":1,\"state\":2,\"params\":[]}");
        assertTrue(game.isFinishing());
        assertEquals(Arrays.asList("2:[]"), states(30));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void controllerStateChangesPauseHintAndResume() throws Exception {
        startGame();
        // Controller state 4 starts the pause activity at once but shows the hint dialog only
        // after 30 seconds of looper time; state 3 dismisses the hint.
        send(30, "{\"subject\":4,\"state\":4,\"params\":[]}");
        assertEquals(PAUSE, shadowOf(game).getNextStartedActivity().getAction());
        assertNull(dialogMessage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("游戏已暂停，回到【腾讯游戏手柄】便可以接着玩", dialogMessage());
        send(30, "{\"subject\":4,\"state\":3,\"params\":[]}");
        assertNull(dialogMessage());

        // A state 1 after state 4 cancels the pending hint, so nothing appears after the same 30
        // seconds.
        send(30, "{\"subject\":4,\"state\":4,\"params\":[]}");
        send(30, "{\"subject\":4,\"state\":1,\"params\":[]}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull("the launch cancels the hint", dialogMessage());

        // State 15 raises a toast rather than a dialog.
        send(30, "{\"subject\":4,\"state\":15,\"params\":[]}");
        assertEquals("请在手机上完成输入", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lostConnectionPausesAndExitQuestionAnswersBothWays() throws Exception {
        startGame();
        // Clears any activity started during start-up, so that the next one read is the pause
        // activity.
        shadowOf(game).getNextStartedActivity();
        // Subject 2 with state 13 starts the pause activity and shows the lost-connection dialog.
        send(30, "{\"subject\":2,\"state\":13,\"params\":[\"phone\",\"0\"]}");
        assertEquals(PAUSE, shadowOf(game).getNextStartedActivity().getAction());
        String lost = "手机连接已断开，请检查网络状态，并确认手机和电视连接在同一WIFI下";
        assertEquals(lost, dialogMessage());

        // Cancelling the lost-connection dialog opens an exit question. Its negative button
        // returns to the lost-connection dialog without killing the process, while its positive
        // button sends state 2 and kills it.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("退出后将导致本局进度丢失且无法恢复", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(lost, dialogMessage());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("2:[]"), states(30));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void startedByHallQueryAndNewIntentAnswerIt() throws Exception {
        startGame();
        // Each type-50 query gets a type-51 reply saying whether the hall started the game: "true"
        // for the initial start, and "false" after a new intent whose EXTRA_IS_START_HALL is
        // false.
        send(50, "{\"target\":1,\"state\":3,\"params\":[]}");
        host.game.newIntent(new Intent().putExtra(TvGameAddin.EXTRA_IS_START_HALL, false));
        send(50, "{\"target\":1,\"state\":3,\"params\":[]}");
        List<JSONObject> replies = sent(51);
        assertEquals(2, replies.size());
        assertEquals("[\"true\"]", replies.get(0).getJSONArray("values").toString());
        assertEquals("[\"false\"]", replies.get(1).getJSONArray("values").toString());
        // Replies go out on the hall binder's fixed connection id.
        assertEquals(com.tencent.tvgamehall.bgservice.HallServiceBinder.CONNECTION_ID, host.hall.received(51).get(0).connectionId);
    }

    @Test
    public void textInputFollowsFocusAndControllerCommands() throws Exception {
        startGame();
        EditText name = game.findViewById(ExampleGameActivity.FIELD_NAME);
        EditText code = game.findViewById(ExampleGameActivity.FIELD_CODE);
        code.setText("42");
        // Each reported focus change sends state 9 on type 40. Its two flags are opposite for the
        // first and last field (name gives false, true; code gives true, false), and the third
        // parameter is the focused field's text.
        TvGameAddin.getInstance().notifyEnterInput(name);
        send(80, "{\"command\":0,\"content\":\"Ann\"}");
        assertEquals("Ann", name.getText().toString());
        // Command 1 moves focus to the next field and command 2 back; a second command 1 on the
        // last field, and command 3, add no state message.
        send(80, "{\"command\":1}");
        assertTrue(code.hasFocus());
        send(80, "{\"command\":1}");
        assertTrue("next on the last field stays there", code.hasFocus());
        send(80, "{\"command\":2}");
        assertTrue(name.hasFocus());
        send(80, "{\"command\":3}");
        TvGameAddin.getInstance().notifyEnterInput(code);
        assertEquals(Arrays.asList("9:[\"false\",\"true\",\"\"]", "9:[\"true\",\"false\",\"42\"]",
                "9:[\"false\",\"true\",\"Ann\"]", "9:[\"true\",\"false\",\"42\"]"), states(40));
    }

    @Test
    public void gameStateAndModeSwitchTheOverlay() {
        startGame();
        // Game begin switches to touch control and reports 5 with "1"; mouse mode and game over
        // each report 5 with "0".
        TvGameAddin.getInstance().notifyGameState(TvGameAddin.STATE_GAME_BEGIN);
        assertEquals(Control.MODE_TOUCH_CONTROL, Control.getInstance(game).getControlMode());
        TvGameAddin.getInstance().setGameMode(0);
        assertEquals(Control.MODE_MOUSE_CONTROL, Control.getInstance(game).getControlMode());
        TvGameAddin.getInstance().notifyGameState(TvGameAddin.STATE_GAME_OVER);
        assertEquals(Arrays.asList("5:[\"1\"]", "5:[\"0\"]", "5:[\"0\"]"), states(30));
    }

    @Test
    public void controlViewInAWindowFindsItsField() {
        startGame();
        // The control view sits in a themed context outside the activity; the field nested in the
        // first child is reported, not the later sibling, with both flags false and its text.
        FrameLayout dialogView = new FrameLayout(new ContextThemeWrapper(game, android.R.style.Theme));
        FrameLayout inner = new FrameLayout(dialogView.getContext());
        EditText field = new EditText(dialogView.getContext());
        field.setText("dialog");
        inner.addView(field);
        dialogView.addView(inner);
        dialogView.addView(new EditText(dialogView.getContext()));
        TvGameAddin.getInstance().setControlView(dialogView);
        assertEquals(Arrays.asList("9:[\"false\",\"false\",\"dialog\"]"), states(40));
    }
}
