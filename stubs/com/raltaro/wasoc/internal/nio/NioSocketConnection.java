// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.internal.nio;

import com.raltaro.wasoc.api.WaSocConnection;
import com.raltaro.wasoc.api.WaSocConnectionObserver;
import com.raltaro.wasoc.api.WaSocTelegramHandler;
import com.raltaro.wasoc.api.cfg.WaSocConnectionCfg;
import com.raltaro.wasoc.api.exception.SendTelegramException;
import com.raltaro.wasoc.api.state.WaSocConnectionState;
import com.raltaro.wasoc.api.telegram.InboundTelegram;
import com.raltaro.wasoc.api.telegram.OutboundTelegram;
import com.raltaro.wasoc.api.telegram.TelegramSequenceInfo;
import com.raltaro.wasoc.internal.executor.WaSocDefaultExecutorFactory;
import com.raltaro.wasoc.internal.nio.protocol.ProtocolAdapter;
import com.raltaro.wasoc.internal.nio.protocol.ProtocolError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * A TCP connection as its config says: a server socket that serves one peer at a time (a new peer
 * replaces the current one) or a client that reconnects every 2 s. Each link has a reader thread
 * (frames via the adapter's filter, acks, alive, data hand-over) and the connection has a send
 * thread (queue, ack wait and repeat, alive telegrams, idle drop). Data telegrams and link callbacks
 * are delivered on the execution group's thread.
 */
public class NioSocketConnection implements WaSocConnection {

	private static final System.Logger LOG = System.getLogger("com.raltaro.wasoc");
	private static final long RECONNECT_DELAY = 2000;
	private static final int CONNECT_TIMEOUT = 3000;
	private static final long TICK = 100;

	private final WaSocConnectionCfg cfg;
	private final ProtocolAdapter adapter;
	private final WaSocTelegramHandler handler;
	private final WaSocConnectionObserver observer;
	private final WaSocDefaultExecutorFactory factory;
	private final WaSocConnectionState state = new WaSocConnectionState();
	private final LinkedBlockingDeque<byte[]> sendQueue = new LinkedBlockingDeque<>();
	/** Guards the socket fields, generation and the ack hand-over. */
	private final Object lock = new Object();
	private final Object writeLock = new Object();
	private final Object sendLock = new Object();

	private volatile boolean started;
	private volatile boolean stopped;
	private volatile int generation;
	private ServerSocket serverSocket;
	private Socket socket;
	private boolean bindErrorReported;
	private byte[] awaitedTel;
	private byte[] ackAnswer;
	private byte[] lastHandledTel;
	private long sequenceValue;
	private long sequenceInit;
	private volatile long lastReceived;
	private volatile long lastSent;

	public NioSocketConnection(WaSocConnectionCfg cfg, WaSocTelegramHandler handler, WaSocConnectionObserver observer, WaSocDefaultExecutorFactory factory) {
		this.cfg = cfg;
		this.adapter = cfg.createProtocolAdapter();
		this.handler = handler;
		this.observer = observer;
		this.factory = factory;
	}

	public boolean isConnected() {
		return state.isConnected();
	}

	@Override
	public WaSocConnectionState getState() {
		return state;
	}

	public synchronized void start() {
		if (started || stopped) {
			return;
		}
		started = true;
		if (state.isEnabled()) {
			launch();
		}
	}

	public synchronized void stop() {
		started = false;
		stopped = true;
		closeLinks();
	}

	@Override
	public synchronized void enable() {
		if (state.isEnabled()) {
			return;
		}
		state.setEnabled(true);
		if (started) {
			launch();
		}
	}

	@Override
	public synchronized void disable() {
		if (!state.isEnabled()) {
			return;
		}
		state.setEnabled(false);
		closeLinks();
	}

	@Override
	public void clearSendQueue() {
		sendQueue.clear();
	}

	@Override
	public void sendTelegramAsync(OutboundTelegram telegram) throws SendTelegramException {
		if (stopped || !state.isEnabled()) {
			throw new SendTelegramException(cfg.getName() + ": connection is " + (stopped ? "stopped" : "disabled"));
		}
		if (telegram == null || telegram.getPayload() == null) {
			throw new SendTelegramException(cfg.getName() + ": no payload");
		}
		sendQueue.add(telegram.getPayload());
	}

	private void launch() {
		int gen;
		synchronized (lock) {
			gen = ++generation;
		}
		ExecutorService pool = factory.getExecutorService();
		pool.execute(() -> linkLoop(gen));
		pool.execute(() -> sendLoop(gen));
	}

	private void closeLinks() {
		Socket s;
		ServerSocket ss;
		synchronized (lock) {
			generation++;
			s = socket;
			ss = serverSocket;
			serverSocket = null;
			lock.notifyAll();
		}
		close(ss);
		close(s);
	}

	private boolean active(int gen) {
		return started && state.isEnabled() && generation == gen;
	}

	// ---------------------------------------------------------------- link

	private void linkLoop(int gen) {
		while (active(gen)) {
			try {
				if (cfg.isServerSocket()) {
					ServerSocket ss;
					synchronized (lock) {
						if (!active(gen)) {
							break;
						}
						if (serverSocket == null) {
							serverSocket = bind();
						}
						ss = serverSocket;
					}
					Socket s = ss.accept();
					try {
						factory.getExecutorService().execute(() -> session(s, gen));
					} catch (RejectedExecutionException e) {
						close(s);
						throw e;
					}
				} else {
					Socket s = new Socket();
					try {
						s.connect(new InetSocketAddress(cfg.getHost(), cfg.getPort()), CONNECT_TIMEOUT);
					} catch (IOException e) {
						close(s);
						throw e;
					}
					session(s, gen);
					pause(gen, RECONNECT_DELAY);
				}
			} catch (IOException e) {
				if (!active(gen)) {
					break;
				}
				LOG.log(System.Logger.Level.DEBUG, cfg + ": " + e);
				pause(gen, RECONNECT_DELAY);
			} catch (RejectedExecutionException e) {
				break;
			}
		}
	}

	private ServerSocket bind() throws IOException {
		ServerSocket ss = new ServerSocket();
		try {
			ss.setReuseAddress(true);
			InetSocketAddress address = cfg.getHost() == null || cfg.getHost().isEmpty() ? new InetSocketAddress(cfg.getPort()) : new InetSocketAddress(cfg.getHost(), cfg.getPort());
			ss.bind(address.isUnresolved() ? new InetSocketAddress(cfg.getPort()) : address);
			bindErrorReported = false;
			return ss;
		} catch (IOException e) {
			close(ss);
			if (!bindErrorReported) {
				bindErrorReported = true;
				LOG.log(System.Logger.Level.WARNING, cfg + ": unable to listen: " + e);
				dispatch(() -> observer.onException(cfg.getName() + ": unable to listen on port " + cfg.getPort(), e), true);
			}
			throw e;
		}
	}

	private void pause(int gen, long millis) {
		synchronized (lock) {
			long until = System.currentTimeMillis() + millis;
			for (long left = millis; left > 0 && active(gen); left = until - System.currentTimeMillis()) {
				try {
					lock.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/** Runs one link until it breaks; a link accepted later on the server socket replaces it. */
	private void session(Socket s, int gen) {
		Socket old;
		synchronized (lock) {
			if (!active(gen)) {
				close(s);
				return;
			}
			old = socket;
			socket = s;
			lastHandledTel = null;
			sequenceValue = 0;
			sequenceInit = System.currentTimeMillis();
			lastReceived = sequenceInit;
			lastSent = sequenceInit;
			adapter.reset();
			adapter.getTelegramFilter().reset();
			state.setConnected(s.getRemoteSocketAddress());
			lock.notifyAll();
		}
		if (old != null) {
			close(old);
		} else {
			LOG.log(System.Logger.Level.INFO, cfg + ": connected to " + s.getRemoteSocketAddress());
			dispatch(() -> observer.onConnect(), true);
		}
		try {
			s.setTcpNoDelay(true);
			InputStream in = s.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) >= 0 && socket == s) {
				lastReceived = System.currentTimeMillis();
				for (byte[] tel : adapter.getTelegramFilter().filter(buf, n)) {
					onFrame(s, tel);
				}
			}
		} catch (IOException e) {
			LOG.log(System.Logger.Level.DEBUG, cfg + ": " + e);
		} finally {
			close(s);
			boolean lost;
			synchronized (lock) {
				lost = socket == s;
				if (lost) {
					socket = null;
					state.setConnected(null);
					lock.notifyAll();
				}
			}
			if (lost) {
				LOG.log(System.Logger.Level.INFO, cfg + ": disconnected");
				dispatch(() -> observer.onDisconnect(), true);
			}
		}
	}

	private void onFrame(Socket s, byte[] tel) {
		if (adapter.isAckTelegram(tel) || adapter.isNAckTelegram(tel)) {
			synchronized (lock) {
				if (awaitedTel != null && adapter.isMatchingAckTelegram(awaitedTel, tel)) {
					ackAnswer = tel;
					lock.notifyAll();
				}
			}
			return;
		}
		if (adapter.isAliveTelegram(tel)) {
			ProtocolError error = adapter.checkAliveTelegram(tel, lastHandledTel);
			if (error != null) {
				LOG.log(System.Logger.Level.WARNING, cfg + ": bad alive telegram: " + error);
			}
			return;
		}
		if (!adapter.isDataTelegram(tel)) {
			return;
		}
		ProtocolError error = adapter.checkDataTelegram(tel, lastHandledTel);
		if (error == ProtocolError.DUPLICATE_TELEGRAM) {
			write(s, adapter.createAckTelegram(tel));
			return;
		}
		if (error != null) {
			LOG.log(System.Logger.Level.WARNING, cfg + ": refused telegram: " + error);
			write(s, adapter.createNAckTelegram(tel, error));
			return;
		}
		long now = System.currentTimeMillis();
		InboundTelegram inbound = new InboundTelegram(adapter.getPayload(tel), adapter.getHeader(tel));
		inbound.setReceivedTimestamp(now);
		TelegramSequenceInfo sequenceInfo = new TelegramSequenceInfo(cfg.getName(), ++sequenceValue, sequenceInit);
		sequenceInfo.setSocEventTimeStamp(now);
		inbound.setConnectionData(cfg.getName(), sequenceInfo);
		lastHandledTel = tel;
		dispatch(() -> {
			boolean handled = true;
			if (handler != null) {
				try {
					handled = handler.handleTelegram(inbound);
				} catch (RuntimeException e) {
					LOG.log(System.Logger.Level.WARNING, cfg + ": telegram handler failed", e);
					handled = false;
				}
			}
			if (handled) {
				adapter.confirmTelegramHandled();
				write(s, adapter.createAckTelegram(tel));
			} else {
				write(s, adapter.createNAckTelegram(tel, ProtocolError.NOT_HANDLED));
			}
		}, false);
	}

	private void dispatch(Runnable task, boolean observerCall) {
		if (observerCall && observer == null) {
			return;
		}
		ExecutorService group = factory.getGroupExecutor(cfg.getExecutionGroup());
		if (group == null) {
			return;
		}
		try {
			group.execute(() -> {
				try {
					task.run();
				} catch (RuntimeException e) {
					LOG.log(System.Logger.Level.WARNING, cfg + ": callback failed", e);
				}
			});
		} catch (RejectedExecutionException e) {
			// stopped meanwhile
		}
	}

	private boolean write(Socket s, byte[] tel) {
		if (tel == null) {
			return true;
		}
		synchronized (writeLock) {
			if (socket != s) {
				return false;
			}
			try {
				OutputStream out = s.getOutputStream();
				out.write(tel);
				out.flush();
				lastSent = System.currentTimeMillis();
				return true;
			} catch (IOException e) {
				LOG.log(System.Logger.Level.DEBUG, cfg + ": write failed: " + e);
				close(s);
				return false;
			}
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	// ---------------------------------------------------------------- send

	private void sendLoop(int gen) {
		try {
			while (active(gen)) {
				Socket s;
				synchronized (lock) {
					s = socket;
					if (s == null) {
						lock.wait(TICK * 5);
						continue;
					}
				}
				tick(s);
				// one sender at a time, so a loop of an older generation cannot reorder the queue
				synchronized (sendLock) {
					byte[] payload = active(gen) ? sendQueue.poll(TICK, TimeUnit.MILLISECONDS) : null;
					if (payload != null && (!active(gen) || !sendAndAwaitAck(s, adapter.createDataTelegram(payload), gen))) {
						sendQueue.offerFirst(payload);
					}
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Idle drop and alive telegrams. */
	private void tick(Socket s) {
		long now = System.currentTimeMillis();
		long idle = adapter.getDisconnectIdleTime();
		if (idle > 0 && now - lastReceived > idle) {
			LOG.log(System.Logger.Level.INFO, cfg + ": nothing received for " + idle + " ms, dropping link");
			close(s);
			return;
		}
		long rate = adapter.getSendAliveTelegramRate();
		if (rate > 0 && now - lastSent >= rate) {
			byte[] alive = adapter.createAliveTelegram();
			if (alive != null) {
				write(s, alive);
			}
		}
	}

	/** False if the link broke before the telegram was sent (and acknowledged, if the protocol wants). */
	private boolean sendAndAwaitAck(Socket s, byte[] tel, int gen) throws InterruptedException {
		if (!adapter.isWaitingForAckAfterSend(tel)) {
			return write(s, tel);
		}
		synchronized (lock) {
			awaitedTel = tel;
			ackAnswer = null;
		}
		try {
			if (!write(s, tel)) {
				return false;
			}
			long timeout = adapter.getWaitForAckBeforeRepeatTimeout(tel);
			long sentAt = System.currentTimeMillis();
			while (true) {
				byte[] answer;
				synchronized (lock) {
					if (ackAnswer == null && socket == s && active(gen)) {
						lock.wait(TICK);
					}
					answer = ackAnswer;
					if (answer == null && (socket != s || !active(gen))) {
						return false;
					}
				}
				if (answer != null) {
					if (adapter.isNAckTelegram(answer)) {
						LOG.log(System.Logger.Level.WARNING, cfg + ": telegram refused by the peer, dropped");
					}
					return true;
				}
				tick(s);
				if (timeout > 0 && System.currentTimeMillis() - sentAt >= timeout) {
					LOG.log(System.Logger.Level.INFO, cfg + ": no acknowledge within " + timeout + " ms, repeating");
					if (!write(s, tel)) {
						return false;
					}
					sentAt = System.currentTimeMillis();
				}
			}
		} finally {
			synchronized (lock) {
				awaitedTel = null;
				ackAnswer = null;
			}
		}
	}

	@Override
	public String toString() {
		return cfg + " " + state;
	}
}
