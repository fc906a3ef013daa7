/*
 * Simulates a scanning point on a bin conveyor. On a reading scanner, onInput passes each bin to
 * scan, which takes the stored order for the trimmed barcode, measures the bin and writes the
 * result as bin tags. It then routes the bin through setDirection or routeByOrder, hands the order
 * on with shiftData, reports through sendScanReport and may schedule a waiting notification. The
 * orders map is the shared state: handleTransportOrder, handleTransportKickOrder and other
 * scanners' shiftData fill it, and scan and applyOrder consume it. readyForOutput holds any bin
 * that isWaiting reports, and onReset clears the orders together with the runtime-dialog force
 * fields.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.BinScannerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.events.OccupancyNotificationEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.telegrams.ngkp.TT13;
import com.dalmelix.simulation.telegrams.ngkp.TT13Stripe;
import com.dalmelix.simulation.telegrams.ngkp.TT39Stripe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;

/**
 * NGKP scanner at a function point (function point number plus scanner number, e.g. "0071").
 * <p>
 * On input it reads the barcode (or a forced noread/noscan), checks contour and weight against the
 * min/max limits (those of the transport order first, its own otherwise), tags the bin (the tags
 * {@link BinConveyor#clearScanTags(Bin)} removes) and routes it: a forced direction first, then the
 * error directions (noscan, noread, contour, weight), then the transport order (TT13 stripe) stored
 * for the barcode, with the direction error direction for a direction unknown at the function
 * point. Without an order the bin goes to the nodata direction, or with stopMovement waits on the
 * scanner (its own direction) until an order arrives. Each scan is reported by a TT13 stripe
 * (acknowledge = selected direction, acknowledge extensions as in the completion) unless the
 * suppress flag of its outcome is set. A scanner with scanner == false does not read: it only
 * routes to its force direction.
 * <p>
 * Order extension bits used: 0 overflow allowed, 3..5 special handling flags 1..3, 6 kick order
 * (evaluated by the controller), 7 contour stripe requested in the completion.
 * TT39 parameter read and write carry the contour limits (minimum/maximum length, width, height,
 * weight) of the scanner.
 */
public class BinScanner extends BinConveyor implements IRackLocation {

    private static final long serialVersionUID = 1L;

    @PropertyTooltip("true if the scanner reads the bins, false to only route them to the force direction")
    protected boolean scanner;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("virtual scanner: takes the bin id without reading and measuring")
    protected boolean virtual;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("kick orders of a virtual scanner update the bin id to the ordered barcode")
    protected boolean idUpdate;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("the scanner weighs the bins")
    protected boolean weightDetection;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("bins without transport order wait on the scanner for an order")
    protected boolean stopMovement;

    @PropertyTooltip("scanner number in the function point (1-9)")
    protected int scannerNumber;

    /**
     * tagFunctionPoint copies this value onto each bin, and startWaiting uses it for the first
     * notification time; 0 schedules nothing.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("interval (in 100 ms) of the TT39 notifications for a bin waiting for an order, 0 for none")
    protected int notificationTimeout;

    /**
     * This class uses it only as the pairTimeout tag that tagFunctionPoint writes onto each bin.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("timeout (ms) for pair forming at the rack locations of the function point")
    protected int pairFormingTimeout;

    /**
     * Like the timeout above, it travels with the bin as the overflowTimeout tag written by
     * tagFunctionPoint.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("time (ms) a bin waits for its occupied direction before it may take an overflow direction")
    protected int overflowTimeout;

    /**
     * scan writes these error directions to the bin unchanged; each matching ...Overflow flag
     * below becomes the bin's allowOverflow tag.
     */
    @PropertyTooltip("direction for noread bins")
    protected int noreadDirection;
    @PropertyTooltip("direction for noscan bins")
    protected int noscanDirection;
    @PropertyTooltip("direction for bins without transport order")
    protected int nodataDirection;
    @PropertyTooltip("direction for bins with contour error")
    protected int cerrorDirection;
    @PropertyTooltip("direction for bins with weight error")
    protected int werrorDirection;
    @PropertyTooltip("direction for bins whose ordered direction does not exist")
    protected int derrorDirection;
    /**
     * These two are not used for routing here; tagFunctionPoint copies them onto every bin
     * together with defaultOverflow, so they travel with it as tags.
     */
    @PropertyTooltip("overflow direction if the selected direction is occupied")
    protected int overflowDirection;
    @PropertyTooltip("default overflow direction if the overflow direction is occupied too")
    protected int defaultOverflowDirection;

    /**
     * scan passes each flag as allowOverflow for its error or nodata direction; a bin routed by an
     * order takes allowOverflow from extension bit 0 instead.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected boolean noreadOverflow;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected boolean noscanOverflow;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected boolean nodataOverflow;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected boolean cerrorOverflow;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected boolean werrorOverflow;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected boolean derrorOverflow;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("allow the default overflow direction")
    protected boolean defaultOverflow;

    /**
     * isReportSuppressed picks one of these from the bin's tags; suppressTT13Complete covers every
     * bin that is neither noscan, noread nor nodata, including those routed for contour or weight
     * errors.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected boolean suppressTT13Noread;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected boolean suppressTT13Noscan;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected boolean suppressTT13Nodata;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("suppress the TT13 scan report of bins read with transport order")
    protected boolean suppressTT13Complete;

    /**
     * These are the scanner's contour and weight limits. A value of 0 disables that bound, and a
     * positive limit in the transport order replaces the matching one at scan time (see limit).
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected int minimumLength;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected int maximumLength;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected int minimumWidth;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected int maximumWidth;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected int minimumHeight;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected int maximumHeight;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected int minimumWeight;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected int maximumWeight;

    /**
     * scan checks it before every error case. On a non-reading scanner it is the only route, and 0
     * leaves bins untouched.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("direction all bins are sent to (0 = none); a scanner bin is marked as forced")
    protected int forceDirection;

    /**
     * Together with y and side, this forms the single rack location that the IRackLocation methods
     * compare; aisle and depth are not part of it.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("rack location x of the scanner")
    protected int x;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("rack location y of the scanner")
    protected int y;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("rack location side of the scanner")
    protected int side;

    /**
     * shiftData reads this list after each scan that found an order.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @PropertyTooltip("scanners (function point / scanner number) the transport order of a scanned bin is passed on to")
    protected List<BinScannerDataShift> dataShifts;

    // forced behaviour (runtime dialog)
    protected transient boolean forceNoread;
    /**
     * A forced noscan outweighs a forced noread, because scan evaluates noread only when noscan is
     * false.
     */
    protected transient boolean forceNoscan;
    protected transient boolean forceConturError;
    protected transient boolean forceWeightError;
    /**
     * A forced measurement above 0 replaces the bin's own value in scan; 0 keeps the bin's value.
     */
    protected transient int forceTuLength;
    protected transient int forceTuWidth;
    protected transient int forceTuHeight;
    protected transient int forceTuWeight;

