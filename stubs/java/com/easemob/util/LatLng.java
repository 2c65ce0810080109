/*
 * Stand-in for the Easemob IM SDK's com.easemob.util.LatLng (the SDK cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.util;

public class LatLng {

	public double latitude;
	public double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
