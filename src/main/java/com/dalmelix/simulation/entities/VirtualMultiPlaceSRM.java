/*
 * Simulates a storage-retrieval machine whose forks hold several items at once and moves them
 * between linked racks and transfer points. Each of the placesy rows has a placesx by placesz grid
 * of places. onTrigger drives a three-state cycle: selectNext fills orders from
 * VirtualSRMOrderBuilder and pulls a leading batch into currentOrders, moveToOrder travels to the
 * first order's location, and after the move and the positioning delay transferOrders hands over
 * every item of the batch at once. The steps share state through item tags (fromEntity, toX, forkX
 * and so on), which setItemTags and setItemsForkTags write and removeItemTags clears when an item
 * leaves, and through the flags movedToOrder and positioning. initPlaces turns orientation, invert
 * and the place counts into per-place offsets and a bounding box, which drawing, motion targets
 * and item positions all read.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.ListPropertyEditFunction;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.VirtualMultiPlaceSRMPositioningFinishedEvent;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.MathUtils;
import com.dalmelix.simulation.utils.VirtualUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Multi-place storage-retrieval machine for the virtual inventory simulation.
 */
public class VirtualMultiPlaceSRM extends Entity {

    private static final long serialVersionUID = 1L;
    // Properties
    protected String orientation = "north"; // north, east, south, west
    /**
     * Mirrors the place layout in initPlaces and swaps which side getSide reports as 1; the flip
     * handlers toggle it for the orientations they do not swap.
     */
    protected boolean invert;
    protected int placesx = 1; // fork size in x direction
    protected int placesy = 1; // number of fork rows
    protected int placesz = 1; // fork size in z direction
    /**
     * Travel speed and acceleration time both horizontal axes in movingTime; the same acceleration
     * is passed for speeding up and for braking.
     */
    protected double travelSpeed = 1.0, travelAcceleration = 1.0;
    /**
     * Lift speed and acceleration time the vertical part of a move.
     */
    protected double liftSpeed = 1.0, liftAcceleration = 1.0;
    /**
     * Added unscaled to core.now() after each move, while motion times are scaled by 1000 before
     * use.
     */
    protected int positioningTime = 0;
    /**
     * Fork speed and acceleration time one transfer, from the longest fork reach in the batch.
     */
    protected double forkSpeed = 1.0, forkAcceleration = 1.0;
    /**
     * Port used when an item has no destination tag, when auto routing finds no route, or when no
     * routing strategy matches.
     */
    protected int defaultOutputPort = 0;
    /**
     * Chooses between routing along a computed route to the destination entity and routing by the
     * strategy list.
     */
    protected boolean autoRouting = false;
    /**
     * Checked in list order by nextOutputPortByStrategy, so the first matching entry wins.
     */
    protected List<VirtualRoutingStrategy> routingStrategies = new ArrayList<>();
    /**
     * Passed straight to VirtualSRMOrderBuilder together with optimizationHorizon.
     */
    protected int optimizationCount;
    /**
     * Compared in onValidate against the total number of fork places.
     */
    protected int optimizationHorizon;
    // Attributes (transient)
    protected transient boolean positioning;
    /**
     * Set by moveToOrder and cleared by transferOrders; it decides between the move branch and the
     * transfer branch of onTrigger.
     */
    protected transient boolean movedToOrder;
    /**
     * Location coordinates of the last transfer, given to the order builder as the start point;
     * onReset sets them to the minimum reachable corner.
     */
    protected transient int lastSrmPosX;
    protected transient int lastSrmPosY;
    /**
     * Planned orders not yet started; selectNext fills the list through the builder and takes
     * orders from the front.
     */
    protected transient List<VirtualSRMOrder> orders;
    /**
     * Batch served together, with one move and one transfer for all of its orders.
     */
    protected transient List<VirtualSRMOrder> currentOrders;
    // Places transient
    protected transient int minReachablex;
    protected transient int minReachabley;
    protected transient int maxReachablex;
    protected transient int maxReachabley;
    /**
     * Place centers relative to the entity position, indexed [forkx - 1][forkz - 1] and rebuilt by
     * initPlaces.
     */
    protected transient double[][] placeOffsetx;
    protected transient double[][] placeOffsety;
    public double[] boundingBoxx; // minx/miny, maxx/miny, maxx/maxy, minx/maxy
    public double[] boundingBoxy;

    /**
     * Default constructor.
     */
    public VirtualMultiPlaceSRM() {
        // Add default routing strategy
        routingStrategies.add(new VirtualRoutingStrategy(".*", 0));
        // Set optimization parameters
        optimizationCount = 100000;
        // With the default of one place per axis, a horizon of 6 passes the onValidate check
        // against placesx * placesy * placesz.
        optimizationHorizon = 6;
        // Init places
        initPlaces();
    }

    @Override
    public String getCategory() {
        return "Virtual";
    }

