package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.dialogs.HalfOrderVerifierRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceOrderverifierLinesLine;
import com.dalmelix.simulation.telegrams.pcx.content.Query;
import com.dalmelix.simulation.telegrams.pcx.content.QueryOrderverifier;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;

import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Scanner entity that queries the order verifier for the bin at this entity.
 */
@Deprecated
public class HalfOrderVerifier extends PCXBinScanner {

	private static final long serialVersionUID = 1L;

	/**
	 * These fields are transient, and the constructor does not run on deserialization, so
	 * afterwards order is null rather than "".
	 */
	private transient String announcetype;
	private transient ArrayList<AnnounceOrderverifierLinesLine> orderVerifierLines;
	private transient String order;

	public HalfOrderVerifier() {
		this.order = "";
		this.announcetype = null;
	}

	/**
	 * Sends an order verifier query for the scanned bin over the controller, if
	 * one is set.
	 */
	@Override
	public void scan(final Bin bin) {

		final QueryOrderverifier qov = new QueryOrderverifier();
		qov.setFrom(this.getStationName());
		qov.setAt(this.getNodeName());
		final String boxnr = bin.getId();
		// The query always carries an empty order; the order field of this scanner is not used
		// here. The box carries the bin id.
		qov.setOrder("");
		qov.setBox(boxnr);

		final Query query = new Query();
		query.setVerifier(qov);

		// Without a controller no telegram is sent, the move order is kept and super.scan is not
		// called.
		if (this.controller != null) {
			final PCXTelegram pcxTelegram = new PCXTelegram();
			pcxTelegram.setConnectionId(this.getController().getId());
			pcxTelegram.setPcxConnectionType(PCXConnectionType.COMMAND);
			pcxTelegram.setPayload(query);
			sendTelegram(pcxTelegram);
			// The bin's move order is cleared before the base scan runs, not after it.
			bin.setPcxMoveOrder(null);
			super.scan(bin);
		}

	}

	/**
	 * Returns a RuntimeDialog for this entity
	 */
	@Override
	public EntityRuntimeDialog getRuntimeDialog(final JFrame parent) {

		// A null announcetype becomes "notAnnounced", so the dialog never sees null.
		if (this.getAnnouncetype() == null || this.getAnnouncetype().equals("notAnnounced")) {
			this.setAnnouncetype("notAnnounced");
		}
		// Returns null when no station name is set; callers must handle a missing dialog.
		if (this.getStationName() != null) {
			return new HalfOrderVerifierRuntimeDialog(parent, this);
		}
		return null;
	}

	/**
	 * When the bin has moved, the order can be sent to the following entities.
	 */
	public void onMove() {

		// Inputs are cleared first. Then the first item is offered to the default output port, and
		// only then does the trigger run.
		if (!this.currentInputs.isEmpty()) {
			this.currentInputs.clear();
		}

		this.readyForOutput(this.getOutputEntity(this.defaultOutputPort), this.getFirstItem());

		super.onTrigger(this);

	}

	/**
	 * Returns the announcetype for this scanner.
	 * 
	 * @return announcetype
	 */
	public String getAnnouncetype() {
		return this.announcetype;
	}

	/**
	 * Sets the expected announcetype for this ova.
	 * 
	 * @param announce
	 *            announce type
	 */
	public void setAnnouncetype(final String announce) {
		this.announcetype = announce;
	}

	/**
	 * Gets the order for this scanner.
	 * 
	 * @return order
	 */
	public final String getOrder() {
		return this.order;
	}

	/**
	 * Sets the order for this scanner and therefore for the following items.
	 */
	public final void setOrder(final String order) {
		this.order = order;
	}

	public ArrayList<AnnounceOrderverifierLinesLine> getOrderVerifierLines() {
		return orderVerifierLines;
	}

	public void setOrderVerifierLines(final ArrayList<AnnounceOrderverifierLinesLine> orderVerifierLines) {
		this.orderVerifierLines = orderVerifierLines;
	}

}
