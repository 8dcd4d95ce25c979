// Stand-in for the Umeng feedback SDK's FeedbackAgent (not available here): keeps the user info,
// opens no feedback screen.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

	/** Kept for the app's run, as the SDK keeps it, so a later agent gives it back. */
	private static UserInfo userInfo;

	public FeedbackAgent(Context context) {
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo info) {
		userInfo = info;
	}

	public void startFeedbackActivity() {
	}
}
