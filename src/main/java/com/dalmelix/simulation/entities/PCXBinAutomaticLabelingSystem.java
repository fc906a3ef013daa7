package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.content.LabelName;
import com.dalmelix.simulation.telegrams.pcx.content.Query;
import com.dalmelix.simulation.telegrams.pcx.content.QueryLabeling;
import com.dalmelix.simulation.telegrams.pcx.content.Response;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseAborted;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseBoxtype;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseDisable;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseFlags;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseGhost;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseLabelerror;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseLabeling;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseLabelno;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseLate;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseLost;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseMaininsert;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseOnpaderrror;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseOops;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseReaderror;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseReadlabel;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseReadwrong;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseRena;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseSeqError;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseSheetReadError;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseSkip;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseSleep;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseTest;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseUnknown;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseWrong;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;

import java.util.HashMap;

import org.apache.commons.lang3.NotImplementedException;

/**
 * This class simulates a PCX ALS-printer.
 */
public class PCXBinAutomaticLabelingSystem extends AbstractPCXPrinter {
	/**
	 * Serialization version for this entity.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * NON_DEFAULT leaves the flag out of the JSON while it is false.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("true if it is a central order start ALS")
	protected boolean centralOrderStartAls;

	/**
	 * Registers "010" as a supported document type; other types can still be added later through
	 * the inherited list.
	 */
	public PCXBinAutomaticLabelingSystem() {
		// default DocumentID
		supportedDocumentTypes.add("010");
	}

