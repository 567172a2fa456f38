// Stand-in for the Cocos engine's script bridge: no script engine runs here, so each script that
// would be evaluated is logged under the tag "Cocos".
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.i("Cocos", "eval " + script);
    }
}
