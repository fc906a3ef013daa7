/*
 * Paints sequencing status colors onto simulation items, taking data either from line-based
 * messages sent by TCP clients or from a periodic SQL query run through a ConnectorSQL. A 50 ms
 * asynchronous timer drives the work: each tick first services a non-blocking TCP server, and only
 * while no TCP client is connected, no error is set and a connector exists does it enqueue the SQL
 * statement, whose callback is splat. Both paths go through setLuColors and then updateLuColors.
 * These keep a shared map from item ID to LuColor, which records which client addresses set each
 * item, and then push fill and border colors, a status tag and optionally detail text onto every
 * item. TCP blocks are not applied at once; each is wrapped in a pending SyncColorUpdateByMessage
 * event whose onEvent applies it. When registered as the details draw delegate, the robot also
 * draws each item's ID and wrapped detail text, with an outline when contrast is poor.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is DEPRECATED.
 * <p>
 * Robot to paint sequencing information, coming from a TCP connection or a SQL
 * query, over items.
 * <p>
 * A TCP connection will overwrite SQL queries, on start or reconnect, the SQL
 * queries are paused.
 */
@Deprecated(since = "2.30.0")
public class SeqVanGogh extends Robot implements Item.DetailsDrawDelegate {

	private static final long serialVersionUID = 1L;

	/**
	 * processSql compares this to the connector's queued query count; at 3 or more it adds no
	 * query and raises the overload flag instead.
	 */
	private static final int MAX_ENQUEUED_SQL_QUERIES = 3;

	// name of the timer rule that triggers reading the sequencing information
	private static final String SPLAT = "SPLAT";
	/**
	 * Column order matters: splat reads index 0 as item ID, 1 as status, 2 and 3 as BigDecimal
	 * border and fill colors, and 4 as predecessors.
	 */
	private static final String STMT = "select LU_LUID, STATUS, BORDERCOLOR, FILLCOLOR, PREDECESSORS from LuSequencingStatus";
	/**
	 * Pseudo client address under which SQL rows are recorded in LuColor.clientStates, so SQL and
	 * TCP sources are tracked the same way.
	 */
	private static final String SQL_CLIENT_ADDRESS = "SQL";
	/**
	 * Tag key that carries the status string on each item; it is deleted from items that have no
	 * LuColor record.
	 */
	private static final String STATUS_TAG = "SEQ:status";

	// background colors of the robot, picked to be distinct
	final private static Color OVERLOADED_COLOR = new Color(0xffa500);
	final private static Color TCP_COLOR = new Color(0x00ff00);
	final private static Color SQL_COLOR = new Color(0x37cca5);
	// color of background: items painted by more than one client
	final private static Color LU_OVERLAP_COLOR = new Color(0xff144f);

	/**
	 * Written into an LuColor in place of the sent colors once two or more client addresses have
	 * set that item; paired with the border color below.
	 */
	final private static Color CLIENT_OVERLAP_FILL_COLOR = new Color(0xff0000);

	final private static Color CLIENT_OVERLAP_BORDER_COLOR = new Color(0xff9696);

	/**
	 * A message line is an item ID without spaces, an optional status that starts with a space,
	 * then two 8-digit hex ARGB values separated by ';', border first and fill second. Example:
	 * "A1 ready;ff000000;ff00ff00" yields ID "A1", status " ready" (the leading space is kept), an
	 * opaque black border and an opaque green fill.
	 */
	private static final Pattern MESSAGE_LINE_MATCHER = Pattern
			.compile("^([^ ]+)( .*)?;([0-9a-fA-F]{8});([0-9a-fA-F]{8})$");

	/**
	 * Matches a prefix made of zero or more non-empty newline-terminated lines followed by an
	 * empty line. Group 1 is that whole block including the blank line, and group 2 is the lines
	 * without it; (?s) lets the trailing .* span the rest. Example: "x\n\ny" gives group 1 "x\n\n"
	 * and group 2 "x\n".
	 */
	private static final Pattern FULL_BLOCK_MATCHER = Pattern.compile("(?s)^((([^\n]+\n)*)\n).*$");

	// pattern for replacing item IDs with 4+ repeating characters at the start
	// with using only 1 character and two dots:
	// xxxxxxx<name> -> x..<name>
	private static final Pattern ABBR_ITEMID_PATTERN = Pattern.compile("^(.)\\1{3,}(.+)$");

	// easter egg, when a detail text contains "looping" in any case
	private final static Predicate<String> llpattern = Pattern.compile("looping", Pattern.CASE_INSENSITIVE).asPredicate();
	/**
	 * Loaded once; it is null when the icon cannot be created, and a text glyph is then drawn
	 * instead.
	 */
	private static final Image llouie;
	/**
	 * Size of one read; readFromConnection keeps reading while a read fills this buffer
	 * completely.
	 */
	private static final int BUFFER_SIZE = 1024;
	static {
		ImageIcon llicon = DialogUtils.createIcon("llouie.png");
		llouie = llicon != null ? llicon.getImage() : null;
	}

