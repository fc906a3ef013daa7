/*
 * Simulates a print station on a bin conveyor that talks to a controller with PCX telegrams. When
 * a bin arrives it sends a bb query, unless the controller already holds an insert order for that
 * bin, and the RETRIGGER realtime timeout repeats the query. On a trigger with an idle printer and
 * a waiting bin, it takes the insert order from the controller. It then either schedules a
 * PCXExecutingOrderEvent printTime ms ahead or answers at once. Completing an order applies any
 * injected forced error, routes the bin, sends a bb response and sets executedOrder, which
 * releases the bin downstream.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.RealtimeTimeout;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.dialogs.PCXPrinterRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.StringListProperty;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.PCXExecutingOrderEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.content.Bb;
import com.dalmelix.simulation.telegrams.pcx.content.Query;
import com.dalmelix.simulation.telegrams.pcx.content.QueryBb;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseAborted;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseFlags;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseLost;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseMaininsert;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseReaderror;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseReadwrong;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseSeqError;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseSheetReadError;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseSleep;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseUnknown;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseWrong;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;
import com.dalmelix.simulation.utils.DrawUtils;
import com.obtedor.simulation.entities.steuerexport.jaxb.ISteuerStation;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses supply setTagsForCurrentBin, which is called once per completed order with the same
 * forced error that drives routing and the bb response.
 */
public abstract class AbstractPCXPrinter extends PCXBinConveyor implements ISteuerStation {

    private static final long serialVersionUID = 1L;

    /**
     * Default for printTime. With it, an order started at simulation time t gets its
     * PCXExecutingOrderEvent at t + 5000.
     */
    private static final int PRINTING_TIME = 5000;

    protected static final String RETRIGGER = "retrigger";

    @PropertyTooltip("the amount of time [ms] for antSim to simulate a print")
    protected int printTime = PRINTING_TIME;
    @PropertyTooltip("the absolute path to the directory on the file system where the to-be-printed documents are located")
    protected String filesystemDirectoryTransfer;
    @PropertyTooltip("the absolute path to the directory on the file system where the successful/failed printed documents are saved")
    protected String filesystemDirectoryArchive;
    /**
     * In handleError this node is skipped when the successor's routing target is chosen, and it
     * becomes the move target for bins that finished with a forced error.
     */
    @PropertyTooltip("the station target if there is an error station directly connected to the printer")
    protected String checkStation;
    @PropertyTooltip("the document types supported by the printer (e.g. 001,004,005)")
    protected List<String> supportedDocumentTypes;
    @PropertyTooltip("set to true if the internal test mode should be enabled<br>-> skip print file lookup in the transfer directory and create a test print")
    protected boolean testMode;
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("the amount of query retries if print files are not available (0=wait until print files are available)")
    protected int transferRetryCounter;
    @PropertyTooltip("the directory where documents, which are older than the specified retention time, should be removed")
    protected String cleanUpDirectory;
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("the retention time [h] for documents")
    protected double cleanUpRetentionTime;
    @PropertyTooltip("signals that a .end file should be created when the transfer was finished")
    protected boolean needsEndOfFileTransferFlag;
    @PropertyTooltip("MFS: the station where the generation of the print document should be triggered")
    protected String mfsTriggerGeneratingPrintDocStation;

    /**
     * Dummy mode suppresses bb queries and bb responses, and lets bins leave without waiting for
     * an executed order.
     */
    @RuntimeState
    protected transient boolean dummyMode = false;
    /**
     * True from the start of an order until setPrinterStateToOrderExecuted. While set, the printer
     * refuses input and holds its bin.
     */
    @RuntimeState
    protected transient boolean executingOrder;
    /**
     * Set once the current bin's order is finished and cleared by onInput for the next bin.
     * readyForOutput requires it outside dummy mode.
     */
    @RuntimeState
    protected transient boolean executedOrder;
    @RuntimeState
    protected transient PCXBinInsertOrder currentOrder;
    /**
     * Errors injected at runtime and consumed by getForcedError. The list is created in onReset
     * and copied in clone.
     */
    private transient List<PCXPrintError> forcedErrors;
    /**
     * Follows the flags of the last bb response and selects the ERROR light in onDraw.
     */
    @RuntimeState
    private transient boolean hadError;

