/* Stand-in for Google Play services, which these machines lack (see README). */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
