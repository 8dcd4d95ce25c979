package device;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stands in for the device's Wi-Fi module (a device that is not rebuilt here). It answers the
 * app's UDP discovery, speaks the TCP frame protocol of com.tw.dm.module (config read, config
 * write ack, reset) and receives EasyLink; once configured it "joins the router" by telling the
 * cloud stand-in that its SN is online (POST <cloud>stub/device/online {"sn","mark"}).
 * Frames (big-endian): bb 00, frame length (short), then data_dir, crud, type, source, data
 * length (short), payload. Replies only to loopback senders.
 * Usage: java device.DeviceStandIn SN [bind address] [cloud base URL]
 * (ports: -Ddm.device.find.port=80 -Ddm.device.tcp.port=8080 -Ddm.device.el.port=10000).
 */
public class DeviceStandIn {
	static final byte[] FIND = {(byte) 0xbb, 0, 0, 6, 0x0a, 0x02, 0x51, 0x01, 0, 0};
	static final int EL_REPLY_PORT = 49999; // ConnectManager.EL_FIND_PORT

	private final String sn, cloud, mac, key, ip;
	private final InetAddress bind;
	private final int findPort, tcpPort, elPort;
	private final List<java.io.Closeable> open = new CopyOnWriteArrayList<java.io.Closeable>();
	private volatile boolean running;
	private volatile boolean written, joined;
	private final byte[] staSsid = new byte[32], staKey = new byte[64];

	public DeviceStandIn(String sn, String bind, String cloud) throws Exception {
		this(sn, bind, cloud, Integer.getInteger("dm.device.find.port", 80),
				Integer.getInteger("dm.device.tcp.port", 8080), Integer.getInteger("dm.device.el.port", 10000));
	}

	public DeviceStandIn(String sn, String bind, String cloud, int findPort, int tcpPort, int elPort) throws Exception {
		this.sn = sn;
		this.bind = InetAddress.getByName(bind == null ? "127.0.0.1" : bind);
		this.cloud = cloud == null ? "http://127.0.0.1:8081/APIServer/v1/" : cloud;
		this.findPort = findPort;
		this.tcpPort = tcpPort;
		this.elPort = elPort;
		int h = sn.hashCode();
		mac = String.format("02:00:00:%02X:%02X:%02X", (h >> 16) & 255, (h >> 8) & 255, h & 255);
		key = String.format("%016X", h & 0xffffffffL);
		ip = this.bind.getHostAddress();
	}

	public void start() throws Exception {
		running = true;
		final DatagramSocket find = new DatagramSocket(new InetSocketAddress(bind, findPort));
		final ServerSocket server = new ServerSocket(tcpPort, 10, bind);
		final DatagramSocket el = new DatagramSocket(elPort); // 0.0.0.0: EasyLink goes to <first>.118/.126.x.y
		open.add(find);
		open.add(server);
		open.add(el);
		daemon(new Runnable() {
			public void run() {
				findLoop(find);
			}
		});
		daemon(new Runnable() {
			public void run() {
				while (running) {
					try {
						final Socket s = server.accept();
						open.add(s);
						daemon(new Runnable() {
							public void run() {
								serve(s);
							}
						});
					} catch (Exception e) {
						if (running) log("accept: " + e);
					}
				}
			}
		});
		daemon(new Runnable() {
			public void run() {
				easyLinkLoop(el);
			}
		});
		log("started " + sn + " on " + ip + " (udp " + findPort + ", tcp " + tcpPort + ", easylink " + elPort + ")");
	}

	public void stop() {
		running = false;
		for (java.io.Closeable c : open) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
		open.clear();
	}

	public String getStaSsid() {
		return new String(staSsid, StandardCharsets.UTF_8).trim();
	}

	public String getStaKey() {
		return new String(staKey, StandardCharsets.UTF_8).trim();
	}

	public boolean isJoined() {
		return joined;
	}

