// Stand-in for Google Play services (a program on the phone), not available here: a list of results with its status.
package com.google.android.gms.common.data;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public abstract class DataBuffer<T> {
    private final Status status;
    private final List<T> items;

    protected DataBuffer(Status status, List<T> items) {
        this.status = status;
        this.items = new ArrayList<T>(items);
    }

    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    /** Frees the buffer; it holds nothing afterwards. */
    public void release() {
        items.clear();
    }
}
