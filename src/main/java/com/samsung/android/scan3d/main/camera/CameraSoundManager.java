/*
 * Plays a shutter sound through a one-stream SoundPool. soundInit builds the pool with
 * notification audio attributes and chooses the legacy stream type by network country and model
 * region. It skips the rebuild when the same resource is already loaded. playShutterSound rebuilds
 * the pool if soundRelease has cleared it, then plays at a volume from the AudioManager.
 */
package com.samsung.android.scan3d.main.camera;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.samsung.android.compat.SemMembers;
import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.util.Scan3DUtil;
import com.samsung.android.scan3d.util.feature.CountryUtil;

public class CameraSoundManager {
    private static final String TAG = CameraSoundManager.class.getSimpleName();

    private Context mContext = null;
    private SoundPool soundPool = null;
    private int shutterSound;
    /**
     * Last loaded resource ID. It serves both to skip a repeat soundInit and to reload after
     * soundRelease.
     */
    private int soundResourceid;
    private AudioManager mAudioManager = null;

    public CameraSoundManager(Context context) {
        mContext = context;
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    public void destroy() {
        if (mAudioManager != null) {
            mAudioManager = null;
        }
    }

    public void soundInit(Context context) {
        soundInit(context, R.raw.shutter_sound);
    }

    public void soundInit(Context context, int resId) {
        // After soundRelease the pool is null, so the same resource is loaded again rather than
        // skipped.
        if(soundResourceid == resId && soundPool!=null) {
            Log.d(TAG, "skip soundInit: already initialized");
            return;
        }
        AudioAttributes.Builder builder = SemMembers.with(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION), "semAddAudioTag", "CAMERA");
        // The platform stream type is used only when the network country code is 1 or 4 and the
        // model is a Korea or Japan model. All other cases use STREAM_SYSTEM.
        if ((1 == Scan3DUtil.getNetworkCountry(context) ||
             4 == Scan3DUtil.getNetworkCountry(context)) &&
            (CountryUtil.isKoreaModel() || CountryUtil.isJapanModel())) {
            builder.setLegacyStreamType(SemMembers.call(AudioManager.class, "semGetStreamType", AudioManager.STREAM_NOTIFICATION, AudioAttributes.USAGE_NOTIFICATION));
        } else {
            builder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
        }
        soundResourceid = resId;
        AudioAttributes attributes = builder.build();

        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(attributes)
                .build();

        // SoundPool loads asynchronously, so this sample ID may not be ready when play is called
        // right after a rebuild.
        shutterSound = soundPool.load(mContext, soundResourceid, 0);
    }


    public void soundRelease() {
        Log.d(TAG, "soundRelease");
        if(soundPool != null){
            Log.d(TAG, "soundPool.release();");
            soundPool.release();
            soundPool = null;
        }
    }

    public void playShutterSound(Context context) {
        Log.d(TAG, "playShutterSound : ");

        boolean mIsSystemSoundMute = mAudioManager.isStreamMute(AudioManager.STREAM_RING);
        Log.d(TAG, "mIsSystemSoundMute : " + mIsSystemSoundMute);

        Log.d(TAG, "Start Sound play");

        // The same level is used for both the left and right channels below.
        float soundLevel = SemMembers.call(mAudioManager, "semGetSituationVolume", 1f,
        AudioManager.STREAM_MUSIC, 0);
        if (soundPool == null) {
            Log.d(TAG, "soundPool is null");
            soundInit(context, soundResourceid);
        }
        // Priority 1, no loop and normal playback rate.
        soundPool.play(shutterSound, soundLevel, soundLevel, 1, 0, 1.0f);
        Log.d(TAG, "End Sound play width ID: " + shutterSound);
        Log.d(TAG, "End Sound play width Volume: " + soundLevel);
    }
}
