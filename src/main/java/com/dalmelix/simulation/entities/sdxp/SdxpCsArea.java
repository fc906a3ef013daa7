/*
 * Holds the configuration and runtime state of one named area, which can report fill levels, limit
 * capacity, control sequences, map to a virtual reporting point or act as a recirculation area.
 * onReset stores the Core and must run before the recirculation getters, because they look up the
 * entity group and its MfsGroup through it. It first turns deprecated handling directions into
 * picking directions and overflow configs, then copies all deprecated recirculation settings into
 * the MfsGroup. After that, the recirculation getters read from the MfsGroup and convert the
 * results back to the older SDXP types. The runtime collections are not created here but come in
 * through setters, and equality, hashing and ordering depend on areaName alone.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.core.IPropertyContainer;
import com.dalmelix.simulation.core.IRuntimeStateContainer;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.entities.bin.RecircErrorExitDirection;
import com.dalmelix.simulation.entities.bin.RecircOverflowCfg;
import com.dalmelix.simulation.entities.mfs.MfsGroup;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.ListProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StashProperty;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@JsonTypeInfo(use = Id.NONE)
public class SdxpCsArea implements Serializable, IPropertyContainer, ISdxpFillLevelParameterContainer, IRuntimeStateContainer<SdxpCsArea>, Comparable<SdxpCsArea> {

	private static final long serialVersionUID = 1L;

	/**
	 * Key for core.getEntityGroup lookups, for the group membership test in contains, and the only
	 * value compared by equals, hashCode and compareTo.
	 */
	protected String areaName;

	@JsonInclude(Include.NON_DEFAULT)
	@JsonProperty(defaultValue = "1")
	@PropertyTooltip("TCP connection number which is used for FILINF telegrams.")
	@IntegerProperty(category = "SDXP Conveyor Fill Level", min = 1)
	private int tcpConnection = 1;

	/**
	 * Created by the constructor, so it is null only when set to null; hasFillLevelParam treats
	 * null as no fill level reporting.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@StashProperty
	@EmbeddedProperties(key = "_", category = "SDXP Conveyor Fill Level")
	protected CsFillLevelParam fillLevelParam;

	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(category = "SDXP Capacity Control", tooltip = "is this area capacity controlled by SDXP CS PLC ?")
	protected boolean capacityControl;
	/**
	 * Area-wide item limit, used whenever no check-point threshold matches; it is boxed, so
	 * getMaxCapacity maps null to 0.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	@StashProperty
	@IntegerProperty(category = "SDXP Capacity Control", tooltip = "maximum capacity (in number of items) allowed in the area")
	protected Integer maxCapacity = 0;
	/**
	 * Each entry is matched by its check conveyor id in getDifferentThreshold and overrides
	 * maxCapacity for that conveyor.
	 */
	@EntityIdReference(pojo = true)
	@JsonInclude(Include.NON_EMPTY)
	@PropertyTooltip("optional list of check points with different maximum capacity thresholds")
	@ListProperty(category = "SDXP Capacity Control", clazz = CsAreaCheckMaxCapacity.class)
	protected List<CsAreaCheckMaxCapacity> differentThresholds;

	@JsonInclude(Include.NON_DEFAULT)
	@BooleanProperty(category = "SDXP Sequence Control", tooltip = "is this a sequence controlled area managed by SDXP CS PLC ?<br>For example bi-directional conveyors are typically managed as sequence controlled areas by the PLC.")
	protected boolean sequenceControl;

	@JsonInclude(Include.NON_EMPTY)
	@StringProperty(category = "SDXP virtual/group ReportingPoint", tooltip = "name of the virtual/group ReportingPoint")
	protected String virtualReportingPoint;

	/**
	 * The deprecated fields below are read only by onReset, which moves them into the MfsGroup and
	 * then clears them.
	 */
	@Deprecated
	@JsonInclude(Include.NON_DEFAULT)
	private int maxRecirculations = 0;

	@JsonInclude(Include.NON_EMPTY)
	@Deprecated
	private String countingLocation;

	@Deprecated
	@JsonInclude(Include.NON_DEFAULT)
	private SdxpCsBinRecircErrorExitDirection errorDirection;

	@Deprecated
	@JsonInclude(Include.NON_DEFAULT)
	private SdxpCsBinRecircErrorExitDirection exitDirection;

	@Deprecated
	@JsonInclude(Include.NON_EMPTY)
	private List<SdxpCsBinRecircHandlingDirection> handlingDirections;

	@Deprecated
	@JsonInclude(Include.NON_EMPTY)
	private List<String> pickingDirections;

	@Deprecated
	@JsonInclude(Include.NON_EMPTY)
	private List<SdxpCsBinRecircOverflowCfg> overflowConfigs;

	/**
	 * Filled lazily by getProperties.
	 */
	protected transient List<Property> properties;

	@RuntimeState(embedded = true)
	protected transient CsFillLevelInfo fillLevel;

	@RuntimeState
	protected transient Set<Item> items;
	/**
	 * LinkedHashMap keeps waiting items in insertion order.
	 */
	@RuntimeState(keyAs = Item.class)
	protected transient LinkedHashMap<Item, Entity> waitingList;
	/**
	 * One list per entity; getSequenceList creates missing ones on demand.
	 */
	@RuntimeState(keyAs = Entity.class)
	protected transient Map<Entity, LinkedList<Item>> sequenceLists;

	/**
	 * Must be set before addObserver is called, since addObserver adds to it directly.
	 */
	protected transient Set<Entity> observers;

	protected transient Map<String, Object> stash;

	/**
	 * Set only by onReset; every MfsGroup-backed getter dereferences it.
	 */
	protected transient Core core;

	/**
	 * Gives new instances a non-null fill level parameter and threshold list.
	 */
	public SdxpCsArea() {
		this.fillLevelParam = new CsFillLevelParam();
		this.maxCapacity = 0;
		this.differentThresholds = new ArrayList<>();
	}

	public SdxpCsArea(String groupName) {
		this();
		this.areaName = groupName;
	}

	/**
	 * Binds the Core and runs two one-way migrations of deprecated recirculation settings, in an
	 * order that matters: the picking directions and overflow configs built in the first step are
	 * copied into the MfsGroup in the second.
	 */
	public void onReset(EntityGroup group, Core _core) {
		this.core = _core;

		// migrate handling directions to picking directions + overflow configs
		if (this.handlingDirections != null && !this.handlingDirections.isEmpty() && (this.pickingDirections == null || this.pickingDirections.isEmpty())) {
			// Reached only when handling directions exist and no picking directions are set yet,
			// so data that has already been converted is not processed again.
			if (this.pickingDirections == null) {
				this.pickingDirections = new ArrayList<>();
			}
			if (this.overflowConfigs == null) {
				this.overflowConfigs = new ArrayList<>();
			}
			// If any conveyor has no controller, the loop stops and handlingDirections is kept,
			// but entries already added to the two lists stay in them.
			boolean converted = true;
			for (SdxpCsBinRecircHandlingDirection hd : this.handlingDirections) {
				Entity entity = core.getEntity(hd.getHandlingDirectionName());
				// Names that do not resolve to an AbstractSdxpConveyor are skipped without
				// clearing the converted flag.
				if (entity instanceof AbstractSdxpConveyor) {
					AbstractSdxpConveyor direction = (AbstractSdxpConveyor) entity;
					if (direction.getController() == null) {
						converted = false;
						break;
					}
					// The contains check stops two handling directions with the same name from
					// adding duplicate picking directions.
					if (!this.pickingDirections.contains(hd.getHandlingDirectionName())) {
						this.pickingDirections.add(hd.getHandlingDirectionName());
					}
					Set<AbstractSdxpConveyor> reportingPoints = direction.getReportingPointsWithDirection();
					// Only the first reporting point that the set's iterator returns becomes an
					// overflow config, and a direction with none adds no config.
					if (!reportingPoints.isEmpty()) {
						SdxpCsBinRecircOverflowCfg cfg = new SdxpCsBinRecircOverflowCfg();
						cfg.setReportingPointName(reportingPoints.iterator().next().getAliasId());
						cfg.setMinLoopCounter(hd.getMinLoopCounter());
						cfg.setObstructionTimeout(hd.getObstructionTimeout());
						cfg.setObstructionTimeoutNextLu(hd.getObstructionTimeoutNextLu());
						this.overflowConfigs.add(cfg);
					}
				}
			}
			if (converted) {
				core.logInfo(this, "converted old PES handling directions configuration to picking directions and overflow configuration");
				this.handlingDirections.clear();
			}
		}

		// copy settings to new MfsGroup
		if (this.maxRecirculations > 0) {
			// Needs an entity group named areaName; it reuses that group's MfsGroup or creates and
			// attaches a new one.
			EntityGroup entityGroup = core.getEntityGroup(this.getAreaName());
			MfsGroup mfsGroup = null;
			if (entityGroup.getMfsGroup() != null) {
				mfsGroup = entityGroup.getMfsGroup();
			} else {
				mfsGroup = new MfsGroup(this.getAreaName());
				entityGroup.setMfsGroup(mfsGroup);
			}

			mfsGroup.setMaxRecirculations(this.maxRecirculations);
			mfsGroup.setCountingLocation(this.countingLocation);

			if (this.errorDirection != null) {
				mfsGroup.setErrorDirection(new RecircErrorExitDirection(this.errorDirection.getDirectionName(), this.errorDirection.isResetCount(),
						this.errorDirection.isBookToWms()));
			}
			if (this.exitDirection != null) {
				mfsGroup.setExitDirection(new RecircErrorExitDirection(this.exitDirection.getDirectionName(), this.exitDirection.isResetCount(),
						this.exitDirection.isBookToWms()));
			}
			// Also carries the picking directions derived in the first migration step above.
			if (this.pickingDirections != null) {
				for (String pickingDirection : this.pickingDirections) {
					mfsGroup.addPickingDirection(pickingDirection);
				}
			}
			if (this.overflowConfigs != null) {
				for (SdxpCsBinRecircOverflowCfg overflowCfg : this.overflowConfigs) {
					mfsGroup.addOverflowConfig(new RecircOverflowCfg(overflowCfg.getReportingPointName(), overflowCfg.getMinLoopCounter(), overflowCfg
							.getObstructionTimeout(), overflowCfg.getObstructionTimeoutNextLu()));
				}
			}
			core.logInfo(this, "copied SDXP PES recirc handling configuration to MFS configuration (MfsGroup)");

			// Resetting maxRecirculations to 0 makes this copy run once; later resets skip the
			// block.
			this.maxRecirculations = 0;
			this.countingLocation = null;
			this.errorDirection = null;
			this.exitDirection = null;
			if (this.pickingDirections != null) {
				this.pickingDirections.clear();
			}
			if (this.overflowConfigs != null) {
				this.overflowConfigs.clear();
			}
		}

	}

	public boolean hasFillLevelParam() {
		// True only when the parameter object exists and at least one of its two provide flags is
		// set.
		return this.fillLevelParam != null && (this.fillLevelParam.isProvideCount() || this.fillLevelParam.isProvideFreeCapacity());
	}

	/**
	 * Checks run in order and the first match returns true; the last check needs core and the
	 * entity group, so onReset must have run. An area whose only setting is an empty virtual
	 * reporting point is not counted as SDXP.
	 */
	public boolean isSdxpArea() {
		if (hasFillLevelParam()) {
			return true;
		} else if (this.capacityControl || this.sequenceControl) {
			return true;
		} else if (this.virtualReportingPoint != null && !this.virtualReportingPoint.isEmpty()) {
			return true;
		} else if (hasRecircAreaParam()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SdxpCsArea) {
			SdxpCsArea other = (SdxpCsArea) obj;
			// EqualsBuilder handles nulls, so two areas with null names compare equal, which
			// matches hashCode.
			return new EqualsBuilder().append(this.areaName, other.areaName).isEquals();
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(this.areaName).hashCode();
	}

	@Override
	public int compareTo(SdxpCsArea o) {
		// Uses natural String order and requires this area's name to be non-null.
		return this.areaName.compareTo(o.getAreaName());
	}

	public boolean contains(Entity entity) {
		if (entity == null) {
			return false;
		}
		// Membership comes from the group names held by the entity, not from the items or
		// observers kept here.
		return entity.getGroups().contains(this.areaName);
	}

	@Override
	public List<Property> getProperties() {
		// Created on first access, so callers never get null.
		if (this.properties == null) {
			this.properties = new ArrayList<>();
		}
		return this.properties;
	}

	@Override
	public Map<String, Object> getStash() {
		// Null until setStash is called.
		return stash;
	}

	public void setStash(Map<String, Object> stash) {
		this.stash = stash;
	}

	/**
	 * Kept as an alias of getAreaName.
	 */
	@Deprecated
	public String getId() {
		return getAreaName();
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	@Override
	public CsFillLevelParam getFillLevelParam() {
		return fillLevelParam;
	}

	public void setFillLevelParam(CsFillLevelParam fillLevelParam) {
		this.fillLevelParam = fillLevelParam;
	}

	public int getTcpConnection() {
		return tcpConnection;
	}

	public void setTcpConnection(int tcpConnection) {
		this.tcpConnection = tcpConnection;
	}

	public boolean isCapacityControl() {
		return capacityControl;
	}

	public void setCapacityControl(boolean capacityControl) {
		this.capacityControl = capacityControl;
	}

	public int getMaxCapacity() {
		return this.maxCapacity == null ? 0 : this.maxCapacity;
	}

	public void setMaxCapacity(int maxCapacity) {
		this.maxCapacity = maxCapacity;
	}

	public CsFillLevelInfo getFillLevel() {
		return fillLevel;
	}

	public void setFillLevel(CsFillLevelInfo fillLevel) {
		this.fillLevel = fillLevel;
	}

	public Set<Item> getItems() {
		return items;
	}

	public void setItems(Set<Item> items) {
		this.items = items;
	}

	public LinkedHashMap<Item, Entity> getWaitingList() {
		return waitingList;
	}

	public void setWaitingList(LinkedHashMap<Item, Entity> waitingList) {
		this.waitingList = waitingList;
	}

	public List<CsAreaCheckMaxCapacity> getDifferentThresholds() {
		return differentThresholds;
	}

	/**
	 * Returns a threshold whose check conveyor id equals the entity's id, or null when the list or
	 * entity is null or nothing matches; findAny does not specify which entry comes back if
	 * several share an id.
	 */
	public CsAreaCheckMaxCapacity getDifferentThreshold(Entity entity) {
		return this.differentThresholds != null && entity != null
				? this.differentThresholds.stream().filter(th -> entity.getId().equals(th.getCheckConveyorId())).findAny().orElse(null)
				: null;
	}

	/**
	 * Example: with maxCapacity 20 and a threshold of 5 for conveyor C1, input C1 gives 5 and any
	 * other input gives 20.
	 */
	public int getMaxCapacity(Entity input) {
		CsAreaCheckMaxCapacity differentThreshold = getDifferentThreshold(input);
		if (differentThreshold == null) {
			return getMaxCapacity();
		}
		return differentThreshold.getMaxCapacity();
	}

	public boolean isSequenceControl() {
		return sequenceControl;
	}

	public Map<Entity, LinkedList<Item>> getSequenceLists() {
		return sequenceLists;
	}

	public void setSequenceLists(Map<Entity, LinkedList<Item>> sequenceLists) {
		this.sequenceLists = sequenceLists;
	}

	/**
	 * Returns null when sequenceLists is unset; otherwise a missing list is created and stored, so
	 * later calls for the same entity share it.
	 */
	public LinkedList<Item> getSequenceList(Entity entity) {
		LinkedList<Item> list = null;
		if (this.sequenceLists != null) {
			list = this.sequenceLists.get(entity);
			if (list == null) {
				list = new LinkedList<>();
				this.sequenceLists.put(entity, list);
			}
		}
		return list;
	}

	public String getVirtualReportingPoint() {
		return virtualReportingPoint;
	}

	public void setVirtualReportingPoint(String virtualReportingPoint) {
		this.virtualReportingPoint = virtualReportingPoint;
	}

	public int getMaxRecirculations() {
		// Like the other recirculation getters below, reads the MfsGroup of the entity group named
		// areaName and falls back to 0 or null when there is none.
		if (this.core.getEntityGroup(this.getAreaName()).getMfsGroup() != null)
			return core.getEntityGroup(this.getAreaName()).getMfsGroup().getMaxRecirculations();
		else
			return 0;
	}

	public String getCountingLocation() {
		if (this.core.getEntityGroup(this.getAreaName()).getMfsGroup() != null)
			return core.getEntityGroup(this.getAreaName()).getMfsGroup().getCountingLocation();
		else
			return null;
	}

	public SdxpCsBinRecircErrorExitDirection getErrorDirection() {
		// Builds a new SDXP object from the MfsGroup values each time, so changing the result does
		// not change the MfsGroup.
		if (this.core.getEntityGroup(this.getAreaName()).getMfsGroup() != null && this.core.getEntityGroup(this.getAreaName()).getMfsGroup()
				.getErrorDirection() != null) {
			RecircErrorExitDirection errDir = this.core.getEntityGroup(this.getAreaName()).getMfsGroup().getErrorDirection();
			return new SdxpCsBinRecircErrorExitDirection(errDir.getDirectionName(), errDir.isResetCount(), errDir.isBookToWms());
		} else
			return null;
	}

	public SdxpCsBinRecircErrorExitDirection getExitDirection() {
		if (this.core.getEntityGroup(this.getAreaName()).getMfsGroup() != null && this.core.getEntityGroup(this.getAreaName()).getMfsGroup()
				.getExitDirection() != null) {
			RecircErrorExitDirection exitDir = this.core.getEntityGroup(this.getAreaName()).getMfsGroup().getExitDirection();
			return new SdxpCsBinRecircErrorExitDirection(exitDir.getDirectionName(), exitDir.isResetCount(), exitDir.isBookToWms());
		} else
			return null;
	}

	/**
	 * Rebuilds handling directions from the local overflowConfigs and pickingDirections fields,
	 * not from the MfsGroup. Example: a config whose reporting point reaches directions A and B,
	 * with picking directions [B], yields one entry for B using that config's loop counter and
	 * timeouts.
	 */
	public List<SdxpCsBinRecircHandlingDirection> getHandlingDirections() {
		List<SdxpCsBinRecircHandlingDirection> result = new ArrayList<SdxpCsBinRecircHandlingDirection>();
		if (this.overflowConfigs == null) {
			return result;
		}
		this.overflowConfigs.forEach(cfg -> {
			Entity entity = core.getEntity(cfg.getReportingPointName());
			if (entity instanceof AbstractSdxpConveyor) {
				AbstractSdxpConveyor reportingPoint = (AbstractSdxpConveyor) entity;
				reportingPoint.getReachableDirections().keySet().forEach(direction -> {
					if (pickingDirections.contains(direction)) {
						SdxpCsBinRecircHandlingDirection hd = new SdxpCsBinRecircHandlingDirection();
						hd.setHandlingDirectionName(direction);
						hd.setMinLoopCounter(cfg.getMinLoopCounter());
						hd.setObstructionTimeout(cfg.getObstructionTimeout());
						hd.setObstructionTimeoutNextLu(cfg.getObstructionTimeoutNextLu());
						result.add(hd);
					}
				});
			}
		});
		return result;
	}

	public List<String> getPickingDirections() {
		if (this.core.getEntityGroup(this.getAreaName()).getMfsGroup() != null)
			return core.getEntityGroup(this.getAreaName()).getMfsGroup().getPickingDirections();
		else
			return null;
	}

	public List<SdxpCsBinRecircOverflowCfg> getOverflowConfigs() {
		// Returns null both when there is no MfsGroup and when it has no overflow configs, never
		// an empty list.
		if (this.core.getEntityGroup(this.getAreaName()).getMfsGroup() != null && this.core.getEntityGroup(this.getAreaName()).getMfsGroup()
				.getOverflowConfigs().size() > 0) {
			ArrayList<SdxpCsBinRecircOverflowCfg> sdxpCsBinRecircOverflowCfgs = new ArrayList<SdxpCsBinRecircOverflowCfg>();
			for (RecircOverflowCfg overflowCfg : this.core.getEntityGroup(this.getAreaName()).getMfsGroup().getOverflowConfigs()) {
				sdxpCsBinRecircOverflowCfgs.add(new SdxpCsBinRecircOverflowCfg(overflowCfg.getReportingPointName(), overflowCfg.getMinLoopCounter(),
						overflowCfg.getObstructionTimeout(), overflowCfg.getObstructionTimeoutNextLu()));
			}
			return sdxpCsBinRecircOverflowCfgs;
		} else
			return null;
	}

	public boolean hasRecircAreaParam() {
		if (this.core.getEntityGroup(this.getAreaName()).getMfsGroup() != null)
			return core.getEntityGroup(this.getAreaName()).getMfsGroup().isRecircArea();
		else
			return false;
	}

	/**
	 * Requires setObservers to have been called first.
	 */
	public void addObserver(Entity observer) {
		this.observers.add(observer);
	}

	public void setObservers(Set<Entity> observers) {
		this.observers = observers;
	}

	public Set<Entity> getObservers() {
		return observers;
	}

	/**
	 * Builds HTML fragments separated by br tags and returns an empty string when no feature is
	 * active; fillLevel must be set when fill level is reported, and items when capacity control
	 * is on.
	 */
	public String getToolTip() {
		String tooltip = "";
		if (hasFillLevelParam()) {
			tooltip += "<br>SDXP:provideCount=" + this.fillLevelParam.isProvideCount();
			tooltip += "<br>SDXP:provideFreeCapacity=" + this.fillLevelParam.isProvideFreeCapacity();
			tooltip += "<br>SDXP:fillLevel=" + JsonUtils.toJsonString(this.fillLevel.lastCalculated);
		}
		if (this.capacityControl) {
			tooltip += "<br>SDXP:capacityControl=true";
			tooltip += "<br>SDXP:maxCapacity=" + this.maxCapacity;
			tooltip += "<br>SDXP:differentThresholds=" + this.differentThresholds;
			tooltip += "<br>SDXP:items=" + this.items.size();
			tooltip += "<br>SDXP:waitingList=" + this.waitingList;
		}
		if (this.sequenceControl) {
			tooltip += "<br>SDXP:sequenceControl=true";
		}
		return tooltip;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("area", this.areaName)
				.toString();
	}

}
