package com.selrador.host;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Host-side fix for AudioManager.setParameters: Android takes "key=value" with or without the
 * trailing ';', while Robolectric's shadow rejects it without one. Everything else is
 * Robolectric's own AudioManager shadow.
 */
@Implements(AudioManager.class)
public class ShadowAudioParameters extends ShadowAudioManager {
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
