/*
 * Fixed 275-byte layout of the module's access-point and station settings: parseAp unpacks a read
 * reply into it, and updateApStationConfig replaces the station fields and packs it back for
 * writing.
 */
package com.tw.dm.module;

import struct.StructClass;
import struct.StructField;

@StructClass
public class ApStationConfigFrame {
    @StructField(order = 0)
    public byte[] uap_ssid = new byte[32];    //UAP的SSID
    @StructField(order = 1)
    public byte[] uap_key = new byte[64];     //UAP的密码
    @StructField(order = 2)
    public byte[] sta_ssid = new byte[32];    //Station的SSID
    @StructField(order = 3)
    public byte[] sta_key = new byte[64];     //Station的密码
    @StructField(order = 4)
    public byte dhcp = 1;           //DHCP BIT 0有效，1=DHCP启用，0=DHCP停用（当DHCP停用时，后面的IP，MASK，GATWAY值需要自己根据网络情况向路由器请求）
    @StructField(order = 5)
    public byte[] ip = new byte[16];           //IP
    @StructField(order = 6)
    public byte[] mask = new byte[16];         //MASK
    @StructField(order = 7)
    public byte[] gateway = new byte[16];      //gate way IP
    @StructField(order = 8)
    public byte[] dns_server_ip = new byte[16];
    @StructField(order = 9)
    public byte[] mac = new byte[18];
}