	/**
	 * Color record for one item ID. clientStates maps each client address that has set the item to
	 * a flag meaning "set since that client's last update round". The record is dropped once no
	 * client remains.
	 */
	private static class LuColor {
		int fillColor;
		int borderColor;

		Map<String, Boolean> clientStates = new HashMap<>();

		String status;

		/**
		 * Marks the client as having set the item in the current round. If another client is also
		 * recorded, the overlap colors replace the given ones and the status becomes null; a
		 * single client's values are stored as given.
		 */
		void setColorsByClient(String clientAddress, String status, int borderColor, int fillColor) {
			clientStates.put(clientAddress, true);
			if (hasMultipleClients()) {
				this.borderColor = CLIENT_OVERLAP_BORDER_COLOR.getRGB();
				this.fillColor = CLIENT_OVERLAP_FILL_COLOR.getRGB();
				this.status = null;
			} else {
				this.borderColor = borderColor;
				this.fillColor = fillColor;
				this.status = status;
			}
		}

		/**
		 * Called for each record after a client's update round, through updateLuColors. Returns
		 * true only when the whole record should be dropped. An unknown client returns false. A
		 * client that set the item this round has its flag reset and returns false. A client that
		 * did not set it is removed, and the result is true if no clients remain. Example: SQL
		 * sets X in round 1; round 2 omits X, so SQL is removed and X's record is deleted.
		 */
		boolean colorNotSet(String clientAddress) {
			if (!clientStates.containsKey(clientAddress)) {
				return false;
			}
			// client set color in this iteration
			// this clientId should return true next iteration if color is not set
			if (clientStates.get(clientAddress)) {
				clientStates.put(clientAddress, false);
				return false;
			}
			// client did NOT set color in this iteration
			// remove clientId from map
			return removeClient(clientAddress);
		}

		/**
		 * The boolean result tells removeIf callers whether the record has become empty.
		 */
		boolean removeClient(String clientAddress) {
			clientStates.remove(clientAddress);
			return clientStates.isEmpty();
		}

		Color getFillColor(int alpha) {
			return getColor(fillColor, alpha);
		}

		Color getBorderColor(int alpha) {
			return getColor(borderColor, alpha);
		}

		/**
		 * Keeps the RGB bits and scales the stored alpha by alpha/255. Example: val 0x80112233
		 * with alpha 128 gives 128*128/255 = 64, so the result is 0x40112233; with alpha 255 the
		 * value is unchanged.
		 */
		Color getColor(int val, int alpha) {
			int icol = (val & 0x00FFFFFF) | (alpha * (val >>> 24) / 255) << 24;
			return new Color(icol, true);
		}

		boolean hasMultipleClients() {
			return clientStates.size() > 1;
		}

		String getStatus() {
			return status;
		}
	}

	/**
	 * Shared by the TCP and SQL paths and keyed by item ID. It is cleared on reset, when the first
	 * TCP client connects, and when the last one leaves.
	 */
	@RuntimeState
	final private transient Map<String, LuColor> colors = new HashMap<>();

	/**
	 * TCP connection port
	 */
	@IntegerProperty(category = "Van Gogh")
	@PropertyTooltip("The port for the TCP connection.")
	private int port;

	/**
	 * our preferred connector user name
	 */
	@StringProperty(category = "Van Gogh")
	@PropertyTooltip("The preferred connector user.")
	protected String preferredConnectorUser;

	/**
	 * When true, onReset registers this robot as details draw delegate, and updateLuColors writes
	 * the status into item detail text (and clears it for items without a record).
	 */
	@BooleanProperty(category = "Van Gogh")
	@PropertyTooltip("Set item detail text as well")
	private boolean useDetailText;

	/**
	 * Chosen in onReset by findMyConnector. When it is null, onValidate reports it and the timer
	 * never queries SQL.
	 */
	private transient ConnectorSQL connector;
	/**
	 * Set by processSql while the connector's queue is full; getBackgroundColor shows it as
	 * orange.
	 */
	private transient boolean sqlQueryOverload;

	/**
	 * The SPLAT timer runs every 50 ms; the defaults are port 5555 and detail text enabled.
	 */
	public SeqVanGogh() {
		timers.add(new RobotTimerRule(SPLAT, false, TimeUnit.MILLISECONDS.toMillis(50)));
		this.port = 5555;
		this.useDetailText = true;
		setId("SeqVanGogh");
		setAutoStart(true);
		setSynchRobotStart(true);
		setAsynchRobotStart(true);
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		if (connector == null) {
			results.add(new ValidationMessage(this, "connector", "no SQL connector found"));
		}
	}

