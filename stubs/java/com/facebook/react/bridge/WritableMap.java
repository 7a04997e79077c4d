// Stand-in for React Native's WritableMap: its bridge is native phone code that cannot load here.
package com.facebook.react.bridge;

public interface WritableMap {
    void putString(String key, String value);

    String getString(String key);
}
