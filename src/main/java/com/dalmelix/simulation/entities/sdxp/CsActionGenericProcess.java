package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.editor.PojoListPropertyDefault;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.LongProperty;
import com.dalmelix.simulation.properties.StringProperty;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class CsActionGenericProcess extends AbstractCsAction {

	private static final long		serialVersionUID	= 1L;

	/**
	 * No default is set; validation rejects an empty name.
	 */
	@StringProperty(tooltip = "name of the action", allowEmpty = false)
	protected String				actionName;

	/**
	 * how long (millis) it takes this specific action to be executed
	 */
	@LongProperty(tooltip = "time in millis that this action takes to be executed", min = 0)
	@PojoListPropertyDefault("5000")
	protected long					processingTime	= 5000;

	/**
	 * flag whether this action can be ordered with the RPIREP telegram
	 */
	@BooleanProperty(tooltip = "can the action be ordered with the RPIREP telegram?")
	@PojoListPropertyDefault("true")
	protected boolean				rpInfoReply;
	/**
	 * flag whether this action can be ordered with the APINST telegram
	 */
	@BooleanProperty(tooltip = "can the action be ordered with the APINST telegram?")
	@PojoListPropertyDefault("false")
	protected boolean				apInstruction;

	/**
	 * names of the properties of this action, in order.
	 */
	public static String[] getFieldNames() {
		// These strings must match the declared field names and their order; a renamed or added
		// field must be changed here too.
		return new String[] { "actionName", "processingTime", "rpInfoReply", "apInstruction" };
	}

	@Override
	public boolean isRpInfoReply() {
		return rpInfoReply;
	}

	@Override
	public boolean isApInstruction() {
		return apInstruction;
	}

	@Override
	public boolean isNeedLuInfo() {
		return false;
	}

	@Override
	public List<String> getParameterNames() {
		return null;
	}

	@Override
	public String getName() {
		return actionName;
	}

	@Override
	public long getExecutionTime() {
		// Milliseconds; 5000 unless configured, matching the list-editor default.
		return getProcessingTime();
	}

	public long getProcessingTime() {
		return processingTime;
	}

	@Override
	public boolean isActionRequiresItem() {
		// An item is required only when the action can be ordered via RPIREP; an action ordered
		// only via APINST runs without one.
		return rpInfoReply;
	}

}
