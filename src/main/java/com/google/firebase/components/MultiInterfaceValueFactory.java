package com.google.firebase.components;

/**
 * Like ValueFactory, for Component.of(value, anInterface, additionalInterfaces): ignores the
 * container and hands back the captured value through Component.
 */
final class MultiInterfaceValueFactory implements ComponentFactory {
    private final Object value;

    private MultiInterfaceValueFactory(Object value) {
        this.value = value;
    }

    public static ComponentFactory of(Object o) {
        return new MultiInterfaceValueFactory(o);
    }

    @Override
    public final Object create(ComponentContainer container) {
        return Component.multiInterfaceValue(value);
    }
}
