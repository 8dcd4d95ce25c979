/*
 * Stores and reads user, device, location, token and storage-path settings as key/value pairs in
 * one private SharedPreferences file named by CONFIG_NAME. Each setter writes a single key with
 * commit, which writes synchronously, and its boolean result is ignored. Each getter reads the
 * same key back with a fixed default: "" for strings, 0 for floats and 0 for longs, so an unset
 * value and a stored empty or zero value look the same to callers. No state is kept in this class,
 * so any setter's value is visible to every later getter.
 */
package com.tw.dm.logic;

import android.content.Context;

import com.tw.dm.AppApplication;

public class ConfigApp {
	/**
	 * Every method opens this same preferences file, so all keys below share one namespace and
	 * must stay distinct.
	 */
	private static final String CONFIG_NAME = "dm";

	/**
	 * The key strings below are what is written to disk, so renaming one makes previously saved
	 * values unreachable under the new key.
	 */
	private static final String TELEPHONE = "telephone";
	private static final String NICKNAME = "nickname";
	private static final String PASSWORD = "password";
	private static final String UID = "uid";
	private static final String APP_KEY = "app_key";
	private static final String CUR_PRODUCTID = "productid";
	private static final String CUR_DEVICEID = "deviceid";
	private static final String SIGN = "sign";

	private static final String CUR_CITY = "cur_city";
	private static final String CUR_CITY_ADDR = "cur_city_addr";
	private static final String CUR_PROVINCE = "cur_province";
	private static final String CUR_LONG = "cur_long";
	private static final String CUR_LAT = "cur_lat";

	private static final String ADD_FROM = "add_from";

	/**
	 * These token keys feed the expiry checks in DataHandle, which treat a login time of 0 as
	 * never logged in.
	 */
	private static final String TAOBAO_USER_NICK = "taobao_user_nick";
	private static final String TAOBAO_ACCESS_TOKEN = "taobao_access_token";
	private static final String TAOBAO_EXPIRE = "taobao_expire";
	private static final String TAOBAO_LOGIN_TIME = "taobao_login_time";

	private static final String SDCARD_PATH = "sdcard_path";

	/**
	 * The value passed in is stored under the province key even though the parameter is named
	 * address.
	 */
	public static void setCurProvince(String address) {
		AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.edit().putString(CUR_PROVINCE, address).commit();
	}

	public static String getCurProvince() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(CUR_PROVINCE, "");
	}

	public static void setCurCity(String city) {
		AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.edit().putString(CUR_CITY, city).commit();
	}

	/**
	 * getCurCityAddr reads a separate key from getCurCity, so city and city address are stored
	 * independently.
	 */
	public static String getCurCityAddr() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(CUR_CITY_ADDR, "");
	}

	public static void setCurCityAddr(String cityAddr) {
		AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.edit().putString(CUR_CITY_ADDR, cityAddr).commit();
	}

	public static String getCurCity() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(CUR_CITY, "");
	}

	/**
	 * The double is narrowed to float before storing, so a longitude keeps only about seven
	 * significant digits when read back.
	 */
	public static void setCurLong(double lon) {
		AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.edit().putFloat(CUR_LONG, (float) lon).commit();
	}

	/**
	 * An unset longitude reads back as 0, the same as a stored 0.
	 */
	public static float getCurLong() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getFloat(CUR_LONG, 0);
	}

	/**
	 * Latitude is narrowed to float in the same way as longitude.
	 */
	public static void setCurLat(double lat) {
		AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.edit().putFloat(CUR_LAT, (float) lat).commit();
	}

	public static float getCurLat() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getFloat(CUR_LAT, 0);
	}

	public static void setTelephone(String telephone) {
		AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.edit().putString(TELEPHONE, telephone).commit();
	}

	public static String getTelephone() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(TELEPHONE, "");
	}

	public static void setNickName(String nickname) {
		AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.edit().putString(NICKNAME, nickname).commit();
	}

	public static String getNickName() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(NICKNAME, "");
	}

	/**
	 * The password is kept as the plain string passed in, under the key in PASSWORD.
	 */
	public static void setPassword(String password) {
		AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.edit().putString(PASSWORD, password).commit();
	}

	public static String getPassword() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(PASSWORD, "");
	}

	public static void setUid(String Uid) {
		AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.edit().putString(UID, Uid).commit();
	}

	public static String getUid() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(UID, "");
	}

	public static void setAppKey(String appKey) {
		AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.edit().putString(APP_KEY, appKey).commit();
	}

	public static String getAppKey() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(APP_KEY, "");
	}

	public static void setSign(String sign) {
		AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.edit().putString(SIGN, sign).commit();
	}

	public static String getSign() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(SIGN, "");
	}

	/**
	 * The device id is stored as a string, and "" comes back when none was set.
	 */
	public static void setCurDeviceId(String deviceid) {
		AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.edit().putString(CUR_DEVICEID, deviceid).commit();
	}

	public static String getCurDeviceId() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(CUR_DEVICEID, "");
	}

	public static void setCurProductId(String productid) {
		AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.edit().putString(CUR_PRODUCTID, productid).commit();
	}

	public static String getCurProductId() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(CUR_PRODUCTID, "");
	}

	public static void setAddFrom(String addFrom) {
		AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.edit().putString(ADD_FROM, addFrom).commit();
	}

	public static String getAddFrom() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(ADD_FROM, "");
	}

	public static void setTaoBaoUserNick(String itaobaouserNick) {
		AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.edit().putString(TAOBAO_USER_NICK, itaobaouserNick).commit();
	}

	public static String getTaoBaoUserNick() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(TAOBAO_USER_NICK, "");
	}

	public static void setTaoBaoAccessToken(String accessToken) {
		AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.edit().putString(TAOBAO_ACCESS_TOKEN, accessToken).commit();
	}

	public static String getTaoBaoAccessToken() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(TAOBAO_ACCESS_TOKEN, "");
	}

	/**
	 * Stored as given; DataHandle multiplies it by 1000 and adds it to the login time to get the
	 * expiry moment.
	 */
	public static void setTaoBaoExpire(long expire) {
		AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.edit().putLong(TAOBAO_EXPIRE, expire).commit();
	}

	public static long getTaoBaoExpire() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getLong(TAOBAO_EXPIRE, 0l);
	}

	/**
	 * DataHandle compares this value with System.currentTimeMillis, so callers are expected to
	 * pass milliseconds.
	 */
	public static void setTaoBaoLoginTime(long loginTime) {
		AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.edit().putLong(TAOBAO_LOGIN_TIME, loginTime).commit();
	}

	public static long getTaoBaoLoginTime() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getLong(TAOBAO_LOGIN_TIME, 0l);
	}

	/**
	 * The key is built from the value itself, so each account gets its own entry; for example
	 * "abc" is stored under key "da_abc" with value "abc".
	 */
	public static void setDaPhone(String deleteAccount) {
		AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.edit().putString("da_" + deleteAccount, deleteAccount).commit();
	}

	/**
	 * Returns the argument itself if setDaPhone was called with it before, otherwise "", so the
	 * result works as a membership test.
	 */
	public static String getDaPhone(String deleteAccount) {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString("da_" + deleteAccount, "");
	}

	/**
	 * The path is stored and returned unchanged, with "" when none has been set.
	 */
	public static void setSDCardPath(String path) {
		AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.edit().putString(SDCARD_PATH, path).commit();
	}

	public static String getSDCardPath() {
		return AppApplication.getIns()
				.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(SDCARD_PATH, "");
	}

}
