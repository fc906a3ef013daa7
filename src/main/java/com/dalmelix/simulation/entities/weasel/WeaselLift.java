/*
 * Simulates a lift that carries Weasel vehicles along one axis between fixed waypoints, driven by
 * TT2311 telegrams over an NGKP connector. On reset it maps each waypoint code found upstream of
 * its inputs or downstream of its outputs to the adjacent waypoint the lift must line up with. A
 * valid positioning order in onTelegram stores the requested code and calls moveLift, which moves
 * this lift, every lift sharing its controller number and the weasels standing on them over one
 * shared travel time. When the move ends, onMoved records the new position and acknowledges the
 * order, while a repeating self-message reports the current position whenever the lift is idle.
 * requestedPosition and lastOrder hold the single active order, with 0 and null meaning none.
 */
package com.dalmelix.simulation.entities.weasel;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.ConnectorNGKP;
import com.dalmelix.simulation.entities.ConnectorNGKPConnection;
import com.dalmelix.simulation.entities.IConnectorNGKPPartner;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.ngkp.TT2311;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * The WeaselLift represents a Weasel hoist.
 *
 * <P> Inputs
 * <ul>
 *     <li> waypoints leading to the lift. Each input is registered as the lift position of
 *          every coded waypoint found upstream of it.
 * </ul>
 *
 * <P> Outputs
 * <ul>
 *     <li> waypoints leaving the lift. Each output is registered as the lift position of
 *          every coded waypoint found downstream of it.
 * </ul>
 *
 * <P> Properties
 * <ul>
 *     <li> "speed" : double, the lift speed. The speed is given in m/s (default 2),
 *     <li> "acceleration" : double, the lift acceleration to reach its maximum speed. The
 *     acceleration is given in m/s^2 (default 1),
 *     <li> "orientation" : string, the movements axis. This string can be x, y or z. All the connected
 *     waypoint must be aligned on the movement axis (all in the x domension for x for example) (default x).
 *     <li> "senderId" : int, the sender ID in the interface (default 1).
 *     <li> "receiverId" : int, the receiver ID in the interface (default 23).
 *     <li> "senderPort" : int, the sender port in the interface (default 9102).
 *     <li> "receiverPort" : int, the reciever port in the interface (default 9101).
 * </ul>
 */
public class WeaselLift extends WeaselWaypoint implements IConnectorNGKPPartner {


    /** The serial version id */
    private static final long serialVersionUID = 1L;

    // properties

    protected double speed;

    /**
     * Used for both acceleration and deceleration when moveLift computes the travel time.
     */
    protected double acceleration;

    /**
     * Axis of travel, one of "x", "y" or "z"; moveLift changes only this coordinate and keeps the
     * other two.
     */
    protected String orientation;

    /**
     * Also the key for the connector lookup in onReset and the value returned as the telegram
     * handler id.
     */
    protected int senderId;

    protected int receiverId;

    /**
     * Stamped as the port of every outgoing TT2311 by sendTT2311.
     */
    protected int senderPort;

    protected int receiverPort;


    // internal variables

    protected transient ConnectorNGKP connector;

    /**
     * Maps a waypoint code to the waypoint next to the lift that serves it; null until onReset
     * runs, which onTelegram checks before accepting orders.
     */
    protected transient Map<Integer,WeaselWaypoint> positions;

    /**
     * Code of the position the lift stands at; an order for this code completes without moving.
     */
    protected transient int currentPosition;

    /**
     * Code the active order asks for, or 0 when no order is active; any non-zero value makes new
     * orders get BUFFER_FULL.
     */
    protected transient int requestedPosition;

    /**
     * The order to acknowledge when the current move finishes, or null when there is none.
     */
    protected transient TT2311 lastOrder;

    /**
     * Other lifts with the same controller number, rebuilt in onStarted and moved together with
     * this one.
     */
    protected transient Set<WeaselLift> nested;

    /**
     * Creates a new Weasel mobile waypoint
     */
    public WeaselLift()
    {
        this.sizex = 1.0;
        this.sizey = 1.0;
        this.sizez = 1.0;
        this.transparent = false;
        this.speed = 2.0;
        this.acceleration = 1.0;
        this.orientation = "x";
        this.senderId = 1;
        this.receiverId = 23;
        this.senderPort = 9102;
        this.receiverPort = 9101;
    }

