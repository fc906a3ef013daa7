/*
 * Holds a pile at a slot and releases it downstream only after it has a pile order and no pile
 * further along the VMax conveyor line carries an equal or newer order. handlePileOrder writes the
 * order data and the current simulation time (tag "timeStamp") into the held pile, then triggers
 * this entity. onTrigger then asks getPilesToCheck for the first pile on every VMax conveyor whose
 * segment is higher than that of the attached output conveyor, and calls the inherited move only
 * if that list is empty or allOrdersOlder accepts it. getBackgroundColor reads slotError and
 * getPilesToCheck reads the conveyor map, and onReset is what sets both.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.VMaxSlotRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.items.PileItem;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JFrame;

public class VMaxSlot extends PCXBinConveyor {
    private static final long serialVersionUID = 1L;

    //Hier wird die Slot ID und der Dispenser gespeichert
    protected String slot;
    /**
     * Both values are mirrored to the "vMax" property group and drawn as "slot/dispenser" in the
     * top-left corner when details are shown.
     */
    protected String dispenser;

    //Hier wird der Fehlertext gespeichert
    @RuntimeState
    protected transient PCXAFrameChannelErrorMessages slotError;

    //Alle VMax-Conveyor, nach Segment sortiert
    protected transient Map<Integer, VMaxConveyor> conveyors;

    public VMaxSlot() {
        sizex = 0.6;
        sizey = 0.8;
        sizez = 1.0;
    }

    @Override
    public String getCategory() {
        return "Bin";
    }

    @Override
    public Color getBackgroundColor() {
        // An error outranks an order: a slot with a non-OK error is red even when its pile has a
        // target box, blue marks a pending order, and otherwise the inherited color is used.
        if (!(slotError.equals(PCXAFrameChannelErrorMessages.OK))) {
            return Color.RED;
        }
        if (hasPematOrder()) {
            return Color.BLUE;
        }
        return super.getBackgroundColor();
    }

    /**
     * A pile counts as ordered when its target box is non-empty, which handlePileOrder sets. Only
     * the first item is examined, and it is cast to PileItem.
     */
    private boolean hasPematOrder() {
        if (hasItem()) {
            PileItem firstItem = (PileItem) getFirstItem();
            if (!firstItem.getTargetbox().equals("")) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();

        // These keys must match the ones read back in onPropertiesChanged, or edits in the
        // property table would not reach the fields.
        setStringProperty("slot", slot, "vMax");
        setStringProperty("dispenser", dispenser, "vMax");
    }

    @Override
    public void onPropertiesChanged() {
        super.onPropertiesChanged();

        slot = getStringProperty("slot");
        dispenser = getStringProperty("dispenser");
    }

    @Override
    public void onReset() {
        slotError = PCXAFrameChannelErrorMessages.OK;
        // The TreeMap keeps segments in ascending order, and a later conveyor with an already used
        // segment number replaces the earlier one. With segments 3, 1, 3 the keys are 1 and 3, and
        // key 3 holds the second conveyor.
        conveyors = new TreeMap<>();
        for (VMaxConveyor conv : core.getEntitiesByClass(VMaxConveyor.class)) {
            conveyors.put(conv.getSegment(), conv);
        }
        super.onReset();
        
    }

    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        getViewportPolygon(viewport, xpointsi, ypointsi);
        if (!transparent) {
            g.setColor(getBackgroundColor());
            g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        }
        g.setColor(getForegroundColor());
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
        if (viewport.showDetails(core)) {
            //Rendered oben links die Slot ID mit dem dazugehörigen Dispenser
            if (slot != null) {
                // The dispenser is printed even when null, which gives "slot/null".
                g.drawString(slot + "/" + getDispenser(), xpointsi[0] + 4, ypointsi[0] + 14);
            }
        }
    }

    /**
     * Bewegt das Item weiter, wenn es einen Auftrag hat und die Stapel auf den nachfolgenden Conveyorn dies zulassen.
     */
    @Override
    public void onTrigger(Entity from) {
        //Wenn sich ein Item auf dieser Station befindet, wird geguckt, ob es einen Slot Befehl gibt
        if (hasItem() && hasPematOrder()) {

            List<PileItem> pilesOnConveyor = getPilesToCheck();

            // The two conditions cannot both hold. An empty list moves the pile at once, and a
            // non-empty list moves it only if allOrdersOlder is true. Otherwise the pile stays
            // until a later trigger.
            if (pilesOnConveyor.isEmpty()) {
                core.logInfo(this, " moving pile towards dropping point.");
                super.onTrigger(from);
            }
            if (!pilesOnConveyor.isEmpty() && allOrdersOlder(pilesOnConveyor)) {
                core.logInfo(this, " pile orders of piles on conveyor are older than this one.");
                core.logInfo(this, " moving pile towards dropping point.");
                super.onTrigger(from);
            }
        }
    }

    /**
     * Every downstream pile's timeStamp must be strictly less than this slot's. An equal stamp
     * blocks the move, as does a missing stamp on our own pile. An empty list returns true.
     */
    private boolean allOrdersOlder(List<PileItem> pilesOnConveyor) {
        for (PileItem pileToCheck : pilesOnConveyor) {
            Long time = (Long) pileToCheck.getTag("timeStamp");
            // The own pile's stamp is compared with each downstream stamp. With an own stamp of
            // 500, downstream stamps 300 and 450 pass, but 500 or 600 stops the move.
            PileItem myPileItem = (PileItem) getItems().get(0);
            Object timeStamp = myPileItem.getTag("timeStamp");
            if (timeStamp != null) {
                if (time < (Long) timeStamp) {
                    continue;
                } else {
                    return false;
                }
            } else {
                core.logDebug(this, myPileItem.getId() + " has no timestamp");
                return false;
            }
        }
        return true;
    }

    private List<PileItem> getPilesToCheck() {

        List<PileItem> rvList = new ArrayList<>();

        //Abklären, welcher Conveyor danach kommt.
        if (getOutputs() != null && !getOutputs().isEmpty()) {
            // Only the first output is examined, and its segment number is the boundary for the
            // piles to check.
            Entity entity = getOutputs().get(0);

            if (entity instanceof VMaxConveyor) {
                VMaxConveyor attachedConveyor = (VMaxConveyor) entity;
                int segment = attachedConveyor.getSegment();
                // Only segments strictly greater than the attached one are kept, so the attached
                // conveyor itself is excluded. With keys 1 to 4 and an attached segment 2,
                // segments 3 and 4 are checked.
                TreeSet<Integer> segementsBehind = new TreeSet<Integer>();
                for (Integer seg : conveyors.keySet()) {
                    if (seg > segment) {
                        segementsBehind.add(seg);
                    }
                }
                List<VMaxConveyor> conveyorsBehind = new ArrayList<VMaxConveyor>();
                for (Integer seg : segementsBehind) {
                    conveyorsBehind.add(conveyors.get(seg));
                }

                for (VMaxConveyor behindConveyor : conveyorsBehind) {
                    if (behindConveyor.hasItem()) {
                        core.logDebug(this, behindConveyor.getId() + " has item !");
                        // Only the first item of each conveyor further along is collected.
                        rvList.add((PileItem) behindConveyor.getItems().get(0));
                    }
                }
                core.logDebug(this, " conveyor behind is free !");
                return rvList;
            } else {
                // An empty list here makes onTrigger treat the way as free and move the pile.
                core.logWarn(this, " has no vmaxConveyor attached.");
                return rvList;
            }
        } else {
            core.logWarn(this, " has no conveyor attached.");
            return rvList;
        }
    }

    /**
     * Verarbeitet die Pile Order Daten.
     *
     * @param pileOrder der empfangene Pile-Auftrag
     */
    public void handlePileOrder(PCXAFramePileOrder pileOrder) {
        core.logInfo(this, " received pileOrder " + pileOrder.getOrder() + " for box " + pileOrder.getBox());
        // An order that arrives while no pile is present is logged and then dropped, not stored.
        if (hasItem()) {
            PileItem pile = (PileItem) getItems().get(0);
            pile.setTargetbox(pileOrder.getBox());
            // The simulation time at the moment the order arrives becomes the stamp that
            // allOrdersOlder compares, so a later order gets a larger stamp.
            pile.setTag("timeStamp", core.getTime());
            pile.setTargetType(pileOrder.getType());
            pile.setOrder(pileOrder.getOrder());
            //Aktuelles AutomantionFrame setzen
            pile.setOriginalOrder(pileOrder);
            // Triggering at once makes onTrigger check right away whether the newly ordered pile
            // may leave.
            triggerEntity();
        }
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new VMaxSlotRuntimeDialog(parent);
    }

    /**
     * @return the slotError
     */
    public PCXAFrameChannelErrorMessages getSlotError() {
        return slotError;
    }

    /**
     * @param error the slotError to set
     */
    public void setSlotErrors(PCXAFrameChannelErrorMessages error) {
        // Within this class the error only changes the background color; onTrigger does not read
        // it.
        this.slotError = error;
    }

    /**
     * @return the dispenser
     */
    public String getDispenser() {
        return dispenser;
    }

    /**
     * @param dispenser the dispenser to set
     */
    public void setDispenser(String dispenser) {
        this.dispenser = dispenser;
    }

    public String getSlot() {
        return slot;
    }

    public void setSlot(String slot) {
        this.slot = slot;
    }


}