	/**
	 * Prefers a connector whose user equals preferredConnectorUser. The first connector seen is
	 * kept as a fallback until a perfect match appears, and the first perfect match is then kept.
	 * Example: users a, b, pref give a, then b is skipped, then pref replaces a. Returns null when
	 * core has no ConnectorSQL.
	 */
	private ConnectorSQL findMyConnector() {
		ConnectorSQL found = null;
		for (ConnectorSQL conn : core.getEntitiesByClass(ConnectorSQL.class)) {
			if (found != null) {
				// did we already find a perfect match ...
				if (found.getUser().equals(preferredConnectorUser)) {
					// ... yes, then keep it
					continue;
				} else {
					if (!conn.getUser().equals(preferredConnectorUser)) {
						// conn is not a perfect match either
						continue;
					}
				}
			}
			// we take a first match that doesn't match our preferred user
			// it's better than nothing
			// if it happens to be a perfect match, it is kept
			// if not a perfect match, a later perfect match replaces it
			found = conn;
		}
		return found;
	}

	/**
	 * Opened lazily by initializeTcpConnection; resetTcpServer closes these and sets them to null.
	 */
	private transient ServerSocketChannel serverSocketChannel;
	private transient Selector selector;
	/**
	 * True while at least one TCP client is connected. It suppresses SQL queries and selects the
	 * TCP background color.
	 */
	private transient boolean useTCPConnection;
	/**
	 * Cached result of updateOverlappingLusExist, read by getBackgroundColor on every repaint.
	 */
	private transient boolean overlappingLusExist;
	/**
	 * Holds, per connected client, the received text after its last complete block; its key set is
	 * the set of connected clients.
	 */
	private transient Map<SocketChannel, StringBuilder> clientBuffers;

	@Override
	public void onReset() {
		super.onReset();
		connector = findMyConnector();
		// Must exist before resetTcpServer runs, because resetAllTcpClients iterates over it.
		clientBuffers = new HashMap<>();
		overlappingLusExist = false;
		sqlQueryOverload = false;
		// Closes any server left from a previous run; the next timer tick reopens it on the
		// configured port.
		resetTcpServer();
		colors.clear();
		if (useDetailText) {
			Item.registerDetailsDrawDelegate(this);
		}
	}

	private void resetTcpServer() {
		core.logInfo(this, "resetting TCP server");
		// Clients are closed first. The selector and server socket each get their own try, so a
		// failure on one does not skip the other. The nulled fields make initializeTcpConnection
		// reopen both.
		resetAllTcpClients();
		try { if (selector != null) { selector.close(); core.logDebug(this, "closed selector"); } } catch (IOException e) { core.logError(this, "could not close selector", e); }
		try { if (serverSocketChannel != null) { serverSocketChannel.close(); core.logDebug(this, "closed server connection"); } } catch (IOException e) { core.logError(this, "could not close server socket", e); }
		serverSocketChannel = null;
		selector = null;
	}

	public void resetAllTcpClients() {
		// Iterates over a copy because resetTcpClient removes entries from clientBuffers.
		for (SocketChannel client : new ArrayList<>(clientBuffers.keySet())) {
			resetTcpClient(client);
		}
	}

	private void resetTcpClient(SocketChannel client) {
		// Channels not in clientBuffers are ignored, so a repeated reset of the same client does
		// nothing.
		if (!clientBuffers.containsKey(client)) {
			return;
		}
		// The address is read before closing, because it identifies this client's claims in the
		// color records.
		SocketAddress addr = client.socket().getRemoteSocketAddress();
		final String clientAddress = addr != null ? addr.toString() : null;
		try { client.close(); core.logDebug(this, "closed client " + (clientAddress != null ? clientAddress.toString() : "?null?") + " connection"); } catch (IOException e) { core.logError(this, "could not close client socket", e); }
		clientBuffers.remove(client);
		// When the last client leaves, TCP mode ends and all colors are cleared so SQL can fill
		// them again. Otherwise only this client's claims are withdrawn.
		if (clientBuffers.isEmpty()) {
			useTCPConnection = false;
			colors.clear();
		} else {
			removeClient(clientAddress);
		}
		updateOverlappingLusExist();
	}

	@Override
	public void onAsynchTimerExecute(RobotTimerRule timer) {
		if (!timer.getName().equals(SPLAT)) {
			return;
		}

		// Any TCP I/O failure resets the whole server, including all clients; the next tick
		// reopens it.
		try {
			processTcp();
		} catch (IOException e) {
			core.logError(this, "Tcp error", e);
			resetTcpServer();
		}

		// SQL serves only as a fallback, used while no TCP client is connected and no SQL error
		// has set the error flag.
		if (!useTCPConnection && !error && connector != null) {
			processSql();
		}
	}

	private void processSql() {
		if (connector.getQueries().size() >= MAX_ENQUEUED_SQL_QUERIES) {
			sqlQueryOverload = true;
		} else {
			sqlQueryOverload = false;
			connector.addQuery(STMT, this::splat);
		}
	}

	/**
	 * selectNow does not block, so each tick handles only the accepts and reads that are ready at
	 * that moment.
	 */
	private void processTcp() throws IOException, SocketException, ClosedChannelException {
		initializeTcpConnection();
		selector.selectNow();

		Iterator<SelectionKey> keyIterator = selector.selectedKeys().iterator();
		while (keyIterator.hasNext()) {
			SelectionKey key = keyIterator.next();
			if (key.isAcceptable()) {
				acceptConnection();
			}
			if (key.isReadable()) {
				readFromConnection(key);
			}
			// Selected keys have to be removed by hand, or the same key would be reported again
			// after the next select.
			keyIterator.remove();
		}
	}

