// Stand-in for Firebase Realtime Database: one path's value and its value listeners, in memory.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DatabaseReference {

    private final List<ValueEventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Object value;

    /**
     * Returns nothing, unlike Firebase, whose setValue returns a Task.
     */
    public void setValue(Object value) {
        this.value = value;
        for (ValueEventListener listener : listeners) deliver(listener);
    }

    public void addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        deliver(listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    // As in Firebase, a listener hears on the main thread, and once removed it hears nothing more
    private void deliver(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(value);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) listener.onDataChange(snapshot);
        });
    }
}
