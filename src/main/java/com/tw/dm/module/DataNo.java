/*
 * Header-only form used by sendNodata: four one-byte fields and datalength, packing to 6 bytes, or
 * 10 once Frame wraps it.
 */
package com.tw.dm.module;

import struct.ArrayLengthMarker;
import struct.StructClass;
import struct.StructField;

@StructClass
public class DataNo {
    //普通数据结构
    @ArrayLengthMarker(fieldName = "datalength")
    @StructField(order = 0)
    public byte data_dir;

    @StructField(order = 1)
    public byte crud;

    @StructField(order = 2)
    public byte type;

    @StructField(order = 3)
    public byte source;

    @StructField(order = 4)
    public short datalength = 1;
}