    /** Transport orders by barcode (trimmed). */
    protected transient Map<String, TT13Stripe> orders;

    protected transient int opcuaLine;
    protected transient String opcuaScannerPrefix;

    /**
     * A new entity starts as reading scanner number 1, with an empty data shift list and no stored
     * orders.
     */
    public BinScanner() {
        super();
        scanner = true;
        scannerNumber = 1;
        dataShifts = new ArrayList<>();
        orders = new LinkedHashMap<>();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Java deserialization does not run this constructor, so loading can leave the list null;
        // shiftData iterates it without a null check.
        if (dataShifts == null) {
            dataShifts = new ArrayList<>();
        }
    }

    @Override
    public Object clone() {
        BinScanner entity = (BinScanner)super.clone();
        if (entity != null) {
            // The copy gets its own data shift list, though ArrayList copying shares the entries,
            // and an empty order map, so orders stored in this scanner never reach the clone.
            entity.dataShifts = new ArrayList<>(dataShifts);
            entity.orders = new LinkedHashMap<>();
        }
        return entity;
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();

        // Each configurable field is published as an editor property in its group.
        // onPropertiesChanged reads the same keys back, so a renamed key must change in both
        // places.
        setBooleanProperty("scanner", scanner, "Scanner");
        setBooleanProperty("virtual", virtual, "Scanner");
        setBooleanProperty("idUpdate", idUpdate, "Scanner");
        setBooleanProperty("weightDetection", weightDetection, "Scanner");
        setBooleanProperty("stopMovement", stopMovement, "Scanner");
        setIntegerProperty("scannerNumber", scannerNumber, 0, "Scanner");
        setIntegerProperty("notificationTimeout", notificationTimeout, 0, "Scanner");
        setIntegerProperty("pairFormingTimeout", pairFormingTimeout, 0, "Scanner");
        setIntegerProperty("overflowTimeout", overflowTimeout, 0, "Scanner");
        setIntegerProperty("forceDirection", forceDirection, 0, "Scanner");

        setIntegerProperty("noreadDirection", noreadDirection, 0, "Scanner Directions");
        setIntegerProperty("noscanDirection", noscanDirection, 0, "Scanner Directions");
        setIntegerProperty("nodataDirection", nodataDirection, 0, "Scanner Directions");
        setIntegerProperty("cerrorDirection", cerrorDirection, 0, "Scanner Directions");
        setIntegerProperty("werrorDirection", werrorDirection, 0, "Scanner Directions");
        setIntegerProperty("derrorDirection", derrorDirection, 0, "Scanner Directions");
        setIntegerProperty("overflowDirection", overflowDirection, 0, "Scanner Directions");
        setIntegerProperty("defaultOverflowDirection", defaultOverflowDirection, 0, "Scanner Directions");
        setBooleanProperty("noreadOverflow", noreadOverflow, "Scanner Directions");
        setBooleanProperty("noscanOverflow", noscanOverflow, "Scanner Directions");
        setBooleanProperty("nodataOverflow", nodataOverflow, "Scanner Directions");
        setBooleanProperty("cerrorOverflow", cerrorOverflow, "Scanner Directions");
        setBooleanProperty("werrorOverflow", werrorOverflow, "Scanner Directions");
        setBooleanProperty("derrorOverflow", derrorOverflow, "Scanner Directions");
        setBooleanProperty("defaultOverflow", defaultOverflow, "Scanner Directions");

        setBooleanProperty("suppressTT13Noread", suppressTT13Noread, "Scanner Telegrams");
        setBooleanProperty("suppressTT13Noscan", suppressTT13Noscan, "Scanner Telegrams");
        setBooleanProperty("suppressTT13Nodata", suppressTT13Nodata, "Scanner Telegrams");
        setBooleanProperty("suppressTT13Complete", suppressTT13Complete, "Scanner Telegrams");
        setListProperty("dataShifts", dataShifts, "Scanner Telegrams", createPojoListProperty(BinScannerDataShift.class));

        setIntegerProperty("minimumLength", minimumLength, 0, "Scanner Contour");
        setIntegerProperty("maximumLength", maximumLength, 0, "Scanner Contour");
        setIntegerProperty("minimumWidth", minimumWidth, 0, "Scanner Contour");
        setIntegerProperty("maximumWidth", maximumWidth, 0, "Scanner Contour");
        setIntegerProperty("minimumHeight", minimumHeight, 0, "Scanner Contour");
        setIntegerProperty("maximumHeight", maximumHeight, 0, "Scanner Contour");
        setIntegerProperty("minimumWeight", minimumWeight, 0, "Scanner Contour");
        setIntegerProperty("maximumWeight", maximumWeight, 0, "Scanner Contour");

        setIntegerProperty("x", x, "Rack Location");
        setIntegerProperty("y", y, "Rack Location");
        setIntegerProperty("side", side, "Rack Location");
    }

