/*
 * Sets badge text on one item of a PopupMenu through the platform's SemMenuItem extension, behind
 * a lazily created singleton.
 */
package com.samsung.android.scan3d.util;

import android.util.Log;
import android.view.SemMenuItem;
import android.widget.PopupMenu;
import com.samsung.android.compat.SemMembers;

public class BadgeUtil {
    private static final String TAG  = "BadgeUtil";

    private static BadgeUtil mInstance = null;
    private BadgeUtil settings = null;

    private BadgeUtil() {
    }

    /**
     * synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized BadgeUtil createInstance() {
        if(mInstance == null) {
            mInstance = new BadgeUtil();
        }

        return mInstance;
    }

    /**
     * Returns false only for a null menu; otherwise looks up the item by id, views it as
     * SemMenuItem, sets the text and returns true.
     */
    public boolean setPopupMenuBadge(PopupMenu popupMenu, String badgeText, int menuId) {
        Log.d(TAG, "setPopupMenuBadgeText start");
        if(popupMenu == null) {
            Log.d(TAG, "setPopupMenuBadgeText : popupMenu is null");
            return false;
        }

        SemMenuItem nemohelp_menu = SemMembers.as(SemMenuItem.class, popupMenu.getMenu().findItem(menuId));
        nemohelp_menu.setBadgeText(badgeText);
        return true;
    }
}
