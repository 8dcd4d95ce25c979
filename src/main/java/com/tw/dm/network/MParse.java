/*
 * Turns JSON replies from the server into app state and listener callbacks. The public parse entry
 * reads the reply's "code". A nonzero code is either dropped for a few request types or mapped to
 * a localized message and reported as -1, while code 0 goes to parse2, which dispatches on the
 * request type to one per-type parser. Those parsers write results into shared singletons:
 * ConfigApp for account data, MainLogic for devices, status, timers, history and messages, and
 * ConnectManager and LoginLogic for device setup. Some parsers also call the listener themselves.
 * parseMessages is a separate public entry that returns a boolean instead of calling back.
 */
package com.tw.dm.network;

import com.tw.dm.AppApplication;
import com.tw.dm.LoginActivity;
import com.tw.dm.R;
import com.tw.dm.bean.DeviceInfo;
import com.tw.dm.bean.HistoryInfo;
import com.tw.dm.bean.MessageInfo;
import com.tw.dm.bean.TimerInfo;
import com.tw.dm.bean.User;
import com.tw.dm.bean.WorkStatusInfo;
import com.tw.dm.listener.MCallback;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.logic.DataHandle;
import com.tw.dm.logic.LoginLogic;
import com.tw.dm.logic.MainLogic;
import com.tw.dm.util.LogUtil;
import com.tw.dm.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields; every piece of state it changes lives in the singletons
 * it calls.
 */
public class MParse {

    /**
     * Callers pass the request type constant, the raw reply body and the listener. The listener's
     * first argument is a status: this method sends 0 for success and -1 for failure. The
     * four-argument form adds an error code and a message string. Any exception raised while
     * parsing is logged and turned into mc.mCallback(-1, type). This covers malformed JSON and
     * anything thrown by a per-type parser.
     */
    public static void parse(int type, String result, MCallback mc) {
        try {
            JSONObject json = new JSONObject(result);
            // optInt yields 0 when "code" is absent, so a reply without the field is handled as a
            // success.
            int code = json.optInt("code");
            if (code != 0) {
                // Type 1110 reports a failed reply with status 0, code 0 and no message, the same
                // four-argument shape a plain success would have.
                if (type == 1110) {
                    mc.mCallback(0, type, 0, null);
                    return;
                } else if (type == 1119) {
                    // no error callback for these requests
                    return;
                } else if (type == 1120) {
                    return;
                } else if (type == 1121) {
                    return;
                } else if (type == 1012) {
                    return;
                }

                // The message is picked from string resources. Codes 104, 107, 108, 109 and 110
                // each have their own text, and any other nonzero code falls back to a generic
                // device error text. Example: code 108 gives the rsp_code_108 text, while code 500
                // gives the device_error_2 text.
                String result_str = "";
                if (code == 104) {
                    result_str = AppApplication.getIns().getString(R.string.rsp_code_104);
                } else if (code == 107) {
                    result_str = AppApplication.getIns().getString(R.string.rsp_code_107);
                } else if (code == 108) {
                    result_str = AppApplication.getIns().getString(R.string.rsp_code_108);
                } else if (code == 109) {
                    result_str = AppApplication.getIns().getString(R.string.rsp_code_109);
                } else if (code == 110) {
                    result_str = AppApplication.getIns().getString(R.string.rsp_code_110);
                    
                } else {
                    result_str = AppApplication.getIns().getString(R.string.device_error_2);
                }

                // The else branch reports code 0 and no message, and runs when
                // StringUtil.isStringEmpty accepts the looked-up text.
                if (!StringUtil.isStringEmpty(result_str)) {
                    mc.mCallback(-1, type, code, result_str);
                } else {
                    mc.mCallback(-1, type, 0, null);
                }
                return;
            }
            // An exception thrown inside parse2 skips the type check below and goes straight to
            // the catch, so that type gets the -1 callback instead of the success one.
            parse2(type, result, mc);
            // Only parseSmsCode, parseCheckAccount and parseHistory are exempt from the generic
            // success callback below, so their own four-argument callback is the only report the
            // caller gets.
            if (type == 1008 || type == 1014 || type == 1115) {
                // these parsers report through their own callback
                return;
            }
        } catch (Exception e) {
            LogUtil.e("parse() e=" + e.toString() + " type=" + type);
            // Failures in the parse stage use the two-argument form, so unlike error replies they
            // carry no code or message.
            mc.mCallback(-1, type);
            return;
        }
        // Every other code-0 type also gets this two-argument success callback. Types whose parser
        // has already called back with four arguments (1009, 1010, 1013) therefore reach mc
        // twice, and unknown types that parse2 ignores still get it.
        mc.mCallback(0, type);
    }

