/*
 * Translates between OcsElementType constants and the objects of the conversion. createOcsElement
 * turns a type into a fresh configuration element. Three getOcsElementType overloads classify
 * other objects: a simulation Entity by its class, an EntityGroup by the class of its OCS
 * component, and an XTEntity by its type, subtype, name and switchType attribute. Each overload
 * returns UNKNOWN when none of its checks match. OcsConfigurationGroup.build uses the Entity
 * overload to tie child elements to existing entities.
 */
package com.dalmelix.simulation.converters.ocs.configuration;

import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.CarrierControlReader;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.CarrierIngoingModule;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.CarrierOutgoingModule;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.CarrierStop;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.DynamicBufferIngoingSwitch;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.DynamicBufferOutgoingSwitch;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.MotorUnit;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.UNKNOWN;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.Waypoint;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.AreaGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.ConveyorGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.DynamicBufferGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.DynamicBufferLoopGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.DynamicOrderBufferGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.DynamicOrderBufferLoopGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.EmptyPouchAreaGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.EmptyPouchAreaGroupGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.EmptyPouchBufferGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.EmptyPouchBufferGroupGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.LaneGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.LaneWithScannerGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.MatrixSorterGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.MatrixSorterStageGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.MiddleStopLaneGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.PouchLoadingStationAreaGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.PouchLoadingStationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.PouchUnloadingStationAreaGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.ScannerGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.StorageLoopGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.TransferGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.UnloadingBufferGroup;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.ConnectorRce;
import com.dalmelix.simulation.entities.translog.OverheadActiveDynamicBufferSwitch;
import com.dalmelix.simulation.entities.translog.OverheadCarrierControlReader;
import com.dalmelix.simulation.entities.translog.OverheadCarrierIngoingModule;
import com.dalmelix.simulation.entities.translog.OverheadCarrierOutgoingModule;
import com.dalmelix.simulation.entities.translog.OverheadCarrierStop;
import com.dalmelix.simulation.entities.translog.OverheadCirculationConveyor;
import com.dalmelix.simulation.entities.translog.OverheadClearingStationComponent;
import com.dalmelix.simulation.entities.translog.OverheadController;
import com.dalmelix.simulation.entities.translog.OverheadConveyorComponent;
import com.dalmelix.simulation.entities.translog.OverheadCreator;
import com.dalmelix.simulation.entities.translog.OverheadDestroyer;
import com.dalmelix.simulation.entities.translog.OverheadDynamicBufferComponent;
import com.dalmelix.simulation.entities.translog.OverheadDynamicBufferLoopComponent;
import com.dalmelix.simulation.entities.translog.OverheadDynamicOrderBufferComponent;
import com.dalmelix.simulation.entities.translog.OverheadDynamicOrderBufferLoopComponent;
import com.dalmelix.simulation.entities.translog.OverheadEmptyPouchBufferComponent;
import com.dalmelix.simulation.entities.translog.OverheadEmptyPouchBufferGroupComponent;
import com.dalmelix.simulation.entities.translog.OverheadLaneComponent;
import com.dalmelix.simulation.entities.translog.OverheadLaneWithScannerComponent;
import com.dalmelix.simulation.entities.translog.OverheadLoadingBuffer;
import com.dalmelix.simulation.entities.translog.OverheadLoadingStation;
import com.dalmelix.simulation.entities.translog.OverheadMatrixSorterComponent;
import com.dalmelix.simulation.entities.translog.OverheadMatrixSorterStageComponent;
import com.dalmelix.simulation.entities.translog.OverheadMiddleStopLaneComponent;
import com.dalmelix.simulation.entities.translog.OverheadMotorUnit;
import com.dalmelix.simulation.entities.translog.OverheadPassiveDynamicBufferSwitch;
import com.dalmelix.simulation.entities.translog.OverheadPouchFillingPoint;
import com.dalmelix.simulation.entities.translog.OverheadPouchLoadingStationAreaComponent;
import com.dalmelix.simulation.entities.translog.OverheadPouchLoadingStationComponent;
import com.dalmelix.simulation.entities.translog.OverheadPouchUnloadingStationAreaComponent;
import com.dalmelix.simulation.entities.translog.OverheadPouchUnloadingStationComponent;
import com.dalmelix.simulation.entities.translog.OverheadScannerComponent;
import com.dalmelix.simulation.entities.translog.OverheadStorageLoopComponent;
import com.dalmelix.simulation.entities.translog.OverheadTransferComponent;
import com.dalmelix.simulation.entities.translog.OverheadUnLoadingBuffer;
import com.dalmelix.simulation.entities.translog.OverheadUnloadingBufferComponent;
import com.dalmelix.simulation.entities.translog.OverheadUnloadingUnitV1;
import com.dalmelix.simulation.entities.translog.OverheadUnloadingUnitV2;
import com.dalmelix.simulation.entities.translog.OverheadWaypoint;

