/*
 * Builds command frames for the module and decodes its replies. Each send packs a six-byte header
 * (Data with a payload, DataNo without), wraps the result in a Frame carrying head and length,
 * packs again and hands the bytes to TcpClient. Replies go through parse and parseData, which
 * strip the frame and header into a DataIn and dispatch on its type. The settings exchange runs in
 * order: readApStationConfig asks for the frame, parseAp stores it in ConnectManager with
 * CONFIG_CODE_READ_OK, updateApStationConfig edits and writes that stored frame, and the write
 * reply sets CONFIG_CODE_WRITE_OK and triggers createWifiReset.
 */
package com.tw.dm.module;

import com.tw.dm.network.ConnectManager;
import com.tw.dm.network.TcpClient;
import com.tw.dm.util.DmHelpUtil;
import com.tw.dm.util.LogUtil;

import struct.JavaStruct;
import struct.StructException;

/**
 * Wifi模块
 */
public class DmModuleUtil {

    /**
     * 封装数据
     */
    public static void sendWithdata(final int dir, final int crud, final int type, final int source, byte[] msg) {
        // The crud, type and source ints keep only their low 8 bits. Any failure, packing
        // included, is only logged, so the caller cannot tell whether the bytes were sent.
        try {

            Data data = new Data(msg);
            data.data_dir = 0x00;
            data.crud = (byte) crud;
            data.type = (byte) type;
            data.source = (byte) source;
            byte[] data1 = JavaStruct.pack(data);
            LogUtil.d("SendWithdata() data1:" + DmHelpUtil.bytesToHexString(data1));

            //封装 data
            Frame frame = new Frame(data1);
            // Example: a 275-byte payload gives data1 of 281 bytes (6 + 275) and data2 of 285 (4 +
            // 281).
            byte[] data2 = JavaStruct.pack(frame);
            LogUtil.d("SendWithdata() data2:" + DmHelpUtil.bytesToHexString(data2));

            TcpClient.sendCmd(data2);

        } catch (Exception e) {
            LogUtil.e("SendWithdata() e:" + e.toString());
        }
    }

    /**
     * 封装数据
     */
    public static void sendWithdata(final int dir, final int crud, final int type, final int source, byte[] msg, boolean showPro) {
        // Builds the same frame as the overload above; only showPro is passed on to
        // TcpClient.sendCmd.
        try {

            Data data = new Data(msg);
            data.data_dir = 0x00;
            data.crud = (byte) crud;
            data.type = (byte) type;
            data.source = (byte) source;
            byte[] data1 = JavaStruct.pack(data);
            LogUtil.d("SendWithdata() data1:" + DmHelpUtil.bytesToHexString(data1));

            //封装 data
            Frame frame = new Frame(data1);
            byte[] data2 = JavaStruct.pack(frame);
            LogUtil.d("SendWithdata() data2:" + DmHelpUtil.bytesToHexString(data2));

            TcpClient.sendCmd(data2, showPro);

        } catch (Exception e) {
            LogUtil.e("SendWithdata() e:" + e.toString());
        }
    }

    /**
     * 封装数据
     */
    public static void sendNodata(final int dir, final int crud, final int type, final int source) {
        try {
            // No payload follows the header, so data1 is 6 bytes and data2 is 10; as in
            // sendWithdata, errors are only logged.
            DataNo dataNo = new DataNo();
            dataNo.crud = (byte) crud;
            dataNo.data_dir = (byte) 0x00;
            dataNo.type = (byte) type;
            dataNo.source = (byte) source;
            byte[] data1 = JavaStruct.pack(dataNo);
            LogUtil.d("SendNodata() data1:" + DmHelpUtil.bytesToHexString(data1));

            //封装 data
            Frame frame = new Frame(data1);
            byte[] data2 = JavaStruct.pack(frame);
            LogUtil.d("SendNodata() data2:" + DmHelpUtil.bytesToHexString(data2));

            TcpClient.sendCmd(data2);

        } catch (Exception e) {
            LogUtil.e("SendNodata e:" + e.toString());
        }
    }

