// Stand-in for Firebase's com.google.firebase.inject.Provider, for the first commit's com.google.firebase.components files.
package com.google.firebase.inject;

public interface Provider<T> {

    T get();
}
