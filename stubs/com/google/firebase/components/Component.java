// Stand-in for Firebase's com.google.firebase.components.Component: the served firebase-components has no
// access$2600/access$2500, which the first commit's factories b and c call. Both hand back the object they get.
package com.google.firebase.components;

public final class Component {

    private Component() {
    }

    static Object access$2600(Object o) {
        return o;
    }

    static Object access$2500(Object o) {
        return o;
    }
}
