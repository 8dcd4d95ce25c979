/*
 * Reply-side twin of Data: with no length marker, unpack fills data only up to the size of the
 * array given to the constructor.
 */
package com.tw.dm.module;

import struct.StructClass;
import struct.StructField;

@StructClass
public class DataIn {

    public DataIn(byte[] msg) {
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

    @StructField(order = 4)
    public short data_length;

    @StructField(order = 5)
    public byte data[];

}
