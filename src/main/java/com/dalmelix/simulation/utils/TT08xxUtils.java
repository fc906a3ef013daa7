package com.dalmelix.simulation.utils;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.ITT08xxSingleOrMultiPlaceConveyor;
import com.dalmelix.simulation.entities.TT08xxPalletController;
import com.dalmelix.simulation.entities.TT08xxPalletConveyor;
import com.dalmelix.simulation.entities.TT08xxPalletMultiPlaceConveyor;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;
import com.dalmelix.simulation.telegrams.ngkp.TT0811Part;

public class TT08xxUtils {

    /**
     * Copies the given fields from one order to another.
     *
     * @param to           The order where the fields are copied to
     * @param from         The order where the fields are copied from
     * @param forward      True, if the TU data (programs, flags, id, type and dimensions) is copied as well
     * @param withMovement True, if the destinations of the target order are overwritten
     */
    public static void copyFields(TT0810 to, TT0810 from, boolean forward, boolean withMovement) {
        // A null source leaves the target untouched; the target itself must not be null.
        if (from != null) {
            to.setRequestID(from.getRequestID());
            to.setTransportNumber(from.getTransportNumber());
            to.setTransportRepetitionId(from.getTransportRepetitionId());
            to.setOrder(from.getOrder());
            to.setOrderExtensions1(from.getOrderExtensions1());
            to.setOrderExtensions2(from.getOrderExtensions2());

            // Without forward only the request, transport and order identity is copied, so the
            // target keeps its own programs, flags, TU id, type, dimensions and weight.
            if (forward) {
                to.setProgram1(from.getProgram1());
                to.setProgram2(from.getProgram2());
                to.setProgram3(from.getProgram3());
                to.setTuFlags1(from.getTuFlags1());
                to.setTuFlags2(from.getTuFlags2());
                to.setTuErrorFlags1(from.getTuErrorFlags1());
                to.setTuErrorFlags2(from.getTuErrorFlags2());
                to.setTuID(from.getTuID());
                to.setTuType(from.getTuType());
                to.setTuWidth(from.getTuWidth());
                to.setTuLength(from.getTuLength());
                to.setTuHeight(from.getTuHeight());
                to.setTuWeight(from.getTuWeight());
            }
            // Without withMovement the target keeps its own destinations.
            if (withMovement) {
                to.overwriteDestinations(from.getDestinationUnit(), from.getDestinationPosition());
            }
        }
    }

    /**
     * Copies the given fields from one order to another.
     *
     * @param to           The order where the fields are copied to
     * @param from         The order where the fields are copied from
     * @param withMovement True, if the destinations of the target order are overwritten
     */
    public static void copyFields(TT0811Part to, TT0810 from, boolean withMovement) {
        // Unlike the TT0810 overload, no TU data is copied here, only identity and optionally
        // destinations.
        if (from != null) {
            to.setRequestId(from.getRequestID());
            to.setTransportNumber(from.getTransportNumber());
            to.setTransportRepetitionId(from.getTransportRepetitionId());
            to.setOrder(from.getOrder());
            to.setOrderExtensions1(from.getOrderExtensions1());
            to.setOrderExtensions2(from.getOrderExtensions2());

            if (withMovement) {
                to.overwriteDestinations(from.getDestinationUnit(), from.getDestinationPosition());
            }
        }
    }

    /**
     * Applies the new location to the current TT0810.
     * If there was a destination for that location, the destination is removed.
     * @param pallet        the pallet
     * @param id            the id of the conveyor system
     * @param monitorUnit   the current unit to report
     * @param posAtUnit     the current position at that unit
     */
    public static void applyLocations(Pallet pallet, int id, int monitorUnit, int posAtUnit) {
        final TT0810 tt0810 = pallet.getTT0810();
        if (tt0810 != null) {
            // The current unit and position are always updated, even when no destination is
            // removed below.
            tt0810.setCurrentUnit(monitorUnit);
            tt0810.setCurrentPosition(posAtUnit);

            if (tt0810.hasCurrentDestination()) {
                final String lastDest = tt0810.getCurrentDestination(id);
                // The destination is consumed only on an exact match of "id/unit/position", e.g.
                // id 3, unit 12, position 2 gives "3/12/2"; at most one destination is removed per
                // call.
                final String pos = id + "/" + monitorUnit + "/" + posAtUnit;
                if (lastDest.equals(pos)) {
                    // Keeps the consumed destination on the pallet after it is gone from the
                    // order.
                    pallet.setStringTag("removedDest", lastDest);
                    tt0810.removeNextDestination();

                    final Entity entity = pallet.getEntity();
                    entity.getCore().logInfo(entity, "remove current destination " + lastDest+ " for pallet " + pallet +
                            ", remaining destinations: " + tt0810.getRemainingDestinations());
                }
            }
        }
    }

    /**
     * Returns true when the conveyor has no controller. Otherwise every set destination slot must
     * name a known conveyor or virtual conveyor and must not be an invalid transport destination;
     * the first failing slot returns false.
     */
    public static boolean checkDestinations(TT0810 ingoing, ITT08xxSingleOrMultiPlaceConveyor conveyor) {
        TT08xxPalletController c = conveyor.getController();
        if (c != null) {
            int destinationLen = ingoing.getDestinationPosition().length;
            for (int i = 0; i < destinationLen; i++) {
                if (ingoing.hasDestination(i)) {
                    String nextDest = ingoing.getDestination(conveyor.getConveyorSystem(), i);
                    if (!c.getConveyors().containsKey(nextDest) && !c.getVirtualConveyors().contains(nextDest)) {
                        return false;
                    } else if (c.getInvalidTransportDests().contains(nextDest)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Checks if the entity is a TT08xx single or multi place pallet conveyor.
     */
    public static boolean isSingleOrMultiPlaceConveyor(Entity e) {
        // Checks the two concrete classes, so another implementation of
        // ITT08xxSingleOrMultiPlaceConveyor returns false here but is still returned by
        // getSingleOrMultiPlaceConveyor.
        return e instanceof TT08xxPalletMultiPlaceConveyor || e instanceof TT08xxPalletConveyor;
    }

    /**
     * This method returns the entity cast into ITT08xxSingleOrMultiPlaceConveyor, if possible, otherwise null.
     */
    public static ITT08xxSingleOrMultiPlaceConveyor getSingleOrMultiPlaceConveyor(Entity entity) {
        if (entity instanceof ITT08xxSingleOrMultiPlaceConveyor) {
            return (ITT08xxSingleOrMultiPlaceConveyor) entity;
        }
        return null;
    }
}
