// Stand-in for React Native's ReactContext: JS modules are whatever the host registered with setJSModule.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.concurrent.ConcurrentHashMap;

public class ReactContext extends ContextWrapper {
    private final ConcurrentHashMap<Class<?>, Object> jsModules = new ConcurrentHashMap<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public <T> void setJSModule(Class<T> moduleInterface, T module) {
        jsModules.put(moduleInterface, module);
    }

    public <T> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(jsModules.get(moduleInterface));
    }

    /**
     * Only stores the activity; React Native also notifies lifecycle listeners here.
     */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
