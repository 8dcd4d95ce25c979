/*
 * Outer wrapper: head, two-byte length and the packed inner bytes, giving the content size plus 4.
 */
package com.tw.dm.module;

import struct.ArrayLengthMarker;
import struct.StructClass;
import struct.StructField;

@StructClass
public class Frame {
    //外围封装
    @StructField(order = 0)
    public short head = (short) 0xbb00;

    @ArrayLengthMarker(fieldName = "frame")
    @StructField(order = 1)
    public short frame_length;

    @StructField(order = 2)
    public byte frame[];

    public Frame(byte[] content) {
        this.frame_length = (short) content.length;
        this.frame = content;
    }
}
