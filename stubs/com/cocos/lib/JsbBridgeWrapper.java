// Stand-in for the Cocos engine's JsbBridgeWrapper: events to the script are logged under the tag
// "Cocos"; the script's side (the example, a test) sends its events with dispatchEventToNative.
package com.cocos.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsbBridgeWrapper {
    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    private static JsbBridgeWrapper instance;
    private final Map<String, List<OnScriptEventListener>> listeners = new HashMap<>();

    public static JsbBridgeWrapper getInstance() {
        if (instance == null) {
            instance = new JsbBridgeWrapper();
        }
        return instance;
    }

    public void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        listeners.computeIfAbsent(eventName, name -> new ArrayList<>()).add(listener);
    }

    public void dispatchEventToScript(String eventName, String arg) {
        Log.i("Cocos", "event " + eventName + " " + arg);
    }

    /** The script's side: hands an event and its argument to the listeners of that event. */
    public void dispatchEventToNative(String eventName, String arg) {
        for (OnScriptEventListener listener : listeners.getOrDefault(eventName, new ArrayList<>())) {
            listener.onScriptEvent(arg);
        }
    }
}