    @Override
    public void onPropertiesChanged() {
        scanner = getBooleanProperty("scanner");
        virtual = getBooleanProperty("virtual");
        idUpdate = getBooleanProperty("idUpdate");
        weightDetection = getBooleanProperty("weightDetection");
        stopMovement = getBooleanProperty("stopMovement");
        scannerNumber = getIntegerProperty("scannerNumber");
        notificationTimeout = getIntegerProperty("notificationTimeout");
        pairFormingTimeout = getIntegerProperty("pairFormingTimeout");
        overflowTimeout = getIntegerProperty("overflowTimeout");
        forceDirection = getIntegerProperty("forceDirection");

        noreadDirection = getIntegerProperty("noreadDirection");
        noscanDirection = getIntegerProperty("noscanDirection");
        nodataDirection = getIntegerProperty("nodataDirection");
        cerrorDirection = getIntegerProperty("cerrorDirection");
        werrorDirection = getIntegerProperty("werrorDirection");
        derrorDirection = getIntegerProperty("derrorDirection");
        overflowDirection = getIntegerProperty("overflowDirection");
        defaultOverflowDirection = getIntegerProperty("defaultOverflowDirection");
        noreadOverflow = getBooleanProperty("noreadOverflow");
        noscanOverflow = getBooleanProperty("noscanOverflow");
        nodataOverflow = getBooleanProperty("nodataOverflow");
        cerrorOverflow = getBooleanProperty("cerrorOverflow");
        werrorOverflow = getBooleanProperty("werrorOverflow");
        derrorOverflow = getBooleanProperty("derrorOverflow");
        defaultOverflow = getBooleanProperty("defaultOverflow");

        suppressTT13Noread = getBooleanProperty("suppressTT13Noread");
        suppressTT13Noscan = getBooleanProperty("suppressTT13Noscan");
        suppressTT13Nodata = getBooleanProperty("suppressTT13Nodata");
        suppressTT13Complete = getBooleanProperty("suppressTT13Complete");
        dataShifts = getListProperty("dataShifts", BinScannerDataShift.class);

        minimumLength = getIntegerProperty("minimumLength");
        maximumLength = getIntegerProperty("maximumLength");
        minimumWidth = getIntegerProperty("minimumWidth");
        maximumWidth = getIntegerProperty("maximumWidth");
        minimumHeight = getIntegerProperty("minimumHeight");
        maximumHeight = getIntegerProperty("maximumHeight");
        minimumWeight = getIntegerProperty("minimumWeight");
        maximumWeight = getIntegerProperty("maximumWeight");

        x = getIntegerProperty("x");
        y = getIntegerProperty("y");
        side = getIntegerProperty("side");

        super.onPropertiesChanged();
    }

    @Override
    public void onReset() {
        // Dropping all stored orders and every forced value from the runtime dialog means a
        // restarted run scans with the configured behaviour only.
        orders = new LinkedHashMap<>();
        forceNoread = false;
        forceNoscan = false;
        forceConturError = false;
        forceWeightError = false;
        forceTuLength = 0;
        forceTuWidth = 0;
        forceTuHeight = 0;
        forceTuWeight = 0;
        super.onReset();
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new BinScannerRuntimeDialog(parent);
    }

    /**
     * The scanner is addressed by function point and scanner number, e.g. "0071".
     */
    @Override
    public String getFormattedFunctionPoint() {
        return getFormattedFunctionPoint(functionPointNumber, scannerNumber);
    }

    //
    // scanning
    //

    @Override
    public void onInput(Entity input, Item item) {
        // The base class first drops the data of a bin coming from another function point.
        super.onInput(input, item);
        // Items that are not bins get no scan tags and no route from this scanner.
        if (!(item instanceof Bin)) {
            return;
        }
        Bin bin = (Bin)item;
        if (scanner) {
            scan(bin);
        } else if (forceDirection > 0) {
            tagFunctionPoint(bin);
            setDirection(bin, forceDirection, null, false);
            bin.setBooleanTag("sendCompletion", false);
        }
    }