    /**
     * Routes a code-0 reply to its parser by request type and never calls the listener itself.
     * Types with no case fall through to default and change no state.
     */
    private static void parse2(int type, String result, MCallback mc) throws Exception {
        switch (type) {
            case 1008:
                parseSmsCode(type, result, mc);
                break;
            case 1009:
                parseSmsCodeOk(type, result, mc);
                break;
            case 1010:
                parseFindPass(type, result, mc);
                break;
            case 1003:
                parsePwdUpd(type, result, mc);
                break;
            case 1001:
                parseLogin(type, result, mc);
                break;
            case 1002:
                parseRegister(type, result, mc);
                break;
            case 1107:
                parseHeadUp(type, result, mc);
                break;
            case 1104:
                parseNickName(type, result, mc);
                break;
            case 1124:
                parseQrcodeAdd(type, result, mc);
                break;
            case 1011:
                parseMarkCreate(type, result, mc);
                break;
            case 1012:
                parseMarkQuery(type, result, mc);
                break;
            case 1125:
                parseDeviceShare(type, result, mc);
                break;
            case 1123:
                parseReNickName(type, result, mc);
                break;
            case 1118:
                parseDevices(type, result, mc);
                break;
            case 1110:
                parseReadStatus(type, result, mc);
                break;
            case 1111:
                parsePowerSwitch(type, result, mc);
                break;
            case 1112:
                parseUvSwitch(type, result, mc);
                break;
            case 1113:
                parseFlzSwitch(type, result, mc);
                break;
            case 1114:
                parseFengSu(type, result, mc);
                break;
            case 1117:
                parseSetDelay(type, result, mc);
                break;
            case 1116:
                parseSetTimer(type, result, mc);
                break;
            case 1127:
                parseGetDelay(type, result, mc);
                break;
            case 1115:
                parseHistory(type, result, mc);
                break;
            case 1119:
                parseGetDeviceId(type, result, mc);
                break;
            case 1120:
                parseSynDevice(type, result, mc);
                break;
            case 1121:
                parseDeviceConnect(type, result, mc);
                break;
            case 1129:
                parsePowerDelete(type, result, mc);
                break;
            case 1122:
                parseDeviceDelete(type, result, mc);
                break;
            case 1126:
                parseTimerList(type, result, mc);
                break;
            case 1013:
                parseDaPhoneInfo(type, result, mc);
                break;
            case 1109:
                parseReadStatus3280(type, result, mc);
                break;
            case 1140:
                parseXfSleep(type, result, mc);
                break;
            case 1141:
                parseXfMode(type, result, mc);
                break;
            case 1142:
                parseXfSpeed(type, result, mc);
                break;
            case 1014:
                parseCheckAccount(type, result, mc);
                break;
            default:
                break;
        }
    }

