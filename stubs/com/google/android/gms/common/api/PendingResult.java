/* Stand-in for Google Play services, which these machines lack (see README). */
package com.google.android.gms.common.api;

/** A result that the stand-in has at once: the callback gets it when it is set. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
