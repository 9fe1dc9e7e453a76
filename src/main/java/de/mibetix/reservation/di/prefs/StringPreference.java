/*
 * A thin wrapper over one SharedPreferences key; instances on the same key always see the same
 * value.
 */
package de.mibetix.reservation.di.prefs;

import android.content.SharedPreferences;

/**
 * One string setting under its key; get answers null while it is not set.
 */
public class StringPreference {

    private final SharedPreferences preferences;

    private final String key;

    public StringPreference(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public String get() {
        return preferences.getString(key, null);
    }

    public boolean isSet() {
        return preferences.contains(key);
    }

    public void set(String value) {
        // apply updates memory at once and writes to disk later, so a get right after already sees
        // the value.
        preferences.edit().putString(key, value).apply();
    }

    public void delete() {
        preferences.edit().remove(key).apply();
    }
}