	/**
	 * Drains the socket into the client's buffer and keeps only the newest complete block; earlier
	 * complete blocks from the same read are discarded. An invalid block disconnects the client,
	 * and a valid one is posted as an event.
	 */
	private void readFromConnection(SelectionKey key) throws IOException {
		SocketChannel keyClient = (SocketChannel) key.channel();
		StringBuilder messageBuffer = clientBuffers.get(keyClient);
		if (messageBuffer == null) {
			core.logError(this, "reading from wrong client!");
			return;
		}
		ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
		int numberOfBytes;
		do {
			numberOfBytes = keyClient.read(buffer);
			// A read of -1 means the peer closed the connection. A read of 0 with an empty buffer
			// ends early; with buffered text it falls through to block extraction.
			if (numberOfBytes <= 0) {
				if (numberOfBytes == -1) {
					core.logInfo(this, "client " + keyClient.socket().getInetAddress() + ":" + keyClient.socket().getPort() + " disconnected");
					resetTcpClient(keyClient);
					return;
				}
				if (messageBuffer.length() == 0) {
					return;
				}
				break;
			}
			buffer.flip();
			byte[] bytes = new byte[buffer.remaining()];
			buffer.get(bytes);
			messageBuffer.append(new String(bytes));
			buffer.clear();
		} while (numberOfBytes == BUFFER_SIZE);

		// Example: the buffer "a\n\nb\n\nc" yields "b\n" and leaves "c" buffered for the next
		// read.
		final String message = extractLastFullBlock(messageBuffer);
		if (message == null) {
			return;
		}

		if (isInvalidMessage(message)) {
			handleInvalidMessage(keyClient, message);
			return;
		}

		final String clientAddress = keyClient.socket().getRemoteSocketAddress().toString();
		// The colors change only when the posted event's onEvent runs.
		core.addPendingEvent(new SyncColorUpdateByMessage(message, clientAddress));
	}

	/**
	 * Carries one complete block and the sender's address; its event time is 0.
	 */
	public class SyncColorUpdateByMessage extends Event {
		private static final long serialVersionUID = 1L;

		protected final String message;
		protected final String clientAddress;

		/**
		 * Uses empty strings. Applying an empty message withdraws the client's claims instead of
		 * setting colors.
		 */
		public SyncColorUpdateByMessage() {
			this("", "");
		}

		public SyncColorUpdateByMessage(String message, String clientAddress) {
			super(0L);
			this.message = message;
			this.clientAddress = clientAddress;
		}

		@Override
		public void onEvent() {
			updateColorsWithMessage(message, clientAddress);
		}

		@Override
		public String toString() {
			// Newlines are shown as '~' so the whole message stays on one log line.
			return getClass().getSimpleName() + " [time=" + time + ", addr=" + clientAddress + ", message=" + message.replace('\n', '~') + "]";
		}
	}

	/**
	 * Strips complete blocks from the front one after another and remembers the last one. The
	 * buffer is rewritten to the remainder only when at least one block was found; otherwise it is
	 * unchanged and null is returned. A lone blank line yields an empty block "".
	 */
	String extractLastFullBlock(StringBuilder messageBuffer) {
		String message = messageBuffer.toString();
		String lastFullBlock = null;
		while (true) {
			Matcher m = FULL_BLOCK_MATCHER.matcher(message);
			if (m.matches()) {
				lastFullBlock = m.group(2);
				message = message.substring(m.group(1).length());
			} else {
				break;
			}
		}
		if (lastFullBlock != null) {
			messageBuffer.setLength(0);
			messageBuffer.append(message);
		}
		return lastFullBlock;
	}

	private boolean isInvalidMessage(String message) {
		// An empty block is valid; it means "withdraw this client". Any line failing
		// MESSAGE_LINE_MATCHER makes the block invalid. split drops trailing empty strings, so the
		// block's final newline does not count as a line.
		if (message.isEmpty()) {
			return false;
		}
		String[] luStringArray = message.split("\n");
		for (String luString : luStringArray) {
			final Matcher matcher = MESSAGE_LINE_MATCHER.matcher(luString);
			if (!matcher.matches()) {
				return true;
			}
		}
		return false;
	}

	private void acceptConnection() {
		try {
			SocketChannel newClient = serverSocketChannel.accept();
			// In non-blocking mode accept returns null when no connection is pending.
			if (newClient == null) {
				return;
			}
			core.logInfo(this, "client " + newClient.socket().getInetAddress() + ":" + newClient.socket().getPort() + " connected");
			newClient.configureBlocking(false);
			newClient.register(selector, SelectionKey.OP_READ);
			clientBuffers.computeIfAbsent(newClient, k -> new StringBuilder());
			// The first TCP client wipes the SQL-derived colors so TCP data starts from an empty
			// map; later clients share the existing map.
			if (!useTCPConnection) {
				colors.clear();
				useTCPConnection = true;
			}
		} catch (IOException e) {
			core.logError(this, "server error at accepting client, resetting server", e);
			resetTcpServer();
		}
	}

