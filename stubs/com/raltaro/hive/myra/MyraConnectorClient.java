// Stand-in for the outside library com.raltaro.hive.myra (not served by any registry): the fleet-controller
// link of MotumAGV, only the members it calls. JSON telegrams, one per line, over a MINA TCP client.
package com.raltaro.hive.myra;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/** A TCP client that connects to host:port, reconnects after the reconnect interval and drops an idle link. */
public class MyraConnectorClient implements MyraConnector {
	private final String id;
	private final String host;
	private final int port;
	private final int reconnectMillis;
	private final int idleMillis;
	private MyraConnectorHandler handler;
	private volatile NioSocketConnector connector;
	private volatile IoSession session;
	private Thread thread;

	public MyraConnectorClient(String id, String host, int port, int reconnectMillis, int idleMillis) {
		this.id = id;
		this.host = host;
		this.port = port;
		this.reconnectMillis = reconnectMillis;
		this.idleMillis = idleMillis;
	}

	public void setHandler(MyraConnectorHandler handler) {
		this.handler = handler;
	}

	public synchronized void start() {
		connector = new NioSocketConnector();
		TextLineCodecFactory codec = new TextLineCodecFactory(StandardCharsets.UTF_8);
		codec.setDecoderMaxLineLength(1 << 20);
		codec.setEncoderMaxLineLength(1 << 20);
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
		connector.getSessionConfig().setIdleTime(IdleStatus.READER_IDLE, Math.max(1, idleMillis / 1000));
		connector.setHandler(new IoHandlerAdapter() {
			@Override
			public void sessionOpened(IoSession s) {
				handler.onConnect(MyraConnectorClient.this, s);
			}

			@Override
			public void sessionClosed(IoSession s) {
				handler.onDisconnect(MyraConnectorClient.this, s);
			}

			@Override
			public void sessionIdle(IoSession s, IdleStatus status) {
				s.closeNow();
			}

			@Override
			public void messageReceived(IoSession s, Object message) {
				handler.onReceived(MyraConnectorClient.this, s, message.toString());
			}

			@Override
			public void messageSent(IoSession s, Object message) {
				handler.onSent(MyraConnectorClient.this, s, message.toString());
			}

			@Override
			public void exceptionCaught(IoSession s, Throwable cause) {
				s.closeNow();
			}
		});
		thread = new Thread(this::keepConnected, "myra " + id);
		thread.setDaemon(true);
		thread.start();
	}

	private void keepConnected() {
		NioSocketConnector c = connector;
		while (c == connector && c != null) {
			if (!isConnected()) {
				ConnectFuture future = c.connect(new InetSocketAddress(host, port));
				if (future.awaitUninterruptibly(reconnectMillis + 1000L) && future.isConnected()) {
					session = future.getSession();
				}
			}
			try {
				TimeUnit.MILLISECONDS.sleep(reconnectMillis);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public synchronized void stop() {
		NioSocketConnector c = connector;
		connector = null;
		if (thread != null) {
			thread.interrupt();
		}
		if (session != null) {
			session.closeNow().awaitUninterruptibly(1000);
			session = null;
		}
		if (c != null) {
			c.dispose();
		}
	}

	@Override
	public boolean isConnected() {
		IoSession s = session;
		return s != null && s.isConnected();
	}

	@Override
	public boolean sendMessage(String json) {
		IoSession s = session;
		if (s == null || !s.isConnected()) {
			return false;
		}
		// Queued only: the caller may hold a lock that the I/O thread needs (MotumAGV sends under the core mutex,
		// and its onReceived takes that mutex on the I/O thread), so waiting for the write here could deadlock.
		s.write(json);
		return true;
	}
}
