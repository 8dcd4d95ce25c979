// Stand-in for the Umeng update SDK's UmengUpdateListener (not available here).
package com.umeng.update;

public interface UmengUpdateListener {
	/** status 0 = a newer version, 1 = this is the latest */
	void onUpdateReturned(int status, UpdateResponse response);
}
