/*
 * A multi-place bin conveyor identified by conveyor system, unit and place numbers, which together
 * form its alias id. These numbers are edited as Material Flow Point properties. On reset it looks
 * up the TT10BinController of its conveyor system and keeps it in controller.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;

public class TT10BinMultiPlaceConveyor extends AbstractMultiPlaceConveyor {

	private static final long serialVersionUID = 1L;
	protected int conveyorSystem;
	protected int conveyorUnit;
	protected int conveyorPlace;
	protected int deskArea;
	/**
	 * Runtime link found in onReset; it is null when no controller has the same conveyor system.
	 */
	protected transient TT10BinController controller;

	public TT10BinMultiPlaceConveyor() {
		sizex = 2.4;
		sizey = 0.8;
		sizez = 1.0;
		transferSpeed = 0.6;
		conveyorSystem = 0;
		conveyorUnit = 0;
		conveyorPlace = 0;
		deskArea = 0;
		fragmentation = true;
	}

	/**
	 * Attributes.
	 */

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
		conveyorSystem = getIntegerProperty("conveyorSystem");
		conveyorUnit = getIntegerProperty("conveyorUnit");
		conveyorPlace = getIntegerProperty("conveyorPlace");
		deskArea = getIntegerProperty("deskArea");
		super.onPropertiesChanged();
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	@Override
	public Object clone() {
		try {
			return (TT10BinMultiPlaceConveyor) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public String getAliasId() {
		// Joins the three numbers with slashes, so system 1, unit 2 and place 3 give "1/2/3".
		return conveyorSystem + "/" + conveyorUnit + "/" + conveyorPlace;
	}

	/**
	 * Reset.
	 */
	
	@Override
	public void onReset() {
		super.onReset();
		// The field is cleared first, so a reset with no matching controller drops the old link;
		// the first matching controller in core's entity order wins.
		controller = null;
		for (Entity entity : core.getEntities()) {
			if (!(entity instanceof TT10BinController)) continue;
			TT10BinController binController = (TT10BinController) entity;
			if (binController.getConveyorSystem() == conveyorSystem) {
				controller = binController;
				break;
			}
		}
	}

	/**
	 * Getters and setters.
	 */
	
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

	public TT10BinController getController() {
		return controller;
	}

	public void setController(TT10BinController controller) {
		this.controller = controller;
	}

}
