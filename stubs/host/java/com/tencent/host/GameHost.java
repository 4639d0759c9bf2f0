package com.tencent.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tencent.tvgamehall.bgservice.HallServiceBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The host's part around the add-in: the hall installed and bound to its action, the running
 * tasks, and the game started and finished.
 */
public class GameHost {
    public static final String HALL_PACKAGE = "com.tencent.tvgamehall";

    public final HallServiceBinder hall = new HallServiceBinder();
    public ActivityController<ExampleGameActivity> game;

    private final Application app = RuntimeEnvironment.getApplication();

    /** The hall installed, with a launch activity, and its service bound to the hall stand-in. */
    public void installHall() {
        PackageInfo info = new PackageInfo();
        info.packageName = HALL_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(HALL_PACKAGE, HALL_PACKAGE + ".MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(HallServiceBinder.ACTION).setPackage(HALL_PACKAGE),
                new ComponentName(HALL_PACKAGE, HallServiceBinder.ACTION), hall);
    }

    /** The package whose activity is on top of the running tasks. */
    public void topTask(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks then reports only this one task, whatever is actually running.
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    public ExampleGameActivity startGame(Intent intent) {
        topTask(app.getPackageName());
        game = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup();
        return game.get();
    }

    public void finishGame() {
        game.pause().stop().destroy();
    }

    /** Runs the main thread's tasks until the condition holds; fails after 5 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
