/*
 * Simulates a shipping-label printer on a conveyor. It listens on a TCP port for print data,
 * queues each received chunk as a PrinterMessage, and writes it as a shipping-label tag onto the
 * bin in front of it. onReset creates the single-thread executor, the synchronized message list
 * and the IDLE state. onEnterRuntimeMode then opens the server socket and starts the listener on
 * that executor, and onExitRuntimeMode closes the sockets and shuts the executor down. The
 * listener thread calls onTelegram, which stores the message and triggers the entity. onTrigger
 * and onTopicTimeout move the printer from IDLE through WAIT_FOR_PRINT_DATA and PRINT back to IDLE
 * using two timer topics. setState reports the operation state of every labeller sharing a TT31
 * area in one telegram.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.BinShippingLabelApplicatorRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.TimeOutEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.PrinterMessage;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.ngkp.TT31;

import java.awt.Color;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JFrame;

import org.apache.commons.lang3.EnumUtils;
import org.apache.tools.ant.taskdefs.condition.Socket;

public class BinShippingLabelApplicator extends BinScanner {
	private static final long serialVersionUID = 1L;
	/**
	 * Topics of the two TimeOutEvents this entity schedules; onTopicTimeout dispatches on them.
	 */
	protected static final String TOPIC_WAITFORPRINTDATA = "waitForPrintData";
	protected static final String TOPIC_PRINT = "print";

	/**
	 * The property editor limits this to 1..3; bins without this flag set pass straight through
	 * without waiting for print data.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("the TT13 special handling flag number - 1, 2 or 3 - which is controls printing at this labeller")
	protected int specialHandlingFlag;

	/**
	 * Added to the current time when a flagged bin arrives; if no print data has been used by
	 * then, the whole function point group is put into error.
	 */
	@PropertyTooltip("timeout (millis) how long the labeller will wait for print data for a bin")
	protected int waitForPrintData;

	@PropertyTooltip("duration (millis): how long printing and applying the label takes")
	protected int printDuration;

	/**
	 * Bound by the ServerSocket in onEnterRuntimeMode; port 0 makes Java pick a free ephemeral
	 * port.
	 */
	@AntSimSocConfig
	@PropertyTooltip("the TCP port number which the labeller listens on for print data")
	protected int printerPort;

	/**
	 * Labellers with the same positive area share one TT31, each writing its state into its own
	 * tt31Byte.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("TT31 area number for reporting labeller status (0 disables this)")
	protected int tt31Area;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("byte number in TT31 for reporting this labeller status")
	protected int tt31Byte;

	/**
	 * The numeric values are what gets written into the labeller's TT31 byte.
	 */
	public enum PrinterOperationState {
		MAINTENANCE(2), ACTIVE(1), INACTIVE(0);

		private final int value;

		PrinterOperationState(final int newValue) {
			value = newValue;
		}

		public int getValue() {
			return value;
		}
	}

	public enum PrinterState {
		IDLE, WAIT_FOR_PRINT_DATA, PRINT
	}
	
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@PropertyTooltip("list of strategies to determine label position based on item orientation.<br>"
			+ "If nothing is configured, labels are applied to the front side.")
	protected List<LabelOrientationStrategy> labelPositionStrategies = new ArrayList<>();


	/**
	 * Synchronized because the listener thread adds messages while the simulation thread reads and
	 * clears them.
	 */
	@RuntimeState
	protected transient List<PrinterMessage> printerTelegram;
	@RuntimeState
	protected transient PrinterOperationState operationState;
	@RuntimeState
	protected transient PrinterState state;

	protected transient ExecutorService threadPool;
	protected transient ServerSocket serverSocket;
	protected transient Socket socket;
	/**
	 * Volatile because the listener thread sets it and onExitRuntimeMode closes it from another
	 * thread.
	 */
	private transient volatile java.net.Socket clientSocket;
	/**
	 * Counts wait timers scheduled but not yet expired; timers are never cancelled, so only the
	 * last outstanding one may raise an error. For example, bin A arms a timer at 0 and is
	 * printed, then bin B arms one at 500 with a wait of 1000: A's expiry at 1000 drops the count
	 * from 2 to 1 and is ignored.
	 */
	private transient int pendingWaitTimers;

	@Override
	public void onLoad() {
		super.onLoad();

		// The list is serialized only when non-empty, so a loaded entity can come back with null
		// here.
		if (labelPositionStrategies == null) {
			labelPositionStrategies = new ArrayList<>();
		}
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();

		setIntegerProperty("specialHandlingFlag", specialHandlingFlag, 1, 3, "Label Applicator");
		setIntegerProperty("waitForPrintData", waitForPrintData, 0, "Label Applicator");
		setIntegerProperty("printDuration", printDuration, 0, "Label Applicator");
		setIntegerProperty("printerPort", printerPort, 0, "Label Applicator");
		setIntegerProperty("tt31Area", tt31Area, 0, "Label Applicator");
		setIntegerProperty("tt31Byte", tt31Byte, 0, "Label Applicator");

		setListProperty("labelPositionStrategies", labelPositionStrategies, "Label Applicator", createPojoListProperty(LabelOrientationStrategy.class));
	}

	@Override
	public void onPropertiesChanged() {
		// Own fields are read before super.onPropertiesChanged so the base class sees the new
		// values.
		specialHandlingFlag = getIntegerProperty("specialHandlingFlag");
		waitForPrintData = getIntegerProperty("waitForPrintData");
		printDuration = getIntegerProperty("printDuration");
		printerPort = getIntegerProperty("printerPort");
		tt31Area = getIntegerProperty("tt31Area");
		tt31Byte = getIntegerProperty("tt31Byte");

		labelPositionStrategies = getListProperty("labelPositionStrategies", LabelOrientationStrategy.class);

		super.onPropertiesChanged();
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new BinShippingLabelApplicatorRuntimeDialog(parent);
	}

	@Override
	public void onReset() {
		// A new executor is needed on each reset because onExitRuntimeMode shuts the previous one
		// down, and a shut-down executor cannot run new tasks.
		threadPool = Executors.newSingleThreadExecutor();
		operationState = PrinterOperationState.ACTIVE;
		printerTelegram = Collections.synchronizedList(new ArrayList<PrinterMessage>());
		state = PrinterState.IDLE;
		pendingWaitTimers = 0;

		super.onReset();
	}

	@Override
	public void onEnterRuntimeMode() {
		core.logDebug(this, getId() + ": creating and listening on port: " + printerPort);

		try {
			// If binding fails, for example because the port is in use, the error is only logged
			// and no listener runs, so no print data ever arrives.
			serverSocket = new ServerSocket(printerPort);
			threadPool.execute(new PrinterMessageListener());
		} catch (IOException e) {
			core.logDebug(this, getId() + " cannot create serversocket because of: " + e);
			e.printStackTrace();
		}

		super.onEnterRuntimeMode();
	}

	@Override
	public void onExitRuntimeMode() {
		try {
			// Closing the server socket makes a blocked accept() throw, after which the listener
			// loop sees isClosed() and ends.
			if (serverSocket != null && serverSocket.isBound())
				serverSocket.close();
			// Closing the connected client makes a blocked read() in the listener throw.
			if (clientSocket != null)
				clientSocket.close();
		} catch (IOException e) {
			core.logDebug(this, getId() + ": cannot close serversocket because of: " + e);
			e.printStackTrace();
		}

		// shutdown() does not interrupt the listener; it stops only because its sockets were
		// closed above.
		threadPool.shutdown();

		super.onExitRuntimeMode();
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {

		// draw the shape of the entity
		drawPolygon(g, viewport);

		if (viewport.showDetails(core)) {
			g.setColor(getTextColor());
			
			// draw the entity identifier
			drawRotatedString(g, getId(), 0, 4, 14);

			// write the direction text
			String dirInfo = getFormattedDirection();
			drawRotatedString(g, dirInfo, 3, 4, -5);
		}

	}

	@Override
	public Color getBackgroundColor() {
		// Priority is error first, then printing, then the operation state.
		if (isError()) {
			return core.entityErrorColor;
		}
		if (state==PrinterState.PRINT) {
			return Color.BLUE;
		} else if (operationState==PrinterOperationState.ACTIVE) {
			return Color.GREEN;
		} else if (operationState==PrinterOperationState.INACTIVE) {
			return Color.GRAY;
		} else if (operationState==PrinterOperationState.MAINTENANCE) {
			return Color.YELLOW;
		}
		return core.getEntityIdleColor();
	}

	@Override
	public void onTrigger(Entity from) {
		Bin bin = null;
		// Triggers from any other kind of entity are ignored.
		if ((from instanceof BinShippingLabelApplicator)) {
			if(!inTransfer() && hasItem()) {
				bin = (Bin) getFirstItem();
						
				// A non-active printer lets every bin through without printing.
				if (operationState==PrinterOperationState.ACTIVE) {
					if (state==PrinterState.IDLE) {
						if (bin.isSpecialHandlingFlag(specialHandlingFlag)) {
							// start a wait timer
							core.logDebug(this, "starting waitForPrintData to : "+waitForPrintData);
							// Scheduled at now + waitForPrintData; the state change means later
							// triggers look for a queued message instead of arming another timer.
							TimeOutEvent event = new TimeOutEvent(core.getTime() + waitForPrintData, this);
							event.setTopic(TOPIC_WAITFORPRINTDATA);
							core.addEvent(event);
							pendingWaitTimers++;
							state = PrinterState.WAIT_FOR_PRINT_DATA;
						} else {
							core.logDebug(this, "no specialhandling requested for > " + bin.getId());
							releaseBin(bin);
						}
					}
					else if(state==PrinterState.WAIT_FOR_PRINT_DATA) {
						// Only the first queued message is used, and the queue is cleared
						// afterwards, so extra messages received before this trigger are dropped.
						PrinterMessage msg = getTelegram();
						if (msg!=null) {
							// print the barcode onto the packet
							String bc = msg.getBarcode();
							boolean success = applyBarcode(bin, bc);
							if (success) {
								TimeOutEvent event = new TimeOutEvent();
								event.setEntity(this);
								event.setTopic(TOPIC_PRINT);
								event.setTime(core.now() + printDuration);
								core.addEvent(event);

								state = PrinterState.PRINT;

							} else {
								// unable to print the label, do not release the bin
								core.logError(this, "printing failed...what to do...");
								// The bin is kept and the state stays WAIT_FOR_PRINT_DATA; an
								// unknown label position is one way to get here.
								setFPToError();
							}
							clearTelegrams();
						} else {
							// The state stays WAIT_FOR_PRINT_DATA, so the next trigger checks
							// again, and the wait timer raises the error if nothing comes.
							core.logWarn(this, "no printer message from host received");
						}
					}
				} else {
					// printer is not active, release the bin
					core.logDebug(this, "Printer is not active > " + operationState.toString());
					releaseBin(bin);
				}
			}
			else if(getTelegram() != null) {
				//label arrived but nothing in front of the printer
				core.logError(this, "found a telegram. Setting FP to error");
				setFPToError();
				clearTelegrams();
				
			}
		}
	}

	private void setFPToError() {
		// Every conveyor in the function point group is marked in error, not only this one.
		for(AbstractConveyor conv: getFunctionPointGroup()) {
			conv.setError(true);
		}
	}

	/**
	 * Picks the strategy with the lowest evaluate() result; ties keep the earlier strategy because
	 * the comparison is strict. Returns null if the configured name matches no LabelPosition
	 * constant.
	 */
	private LabelPosition getLabelPosition(Bin bin) {
		if (labelPositionStrategies==null || labelPositionStrategies.isEmpty()) {
			return LabelPosition.Front;
		}
		
		// the strategy with the lowest evaluation wins
		LabelOrientationStrategy best = null;
		for (LabelOrientationStrategy o : labelPositionStrategies) {
			int evaluation = o.evaluate(bin);
			if (evaluation==0) {
				EnumUtils.getEnum(LabelPosition.class, o.getLabelPosition());
				
			}
			
			if (best==null || evaluation<best.evaluate(bin)) {
				best = o;
			}
		}
		
		return best==null ? LabelPosition.Front : EnumUtils.getEnum(LabelPosition.class, best.getLabelPosition());
	}
	
	private boolean applyBarcode(Bin bin, String bc) {
		// The barcode is stored as a tag named "shippingLabel" plus the position name, for example
		// "shippingLabelTop"; a null position makes the caller treat printing as failed.
		LabelPosition position = getLabelPosition(bin);
		if(position!=null) {
			core.logDebug(this, "Printing " + bc+ " to front.");
			bin.setTag("shippingLabel"+position.name(), bc);
			return true;
		}
			
		return false;
	}
	
	private void releaseBin(Bin bin) {
		// let the bin leave the labeller
		state = PrinterState.IDLE;
		if (hasItem())
			super.onTrigger(this); // let the superclass move the bin out of the labeller
	}

	@Override
	public void onTopicTimeout(String topic) {
		// When printDuration is over, the bin is released; if it is already moving or gone,
		// nothing happens and the state stays PRINT.
		if (topic.equals(TOPIC_PRINT)) {
			core.logDebug(this, "print duration over.");
			if(!inTransfer() && hasItem()) {
				Bin bin = (Bin) getFirstItem();
				releaseBin(bin);
			}
		} else if (topic.equals(TOPIC_WAITFORPRINTDATA)) {
			// the timer for waiting for print data has expired
			core.logDebug(this, "waiting timer expired.");
			// Decremented on every expiry, so the count stays correct even when the expiry is
			// ignored.
			pendingWaitTimers--;
			if(state==PrinterState.PRINT || pendingWaitTimers > 0) {
				// printing already started, or a newer wait timer belongs to the current bin,
				// ignore the expired wait timer
			}
			else if(!inTransfer() && hasItem()) {
				setFPToError();
			}
		}
	}

	public PrinterOperationState getState() {
		return operationState;
	}

	/**
	 * Each change is reported immediately through TT31.
	 */
	public void setState(PrinterOperationState state) {
		this.operationState = state;
		sendModeChange();
	}
	
	public int getStateValue() {
		return operationState.getValue();
	}
	private void sendModeChange() {
		// send TT31 to notify that the mode of a labeller has changed

		// this can be configured with the bytenumber in which the state information is stored.
		// Every labeller has a value between 0 and 2 - 0 if inactive, 1 if active and 2 if in maintenance

		if (tt31Area>0) {
			// The TT31 is only built when an area is configured and a controller is present;
			// otherwise the change is logged as an error.
			if (controller != null) {
				TT31 tt31 = new TT31();
				tt31.setTelegramType(tt31.getTelegramType());
				tt31.setProducerID(controller.getSenderId());
				tt31.setArea(tt31Area);

				// Each labeller of the controller in the same area writes one byte; for example,
				// two labellers in area 5 with bytes 0 and 1, ACTIVE and MAINTENANCE, give bytes 1
				// and 2.
				controller.getEntities().stream()
				.filter(BinShippingLabelApplicator.class::isInstance)
				.map(BinShippingLabelApplicator.class::cast)
				.filter(la -> la.getTt31Area() == tt31Area).forEach(la -> tt31.setInt(la.getStateValue(), la.getTt31Byte(), 1));

				controller.sendTelegram(tt31, this);
			} else {
				core.logError(this, "unable to send tt31 - no controller found");
			}
		}
	}

	@Override
	public void onTelegram(Telegram telegram) {
		storeTelegram(telegram);
		triggerEntity();
	}

	private void storeTelegram(Telegram telegram) {
		// Assumes every telegram routed here is a PrinterMessage; any other type throws a
		// ClassCastException.
		PrinterMessage msg = (PrinterMessage) telegram;
		printerTelegram.add(msg);
	}

	private void clearTelegrams() {
		printerTelegram.clear();
	}

	private PrinterMessage getTelegram() {
		if (!printerTelegram.isEmpty()) {
			return printerTelegram.get(0);
		}
		return null;
	}

	// -------------------------- inner class ----------------------------

	class PrinterMessageListener implements Runnable {
		@Override
		public void run() {
			String msg = null;
			try {
				while (!serverSocket.isClosed()) {
					try {
						// accept the next client connection
						java.net.Socket client = serverSocket.accept();
						// Stored so that onExitRuntimeMode can close it and unblock read().
						clientSocket = client;
						core.logDebug(this, "client " + client.getInetAddress() + "/" + client.getPort() + " connected.");
						try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()))) {
							while (true) {
								char[] buffer = new char[200];
								int anzZeichen = in.read(buffer, 0, 200); // blocks until data is received

								if (anzZeichen == -1) // end of stream, client disconnected
								{
									core.logDebug(this, getId() + ": client " + client.getInetAddress() + "/" + client.getPort() + " disconnected.");
									break;
								}
								msg = new String(buffer, 0, anzZeichen);
								core.logDebug(this, "received a msg: " + msg);
								
								// store the telegram
								PrinterMessage printerMessage = PrinterMessage.create();
								printerMessage.setBarcode(msg);
								onTelegram(printerMessage);
							}
						}

					} catch (SocketException e) {
						core.logDebug(this, getId() + ": serversocket lost client." + e);
					}
				}
			} catch (IOException e) {
				core.logDebug(this, " exception when closing socket: " + e);
				e.printStackTrace();
			}

		}
	}

	public int getSpecialHandlingFlag() {
		return specialHandlingFlag;
	}

	public void setSpecialHandlingFlag(int specialHandlingFlag) {
		this.specialHandlingFlag = specialHandlingFlag;
	}

	public int getWaitForPrintData() {
		return waitForPrintData;
	}

	public void setWaitForPrintData(int waitForPrintData) {
		this.waitForPrintData = waitForPrintData;
	}

	public int getPrintDuration() {
		return printDuration;
	}

	public void setPrintDuration(int printDuration) {
		this.printDuration = printDuration;
	}

	public int getPrinterPort() {
		return printerPort;
	}

	public void setPrinterPort(int printerPort) {
		this.printerPort = printerPort;
	}

	public int getTt31Area() {
		return tt31Area;
	}

	public void setTt31Area(int tt31Area) {
		this.tt31Area = tt31Area;
	}

	public int getTt31Byte() {
		return tt31Byte;
	}

	public void setTt31Byte(int tt31Byte) {
		this.tt31Byte = tt31Byte;
	}
}
