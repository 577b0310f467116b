// Stand-in for Firebase's com.google.firebase.events.EventHandler, for the first commit's com.google.firebase.components files.
package com.google.firebase.events;

public interface EventHandler<T> {

    void handle(Event<T> event);
}
