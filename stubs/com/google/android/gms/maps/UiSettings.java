/* Stand-in for Google Play services, which these machines lack (see README). */
package com.google.android.gms.maps;

/** The box takes no gestures, so there is nothing to switch. */
public final class UiSettings {
    public void setAllGesturesEnabled(boolean enabled) {
    }
}
