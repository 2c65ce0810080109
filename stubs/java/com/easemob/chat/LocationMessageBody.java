/*
 * Stand-in for the Easemob IM SDK's LocationMessageBody (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.chat;

public class LocationMessageBody extends MessageBody {

	private final String address;
	private final double latitude;
	private final double longitude;

	public LocationMessageBody(String address, double latitude, double longitude) {
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
