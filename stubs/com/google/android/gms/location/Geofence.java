/* Stand-in for Google Play services, which these machines lack (see README). */
package com.google.android.gms.location;

/** A circle to watch, named by its request id. */
public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /**
         * Ignored: geofences in this stub never expire.
         */
        public Builder setExpirationDuration(long millis) {
            return this;
        }

        /**
         * Ignored: no dwell is ever reported here.
         */
        public Builder setLoiteringDelay(int millis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * No check is made here; the real builder throws IllegalArgumentException when the request
         * id, region, transition types or expiration is unset.
         */
        public Geofence build() {
            return new Circle(requestId, latitude, longitude, radius, transitionTypes);
        }
    }

    final class Circle implements Geofence {
        final String requestId;
        final double latitude;
        final double longitude;
        final float radius;
        final int transitionTypes;

        Circle(String requestId, double latitude, double longitude, float radius, int transitionTypes) {
            this.requestId = requestId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.transitionTypes = transitionTypes;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }
    }
}
