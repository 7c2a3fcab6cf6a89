package com.obrovio.images;

/** Stands in for the Quram codec's native decoder object that its native methods return (never made here). */
public class QuramBitmapRegionDecoderInternal {
}
