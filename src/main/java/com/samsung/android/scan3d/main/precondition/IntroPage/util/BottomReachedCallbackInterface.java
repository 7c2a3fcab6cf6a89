/*
 * Callbacks for a scroll view moving onto or off its bottom or top edge.
 */
package com.samsung.android.scan3d.main.precondition.IntroPage.util;

public interface BottomReachedCallbackInterface {
    void onBottomReached();
    void isNotBottom();
    void onTopReached();
    void isNotTop();
}