	/**
	 * Idempotent: opens only what is missing. Reuse-address lets the port be bound again soon
	 * after a previous socket on it was closed.
	 */
	private void initializeTcpConnection() throws IOException, SocketException, ClosedChannelException {
		if (serverSocketChannel == null) {
			serverSocketChannel = ServerSocketChannel.open();
			serverSocketChannel.socket().setReuseAddress(true); // allows us to reconnect on crash, etc.
			serverSocketChannel.socket().bind(new InetSocketAddress(port));
			serverSocketChannel.configureBlocking(false);
		}
		// A new selector needs the server channel registered again, since closing the old selector
		// cancels its registrations.
		if (selector == null) {
			selector = Selector.open();
			serverSocketChannel.register(selector, SelectionKey.OP_ACCEPT); // listen for connections!
		}
	}

	/**
	 * Each block acts as a full snapshot from its client. Matching lines set colors, and
	 * updateLuColors then drops this client from any item it did not resend. Example: a block with
	 * A and B followed by a block with only A removes the client from B's record. Bad lines are
	 * skipped and logged after the update. An empty message only withdraws the client and does not
	 * call updateLuColors.
	 */
	private void updateColorsWithMessage(String message, String clientAddress) {
		if (message.isEmpty()) {
			removeClient(clientAddress);
		} else {
			String[] luStringArray = message.split("\n");
			boolean errors = false;
			for (String luString : luStringArray) {
				final Matcher matcher = MESSAGE_LINE_MATCHER.matcher(luString);
				if (!matcher.matches()) {
					errors = true;
				} else {
					String luId = matcher.group(1);
					String status = matcher.group(2);
					String borderColor = matcher.group(3);
					String fillColor = matcher.group(4);

					int fillColorInt = parseColor(fillColor);
					int borderColorInt = parseColor(borderColor);

					setLuColors(clientAddress, luId, status, borderColorInt, fillColorInt);
				}
			}
			updateLuColors(clientAddress);
			if (errors) {
				logMessageError(message);
			}
		}
	}

	/**
	 * Parsed as a long because values such as "ff00ff00" exceed the int range; the mask keeps the
	 * 32 ARGB bits. Example: "ff00ff00" gives int -16711936, which is opaque green.
	 */
	private int parseColor(String colorString) {
		return (int) (Long.parseLong(colorString, 16) & 0xFFFFFFFFL);
	}

	private void handleInvalidMessage(SocketChannel client, String message) {
		core.logError(this, "invalid message received - disconnect client " + client.socket().getInetAddress());
		logMessageError(message);
		resetTcpClient(client);
	}

	/**
	 * Logs the message with numbered lines. The number width is the digit count of the line count,
	 * so 12 lines give "%2d". Failing non-empty lines are marked "==>", other lines are wrapped in
	 * '>' '<', and empty lines in '-' '-'.
	 */
	void logMessageError(String message) {
		try (Formatter f = new Formatter()) {
			f.format("Message syntax error:\n");
			String[] luStringArray = message.split("\n");
			final String format = "%" + ("" + luStringArray.length).length() + "d %s %c%s%c\n";
			for (int i = 0; i < luStringArray.length; i++) {
				final String luString = luStringArray[i];
				final boolean empty = luString.isEmpty();
				final boolean ok = empty || MESSAGE_LINE_MATCHER.matcher(luString).matches();
				f.format(format, i + 1, ok ? "   " : "==>", empty ? '-' : '>', luString, empty ? '-' : '<');
			}
			core.logError(this, f.toString());
		}
	}

	private void setLuColors(String clientAddress, String luId, String status, int borderColor, int fillColor) {
		colors.computeIfAbsent(luId, k -> new LuColor()).setColorsByClient(clientAddress, status, borderColor, fillColor);
	}

	/**
	 * The checks run in priority order: error, overlapping items, SQL overload, busy, interrupted,
	 * running (TCP or SQL color), and idle otherwise.
	 */
	@Override
	public Color getBackgroundColor() {

		if (isError()) {
			return core.entityErrorColor;
		}

		if (overlappingLusExist) {
			return LU_OVERLAP_COLOR;
		}

		if (sqlQueryOverload) {
			return OVERLOADED_COLOR;
		}

		if (isWorking()) {
			return core.entityBusyColor;
		}

		if (!isRunning()) {
			return core.entityInterruptColor;
		}

		if (core.isRunning()) {
			if (useTCPConnection) {
				return TCP_COLOR;
			}
			return SQL_COLOR;
		}

		return core.entityIdleColor;
	}

