/*
 * Connects a game's view to a companion hall app and a remote controller. initialize checks on a
 * worker thread whether the hall package is installed, then does one of three things: posts
 * initialization to the main-thread handler, offers to download and install the hall on
 * large-screen devices, or only initializes the pay and platform wrappers. After initialization, a
 * binder connection delivers protocol packages. Its listeners dispatch key events at once and pass
 * other packages to the handler, which turns them into touch, text and control-mode changes or
 * answers. A monitor thread polls the top task every second to hide or show the overlay and sends
 * a heartbeat. Most public methods do nothing until needLaunchSDK is set, and quit tears
 * everything down and drops the singleton.
 */
package com.tencent.tvgameaddin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.common.protocol.KeyEventProtocol;
import com.tencent.common.protocol.MotionEventProtocol;
import com.tencent.common.protocol.PayProtocol;
import com.tencent.common.protocol.QueryStateProtocol;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.protocol.ShareProtocol;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.common.protocol.TextInputProtocol;
import com.tencent.common.util.Download;
import com.tencent.common.util.Util;
import com.tencent.tvgameaddin.comm.BinderComm;
import com.tencent.tvgameaddin.comm.DataPackage;
import com.tencent.tvgameaddin.comm.ICommunication;
import com.tencent.tvgameaddin.msdk.WGPlatformWrapper;
import com.tencent.tvgameaddin.pay.APPayGameServiceWrapper;
import com.tencent.tvgameaddin.pay.APPayOpenServiceWrapper;
import com.tencent.tvgameaddin.pay.AndroidPayWrapper;
import com.tencent.tvgameaddin.ui.MouseControlUI;
import com.tencent.tvgameaddin.ui.TouchControlUI;
import com.tencent.tvgameaddin.ui.WindowUI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/**
 * The class of control game view.
 */
public class TvGameAddin {
    private static final String TAG = "TVGameAddin";
    private static final String ACTION_HALL_VALIDATE = "com.tencent.tvgamehall.hall.showGameGuideAction";
    private static final String ACTION_HALL_MANAGER = "com.tencent.tvgamehall.GameManagerActivity";
    private static final String ACTION_PAUSE_GAME = "intent.action.tencent.tvhall.TransparentActivity";
    private static final String TEMP_DIR_NAME = "/temp";
    private static final String TVHALL_PACKAGE_NAME = "com.tencent.tvgamehall";
    private static final String TVHALL_APK_NAME = "TvGameHall.apk";
    /**
     * Location of the hall APK that installAPK downloads into the app's files directory when the
     * hall is missing on a large-screen device.
     */
    private static final String TVHALL_APK_URL = "https://dl.example/minigamefile/tvgame/hall/TvGameHall.apk";// TVGame Hall  download address
    private static final String TVHALL_SERVICE_NAME = "com.tencent.tvgamehall.bgservice.HallBackgroudService";

    /**
     * Milliseconds the monitor thread sleeps between foreground checks and heartbeats.
     */
    private static final int CHECK_INTERVAL = 1000;
    /**
     * Delay in milliseconds before the validation screen is relaunched after the game returns to
     * the foreground while validation is still pending.
     */
    private static final int VALIDATE_DELAY_TIME = 500;

    // Message type from the sub thread to the main thread
    private static final int MSG_SDK_INITIALIZE = 0;
    /**
     * Both receive-data messages carry the DataPackage in msg.obj; which one is used depends on
     * the listener chosen in performInitialize.
     */
    private static final int MSG_UNIVERSAL_GAME_RECEIVE_DATA = 1;
    private static final int MSG_SPECIAL_GAME_RECEIVE_DATA = 2;
    private static final int MSG_UI_SHOW = 3;
    private static final int MSG_UI_HIDE = 4;
    private static final int MSG_SHOW_PAUSE_TIPS = 5;
    private static final int MSG_SHOW_VALIDATE_TIPS = 6;
    private static final int MSG_SHOW_DOWNLOAD_HINT = 7;
    private static final int MSG_SHOW_INSTALL_HINT = 8;
    
    /**
     * Intent extra whose presence means the game was already validated; when it is absent,
     * waitingHallValidate is set.
     */
    public static final String EXTRA_ATOKEN = "atoken";
    private static final String EXTRA_DRAW_TOUCH_POINT = "isDrawTouchPoint";
    public static final String EXTRA_IS_START_HALL = "is_start_hall";

    /**
     * Set lazily by getInstance and cleared by quit, so the next getInstance after quit builds a
     * fresh object with default flags.
     */
    private static TvGameAddin mInstance = null;

    public static final int STATE_GAME_INITIAL = 0;
    public static final int STATE_GAME_BEGIN = 1;
    public static final int STATE_GAME_OVER = 2;
    public static final int STATE_GAME_PAUSE = 3;

    public Context gameContext = null;

    private View gameView = null;

    private String gamePackageName = null;
    /**
     * Overlay size computed in showUI as the larger of screen and view size; it is also used to
     * scale incoming motion events.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * These two are only assigned here, so the overlay offset passed to ui.show stays 0.
     */
    private int xLocation = 0;
    private int yLocation = 0;

    private WindowUI ui = null;
    private ICommunication comm = null;
    private Control control = null;
    /**
     * Created once and kept across re-initialization so the same callback object is handed to
     * Control each time.
     */
    private ControlCallback callback = null;
    private TextInput textInput = null;