    private transient Blinker busyBlinker;
    @RuntimeState
    private transient boolean busyIndicator;

    /**
     * Drives the blinking busy colour: a java.util.Timer task toggles the station's busyIndicator
     * every PERIOD ms after an initial DELAY. The toggling runs on the timer's own thread.
     */
    static class Blinker implements Serializable {

        private static final long serialVersionUID = 1L;

        public Blinker(AbstractPCXPrinter station) {
            this.station = station;
        }

        /**
         * Each Blinker owns its timer thread. After dispose the timer cannot schedule again, so
         * the station replaces a disposed blinker with a new one instead of reusing it.
         */
        private final transient Timer timer = new Timer();
        private BlinkerTimerTask task;

        private static final long PERIOD = 800L;
        private static final long DELAY = 200L;
        /**
         * Runtime state, so a restored blinker can resume blinking in onRestoreState.
         */
        @RuntimeState
        private boolean started;
        private final AbstractPCXPrinter station;

        class BlinkerTimerTask extends TimerTask {
            @Override
            public void run() {
                station.toggleBusyIndicator();
            }
        }

        /**
         * Idempotent: a second call while a task is scheduled does nothing, so only one toggle
         * task runs at a time.
         */
        public void startBlinking() {
            if (task != null) {
                return;
            }
            this.started = true;
            task = new BlinkerTimerTask();
            timer.scheduleAtFixedRate(task, DELAY, PERIOD);
        }

        /**
         * Idempotent. busyIndicator keeps whatever value it last had, but getBackgroundColor also
         * checks isExecutingOrder, so a leftover true does not show the busy colour.
         */
        public void stopBlinking() {
            if (task == null) {
                return;
            }
            this.started = false;
            task.cancel();
            task = null;
        }

        /**
         * Cancels the timer thread together with any scheduled task.
         */
        public void dispose() {
            timer.cancel();
        }

        public boolean isStarted() {
            return started;
        }

    }

    /**
     * supportedDocumentTypes starts as an empty list so that clone can always copy it.
     * forcedErrors stays null until onReset.
     */
    public AbstractPCXPrinter() {
        super();
        supportedDocumentTypes = new ArrayList<>();
    }

    public void toggleBusyIndicator() {
        busyIndicator = !busyIndicator;
    }

    public boolean getBusyIndicator() {
        return busyIndicator;
    }

