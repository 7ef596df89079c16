package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.util.Log;

/**
 * Stand-in for the Cocos2d-x engine's activity: a plain Activity with the members the game's
 * activity uses. The engine itself (renderer, native libraries, Lua scripts) is not part of this
 * build; LuaBridge plays the Lua side.
 */
public class Cocos2dxActivity extends Activity {
    protected static final String TAG = "Cocos2dxActivity";
    private boolean enableVirtualButton = true;

    public void setEnableVirtualButton(boolean enable) {
        enableVirtualButton = enable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadNativeLibraries();
        // The engine lays its GL view in a frame layout; here the frame stays empty.
        setContentView(new FrameLayout(this));
        if (!enableVirtualButton) {
            hideVirtualButton();
        }
    }

    protected void onLoadNativeLibraries() {
        Log.d(TAG, "onLoadNativeLibraries: no native engine in this build");
    }

    protected void hideVirtualButton() {
    }
}
