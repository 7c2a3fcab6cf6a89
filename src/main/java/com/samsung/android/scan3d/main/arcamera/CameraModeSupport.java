/*
 * Declares a marker annotation with no members that is kept only in source.
 */
package com.samsung.android.scan3d.main.arcamera;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@interface CameraModeSupport {
}