    /**
     * Publishes the configuration fields as editor properties in the "PCX Printer" group.
     * onPropertiesChanged reads the same names back, so both lists must stay in step.
     */
    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        setIntegerProperty("printTime", printTime, 0, "PCX Printer");
        setIntegerProperty("transferRetryCounter", transferRetryCounter, 0, "PCX Printer");
        setStringProperty("filesystemDirectoryTransfer", filesystemDirectoryTransfer, "PCX Printer");
        setStringProperty("filesystemDirectoryArchive", filesystemDirectoryArchive, "PCX Printer");
        setListProperty("supportedDocumentTypes", supportedDocumentTypes, "PCX Printer", new StringListProperty());
        setStringProperty("checkStation", checkStation, "PCX Printer");
        setStringProperty("cleanUpDirectory", cleanUpDirectory, "PCX Printer");
        setDoubleProperty("cleanUpRetentionTime", cleanUpRetentionTime, "PCX Printer");
        setBooleanProperty("testMode", testMode, "PCX Printer");
        setBooleanProperty("needsEndOfFileTransferFlag", needsEndOfFileTransferFlag, "PCX Printer");
        setStringProperty("mfsTriggerGeneratingPrintDocStation", mfsTriggerGeneratingPrintDocStation, "PCX Printer");
    }

    @Override
    public void onPropertiesChanged() {
        super.onPropertiesChanged();
        printTime = getIntegerProperty("printTime");
        transferRetryCounter = getIntegerProperty("transferRetryCounter");
        filesystemDirectoryTransfer = getStringProperty("filesystemDirectoryTransfer");
        filesystemDirectoryArchive = getStringProperty("filesystemDirectoryArchive");
        checkStation = getStringProperty("checkStation");
        testMode = getBooleanProperty("testMode");
        supportedDocumentTypes = getListProperty("supportedDocumentTypes", String.class);
        cleanUpDirectory = getStringProperty("cleanUpDirectory");
        cleanUpRetentionTime = getDoubleProperty("cleanUpRetentionTime");
        needsEndOfFileTransferFlag = getBooleanProperty("needsEndOfFileTransferFlag");
        mfsTriggerGeneratingPrintDocStation = getStringProperty("mfsTriggerGeneratingPrintDocStation");
    }

    /**
     * The blinker is created before the superclass restores runtime state. The check afterwards
     * reads its started flag and either schedules the toggle task or leaves it cancelled to match.
     */
    @Override
    public void onRestoreState(RuntimeStateMap<Entity> state) {
        busyBlinker = new Blinker(this);
        super.onRestoreState(state);

        if (busyBlinker.isStarted()) {
            busyBlinker.startBlinking();
        } else {
            busyBlinker.stopBlinking();
        }
    }

    /**
     * Drops all order state and the injected errors, and disposes the blinker's timer thread. The
     * blinker stays null until onStarted or onRestoreState creates a new one, and
     * setPrinterStateToOrderExecuted depends on it.
     */
    @Override
    public void onReset() {
        super.onReset();
        dummyMode = false;
        executingOrder = false;
        executedOrder = false;
        currentOrder = null;
        forcedErrors = new ArrayList<>();
        hadError = false;
        if (busyBlinker != null) {
            busyBlinker.dispose();
        }
        busyBlinker = null;
    }

    @Override
    public void onStarted() {
        super.onStarted();
        busyBlinker = new Blinker(this);
    }

    @Override
    public void onExitRuntimeMode() {
        super.onExitRuntimeMode();
        if (busyBlinker != null) {
            busyBlinker.dispose();
            busyBlinker = null;
        }
    }

    /**
     * A new bin clears the previous bin's order flags. Otherwise a stale executedOrder would let
     * the new bin leave unprinted and block its queries.
     */
    @Override
    public void onInput(Entity input, Item item) {
        super.onInput(input, item);
        executingOrder = false;
        currentOrder = null;
        executedOrder = false;

        // first lookup pcx bin insert order and then send query
        // (we don't want to send the query twice, if we start printing after the first query)

        Bin bin = (Bin) item;
        // If the controller already delivered an insert order for this bin, no query is sent,
        // because the order can be executed directly on the next trigger.
        if (!isDummyModeEnabled() && getPCXBinInsertOrder(bin) == null) {
            onQuery(bin);
        }
    }

    /**
     * The controller keys insert orders by this station's id and the bin's id. Without a
     * controller this does nothing.
     */
    public void deletePCXBinInsertOrder(Bin bin) {
        if (controller != null) {
            controller.deletePCXBinInsertOrder(getId(), bin.getId());
        }
    }

    /**
     * Returns null when there is no controller or no order yet. Callers treat null as "keep
     * waiting".
     */
    public PCXBinInsertOrder getPCXBinInsertOrder(Bin bin) {
        if (controller != null) {
            return controller.getPCXPrintOrder(getId(), bin.getId());
        }
        return null;
    }

    /**
     * Order handling runs before the superclass trigger logic, and only when the station is not in
     * an error state.
     */
    @Override
    public void onTrigger(Entity from) {
        if (!isError()) {
            handleIdlePrinterWithItem();
        }
        super.onTrigger(from);
    }

    /**
     * Picks up the waiting bin's insert order. Without one it returns and waits for a later
     * trigger. A blank order number is filled from the bin's "orderNumber" tag. The order is
     * deleted from the controller before anything else, so a later trigger cannot start it twice.
     * Example: an order with 3 jobs schedules an event at now + printTime. An order with 0 jobs is
     * answered immediately, using any matching forced error, and the printer is marked executed.
     */
    protected void handleIdlePrinterWithItem() {
        if (!shouldHandleOrder()) {
            return;
        }

        Bin bin = (Bin) getFirstItem();
        PCXBinInsertOrder order = getPCXBinInsertOrder(bin);
        if (order == null) {
            return;
        }

        if (order.getOrder() == null || order.getOrder().isBlank()) {
            order.setOrder(bin.getStringTag("orderNumber"));
        }

        deletePCXBinInsertOrder(bin);

        if (shouldExecuteOrder(order)) {
            PCXExecutingOrderEvent event = startExecutingOrderAndGeneratePCXExecutingOrderEvent(order);
            core.addEvent(event);
        } else {
            core.logInfo(this, "did not execute order for bin " + bin);

            // handle response
            if (shouldHandleResponse()) {
                PCXPrintError forcedError = getForcedError(order.getBox(), true);
                handleResponse(order, forcedError);
            } else {
                core.logInfo(this, "skip response for bin " + bin);
            }

            setPrinterStateToOrderExecuted();
        }
    }

    /**
     * Runs only when no transfer is in progress, a bin is present, and the bin's order is neither
     * running nor finished.
     */
    private boolean shouldHandleOrder() {
        return (!inTransfer() && hasItem() && !isExecutingOrder() && !hasOrderExecuted());
    }

    /**
     * Hook for subclasses. Here an order is printed only when it has a job count other than 0.
     */
    protected boolean shouldExecuteOrder(PCXBinInsertOrder order) {
        return order.getJobs() != 0;
    }

    protected boolean shouldHandleResponse() {
        return !isDummyModeEnabled();
    }

    /**
     * Marks the order as running and starts the blinker. The event is returned, and the caller
     * adds it to the core's event queue.
     */
    protected PCXExecutingOrderEvent startExecutingOrderAndGeneratePCXExecutingOrderEvent(PCXBinInsertOrder order) {
        core.logInfo(this, "start executing order for bin " + order.getBox() + ", number of jobs is " + order.getJobs());

        executingOrder = true;
        currentOrder = order;
        executedOrder = false;

        PCXExecutingOrderEvent event = new PCXExecutingOrderEvent(core.now() + printTime, this, order);
        busyBlinker.startBlinking();
        return event;
    }

    /**
     * Completes an order. currentOrder is cleared only if it is this order. The forced error is
     * looked up once, so routing, bin tags and the bb response all reflect the same error.
     * triggerEntity runs last, after executedOrder is true, so the bin can be passed on.
     */
    public void onExecutedOrder(PCXBinInsertOrder order) {
        if (currentOrder != null && currentOrder.equals(order)) {
            currentOrder = null;
        }

        // inspect and handle forced errors
        PCXPrintError forcedError = getForcedError(order.getBox(), true);
        Bin bin = (Bin) getFirstItem();
        if (bin != null) {
            handleError(bin, order, forcedError);
            setTagsForCurrentBin(bin, order, forcedError);
        }

        // send bb response
        if (shouldHandleResponse()) {
            handleResponse(order, forcedError);
        }

        setPrinterStateToOrderExecuted();
        triggerEntity();
    }

    /**
     * Leaves the order state at running = false and done = true, which readyForOutput needs to
     * release the bin. Stops the blinking.
     */
    protected void setPrinterStateToOrderExecuted() {
        executingOrder = false;
        executedOrder = true;
        busyBlinker.stopBlinking();
    }

    protected abstract void setTagsForCurrentBin(Bin bin, PCXBinInsertOrder order, PCXPrintError forcedError);

    /**
     * Acts only when the first output is a PCXBinConveyor. Without an error, it chooses the
     * successor's first routing strategy whose node is not checkStation and attaches a stop move
     * order for the successor's node and station. If every strategy leads to checkStation, no move
     * order is set. With an error and a non-empty checkStation, the bin gets a move to
     * checkStation with box "0". Read-type flags also set the order's barcode to "0".
     */
    private void handleError(Bin bin, PCXBinInsertOrder order, PCXPrintError forcedError) {
        ResponseFlags forcedErrorFlags = getForcedErrorFlags(forcedError);
        if (getOutputs().get(0) instanceof PCXBinConveyor) {
            if (forcedErrorFlags == null) {
                core.logInfo(this, "finished printing bb for bin " + bin);

                if (controller != null) {
                    PCXBinConveyor pcxBinConveyor = (PCXBinConveyor) getOutputs().get(0);
                    Optional<PCXBinRoutingStrategy> target = pcxBinConveyor.getRoutingStrategies().stream()
                            .filter(rs -> !rs.getNode().equals(checkStation)).findFirst();
                    if (target.isPresent()) {
                        PCXBinMoveOrder move = generateStopPCXBinMoveOrderTemplate();
                        move.setNode(pcxBinConveyor.getNodeName());
                        move.setStation(pcxBinConveyor.getStationName());
                        move.setOrder(order.getOrder());
                        move.setBox(order.getBox());
                        bin.setStringTag("lastNode", pcxBinConveyor.getNodeName());
                        bin.setPcxMoveOrder(move);
                    }
                }
            } else {
                core.logInfo(this, "finished printing bb for bin " + bin + " with forced error");
                // route the bin to the check station
                if (StringUtils.isNotEmpty(checkStation)) {
                    if (forcedErrorFlags.getReaderr() != null || forcedErrorFlags.getReaderror() != null
                            || forcedErrorFlags.getReadwrong() != null) {
                        order.setBarcode("0");
                    }
                    PCXBinMoveOrder pseudo = generateStopPCXBinMoveOrderTemplate();
                    pseudo.setBox("0");
                    pseudo.setOrder(order.getOrder());
                    pseudo.setNode(checkStation);
                    bin.setStringTag("lastNode", checkStation);
                    bin.setPcxMoveOrder(pseudo);
                    core.logInfo(this,
                            "read error detected for bin " + bin + ", send bin to default node " + checkStation);
                }
            }
        }
    }

    /**
     * Base for the stop move orders built in handleError: priority 0, timeout 0 and this printer's
     * station name, which the normal-route branch overwrites with the successor's station.
     */
    private PCXBinMoveOrder generateStopPCXBinMoveOrderTemplate() {
        PCXBinMoveOrder move = new PCXBinMoveOrder();
        move.setMode(PCXBinMoveOrder.MODE_STOP);
        move.setPriority(0);
        move.setTimeout(0);
        move.setStation(getStationName());
        return move;
    }

    /**
     * Converts an injected error into the response flag set. null means no error, and each error
     * type sets exactly one flag. Example: READ_WRONG gives flags in which only readwrong is set.
     * A type without a case throws NotImplementedException.
     */
    protected ResponseFlags getForcedErrorFlags(PCXPrintError forcedError) {
        if (forcedError == null) {
            return null;
        }

        ResponseFlags flags = new ResponseFlags();
        switch (forcedError.getType()) {
            case READ_ERROR:
                flags.setReaderror(new ResponseReaderror());
                break;
            case READ_WRONG:
                flags.setReadwrong(new ResponseReadwrong());
                break;
            case SHEET_READ_ERROR:
                flags.setSheetReadError(new ResponseSheetReadError());
                break;
            case UNKNOWN:
                flags.setUnknown(new ResponseUnknown());
                break;
            case LOST:
                flags.setLost(new ResponseLost());
                break;
            case WRONG:
                flags.setWrong(new ResponseWrong());
                break;
            case ABORTED:
                flags.setAborted(new ResponseAborted());
                break;
            case SLEEP:
                flags.setSleep(new ResponseSleep());
                break;
            case SEQ_ERROR:
                flags.setSeqerror(new ResponseSeqError());
                break;
            case MAIN_INSERT:
                flags.setMaininsert(new ResponseMaininsert());
                break;
            default:
                throw new NotImplementedException(
                        "a PCX error type was used, which is not implemented yet: " + forcedError.getType());
        }
        return flags;
    }

    /**
     * assigns the permuted barcode as the new id of the bin
     */
    public void permuteBarcode(Bin bin, String barcode) {
        // Later controller lookups use bin.getId(), so insert orders stored under the old id no
        // longer match this bin.
        core.logInfo(this, "permute new id for bin " + bin + ": " + barcode);
        bin.setId(barcode);
    }

    /**
     * generate and send bb response
     */
    public void handleResponse(PCXBinInsertOrder order, PCXPrintError forcedError) {
        // The bb response carries the box and order from the insert order and this station's id as
        // sender. It goes out as a COMMAND telegram to pcxId. Flags stay null when no error is
        // forced, and that also clears hadError.
        core.logInfo(this, "handle bb response");
        ResponseFlags flags = getForcedErrorFlags(forcedError);

        Bb bbResponse = new Bb();
        bbResponse.setBox(order.getBox());
        bbResponse.setFrom(getId());
        bbResponse.setOrder(order.getOrder());
        bbResponse.setFlags(flags);

        setHadError(flags != null);

        PCXTelegram telegram = new PCXTelegram(pcxId, PCXConnectionType.COMMAND, bbResponse);
        sendTelegram(telegram);
    }

    /**
     * A running print counts as utilisation even when the superclass reports none.
     */
    @Override
    public boolean isUtilized() {
        return super.isUtilized() || executingOrder;
    }

    /**
     * Each RETRIGGER expiry re-sends the query through onQuery, which repeats its own checks. The
     * loop therefore ends once the bin has left or an order has started or finished.
     */
    @Override
    public void onRealtimeTimeout(String topic, RealtimeTimeout timeout) {
        super.onRealtimeTimeout(topic, timeout);
        if (RETRIGGER.equals(topic)) {
            onQuery((Bin) timeout.getItem());
        }
    }

    /**
     * sends a bb query for the bin if it is on the printer, the printer is not in dummy mode
     * and no order is being or has been executed
     */
    public void onQuery(Bin bin) {
        if (hasItem(bin) && !isDummyModeEnabled() && !executingOrder && !executedOrder) {
            handleOnQuery(bin);
        }
    }

    /**
     * Every query restarts the RETRIGGER timeout. The query is repeated each queryTimeout until an
     * order arrives and is handled.
     */
    protected void handleOnQuery(Bin bin) {
        core.logInfo(this, "handle bb query for bin " + bin);
        QueryBb bbQuery = new QueryBb();
        bbQuery.setBox(bin.getId());
        bbQuery.setFrom(this.getId());

        Query query = new Query();
        query.setBb(bbQuery);

        PCXTelegram telegram = new PCXTelegram(pcxId, PCXConnectionType.COMMAND, query);
        sendTelegram(telegram);

        startRealtimeTimeout(queryTimeout, RETRIGGER, bin);
    }

    /**
     * flow control
     */
    @Override
    public boolean readyForInput(Entity input, Item item) {
        if (executingOrder) {
            return false;
        }
        return super.readyForInput(input, item);
    }

    /**
     * Dummy mode and bins tagged "ghost" pass straight to the superclass checks. Any other bin is
     * held until its order is finished. Example: a bin that has just arrived has executedOrder
     * false and stays on the printer.
     */
    @Override
    public boolean readyForOutput(Entity output, Item item) {
        if (isDummyModeEnabled() || item.getBooleanTag("ghost")) /* skip flow control */ {
        return super.readyForOutput(output, item);
        } else if (executingOrder || !executedOrder) /* wait until the order has been executed */ {
        return false;
        }
        return super.readyForOutput(output, item);
    }

    /**
     * runtime
     */
    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        PCXPrinterRuntimeDialog pcxPrinterRuntimeDialog = new PCXPrinterRuntimeDialog(parent);
        pcxPrinterRuntimeDialog.setDummyMode(isDummyModeEnabled());
        return pcxPrinterRuntimeDialog;
    }

    /**
     * The busy colour appears only on the "on" half of each blink while an order runs, which makes
     * the station flash. Dummy mode is shown in the ghost colour.
     */
    @Override
    public Color getBackgroundColor() {
        if (isExecutingOrder() && getBusyIndicator()) {
            return core.entityBusyColor;
        }
        if (isDummyModeEnabled()) {
            return core.getEntityGhostColor();
        }
        return super.getBackgroundColor();
    }

    /**
     * The polygon arrays are shared scratch buffers, refilled by getViewportPolygon on each call
     * and then changed in place for the inner outline.
     */
    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        getViewportPolygon(viewport, xpointsi, ypointsi);

        if (!transparent) {
            g.setColor(getBackgroundColor());
            g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        }

        g.setColor(getForegroundColor());
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

        // inner outline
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
            g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
            g.drawString(getAliasId(), xpointsi[0] + 4, ypointsi[0] + 14 + 14);
            if (forcedErrors != null && !forcedErrors.isEmpty()) {
                g.drawString("[errors]", xpointsi[0] + 4, ypointsi[0] + 14 + 14 + 14);
            }
            g.drawString(getNodeName(), xpointsi[3] + 4, ypointsi[3] - 5);
        }

        // The light diameter is a quarter of the inset width. Example: a station 80 px wide gives
        // an inset width of 76 and a diameter of 19.
        int diameter = (xpointsi[1] - xpointsi[0]) / 4;
        DrawUtils.Indication type = DrawUtils.Indication.OK;
        if (hadError) {
            type = DrawUtils.Indication.ERROR;
        }
        DrawUtils.drawLights(g, xpointsi[0], ypointsi[2] - diameter, diameter, type);
    }

    /**
     * getter & setter
     */
    public int getPrintTime() {
        return printTime;
    }

    public void setPrintTime(int printTime) {
        this.printTime = printTime;
    }

    public boolean isExecutingOrder() {
        return executingOrder;
    }

    public void setExecutingOrder(boolean executingOrder) {
        this.executingOrder = executingOrder;
    }

    public boolean hasOrderExecuted() {
        return executedOrder;
    }

    public void setExecutedOrder(boolean executedOrder) {
        this.executedOrder = executedOrder;
    }

    /**
     * Returns the first injected error that fits and drops it if it is marked reset, making it
     * one-shot. An error is skipped when its execute flag differs, or when both tu and the error's
     * tuId are non-empty and differ after trimming. An error without a tuId matches any bin, and a
     * null tu ignores tuIds. Example: an entry with tuId "B1", execute true and reset true matches
     * ("B1 ", true) once and is then gone.
     */
    public PCXPrintError getForcedError(String tu, boolean execute) {
        Iterator<PCXPrintError> errorIterator = forcedErrors.iterator();
        while (errorIterator.hasNext()) {
            PCXPrintError currentError = errorIterator.next();

            if (((tu != null && (currentError.getTuId() != null && !currentError.getTuId().isEmpty()))
                    && !Objects.equals(currentError.getTuId().trim(), tu.trim()))
                    || (currentError.isExecute() != execute)) {
                continue;
            }

            if (currentError.isReset()) {
                errorIterator.remove();
            }
            return currentError;
        }
        return null;
    }

    public void addForcedError(PCXPrintError forcedError) {
        forcedErrors.add(forcedError);
    }

    /**
     * Returns the live list, so changes made by callers affect later lookups.
     */
    public java.util.List<PCXPrintError> getForcedErrors() {
        return forcedErrors;
    }

    public void clearForcedErrors() {
        forcedErrors.clear();
    }

    public PCXBinInsertOrder getCurrentOrder() {
        return currentOrder;
    }

    public void setCurrentOrder(PCXBinInsertOrder currentOrder) {
        this.currentOrder = currentOrder;
    }

    public String getFilesystemDirectoryTransfer() {
        return filesystemDirectoryTransfer;
    }

    public void setFilesystemDirectoryTransfer(String filesystemDirectoryTransfer) {
        this.filesystemDirectoryTransfer = filesystemDirectoryTransfer;
    }

    public String getFilesystemDirectoryArchive() {
        return filesystemDirectoryArchive;
    }

    public void setFilesystemDirectoryArchive(String filesystemDirectoryArchive) {
        this.filesystemDirectoryArchive = filesystemDirectoryArchive;
    }

    public String getCheckStation() {
        return checkStation;
    }

    public void setCheckStation(String checkStation) {
        this.checkStation = checkStation;
    }

    public java.util.List<String> getSupportedDocumentTypes() {
        return supportedDocumentTypes;
    }

    public void setSupportedDocumentTypes(java.util.List<String> supportedDocumentTypes) {
        this.supportedDocumentTypes = supportedDocumentTypes;
    }

    public boolean isDummyModeEnabled() {
        return dummyMode;
    }

    /**
     * When a bin is waiting, trigger handling runs again so the bin is re-evaluated under the new
     * mode.
     */
    public void setDummyMode(boolean dummyMode) {
        this.dummyMode = dummyMode;
        if (getFirstItem() != null) { // restart
            onTrigger(this);
        }
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public boolean isHadError() {
        return hadError;
    }

    public void setHadError(boolean hadError) {
        this.hadError = hadError;
    }

    public void setForcedErrors(List<PCXPrintError> forcedErrors) {
        this.forcedErrors = forcedErrors;
    }

    public int getTransferRetryCounter() {
        return transferRetryCounter;
    }

    public void setTransferRetryCounter(int transferRetryCounter) {
        this.transferRetryCounter = transferRetryCounter;
    }

    public String getCleanUpDirectory() {
        return cleanUpDirectory;
    }

    public double getCleanUpRetentionTime() {
        return cleanUpRetentionTime;
    }

    public boolean needsEndOfFileTransferFlag() {
        return needsEndOfFileTransferFlag;
    }

    public void setNeedsEndOfFileTransferFlag(boolean needsEndOfFileTransferFlag) {
        this.needsEndOfFileTransferFlag = needsEndOfFileTransferFlag;
    }

    public String getMfsTriggerGeneratingPrintDocStation() {
        return mfsTriggerGeneratingPrintDocStation;
    }

    public void setMfsTriggerGeneratingPrintDocStation(String mfsTriggerGeneratingPrintDocStation) {
        this.mfsTriggerGeneratingPrintDocStation = mfsTriggerGeneratingPrintDocStation;
    }

    @Deprecated
    public boolean isMfsDataProvidedBySystemPartner() {
        return false;
    }

    /**
     * The two lists are copied so the clone does not share them with this printer. All other
     * fields, including the blinker, come shallowly from super.clone. On failure the error is
     * logged and null is returned.
     */
    @Override
    public Object clone() {
        try {
            AbstractPCXPrinter clonedPrinter = (AbstractPCXPrinter) super.clone();
            clonedPrinter.supportedDocumentTypes = new ArrayList<>(supportedDocumentTypes);
            clonedPrinter.forcedErrors = forcedErrors == null ? null : new ArrayList<>(forcedErrors);
            return clonedPrinter;
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e, e);
            return null;
        }
    }
}
