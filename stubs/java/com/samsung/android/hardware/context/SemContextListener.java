package com.samsung.android.hardware.context;

/** Stands in for the platform's sensor hub context listener. */
public interface SemContextListener {
    void onSemContextChanged(SemContextEvent event);
}
