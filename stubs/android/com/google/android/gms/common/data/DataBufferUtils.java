// Stand-in for Google Play services (a program on the phone), not available here: copies results out of a buffer.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {

    private DataBufferUtils() {
    }

    /** Copies every item into a list that outlives the buffer, then releases the buffer. */
    public static <T> ArrayList<T> freezeAndClose(DataBuffer<T> buffer) {
        ArrayList<T> frozen = new ArrayList<T>(buffer.getCount());
        for (int i = 0; i < buffer.getCount(); i++) {
            frozen.add(buffer.get(i));
        }
        buffer.release();
        return frozen;
    }
}
