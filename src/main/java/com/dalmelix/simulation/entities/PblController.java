/*
 * Simulates a PBL controller entity that receives PBL telegrams, routes them to the PblGadget
 * entities registered under its sender id, and sends replies through a ConnectorPblText. onReset
 * must run before any telegram arrives, because it finds the connector and builds the gadget map
 * that every lookup and broadcast uses. onTelegram dispatches by telegram class to the poll,
 * message, line-config and order handlers. Those handlers find gadgets by line and address, and
 * several of them treat "0" as a wildcard. Every outgoing telegram passes through sendTelegram,
 * which stamps senderId as the controller id, and the configuration fields are mirrored to the
 * property system in both directions.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.PblControllerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.mfs.IMfsDeviceController;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.pbl.IPblOrderTelegram;
import com.dalmelix.simulation.telegrams.pbl.PblActiveTelegram;
import com.dalmelix.simulation.telegrams.pbl.PblLinecfgTelegram;
import com.dalmelix.simulation.telegrams.pbl.PblMsgTelegram;
import com.dalmelix.simulation.telegrams.pbl.PblOrderTelegram;
import com.dalmelix.simulation.telegrams.pbl.PblPollTelegram;
import com.dalmelix.simulation.telegrams.pbl.PblTelegram;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;

/**
 * PBL controller
 */
public class PblController extends Entity implements IPblController, IMfsDeviceController, IConnectorPblTextPartner {
	private static final long serialVersionUID = 1L;

	@StringProperty(category = "MFS", allowedProvider = "mfsServiceName", allowOther = true, allowOtherEmpty = true)
	@PropertyTooltip("optional MFS configuration: custom MFS service name.<br>if not configured, MFS will use default rules "
			+ "to determine MFS service name")
	protected String mfsServiceName;

	/**
	 * Default 201; written to the receiverId property in onAttributesChanged and read back in
	 * onPropertiesChanged, so edits take effect through the property system.
	 */
	protected int receiverId = 201;

	/** 
	 * telegram handler id of this controller. it is set as controller id in every telegram sent
	 * by this controller, and only gadgets with the same controller id are handled.
	 */
	protected int senderId = 0;

	/**
	 * Default 71, assigned again in the constructor; mirrored to and from the pblSystem property
	 * like the other integer fields.
	 */
	protected int pblSystem = 71;

	@AntSimSocConfig
	protected int senderPort = 0;

	@AntSimSocConfig
	protected int receiverPort = 0;

	/**
	 * Transient and rebuilt by onReset, keyed by each gadget's unique id; it holds only gadgets
	 * whose controller id equalled senderId at reset time, so a senderId change needs another
	 * reset to regroup gadgets.
	 */
	protected transient Map<String, PblGadget> gadgets;

	/**
	 * Found by onReset; while it is null, sendTelegram logs an error and drops the telegram, and
	 * onValidate reports the missing connector.
	 */
	protected transient ConnectorPblText connector;

	/**
	 * poll mode, as set by the last poll telegram
	 */
	@RuntimeState
	protected transient String pollMode = "off";

	/**
	 * A one-unit transparent box; because transparent is true, onDraw skips the filled background
	 * and draws only outlines.
	 */
	public PblController() {
		sizex = 1;
		sizey = 1;
		sizez = 1;
		transparent = true;
		pblSystem = 71;
		this.pollMode = "off";

		this.senderPort = 0;
		this.receiverPort = 0;
	}

	@Override
	public String getCategory() {
		return "PBL";
	}

	/**
	 * sender id (senderId in PblTelegram)
	 */
	@Override
	public String getTelegramHandlerId() {
		// For example, senderId 3 gives "3", the same value sendTelegram stamps on outgoing
		// telegrams.
		return String.valueOf(senderId);
	}

	/**
	 * For senderId 3 this yields "PBL3", which onDraw also writes next to the box.
	 */
	@Override
	public String getAliasId() {
		// used for name in overview
		return "PBL" + senderId;
	}

	public int getReceiverId() {
		return receiverId;
	}