    /**
     * Reads, measures, tags, routes and reports a bin.
     */
    public void scan(Bin bin) {
        boolean noscan = forceNoscan;
        // A null or blank id counts as noread (StringUtils.isBlank), and at most one of noscan and
        // noread can be true. The barcode is the trimmed id, matching how key trims order
        // barcodes.
        boolean noread = !noscan && (forceNoread || StringUtils.isBlank(bin.getId()));
        // On noscan or noread, the placeholder text becomes the barcode tag and the reported
        // barcode instead of the id.
        String barcode = noscan ? "NoScan" : noread ? "NoRead" : bin.getId().trim();

        TT13Stripe order = null;
        if (!noread && !noscan) {
            // Only a read barcode looks up an order, and remove consumes it: a second bin with the
            // same barcode finds none unless a new order is stored.
            order = orders.remove(barcode);
        }

        // measure
        int length = forceTuLength > 0 ? forceTuLength : bin.getLength();
        int width = forceTuWidth > 0 ? forceTuWidth : bin.getWidth();
        int height = forceTuHeight > 0 ? forceTuHeight : bin.getHeight();
        int weight = forceTuWeight > 0 ? forceTuWeight : bin.getWeight();
        // Forced errors stay set even on a virtual scanner; the limit checks below use |=, so they
        // can only add errors and never clear a forced one.
        boolean conturError = forceConturError;
        boolean weightError = forceWeightError;
        if (!virtual) {
            // Each dimension is checked against the order's limit if it is positive, else the
            // scanner's. For example, length 620 with order maximum 0 and scanner maximum 600
            // gives a contour error, while an order maximum of 650 would let it pass.
            conturError |= outOfLimits(length, limit(order == null ? 0 : order.getMinimumLength(), minimumLength), limit(order == null ? 0 : order.getMaximumLength(), maximumLength))
                    || outOfLimits(width, limit(order == null ? 0 : order.getMinimumWidth(), minimumWidth), limit(order == null ? 0 : order.getMaximumWidth(), maximumWidth))
                    || outOfLimits(height, limit(order == null ? 0 : order.getMinimumHeight(), minimumHeight), limit(order == null ? 0 : order.getMaximumHeight(), maximumHeight));
            bin.setIntegerTag("detectedLength", length);
            bin.setIntegerTag("detectedWidth", width);
            bin.setIntegerTag("detectedHeight", height);
            // Without weightDetection, weightError keeps its forced value and no detectedWeight
            // tag is written here.
            if (weightDetection) {
                weightError |= outOfLimits(weight, limit(order == null ? 0 : order.getMinimumWeight(), minimumWeight), limit(order == null ? 0 : order.getMaximumWeight(), maximumWeight));
                bin.setIntegerTag("detectedWeight", weight);
            }
        }

        // All scan tags are written before routing, because the branches, isReportSuppressed and
        // sendScanReport read them back from the bin. The order is attached even when an error
        // branch wins, so the report still carries its order number.
        tagFunctionPoint(bin);
        bin.setStringTag("barcode", barcode);
        bin.setBooleanTag("noread", noread);
        bin.setBooleanTag("noscan", noscan);
        bin.setBooleanTag("conturError", conturError);
        bin.setBooleanTag("weightError", weightError);
        bin.setBooleanTag("sendCompletion", true);
        bin.setTT13(order);

        // The first true condition decides the route, in the order force, noscan, noread, contour
        // error, weight error, order, then no order. For example, a noread bin with a contour
        // error goes to noreadDirection.
        if (forceDirection > 0) {
            core.logInfo(this, "bin " + bin + " forced to direction " + forceDirection);
            bin.setBooleanTag("forceMode", true);
            setDirection(bin, forceDirection, null, false);
        } else if (noscan) {
            core.logInfo(this, "noscan for bin " + bin);
            setDirection(bin, noscanDirection, null, noscanOverflow);
        } else if (noread) {
            core.logInfo(this, "noread for bin " + bin);
            setDirection(bin, noreadDirection, null, noreadOverflow);
        } else if (conturError) {
            core.logInfo(this, "contour error for bin " + bin);
            setDirection(bin, cerrorDirection, null, cerrorOverflow);
        } else if (weightError) {
            core.logInfo(this, "weight error for bin " + bin);
            setDirection(bin, werrorDirection, null, werrorOverflow);
        } else if (order != null) {
            routeByOrder(bin, order);
        } else {
            // scan sets nodata only in this branch; routeByOrder sets it to false.
            bin.setBooleanTag("nodata", true);
            if (stopMovement) {
                core.logInfo(this, "no transport order for bin " + bin + ", wait for order");
                // directionNumber is the scanner's own direction, so the bin is routed onto this
                // scanner and readyForOutput can hold it there while isWaiting is true.
                setDirection(bin, directionNumber, null, false);
            } else {
                core.logInfo(this, "no transport order for bin " + bin + ", use nodata direction " + nodataDirection);
                setDirection(bin, nodataDirection, null, nodataOverflow);
            }
        }

        // The order is shifted even when an error or forced direction won the routing; only scans
        // that found an order shift data.
        if (order != null) {
            shiftData(order, barcode);
        }

        if (!isReportSuppressed(bin)) {
            sendScanReport(bin);
        }

        startWaiting(bin);
        // handleOpcuaStatusUpdate also runs when an order arrives and when an order is applied.
        handleOpcuaStatusUpdate();
    }

    /**
     * A limit of the order wins over the limit of the scanner; 0 means no limit.
     */
    protected static int limit(int orderLimit, int scannerLimit) {
        // For example, (0, 400) gives 400, (350, 400) gives 350, and (0, 0) gives 0, which
        // outOfLimits treats as no bound.
        return orderLimit > 0 ? orderLimit : scannerLimit;
    }

    protected static boolean outOfLimits(int value, int min, int max) {
        // Non-positive bounds are ignored. For example, 420 with min 0 and max 400 is out, 50 with
        // min 100 and max 0 is out, and 420 with both 0 is in.
        return (min > 0 && value < min) || (max > 0 && value > max);
    }

    protected void tagFunctionPoint(Bin bin) {
        // Copying the scanner's identity and its overflow and timeout settings onto the bin makes
        // them travel with it; isWaiting compares the two function point tags with this scanner.
        bin.setStringTag("functionPoint", getFormattedFunctionPoint());
        bin.setIntegerTag("functionPointNo", functionPointNumber);
        // A scanner number of 0 is tagged as 1.
        bin.setIntegerTag("scanner", scannerNumber == 0 ? 1 : scannerNumber);
        bin.setIntegerTag("overflowDirection", overflowDirection);
        bin.setIntegerTag("defaultOverflowDirection", defaultOverflowDirection);
        bin.setBooleanTag("allowDefaultOverflow", defaultOverflow);
        bin.setIntegerTag("overflowTimeout", overflowTimeout);
        bin.setIntegerTag("notificationTimeout", notificationTimeout);
        bin.setIntegerTag("pairTimeout", pairFormingTimeout);
    }

    protected void setDirection(Bin bin, int direction, int[] alternatives, boolean allowOverflow) {
        // Both direction tags are set together, so a bin rerouted later through applyOrder also
        // gets a fresh originalDirection.
        bin.setIntegerTag("direction", direction);
        bin.setIntegerTag("originalDirection", direction);
        if (alternatives != null) {
            bin.setTag("alternateDirection", alternatives);
        } else {
            // Deleting the tag when there are no alternatives keeps alternatives from an earlier
            // scan or order out of the new route.
            bin.delTag("alternateDirection");
        }
        bin.setBooleanTag("allowOverflow", allowOverflow);
    }

    /**
     * Routes a bin by its transport order; an ordered direction unknown at the function point is a
     * direction error.
     */
    protected void routeByOrder(Bin bin, TT13Stripe order) {
        int direction = order.getOrder();
        boolean[] ext = order.getOrderExtensions();
        bin.setBooleanTag("nodata", false);
        bin.setTT13(order);
        // A direction error arises only when neither check knows the direction. The error route
        // keeps the order attached but sets no special handling or contour tags, since it returns
        // before them.
        if (!directionExists(direction) && !isDirection(functionPointNumber, direction)) {
            core.logWarn(this, "direction " + direction + " of transport order for bin " + bin + " does not exist, use derror direction " + derrorDirection);
            setDirection(bin, derrorDirection, null, derrorOverflow);
            return;
        }
        core.logInfo(this, "transport order for bin " + bin + " to direction " + direction);
        // Non-positive alternatives are dropped, and an empty result becomes null, which
        // setDirection turns into deleting the tag. For example, {3, 0, 5} gives {3, 5} and {0, 0}
        // gives null.
        int[] alternatives = order.getAlternative() == null ? null : Arrays.stream(order.getAlternative()).filter(d -> d > 0).toArray();
        setDirection(bin, direction, alternatives == null || alternatives.length == 0 ? null : alternatives, ext[0]);
        // With i from 1 to 3, extension bits 3, 4 and 5 go to specialHandling1..3; bit 0 became
        // allowOverflow above.
        for (int i = 1; i <= 3; i++) {
            bin.setBooleanTag("specialHandling" + i, ext[2 + i]);
        }
        bin.setBooleanTag("sendContour", ext[7]);
    }

