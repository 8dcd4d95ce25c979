// Stand-in for the Umeng share SDK's SHARE_MEDIA (not available here): the platforms the app removes.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, SINA, TENCENT
}
