package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.IController;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.ListProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.utils.JsonUtils;
import com.dalmelix.simulation.utils.SdxpUtils;
import com.obtedor.socif.sdxp.SdxpTelegram;
import com.obtedor.socif.sdxp.base.SdxpAliveInfo;
import com.obtedor.socif.sdxp.base.SdxpAliveRequest;
import com.obtedor.socif.sdxp.base.SdxpBaseFunction;
import com.obtedor.socif.sdxp.base.SdxpConnectionInitializationFinished;
import com.obtedor.socif.sdxp.base.SdxpConnectionInitializationFinishedAcknowledgment;
import com.obtedor.socif.sdxp.base.SdxpConnectionInitializationRequest;
import com.obtedor.socif.sdxp.base.SdxpDateTimeInfo;
import com.obtedor.socif.sdxp.base.SdxpDateTimeRequest;
import com.obtedor.socif.sdxp.base.SdxpDateTimeSet;
import com.obtedor.socif.sdxp.base.SdxpVersionInfo;
import com.obtedor.socif.sdxp.base.SdxpVersionRequest;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractSdxpController extends Entity implements IController, ISdxpTelegramHandler, IConnectorSdxpPartner {
	private static final long serialVersionUID = 1L;

	
	@ListProperty(category = "SDXP Controller", clazz = VersionInfos.class)
	@PropertyTooltip("interface version infos for reporting in the VERINF (Version Info) telegram to MFS")
	protected List<VersionInfos> versionInfos = new ArrayList<>();

	@BooleanProperty(category = "SDXP Controller", tooltip = "automatically mark TCP connection as fully initialized"
			+", skipping MFS initialization and synchronization.<br>"
			+"Recommended only for testing antSim without MFS.")
	protected boolean autoConnectInit;
	
	protected transient ConnectorSdxp connector;
	/**
	 * MFS GMT time minus local system time, in milliseconds, set by DATSET.
	 */
	protected transient long mfsSystemMillisOffset;
	/**
	 * MFS GMT-to-local difference minus our zone offset at the time of DATSET, in milliseconds.
	 */
	protected transient int mfsTimezoneMillisOffset;
	protected transient TimeZone timezone;
	
	/**
	 * Init flags keyed by TCP connection number, where 1 is the main connection.
	 */
	protected transient Map<Integer, Boolean> initFinished;

	public static final String DOMAIN_CS = "SDXP-CS";

	@Override
	public Object clone() {
		try {
			AbstractSdxpController entity = (AbstractSdxpController) super.clone();
			// The list is copied so edits on the clone do not change the original's list. The
			// VersionInfos elements themselves are the same objects.
			entity.versionInfos = new ArrayList<>(versionInfos);			
			return entity;
		} catch (Exception e) {
			// Callers receive null when cloning fails.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	public String getDefaultBaseVersion() {
		return "1.0";
	}
	
	public String getDefaultCsVersion() {
		return "1.2";
	}
	
	public void addDefaultVersionInfos() {
		// Defaults are added only to an empty list, so a configured list is never extended. Two
		// entries are added: base domain "SDXP" and DOMAIN_CS.
		if (versionInfos.isEmpty()) {
			// add default for MFS protocol version 'SDXP'
			VersionInfos info = new VersionInfos();
			info.setDomain("SDXP");
			info.setStandardVersion(getDefaultBaseVersion());
			info.setProjectVersion("");
			info.setPlcSoftwareVersion(core.getLastUpdateTitle());
			versionInfos.add(info);
			
			// add default for application data version 'SDXP-CS'
			info = new VersionInfos();
			info.setDomain(DOMAIN_CS);
			info.setStandardVersion(getDefaultCsVersion());
			info.setProjectVersion("");
			info.setPlcSoftwareVersion(core.getLastUpdateTitle());
			versionInfos.add(info);
		}
	}
	
	@Override
	public void onAttributesChanged() {
		addDefaultVersionInfos();
		super.onAttributesChanged();
	}
	
	@Override
	public String getCategory() {
		return "SDXP";
	}
	
	@Override
	public void onReset() {
		super.onReset();
		
		connector = null;
		// only the first connector is considered; it is used unless it runs in client mode
		Iterator iterator = core.getEntitiesByClass(ConnectorSdxp.class).iterator();
		if (iterator.hasNext()) {
			ConnectorSdxp c = (ConnectorSdxp) iterator.next();
			if (!c.isClientMode()) {
				connector = c;
			}
		}
		
		// Clearing the timezone makes getTimeZone() derive it again from the connector or the JVM
		// default. Every main connection starts as not initialized.
		timezone = null;
		initFinished = null;
		getMainConnectionNumbers().forEach(n -> setInitFinished(n, false));
	}
	
	@Override
	public void onStarted() {
		super.onStarted();
		
		// For runtime hit of 'play' (or 'step') button: send a connection initialization request again, if not yet initialized
		for (int tcpConn : getMainConnectionNumbers()) {
			// Only connections that are up but not yet initialized get a new COIREQ.
			if (!isInitFinished(tcpConn) && isConnected(tcpConn)) {
				sendConnectionInitializationRequest("(re-)starting runtime", tcpConn);
			}
		}
		triggerEntity();
	}
	
	@Override
	public void onRestoreState(RuntimeStateMap<Entity> state) {
		super.onRestoreState(state);
		
		// After runtime restore: send a connection initialization request
		for (int tcpConn : getMainConnectionNumbers()) {
			// After a restore every main connection gets a COIREQ, regardless of its connection or
			// init state.
			sendConnectionInitializationRequest("saved runtime state restored", tcpConn);
		}
		triggerEntity();
	}
	
	@Override
	public Color getBackgroundColor() {
		if (Animation.getCurrentInstance().isVisible()) {
			if (isAllConnectedAndInitFinished()) {
				return core.entityOccupiedColor2;
			} else if (isAllConnected()) {
				return core.entityOccupiedColor1;
			} else {
				return core.entityInterruptColor;
			}
		} else {
			return core.entityIdleColor;
		}
	}
	
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

        // inner rectangle, inset by 2 pixels
        xpointsi[0] += 2;
        ypointsi[0] += 2;
        xpointsi[1] -= 2;
        ypointsi[1] += 2;
        xpointsi[2] -= 2;
        ypointsi[2] -= 2;
        xpointsi[3] += 2;
        ypointsi[3] -= 2;
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

        if (viewport.showDetails(core)) {
        	onDetailsDraw(g, viewport);
        }       
	}

	public void onDetailsDraw(Graphics g, Viewport viewport) {
		g.drawString(getAliasId(), xpointsi[3] + 4, ypointsi[3] - 5);
        onConnectionDetailsDraw(g, viewport);
	}

	public void onConnectionDetailsDraw(Graphics g, Viewport viewport) {
		if (Animation.getCurrentInstance().isVisible() && !isAllConnectedAndInitFinished()) {
			final String[] lines;
			if (isAllConnected()) {
				lines = new String[] { "MFS connection", "not initialized" };
			} else {
				lines = new String[] { "not connected" };
			}
			int x = viewport.transformXToViewport(getInterpolatedPosx());
			int y = viewport.transformYToViewport(getInterpolatedPosy());
			g.setColor(getForegroundColor());
			final FontMetrics metrics = g.getFontMetrics();
			// Moves the baseline so the first line is vertically centered on the position. For
			// example, with height 16 and ascent 12 the baseline is y+4.
			y = y - metrics.getHeight()/2 + metrics.getAscent();
			for (String line : lines) {
				final int x1 = x - metrics.stringWidth(line)/2;
				g.drawString(line, x1, y);
				y += metrics.getHeight();
			}
		}
	}
	
	@Override
	public void onTrigger(Entity entity) {
		if (connector != null) {
			for (int tcpConn : getMainConnectionNumbers()) {
				boolean connected = isConnected(tcpConn);
				// A lost connection only clears the init flag. A new COIREQ is sent on the next
				// onStarted or when MFS asks.
				if (!connected && isInitFinished(tcpConn)) {
					// Deregister because of lost connection:
					logInfo("connection " + tcpConn + " no longer connected to MFS!");
					setInitFinished(tcpConn, false);
				}
			}
		}
	}
	
	/**
	 * Extract TCP connection number from the part of partnerName after its last '-'.
	 * @param partnerName
	 * @return TCP Connection number.
	 */
	public int getTcpConnectionNumber(String partnerName) {
		// Names not starting with our partner name, names without '-', and non-numeric suffixes
		// all map to connection 1. For example, a suffix of "-3" gives 3, and a trailing '-' gives
		// an empty string and therefore 1.
		if (partnerName != null && partnerName.startsWith(getPartnerName())) {
			final int i = partnerName.lastIndexOf('-');
			if (i >= 0) {
				try {
					return Integer.parseInt(partnerName.substring(i+1));
				} catch (NumberFormatException | IndexOutOfBoundsException e) {
					return 1; // ignore malformed syntax as if pointing to main connection '1'
				}
			}
		}
		return 1; // default connection
	}
	
	/**
	 * getTcpConnectionNumber(telegram.getTelegramSource()) with null checking.
	 * @param telegram
	 * @return telegram: TCP Connection number.
	 */
	public int getDefaultTcpConnectionNumber(SdxpTelegram telegram) {
		if (telegram != null) {
			return getTcpConnectionNumber(telegram.getTelegramSource());
		} else {
			return 1; // default connection
		}
	}

	@Override
	public void onSdxpTelegram(SdxpTelegram telegram) {
		// Dispatch is by function name, and each cast assumes the telegram object matches its
		// function. Unknown functions get a warning and a TELERR.
		if (SdxpBaseFunction.VERREQ.name().equals(telegram.getFunction())) {
			onVersionRequest((SdxpVersionRequest) telegram);
		}
		else if (SdxpBaseFunction.LIVREQ.name().equals(telegram.getFunction())) {
			onAliveRequest((SdxpAliveRequest) telegram);
		}
		else if (SdxpBaseFunction.DATREQ.name().equals(telegram.getFunction())) {
			onDateTimeRequest((SdxpDateTimeRequest) telegram);
		}
		else if (SdxpBaseFunction.DATSET.name().equals(telegram.getFunction())) {
			onDateTimeSet((SdxpDateTimeSet) telegram);
		}
		else if (SdxpBaseFunction.COIREQ.name().equals(telegram.getFunction())) {
			onConnectionInitializationRequest((SdxpConnectionInitializationRequest) telegram);
		}
		else if (SdxpBaseFunction.COIFIN.name().equals(telegram.getFunction())) {
			onConnectionInitializationFinished((SdxpConnectionInitializationFinished) telegram);
		}
		else {
			logWarn("received telegram but no handling implemented: " + JsonUtils.toJsonString(telegram));
			sendTelegramError("not able to handle telegram type " + telegram.getFunction(), telegram);
		}
	}
	
	/**
	 * on VERREQ: respond with all stored version infos (empty PLC software versions are filled in)
	 * @param telegram
	 */
	public void onVersionRequest(SdxpVersionRequest telegram) {
		logInfo("onVersionRequest: " + JsonUtils.toJsonString(telegram));
		SdxpVersionInfo info = new SdxpVersionInfo();
		SdxpUtils.setAnswerSourceDestination(telegram, info);
		// Empty PLC software versions in the outgoing answer are filled with
		// core.getLastUpdateTitle().
		versionInfos.forEach(i -> info.addVersionInfo(i.toStruct()));
		info.getVersionInfos().forEach(i -> {
			if (StringUtils.isEmpty(i.getPlcSoftwareVersion())) {
				i.setPlcSoftwareVersion(core.getLastUpdateTitle());
			}
		});
		// VERREQ is answered even before initialization has finished. The connection number is
		// taken from the answer's source as set by setAnswerSourceDestination.
		sendTelegramWithoutInitializationCheck(info, getDefaultTcpConnectionNumber(info));
	}

	/**
	 * on LIVREQ: respond with alive info
	 * @param telegram
	 */
	public void onAliveRequest(SdxpAliveRequest telegram) {
		// LIVREQ is answered only when the addressed connection is initialized or autoConnectInit
		// is set. Otherwise it is dropped with a warning.
		if (isConnectedAndInitFinished(telegram.getTelegramDestination())) {
			logDebug("onAliveRequest: " + JsonUtils.toJsonString(telegram));
			SdxpAliveInfo info = new SdxpAliveInfo();
			SdxpUtils.setAnswerSourceDestination(telegram, info);
			sendTelegramWithoutInitializationCheck(info, getDefaultTcpConnectionNumber(info));
		} else {
			logWarn("connection initialization not finished: ignore "+JsonUtils.toJsonString(telegram));
		}
	}

	/**
	 * on DATREQ: respond with current date and time (GMT)
	 * @param telegram
	 */
	public void onDateTimeRequest(SdxpDateTimeRequest telegram) {
		logInfo("onDateTimeRequest: " + JsonUtils.toJsonString(telegram));
		sendDateTimeInfo(telegram);
	}

	/**
	 * on DATSET: update current date, time and timezone and:
	 * calculate offset compared to real system time and respond with current date and time
	 * @param telegram
	 */
	public void onDateTimeSet(SdxpDateTimeSet telegram) {
		logInfo("onDateTimeSet: " + JsonUtils.toJsonString(telegram));
		// Offset is the MFS GMT time minus the local system time. For example, if MFS sends
		// 12:00:05.000 while the system clock reads 12:00:00.000, the offset is 5000 ms and later
		// DATINF answers run 5 s ahead.
		long nowUtc = System.currentTimeMillis();
		if (telegram.getDateAndTimeGmt() != null) {
			try {
				mfsSystemMillisOffset = SdxpUtils.getTimeMillis(telegram.getDateAndTimeGmt()) - nowUtc;
			} catch (ParseException e) {
				logWarn("could not parse dateAndTimeGmt: " + telegram.getDateAndTimeGmt());
				sendTelegramError("could not parse dateAndTimeGmt", telegram);
				// On a parse failure nothing is updated (neither timezone nor offsets) and a
				// TELERR is sent instead of a DATINF.
				return;
			}
		}
		if (telegram.getTimeZone() != null) {
			// set given timezone ID
			timezone = TimeZone.getTimeZone(telegram.getTimeZone());
		}
		// This must come after the timezone assignment so the new zone's offset is used. It also
		// guarantees timezone is non-null for the log line below, because getTimeZone() fills it.
		int timezoneOffset = getTimeZone().getOffset(nowUtc);
		if (telegram.getDifferenceGmtToLocalTime() != null) {
			/* update offset to MFS - relatively to our current local timezone and time */
			mfsTimezoneMillisOffset = telegram.getDifferenceGmtToLocalTime().intValue() - timezoneOffset;
		}
		logInfo("time offsets now: mfsSystemMillisOffset=" + mfsSystemMillisOffset
				+ ", mfsTimezoneMillisOffset=" + mfsTimezoneMillisOffset
				+ " for timezone "+ timezone.getDisplayName());
		sendDateTimeInfo(telegram);
	}

	/**
	 * on COIREQ: reset initialization of the addressed connection and answer with a COIREQ
	 * @param telegram
	 */
	public void onConnectionInitializationRequest(SdxpConnectionInitializationRequest telegram) {
		logInfo("onConnectionInitializationRequest: " + JsonUtils.toJsonString(telegram));
		// The init flag is cleared before answering, so no init-checked sends pass until COIFIN
		// arrives.
		setInitFinished(getTcpConnectionNumber(telegram.getTelegramDestination()), false);
		String reason = "MFS reason: " + telegram.getReason();
		sendConnectionInitializationRequest(reason, telegram);
	}

	/**
	 * on COIFIN(finished): if currently connected: set connection-number-specific (tcpConn) initFinished
	 * @param telegram
	 */
	public void onConnectionInitializationFinished(SdxpConnectionInitializationFinished telegram) {
		logInfo("onConnectionInitializationFinished: " + JsonUtils.toJsonString(telegram));
		final int tcpConn = getTcpConnectionNumber(telegram.getTelegramDestination());
		// The init flag is set only while connected, but the acknowledgment is sent in both cases.
		if (isConnected(tcpConn)) {
			setInitFinished(tcpConn, true);
		} else {
			logWarn("not actually connected to MFS (any more) !"); // but acknowledge anyway
		}
		SdxpConnectionInitializationFinishedAcknowledgment ack = new SdxpConnectionInitializationFinishedAcknowledgment();
		SdxpUtils.setAnswerSourceDestination(telegram, ack);
		sendTelegramWithoutInitializationCheck(ack, getDefaultTcpConnectionNumber(ack));
	}

	/**
	 * Send SDXP telegram without connection initialization check.
	 * @param telegram
	 * @param tcpConnection - main (1) or additional (&gt;=2) connection
	 */
	protected void sendTelegramWithoutInitializationCheck(SdxpTelegram telegram, int tcpConnection) {
		if (connector != null) {
			connector.sendTelegram(telegram, this, tcpConnection);
		} else {
			core.logWarn(this, "no connector: could not send telegram: " + JsonUtils.toJsonString(telegram));
		}
	}
	
	/**
	 * Send SDXP telegram only via successfully initialized connection.
	 * @param telegram
	 * @param tcpConnection - main (1) or additional (&gt;=2) connection
	 */
	public void sendTelegramIfConnectionInitialized(SdxpTelegram telegram, int tcpConnection) {
		// The init state is looked up from the telegram's source partner name. The tcpConnection
		// argument only selects the connection used for sending.
		if (isConnectedAndInitFinished(telegram.getTelegramSource())) { 
			sendTelegramWithoutInitializationCheck(telegram, tcpConnection);
		} else {
			core.logWarn(this, "connection initializatation not finished: throw telegram away: " + JsonUtils.toJsonString(telegram));
		}
	}
	
	/**
	 * Sends TELERR via the connector
	 * @param errorReason 
	 * @param erroneousTelegram
	 */
	public void sendTelegramError(String errorReason, SdxpTelegram erroneousTelegram) {
		if (connector != null) {
			connector.sendTelegramError(errorReason, erroneousTelegram);
		} else {
			core.logWarn(this, "no connector: could not send TELERR response: " + errorReason
					+ ": erroneousTelegram: " + JsonUtils.toJsonString(erroneousTelegram));
		}
	}
	
	public TimeZone getTimeZone() {
		if (timezone == null) {
			// Fallback order is the cached zone, then the connector's zone ID, then the JVM
			// default zone. The result is cached until reset or DATSET.
			if (connector != null && connector.getTimeZone() != null) {
				timezone = TimeZone.getTimeZone(connector.getTimeZone());
			} 
			if (timezone == null) {
				timezone = Calendar.getInstance().getTimeZone();
			}
		}
		return timezone;
	}
	
	public void sendDateTimeInfo(SdxpTelegram telegram) {
		SdxpDateTimeInfo info = new SdxpDateTimeInfo();
		SdxpUtils.setAnswerSourceDestination(telegram, info);
		long nowUtc = System.currentTimeMillis();
		TimeZone timeZone = getTimeZone();
		int timezoneOffset = timeZone.getOffset(nowUtc);
		// The reported time includes the MFS offset. The reported difference is the local zone
		// offset plus the stored MFS correction.
		info.setDateAndTimeGmt(SdxpUtils.getNowAsTimeStampString(mfsSystemMillisOffset));
		info.setDifferenceGmtToLocalTime(timezoneOffset + mfsTimezoneMillisOffset);
		info.setTimeZone(timeZone.getID());
		sendTelegramWithoutInitializationCheck(info, getDefaultTcpConnectionNumber(info));
	}

	public void sendConnectionInitializationRequest(String reason, SdxpConnectionInitializationRequest mfsRequest) {
		SdxpConnectionInitializationRequest request = new SdxpConnectionInitializationRequest();	
		// Source and destination are copied from the MFS request. The overload below sets neither
		// and relies on tcpConn alone.
		SdxpUtils.setAnswerSourceDestination(mfsRequest, request);
		request.setReason(reason);
		sendTelegramWithoutInitializationCheck(request, getDefaultTcpConnectionNumber(request));
	}
	
	public void sendConnectionInitializationRequest(String reason, int tcpConn) {
		SdxpConnectionInitializationRequest request = new SdxpConnectionInitializationRequest();	
		request.setReason(reason);
		sendTelegramWithoutInitializationCheck(request, tcpConn);
	}

	@Override
	public ConnectorSdxp getConnector() {
		return connector;
	}
	
	public List<VersionInfos> getVersionInfos() {
		return versionInfos;
	}
	
	/**
	 * Are all connections connected?
	 * NOTE: Due to finishing the MFS initialization, use {@link #isAllConnectedAndInitFinished()} instead!
	 * @see #isAllConnected() 
	 */
	@Deprecated(since = "2.29.0", forRemoval = true)
	public boolean isConnected() {
		return isAllConnected();
	}
	
	/**
	 * Are all connections connected?
	 * NOTE: Due to finishing the MFS initialization, use {@link #isAllConnectedAndInitFinished()} instead!
	 */
	public boolean isAllConnected() {
		// Returns true when there are no main connection numbers.
		for (int tcpConn : getMainConnectionNumbers()) {
			if (!isConnected(tcpConn)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Is the given connection connected?
	 * NOTE: Due to finishing the MFS initialization, use {@link #isConnectedAndInitFinished(int)} instead!
	 * @param tcpConn
	 */
	public boolean isConnected(int tcpConn) {
		if (connector != null) {
			return connector.isConnectedByName(getSenderName(tcpConn));
		} 
		return false;
	}
		
	/**
	 * Is given connection initialized (or is autoConnectInit set)?
	 * @param tcpConn
	 */
	public boolean isConnectedAndInitFinished(int tcpConn) {
		// Only the init flag is checked here, not the connection itself. autoConnectInit makes
		// this true for every connection.
		return autoConnectInit || isInitFinished(tcpConn);
	}
		
	/**
	 * Is the connection of the given partner name initialized (or is autoConnectInit set)?
	 * @param partnerName
	 */
	public boolean isConnectedAndInitFinished(String partnerName) {
		return autoConnectInit || isInitFinished(getTcpConnectionNumber(partnerName));
	}
		
	/**
	 * Are all main connections of this controller initialized (or is autoConnectInit set)?
	 */
	public boolean isAllConnectedAndInitFinished() {
		// autoConnectInit short-circuits the per-connection flags.
		if (autoConnectInit) {
			return true;
		}
		for (int tcpConn : getMainConnectionNumbers()) {
			if (!isInitFinished(tcpConn)) {
				return false;
			}
		}
		return true;
	}

	public boolean isAutoConnectInit() {
		return autoConnectInit;
	}

	public void setAutoConnectInit(boolean autoConnectInit) {
		this.autoConnectInit = autoConnectInit;
	}

	/**
	 * Are all main connections of this controller initialized (interface setup finished)?
	 */
	@Deprecated
	public boolean isAllInitFinished() {
		for (int tcpConn : getMainConnectionNumbers()) {
			if (!isInitFinished(tcpConn)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Is given connection initialized (interface setup finished)?
	 * @param tcpConn
	 */
	public boolean isInitFinished(int tcpConn) {
		// A missing map or a missing entry both count as not initialized.
		if (initFinished == null) {
			return false;
		}
		final Boolean finished = initFinished.get(tcpConn);
		if (finished != null) {
			return finished;
		} else {
			return false;
		}
	}

	public void setInitFinished(int tcpConn, boolean value) {
		if (initFinished == null) {
			// The map is created lazily on first write, since it is transient and null after
			// deserialization.
			initFinished = new HashMap<Integer, Boolean>();
		}
		initFinished.put(tcpConn, value);
	}
	
	@Override
	public long getMfsSystemMillisOffset() {
		return mfsSystemMillisOffset;
	}
	
}
