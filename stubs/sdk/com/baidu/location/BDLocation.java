/*
 * Stand-in for the Baidu location SDK's BDLocation (the vendor SDK is not available here).
 * A location made by the stand-in LocationClient from System properties.
 */
package com.baidu.location;

public class BDLocation {
	double latitude, longitude;
	String city;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return "";
	}

	public String getStreet() {
		return "";
	}

	public String getAddrStr() {
		return city;
	}

	public float getDerect() {
		return 0;
	}

	public float getRadius() {
		return 0;
	}
}
