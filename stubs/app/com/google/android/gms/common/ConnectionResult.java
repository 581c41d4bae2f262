/*
 * Stand-in for Google Play services' ConnectionResult (play-services-basement), which no registry
 * here serves; only the code the app compares against.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