	@Override
	public void onItemDetailsDraw(Graphics g, Viewport viewport, Item item, int[] rectX, int[] rectY, boolean forceShowDetails) {
		// Draws the ID line and the wrapped detail lines centered in the item's bounding box.
		// Unless details are forced, it skips drawing when the text would not fit.
		String itemId = item.getId().trim();

		// bounding box of item
		final int xLo = MathUtils.min(rectX);
		final int xHi = MathUtils.max(rectX);
		final int yLo = MathUtils.min(rectY);
		final int yHi = MathUtils.max(rectY);

		// y coord for (first) text line
		int lineY;
		// y step for text lines
		int nextLineStep;

		// we keep the metrics for the main item font
		final FontMetrics metrics = g.getFontMetrics(g.getFont());

		final int ascent = metrics.getAscent();
		final int descent = metrics.getDescent();
		final int leading = metrics.getLeading();
		// we don't use the height, since that leaves a lot of room between lines
		final int textHeight = ascent + descent;

		// bounding box dimension of item
		final int itemHeight = 1 + yHi - yLo;
		final int itemWidth = 1 + xHi - xLo;

		// Vertical room left after two text lines; it picks between tight and roomy layout below.
		int heightLeft = itemHeight - 2 * textHeight;

		// first line is LuId, so we get the ascent from metrics
		lineY = leading + ascent;
		nextLineStep = textHeight;
		// Tight: the first line is shifted so the two lines sit centered. Roomy (more than three
		// leadings spare): lines are spaced by height plus leading. Example: height 40, ascent 10,
		// descent 3, leading 2 give textHeight 13 and heightLeft 14 > 6, so the step is 15 and
		// lineY is yLo + 12.
		if (heightLeft < 2 * leading) {
			lineY = heightLeft / 2 + ascent;
		} else if (heightLeft > 3 * leading) {
			nextLineStep = textHeight + leading;
		}
		lineY += yLo;

		// horizontal alignment: xBack = 1 centers the text in the item
		final int xBack = 1;
		// With xBack 1 this is (xLo + xHi) / 2, the box center, and text is offset left by xBack *
		// width / 2.
		final int xAlign = (xLo * (2 - xBack) + xHi * xBack) / 2;

		// the compare colors are the overall background and the item's
		// background color
		final int allBck = core.getBackgroundColor().getRGB();
		final int myBck = item.getBackGroundColor().getRGB();

		final int myFwd = item.getForeGroundColor().getRGB();

		// color of the text outline
		// 0 means: use the standard color, but don't make an outline
		final int contrast = getContrastColor(myFwd, myBck, allBck);

		final boolean sizeCheck = !forceShowDetails;

		int itemIdWidth = metrics.stringWidth(itemId);
		// Above 6/5 of the item width, a repeated-character prefix is abbreviated; if the ID still
		// exceeds 7/5 and details are not forced, nothing is drawn. Example: for width 50 the
		// limits are 60 px and 70 px.
		if (5 * itemIdWidth > itemWidth * 6) {
			Matcher abbr = ABBR_ITEMID_PATTERN.matcher(itemId);
			if (abbr.matches()) {
				itemId = abbr.replaceAll("$1..$2");
			}
			itemIdWidth = metrics.stringWidth(itemId);
			if (sizeCheck && (5 * itemIdWidth) > (itemWidth * 7)) {
				return;
			}
		}

		final int itemIdX = xAlign - xBack * itemIdWidth / 2;
		// The outline is made by drawing the text six times, shifted 1 to 2 px, in the contrast
		// color before the foreground pass.
		if (contrast != 0) {
			g.setColor(new Color(contrast, true));
			g.drawString(itemId, itemIdX - 2, lineY);
			g.drawString(itemId, itemIdX - 1, lineY);
			g.drawString(itemId, itemIdX, lineY - 1);
			g.drawString(itemId, itemIdX, lineY + 1);
			g.drawString(itemId, itemIdX + 1, lineY);
			g.drawString(itemId, itemIdX + 2, lineY);
			g.setColor(item.getForeGroundColor());
		}
		g.drawString(itemId, itemIdX, lineY);

		if (StringUtils.isBlank(item.getDetailText())) {
			return;
		}

		if (llpattern.test(item.getDetailText())) {
			// The image bobs 8 px around 40 px above the item, with a period of 1024 time units
			// and a phase that varies per item ID.
			int yll = yLo - 40 + (int) Math.round(8 * Math.sin(2 * Math.PI / 1024 * ((core.getTime() + itemId.hashCode()) % 1024L)));
			if (llouie != null) {
				g.drawImage(llouie, xLo, yll, null);
			} else {
				g.drawString("\u3267", xLo, yll);
			}
		}

		// the detail text is split into multiple lines that fit the item width

		final int maxWidth = Math.max(itemWidth, itemIdWidth);
		// One more than the ceiling of itemHeight / step. Example: height 40 and step 15 give 1 +
		// 54/15 = 4 lines.
		final int maxLines = 1 + (itemHeight + nextLineStep - 1) / nextLineStep;

		// we now split text lines, unless they are too wide or we don't know any split
		List<Map.Entry<String, Integer>> lines = splitToWidth(metrics, maxWidth, item.getDetailText());
		final int splitWidth = getMaxWidth(lines);
		// A piece still wider than the limit after all split levels hides the text, unless details
		// are forced; then the text is re-split using the widest piece's width. Too many lines
		// also hides it.
		if (splitWidth > maxWidth) {
			if (sizeCheck) {
				return;
			}
			lines = splitToWidth(metrics, splitWidth, item.getDetailText());
		} else if (sizeCheck && lines.size() > maxLines) {
			return;
		}

		final Font defaultFont = g.getFont();
		// Lines are drawn in the core item font, but their widths and steps come from the metrics
		// of the font active on entry; that font is restored afterwards.
		g.setFont(core.getItemFont());
		if (contrast != 0) {
			g.setColor(new Color(contrast, true));
			drawTextLines(g, xAlign - 2, lineY, xBack, nextLineStep, lines);
			drawTextLines(g, xAlign - 1, lineY, xBack, nextLineStep, lines);
			drawTextLines(g, xAlign, lineY - 1, xBack, nextLineStep, lines);
			drawTextLines(g, xAlign, lineY + 1, xBack, nextLineStep, lines);
			drawTextLines(g, xAlign + 1, lineY, xBack, nextLineStep, lines);
			drawTextLines(g, xAlign + 2, lineY, xBack, nextLineStep, lines);
			g.setColor(item.getForeGroundColor());
		}
		drawTextLines(g, xAlign, lineY, xBack, nextLineStep, lines);
		g.setFont(defaultFont);
	}

