/*
 * Provider that builds its value from a factory and container on the first get() and returns that
 * same value on every later call.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class Lazy<T> implements Provider<T> {
    private static final Object UNINITIALIZED = new Object();
    /**
     * Sentinel UNINITIALIZED marks "not yet created", so a null result is still cached.
     */
    private volatile Object instance = Lazy.UNINITIALIZED;
    private volatile Provider<T> provider;

    Lazy(ComponentFactory<T> factory, ComponentContainer container) {
        provider = FactoryProvider.of(factory, container);
    }

    static Object create(ComponentFactory factory, ComponentContainer container) {
        return factory.create(container);
    }

    @Override
    public final T get() {
        // Double-checked lazy initialization
        Object result = this.instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                // Another thread may have built the value while this one waited.
                result = this.instance;
                if (result == UNINITIALIZED) {
                    result = provider.get();
                    this.instance = result;
                    // The provider is dropped once the value is stored; if provider.get() throws,
                    // neither field changes and the next get() tries again.
                    provider = null;
                }
            }
        }
        return (T) result;
    }
}
