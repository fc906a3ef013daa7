/*
 * Simulates a pick-by-light gadget (a pick face display, a multilight or a spot) that takes order
 * telegrams from a line controller, shows them and answers with ASCII state telegrams or PCX line
 * responses. onReset finds the controller whose id matches controllerId. handleTelegrams queues
 * incoming telegrams and picks the current one, and activateCurrentTelegram puts it on the
 * display, sends the H01 acknowledge and schedules timeout events. A matching onTimeout(telegram)
 * then confirms the order through handleOrderTelegramResponse and moves on. The queue, the current
 * and last telegram, the error flags and the set of linked gadgets are state shared by all these
 * steps; linking lets one pick face answer for a group of multilights.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.PblGadgetRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.PblGadgetTimeOutEvent;
import com.dalmelix.simulation.events.PblLongPressEvent;
import com.dalmelix.simulation.events.TimeOutEvent;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.pbl.IPblOrderTelegram;
import com.dalmelix.simulation.telegrams.pbl.PblOrderTelegram;
import com.dalmelix.simulation.telegrams.pbl.PblStateTelegram;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceLcLine;
import com.dalmelix.simulation.telegrams.pcx.content.Response;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseLc;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseLcLine;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseLcLine.PCXErrorCode;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;

public class PblGadget extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * Matched in onReset against a PblController sender id or the text of a PCXPBLController
	 * controller id, and sent as the PCX connection id in handleLineResponse.
	 */
	protected int controllerId;

	/**
	 * Together with addressNumber this names the gadget: getUniqueId and the drawn label join them
	 * as "1_1", and PCX responses carry them as nr and address.
	 */
	protected String lineNumber;
	protected String addressNumber;
	/**
	 * When true, activating a telegram sends an H01 state telegram, and emptying the queue after
	 * an ASCII order sends a closing H00.
	 */
	protected boolean activeOrderAck = true;
	/**
	 * Delay in milliseconds before an automatic confirmation, used only when responseModeManual is
	 * false and the ack mode is neither a no-ack nor an auto mode.
	 */
	protected long responseTimeout;
	/**
	 * Added to a numeric display value before confirming: display "010" with deviation 2 is
	 * answered as "012"; a non-numeric display is sent unchanged.
	 */
	protected int confirmationDeviation;

	@EntityIdReference
	protected String rackId;
	protected int aisle;
	protected int x;
	protected int y;
	protected int side;
	protected String pickLocationName;
	protected String workplaceName;

	/**
	 * Read only by onLoad, to derive gadgetType for stored configurations that lack it.
	 */
	@Deprecated
	protected boolean pickFace;
	/**
	 * Stored as text so it can be edited as a property; getGadgetType turns it back into the enum
	 * without regard to case.
	 */
	protected String gadgetType;
	/**
	 * Copied into active on every reset.
	 */
	protected boolean autoActive;

	@RuntimeState
	protected transient boolean displayBlink = false;

	@RuntimeState
	protected transient String lastMessageId;

	@RuntimeState
	protected transient String display;

	/**
	 * Queue of telegrams for this gadget; currentTelegram is null or the entry now shown, and the
	 * previous and next methods step through the queue cyclically.
	 */
	@RuntimeState
	protected transient List<IPblOrderTelegram> orderTelegrams;

	@RuntimeState
	protected transient IPblOrderTelegram currentTelegram;

	/**
	 * Set by onTimeout just before confirming, so that activateCurrentTelegram can still send the
	 * closing H00 for it once the queue is empty.
	 */
	@RuntimeState
	protected transient IPblOrderTelegram lastTelegram;

	/**
	 * True after every reset; only the automatic mode (false) schedules response timeouts for the
	 * plain button ack modes.
	 */
	@RuntimeState
	protected transient boolean responseModeManual;

	/**
	 * Resolved anew by onReset; while it is null, sendTelegram only logs an error.
	 */
	protected transient IPblController controller;

	@RuntimeState
	protected transient String configuration;

	@RuntimeState
	protected transient String orderIndex;

	@RuntimeState
	protected transient String confirmedAmount;

	@RuntimeState
	protected transient boolean changable;

	/**
	 * Set by a caller to make the ASCII confirmation wait 5000 ms through a PblLongPressEvent
	 * before the H03 follows.
	 */
	@RuntimeState
	private transient boolean longPress;

	/**
	 * The five flags from here to noConfig set bits 3 to 7 of every state telegram and, in this
	 * same order, decide the PCX error code.
	 */
	@RuntimeState
	private transient boolean addressingActive = false;

	@RuntimeState
	private transient boolean displayOrButtonError = false;

	@RuntimeState
	private transient boolean buttonPressedOrError = false;

	@RuntimeState
	private transient boolean bayLightError = false;

	@RuntimeState
	private transient boolean noConfig = false;

	/**
	 * An inactive gadget rejects new telegrams and is drawn in the interrupt colour.
	 */
	@RuntimeState
	private transient boolean active;

	/**
	 * Compared with the current telegram's cancelAfter; a value below it means the press is
	 * neither an abort nor the end of a no-ack order, and the start value of -1 counts as below
	 * any cancelAfter of 0 or more.
	 */
	@RuntimeState
	private transient long millisPressed = -1;

	// used for multilights
	private transient Set<PblGadget> linkedGadgets;

	// ------------------------------------------------------------------

	public PblGadget() {

		sizex = 0.8;
		sizey = 0.8;
		sizez = 1.0;
		lineNumber = "1";
		addressNumber = "1";
		confirmationDeviation = 0;
		activeOrderAck = true;
		responseTimeout = 5000;
		controllerId = 1;
		rackId = "";
		aisle = 0;
		x = 0;
		y = 0;
		side = 0;
		pickLocationName = "WP01X01Y01";
		workplaceName = "WP01";
		gadgetType = PblGadgetType.PBL.toString();
		autoActive = false;
		// clear() creates the order list and the link set, so neither is null before the first
		// telegram arrives.
		clear();
	}

	// ------------------------------------------------------------------

	public void clear() {
		configuration = "";
		orderIndex = "A";
		display = "";
		confirmedAmount = "";
		changable = false;
		// The existing list is emptied in place, while the link set below is replaced, so clearing
		// also drops all links.
		if (orderTelegrams == null) {
			orderTelegrams = new ArrayList<>();
		} else {
			orderTelegrams.clear();
		}
		currentTelegram = null;
		this.linkedGadgets = new HashSet<>();
	}

	// -----------------------------------------------------------------------------------

	@Override
	public Object clone() {
		try {
			return (PblGadget) super.clone();
		} catch (Exception e) {
			// A failure is logged and turned into an InternalError, so callers never receive null.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			throw new InternalError("Failed to clone " + this + "! " + e);
		}
	}

	// ------------------------------------------------------------------

	@Override
	public void onAttributesChanged() {

		super.onAttributesChanged();

		// general attributes
		setIntegerProperty("controllerId", controllerId, "PBL Gadget");
		setStringProperty("lineNumber", lineNumber, "PBL Gadget");
		setStringProperty("addressNumber", addressNumber, "PBL Gadget");
		// Offers exactly the three gadget types as a choice list in the editor.
		setStringProperty("gadgetType", gadgetType,
				new String[] { PblGadgetType.PBL.toString(), PblGadgetType.ML.toString(),
						PblGadgetType.SPOT.toString() },
				"PBL Gadget");
		setBooleanProperty("autoActive", autoActive, "PBL Gadget");
		setLongProperty("responseTimeout", responseTimeout, "PBL Gadget");
		setIntegerProperty("confirmationDeviation", confirmationDeviation, "PBL Gadget");
		setBooleanProperty("activeOrderAck", activeOrderAck, "PBL Gadget");

		// location attributes
		setStringProperty("rackId", rackId, "Rack coordinates");
		setIntegerProperty("aisle", aisle, "Rack coordinates");
		setIntegerProperty("x", x, "Rack coordinates");
		setIntegerProperty("y", y, "Rack coordinates");
		setIntegerProperty("side", side, "Rack coordinates");

		// wms attributes
		setStringProperty("pickLocationName", pickLocationName, "PBL Gadget");
		// The property key "workplaceId" holds workplaceName; onPropertiesChanged reads it back
		// under the same key, so both must change together.
		setStringProperty("workplaceId", workplaceName, "PBL Gadget");
	}

	// ------------------------------------------------------------------

	@Override
	public void onPropertiesChanged() {
		// Each key must match the one published in onAttributesChanged; super is called last,
		// after the fields hold the edited values.
		controllerId = getIntegerProperty("controllerId");
		lineNumber = getStringProperty("lineNumber");
		addressNumber = getStringProperty("addressNumber");
		confirmationDeviation = getIntegerProperty("confirmationDeviation");
		gadgetType = getStringProperty("gadgetType");
		autoActive = getBooleanProperty("autoActive");
		responseTimeout = getLongProperty("responseTimeout");
		activeOrderAck = getBooleanProperty("activeOrderAck");
		rackId = getStringProperty("rackId");
		aisle = getIntegerProperty("aisle");
		x = getIntegerProperty("x");
		y = getIntegerProperty("y");
		side = getIntegerProperty("side");
		pickLocationName = getStringProperty("pickLocationName");
		workplaceName = getStringProperty("workplaceId");
		super.onPropertiesChanged();
	}

	// ------------------------------------------------------------------

	@Override
	public String getCategory() {
		return "PBL";
	}

	// ------------------------------------------------------------------

	@Override
	public void onReset() {
		super.onReset();
		// clear() runs first; the list is then replaced again, so a list handed in through
		// setOrderTelegrams is no longer used after a reset.
		clear();
		lastMessageId = null;
		display = "";
		orderTelegrams = new ArrayList<>();
		currentTelegram = null;
		lastTelegram = null;
		responseModeManual = true;
		controller = null;
		active = autoActive;
		// The first entity that matches wins. A PCX controller is compared by text, so
		// controllerId 3 matches the id "3"; if nothing matches, controller stays null.
		for (Entity entity : core.getEntities()) {
			if (entity instanceof PblController) {
				PblController ctrl = (PblController) entity;
				if (ctrl.getSenderId() == controllerId) {
					controller = ctrl;
					break;
				}
			}
			if (entity instanceof PCXPBLController) {
				PCXPBLController ctrl = (PCXPBLController) entity;
				if (ctrl.getControllerId().equals(Integer.toString(controllerId))) {
					controller =  ctrl;
					break;
				}
			}
		}
		
		resetErrors();
	}

	// ------------------------------------------------------------------

	@Override
	public void onLoad() {
		super.onLoad();
		// check for compatibility with previous configuration
		if (gadgetType == null) {
			if (!pickFace) {
				gadgetType = PblGadgetType.ML.toString();
			} else {
				gadgetType = PblGadgetType.PBL.toString();
			}
		}
	}

	public void sendTelegram(Telegram telegram) {
		if (controller != null) {
			controller.sendTelegram(telegram);
		} else {
			core.logError(this, "unable to send telegram, no line controller found for gadget with line number "
					+ lineNumber + " and address number " + addressNumber + ": " + telegram);
		}
	}

	/**
	 * handles a telegram response for the device based on the telegram protocol.
	 * This method will call handleOrderTelegramResponseForPCX if the protocol is
	 * PCX, if the protocol is ASCII the handleOrderTelegramResponseForASCII will be
	 * called.
	 */
	public void handleOrderTelegramResponse() {
		String response = "";
		// A pick face or spot answers with its display; a multilight answers with three spaces,
		// unless a linked pick face answers for the whole group.
		if (!isMultilight()) {
			response = this.display;
			if (confirmationDeviation != 0) {
				try {
					int amount = Integer.parseInt(response);
					amount += confirmationDeviation;
					// Pads to three digits, as in 12 becoming "012"; a parse failure, such as on
					// an empty display, keeps the raw display.
					response = String.format("%03d", amount);
				} catch (Exception e) {
					// nothing to do
				}
			}
		} else {
			/* PBL takes over the acknowledgement -> ML does not acknowledge */
			for (PblGadget gadget : this.getLinkedGadgets()) {
				// getLinkedGadgets includes this multilight itself, which is not PBL, so only a
				// linked pick face makes it return early; the links are cleared and nothing is
				// sent.
				if (PblGadgetType.PBL.equals(gadget.getGadgetType())) {
					// reset link
					this.clearLinkedGadgets();
					core.logInfo(this, this.getId() + " is connected to PickFace (" + gadget.getId()
							+ ") -> Response will be send by pickface");
					return;
				}
			}
			response = StringUtils.repeat(" ", 3);
		}


		// The class of the current telegram picks the protocol; a null or other telegram is only
		// logged.
		if (this.currentTelegram instanceof PblOrderTelegram) {
			handleOrderTelegramResponseForASCII(response);
		} else if (this.currentTelegram instanceof AnnounceLcLine) {
			handleOrderTelegramResponseForPCX(response);
		} else {
			core.logError(this, "Unable to send response for telegram: " + this.currentTelegram);
		}

		/*
		 * clear the linkedGadgets list (on single devices ->
		 * linkedGadgets.size()==0 -> onAck or OnAbort)
		 */
		this.clearLinkedGadgets();
	}

	private void handleOrderTelegramResponseForPCX(String response) {
		AnnounceLcLine announceLcLine = (AnnounceLcLine) this.currentTelegram;
		if (!isAborted()) {
			// A missing show value is compared as three spaces; any difference from the response
			// marks the amount as changed, unless an error flag takes precedence in
			// getPCXErrorCode.
			String show = (announceLcLine.getShow() == null) ? "   " : announceLcLine.getShow();
			boolean changed = StringUtils.compare(response, show) != 0;
			handleLineResponse(announceLcLine, response, getPCXErrorCode(changed));
		} else {
			handleLineResponse(announceLcLine, response, ResponseLcLine.PCXErrorCode.ABORTED);
		}
	}

	private void handleOrderTelegramResponseForASCII(String response) {
		// An aborted ASCII order sends no state telegram at all.
		if (!isAborted()) {
			PblOrderTelegram pblOrderTelegram = (PblOrderTelegram) this.currentTelegram;
			if (this.isPickFace()) {
				// The first character of the order data is the request index echoed back, as in
				// data "A012" giving "A".
				String requestIndex = StringUtils.substring(pblOrderTelegram.getData(), 0, 1);
				core.logDebug(this, "confirming telegram with ordernum > " + requestIndex
						+ " with buttonPressed=yes and active=yes");
				// Bits 0 and 2 with no error flags give "05", so the telegram text is index +
				// amount + "05".
				sendTelegram(PblStateTelegram.build(currentTelegram.getNr(), currentTelegram.getAddr(),
						requestIndex + response + getErrorHexValue(true, false, true)));

				if (this.isLongPress()) {
					PblLongPressEvent pblLongPressEvent = new PblLongPressEvent(core.now() + 5000, this, requestIndex,
							this.currentTelegram, response);
					core.addEvent(pblLongPressEvent);
				} else {
					sendResponseWithH03(requestIndex, this.currentTelegram, response);
				}
			} else {
				// A multilight or spot reports only the button bit, giving "04" when no error flag
				// is set.
				String requestIndex = StringUtils.substring(pblOrderTelegram.getData(), 0, 1);
				core.logDebug(this,
						"confirming telegram with ordernum > " + requestIndex + " with active=no and acknowledge=no");
				sendTelegram(PblStateTelegram.build(currentTelegram.getNr(), currentTelegram.getAddr(),
						requestIndex + response + getErrorHexValue(false, false, true)));
			}
		}
	}

	// -----------------------------------------------------------------------------------

	public void sendResponseWithH03(String requestIndex, IPblOrderTelegram telegram, String response) {
		core.logInfo(this,
				"confirming telegram with ordernum > " + requestIndex + " with active=yes and acknowledge=yes");
		// Active and acknowledged bits without error flags give the suffix "03"; PCX lines are
		// only logged here.
		if (telegram instanceof PblOrderTelegram) {
			sendTelegram(PblStateTelegram.build(telegram.getNr(), telegram.getAddr(),
					requestIndex + response + getErrorHexValue(true, true, false)));
		} else if (telegram instanceof AnnounceLcLine) {
			core.logInfo(this, "Not yet defined for: " + telegram);
		} else {
			core.logError(this, "Unable to send response for telegram: " + telegram);
		}

	}

	// -----------------------------------------------------------------------------------

	public void sendResponseWithH00(String requestIndex, IPblOrderTelegram telegram, String response) {
		core.logInfo(this, "confirming telegram with ordernum > " + requestIndex + " with active=no and acknowledge=no");
		// No bits set gives the suffix "00" unless an error flag is set.
		if (telegram instanceof PblOrderTelegram) {
			sendTelegram(PblStateTelegram.build(telegram.getNr(), telegram.getAddr(),
					requestIndex + response + getErrorHexValue(false, false, false)));
		} else if (telegram instanceof AnnounceLcLine) {
			core.logInfo(this, "Not yet defined for: " + telegram);
		} else {
			core.logError(this, "Unable to send response for telegram: " + telegram);
		}
	}


	public void sendResponseAckWithH01(IPblOrderTelegram telegram) {
		// Sends the current display as the amount, with only the active bit set, giving "01" with
		// no error flags.
		if (telegram instanceof PblOrderTelegram) {
			PblOrderTelegram pblOrderTelegram = (PblOrderTelegram) telegram;
			String response = this.display;
			String requestIndex = StringUtils.substring(pblOrderTelegram.getData(), 0, 1);
			core.logDebug(this,
					"ack telegram with ordernum > " + requestIndex + " with active=yes and acknowledge=no");
			sendTelegram(PblStateTelegram.build(telegram.getNr(), telegram.getAddr(),
					requestIndex + response + getErrorHexValue(true, false, false)));
		} else {

			if (telegram instanceof AnnounceLcLine) {
				core.logInfo(this, "sendResponseAckWithH01: not yet defined for: " + telegram);
			} else {
				core.logError(this, "Unable to send response for telegram: " + telegram);
			}
		}
	}

	public void handleLineResponse(AnnounceLcLine announceLine, String responseAmount, PCXErrorCode errorCode) {

		// The code only changes the log text; each code goes into the same response telegram
		// below.
		if (PCXErrorCode.ABORTED.equals(errorCode) || PCXErrorCode.CANCEL.equals(errorCode)) {
			core.logInfo(this, "send cancel/aborted response for line " + announceLine);
		} else if (PCXErrorCode.BLANK.equals(errorCode)) {
			core.logInfo(this, "send blank response for line " + announceLine);
		} else if (PCXErrorCode.INACTIVE.equals(errorCode)) {
			core.logInfo(this, "send inactive response");
		} else {
			core.logInfo(this, "handle line response for line " + announceLine);
		}
		ResponseLcLine lcLine = new ResponseLcLine();

		lcLine.setAddress(this.addressNumber);
		lcLine.setNr(this.lineNumber);
		// A null amount, as in the inactive reply from handleTelegrams, is sent as an empty
		// display.
		lcLine.setDisplay(responseAmount == null ? "" : responseAmount);
		lcLine.setError(errorCode.toString());

		// A null line, as in the inactive reply, gets an empty id.
		if (announceLine == null) {
			lcLine.setId("");
		} else {
			lcLine.setId(announceLine.getId());

			// add nr2 and address2
			if (announceLine.getNr2() != null && !announceLine.getNr2().isEmpty()) {
				lcLine.setNr2(announceLine.getNr2());
				lcLine.setAddress2(announceLine.getAddr2());
			}
		}

		ResponseLc responseLc = new ResponseLc();
		responseLc.getLines().add(lcLine);

		Response response = new Response();
		response.setLc(responseLc);

		PCXTelegram telegram = new PCXTelegram();
		// A single-line LC response is wrapped in a PCX command telegram addressed by
		// controllerId, e.g. connection id "1".
		telegram.setConnectionId(controllerId + "");
		telegram.setPayload(response);
		telegram.setPcxConnectionType(PCXConnectionType.COMMAND);
		sendTelegram(telegram);
	}

	/**
	 * A changed amount is reported only when none of the five flags is set; otherwise the first
	 * set flag in the order below is returned.
	 */
	private ResponseLcLine.PCXErrorCode getPCXErrorCode(boolean changed) {
		// There is only one aspect per response telegram.
		// The precedence of aspects is as follows:

		// 1. Addressing / INDEX error
		if (isAddressingActive()) {
			return ResponseLcLine.PCXErrorCode.INDEX;
		}

		// 2. General display / buttons
		if (isDisplayOrButtonError()) {
			return ResponseLcLine.PCXErrorCode.DISPLAY;
		}

		// 3. Any bay light
		if (isBayLightError()) {
			return ResponseLcLine.PCXErrorCode.LED;
		}

		// 4. Atypical button press
		if (isButtonPressedOrError()) {
			return ResponseLcLine.PCXErrorCode.UNKNOWN;
		}

		// 5. No configuration / invalid configuration
		if (isNoConfig()) {
			return ResponseLcLine.PCXErrorCode.INVALID;
		}

		// no error
		if(!changed) {
			return ResponseLcLine.PCXErrorCode.OK;
		}
		// 6. Piece amount changed with button
		return ResponseLcLine.PCXErrorCode.CHANGED;
	}

	@Override
	public void onTimeout() {
		// Drops the whole queue and activates nothing, which clears the display and may send the
		// closing H00 for lastTelegram.
		orderTelegrams.clear();
		currentTelegram = null;
		activateCurrentTelegram();
	}

	public void onTimeout(IPblOrderTelegram telegramFromEvent) {

		// Compared by identity: an event scheduled for an earlier telegram is ignored once a
		// different telegram is current.
		if (telegramFromEvent == null || telegramFromEvent != this.currentTelegram) {
			core.logDebug(this, "Received PblTimeOutEvent for not current telegram: " + telegramFromEvent);
			return;
		}

		// Reached only with a non-null current telegram, which isNoAckNoCancel and isAborted
		// dereference.
		if (isNoAckNoCancel())
			return;

		// Confirms only a telegram still in the queue; the queue is emptied first, and the
		// telegram is kept as lastTelegram.
		if (orderTelegrams != null && orderTelegrams.contains(currentTelegram)) {
			orderTelegrams.clear();
			this.lastTelegram = this.currentTelegram;
			handleOrderTelegramResponse();

			// check mode
			if (!isAborted()) {
				if (IPblOrderTelegram.AcknowledgeMode.BUTTON_ONLY_DISPLAY_BLINK.equals(currentTelegram.getAckMode())) {
					startDisplayBlinkTimeOut(currentTelegram.getBlinkTimeout());
					currentTelegram = null;
					return;
				}
			} else
				/* check if ackMode has display blink */
				if (IPblOrderTelegram.AcknowledgeMode.BUTTON_ONLY_RESET_AFTER_X_WITH_FLASH
						.equals(currentTelegram.getAckMode())) {
					startDisplayBlinkTimeOut(currentTelegram.getBlinkTimeout());
					currentTelegram = null;
					return;
				}
			// Any other case activates nothing, clearing the display and sending the closing H00
			// where it applies.
			currentTelegram = null;
			activateCurrentTelegram();
		}
	}

	private boolean isNoAckNoCancel() {

		// True while the press is shorter than cancelAfter under NO_ACK_RESET_AFTER_X; the timeout
		// then does nothing.
		if (this.getMillisPressed() < currentTelegram.getCancelAfter() && IPblOrderTelegram.AcknowledgeMode.NO_ACK_RESET_AFTER_X.equals(currentTelegram.getAckMode())) {
			return true;
		}
		return false;

	}

	

	private boolean isAborted() {
		// Example: cancelAfter 2000 and millisPressed 2500 under BUTTON_ONLY_RESET_AFTER_X is an
		// abort, but the same press under a plain button mode is not.
		if (this.getMillisPressed() < currentTelegram.getCancelAfter()) {
			return false;
		}
		
		switch (this.currentTelegram.getAckMode()) {
		case NO_ACK_RESET_AFTER_X:
		case BUTTON_ONLY_RESET_AFTER_X:
		case BUTTON_ONLY_RESET_AFTER_X_WITH_FLASH:
			return true;
		default:
			return false;
		}
	}

	public String getErrorHexValue(boolean activeErr, boolean acknowledgedErr, boolean buttonPressedErr) {
		// The byte is built as bit 0 active, 1 acknowledged, 2 button pressed, 3 to 7 the stored
		// error flags; H01 with addressing active gives bits 0 and 3, "09".
		StringBuilder sb = new StringBuilder();

		boolean[] status = new boolean[8];
		status[0] = activeErr;
		status[1] = acknowledgedErr;
		status[2] = buttonPressedErr;
		status[3] = this.isAddressingActive();
		status[4] = this.isDisplayOrButtonError();
		status[5] = this.isButtonPressedOrError();
		status[6] = this.isBayLightError();
		status[7] = this.isNoConfig();
		sb.append(insertBitsIntoHex(status, 1));
		return sb.toString();
	}

	public static String insertBitsIntoHex(boolean[] bits, int length) {
		// Bit i is set when bits[i] is true; e.g. {true,false,true} gives 5.
		int value = 0;

		for (int i = 0; i < bits.length; i++) {
			value = (bits[i]) ? value | (1 << i) : value;
		}

		// Pads with zeros to two hex digits per byte in upper case; a wider value is not cut, so
		// it gives more digits.
		return String.format("%0" + (length * 2) + "X", value);
	}

	public void handleTelegrams(List<IPblOrderTelegram> telegrams) {
		
		// An inactive gadget queues nothing; only a PCX controller gets an INACTIVE reply, without
		// a line id.
		if(!isActive()) {
			if (this.controller instanceof PCXPBLController) {
				handleLineResponse(null, null, PCXErrorCode.INACTIVE);
			}
			return;
		}

		// handle CANCEL response for current telegram
		if (this.currentTelegram != null && this.currentTelegram instanceof AnnounceLcLine) {
			AnnounceLcLine announceLine = (AnnounceLcLine) this.currentTelegram;
			handleLineResponse(announceLine, announceLine.getDisplay(), PCXErrorCode.CANCEL);
		}

		// clear all previous requested telegrams
		if (this.currentTelegram != null && !this.currentTelegram.getCorrectionMode()
				.equals(IPblOrderTelegram.CorrectionMode.REQUEST_TOOGLE)) {
			this.orderTelegrams.clear();
			this.currentTelegram = null;
		}

		/* add all requested telegrams */
		for (IPblOrderTelegram telegram : telegrams) {

			core.logInfo(this, "handle telegram: " + telegram);

			// A duplicate stops the whole batch with return, so telegrams after it are dropped
			// while earlier ones stay queued.
			if (this.orderTelegrams.contains(telegram)) {
				core.logDebug(this,
						"handle telegram: " + telegram + " failed. Telegram is already in queue of PblGadget");
				return;
			}

			orderTelegrams.add(telegram);

			PblOrderTelegram pblOrderTelegram = null;

			/* parse raw data to menaningful values */
			if (telegram instanceof PblOrderTelegram) {
				pblOrderTelegram = (PblOrderTelegram) telegram;
				String data = pblOrderTelegram.getData();
				// Three data characters are parsed as multilight data, any other length as pick
				// face data.
				if (data.length() == 3) {
					core.logDebug(this, "Message received with data length 3 - seems to be an Multilight");
					pblOrderTelegram.parseMultiLightData();
				} else {
					pblOrderTelegram.parsePickFaceData();
				}
			}

			// Only the first telegram becomes current when none is; queuing does not update the
			// display or send acks, which activateCurrentTelegram does.
			if (currentTelegram == null) {
				currentTelegram = telegram;
			}
		}
	}

	/**
	 * handles all lines in case of blank telegram
	 */
	public void handleBlankMessage() {

		/* handle all blank lines for PCX protocol */
		if (this.currentTelegram != null && this.currentTelegram instanceof AnnounceLcLine) {
			AnnounceLcLine announceLine = (AnnounceLcLine) this.currentTelegram;
			handleLineResponse(announceLine, announceLine.getDisplay(), PCXErrorCode.BLANK);

		}

		// clear the gadget
		orderTelegrams.clear();
		currentTelegram = null;

		// the display should be cleared
		activateCurrentTelegram();

		// The links are copied and cleared before recursing, so mutual links end: A calls B, B
		// calls A, and A now has no links left.
		List<PblGadget> linked = new ArrayList<>(linkedGadgets);
		this.clearLinkedGadgets();

		for (PblGadget other : linked) {
			other.handleBlankMessage();
		}

	}

	public void activateCurrentTelegram() {

		// Every activation stops a blink started by startDisplayBlinkTimeOut.
		this.setDisplayBlink(false);

		/*
		 * confirm an ordernumber if the list is empty or currentTelegram is null
		 */
		if (currentTelegram == null) {
			// The closing H00 is sent only for an ASCII order and only with activeOrderAck;
			// lastTelegram is cleared either way, so it is sent at most once.
			if (lastTelegram instanceof PblOrderTelegram) {
				if (activeOrderAck) {
					String response = "";
					if (!isMultilight()) {
						response = this.display;
					} else {
						response = StringUtils.repeat(" ", 3);
					}
					PblOrderTelegram pblOrderTelegram = (PblOrderTelegram) lastTelegram;
					String requestIndex = StringUtils.substring(pblOrderTelegram.getData(), 0, 1);
					this.sendResponseWithH00(requestIndex, lastTelegram, response);
				}
				lastTelegram = null;
			}
			display = "";
		} else {
			String response = "";

			// calculate the response
			if (this.isPickFace()) {
				if (currentTelegram instanceof PblOrderTelegram) {
					PblOrderTelegram pblOrderTelegram = (PblOrderTelegram) currentTelegram;
					response = StringUtils.substring(pblOrderTelegram.getData(), 1, 4);
				} else {
					if (currentTelegram instanceof AnnounceLcLine) {
						AnnounceLcLine line = (AnnounceLcLine) currentTelegram;
						response = line.getShow();
					}
				}
			} else {
				response = StringUtils.repeat(" ", 3);
			}

			this.display = response;
			IPblOrderTelegram.AcknowledgeMode ackMode = currentTelegram.getAckMode();
			int ackTimeout = currentTelegram.getAckTimeout();

			// Multilight -> get buttons mode
			if (currentTelegram instanceof AnnounceLcLine) {
				AnnounceLcLine line = (AnnounceLcLine) currentTelegram;
				// A multilight PCX line with a second button takes that button's ack mode and
				// timeout instead of the line's defaults.
				if (this.isMultilight() && line.getButton2() != null) {
					ackMode = line.getAckMode(line.getButton2());
					ackTimeout = line.getAckTimeout(line.getButton2());
				}
			}

			if (activeOrderAck) {
				sendResponseAckWithH01(currentTelegram);
			}

			// No timeout is scheduled; only a host telegram such as a new batch or a blank message
			// ends the order.
			if (IPblOrderTelegram.AcknowledgeMode.NO_ACK.equals(ackMode)
					|| IPblOrderTelegram.AcknowledgeMode.NO_ACK_RESET_AFTER_X.equals(ackMode)) {
				core.logInfo(this, "NO_ACKNOWLEDGE Mode > Order can only be canceled by the Host system");
			} else if (IPblOrderTelegram.AcknowledgeMode.AUTO.equals(ackMode)
					|| IPblOrderTelegram.AcknowledgeMode.AUTO_WITH_BUTTON.equals(ackMode)) {

				// Each gadget in the group, this one included, gets its own timeout event for the
				// current telegram after ackTimeout.
				for (PblGadget linkedGadget : getLinkedGadgets()) {
					linkedGadget.startPblGadgetTimeOut(ackTimeout);
				}
			} else {
				// Plain button modes confirm automatically only in automatic mode, each gadget
				// using its own responseTimeout.
				if (!responseModeManual) {
					// automatic return on all linked gadgets
					for (PblGadget linkedGadget : getLinkedGadgets()) {
						linkedGadget.startPblGadgetTimeOut(linkedGadget.getResponseTimeout());
					}
				}
			}
		}
	}

	// ------------------------------------------------------------------

	public void setPreviousOrderActive() {
		// Steps back cyclically: with three queued telegrams and the current at index 0 the last
		// one becomes current; nothing changes if the current one is not queued.
		if (currentTelegram != null) {
			if (orderTelegrams != null && !orderTelegrams.isEmpty()) {
				int index = orderTelegrams.indexOf(currentTelegram);
				if (index != -1) {
					if (index == 0) {
						currentTelegram = orderTelegrams.get(orderTelegrams.size() - 1);
					} else {
						currentTelegram = orderTelegrams.get(index - 1);
					}
					activateCurrentTelegram();
				}
			}
		}
	}

	// ------------------------------------------------------------------

	public void setNextOrderActive() {
		// Steps forward cyclically: the last queued telegram is followed by the first.
		if (currentTelegram != null) {
			if (orderTelegrams != null && !orderTelegrams.isEmpty()) {
				int index = orderTelegrams.indexOf(currentTelegram);
				if (index != -1) {
					if (index == orderTelegrams.size() - 1) {
						currentTelegram = orderTelegrams.get(0);
					} else {
						currentTelegram = orderTelegrams.get(index + 1);
					}
					activateCurrentTelegram();
				}
			}
		}
	}

	// ------------------------------------------------------------------

	public void startPblGadgetTimeOut(long time) {
		// The event records the telegram current now, so onTimeout(telegram) ignores it if another
		// telegram became current meanwhile.
		PblGadgetTimeOutEvent event = new PblGadgetTimeOutEvent();
		event.setTime(core.now() + time);
		event.setPblGadget(PblGadget.this);
		event.setTelegram(getCurrentTelegram());
		core.addEvent(event);
	}

	// ------------------------------------------------------------------

	public void startDisplayBlinkTimeOut(long time) {

		// Blinking starts at once; with a time of 0 or less no timeout is scheduled, and the blink
		// lasts until the next activation.
		this.setDisplayBlink(true);
		
		if (time > 0) {
			TimeOutEvent event = new TimeOutEvent(core.now() + time, this);
			core.addEvent(event);
		}
	}

	// ------------------------------------------------------------------

	public void onAutomaticOn() {
		responseModeManual = false;
	}

	// ------------------------------------------------------------------

	public void onAutomaticOff() {
		responseModeManual = true;
	}

	// ------------------------------------------------------------------

	public String getUniqueId() {
		// Default numbers give "1_1".
		String line = String.valueOf(lineNumber);
		String address = String.valueOf(addressNumber);
		return line + "_" + address;
	}

	// ------------------------------------------------------------------

	@Override
	public Color getBackgroundColor() {
		// Inactive comes first; otherwise a busy or empty queue, combined with manual or automatic
		// mode, picks one of four colours.
		if (! active) {
			return core.entityInterruptColor;
		}
		
		if (orderTelegrams != null && !orderTelegrams.isEmpty()) {
			return responseModeManual ? core.entityOccupiedColor1 : core.entityOccupiedColor2;
		} else {
			return responseModeManual ? core.entityBusyColor : core.entityIdleColor;
		}
	}

	// ------------------------------------------------------------------

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		// Viewport Rechteck
		getViewportPolygon(viewport, xpointsi, ypointsi);

		// Hintergrund zeichnen
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		// draw outline
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		// The label is drawn only when the viewport shows details.
		if (viewport.showDetails(core)) {
			g.drawString(getStringToDraw(), xpointsi[0] + 4, ypointsi[0] + 14);
		}
	}

	protected String getStringToDraw() {
		String stringToDraw;
		// Example: "1_1" with an empty display, "1_1:012" while showing 012.
		if (getDisplay() == null || getDisplay().isEmpty()) {
			stringToDraw = getLineNumber() + "_" + getAddressNumber();
		} else {
			stringToDraw = getLineNumber() + "_" + getAddressNumber() + ":" + getDisplay();
		}
		return stringToDraw;
	}

	// -----------------------------------------------------------------------------------

	@Override
	public String getToolTip() {
		return super.getToolTip() + "<br>controller=" + getController() + "<br>lineNumber=" + this.getLineNumber()
				+ "<br>addressNumer=" + this.getAddressNumber();
	}

	// -----------------------------------------------------------------------------------

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new PblGadgetRuntimeDialog(parent);
	}

	public String getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getAddressNumber() {
		return addressNumber;
	}

	public void setAddressNumber(String addressNumber) {
		this.addressNumber = addressNumber;
	}

	public int getConfirmationDeviation() {
		return confirmationDeviation;
	}

	public void setConfirmationDeviation(int confirmationDeviation) {
		this.confirmationDeviation = confirmationDeviation;
	}

	public int getControllerId() {
		return controllerId;
	}

	public void setControllerId(int controllerId) {
		this.controllerId = controllerId;
	}

	public long getAckTimeout() {
		// Needs a current telegram; it is dereferenced without a check.
		return getCurrentTelegram().getAckTimeout();
	}

	public long getAckTimeout(String ackMode) {
		IPblOrderTelegram telegram = getCurrentTelegram();
		// A PCX line returns the timeout for the given button; an ASCII telegram ignores the
		// argument.
		if (telegram instanceof AnnounceLcLine) {
			AnnounceLcLine line = (AnnounceLcLine) telegram;
			return line.getAckTimeout(ackMode);
		}
		return telegram.getAckTimeout();
	}

	public long getResponseTimeout() {
		return responseTimeout;
	}

	public void setResponseTimeout(long responseTimeout) {
		this.responseTimeout = responseTimeout;
	}

	public boolean isActiveOrderAck() {
		return activeOrderAck;
	}

	public void setActiveOrderAck(boolean isActiveOrderAck) {
		this.activeOrderAck = isActiveOrderAck;
	}

	public String getRackId() {
		return rackId;
	}

	public void setRackId(String rackId) {
		this.rackId = rackId;
	}

	public int getAisle() {
		return aisle;
	}

	public void setAisle(int aisle) {
		this.aisle = aisle;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getSide() {
		return side;
	}

	public void setSide(int side) {
		this.side = side;
	}

	public String getPickLocationName() {
		return pickLocationName;
	}

	public void setPickLocationName(String pickLocationName) {
		this.pickLocationName = pickLocationName;
	}

	public String getWorkplaceName() {
		return workplaceName;
	}

	public void setWorkplaceName(String workplaceName) {
		this.workplaceName = workplaceName;
	}

	public String getLastMessageId() {
		return lastMessageId;
	}

	public void setLastMessageId(String lastMessageId) {
		this.lastMessageId = lastMessageId;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String show) {
		this.display = show;
	}

	public List<IPblOrderTelegram> getOrderTelegrams() {
		return orderTelegrams;
	}

	/**
	 * Stores the given list itself, so later queue changes act on the caller's list until the next
	 * reset.
	 */
	public void setOrderTelegrams(List<IPblOrderTelegram> orderTelegrams) {
		this.orderTelegrams = orderTelegrams;
	}

	public boolean isResponseModeManual() {
		return responseModeManual;
	}

	public void setResponseModeManual(boolean responseModeManual) {
		this.responseModeManual = responseModeManual;
	}

	public IPblController getController() {
		return controller;
	}

	public void setController(IPblController controller) {
		this.controller = controller;
	}

	public String getConfiguration() {
		return configuration;
	}

	public void setConfiguration(String configuration) {
		this.configuration = configuration;

	}

	@Deprecated
	public void setPickFace(boolean pickFace) {
		this.pickFace = pickFace;
	}

	public PblGadgetType getGadgetType() {
		// A stored null counts as PBL; text matching no type, in any case, throws
		// IllegalArgumentException.
		return valueOfIgnoreCase(PblGadgetType.class, gadgetType == null ? PblGadgetType.PBL.toString() : gadgetType);
	}

	/**
	 * removes all linked gadgets
	 */
	public void clearLinkedGadgets() {
		// A new set is assigned, so sets returned earlier by getLinkedGadgets keep their members.
		this.linkedGadgets = new HashSet<PblGadget>();
	}

	public void setGadgetType(PblGadgetType gadgetType) {
		this.gadgetType = gadgetType.toString();
	}

	public boolean isPickFace() {
		return PblGadgetType.PBL.equals(getGadgetType());
	}

	public boolean isMultilight() {
		return PblGadgetType.ML.equals(getGadgetType());
	}

	public String getOrderIndex() {
		return orderIndex;
	}

	public void setOrderIndex(String orderIndex) {
		this.orderIndex = orderIndex;
	}

	public String getConfirmedAmount() {
		return confirmedAmount;
	}

	public void setConfirmedAmount(String confirmedAmount) {
		this.confirmedAmount = confirmedAmount;
	}

	public boolean isChangable() {
		return changable;
	}

	public void setChangable(boolean changable) {
		this.changable = changable;
	}

	public boolean isLongPress() {
		return longPress;
	}

	public void setLongPress(boolean longPress) {
		this.longPress = longPress;
	}

	public boolean isAddressingActive() {
		return addressingActive;
	}

	public void setAddressingActive(boolean addressingActive) {
		this.addressingActive = addressingActive;
	}

	public boolean isDisplayOrButtonError() {
		return displayOrButtonError;
	}

	public void setDisplayOrButtonError(boolean displayOrButtonError) {
		this.displayOrButtonError = displayOrButtonError;
	}

	public boolean isButtonPressedOrError() {
		return buttonPressedOrError;
	}

	public void setButtonPressedOrError(boolean buttonPressedOrError) {
		this.buttonPressedOrError = buttonPressedOrError;
	}

	public boolean isBayLightError() {
		return bayLightError;
	}

	public void setBayLightError(boolean bayLightError) {
		this.bayLightError = bayLightError;
	}

	public boolean isNoConfig() {
		return noConfig;
	}

	public void setNoConfig(boolean noConfig) {
		this.noConfig = noConfig;
	}

	public boolean isDisplayBlink() {
		return displayBlink;
	}

	public void setDisplayBlink(boolean displayBlink) {
		this.displayBlink = displayBlink;
	}

	public IPblOrderTelegram getCurrentTelegram() {
		return currentTelegram;
	}

	public long getMillisPressed() {
		return millisPressed;
	}

	public void setMillisPressed(long millisPressed) {
		this.millisPressed = millisPressed;
	}

	public void resetErrors() {
		// Clears longPress and the five flags; blink state and millisPressed keep their values.
		setLongPress(false);
		setAddressingActive(false);
		setDisplayOrButtonError(false);
		setButtonPressedOrError(false);
		setBayLightError(false);
		setNoConfig(false);
	}

	public static <T extends Enum<T>> T valueOfIgnoreCase(Class<T> enumeration, String name) {
		// Compares with toString rather than name, ignoring case, so "ml" finds the constant whose
		// text is "ML".
		for (T enumValue : enumeration.getEnumConstants()) {
			if (enumValue.toString().equalsIgnoreCase(name)) {
				return enumValue;
			}
		}
		throw new IllegalArgumentException(
				String.format("There is no value with name '%s' in Enum %s", name, enumeration.getName()));
	}

	public void addGadget(PblGadget gadget) {
		// Links only one way; the other gadget does not learn of this one, and a set ignores a
		// second add.
		this.linkedGadgets.add(gadget);
	}

	public void removeGadget(PblGadget gadget) {
		this.linkedGadgets.remove(gadget);
	}

	public Set<PblGadget> getLinkedGadgets() {
		// Returns a new set holding this gadget and its links, so changes to it do not alter the
		// stored links.
		Set<PblGadget> retVal = new HashSet<>();
		retVal.add(this);
		retVal.addAll(linkedGadgets);
		return retVal;
	}

	public boolean isAutoActive() {
		return autoActive;
	}

	public void setAutoActive(boolean autoActive) {
		this.autoActive = autoActive;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	public void switchActive() {
		active = !active;
	}

	/**
	 * Returns true.
	 */
	@Override
	public boolean hasWmsProperties() {
		return true;
	}
}