	private void drawTextLines(Graphics g, int x, int y, int wWeight, int yStep, List<Map.Entry<String, Integer>> lines) {
		for (Map.Entry<String, Integer> e : lines) {
			// y is advanced before each draw, so the first detail line sits one step below the ID
			// line.
			g.drawString(e.getKey(), x - wWeight * e.getValue() / 2, y += yStep);
		}
	}

	/**
	 * Returns 0 (no outline) if fwd differs by at least 32 from every background. Otherwise it
	 * returns the most distant acceptable background; distances of 64 or more are stored as 1000,
	 * so the first such background wins. With none acceptable, it returns white or black by
	 * brightness. Example: black fwd on a black item over a white canvas returns white.
	 */
	private int getContrastColor(final int fwd, final int... bcks) {

		int bestBck = 0;
		int maxDist = -1;

		boolean allAcceptable = true;

		// A background color is acceptable, if it is not too close to fwd
		final int NO_CONTRAST = 32;

		// Finds the background color with the greatest distance from the item's color
		for (int i = 0; i < bcks.length; i++) {
			final int bck = bcks[i];
			final int dist = colorDist(fwd, bck);
			if (dist < NO_CONTRAST) {
				allAcceptable = false;
			} else if (maxDist < dist) {
				bestBck = bck;
				maxDist = dist >= 2 * NO_CONTRAST ? 1000 : dist;
			}
		}

		if (allAcceptable) {
			return 0;
		} else if (maxDist > 0) {
			// Item's fwd color was close to at least one of the given bcks ...
			// ... but not close to the most distant of them
			return bestBck;
		} else {
			// here the item's fwd is close to everything
			// ... we now take black or white, depending on the fwd color
			return colorBrightness(fwd) < 128 ? 0xffffffff : 0xFF000000;
		}
	}

	private int colorBrightness(final int c) {
		// Brightness is the largest of the red, green and blue channels; alpha is ignored.
		final int b = (c & 0x0_000_00_ff);
		final int g = (c >>> 8 & 0x0_000_00_ff);
		final int r = (c >>> 16 & 0x0_000_00_ff);
		return Math.max(Math.max(b, g), r);
	}

	/**
	 * Root-mean-square channel difference in the range 0 to 255, ignoring alpha. Examples: black
	 * and white give 255; pure red and black give sqrt(65025/3), which is 147.
	 */
	int colorDist(final int ca, final int cb) {
		final int ab = (ca & 0x0_000_00_ff);
		final int bb = (cb & 0x0_000_00_ff);

		final int ag = (ca >>> 8 & 0x0_000_00_ff);
		final int bg = (cb >>> 8 & 0x0_000_00_ff);

		final int ar = (ca >>> 16 & 0x0_000_00_ff);
		final int br = (cb >>> 16 & 0x0_000_00_ff);

		final int db = bb - ab;
		final int dg = bg - ag;
		final int dr = br - ar;

		return (int) Math.sqrt((db * db + dg * dg + dr * dr) / 3.0);
	}

	private int getMaxWidth(List<Map.Entry<String, Integer>> lines) {
		// An empty list yields 0.
		int width = 0;
		for (Map.Entry<String, Integer> e : lines) {
			width = Math.max(width, e.getValue());
		}
		return width;
	}

