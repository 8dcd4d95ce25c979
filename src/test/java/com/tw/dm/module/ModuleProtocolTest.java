package com.tw.dm.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tw.dm.network.ConnectManager;
import com.tw.dm.network.TcpClient;
import com.tw.dm.util.DmHelpUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import struct.JavaStruct;

/**
 * The module's frame protocol as TcpClient puts it on the wire and DmModuleUtil parses the
 * replies, against a socket on loopback that plays the module.
 */
public class ModuleProtocolTest {
	private ServerSocket server;
	private TcpClient client;
	private Socket module;

	@Before
	public void setUp() throws Exception {
		ConnectManager.destroy();
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
	}

	@After
	public void tearDown() throws Exception {
		if (client != null) {
			client.closeSocket();
		}
		ConnectManager.destroy();
		server.close();
	}

	@Test
	public void readConfigThenWriteStationAndReset() throws Exception {
		client = new TcpClient(server.getLocalPort(), "127.0.0.1");
		module = server.accept();
		// on connect: config read 0x41, crud 0x02
		assertArrayEquals(DmHelpUtil.hexStringToBytes("bb00000600024101" + "0001"), read(10));

		ApStationConfigFrame config = new ApStationConfigFrame();
		config.uap_ssid = DmModuleUtil.fillbyte(32, "DM_0007".getBytes());
		config.sta_ssid = DmModuleUtil.fillbyte(32, "OldNet".getBytes());
		reply(0x02, JavaStruct.pack(config));
		assertTrue(until(ConnectManager.CONFIG_CODE_READ_OK));
		assertEquals("DM_0007", new String(DmHelpUtil.filterStrOfBytes(ConnectManager.getIns().getCurApStationFrame().uap_ssid)));

		DmModuleUtil.updateApStationConfig("HomeNet", "router-pass");
		byte[] write = read(4 + 6 + 275);
		assertArrayEquals(DmHelpUtil.hexStringToBytes("bb000119000441010113"), Arrays.copyOf(write, 10));
		ApStationConfigFrame sent = new ApStationConfigFrame();
		JavaStruct.unpack(sent, Arrays.copyOfRange(write, 10, write.length));
		assertArrayEquals(config.uap_ssid, sent.uap_ssid);
		assertEquals("HomeNet", new String(DmHelpUtil.filterStrOfBytes(sent.sta_ssid)));
		assertEquals("router-pass", new String(DmHelpUtil.filterStrOfBytes(sent.sta_key)));

		// the one-byte write ack: WRITE_OK, and the reset 0x43 goes out
		reply(0x04, new byte[] {0});
		assertTrue(until(ConnectManager.CONFIG_CODE_WRITE_OK));
		assertArrayEquals(DmHelpUtil.hexStringToBytes("bb00000600014301" + "0001"), read(10));
	}

	@Test
	public void shortOrForeignInputIsDropped() throws Exception {
		byte[] ack = DmHelpUtil.hexStringToBytes("bb000007000441010001" + "00");
		DmModuleUtil.parse(null);
		DmModuleUtil.parse(new byte[] {(byte) 0xbb});
		DmModuleUtil.parse(Arrays.copyOf(ack, 8)); // header cut short
		byte[] foreign = ack.clone();
		foreign[0] = (byte) 0xaa;
		DmModuleUtil.parse(foreign);
		byte[] otherSource = ack.clone();
		otherSource[7] = 0x02;
		DmModuleUtil.parse(otherSource);
		assertEquals(0, ConnectManager.getIns().getConfigCode());
		assertNull(ConnectManager.getIns().getCurApStationFrame());
	}

	@Test
	public void aConfigReplyCutShortIsNotTakenForTheConfig() throws Exception {
		ApStationConfigFrame config = new ApStationConfigFrame();
		config.sta_ssid = DmModuleUtil.fillbyte(32, "OldNet".getBytes());
		byte[] body = JavaStruct.pack(new Data(JavaStruct.pack(config)));
		body[1] = 0x02;
		body[2] = 0x41;
		body[3] = 0x01;
		// only the first 200 of its 285 bytes arrive in this read
		DmModuleUtil.parse(Arrays.copyOf(JavaStruct.pack(new Frame(body)), 200));
		assertEquals(0, ConnectManager.getIns().getConfigCode());
		assertNull(ConnectManager.getIns().getCurApStationFrame());
	}

	@Test
	public void reconnectingAfterTheModuleDropsTheLinkKeepsNoOldConnection() throws Exception {
		int before = 0;
		for (int i = 0; i <= 10; i++) {
			ConnectManager.getIns().connect("127.0.0.1", server.getLocalPort());
			module = server.accept();
			read(10);
			module.close();
			for (int j = 0; j < 250 && ConnectManager.getIns().getConnectStatus() != ConnectManager.CONNECT_NO; j++) {
				Thread.sleep(20);
			}
			if (i == 0) {
				before = new File("/proc/self/fd").list().length;
			}
		}
		Thread.sleep(500);
		int grown = new File("/proc/self/fd").list().length - before;
		assertTrue("open files grew by " + grown, grown < 20);
	}

	private void reply(int crud, byte[] payload) throws Exception {
		byte[] body = JavaStruct.pack(new Data(payload));
		body[1] = (byte) crud;
		body[2] = 0x41;
		body[3] = 0x01;
		OutputStream out = module.getOutputStream();
		out.write(JavaStruct.pack(new Frame(body)));
		out.flush();
	}

	private byte[] read(int n) throws Exception {
		module.setSoTimeout(5000);
		byte[] b = new byte[n];
		new DataInputStream(module.getInputStream()).readFully(b);
		return b;
	}

	private static boolean until(int configCode) throws InterruptedException {
		for (int i = 0; i < 250 && ConnectManager.getIns().getConfigCode() != configCode; i++) {
			Thread.sleep(20);
		}
		return ConnectManager.getIns().getConfigCode() == configCode;
	}
}
