/* Stand-in for Google Play services, which these machines lack (see README). */
package com.google.android.gms.common.api;

/** Names a service that a GoogleApiClient asks for. */
public final class Api {
}
