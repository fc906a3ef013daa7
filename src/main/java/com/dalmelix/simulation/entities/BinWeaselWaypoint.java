/*
 * Models a waypoint node for bin weasels. Its persisted settings are copied to the editor's
 * property sheet in onAttributesChanged and read back in onPropertiesChanged. Runtime state is
 * rebuilt by onReset: two lists of weasels, two request queues, a lock flag and the controller
 * whose fleet id matches this waypoint's. A weasel may enter or leave only while it is at the head
 * of the matching request queue, and a closer weasel with the same target can be moved to the
 * head. nextWaypoint turns a destination code into a neighbouring waypoint through routing
 * strategies and output ports, and onValidate checks the settings against ports and the other
 * waypoints of the fleet.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class BinWeaselWaypoint extends Entity {

    private static final long   serialVersionUID        = 1L;

    /**
     * Matched by string equality against controller fleet ids in onReset and against other
     * waypoints' fleet ids in onValidate, so it groups waypoints and their controller into one
     * fleet.
     */
    protected String            fleetId;
    /**
     * Zero means the waypoint has no code. Such a waypoint gets no second ring when drawn and is
     * left out of the fleet code set in onValidate. It may have at most one output port and no
     * capacity zone. A destination of zero is never routed.
     */
    protected int               waypointCode;
    protected double            maxSpeed;
    protected boolean           forceStop;
    /**
     * Codes of other waypoints in the same fleet, where 0 means not set; onValidate reports any
     * non-zero value missing from the fleet's positive codes.
     */
    protected int               supplyFrom;
    protected int               releaseTo;
    /**
     * Searched in list order by nextWaypoint, where the first match wins; the constructor seeds a
     * single strategy ("*", port 0).
     */
    protected List<BinWeaselRoutingStrategy> routingStrategies;
    protected String            capacityZone;
    /**
     * Only takes effect together with a non-empty capacityZone; see isCapacityControl.
     */
    protected int               capacityControl;
    /**
     * Each exclusion's from and to codes must name waypoints in the same fleet; onLoad replaces a
     * null list with an empty one.
     */
    protected List<BinWeaselExclusion> incomingExclusions;
    protected List<BinWeaselExclusion> outgoingExclusions;

    /**
     * Drawn with the error colours while true; onReset clears it.
     */
    @RuntimeState
    protected transient boolean locked;
    @RuntimeState
    protected transient List<BinWeasel> inputWeasels;
    @RuntimeState
    protected transient List<BinWeasel> outputWeasels;
    @RuntimeState
    protected transient Deque<BinWeasel> inputRequests;
    @RuntimeState
    protected transient Deque<BinWeasel> outputRequests;
    protected transient BinWeaselController controller;

    /**
     * Defaults give a tiny transparent shape, port-0 routing, no code, no capacity control and
     * empty exclusion lists.
     */
    public BinWeaselWaypoint() {
        sizex = 0.1;
        sizey = 0.1;
        sizez = 0.1;
        transparent = true;

        fleetId = "11011";
        waypointCode = 0;
        maxSpeed = 1.0;
        forceStop = false;
        supplyFrom = 0;
        releaseTo = 0;
        routingStrategies = new ArrayList<BinWeaselRoutingStrategy>();
        routingStrategies.add(new BinWeaselRoutingStrategy("*",0));
        capacityZone = "";
        capacityControl = 0;
        incomingExclusions = new ArrayList<BinWeaselExclusion>();
        outgoingExclusions = new ArrayList<BinWeaselExclusion>();
    }

    /**
     * Publishes every persisted field under the "Weasel Waypoint" group; the keys must stay
     * identical to the ones read back in onPropertiesChanged.
     */
    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();

        setStringProperty("fleetId", fleetId, "Weasel Waypoint");
        setIntegerProperty("waypointCode", waypointCode, "Weasel Waypoint");
        setDoubleProperty("maxSpeed", maxSpeed, 0.1, "Weasel Waypoint");
        setBooleanProperty("forceStop", forceStop, "Weasel Waypoint");
        setIntegerProperty("supplyFrom", supplyFrom, 0, "Weasel Waypoint");
        setIntegerProperty("releaseTo", releaseTo, 0, "Weasel Waypoint");
        setListProperty("routingStrategies", routingStrategies, "Weasel Waypoint", createPojoListProperty(BinWeaselRoutingStrategy.class));
        setStringProperty("capacityZone", capacityZone, "Weasel Waypoint");
        setIntegerProperty("capacityControl", capacityControl, 0, "Weasel Waypoint");
        setListProperty("incomingExclusions", incomingExclusions, "Weasel Waypoint", createPojoListProperty(BinWeaselExclusion.class));
        setListProperty("outgoingExclusions", outgoingExclusions, "Weasel Waypoint", createPojoListProperty(BinWeaselExclusion.class));
    }

    @Override
    public void onPropertiesChanged() {
        // Inverse of onAttributesChanged: reloads each field from the property sheet, replacing
        // the routing and exclusion lists with the lists the sheet returns.
        super.onPropertiesChanged();

        fleetId = getStringProperty("fleetId");
        waypointCode = getIntegerProperty("waypointCode");
        maxSpeed = getDoubleProperty("maxSpeed");
        forceStop = getBooleanProperty("forceStop");
        supplyFrom = getIntegerProperty("supplyFrom");
        releaseTo = getIntegerProperty("releaseTo");
        routingStrategies = getListProperty("routingStrategies",BinWeaselRoutingStrategy.class);
        capacityZone = getStringProperty("capacityZone");
        capacityControl = getIntegerProperty("capacityControl");
        incomingExclusions = getListProperty("incomingExclusions",BinWeaselExclusion.class);
        outgoingExclusions = getListProperty("outgoingExclusions",BinWeaselExclusion.class);
    }

    @Override
    public Object clone() {
        // On failure the error is logged and null is returned, so callers of clone must handle a
        // null result.
        try {
            return (BinWeaselWaypoint)super.clone();
        }

        catch (Exception e) {
            core.logError(this,"unable to clone entity: " + e.toString(),e);
            return null;
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();

        // Exclusion lists are iterated in onValidate and tested by the has-exclusions methods, so
        // a null loaded value is turned into an empty list here.
        if (incomingExclusions == null) {
            incomingExclusions = new ArrayList<>();
        }

        if (outgoingExclusions == null) {
            outgoingExclusions = new ArrayList<>();
        }
    }

    @Override
    public String getCategory() {
        return "Bin";
    }

    @Override
    public String getAliasId() {
        // Shows the waypoint code as text, so "0" for a waypoint without a code.
        return Integer.toString(waypointCode);
    }

    @Override
    public void onReset() {
        super.onReset();

        // Fresh collections on each reset drop every weasel and request left from an earlier run;
        // the methods below assume this has run, since the lists start out null.
        locked = false;
        inputWeasels = new ArrayList<BinWeasel>();
        outputWeasels = new ArrayList<BinWeasel>();
        inputRequests = new LinkedList<BinWeasel>();
        outputRequests = new LinkedList<BinWeasel>();

        controller = null;
        // Scans every entity. When several controllers share this fleet id, the last one in
        // core.getEntities() order wins. When none matches, controller stays null.
        for (Entity entity : core.getEntities()) {
            if (entity instanceof BinWeaselController) {
                BinWeaselController crtl = (BinWeaselController)entity;
                if (crtl.getFleetId().equals(fleetId)) {
                    controller = crtl;
                }
            }
        }
    }

    /**
     * Plain list: adding twice stores the weasel twice, and remove drops only its first
     * occurrence.
     */
    public void addInputWeasel(BinWeasel weasel) {
        inputWeasels.add(weasel);
    }

    public void addOutputWeasel(BinWeasel weasel) {
        outputWeasels.add(weasel);
    }

    public void removeInputWeasel(BinWeasel weasel) {
        inputWeasels.remove(weasel);
    }

    public void removeOutputWeasel(BinWeasel weasel) {
        outputWeasels.remove(weasel);
    }

    /**
     * A weasel not yet queued is appended at the tail. A repeated request moves it to the head
     * only when needReorder says it is nearer to the same target than the current head; otherwise
     * the repeat changes nothing.
     */
    public void addInputRequest(BinWeasel weasel) {
        if (!inputRequests.contains(weasel)) {
            inputRequests.add(weasel);
        }
        else if (needReorder(weasel,inputRequests)) {
            BinWeasel peeked = inputRequests.peek();
            core.logWarn(this,"re-order input requests, weasel " + weasel + " is closer to  " + weasel.getTo() + " than weasel " + peeked + " to" + peeked.getTo());
            inputRequests.remove(weasel);
            inputRequests.addFirst(weasel);
        }
    }

    /**
     * Same queueing and reordering rule as addInputRequest, applied to the output queue.
     */
    public void addOutputRequest(BinWeasel weasel) {
        if (!outputRequests.contains(weasel)) {
            outputRequests.add(weasel);
        }
        else if (needReorder(weasel,outputRequests)) {
            BinWeasel peeked = outputRequests.peek();
            core.logWarn(this,"re-order output requests, weasel " + weasel + " is closer to  " + weasel.getTo() + " than weasel " + peeked + " to" + peeked.getTo());
            outputRequests.remove(weasel);
            outputRequests.addFirst(weasel);
        }
    }

    public void removeInputRequest(BinWeasel weasel) {
        inputRequests.remove(weasel);
    }

    public void removeOutputRequest(BinWeasel weasel) {
        outputRequests.remove(weasel);
    }

    /**
     * Returns false for an empty queue, when the weasel is already the head, or when the two
     * targets differ by reference. It returns true only when the distance is strictly smaller; a
     * tie keeps the order. Example: head A is 5.0 from target X and B is 2.0 from X, so B is moved
     * to the head.
     */
    public boolean needReorder(BinWeasel weasel, Deque<BinWeasel> queue) {
        if (!queue.isEmpty()) {
            BinWeasel peeked = queue.peek();
            if (peeked != null && peeked != weasel) {
                Entity to1 = weasel.getTo();
                Entity to2 = peeked.getTo();

                if (to1 == to2) {
                    if (weasel.distanceTo(to1) < peeked.distanceTo(to2)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * The decision rests only on the queue head. An empty queue gives a null head, so a non-null
     * weasel is refused.
     */
    public boolean readyForVehicleOutput(BinWeasel weasel, BinWeaselWaypoint output) {

        // only the weasel at the head of the output request queue may leave
        if ( outputRequests.peek() != weasel ) {
            return false;
        }

        return true;
    }

    /**
     * Mirrors readyForVehicleOutput for the input queue; the input argument does not change the
     * result.
     */
    public boolean readyForVehicleInput(BinWeasel weasel, BinWeaselWaypoint input) {

        // only the weasel at the head of the input request queue may enter
        if ( inputRequests.peek() != weasel ) {
            return false;
        }

        return true;
    }

    public BinWeaselWaypoint nextWaypoint(int destination) {

        // A zero destination skips routing and ends in the error log below.
        if (destination != 0) {
            // Returning null here without logging means the weasel has reached the waypoint it was
            // routed to.
            if (destination == waypointCode) {
                return null;
            }

            for (BinWeaselRoutingStrategy strategy : routingStrategies) {
                // The first matching strategy decides alone. If its port does not lead to a
                // waypoint, the method logs and returns null without trying later strategies.
                if (strategy.match(destination)) {
                    Entity entity = getOutputEntity(strategy.getPort());
                    if (entity instanceof BinWeaselWaypoint) {
                        return (BinWeaselWaypoint)entity;
                    }
                    core.logError(this,"invalid output (" + strategy.getPort() + ") port for destination " + destination);
                    return null;
                }
            }
        }

        core.logError(this,"unable to find a valid output port for destination " + destination);

        return null;
    }

    /**
     * Example: zone "A" with capacityControl 3 gives true, while an empty zone or a control of 0
     * gives false.
     */
    public boolean isCapacityControl() {
        return !capacityZone.isEmpty() && (capacityControl > 0);
    }

    /**
     * Reads through the getters; after onLoad the lists are never null.
     */
    public boolean hasIncomingExclusions() {
        return !getIncomingExclusions().isEmpty();
    }

    public boolean hasOutgoingExclusions() {
        return !getOutgoingExclusions().isEmpty();
    }

    @Override
    public Color getBackgroundColor() {
        // A locked waypoint is shown in the error colours just like one in error, so blocked
        // waypoints stand out in the editor.
        return isError() || isLocked() ? core.entityErrorColor : core.entityIdleColor;
    }

    @Override
    public Color getForegroundColor() {
        return isError() || isLocked() ? core.entityErrorColor : core.entityLineColor;
    }

    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        // Fills the shared corner arrays. Width is taken from corners 0 to 1 and height from
        // corners 0 to 2, so the oval fits the projected box.
        getViewportPolygon(viewport,xpointsi,ypointsi);
        int lenx = xpointsi[1] - xpointsi[0];
        int leny = ypointsi[2] - ypointsi[0];

        // The constructor sets transparent, so by default only the outline is drawn.
        if (!transparent) {
            g.setColor(getBackgroundColor());
            g.fillOval(xpointsi[0],ypointsi[0],lenx,leny);
        }

        g.setColor(getForegroundColor());
        g.drawOval(xpointsi[0],ypointsi[0],lenx,leny);

        // Coded waypoints get a second ring 3 pixels outside the first. When details are shown,
        // the label "id (code)" is drawn 20 pixels below corner 3.
        if (waypointCode != 0) {
            g.drawOval(xpointsi[0]-3,ypointsi[0]-3,lenx+6,leny+6);

            if (viewport.showDetails(core)) {
                g.drawString(id + " (" + getAliasId() + ")",xpointsi[3],ypointsi[3] + 20);
            }
        }
    }

    @Override
    public String getToolTip() {
        // Needs onReset to have run, because the weasel lists are created there and their sizes
        // are read here.
        StringBuilder s = new StringBuilder();
        s.append(super.getToolTip());
        s.append("<br>controller=" + getController());
        s.append("<br>inputWeasels=" + getInputWeasels().size());
        s.append("<br>outputWeasels=" + getOutputWeasels().size());
        s.append("<br>locked=" + isLocked());
        return s.toString();
    }


    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);

        if (controller == null) {
            results.add(new ValidationMessage(this,"controller","no weasel controller found for fleet " + fleetId));
        }

        // Port rules: no more than two outputs overall, and without a waypoint code at most one
        // output and no capacity settings.
        if (outputs.size() > 2) {
            results.add(new ValidationMessage(this,"ports","waypoint has more than two output ports"));
        }

        if (waypointCode == 0) {
            if (outputs.size() > 1) {
                results.add(new ValidationMessage(this,"ports","multiple output ports configured, but no waypoint code"));
            }

            if (!capacityZone.isEmpty()) {
                results.add(new ValidationMessage(this,"capacity","capacity zone configured, but no waypoint code"));
            }

            // Nested under the code-zero branch, so a coded waypoint with control but no zone is
            // not reported here.
            if ((capacityControl != 0) && capacityZone.isEmpty()) {
                results.add(new ValidationMessage(this,"capacity","capacity control configured, but no capacity zone"));
            }
        }

        // Duplicates are detected by the strategy's waypoint string, and each extra copy after the
        // first is reported.
        Set<String> directions = new HashSet<String>();
        for (BinWeaselRoutingStrategy strategy : routingStrategies) {
            if (!outputPortExists(strategy.getPort())) {
                results.add(new ValidationMessage(this,"routing","illegal output port for routing strategy: " + strategy.getPort()));
            }

            if (directions.contains(strategy.getWaypoint())) {
                results.add(new ValidationMessage(this,"routing","multiple routing strategies for same waypoint: " + strategy.getWaypoint()));
            }
            else {
                directions.add(strategy.getWaypoint());
            }
        }

        // Starts from every port index 0 to n-1 and strikes out each port a strategy uses.
        // Example: two outputs with strategies only on port 0 leave port 1, which is then
        // reported.
        Set<Integer> outputPorts = new HashSet<Integer>();
        for (int i = 0; i < outputs.size(); i++) {
            outputPorts.add(i);
        }

        for (BinWeaselRoutingStrategy strategy : routingStrategies) {
            outputPorts.remove(strategy.getPort());
        }

        for (Integer integer : outputPorts) {
            int port = integer;
            results.add(new ValidationMessage(this,"routing","no routing strategy configured for output port " + port));
        }

        if ((releaseTo != 0) && (waypointCode == releaseTo)) {
            results.add(new ValidationMessage(this,"releaseTo","release-to position " + releaseTo + " is self-reffering"));
        }

        // Collects every positive code in this fleet, this waypoint's own code included, and flags
        // another waypoint that reuses this code. When this code is 0 the duplicate check never
        // fires, because entries with codes of 0 or less are skipped.
        Set<Integer> codes = new HashSet<Integer>();
        for (Entity entity : core.getEntities()) {
            if (entity instanceof BinWeaselWaypoint) {
                BinWeaselWaypoint waypoint = (BinWeaselWaypoint)entity;

                if (waypoint.getWaypointCode() <= 0) {
                    continue;
                }

                if (waypoint.getFleetId().equals(fleetId)) {
                    if ((waypoint.getWaypointCode() == waypointCode) && (waypoint != this)) {
                        results.add(new ValidationMessage(this,"waypointCode","waypoint code is already used in fleet for " + waypoint));
                    }

                    codes.add(waypoint.getWaypointCode());
                }
            }
        }

        // Checked against the fleet code set. Example: releaseTo 7 with no waypoint coded 7 in
        // this fleet is reported.
        if ((releaseTo != 0) && !codes.contains(releaseTo)) {
            results.add(new ValidationMessage(this,"releaseTo","waypoint for release-to position " + releaseTo + " not found in fleet"));
        }

        if ((supplyFrom != 0) && !codes.contains(supplyFrom)) {
            results.add(new ValidationMessage(this,"supplyFrom","waypoint for supply-from position " + supplyFrom + " not found in fleet"));
        }

        // Both ends of each exclusion must be positive codes present in this fleet, so an
        // exclusion naming code 0 is always reported.
        for (BinWeaselExclusion exclusion : incomingExclusions) {
            if (!codes.contains(exclusion.getFrom())) {
                results.add(new ValidationMessage(this,"incomingExclusion","waypoint for incoming exclusion position (from) " + exclusion.getFrom() + " not found in fleet"));
            }

            if (!codes.contains(exclusion.getTo())) {
                results.add(new ValidationMessage(this,"incomingExclusion","waypoint for incoming exclusion position (to) " + exclusion.getTo() + " not found in fleet"));
            }
        }

        // Applies the same two membership checks to the outgoing list, under the
        // "outgoingExclusion" key.
        for (BinWeaselExclusion exclusion : outgoingExclusions) {
            if (!codes.contains(exclusion.getFrom())) {
                results.add(new ValidationMessage(this,"outgoingExclusion","waypoint for incoming exclusion position (from) " + exclusion.getFrom() + " not found in fleet"));
            }

            if (!codes.contains(exclusion.getTo())) {
                results.add(new ValidationMessage(this,"outgoingExclusion","waypoint for incoming exclusion position (to) " + exclusion.getTo() + " not found in fleet"));
            }
        }
    }

    public String getFleetId() { return fleetId; }
    public void setFleetId(String fleetId) { this.fleetId = fleetId; }

    public int getWaypointCode() { return waypointCode; }
    public void setWaypointCode(int waypointCode) { this.waypointCode = waypointCode; }

    public double getMaxSpeed() { return maxSpeed; }
    public void setMaxSpeed(double maxSpeed) { this.maxSpeed = maxSpeed; }

    public boolean isForceStop() { return forceStop; }
    public void setForceStop(boolean forceStop) { this.forceStop = forceStop; }

    public int getSupplyFrom() { return supplyFrom; }
    public void setSupplyFrom(int supplyFrom) { this.supplyFrom = supplyFrom; }

    public int getReleaseTo() { return releaseTo; }
    public void setReleaseTo(int releaseTo) { this.releaseTo = releaseTo; }

    public List<BinWeaselRoutingStrategy> getRoutingStrategies() { return routingStrategies; }
    public void setRoutingStrategies(List<BinWeaselRoutingStrategy> routingStrategies) { this.routingStrategies = routingStrategies; }

    public String getCapacityZone() { return capacityZone; }
    public void setCapacityZone(String capacityZone) { this.capacityZone = capacityZone; }

    public int getCapacityControl() { return capacityControl; }
    public void setCapacityControl(int capacityControl) { this.capacityControl = capacityControl; }

    public List<BinWeaselExclusion> getIncomingExclusions() { return incomingExclusions; }
    public void setIncomingExclusions(List<BinWeaselExclusion> incomingExclusions) { this.incomingExclusions = incomingExclusions; }

    public List<BinWeaselExclusion> getOutgoingExclusions() { return outgoingExclusions; }
    public void setOutgoingExclusions(List<BinWeaselExclusion> outgoingExclusions) { this.outgoingExclusions = outgoingExclusions; }

    public Deque<BinWeasel> getInputRequests() { return inputRequests; }
    public void setInputRequests(Deque<BinWeasel> inputRequests) { this.inputRequests = inputRequests; }

    public Deque<BinWeasel> getOutputRequests() { return outputRequests; }
    public void setOutputRequests(Deque<BinWeasel> outputRequests) { this.outputRequests = outputRequests; }

    public boolean isLocked() { return locked; }
    public void setLocked(boolean locked) {this.locked = locked; }

    public List<BinWeasel> getInputWeasels() { return inputWeasels; }
    public void setInputWeasels(List<BinWeasel> inputWeasels) { this.inputWeasels = inputWeasels; }

    public List<BinWeasel> getOutputWeasels() { return outputWeasels; }
    public void setOutputWeasels(List<BinWeasel> outputWeasels) { this.outputWeasels = outputWeasels; }

    public BinWeaselController getController() { return controller; }
    public void setController(BinWeaselController controller) { this.controller = controller; }

    @Override
     public boolean showLinks() { return true; }

    @Override
     public boolean hasWmsProperties() { return true; }
}
