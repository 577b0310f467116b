package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * Calls factory.create(container) on every get; i wraps it so creation happens only once.
 */
final class j implements Provider {
    private final ComponentFactory a;
    private final ComponentContainer b;

    private j(ComponentFactory a, ComponentContainer b) {
        this.a = a;
        this.b = b;
    }

    public static Provider a(ComponentFactory factory, ComponentContainer container) {
        return new j(factory, container);
    }

    @Override
    public final Object get() {
        return i.access$2500(a, b);
    }
}
