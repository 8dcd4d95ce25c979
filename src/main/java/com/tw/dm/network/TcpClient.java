package com.tw.dm.network;

import com.tw.dm.module.DmModuleUtil;
import com.tw.dm.util.LogUtil;

import java.net.InetSocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Connection state goes to ConnectManager: CONNECT_OK when the session opens, CONNECT_NO on close
 * or exception.
 */
public class TcpClient extends IoHandlerAdapter {
	/**
	 * Static, so the last TcpClient built replaces the session that sendCmd and closeSocket use.
	 */
	public static IoSession session; // 用来和服务器通信的会话类
	private NioSocketConnector connector;

	/**
	 * Blocks the calling thread until the connect attempt finishes.
	 */
	public TcpClient(int port, String ip) {
		LogUtil.d("***TcpClient start IP:" + ip + " |PORT:" + port);
		// 创建一个socket连接    1
		connector = new NioSocketConnector();
		// 设置事件处理器    2
		connector.setHandler(this);
		// 连接到服务器   3
		ConnectFuture connFuture = connector.connect(new InetSocketAddress(ip,
				port));
		// 等待连接创建完成  4
		connFuture.awaitUninterruptibly();
		// A connect that failed releases its connector here, as getSession then throws.
		if (!connFuture.isConnected()) {
			connector.dispose();
		}
		session = connFuture.getSession();// 获得通信会话
		LogUtil.d("TcpClient end");
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		LogUtil.e("***TcpClient exceptionCaught");
		ConnectManager.getIns().setConnectStatus(ConnectManager.CONNECT_NO);
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		if (message != null) {
			byte[] bytes = ioBufferToByte(message);
			DmModuleUtil.parse(bytes);
		}
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		LogUtil.d("***TcpClient sessionOpened :" + session.getRemoteAddress());
		ConnectManager.getIns().setConnectStatus(ConnectManager.CONNECT_OK);
		// This can run before the constructor has stored the session: store it here, so the
		// request below goes out on it.
		TcpClient.session = session;
		// Asks for the AP station config as soon as the link is up.
		DmModuleUtil.readApStationConfig();
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		LogUtil.e("***TcpClient sessionClosed :" + session);
		ConnectManager.getIns().setConnectStatus(ConnectManager.CONNECT_NO);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		LogUtil.e("***TcpClient sessionIdle :" + session);
	}

	/**
	 * 发送数据包到服务器
	 * 
	 * @param b
	 */
	public static void sendCmd(byte[] b) {
		// Nothing is sent while there is no session.
		if (session != null) {
			IoBuffer ibf = IoBuffer.wrap(b);
			WriteFuture future = session.write(ibf);
			LogUtil.d("sendCmd() isWritten():" + future.isWritten());
		}
	}

	public static void sendCmd(byte[] b, boolean showPro) {
		if (session != null) {
			IoBuffer ibf = IoBuffer.wrap(b);
			WriteFuture future = session.write(ibf);
			LogUtil.d("sendCmd() isWritten():" + future.isWritten());
		}
	}

	/**
	 * Returns null for any message that is not an IoBuffer. Otherwise the array is sized to limit
	 * and filled from the buffer.
	 */
	public static byte[] ioBufferToByte(Object message) {
		byte[] b = null;
		if (message instanceof IoBuffer) {
			IoBuffer ioBuffer = (IoBuffer) message;
			int length = ioBuffer.limit();
			b = new byte[length];
			ioBuffer.get(b);
		}
		return b;
	}

	public void closeSocket() {
		if (session != null) {
			session.close();
			// Cleared so later sendCmd calls become no-ops.
			session = null;
		}
		// Releases the connector's selectors and I/O threads; a new TcpClient makes its own.
		connector.dispose();
	}
}
