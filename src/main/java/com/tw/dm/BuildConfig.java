package com.tw.dm;

public final class BuildConfig {
	// 修改 DEBUG 的值就可以了
	public static final boolean DEBUG = true;
}