    /**
     * Publishes every field to the property store under the group "SRM" and then rebuilds the
     * geometry, so a field changed in code, as the flip handlers do, reaches both the editor and
     * the drawing.
     */
    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        // Orientation is offered as one of four fixed strings; initPlaces compares against exactly
        // these, and any other value leaves every offset at 0.
        setStringProperty("orientation", orientation, new String[]{"north", "east", "south", "west"}, "SRM");
        setBooleanProperty("invert", invert, "SRM");
        setIntegerProperty("placesx", placesx, 1, "SRM");
        setIntegerProperty("placesy", placesy, 1, "SRM");
        setIntegerProperty("placesz", placesz, 1, "SRM");
        setDoubleProperty("travelSpeed", travelSpeed, 0.01, "SRM");
        setDoubleProperty("travelAcceleration", travelAcceleration, 0.0, "SRM");
        setDoubleProperty("liftSpeed", liftSpeed, 0.01, "SRM");
        setDoubleProperty("liftAcceleration", liftAcceleration, 0.0, "SRM");
        setIntegerProperty("positioningTime", positioningTime, 0, "SRM");
        setDoubleProperty("forkSpeed", forkSpeed, 0.01, "SRM");
        setDoubleProperty("forkAcceleration", forkAcceleration, 0.0, "SRM");
        setIntegerProperty("defaultOutputPort", defaultOutputPort, -1, "SRM");
        setBooleanProperty("autoRouting", autoRouting, "SRM");
        setListProperty("routingStrategies", routingStrategies, "SRM", createPojoListProperty(VirtualRoutingStrategy.class));
        setIntegerProperty("optimizationCount", optimizationCount, 50, "SRM");
        setIntegerProperty("optimizationHorizon", optimizationHorizon, 1, "SRM");
        // Geometry depends on orientation, invert and the place counts, so it is rebuilt after
        // every republish.
        initPlaces();
    }

    /**
     * Counterpart of onAttributesChanged: reads each field back from the property store, lets the
     * base class update, then rebuilds the place offsets from the new values.
     */
    @Override
    public void onPropertiesChanged() {
        orientation = getStringProperty("orientation");
        invert = getBooleanProperty("invert");
        placesx = getIntegerProperty("placesx");
        placesy = getIntegerProperty("placesy");
        placesz = getIntegerProperty("placesz");
        travelSpeed = getDoubleProperty("travelSpeed");
        travelAcceleration = getDoubleProperty("travelAcceleration");
        liftSpeed = getDoubleProperty("liftSpeed");
        liftAcceleration = getDoubleProperty("liftAcceleration");
        positioningTime = getIntegerProperty("positioningTime");
        forkSpeed = getDoubleProperty("forkSpeed");
        forkAcceleration = getDoubleProperty("forkAcceleration");
        defaultOutputPort = getIntegerProperty("defaultOutputPort");
        autoRouting = getBooleanProperty("autoRouting");
        // The list is replaced by the one getListProperty returns, so later resets act on these
        // strategy objects.
        routingStrategies = getListProperty("routingStrategies", VirtualRoutingStrategy.class);
        optimizationCount = getIntegerProperty("optimizationCount");
        optimizationHorizon = getIntegerProperty("optimizationHorizon");
        super.onPropertiesChanged();
        initPlaces();
    }

    /**
     * Computes the center of every fork place relative to the entity, then the box around all
     * places. Orientation decides which count runs along x and which along y. start places the
     * first place so that the row is centered, and offset steps one entity size per index. Example
     * for north with placesx 2, placesz 3 and sizex = sizey = 1: start x = -0 - 1 = -1 and start y
     * = 0 + 0.5 = 0.5, so the x offsets are -1, 0, 1 and the y offsets are 0.5 and -0.5.
     */
    public void initPlaces() {
        // Determine the offset of each fork place relative to the entity center
        placeOffsetx = new double[placesx][placesz];
        placeOffsety = new double[placesx][placesz];
        for (int rackx = 1; rackx <= placesx; rackx++) {
            for (int rackz = 1; rackz <= placesz; rackz++) {
                double startx = 0, starty = 0, offsetx = 0, offsety = 0;
                // North and south lay placesz along x and placesx along y; east and west lay
                // placesx along x and placesz along y.
                if (orientation.equals("north")) {
                    int _placesx = placesz, _placesy = placesx;
                    // For an odd count the second term is a full size and for an even count half a
                    // size, which centers the row: three places start at -sizex, two at -0.5 *
                    // sizex, one at 0.
                    startx = -((_placesx / 2 - 1) * sizex) - (_placesx % 2 == 0 ? sizex * 0.5 : sizex);
                    starty = (_placesy / 2 - 1) * sizey + (_placesy % 2 == 0 ? sizey * 0.5 : sizey);
                    offsetx = (rackz - 1) * sizex;
                    offsety = (rackx - 1) * -sizey;
                    // Invert mirrors the placesz direction only, which is x for north and south
                    // and y for east and west.
                    if (invert) {
                        startx *= -1;
                        offsetx *= -1;
                    }
                } else if (orientation.equals("east")) {
                    int _placesx = placesx, _placesy = placesz;
                    startx = -((_placesx / 2 - 1) * sizex) - (_placesx % 2 == 0 ? sizex * 0.5 : sizex);
                    starty = (_placesy / 2 - 1) * sizey + (_placesy % 2 == 0 ? sizey * 0.5 : sizey);
                    offsetx = (rackx - 1) * sizex;
                    offsety = (rackz - 1) * -sizey;
                    if (invert) {
                        starty *= -1;
                        offsety *= -1;
                    }
                } else if (orientation.equals("south")) {
                    int _placesx = placesz, _placesy = placesx;
                    startx = -((_placesx / 2 - 1) * sizex) - (_placesx % 2 == 0 ? sizex * 0.5 : sizex);
                    // South mirrors north on y: the placesx rows start at negative y and step
                    // toward positive y.
                    starty = -((_placesy / 2 - 1) * sizey) - (_placesy % 2 == 0 ? sizey * 0.5 : sizey);
                    offsetx = (rackz - 1) * sizex;
                    offsety = (rackx - 1) * sizey;
                    if (invert) {
                        startx *= -1;
                        offsetx *= -1;
                    }
                } else if (orientation.equals("west")) {
                    int _placesx = placesx, _placesy = placesz;
                    // West mirrors east on x: the first place starts at positive x and the steps
                    // go negative.
                    startx = (_placesx / 2 - 1) * sizex + (_placesx % 2 == 0 ? sizex * 0.5 : sizex);
                    starty = (_placesy / 2 - 1) * sizey + (_placesy % 2 == 0 ? sizey * 0.5 : sizey);
                    offsetx = (rackx - 1) * -sizex;
                    offsety = (rackz - 1) * -sizey;
                    if (invert) {
                        starty *= -1;
                        offsety *= -1;
                    }
                }
                // Calculate final offset
                placeOffsetx[rackx - 1][rackz - 1] = startx + offsetx;
                placeOffsety[rackx - 1][rackz - 1] = starty + offsety;
            }
        }
        // Determine bounding box
        double minx = Double.POSITIVE_INFINITY, miny = Double.POSITIVE_INFINITY, maxx = Double.NEGATIVE_INFINITY, maxy = Double.NEGATIVE_INFINITY;
        for (int rackx = 1; rackx <= placesx; rackx++) {
            for (int rackz = 1; rackz <= placesz; rackz++) {
                // Reuses the inherited xpointsd/ypointsd scratch arrays, which must hold at least
                // four entries because getPolygon writes indices 0 to 3.
                getPolygon(rackx, rackz, xpointsd, ypointsd);
                for (double px : xpointsd) {
                    if (px < minx) {
                        minx = px;
                    }
                    if (px > maxx) {
                        maxx = px;
                    }
                }
                for (double py : ypointsd) {
                    if (py < miny) {
                        miny = py;
                    }
                    if (py > maxy) {
                        maxy = py;
                    }
                }
            }
        }
        // minx/miny, maxx/miny, maxx/maxy, minx/maxy
        boundingBoxx = new double[4];
        boundingBoxy = new double[4];
        boundingBoxx[0] = minx;
        boundingBoxy[0] = miny;
        boundingBoxx[1] = maxx;
        boundingBoxy[1] = miny;
        boundingBoxx[2] = maxx;
        boundingBoxy[2] = maxy;
        boundingBoxx[3] = minx;
        boundingBoxy[3] = maxy;
    }

    /**
     * Clones this entity with its own copy of the routing strategy list.
     */
    @Override
    public Object clone() {
        // Make a shallow copy
        try {
            VirtualMultiPlaceSRM entity = (VirtualMultiPlaceSRM) super.clone();
            // Copy the routing strategy list
            entity.routingStrategies = new ArrayList<>(routingStrategies);
            // ArrayList's copy constructor copies references, so the VirtualRoutingStrategy
            // objects are still shared with the source entity.
            return entity;
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            // Callers receive null when cloning fails, after the error has been logged.
            return null;
        }
    }

    /**
     * Swaps north and south, whose layouts are mirror images on y. For east and west it toggles
     * invert instead, which also mirrors the places on y. Every branch calls onAttributesChanged
     * so that the property store and the geometry follow.
     */
    @Override
    public void onFlipHorizontal() {
        // Flip orientation
        if (orientation.equals("north")) {
            orientation = "south";
            onAttributesChanged();
        } else if (orientation.equals("south")) {
            orientation = "north";
            onAttributesChanged();
        } else if (orientation.equals("east")) {
            invert = !invert;
            onAttributesChanged();
        } else if (orientation.equals("west")) {
            invert = !invert;
            onAttributesChanged();
        }
    }

    /**
     * Swaps east and west, whose layouts are mirror images on x, and toggles invert for north and
     * south, which mirrors the places on x.
     */
    @Override
    public void onFlipVertical() {
        // Flip orientation
        if (orientation.equals("east")) {
            orientation = "west";
            onAttributesChanged();
        } else if (orientation.equals("west")) {
            orientation = "east";
            onAttributesChanged();
        } else if (orientation.equals("north")) {
            invert = !invert;
            onAttributesChanged();
        } else if (orientation.equals("south")) {
            invert = !invert;
            onAttributesChanged();
        }
    }

    /**
     * Restores the position stored in the properties, creates empty order lists, resets every
     * routing strategy and recomputes the reachable range. The last fork position then starts at
     * the minimum reachable corner, which the builder receives for its first plan.
     */
    @Override
    public void onReset() {
        super.onReset();
        posx = getDoubleProperty("posx");
        posy = getDoubleProperty("posy");
        posz = getDoubleProperty("posz");
        // Reset transients
        positioning = false;
        movedToOrder = false;
        // Both order lists are created here, and onTrigger, selectNext and getToolTip read them.
        orders = new ArrayList<>();
        currentOrders = new ArrayList<>();
        // Reset routing strategies
        for (VirtualRoutingStrategy strategy : routingStrategies) {
            strategy.reset();
        }
        // Determine reachable min/max x and y
        computeMinimumMaximumXY();
        // Reset
        lastSrmPosX = minReachablex;
        lastSrmPosY = minReachabley;
    }

    /**
     * Scans every linked IVirtualLocation. A rack contributes the span from its first index over
     * its count, so first x 3 with count 5 gives 3 to 7. Any other location contributes its
     * default coordinates. The maxima start at 0 and so never fall below 0; with no linked
     * location the minima stay at Integer.MAX_VALUE.
     */
    private void computeMinimumMaximumXY() {
        minReachablex = Integer.MAX_VALUE;
        minReachabley = Integer.MAX_VALUE;
        maxReachablex = 0;
        maxReachabley = 0;
        for (Entity entity : getLinked()) {
            if (entity instanceof IVirtualLocation) {
                int minEntityx, maxEntityx, minEntityy, maxEntityy;
                // RACKS
                if (entity instanceof VirtualRack) {
                    minEntityx = ((VirtualRack) entity).getFirstx();
                    maxEntityx = minEntityx + ((VirtualRack) entity).getCountx() - 1;
                    minEntityy = ((VirtualRack) entity).getFirsty();
                    maxEntityy = minEntityy + ((VirtualRack) entity).getCounty() - 1;
                } // Other locations
                else {
                    minEntityx = ((IVirtualLocation) entity).getDefaultLocationX();
                    maxEntityx = minEntityx;
                    minEntityy = ((IVirtualLocation) entity).getDefaultLocationY();
                    maxEntityy = minEntityy;
                }
                // Reachability
                if (minEntityx < minReachablex) {
                    minReachablex = minEntityx;
                }
                if (maxEntityx > maxReachablex) {
                    maxReachablex = maxEntityx;
                }
                if (minEntityy < minReachabley) {
                    minReachabley = minEntityy;
                }
                if (maxEntityy > maxReachabley) {
                    maxReachabley = maxEntityy;
                }
            }
        }
    }

    /**
     * Stamps the item with this machine's id as its source and fixed source coordinates 1/1/1,
     * after the base class has taken the item in.
     */
    @Override
    public void onInput(Entity input, Item item) {
        super.onInput(input, item);
        // Register that this SRM is the one that loaded the item
        item.setStringTag("virtualSource", id);
        item.setIntegerTag("virtualSourceX", 1);
        item.setIntegerTag("virtualSourceY", 1);
        item.setIntegerTag("virtualSourceZ", 1);
    }

    /**
     * The temporary routing and fork tags are removed before the base class hands the item on, so
     * the next entity does not see them, and the positioning flag is cleared.
     */
    @Override
    public void onOutput(Entity output, Item item) {
        removeItemTags(item);
        positioning = false;
        super.onOutput(output, item);
    }

    /**
     * Runs the state machine. The three checks are separate ifs, so one call can pass from one
     * state into the next. When selectNext fills currentOrders from the queue, the move branch
     * starts in the same call; when it only plans new orders, it re-triggers and leaves
     * currentOrders empty. A transfer that finds an endpoint not ready leaves currentOrders filled
     * with movedToOrder cleared, which leads back to the move branch.
     */
    @Override
    public void onTrigger(Entity entity) {
        // IDLE
        if (!isError() && !isMoving() && !inTransfer() && !isPositioning() && !isMovedToOrder() && currentOrders.isEmpty()) {
            selectNext();
        }
        // MOVE
        if (!isError() && !isMoving() && !inTransfer() && !isPositioning() && !isMovedToOrder() && !currentOrders.isEmpty()) {
            moveToOrder(currentOrders.get(0));
        }
        // TRANSFER
        if (!isError() && !isMoving() && !inTransfer() && !isPositioning() && isMovedToOrder() && !currentOrders.isEmpty()) {
            transferOrders();
        }
    }

    /**
     * Either starts a batch from the planned orders or, when none are planned, plans new ones; the
     * early return keeps it from doing both in one call.
     */
    public void selectNext() {
        // If there are pending orders, take the first one and every following order that can be transferred in parallel
        if (!orders.isEmpty() && currentOrders.isEmpty()) {
            VirtualSRMOrder first = orders.remove(0);
            updateOrderDestination(first);
            currentOrders.add(first);
            while (!orders.isEmpty()) {
                VirtualSRMOrder next = orders.get(0);
                // next is updated before the test because canTransferInParallel reads the order's
                // X, Y and toZ, which updateOrderDestination may rewrite. An order that fails the
                // test stays at the head of the queue.
                updateOrderDestination(next);
                // Each candidate is compared with first, not with the last order added, so every
                // order in the batch is compatible with the head.
                if (canTransferInParallel(first, next)) {
                    // Add next order because we can handle it in parallel with the first 
                    currentOrders.add(orders.remove(0));
                } else {
                    // Items cannot be handled in parallel, execute order
                    break;
                }
            }
            // Multiple items are handled at once, so the forkZ tags are reassigned to avoid conflicts
            updateForkZTags();
            core.logInfo(this, "handle current orders " + currentOrders);
            return;
        }
        // Compute new orders
        if (orders.isEmpty()) {
            // Gather waiting items
            List<Item> waitingItems = getWaitingItems();
            // Compute new orders
            VirtualSRMOrderBuilder builder = new VirtualSRMOrderBuilder(core);
            // The builder receives the last fork location, the fork place counts and the reachable
            // range; the reachable maxima come before the minima in this argument list.
            orders = builder.getOptimzedOrders(waitingItems, optimizationHorizon, optimizationCount, lastSrmPosX, lastSrmPosY, placesx, placesy, placesz, maxReachablex, maxReachabley, minReachablex, minReachabley);
            // Fork tags are written for get orders before the re-trigger, since updateForkZTags,
            // transferFromInput, compactToSide and the offset getters read forkX, forkY and forkZ
            // from the item.
            if (!orders.isEmpty()) {
                // Set the fork tags of the items of 'get' orders
                setItemsForkTags();
                // Trigger entity to start handling the new orders
                triggerEntity();
            } else if (!waitingItems.isEmpty()) {
                // An empty plan with waiting items ends the run with a RuntimeException; with no
                // waiting items the machine stays idle until it is triggered again.
                throw new RuntimeException("One or more items are impossible to handle due to their order structure! See the log for more details. ");
            }
        }
    }

    /**
     * For a get batch, orders that share one fork place (forkX, forkY) are spread along z through
     * their items' forkZ tags. Within each group the last order keeps its tag, and each earlier
     * order is shifted by its distance from the end. With three orders on side 1, the first gets
     * forkZ + 2 and the second forkZ + 1; side 2 subtracts instead. Only the item tag changes, and
     * the order's own forkZ stays as planned. Put batches are left alone.
     */
    public void updateForkZTags() {
        if (currentOrders.get(0).isGetOrder()) {
            // Iterate through the combinations of places
            for (int i = 1; i <= placesx; i++) {
                for (int j = 1; j <= placesy; j++) {
                    List<VirtualSRMOrder> list = new ArrayList<>();
                    for (VirtualSRMOrder order : currentOrders) {
                        if (order.getForkX() == i && order.getForkY() == j) {
                            list.add(order);
                        }
                    }
                    if (!list.isEmpty()) {
                        int size = list.size();
                        for (int k = list.size() - 1; k > 0; k--) {
                            VirtualSRMOrder order = list.get(size - k - 1);
                            int newTag;
                            if (order.getSide() == 1) {
                                newTag = order.getForkZ() + k;
                            } else {
                                newTag = order.getForkZ() - k;
                            }
                            order.getItem().setIntegerTag("forkZ", newTag);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the planned fork place of every get order onto its item; put orders are skipped.
     */
    public void setItemsForkTags() {
        for (VirtualSRMOrder order : orders) {
            if (order.isGetOrder()) {
                Item item = order.getItem();
                item.setIntegerTag("forkX", order.getForkX());
                item.setIntegerTag("forkY", order.getForkY());
                item.setIntegerTag("forkZ", order.getForkZ());
            }
        }
    }

    /**
     * Collects the items that linked locations are ready to hand to this machine and whose routed
     * output is also a location; ready items routed anywhere else are left out. Each collected
     * item gets its from and to tags written as a side effect.
     */
    public List<Item> getWaitingItems() {
        List<Item> list = new ArrayList<>();
        for (Entity input : getInputs()) {
            if (input instanceof IVirtualLocation) {
                for (Item item : input.getItems()) {
                    if (input.readyForOutput(this, item)) {
                        Entity output = getOutputEntity(nextOutputPort(item));
                        if (output instanceof IVirtualLocation) {
                            // Add temporary source/destination information to the item
                            setItemTags(item, input, output);
                            list.add(item);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Racks address a cell, so their coordinates come from the item's source or destination values
     * read through VirtualUtils. Other locations have one fixed point, their default location.
     * Sides come from getSide relative to this machine's position.
     */
    public void setItemTags(Item item, Entity input, Entity output) {
        IVirtualLocation from = (IVirtualLocation) input;
        IVirtualLocation to = (IVirtualLocation) output;
        // From
        int fromLocationx, fromLocationy, fromLocationz;
        if (from instanceof VirtualRack) {
            fromLocationx = VirtualUtils.getSourcex(item);
            fromLocationy = VirtualUtils.getSourcey(item);
            fromLocationz = VirtualUtils.getSourcez(item);
        } else {
            fromLocationx = from.getDefaultLocationX();
            fromLocationy = from.getDefaultLocationY();
            fromLocationz = from.getDefaultLocationZ();
        }
        // To
        int toLocationx, toLocationy, toLocationz;
        if (to instanceof VirtualRack) {
            toLocationx = VirtualUtils.getDestinationx(item);
            toLocationy = VirtualUtils.getDestinationy(item);
            toLocationz = VirtualUtils.getDestinationz(item);
        } else {
            toLocationx = to.getDefaultLocationX();
            toLocationy = to.getDefaultLocationY();
            toLocationz = to.getDefaultLocationZ();
        }
        // From
        item.setTag("fromEntity", input);
        item.setIntegerTag("fromSide", getSide(input));
        item.setIntegerTag("fromX", fromLocationx);
        item.setIntegerTag("fromY", fromLocationy);
        item.setIntegerTag("fromZ", fromLocationz);
        // To
        item.setTag("toEntity", output);
        item.setIntegerTag("toSide", getSide(output));
        item.setIntegerTag("toX", toLocationx);
        item.setIntegerTag("toY", toLocationy);
        item.setIntegerTag("toZ", toLocationz);
    }

    /**
     * Leaves the virtualSource tags written by onInput and the virtualDestination tag in place.
     */
    private void removeItemTags(Item item) {
        item.delTag("fromEntity");
        item.delTag("fromSide");
        item.delTag("fromX");
        item.delTag("fromY");
        item.delTag("fromZ");
        item.delTag("toEntity");
        item.delTag("toSide");
        item.delTag("toX");
        item.delTag("toY");
        item.delTag("toZ");
        item.delTag("forkX");
        item.delTag("forkY");
        item.delTag("forkZ");
    }

    /**
     * Targets the point where place (forkX, z place 1) in row forkY lines up with the order's
     * location: the location position minus that place's offset. Only the travel axis moves (x for
     * east and west, y for north and south), together with the lift; the other horizontal axis
     * stays where it is. movedToOrder is set first, so even when the order has no location entity
     * onTrigger treats the move as done.
     */
    public void moveToOrder(VirtualSRMOrder currentOrder) {
        movedToOrder = true;
        // Determine order attributes
        int forkx = currentOrder.getForkX(), forky = currentOrder.getForkY();
        IVirtualLocation nextEntity = getOrderEntity(currentOrder);
        core.logInfo(this, "start moving to order : " + nextEntity);
        if (nextEntity != null) {
            int locationx = currentOrder.getX();
            int locationy = currentOrder.getY();
            int locationz = currentOrder.getZ();
            // Determine target positions
            double px = nextEntity.getLocationPosx(locationx, locationy, locationz) - getPlaceOffsetx(forkx, 1);
            double py = nextEntity.getLocationPosy(locationx, locationy, locationz) - getPlaceOffsety(forkx, 1);
            // The lift target subtracts getPlaceOffsetz, which scales forky by sizey.
            double pz = nextEntity.getLocationPosz(locationx, locationy, locationz) - getPlaceOffsetz(forky);
            // Determine start positions
            double startx = getInterpolatedPosx();
            double starty = getInterpolatedPosy();
            double startz = getInterpolatedPosz();
            double stopx = startx;
            double stopy = starty;
            double stopz = pz;
            // Depending on the orientation, only move in specific directions
            if (orientation.equals("east") || orientation.equals("west")) {
                stopx = px;
            }
            if (orientation.equals("north") || orientation.equals("south")) {
                stopy = py;
            }
            // Compute time
            int time = movingTime(startx, starty, startz, stopx, stopy, stopz);
            // Issue movements and trigger entity to query the state after the move has finished
            setLayer(((Entity) nextEntity).getLayer());
            moveEntity(stopx, stopy, stopz, time);
            // The self-trigger after the move time lets onTrigger continue with the transfer
            // branch once moving and positioning are over.
            triggerEntity(this, time);
        }
    }

    /**
     * Get orders are served at the item's source and put orders at its destination, as tagged by
     * setItemTags or updateOrderDestination.
     */
    public IVirtualLocation getOrderEntity(VirtualSRMOrder order) {
        if (order.isGetOrder()) {
            return (IVirtualLocation) order.getItem().getTag("fromEntity");
        } else {
            return (IVirtualLocation) order.getItem().getTag("toEntity");
        }
    }

    /**
     * A put order to a non-rack location is redirected to the transfer point that matches the
     * item's fork place. The order's X and Y follow, but its Z is not set here; only the toZ tag
     * changes. Each call uses the current toEntity as its base, so a second call after a redirect
     * shifts again from the new point. If getNewTPREntity finds no match, the old location is
     * written back unchanged.
     */
    public void updateOrderDestination(VirtualSRMOrder order) {
        if (order.isPutOrder()) {
            Item item = order.getItem();
            IVirtualLocation oldLocation = (IVirtualLocation) item.getTag("toEntity");
            if (!(oldLocation instanceof VirtualRack)) {
                // Get the transfer point matching the item's fork tags
                IVirtualLocation newLocation = getNewTPREntity(item);
                item.setTag("toEntity", newLocation);
                item.setIntegerTag("toX", newLocation.getDefaultLocationX());
                item.setIntegerTag("toY", newLocation.getDefaultLocationY());
                item.setIntegerTag("toZ", newLocation.getDefaultLocationZ());
                order.setX(newLocation.getDefaultLocationX());
                order.setY(newLocation.getDefaultLocationY());
            }
        }
    }

    /**
     * Records the batch position, times the fork by the longest reach in the batch, then moves all
     * items at once, but only when every source (get) or destination (put) is ready. Otherwise
     * nothing moves, currentOrders stays filled, movedToOrder is still cleared, and the next
     * trigger moves to the order again. The batch type is taken from its first order, and
     * selectNext only groups orders of one type.
     */
    private void transferOrders() {
        // Set the last fork position to be the one of the first order (x,y)
        lastSrmPosX = currentOrders.get(0).getX();
        lastSrmPosY = currentOrders.get(0).getY();
        // Compute motion time of fork (maximum distance)
        double maxDistance = 0.0;
        for (VirtualSRMOrder order : currentOrders) {
            Item item = order.getItem();
            IVirtualLocation entity = getOrderEntity(order);
            // Compute the location position of the fork at the source/destination of the item
            double srmx = getInterpolatedPosx() + getInputOffsetx(null, item);
            double srmy = getInterpolatedPosy() + getInputOffsety(null, item);
            double srmz = getInterpolatedPosz() + getInputOffsetz(null, item);
            int locationx = order.getX();
            int locationy = order.getY();
            int locationz = order.getZ();
            double px = entity.getLocationPosx(locationx, locationy, locationz);
            double py = entity.getLocationPosy(locationx, locationy, locationz);
            double pz = entity.getLocationPosz(locationx, locationy, locationz);
            // Only the largest reach counts: reaches of 0.8 and 1.2 give one fork time, for 1.2,
            // shared by every item.
            double distance = MathUtils.distance(srmx, srmy, srmz, px, py, pz);
            if (distance > maxDistance) {
                maxDistance = distance;
            }
        }
        // Scaled by 1000 and truncated, as in movingTime.
        int time = (int) (MathUtils.motionTime(maxDistance, forkSpeed, forkAcceleration, forkAcceleration) * 1000.0);
        // Transfer all current orders only if all involved entities are ready
        if (currentOrders.get(0).isGetOrder()) {
            if (allInputsReady()) {
                core.logInfo(this, "start transfering items to fork");
                while (!currentOrders.isEmpty()) {
                    VirtualSRMOrder curr = currentOrders.remove(0);
                    transferFromInput(curr, time);
                }
            }
        } else {
            if (allOutputsReady()) {
                while (!currentOrders.isEmpty()) {
                    core.logInfo(this, "start transfering items from fork");
                    VirtualSRMOrder curr = currentOrders.remove(0);
                    transferToOutput(curr, time);
                }
            }
        }
        movedToOrder = false;
    }

    /**
     * Returns true if ALL outputs are ready to receive an item.
     */
    public boolean allOutputsReady() {
        // An empty batch counts as ready; a missing toEntity tag counts as not ready.
        for (VirtualSRMOrder order : currentOrders) {
            Item item = order.getItem();
            Entity output = (Entity) item.getTag("toEntity");
            if (output != null) {
                if (!output.readyForInput(this, item)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if ALL inputs are ready to hand over their item.
     */
    public boolean allInputsReady() {
        // An empty batch counts as ready; a missing fromEntity tag counts as not ready.
        for (VirtualSRMOrder order : currentOrders) {
            Item item = order.getItem();
            Entity input = (Entity) item.getTag("fromEntity");
            if (input != null) {
                if (!input.readyForOutput(this, item)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Items already on the target fork place are packed to one end before the new item arrives;
     * the new item is still in its input, so it is not among them. Readiness is checked again
     * here, and an item whose input is not ready is skipped without notice.
     */
    public void transferFromInput(VirtualSRMOrder currentOrder, long time) {
        Item item = currentOrder.getItem();
        IVirtualLocation entity = (IVirtualLocation) item.getTag("fromEntity");
        if (entity != null) {
            // Compact the items on this fork towards the side facing away from the input
            int forkX = item.getIntegerTag("forkX"), forkY = item.getIntegerTag("forkY");
            // Side 1 packs the fork toward high forkZ values; any other side packs it toward forkZ
            // 1.
            boolean left = getSide(((Entity) entity)) != 1;
            compactToSide(forkX, forkY, left);
            // Move item from the input onto the fork
            Entity input = (Entity) entity;
            if (input.readyForOutput(this, item)) {
                input.moveItem(this, item, time);
            }
        }
    }

    /**
     * Pushes the item from this machine to its output, whose arrival runs onOutput and strips the
     * temporary tags. An output that is not ready is skipped without notice.
     */
    public void transferToOutput(VirtualSRMOrder currentOrder, long time) {
        Item item = currentOrder.getItem();
        IVirtualLocation entity = (IVirtualLocation) item.getTag("toEntity");
        if (entity != null) {
            Entity output = (Entity) entity;
            if (output.readyForInput(this, item)) {
                moveItem(output, item, time);
            }
        }
    }

    /**
     * Renumbers the items on one fork place so they fill consecutive z places at one end, and
     * moves their positions to match. With placesz 4 and items at forkZ 1 and 3, packing left
     * gives 1 and 2 and packing right gives 3 and 4. Sorting by forkZ first keeps their relative
     * order.
     */
    public void compactToSide(int forkX, int forkY, boolean left) {
        // Collect the items on the given fork
        List<Item> list = new ArrayList<>();
        for (Item item : items) {
            if (item.getIntegerTag("forkX") == forkX && item.getIntegerTag("forkY") == forkY) {
                list.add(item);
            }
        }
        // Sort
        Collections.sort(list, new Comparator<Item>() {
            @Override
            public int compare(Item item1, Item item2) {
                int place1 = item1.getIntegerTag("forkZ");
                int place2 = item2.getIntegerTag("forkZ");
                if (place1 < place2) {
                    return -1;
                } else if (place1 > place2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        // Shift
        if (left) {
            for (int i = 0; i < list.size(); i++) {
                Item item = list.get(i);
                item.setIntegerTag("forkZ", i + 1);
                // The position is set to the place offset, the same value the offset getters give
                // for an item held here.
                item.setPosx(getInputOffsetx(null, item)); // Override the position
                item.setPosy(getInputOffsety(null, item)); // Override the position
                item.setPosz(getInputOffsetz(null, item)); // Override the position
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                Item item = list.get(i);
                item.setIntegerTag("forkZ", placesz - list.size() + i + 1);
                item.setPosx(getInputOffsetx(null, item)); // Override the position
                item.setPosy(getInputOffsety(null, item)); // Override the position
                item.setPosz(getInputOffsetz(null, item)); // Override the position
            }
        }
    }

    /**
     * Two orders can share one stop when both are puts or both are gets, they serve the same side,
     * and the distance between their locations equals the distance between their fork places, so
     * lining up one place lines up the other. Example: order1 at X 10 on forkX 1 and order2 at X
     * 11 on forkX 2 give 10 - 11 = 1 - 2.
     */
    public boolean canTransferInParallel(VirtualSRMOrder order1, VirtualSRMOrder order2) {
        int toz1 = order1.getItem().getIntegerTag("toZ");
        int toz2 = order2.getItem().getIntegerTag("toZ");
        if (order1.isPutOrder() && order2.isPutOrder()
                // Same side
                && order1.getSide() == order2.getSide()
                // And same offset
                && order1.getX() - order2.getX() == order1.getForkX() - order2.getForkX()
                && order1.getY() - order2.getY() == order1.getForkY() - order2.getForkY()) {
            if (order1.getForkX() == order2.getForkX() && order1.getForkY() == order2.getForkY()) {
                // Two stores from the same fork place are only allowed if the second goes to a smaller toZ
                if (toz1 > toz2) {
                    return true;
                }
            } else {
                return true;
            }
        }
        // Gets have no toZ rule, so two gets on one fork place are accepted; updateForkZTags later
        // gives their items different forkZ tags.
        if (order1.isGetOrder() && order2.isGetOrder()
                // Same side
                && order1.getSide() == order2.getSide()
                // And same offset
                && order1.getX() - order2.getX() == order1.getForkX() - order2.getForkX()
                && order1.getY() - order2.getY() == order1.getForkY() - order2.getForkY()) {
            return true;
        }
        return false;
    }

    /**
     * For east and west the side is decided by y, where a greater y than this machine is side 1.
     * For north and south it is decided by x, where a smaller x is side 1. Invert swaps the
     * numbers, and a location level with the machine counts as side 2, or side 1 when inverted.
     */
    public int getSide(Entity entity) {
        int side1 = !invert ? 1 : 2;
        int side2 = !invert ? 2 : 1;
        if (orientation.equals("east") || orientation.equals("west")) {
            return entity.getPosy() > posy ? side1 : side2;
        } else {
            return entity.getPosx() < posx ? side1 : side2;
        }
    }

    /**
     * Looks for a non-rack output whose default location equals the current destination shifted by
     * the fork place minus one on each axis. A destination at 5/2/1 with fork place 2/1/3 looks
     * for 6/2/3. Without a match the old destination is returned.
     */
    private IVirtualLocation getNewTPREntity(Item item) {
        IVirtualLocation oldLocation = (IVirtualLocation) item.getTag("toEntity");
        // Default x/y/z coordinates of the current destination
        int defaultX = oldLocation.getDefaultLocationX();
        int defaultY = oldLocation.getDefaultLocationY();
        int defaultZ = oldLocation.getDefaultLocationZ();
        int forkX = item.getIntegerTag("forkX");
        int forkY = item.getIntegerTag("forkY");
        int forkZ = item.getIntegerTag("forkZ");
        // Search through the outputs for the transfer point matching the fork place
        for (Entity entity : outputs) {
            if (entity instanceof IVirtualLocation && !(entity instanceof VirtualRack)) {
                IVirtualLocation newLocation = (IVirtualLocation) entity;
                // Check if equal
                if (newLocation.getDefaultLocationX() == forkX + defaultX - 1
                        && newLocation.getDefaultLocationY() == forkY + defaultY - 1
                        && newLocation.getDefaultLocationZ() == forkZ + defaultZ - 1) {
                    return newLocation;
                }
            }
        }
        // Nothing has been found
        return oldLocation;
    }

    /**
     * Every completed move starts a positioning period. The scheduled event carries this machine
     * as positioner and the time now + positioningTime, and while positioning is true onTrigger
     * does nothing.
     */
    @Override
    public void onMoved(double x, double y, double z) {
        super.onMoved(x, y, z);
        core.logInfo(this, "start positioning");
        positioning = true;
        // Schedule the end of positioning
        VirtualMultiPlaceSRMPositioningFinishedEvent event = new VirtualMultiPlaceSRMPositioningFinishedEvent();
        event.setTime(core.now() + positioningTime);
        event.setPositioner(this);
        core.addEvent(event);
    }

    /**
     * Clears the flag and triggers, so that a pending transfer branch can run.
     */
    public void onPositioningFinished() {
        positioning = false;
        triggerEntity();
    }

    /**
     * Times each axis separately from its absolute distance, scales by 1000 with truncation and
     * returns the largest value, so the axes are treated as moving together. Example: 1200, 0 and
     * 1800 give 1800.
     */
    public int movingTime(double startx, double starty, double startz, double stopx, double stopy, double stopz) {
        int timex = (int) (MathUtils.motionTime(Math.abs(stopx - startx), travelSpeed, travelAcceleration, travelAcceleration) * 1000.0);
        int timey = (int) (MathUtils.motionTime(Math.abs(stopy - starty), travelSpeed, travelAcceleration, travelAcceleration) * 1000.0);
        int timez = (int) (MathUtils.motionTime(Math.abs(stopz - startz), liftSpeed, liftAcceleration, liftAcceleration) * 1000.0);
        return Math.max(Math.max(timex, timey), timez);
    }

    /**
     * Routes the first item held, or returns -1 when there is none.
     */
    @Override
    public int nextOutputPort() {
        return nextOutputPort(getFirstItem());
    }

    /**
     * An item without a virtualDestination tag, or with an empty one, goes to defaultOutputPort.
     */
    public int nextOutputPort(Item item) {
        if (item != null) {
            String destination = item.getStringTag("virtualDestination");
            if (destination != null && !destination.isEmpty()) {
                if (autoRouting) {
                    return nextOutputPortByAutoRouting(destination);
                } else {
                    return nextOutputPortByStrategy(destination);
                }
            } else {
                return defaultOutputPort;
            }
        } else {
            return -1;
        }
    }

    /**
     * Takes the entry after the first in the computed route as the next hop and returns the port
     * leading to it. A missing destination entity, or a route of fewer than two entities, falls
     * back to defaultOutputPort.
     */
    public int nextOutputPortByAutoRouting(String destination) {
        Entity to = core.getEntityById(destination);
        if (to != null) {
            List<Entity> route = CoreUtils.computeRoute(core, this, to, Entity.class, IVirtualLocation.class);
            if (route.size() > 1) {
                Entity next = route.get(1);
                return getOutputPort(next);
            } else {
                return defaultOutputPort;
            }
        } else {
            return defaultOutputPort;
        }
    }

    /**
     * Strategies are tried in list order and the first match wins; the constructor's default entry
     * uses ".*" with port 0.
     */
    public int nextOutputPortByStrategy(String destination) {
        for (VirtualRoutingStrategy strategy : routingStrategies) {
            if (strategy.match(destination)) {
                return strategy.getPort();
            }
        }
        return defaultOutputPort;
    }

    /**
     * Selects the second occupied colour in getBackgroundColor: true when the first held item
     * carries a non-empty virtualDestination.
     */
    public boolean hasOrder() {
        Item item = getFirstItem();
        if (item != null) {
            String destination = item.getStringTag("virtualDestination");
            if (destination != null && !destination.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the preferred background color of this entity.
     */
    @Override
    public Color getBackgroundColor() {
        // Priorities
        if (isError()) {
            // Checks run in priority order, so the error colour hides busy, and busy (moving or
            // positioning) hides occupancy.
            return core.entityErrorColor;
        } else if (isMoving()) {
            return core.entityBusyColor;
        } else if (isPositioning()) {
            return core.entityBusyColor;
        } else if (hasOrder()) {
            return core.entityOccupiedColor2;
        } else if (hasItem()) {
            return core.entityOccupiedColor1;
        } else {
            return core.entityIdleColor;
        }
    }

    /**
     * The machine outline is the bounding box of all places; the caller's arrays must not be
     * longer than four entries.
     */
    @Override
    public void getPolygon(double xpoints[], double ypoints[]) {
        for (int i = 0; i < xpoints.length; i++) {
            xpoints[i] = boundingBoxx[i];
        }
        for (int i = 0; i < ypoints.length; i++) {
            ypoints[i] = boundingBoxy[i];
        }
    }

    /**
     * Axis-aligned rectangle of one place, centered on its offset, relative to the entity and
     * without rotation; the corners run (-x,-y), (+x,-y), (+x,+y), (-x,+y).
     */
    public void getPolygon(int rackx, int rackz, double xpoints[], double ypoints[]) {
        /**
         * 0 1
         *
         *
         * 3 2
         *
         */
        // offsetted center position
        double ox = placeOffsetx[rackx - 1][rackz - 1];
        double oy = placeOffsety[rackx - 1][rackz - 1];
        // compute the 4 points
        double sx = sizex / 2.0;
        double sy = sizey / 2.0;
        // 0
        xpoints[0] = ox - sx;
        ypoints[0] = oy - sy;
        // 1
        xpoints[1] = ox + sx;
        ypoints[1] = oy - sy;
        // 2
        xpoints[2] = ox + sx;
        ypoints[2] = oy + sy;
        // 3
        xpoints[3] = ox - sx;
        ypoints[3] = oy + sy;
    }

    /**
     * Shifts the place rectangle by the interpolated position and rotates its corners about that
     * position by getRotation, writing the result back into the same arrays.
     */
    public void getLocalPolygon(int rackx, int rackz, double xpoints[], double ypoints[]) {
        // get basic polygon
        getPolygon(rackx, rackz, xpoints, ypoints);
        // convert to local
        double ox = getInterpolatedPosx();
        double oy = getInterpolatedPosy();
        // local orientation
        double or = getRotation();
        // 0
        double x0 = ox + xpoints[0];
        double y0 = oy + ypoints[0];
        // 1
        double x1 = ox + xpoints[1];
        double y1 = oy + ypoints[1];
        // 2
        double x2 = ox + xpoints[2];
        double y2 = oy + ypoints[2];
        // 3
        double x3 = ox + xpoints[3];
        double y3 = oy + ypoints[3];
        // rotate points
        // 0
        xpoints[0] = MathUtils.rotateX(x0, y0, ox, oy, or);
        ypoints[0] = MathUtils.rotateY(x0, y0, ox, oy, or);
        // 1
        xpoints[1] = MathUtils.rotateX(x1, y1, ox, oy, or);
        ypoints[1] = MathUtils.rotateY(x1, y1, ox, oy, or);
        // 2
        xpoints[2] = MathUtils.rotateX(x2, y2, ox, oy, or);
        ypoints[2] = MathUtils.rotateY(x2, y2, ox, oy, or);
        // 3
        xpoints[3] = MathUtils.rotateX(x3, y3, ox, oy, or);
        ypoints[3] = MathUtils.rotateY(x3, y3, ox, oy, or);
    }

    /**
     * Fills the inherited double scratch arrays with the rotated place, overwriting whatever they
     * held, then converts each corner with the viewport.
     */
    public void getViewportPolygon(int rackx, int rackz, Viewport viewport, int xpoints[], int ypoints[]) {
        // get local polygon
        getLocalPolygon(rackx, rackz, xpointsd, ypointsd);
        // convert to viewport coordinates
        // 0
        xpoints[0] = viewport.transformXToViewport(xpointsd[0]);
        ypoints[0] = viewport.transformYToViewport(ypointsd[0]);
        // 1
        xpoints[1] = viewport.transformXToViewport(xpointsd[1]);
        ypoints[1] = viewport.transformYToViewport(ypointsd[1]);
        // 2
        xpoints[2] = viewport.transformXToViewport(xpointsd[2]);
        ypoints[2] = viewport.transformYToViewport(ypointsd[2]);
        // 3
        xpoints[3] = viewport.transformXToViewport(xpointsd[3]);
        ypoints[3] = viewport.transformYToViewport(ypointsd[3]);
    }

    /**
     * Each place is filled and outlined on its own in the machine's colours. With details shown,
     * each place carries the id and a second line with rackx, the placesy count and rackz.
     */
    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        // Draw each fork place
        for (int rackx = 1; rackx <= placesx; rackx++) {
            for (int rackz = 1; rackz <= placesz; rackz++) {
                getViewportPolygon(rackx, rackz, viewport, xpointsi, ypointsi);
                // Fill background
                if (!transparent) {
                    g.setColor(getBackgroundColor());
                    g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
                }
                // Draw entity outline
                g.setColor(getForegroundColor());
                g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
                if (viewport.showDetails(core)) {
                    // Draw entity text
                    g.drawString(id, xpointsi[0] + 4, ypointsi[0] + 14);
                    g.drawString(rackx + "/" + placesy + "/" + rackz, xpointsi[0] + 4, ypointsi[0] + 28);
                }
            }
        }
    }

    /**
     * Returns the first held item whose three fork tags all match, or null.
     */
    public Item getItemAt(int forkx, int forky, int forkz) {
        for (Item item : items) {
            if (item.getIntegerTag("forkX") == forkx && item.getIntegerTag("forkY") == forky && item.getIntegerTag("forkZ") == forkz) {
                return item;
            }
        }
        return null;
    }

    /**
     * Coordinates outside 1..placesx or 1..placesz give 0.0, the entity center.
     */
    public double getPlaceOffsetx(int forkx, int forkz) {
        if (forkx >= 1 && forkx <= placesx && forkz >= 1 && forkz <= placesz) {
            return placeOffsetx[forkx - 1][forkz - 1];
        } else {
            return 0.0;
        }
    }

    public double getPlaceOffsety(int forkx, int forkz) {
        if (forkx >= 1 && forkx <= placesx && forkz >= 1 && forkz <= placesz) {
            return placeOffsety[forkx - 1][forkz - 1];
        } else {
            return 0.0;
        }
    }

    /**
     * Row height comes from sizey: forky 3 with sizey 2 gives 4.
     */
    public double getPlaceOffsetz(int forky) {
        return sizey * (forky - 1);
    }

    /**
     * The input argument is ignored. The place comes from the item's forkX and forkZ tags, and
     * tags outside the grid give 0.0.
     */
    @Override
    public double getInputOffsetx(Entity input, Item item) {
        int forkx = item.getIntegerTag("forkX");
        int forkz = item.getIntegerTag("forkZ");
        if (forkx >= 1 && forkx <= placesx && forkz >= 1 && forkz <= placesz) {
            return placeOffsetx[forkx - 1][forkz - 1];
        } else {
            return 0.0;
        }
    }

    @Override
    public double getInputOffsety(Entity input, Item item) {
        int forkz = item.getIntegerTag("forkZ");
        int forkx = item.getIntegerTag("forkX");
        if (forkx >= 1 && forkx <= placesx && forkz >= 1 && forkz <= placesz) {
            return placeOffsety[forkx - 1][forkz - 1];
        } else {
            return 0.0;
        }
    }

    /**
     * Height of the item's row, (forkY - 1) * sizez, with no range check on forkY.
     */
    @Override
    public double getInputOffsetz(Entity input, Item item) {
        int forky = item.getIntegerTag("forkY");
        return (forky - 1) * sizez;
    }

    /**
     * Reports configuration problems without changing anything: strategies that point at missing
     * ports, duplicate transfer points, a horizon below the place count, and fork places without a
     * matching transfer point for retrieval or storage.
     */
    @Override
    public void onValidate(List<ValidationMessage> results) {
        // Check routing strategies
        for (VirtualRoutingStrategy strategy : getRoutingStrategies()) {
            // Port -1 is exempt from the existence check.
            if (strategy.getPort() != -1 && !outputPortExists(strategy.getPort())) {
                results.add(new ValidationMessage(this, "routing", "output port invalid (" + strategy.getPort() + ")"));
            }
        }
        // Check for duplicate transfer points for retrieval (outputs)
        Set<String> set = new HashSet<>();
        for (Entity entity : outputs) {
            if (entity instanceof IVirtualLocation && !(entity instanceof VirtualRack)) {
                IVirtualLocation output = (IVirtualLocation) entity;
                // Points are keyed by their default coordinates joined as x/y/z; the set rejects a
                // key already seen in the same list.
                String string = output.getDefaultLocationX() + "/" + output.getDefaultLocationY() + "/" + output.getDefaultLocationZ();
                if (!set.add(string)) {
                    results.add(new ValidationMessage(this, "transfer", "duplicate transfer point retrieval " + string));
                }
            }
        }
        // Check for duplicate transfer points for storage (inputs)
        set.clear();
        for (Entity entity : inputs) {
            if (entity instanceof IVirtualLocation && !(entity instanceof VirtualRack)) {
                IVirtualLocation input = (IVirtualLocation) entity;
                String string = input.getDefaultLocationX() + "/" + input.getDefaultLocationY() + "/" + input.getDefaultLocationZ();
                if (!set.add(string)) {
                    results.add(new ValidationMessage(this, "transfer", "duplicate transfer point storage " + string));
                }
            }
        }
        // Check the optimization horizon
        if (optimizationHorizon < placesx * placesy * placesz) {
            results.add(new ValidationMessage(this, "optimization", "optimization horizon smaller than total number of places"));
        }
        // Check that a transfer point exists for every fork place
        IVirtualLocation defaultOutput = (IVirtualLocation) getDefaultEntity(outputs);
        for (int forkx = 1; forkx <= placesx; forkx++) {
            for (int forky = 1; forky <= placesy; forky++) {
                for (int forkz = 1; forkz <= placesz; forkz++) {
                    if (!tpExistsAtLocation(outputs, defaultOutput, forkx, forky, forkz)) {
                        results.add(new ValidationMessage(this, "transfer", "no transfer point retrieval found for fork place " + forkx + "/" + forky + "/" + forkz));
                    }
                }
            }
        }
        IVirtualLocation defaultInput = (IVirtualLocation) getDefaultEntity(inputs);
        for (int forkx = 1; forkx <= placesx; forkx++) {
            for (int forky = 1; forky <= placesy; forky++) {
                for (int forkz = 1; forkz <= placesz; forkz++) {
                    if (!tpExistsAtLocation(inputs, defaultInput, forkx, forky, forkz)) {
                        results.add(new ValidationMessage(this, "transfer", "no transfer point storage found for fork place " + forkx + "/" + forky + "/" + forkz));
                    }
                }
            }
        }
    }

    /**
     * Same shift rule as getNewTPREntity: a match needs default + fork - 1 on all three axes.
     */
    public boolean tpExistsAtLocation(List<Entity> entities, IVirtualLocation defaultOutput, int forkx, int forky, int forkz) {
        for (Entity entity : entities) {
            if (entity instanceof IVirtualLocation && !(entity instanceof VirtualRack)) {
                IVirtualLocation output = (IVirtualLocation) entity;
                if (output.getDefaultLocationX() == defaultOutput.getDefaultLocationX() + forkx - 1
                        && output.getDefaultLocationY() == defaultOutput.getDefaultLocationY() + forky - 1
                        && output.getDefaultLocationZ() == defaultOutput.getDefaultLocationZ() + forkz - 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A candidate replaces the current choice only when it is at or below it on all three axes, so
     * the result is not a lexicographic minimum and can depend on list order. For example, 1/2/1
     * followed by 2/1/1 keeps 1/2/1, and ties go to the later entity. Returns null when no
     * non-rack location is present.
     */
    public Entity getDefaultEntity(List<Entity> entities) {
        int minx = Integer.MAX_VALUE, miny = Integer.MAX_VALUE, minz = Integer.MAX_VALUE;
        Entity defaultEntity = null;
        for (Entity entity : entities) {
            if (entity instanceof IVirtualLocation && !(entity instanceof VirtualRack)) {
                IVirtualLocation output = (IVirtualLocation) entity;
                if (output.getDefaultLocationX() <= minx && output.getDefaultLocationY() <= miny && output.getDefaultLocationZ() <= minz) {
                    defaultEntity = entity;
                    minx = output.getDefaultLocationX();
                    miny = output.getDefaultLocationY();
                    minz = output.getDefaultLocationZ();
                }
            }
        }
        return defaultEntity;

    }

    @Override
    public String getToolTip() {
        // Appends the sizes of the planned queue and of the current batch to the base tooltip.
        return super.getToolTip() + "<br>orders=" + getOrders().size() + "<br>currentOrders=" + getCurrentOrders().size();
    }

    @Override
    public void addListPropertyEditFunctions(String key, List<ListPropertyEditFunction> list) {
        // Add auto import of rack to routing strategies
        if (key.equals("routingStrategies")) {
            // Adds an "Auto" action to the routing strategy list that rebuilds the table from the
            // current outputs.
            list.add(new ListPropertyEditFunction() {
                @Override
                public String getTitle() {
                    return "Auto";
                }

                @Override
                public void action(BasicTable table) {
                    // The table is cleared first, so the action replaces every existing row.
                    table.clear();
                    // Add one row per rack output port plus a catch-all row
                    if (VirtualMultiPlaceSRM.this.getOutputs().size() <= 1) {
                        // There is a single default output port
                        table.addRow(".*", "0");
                    } else {
                        // Each rack output gets a row keyed by its id. The catch-all row goes last
                        // because strategies are matched in order, and it points at the port of
                        // the lowest transfer point.
                        int defaultPort = getOutputPort(getDefaultEntity(outputs));
                        for (int port = 0; port < outputs.size(); port++) {
                            Entity entity = getOutputEntity(port);
                            if (entity instanceof VirtualRack) {
                                table.addRow(entity.getId(), port);
                            }
                        }
                        table.addRow(".*", defaultPort);
                    }
                }
            });
        }
    }

    /**
     * @return the orientation
     */
    public String getOrientation() {
        return orientation;
    }

    /**
     * @param orientation the orientation to set
     */
    public void setOrientation(String orientation) {
        // Setting orientation, invert or a place count through these setters does not rebuild the
        // place offsets; initPlaces, onAttributesChanged or onPropertiesChanged must follow.
        this.orientation = orientation;
    }

    /**
     * @return the invert
     */
    public boolean isInvert() {
        return invert;
    }

    /**
     * @param invert the invert to set
     */
    public void setInvert(boolean invert) {
        this.invert = invert;
    }

    /**
     * @return the placesx
     */
    public int getPlacesx() {
        return placesx;
    }

    /**
     * @param placesx the placesx to set
     */
    public void setPlacesx(int placesx) {
        // Call initPlaces after changing a count so the offset arrays match it.
        this.placesx = placesx;
    }

    /**
     * @return the placesy
     */
    public int getPlacesy() {
        return placesy;
    }

    /**
     * @param placesy the placesy to set
     */
    public void setPlacesy(int placesy) {
        this.placesy = placesy;
    }

    /**
     * @return the placesz
     */
    public int getPlacesz() {
        return placesz;
    }

    /**
     * @param placesz the placesz to set
     */
    public void setPlacesz(int placesz) {
        this.placesz = placesz;
    }

    /**
     * @return the travelSpeed
     */
    public double getTravelSpeed() {
        return travelSpeed;
    }

    /**
     * @param travelSpeed the travelSpeed to set
     */
    public void setTravelSpeed(double travelSpeed) {
        this.travelSpeed = travelSpeed;
    }

    /**
     * @return the travelAcceleration
     */
    public double getTravelAcceleration() {
        return travelAcceleration;
    }

    /**
     * @param travelAcceleration the travelAcceleration to set
     */
    public void setTravelAcceleration(double travelAcceleration) {
        this.travelAcceleration = travelAcceleration;
    }

    /**
     * @return the liftSpeed
     */
    public double getLiftSpeed() {
        return liftSpeed;
    }

    /**
     * @param liftSpeed the liftSpeed to set
     */
    public void setLiftSpeed(double liftSpeed) {
        this.liftSpeed = liftSpeed;
    }

    /**
     * @return the liftAcceleration
     */
    public double getLiftAcceleration() {
        return liftAcceleration;
    }

    /**
     * @param liftAcceleration the liftAcceleration to set
     */
    public void setLiftAcceleration(double liftAcceleration) {
        this.liftAcceleration = liftAcceleration;
    }

    /**
     * @return the positioningTime
     */
    public int getPositioningTime() {
        return positioningTime;
    }

    /**
     * @param positioningTime the positioningTime to set
     */
    public void setPositioningTime(int positioningTime) {
        this.positioningTime = positioningTime;
    }

    /**
     * @return the forkSpeed
     */
    public double getForkSpeed() {
        return forkSpeed;
    }

    /**
     * @param forkSpeed the forkSpeed to set
     */
    public void setForkSpeed(double forkSpeed) {
        this.forkSpeed = forkSpeed;
    }

    /**
     * @return the forkAcceleration
     */
    public double getForkAcceleration() {
        return forkAcceleration;
    }

    /**
     * @param forkAcceleration the forkAcceleration to set
     */
    public void setForkAcceleration(double forkAcceleration) {
        this.forkAcceleration = forkAcceleration;
    }

    /**
     * @return the defaultOutputPort
     */
    public int getDefaultOutputPort() {
        return defaultOutputPort;
    }

    /**
     * @param defaultOutputPort the defaultOutputPort to set
     */
    public void setDefaultOutputPort(int defaultOutputPort) {
        this.defaultOutputPort = defaultOutputPort;
    }

    /**
     * @return the autoRouting
     */
    public boolean isAutoRouting() {
        return autoRouting;
    }

    /**
     * @param autoRouting the autoRouting to set
     */
    public void setAutoRouting(boolean autoRouting) {
        this.autoRouting = autoRouting;
    }

    /**
     * @return the routingStrategies
     */
    public List<VirtualRoutingStrategy> getRoutingStrategies() {
        // Returns the live list, not a copy.
        return routingStrategies;
    }

    /**
     * @param routingStrategies the routingStrategies to set
     */
    public void setRoutingStrategies(List<VirtualRoutingStrategy> routingStrategies) {
        // Stores the given list itself; only clone makes a copy.
        this.routingStrategies = routingStrategies;
    }

    /**
     * @return the optimizationCount
     */
    public int getOptimizationCount() {
        return optimizationCount;
    }

    /**
     * @param optimizationCount the optimizationCount to set
     */
    public void setOptimizationCount(int optimizationCount) {
        this.optimizationCount = optimizationCount;
    }

    /**
     * @return the optimizationHorizon
     */
    public int getOptimizationHorizon() {
        return optimizationHorizon;
    }

    /**
     * @param optimizationHorizon the optimizationHorizon to set
     */
    public void setOptimizationHorizon(int optimizationHorizon) {
        this.optimizationHorizon = optimizationHorizon;
    }

    /**
     * @return the positioning
     */
    public boolean isPositioning() {
        return positioning;
    }

    /**
     * @param positioning the positioning to set
     */
    public void setPositioning(boolean positioning) {
        // Changing the flag here does not trigger the entity, whereas onPositioningFinished does
        // both.
        this.positioning = positioning;
    }

    /**
     * @return the movedToOrder
     */
    public boolean isMovedToOrder() {
        return movedToOrder;
    }

    /**
     * @param movedToOrder the movedToOrder to set
     */
    public void setMovedToOrder(boolean movedToOrder) {
        // Changing the flag here moves onTrigger between its move and transfer branches without a
        // trigger.
        this.movedToOrder = movedToOrder;
    }

    /**
     * @return the lastSrmPosX
     */
    public int getLastSrmPosX() {
        return lastSrmPosX;
    }

    /**
     * @param lastSrmPosX the lastSrmPosX to set
     */
    public void setLastSrmPosX(int lastSrmPosX) {
        // transferOrders overwrites the value at the next transfer.
        this.lastSrmPosX = lastSrmPosX;
    }

    /**
     * @return the lastSrmPosY
     */
    public int getLastSrmPosY() {
        return lastSrmPosY;
    }

    /**
     * @param lastSrmPosY the lastSrmPosY to set
     */
    public void setLastSrmPosY(int lastSrmPosY) {
        this.lastSrmPosY = lastSrmPosY;
    }

    /**
     * @return the orders
     */
    public List<VirtualSRMOrder> getOrders() {
        // Null until onReset or this setter assigns a list.
        return orders;
    }

    /**
     * @param orders the orders to set
     */
    public void setOrders(List<VirtualSRMOrder> orders) {
        this.orders = orders;
    }

    /**
     * @return the currentOrders
     */
    public List<VirtualSRMOrder> getCurrentOrders() {
        // Null until onReset or this setter assigns a list.
        return currentOrders;
    }

    /**
     * @param currentOrders the currentOrders to set
     */
    public void setCurrentOrders(List<VirtualSRMOrder> currentOrders) {
        this.currentOrders = currentOrders;
    }

    /**
     * @return the minReachablex
     */
    public int getMinReachablex() {
        // Holds Integer.MAX_VALUE when no linked location was found at the last reset.
        return minReachablex;
    }

    /**
     * @param minReachablex the minReachablex to set
     */
    public void setMinReachablex(int minReachablex) {
        this.minReachablex = minReachablex;
    }

    /**
     * @return the minReachabley
     */
    public int getMinReachabley() {
        return minReachabley;
    }

    /**
     * @param minReachabley the minReachabley to set
     */
    public void setMinReachabley(int minReachabley) {
        this.minReachabley = minReachabley;
    }

    /**
     * @return the maxReachablex
     */
    public int getMaxReachablex() {
        return maxReachablex;
    }

    /**
     * @param maxReachablex the maxReachablex to set
     */
    public void setMaxReachablex(int maxReachablex) {
        this.maxReachablex = maxReachablex;
    }

    /**
     * @return the maxReachabley
     */
    public int getMaxReachabley() {
        return maxReachabley;
    }

    /**
     * @param maxReachabley the maxReachabley to set
     */
    public void setMaxReachabley(int maxReachabley) {
        this.maxReachabley = maxReachabley;
    }

    /**
     * @return the placeOffsetx
     */
    public double[][] getPlaceOffsetx() {
        // Returns the array itself, indexed [forkx - 1][forkz - 1].
        return placeOffsetx;
    }

    /**
     * @param placeOffsetx the placeOffsetx to set
     */
    public void setPlaceOffsetx(double[][] placeOffsetx) {
        this.placeOffsetx = placeOffsetx;
    }

    /**
     * @return the placeOffsety
     */
    public double[][] getPlaceOffsety() {
        return placeOffsety;
    }

    /**
     * @param placeOffsety the placeOffsety to set
     */
    public void setPlaceOffsety(double[][] placeOffsety) {
        this.placeOffsety = placeOffsety;
    }
}