    @Override
    public List<ConnectorNGKPConnection> getNGKPConnections() {
        // Exposes one connection identified by this lift's id, with the configured ports and
        // sender/receiver ids; the second argument is left null.
        return Arrays.asList(new ConnectorNGKPConnection(
                this.getId(),
                null,
                this.senderPort,
                this.receiverPort,
                this.senderId,
                this.receiverId
        ));
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        // Publishes each field as an editable property in the "Weasel Lift" group; orientation
        // accepts only x, y or z.
        this.setDoubleProperty("speed",this.speed,0.01,"Weasel Lift");
        this.setDoubleProperty("acceleration",this.acceleration,0.0,"Weasel Lift");
        this.setStringProperty("orientation",this.orientation,new String[]{"x","y","z"},"Weasel Lift");
        this.setIntegerProperty("senderId",this.senderId,"Weasel Lift");
        this.setIntegerProperty("receiverId",this.receiverId,"Weasel Lift");
        this.setIntegerProperty("senderPort",this.senderPort,"Weasel Lift");
        this.setIntegerProperty("receiverPort",this.receiverPort,"Weasel Lift");
    }

    @Override
    public void onPropertiesChanged() {
        // Reads the edited values back into the fields first, then lets the base class handle its
        // own properties.
        this.speed = this.getDoubleProperty("speed");
        this.acceleration = this.getDoubleProperty("acceleration");
        this.orientation = this.getStringProperty("orientation");
        this.senderId = this.getIntegerProperty("senderId");
        this.receiverId = this.getIntegerProperty("receiverId");
        this.senderPort = this.getIntegerProperty("senderPort");
        this.receiverPort = this.getIntegerProperty("receiverPort");
        super.onPropertiesChanged();
    }

    @Override
    public void onReset() {
        super.onReset();
        // Clears movement and order state so a reset lift has no active order.
        this.moving = false;
        this.positions = new HashMap<>();
        this.currentPosition = 0;
        this.requestedPosition = 0;
        this.lastOrder = null;
        // The connector is looked up by senderId and may be null, in which case sendTT2311 logs
        // telegrams instead of sending them.
        this.connector = CoreUtils.getConnectorNGKP(this.core,this.senderId,this);

        // For each input waypoint, every coded waypoint reachable upstream is mapped to that
        // input; e.g. if waypoint code 12 feeds input A, positions gets 12 → A. When two searches
        // find the same code the later put wins, so outputs override inputs.
        for(int i=0; i<this.inputs.size(); i++) {
            Entity entity = this.inputs.get(i);
            if (entity instanceof WeaselWaypoint) {
                WeaselWaypoint next = (WeaselWaypoint) entity;
                Set<WeaselWaypoint> sources = this.computeSourceWaypoints(next);
                for(WeaselWaypoint source : sources) {
                    this.positions.put(source.getWaypointCode(), next);
                    // currentPosition ends as the code registered last, so the lift starts as if
                    // standing at that position.
                    this.currentPosition = source.getWaypointCode();
                }
            }
        }

        // Same mapping for outputs, searching downstream instead of upstream.
        for(int i=0; i<this.outputs.size(); i++) {
            Entity entity = this.outputs.get(i);
            if (entity instanceof WeaselWaypoint) {
                WeaselWaypoint next = (WeaselWaypoint) entity;
                Set<WeaselWaypoint> destinations = this.computeDestinationWaypoints(next);
                for(WeaselWaypoint destination : destinations) {
                    this.positions.put(destination.getWaypointCode(), next);
                    this.currentPosition = destination.getWaypointCode();
                }
            }
        }
    }

    @Override
    public void onStarted() {

        // the notifier call moveEntity...
        super.onStarted();
        // Registers for notifications so that onNotify runs.
        this.core.addNotifier(this);

        // discover nested lifts sharing the same controller number
        this.nested = new HashSet<>();
        // Scans every entity on each start, so nested holds the lifts present at start time and
        // never this lift itself.
        for(Entity entity : core.getEntities()) {
            if ((entity != this) && (entity instanceof WeaselLift)) {
                WeaselLift other = (WeaselLift) entity;
                if (other.getControllerNumber() == this.controllerNumber) {
                    nested.add(other);
                }
            }
        }

        // Starts the periodic status loop handled in onMessage.
        this.sendMessage(this,this.id,1000);
    }

