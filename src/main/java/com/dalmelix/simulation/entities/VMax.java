/*
 * Simulates a WWKS storage machine entity that talks to a host over telegrams sent through a
 * connector. onTelegram answers hello, status and stock info requests at once. It queues input
 * responses and output requests in a FIFO that onTrigger works through one order per trigger. An
 * output request is handled in two triggers: the first sends an OutputResponse and starts a
 * timeout, and onTimeout re-triggers so the second sends the OutputMessage and piles the goods
 * onto a linked slot. An accepted input is recorded in the article store, echoed as an
 * InputMessage, and may schedule a StockInfoEvent. onReset must run before any telegram arrives,
 * because it creates the maps, the queue, the error object and the connector that the other
 * methods use.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.VMaxRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.StockInfoEvent;
import com.dalmelix.simulation.items.PileItem;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.vmax.VMaxTelegram;
import com.dalmelix.simulation.telegrams.vmax.content.ComponentType;
import com.dalmelix.simulation.telegrams.vmax.content.HelloType;
import com.dalmelix.simulation.telegrams.vmax.content.InputMessageArticleType;
import com.dalmelix.simulation.telegrams.vmax.content.InputMessageHandlingEnumeration;
import com.dalmelix.simulation.telegrams.vmax.content.InputMessageHandlingType;
import com.dalmelix.simulation.telegrams.vmax.content.InputMessagePackType;
import com.dalmelix.simulation.telegrams.vmax.content.InputMessageType;
import com.dalmelix.simulation.telegrams.vmax.content.InputRequestArticleType;
import com.dalmelix.simulation.telegrams.vmax.content.InputRequestPackType;
import com.dalmelix.simulation.telegrams.vmax.content.InputRequestType;
import com.dalmelix.simulation.telegrams.vmax.content.InputResponseArticleType;
import com.dalmelix.simulation.telegrams.vmax.content.InputResponseHandlingEnumeration;
import com.dalmelix.simulation.telegrams.vmax.content.InputResponseHandlingType;
import com.dalmelix.simulation.telegrams.vmax.content.InputResponsePackType;
import com.dalmelix.simulation.telegrams.vmax.content.InputResponseType;
import com.dalmelix.simulation.telegrams.vmax.content.OutputMessageArticleType;
import com.dalmelix.simulation.telegrams.vmax.content.OutputMessageDetailsType;
import com.dalmelix.simulation.telegrams.vmax.content.OutputMessagePackType;
import com.dalmelix.simulation.telegrams.vmax.content.OutputMessageStatusEnumeration;
import com.dalmelix.simulation.telegrams.vmax.content.OutputMessageType;
import com.dalmelix.simulation.telegrams.vmax.content.OutputRequestCriteriaType;
import com.dalmelix.simulation.telegrams.vmax.content.OutputRequestDetailsType;
import com.dalmelix.simulation.telegrams.vmax.content.OutputRequestType;
import com.dalmelix.simulation.telegrams.vmax.content.OutputResponseCriteriaType;
import com.dalmelix.simulation.telegrams.vmax.content.OutputResponseDetailsType;
import com.dalmelix.simulation.telegrams.vmax.content.OutputResponseStateEnumeration;
import com.dalmelix.simulation.telegrams.vmax.content.OutputResponseType;
import com.dalmelix.simulation.telegrams.vmax.content.StatusRequestType;
import com.dalmelix.simulation.telegrams.vmax.content.StatusResponseStateEnumeration;
import com.dalmelix.simulation.telegrams.vmax.content.StatusResponseType;
import com.dalmelix.simulation.telegrams.vmax.content.StatusResponseTypeEnumeration;
import com.dalmelix.simulation.telegrams.vmax.content.StockInfoMessageArticleType;
import com.dalmelix.simulation.telegrams.vmax.content.StockInfoMessagePackType;
import com.dalmelix.simulation.telegrams.vmax.content.StockInfoMessageType;
import com.dalmelix.simulation.telegrams.vmax.content.StockInfoRequestCriteriaType;
import com.dalmelix.simulation.telegrams.vmax.content.StockInfoResponseArticleType;
import com.dalmelix.simulation.telegrams.vmax.content.StockInfoResponsePackType;
import com.dalmelix.simulation.telegrams.vmax.content.StockInfoResponseType;
import com.dalmelix.simulation.telegrams.vmax.content.WWKS;
import com.dalmelix.simulation.utils.CoreUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Controller entity for its VMaxPrologue entities; linked VMaxSlot and VMaxSpecialOutput entities
 * receive the pile items produced by deliveries and rejections.
 */
public class VMax extends Entity implements IController {
	private static final long	serialVersionUID	= 1L;

	/**
	 * Link state with the host. Only a hello request sets CONNECTED, and onReset sets it back to
	 * NOT_CONNECTED; while it is NOT_CONNECTED, onTrigger clears the order queue.
	 */
	protected enum VMaxState {
		CONNECTED, NOT_CONNECTED
	}

	/**
	 * Per-component readiness. Three fields hold this state, and isVmaxReady needs all three to be
	 * READY; otherwise onTrigger discards every queued order.
	 */
	protected enum VMaxMaintananceState {
		READY, NOT_READY
	}

	/**
	 * Deposit cycle for output requests: IDLE moves to DEPOSIT_STARTED when the response status is
	 * QUEUED, onTimeout moves it to DEPOSIT_FINISHED, and sending the output message returns it to
	 * IDLE.
	 */
	protected enum VMaxActiveState {
		IDLE, DEPOSIT_STARTED, DEPOSIT_FINISHED
	}

	/**
	 * Edited through the "vMaxId" property. Used as the telegram id string in sendTelegram and to
	 * pick prologues in the getEntities fallback.
	 */
	protected int vMaxId;
	@RuntimeState
	protected transient VMaxState vMaxState;

	/**
	 * Subscriber id from the latest hello request, narrowed to int; -1 after reset. Written as the
	 * destination of every outgoing telegram except the hello response.
	 */
	@RuntimeState
	protected transient int destinationId;

	/**
	 * Both values are in seconds and are multiplied by 1000 before use: outputDuration sets the
	 * deposit timeout and ocrReading sets the stock info event delay.
	 */
	protected int outputDuration;
	protected int ocrReading;

	/**
	 * Rebuilt on each reset: prologues keyed by their id, slots keyed by their slot string, and
	 * the special output is the last linked one found.
	 */
	protected transient Map<String, VMaxPrologue> prologues;
	protected transient Map<String, VMaxSlot> slots;
	protected transient VMaxSpecialOutput specialOutput;

	@RuntimeState
	protected transient Map<String, Map<String, VMaxArticleData> >	vmaxArticleData;

	protected transient ConnectorVmax2 connector;

	@RuntimeState
	protected transient LinkedList<WWKS> orders;
	@RuntimeState
	protected transient VMaxError vmaxError;
	@RuntimeState
	protected transient VMaxMaintananceState	vMax1State;
	@RuntimeState
	protected transient VMaxMaintananceState	vMax2State;
	@RuntimeState
	protected transient VMaxMaintananceState	vMaxBoxSystemState;

