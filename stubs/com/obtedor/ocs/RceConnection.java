// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): one reconnecting TCP client to an OCS host. Telegrams are framed and encoded by
// com.obtedor.ocs.telegram.RceCodec (layout documented there); sending runs on a single writer thread.
package com.obtedor.ocs;

import com.google.common.util.concurrent.AbstractExecutionThreadService;
import com.obtedor.ocs.telegram.RceCodec;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RceConnection extends AbstractExecutionThreadService {
	private static final Logger LOG = LoggerFactory.getLogger(RceConnection.class);
	private static final int CONNECT_TIMEOUT_MILLIS = 2000;
	private static final long RECONNECT_DELAY_MILLIS = 2000;

	private final RceClientConfig config;
	private final RceClients owner;
	private final CountDownLatch stopped = new CountDownLatch(1);
	private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "rce-writer");
		t.setDaemon(true);
		return t;
	});
	private volatile Socket socket;
	private volatile DataOutputStream out;

	RceConnection(RceClientConfig config, RceClients owner) {
		this.config = config;
		this.owner = owner;
	}

	public InetSocketAddress getServerAddress() {
		return config.getServerAddress();
	}

	public boolean isConnected() {
		return out != null;
	}

	/** Completes when the telegram is written; fails when not connected or on a write error. */
	public CompletableFuture<Void> sendTelegramAsync(RceTelegramNORM telegram) {
		return CompletableFuture.runAsync(() -> {
			DataOutputStream o = out;
			try {
				if (o == null) {
					throw new IOException("not connected to " + getServerAddress());
				}
				if (telegram.getSourceNode() == 0) {
					telegram.setSourceNode(config.getMyRceId());
				}
				RceCodec.writeFrame(o, telegram);
			} catch (IOException e) {
				LOG.warn("unable to send {}: {}", telegram, e.toString());
				throw new UncheckedIOException(e);
			}
		}, writer);
	}

	@Override
	protected void run() {
		InetSocketAddress address = getServerAddress();
		while (isRunning()) {
			try (Socket s = new Socket()) {
				socket = s;
				if (!isRunning()) {
					break;
				}
				s.connect(address.isUnresolved() ? new InetSocketAddress(address.getHostString(), address.getPort()) : address, CONNECT_TIMEOUT_MILLIS);
				s.setTcpNoDelay(true);
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
				LOG.info("connected to {}", address);
				owner.fireConnected(address);
				try {
					while (isRunning()) {
						byte[] payload = RceCodec.readFrame(in);
						RceTelegramNORM telegram;
						try {
							telegram = RceCodec.decode(payload);
						} catch (IOException e) {
							LOG.warn("dropped telegram from {}: {}", address, e.getMessage());
							continue;
						}
						owner.fireTelegram(address, telegram);
					}
				} finally {
					out = null;
					owner.fireDisconnected(address);
				}
			} catch (EOFException e) {
				LOG.info("connection closed by {}", address);
			} catch (IOException e) {
				if (isRunning()) {
					LOG.debug("no connection to {}: {}", address, e.toString());
				}
			} catch (RuntimeException e) {
				LOG.error("error on connection to " + address, e);
			} finally {
				socket = null;
			}
			try {
				stopped.await(RECONNECT_DELAY_MILLIS, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
	}

	@Override
	protected void triggerShutdown() {
		stopped.countDown();
		Socket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// closing only unblocks the reader
			}
		}
	}

	@Override
	protected void shutDown() {
		writer.shutdown();
	}

	@Override
	protected String serviceName() {
		return "RceConnection " + getServerAddress();
	}

	@Override
	public String toString() {
		return serviceName() + (isConnected() ? " connected" : " not connected");
	}
}
