/* Stand-in for Google Play services, which these machines lack (see README). */
package com.google.android.gms.common.api;

public class Status {
    public static final int SUCCESS = 0;
    public static final int INTERRUPTED = 14;
    public static final int CANCELED = 16;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    /**
     * Always false here; the real Status is true when it carries a resolution intent.
     */
    public boolean hasResolution() {
        return false;
    }

    public boolean isCanceled() {
        return statusCode == CANCELED;
    }

    public boolean isInterrupted() {
        return statusCode == INTERRUPTED;
    }
}
