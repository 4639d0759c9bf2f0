/*
 * Turns touches on a game view into either a relative mouse cursor or pass-through multi-touch,
 * and reports the active points through a Callback. In mouse mode, each ACTION_MOVE or ACTION_UP
 * shifts currentPosition by the finger's movement since the previous event. That movement is
 * scaled by changedRatio and clamped to the view size. An ACTION_UP that ends close to where the
 * press began becomes an injected tap at the cursor. In touch mode the event goes straight to the
 * game view, and the callback gets every pointer position. A callback must be set before
 * dispatchTouchEvent handles a move, an up, or any touch-mode event.
 */
package com.tencent.tvgameaddin;

import android.app.Instrumentation;
import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.common.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 控制类
 */
public class Control {
	/**
	 * Created once by getInstance, so the context given on the first call is the one that sets
	 * clickThreshold.
	 */
	private static Control mInstance = null;
    // 控制模式定义 鼠标模式
    public static final int MODE_MOUSE_CONTROL = 0;
    // 控制模式定义 触屏模式 
    public static final int MODE_TOUCH_CONTROL = 1;
    // 当前控制模式
    private int controlMode = MODE_MOUSE_CONTROL;
    // 上一次触摸事件的x位置
    private float xPosition = 0;
    // 上一次触摸事件的y位置
    private float yPosition = 0;
    // 当前鼠标位置
    private float[] currentPosition = new float[2];
    // 鼠标按下时的位置
    private float [] downPosition = new float[2];
    // 多点触控时候的位置信息 最多10个点
    private float [][] multiPointPosition = new float [10][2];
    // 限制鼠标点击的偏移量
    private int clickThreshold = 10;
    // 回调接口
    private Callback callback = null;

    /**
     * Holds references to currentPosition or to rows of multiPointPosition, not copies, so the
     * callback receives arrays that later events overwrite.
     */
    private List<float[]> pointCoordinateList = new ArrayList<float[]>();
    private Instrumentation instrumentation = new Instrumentation();
    // 使用inject inputevent的接口只能访问安卓系统权限,为了在普通应用中使用反射获取
    private InputManager inputManager = null;
    private Method injectInputEvent = null;

