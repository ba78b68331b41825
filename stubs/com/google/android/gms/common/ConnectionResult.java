/*
 * Stand-in for Google Play services' ConnectionResult (Play services are not on this machine):
 * the status codes the reader reads.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
