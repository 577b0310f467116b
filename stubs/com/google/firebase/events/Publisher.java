// Stand-in for Firebase's com.google.firebase.events.Publisher, for the first commit's com.google.firebase.components files.
package com.google.firebase.events;

public interface Publisher {

    void publish(Event<?> event);
}
