// Stand-in for Firebase's com.google.firebase.components.Component: the served firebase-components has no
// accessors for the values of its of(...) factories, which the first commit's ValueFactory and
// MultiInterfaceValueFactory call. Both hand back the object they get.
package com.google.firebase.components;

public final class Component {

    private Component() {
    }

    static Object multiInterfaceValue(Object o) {
        return o;
    }

    static Object value(Object o) {
        return o;
    }
}
