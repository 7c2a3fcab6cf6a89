package com.arcsoft.libarchumantracking.jni;

import com.arcsoft.libarc3dcommon.parameters.ASVLOFFSCREEN;
import com.arcsoft.libarc3dcommon.parameters.MRECT;
import com.arcsoft.libarchumantracking.parameters.ARC_HT_HUMANINFO;
import com.arcsoft.libarchumantracking.parameters.ARC_HT_InitParam;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the native ArcSoft human tracking engine behind ArcHumanTracking_Algorithm. It keeps
 * the handle and finds nobody, unless a test sets humanNum: it then reports that many bodies, each
 * boxed by the whole frame. The other natives answer 0 (or null).
 */
@Implements(ArcHumanTracking_Algorithm.class)
public class ShadowArcHumanTracking_Algorithm {
    private static final AtomicLong HANDLES = new AtomicLong();
    public static int humanNum;

    @RealObject
    private ArcHumanTracking_Algorithm real;

    @Resetter
    public static void reset() {
        humanNum = 0;
    }

    @Implementation
    protected int native_Create(ARC_HT_InitParam initParam) {
        ReflectionHelpers.setField(real, "m_ArcEng", HANDLES.incrementAndGet());
        return 0;
    }

    @Implementation
    protected int native_Process(long arcEng, ASVLOFFSCREEN image, int detectMode, int detectOrient, int maxHumanNum,
                                 ARC_HT_HUMANINFO humanInfo) {
        if (arcEng == 0 || humanInfo == null) {
            return 2;
        }
        humanInfo.nHumanNum = Math.min(humanNum, Math.min(maxHumanNum, humanInfo.rcBody.length));
        for (int i = 0; i < humanInfo.nHumanNum; i++) {
            humanInfo.rcBody[i] = new MRECT();
            humanInfo.rcBody[i].right = image == null ? 0 : image.m_Width;
            humanInfo.rcBody[i].bottom = image == null ? 0 : image.m_Height;
        }
        return 0;
    }
}