    private Dialog hintDialog = null;
    private Dialog exitDialog = null;
    private Dialog downloadDialog = null;
    private ProgressDialog downloadProgressDialog = null;
    private Dialog installDialog = null;
    private AlertDialog mMessageBox = null;

    /**
     * Holds the last mode set through setGameMode; performInitialize resets it to mouse control.
     */
    private int gameMode = Control.MODE_MOUSE_CONTROL;  // Default mouse control mode

    /**
     * Volatile because these flags are written on the main thread or the init worker and read by
     * the monitor thread or the binder callbacks.
     */
    private volatile boolean threadNeedExit = false;
    private volatile boolean needLaunchSDK = false;
    private volatile boolean waitingHallValidate = false;
    private boolean hasSpecialController = false;
    /**
     * Tracks whether the game package was the top task at the monitor's last check, so show and
     * hide messages are sent only on a change.
     */
    private boolean isForeground = true;
    
    private IntentFilter filter = null;
    /**
     * Set by installAPK, then read by the install dialog and by the receiver, which deletes the
     * file once the hall is installed.
     */
    private String hallApkPath = null;
    
    /**
     * Controls whether touch points are drawn in touch mode; ControlCallback always draws in mouse
     * mode.
     */
    private boolean isDrawTouchPoint = true;
    private boolean isStartByHall = true;

    private TvGameAddin() {
    }