    /**
     * Constructor
     * @param context
     */
    private Control(Context context) {
    	// Rescales the starting value of 10 through Util.dip2px with this context; the result is
    	// what the click test compares against.
    	clickThreshold = Util.dip2px(context, clickThreshold);
    	// The default mouse mode reports the cursor, as setControlMode(MODE_MOUSE_CONTROL) does.
    	pointCoordinateList.add(this.currentPosition);
		try {
			// Looks up InputManager.getInstance and injectInputEvent by reflection; any failure is
			// only printed.
			Class<?> c = Class.forName("android.hardware.input.InputManager");
			Method getInstanceMethod = c.getMethod("getInstance");
	        getInstanceMethod.setAccessible(true);
			inputManager = (InputManager) getInstanceMethod.invoke(c);
			// The second parameter is an int mode; every call below passes 0.
			injectInputEvent = c.getMethod("injectInputEvent", new Class[]{
	                InputEvent.class, Integer.TYPE});
			injectInputEvent.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * 获取控制类实例
     * @param context
     * @return
     */
    public static Control getInstance(Context context) {
        // Later calls ignore their context and return the first instance.
        if(mInstance == null) {
        	mInstance = new Control(context);
        }
        return mInstance;
    }
    
    /**
     * 设置控制模式
     * @param mode Control.MODE_MOUSE_CONTROL and Control.MODE_TOUCH_CONTROL
     */
    public void setControlMode(int mode) {
        this.controlMode = mode;
        // Switching modes discards the old points: mouse mode reinstates the cursor array as the
        // single point, and touch mode stays empty until the next event.
        pointCoordinateList.clear();
        if(mode == MODE_MOUSE_CONTROL) {
            pointCoordinateList.add(this.currentPosition);
        }
    }

    /**
     * 设置回调接口
     * @param callback
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 触摸事件分发
     * @param gameView
     * @param width
     * @param height
     * @param ev
     * @param changedRatio
     * @throws InvocationTargetException 
     * @throws IllegalArgumentException 
     * @throws IllegalAccessException 
     */
    public void dispatchTouchEvent(View gameView, int width,
			int height, MotionEvent ev, float changedRatio)
			throws IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		// xPosition and yPosition are updated at the end of every mouse-mode event, including
		// DOWN, so each move is measured from the previous event.
		if (this.controlMode == MODE_MOUSE_CONTROL) {
			// 处理相对变换 Action_Down 事件
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// 重新记录Action_down事件开始时鼠标的位置
				this.downPosition[0] = this.currentPosition[0];
				this.downPosition[1] = this.currentPosition[1];
			}
			// 处理相对变换Action_move事件
			else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				// Example: previous x 100, current x 130, changedRatio 2 gives xMove 60, so the
				// cursor moves 60 px right.
				float xMove = ev.getX() - this.xPosition;
				float yMove = ev.getY() - this.yPosition;
				xMove *= changedRatio;
				yMove *= changedRatio;
				reckonPosition(xMove, yMove, width, height);
				this.callback.positionUpdate(pointCoordinateList);
			}
			// 处理相对变换Action_up事件
			else if (ev.getAction() == MotionEvent.ACTION_UP) {
				float xMove = ev.getX() - this.xPosition;
				float yMove = ev.getY() - this.yPosition;
				xMove *= changedRatio;
				yMove *= changedRatio;
				reckonPosition(xMove, yMove, width, height);
				this.callback.positionUpdate(pointCoordinateList);
				// 计算鼠标位移量
				xMove = Math
						.abs(this.currentPosition[0] - this.downPosition[0]);
				yMove = Math
						.abs(this.currentPosition[1] - this.downPosition[1]);
				// Cursor travel since ACTION_DOWN is divided back by changedRatio before the click
				// test. Example: a cursor shift of 16 with ratio 2 gives 8, which is within a
				// threshold of 10 and counts as a click.
				xMove /= changedRatio;
				yMove /= changedRatio;
				// 小于阈值认为鼠标没有偏移，则发送一个鼠标单击事件
				if (xMove <= this.clickThreshold
						&& yMove <= this.clickThreshold) {
					// DOWN点击事件
					MotionEvent e = MotionEvent.obtain(
							ev.getDownTime(), 
							ev.getDownTime(),
							MotionEvent.ACTION_DOWN,
							this.currentPosition[0], this.currentPosition[1],
							ev.getMetaState());
					// Both synthetic events sit at the cursor and are marked as touchscreen input.
					// The DOWN uses the gesture's down time and the UP uses its end time, so the
					// tap lasts as long as the gesture.
					e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
					injectInputEvent.invoke(inputManager, e, 0);
					e.recycle();
                    // UP点击事件
					e = MotionEvent.obtain(
							ev.getDownTime(), 
							ev.getEventTime(),
							MotionEvent.ACTION_UP,
							this.currentPosition[0], this.currentPosition[1],
							ev.getMetaState());
					e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
					injectInputEvent.invoke(inputManager, e, 0);
					e.recycle();
				}
			}
			// Stored after handling, so the next event measures its movement from here.
			this.xPosition = ev.getX();
			this.yPosition = ev.getY();
		}
		// 处理触屏事件
		else {
			this.pointCoordinateList.clear();
			// On ACTION_UP the list is left empty, which tells the callback that no finger is
			// down.
			if(ev.getAction() != MotionEvent.ACTION_UP) {
				for (int i = 0; i < ev.getPointerCount(); i++) {
					// Rows of multiPointPosition are reused, so the list points at the same arrays
					// on every event.
					this.multiPointPosition[i][0] = ev.getX(i);
					this.multiPointPosition[i][1] = ev.getY(i);
					this.pointCoordinateList.add(this.multiPointPosition[i]);
				}
			}
			gameView.dispatchTouchEvent(ev);
			this.callback.positionUpdate(pointCoordinateList);
		}
		// The event is recycled here, so callers must not touch ev after this returns.
		ev.recycle();
	}
    
    /**
     * 按键事件分发
     * @param event
     */
    public void dispatchKeyEvent(KeyEvent event) {
        // Instrumentation.sendKeySync waits for the key to be handled and must not be called from
        // the main thread.
        instrumentation.sendKeySync(event);
    }

    /**
     * 设置鼠标位置
     * @param x x坐标值
     * @param y y坐标值
     */
    public void setMousePosition(float x, float y) {
        this.currentPosition[0] = x;
        this.currentPosition[1] = y;
    }
    
    /**
     * 获取当前鼠标位置
     * @return
     */
    public float [] getMousePosition() {
    	// Returns the live array, so writes through it move the cursor.
    	return this.currentPosition;
    }

    /**
     * 获取当前控制模式
     * @return
     */
    public int getControlMode() {
        return controlMode;
    }

    /**
     * 根据位移量计算当前鼠标的实际位置
     * @param xMove
     * @param yMove
     * @param width
     * @param height
     */
    private void reckonPosition(float xMove, float yMove, int width, int height) {
        // Each axis is clamped to 0..width or 0..height. Example: width 1920, x at 1900 plus a
        // move of 50 gives 1950, which is stored as 1920.
        this.currentPosition[0] += xMove;
        if (this.currentPosition[0] < 0) {
            this.currentPosition[0] = 0;
        } else if (this.currentPosition[0] > width) {
            this.currentPosition[0] = width;
        }

        this.currentPosition[1] += yMove;
        if (this.currentPosition[1] < 0) {
            this.currentPosition[1] = 0;
        } else if (this.currentPosition[1] > height) {
            this.currentPosition[1] = height;
        }
    }

    /**
     * 回调接口，通知当前模式下触摸点信息更新
     */
    public static interface Callback {
        /**
         * Receives the list held in pointCoordinateList itself, which the next event clears and
         * refills.
         */
        public void positionUpdate(List<float[]> pointInfoList);
    }
}
