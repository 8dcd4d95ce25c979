// Stand-in for the AMap location SDK's LocationManagerProxy (not available here): the fix is
// Android's own last known location.
package com.amap.api.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	/** Requests not yet answered, shared by every proxy so that removeUpdates stops them. */
	private static Map<AMapLocationListener, Runnable> pending = new HashMap<AMapLocationListener, Runnable>();

	private Context context;

	private LocationManagerProxy(Context context) {
		this.context = context;
	}

	public static LocationManagerProxy getInstance(Activity activity) {
		return new LocationManagerProxy(activity);
	}

	/**
	 * Delivers one fix on the main thread, after the caller returns: the last known location of
	 * any provider; nothing when there is none. provider, minTime and minDistance are not used.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (pending.get(listener) != this) {
					return;
				}
				pending.remove(listener);
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				for (String p : lm.getAllProviders()) {
					Location l = lm.getLastKnownLocation(p);
					if (l != null) {
						listener.onLocationChanged(new AMapLocation(l));
						return;
					}
				}
			}
		};
		pending.put(listener, r);
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void removeUpdates(AMapLocationListener listener) {
		pending.remove(listener);
	}
}
