/*
 * Builds cloud API requests and hands them to MRequest with a numeric request type. Per-device
 * calls take their path from MainLogic's current device and send nothing when there is none.
 * Toggle calls read the cached status in MainLogic and send the opposite value. Bodies are built
 * as JSON by string concatenation: text is quoted through JSONObject.quote, and numbers are
 * inserted unquoted.
 */
package com.tw.dm.network;

import com.tw.dm.bean.WorkStatusInfo;
import com.tw.dm.listener.MCallback;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.logic.MainLogic;

import org.json.JSONObject;

/**
 * 云端接口请求。reqType 即回调里的 msg.what；登录后的请求带 app_key，登录前为 null
 */
public class MRequestUtil {

	/**
	 * Base for every path below; it ends with a slash, so path segments are appended directly.
	 */
	public static final String URL_API = "http://api.service.example:8081/APIServer/v1/";

	/** 当前设备的资源路径，没有当前设备时为 null（不发请求） */
	private static String curDevice() {
		if (MainLogic.getIns().getDeviceInfo() == null) {
			return null;
		}
		return URL_API + "product/" + MainLogic.getIns().getDeviceInfo().getProductId() + "/device/"
				+ MainLogic.getIns().getDeviceInfo().getDeviceId();
	}

	/** 设备控制：{"data":{key:value}}，回复 data.data 为新的状态 */
	private static void control(String key, int value, int reqType, MCallback mc) {
		String url = curDevice();
		if (url == null) return;
		// For example, control("fanspeed", 30, ...) posts {"data":{"fanspeed":30}} to the status
		// path; the key is inserted without escaping and only fixed keys are passed in.
		MRequest.getInstance().doPostJson(url + "/status", "{\"data\":{\"" + key + "\":" + value + "}}", reqType, mc,
				ConfigApp.getAppKey());
	}

	// 设备列表
	public static void reqDevices(MCallback mc) {
		// The devices of the logged-in user, with the uid taken from ConfigApp.
		MRequest.getInstance().doGet(URL_API + "user/" + ConfigApp.getUid() + "/devices", 1118, mc,
				ConfigApp.getAppKey(), false);
	}

	// 设备状态
	public static void reqDeviceStatus(MCallback mc) {
		String url = curDevice();
		if (url == null) return;
		MRequest.getInstance().doGet(url + "/status", 1110, mc, ConfigApp.getAppKey(), false);
	}

	// 温湿度等读数
	public static void reqDeviceStatus3280(MCallback mc) {
		String url = curDevice();
		if (url == null) return;
		MRequest.getInstance().doGet(url + "/sensor", 1109, mc, ConfigApp.getAppKey(), false);
	}

	// 开关机：发送切换后的值
	public static void reqPowerSwitch(int value, MCallback mc) {
		WorkStatusInfo info = MainLogic.getIns().getStatusInfo();
		// A cached power of 1 sends 0; a power of 0, or no cached status, sends 1.
		control("power", info != null && info.getPower() == 1 ? 0 : 1, 1111, mc);
	}

	// 紫外线
	public static void reqUvSwitch(int value, MCallback mc) {
		WorkStatusInfo info = MainLogic.getIns().getStatusInfo();
		// Same rule for uv: a cached 1 sends 0, and anything else sends 1.
		control("uv", info != null && info.getUv() == 1 ? 0 : 1, 1112, mc);
	}

	// 负离子
	public static void reqFlzSwitch(int value, MCallback mc) {
		WorkStatusInfo info = MainLogic.getIns().getStatusInfo();
		// The cloud key is anion while the cached field is read through getFlz; a cached 1 sends
		// 0, anything else sends 1.
		control("anion", info != null && info.getFlz() == 1 ? 0 : 1, 1113, mc);
	}

	// 风速 10..50
	public static void reqFengSu(int speed, MCallback mc) {
		// The speed is sent as given, with no clamping here.
		control("fanspeed", speed, 1114, mc);
	}

