// Stand-in for React Native's NativeModule: its bridge is native phone code that cannot load here.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
