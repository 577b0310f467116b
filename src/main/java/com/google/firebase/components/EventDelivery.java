/*
 * Carries one handler entry and one event as a Runnable, so the bus can pass delivery to that
 * handler's executor; run calls EventBus.deliver on the executor's thread.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;

import java.util.Map;

final class EventDelivery implements Runnable {
    private final Map.Entry entry;
    private final Event event;

    private EventDelivery(Map.Entry entry, Event event) {
        this.entry = entry;
        this.event = event;
    }

    public static Runnable of(Map.Entry entry, Event event) {
        return new EventDelivery(entry, event);
    }

    @Override
    public final void run() {
        EventBus.deliver(entry, event);
    }
}