	// 睡眠
	public static void reqXfSleep(MCallback mc) {
		WorkStatusInfo info = MainLogic.getIns().getStatusInfo();
		// A cached open state sends close; any other value, or no status, sends open.
		control("sleep", info != null && info.getXfSleep() == WorkStatusInfo.XF_SLEEP_OPEN ? WorkStatusInfo.XF_SLEEP_CLOSE
				: WorkStatusInfo.XF_SLEEP_OPEN, 1140, mc);
	}

	// 新风模式 XF_MODE_AUTO/IN/OUT
	public static void reqXfMode(int mode, MCallback mc) {
		// The mode is sent as given.
		control("valv_mod", mode, 1141, mc);
	}

	// 自动/手动风速
	public static void reqXfFengAuto(int value, MCallback mc) {
		WorkStatusInfo info = MainLogic.getIns().getStatusInfo();
		// A cached auto mode sends manual; any other value, or no status, sends auto.
		control("fan_mod", info != null && info.getXfSpeedMode() == WorkStatusInfo.XF_SPEED_AUTO ? WorkStatusInfo.XF_SPEED_HAND
				: WorkStatusInfo.XF_SPEED_AUTO, 1142, mc);
	}

	// 定时列表
	public static void reqTimerList(MCallback mc) {
		String url = curDevice();
		if (url == null) return;
		MRequest.getInstance().doGet(url + "/timer", 1126, mc, ConfigApp.getAppKey(), false);
	}

	// 保存全部定时（TimerActivity 组好的 json）
	public static void reqSetTimer(String json, MCallback mc) {
		String url = curDevice();
		if (url == null) return;
		// The json string is sent unchanged as the body.
		MRequest.getInstance().doPostJson(url + "/timer", json, 1116, mc, ConfigApp.getAppKey());
	}

	// 延时
	public static void reqGetDelay(MCallback mc) {
		String url = curDevice();
		if (url == null) return;
		MRequest.getInstance().doGet(url + "/delay", 1127, mc, ConfigApp.getAppKey(), false);
	}

	public static void reqSetDelay(int on, int use, int time, MCallback mc) {
		String url = curDevice();
		if (url == null) return;
		// For example, on=1, use=1, time=30 posts {"data":{"action":1,"valid":1,"delay":30}}.
		MRequest.getInstance().doPostJson(url + "/delay",
				"{\"data\":{\"action\":" + on + ",\"valid\":" + use + ",\"delay\":" + time + "}}", 1117, mc,
				ConfigApp.getAppKey());
	}

	// 分享码
	public static void reqDeviceShare(MCallback mc) {
		String url = curDevice();
		if (url == null) return;
		// Posts an empty body; the share key comes back in the reply.
		MRequest.getInstance().doPostJson(url + "/share", "", 1125, mc, ConfigApp.getAppKey());
	}

	// 扫分享码添加设备
	public static void reqQRCodeAdd(String key, MCallback mc) {
		// quote escapes the scanned key, so quotes or backslashes in it keep the body valid JSON.
		MRequest.getInstance().doPostJson(URL_API + "user/" + ConfigApp.getUid() + "/devices/share",
				"{\"key\":" + JSONObject.quote(key) + "}", 1124, mc, ConfigApp.getAppKey());
	}

	// 设备改名
	public static void reqDeviceNickName(String productId, String deviceId, String nick, MCallback mc) {
		// Takes the ids explicitly, so it works on any device, not only the current one.
		MRequest.getInstance().doPutJson(URL_API + "product/" + productId + "/device/" + deviceId,
				"{\"nickname\":" + JSONObject.quote(nick) + "}", 1123, mc, ConfigApp.getAppKey());
	}

	// 删除设备
	public static void reqDeviceDelete(MCallback mc, String deviceId, String productId) {
		MRequest.getInstance().doDelete(URL_API + "product/" + productId + "/device/" + deviceId, 1122, mc,
				ConfigApp.getAppKey());
	}