	private List<Map.Entry<String, Integer>> splitToWidth(FontMetrics metrics, int maxWidth, String text) {
		List<Map.Entry<String, Integer>> lines = new ArrayList<>();
		// The patterns are tried in order from coarsest (newline) to finer breaks; a deeper level
		// is used only for a piece that is still too wide.
		String[] splits = { "\n", "(?<=[^a-zA-Z0-9_\\s]\\s)", "(?<=\\s+)(?=[^\\s])", "(?<=[^a-zA-Z0-9_]+)(?=[a-zA-Z0-9_])" };
		splitToWidth(lines, metrics, splits, maxWidth, text, 0);
		return lines;
	}

	/**
	 * Splits text at this level and skips blank pieces. At levels above 0 a piece is appended to
	 * the previous line while the result fits. A too-wide piece recurses one level deeper, and at
	 * the last level it is added even if too wide. A single piece is measured before trimming.
	 */
	private void splitToWidth(List<Map.Entry<String, Integer>> lines, FontMetrics metrics, String[] splits, int maxWidth, String text, int level) {
		int nextLevel = level + 1;
		String lastLine = null;

		for (String line : text.split(splits[level], -1)) {
			if (line.isBlank()) {
				continue;
			}

			// try to append the new line to the last added line
			if (lastLine != null) {
				String combinedLine = (lastLine + line).trim();
				int combinedWidth = metrics.stringWidth(combinedLine);
				if (combinedWidth <= maxWidth) {
					lines.set(lines.size() - 1, new AbstractMap.SimpleEntry<>(combinedLine, combinedWidth));
					lastLine = lastLine + line;
					continue;
				}
			}

			String trimmedLine = line.trim();
			int width = metrics.stringWidth(line);

			// check if the entire line is too wide and we can further split
			if (width > maxWidth && nextLevel < splits.length) {
				splitToWidth(lines, metrics, splits, maxWidth, trimmedLine, nextLevel);
				// we still add separate new lines
				lastLine = null;
				continue;
			}

			lines.add(new AbstractMap.SimpleEntry<>(trimmedLine, width));
			// level=0 lines will not be continued
			if (level > 0) {
				lastLine = line;
			}
		}
	}

	/**
	 * First prunes records this client did not set this round, then repaints every item of every
	 * entity. Items without a record lose their tag and detail text but keep their current colors.
	 * The record's alpha is scaled by the core item fill alpha.
	 */
	private void updateLuColors(String clientAddress) {
		colors.values().removeIf(luColor -> luColor.colorNotSet(clientAddress));
		updateOverlappingLusExist();

		int masterAlpha = core.getItemFillColor().getAlpha();

		for (Entity e : core.getEntities())
			for (Item i : e.getItems()) {
				if (i == null) {
					continue;
				}
				String luId = i.getId();
				LuColor luColor = colors.get(luId);
				if (luColor == null) {
					i.delTag(STATUS_TAG);
					if (useDetailText) {
						i.setDetailText(null);
					}
					continue;
				}
				i.setTag(STATUS_TAG, luColor.getStatus());
				if (useDetailText) {
					i.setDetailText(luColor.getStatus());
				}
				i.setBackGroundColor(luColor.getFillColor(masterAlpha));
				i.setForeGroundColor(luColor.getBorderColor(masterAlpha));
			}
	}

	private void removeClient(String clientAddress) {
		// Withdraws the client from every record; removeIf drops records left with no client.
		colors.values().removeIf(luColor -> luColor.removeClient(clientAddress));
	}

	private void updateOverlappingLusExist() {
		overlappingLusExist = colors.values().stream().anyMatch(LuColor::hasMultipleClients);
	}

	/**
	 * Callback of the SQL query. A non-empty error sets the robot error flag, which stops further
	 * SQL polling. Predecessors are appended to the status: "RUN" with "A,B" gives "RUN : A,B",
	 * and a null status gives "--- : A,B". Unlike TCP statuses, these have no leading space.
	 */
	private void splat(List<Object[]> result, String errorMessage) {

		if (errorMessage != null && !errorMessage.isEmpty()) {
			core.logError(this, "SQL read error: " + errorMessage);
			setError(true);
			return;
		}

		for (Object[] res : result) {
			String statusExt = (String) res[1];
			String predecessors = (String) res[4];
			if (predecessors != null && !predecessors.isEmpty()) {
				statusExt = (statusExt != null ? statusExt : "---") + " : " + predecessors;
			}
			setLuColors(SQL_CLIENT_ADDRESS, (String) res[0], statusExt, ((BigDecimal) res[2]).intValue(), ((BigDecimal) res[3]).intValue());
		}

		updateLuColors(SQL_CLIENT_ADDRESS);
	}

	/**
	 * @return the preferredConnectorUser
	 */
	public String getPreferredConnectorUser() {
		return preferredConnectorUser;
	}

	/**
	 * @param preferredConnectorUser the preferredConnectorUser to set
	 */
	public void setPreferredConnectorUser(String preferredConnectorUser) {
		this.preferredConnectorUser = preferredConnectorUser;
	}

	public boolean getUseDetailText() {
		return useDetailText;
	}

	public void setUseDetailText(boolean useDetailText) {
		this.useDetailText = useDetailText;
	}
}
