// Stand-in for React Native's Callback: its bridge is native phone code that cannot load here.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
