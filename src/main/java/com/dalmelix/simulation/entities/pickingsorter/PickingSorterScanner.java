/*
 * Scanner position beside the sorter that inspects each passing tray and sends TT13 stripes about
 * its occupancy and faults. A loaded tray is announced the first time it is seen. It is announced
 * again, with its recirculation counter increased, when the tray's items-since waypoint equals its
 * current waypoint. When an announced tray turns up empty, the removal is reported and the tray's
 * occupancy status is marked invalid. Gap and safety-bolt faults are reported only when the
 * matching detection option is on, and the dedicated error stripes also stop the sorter.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.telegrams.ngkp.TT13Stripe;

import java.awt.Color;

public class PickingSorterScanner extends PickingSorterAdjacentPlace {

    private static final Color COLORPICKINGBLUE = new Color(135, 206, 250);

    private static final long serialVersionUID = 1L;

    @BooleanProperty(category = "PickingSorterScanner")
    private boolean gapDetection;

    /**
     * The setting is stored under the key safetyBoltDetection, which is also the spelling the
     * getter and setter use.
     */
    @BooleanProperty(category = "PickingSorterScanner", key = "safetyBoltDetection")
    private boolean safetyBoldDetection;

    @BooleanProperty(category = "PickingSorterScanner")
    private boolean unexpectedOccupiedDetection;

    public PickingSorterScanner() {

        // Default footprint is 2 by 3.
        this.sizey = 3.0;
        this.sizex = 2.0;
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    @Override
    public Color getBackgroundColor() {
        return COLORPICKINGBLUE;
    }

    @Override
    public void handleTray(PickingSorterTray tray) {
        // While the occupancy status is invalid, no announcements or removals are sent; only
        // enabled gap and safety-bolt errors go out.
        if (!tray.isOccupancyStatusInvalid()) {
            if (!tray.getItems().isEmpty() && !tray.isDropping()) {
                // First sighting of a loaded tray: resets recirculation, clears any current order,
                // counts an occupancy change and announces the item without a transport order.
                if (!tray.isItemAnnounced()) {
                    tray.resetRecirculationCounter();
                    tray.setItemAnnounced(true);
                    tray.setCurrentOrder(null);
                    tray.increaseOccupancyChangeCounter();
                    sendTT13TUWithoutTO(tray);
                } else {
                    // In case item is already announced and there is still a TU on the tray, but no
                    // corresponding TO
                    if (tray.getItemsOnTraySinceWaypoint() == tray.getCurrentWaypoint()) {
                        tray.increaseRecirculationCounter();
                        sendTT13TUWithoutTO(tray);
                    } else if (isGapDetection() && tray.isGapError() || isSafetyBoltDetection() && tray.isSafetyBoltError()) {
                        sendTT13TUWithoutTO(tray);
                    }
                }
            } else {
                // The Tray is empty
                if (tray.isItemAnnounced()) {
                    // The tray was occupied and is now free again
                    tray.increaseOccupancyChangeCounter();
                    // After this, later passes of this tray report only errors until something
                    // else clears the flag.
                    tray.setOccupancyStatusInvalid(true);
                    sendTT13TURemoved(tray);
                } else {
                    // The tray was free and there is still no TU on the tray
                    if (isGapDetection() && tray.isGapError()) {
                        sendGapError(tray);
                        // A gap error is reported for both this tray and its successor, and each
                        // report stops the sorter.
                        sendGapError(tray.getSuccessor());
                    }
                    if (isSafetyBoltDetection() && tray.isSafetyBoltError()) {
                        sendSafetyBoltError(tray);
                    }
                }
            }
        } else {
            // Occupancy status is invalid, only errors are reported
            if (isGapDetection() && tray.isGapError()) {
                sendGapError(tray);
                sendGapError(tray.getSuccessor());
            }
            if (isSafetyBoltDetection() && tray.isSafetyBoltError()) {
                sendSafetyBoltError(tray);
            }
        }
    }

    public void sendSafetyBoltError(PickingSorterTray tray) {
        final TT13Stripe tt13Stripe = new TT13Stripe();
        // The sorter is stopped before the stripe is built; acknowledge is 1 only if the tray's
        // item had been announced.
        parent.stopSorter(0);
        tt13Stripe.setOrder(0);
        tt13Stripe.setAcknowledge(tray.isItemAnnounced() ? 1 : 0);
        tt13Stripe.getInfoFlags()[0] = true;
        sendStripe(tray, tt13Stripe);
    }

    public void sendTT13TUWithoutTO(PickingSorterTray tray) {
        final TT13Stripe tt13Stripe = new TT13Stripe();
        tt13Stripe.setOrder(0);
        tt13Stripe.setAcknowledge(1);
        tt13Stripe.getAcknowledgeExtensions()[4] = true;
        // Info flag 1 is set only when unexpected-occupied detection is on; the fault flags are
        // then filled in by gapAndSafetyBoltDetection.
        tt13Stripe.getInfoFlags()[1] = unexpectedOccupiedDetection;

        gapAndSafetyBoltDetection(tt13Stripe, tray);

        sendStripe(tray, tt13Stripe);
    }

    /**
     * Sets info flag 0 from the tray's safety-bolt error and index 4 of the second info flags from
     * its gap error, each forced to false when its detection is off. A gap error also sends a
     * separate gap error stripe for the successor tray, which stops the sorter.
     */
    private void gapAndSafetyBoltDetection(TT13Stripe stripe, PickingSorterTray tray) {
        // safetyBolt Detection
        stripe.getInfoFlags()[0] = false;
        if (isSafetyBoltDetection()) {
            stripe.getInfoFlags()[0] = tray.isSafetyBoltError();
        }

        // Gap Detection
        stripe.getInfoFlags2()[4] = false;
        if (isGapDetection()) {
            stripe.getInfoFlags2()[4] = tray.isGapError();
            if (tray.isGapError()) {
                sendGapError(tray.getSuccessor());
            }
        }
    }

    @Override
    public void sendStripe(PickingSorterTray tray, TT13Stripe stripe) {
        // Every stripe from this scanner passes through here, so the identifier is set last,
        // overwriting whatever the caller set.
        stripe.setDataFieldIdentifier('V');
        super.sendStripe(tray, stripe);
    }

    public void sendGapError(PickingSorterTray tray) {
        final TT13Stripe tt13Stripe = new TT13Stripe();
        parent.stopSorter(0);
        tt13Stripe.setOrder(0);
        tt13Stripe.setAcknowledge(tray.isItemAnnounced() ? 1 : 0);
        tt13Stripe.getInfoFlags2()[4] = true;
        sendStripe(tray, tt13Stripe);
    }

    public void sendTT13TURemoved(PickingSorterTray tray) {
        core.logDebug(this, "Make announcement for: " + tray.getFirstItem());
        final TT13Stripe tt13Stripe = new TT13Stripe();
        tt13Stripe.setOrder(0);
        tt13Stripe.setAcknowledge(1);
        tt13Stripe.getInfoFlags2()[2] = true;

        gapAndSafetyBoltDetection(tt13Stripe, tray);

        sendStripe(tray, tt13Stripe);
    }

    public boolean isGapDetection() {
        return gapDetection;
    }

    public void setGapDetection(boolean gapDetection) {
        this.gapDetection = gapDetection;
    }

    public boolean isSafetyBoltDetection() {
        return safetyBoldDetection;
    }

    public void setSafetyBoltDetection(boolean safetyBoltDetection) {
        this.safetyBoldDetection = safetyBoltDetection;
    }

    public boolean isUnexpectedOccupiedDetection() {
        return unexpectedOccupiedDetection;
    }

    public void setUnexpectedOccupiedDetection(boolean unexpectedOccupiedDetection) {
        this.unexpectedOccupiedDetection = unexpectedOccupiedDetection;
    }

}
