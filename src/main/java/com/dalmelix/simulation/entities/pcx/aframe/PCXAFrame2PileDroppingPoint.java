package com.dalmelix.simulation.entities.pcx.aframe;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.entities.PCXAFramePileOrder;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.PileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a dropping point of a <code>PCXAFrame2</code>.
 * <p>
 * This entity represents an arriving location of piles coming from the A-Frame. A pile on the dropping point is
 * dropped into the bin of the filling point that matches the pile's station; if the pile does not fit the bin, the bin
 * is released from the filling point.
 */
public class PCXAFrame2PileDroppingPoint extends AbstractConveyor {

    private static final long serialVersionUID = 1L;

    /**
     * Rebuilt from the outputs on every reset. The order follows the outputs, so the first entry
     * is where piles without an order go.
     */
    protected transient List<PCXAFrame2FillingPoint> fillingPointList;

    protected transient PCXAFrame2 aframe;

    @Override
    public String getCategory() {
        return "Bin";
    }

    @Override
    public void onReset() {
        super.onReset();
        fillingPointList = new ArrayList<>();
        aframe = null;
        for (Entity output : outputs) {
            if (output instanceof PCXAFrame2FillingPoint) {
                this.fillingPointList.add((PCXAFrame2FillingPoint) output);
            }
        }
        // Any input of type PCXAFrame2 is taken; if there is none, this stays null and onValidate
        // reports it.
        this.aframe = getInputs().stream().filter(PCXAFrame2.class::isInstance).map(PCXAFrame2.class::cast)
                .findAny().orElse(null);
        core.logDebug(this, "connect to A-Frame " + this.aframe);

    }

    @Override
    public void onTrigger(Entity from) {
        // Empty announces are handled only while no pile waits here. Several filling points may
        // release their bins in one trigger.
        if (!hasItem()) {
            // empty announce step: release bin
            for (PCXAFrame2FillingPoint fillingPoint : fillingPointList) {
                Bin bin = (Bin) fillingPoint.getFirstItem();
                if (bin != null && emptyAnnounceForBox(bin)) {
                    core.logInfo(this, "releasing box: " + bin.getId());
                    fillingPoint.releaseBin();
                }
            }
        }
        // A pile drops only if its filling point holds a bin, the bin either passes the target box
        // check or has an A-Frame order, and the filling point has not yet received all its piles.
        // Otherwise the bin is released and the pile stays here.
        if (hasItem()) {
            // normal drop step
            PileItem pileItem = (PileItem) getFirstItem();
            PCXAFrame2FillingPoint fillingPoint = getFillingPoint(pileItem);
            if (fillingPoint != null) {
                Bin bin = (Bin) fillingPoint.getFirstItem();
                if (bin != null) {
                    if ((checkTargetBox(pileItem, bin)
                            || (fillingPoint.getController().getAframeOrderByBox(bin.getId()) != null))
                            && !fillingPoint.areAllPilesDropped()) {
                        onOutput(this, pileItem);
                        core.logInfo(this, bin.getId() + ": drop pile " + pileItem);
                        fillingPoint.receivePileOrder(pileItem);
                        // Sequence equal to total marks the last pile of the order, e.g. pile 3 of
                        // 3; only then is the order removed from the A-Frame.
                        if (pileItem.getSequence() == pileItem.getTotal()) {
                            aframe.removeOrder(pileItem.getOriginalOrder());
                        }
                    } else {
                        core.logInfo(this, bin.getId() + ": release box from filling point " + fillingPoint);
                        fillingPoint.releaseBin();
                    }
                }
            }
        }

    }

    /**
     * Looks for the first filling point whose station matches the station of the pile's order.
     * 
     * @param pileItem the pile to route
     * @return the matching filling point, the first filling point if the pile has no order, or <code>null</code>
     */
    private PCXAFrame2FillingPoint getFillingPoint(PileItem pileItem) {
        if (pileItem == null) {
            return null;
        }
        if (pileItem.getOriginalOrder() == null) {
            // A pile without an order always goes to the first filling point in output order.
            return fillingPointList.get(0);
        }

        String station = pileItem.getOriginalOrder().getStation();
        core.logInfo(this, pileItem + " should go to station " + station);

        // The first filling point whose station name matches wins. With no match the result is
        // null, and onTrigger leaves the pile on the dropping point.
        for (PCXAFrame2FillingPoint fillingPoint : fillingPointList) {
            if (fillingPoint.getStationName().equals(station)) {
                core.logInfo(this, "route pile " + pileItem + " to filling point " + fillingPoint.getStationName());
                return fillingPoint;
            }
        }
        core.logError(this, "unable to find filling point for pile " + pileItem + " with node " + station);
        return null;
    }

