/*
 * Stand-in for the Baidu location SDK's BDLocationListener (the vendor SDK is not available
 * here). Told each location the stand-in LocationClient gives.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
