package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Event bus. Until a() runs, published events are held in a queue; after that they go straight to
 * subscribed handlers.
 */
class g implements Publisher, Subscriber {
    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a = new HashMap<>();
    /**
     * Non-null only before a(); a() sets it to null for good, which switches publish to direct
     * delivery.
     */
    @GuardedBy("this")
    private Queue<Event<?>> b = new ArrayDeque<>();
    /**
     * Default executor for subscribe calls that give none.
     */
    private final Executor c;

    g(Executor c) {
        this.c = c;
    }

    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // Events are queued until the pending queue is drained
            if (b != null) {
                b.add(event);
                return;
            }
        }
        // Dispatch runs outside the lock. The set is a ConcurrentHashMap view, so subscribing or
        // unsubscribing during delivery does not throw.
        for (Map.Entry<EventHandler<Object>, Executor> entry : a(event)) {
            entry.getValue().execute(h.a(entry, event));
        }
    }

    static void access$2500(Map.Entry entry, Event event) {
        ((EventHandler) entry.getKey()).handle(event);
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> a(Event<?> event) {
        Map map = a.get(event.getType());
        if (map == null) {
            return Collections.emptySet();
        }
        return map.entrySet();
    }

    @Override
    public synchronized <T> void subscribe(Class<T> c, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(c);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        // Subscribing the same handler again keeps one entry and replaces its executor.
        if (!a.containsKey(c)) {
            a.put(c, new ConcurrentHashMap<>());
        }
        a.get(c).put((EventHandler<Object>) handler, executor);
    }

    @Override
    public <T> void subscribe(Class<T> c, EventHandler<? super T> handler) {
        subscribe(c, this.c, handler);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> c, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(c);
        Preconditions.checkNotNull(handler);
        if (!a.containsKey(c)) {
            return;
        }
        ConcurrentHashMap<EventHandler<Object>, Executor> map = a.get(c);
        map.remove(handler);
        // Dropping emptied types keeps unsubscribed types on the empty-set path.
        if (map.isEmpty()) {
            a.remove(c);
        }
    }

    /**
     * Swaps the queue out under the lock, then replays it outside the lock in publish order. Later
     * calls find null and do nothing.
     */
    final void a() {
        Queue b;
        synchronized (this) {
            if (this.b != null) {
                b = this.b;
                this.b = null;
            } else {
                b = null;
            }
        }
        if (b != null) {
            for (Event event : (Queue<Event>) b) {
                publish(event);
            }
        }
    }
}
