package com.google.firebase.components;

/**
 * Factory that ignores the container and passes the captured object to Component.
 */
final class b implements ComponentFactory {
    private final Object a;

    private b(Object a) {
        this.a = a;
    }

    public static ComponentFactory a(Object o) {
        return new b(o);
    }

    @Override
    public final Object create(ComponentContainer container) {
        return Component.access$2600(a);
    }
}
