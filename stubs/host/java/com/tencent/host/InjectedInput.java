package com.tencent.host;

import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's input system: it records a copy of each injected event (the sender
 * recycles its own).
 */
public class InjectedInput {
    private static final List<InputEvent> events = new ArrayList<>();

    static synchronized boolean inject(InputEvent event) {
        events.add(event instanceof MotionEvent
                ? MotionEvent.obtain((MotionEvent) event) : new KeyEvent((KeyEvent) event));
        return true;
    }

    /** The events injected so far, and forgets them. */
    public static synchronized List<InputEvent> take() {
        List<InputEvent> list = new ArrayList<>(events);
        events.clear();
        return list;
    }
}
