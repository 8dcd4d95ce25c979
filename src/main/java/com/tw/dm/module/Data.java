/*
 * Inner header sent by sendWithdata: four one-byte fields, a two-byte length and the payload, so
 * it packs to the payload size plus 6.
 */
package com.tw.dm.module;

import struct.ArrayLengthMarker;
import struct.StructClass;
import struct.StructField;

@StructClass
public class Data {

    public Data(byte[] msg) {
        // Above 32767 bytes the short cast wraps.
        this.data_length = (short) msg.length;
        this.data = msg;
    }

    @StructField(order = 0)
    public byte data_dir;

    @StructField(order = 1)
    public byte crud;

    @StructField(order = 2)
    public byte type;

    @StructField(order = 3)
    public byte source;

    @ArrayLengthMarker(fieldName = "data")
    @StructField(order = 4)
    public short data_length;

    @StructField(order = 5)
    public byte data[];

}
