/*
 * Declares an empty public class with no fields or methods.
 */
package com.samsung.android.scan3d.util.mvp.util;

public class JsonCacheHelper {}
