package com.selrador.host;

import android.hardware.input.InputManager;
import android.view.InputEvent;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Host side of InputManager.injectInputEvent: the device's input system takes each injected key
 * event; Robolectric records none, so this keeps them for the host to read.
 */
@Implements(InputManager.class)
public class ShadowInputRecorder extends ShadowInputManager {
    public static final List<KeyEvent> injected = new ArrayList<KeyEvent>();

    @Implementation
    @Override
    protected boolean injectInputEvent(InputEvent event, int mode) {
        if (event instanceof KeyEvent) {
            synchronized (injected) {
                injected.add((KeyEvent) event);
            }
        }
        // Always true whatever the mode; Android's returns false when the input system fails or
        // times out the injection.
        return true;
    }

    /** The injected key events as "DOWN 24" / "UP 24", oldest first. */
    public static List<String> keys() {
        List<String> keys = new ArrayList<String>();
        synchronized (injected) {
            for (KeyEvent e : injected) {
                keys.add((e.getAction() == KeyEvent.ACTION_DOWN ? "DOWN " : "UP ") + e.getKeyCode());
            }
        }
        return keys;
    }
}
