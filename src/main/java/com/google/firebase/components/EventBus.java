/*
 * Routes each event to the handlers subscribed for its exact class, each handler running on the
 * executor given when it subscribed. handlerMap, guarded by the bus's lock, maps an event class to
 * a concurrent map of handler to executor. publish reads the handler set under the lock and
 * dispatches each delivery as an EventDelivery outside it. Queued events reach whichever handlers
 * are subscribed when the flush runs.
 */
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
 * Event bus. Until enablePublishingAndFlushPending() runs, published events are held in a queue;
 * after that they go straight to subscribed handlers.
 */
class EventBus implements Publisher, Subscriber {
    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap<>();
    /**
     * Non-null only before enablePublishingAndFlushPending(), which sets it to null for good and so
     * switches publish to direct delivery.
     */
    @GuardedBy("this")
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
    private final Executor defaultExecutor;

    EventBus(Executor defaultExecutor) {
        this.defaultExecutor = defaultExecutor;
    }

    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // Events are queued until the pending queue is drained
            if (pendingEvents != null) {
                pendingEvents.add(event);
                return;
            }
        }
        // Dispatch runs outside the lock, so other threads can subscribe or publish while handlers
        // run; the concurrent inner map tolerates those changes during iteration.
        for (Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            entry.getValue().execute(EventDelivery.of(entry, event));
        }
    }

    static void deliver(Map.Entry entry, Event event) {
        ((EventHandler) entry.getKey()).handle(event);
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        // A handler subscribed under a superclass or interface is not found, and a type with no
        // subscribers yields the empty set.
        Map map = handlerMap.get(event.getType());
        if (map == null) {
            return Collections.emptySet();
        }
        return map.entrySet();
    }

    @Override
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!handlerMap.containsKey(type)) {
            handlerMap.put(type, new ConcurrentHashMap<>());
        }
        // Subscribing the same handler twice for one type keeps one entry, with the later
        // executor, so the handler still gets each event once.
        handlerMap.get(type).put((EventHandler<Object>) handler, executor);
    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        subscribe(type, defaultExecutor, handler);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        if (!handlerMap.containsKey(type)) {
            return;
        }
        ConcurrentHashMap<EventHandler<Object>, Executor> map = handlerMap.get(type);
        map.remove(handler);
        if (map.isEmpty()) {
            handlerMap.remove(type);
        }
    }

    final void enablePublishingAndFlushPending() {
        Queue<Event<?>> pending;
        // The queue is taken and the field cleared in one locked step, so every later publish goes
        // direct, and a second call finds null and does nothing.
        synchronized (this) {
            if (this.pendingEvents != null) {
                pending = this.pendingEvents;
                this.pendingEvents = null;
            } else {
                pending = null;
            }
        }
        if (pending != null) {
            // Replayed in queue order through publish, which now takes the direct path.
            for (Event<?> event : pending) {
                publish(event);
            }
        }
    }
}
