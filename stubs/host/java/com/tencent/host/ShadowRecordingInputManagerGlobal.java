package com.tencent.host;

import android.view.InputEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;

/**
 * The device's InputManagerGlobal.injectInputEvent (where Instrumentation's keys end): recorded
 * in InjectedInput.
 */
@Implements(className = "android.hardware.input.InputManagerGlobal", isInAndroidSdk = false)
public class ShadowRecordingInputManagerGlobal extends ShadowInputManagerGlobal {
    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode) {
        // The event is only recorded, and true is returned every time, whereas Android hands it on
        // to the system's input queue.
        return InjectedInput.inject(event);
    }
}
