/*
 * Applies the window-level parts of a theme directly to a Window: the background, the status and
 * navigation bar colors, and the light-bar flags. applyWindowTheme(Activity) looks up the theme of
 * the activity's component and passes it to applyWindowTheme(Window, int), which resolves the five
 * attributes in attrList into one TypedArray. For each attribute, ifAttrValueExists finds its
 * index through attrIndexMap. Only when the theme defines a value does it convert that value with
 * an AttrValueMapper and pass it to a consumer that applies it. Attributes the theme leaves unset
 * keep the window's current state.
 */
package com.samsung.android.scan3d.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;

import androidx.annotation.AttrRes;
import androidx.annotation.StyleRes;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class ThemeHelper {
    private static final String TAG = "ThemeHelper";
    /**
     * The order here fixes the TypedArray indices, because obtainStyledAttributes receives the ids
     * in this order and attrIndexMap is built from it.
     */
    private static final List<Integer> attrList = Arrays.asList(
            android.R.attr.windowBackground,
            android.R.attr.statusBarColor,
            android.R.attr.windowLightStatusBar,
            android.R.attr.navigationBarColor,
            android.R.attr.windowLightNavigationBar
    );

    // maps each attribute to its index in attrList
    private static final Map<Integer, Integer> attrIndexMap = IntStream.range(0, attrList.size()).boxed()
            .map(integer -> new Pair<>(attrList.get(integer), integer))
            .collect(Collectors.toMap(pair -> pair.first, pair -> pair.second));

    public static void applyWindowTheme(Activity activity) {
        try {
            // getThemeResource returns the activity's own theme, or the application theme if the
            // activity has none. A NameNotFoundException is logged, and then nothing is applied.
            int themeResId = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
            applyWindowTheme(activity.getWindow(), themeResId);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to apply window theme", e);
        }
    }

    public static void applyWindowTheme(Window window, @StyleRes int themeResId) {
        Context context = window.getContext();
        TypedArray ta = context.getTheme().obtainStyledAttributes(themeResId,
                attrList.stream().mapToInt(Integer::intValue).toArray()
        );

        // The mappers default colors to 0 and booleans to false, but those defaults are never
        // reached, because the consumer runs only when hasValue is true.
        ifAttrValueExists(ta, android.R.attr.windowBackground, (array, index) -> array.getResourceId(index, 0), window::setBackgroundDrawableResource);
        ifAttrValueExists(ta, android.R.attr.statusBarColor, (array, index) -> array.getColor(index, 0), window::setStatusBarColor);
        // Only the light status bar bit of the decor view's current flags is changed, so all other
        // visibility flags stay as they are.
        ifAttrValueExists(ta, android.R.attr.windowLightStatusBar, (array, index) -> array.getBoolean(index, false), isLightStatusBar -> {
            final View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (isLightStatusBar) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        });
        ifAttrValueExists(ta, android.R.attr.navigationBarColor, (array, index) -> array.getColor(index, 0), window::setNavigationBarColor);
        ifAttrValueExists(ta, android.R.attr.windowLightNavigationBar, (array, index) -> array.getBoolean(index, false), isLightNavigationBar -> {
            final View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (isLightNavigationBar) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        });

        // The TypedArray is recycled only after all five attributes have been applied, and it must
        // not be used afterwards.
        ta.recycle();
    }

    /**
     * Converts the entry at a TypedArray index into the typed value that the matching consumer
     * expects.
     */
    private interface AttrValueMapper<T> {
        T map(TypedArray ta, int index);
    }

    private static <ValueType> void ifAttrValueExists(TypedArray ta, @AttrRes int attr, AttrValueMapper<ValueType> mapper, Consumer<ValueType> consumer) {
        // attr must be one of the ids in attrList. Any other id gives a null index, and unboxing
        // that null throws NullPointerException.
        final int index = attrIndexMap.get(attr);
        if (ta.hasValue(index)) {
            consumer.accept(mapper.map(ta, index));
        }
    }
}