	@RuntimeState
	protected transient Integer idToSend;
	@RuntimeState
	protected transient Map<String, String> scannedBarcodeMap;

	/**
	 * Operator-set values used in retries and messages. An empty finalStorageLocation means the
	 * pack's own location is kept.
	 */
	protected transient String	expiryDate;
	protected transient String	batchNumber;
	protected transient String	finalStorageLocation;
	
	@RuntimeState
	protected transient VMaxActiveState vMaxActiveState;

	/**
	 * Last pack id issued by mirrorInputMessageType; it only grows.
	 */
	private transient long lastPackId;

	/**
	 * Sets the size fields and the defaults of the three configurable values: id 0, a 5 second
	 * deposit and a 2 second stock info delay.
	 */
	public VMax() {
		super();
		this.sizex = 1.6;
		this.sizey = 1.6;
		this.sizez = .8;
		this.vMaxId = 0;
		this.outputDuration = 5;
		this.ocrReading = 2;

	}

	@Override
	public void onAttributesChanged() {
		// Pushes the configurable fields into properties of the "vMax" group; onPropertiesChanged
		// reads the same three names back, so both lists must change together.
		super.onAttributesChanged();
		setIntegerProperty("vMaxId", this.vMaxId, "vMax");
		setIntegerProperty("outputDuration", this.outputDuration, "vMax");
		setIntegerProperty("ocrReading", this.ocrReading, "vMax");
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		this.vMaxId = getIntegerProperty("vMaxId");
		this.outputDuration = getIntegerProperty("outputDuration");
		this.ocrReading = getIntegerProperty("ocrReading");
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(final JFrame parent) {
		return new VMaxRuntimeDialog(parent);
	}

	@Override
	public void onDraw(Graphics g, final Viewport viewport) {
		super.onDraw(g, viewport);
	}

	@Override
	public void onReset() {

		// Rebuilds all runtime state. vMaxId must already be loaded, because getEntities uses it
		// to find prologues; super.onReset runs last, after every field is in place.
		core.logDebug(this, "onReset()");
		this.idToSend = 0;
		this.vmaxArticleData = new HashMap<>();
		this.scannedBarcodeMap = new HashMap<>();
		this.vMax1State = VMaxMaintananceState.READY;
		this.vMax2State = VMaxMaintananceState.READY;
		this.vMaxBoxSystemState = VMaxMaintananceState.READY;

		this.slots = new HashMap<String, VMaxSlot>();

		this.orders = new LinkedList<WWKS>();
		this.vmaxError = new VMaxError();
		this.vMaxState = VMaxState.NOT_CONNECTED;
		this.vMaxActiveState = VMaxActiveState.IDLE;
		this.destinationId = -1;
		this.prologues = new HashMap<String, VMaxPrologue>();
		// Prologues with the same id overwrite each other, so only one per id survives.
		for (final Entity entity : getEntities()) {
			if (entity instanceof VMaxPrologue) {
				final VMaxPrologue prologue = (VMaxPrologue) entity;
				this.prologues.put(prologue.getId(), prologue);
			}
		}

		// Each linked entity is tested for both types. When several special outputs are linked,
		// the last one in link order is kept.
		for (final Entity link : getLinked()) {
			if (link instanceof VMaxSlot) {
				final VMaxSlot vMaxSlot = (VMaxSlot) link;
				this.slots.put(vMaxSlot.getSlot(), vMaxSlot);
			}
			if (link instanceof VMaxSpecialOutput) {
				this.specialOutput = (VMaxSpecialOutput) link;
			}
		}

		// Reset still completes without slots, but every later delivery to a slot then fails with
		// a "no slot" error.
		if (this.slots.isEmpty()) {
			core.logError(this, "configuration error: no slots linked to vmax");
		}
		// The connector fetched here is what sendTelegram uses, so no telegram can be sent before
		// the first reset.
		this.connector = CoreUtils.getConnectorVMax(core);
		this.batchNumber = "";
		this.expiryDate = "";
		this.finalStorageLocation = "";
		super.onReset();
	}

	@Override
	public List<Entity> getEntities() {
		// Prefers entities registered with this controller. If none are registered, it adds every
		// core VMaxPrologue whose vMaxId equals this one to the returned list.
		final List<Entity> entities = core.getEntitiesByController(this);
		if (entities.isEmpty()) {
			for (final Entity entity : core.getEntities()) {
				if (entity instanceof VMaxPrologue) {
					final VMaxPrologue prologue = (VMaxPrologue) entity;
					if (this.vMaxId == prologue.getvMaxId()) {
						entities.add(entity);
					}
				}
			}
		}
		return entities;
	}

	@Override
	public void onTrigger(final Entity entity) {
		// Checks run in a fixed order: readiness, then connection, then a queued order. Failing
		// either of the first two clears the whole queue; an empty queue only logs a warning.
		if (isVmaxReady()) {
			if (isConnected()) {
				if (hasOrder()) {
					final WWKS order = getFirstOrder();
					// An input response is taken off the queue before it is handled, and only the
					// handling of its first pack of its first article chooses the branch.
					if (null != order.getInputResponse()) {
						removeOrder(order);
						final InputResponseHandlingType handling = order.getInputResponse().getArticles().get(0).getPacks().get(0).getHandling();
						core.logDebug(this, " received a input response with :" + handling.getInput());
						// Retry with a batch number: a new input request reuses the response id,
						// carries the barcode recorded under that id plus the batchNumber field,
						// and returns early, skipping super.onTrigger. For example, id "3"
						// recorded for a barcode sends that barcode back under id "3".
						if (handling.getInput().equals(InputResponseHandlingEnumeration.REJECTED_NO_BATCH_NUMBER)) {
							final String scannedBarcode = getBarcodeById(order.getInputResponse().getId());
							core.logDebug(this, " scanned barcode:" + scannedBarcode);
							final InputRequestType inputRequest = new InputRequestType();
							inputRequest.setId(order.getInputResponse().getId());
							final InputRequestArticleType inputArticle = new InputRequestArticleType();
							final InputRequestPackType inputRequestPackType = new InputRequestPackType();
							inputRequestPackType.setScanCode(scannedBarcode);
							inputRequestPackType.setBatchNumber(this.batchNumber);
							inputArticle.getPacks().add(inputRequestPackType);
							inputRequest.getArticles().add(inputArticle);
							inputRequest.setSource(order.getInputResponse().getDestination());
							sendInputRequest(inputRequest);
							return;
						}

						// Retry with an expiry date: the batch number is kept from the response,
						// the expiryDate field is added, and the method again returns early.
						if (handling.getInput().equals(InputResponseHandlingEnumeration.REJECTED_NO_EXPIRY_DATE)) {
							final String scannedBarcode = getBarcodeById(order.getInputResponse().getId());
							final InputRequestType inputRequest = new InputRequestType();
							inputRequest.setId(order.getInputResponse().getId());
							final InputRequestArticleType inputArticle = new InputRequestArticleType();
							final InputRequestPackType inputRequestPackType = new InputRequestPackType();
							inputRequestPackType.setScanCode(scannedBarcode);
							inputRequestPackType.setBatchNumber(order.getInputResponse().getArticles().get(0).getPacks().get(0).getBatchNumber());
							inputRequestPackType.setExpiryDate(this.expiryDate);
							inputArticle.getPacks().add(inputRequestPackType);
							inputRequest.getArticles().add(inputArticle);
							inputRequest.setSource(order.getInputResponse().getDestination());
							sendInputRequest(inputRequest);
							return;
						}

						// Any other handling is final: the packs are recorded, the response is
						// mirrored into an InputMessage, and that message is sent.
						storeArticleData(order);
						final InputMessageType inputMessageType = mirrorInputMessageType(order.getInputResponse());
						sendInputMessage(inputMessageType);
						final InputMessageHandlingEnumeration allowed = inputMessageType.getArticles().get(0).getPacks().get(0).getHandling().getInput();
						// A stock info event is scheduled only for a pack that was not aborted and
						// has no expiry date. The delay is ocrReading * 1000 ms, so 2 gives 2000
						// ms.
						if (!allowed.equals(InputMessageHandlingEnumeration.ABORTED) && (inputMessageType.getArticles().get(0).getPacks().get(0).getExpiryDate() == null)) {
							final StockInfoEvent event = new StockInfoEvent(core.now() + this.ocrReading * 1000, this, inputMessageType);
							core.addEvent(event);
						}
					} else if (null != order.getOutputRequest()) {
						final OutputRequestType outputRequest = order.getOutputRequest();
						if (this.vMaxActiveState == VMaxActiveState.IDLE) {
							core.logInfo(this, "VMAX: " + getvMaxId() + " is idle - processing order: " + order.getOutputRequest().getId());
							final OutputResponseDetailsType outputResponseDetailsType = mirrorDetailsTypeToResponse(outputRequest.getDetails());
							// The response status comes from vmaxError; the criteria, box number
							// and id are echoed from the request.
							outputResponseDetailsType.setStatus(getVmaxError().getOutputResponseStatus());

							final List<OutputResponseCriteriaType> mirrorCriteriaTypeList = mirrorCriteriaTypeList(outputRequest.getCriterias());
							final OutputResponseType outputresponse = new OutputResponseType();
							outputresponse.setDetails(outputResponseDetailsType);
							outputresponse.getCriterias().addAll(mirrorCriteriaTypeList);
							outputresponse.setBoxNumber(outputRequest.getBoxNumber());
							outputresponse.setId(outputRequest.getId());

							sendOutputResponse(outputresponse);
							// Any status other than QUEUED drops the order at once and keeps the
							// state IDLE, so no timeout is started.
							if (getVmaxError().getOutputResponseStatus() != OutputResponseStateEnumeration.QUEUED) {
								core.logError(this, " cannot start deposit because of :" + getVmaxError().getOutputResponseStatus() );
								this.vMaxActiveState = VMaxActiveState.IDLE;
								removeOrder(getFirstOrder());
								return;
							} else {
								this.vMaxActiveState = VMaxActiveState.DEPOSIT_STARTED;
								core.logInfo(this, "VMAX: " + getvMaxId() + " starts deposit - will take approx. " + this.outputDuration + " sec.");
								// The deposit lasts outputDuration * 1000 ms, so 5 gives 5000 ms;
								// onTimeout then re-triggers into the DEPOSIT_FINISHED branch.
								startTimeOut(this.outputDuration * 1000);
							}
						} else  if (this.vMaxActiveState == VMaxActiveState.DEPOSIT_FINISHED) {
							core.logInfo(this, "VMAX: " + getvMaxId() + " has finished deposit - processing order: " + order.getOutputRequest().getId());

							// The message status also comes from vmaxError; packs are listed only
							// when that status is COMPLETED.
							final OutputMessageStatusEnumeration outputMessageStatus = getVmaxError().getOutputMessageStatus();

							final OutputMessageType outputMessageType = new OutputMessageType();
							OutputMessageDetailsType outputMessageDetailsType = null;
							// Without details, the message is sent with null details and a warning
							// is logged.
							if (null != outputRequest.getDetails()) {

								outputMessageDetailsType = mirrorDetailsTypeToMessage(outputRequest.getDetails());
								outputMessageDetailsType.setOutputDestination(outputRequest.getDetails().getOutputDestination());
								outputMessageDetailsType.setOutputPoint(outputRequest.getDetails().getOutputPoint());
								outputMessageDetailsType.setPriority(outputRequest.getDetails().getPriority());
								outputMessageDetailsType.setStatus(outputMessageStatus);

							} else {
								core.logWarn(this, "no details in outputRequest found.");
							}
							outputMessageType.setId(outputRequest.getId());
							outputMessageType.setDetails(outputMessageDetailsType);
							// getArticleTypeList builds one pack for each unit of quantity in each
							// criterion.
							List<OutputMessageArticleType> articleTypeList = getArticleTypeList(outputRequest.getCriterias(), outputRequest.getBoxNumber(), outputRequest.getDetails().getOutputDestination());
							if (outputMessageStatus == OutputMessageStatusEnumeration.COMPLETED) {
								outputMessageType.getArticles().addAll(articleTypeList);
							}
							sendOutputMessage(outputMessageType);
							this.orders.remove(order);
							if (outputMessageStatus == OutputMessageStatusEnumeration.COMPLETED) {
								final PileItem pileItem = new PileItem();
								// The slot key is the output destination as a string. When it
								// matches the special output's slot id, a single pile item named
								// after the request id goes there instead of onto a slot.
								final String slotId = String.valueOf(outputRequest.getDetails().getOutputDestination());
								if (this.specialOutput != null && this.specialOutput.getSlotId().equals(slotId)) {
									pileToSpecialOutput(outputRequest.getId());
								} else {
									core.logInfo(this, " creating pile on slot: " + slotId);
									final VMaxSlot vMaxSlot = this.slots.get(slotId);
									if (vMaxSlot != null) {
										pileItem.setId("PileItem-" + vMaxSlot.getSlot());
										// An existing pile grows by the summed criterion
										// quantities. For example, 4 already on the first item
										// plus criteria of 3 and 2 gives 9, stored as an int.
										if (vMaxSlot.hasItem()) {
											long qty = calculateQty(outputRequest);
											final PileItem item = (PileItem) vMaxSlot.getItems().get(0);
											final Integer existingQty = item.getQty();
											long totalQty = existingQty + qty;
											core.logDebug(this, " found pile in slot with: " + existingQty + " quantity");
											core.logDebug(this, " adding to pile: " + qty + " quantity");
											item.setQty((int) totalQty);
										} else {
											long qty = calculateQty(outputRequest);
											core.logDebug(this, " create pile with quantity: " + qty);
											pileItem.setQty((int) qty);
											vMaxSlot.addItem(this, pileItem);
										}
									} else {
										core.logError(this, " cannot create pileItem - no slot with id: " + slotId + " configured");
									}


								}
									// The machine goes back to IDLE, and triggerEntity lets the
									// next queued order start.
									core.logInfo(this," has finished orderprocessing and switches back to idle.");
									this.vMaxActiveState = VMaxActiveState.IDLE;
									removeOrder(order);
									triggerEntity();

							} else {
								// A non-COMPLETED message status also returns to IDLE and triggers
								// again, so a failed deposit does not stall the queue.
								core.logError(this,
										" could not deposit because of: " + getVmaxError().getOutputMessageStatus());
								this.vMaxActiveState = VMaxActiveState.IDLE;
								removeOrder(order);
								triggerEntity();
							}

						}
					}
				} else {

					core.logWarn(this, " has no order to process");
				}
			} else {
				core.logError(this, " is not connected");
				removeOrders();
			}
		} else {
			core.logError(this, " is not ready");
			removeOrders();
		}
		super.onTrigger(entity);
	}

	/**
	 * Sums the quantity of every criterion; no criteria gives 0. For example, criteria of 3 and 2
	 * give 5.
	 */
	private long calculateQty(OutputRequestType outputRequest) {
		long totalQty = 0;
		List<OutputRequestCriteriaType> criterias = outputRequest.getCriterias();
		for (OutputRequestCriteriaType criteria : criterias) {
			totalQty += criteria.getQuantity();
		}
		return totalQty;
	}

	@Override
	public void onTelegram(final Telegram telegram) {
		// Only a VMaxTelegram carrying a WWKS payload is handled. The first non-null part, in the
		// order hello, status, stock info, input response, output request, chooses the branch, and
		// anything else is ignored.
		core.logDebug(this, "... gotSomething");
		if (telegram instanceof VMaxTelegram) {
			final VMaxTelegram vMaxTelegram = (VMaxTelegram) telegram;
			final Object payload = vMaxTelegram.getPayload();

			if (payload instanceof WWKS) {
				final WWKS msg = (WWKS) payload;
				if (msg.getHelloRequest() != null) {
					core.logInfo(this, " received a helloRequest message with following id: " + msg.getHelloRequest().getId());

					// The subscriber id becomes the destination of later telegrams and is cast
					// from long to int.
					final long id2 = msg.getHelloRequest().getSubscriber().getId();
					this.destinationId = (int) id2;
					if (!isConnected()) {
						core.logInfo(this, " connected");
						setConnected();
					} else {
						core.logWarn(this, " already connected.");
					}
					// The hello response is sent even when the link is already connected.
					sendHelloResponse(msg.getHelloRequest());
				} else if (msg.getStatusRequest() != null) {
					core.logInfo(this, " received an StatusRequest message" + msg.getStatusRequest());
					final StatusRequestType statusRequest = msg.getStatusRequest();
					final StatusResponseType statusResponse = new StatusResponseType();
					statusResponse.setId(statusRequest.getId());

					// Component details are added whenever includeDetails is present, whatever its
					// value.
					if (statusRequest.isIncludeDetails() != null) {
						final ComponentType componentVMax1 = new ComponentType();
						componentVMax1.setType(StatusResponseTypeEnumeration.STORAGE_SYSTEM);
						componentVMax1.setDescription("Vmax 1");
						if (getvMax1State().equals(VMaxMaintananceState.READY)) {
							componentVMax1.setState(StatusResponseStateEnumeration.READY);
						} else {
							componentVMax1.setState(StatusResponseStateEnumeration.NOT_READY);
						}

						final ComponentType componentVMax2 = new ComponentType();
						componentVMax2.setType(StatusResponseTypeEnumeration.STORAGE_SYSTEM);
						componentVMax2.setDescription("Vmax 2");

						if (getvMax2State().equals(VMaxMaintananceState.READY)) {
							componentVMax2.setState(StatusResponseStateEnumeration.READY);
						} else {
							componentVMax2.setState(StatusResponseStateEnumeration.NOT_READY);
						}

						final ComponentType componentVMaxBoxSystem = new ComponentType();
						componentVMaxBoxSystem.setType(StatusResponseTypeEnumeration.BOX_SYSTEM);
						componentVMaxBoxSystem.setDescription("Box System");
						if (getvMaxBoxSystemState().equals(VMaxMaintananceState.READY)) {
							componentVMaxBoxSystem.setState(StatusResponseStateEnumeration.READY);
						} else {
							componentVMaxBoxSystem.setState(StatusResponseStateEnumeration.NOT_READY);
						}

						statusResponse.getComponents().add(componentVMax1);
						statusResponse.getComponents().add(componentVMax2);
						statusResponse.getComponents().add(componentVMaxBoxSystem);

					}
					// The overall state is READY only when all three components are READY.
					if (getvMaxMaintananceState().equals(VMaxMaintananceState.READY)) {
						statusResponse.setState(StatusResponseStateEnumeration.READY);
					} else {
						statusResponse.setState(StatusResponseStateEnumeration.NOT_READY);
					}
					sendStatusResponse(statusResponse);
				} else if (msg.getStockInfoRequest() != null) {
					core.logInfo(this, " received a StockInfoRequest message " + msg.getStockInfoRequest());
					final StockInfoResponseType stockInfoResponse = new StockInfoResponseType();
					stockInfoResponse.setId(msg.getStockInfoRequest().getId());
					final Map<String, Map<String, VMaxArticleData> > articleData = getVmaxArticleData();
					// With an empty store, the reply lists one zero-quantity article for each
					// requested criterion, using that criterion's article id.
					if (articleData.isEmpty()) {
						core.logDebug(this, " no articles stored in vmax: " + getvMaxId());
						for (final StockInfoRequestCriteriaType art : msg.getStockInfoRequest().getCriterias()) {
							final StockInfoResponseArticleType stockInfoResponseArticle = new StockInfoResponseArticleType();
							stockInfoResponseArticle.setId(art.getArticleId());
							stockInfoResponseArticle.setQuantity(0L);
							stockInfoResponse.getArticles().add(stockInfoResponseArticle);
						}
						sendStockInfoResponse(stockInfoResponse);
					} else {
						String articleIdCriteria = null;
						String stockLocationIdCriteria = null;
						final Boolean includePackDetails = msg.getStockInfoRequest().isIncludePacks();

						final List<StockInfoRequestCriteriaType> stockInfoRequestCriteriaTypes = msg.getStockInfoRequest().getCriterias();
						// The last criterion with an article id sets articleIdCriteria, and the
						// last one with only a stock location sets stockLocationIdCriteria. For
						// example, criteria [A], [loc1] and [B] give B and loc1.
						for (final StockInfoRequestCriteriaType stockInfoRequestCriteriaType : stockInfoRequestCriteriaTypes) {
							if (stockInfoRequestCriteriaType.getArticleId() != null) {
								articleIdCriteria = stockInfoRequestCriteriaType.getArticleId();
							} else if (stockInfoRequestCriteriaType.getStockLocationId() != null) {
								stockLocationIdCriteria = stockInfoRequestCriteriaType.getStockLocationId();
							}
						}
						core.logDebug(this, "criteria is > " + includePackDetails + "/" + articleIdCriteria + "/" + stockLocationIdCriteria);

						final Collection<Map<String, VMaxArticleData> > articleDataList = articleData.values();
						boolean found = false;
						// Every per-article map is scanned. A match needs both the article id
						// and the stock location to be equal. A criterion left null therefore
						// never matches.
						for (Map<String, VMaxArticleData> nextArticleData : articleDataList) {
						for (VMaxArticleData article : nextArticleData.values()) {
							final StockInfoResponseArticleType stockInfoResponseArticle = new StockInfoResponseArticleType();
							if (article.getArticleId().equals(articleIdCriteria) && article.getStockLocationId().equals(stockLocationIdCriteria)) {
								found = true;
								core.logDebug(this, "adding >" + article.getArticleId());
								stockInfoResponseArticle.setId(article.getArticleId());
								stockInfoResponseArticle.setQuantity((long) article.getQuantity());
								// Names and pack details are added only for an explicit TRUE; a
								// null includePacks counts as false.
								if (Boolean.TRUE.equals(includePackDetails)) {
									stockInfoResponseArticle.setName(article.getArticleName());
									stockInfoResponseArticle.setDosageForm(article.getDosageForm());
									stockInfoResponseArticle.setPackagingUnit(article.getPackagingUnit());
	
									final StockInfoResponsePackType stockInfoResponsePackType = new StockInfoResponsePackType();
									stockInfoResponsePackType.setBatchNumber(article.getBatchNumber());
									stockInfoResponsePackType.setExpiryDate(article.getExpiryDate());
									stockInfoResponsePackType.setStockLocationId(article.getStockLocationId());
									stockInfoResponseArticle.getPacks().add(stockInfoResponsePackType);
								}
								stockInfoResponse.getArticles().add(stockInfoResponseArticle);
							}
						}
						}
						// When nothing matches, a single article with no id and quantity 0 is
						// sent.
						if (found) {
							sendStockInfoResponse(stockInfoResponse);
						} else {
							core.logDebug(this, " no articles for given criteria stored in vmax: " + getvMaxId());
							final StockInfoResponseArticleType stockInfoResponseArticle = new StockInfoResponseArticleType();
							stockInfoResponseArticle.setQuantity(0L);
							stockInfoResponse.getArticles().add(stockInfoResponseArticle);
							sendStockInfoResponse(stockInfoResponse);
						}

					}
				} else if (msg.getInputResponse() != null) {
					// Input responses and output requests are only queued here and then processed
					// by the trigger that follows.
					core.logInfo(this, " received an InputResponse message" + msg.getInputResponse());
					addOrder(msg);
					triggerEntity();
				} else if (msg.getOutputRequest() != null) {
					core.logInfo(this, " received an OutputRequest message" + msg.getOutputRequest());
					addOrder(msg);
					triggerEntity();
				}
			}
		}

	}

	/**
	 * Returns null on an empty queue, whereas LinkedList.getFirst would throw.
	 */
	public WWKS getFirstOrder() {
		if (this.orders.isEmpty()) {
			return null;
		} else {
			return this.orders.getFirst();
		}
	}

	/**
	 * Linear search that returns the first order whose input response id or output request id
	 * equals the argument. A null argument throws a NullPointerException.
	 */
	public WWKS getOrderById(final String requestedOrderId) {
		for (final WWKS wwks : this.orders) {
			final String orderId = getOrderId(wwks);
			if (requestedOrderId.equals(orderId)) {
				return wwks;
			}
		}
		return null;
	}

	public void addOrder(final WWKS wwks) {
		this.orders.add(wwks);
	}

	public void removeOrder(final WWKS wwks) {
		this.orders.remove(wwks);
	}

	public void removeOrders() {
		this.orders.clear();
	}

	public boolean hasOrder() {
		return !this.orders.isEmpty();
	}

	/**
	 * Input response ids take precedence over output request ids; other orders have no id.
	 */
	private String getOrderId(final WWKS wwks) {
		if (wwks.getInputResponse() != null) {
			return wwks.getInputResponse().getId();
		} else if (wwks.getOutputRequest() != null) {
			return wwks.getOutputRequest().getId();
		} else {
			return null;
		}
	}

	/**
	 * Copies destination, point and priority; the caller sets the status. The message variant
	 * below copies the same three fields.
	 */
	private OutputResponseDetailsType mirrorDetailsTypeToResponse(final OutputRequestDetailsType outputRequestDetailsType) {
		final OutputResponseDetailsType outputResponseDetailsType = new OutputResponseDetailsType();
		outputResponseDetailsType.setOutputDestination(outputRequestDetailsType.getOutputDestination());
		outputResponseDetailsType.setOutputPoint(outputRequestDetailsType.getOutputPoint());
		outputResponseDetailsType.setPriority(outputRequestDetailsType.getPriority());
		return outputResponseDetailsType;
	}

	private OutputMessageDetailsType mirrorDetailsTypeToMessage(final OutputRequestDetailsType outputRequestDetailsType) {
		final OutputMessageDetailsType outputMessageDetailsType = new OutputMessageDetailsType();
		outputMessageDetailsType.setOutputDestination(outputRequestDetailsType.getOutputDestination());
		outputMessageDetailsType.setOutputPoint(outputRequestDetailsType.getOutputPoint());
		outputMessageDetailsType.setPriority(outputRequestDetailsType.getPriority());
		return outputMessageDetailsType;
	}

	/**
	 * Builds one message article per response article and one message pack per pack. An ALLOWED
	 * pack is marked COMPLETED, and any other handling is marked ABORTED with a fixed text.
	 */
	private InputMessageType mirrorInputMessageType(final InputResponseType inputResponseType) {
		final InputMessageType inputMessageType = new InputMessageType();
		inputMessageType.setSource(inputResponseType.getDestination());
		final List<InputResponseArticleType> articles = inputResponseType.getArticles();
		for (final InputResponseArticleType article : articles) {
			final InputMessageArticleType inputMessageArticleType = new InputMessageArticleType();
			final List<InputResponsePackType> packs = article.getPacks();
			for (final InputResponsePackType pack : packs) {
				final InputMessagePackType inputMessagePackType = new InputMessagePackType();
				// The pack id is the current wall-clock time in milliseconds, raised when needed so
				// that each id is unique.
				this.lastPackId = Math.max(this.lastPackId + 1, System.currentTimeMillis());
				// For two packs mirrored in the same millisecond t, the ids come out as t and t +
				// 1.
				inputMessagePackType.setId(BigInteger.valueOf(this.lastPackId));
				inputMessagePackType.setBatchNumber(pack.getBatchNumber());
				inputMessagePackType.setDeliveryNumber(pack.getDeliveryNumber());
				inputMessagePackType.setExpiryDate(pack.getExpiryDate());
				inputMessagePackType.setExternalId(pack.getExternalId());
				final InputMessageHandlingType inputMessageHandlingType = new InputMessageHandlingType();
				if (pack.getHandling().getInput() != InputResponseHandlingEnumeration.ALLOWED) {
					inputMessageHandlingType.setInput(InputMessageHandlingEnumeration.ABORTED);
					inputMessageHandlingType.setText(" Storage not allowed by WWKS");
				} else {
					inputMessageHandlingType.setInput(InputMessageHandlingEnumeration.COMPLETED);
				}
				inputMessagePackType.setHandling(inputMessageHandlingType);
				inputMessagePackType.setIndex(pack.getIndex());
				// A non-empty finalStorageLocation overrides the pack's own location, matching the
				// key that storeArticleData uses for the same pack.
				if (!getFinalStorageLocation().equals("")) {
					core.logDebug(this, " force location to:" + getFinalStorageLocation());
					inputMessagePackType.setStockLocationId(getFinalStorageLocation());
				} else {
					inputMessagePackType.setStockLocationId(pack.getStockLocationId());
				}
				inputMessagePackType.setSubItemQuantity(pack.getSubItemQuantity());
				inputMessageArticleType.getPacks().add(inputMessagePackType);
			}
			inputMessageArticleType.setDosageForm(article.getDosageForm());
			inputMessageArticleType.setId(article.getId());
			inputMessageArticleType.setMaxSubItemQuantity(article.getMaxSubItemQuantity());
			inputMessageArticleType.setName(article.getName());
			inputMessageArticleType.setPackagingUnit(article.getPackagingUnit());
			inputMessageType.getArticles().add(inputMessageArticleType);
		}
		inputMessageType.setId(inputResponseType.getId());
		inputMessageType.setIsNewDelivery(inputResponseType.isIsNewDelivery());
		return inputMessageType;
	}

	/**
	 * Field-by-field copy of each criterion into a response criterion, keeping the list order.
	 */
	private List<OutputResponseCriteriaType> mirrorCriteriaTypeList(final List<OutputRequestCriteriaType> outputRequestTypeList) {
		final List<OutputResponseCriteriaType> responseCriteria = new ArrayList<OutputResponseCriteriaType>();
		for (final OutputRequestCriteriaType outputRequestCriteriaType : outputRequestTypeList) {
			final OutputResponseCriteriaType outputResponseCriteriaType = new OutputResponseCriteriaType();
			outputResponseCriteriaType.setArticleId(outputRequestCriteriaType.getArticleId());
			outputResponseCriteriaType.setBatchNumber(outputRequestCriteriaType.getBatchNumber());
			outputResponseCriteriaType.setExternalId(outputRequestCriteriaType.getExternalId());
			outputResponseCriteriaType.setMachineLocation(outputRequestCriteriaType.getMachineLocation());
			outputResponseCriteriaType.setMinimumExpiryDate(outputRequestCriteriaType.getMinimumExpiryDate());
			outputResponseCriteriaType.setPackId(outputRequestCriteriaType.getPackId());
			outputResponseCriteriaType.setQuantity(outputRequestCriteriaType.getQuantity());
			outputResponseCriteriaType.setSingleBatchNumber(outputRequestCriteriaType.isSingleBatchNumber());
			outputResponseCriteriaType.setStockLocationId(outputRequestCriteriaType.getStockLocationId());
			outputResponseCriteriaType.setSubItemQuantity(outputRequestCriteriaType.getSubItemQuantity());
			responseCriteria.add(outputResponseCriteriaType);
		}
		return responseCriteria;
	}

	/**
	 * Emits one article per criterion with quantity packs, each carrying the box number, batch,
	 * external id and destination. A criterion pack id is copied into every pack, so a quantity of
	 * 3 yields three packs with the same id.
	 */
	private List<OutputMessageArticleType> getArticleTypeList(final List<OutputRequestCriteriaType> outputRequestTypeList, final String boxnumber, final long outputDestination) {
		final ArrayList<OutputMessageArticleType> articles = new ArrayList<OutputMessageArticleType>();
		for (final OutputRequestCriteriaType outputRequestCriteriaType : outputRequestTypeList) {
			final OutputMessageArticleType outputMessageArticleType = new OutputMessageArticleType();
			outputMessageArticleType.setId(outputRequestCriteriaType.getArticleId());
			for (long i = 0; i < outputRequestCriteriaType.getQuantity(); i++) {
				final OutputMessagePackType outputMessagePackType = new OutputMessagePackType();
				outputMessagePackType.setBoxNumber(boxnumber);
				outputMessagePackType.setBatchNumber(outputRequestCriteriaType.getBatchNumber());
				outputMessagePackType.setExternalId(outputRequestCriteriaType.getExternalId());
				outputMessagePackType.setOutputDestination(outputDestination);
				if (outputRequestCriteriaType.getPackId() != null) {
					outputMessagePackType.setId(outputRequestCriteriaType.getPackId());
				}
				outputMessageArticleType.getPacks().add(outputMessagePackType);
			}
			articles.add(outputMessageArticleType);

		}
		return articles;
	}

	@SuppressWarnings("deprecation")
	private StockInfoMessageType generateAndSendOcrMessage(final InputMessageType msg) {
		// Builds the message only; the quantity is fixed at 1 per article, and the expiry date
		// comes from the expiryDate field, not from the pack.
		final StockInfoMessageType stockInfoMessage = new StockInfoMessageType();

		for (final InputMessageArticleType article : msg.getArticles()) {
			final StockInfoMessageArticleType art = new StockInfoMessageArticleType();
			art.setDosageForm(article.getDosageForm());
			art.setId(article.getId());
			art.setMaxSubItemQuantity(article.getMaxSubItemQuantity());
			art.setName(article.getName());
			art.setPackagingUnit(article.getPackagingUnit());
			art.setQuantity(1L);
			for (final InputMessagePackType pack : article.getPacks()) {
				final StockInfoMessagePackType pck = new StockInfoMessagePackType();
				pck.setId(pack.getId());
				pck.setBatchNumber(pack.getBatchNumber());
				pck.setDeliveryNumber(pack.getDeliveryNumber());
				pck.setDepth(pack.getDepth());
				pck.setExpiryDate(getExpiryDate());
				pck.setExternalId(pack.getExternalId());
				pck.setHeight(pack.getHeight());
				pck.setMachineLocation(pack.getMachineLocation());
				pck.setScanCode(pack.getScanCode());
				pck.setShape(pack.getShape());
				pck.setState(pack.getState());
				pck.setStockInDate(pack.getStockInDate());
				pck.setStockLocationId(pack.getStockLocationId());
				pck.setSubItemQuantity(pack.getSubItemQuantity());
				pck.setWidth(pack.getWidth());
				art.getPacks().add(pck);
			}
			stockInfoMessage.getArticles().add(art);
		}
		return stockInfoMessage;
	}

	public void onStockInfoEvent(final InputMessageType messageTemplate) {
		// Sends a stock info message built from the given input message; onTrigger schedules a
		// StockInfoEvent carrying such a message.
		final StockInfoMessageType stockMessage = generateAndSendOcrMessage(messageTemplate);
		sendStockInfoMessage(stockMessage);
	}

	@Override
	public void onTimeout() {
		core.logInfo(this, "onTimeout()");
		// Ends the deposit, and the re-trigger lets the still-queued output request reach the
		// DEPOSIT_FINISHED branch.
		this.vMaxActiveState = VMaxActiveState.DEPOSIT_FINISHED;
		triggerEntity();
	}

	/**
	 * Records every ALLOWED pack in the store under its article id and location. The location is
	 * finalStorageLocation when that is non-empty, otherwise the pack's own. A pack with any other
	 * handling is piled to the special output instead.
	 */
	private void storeArticleData(final WWKS msg) {
		final InputResponseType response = msg.getInputResponse();
		for (final InputResponseArticleType article : response.getArticles()) {
			response.getId();
			final String articleId = article.getId();
			for (final InputResponsePackType pack : article.getPacks()) {
				final VMaxArticleData data = new VMaxArticleData();
				data.setArticleName(article.getName());
				data.setDosageForm(article.getDosageForm());
				data.setPackagingUnit(article.getPackagingUnit());
				data.setArticleId(articleId);
				data.setBatchNumber(pack.getBatchNumber());
				data.setDeliveryNumber(pack.getDeliveryNumber());
				data.setExpiryDate(pack.getExpiryDate());
				data.setExternalId(pack.getExternalId());
				if (pack.getHandling() != null) {
					data.setInput(pack.getHandling().getInput().toString());
					data.setText(pack.getHandling().getText());
				}
				if (pack.getIndex() != null) {
					data.setIndex(pack.getIndex().intValue());
				}
				data.setStockLocationId(pack.getStockLocationId());
				if (pack.getSubItemQuantity() != null) {
					data.setSubItemQuantity(pack.getSubItemQuantity());
				}
				if (pack.getHandling().getInput() == InputResponseHandlingEnumeration.ALLOWED) {
					core.logInfo(this, " storing " + articleId);
					final Map<String, VMaxArticleData> articleMap = this.vmaxArticleData.get(articleId);
					if (articleMap != null) {
						String location = null;
						if (!getFinalStorageLocation().equals("")) {
							core.logDebug(this, " force location to:" + getFinalStorageLocation());
							location = getFinalStorageLocation();
						} else {
							location = data.getStockLocationId();
						}
						// A first pack at a location stores its data object as is; each later pack
						// adds 1 to the quantity and overwrites batch, expiry and the other
						// details with its own.
						final VMaxArticleData storedArticle = articleMap.get(location);
						if (storedArticle == null) {
							articleMap.put(location, data);
						} else {
							storedArticle.setQuantity(storedArticle.getQuantity() + 1);
							core.logDebug(this, "setting batchnumber > " + data.getBatchNumber() + " and expiry date > " + data.getExpiryDate());
							storedArticle.setBatchNumber(data.getBatchNumber());
							storedArticle.setExpiryDate(data.getExpiryDate());
							storedArticle.setDosageForm(data.getDosageForm());
							storedArticle.setExternalId(data.getExternalId());
							storedArticle.setPackagingUnit(data.getPackagingUnit());
							storedArticle.setSubItemQuantity(data.getSubItemQuantity());
							storedArticle.setText(data.getText());
						}
					} else {
						// A new article gets a map keyed by the same location rule as above.
						final HashMap<String, VMaxArticleData> newArticle = new HashMap<String, VMaxArticleData>();
						newArticle.put(getFinalStorageLocation().equals("") ? data.getStockLocationId() : getFinalStorageLocation(), data);
						this.vmaxArticleData.put(articleId, newArticle);
					}
				} else {
					// The rejected pack is named by the barcode recorded for the response id, and
					// that mapping is then removed, so a later lookup of the id returns null.
					final String scannedBarcode = getBarcodeById(response.getId());
					core.logInfo(this, scannedBarcode + " not stored because of " + pack.getHandling().getInput());
					pileToSpecialOutput(scannedBarcode);
					this.scannedBarcodeMap.remove(response.getId());
				}
			}
		}
	}

	/**
	 * Does nothing without a special output; the pile item's id is the string passed in, either a
	 * barcode or an output request id.
	 */
	private void pileToSpecialOutput(final String scannedBarcode) {
		if (this.specialOutput != null) {
			final PileItem pileItem = new PileItem();
			pileItem.setId(scannedBarcode);
			this.specialOutput.addItem(null, pileItem);
		}

	}

	private void setConnected() {
		this.vMaxState = VMaxState.CONNECTED;
	}

	public int getvMaxId() {
		return this.vMaxId;
	}
	public void setvMaxId(int vMaxId) {
		this.vMaxId = vMaxId;
	}
	public boolean isConnected() {
		return this.vMaxState.equals(VMaxState.CONNECTED);
	}

	public void sendTelegram(final WWKS payload) {
		// Tags the telegram with vMaxId as a string and this entity's id as its connection id.
		// When the connector's autoConnect is false, the telegram is dropped without a log entry.
		final VMaxTelegram vMaxTelegram = new VMaxTelegram(String.valueOf(this.vMaxId), payload);
		vMaxTelegram.setConnectionId(getId());
		if (this.connector.autoConnect) {
			this.connector.sendTelegram(this, vMaxTelegram);
		}
	}

	/**
	 * The request object itself is sent back as the response, with the version string and a UTC
	 * timestamp set.
	 */
	public void sendHelloResponse(final HelloType hello) {
		final WWKS payload = new WWKS();
		hello.setId(hello.getId());
		payload.setHelloResponse(hello);
		payload.setVersion("2.0");
		payload.setTimeStamp(asXMLGregorianCalendar(new Date()));
		sendTelegram(payload);
	}

	public void sendStatusResponse(final StatusResponseType statusResponse) {
		final WWKS payload = new WWKS();
		// Status, output and stock info telegrams all carry the same fixed source and the
		// destinationId from the latest hello request.
		statusResponse.setSource(999L);
		statusResponse.setDestination(this.destinationId);
		payload.setStatusResponse(statusResponse);
		payload.setVersion("2.0");
		payload.setTimeStamp(asXMLGregorianCalendar(new Date()));
		sendTelegram(payload);
	}

	public void sendInputRequest(final InputRequestType inputRequest) {
		final WWKS payload = new WWKS();
		// Input requests and input messages get a destination but no source.
		inputRequest.setDestination(this.destinationId);
		payload.setInputRequest(inputRequest);
		payload.setVersion("2.0");
		payload.setTimeStamp(asXMLGregorianCalendar(new Date()));
		sendTelegram(payload);
	}

	public void sendInputMessage(final InputMessageType inputMessage) {
		final WWKS payload = new WWKS();
		inputMessage.setDestination(this.destinationId);
		payload.setInputMessage(inputMessage);
		payload.setVersion("2.0");
		payload.setTimeStamp(asXMLGregorianCalendar(new Date()));
		sendTelegram(payload);
	}

	public void sendOutputResponse(final OutputResponseType outputResponse) {
		final WWKS payload = new WWKS();
		outputResponse.setSource(999L);
		outputResponse.setDestination(this.destinationId);
		payload.setOutputResponse(outputResponse);
		payload.setVersion("2.0");
		payload.setTimeStamp(asXMLGregorianCalendar(new Date()));
		sendTelegram(payload);
	}

	public void sendOutputMessage(final OutputMessageType outputMessage) {
		final WWKS payload = new WWKS();
		outputMessage.setSource(999L);
		outputMessage.setDestination(this.destinationId);
		payload.setOutputMessage(outputMessage);
		payload.setVersion("2.0");
		payload.setTimeStamp(asXMLGregorianCalendar(new Date()));
		sendTelegram(payload);
	}

	public void sendStockInfoResponse(final StockInfoResponseType stockInfoResponse) {
		final WWKS payload = new WWKS();
		stockInfoResponse.setSource(999L);
		stockInfoResponse.setDestination(this.destinationId);
		payload.setStockInfoResponse(stockInfoResponse);
		payload.setVersion("2.0");
		payload.setTimeStamp(asXMLGregorianCalendar(new Date()));
		sendTelegram(payload);
	}

	public void sendStockInfoMessage(final StockInfoMessageType stockInfoMessage) {
		final WWKS payload = new WWKS();
		stockInfoMessage.setSource(999L);
		stockInfoMessage.setDestination(this.destinationId);
		payload.setStockInfoMessage(stockInfoMessage);
		payload.setVersion("2.0");
		payload.setTimeStamp(asXMLGregorianCalendar(new Date()));
		sendTelegram(payload);
	}

	@SuppressWarnings("deprecation")
	private static XMLGregorianCalendar asXMLGregorianCalendar(final java.util.Date date) {
		final DatatypeFactory datatypeFactory;
		try {
			datatypeFactory = DatatypeFactory.newInstance();
			if (date == null) {
				return null;
			} else {
				final java.util.GregorianCalendar gc = new java.util.GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
				gc.setTimeInMillis(date.getTime());
				return datatypeFactory.newXMLGregorianCalendar(gc);
			}
		} catch (final DatatypeConfigurationException e) {
			return null;
		}
	}

	@Override
	public String getTelegramHandlerId() {
		return getId();
	}

	@Override
	public Color getBackgroundColor() {
		// Red when any component is not ready, yellow while a deposit runs, otherwise the default
		// colour; readiness takes priority.
		if (!isVmaxReady()) {
			return Color.RED;
		}
		if (isOutputInProgress()) {
			return Color.YELLOW;
		}

		return super.getBackgroundColor();
	}

	private boolean isOutputInProgress() {
		return (getvMaxActiveState() == VMaxActiveState.DEPOSIT_STARTED);
	}

	// getters and setters

	public Map<String, VMaxPrologue> getPrologues() {
		return this.prologues;
	}

	public Map<String, Map<String, VMaxArticleData> >	getVmaxArticleData() {

		return this.vmaxArticleData;

	}

	public VMaxError getVmaxError() {
		return this.vmaxError;
	}

	public void setVmaxError(final VMaxError vmaxError) {
		this.vmaxError = vmaxError;
	}

	public VMaxActiveState getvMaxActiveState() {
		return this.vMaxActiveState;
	}

	public void setvMaxActiveState(VMaxActiveState vMaxActiveState) {
		this.vMaxActiveState = vMaxActiveState;
	}

	public VMaxMaintananceState getvMax1State() {
		return this.vMax1State;
	}

	public void setvMax1State(VMaxMaintananceState vMax1State) {
		this.vMax1State = vMax1State;
	}

	public VMaxMaintananceState getvMax2State() {
		return this.vMax2State;
	}

	public void setvMax2State(VMaxMaintananceState vMax2State) {
		this.vMax2State = vMax2State;
	}

	public VMaxMaintananceState getvMaxBoxSystemState() {
		return this.vMaxBoxSystemState;
	}

	public void setvMaxBoxSystemState(final VMaxMaintananceState vMaxBoxSystemState) {
		this.vMaxBoxSystemState = vMaxBoxSystemState;
	}

	public VMaxMaintananceState getvMaxMaintananceState() {
		// Gives the same result as isVmaxReady, expressed as an enum for the status response.
		if (getvMax1State().equals(VMaxMaintananceState.READY) && getvMax2State().equals(VMaxMaintananceState.READY) && this.vMaxBoxSystemState.equals(VMaxMaintananceState.READY)) {
			return VMaxMaintananceState.READY;
		} else {
			return VMaxMaintananceState.NOT_READY;
		}
	}

	public boolean isVMax1Ready() {
		return getvMax1State().equals(VMaxMaintananceState.READY);
	}

	public boolean isVMax2Ready() {
		return getvMax2State().equals(VMaxMaintananceState.READY);
	}

	public boolean isVMaxBoxSystemReady() {
		return getvMaxBoxSystemState().equals(VMaxMaintananceState.READY);
	}

	public boolean isVmaxReady() {
		return isVMax1Ready() && isVMax2Ready() && isVMaxBoxSystemReady();
	}

	public void setVMax1NotReady() {
		setvMax1State(VMaxMaintananceState.NOT_READY);
	}

	public void setVMax1Ready() {
		setvMax1State(VMaxMaintananceState.READY);
	}

	public void setVMax2NotReady() {
		setvMax2State(VMaxMaintananceState.NOT_READY);
	}

	public void setVMax2Ready() {
		setvMax2State(VMaxMaintananceState.READY);
	}

	public void setVMaxBoxSystemNotReady() {
		setvMaxBoxSystemState(VMaxMaintananceState.NOT_READY);
	}

	public void setVMaxBoxSystemReady() {
		setvMaxBoxSystemState(VMaxMaintananceState.READY);
	}

	public String getIdToSend(final String barcode) {
		// The counter is incremented before the id is formed, so the first id after reset is "1".
		// That id is mapped to the barcode so a later input response can be matched back to it.
		final Integer idToSend = this.idToSend;
		this.idToSend = this.idToSend + 1;
		final String msgId = "" + this.idToSend;
		this.scannedBarcodeMap.put(msgId, barcode);
		return msgId;
	}

	public String getBarcodeById(final String msgId) {
		// Returns null for an id that was never issued or has been removed after a rejection.
		return this.scannedBarcodeMap.get(msgId);
	}

	public String getExpiryDate() {
		return this.expiryDate;
	}

	public void setExpiryDate(final String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getBatchNumber() {
		return this.batchNumber;
	}

	public void setBatchNumber(final String batchNumber) {
		this.batchNumber = batchNumber;
	}

	public String getFinalStorageLocation() {
		return this.finalStorageLocation;
	}

	public void setFinalStorageLocation(String finalStorageLocation) {
		this.finalStorageLocation = finalStorageLocation;
	}

	public void setVmaxArticleData(Map<String, Map<String, VMaxArticleData>> vmaxArticleData) {
		// Replaces the whole store; the next onReset replaces it again with an empty map.
		this.vmaxArticleData = vmaxArticleData;
	}
}
