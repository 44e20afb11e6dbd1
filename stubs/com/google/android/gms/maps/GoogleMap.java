/* Stand-in for Google Play services, which these machines lack (see README). */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/** Keeps the marker and the camera of its MapView, which draws them as a plain box. */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    Marker marker;
    CameraUpdate camera;

    GoogleMap(MapView view) {
        this.view = view;
    }

    /** The box looks the same for every map type. */
    public void setMapType(int type) {
    }

    public void clear() {
        marker = null;
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        marker = new Marker(options.getPosition());
        view.invalidate();
        return marker;
    }

    /** The box never shows the device's own location. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        view.invalidate();
    }
}
