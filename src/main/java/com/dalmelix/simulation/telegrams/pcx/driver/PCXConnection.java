package com.dalmelix.simulation.telegrams.pcx.driver;

import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegramBinder;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegramReceiver;
import com.dalmelix.simulation.telegrams.pcx.content.Life;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main class (server) that listens for TCP client connections and sends
 * and receives PCX telegrams.
 */
@SuppressWarnings("boxing")
public class PCXConnection implements Runnable {

	protected static final Logger log = LoggerFactory.getLogger("com.dalmelix.simulation.logger.pcx");

	public static final int DEFAULT_BUFFER_SIZE = 1024;
	private static final int RETRY_CONNECT_MILLIS = 1000;

	public static enum State {
		READY, RUNNING, TERMINATED
	};
	
	protected State state = State.READY;
	protected ProtocolDecoder protocolDecoder;
	protected InetSocketAddress address = null;
	/**
	 * Each received data telegram goes to the handler once for every name in this list.
	 */
	private final List<String> controllerNames;
	private final PCXConnectionType connectionType;
	private volatile boolean shutdownNow;

	private final ByteBuffer readBuffer = ByteBuffer.allocate(DEFAULT_BUFFER_SIZE);
	protected ByteBuffer writeBuffer = ByteBuffer.allocate(DEFAULT_BUFFER_SIZE);

	private Selector selector; // the channel selector

	/** Multiple controllers subscriptions */
	protected List<SocketChannel> clientChannels;
	protected ServerSocketChannel serverSocket = null;

	/**
	 * Capacity 1: at most one outgoing message waits here until the selector thread drains it in
	 * checkQueue().
	 */
	protected final BlockingQueue<byte[]> toSocMsgQueue = new LinkedBlockingQueue<byte[]>(1);
	/**
	 * Used in two units. It is the select() timeout in milliseconds (5 ms) and the keep-alive
	 * period in seconds (5 * 1000 = 5000 ms).
	 */
	private static final int ACTIVITY_TIMEOUT = 5;

	private byte[] rawTelegram;
	private final PCXTelegramReceiver handler;
	protected long lastKeepAlive;

	/**
	 * create the local server socket (listener)
	 * 
	 * @param controllerNames
	 * @param port
	 * @param protocolDecoder
	 * @param handler
	 *            Handler that will receive the decoded packets.
	 */
	public PCXConnection(final List<String> controllerNames, final int port, final ProtocolDecoder protocolDecoder,
			final PCXConnectionType type, final PCXTelegramReceiver handler) {
		address = new InetSocketAddress(port);
		this.controllerNames = controllerNames;
		this.handler = handler;
		this.protocolDecoder = protocolDecoder;
		this.connectionType = type;
		clientChannels = new ArrayList<SocketChannel>();
	}

	protected void initialize() throws IOException {
		serverSocket = ServerSocketChannel.open();
		serverSocket.configureBlocking(false);
		serverSocket.socket().bind(address);
		log.info(this + ": listening [" + serverSocket.socket() + "]");
		this.selector = Selector.open();
		this.serverSocket.register(this.selector, SelectionKey.OP_ACCEPT);
		state = State.READY;
	}

	/**
	 * Start the server socket listening thread
	 * 
	 * @throws Exception
	 */
	public void start() throws Exception {
		this.initialize();

		Thread listener = new Thread(this);
		listener.setName("PCXConnection-" + controllerNames + "-" + address);
		listener.start();

		lastKeepAlive = System.currentTimeMillis();

	}

	/**
	 * run() calls this when the loop ends, so the listening port and the selector are released.
	 */
	public void close() throws IOException {
		this.disconnect();
		serverSocket.close();
		selector.close();
	}

	/**
	 * Close all client connections.
	 */
	public void disconnect() {
		Iterator<SocketChannel> it = clientChannels.iterator();
		SocketChannel channel;
		while (it.hasNext()) {
			channel = it.next();
			if (channel != null) {
				try {
					if (channel.isConnected()) {
						log.info("connection closed [" + channel.toString() + "]");
					}
					channel.close();
				} catch (Exception e) { // NOSONAR
					// ignore
				}
			}
		}
		clientChannels.clear();
		state = State.TERMINATED;
	}

	public void disconnect(final SocketChannel channel) {
		if (channel != null) {
			try {
				if (channel.isConnected()) {
					log.info("connection closed [" + channel.toString() + "]");
				}
				channel.close();
				clientChannels.remove(channel);
			} catch (Exception e) { // NOSONAR
				// ignore
			}
		} else {
			disconnect();
		}
	}

	/**
	 * This method enqueues the message it receives to be sent to controllers
	 * 
	 * @param msg
	 *            Message to send to controllers
	 * @return Sent or not
	 * @throws Exception
	 */
	public synchronized boolean queueMessageToSoc(byte[] msg) throws Exception {
		// The method is synchronized and may wait up to 100 ms in offer(). When the selector
		// thread reaches it through sendKeepAlive(), the loop is held for that time.
		if (shutdownNow) { // shutting down
			log.warn(this + ": unable to send message to SOC. Shutting down");
			return false;
		}

		// With no clients connected the message is dropped, keep-alives included.
		if(clientChannels.isEmpty()) {
			return false;
		}
		
		assert msg != null;
		// wait up to 100 ms for the previous message to be sent
		boolean queued = toSocMsgQueue.offer(msg, 100, TimeUnit.MILLISECONDS);

		if (!queued) { // the last msg wasn't sent, CAN'T SEND msg to SOC now
			log.warn(this + ": unable to send message to SOC. Previous message from the queue was not sent");
		}
		return queued;

	}