    @Override
    public void onNotify() {
        super.onNotify();
        // Acts only when idle and a request differs from the current position; 0 means no request.
        if(this.isMoving() || (this.requestedPosition == 0) || (this.requestedPosition == this.currentPosition)) {
            return;
        }
        WeaselWaypoint waypoint = this.positions.get(this.requestedPosition);
        if (waypoint != null) {
            this.moveLift(waypoint);
        } else {
            // The request is not cleared here, so the same unknown code is checked again on the
            // next notification.
            this.core.logError(this,"unable to to move to position "+this.requestedPosition+", not a valid waypoint");
        }
    }

    /**
     * Moves the lift to line up with the given waypoint, and carries nested lifts and the weasels
     * standing on them along in the same time.
     */
    public void moveLift(Entity to) {

        double startx = this.getInterpolatedPosx();
        double starty = this.getInterpolatedPosy();
        double startz = this.getInterpolatedPosz();
        double stopx = this.orientation.equals("x") ? to.getInterpolatedPosx() : startx;
        double stopy = this.orientation.equals("y") ? to.getInterpolatedPosy() : starty;
        double stopz = this.orientation.equals("z") ? to.getInterpolatedPosz() : startz;
        // Only the orientation axis differs between start and stop, so the sum is the signed
        // travel on that axis; e.g. x from 3.0 to 7.5 gives 4.5, with the other two terms 0.
        double distance = (stopx - startx) + (stopy - starty) + (stopz - startz);
        // Travel time from the absolute distance, speed and equal acceleration and deceleration,
        // scaled by 1e3 and truncated to a long; every move below reuses it so all arrive
        // together.
        long time = (long)(MathUtils.motionTime(Math.abs(distance), this.speed, this.acceleration, this.acceleration)*1e3);

        this.core.logInfo(this,"move mobile waypoint "+this+" to "+to);
        this.moveEntity(stopx, stopy,stopz,time);

        // verify that no weasel is moving at the same time as the mobile waypoint

        Collection<Weasel> weaselsToCheck = new HashSet<>();
        Collection<Weasel> weaselsToMove = new HashSet<>();
        Map<Weasel,double[]> weaselStops = new HashMap<>();

        // Weasels on either side of this lift are checked for motion, but only input weasels ride
        // along.
        weaselsToCheck.addAll(this.outputWeasels);
        weaselsToCheck.addAll(this.inputWeasels);
        weaselsToMove.addAll(this.inputWeasels);
        for(WeaselLift other : this.nested) {
            double _startx = other.getInterpolatedPosx();
            double _starty = other.getInterpolatedPosy();
            double _startz = other.getInterpolatedPosz();
            // Each nested lift moves on its own axis toward the same target waypoint and keeps its
            // other two coordinates.
            double _stopx = other.getOrientation().equals("x") ? to.getInterpolatedPosx() : _startx;
            double _stopy = other.getOrientation().equals("y") ? to.getInterpolatedPosy() : _starty;
            double _stopz = other.getOrientation().equals("z") ? to.getInterpolatedPosz() : _startz;

            this.core.logInfo(this, "move nested lift waypoint " + other + " to " + to);
            other.moveEntity(_stopx, _stopy, _stopz, time);
            weaselsToCheck.addAll(other.outputWeasels);
            weaselsToCheck.addAll(other.inputWeasels);
            weaselsToMove.addAll(other.inputWeasels);
            // Records the nested lift's stop for its riders, which takes priority over this lift's
            // stop for a weasel listed on both.
            for(Weasel weasel : other.inputWeasels) {
                weaselStops.put(weasel, new double[]{_stopx, _stopy, _stopz});
            }
        }

        // A moving weasel is logged and put in error, but the moves already issued are not
        // cancelled.
        for(Weasel weasel : weaselsToCheck) {
            if (weasel.isMoving()) {
                this.core.logError(this,"unable to move lift, nested weasel "+weasel+" is moving");
                weasel.onErrorOn();
            }
        }

        // move all the weasels standing on the lift

        for(Weasel weasel : weaselsToMove) {
            // Carried weasels get the stop point of the lift they stand on, on all three axes,
            // not just the movement axis.
            double[] stop = weaselStops.get(weasel);
            // Weasels without a recorded stop stand on this lift and take this lift's stop point.
            double _stopx = (stop != null) ? stop[0] : stopx;
            double _stopy = (stop != null) ? stop[1] : stopy;
            double _stopz = (stop != null) ? stop[2] : stopz;
            this.core.logInfo(this,"move nested weasel "+weasel+" to "+to);
            weasel.moveEntity(_stopx,_stopy,_stopz,time);
        }
    }


