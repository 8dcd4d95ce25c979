/*
 * Holds the app-wide connection and provisioning state, reached through getIns and reset by
 * destroy. Three flows run through it: findDev broadcasts one UDP query and, when the reply's
 * serial equals sn, records a DeviceInfo and notifies the activity; connect and buildConnect open
 * a TcpClient on the shared pool; easyLink starts one thread that keeps sending SSID, key and user
 * info encoded in group addresses, and another that waits for a JSON answer on EL_FIND_PORT. The
 * volatile elConnecting flag stops both easyLink loops, and DmModuleUtil sets the config codes and
 * current settings frame while parsing module replies.
 */
package com.tw.dm.network;

import com.tw.dm.BaseActivity;
import com.tw.dm.bean.DeviceInfo;
import com.tw.dm.listener.MCallback;
import com.tw.dm.module.ApStationConfigFrame;
import com.tw.dm.util.DeviceUtil;
import com.tw.dm.util.DmHelpUtil;
import com.tw.dm.util.LogUtil;
import com.tw.dm.util.StringUtil;
import com.tw.dm.view.AddDevSoftApView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ConnectManager {
    /**
     * Default module address, which the dm.module.ip system property can override; buildConnect
     * connects here on PORT_MODULE.
     */
    public static final String IP_MODULE = System.getProperty("dm.module.ip", "10.10.10.1");
    public static final int PORT_MODULE = 8080;

    /**
     * Every provisioning packet goes to this port, while mUdpServer binds EL_FIND_PORT locally for
     * the answer.
     */
    public static final int EL_PORT = 10000;
    /* EasyLink 组播地址的首段（设置 dm.easylink.first.octet） */
    public static final String EL_FIRST_OCTET = System.getProperty("dm.easylink.first.octet", "239");
    public static final int EL_FIND_PORT = 49999;

    /**
     * Values for configCode; DmModuleUtil sets READ_OK after storing a read settings frame and
     * WRITE_OK after a write reply.
     */
    public static final int CONFIG_CODE_READ_OK = 100;
    public static final int CONFIG_CODE_WRITE_OK = 200;
    public static final int CONFIG_CODE_APPLING = 300;
    public static final int CONFIG_CODE_CONNECT_OK = 400;

    /**
     * connectStatus values: connect moves NO to ING and closeSocket returns to NO; OK is reached
     * only through setConnectStatus.
     */
    public static final int CONNECT_NO = 0;
    public static final int CONNECT_ING = 1;
    public static final int CONNECT_OK = 2;

    /**
     * Volatile, as the two easyLink threads poll it while easyLink, setElConnecting and clear
     * write it from other threads.
     */
    private volatile boolean elConnecting = false;
    private static final int NTHREADS = 20;
    /**
     * Last code from an easyLink JSON reply, or whatever setResponseCode stored.
     */
    private int responseCode;
    private boolean isMarkActive = false;
    private String mark;
    private String deviceId;
    private String productId;
    /**
     * Serial that findDev compares replies against; while it is unset, no reply is accepted.
     */
    private String sn;
    private TcpClient tcpClient;
    private boolean isConnectOk = false;
    private int connectStatus = CONNECT_NO;
    /**
     * Settings frame from the last successful read; updateApStationConfig edits this same object
     * before resending it.
     */
    private ApStationConfigFrame curApStationFrame;

    private int configCode;
    /**
     * Set when findDev matches a device; while it is non-null, findDev does nothing.
     */
    private DeviceInfo curDeviceInfo;
    private Executor executor;
    private String ssid;

    private DatagramSocket elDataSocket;
    private DatagramSocket socketQuery;

    private boolean isXF;
    private boolean isDev3162;

    private static ConnectManager ins;
    /**
     * Group address of the packet elConfig is building, overwritten for each send.
     */
    private String elIp;

    /**
     * Lazy creation; after destroy, the next call builds a fresh instance with default state.
     */
    public static ConnectManager getIns() {
        if (ins == null) {
            ins = new ConnectManager();
        }
        return ins;
    }

    public ConnectManager() {

    }

    /**
     * Fixed pool created on first use; after clear shuts it down and drops it, the next call makes
     * a new one.
     */
    public Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(NTHREADS);
        }
        return executor;
    }

    /**
     * 查找模块
     */
    public void findDev(final BaseActivity act) {
        // Skips the search when not on Wi-Fi or when a device is already recorded; the network
        // work runs on the pool.
        if (DeviceUtil.isWifi()) {
            if (curDeviceInfo == null) {
                getExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        DatagramSocket udpSocket = null;
                        try {
                            //广播获取硬件信息
                            udpSocket = new DatagramSocket();
                            byte[] buffer = DmHelpUtil.hexStringToBytes("bb0000060a0251010000");
                            LogUtil.d("findDev() buffer:" + DmHelpUtil.bytesToHexString(buffer));
                            // The query goes to port 80 of the address in the dm.broadcast.ip
                            // property, which defaults to the limited broadcast address.
                            DatagramPacket dataPacket = new DatagramPacket(buffer,
                                    buffer.length, InetAddress.getByName(System.getProperty("dm.broadcast.ip", "255.255.255.255")), 80);


                            byte[] bufferIn = new byte[256];
                            DatagramPacket dpIn = new DatagramPacket(bufferIn, bufferIn.length);
                            udpSocket.send(dataPacket);
                            // Waits up to 3 s for the first datagram, so a search that no device
                            // answers frees its pool thread; only that one reply is read.
                            udpSocket.setSoTimeout(3000);
                            udpSocket.receive(dpIn);

                            LogUtil.d("findDev() recvdata:" + DmHelpUtil.bytesToHexString(dpIn.getData()));
                            udpSocket.close();
                            final byte data[] = dpIn.getData();


                            // Fields sit at fixed offsets in the reply buffer: MAC at 10, IP at
                            // 44, serial at 94 and key at 126. getData returns the whole
                            // zero-filled 256-byte buffer, so a short reply leaves the later
                            // fields as zeros instead of failing.
                            byte macB[] = new byte[18];
                            System.arraycopy(data, 10, macB, 0, macB.length);

                            byte ipB[] = new byte[16];
                            System.arraycopy(data, 44, ipB, 0, ipB.length);

                            byte snB[] = new byte[32];
                            System.arraycopy(data, 94, snB, 0, snB.length);

                            byte keyB[] = new byte[16];
                            System.arraycopy(data, 126, keyB, 0, keyB.length);

                            String mac = new String(DmHelpUtil.filterStrOfBytes(macB)).trim();
                            String snTemp = new String(DmHelpUtil.filterStrOfBytes(snB)).trim();
                            String key = new String(DmHelpUtil.filterStrOfBytes(keyB)).trim();
                            String ip = new String(DmHelpUtil.filterStrOfBytes(ipB)).trim();

                            LogUtil.d("mac=" + mac + " sn=" + snTemp);

                            // Checked again, since another search task may have recorded a device
                            // in the meantime. An empty serial never matches, and the key is kept
                            // as its raw 16 bytes, not the trimmed string.
                            if (curDeviceInfo == null) {
                                if (!StringUtil.isStringEmpty(snTemp) && snTemp.equals(sn)) {
                                    curDeviceInfo = new DeviceInfo();
                                    curDeviceInfo.setSn(snTemp);
                                    curDeviceInfo.setMac(mac);
                                    curDeviceInfo.setKey(keyB);
                                    curDeviceInfo.setIp(ip);
                                    act.sendHandlerMessage(103, AddDevSoftApView.TYPE_FIND_SUC);//查找到sn对应的网关
                                }
                            }


                        } catch (Exception e) {
                            LogUtil.e("findDev() e:" + e.toString());
                        } finally {
                            if (udpSocket != null) {
                                udpSocket.close();
                            }
                        }
                    }
                });
            }
        }
    }

    public void setCurDeviceInfo(DeviceInfo curDeviceInfo) {
        this.curDeviceInfo = curDeviceInfo;
    }

    public DeviceInfo getCurDeviceInfo() {
        return curDeviceInfo;
    }

    public void setCurApStationFrame(ApStationConfigFrame curApStationFrame) {
        this.curApStationFrame = curApStationFrame;
    }

    public ApStationConfigFrame getCurApStationFrame() {
        return curApStationFrame;
    }

    public void connect(final String ip, final int port) {
        // Returns at once while a connection is open or being made. Status becomes CONNECT_ING
        // before the task is queued, so a second call in the meantime is ignored; this method
        // never sets CONNECT_OK, and a failed attempt is only logged.
        if (connectStatus == CONNECT_OK || connectStatus == CONNECT_ING) {
            return;
        }
        LogUtil.d("connect ip=" + ip + " port=" + port);
        connectStatus = CONNECT_ING;
        getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // A reconnect releases the previous client first.
                    if (tcpClient != null) {
                        tcpClient.closeSocket();
                    }
                    // The TcpClient constructor takes the port before the IP.
                    tcpClient = new TcpClient(port, ip);

                } catch (Exception e) {
                    LogUtil.e("connect() e=" + e.toString() + " port=" + port + " ip=" + ip);
                }
            }
        });
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    /**
     * Status returns to CONNECT_NO even when there is no client, so a later connect can run.
     */
    public void closeSocket() {
        if (tcpClient != null) {
            tcpClient.closeSocket();
        }
        connectStatus = CONNECT_NO;
    }

    public void buildConnect() {
        connect(IP_MODULE, PORT_MODULE);
    }

    public void easyLink(final String ssid, final String key, final String userInfo, final MCallback mc) {

        LogUtil.d("easyLink() ssid=" + ssid + " userInfo=" + userInfo);

        // Set before the threads start, so both loops run their first pass.
        elConnecting = true;
        try {
            elDataSocket = new DatagramSocket();
            elDataSocket.setBroadcast(true);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("easyLink() e1=" + e.toString());
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                mUdpServer(mc);
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Resends the whole sequence every 50 ms until elConnecting is cleared; an
                // exception in one pass is logged and the loop carries on.
                while (elConnecting) {
                    try {
                        elConfig(ssid, key, userInfo);
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e("easyLink() e2=" + e.toString());
                    }
                }
            }
        }).start();
    }

    private void mUdpServer(MCallback mc) {
        // If EL_FIND_PORT cannot be bound, for example by a second easyLink while the first
        // listener still holds it, the error is logged and no answer is received.
        try {
            // Clearing elConnecting takes effect only after the next packet arrives or close()
            // makes receive throw.
            socketQuery = new DatagramSocket(EL_FIND_PORT);
            byte[] buf = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            while (elConnecting) {
                // Waits 500 ms before each receive. Each datagram is read as UTF-8 JSON; its code
                // goes to responseCode and mc is called with 0 and 503, while datagrams that fail
                // to parse are dropped without a log.
                Thread.sleep(500);
                socketQuery.receive(packet);
                int len = packet.getLength();
                if (len > 0) {
                    try {
                        String result = new String(buf, 0, len, "UTF-8");
                        System.out.println("result=" + result);
                        JSONObject rsp = new JSONObject(result);
                        int code = rsp.optInt("code");

                        JSONObject json_data = rsp.optJSONObject("data");
                        String sn = json_data != null ? json_data.optString("sn") : "";
                        responseCode = code;

                        mc.mCallback(0, 503);
                    } catch (Exception e) {

                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("mUdpServer() e=" + e.toString());
        }
    }

    /**
     * Builds one full pass of the sequence: five sync packets to the .118.0.0 group, then the
     * bytes of SSID length, key length, SSID, key, a length block and user info, two per group
     * address. The SSID is encoded as UTF-8 while the key and user info use the platform charset,
     * and the length bytes wrap above 255.
     */
    private void elConfig(String ssid, String key, String userInfo) throws SocketException, Exception {
        String syncHString = "abcdefghijklmnopqrstuvw";
        byte syncHBuffer[] = syncHString.getBytes();

        byte s_key[] = new byte[key.getBytes().length];
        byte s_ssid[] = new byte[ssid.getBytes("UTF-8").length];

        byte data[] = new byte[2];

        int userlength = userInfo.getBytes().length;
        byte[] userinfoArr = new byte[userlength];
        System.arraycopy(userInfo.getBytes(), 0, userinfoArr, 0, userlength);

        byte finalArr[];

        System.arraycopy(key.getBytes(), 0, s_key, 0, s_key.length);
        System.arraycopy(ssid.getBytes("UTF-8"), 0, s_ssid, 0, ssid.getBytes("UTF-8").length);

        data[0] = (byte) s_ssid.length;
        data[1] = (byte) s_key.length;

        byte[] temp = byteMerger(s_ssid, s_key);
        data = byteMerger(data, temp);

        String head = EL_FIRST_OCTET + ".118.0.0";
        elIp = head;

        // Each sync packet carries the first 20 of the 23 bytes of syncHString.
        for (int i = 0; i < 5; i++) {
            InetSocketAddress sockAddr = new InetSocketAddress(InetAddress.getByName(elIp), ConnectManager.EL_PORT);
            elSendData(new DatagramPacket(syncHBuffer, 20, sockAddr));
        }//发起同播

        // Empty user info still writes a length byte of 1, though no user bytes follow.
        if (userlength == 0) {
            userlength = userlength + 1;
        }

        // The length block keeps the total even: SSID "ab" with key "1234" and no user info gives
        // 8 bytes, and appending {1, 0, 0} makes 11; with n bytes of user info, {n, 0} is appended
        // instead.
        if (data.length % 2 == 0) {
            if (userinfoArr.length == 0) {
                byte[] temp_length = new byte[3];
                temp_length[0] = (byte) userlength;
                finalArr = data;
                data = byteMerger(finalArr, temp_length);
            } else {
                byte[] temp_length = new byte[2];
                temp_length[0] = (byte) userlength;
                finalArr = data;
                data = byteMerger(finalArr, temp_length);

            }
        } else {
            // Odd totals get {0, length, 0}: SSID "abc" with key "1234" gives 9 bytes, which
            // become 12 before the user info.
            byte[] temp_length = new byte[3];
            temp_length[1] = (byte) userlength;
            finalArr = data;
            data = byteMerger(finalArr, temp_length);

        }
        finalArr = data;
        data = byteMerger(finalArr, userinfoArr);
        // 每两个字节编码进一个组播地址，包长随序号递增
        for (int k = 0; k < data.length; k = k + 2) {
            // An odd trailing byte goes in the third octet, with 0 in the fourth. In the 11-byte
            // example, k runs from 0 to 10, making six packets.
            if (k + 1 < data.length) {
                elIp = EL_FIRST_OCTET + ".126.";
                elIp = elIp + (data[k] & 0xff) + ".";
                elIp = elIp + (data[k + 1] & 0xff);
            } else {
                elIp = EL_FIRST_OCTET + ".126.";
                elIp = elIp + (data[k] & 0xff) + ".0";
            }

            InetSocketAddress sockAddr = new InetSocketAddress(InetAddress.getByName(elIp), ConnectManager.EL_PORT);
            // The zero-filled payload is k / 2 + 20 bytes long, so the six packets above are 20 to
            // 25 bytes.
            byte[] bbbb = new byte[k / 2 + 20];
            elSendData(new DatagramPacket(bbbb, bbbb.length, sockAddr));
        }
    }

    private void elSendData(DatagramPacket packet) throws Exception {
        // Uses the socket opened by easyLink, so easyLink must have run first.
        elDataSocket.send(packet);
    }

    public void setElConnecting(boolean elConnecting) {
        this.elConnecting = elConnecting;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public boolean isElConnecting() {
        return elConnecting;
    }

    /**
     * Returns a new array holding byte_1 followed by byte_2; neither input is changed.
     */
    private byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getMark() {
        return mark;
    }

    public void setMarkActive(boolean isMarkActive) {
        this.isMarkActive = isMarkActive;
    }

    public boolean isMarkActive() {
        return isMarkActive;
    }

    public int getResponseCode() {
        return responseCode;
    }


    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }

    public void setConnectOk(boolean isConnectOk) {
        this.isConnectOk = isConnectOk;
    }

    public boolean isConnectOk() {
        return isConnectOk;
    }

    private boolean isConfigOk = false;

    public boolean isConfigOk() {
        return isConfigOk;
    }

    public void setConfigOk(boolean isConfigOk) {
        this.isConfigOk = isConfigOk;
    }

    private void clear() {
        // shutdown lets already queued tasks finish; clearing the field makes getExecutor build a
        // new pool, and clearing elConnecting ends the easyLink sending loop.
        if (executor != null) {
            ((ExecutorService) executor).shutdown();
        }
        executor = null;
        elConnecting = false;
    }

    public void setConfigCode(int configCode) {
        this.configCode = configCode;
    }

    public int getConfigCode() {
        return configCode;
    }

    public void setXF(boolean isXF) {
        this.isXF = isXF;
    }

    public boolean isXF() {
        return isXF;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Closes TCP, stops the link loops, shuts the pool down and drops it and the instance. The
     * UDP sockets are closed only by close().
     */
    public static void destroy() {
        if (ins != null) {
            ins.closeSocket();
            ins.clear();
            ins = null;
        }
    }

    public void clearSoftAp() {
    }

    public void close() {
        // Close errors are ignored. The fields keep the closed sockets until the next easyLink and
        // its listener replace them.
        try {
            if (elDataSocket != null) {
                elDataSocket.close();
            }

            if (socketQuery != null) {
                socketQuery.close();
            }

        } catch (Exception e) {

        }
    }

    public boolean isDev3162() {
        return isDev3162;
    }

    public void setDev3162(boolean dev3162) {
        isDev3162 = dev3162;
    }

    private String curProductType = "new_air";

    public String getCurProductType() {
        return curProductType;
    }

    public void setCurProductType(String curProductType) {
        this.curProductType = curProductType;
    }
}