import org.renbevan.core.context.entity.XTEntity;

/**
 * Only static methods and no state, so calls may come in any order.
 */
public class OcsElementFactory {

	/**
	 * Returns a new element on every call. Types without a case, such as LoadingStation, Nok,
	 * UnloadingUnitV1, UnloadingUnitV2, CirculationConveyor, PouchUnloadingStationGroup or
	 * ClearingStationGroup, fall to the default and get an UNKNOWN element. So not every type the
	 * overloads below return has its own element class here.
	 */
	public static OcsConfigurationElement createOcsElement(OcsElementType type) {
		switch (type) {
		// Case labels are bare enum constants, as Java requires when switching on an enum; each
		// shares its name with the class it creates.
		case ConveyorGroup:
			return new ConveyorGroup();
		case ScannerGroup:
			return new ScannerGroup();
		case CarrierControlReader:
			return new CarrierControlReader();
		case LaneGroup:
			return new LaneGroup();
		case AreaGroup:
			return new AreaGroup();
		case PouchLoadingStationAreaGroup:
			return new PouchLoadingStationAreaGroup();
		case PouchUnloadingStationAreaGroup:
			return new PouchUnloadingStationAreaGroup();
		case CarrierIngoingModule:
			return new CarrierIngoingModule();
		case CarrierOutgoingModule:
			return new CarrierOutgoingModule();
		case CarrierStop:
			return new CarrierStop();
		case DynamicBufferOutgoingSwitch:
			return new DynamicBufferOutgoingSwitch();
		case DynamicBufferIngoingSwitch:
			return new DynamicBufferIngoingSwitch();
		case MotorUnit:
			return new MotorUnit();
		case Waypoint:
			return new Waypoint();
		case MatrixSorterGroup:
			return new MatrixSorterGroup();
		case MatrixSorterStageGroup:
			return new MatrixSorterStageGroup();
		case MiddleStopLaneGroup:
			return new MiddleStopLaneGroup();
		case TransferGroup:
			return new TransferGroup();
		case EmptyPouchAreaGroup:
			return new EmptyPouchAreaGroup();
		case EmptyPouchAreaGroupGroup:
			return new EmptyPouchAreaGroupGroup();
		case EmptyPouchBufferGroup:
			return new EmptyPouchBufferGroup();
		case EmptyPouchBufferGroupGroup:
			return new EmptyPouchBufferGroupGroup();
		case PouchLoadingStationGroup:
			return new PouchLoadingStationGroup();
		case DynamicOrderBufferGroup:
			return new DynamicOrderBufferGroup();
		case DynamicOrderBufferLoopGroup:
			return new DynamicOrderBufferLoopGroup();
		case UnloadingBufferGroup:
			return new UnloadingBufferGroup();
		case LaneWithScannerGroup:
			return new LaneWithScannerGroup();
		case DynamicBufferGroup:
			return new DynamicBufferGroup();
		case StorageLoopGroup:
			return new StorageLoopGroup();
		case DynamicBufferLoopGroup:
			return new DynamicBufferLoopGroup();
		// Also reached for UNKNOWN itself; a null type throws NullPointerException at the switch
		// instead.
		default:
			return new UNKNOWN();
		}
	}

