/*
 * Keeps the default add, remove and move animations but turns off change animations, so a changed
 * row is rebound in place without a crossfade.
 */
package com.samsung.android.scan3d.main.arcamera;

import androidx.recyclerview.widget.DefaultItemAnimator;

public class ModeMenuItemAnimator extends DefaultItemAnimator {

    public ModeMenuItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