    /**
     * 封装数据
     */
    public static void sendNodata(final int dir, final int crud, final int type, final int source, boolean showPro) {
        try {
            DataNo dataNo = new DataNo();
            dataNo.crud = (byte) crud;
            dataNo.data_dir = (byte) 0x00;
            dataNo.type = (byte) type;
            dataNo.source = (byte) source;
            byte[] data1 = JavaStruct.pack(dataNo);
            LogUtil.d("SendNodata() data1:" + DmHelpUtil.bytesToHexString(data1));

            //封装 data
            Frame frame = new Frame(data1);
            byte[] data2 = JavaStruct.pack(frame);
            LogUtil.d("SendNodata() data2:" + DmHelpUtil.bytesToHexString(data2));

            TcpClient.sendCmd(data2, showPro);

        } catch (Exception e) {
            LogUtil.e("SendNodata e:" + e.toString());
        }
    }

//===========================解析数据==============================

    /**
     * 解析内容
     *
     * @param recv
     */
    public static void parse(byte[] recv) {
        // Needs the two head bytes; inputs shorter than 2 bytes and frames not starting 0xbb, 0x00
        // are dropped without a log.
        if (recv == null || recv.length < 2) {
            return;
        }
        LogUtil.d("parseData() recv:" + DmHelpUtil.bytesToHexString(recv));
        byte head[] = new byte[2];
        System.arraycopy(recv, 0, head, 0, 2);

        if (head[0] == (byte) 0xbb && head[1] == (byte) 0x00) {
            parseData(recv);
        }
    }

    /**
     * 解析数据
     */
    public static void parseData(byte[] recv) {
        // Ten bytes is the minimum: 4 for head and frame length plus 6 for the inner header. The
        // payload is taken as every byte after offset 10.
        if (recv == null || recv.length < 4 + 6) {
            LogUtil.e("parseData() invalid length");
            return;
        }
        //去头2bye,长2byte
        byte recv_data[] = new byte[recv.length - 4];
        System.arraycopy(recv, 4, recv_data, 0, recv.length - 4);

        //去data_dir，crud，type，source，datalength6byte
        byte data[] = new byte[recv_data.length - 6];
        System.arraycopy(recv_data, 6, data, 0, recv_data.length - 6);
        // DataIn has no length marker, so the array sized here decides how many payload bytes
        // unpack fills; a 285-byte reply gives recv_data of 281 bytes and data of 275.
        DataIn d2 = new DataIn(data);
        try {
            JavaStruct.unpack(d2, recv_data);
        } catch (StructException e) {
            LogUtil.e("parseData() e:" + e.toString());
        }

        // Dispatch uses the unpacked type byte; types other than 0x11, 0x41 and 0x43 fall through
        // with no action.
        switch (d2.type) {
            case (byte) 0x11:
                if (d2.source == 0x01 && d2.data != null && d2.data.length >= 2) {
                    short vc = bytesToShort(d2.data);
                }
                break;
            case (byte) 0x41:
                parseAp(d2);
                break;
            case (byte) 0x43:
                if (d2.data == null || d2.data.length < 1) {
                    break;
                }
                byte type = d2.source;
                byte resultR = d2.data[0];
                LogUtil.d("TYPE_0X43 d2.data[0]:" + d2.data[0]);
                break;
        }
    }

    private static void parseAp(DataIn dataIn) {
        // Only source 0x01 is handled. A reply with crud 0x04, or any one-byte payload, counts as
        // the acknowledgement of a write; anything else is read as a full settings frame.
        if (dataIn.source == 0x01) {
            if (dataIn.data == null || dataIn.data.length < 1) {
                return;
            }
            byte b[] = new byte[1];
            System.arraycopy(dataIn.data, 0, b, 0, 1);
            LogUtil.e("parseAp 0x01 CRUD:" + dataIn.crud + " b:" + b[0] + " len:" + dataIn.data.length);
            if (dataIn.crud == 0x04 || dataIn.data.length == 1) {
                LogUtil.d("parseAp 0x01 U:" + new String(dataIn.data));
                // The write is reported done before the reset command goes out.
                ConnectManager.getIns().setConfigCode(ConnectManager.CONFIG_CODE_WRITE_OK);
                createWifiReset();
                return;
            }

            ApStationConfigFrame f = new ApStationConfigFrame();//读取到ap配置后处理


            try {
                // If unpack fails (a reply cut short), nothing is stored and the read is not
                // reported done.
                JavaStruct.unpack(f, dataIn.data);
            } catch (Exception e) {
                LogUtil.e("parseAp() 0x01 e:" + e.toString());
                return;
            }
            String ssid = new String(DmHelpUtil.filterStrOfBytes(f.sta_ssid)).trim();
            String key = new String(DmHelpUtil.filterStrOfBytes(f.sta_key)).trim();

            LogUtil.d("readconfig ssid=" + ssid);

            // The frame is stored before READ_OK is set, so a caller that sees that code can fetch
            // it.
            ConnectManager.getIns().setCurApStationFrame(f);
            ConnectManager.getIns().setConfigCode(ConnectManager.CONFIG_CODE_READ_OK);


        }
    }

