// Stand-in for React Native's ReactActivity: its bridge is native phone code that cannot load here.
package com.facebook.react;

import android.app.Activity;

public abstract class ReactActivity extends Activity {

    protected String getMainComponentName() {
        return null;
    }
}
