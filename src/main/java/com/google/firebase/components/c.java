package com.google.firebase.components;

/**
 * Like b, but forwards the captured object to another Component accessor.
 */
final class c implements ComponentFactory {
    private final Object a;

    private c(Object a) {
        this.a = a;
    }

    public static ComponentFactory a(Object o) {
        return new c(o);
    }

    @Override
    public final Object create(ComponentContainer container) {
        return Component.access$2500(a);
    }
}
