/*
 * Per-instance fields carry state between calls: Tracking_Init sets the track count that
 * Animation_Init reports again, Animation_Init parses the frames and rewinds, SelectAnim rewinds
 * and sets looping, and Process advances one frame per call, filling only the whole 16-float
 * matrices that fit within the smaller of bufferSize and the array length.
 */
package com.arcsoft.libarcmotiondriver.jni;

import android.opengl.Matrix;

import com.arcsoft.libarcmotiondriver.parameters.ARC_MDRV_ANIM_RES;
import com.arcsoft.libarcmotiondriver.parameters.ARC_MDRV_Integer;
import com.arcsoft.libarcmotiondriver.parameters.ARC_MDRV_PLAYSTATE;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the native ArcSoft motion driver behind ArcMotionDriverJNI. It keeps the handle,
 * has one track per joint line of the object skeleton file (at least one), reads the animation
 * (one root offset "x y z" per line of the animation data) and plays it a frame per
 * Animation_Process into every track's 4x4 matrix; after the last frame the state is 3 (stopped),
 * 1 while playing. The other natives answer 0.
 */
@Implements(ArcMotionDriverJNI.class)
public class ShadowArcMotionDriverJNI {
    private static final AtomicLong HANDLES = new AtomicLong();

    @RealObject
    private ArcMotionDriverJNI real;
    private int mTracks = 1;
    private float[][] mFrames = new float[0][];
    private int mFrame;
    private boolean mLoop;

    @Implementation
    protected int native_Create() {
        ReflectionHelpers.setField(real, "m_ArcEng", HANDLES.incrementAndGet());
        return 0;
    }

    @Implementation
    protected int native_Tracking_Init(long engHandle, String inputModel, ARC_MDRV_Integer outputModel) {
        try {
            mTracks = Math.max(1, lines(Files.readAllBytes(Paths.get(inputModel))).length);
        } catch (IOException | RuntimeException e) {
            mTracks = 1;
        }
        outputModel.value = mTracks;
        return 0;
    }

    @Implementation
    protected int native_Animation_Init(long engHandle, ARC_MDRV_ANIM_RES resource, ARC_MDRV_Integer outputModel) {
        if (resource.m_AnimSklFile == null || lines(resource.m_AnimSklFile).length == 0
                || resource.m_AnimFiles == null || resource.m_AnimFiles.length == 0 || resource.m_AnimFiles[0] == null) {
            return 2;
        }
        String[] rows = lines(resource.m_AnimFiles[0]);
        mFrames = new float[rows.length][3];
        for (int i = 0; i < rows.length; i++) {
            String[] v = rows[i].split("\\s+");
            for (int k = 0; k < 3 && k < v.length; k++) {
                mFrames[i][k] = Float.parseFloat(v[k]);
            }
        }
        mFrame = 0;
        outputModel.value = mTracks;
        return 0;
    }

    @Implementation
    protected int native_Animation_SelectAnim(long engHandle, int animIndex, boolean inLoop) {
        mFrame = 0;
        mLoop = inLoop;
        return animIndex == 0 && mFrames.length > 0 ? 0 : 2;
    }

    @Implementation
    protected int native_Animation_Process(long engHandle, float[] worldAniTransMat, int bufferSize, ARC_MDRV_PLAYSTATE playState) {
        if (mFrames.length == 0 || mFrame >= mFrames.length) {
            playState.state = 3;
            return mFrames.length == 0 ? 2 : 0;
        }
        float[] t = mFrames[mFrame++];
        for (int i = 0; i + 16 <= Math.min(bufferSize, worldAniTransMat.length); i += 16) {
            Matrix.setIdentityM(worldAniTransMat, i);
            Matrix.translateM(worldAniTransMat, i, t[0], t[1], t[2]);
        }
        if (mLoop && mFrame >= mFrames.length) {
            mFrame = 0;
        }
        playState.state = mFrame >= mFrames.length ? 3 : 1;
        return 0;
    }

    private static String[] lines(byte[] data) {
        String text = new String(data, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new String[0] : text.split("\\s*\\n\\s*");
    }
}
