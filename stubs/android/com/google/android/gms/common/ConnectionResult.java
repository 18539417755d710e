// Stand-in for Google Play services (a program on the phone), not available here: result codes of a connection.
package com.google.android.gms.common;

/** Outcome of connecting to Play services; only SUCCESS is ever produced here. */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