    /**
     * The TT13 scan report of each outcome can be suppressed.
     */
    protected boolean isReportSuppressed(Bin bin) {
        // The first matching tag decides, in the same priority as scan's routing, so a noscan bin
        // is judged only by suppressTT13Noscan.
        if (bin.getBooleanTag("noscan")) {
            return suppressTT13Noscan;
        }
        if (bin.getBooleanTag("noread")) {
            return suppressTT13Noread;
        }
        if (bin.getBooleanTag("nodata")) {
            return suppressTT13Nodata;
        }
        return suppressTT13Complete;
    }

    /**
     * Sends the TT13 scan report: acknowledge is the selected direction, the acknowledge
     * extensions carry the scan result like the completion, and a 'C' stripe the measured contour.
     */
    public void sendScanReport(Bin bin) {
        String barcode = bin.getStringTag("barcode");
        TT13 tt13 = new TT13();
        TT13Stripe stripe;
        // The barcode is spread over consecutive stripes in chunks of 20 characters, and each
        // stripe repeats the function point, order, acknowledge and extensions. For example, 45
        // characters fill stripes 0 and 1 with 20 each and stripe 2 with 5, leaving index at 3.
        int index = 0;
        do {
            stripe = tt13.getStripes()[index++];
            stripe.setFunctionPoint(getFormattedFunctionPoint());
            if (bin.getTT13() != null) {
                stripe.setOrder(bin.getTT13().getOrder());
                stripe.setOrderExtensions(bin.getTT13().getOrderExtensions());
            }
            // Acknowledge is the bin's direction tag at the time of the report.
            stripe.setAcknowledge(bin.getIntegerTag("direction"));
            boolean[] ack = stripe.getAcknowledgeExtensions();
            // Acknowledge extension 2 is not written; each flag written mirrors the scan tag of
            // the same meaning.
            ack[0] = bin.getBooleanTag("conturError");
            ack[1] = bin.getBooleanTag("weightError");
            ack[3] = bin.getBooleanTag("forceMode");
            ack[4] = bin.getBooleanTag("nodata");
            ack[5] = bin.getBooleanTag("noread");
            ack[6] = bin.getBooleanTag("noscan");
            // A barcode of exactly 20 characters still fits in a single 'B' stripe. Only longer
            // ones continue with 'b' stripes marked '+', and only the last chunk goes through
            // getFormattedBarcode.
            if (barcode.length() > 20) {
                stripe.setBarcode(barcode.substring(0, 20));
                stripe.setDataFieldIdentifier('b');
                stripe.setTelegramDetail('+');
                barcode = barcode.substring(20);
            } else {
                stripe.setBarcode(getFormattedBarcode(barcode));
                stripe.setDataFieldIdentifier('B');
                stripe.setTelegramDetail('-');
                break;
            }
        } while (true);

        // The contour stripe takes the next free stripe only if one is left. The previous last
        // stripe is switched to '+' first, so the 'C' stripe becomes the one ending with '-'.
        // Virtual scanners send no contour stripe.
        if (!virtual && index < tt13.getStripes().length) {
            stripe.setTelegramDetail('+');
            stripe = tt13.getStripes()[index];
            stripe.setFunctionPoint(getFormattedFunctionPoint());
            stripe.setAcknowledge(255); // dimension data
            stripe.setDataFieldIdentifier('C');
            stripe.setTelegramDetail('-');
            stripe.setLength(bin.getIntegerTag("detectedLength"));
            stripe.setWidth(bin.getIntegerTag("detectedWidth"));
            stripe.setHeight(bin.getIntegerTag("detectedHeight"));
            stripe.setWeight(bin.getIntegerTag("detectedWeight"));
        }
        sendTT13(tt13);
    }

    /**
     * Passes the transport order of a scanned bin on to the configured scanners.
     */
    protected void shiftData(TT13Stripe order, String barcode) {
        // Each target is looked up by its formatted function point and gets the same stripe object
        // under this barcode, replacing any order it held for it. A target that is missing, is not
        // a scanner, or is this scanner only logs a warning.
        if (controller == null || dataShifts.isEmpty()) {
            return;
        }
        for (BinScannerDataShift shift : dataShifts) {
            BinConveyor other = controller.getScanner(getFormattedFunctionPoint(shift.getFunctionPoint(), shift.getScannerNumber()));
            if (other instanceof BinScanner && other != this) {
                core.logInfo(this, "shift data of " + barcode + " to " + other);
                ((BinScanner)other).getOrders().put(barcode, order);
            } else {
                core.logWarn(this, "unable to shift data of " + barcode + ", scanner " + shift + " not found");
            }
        }
    }

    /**
     * A bin waiting for its order reports itself by TT39 every notificationTimeout.
     */
    protected void startWaiting(Bin bin) {
        // This schedules a single event notificationTimeout * 100 after now; for example, 5 gives
        // now + 500. The long literal keeps the product from overflowing int.
        if (isWaiting(bin) && notificationTimeout > 0) {
            OccupancyNotificationEvent event = new OccupancyNotificationEvent();
            event.setTime(core.now() + notificationTimeout * 100L);
            event.setConveyor(this);
            event.setBin(bin);
            event.setTimeout(notificationTimeout);
            core.addEvent(event);
        }
    }