    public static TvGameAddin getInstance() {
        // Lazy creation without locking, so the first call should happen on one thread before
        // others use the instance.
        if (mInstance == null) {
            mInstance = new TvGameAddin();
        }
        return mInstance;
    }
    
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only registered while the hall is being downloaded, so this fires for any package
            // installed in that window and filters by name below.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString();
                if (packageName != null 
                        && packageName.contains("package:")) {
                    // The data string has the form "package:<name>"; stripping the scheme prefix
                    // leaves the bare package name to compare with the hall's.
                    packageName = packageName.substring("package:".length());
                    if (packageName.equals(TVHALL_PACKAGE_NAME)) {
                        // The hall is installed, so the downloaded APK is no longer needed.
                        // Setting needLaunchSDK before posting the init message enables the public
                        // methods for the session that follows.
                        File file = new File(hallApkPath);
                        file.delete();
                        closeDialog(); 
                        needLaunchSDK = true;
                        handler.sendEmptyMessage(MSG_SDK_INITIALIZE);
                        Log.i(TAG, "TVHall Package install complete!");
                    }
                }
            }
        }
    };

    /**
     * Bound to the main looper so that dialogs, view work and most protocol handling run on the UI
     * thread, whichever thread posted the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SDK_INITIALIZE:
                    // The pay and platform wrappers are told about completion only after
                    // performInitialize has opened the connection; a missing pay class is only
                    // logged.
                    performInitialize();
                    // Initialize pay wrappers.
                    try
                    {
                        AndroidPayWrapper.onTvGameAddinInitComplete();
                    }
                    catch(ClassNotFoundException e)
                    {
                        Log.i(TAG, e.getMessage());
                    }
                    WGPlatformWrapper.onTvGameAddinInitComplete();
                    break;
                case MSG_UNIVERSAL_GAME_RECEIVE_DATA:
                    universalGameHandleData((DataPackage) msg.obj);
                    break;
                case MSG_SPECIAL_GAME_RECEIVE_DATA:
                    specialGameHandleData((DataPackage) msg.obj);
                    break;
                case MSG_UI_SHOW:
                    // A special controller has no overlay, but the foreground state change is
                    // still reported to the controller.
                    if (!hasSpecialController) {
                        ui.show(viewWidth, viewHeight, xLocation, yLocation,
                                control.getMousePosition()[0], control.getMousePosition()[1]);
                    }
                    comm.sendData(DataPackage.packStateChangeProtocol(
                            1, (short) 3, null));
                    break;
                case MSG_UI_HIDE:
                    if (!hasSpecialController) {
                        ui.hide();
                    }
                    break;
                case MSG_SHOW_PAUSE_TIPS:
                	showHintDialog((String)msg.obj);
                    break;
                case MSG_SHOW_VALIDATE_TIPS:
                	// Re-checked on the main thread because a state-change or close message may
                	// have cleared the flag during the delay.
                	if (waitingHallValidate) {
                		launchHallValidate();
                	} else {
                		handler.sendEmptyMessage(MSG_UI_SHOW);
                	}
                    break;
                case MSG_SHOW_DOWNLOAD_HINT:
                	// The Boolean payload selects the dialog text: false for the first offer from
                	// initialize, true after a failed download.
                	boolean isRetry = (Boolean) msg.obj;
                	showDownloadDialog(isRetry);
                	break;
                case MSG_SHOW_INSTALL_HINT:
                	showInstallDialog();
                	break;
                default:
                    break;
            }
            // Shared by every message type and the default branch, after the switch has handled
            // the message.
            super.handleMessage(msg);
        }
    };

    private Runnable monitorRunnable = new Runnable() {
        public void run() {
        	// The loop only exits through threadNeedExit, which is checked after each sleep, so
        	// quit can take up to one CHECK_INTERVAL to stop the thread.
        	ActivityManager activityManager = (ActivityManager) gameContext.getSystemService(Context.ACTIVITY_SERVICE);

            while (true) {
                try {
                    Thread.sleep(CHECK_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (threadNeedExit) {
                    break;
                }

                // Looks at the single top task to decide whether the game's own package is in
                // front.
                ComponentName component = activityManager.getRunningTasks(1).get(0).topActivity;
                String packageName = component.getPackageName();
                if (packageName.equals(gamePackageName)) {
                    // On return to the foreground, the validation screen is relaunched after a
                    // short delay if still waiting; otherwise the overlay is shown again.
                    if (!isForeground) {
                        isForeground = true;
                        if (waitingHallValidate) {
                        	handler.sendEmptyMessageDelayed(MSG_SHOW_VALIDATE_TIPS, VALIDATE_DELAY_TIME);
                        } else {
                        	handler.sendEmptyMessage(MSG_UI_SHOW);
                        }
						
                    }
                } else if (isForeground) {
                    isForeground = false;
                    handler.sendEmptyMessage(MSG_UI_HIDE);
                    // Leaving for the hall itself is not reported; leaving for any other package
                    // sends state-change subject 1, state 4.
                    if (!packageName.equals(TVHALL_PACKAGE_NAME)) {
                        comm.sendData(DataPackage.packStateChangeProtocol(1, (short) 4, null));
                    }
                } else if (!hasSpecialController && ui.isShown()) {
                	handler.sendEmptyMessage(MSG_UI_HIDE);
                }

                // A heartbeat is sent on every pass, in the foreground or not; the uptime is
                // narrowed to int and wraps after about 24.8 days.
                comm.sendData(DataPackage.packHeartbeatProtocol(gamePackageName, (int) SystemClock.uptimeMillis()));
            }
        }
    };

    /**
     * Call once with the game's view, which must belong to an Activity, since its launch intent is
     * read here.
     */
    public void initialize(final View view, final String controllerPkgName) {
        Intent intent = ((Activity)view.getContext()).getIntent();
        if(intent != null){
        	Log.i(TAG, "Game atoken present:" + (intent.getStringExtra(EXTRA_ATOKEN) != null));
        	// A missing atoken means the hall has not validated this launch, so performInitialize
        	// will open the hall's validation screen.
        	waitingHallValidate = (intent.getStringExtra(EXTRA_ATOKEN)==null);
        	isDrawTouchPoint = intent.getBooleanExtra(EXTRA_DRAW_TOUCH_POINT, true);
        	isStartByHall = intent.getBooleanExtra(EXTRA_IS_START_HALL, true);
        }
        // The package scan runs off the main thread; everything that touches UI is posted back
        // through the handler.
        new Thread() {
            @Override
            public void run() {
                gameView = view;
                gameContext = gameView.getContext();
                gamePackageName = gameContext.getPackageName();
                hasSpecialController = (controllerPkgName != null);
                PackageManager pm = gameContext.getPackageManager();
                
                // needLaunchSDK becomes true only if the hall package appears in the installed
                // list.
                List<PackageInfo> applist = pm.getInstalledPackages(0);
                
                for(PackageInfo info : applist){
                	if(info.packageName.equals(TVHALL_PACKAGE_NAME)){
                		needLaunchSDK = true;
                		break;
                	}
                }
                if(needLaunchSDK){
                	Log.i(TAG, "TVHall has installed, now initialize SDK!");
                	handler.sendEmptyMessage(MSG_SDK_INITIALIZE);
                }else{
                	// Screens of size class LARGE or XLARGE are treated as TVs and offered the
                	// hall download; smaller screens skip the hall.
                	int screenLayout = view.getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK;
                	boolean isTV = (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE);
                    Log.i(TAG, "Is TV device: " + isTV);
                    
                    if(isTV){
                    	Message msg = handler.obtainMessage(MSG_SHOW_DOWNLOAD_HINT);
                    	msg.obj = false;
                    	handler.sendMessage(msg);
                    }else{
                    	// Initialize pay wrappers.
                        try
                        {
                            // Without the hall on a small screen, no connection is made, but the
                            // wrappers are still notified so the game can proceed.
                            AndroidPayWrapper.onTvGameAddinInitComplete();
                        }
                        catch(ClassNotFoundException e)
                        {
                            Log.w(TAG, e.getMessage());
                        }
                        WGPlatformWrapper.onTvGameAddinInitComplete();
                    }
                }
            }
        }.start();
    }

    public void quit() {
        // When the hall was never found, only the references and singleton are cleared below and
        // none of the connection teardown runs.
        if (needLaunchSDK) {
            Log.i(TAG, "SDK quit!");
            threadNeedExit = true;
            // Every message type is purged so that nothing queued runs against the fields nulled
            // at the end.
            handler.removeMessages(MSG_SDK_INITIALIZE);
            handler.removeMessages(MSG_UNIVERSAL_GAME_RECEIVE_DATA);
            handler.removeMessages(MSG_SPECIAL_GAME_RECEIVE_DATA);
            handler.removeMessages(MSG_UI_SHOW);
            handler.removeMessages(MSG_UI_HIDE);
            handler.removeMessages(MSG_SHOW_PAUSE_TIPS);
            handler.removeMessages(MSG_SHOW_VALIDATE_TIPS);
            handler.removeMessages(MSG_SHOW_DOWNLOAD_HINT);
            handler.removeMessages(MSG_SHOW_INSTALL_HINT);

            if (comm != null) {
                // Tells the controller about the exit with state-change subject 1, state 2 before
                // the connection is closed.
                comm.sendData(DataPackage.packStateChangeProtocol(1, (short) 2, null));
                comm.closeConnection();
            }
            closeDialog();
            if (ui != null) {
                // Marks the game as backgrounded so a late monitor pass does not show the overlay
                // again before the thread sees threadNeedExit.
                isForeground = false;
                ui.hide();
                MouseControlUI.getInstance(gameContext).release();
                TouchControlUI.getInstance(gameContext).release();
            }
            
            if(gameContext != null){
            	// Unregisters the package-added receiver only if one was registered, which is
            	// known from the filter being set.
            	setReceiver(false);
            	// Games launched by the hall hand control back to it; a missing launch intent or
            	// activity only logs a stack trace.
            	if(isStartByHall){
	            	try{
	            		Intent intent = gameContext.getPackageManager().getLaunchIntentForPackage(TVHALL_PACKAGE_NAME); 
	            		gameContext.startActivity(intent); 
	            	}catch(Exception e){
	            		e.printStackTrace();
	            	}
            	}
            }
            
            comm = null;
            control = null;
            textInput = null;
        }
        gameContext = null;
        gameView = null;
        mInstance = null;
    }

    /**
     * Moves focus tracking and text input to a replacement view, for example a dialog's content,
     * after dismissing any of this class's dialogs.
     */
    public void setControlView(View view) {
        if (needLaunchSDK) {
            Log.i(TAG, "SDK setControlView : " + view.toString());
            // A special controller has no text input.
            if (!hasSpecialController) {
                // Detaches from the old view before gameView is replaced; afterwards the old
                // reference would be lost.
                textInput.removeFocusChangeListener(gameView);
            }
            closeDialog();
            gameView = view;
            gameContext = gameView.getContext();
            if (hasSpecialController) {
                return;
            }
            textInput.addFocusChangeListener(gameView);
            // A non-Activity context such as a dialog gets no later focus callback for an already
            // focused field, so an EditText is looked for now, either the focused one or by
            // traversing the view tree.
            if(!(gameContext instanceof Activity)){
            	View viewTmp = gameView.findFocus();
            	if(viewTmp != null && viewTmp instanceof EditText){
            		Log.i(TAG, "setControlView, current focus on EditText: " + viewTmp.toString());
            		textInput.enterTextInput((EditText)viewTmp);
            	}else{
            		Log.i(TAG, "Traversal viewTree to find editText.");
            		textInput.findEditText(gameView);
            	}
            }
        }
    }

    public void notifyGameState(int gameState) {
        if (needLaunchSDK) {
            Log.i(TAG, "SDK notifyGameState : " + gameState);
            // STATE_GAME_BEGIN switches to touch control; every other state, including pause and
            // over, returns to mouse control. The controller is told first, then the local mode
            // changes.
            if (gameState == STATE_GAME_BEGIN) {
                comm.sendData(DataPackage.packStateChangeProtocol(1, (short) 5, new String[]{String.valueOf(Control.MODE_TOUCH_CONTROL)}));
                setControlMode(Control.MODE_TOUCH_CONTROL);
            } else {
                comm.sendData(DataPackage.packStateChangeProtocol(1, (short) 5, new String[]{String.valueOf(Control.MODE_MOUSE_CONTROL)}));
                setControlMode(Control.MODE_MOUSE_CONTROL);
            }
        }
    }

    public void setGameMode(int gameMode) {
        if (needLaunchSDK) {
            Log.i(TAG, "set game mode : " + gameMode);
            this.gameMode = gameMode;
            comm.sendData(DataPackage.packStateChangeProtocol(1, (short) 5, new String[]{String.valueOf(this.gameMode)}));
            setControlMode(this.gameMode);
        }
    }
    
    /**
     * Each flag can only go from true to false. For example, an intent carrying an atoken clears
     * waitingHallValidate, and a later intent without one leaves it cleared.
     */
    public void deliverIntent(Intent intent){
    	if (needLaunchSDK && intent!=null) {
            Log.i(TAG, "deliverIntent atoken present:" + (intent.getStringExtra(EXTRA_ATOKEN) != null));
            if(waitingHallValidate){
               	waitingHallValidate = (intent.getStringExtra(EXTRA_ATOKEN)==null);
            }
            if(isDrawTouchPoint){
            	isDrawTouchPoint = intent.getBooleanExtra(EXTRA_DRAW_TOUCH_POINT, true);
            }
            if(isStartByHall){
            	isStartByHall = intent.getBooleanExtra(EXTRA_IS_START_HALL, true);
            }
        }
    }
    
    /**
     * With the hall present, the download is handed to its manager activity with this package
     * name; otherwise the URL is opened with a generic view intent. Any launch failure is only
     * logged.
     */
    public void downloadWholePackage(String gamePkgUrl){
    	try{
	    	if(needLaunchSDK){
	    		Intent intent = new Intent(ACTION_HALL_MANAGER);
	    		intent.putExtra("packageName", gamePackageName);
	    		intent.putExtra("downloadUrl", gamePkgUrl);
	    		gameContext.startActivity(intent);
	    	}else{
	    		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(gamePkgUrl)); 
				gameContext.startActivity(it);   
	    	}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * Ignored for a special controller or a null field; otherwise text input is routed from the
     * phone into the given EditText.
     */
    public void notifyEnterInput(EditText editText) {
        if (needLaunchSDK) {
            Log.i(TAG, "Notify enter TextInput:" + editText);
            if (editText != null && !hasSpecialController) {
                textInput.enterTextInput(editText);
            }
        }
    }

    /**
     * Runs on the main thread from MSG_SDK_INITIALIZE, either after the startup scan or after the
     * hall is installed.
     */
    private void performInitialize() {
        Log.i(TAG, "SDK initialize! View : " + gameView.toString());

        // Ask the hall to validate the game when no atoken was passed in.
        if(waitingHallValidate){
        	launchHallValidate();
        }

        // Util is initialized before the connection is created, and the listener is set before
        // openConnection so that callbacks arriving as it connects have a receiver.
        Util.initialize(gameContext, TVHALL_PACKAGE_NAME);
        comm = BinderComm.getInstance();

        if (hasSpecialController) {
            comm.setConnectionListener(new SpecialCommListener());
        } else {
            comm.setConnectionListener(new UniversalCommListener());
        }
        comm.openConnection(gameContext);

        if (!hasSpecialController) {
            this.gameMode = Control.MODE_MOUSE_CONTROL;
            // control and ui must exist before showUI runs, because its posted task sets the mouse
            // position and shows the overlay.
            control = Control.getInstance(gameContext);
            if (callback == null) {
                callback = new ControlCallback();
            }
            control.setCallback(callback);
            control.setControlMode(this.gameMode);

            ui = MouseControlUI.getInstance(gameContext);
            showUI();

            textInput = TextInput.getInstance(gameContext);
            textInput.addFocusChangeListener(gameView);
        }

        // Started last, because the monitor loop uses comm and, without a special controller, ui
        // on every pass.
        new Thread(monitorRunnable).start();
    }

    private void setControlMode(int mode) {
        Log.d(TAG, "Current control mode:" + mode);
        // A special controller has no pointer, overlay or control mode.
        if (hasSpecialController) {
            return;
        }
        // Mode 0 is mouse control, any other mode is touch control.
        if (mode == Control.MODE_MOUSE_CONTROL) {
            ui = MouseControlUI.getInstance(gameContext);
            ui.refreshView(control.getMousePosition()[0], control.getMousePosition()[1]);
        } else {
            ui = TouchControlUI.getInstance(gameContext);
        	ui.refreshView(0, 0);
        }
        control.setControlMode(mode);
    }

    private void universalGameHandleData(DataPackage data) {
        // Motion event
        if (data.msgType == MotionEventProtocol.RequestMsg.PROTOCOL_TYPE) {
            try {
                MotionEventProtocol.RequestMsg request = MotionEventProtocol.RequestMsg.decode(data.encodeType, data.msgData);
                // Coordinates are unpacked against the overlay size. Sensitivity arrives as a
                // percentage, so 150 becomes a factor of 1.5.
                MotionEvent motionEvent = DataPackage.unpackMotionProtocol(request, viewWidth, viewHeight);
                if (motionEvent != null) {
                    control.dispatchTouchEvent(gameView, viewWidth, viewHeight, motionEvent, request.mMouseSensitivity / 100f);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        // Set state
        } else if (data.msgType == SetStateProtocol.RequestMsg.PROTOCOL_TYPE) {
            SetStateProtocol.RequestMsg request = DataPackage.unpackSetStateProtocol(data);
            if ((request != null) && (request.mTarget == SetStateProtocol.RequestMsg.TARGET_GAME)) {
                if (request.mState == SetStateProtocol.RequestMsg.STATE_CLOSE) {
                    Log.d(TAG, "SDK receive kill self!");
                    // Cleared first so that the relaunch and validation paths are not entered
                    // while the activity finishes, the session is torn down and the process is
                    // killed.
                    waitingHallValidate = false;
                    ((Activity)gameContext).finish();
                    quit();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else if (request.mState == SetStateProtocol.RequestMsg.STATE_CHANGE_CONTROL_MODE) {
                    if ((request.mParams != null) && (request.mParams.length > 0)) {
                        Log.d(TAG, "SDK receive change control mode!");
                        // Only the first parameter is read, as the new mode number for
                        // setControlMode.
                        int newMode = Integer.parseInt(request.mParams[0]);
                        setControlMode(newMode);
                    }
                }
            }

        // State change
        } else if(data.msgType == StateChangeProtocol.RequestMsg.PROTOCOL_TYPE) {
            StateChangeProtocol.RequestMsg request = DataPackage.unpackStateChangeProtocol(data);
            if (request != null) {
                // Subject 4 carries the controller's own lifecycle. State 4 pauses the game and
                // schedules a hint after 30000 ms; states 3 and 1 cancel that hint and close
                // dialogs; state 15 shows a centered toast.
                if (request.mSubject == 4) {
                    
                    if (request.mState == 4) {
                        Log.i(TAG, "SDK receive control to backgroud!");
                        Intent intent = new Intent(ACTION_PAUSE_GAME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        gameContext.startActivity(intent);
                        Message pauseMsg = handler.obtainMessage(MSG_SHOW_PAUSE_TIPS);
                        pauseMsg.obj = "游戏已暂停，回到【腾讯游戏手柄】便可以接着玩";
						handler.sendMessageDelayed(pauseMsg, 30000);
					} else if (request.mState == 3) {
                        Log.i(TAG, "SDK receive control to foregroud!");
                        handler.removeMessages(MSG_SHOW_PAUSE_TIPS);
                        closeDialog();
                    }
					else if(request.mState == 1)  {
						Log.i(TAG, "Game controller has been launched!");
						waitingHallValidate = false;
						handler.removeMessages(MSG_SHOW_PAUSE_TIPS);
                        closeDialog();
					}
					else if(request.mState == 15)
					{
						Toast toast = Toast.makeText(gameContext, "请在手机上完成输入", Toast.LENGTH_SHORT);  
						toast.setGravity(Gravity.CENTER, 0, 0);  
						toast.show(); 
					}

                } else if (request.mSubject == 2) {
                    if (request.mState == 13) {
                        if ((request.mParams != null) && (request.mParams.length > 1)) {
                            Log.i(TAG, "SDK receive control connect change:" + request.mParams[1]);
                            // The second parameter is a connection count or flag. A value above 0
                            // only clears dialogs; 0 or below pauses the game and shows the
                            // connection-lost hint at once.
                            if (Integer.valueOf(request.mParams[1]) > 0) {
                                closeDialog();
                            } else {
                            	handler.removeMessages(MSG_SHOW_PAUSE_TIPS);
                                closeDialog();
                                Intent intent = new Intent(ACTION_PAUSE_GAME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                gameContext.startActivity(intent);
                                String connectLostTipContent = "手机连接已断开，请检查网络状态，并确认手机和电视连接在同一WIFI下";
                                showHintDialog(connectLostTipContent);
                            }
                        }
                    }
                }
            }
        // Query state
        } else if (data.msgType == QueryStateProtocol.RequestMsg.PROTOCOL_TYPE) {
            QueryStateProtocol.RequestMsg request = DataPackage.unpackQueryState(data);
            if ((request != null) && (request.mTarget == QueryStateProtocol.BODY_GAME) && (request.mState == QueryStateProtocol.STATE_START_BY_HALL)) {
            	Log.i(TAG, "Control query game is started by hall.");
            	// The answer carries isStartByHall as the string "true" or "false".
            	comm.sendData(DataPackage.packQueryState(QueryStateProtocol.BODY_GAME, QueryStateProtocol.STATE_START_BY_HALL, new String[]{String.valueOf(isStartByHall)}));
            }
        // Text input
        } else if (data.msgType == TextInputProtocol.RequestMsg.PROTOCOL_TYPE) {
            TextInputProtocol.RequestMsg request = DataPackage.unpackTextInput(data);
            if (request != null) {
                textInput.handleInputText(request);
            }
        // Pay response
        } else if (data.msgType == PayProtocol.ResponseMsg.PROTOCOL_TYPE) {
            Log.d(TAG, "SDK receive PayProtocol response");
            
            //Close message box.
            if(mMessageBox != null)
            {
            	mMessageBox.dismiss();
            }
            
            PayProtocol.ResponseMsg response = DataPackage.unpackPayResponse(data);
            if(response != null)
            {
            	// Each response is given to both payment wrappers, and each decides whether it
            	// applies.
            	APPayGameServiceWrapper.parsePayResponse(response);
            	APPayOpenServiceWrapper.parsePayResponse(response);
            }
        // Share response
        }else if(data.msgType== ShareProtocol.ResponseMsg.PROTOCOL_TYPE)
        {
            Log.d(TAG, "SDK receive ShareProtocol response");
            //Close message box.
            if(mMessageBox != null)
            {
            	mMessageBox.dismiss();
            }
            
            ShareProtocol.ResponseMsg response = DataPackage.unpackShareResponse(data);
            if(response != null)
            {
            	WGPlatformWrapper.parseShareResponse(response);
            }
        } 
    }

    /**
     * A special controller handles only the close command; its other packages are ignored.
     */
    private void specialGameHandleData(DataPackage data) {
        if (data.msgType == SetStateProtocol.RequestMsg.PROTOCOL_TYPE) {
            SetStateProtocol.RequestMsg request = DataPackage.unpackSetStateProtocol(data);
            if ((request != null) && (request.mTarget == SetStateProtocol.RequestMsg.TARGET_GAME)) {
                if (request.mState == SetStateProtocol.RequestMsg.STATE_CLOSE) {
                    Log.d(TAG, "SDK receive kill self!");
                    waitingHallValidate = false;
                    ((Activity)gameContext).finish();
                    quit();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }
    }

    private void showUI() {
        // Show UI asynchronous
        gameView.post(new Runnable() {
            public void run() {
                // Takes the larger of screen and view size, so for a 1920 by 1080 screen and a
                // 1280 by 720 view the overlay is 1920 by 1080.
                viewWidth = (Util.getScreenWidth(gameContext) > gameView.getWidth()) ? Util.getScreenWidth(gameContext) : gameView.getWidth();
                viewHeight = (Util.getScreenHeight(gameContext) > gameView.getHeight()) ? Util.getScreenHeight(gameContext) : gameView.getHeight();
                Log.d(TAG, "SDK viewWidth: " + viewWidth + ", viewHeight:" + viewHeight
                        + ", xLocation:" + xLocation + ", yLocation:" + yLocation);

                isForeground = true;
                // Integer division happens before the float conversion, so a width of 1921 gives a
                // centre x of 960, not 960.5.
                float centerX = viewWidth / 2;
                float centerY = viewHeight / 2;
                control.setMousePosition(centerX, centerY);
                ui.show(viewWidth, viewHeight, xLocation, yLocation, centerX, centerY);
            }
        });
    }

    /**
     * Pass true to listen for package installs with the package scheme, so the data string is
     * "package:<name>"; pass false to undo the registration.
     */
    private void setReceiver(boolean isRegister){
        if(isRegister){
        	filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            gameContext.registerReceiver(broadcastReceiver, filter);
        }else if(filter != null){
            gameContext.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Runs on a worker thread started by the download dialog and blocks until the download
     * finishes or fails.
     */
    private void installAPK() {
        String dirStr = gameContext.getFilesDir().toString()+TEMP_DIR_NAME;
        hallApkPath = dirStr + File.separator + TVHALL_APK_NAME;
        File apkFile = new File(hallApkPath);
        try {
            Download.downloadFile(TVHALL_APK_URL, hallApkPath);
        } catch (Exception e) {
            e.printStackTrace();
            // A partial file is removed and the dialog is reposted in retry mode, which does not
            // register the receiver a second time.
            if (apkFile.exists()) {
                apkFile.delete();
            }
            Message msg = handler.obtainMessage(MSG_SHOW_DOWNLOAD_HINT);
            msg.obj = true;
            handler.sendMessage(msg);
            return;
        }
        
        try{     
            // Makes the private directory traversable and the APK readable by others, so the
            // installer opened through a file URI can read it.
            String pmd="chmod 755 "+dirStr;    
            Runtime.getRuntime().exec(pmd).waitFor();    
            pmd="chmod 644 "+hallApkPath;    
            Runtime.getRuntime().exec(pmd).waitFor();   
        }catch (Exception e){    
            e.printStackTrace();     
        }
        
        closeDialog();
        // The install dialog is queued first, then the system installer is launched on top of it.
        handler.sendEmptyMessage(MSG_SHOW_INSTALL_HINT);
        launchInstall(hallApkPath);
    }
    
    /**
     * Tries the ingress screen first and falls back to the guide action if no activity handles it;
     * when both fail, the error is only logged.
     */
    public void launchHallValidate(){
    	Intent intent = new Intent("com.tencent.tvgamehall.hall.showGameIngressActivity");
    	intent.putExtra("packagename", gamePackageName);
    	try{
    		gameContext.startActivity(intent);
    	}catch(Exception e){
    		Intent intentTmp = new Intent(ACTION_HALL_VALIDATE);
    		intentTmp.putExtra("packagename", gamePackageName);
    		
            try{
            	gameContext.startActivity(intentTmp);
            }catch(Exception exceptE){
                Log.w(TAG, "No find TVHall Activity: " + ACTION_HALL_VALIDATE);
                exceptE.printStackTrace();
            }
    	}
    }
    
    private void launchInstall(String path){
    	Intent intent = new Intent();  
    	intent.setAction(Intent.ACTION_VIEW); 
    	// A new-task flag is needed because gameContext may be a non-Activity context after
    	// setControlView.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setDataAndType(Uri.parse("file://" + path),"application/vnd.android.package-archive");
    	
    	try{
    		gameContext.startActivity(intent);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    private void showHintDialog(final String message){
    	AlertDialog.Builder builder = new AlertDialog.Builder(gameContext);
    	builder.setTitle("提示");
    	builder.setMessage(message);
    	// Cancelling the hint opens the exit confirmation, and declining there reopens the hint,
    	// so the user stays in this loop until they confirm exit.
    	builder.setOnCancelListener(
				new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface arg0) {
						showExitDialog(message);
					}
    		});
	   	hintDialog = builder.create();
	   	hintDialog.show();
    }
    
    private void showExitDialog(final String message){
    	AlertDialog.Builder builder = new AlertDialog.Builder(gameContext);
    	builder.setMessage("退出后将导致本局进度丢失且无法恢复");
    	builder.setCancelable(false);
    	builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Confirming exit tears down the session, which may relaunch the hall, and
						// then kills this process.
						quit();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				showHintDialog(message);
			}
		});
    	exitDialog = builder.create();
    	exitDialog.show();	
    }
    
    /**
     * show download dialog, two modes: first download or retry.
     */
    private void showDownloadDialog(final boolean isRetry){
    	AlertDialog.Builder builder = new AlertDialog.Builder(gameContext);
    	String message;
    	String approve;
    	if(isRetry){
    		message = "【腾讯电视游戏】下载失败，请稍后再试";
    		approve = "重试下载";
    	}else{
    		message = "请下载【腾讯电视游戏】";
    		approve = "立即下载";
    	}
    	builder.setCancelable(false);
    	builder.setMessage(message);
    	builder.setPositiveButton(approve,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Downloads only over Wi-Fi; otherwise a toast is shown and the same
						// dialog is reposted with the same retry flag.
						if(Util.isWifiAvailable(gameContext)){
							new Thread(){
								public void run(){
									installAPK();
								}
							}.start();
							// The receiver is registered only on the first attempt, since a retry
							// comes after an earlier registration.
							if(!isRetry){
								setReceiver(true);
							}
							showDownloadProgress();
							
						}else{
							Toast.makeText(gameContext, "请先打开Wifi网络", Toast.LENGTH_SHORT).show();
							Message msg = handler.obtainMessage(MSG_SHOW_DOWNLOAD_HINT);
	                    	msg.obj = isRetry;
	                    	handler.sendMessage(msg);
						}
					}
		}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
    	downloadDialog = builder.create();
    	downloadDialog.show();	
    }
    
    private void showDownloadProgress(){
    	// Built once and reused on retries; closeDialog hides it when the download ends.
    	if(downloadProgressDialog == null){
	    	downloadProgressDialog = new ProgressDialog(gameContext);
	    	downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	downloadProgressDialog.setMessage("正在下载【腾讯电视游戏】");
	    	downloadProgressDialog.setCancelable(false);
    	}
    	downloadProgressDialog.show();
    }
    
    private void showInstallDialog(){
    	// Built once; the install button reposts the dialog, so it keeps reappearing until the
    	// receiver sees the hall installed and closes it.
    	if(installDialog == null){
	    	AlertDialog.Builder builder = new AlertDialog.Builder(gameContext);
	    	builder.setMessage("请安装【腾讯电视游戏】");
	    	builder.setCancelable(false);
	    	builder.setPositiveButton("安装",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
		        			launchInstall(hallApkPath);
		        			handler.sendEmptyMessage(MSG_SHOW_INSTALL_HINT);
						}
			}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
	    	installDialog = builder.create();
    	}
    	installDialog.show();
    }
    
    /**
     * Dismisses only dialogs that are showing; mMessageBox is left to the pay and share response
     * handling.
     */
    private void closeDialog(){
		if(hintDialog != null && hintDialog.isShowing()){
			hintDialog.dismiss();
		}
		if(exitDialog != null && exitDialog.isShowing()){
			exitDialog.dismiss();
		}
    	if(downloadDialog != null && downloadDialog.isShowing()){
    		downloadDialog.dismiss();
    	}
    	if(downloadProgressDialog != null && downloadProgressDialog.isShowing()){
    		downloadProgressDialog.dismiss();
    	}
    	if(installDialog != null && installDialog.isShowing()){
    		installDialog.dismiss();
    	}
    }

	public byte[] getImageByteArray(int bitmapResId)
	{
		// 将图像转成byte[]
		Bitmap bmp = BitmapFactory.decodeResource(gameContext.getResources(),
				bitmapResId);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);

		return baos.toByteArray();
	}
	
	/**
	 * 弹出提示框,显示消息
	 */
	public void showMessageBox(String message)
	{
		Log.d(TAG,"showMessageBox: message="+message);

		AlertDialog.Builder builder = new AlertDialog.Builder(gameContext);
		builder.setTitle("提示").setMessage(message);
		// Kept in mMessageBox so that the next pay or share response can dismiss it.
		mMessageBox = builder.create();
		mMessageBox.show();
	}

    private class ControlCallback implements Control.Callback {
        @Override
        public void positionUpdate(List<float[]> pointCoordinate) {
            // Pointer positions are always drawn in mouse mode; touch points are drawn only if the
            // launch intent allowed it.
            if (control.getControlMode() == Control.MODE_MOUSE_CONTROL || isDrawTouchPoint) {
                ui.updateShowLocation(pointCoordinate);
            }
        }
    }

    /**
     * Shared reconnect behaviour: a lost binder triggers openConnection again with the current
     * context, and connect success or failure is ignored.
     */
    private abstract class CommListener implements ICommunication.Listener {
        @Override
        public void onConnectSuccess() {
        }

        @Override
        public void onConnectFail() {
        }

        @Override
        public void onDisConnect() {
            Log.i(TAG, "Binder is disconnect, retry connect!");
            comm.openConnection(gameContext);
        }
    }

    private class UniversalCommListener extends CommListener {
        @Override
        public void onReceive(DataPackage data) {
            // Key events are dispatched directly, everything else goes through the handler.
            if (data.msgType == KeyEventProtocol.RequestMsg.PROTOCOL_TYPE) {
                KeyEvent key = DataPackage.unpackKeyProtocol(data);
                if (key != null) {
                    control.dispatchKeyEvent(key);
                }
            } else {
                Message message = handler.obtainMessage(MSG_UNIVERSAL_GAME_RECEIVE_DATA);
                message.obj = data;
                handler.sendMessage(message);
            }
        }
    }

    private class SpecialCommListener extends CommListener {
        @Override
        public void onReceive(DataPackage data) {
            Message message = handler.obtainMessage(MSG_SPECIAL_GAME_RECEIVE_DATA);
            message.obj = data;
            handler.sendMessage(message);
        }
    }
    
    /**
     * Needs the connection opened by performInitialize, so it should only be used when
     * needLaunchSDK() returns true.
     */
    public void sendData(DataPackage dataPkg)
    {
		comm.sendData(dataPkg);
    }
    
    /**
     * @return true if the SDK must be launched
     */
    public boolean needLaunchSDK(){
    	return needLaunchSDK;
    }
    
    
}
