/*
 * Shows a touch marker in a floating overlay; one shared instance loads the marker bitmap from
 * assets once and, on each refresh, centres it on every point of the list the shared window view
 * draws.
 */
package com.tencent.tvgameaddin.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class TouchControlUI extends WindowUI {

	private static TouchControlUI mInstance = null;
	private Bitmap touchIcon = null;

	private TouchControlUI(Context context) {
		super(context);

		AssetManager assetManager = context.getAssets();
		InputStream is = null;
		try {
			is = assetManager.open(FILE_ICON_TOUCH);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (null != is) {
			touchIcon = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public static TouchControlUI getInstance(Context context) {

		if (null == mInstance) {
			mInstance = new TouchControlUI(context);
		}

		return mInstance;
	}

	@Override
	public void refreshView(float xPoint, float yPoint) {
		// Offsets are static and shared with MouseControlUI, so the latest refresh decides them; a
		// 40x40 icon gives 20, so point (100, 50) draws from (80, 30).
		xOffset = touchIcon.getWidth() / 2;
		yOffset = touchIcon.getHeight() / 2;

		view.setPointIcon(touchIcon);
		view.setPointCoordinate(coordinate);
		view.invalidate();
	}

	@Override
	public void release() {
		super.release();
		if (null != touchIcon && !touchIcon.isRecycled()) {
			touchIcon.recycle();
		}
		touchIcon = null;
		mInstance = null;
	}

}
