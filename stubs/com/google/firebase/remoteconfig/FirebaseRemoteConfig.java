// Stand-in for Firebase Remote Config, one per running app: defaults from the XML resource, remote
// values from the JSON object file the system property "remoteconfig.values" names (none: the fetch
// fails, as offline). Logged under the tag "RemoteConfig".
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    private static final Map<Application, FirebaseRemoteConfig> INSTANCES = new WeakHashMap<>();
    private final Application app;
    private Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig(Application app) { this.app = app; }

    /**
     * Keyed by the current Application, unlike the real getInstance, which returns the instance
     * for the default FirebaseApp.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        return INSTANCES.computeIfAbsent(ActivityThread.currentApplication(), FirebaseRemoteConfig::new);
    }

    public Task<Void> setDefaultsAsync(int xmlResId) {
        Map<String, String> map = new HashMap<>();
        String key = null, value = "";
        try (XmlResourceParser xml = app.getResources().getXml(xmlResId)) {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                String name = xml.getName();
                if (event == XmlPullParser.START_TAG && name.equals("key")) key = xml.nextText();
                else if (event == XmlPullParser.START_TAG && name.equals("value")) value = xml.nextText();
                else if (event == XmlPullParser.END_TAG && name.equals("entry") && key != null) {
                    map.put(key, value);
                    key = null;
                    value = "";
                }
            }
        } catch (Exception e) {
            return fail(e);
        }
        defaults = map;
        Log.i("RemoteConfig", "defaults " + map);
        return Task.completeLater(null, null);
    }

    /**
     * Each call rereads the file, while the real method serves cached values until its minimum
     * fetch interval, twelve hours by default, has passed.
     */
    public Task<Boolean> fetchAndActivate() {
        String path = System.getProperty("remoteconfig.values");
        Map<String, String> values = new HashMap<>();
        try {
            if (path == null) throw new IOException("offline: remoteconfig.values not set");
            JSONObject json = new JSONObject(Files.readString(Path.of(path)));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
        } catch (Exception e) {
            return fail(e);
        }
        boolean changed = !values.equals(active);
        active = values;
        Log.i("RemoteConfig", "activated " + values + " changed=" + changed);
        return Task.completeLater(changed, null);
    }

    private static <T> Task<T> fail(Exception e) {
        Log.w("RemoteConfig", "failed: " + e);
        return Task.completeLater(null, e);
    }

    public String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return getString(key).trim().toLowerCase(Locale.ROOT).matches("1|true|t|yes|y|on");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