	/**
	 * listener implementation
	 */
	@Override
	@SuppressWarnings("synthetic-access")
	public void run() {
		try {
			loop();
		} catch (Exception e) {
			log.error(this + ": exception occurred: " + e.toString(), e);
		} finally {
			try {
				close();
			} catch (Exception e) { // NOSONAR
				// ignore
			}
		}
		// should return only on error or when a shutdown signal is received
	}

	private void accept(final Selector sel, final ServerSocketChannel socket) throws IOException {
		SocketChannel client = socket.accept();
		if (client != null) {

			client.configureBlocking(false); // must be set
			client.register(sel, SelectionKey.OP_READ);
			clientChannels.add(client);
			// The state becomes RUNNING on the first accepted client and stays so while more
			// clients join.
			state = State.RUNNING;
		}
	}

	private void loop() { // NOSONAR

		// Any exception closes all clients and pauses for 1 s. The loop then continues because the
		// server socket stays registered for new connections.
		while (!shutdownNow) {

			try { // exceptions are handled by disconnecting and retrying

				// Blocks until one or more channels are ready for IO or
				// another thread issues a wakeup(), or the timeout expires.
				// If timeout == 0 then wait forever

				this.selector.select(ACTIVITY_TIMEOUT);

				Set<SelectionKey> selectedKeys = this.selector.selectedKeys();
				Iterator<SelectionKey> iter = selectedKeys.iterator();

				while (iter.hasNext()) {
					SelectionKey key = iter.next();

					if (key.isAcceptable()) {
						this.accept(this.selector, this.serverSocket);
					}

					if (key.isReadable()) {
						try {
							this.onClientRead(key);
						} catch (Exception e) {
							log.error(this + ": exception occurred: " + e.toString(), e);
							this.disconnect((SocketChannel) key.channel());
						}
					}

					// Remove the key from the list of currently selected
					// keys
					iter.remove();
				}

				this.checkQueue();

				// With lastKeepAlive = 10000, a keep-alive is queued once the clock reaches 15000.
				if (System.currentTimeMillis() >= lastKeepAlive + ACTIVITY_TIMEOUT * 1000) {
					// no traffic, send keep alive message
					sendKeepAlive();
					this.checkQueue();
				}
			} catch (Exception e) {
				log.error(this + ": exception occurred: " + e.toString(), e);
				this.disconnect();
				if (!shutdownNow) {
					if (log.isDebugEnabled()) {
						log.debug("Will attempt to reconnect in 1 seconds.");
					}
					sleepUntilNextRetry(RETRY_CONNECT_MILLIS);
				}
			} // exception
		} // while
	} // loop

	/**
	 * Invoked if a channel is ready to read. Reads a telegram and handles it.
	 * 
	 * @param socSelectionKey
	 * @throws Exception
	 */
	private void onClientRead(SelectionKey socSelectionKey) throws Exception {
		if (shutdownNow) {
			disconnect();
		}

		if (log.isTraceEnabled()) {
			log.trace(this + ": reading from socket");
		}

		SocketChannel channel = (SocketChannel) socSelectionKey.channel();

		// try read; telegrams left over in the buffer from the same read are decoded too
		do {
		String pcxTelegram = readMsg(channel);
		// This skips the empty string returned for "no complete telegram yet", as well as
		// one-character telegrams.
		if (pcxTelegram.length() > 1) {
			handleDataTelegram(pcxTelegram);
		}
		} while (readBuffer.position() >= 2 && readBuffer.hasRemaining());
	}

	private void sleepUntilNextRetry(int retryConnectMillis) {
		try {
			Thread.sleep(retryConnectMillis);
		} catch (InterruptedException e) {
			log.error(this + ": error when trying to sleep. Timeout: " + retryConnectMillis + "[ms] ", e);
		}
	}