    @Override
    public void onMoved(double x, double y, double z) {
        super.onMoved(x,y,z);
        this.currentPosition = this.requestedPosition;
        // A move with no stored order completes without sending an acknowledgement.
        if (this.lastOrder != null) {
            this.finishOrder(this.lastOrder);
        }
        this.requestedPosition = 0;
        this.lastOrder = null;

    }

    @Override
    public void onMessage(Entity sender, String message) {
        // Only the self-message carrying this lift's id drives the status loop; other messages are
        // ignored.
        if (message.equals(this.id)) {
            // While idle, reports the current position as a completed positioning with request id
            // 0, an empty weasel id and order code 0.
            if (!this.isMoving()) {
                TT2311 telegram = new TT2311();
                telegram.setRequestID(0);
                telegram.setWeaselId("");
                telegram.setMobileWaypoint(this.getWaypointCode());
                telegram.setPosition(this.currentPosition);
                telegram.setOrderCode(0);
                telegram.setAcknowledgeCode(TT2311.POSITIONING_COMPLETION);
                this.sendTT2311(telegram);
            }
            // Reschedules whether or not the lift is moving, so the loop keeps running.
            this.sendMessage(this,this.id,1000);
        }
    }

    @Override
    public String getTelegramHandlerId() {
        // Matches the key used for the connector lookup in onReset.
        return Integer.toString(this.senderId);
    }

    @Override
    public void onTelegram(Telegram telegram) {
        this.core.logInfo(this,"handle telegram: "+telegram);
        // Other telegram types are ignored. Checks run in order and the first failing one decides
        // the reply; e.g. an order for an unknown position while moving gets BUFFER_FULL, not
        // WRONG_WAYPIONT. Each rejection sends the same telegram back with its acknowledge code
        // set.
        if(telegram  instanceof TT2311) {
            TT2311 order = (TT2311) telegram;
            if(this.moving) {
                this.core.logDebug(this,"ignore order, buffer full because already moving  (buffer full)");
                order.setAcknowledgeCode(TT2311.BUFFER_FULL);
                this.sendTT2311(order);
            } else if (this.requestedPosition != 0) {
                this.core.logDebug(this,"ignore order, already processing active order (buffer full)");
                order.setAcknowledgeCode(TT2311.BUFFER_FULL);
                this.sendTT2311(order);
            } else if (order.getMobileWaypoint() != this.getWaypointCode()) {
                this.core.logError(this,"unable to handle order, wrong waypoint");
                order.setAcknowledgeCode(TT2311.WRONG_WAYPIONT);
                this.sendTT2311(order);
            } else if (this.positions == null) {
                this.core.logError(this,"unable to handle order, no position available");
                order.setAcknowledgeCode(TT2311.WRONG_WAYPIONT);
                this.sendTT2311(order);
            } else if (!this.positions.containsKey(order.getPosition())) {
                this.core.logError(this,"unable to handle order, position not found");
                order.setAcknowledgeCode(TT2311.WRONG_WAYPIONT);
                this.sendTT2311(order);
            } else if (order.getOrderCode() != TT2311.POSITIONING_ORDER) {
                this.core.logError(this,"unable to handle order, unnkown order code");
                order.setAcknowledgeCode(TT2311.WRONG_ORDER_CODE);
                this.sendTT2311(order);
            } else if (this.isError()) {
                this.core.logError(this,"unable to handle order, mobile waypoint in error");
                order.setAcknowledgeCode(TT2311.GENERAL_ERROR);
                this.sendTT2311(order);
            } else {
                // Reached only by a positioning order for this lift's waypoint code, to a mapped
                // position, while idle and not in error.
                this.startOrder(order);

            }
        }
    }

    /**
     * Makes the order active and moves the lift, or acknowledges at once when the lift already
     * stands at the requested position, clearing the request so the next order is accepted.
     */
    public void startOrder(TT2311 order) {
        this.core.logInfo(this,"start lift order to "+order.getPosition());
        this.lastOrder = order;
        this.requestedPosition = order.getPosition();
        if (this.requestedPosition != this.currentPosition) {
            // Callers must ensure the position is mapped, as onTelegram does before calling;
            // otherwise the lookup returns null.
            WeaselWaypoint to = this.positions.get(this.requestedPosition);
            this.moveLift(to);
        } else {
            this.finishOrder(this.lastOrder);
            this.requestedPosition = 0;
            this.lastOrder = null;
        }
    }

