package com.tw.dm.listener;

public interface MCallback {
	public static int RSPTYPE_SUCCESS = 0;//请求成功
	public static int RSPTYPE_SHOWBAR = 1;//加载进度框
	public static int RSPTYPE_ERROR_CODE = 2;//错误码

	public static int RSPTYPE_FAIL = -1;//请求失败
	public static int RSPTYPE_TIMEOUT = -2;//请求超时
	public static int RSPTYPE_NET_ERROR = -3;//未连接网络
	
	/**
	 * 
	 * @param rspType 对于请求结果类型标识
	 * @param opType 请求类型
	 */
	public void mCallback(int rspType, int opType, int errorBack,String errMsg);
	
	public void mCallback(int rspType, int opType);
}
