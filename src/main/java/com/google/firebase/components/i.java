package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class i<T> implements Provider<T> {
    private static final Object a = new Object();
    /**
     * Sentinel a marks "not yet created", so a null result is still cached.
     */
    private volatile Object b = i.a;
    private volatile Provider<T> c;

    i(ComponentFactory<T> factory, ComponentContainer container) {
        c = j.a(factory, container);
    }

    static Object access$2500(ComponentFactory factory, ComponentContainer container) {
        return factory.create(container);
    }

    @Override
    public final T get() {
        // Double-checked lazy initialization
        Object b = this.b;
        if (b == a) {
            synchronized (this) {
                b = this.b;
                if (b == a) {
                    b = c.get();
                    this.b = b;
                    // Releases the factory and container. If creation throws, this is skipped and
                    // the next get retries.
                    c = null;
                }
            }
        }
        return (T) b;
    }
}
