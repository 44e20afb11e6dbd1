/* Stand-in for Google Play services, which these machines lack (see README). */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** Reads back the transition and the triggering ids that GeofencingApi put in the app's intent. */
public class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    static final String EXTRA_TRIGGERING_IDS = "com.google.android.gms.location.EXTRA_TRIGGERING_IDS";

    private final int transition;
    private final List<String> triggeringIds;

    private GeofencingEvent(int transition, List<String> triggeringIds) {
        this.transition = transition;
        this.triggeringIds = triggeringIds;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_TRANSITION)) {
            return new GeofencingEvent(-1, null);
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1),
                intent.getStringArrayListExtra(EXTRA_TRIGGERING_IDS));
    }

    /**
     * True here only when the intent lacks the triggering ids; the real event reports an error
     * code from the service.
     */
    public boolean hasError() {
        return triggeringIds == null;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> geofences = new ArrayList<>();
        for (String id : triggeringIds) {
            geofences.add(new Geofence.Builder().setRequestId(id).build());
        }
        return geofences;
    }
}