    /**
     * A bin scanned here without order whose direction is this scanner waits for an order.
     */
    protected boolean isWaiting(Bin bin) {
        // The bin must still be on a reading scanner, and both function point tags must come from
        // this scanner; the formatted tag includes the scanner number, so bins scanned elsewhere,
        // even at another scanner of the same function point, never count.
        return scanner && hasItem(bin)
                && bin.getIntegerTag("functionPointNo") == functionPointNumber
                && getFormattedFunctionPoint().equals(bin.getStringTag("functionPoint"))
                && isWaitingForOrder(bin);
    }

    /**
     * Whether the bin on the scanner waits for a transport order.
     */
    public boolean isWaitingForOrder() {
        // Only the first item on the scanner is considered.
        Item item = getFirstItem();
        return item instanceof Bin && isWaiting((Bin)item);
    }

    @Override
    public boolean readyForOutput(Entity output, Item item) {
        // A waiting bin is refused to every output, which keeps it on the scanner for as long as
        // isWaiting holds.
        if (item instanceof Bin && isWaiting((Bin)item)) {
            return false;
        }
        return super.readyForOutput(output, item);
    }

    //
    // transport orders
    //

    protected static String key(String barcode) {
        // Order keys are trimmed, so a padded telegram barcode matches the trimmed id that scan
        // uses.
        return barcode == null ? "" : barcode.trim();
    }

    /**
     * Stores a transport order for its barcode, or applies it to the bin on the scanner that
     * carries this barcode and has no order yet.
     */
    public void handleTransportOrder(TT13Stripe stripe) {
        String barcode = key(stripe.getBarcode());
        core.logInfo(this, "handle transport order for " + barcode + " to direction " + stripe.getOrder());
        Item item = getFirstItem();
        // Direct application needs all of these: a reading scanner, a first item that is a bin at
        // rest with no order yet, and barcode and function point tags from this scanner. Otherwise
        // the order is stored, replacing any earlier order for the same barcode, and a later scan
        // picks it up.
        if (scanner && item instanceof Bin && !item.isMoving() && ((Bin)item).getTT13() == null
                && barcode.equals(item.getStringTag("barcode")) && getFormattedFunctionPoint().equals(item.getStringTag("functionPoint"))) {
            applyOrder((Bin)item, stripe);
        } else {
            orders.put(barcode, stripe);
        }
        handleOpcuaStatusUpdate();
    }

    /**
     * Applies a transport order to the bin on the scanner at once. The barcode must match, unless
     * the scanner is virtual with id update, which renames the bin to the ordered barcode.
     */
    public void handleTransportKickOrder(TT13Stripe stripe) {
        String barcode = key(stripe.getBarcode());
        Item item = getFirstItem();
        // Unlike handleTransportOrder, a kick order also replaces an order the bin already has,
        // and it works on a non-reading scanner.
        if (item instanceof Bin && !item.isMoving()) {
            Bin bin = (Bin)item;
            // A bin matches through either its trimmed id or the barcode tag written when it was
            // scanned.
            boolean match = barcode.equals(key(bin.getId())) || barcode.equals(bin.getStringTag("barcode"));
            // The id update needs virtual, idUpdate and a non-empty barcode; it renames the bin
            // and then treats it as matched.
            if (!match && virtual && idUpdate && !barcode.isEmpty()) {
                core.logInfo(this, "kick order updates id of bin " + bin + " to " + barcode);
                bin.setId(barcode);
                match = true;
            }
            if (match) {
                core.logInfo(this, "handle kick order for bin " + bin + " to direction " + stripe.getOrder());
                // A bin not yet tagged by this scanner gets this scanner's tags first, so later
                // checks such as isWaiting see this scanner.
                if (!getFormattedFunctionPoint().equals(bin.getStringTag("functionPoint"))) {
                    tagFunctionPoint(bin);
                }
                bin.setStringTag("barcode", barcode);
                // These tags make the bin count as read and reportable from here on; routeByOrder
                // clears nodata.
                bin.setBooleanTag("noread", false);
                bin.setBooleanTag("noscan", false);
                bin.setBooleanTag("sendCompletion", true);
                applyOrder(bin, stripe);
                return;
            }
        }
        // Without a matching bin at rest, the kick order falls back to a stored order that the
        // next scan of this barcode uses.
        core.logWarn(this, "no bin " + barcode + " on scanner for kick order, store it as transport order");
        orders.put(barcode, stripe);
    }

    protected void applyOrder(Bin bin, TT13Stripe stripe) {
        // The stored order for this barcode is removed first, so a later scan of the same barcode
        // does not route by it again; routeByOrder then rewrites the bin's direction tags.
        orders.remove(key(stripe.getBarcode()));
        routeByOrder(bin, stripe);
        triggerEntity();
        triggerObservers();
        handleOpcuaStatusUpdate();
    }

    /**
     * Deletes all stored transport orders.
     */
    public void handleTransportOrderDelete() {
        core.logInfo(this, "delete all transport orders");
        orders.clear();
    }

    /**
     * Deletes the stored transport order of a barcode.
     */
    public void handleTransportOrderDelete(String barcode) {
        core.logInfo(this, "delete transport order for " + key(barcode));
        // It uses the same trimming as storage, so a padded barcode still removes its order.
        orders.remove(key(barcode));
    }

    //
    // TT39 parameters
    //

    /**
     * Fills the read request stripe with the contour limits of the scanner.
     */
    public void handleParameterRead(TT39Stripe stripe) {
        core.logInfo(this, "handle parameter read");
        stripe.setFunctionPoint(getFormattedFunctionPoint());
        // The acknowledge value and the '-' detail are constants here; all eight limits are copied
        // even when they are 0.
        stripe.setAcknowledge(151);
        stripe.setMinimumLength(minimumLength);
        stripe.setMaximumLength(maximumLength);
        stripe.setMinimumWidth(minimumWidth);
        stripe.setMaximumWidth(maximumWidth);
        stripe.setMinimumHeight(minimumHeight);
        stripe.setMaximumHeight(maximumHeight);
        stripe.setMinimumWeight(minimumWeight);
        stripe.setMaximumWeight(maximumWeight);
        stripe.setTelegramDetail('-');
    }