	@Override
	public void onAttributesChanged() {
		// Mirror of onPropertiesChanged: the same five fields are written here and read there, so
		// a field added to one must be added to the other or its value is lost on the round trip.
		super.onAttributesChanged();
		// propagate fields to the property system
		setIntegerProperty("senderId", senderId, "PBL Controller");
		setIntegerProperty("receiverId", receiverId, "PBL Controller");
		setIntegerProperty("pblSystem", pblSystem, "PBL Controller");
		setIntegerProperty("senderPort", senderPort, "PBL Controller");
		setIntegerProperty("receiverPort", receiverPort, "PBL Controller");
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		// Reads back the values onAttributesChanged wrote; a new senderId does not regroup gadgets
		// until the next onReset.
		senderId = getIntegerProperty("senderId");
		pblSystem = getIntegerProperty("pblSystem");
		receiverId = getIntegerProperty("receiverId");
		senderPort = getIntegerProperty("senderPort");
		receiverPort = getIntegerProperty("receiverPort");
	}

	@Override
	public Object clone() {
		try {
			// Any failure is logged and rethrown as InternalError, so callers never receive a null
			// clone.
			return (PblController) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			throw new InternalError("Failed to clone " + this + "! " + e);
		}
	}

	@Override
	public void onReset() {
		super.onReset();

		// Clearing first means that a scene without a ConnectorPblText leaves connector null,
		// which sendTelegram and onValidate report.
		connector = null;
		gadgets = new HashMap<>();

		// If several connectors exist, the last one iterated is kept.
		for (Entity entity : core.getEntities()) {
			if (entity instanceof ConnectorPblText) {
				connector = (ConnectorPblText) entity;
			}
			if (entity instanceof PblGadget) {
				PblGadget gadget = (PblGadget) entity;
				// only take the gadgets for this controller into account
				if (gadget.getControllerId() == senderId) {
					gadgets.put(gadget.getUniqueId(), gadget);
				}
			}
		}
	}