    public void finishOrder(TT2311 order) {
        this.core.logInfo(this,"finish lift order to "+order.getPosition());
        // Reuses the order telegram, so the reply carries its request id and position.
        order.setAcknowledgeCode(TT2311.POSITIONING_COMPLETION);
        this.sendTT2311(order);
    }

    public void sendTT2311(TT2311 telegram) {
        // Without a connector the telegram is logged and dropped.
        if (this.connector == null) {
            this.core.logError(this,"unable to send telegram, no ngkp connector found: "+telegram);
        } else {
            // Overwrites the routing fields on every outgoing telegram, including echoed orders.
            telegram.setSenderID(this.senderId);
            telegram.setReceiverID(this.receiverId);
            telegram.setPort(this.senderPort);
            this.connector.sendTelegram(this,telegram);
        }
    }

    /**
     * Breadth-first search over inputs from start, collecting the nearest non-lift waypoints with
     * a non-zero code; lifts, uncoded waypoints and other entities are passed through, and a found
     * waypoint ends its branch. start itself is returned if it qualifies.
     */
    public Set<WeaselWaypoint> computeSourceWaypoints(Entity start) {
        Set<WeaselWaypoint> results = new HashSet<>();
        Set<Entity> visited = new HashSet<>();
        Queue<Entity> tovisit = new LinkedList<>();
        tovisit.add(start);
        while(!tovisit.isEmpty()) {
            start = tovisit.poll();
            visited.add(start);
            if (!(start instanceof  WeaselLift) && (start instanceof WeaselWaypoint) && (((WeaselWaypoint)start).getWaypointCode() != 0)) {
                results.add((WeaselWaypoint)start);
            } else {
                for (Entity next : start.getInputs()) {
                    if (!visited.contains(next)) {
                        tovisit.add(next);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Mirror of computeSourceWaypoints that follows outputs instead of inputs.
     */
    public Set<WeaselWaypoint> computeDestinationWaypoints(Entity start) {
        Set<WeaselWaypoint> results = new HashSet<>();
        Set<Entity> visited = new HashSet<>();
        Queue<Entity> tovisit = new LinkedList<>();
        tovisit.add(start);
        while(!tovisit.isEmpty()) {
            start = tovisit.poll();
            visited.add(start);
            if (!(start instanceof  WeaselLift) && (start instanceof WeaselWaypoint) && (((WeaselWaypoint)start).getWaypointCode() != 0)) {
                results.add((WeaselWaypoint)start);
            } else {
                for (Entity next : start.getOutputs()) {
                    if (!visited.contains(next)) {
                        tovisit.add(next);
                    }
                }
            }
        }
        return results;
    }


    public double getSpeed() {
        return speed;
    }


    public void setSpeed(double speed) {
        this.speed = speed;
    }


    public double getAcceleration() {
        return acceleration;
    }


    public void setAcceleration(double acceleration) {
        this.acceleration = acceleration;
    }


    public String getOrientation() {
        return orientation;
    }


    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }


    @Override
    public int getSenderId() {
        return senderId;
    }


    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }


    @Override
    public int getReceiverId() {
        return receiverId;
    }


    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }


    public int getSenderPort() {
        return senderPort;
    }


    public void setSenderPort(int senderPort) {
        this.senderPort = senderPort;
    }


    public int getReceiverPort() {
        return receiverPort;
    }


    public void setReceiverPort(int receiverPort) {
        this.receiverPort = receiverPort;
    }


    public ConnectorNGKP getConnector() {
        return connector;
    }


    public void setConnector(ConnectorNGKP connector) {
        this.connector = connector;
    }


    public TT2311 getLastOrder() {
        return lastOrder;
    }


    public void setLastOrder(TT2311 lastOrder) {
        this.lastOrder = lastOrder;
    }


    /**
     * Returns the live map, so changes by callers affect which positions orders accept.
     */
    public Map<Integer, WeaselWaypoint> getPositions() {
        return positions;
    }


    public void setPositions(Map<Integer, WeaselWaypoint> positions) {
        this.positions = positions;
    }


    public int getCurrentPosition() {
        return currentPosition;
    }


    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }


    public int getRequestedPosition() {
        return requestedPosition;
    }


    public void setRequestedPosition(int requestedPosition) {
        this.requestedPosition = requestedPosition;
    }


    /**
     * Returns the set built in onStarted; null before the lift has started.
     */
    public Set<WeaselLift> getNested() {
        return nested;
    }


    public void setNested(Set<WeaselLift> nested) {
        this.nested = nested;
    }
}
