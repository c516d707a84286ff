/*
 * Stand-in for the Adobe AIR runtime's native extension API (com.adobe.fre, shipped only with the AIR SDK,
 * not served by any registry): an extension context. The runtime gives it the activity that hosts the AIR
 * app and carries its status events to ActionScript; here the host sets the activity with setActivity and
 * reads the status events that were dispatched with getStatusEvents.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public abstract class FREContext {

    private Activity activity;
    private final List<String[]> statusEvents = new ArrayList<>();

    public abstract java.util.Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    /** The activity of the AIR app; null until the host gives one. */
    public Activity getActivity() {
        return activity;
    }

    /** Host side: the activity that runs the AIR app. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** The id of a resource named "type.name" (e.g. "layout.main") in the app's package; 0 when there is none. */
    public int getResourceId(String resourceString) {
        if (activity == null || resourceString == null || resourceString.indexOf('.') < 0) {
            return 0;
        }
        int dot = resourceString.indexOf('.');
        return activity.getResources().getIdentifier(resourceString.substring(dot + 1),
                resourceString.substring(0, dot), activity.getPackageName());
    }

    /** Sends a StatusEvent (event.code, event.level) to ActionScript: recorded for the host. */
    public void dispatchStatusEventAsync(String code, String level) {
        synchronized (statusEvents) {
            statusEvents.add(new String[]{code, level});
        }
    }

    /** Host side: the status events dispatched so far, each {code, level}, oldest first. */
    public List<String[]> getStatusEvents() {
        synchronized (statusEvents) {
            return new ArrayList<>(statusEvents);
        }
    }
}