	/**
	 * Handle a telegram by dispatching it to the handler for its type
	 * 
	 * @param telegram the telegram to handle
	 */
	@Override
	public void onTelegram(Telegram telegram) {
		// The first matching instanceof test wins, so a telegram class that extends another listed
		// one must be tested before its parent; anything not matched is only logged.
		if (telegram instanceof PblTelegram) {
			if (telegram instanceof PblPollTelegram) {
				handlePollTelegram(telegram);
			} else if (telegram instanceof PblMsgTelegram) {
				handleMsgTelegram(telegram);
			} else if (telegram instanceof PblLinecfgTelegram) {
				handleLineCfgTelegram(telegram);
			} else if (telegram instanceof PblOrderTelegram) {
				handleOrderTelegram(telegram);
			} else {
				core.logError(this, "unable to handle pbl telegram, unknown telegram type: " + telegram);
			}
		} else {
			core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);
		}
	}

	/**
	 * Linear scan of the gadget map by exact line number, with no wildcard; the result order
	 * follows HashMap iteration.
	 */
	protected List<PblGadget> findGadgetsByLine(String lineNumber) {
		List<PblGadget> gadgetsByLine = new ArrayList<>();
		for (Map.Entry<String, PblGadget> entry : getGadgets().entrySet()) {
			if (lineNumber.equals(entry.getValue().getLineNumber())) {
				gadgetsByLine.add(entry.getValue());
			}
		}
		return gadgetsByLine;
	}

	/**
	 * Returns the first gadget with exactly this line and address; there is no wildcard, so
	 * address "0" only matches a gadget whose address is literally "0", and among duplicates the
	 * one returned depends on HashMap order.
	 */
	protected PblGadget findGadgetByLineAndAddress(String lineNumber, String address) {
		for (Map.Entry<String, PblGadget> entry : getGadgets().entrySet()) {
			if (lineNumber.equals(entry.getValue().getLineNumber()) 
					&& address.equals(entry.getValue().getAddressNumber())) {
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * @return a list of gadgets matching the requested parameters
	 * address 0 is a wildcard; all gadgets of the line are returned
	 */
	protected Set<PblGadget> findGadgetsByLineAndAddress(String lineNumber, String address) {
		Set<PblGadget> myGadgets = new HashSet<>();
		for (Map.Entry<String, PblGadget> entry : getGadgets().entrySet()) {
			boolean correctLineNumber = lineNumber.equals(entry.getValue().getLineNumber());
			boolean correctAddress = address.equals(entry.getValue().getAddressNumber());
			if (correctLineNumber &&
				 (address.equals("0") || correctAddress)) { 
				myGadgets.add(entry.getValue());
			}
		}
		return myGadgets;
	}

	/**
	 * handle a poll_mode message
	 */
	protected void handlePollTelegram(Telegram telegram) {
		if (telegram instanceof PblPollTelegram) {
			PblPollTelegram pblPollTelegram = (PblPollTelegram) telegram;
			// Only stored; apart from its getter, nothing in this class reads pollMode.
			pollMode = pblPollTelegram.getMode();
		}
	}

	/**
	 * handle an order telegram
	 */
	protected void handleOrderTelegram(Telegram telegram) {

		IPblOrderTelegram pblOrderTelegram = (IPblOrderTelegram) telegram;

		// Exact line and address match; order telegrams get no wildcard handling.
		PblGadget gadget = findGadgetByLineAndAddress(pblOrderTelegram.getNr(), pblOrderTelegram.getAddr());
		if (gadget != null) { // forward only if gadget exists
			// handleTelegrams takes a list, so the single order is wrapped, and
			// activateCurrentTelegram is then called on the same gadget in that order.
			List<IPblOrderTelegram> lines = new ArrayList<>();
			lines.add(pblOrderTelegram);
			gadget.handleTelegrams(lines);
			gadget.activateCurrentTelegram();
		} else {
			// An order for a gadget not under this controller is answered with an active telegram
			// carrying "false" for the same line and address.
			core.logInfo(this, "Order telegram for unknown gadget received [" + pblOrderTelegram.getNr() + "|" + pblOrderTelegram.getAddr() + "]");
			sendTelegram(PblActiveTelegram.build(pblOrderTelegram.getNr(), pblOrderTelegram.getAddr(), "false")); 
		}
	}

	/**
	 * check if the values match, taking into account the fact that the telegram value can be a wildcard 0
	 */
	protected boolean valuesAreEqual(String gadgetValue, String telegramValue) {
		// Examples: ("4","0") is true, ("4","4") is true, ("4","5") is false.
		if ("0".equals(telegramValue)) {
			return true;
		}
		return telegramValue.equals(gadgetValue);
	}

	/**
	 * handle a general message
	 */
	protected void handleMsgTelegram(Telegram telegram) {
		if (telegram instanceof PblMsgTelegram) {
			PblMsgTelegram pblMsgTelegram = (PblMsgTelegram) telegram;

			// Gadgets are picked by line and address with "0" as the address wildcard, then
			// filtered by order index with "0" as the index wildcard.
			if ("B".equals(pblMsgTelegram.getCode())) { // delete orders
				core.logInfo(this, "Delete order message received [" + pblMsgTelegram.getNr() + "|" + pblMsgTelegram.getAddr() + "]");
				
				Set<PblGadget> myGadgets = findGadgetsByLineAndAddress(pblMsgTelegram.getNr(), pblMsgTelegram.getAddr());
				for (PblGadget gadget : myGadgets) {
					// clear a gadget if the index matches (or wildcard 0)
					if (pblMsgTelegram.getData().equals("0") 
							|| valuesAreEqual(gadget.getOrderIndex(), pblMsgTelegram.getData())) {
						gadget.clear();
						
						if (!pblMsgTelegram.getAddr().equals("0")) { // only send telegram for individual address
							sendTelegram(PblMsgTelegram.build(pblMsgTelegram.getNr(), pblMsgTelegram.getAddr(), 'b', "A   00"));
						}
					}
				}
				if (!myGadgets.isEmpty() && pblMsgTelegram.getAddr().equals("0")) {
					sendTelegram(PblMsgTelegram.build(pblMsgTelegram.getNr(), "0", 'b', "A   00"));
				}
			} else if ("C".equals(pblMsgTelegram.getCode())) { // configure gadgets
				core.logInfo(this, "Configure order message received [" + pblMsgTelegram.getNr() + "|" + pblMsgTelegram.getAddr() + "]");

				// Every gadget on the line whose address matches, with "0" in the telegram
				// matching all, receives the telegram data as its configuration.
				for (PblGadget gadget : findGadgetsByLine(String.valueOf(pblMsgTelegram.getNr()))) {
					if (valuesAreEqual(gadget.getAddressNumber(), String.valueOf(pblMsgTelegram.getAddr()))) {
					gadget.setConfiguration(pblMsgTelegram.getData());
				} }
			} else if ("D".equals(pblMsgTelegram.getCode())) { // ignored
			} else if ("K".equals(pblMsgTelegram.getCode())) { // ignored
			} else if ("P".equals(pblMsgTelegram.getCode())) { // ignored
			} else if ("R".equals(pblMsgTelegram.getCode())) {
				// relay messages are not simulated, the data is only inspected
				if ("0000".equals(pblMsgTelegram.getData()) && "0".equals(pblMsgTelegram.getAddr())
						|| pblMsgTelegram.getData().substring(0, 1).equals("1")
						|| pblMsgTelegram.getData().substring(0, 1).equals("8")
						|| !pblMsgTelegram.getData().substring(0, 1).equals("9")) {
				}
			} else if ("V".equals(pblMsgTelegram.getCode())) { // version data request
				core.logInfo(this, "Version request order message received [" + pblMsgTelegram.getNr() + "|" + pblMsgTelegram.getAddr() + "]");
				// The reply reuses the request's line and address with code "v"; only gadgets of
				// type PBL or ML answer, so a SPOT gadget or an unknown address gets no reply.
				PblMsgTelegram answerTel = new PblMsgTelegram(pblMsgTelegram.getNr(), pblMsgTelegram.getAddr());
				PblGadget gadget = findGadgetByLineAndAddress(pblMsgTelegram.getNr(), pblMsgTelegram.getAddr());
				if (gadget != null) {
					if (gadget.getGadgetType() == PblGadgetType.PBL) {
						sendTelegram(answerTel.setCode("v").setData("410102"));
					}
					if (gadget.getGadgetType() == PblGadgetType.ML) {
						sendTelegram(answerTel.setCode("v").setData("430102"));
					}
				}

			} else if ("X".equals(pblMsgTelegram.getCode())) { // ignored
			} else {
				// Codes D, K, P and X pass through their branches with no action; any other code
				// is only logged.
				core.logInfo(this, "wrong telegram code");
			}
		}

	}

	/**
	 * handle a LineCfg message
	 */
	protected void handleLineCfgTelegram(Telegram telegram) {
		if (telegram instanceof PblLinecfgTelegram) {
			PblLinecfgTelegram pblLinecfgTelegram = (PblLinecfgTelegram) telegram;

			// Line numbers are compared as strings, so getLine is converted with String.valueOf.
			List<PblGadget> gadgetsByLine = findGadgetsByLine(String.valueOf(pblLinecfgTelegram.getLine()));

			// Indexes the line's gadgets by integer address; each address must parse as an integer
			// or Integer.valueOf throws NumberFormatException, and with duplicate addresses the
			// later gadget replaces the earlier one.
			Map<Integer, PblGadget> addressMap = new HashMap<>();
			for (PblGadget gadget : gadgetsByLine) {
				addressMap.put(Integer.valueOf(gadget.getAddressNumber()), gadget);
			}

			// getBegin and getEnd are read as parallel lists, with index i in both forming one
			// address range.
			for (int i = 0; i < pblLinecfgTelegram.getBegin().size(); i++) {
				String begin = pblLinecfgTelegram.getBegin().get(i);
				String end = pblLinecfgTelegram.getEnd().get(i);

				// A pair with either bound "0" is skipped; for example, begin "3" and end "5"
				// configures addresses 3, 4 and 5, and each missing address is answered with an
				// active "false" telegram for that line.
				if (!"0".equals(begin) 
						&& !"0".equals(end)) {
					for (int j = Integer.parseInt(begin); j <= Integer.parseInt(end); j++) {
						PblGadget gadget = addressMap.get(j);
						if (gadget != null) {
							// set configuration of found gadget
							gadget.setConfiguration(pblLinecfgTelegram.getCfg());
						} else {
							// send active false if gadget does not exist
							sendTelegram(PblActiveTelegram.build(pblLinecfgTelegram.getLine(), String.valueOf(j), "false"));
						}
					}
				}
			}
		}
	}

	/**
	 * called when automatic mode is switched on
	 */
	public void onAutomaticOn() {
		// Uses the map built by onReset, so only gadgets of this controller are switched.
		for (PblGadget gadget : gadgets.values()) {
			gadget.onAutomaticOn();
		}
	}

	/**
	 * called when automatic mode is switched off
	 */
	public void onAutomaticOff() {
		for (PblGadget gadget : gadgets.values()) {
			gadget.onAutomaticOff();
		}
	}
	
	/**
	 * Every outgoing PBL telegram is stamped with senderId as controller id before it reaches the
	 * connector; the telegram is dropped with an error log when no connector was found or it is
	 * not a PblTelegram.
	 */
	@Override
	public void sendTelegram(Telegram telegram) {
		if (connector != null) {
			if (telegram instanceof PblTelegram) {
				PblTelegram pblTel = (PblTelegram) telegram;

				pblTel.setControllerId("" + senderId);
				connector.sendTelegram(this, pblTel);
			} else {
				core.logError(this, "unable to send non PblTelegram: " + telegram);
			}
		} else {
			core.logError(this, "unable to send telegram, no PBL connector found: " + telegram);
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

		// Moves corner 0 by (+2,+2), corner 1 by (-2,+2), corner 2 by (-2,-2) and corner 3 by
		// (+2,-2) to draw a second outline inset inside the first; the arrays keep these moved
		// values afterwards.
		xpointsi[0] = xpointsi[0] + 2;
		ypointsi[0] = ypointsi[0] + 2;
		xpointsi[1] = xpointsi[1] - 2;
		ypointsi[1] = ypointsi[1] + 2;
		xpointsi[2] = xpointsi[2] - 2;
		ypointsi[2] = ypointsi[2] - 2;
		xpointsi[3] = xpointsi[3] + 2;
		ypointsi[3] = ypointsi[3] - 2;
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		// draw name
		if (viewport.showDetails(core)) {
			// The label sits 4 pixels right of and 5 pixels above the moved corner 3.
			g.drawString(getAliasId(), xpointsi[3] + 4, ypointsi[3] - 5);
		}
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		// connector is only set in onReset, so validating before a reset also reports it as
		// missing.
		if (connector == null) {
			results.add(new ValidationMessage(this, "connector", "no PBL connector found", ValidationMessage.Severity.MEDIUM));
		}
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new PblControllerRuntimeDialog(parent);
	}

	@Override
	public String getToolTip() {
		// gadgets is created in onReset, so the count reflects the gadgets assigned at the last
		// reset.
		return super.getToolTip() + "<br>gadgets=" + gadgets.size();
	}

	/**
	 * Changes the stamped controller id at once, but the gadget map keeps its old grouping until
	 * onReset runs again.
	 */
	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public int getSenderId() {
		return senderId;
	}

	public int getPblSystem() {
		return pblSystem;
	}

	public void setPblSystem(int pblSystem) {
		this.pblSystem = pblSystem;
	}

	/**
	 * Returns the live map, so a caller that changes it changes which gadgets this controller
	 * addresses.
	 */
	public Map<String, PblGadget> getGadgets() {
		return gadgets;
	}

	public void setGadgets(Map<String, PblGadget> gadgets) {
		this.gadgets = gadgets;
	}

	public ConnectorPblText getConnector() {
		return connector;
	}

	public void setConnector(ConnectorPblText connector) {
		this.connector = connector;
	}

	public String getPollMode() {
		return pollMode;
	}

	public void setPollMode(String pollMode) {
		this.pollMode = pollMode;
	}

	public int getReceiverPort() {
		return receiverPort;
	}

	public int getSenderPort() {
		return senderPort;
	}

	public void setSenderPort(int senderPort) {
		this.senderPort = senderPort;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	@Override
	public String getMfsServiceName() {
		return mfsServiceName;
	}

	public void setMfsServiceName(String mfsServiceName) {
		this.mfsServiceName = mfsServiceName;
	}
	
	
}
