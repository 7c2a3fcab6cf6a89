package com.samsung.android.scan3d.main.help.page;

/**
 * Page-jump requests for the three help pages, indexes 0, 1 and 2.
 */
public interface HelpFragmentCallbackInterface {
    void onSet1stPage();
    void onSet2ndPage();
    void onSet3rdPage();
}
