/*
 * Wraps a factory and its container as a Provider, so that Lazy can hold a provider instead of
 * holding the factory directly.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * Calls factory.create(container) on every get; Lazy wraps it so creation happens only once.
 */
final class FactoryProvider implements Provider {
    private final ComponentFactory factory;
    private final ComponentContainer container;

    private FactoryProvider(ComponentFactory factory, ComponentContainer container) {
        this.factory = factory;
        this.container = container;
    }

    public static Provider of(ComponentFactory factory, ComponentContainer container) {
        return new FactoryProvider(factory, container);
    }

    @Override
    public final Object get() {
        // Lazy.create only calls factory.create(container), so nothing is cached here and each
        // call can build a new object.
        return Lazy.create(factory, container);
    }
}
