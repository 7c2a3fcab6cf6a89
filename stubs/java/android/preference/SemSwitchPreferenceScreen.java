package android.preference;

import android.content.Context;
import android.util.AttributeSet;

/** Stands in for the platform's switch preference that opens a screen: a plain SwitchPreference. */
public class SemSwitchPreferenceScreen extends SwitchPreference {
    public SemSwitchPreferenceScreen(Context context) {
        super(context);
    }

    public SemSwitchPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SemSwitchPreferenceScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SemSwitchPreferenceScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
