// Stand-in for the recording library's obfuscated render slot pool (a.b.a.a.a.RenderPool).
package a.b.a.a.a;

import java.util.ArrayList;
import java.util.List;

public class RenderPool {
    public final List<RenderSlot> mSlots = new ArrayList<>();
    public boolean mIsReady;

    public void clear() {
        for (RenderSlot slot : mSlots) {
            slot.mFbo.release();
        }
        mSlots.clear();
        mIsReady = false;
    }
}