    /**
     * 读取模块配置
     */
    public static void readApStationConfig() {
        // Header-only request with crud 0x02, type 0x41 and source 0x01; the reply arrives in
        // parseAp, and showPro false is passed to TcpClient.sendCmd.
        sendNodata(0x0A, 0x02, 0x41, 0x01, false);
    }

    /**
     * 修改更新模块配置
     */
    public static void updateApStationConfig(String sta_ssid, String sta_key) {
        // Nothing is sent until a read has stored a frame. The stored object itself is changed, so
        // the new station values stay in ConnectManager even if the send fails.
        ApStationConfigFrame frame = ConnectManager.getIns().getCurApStationFrame();
        if (frame != null) {
            LogUtil.d("updateApStationConfig() frame=" + frame);
            // getBytes uses the platform charset; fillbyte cuts SSIDs over 32 bytes and keys over
            // 64 and pads shorter ones with zeros. A null argument throws here, outside the try.
            frame.sta_ssid = fillbyte(32, sta_ssid.getBytes());
            frame.sta_key = fillbyte(64, sta_key.getBytes());
            byte result[] = null;
            try {
                result = JavaStruct.pack(frame);
            } catch (StructException e) {
                LogUtil.e("updateApStationConfig() e:" + e.toString());
            }
            if (result != null) {
                // Sent with crud 0x04, the value parseAp takes as a write reply; the 275-byte
                // frame goes out as 285 bytes.
                sendWithdata(0x0A, 0x04, 0x41, 0x01, result, true);
            }
        }
    }

    /**
     * 重启
     */
    public static void createWifiReset() {
        LogUtil.d("createWifiReset()");
        // Header-only command with crud 0x01 and type 0x43; its reply falls into the 0x43 case of
        // parseData, which only logs the first payload byte.
        sendNodata(0x0A, 0x01, 0x43, 0x01);
    }

    /**
     * 将byte[]转中short
     */
    public static short bytesToShort(byte[] b) {
        // Big-endian and needs at least 2 bytes: {0x01, 0x02} gives 258, and {0xFF, 0xFF} gives -1
        // through the short cast.
        return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
    }

    /**
     * 补空byte
     *
     * @param NBByteToWrite 位数
     * @param DataToWrite   原始位数
     * @return
     */
    public static byte[] fillbyte(int NBByteToWrite, byte[] DataToWrite) {
        // Returns exactly NBByteToWrite bytes: longer input is cut, shorter input is padded with
        // zeros, and null gives all zeros. fillbyte(4, {1}) yields {1, 0, 0, 0}.
        byte[] fullByteArrayToWrite = new byte[NBByteToWrite];
        if (DataToWrite != null) {
            for (int j = 0; j < NBByteToWrite; j++) {
                if (j < DataToWrite.length)
                    fullByteArrayToWrite[j] = DataToWrite[j];
                else
                    fullByteArrayToWrite[j] = (byte) 0x00;
            }
        }
        return fullByteArrayToWrite;
    }

    /**
     * 检测是否重复
     */
    public static boolean isRepeat(byte mark, byte bit) {
        // True when every bit set in bit is also set in mark: mark 0x06 with bit 0x02 gives true,
        // with bit 0x01 false, and bit 0 always gives true.
        byte b = (byte) (mark & 0xFF);
        return (b & bit) == bit;
    }
}
