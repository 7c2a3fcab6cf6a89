/*
 * Declares the calls a screen can make on its action bar host: tint control, adding or clearing
 * image buttons with click listeners, setting or clearing the title, and toggling the visibility,
 * alpha and enabled state of its parts.
 */
package com.samsung.android.scan3d.main.ui;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public interface IActionbarCallback {
    void setTintColor(boolean tinted);

    void addActionButtonItem(@DrawableRes int resId, String desc, View.OnClickListener listener);

    boolean isTintColorLightText();

    void clearButtonItems();

    /**
     * The two overloads let a caller pass either a string resource id or literal text.
     */
    void setTitle(@StringRes int textId);

    void setTitle(String text);

    void clearTitle();

    void setVisibilityPopupmenu(int viewID, boolean visible);

    void setVisibilityCustoms(boolean visible);

    void setVisibleMore(boolean visible);

    void setVisibleBadge(boolean visible);

    void setAlphaText(float alpha);

    void setAlphaBaseButton(float alpha);

    void setEnabledCustomButton(boolean enabled);

    void setAlphaCustomButton(float alpha);

    void setVisibleNavigateUpButtonGoneCloseButton(boolean visible);

    boolean isVisibleNavigateUp();
}
