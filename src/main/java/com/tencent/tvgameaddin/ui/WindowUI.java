/*
 * Base for pointer overlays drawn in a system window above other apps. The view, window manager,
 * layout parameters, shown flag and draw offsets are static, so all subclass instances share one
 * window, created by the first constructor. show refreshes through the subclass, then sizes,
 * places and adds or updates the window; hide removes it, and release also drops the shared
 * objects for the next constructor to rebuild.
 */
package com.tencent.tvgameaddin.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.util.ArrayList;
import java.util.List;

public abstract class WindowUI {

	private static final String TAG = "WindowUI";
	protected static final String FILE_ICON_MOUSE = "tvgame/icon_mouse.png";
	protected static final String FILE_ICON_TOUCH = "tvgame/icon_touch.png";

	protected static WindowManager windowManager = null;
	protected static LayoutParams windowParams = null;
	protected static WindowView view = null;

	/**
	 * Tracks whether show added the view; isShown and hide rely on it instead of the view's attach
	 * state.
	 */
	protected static boolean isAddView = false;
	protected static int xOffset = 0;
	protected static int yOffset = 0;

	/**
	 * Entries are {x, y} pairs that onDraw reads.
	 */
	protected List<float[]> coordinate = new ArrayList<float[]>();

	protected WindowUI(Context context) {
		if (null == view) {
			view = new WindowView(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}

		if (null == windowManager) {
			windowManager = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);

			windowParams = new LayoutParams();
			windowParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
			windowParams.format = PixelFormat.RGBA_8888;
			windowParams.gravity = Gravity.LEFT | Gravity.TOP;
			// These flags make the overlay neither focusable nor touchable, so input passes to the
			// window below.
			windowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
					| LayoutParams.FLAG_NOT_TOUCHABLE
					| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		}
	}

	public void show(int viewWidth, int viewHeight, int xLocation,
			int yLocation, float xPoint, float yPoint) {

		// Refreshing first means the view holds its icon and points before it is added or laid out
		// again.
		refreshView(xPoint, yPoint);

		windowParams.width = viewWidth;
		windowParams.height = viewHeight;
		windowParams.x = xLocation;
		windowParams.y = yLocation;

		// The flag makes the first show add the view and later calls only move or resize it.
		if (!isAddView) {
			isAddView = true;
			windowManager.addView(view, windowParams);
			Log.i(TAG, "Window add view!");
		} else {
			windowManager.updateViewLayout(view, windowParams);
		}
	}

	/**
	 * Replaces the drawn list wholesale; a later refreshView in either subclass sets the
	 * instance's own list again.
	 */
	public void updateShowLocation(List<float[]> pointCoordinate) {

		view.setPointCoordinate(pointCoordinate);
		view.invalidate();
	}

	public void hide() {
		if (isAddView) {
			isAddView = false;
			windowManager.removeView(view);
			Log.i(TAG, "Window remove view!");
		}
	}

	public void release() {
		hide();
		if (null != view) {
			view.setPointIcon(null);
		}
		view = null;
		windowManager = null;
		windowParams = null;
	}

	public boolean isShown() {
		return isAddView;
	}

	public abstract void refreshView(float xPoint, float yPoint);

	protected class WindowView extends View {
		private List<float[]> pointCoordinate = null;
		private Bitmap pointIcon = null;

		private boolean isAttachedToWindow = false;

		public WindowView(Context context) {
			super(context);
		}

		public void setPointCoordinate(List<float[]> pointCoordinate) {
			this.pointCoordinate = pointCoordinate;
		}

		public void setPointIcon(Bitmap pointIcon) {
			this.pointIcon = pointIcon;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// Each point draws the bitmap with its top-left at the point minus the shared offsets;
			// with no icon nothing is drawn.
			if (null != pointIcon) {
				for (float[] coordinate : pointCoordinate) {
					float left = coordinate[0] - xOffset;
					float top = coordinate[1] - yOffset;
					canvas.drawBitmap(pointIcon, left, top, null);
				}
			}
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			isAttachedToWindow = true;
			Log.d(TAG, "SDK view attached to window!");
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			isAttachedToWindow = false;
			Log.d(TAG, "SDK view detached from window!");
		}

	}

}