    /**
     * On success passes the reply's "key" string to the listener as the message argument, with
     * status 0; optString gives an empty string if "key" is absent. Its failure form is status 2
     * with the reply code.
     */
    private static void parseSmsCode(int type, String result, MCallback oc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            oc.mCallback(2, type, code, null);
        } else {
            String key = json.optString("key");
            oc.mCallback(0, type, 0, key);
        }
    }

    /**
     * Same shape as parseFindPass: status 2 with the reply code on failure, otherwise status 0
     * with no message.
     */
    private static void parseSmsCodeOk(int type, String result, MCallback oc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            oc.mCallback(2, type, code, null);
        } else {
            oc.mCallback(0, type, 0, null);
        }
    }

    /**
     * Keeps no data from the reply; only the status and code are reported.
     */
    private static void parseFindPass(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");

        if (code != 0) {
            mc.mCallback(2, type, code, null);
        } else {
            mc.mCallback(0, type, 0, null);
        }
    }

    /**
     * Stores the session values from the reply (app key, user id, nickname and sign) in ConfigApp,
     * so later code reading ConfigApp sees the new account. Missing fields become empty strings
     * through optString. It does not call the listener on success; the generic callback in parse
     * does.
     */
    private static void parseLogin(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, type, 0, null);
        } else {
            ConfigApp.setAppKey(json.optString("app_key"));
            ConfigApp.setUid(json.optString("user_id"));
            ConfigApp.setNickName(json.optString("nickname"));
            ConfigApp.setSign(json.optString("sign"));
        }
    }

    /**
     * Copies the telephone already held in ConfigApp into ConfigApp.setDaPhone; nothing from the
     * reply body except "code" is used. It swallows its own exceptions and skips the callback on a
     * nonzero code, so the listener hears from it only after that value has been saved.
     */
    private static void parseDaPhoneInfo(int type, String result, MCallback oc) {
        try {
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code");
            if (code != 0) {
                return;
            } else {
                ConfigApp.setDaPhone(ConfigApp.getTelephone());
            }
        } catch (Exception e) {
            return;
        }
        oc.mCallback(0, type, 0, null);
    }

    /**
     * Stores the same fields as parseLogin except "sign", which this parser does not read.
     */
    private static void parseRegister(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, type);
        } else {
            ConfigApp.setAppKey(json.optString("app_key"));
            ConfigApp.setUid(json.optString("user_id"));
            ConfigApp.setNickName(json.optString("nickname"));
        }
    }

    /**
     * No state changes on success; the reply is read only for its code.
     */
    private static void parsePwdUpd(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, type);
        }
    }

    /**
     * Like parsePwdUpd, keeps nothing from the reply beyond its code.
     */
    private static void parseHeadUp(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, type);
        }
    }

    /**
     * Keeps nothing from the reply; a nickname change is not written to ConfigApp here.
     */
    private static void parseNickName(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, type);
        }
    }

    /**
     * Saves the reply's "mark" string in ConnectManager; a missing key stores an empty string.
     */
    private static void parseMarkCreate(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, type);
        } else {
            ConnectManager.getIns().setMark(json.optString("mark"));
        }
    }

    /**
     * Reads the "active_device" array and changes state only when it has exactly one entry and
     * ConnectManager's mark is not already active. In that case it sets the mark active and copies
     * that entry's product and device ids into ConnectManager.
     */
    private static void parseMarkQuery(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);

        LogUtil.d("1 parseMarkQuery() result=" + result);

        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, type);
        } else {
            JSONArray arr = json.optJSONArray("active_device");
            // A missing or empty array, or a mark that is already active, returns before any
            // change.
            if (arr == null || arr.length() == 0 || ConnectManager.getIns().isMarkActive()) return;

            int len = arr.length();
            JSONObject o;
            for (int i = 0; i < len; i++) {
                // A non-object entry makes this cast throw; parse catches that and reports -1.
                o = (JSONObject) arr.get(i);
                // With two or more entries the loop visits each one but this test never passes, so
                // nothing is stored.
                if (len == 1) {
                    ConnectManager.getIns().setMarkActive(true);
                    ConnectManager.getIns().setProductId(o.optString("product_id"));
                    ConnectManager.getIns().setDeviceId(o.optString("device_id"));
                }
            }

            LogUtil.d("2 parseMarkQuery() result=" + result);
        }
    }

    /**
     * The reply nests the device status two levels deep, as data.data, and that inner object goes
     * to parseStatus. A reply with no outer "data" leaves the cached status untouched. An outer
     * "data" without an inner one passes null, which clears the cached status.
     */
    private static void parsePowerSwitch(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, type);
        } else {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONObject data2 = data.optJSONObject("data");
                parseStatus(data2);
            }
        }
    }

    /**
     * Handled the same way as parsePowerSwitch: the nested data.data status replaces the cached
     * values.
     */
    private static void parseUvSwitch(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, type);
        } else {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONObject data2 = data.optJSONObject("data");
                parseStatus(data2);
            }
        }
    }

    /**
     * Same nested data.data handling as the other switch replies; the sleep value is refreshed
     * along with every other status field.
     */
    private static void parseXfSleep(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, type);
        } else {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONObject data2 = data.optJSONObject("data");
                parseStatus(data2);
            }
        }
    }

    /**
     * Same nested status handling as parsePowerSwitch.
     */
    private static void parseFlzSwitch(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, type);
        } else {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONObject data2 = data.optJSONObject("data");
                parseStatus(data2);
            }
        }
    }

    /**
     * Same nested status handling as parsePowerSwitch; the fan speed comes back through the full
     * status copy.
     */
    private static void parseFengSu(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, type);
        } else {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONObject data2 = data.optJSONObject("data");
                parseStatus(data2);
            }
        }
    }

    /**
     * Same nested status handling as parsePowerSwitch.
     */
    private static void parseXfMode(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, type);
        } else {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONObject data2 = data.optJSONObject("data");
                parseStatus(data2);
            }
        }
    }

    /**
     * Same nested status handling as parsePowerSwitch.
     */
    private static void parseXfSpeed(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, type);
        } else {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONObject data2 = data.optJSONObject("data");
                parseStatus(data2);
            }
        }
    }

    /**
     * Writes one status object into MainLogic's cached WorkStatusInfo, creating and registering a
     * new one first if none is cached. An existing object is updated in place, so holders of that
     * reference see the new values. Numeric fields use optInt and string fields optString, so
     * missing keys become 0 or an empty string.
     */
    private static void parseStatus(JSONObject data) {
        WorkStatusInfo workInfo = MainLogic.getIns().getStatusInfo();
        if (workInfo == null) {
            workInfo = new WorkStatusInfo();
            MainLogic.getIns().setStatusInfo(workInfo);
        }

        // When data is null the object registered just above is dropped again, leaving MainLogic
        // with no status at all.
        if (data == null) {
            MainLogic.getIns().setStatusInfo(null);
        } else {
            workInfo.setSn(data.optString("sn"));
            workInfo.setPower(data.optInt("power"));
            workInfo.setUv(data.optInt("uv"));
            workInfo.setFlz(data.optInt("anion"));
            workInfo.setSpeed(data.optInt("fanspeed"));
            workInfo.setTemp(data.optInt("temp"));
            workInfo.setTemp_out(data.optInt("temp_out"));
            workInfo.setShiDu(data.optInt("humidity"));
            // For any device not flagged dm100 (or none selected), "rh" overwrites the value just
            // read from "humidity". A reply without "rh" then leaves humidity at 0.
            if (MainLogic.getIns().getDeviceInfo() == null || !MainLogic.getIns().getDeviceInfo().isDm100()) {
                workInfo.setShiDu(data.optInt("rh"));
            }

            workInfo.setPm25(data.optInt("pm25"));
            workInfo.setCo2(data.optInt("co2"));
            workInfo.setDeviceError(data.optInt("deviceException"));
            workInfo.setUseError(data.optInt("useException"));
            workInfo.setFirmwa(data.optString("firmware"));
            workInfo.setZone(data.optInt("zone"));

            workInfo.setXfSleep(data.optInt("sleep"));
            workInfo.setXfMode(data.optInt("valv_mod"));
            workInfo.setXfSpeedMode(data.optInt("fan_mod"));
        }
    }

    /**
     * Builds one HistoryInfo per entry of the reply's "data" array and puts it in MainLogic's
     * history map under its "type" string, so a later entry with the same type replaces an earlier
     * one. Entries without datapoints are skipped, which leaves any older map entry for that type
     * in place. It reports through four-argument calls: 0 after a full pass, 2 with the code on a
     * nonzero code, and -1 on any exception, which it catches itself.
     */
    private static void parseHistory(int type, String result, final MCallback mc) {
        try {

            JSONObject json = new JSONObject(result);
            int code = json.optInt("code");
            if (code == 0) {
                JSONArray data = json.optJSONArray("data");

                JSONObject o_datapoints;
                JSONArray arr;
                // A missing "data" array throws here. The catch below reports the failure (-1),
                // and parse adds no success callback for this type.
                int len1 = data.length();
                JSONObject o;
                for (int i = 0; i < len1; i++) {
                    HistoryInfo hInfo = new HistoryInfo();
                    // getJSONObject throws for a non-object entry, which also lands in the catch;
                    // map entries stored before that point stay.
                    o_datapoints = data.getJSONObject(i);
                    arr = o_datapoints.optJSONArray("datapoints");
                    String type2 = o_datapoints.optString("type");
                    // The check runs after the HistoryInfo is created, so a skipped entry just
                    // discards it.
                    if (arr == null || arr.length() == 0) continue;

                    LogUtil.d("valueArr.length()=" + arr.length());

                    int len = arr.length();

                    long[] times = new long[len];
                    float[] values = new float[len];

                    for (int j = 0; j < len; j++) {
                        o = arr.getJSONObject(j);
                        // optDouble gives NaN for a missing or non-numeric "value", and any value
                        // still NaN after StringUtil.getTwoPoint is stored as 0. Example: a
                        // datapoint with no "value" is kept as 0 at its time.
                        values[j] = (float) o.optDouble("value");
                        values[j] = StringUtil.getTwoPoint(values[j]);
                        if (Float.isNaN(values[j])) values[j] = 0;
                        // A missing "at" becomes time 0.
                        times[j] = o.optLong("at");
                    }

                    DataHandle.descFloatArray(values);
                    hInfo.setDatas(values);
                    hInfo.setDataType(type2);
                    DataHandle.descLongArray(times);
                    hInfo.setTimes(times);
                    MainLogic.getIns().getHistoryMap().put(hInfo.getDataType(), hInfo);
                }

                mc.mCallback(0, type, code, null);
            } else {
                mc.mCallback(2, type, code, null);
            }
        } catch (Exception e) {
            mc.mCallback(-1, type, 0, null);
        }
    }

    /**
     * Updates the cached status from a status-read reply in one of two ways. For a selected device
     * flagged dm100, the status sits at data.data, the update time is stamped from the phone clock
     * in seconds, and parseStatus does the copy. For any other device, or none selected, the
     * status is the flat "data" object, the update time is the reply's "update_time", and the
     * fields are copied inline with the same keys parseStatus uses. A nonzero code changes
     * nothing.
     */
    private static void parseReadStatus(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");

        if (code == 0) {
            if (MainLogic.getIns().getDeviceInfo() != null && MainLogic.getIns().getDeviceInfo().isDm100()) {
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    MainLogic.getIns().setStatusInfo(null);
                } else {
                    JSONObject data2 = data.optJSONObject("data");
                    // Dividing by 1000 turns milliseconds into seconds, e.g. 5000 ms becomes 5.
                    MainLogic.getIns().setStatusUpdateTime(System.currentTimeMillis() / 1000);
                    parseStatus(data2);
                }
            } else {
                JSONObject data = json.optJSONObject("data");
                // optLong gives 0 when "update_time" is missing, and that 0 is stored as the
                // update time.
                long time = json.optLong("update_time");
                MainLogic.getIns().setStatusUpdateTime(time);
                WorkStatusInfo workInfo = MainLogic.getIns().getStatusInfo();
                if (workInfo == null) {
                    workInfo = new WorkStatusInfo();
                    MainLogic.getIns().setStatusInfo(workInfo);
                }
                if (data == null) {
                    MainLogic.getIns().setStatusInfo(null);
                } else {
                    workInfo.setSn(data.optString("sn"));
                    workInfo.setPower(data.optInt("power"));
                    workInfo.setUv(data.optInt("uv"));
                    workInfo.setFlz(data.optInt("anion"));
                    workInfo.setSpeed(data.optInt("fanspeed"));
                    workInfo.setTemp(data.optInt("temp"));
                    workInfo.setTemp_out(data.optInt("temp_out"));
                    workInfo.setShiDu(data.optInt("humidity"));
                    // Given the branch test above, this condition is true unless the selected
                    // device changed in between, so "rh" is the humidity source on this path.
                    if (MainLogic.getIns().getDeviceInfo() == null || !MainLogic.getIns().getDeviceInfo().isDm100()) {
                        workInfo.setShiDu(data.optInt("rh"));
                    }

                    workInfo.setPm25(data.optInt("pm25"));
                    workInfo.setCo2(data.optInt("co2"));
                    workInfo.setDeviceError(data.optInt("deviceException"));
                    workInfo.setUseError(data.optInt("useException"));
                    workInfo.setFirmwa(data.optString("firmware"));
                    workInfo.setZone(data.optInt("zone"));

                    workInfo.setXfSleep(data.optInt("sleep"));
                    workInfo.setXfMode(data.optInt("valv_mod"));
                    workInfo.setXfSpeedMode(data.optInt("fan_mod"));
                }
            }
        }
    }

    /**
     * Copies a flat "data" status and the reply's "update_time" into MainLogic, like the non-dm100
     * path of parseReadStatus. The sleep, valve-mode and fan-mode fields are not set here, so they
     * keep whatever the cached object already held. A nonzero code changes nothing.
     */
    private static void parseReadStatus3280(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code == 0) {
            JSONObject data = json.optJSONObject("data");
            long time = json.optLong("update_time");
            MainLogic.getIns().setStatusUpdateTime(time);
            WorkStatusInfo workInfo = MainLogic.getIns().getStatusInfo();
            if (workInfo == null) {
                workInfo = new WorkStatusInfo();
                MainLogic.getIns().setStatusInfo(workInfo);
            }
            if (data == null) {
                MainLogic.getIns().setStatusInfo(null);
            } else {
                workInfo.setSn(data.optString("sn"));
                workInfo.setPower(data.optInt("power"));
                workInfo.setUv(data.optInt("uv"));
                workInfo.setFlz(data.optInt("anion"));
                workInfo.setSpeed(data.optInt("fanspeed"));
                workInfo.setTemp(data.optInt("temp"));
                workInfo.setTemp_out(data.optInt("temp_out"));
                workInfo.setShiDu(data.optInt("humidity"));
                if (MainLogic.getIns().getDeviceInfo() == null || !MainLogic.getIns().getDeviceInfo().isDm100()) {
                    workInfo.setShiDu(data.optInt("rh"));
                }

                workInfo.setPm25(data.optInt("pm25"));
                workInfo.setCo2(data.optInt("co2"));
                workInfo.setDeviceError(data.optInt("deviceException"));
                workInfo.setUseError(data.optInt("useException"));
                workInfo.setFirmwa(data.optString("firmware"));
                workInfo.setZone(data.optInt("zone"));

            }
        }
    }

    /**
     * Sets ConnectManager's config-ok flag before parsing, so it is set even when the body fails
     * to parse. On code 0 it also records CONFIG_CODE_CONNECT_OK. The failure callback uses the
     * four-argument form with code 0.
     */
    private static void parseDeviceConnect(int reqType, String result, MCallback mc) throws JSONException {
        ConnectManager.getIns().setConfigOk(true);
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, reqType, 0, null);
        } else {
            ConnectManager.getIns().setConfigCode(ConnectManager.CONFIG_CODE_CONNECT_OK);
        }
    }

    /**
     * Keeps nothing from the reply; only its code matters.
     */
    private static void parseSetDelay(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, type);
        }
    }

    /**
     * Keeps nothing from the reply; the timer list is refreshed only through parseTimerList.
     */
    private static void parseSetTimer(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, type);
        }
    }

    /**
     * Copies the delay settings from data.data into MainLogic's delay info object: "delay" becomes
     * the time, "action" the on value and "valid" the use value. Missing keys become 0, and a
     * missing level leaves the object unchanged.
     */
    private static void parseGetDelay(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, type);
        } else {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONObject o = data.optJSONObject("data");
                if (o != null) {
                    // The delay info object is fetched from MainLogic on each set; if it is null
                    // the call throws and parse reports -1.
                    MainLogic.getIns().getDelayInfo().setTime(o.optInt("delay"));
                    MainLogic.getIns().getDelayInfo().setOn(o.optInt("action"));
                    MainLogic.getIns().getDelayInfo().setUse(o.optInt("valid"));
                }
            }
        }
    }

    /**
     * Rebuilds MainLogic's timer list from data.data.timer. The list is cleared first, before the
     * body is even parsed, so a failed or empty reply leaves it empty. Each entry of "rules"
     * becomes a TimerInfo whose id is its index in the array and whose zone is the timer's shared
     * "zone" value. Example: a rules array with three entries yields ids 0, 1 and 2, all with the
     * same zone.
     */
    private static void parseTimerList(int type, String result, MCallback mc) throws JSONException {
        MainLogic.getIns().getTimerList().clear();

        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, type);
        } else {
            JSONObject json2 = json.optJSONObject("data");
            if (json2 != null) {
                JSONObject json3 = json2.optJSONObject("data");
                if (json3 != null) {
                    JSONObject o2 = json3.optJSONObject("timer");
                    if (o2 != null) {

                        int zone = o2.optInt("zone");
                        JSONArray arr = o2.optJSONArray("rules");
                        // Returning here after the clear leaves no timers in the list.
                        if (arr == null || arr.length() == 0) return;
                        int len = arr.length();

                        JSONObject o;
                        TimerInfo timerInfo;
                        for (int i = 0; i < len; i++) {
                            o = arr.getJSONObject(i);
                            timerInfo = new TimerInfo();
                            // Ids are positions in this reply, so they are only meaningful until
                            // the next rebuild.
                            timerInfo.setId(i);
                            timerInfo.setOpen(o.optInt("open"));
                            timerInfo.setClose(o.optInt("close"));
                            timerInfo.setOpen_time(o.optInt("open_time"));
                            timerInfo.setClose_time(o.optInt("close_time"));
                            timerInfo.setUse(o.optInt("use"));
                            timerInfo.setRepeat(o.optInt("repeat"));
                            timerInfo.setZone(zone);

                            MainLogic.getIns().getTimerList().add(timerInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the device and user lists while holding a lock on MainLogic's device list; the user
     * list is changed under the same lock. Both lists and the selected device are cleared, then
     * the "purifier" and "new_air" arrays are parsed in that order, so purifiers come first in the
     * list. parseDeviceX may pick the selected device; if it does not, the first device in the
     * list is selected, or none when the list is empty.
     */
    private static void parseDevices(int type, String result, MCallback mc) throws JSONException {
        synchronized (MainLogic.getIns().getDeviceList()) {
            MainLogic.getIns().getDeviceList().clear();
            MainLogic.getIns().getUserList().clear();
            // Clearing the selection here is what lets parseDeviceX and the check below tell
            // whether a device has already been chosen.
            MainLogic.getIns().setDeviceInfo(null);

            JSONObject json = new JSONObject(result);
            int code = json.optInt("code");
            if (code != 0) {
                mc.mCallback(-1, type);
            } else {
                JSONObject o_devices = json.optJSONObject("devices");
                if (o_devices != null) {
                    JSONArray devicesArr = o_devices.optJSONArray("purifier");
                    // Empty or missing arrays are skipped, so a reply with neither leaves both
                    // lists empty.
                    if (devicesArr != null && devicesArr.length() != 0) parseDeviceX(devicesArr);
                    devicesArr = o_devices.optJSONArray("new_air");
                    if (devicesArr != null && devicesArr.length() != 0) parseDeviceX(devicesArr);

                    // 设置最终使用 deviceInfo
                    if (MainLogic.getIns().getDeviceInfo() == null) {
                        // Whether the list holds one device or several, the first one is chosen;
                        // only an empty list leaves the selection null.
                        if (MainLogic.getIns().getDeviceList().size() == 0) {
                            MainLogic.getIns().setDeviceInfo(null);
                        } else if (MainLogic.getIns().getDeviceList().size() == 1) {
                            if (MainLogic.getIns().getDeviceInfo() == null) MainLogic.getIns().setDeviceInfo(MainLogic.getIns().getDeviceList().get(0));
                        } else {
                            MainLogic.getIns().setDeviceInfo(MainLogic.getIns().getDeviceList().get(0));
                        }
                    }
                }
            }
        }
    }

    /**
     * 解析设备json
     * @param deviceJson
     * @throws JSONException
     **/
    private static void parseDeviceX(JSONArray deviceJson) throws JSONException {
        // Appends one DeviceInfo per array entry to MainLogic's device list, and each entry's
        // users to its user list. An entry whose device and product ids equal MainLogic's current
        // ids is selected as soon as it is read; if several match, the last one wins.
        int len = deviceJson.length();
        JSONObject o;
        DeviceInfo deviceInfo;
        JSONObject oUser;
        User user;
        JSONArray userList;

        // tempInfo and isHasCurInfo are local to one call. parseDevices calls this once per array,
        // so a ConfigApp match is applied only while no device is selected yet (a MainLogic match
        // found in the purifier array stays).
        DeviceInfo tempInfo = null;
        boolean isHasCurInfo = false;// 当前列表是否有上次选中的设备

        for (int i = 0; i < len; i++) {
            o = deviceJson.getJSONObject(i);
            deviceInfo = new DeviceInfo();

            deviceInfo.setNickName(o.optString("nickname"));
            deviceInfo.setDeviceId(o.optString("device_id"));
            deviceInfo.setProductId(o.optString("product_id"));
            deviceInfo.setSn(o.optString("sn"));
            deviceInfo.setMac(o.optString("mac"));
            deviceInfo.setSsid(o.optString("ssid"));
            deviceInfo.setProductNameCn(o.optString("product_name_cn"));
            deviceInfo.setProductModel(o.optString("product_model"));
            deviceInfo.setProductName(o.optString("product_name"));
            deviceInfo.setProductType(o.optString("product_type"));
            deviceInfo.setFactoryName(o.optString("factory_name"));
            // optBoolean gives false when "is_online" is missing.
            deviceInfo.setOnline(o.optBoolean("is_online"));
            deviceInfo.setProtocol(o.optString("protocol"));
            deviceInfo.setUserRole(o.optString("user_role"));

            // Only the exact protocol string "dm_1.0.0" sets the dm100 flag. parseStatus and
            // parseReadStatus read that flag to choose the humidity key and the status layout.
            if ("dm_1.0.0".equals(deviceInfo.getProtocol())) {
                deviceInfo.setDm100(true);
            }

            // user
            userList = o.optJSONArray("user_list");
            // A missing "user_list" adds no users. Each user carries this device's ids, because
            // all users share one flat list.
            if (userList != null) {
                int size = userList.length();
                for (int j = 0; j < size; j++) {
                    // A non-object user entry makes this cast throw, which ends the whole device
                    // parse.
                    oUser = (JSONObject) userList.get(j);
                    user = new User();
                    user.setDeviceId(deviceInfo.getDeviceId());
                    user.setProductId(deviceInfo.getProductId());
                    user.setNickName(oUser.optString("nickname"));
                    user.setUserId(oUser.optString("id"));
                    user.setTelePhone(oUser.optString("telephone"));
                    user.setRole(oUser.optString("role"));

                    MainLogic.getIns().getUserList().add(user);

                    // if user bind
                    if (ConfigApp.getTelephone().equals(user.getTelePhone())) {
                        ConfigApp.setUid(user.getUserId());
                    }
                }
            }

            deviceInfo.setUuid(o.optString("uuid"));

            // sort
            sortDeviceType(deviceInfo);

            // power

            JSONObject o_status = o.optJSONObject("status");
            // Only the power flag is taken from the embedded status; a missing status or
            // status.data leaves power at DeviceInfo's default.
            if (o_status != null) {
                JSONObject o_status_data = o_status.optJSONObject("data");
                if (o_status_data != null) {
                    deviceInfo.setPower(o_status_data.optInt("power"));
                }
            }

            MainLogic.getIns().getDeviceList().add(deviceInfo);

            // Both MainLogic ids must be non-empty for a match, so empty stored ids never select a
            // device.
            if (!StringUtil.isStringEmpty(MainLogic.getIns().getDeviceId()) && !StringUtil.isStringEmpty(MainLogic.getIns().getProductId())) {
                if (MainLogic.getIns().getDeviceId().equals(deviceInfo.getDeviceId()) && MainLogic.getIns().getProductId().equals(deviceInfo.getProductId())) {
                    // 把当前页的设备信息存入
                    isHasCurInfo = true;
                    MainLogic.getIns().setDeviceInfo(deviceInfo);
                }
            }

            // A match on the ConfigApp ids is only remembered here. It is applied after the loop,
            // and only if no MainLogic match was found.
            if (!StringUtil.isStringEmpty(ConfigApp.getCurDeviceId()) && ConfigApp.getCurDeviceId().equals(deviceInfo.getDeviceId()) && !StringUtil.isStringEmpty(ConfigApp.getCurProductId())
                    && ConfigApp.getCurProductId().equals(deviceInfo.getProductId())) {
                // 预先存取默认选中的设备
                tempInfo = deviceInfo;
            }
        }

        if (!isHasCurInfo && tempInfo != null && MainLogic.getIns().getDeviceInfo() == null) {
            MainLogic.getIns().setDeviceInfo(tempInfo);
        }
    }

    /**
     * Sets pType from the product type and model. Purifiers and any product type other than
     * new_air get 0. new_air models 220v2, 280v2, 120v2, 160v2 and 180v2 get 1, and any other
     * new_air model gets 2. Example: new_air with model "280v2" gives 1, while new_air with model
     * "350" gives 2.
     */
    private static void sortDeviceType(DeviceInfo deviceInfo) {
        if ("purifier".equals(deviceInfo.getProductType())) {
            deviceInfo.setpType(0);
        } else if ("new_air".equals(deviceInfo.getProductType())) {
            if ("220v2".equals(deviceInfo.getProductModel()) || "280v2".equals(deviceInfo.getProductModel())) {
                deviceInfo.setpType(1);
            } else if ("120v2".equals(deviceInfo.getProductModel()) || "160v2".equals(deviceInfo.getProductModel())
                    || "180v2".equals(deviceInfo.getProductModel())) {
                deviceInfo.setpType(1);
            } else {
                deviceInfo.setpType(2);
            }
        } else {
            deviceInfo.setpType(0);
        }
    }

    /**
     * Reads sn, device_id and product_id from the reply's "data" object and sends them to one of
     * two places depending on the listener. When the listener is the LoginActivity, the sn becomes
     * LoginLogic's current sn and the ids are written into the DeviceInfo stored under that sn in
     * LoginLogic's map; nothing is written if no entry exists. For any other listener,
     * ConnectManager gets the ids. A reply without "data" throws a NullPointerException, which
     * parse catches and reports as -1.
     */
    private static void parseGetDeviceId(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, type);
        } else {
            JSONObject data = json.optJSONObject("data");
            if (mc instanceof LoginActivity) {
                String sn = data.optString("sn");
                LogUtil.d("parseGetDeviceId() sn=" + sn + " device_id=" + data.optString("device_id"));
                LoginLogic.getIns().setCurSn(sn);
                DeviceInfo info = LoginLogic.getIns().getMap().get(sn);
                if (info != null) {
                    info.setDeviceId(data.optString("device_id"));
                    info.setProductId(data.optString("product_id"));
                }
            } else {
                ConnectManager.getIns().setProductId(data.optString("product_id"));
                ConnectManager.getIns().setDeviceId(data.optString("device_id"));
            }
        }
    }

    /**
     * Branches on the listener in the same way: a LoginActivity listener increments LoginLogic's
     * sync count, and any other listener sets ConnectManager's connect-ok flag.
     */
    private static void parseSynDevice(int type, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(-1, type);
        } else {
            if (mc instanceof LoginActivity) {
                LoginLogic.getIns().addSynCount();
            } else {
                ConnectManager.getIns().setConnectOk(true);
            }
        }
    }

    /**
     * Keeps nothing from a successful reply; a failure is reported with status 2 and code 0, so
     * the reply's own code is not passed on.
     */
    private static void parseDeviceDelete(int reqType, String result, MCallback hcb) throws Exception {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            hcb.mCallback(2, reqType, 0, null);
        }
    }

    /**
     * Stores the added device's ids from "data" as MainLogic's current ids. parseDeviceX later
     * compares against these ids to select that device. A missing "data" throws and parse reports
     * -1.
     */
    private static void parseQrcodeAdd(int reqType, String result, MCallback mc) throws Exception {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(2, reqType, 0, null);
        } else {
            JSONObject data = json.optJSONObject("data");
            MainLogic.getIns().setDeviceId(data.optString("device_id"));
            MainLogic.getIns().setProductId(data.optString("product_id"));
        }
    }

    /**
     * Stores the reply's top-level "key" in MainLogic as the share key; it is an empty string if
     * absent.
     */
    private static void parseDeviceShare(int reqType, String result, MCallback mc) throws Exception {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(2, reqType, 0, null);
        } else {
            MainLogic.getIns().setShareKey(json.optString("key"));
        }
    }

    /**
     * Only reports failure, with status 2; no nickname is read from the reply.
     */
    private static void parseReNickName(int reqType, String result, MCallback mc) throws Exception {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(2, reqType, 0, null);
        }
    }

    /**
     * @param result
     * @param isLoadMore
     * @return 解析是否成功
     **/
    public static boolean parseMessages(String result, boolean isLoadMore) {
        // Fills MainLogic's message list while holding a lock on that list. A fresh load clears
        // the list first, even when the reply later fails, while a load-more appends to the
        // existing entries. Returns true only when the code is 0 and every entry parsed.
        synchronized (MainLogic.getIns().getMessageList()) {

            JSONObject json = null;
            JSONArray arr = null;

            if (!isLoadMore) MainLogic.getIns().getMessageList().clear();
            try {
                json = new JSONObject(result);
                int code = json.optInt("code");
                if (code != 0) {
                    return false;
                } else {
                    // "data" is read as text and parsed again, which accepts both an embedded
                    // array and a string holding one. When "data" is missing, the text handed to
                    // JSONArray is not an array, so the constructor throws and the method returns
                    // false.
                    arr = new JSONArray(json.optString("data"));
                    int len = arr.length();
                    MessageInfo info;
                    for (int i = 0; i < len; i++) {
                        JSONObject o = (JSONObject) arr.get(i);
                        info = new MessageInfo();
                        info.setTitle(o.optString("title"));
                        info.setContent(o.optString("content"));
                        info.setTime(o.optString("create_time_str"));
                        info.setSn(o.optString("sn"));
                        // Entries added before an exception stay in the list even though false is
                        // returned.
                        MainLogic.getIns().getMessageList().add(info);
                    }
                    return true;
                }
            } catch (Exception e) {
                LogUtil.e("parseMessage() e:" + e.toString());
            }
            return false;
        }
    }

    /**
     * On failure it passes the reply's "message" text with status 0 and the reply's code. The
     * listener therefore has to tell failure from success by the code argument, not the status.
     */
    private static void parsePowerDelete(int reqType, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(0, reqType, code, json.optString("message"));
        }
    }

    /**
     * Reports whether an account exists: status 0 with message "true" when "is_exist" is true,
     * otherwise a null message; a missing "is_exist" counts as false. A nonzero code is passed on
     * as the code argument, still with status 0.
     */
    private static void parseCheckAccount(int reqType, String result, MCallback mc) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        if (code != 0) {
            mc.mCallback(0, reqType, code, null);
        } else {
            String str = json.optBoolean("is_exist", false) ? "true" : null;
            mc.mCallback(0, reqType, 0, str);
        }
    }
}
