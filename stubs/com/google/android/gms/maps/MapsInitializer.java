/* Stand-in for Google Play services, which these machines lack (see README). */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /** Returns 0, the success code: the stand-in needs no set-up. */
    public static int initialize(Context context) {
        return 0;
    }
}