	/**
	 * Waits at most 50 x 20 ms = 1 s for a pending message, then wakes the selector so the loop
	 * sees shutdownNow.
	 */
	public synchronized void shutdown() {
		shutdownNow = true;
		if (toSocMsgQueue.size() > 0) {
			log.info(this + ": waiting for last message to be sent");
			int i = 0;
			while (i < 50 && toSocMsgQueue.size() != 0) {
				try {
					Thread.sleep(20);
					i++;
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		try {
			if (this.selector != null)
				selector.wakeup();
		} catch (Exception e) {
			log.error(this + ": exception occurred: " + e.toString(), e);
		}
		
		if (toSocMsgQueue.size() > 0) {
			toSocMsgQueue.peek();
		}
	}

	private void checkQueue() throws Exception {
		if (!toSocMsgQueue.isEmpty() && !clientChannels.isEmpty()) {
			byte[] t = toSocMsgQueue.poll();
			if (log.isDebugEnabled()) {
				log.debug(this + ": write to soc: " + new String(t));
			}
			writeBuffer = byteArrayToByteBuffer(t);
			writeTelegram(writeBuffer);
		}
	}

	private String readMsg(SocketChannel channel) throws Exception {
		if (channel == null) {
			throw new Exception("not connected: " + this);
		}

		// The socket is read again only when the buffer is fully consumed or has barely been
		// started. Leftover bytes after a decoded telegram are decoded first. For example, 30
		// bytes holding two telegrams yield the second on the next call without reading.
		// readBuffer and the decoder are shared by all clients.
		if (readBuffer.position() < 2 || !readBuffer.hasRemaining()) {
			readBuffer.clear();
			// A read of 0 bytes or end of stream yields "". End of stream has already closed that
			// client.
			if (receive(readBuffer, channel) <= 0) {
				return "";
			}
			readBuffer.flip();
		}

		rawTelegram = protocolDecoder.decode(readBuffer);

		if (rawTelegram != null) {
			String telegram = new String(rawTelegram);
			if (log.isDebugEnabled()) {
				log.debug(this + ":  received: " + telegram);
			}
			return telegram;
		} else {
			return "";
		}
	}

	private void handleDataTelegram(String telegram) throws Exception {
		// Both the XML life element and the plain word "life" are answered with a keep-alive. They
		// are not passed to the handler.
		if (telegram.indexOf("<?xml version=\"1.0\" encoding=\"UTF-8\"?><life/>") > -1 || telegram.equals("life")) {
			if (log.isDebugEnabled()) {
				log.debug(this + ": received alive message");
			}
			sendKeepAlive();
			this.checkQueue();	// so that no messages are blocked here
		} else {
			if (log.isDebugEnabled()) {
				log.debug(this + ": received new data message...");
			}

			if (handler != null) {
				for (String connectionId : controllerNames) {
					handler.receiveTelegram(telegram, connectionId, connectionType); // NOSONAR
				}
			}

			this.checkQueue();	// so that no messages are blocked here
		}
	}

	private void sendKeepAlive() throws Exception {
		PCXTelegram telegram = new PCXTelegram();
		Life life = new Life();
		telegram.setPayload(life);
		queueMessageToSoc(PCXTelegramBinder.getInstance().marshal(telegram, true).getBytes());
		lastKeepAlive = System.currentTimeMillis();
	}

	/**
	 * Writes the message to all connected clients.
	 * 
	 * @param msg
	 * @throws Exception
	 */
	protected void writeTelegram(ByteBuffer msg) throws Exception {
		// byteArrayToByteBuffer() leaves position at the array length. For a 40-byte message,
		// flip() sets limit 40 and position 0.
		writeBuffer.flip();
		send(msg);
	}

	private void send(ByteBuffer msg) throws Exception {
		if (msg.remaining() == 0) {
			return;
		}

		try {
			// The mark/reset pair rewinds to the start for each client, so every client is sent
			// the same bytes.
			msg.mark();
			for (SocketChannel channel : new ArrayList<SocketChannel>(clientChannels)) {
				try {
					msg.reset();
					while (msg.hasRemaining()) {
						channel.write(msg);
					}
				} catch (Exception e) {
					log.error(this + ": exception occurred: " + e.toString(), e);
					// could be broken pipe or something, anyway close
					this.disconnect(channel);
				}
			}// for
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * The get() copies the array onto itself only to advance position to the end. writeTelegram()
	 * relies on this before flipping.
	 */
	protected ByteBuffer byteArrayToByteBuffer(byte[] message) {
		ByteBuffer buffer = ByteBuffer.wrap(message);
		return buffer.get(message, 0, message.length);
	}

	/**
	 * Marshals the telegram and enqueues it awaiting to be sent
	 * 
	 * @param telegram telegram to send
	 * @throws Exception
	 */
	public void sendMessage(PCXTelegram telegram) throws Exception {
		queueMessageToSoc(PCXTelegramBinder.getInstance().marshal(telegram, true).getBytes());
	}

	public boolean isTerminated() {
		return this.state == State.TERMINATED;
	}

	public List<SocketChannel> getClientChannels() {
		return clientChannels;
	}

	public boolean isReady() {
		return this.state == State.READY;
	}

	public boolean isRunning() {
		return this.state == State.RUNNING;
	}

	private int receive(final ByteBuffer buffer, final SocketChannel channel) throws Exception {
		if (channel == null) {
			throw new Exception("not connected: " + this);
		}

		int count = 0;
		try {
			count = channel.read(buffer);
			if (count == -1) {
				// End of stream from a client closes that client's connection.
				this.disconnect(channel); // client has terminated the connection
				return 0;
			}
		} catch (Exception e) {
			this.disconnect(channel);
			throw e;
		}
		return count;
	}

	@Override
	public String toString() {
		return String.format("%s (%s/%s)", this.getClass().getSimpleName(), controllerNames, connectionType.name());
	}

}
