/* Stand-in for Google Play services, which these machines lack (see README). */
package com.google.android.gms.maps.model;

/** A marker's look, which the plain box does not draw. */
public final class BitmapDescriptor {
}
