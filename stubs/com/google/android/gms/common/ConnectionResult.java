/* Stand-in for Google Play services, which these machines lack (see README). */
package com.google.android.gms.common;

/** Why a connection to the services failed; the stand-in never fails. */
public class ConnectionResult {
}
