package com.dalmelix.simulation.telegrams.pcx.driver;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * E is SocketChannel for connections made with connect() or ServerSocketChannel for accept(). Each
 * method casts to the type it needs, so calling the other one throws ClassCastException.
 */
public abstract class AbstractTCPConnection<E extends SelectableChannel> {

	private static final Logger log = LoggerFactory.getLogger(AbstractTCPConnection.class);

	public static final int DEFAULT_BUFFER_SIZE = 1024;

	public static enum State {
		READY, RUNNING, TERMINATED
	};

	protected InetSocketAddress address = null;
	protected State state = State.READY;
	protected ProtocolDecoder protocolDecoder;
	protected SocketChannel channel;
	protected E socketChannel = null;

	/**
	 * create a connection not bound to a specific interface. Connections are
	 * restricted to connect to the given port.
	 * 
	 * @param port
	 *            this is the port the local (client) socket uses to make the
	 *            connection to.
	 */
	public AbstractTCPConnection(int port) {
		address = new InetSocketAddress(port);
	}

	/**
	 * create a connection bound to the given address. Connections are
	 * restricted to connect to a server with the given address.
	 * 
	 * @param address
	 *            this is the address the local (client) socket uses to make the
	 *            connection to.
	 */
	public AbstractTCPConnection(InetSocketAddress address) {
		this.address = address;
	}

	protected abstract void initialize() throws Exception;

	/**
	 * connect to a server. The socket channel must be a {@link SocketChannel}.
	 * 
	 * @throws Exception
	 */
	protected void connect() throws Exception {
		// This only acts while no channel exists and the state is not RUNNING. A TERMINATED
		// connection can therefore connect again once socketChannel has been reopened. The state
		// is left unchanged here.
		if (channel == null && (isReady() || isTerminated())) {
			((SocketChannel) socketChannel).connect(address);
			// The channel becomes non-blocking only after connect() returns, so later reads and
			// writes do not wait.
			socketChannel.configureBlocking(false);
			channel = (SocketChannel) socketChannel;
		}
	}

	/**
	 * accept a connection on the configured address.This is a no operation if a
	 * connection was already accepted.
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("boxing")
	protected void accept() throws Exception {
		try {
			if (channel == null && (isReady() || isTerminated())) {
				// accept() on a non-blocking server socket returns null when no client is waiting.
				// In that case nothing changes and the caller retries.
				channel = ((ServerSocketChannel) socketChannel).accept();
				if (channel != null) {
					channel.configureBlocking(false); // must be set
					log.info("accepted connection [" + channel.socket() + "]");

					/*
					 * Only a single connection is allowed at any given moment,
					 * so close the server socket.
					 */
					socketChannel.close();
					// Cleared so that disconnect() does not close it again. Another accept() needs
					// initialize() to open a new server socket.
					socketChannel = null;
					state = State.RUNNING;
				}
			}
		} catch (Exception e) {
			// Any failure closes both channels and sets TERMINATED, which still permits a later
			// accept() or connect().
			disconnect();
			throw e;
		}
	}

	/**
	 * send a message. If an exception occurs, the connection will be closed.
	 * 
	 * @param buffer
	 * @throws Exception
	 *             when the message could not be send
	 */
	public void send(ByteBuffer buffer) throws Exception {
		if (buffer.remaining() == 0)
			return;
		try {
			while (buffer.hasRemaining()) {
				channel.write(buffer);
			}
		} catch (Exception e) {
			disconnect(); // could be broken pipe or something, anyway close
			throw e;
		}
	}

	/**
	 * receive a message. If an exception occurs, the connection will be closed.
	 * 
	 * @param buffer
	 * @throws Exception
	 */
	public int receive(ByteBuffer buffer) throws Exception {
		return internalReceive(buffer);
	}

	private int internalReceive(ByteBuffer buffer) throws Exception {
		if (channel == null) {
			throw new Exception("not connected: " + this);
		}
		int count = 0;
		try {
			count = channel.read(buffer);
			// End of stream (-1) closes everything and reports 0 bytes, the same as an empty read.
			// Callers must check isTerminated() to tell the two apart.
			if (count == -1) {
				disconnect(); // server has terminated the connection
				return 0;
			}
		} catch (Exception e) {
			disconnect();
			throw e;
		}
		return count;
	}

	/**
	 * close the connection and the socket channel.
	 */
	@SuppressWarnings("boxing")
	public void disconnect() {
		if (channel != null) {
			try {
				if (channel.isConnected()) {
					log.info("connection closed [" + channel.toString() + "]");
				}
				channel.close();
			} catch (Exception e) {
				// ignore
			}
			channel = null;
		}
		if (socketChannel != null) {
			try {
				socketChannel.close();
			} catch (Exception e) {
				// ignore
			}
			socketChannel = null;
		}
		// The state becomes TERMINATED even when nothing was open.
		state = State.TERMINATED;
	}

	public boolean isTerminated() {
		return state == State.TERMINATED;
	}

	public boolean isReady() {
		return state == State.READY;
	}

	public boolean isRunning() {
		return state == State.RUNNING;
	}
}
