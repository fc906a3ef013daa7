/*
 * Pallet storage and retrieval machine with one place on each axis that builds Pallet items from
 * TT10 orders and reports the pallet type on a fork.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.telegrams.ngkp.TT10;

public class TT10PalletSRM extends AbstractTT10SRM {

    private static final long serialVersionUID = 1L;

    public TT10PalletSRM() {
        sizex = 1.3;
        sizey = 1.3;
        sizez = 1.3;
        placesx = 1;
        placesy = 1;
        placesz = 1;
        invertx = false;
        inverty = false;
        invertz = false;
        travelSpeed = 4.0;
        travelAcceleration = 0.8;
        liftSpeed = 0.6;
        liftAcceleration = 0.6;
        positioningTime = 500;
        forkSpeed = 1.4;
        forkAcceleration = 0.6;
        itemRotation = 0.0;
        movementOptions = 0;
        missingSignalTimeout = 5000;
        checkForkPlace = true;
    }

    @Override
    public String getCategory() {
        return "Pallet";
    }

    @Override
    public int getItemTypeAtFork(int fork) {
        Item item = getItemAt(fork, 1, 1);
        if (item instanceof Pallet) {
            Pallet pallet = (Pallet) item;
            return pallet.getType();
        }
        return 0;
    }

    @Override
    public Item createItem(TT10 order) {
        // The pallet's id is the order's transport unit barcode, and elements 7 and 6 of the
        // order's type info set its empty and stack values.
        Pallet pallet = new Pallet(core);
        pallet.setId(order.getTuBarcode());
        pallet.setEmpty(order.getTypeInfo()[7]);
        pallet.setStack(order.getTypeInfo()[6]);
        return pallet;
    }

    @Override
    public void handleDefaultOrder(TT10 order, Item item) {
        // The item is cast without a check, so a non-Pallet item here throws ClassCastException;
        // the order is attached to the pallet.
        Pallet pallet = (Pallet) item;
        pallet.setTT10(order);
    }
}
