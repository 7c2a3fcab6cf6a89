/*
 * Mutes and later unmutes the system sound stream, touching it only when the stream was not
 * already muted.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.content.Context;
import android.media.AudioManager;

class SystemSoundUtil {
    /**
     * Static, so it is shared across calls with different contexts. It is set only when this class
     * did the muting, so enable leaves alone a mute that disable found already in place.
     */
    private static boolean isSystemSoundMutedByMe = false;

    static void disableSystemSound(final Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }

        if (audioManager.isStreamMute(AudioManager.STREAM_SYSTEM)) {
            // Already system sound is muted
            return;
        }

        audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, 0);
        isSystemSoundMutedByMe = true;
    }

    static void enableSystemSound(final Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            if (isSystemSoundMutedByMe) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE, 0);
                isSystemSoundMutedByMe = false;
            }
        }
    }
}