    /**
     * Takes over the contour limits of the write request.
     */
    public void handleParameterWrite(TT39Stripe stripe) {
        core.logInfo(this, "handle parameter write");
        // The values are taken unchecked. A 0 disables that bound in outOfLimits, and a positive
        // order limit still overrides each one at scan time.
        minimumLength = stripe.getMinimumLength();
        maximumLength = stripe.getMaximumLength();
        minimumWidth = stripe.getMinimumWidth();
        maximumWidth = stripe.getMaximumWidth();
        minimumHeight = stripe.getMinimumHeight();
        maximumHeight = stripe.getMaximumHeight();
        minimumWeight = stripe.getMinimumWeight();
        maximumWeight = stripe.getMaximumWeight();
    }

    //
    // IRackLocation
    //

    @Override
    public Set<String> getDefaultRackLocations(String space) {
        Set<String> result = new HashSet<>();
        // The scanner exposes one location, formatted as x/y/side; for example, x 4, y 2, side 1
        // gives 4/2/1. The space argument is not used.
        result.add(x + "/" + y + "/" + side);
        return result;
    }

    @Override
    public boolean containsRackLocation(String space, int rackaisle, int rackx, int racky, int rackdepth, int rackside) {
        // Only x, y and side are compared; space, aisle and depth are ignored.
        return x == rackx && y == racky && side == rackside;
    }

    @Override
    public Item getItemAtRackLocation(String space, int rackaisle, int rackx, int racky, int rackdepth, int rackside) {
        // Returns the first item without comparing the coordinates.
        return getFirstItem();
    }

    @Override
    public double getRackLocationPosx(String space, int rackaisle, int rackx, int racky, int rackdepth, int rackside) {
        // Every rack position reported is the entity's own position.
        return posx;
    }

    @Override
    public double getRackLocationPosy(String space, int rackaisle, int rackx, int racky, int rackdepth, int rackside) {
        return posy;
    }

    @Override
    public double getRackLocationPosz(String space, int rackaisle, int rackx, int racky, int rackdepth, int rackside) {
        return posz;
    }

    @Override
    public boolean hasItem(String itemId) {
        Item item = getFirstItem();
        return item != null && item.is(itemId);
    }

    @Override
    public boolean hasItem(int type) {
        Item item = getFirstItem();
        // Only bins have a type here, so other items never match.
        return item instanceof Bin && ((Bin)item).getType() == type;
    }

    @Override
    public boolean readyForGet() {
        // A get needs an item and a put needs an empty scanner; both are refused during a transfer
        // or while in error.
        return hasItem() && !inTransfer() && !isError();
    }

    @Override
    public boolean readyForPut() {
        return !hasItem() && !inTransfer() && !isError();
    }

    @Override
    public boolean isRack() {
        return false;
    }

    @Override
    public boolean isStateless() {
        return false;
    }

    //
    // getters and setters
    //

    public Map<String, TT13Stripe> getOrders() {
        // A transient field is not restored by Java deserialization, so the map is created lazily
        // here before shiftData or other callers store into it.
        if (orders == null) {
            orders = new LinkedHashMap<>();
        }
        return orders;
    }

    public List<BinScannerDataShift> getDataShifts() {
        // When the list is unset, this returns Collections.emptyList, which is immutable, so
        // callers must not add to the result in that case.
        return dataShifts == null ? Collections.emptyList() : dataShifts;
    }

    public void setDataShifts(List<BinScannerDataShift> dataShifts) {
        this.dataShifts = dataShifts;
    }

    public boolean isScanner() {
        return scanner;
    }

