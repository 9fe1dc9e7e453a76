/*
 * An eagerly built singleton: setScreenName logs at info level under the tag Analytics, so
 * "Profile" is logged as "screen Profile".
 */
package de.mibetix.reservation.utils;

import android.util.Log;

/**
 * Records which screen the user sees; here it writes the screen name to the log.
 */
public class AnalyticsManager {

    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void setScreenName(String screenName) {
        Log.i("Analytics", "screen " + screenName);
    }
}
