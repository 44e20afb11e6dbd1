/* Stand-in for Google Play services, which these machines lack (see README). */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Watches the added geofences against the device's GPS locations. On each new location it works
 * out, by distance to each circle, which geofences were entered or left, and sends the app's
 * PendingIntent with the transition and the triggering request ids.
 */
public class GeofencingApi {
    private final Map<String, Geofence.Circle> geofences = new LinkedHashMap<>();
    private final Map<String, PendingIntent> intents = new LinkedHashMap<>();
    private final Set<String> inside = new HashSet<>();
    private LocationManager watched;
    private Context context;

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
        LocationManager locationManager = FusedLocationProviderApi.locationManager(client);
        if (locationManager != watched) {
            // A new device (a new application): nothing of the last one is watched any more.
            geofences.clear();
            intents.clear();
            inside.clear();
            watched = locationManager;
            context = client.getContext().getApplicationContext();
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                    new android.location.LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            check(location);
                        }
                    }, Looper.getMainLooper());
        }
        for (Geofence geofence : request.geofences) {
            geofences.put(geofence.getRequestId(), (Geofence.Circle) geofence);
            intents.put(geofence.getRequestId(), intent);
        }
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    private void check(Location location) {
        Map<PendingIntent, ArrayList<String>> entered = new LinkedHashMap<>();
        Map<PendingIntent, ArrayList<String>> left = new LinkedHashMap<>();
        float[] distance = new float[1];
        for (Geofence.Circle circle : geofences.values()) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), circle.latitude, circle.longitude, distance);
            boolean isInside = distance[0] <= circle.radius;
            if (isInside == inside.contains(circle.requestId)) {
                continue;
            }
            if (isInside) {
                inside.add(circle.requestId);
            } else {
                inside.remove(circle.requestId);
            }
            int transition = isInside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            if ((circle.transitionTypes & transition) != 0) {
                Map<PendingIntent, ArrayList<String>> byIntent = isInside ? entered : left;
                PendingIntent intent = intents.get(circle.requestId);
                if (!byIntent.containsKey(intent)) {
                    byIntent.put(intent, new ArrayList<String>());
                }
                byIntent.get(intent).add(circle.requestId);
            }
        }
        // Moving from one place straight into another leaves the first before entering the second.
        send(left, Geofence.GEOFENCE_TRANSITION_EXIT);
        send(entered, Geofence.GEOFENCE_TRANSITION_ENTER);
    }

    private void send(Map<PendingIntent, ArrayList<String>> triggered, int transition) {
        for (Map.Entry<PendingIntent, ArrayList<String>> entry : triggered.entrySet()) {
            Intent fillIn = new Intent();
            fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            fillIn.putStringArrayListExtra(GeofencingEvent.EXTRA_TRIGGERING_IDS, entry.getValue());
            try {
                entry.getKey().send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                // The app has cancelled its intent: there is no one left to tell.
            }
        }
    }
}
