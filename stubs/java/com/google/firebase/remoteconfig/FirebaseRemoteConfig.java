/*
 * Stand-in for the Google service Firebase Remote Config (class FirebaseRemoteConfig), which
 * cannot be had here. This is NOT the real library.
 *
 * Where the "published" values come from: Java system properties named
 *     firebase.remoteconfig.<KEY>
 * e.g. -Dfirebase.remoteconfig.FENRALIA_ADVISER_LATEST_VERSION_TO_UPDATE=16
 * fetch(...) collects every system property with the prefix "firebase.remoteconfig." (the rest
 * of the name is the key) as it is at the time of the call; the cache time is ignored, so every
 * fetch reads the properties again. Fetched values are not visible until activate(), which
 * replaces the active values with the last fetched set as a whole. getLong(key) gives the active
 * value, else the default from setDefaults, else 0 (also 0 when the value is not a number).
 * getInstance() returns one shared instance for the whole process.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {

    /** Prefix of the system properties that hold the published values. */
    public static final String SYSTEM_PROPERTY_PREFIX = "firebase.remoteconfig.";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private Map<String, Object> defaults = Collections.emptyMap();
    private Map<String, String> fetched;
    private Map<String, String> active = Collections.emptyMap();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults = defaults == null
                ? Collections.<String, Object>emptyMap()
                : new HashMap<>(defaults);
    }

    /**
     * Reads the published values from the system properties; they become visible on activate().
     * Returns a task that is already finished successfully.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Map<String, String> values = new HashMap<>();
        Properties properties = System.getProperties();
        for (String name : properties.stringPropertyNames()) {
            if (name.startsWith(SYSTEM_PROPERTY_PREFIX) && name.length() > SYSTEM_PROPERTY_PREFIX.length()) {
                values.put(name.substring(SYSTEM_PROPERTY_PREFIX.length()), properties.getProperty(name));
            }
        }
        synchronized (this) {
            fetched = values;
        }
        return Tasks.forResult(null);
    }

    /**
     * Makes the last fetched values the active ones. The task's result is true when there was a
     * fetched set to activate.
     */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(Boolean.FALSE);
        }
        active = fetched;
        fetched = null;
        return Tasks.forResult(Boolean.TRUE);
    }

    public synchronized long getLong(String key) {
        if (active.containsKey(key)) {
            return toLong(active.get(key));
        }
        return toLong(defaults.get(key));
    }

    private static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                return Long.parseLong(value.toString().trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }
}
