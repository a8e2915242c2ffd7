/*
 * Stand-in for the Mixpanel Android SDK's MixpanelAPI (an analytics service these machines can't
 * reach). It sends nothing: it keeps, per project token, the events it is given, in order.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import com.mixpanel.android.util.MPLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixpanelAPI {

    private static final String TAG = "MixpanelAPI";
    private static final Map<String, MixpanelAPI> INSTANCES = new HashMap<>();

    /** A tracked event: its name and its properties (an empty object when none were given). */
    public static final class Event {
        public final String name;
        public final JSONObject properties;

        Event(String name, JSONObject properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    private final String token;
    private final List<Event> events = new ArrayList<>();

    private MixpanelAPI(String token) {
        this.token = token;
    }

    /** One instance per token, as the SDK gives. */
    public static MixpanelAPI getInstance(Context context, String token) {
        synchronized (INSTANCES) {
            MixpanelAPI instance = INSTANCES.get(token);
            if (instance == null) {
                instance = new MixpanelAPI(token);
                INSTANCES.put(token, instance);
            }
            return instance;
        }
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject kept;
        try {
            kept = properties != null ? new JSONObject(properties.toString()) : new JSONObject();
        } catch (org.json.JSONException e) {
            kept = new JSONObject();
        }
        synchronized (events) {
            events.add(new Event(eventName, kept));
        }
        if (MPLog.isLoggable(Log.DEBUG)) {
            Log.d(TAG, "track " + token + ": " + eventName + " " + kept);
        }
    }

    /** The events tracked so far, oldest first. */
    public List<Event> getTrackedEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<>(events));
        }
    }
}
