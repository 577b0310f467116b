// Stand-in for Firebase's com.google.firebase.components.ComponentContainer, for the first commit's files in this package.
// No caller uses any of its members.
package com.google.firebase.components;

public interface ComponentContainer {
}
