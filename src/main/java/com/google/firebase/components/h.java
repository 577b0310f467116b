package com.google.firebase.components;

import com.google.firebase.events.Event;

import java.util.Map;

/**
 * Runnable that delivers one event to one subscription's handler, on that subscription's executor.
 */
final class h implements Runnable {
    private final Map.Entry a;
    private final Event b;

    private h(Map.Entry a, Event b) {
        this.a = a;
        this.b = b;
    }

    public static Runnable a(Map.Entry entry, Event event) {
        return new h(entry, event);
    }

    @Override
    public final void run() {
        g.access$2500(a, b);
    }
}
