/*
 * Shows a mouse cursor in a floating overlay. One shared instance loads the cursor bitmap from
 * assets, registers a single position array in the inherited coordinate list, and on each refresh
 * writes the new point there and passes list and bitmap to the shared window view to redraw.
 */
package com.tencent.tvgameaddin.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class MouseControlUI extends WindowUI {

	private static MouseControlUI mInstance = null;
	private Bitmap mouseIcon = null;
	private float[] position = new float[2];

	private MouseControlUI(Context context) {
		super(context);

		AssetManager assetManager = context.getAssets();
		InputStream is = null;
		try {
			is = assetManager.open(FILE_ICON_MOUSE);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (null != is) {
			mouseIcon = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The list keeps this same array, so writes to position in refreshView change what is
		// drawn.
		coordinate.add(position);
	}

	public static MouseControlUI getInstance(Context context) {

		if (null == mInstance) {
			mInstance = new MouseControlUI(context);
		}

		return mInstance;
	}

	@Override
	public void refreshView(float xPoint, float yPoint) {
		// Zero offsets place the bitmap's top-left corner on the point.
		xOffset = 0;
		yOffset = 0;

		position[0] = xPoint;
		position[1] = yPoint;

		view.setPointCoordinate(coordinate);
		view.setPointIcon(mouseIcon);
		view.invalidate();
	}

	@Override
	public void release() {
		super.release();
		if (null != mouseIcon && !mouseIcon.isRecycled()) {
			mouseIcon.recycle();
		}
		mouseIcon = null;
		mInstance = null;
	}

}
