/*
 * Lists the element types the conversion distinguishes, covering configuration groups and single
 * units alike. It translates overhead unit type codes into them through a map filled once when the
 * enum class initializes.
 */
package com.dalmelix.simulation.converters.ocs.configuration;

import com.dalmelix.simulation.entities.translog.OverheadUnitType;

import java.util.HashMap;
import java.util.Map;

public enum OcsElementType {
	ConveyorGroup, ScannerGroup, CarrierControlReader, LaneGroup, AreaGroup, PouchLoadingStationAreaGroup,
	PouchUnloadingStationAreaGroup, CarrierIngoingModule, CarrierOutgoingModule, Nok, LoadingStation, UnloadingUnitV2,
	UnloadingUnitV1, UnLoadingBuffer, CarrierStop, DynamicBufferOutgoingSwitch, DynamicBufferIngoingSwitch,
	LoadingBuffer, MotorUnit, PouchFillingPoint, CirculationConveyor, ConnectorRce, Controller, Creator, Destroyer,
	Waypoint,

	MatrixSorterGroup, MatrixSorterStageGroup, MiddleStopLaneGroup, TransferGroup,

	EmptyPouchAreaGroup, EmptyPouchAreaGroupGroup, EmptyPouchBufferGroup, EmptyPouchBufferGroupGroup,

	PouchLoadingStationGroup, PouchUnloadingStationGroup, ClearingStationGroup,

	DynamicOrderBufferGroup, DynamicOrderBufferLoopGroup, UnloadingBufferGroup,

	LaneWithScannerGroup, DynamicBufferGroup, StorageLoopGroup, DynamicBufferLoopGroup, UNKNOWN;

	/**
	 * Filled only by the static block, which runs before get can be called; nothing else writes
	 * the map.
	 */
	private final static Map<OverheadUnitType, OcsElementType> lookup = new HashMap<OverheadUnitType, OcsElementType>();

	static {
		lookup.put(OverheadUnitType.CIM, CarrierIngoingModule);
		lookup.put(OverheadUnitType.COM, CarrierOutgoingModule);
		lookup.put(OverheadUnitType.FUL, Nok);
		// CI2 and CSL both map to LoadingStation, so the map cannot be inverted to a single code.
		lookup.put(OverheadUnitType.CI2, LoadingStation);
		lookup.put(OverheadUnitType.CSL, LoadingStation);
		lookup.put(OverheadUnitType.CP2, UnloadingUnitV2);
		lookup.put(OverheadUnitType.CST, CarrierStop);
		lookup.put(OverheadUnitType.CCR, CarrierControlReader);
		lookup.put(OverheadUnitType.CDO, DynamicBufferOutgoingSwitch);
		lookup.put(OverheadUnitType.CDI, DynamicBufferIngoingSwitch);
		lookup.put(OverheadUnitType.MO5, MotorUnit);
		lookup.put(OverheadUnitType.CCO, CirculationConveyor);
	}

	/**
	 * Codes not put in the map, and null, give UNKNOWN, since getOrDefault returns the default for
	 * any absent key.
	 */
	public static OcsElementType get(OverheadUnitType type) {
		return lookup.getOrDefault(type, UNKNOWN);
	}

}
