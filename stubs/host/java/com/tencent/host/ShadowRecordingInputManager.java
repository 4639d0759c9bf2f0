package com.tencent.host;

import android.hardware.input.InputManager;
import android.view.InputEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManager;

/**
 * The device's InputManager.injectInputEvent: recorded in InjectedInput.
 */
@Implements(InputManager.class)
public class ShadowRecordingInputManager extends ShadowInputManager {
    @Implementation
    @Override
    protected boolean injectInputEvent(InputEvent event, int mode) {
        // The event is only recorded, and true is returned every time, whereas Android hands it on
        // to the system's input queue.
        return InjectedInput.inject(event);
    }
}