	/**
	 * Tests the entity's class in a fixed order and returns the first hit, so if one tested class
	 * extends another, the earlier check decides. A null entity fails every instanceof and yields
	 * UNKNOWN.
	 */
	public static OcsElementType getOcsElementType(final Entity entity) {
		if (entity instanceof OverheadCarrierIngoingModule) {
			return OcsElementType.CarrierIngoingModule;
		} else if (entity instanceof OverheadCarrierOutgoingModule) {
			return OcsElementType.CarrierOutgoingModule;
		} else if (entity instanceof OverheadLoadingStation) {
			return OcsElementType.LoadingStation;
		} else if (entity instanceof OverheadUnloadingUnitV1) {
			return OcsElementType.UnloadingUnitV1;
		} else if (entity instanceof OverheadUnloadingUnitV2) {
			return OcsElementType.UnloadingUnitV2;
		} else if (entity instanceof OverheadCarrierStop) {
			return OcsElementType.CarrierStop;
		} else if (entity instanceof OverheadCarrierControlReader) {
			return OcsElementType.CarrierControlReader;
		} else if (entity instanceof OverheadActiveDynamicBufferSwitch) {
			// The active switch class maps to the outgoing type and the passive one to the ingoing
			// type.
			return OcsElementType.DynamicBufferOutgoingSwitch;
		} else if (entity instanceof OverheadPassiveDynamicBufferSwitch) {
			return OcsElementType.DynamicBufferIngoingSwitch;
		} else if (entity instanceof OverheadMotorUnit) {
			return OcsElementType.MotorUnit;
		} else if (entity instanceof OverheadCirculationConveyor) {
			// CirculationConveyor and every type returned below it have no case in
			// createOcsElement.
			return OcsElementType.CirculationConveyor;
		} else if (entity instanceof OverheadWaypoint) {
			return OcsElementType.Waypoint;
		}else if (entity instanceof ConnectorRce) {
			return OcsElementType.ConnectorRce;
		}else if (entity instanceof OverheadController) {
			return OcsElementType.Controller;
		}else if (entity instanceof OverheadUnLoadingBuffer) {
			return OcsElementType.UnLoadingBuffer;
		}else if (entity instanceof OverheadLoadingBuffer) {
			return OcsElementType.LoadingBuffer;
		}else if (entity instanceof OverheadCreator) {
			return OcsElementType.Creator;
		}else if (entity instanceof OverheadDestroyer) {
			return OcsElementType.Destroyer;
		}else if (entity instanceof OverheadPouchFillingPoint) {
			return OcsElementType.PouchFillingPoint;
		}
		return OcsElementType.UNKNOWN;
	}
	
	/**
	 * Classifies a group by its OCS component alone, never by its name, children or properties.
	 * AreaGroup, EmptyPouchAreaGroup and EmptyPouchAreaGroupGroup can be created by
	 * createOcsElement but are never returned here.
	 */
	public static OcsElementType getOcsElementType(final EntityGroup entityGroup) {
		final AbstractOverheadComponent component = entityGroup.getOcsComponent();
		if (component == null) {
			return OcsElementType.UNKNOWN;
		}
		// First match wins, so order matters if a component class extends one tested later.
		if (component instanceof OverheadConveyorComponent) {
			return OcsElementType.ConveyorGroup;
		} else if (component instanceof OverheadScannerComponent) {
			return OcsElementType.ScannerGroup;
		} else if (component instanceof OverheadLaneComponent) {
			return OcsElementType.LaneGroup;
		} else if (component instanceof OverheadLaneWithScannerComponent) {
			return OcsElementType.LaneWithScannerGroup;
		} else if (component instanceof OverheadPouchLoadingStationAreaComponent) {
			return OcsElementType.PouchLoadingStationAreaGroup;
		} else if (component instanceof OverheadPouchUnloadingStationAreaComponent) {
			return OcsElementType.PouchUnloadingStationAreaGroup;
		} else if (component instanceof OverheadMatrixSorterComponent) {
			return OcsElementType.MatrixSorterGroup;
		} else if (component instanceof OverheadMatrixSorterStageComponent) {
			return OcsElementType.MatrixSorterStageGroup;
		} else if (component instanceof OverheadMiddleStopLaneComponent) {
			return OcsElementType.MiddleStopLaneGroup;
		} else if (component instanceof OverheadTransferComponent) {
			return OcsElementType.TransferGroup;
		} else if (component instanceof OverheadEmptyPouchBufferComponent) {
			// Names shift by one Group: the buffer component gives EmptyPouchBufferGroup, and the
			// buffer-group component gives EmptyPouchBufferGroupGroup.
			return OcsElementType.EmptyPouchBufferGroup;
		} else if (component instanceof OverheadEmptyPouchBufferGroupComponent) {
			return OcsElementType.EmptyPouchBufferGroupGroup;
		} else if (component instanceof OverheadPouchLoadingStationComponent) {
			return OcsElementType.PouchLoadingStationGroup;
		} else if (component instanceof OverheadPouchUnloadingStationComponent) {
			// PouchUnloadingStationGroup and ClearingStationGroup are returned here but get an
			// UNKNOWN element from createOcsElement.
			return OcsElementType.PouchUnloadingStationGroup;
		} else if (component instanceof OverheadClearingStationComponent) {
			return OcsElementType.ClearingStationGroup;
		} else if (component instanceof OverheadDynamicOrderBufferComponent) {
			return OcsElementType.DynamicOrderBufferGroup;
		} else if (component instanceof OverheadDynamicOrderBufferLoopComponent) {
			return OcsElementType.DynamicOrderBufferLoopGroup;
		} else if (component instanceof OverheadUnloadingBufferComponent) {
			return OcsElementType.UnloadingBufferGroup;
		} else if (component instanceof OverheadDynamicBufferComponent) {
			return OcsElementType.DynamicBufferGroup;
		} else if (component instanceof OverheadStorageLoopComponent) {
			return OcsElementType.StorageLoopGroup;
		} else if (component instanceof OverheadDynamicBufferLoopComponent) {
			return OcsElementType.DynamicBufferLoopGroup;
		}
		return OcsElementType.UNKNOWN;
	}

