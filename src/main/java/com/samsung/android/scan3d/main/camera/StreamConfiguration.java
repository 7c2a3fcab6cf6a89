/*
 * Immutable value holding a stream's image format, size and whether it is an input stream.
 * Equality and hashing use all three fields, but ordering uses only pixel area, largest first, so
 * compareTo can return 0 for unequal configurations.
 */
package com.samsung.android.scan3d.main.camera;

import android.util.Size;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Class stores stream configuration
 */
public class StreamConfiguration implements Comparable<StreamConfiguration> {
    private final int format;
    private final Size size;
    private final boolean isInput;
    
    public StreamConfiguration(int format, @NonNull Size size , boolean isInput){
        this.format = format;
        this.size = size;
        this.isInput = isInput;
    }

    @Override
    public int compareTo(@NonNull StreamConfiguration streamConfiguration) {
        // Subtracts this area from the other's; this 1920x1080 against 640x480 gives 307200 -
        // 2073600, negative, so the larger size sorts first.
        return Integer.signum(streamConfiguration.size.getWidth() * streamConfiguration.size.getHeight() -
                size.getWidth() * size.getHeight());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }
        if (!(obj instanceof StreamConfiguration)){
            return false;
        }
        return format == ((StreamConfiguration)obj).format &&
                size.equals(((StreamConfiguration)obj).size) &&
                isInput == ((StreamConfiguration)obj).isInput;
    }

    public int getFormat() {
        return format;
    }

    public Size getSize() {
        return size;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal objects share a hash.
        return Objects.hash(format, size, isInput);
    }

    public boolean isInput() {
        return isInput;
    }

    @Override
    public String toString() {
        return "format = " + format + ", size = " + size + ", isInput = " + isInput;
    }
}
