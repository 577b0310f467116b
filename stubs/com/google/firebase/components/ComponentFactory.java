// Stand-in for Firebase's com.google.firebase.components.ComponentFactory, for the first commit's files in this package.
package com.google.firebase.components;

public interface ComponentFactory<T> {

    T create(ComponentContainer container);
}
