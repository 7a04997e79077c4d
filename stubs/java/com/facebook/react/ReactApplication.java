// Stand-in for React Native's ReactApplication: its bridge is native phone code that cannot load here.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
