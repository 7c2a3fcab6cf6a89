// Stand-in for the recording library's obfuscated render slot (a.b.a.a.a.RenderSlot).
package a.b.a.a.a;

import a.b.a.a.b.a.FboUtil;

public class RenderSlot {
    public boolean mIsAvailable;
    public int mIndex;
    public FboUtil mFbo;
}