	/** Discovery: the 256-byte record ConnectManager.findDev reads (MAC@10, IP@44, SN@94, key@126). */
	private void findLoop(DatagramSocket s) {
		byte[] buf = new byte[64];
		while (running) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				s.receive(p);
				if (!p.getAddress().isLoopbackAddress() || !Arrays.equals(FIND, Arrays.copyOf(buf, p.getLength()))) continue;
				ByteBuffer r = ByteBuffer.allocate(256);
				r.put(new byte[] {(byte) 0xbb, 0, 0, (byte) 252, 0x0a, 0x02, 0x51, 0x01, 0, (byte) 246});
				r.position(10);
				r.put(fill(mac, 18));
				r.position(44);
				r.put(fill(ip, 16));
				r.position(94);
				r.put(fill(sn, 32));
				r.position(126);
				r.put(fill(key, 16));
				s.send(new DatagramPacket(r.array(), 256, p.getSocketAddress()));
				log("discovery answered " + p.getSocketAddress());
			} catch (Exception e) {
				if (running) log("discovery: " + e);
			}
		}
	}

	/** TCP frames: config read 0x41/0x02, config write 0x41/0x04, reset 0x43. */
	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (running && in.readShort() == (short) 0xbb00) {
				byte[] body = new byte[in.readUnsignedShort()];
				in.readFully(body);
				if (body.length < 6) continue;
				ByteBuffer b = ByteBuffer.wrap(body);
				b.get(); // data_dir
				byte crud = b.get(), type = b.get();
				if (type == 0x41 && crud == 0x02) {
					out.write(frame(crud, type, config()));
					log("config read");
				} else if (type == 0x41 && crud == 0x04 && body.length >= 6 + 275) {
					b.position(6 + 32 + 64);
					b.get(staSsid).get(staKey);
					written = true;
					out.write(frame(crud, type, new byte[] {0}));
					log("config written: station ssid=" + getStaSsid());
				} else if (type == 0x43) {
					out.write(frame(crud, type, new byte[] {0}));
					log("reset");
					if (written) join("");
				}
				out.flush();
			}
		} catch (Exception e) {
			if (running) log("tcp: " + e);
		}
		try {
			s.close();
		} catch (Exception e) {
		}
		open.remove(s);
	}

	/**
	 * EasyLink: the SSID, key and user info (the mark) are carried in the packets' destination
	 * addresses, which a JDK DatagramSocket does not report; so a burst of packets (data packets
	 * are longer than the 20-byte sync ones) counts as configuration and the mark goes on empty.
	 */
	private void easyLinkLoop(DatagramSocket s) {
		byte[] buf = new byte[1024];
		long first = 0, last = 0;
		boolean done = false;
		while (running) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				s.receive(p);
				long now = System.currentTimeMillis();
				if (now - last > 2000) { // a new burst
					first = now;
					done = false;
				}
				last = now;
				// Answer a little after the burst began, so the app's listener on 49999 is bound.
				if (done || p.getLength() <= 20 || now - first < 200 || !p.getAddress().isLoopbackAddress()) continue;
				done = true;
				log("easylink received");
				join("");
				byte[] rsp = new JSONObject().put("code", 0).put("data", new JSONObject().put("sn", sn))
						.toString().getBytes(StandardCharsets.UTF_8);
				s.send(new DatagramPacket(rsp, rsp.length, p.getAddress(), EL_REPLY_PORT));
			} catch (Exception e) {
				if (running) log("easylink: " + e);
			}
		}
	}

	/** Joins the router: tells the cloud stand-in that this SN is online. */
	private void join(String mark) {
		joined = true;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(cloud + "stub/device/online").openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			OutputStream o = c.getOutputStream();
			o.write(new JSONObject().put("sn", sn).put("mark", mark).toString().getBytes(StandardCharsets.UTF_8));
			o.close();
			log("online -> cloud " + c.getResponseCode());
			c.disconnect();
		} catch (Exception e) {
			log("online -> cloud failed: " + e);
		}
	}

	/** ApStationConfigFrame, 275 bytes: uap ssid 32, uap key 64, sta ssid 32, sta key 64, dhcp, ip, mask, gateway, dns 16 each, mac 18. */
	private byte[] config() {
		ByteBuffer b = ByteBuffer.allocate(275);
		b.put(fill("DM_" + sn, 32)).put(new byte[64]).put(staSsid).put(staKey).put((byte) 1);
		b.put(fill(ip, 16)).put(fill("255.0.0.0", 16)).put(fill(ip, 16)).put(fill(ip, 16)).put(fill(mac, 18));
		return b.array();
	}

	static byte[] frame(byte crud, byte type, byte[] payload) {
		ByteBuffer b = ByteBuffer.allocate(10 + payload.length);
		b.putShort((short) 0xbb00).putShort((short) (6 + payload.length));
		b.put((byte) 0).put(crud).put(type).put((byte) 0x01).putShort((short) payload.length).put(payload);
		return b.array();
	}

	static byte[] fill(String s, int n) {
		return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), n);
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	void log(String s) {
		System.out.println("[device " + sn + "] " + s);
	}

	public static void main(String[] args) throws Exception {
		new DeviceStandIn(args[0], args.length > 1 ? args[1] : null, args.length > 2 ? args[2] : null).start();
		Thread.currentThread().join();
	}
}
