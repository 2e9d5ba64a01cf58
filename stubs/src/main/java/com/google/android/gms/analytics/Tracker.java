package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the gms analytics Tracker (play-services-analytics-impl is not served): analytics
 * is not rebuilt; the hits it is sent are kept in memory, with the screen name set at the time.
 */
public class Tracker {
    private final List<Map<String, String>> mSent = new ArrayList<>();
    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<>(hit);
        if (mScreenName != null) {
            copy.put("screen", mScreenName);
        }
        mSent.add(copy);
    }

    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(mSent);
    }
}