	/**
	 * Classifies an XTEntity by exact, case-sensitive string tests on its type, then for some
	 * types on its subtype, its ocs:switchType attribute or its name. An entity without a type
	 * attribute is UNKNOWN at once.
	 */
	public static OcsElementType getOcsElementType(final XTEntity entity) {
		if (entity.has(XTEntity.TYPE)) {
			String type = entity.getType();
			// The switchType value picks one of four types; for example, BUFFER_EXIT gives
			// DynamicBufferOutgoingSwitch. Any other value falls through the nested chain to the
			// UNKNOWN at the end and does not reach the branches below.
			if (type.equals("Switch")) {
				if (entity.get("ocs:switchType").equals("ENTRANCE")) {
					return OcsElementType.CarrierIngoingModule;
				} else if (entity.get("ocs:switchType").equals("EXIT")) {
					return OcsElementType.CarrierOutgoingModule;
				} else if (entity.get("ocs:switchType").equals("BUFFER_ENTRANCE")) {
					return OcsElementType.DynamicBufferIngoingSwitch;
				} else if (entity.get("ocs:switchType").equals("BUFFER_EXIT")) {
					return OcsElementType.DynamicBufferOutgoingSwitch;
				}
			} else if (type.equals("Motor")) {
				return OcsElementType.MotorUnit;
			} else if (type.equals("CentralStop")) {
				return OcsElementType.CarrierStop;
			} else if (entity.has(XTEntity.SUBTYPE) && type.equals("Component")
					&& entity.getSubtype().equals("Scanner")) {
				// Reached only for type Component with subtype Scanner; has(XTEntity.SUBTYPE) is
				// tested first, so entities without a subtype never reach getSubtype.
				return OcsElementType.CarrierControlReader;
			} else if (entity.has(XTEntity.SUBTYPE) && type.equals("PouchUnloadingStation")
					&& entity.getSubtype().equals("OCS")) {
				// This overload yields UnloadingUnitV2 only, never UnloadingUnitV1.
				return OcsElementType.UnloadingUnitV2;
			} else if (entity.has(XTEntity.SUBTYPE) && type.equals("PouchLoadingStation")
					&& entity.getSubtype().equals("OCS")) {
				// LoadingStation is another type with no case in createOcsElement.
				return OcsElementType.LoadingStation;
			} else if (type.equals("Subelement") && entity.getName().contains("CO+")) {
				// contains tests a plain substring, so the + is a literal character, and the text
				// may appear anywhere in the name.
				return OcsElementType.Waypoint;
			}

		}
		// Reached with no type, with a type matching no branch, or with a Switch whose switchType
		// matches none of the four values.
		return OcsElementType.UNKNOWN;
	}

}
