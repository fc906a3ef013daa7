/*
 * Simulates a PCX document drop printer that prints documents into passing bins. Besides the
 * guide-based orders of the parent, when idle with an item it looks up MANUAL and then PRINTONLY
 * orders, which do not need guide filling, and starts one of them at once. Two runtime flags
 * record these modes: they color the busy display green, stop responses for PRINTONLY, and are
 * cleared when the order ends.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.events.PCXExecutingOrderEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceJob;

import java.awt.Color;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * This class simulates a PCX DDP-printer.
 */
public class PCXBinDocumentDrop extends AbstractPCXPrinter {
	private static final long serialVersionUID = 1L;

	/**
	 * These runtime flags are not serialized; they are set when an instant order starts and
	 * cleared when it ends.
	 */
	@RuntimeState
	private transient boolean manual = false;
	@RuntimeState
	private transient boolean printOnly = false;

	/**
	 * This printer needs the end-of-file transfer flag and supports document types "001" and "002"
	 * by default.
	 */
	public PCXBinDocumentDrop() {
		needsEndOfFileTransferFlag = true;
		// default DocumentIDs
		supportedDocumentTypes.add("001");
		supportedDocumentTypes.add("002");
	}

	/**
	 * A forced error takes priority over the file names reference.
	 */
	@Override
	protected void setTagsForCurrentBin(Bin bin, PCXBinInsertOrder order, PCXPrintError forcedError) {
		if (forcedError != null) {
			bin.setTag("PCXPrinterError", forcedError.toString());
			bin.setDetailText(forcedError.toString());
		} else if (order instanceof PCXPrintOrder) {
			bin.setTag("DDOReference", ((PCXPrintOrder) order).getFileNames());
			bin.setDetailText("DDOReference");
		}
	}

	@Override
	protected void handleIdlePrinterWithItem() {
		super.handleIdlePrinterWithItem();
		// 'MANUAL' and 'PRINTONLY' orders do not need guide filling
		checkExecuteInstantPrintOrders("MANUAL");
		checkExecuteInstantPrintOrders("PRINTONLY");
	}

	/**
	 * MANUAL and PRINTONLY orders do not need bins to fill the guides, check if there is an order of the given mode
	 * available, and switch to it.
	 */
	private void checkExecuteInstantPrintOrders(String mode) {
		// It only runs when idle. The order is removed from the controller before it starts, so it
		// cannot be picked up twice.
		if (!isExecutingOrder()) {
			PCXPrintOrder order = controller.getPCXPrintOrderByJobMode(nodeName, mode);
			if (order != null) {
				// switch to executing the order
				controller.deletePCXPrintOrder(nodeName, order.getBox());
				PCXExecutingOrderEvent event = startExecutingOrderAndGeneratePCXExecutingOrderEvent(order);
				// Job modes are matched ignoring case, and one order can set both flags.
				for (AnnounceJob job : order.getAnnouncedJobs()) {
					if (job.getMode().equalsIgnoreCase("MANUAL")) {
						manual = true;
					} else if (job.getMode().equalsIgnoreCase("PRINTONLY")) {
						printOnly = true;
					}
				}
				core.addEvent(event);
			}
		}
	}

	@Override
	public Color getBackgroundColor() {
		// While busy, manual and print-only orders show dark green; other orders show the core
		// busy color.
		if (isExecutingOrder() && getBusyIndicator()) {
			if (manual || printOnly) {
				/** Show green color for manual or printonly orders. */
				return new Color(0x01, 0x32, 0x20);
			}
			return core.entityBusyColor;
		}

		if (isDummyModeEnabled()) {
			return core.getEntityGhostColor();
		}

		return super.getBackgroundColor();
	}

	/**
	 * No response is sent in dummy mode or for print-only orders.
	 */
	@Override
	protected boolean shouldHandleResponse() {
		return !isDummyModeEnabled() && !printOnly;
	}

	/**
	 * The flags are cleared before the parent runs, so the finished state no longer shows the
	 * instant mode.
	 */
	@Override
	protected void setPrinterStateToOrderExecuted() {
		manual = false;
		printOnly = false;
		super.setPrinterStateToOrderExecuted();
	}

	public String getFilesystemDirectorySuccess() {
		return filesystemDirectoryArchive;
	}

	public String getFilesystemDirectoryError() {
		return filesystemDirectoryArchive;
	}

	/**
	 * Parses each type as a decimal, so "001" becomes 1. If any entry is not numeric, a warning is
	 * logged and an empty list is returned for all types.
	 */
	public List<Integer> getSupportedDocumentTypesInt() {
		try {
			return super.getSupportedDocumentTypes().stream().map(Integer::valueOf).collect(Collectors.toList());
		} catch (NumberFormatException e) {
			logWarn("could not convert to integer list: " + getSupportedDocumentTypes());
			return Collections.emptyList();
		}
	}
}
