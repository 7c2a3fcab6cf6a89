package com.samsung.android.scan3d.main.help.page;

/**
 * Page-jump requests for the help pages, indexes 0, 1, 2 and 3.
 */
public interface HelpFragmentCallbackInterface {
    void onSet1stPage();
    void onSet2ndPage();
    void onSet3rdPage();
    void onSet4thPage();
}