	// 主人删除设备的某个用户
	public static void reqPowerDelete(String userId, MCallback mc) {
		String url = curDevice();
		if (url == null) return;
		// The userId is appended to the path as given.
		MRequest.getInstance().doDelete(url + "/user/" + userId, 1129, mc, ConfigApp.getAppKey());
	}

	// 昵称 {nickname}
	public static void reqNickName(String json, MCallback mc) {
		MRequest.getInstance().doPutJson(URL_API + "user/" + ConfigApp.getUid(), json, 1104, mc, ConfigApp.getAppKey());
	}

	// 签名 {sign, nickname}
	public static void reqSign(String json, MCallback mc) {
		MRequest.getInstance().doPutJson(URL_API + "user/" + ConfigApp.getUid(), json, 1105, mc, ConfigApp.getAppKey());
	}

	// 短信验证码，回复 key
	public static void reqSmsCode(MCallback mc, String tel, String countryCode) {
		// Sent with a null app key; the key in the reply is what reqSmsCodeOk sends back together
		// with the code.
		MRequest.getInstance().doPostJson(URL_API + "sms",
				"{\"telephone\":" + JSONObject.quote(tel) + ",\"country_code\":" + JSONObject.quote(countryCode) + "}",
				1008, mc, null);
	}

	// 校验验证码
	public static void reqSmsCodeOk(MCallback mc, String code, String key) {
		MRequest.getInstance().doPostJson(URL_API + "sms/check",
				"{\"key\":" + JSONObject.quote(key) + ",\"code\":" + JSONObject.quote(code) + "}", 1009, mc, null);
	}

	// sn 查设备 id
	public static void reqGetDeviceIdBySn(MCallback mc, String sn) {
		// The sn is appended to the path without encoding.
		MRequest.getInstance().doGet(URL_API + "device/sn/" + sn, 1119, mc, ConfigApp.getAppKey(), false);
	}

	// 同步（绑定）设备，id 取自 ConnectManager
	public static void reqSynDevice(MCallback mc, String sn) {
		// Takes the device and product ids from ConnectManager, so they must be set there first;
		// the nickname is passed as null.
		reqSynDevice(mc, sn, ConnectManager.getIns().getDeviceId(), ConnectManager.getIns().getProductId(), null);
	}

	public static void reqSynDevice(MCallback mc, String sn, String deviceId, String productId, String name) {
		MRequest.getInstance().doPostJson(URL_API + "user/" + ConfigApp.getUid() + "/devices",
				"{\"sn\":" + JSONObject.quote(sn) + ",\"device_id\":" + JSONObject.quote(deviceId) + ",\"product_id\":"
						+ JSONObject.quote(productId) + ",\"nickname\":" + JSONObject.quote(name) + "}", 1120, mc,
				ConfigApp.getAppKey());
	}

	// 设备是否已连上云端
	public static void reqDeviceConnect(MCallback mc) {
		// Uses ConnectManager's ids rather than MainLogic's current device, so it can check a
		// device before it appears in the device list.
		MRequest.getInstance().doGet(URL_API + "product/" + ConnectManager.getIns().getProductId() + "/device/"
				+ ConnectManager.getIns().getDeviceId() + "/connect", 1121, mc, ConfigApp.getAppKey(), false);
	}

	// 配网 mark
	public static void reqMarkCreate(MCallback mc, String json) {
		// The json string is sent unchanged; the mark in the reply is what reqMarkQuery looks up.
		MRequest.getInstance().doPostJson(URL_API + "mark", json, 1011, mc, ConfigApp.getAppKey());
	}

	public static void reqMarkQuery(MCallback mc, String mark) {
		MRequest.getInstance().doGet(URL_API + "mark/" + mark, 1012, mc, ConfigApp.getAppKey(), false);
	}
}