    public void setScanner(boolean scanner) {
        this.scanner = scanner;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public boolean isIdUpdate() {
        return idUpdate;
    }

    public void setIdUpdate(boolean idUpdate) {
        this.idUpdate = idUpdate;
    }

    public boolean isWeightDetection() {
        return weightDetection;
    }

    public void setWeightDetection(boolean weightDetection) {
        this.weightDetection = weightDetection;
    }

    public boolean isStopMovement() {
        return stopMovement;
    }

    public void setStopMovement(boolean stopMovement) {
        this.stopMovement = stopMovement;
    }

    public int getScannerNumber() {
        return scannerNumber;
    }

    public void setScannerNumber(int scannerNumber) {
        this.scannerNumber = scannerNumber;
    }

    public int getNotificationTimeout() {
        return notificationTimeout;
    }

    public void setNotificationTimeout(int notificationTimeout) {
        this.notificationTimeout = notificationTimeout;
    }

    public int getPairFormingTimeout() {
        return pairFormingTimeout;
    }

    public void setPairFormingTimeout(int pairFormingTimeout) {
        this.pairFormingTimeout = pairFormingTimeout;
    }

    public int getOverflowTimeout() {
        return overflowTimeout;
    }

    public void setOverflowTimeout(int overflowTimeout) {
        this.overflowTimeout = overflowTimeout;
    }

    public int getNoreadDirection() {
        return noreadDirection;
    }

    public void setNoreadDirection(int noreadDirection) {
        this.noreadDirection = noreadDirection;
    }

    public int getNoscanDirection() {
        return noscanDirection;
    }

    public void setNoscanDirection(int noscanDirection) {
        this.noscanDirection = noscanDirection;
    }

    public int getNodataDirection() {
        return nodataDirection;
    }

    public void setNodataDirection(int nodataDirection) {
        this.nodataDirection = nodataDirection;
    }

    public int getCerrorDirection() {
        return cerrorDirection;
    }

    public void setCerrorDirection(int cerrorDirection) {
        this.cerrorDirection = cerrorDirection;
    }

    public int getWerrorDirection() {
        return werrorDirection;
    }

    public void setWerrorDirection(int werrorDirection) {
        this.werrorDirection = werrorDirection;
    }

    public int getDerrorDirection() {
        return derrorDirection;
    }

    public void setDerrorDirection(int derrorDirection) {
        this.derrorDirection = derrorDirection;
    }

    public int getOverflowDirection() {
        return overflowDirection;
    }

    public void setOverflowDirection(int overflowDirection) {
        this.overflowDirection = overflowDirection;
    }

    public int getDefaultOverflowDirection() {
        return defaultOverflowDirection;
    }

    public void setDefaultOverflowDirection(int defaultOverflowDirection) {
        this.defaultOverflowDirection = defaultOverflowDirection;
    }

    public boolean isNoreadOverflow() {
        return noreadOverflow;
    }

    public void setNoreadOverflow(boolean noreadOverflow) {
        this.noreadOverflow = noreadOverflow;
    }

    public boolean isNoscanOverflow() {
        return noscanOverflow;
    }

    public void setNoscanOverflow(boolean noscanOverflow) {
        this.noscanOverflow = noscanOverflow;
    }

    public boolean isNodataOverflow() {
        return nodataOverflow;
    }

    public void setNodataOverflow(boolean nodataOverflow) {
        this.nodataOverflow = nodataOverflow;
    }

    public boolean isCerrorOverflow() {
        return cerrorOverflow;
    }

    public void setCerrorOverflow(boolean cerrorOverflow) {
        this.cerrorOverflow = cerrorOverflow;
    }

    public boolean isWerrorOverflow() {
        return werrorOverflow;
    }

    public void setWerrorOverflow(boolean werrorOverflow) {
        this.werrorOverflow = werrorOverflow;
    }

    public boolean isDerrorOverflow() {
        return derrorOverflow;
    }

    public void setDerrorOverflow(boolean derrorOverflow) {
        this.derrorOverflow = derrorOverflow;
    }

    public boolean isDefaultOverflow() {
        return defaultOverflow;
    }

    public void setDefaultOverflow(boolean defaultOverflow) {
        this.defaultOverflow = defaultOverflow;
    }

    public boolean isSuppressTT13Noread() {
        return suppressTT13Noread;
    }

    public void setSuppressTT13Noread(boolean suppressTT13Noread) {
        this.suppressTT13Noread = suppressTT13Noread;
    }

    public boolean isSuppressTT13Noscan() {
        return suppressTT13Noscan;
    }

    public void setSuppressTT13Noscan(boolean suppressTT13Noscan) {
        this.suppressTT13Noscan = suppressTT13Noscan;
    }

    public boolean isSuppressTT13Nodata() {
        return suppressTT13Nodata;
    }

    public void setSuppressTT13Nodata(boolean suppressTT13Nodata) {
        this.suppressTT13Nodata = suppressTT13Nodata;
    }

    public boolean isSuppressTT13Complete() {
        return suppressTT13Complete;
    }

    public void setSuppressTT13Complete(boolean suppressTT13Complete) {
        this.suppressTT13Complete = suppressTT13Complete;
    }

    public int getMinimumLength() {
        return minimumLength;
    }

    public void setMinimumLength(int minimumLength) {
        this.minimumLength = minimumLength;
    }

    public int getMaximumLength() {
        return maximumLength;
    }

    public void setMaximumLength(int maximumLength) {
        this.maximumLength = maximumLength;
    }

    public int getMinimumWidth() {
        return minimumWidth;
    }

    public void setMinimumWidth(int minimumWidth) {
        this.minimumWidth = minimumWidth;
    }

    public int getMaximumWidth() {
        return maximumWidth;
    }

    public void setMaximumWidth(int maximumWidth) {
        this.maximumWidth = maximumWidth;
    }

    public int getMinimumHeight() {
        return minimumHeight;
    }

    public void setMinimumHeight(int minimumHeight) {
        this.minimumHeight = minimumHeight;
    }

    public int getMaximumHeight() {
        return maximumHeight;
    }

    public void setMaximumHeight(int maximumHeight) {
        this.maximumHeight = maximumHeight;
    }

    public int getMinimumWeight() {
        return minimumWeight;
    }

    public void setMinimumWeight(int minimumWeight) {
        this.minimumWeight = minimumWeight;
    }

    public int getMaximumWeight() {
        return maximumWeight;
    }

    public void setMaximumWeight(int maximumWeight) {
        this.maximumWeight = maximumWeight;
    }

    public int getForceDirection() {
        return forceDirection;
    }

    public void setForceDirection(int forceDirection) {
        this.forceDirection = forceDirection;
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

    public boolean isForceNoread() {
        return forceNoread;
    }

    public void setForceNoread(boolean forceNoread) {
        this.forceNoread = forceNoread;
    }

    public boolean isForceNoscan() {
        return forceNoscan;
    }

    public void setForceNoscan(boolean forceNoscan) {
        this.forceNoscan = forceNoscan;
    }

    public boolean isForceConturError() {
        return forceConturError;
    }

    public void setForceConturError(boolean forceConturError) {
        this.forceConturError = forceConturError;
    }

    public boolean isForceWeightError() {
        return forceWeightError;
    }

    public void setForceWeightError(boolean forceWeightError) {
        this.forceWeightError = forceWeightError;
    }

    public int getForceTuLength() {
        return forceTuLength;
    }

    public void setForceTuLength(int forceTuLength) {
        this.forceTuLength = forceTuLength;
    }

    public int getForceTuWidth() {
        return forceTuWidth;
    }

    public void setForceTuWidth(int forceTuWidth) {
        this.forceTuWidth = forceTuWidth;
    }

    public int getForceTuHeight() {
        return forceTuHeight;
    }

    public void setForceTuHeight(int forceTuHeight) {
        this.forceTuHeight = forceTuHeight;
    }

    public int getForceTuWeight() {
        return forceTuWeight;
    }

    public void setForceTuWeight(int forceTuWeight) {
        this.forceTuWeight = forceTuWeight;
    }

    public int getOpcuaLine() {
        return opcuaLine;
    }

    public void setOpcuaLine(int opcuaLine) {
        this.opcuaLine = opcuaLine;
    }

    public String getOpcuaScannerPrefix() {
        return opcuaScannerPrefix;
    }

    public void setOpcuaScannerPrefix(String opcuaScannerPrefix) {
        this.opcuaScannerPrefix = opcuaScannerPrefix;
    }
}
