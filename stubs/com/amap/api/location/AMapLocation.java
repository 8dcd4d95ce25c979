// Stand-in for the AMap location SDK's AMapLocation (not available here): an Android Location
// whose extras carry "city", "district", "province" and the "desc" address.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {

	public AMapLocation(Location l) {
		super(l);
	}

	public String getCity() {
		return extra("city");
	}

	public String getDistrict() {
		return extra("district");
	}

	public String getProvince() {
		return extra("province");
	}

	private String extra(String key) {
		Bundle b = getExtras();
		return b == null ? null : b.getString(key);
	}
}
