// Stand-in for React Native's DeviceEventManagerModule: its bridge is native phone code that cannot load here.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
