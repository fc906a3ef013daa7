/*
 * Multi-place pallet conveyor that identifies itself by conveyor system, unit and place numbers
 * and exposes them, together with a desk area, as editable properties. On each reset it looks up
 * the pallet controller responsible for its conveyor system and keeps it for later use.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;

public class TT10PalletMultiPlaceConveyor extends AbstractMultiPlaceConveyor {

    private static final long serialVersionUID = 1L;

    protected int conveyorSystem;
    protected int conveyorUnit;
    protected int conveyorPlace;
    protected int deskArea;

    protected transient TT10PalletController controller;

    /**
     * Default geometry and transfer speed for a new conveyor; all identification numbers start at
     * 0.
     */
    public TT10PalletMultiPlaceConveyor() {
        sizex = 3.6;
        sizey = 1.3;
        sizez = 1.3;
        transferSpeed = 0.3;
        conveyorSystem = 0;
        conveyorUnit = 0;
        conveyorPlace = 0;
        deskArea = 0;
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        setIntegerProperty("conveyorSystem", conveyorSystem, 0, "Material Flow Point");
        setIntegerProperty("conveyorUnit", conveyorUnit, 0, "Material Flow Point");
        setIntegerProperty("conveyorPlace", conveyorPlace, 0, "Material Flow Point");
        setIntegerProperty("deskArea", deskArea, 0, "Material Flow Point");
    }

    @Override
    public void onPropertiesChanged() {
        // The numbers are read back before super.onPropertiesChanged so the superclass handling
        // sees the updated values.
        conveyorSystem = getIntegerProperty("conveyorSystem");
        conveyorUnit = getIntegerProperty("conveyorUnit");
        conveyorPlace = getIntegerProperty("conveyorPlace");
        deskArea = getIntegerProperty("deskArea");
        super.onPropertiesChanged();
    }

    @Override
    public String getCategory() {
        return "Pallet";
    }

    @Override
    public Object clone() {
        try {
            return (TT10PalletMultiPlaceConveyor) super.clone();
        } catch (Exception e) {
            // On failure the error is logged and null is returned instead of a copy.
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public String getAliasId() {
        return conveyorSystem + "/" + conveyorUnit + "/" + conveyorPlace;
    }

    @Override
    public void onReset() {
        super.onReset();

        // The first TT10PalletController found in core.getEntities with the same conveyorSystem is
        // kept; if none matches, controller stays null.
        controller = null;
        for (Entity entity : core.getEntities()) {
            if (!(entity instanceof TT10PalletController))
                continue;
            TT10PalletController palletController = (TT10PalletController) entity;
            if (palletController.getConveyorSystem() == conveyorSystem) {
                controller = palletController;
                break;
            }
        }
    }

    public int getConveyorSystem() {
        return conveyorSystem;
    }

    public void setConveyorSystem(int conveyorSystem) {
        this.conveyorSystem = conveyorSystem;
    }

    public int getConveyorUnit() {
        return conveyorUnit;
    }

    public void setConveyorUnit(int conveyorUnit) {
        this.conveyorUnit = conveyorUnit;
    }

    public int getConveyorPlace() {
        return conveyorPlace;
    }

    public void setConveyorPlace(int conveyorPlace) {
        this.conveyorPlace = conveyorPlace;
    }

    public int getDeskArea() {
        return deskArea;
    }

    public void setDeskArea(int deskArea) {
        this.deskArea = deskArea;
    }

    public TT10PalletController getController() {
        return controller;
    }

    public void setController(TT10PalletController controller) {
        this.controller = controller;
    }
}
