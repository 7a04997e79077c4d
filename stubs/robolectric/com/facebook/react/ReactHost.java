// Stand-in for React Native's part in starting the app (its ReactInstanceManager is native phone code):
// it creates the native modules of the packages that the app's ReactNativeHost hands on.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

public class ReactHost {

    public static NativeModule findModule(Application application, ReactApplicationContext context, String name) {
        for (ReactPackage reactPackage : ((ReactApplication) application).getReactNativeHost().getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                if (module.getName().equals(name)) {
                    return module;
                }
            }
        }
        return null;
    }
}
