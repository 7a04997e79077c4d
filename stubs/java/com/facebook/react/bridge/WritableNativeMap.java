// Stand-in for React Native's WritableNativeMap: it keeps what is put into it, in Java, not in native code.
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableNativeMap implements WritableMap {
    private final HashMap<String, String> values = new HashMap<>();

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String getString(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
