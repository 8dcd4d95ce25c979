package com.tw.dm.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import struct.JavaStruct;

/**
 * The packed layouts the module frame protocol uses, through module's own struct classes.
 */
public class StructTest {

	@Test
	public void framedDataNoIsTenBytes() throws Exception {
		DataNo d = new DataNo();
		d.crud = 0x02;
		d.type = 0x41;
		d.source = 0x01;
		byte[] body = JavaStruct.pack(d);
		assertArrayEquals(new byte[] {0x00, 0x02, 0x41, 0x01, 0x00, 0x01}, body);
		assertArrayEquals(new byte[] {(byte) 0xbb, 0x00, 0x00, 0x06, 0x00, 0x02, 0x41, 0x01, 0x00, 0x01},
				JavaStruct.pack(new Frame(body)));
	}

	@Test
	public void configFrameThroughDataAndFrame() throws Exception {
		ApStationConfigFrame f = new ApStationConfigFrame();
		f.sta_ssid = Arrays.copyOf("home".getBytes(), 32);
		f.mac[17] = 0x7f;
		byte[] cfg = JavaStruct.pack(f);
		assertEquals(275, cfg.length);
		assertEquals('h', cfg[32 + 64]);
		assertEquals(1, cfg[32 + 64 + 32 + 64]);
		assertEquals(0x7f, cfg[274]);

		Data d = new Data(cfg);
		d.crud = 0x04;
		d.type = 0x41;
		d.source = 0x01;
		byte[] body = JavaStruct.pack(d);
		assertEquals(281, body.length);
		assertArrayEquals(new byte[] {0x00, 0x04, 0x41, 0x01, 0x01, 0x13}, Arrays.copyOf(body, 6));
		byte[] framed = JavaStruct.pack(new Frame(body));
		assertEquals(285, framed.length);
		assertArrayEquals(new byte[] {(byte) 0xbb, 0x00, 0x01, 0x19}, Arrays.copyOf(framed, 4));

		ApStationConfigFrame back = new ApStationConfigFrame();
		back.dhcp = 0;
		JavaStruct.unpack(back, cfg);
		assertArrayEquals(f.sta_ssid, back.sta_ssid);
		assertEquals(1, back.dhcp);
		assertEquals(0x7f, back.mac[17]);
	}

	@Test
	public void unpackFrameSizesItsContentFromTheLength() throws Exception {
		byte[] body = {0x00, 0x02, 0x41, 0x01, 0x00, 0x01};
		Frame back = new Frame(new byte[0]);
		JavaStruct.unpack(back, JavaStruct.pack(new Frame(body)));
		assertEquals(6, back.frame_length);
		assertArrayEquals(body, back.frame);
	}

	@Test
	public void unpackDataInBody() throws Exception {
		byte[] recv = {0x00, 0x02, 0x41, 0x01, 0x00, 0x03, 0x0a, 0x0b, 0x0c};
		DataIn d = new DataIn(new byte[3]);
		JavaStruct.unpack(d, recv);
		assertEquals(0x02, d.crud);
		assertEquals(0x41, d.type);
		assertEquals(0x01, d.source);
		assertEquals(3, d.data_length);
		assertArrayEquals(new byte[] {0x0a, 0x0b, 0x0c}, d.data);
	}
}