    /**
     * Checks whether the A-Frame holds an empty announce (a pile order without piles) for the given bin.
     * 
     * @param bin the bin on a filling point
     * @return <code>true</code> if the pile order of the bin has no piles
     */
    public boolean emptyAnnounceForBox(Bin bin) {
        if (aframe == null) {
            return false;
        }
        // Checked first so that getPileOrder is reached only for bins that have a pile order.
        if (!aframe.hasPileOrderForBin(bin)) {
            return false;
        }
        PCXAFramePileOrder pileOrder = aframe.getPileOrder(bin.getId());
        // in case of empty announce, the bin is released
        if (pileOrder.getPileNumber() == 0) {
            core.logInfo(this, "found empty announce for bin: " + bin.getId());
            return true;
        }
        return false;
    }

    /**
     * Checks if the target box (from the bin's id) matches the target box (from the pile's target box). The check is
     * only done when the target box barcode check of the A-Frame is enabled.
     * 
     * @param pileItem the pile to drop
     * @param bin the bin on the filling point
     * @return <code>false</code> if the pile does not belong to the bin
     */
    public boolean checkTargetBox(PileItem pileItem, Bin bin) {
        // bin "0" is accepted for any pile
        if (bin.getId().equals("0")) {
            return true;
        }
        // Without an A-Frame the barcode setting is unknown, so every pile is accepted.
        if (aframe == null) {
            return true;
        }
        // With the check disabled, any pile fits any bin.
        if (aframe.isTargetBoxBarcodeCheckEnabled()) {
            if (!bin.getId().equals(pileItem.getTargetbox())) {
                core.logWarn(this,
                        "pile for box " + pileItem.getTargetbox() + " does not match the target box " + bin.getId());
                return false;
            }
        }
        return true;
    }

    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);
        // A missing filling point is MEDIUM, while a missing A-Frame is HIGH.
        if (fillingPointList.isEmpty()) {
            results.add(new ValidationMessage(this, "pemat", "no output A-Frame filling point found",
                    ValidationMessage.Severity.MEDIUM));
        }
        if (aframe == null) {
            results.add(new ValidationMessage(this, "pemat", "no input A-Frame found", ValidationMessage.Severity.HIGH));
        }

        // Each output that is not a filling point adds its own message.
        for (Entity output : getOutputs()) {
            if (!PCXAFrame2FillingPoint.class.isInstance(output)) {
                String message = "this entity of type " + PCXAFrame2PileDroppingPoint.class.getSimpleName()
                        + " must only have an output connection to an entity of type "
                        + PCXAFrame2FillingPoint.class.getSimpleName();
                results.add(new ValidationMessage(this, "pemat", message, ValidationMessage.Severity.HIGH));
            }
        }
    }

    /**
     * This function returns whether a pile for <b>bin</b> has arrived on the dropping point.
     * <p>
     * The result is <code>true</code> when the barcode verification of the target bin is disabled and there is
     * <b>any</b> item on the dropping point. If the barcode verification is enabled, the dropping point must have a pile
     * for the target bin.
     * 
     * @param bin The bin to check
     * @return <code>true</code> when the dropping point does have a pile for the target bin
     */
    public boolean hasPileArrived(Bin bin) {

        // With the check disabled, any item on the dropping point counts as arrived, whatever bin
        // it is for.
        if (!aframe.isTargetBoxBarcodeCheckEnabled()) {
            return getFirstItem() != null;
        }

        PileItem pileItem = getPileItemOnDroppingPoint();
        if (pileItem != null && checkTargetBox(pileItem, bin)) {
            return true;
        }

        // A pile for another box also returns false. When nothing has arrived, the piles for this
        // bin still on the collecting belt are only logged.
        if (pileItem == null) {
            List<PileItem> pilesOnCollectingBelt = this.aframe.getPilesOnCollectingBelt(bin.getId());
            if (pilesOnCollectingBelt.size() > 0) {
                core.logInfo(this, bin.getId() + ": no pile(s) yet arrived at dropping point");
                core.logInfo(this, bin.getId() + ": Piles on collecting belt: ");
                pilesOnCollectingBelt.forEach(pile -> core.logInfo(this, bin.getId() + ": ... " + pile));
                return false;
            }

        }

        return false;
    }

    /**
     * @return The <code>PileItem</code> stored on the dropping point or <code>null</code> otherwise
     */
    private PileItem getPileItemOnDroppingPoint() {
        if (this.getFirstItem() != null) {
            // The cast fails with ClassCastException if the item is not a PileItem.
            return PileItem.class.cast(this.getFirstItem());
        } else {
            return null;
        }
    }

}