	/**
	 * The base properties are set up first, then the flag is published under the "PCX Printer"
	 * group so it can be edited.
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		
		setBooleanProperty("centralOrderStartAls", centralOrderStartAls, "PCX Printer");
	}
	
	/**
	 * Base properties are read first, then the edited flag is copied back into the field.
	 */
	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		
		centralOrderStartAls = getBooleanProperty("centralOrderStartAls");
	}

	/**
	 * Tags the bin for the order or error being handled. When a central order start station
	 * renames a bin, the move orders in the controller are moved to the new id in the same step.
	 */
	@Override
	protected void setTagsForCurrentBin(Bin bin, PCXBinInsertOrder order, PCXPrintError forcedError) {
		// In dummy mode no real tags are written; a central station only drops the move order and
		// marks the bin unread.
		if (isDummyModeEnabled()) {
			if (isCentralOrderStartAls()) {
				bin.setPcxMoveOrder(null);
				bin.setBooleanTag("noread", true);
			}
			return;
		}

		// A forced error beats any order, so the bin gets no ALSReference tag in this case.
		if (forcedError != null) {
			bin.setTag("PCXPrinterError", forcedError.toString());
			bin.setDetailText(forcedError.toString());
			if (isCentralOrderStartAls()) {
				bin.setPcxMoveOrder(null);
				// In central mode the bin's own id is stored as the wrong read, and its move order
				// is cleared.
				bin.setStringTag("wrongread", bin.getId());
			}

		} else {
			if (order instanceof PCXBinLabelOrder) {
				// A skipped order keeps the bin's current id, so its move orders stay as they are.
				if (isCentralOrderStartAls() && !((PCXBinLabelOrder) order).isSkip()) {
					// Update move orders now pointing to the previous bin id.
					String oldId = bin.getId();
					String newId = order.getBarcode();

					// The rename and the controller update go together: without the update, move
					// orders would still point to the old id.
					bin.setId(newId);
					controller.updateBinIdForMoveOrders(oldId, newId);
				}
				bin.setTag("ALSReference", ((PCXBinLabelOrder) order).getLayout());
				bin.setDetailText("ALSReference");
			}
		}
	}

	/**
	 * Central stations send no query and go straight to idle handling with the item. Other
	 * stations send a labeling query for the bin and arm a retrigger timeout in case no answer
	 * comes.
	 */
	@Override
	public void handleOnQuery(Bin bin) {
		if (isCentralOrderStartAls()) {
			core.logDebug(this, "process onQuery for central order start ALS - temporary bin id: " + bin);
			super.handleIdlePrinterWithItem();
			return;
		}

		core.logInfo(this, "handle label query for bin " + bin);

		QueryLabeling queryLabeling = new QueryLabeling();
		queryLabeling.setBox(bin.getId());
		queryLabeling.setFrom(getId());
		queryLabeling.setOrder("labelingOrder");

		Query query = new Query();
		query.setLabeling(queryLabeling);

		// Queries go out on the COMMAND connection under this printer's pcxId.
		PCXTelegram telegram = new PCXTelegram(pcxId, PCXConnectionType.COMMAND, query);
		sendTelegram(telegram);

		// The timeout is set after the send and carries the bin along.
		startRealtimeTimeout(queryTimeout, RETRIGGER, bin);
	}

	/**
	 * Builds and sends the labeling response. The order must not be null, because its box and
	 * order fields are always read.
	 */
	@Override
	public void handleResponse(PCXBinInsertOrder order, PCXPrintError forcedError) {
		core.logInfo(this, "handle label response");

		ResponseLabeling labelingResponse = new ResponseLabeling();

		ResponseFlags forcedErrorFlags = getForcedErrorFlags(forcedError);
		if (order instanceof PCXBinLabelOrder) {
			PCXBinLabelOrder binLabelOrder = (PCXBinLabelOrder) order;
			LabelName labelName = new LabelName();
			labelName.setName(binLabelOrder.getLayout());
			labelingResponse.setLabel(labelName);

			// A skip flag is only added on top of forced error flags; a skipped order with no
			// forced error is sent with no flags.
			if (forcedErrorFlags != null && binLabelOrder.isSkip())
				forcedErrorFlags.setSkip(new ResponseSkip());

			// An order marked unknown with no forced error is reported as a label error. For
			// example, forcedError null and isUnknown true give flags with labelerror set, and
			// hadError becomes true.
			if (forcedError == null && binLabelOrder.isUnknown())
				forcedErrorFlags = getResponseFlagsByErrorType(PCXBinError.ALS_LABEL_ERROR);
		}

		labelingResponse.setBox(order.getBox());
		labelingResponse.setFrom(getId());
		labelingResponse.setOrder(order.getOrder());
		labelingResponse.setFlags(forcedErrorFlags);

		// The error state follows whether any flags were sent, including the label error made up
		// for unknown orders.
		setHadError(forcedErrorFlags != null);

		Response response = new Response();
		response.setLabeling(labelingResponse);

		PCXTelegram telegram = new PCXTelegram(pcxId, PCXConnectionType.COMMAND, response);
		sendTelegram(telegram);
	}

	@Override
	public PCXBinInsertOrder getPCXBinInsertOrder(Bin bin) {
		if (controller != null) {

			PCXBinLabelOrder pcxBinLabelOrder = controller.getLabelingOrder(getId(), bin.getId());
			if (pcxBinLabelOrder != null) {
				return pcxBinLabelOrder;
			} else if (isCentralOrderStartAls() && !isDummyModeEnabled()) {
				if (getFirstItem() != null) {
					getFirstItem().setBooleanTag("noread", true);
				}
				return createPseudoOrderForUnknownBin();
			}
		}
		return null;
	}

	/**
	 * Creates a {@link PCXBinLabelOrder}, used in a central order start ALS that not knows about pending orders, but
	 * simply works on the Bin's that arrive.
	 */
	private PCXBinLabelOrder createPseudoOrderForUnknownBin() {
		// The box id falls back to "" when the station holds no item.
		String boxId = getFirstItem() != null ? getFirstItem().getId() : "";

		PCXBinLabelOrder pcxBinLabelOrder = new PCXBinLabelOrder("", false, true, new HashMap<>());

		pcxBinLabelOrder.setBox(boxId);
		pcxBinLabelOrder.setStation(getId());

		return pcxBinLabelOrder;
	}

	/**
	 * A null forced error gives null flags, which means a response without errors.
	 */
	@Override
	protected ResponseFlags getForcedErrorFlags(PCXPrintError forcedError) {
		if (forcedError == null)
			return null;

		PCXBinError forcedErrorType = forcedError.getType();
		return getResponseFlagsByErrorType(forcedErrorType);
	}

	/**
	 * Maps each PCXBinError to a new ResponseFlags holding just the one matching flag. All
	 * constants of the enum have a case here. A constant added to the enum without a case throws
	 * NotImplementedException when used, and a null type returns null.
	 */
	private static ResponseFlags getResponseFlagsByErrorType(PCXBinError forcedErrorType) {
		if (forcedErrorType == null)
			return null;

		ResponseFlags responseFlags = new ResponseFlags();

		switch (forcedErrorType) {
			case READ_ERROR:
				responseFlags.setReaderror(new ResponseReaderror());
				break;
			case READ_WRONG:
				responseFlags.setReadwrong(new ResponseReadwrong());
				break;
			case SHEET_READ_ERROR:
				responseFlags.setSheetReadError(new ResponseSheetReadError());
				break;
			case UNKNOWN:
				responseFlags.setUnknown(new ResponseUnknown());
				break;
			case LOST:
				responseFlags.setLost(new ResponseLost());
				break;
			case WRONG:
				responseFlags.setWrong(new ResponseWrong());
				break;
			case ABORTED:
				responseFlags.setAborted(new ResponseAborted());
				break;
			case SLEEP:
				responseFlags.setSleep(new ResponseSleep());
				break;
			case SEQ_ERROR:
				responseFlags.setSeqerror(new ResponseSeqError());
				break;
			case MAIN_INSERT:
				responseFlags.setMaininsert(new ResponseMaininsert());
				break;
			case ALS_GHOST:
				responseFlags.setGhost(new ResponseGhost());
				break;
			case ALS_TEST:
				responseFlags.setTest(new ResponseTest());
				break;
			case ALS_READ_LABEL:
				responseFlags.setReadlabel(new ResponseReadlabel());
				break;
			case ALS_LABEL_ERROR:
				responseFlags.setLabelerror(new ResponseLabelerror());
				break;
			case ALS_LABEL_NO:
				responseFlags.setLabelno(new ResponseLabelno());
				break;
			case ALS_LATE:
				responseFlags.setLate(new ResponseLate());
				break;
			case ALS_ON_PAD_ERROR:
				responseFlags.setOnpaderror(new ResponseOnpaderrror());
				break;
			case ALS_DISABLE:
				responseFlags.setDisable(new ResponseDisable());
				break;
			case ALS_BOX_TYPE:
				responseFlags.setBoxtype(new ResponseBoxtype());
				break;
			case ALS_RENA:
				responseFlags.setRena(new ResponseRena());
				break;
			case ALS_OOPS:
				responseFlags.setOops(new ResponseOops());
				break;
			default:
				throw new NotImplementedException("a PCX error type was used, which is not implemented yet: " + forcedErrorType);
		}

		return responseFlags;
	}

	/**
	 * Does nothing when no controller is set; otherwise it removes the order for this station and
	 * bin.
	 */
	@Override
	public void deletePCXBinInsertOrder(Bin bin) {
		if (controller == null)
			return;

		controller.deleteLabelingOrder(getId(), bin.getId());
	}

	/**
	 * Only label orders run, and only when their layout is not empty and they are not skipped.
	 * Other order types and pseudo orders with an empty layout are not executed.
	 */
	@Override
	protected boolean shouldExecuteOrder(PCXBinInsertOrder order) {
		if (!(order instanceof PCXBinLabelOrder)) {
			return false;
		}

		PCXBinLabelOrder binLabelOrder = (PCXBinLabelOrder) order;
		return !binLabelOrder.getLayout().isEmpty() && !binLabelOrder.isSkip();
	}

	public boolean isCentralOrderStartAls() {
		return centralOrderStartAls;
	}

	public void setCentralOrderStartAls(boolean centralOrderStartAls) {
		this.centralOrderStartAls = centralOrderStartAls;
	}
}
