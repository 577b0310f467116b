package com.google.firebase.components;

/**
 * Factory of Component.of(anInterface, value): ignores the container and hands back the captured
 * value through Component.
 */
final class ValueFactory implements ComponentFactory {
    private final Object value;

    private ValueFactory(Object value) {
        this.value = value;
    }

    public static ComponentFactory of(Object o) {
        return new ValueFactory(o);
    }

    @Override
    public final Object create(ComponentContainer container) {
        return Component.value(value);
    }
}
