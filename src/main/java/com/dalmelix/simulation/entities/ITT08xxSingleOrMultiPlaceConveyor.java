/*
 * Declares the contract for conveyor entities that take transport orders, transport requests and
 * parameter-write telegrams, report arrivals of pallets moved virtually, and expose their system,
 * unit and position address, a silent flag, routing strategies and a pallet controller.
 * Implementers supply the abstract methods. The five flag getters and the invalid-destination set
 * have defaults, which implementers may override.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.TriState;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;
import com.dalmelix.simulation.telegrams.ngkp.TT0839;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public interface ITT08xxSingleOrMultiPlaceConveyor {
	int createNewTransportNumber();
	
	void handleTransportOrder(TT0810 order, boolean userOrder);
	void handleTransportRequest(int conveyorSystem, int i, int sortOutput);
	
	void handleParameterWrite(TT0839 telegram);
	
	void handleTransportArrivedVirtual(Pallet pallet);
	
	int getConveyorSystem();
	
	int getConveyorUnit();
	
	int getConveyorPosition();

	boolean isSilent();
	void setSilent(boolean silent);
	
	void setDefaultOutputPort(int i);
	
	default TriState getLocalDestinationPoint() {
		return TriState.UNSET;
	}
	
	default TriState getRoutingDecisionPoint() {
		return TriState.UNSET;
	}
	
	default TriState getNokPoint() {
		return TriState.UNSET;
	}
	
	default TriState getEmptyTelegramExpected() {
		return TriState.UNSET;
	}
	
	default TriState getControlledHandover() {
		return TriState.UNSET;
	}

	List<PalletRoutingStrategy> getRoutingStrategies();

	TT08xxPalletController getController();
	
	/**
	 * Plain cast, so it throws ClassCastException for any implementer that does not extend
	 * AbstractConveyor.
	 */
	default AbstractConveyor asAbstract() {
		return (AbstractConveyor)this;
	}

	void ignoreParameterWrite();

	default Set<String> getInvalidTransportDests() {
		return Collections.emptySet();
	}

}
