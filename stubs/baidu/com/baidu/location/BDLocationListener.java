// Stand-in for the location SDK's listener.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
