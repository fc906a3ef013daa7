/*
 * Models splitting items out of an item under action instructions. A superclass drives the hooks:
 * onCreateBufferItems builds new items from LU identifiers read from the action's parameters,
 * onFinishOriginalItem routes the original item, and onFinishBufferItem sets LU type, direction
 * and project decoration on a created item. The compiled decorator closure is the only runtime
 * state kept here. It is cleared on reset and compiled again when entering runtime mode or
 * restoring state; if it is null when onFinishBufferItem runs, decoration is skipped.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.properties.GroovyCodeProperty;
import com.dalmelix.simulation.properties.ListProperty;
import com.dalmelix.simulation.properties.LongProperty;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.GroovyUtils;
import com.obtedor.socif.sdxp.cs.SdxpCsActionStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;

import groovy.lang.Closure;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.groovy.control.CompilationFailedException;

/**
 * Models deslaving incoming items, similar to {@link CsActionDestacker}.
 */
public class CsActionDeslaver extends AbstractCsActionItemSeparator {

	private static final long	serialVersionUID	= 1L;

	/**
	 * name of the deslaving action
	 */
	@StringProperty(allowEmpty = false, tooltip = "name of the deslaving action")
	protected String			actionName;
	/**
	 * list of action parameter names containing LU identifiers of deslaved items
	 */
	@ListProperty(clazz = CsDeslaveParameterNamePair.class, tooltip = "names of action parameter(s) with LU identifier(s) for deslaved items.<br>"
		+ "If the list is empty then a single unknown item is deslaved.")
	protected List<CsDeslaveParameterNamePair> luIdParameters;
	/**
	 * (optional) name of action parameter containing LU type, if configured it is used,
	 * otherwise the LU is left with default LU type
	 */
	@StringProperty(tooltip = "name of (optional) action parameter which is used to determine LU type for deslaved items.<br>"
		+ "If not configured, the conveyor item default is used")
	protected String			luTypeParameter;
	/**
	 * if configured, this direction is set on slaves when action execution finished
	 */
	@StringProperty(allowedProvider = "sdxpDirectionMark", allowOtherEmpty = true, allowOther = true, tooltip = "direction to (automatically) send slave items to,"
		+ "<br>leave empty to require MFS instructions")
	protected String			slaveDirection;
	/**
	 * if configured, this direction is set automatically on deslaved items, otherwise MFS
	 * instructions are needed to process these items
	 */
	@StringProperty(allowedProvider = "sdxpDirectionMark", allowOtherEmpty = true, allowOther = true, tooltip = "direction to (automatically) send deslaved items to,"
		+ "<br>leave empty to require MFS instructions")
	protected String			deslaveDirection;
	/**
	 * Groovy closure code for decorating deslaved item(s).
	 */
	@GroovyCodeProperty(spec = "Item item, Entity entity -> void", tooltip = "project-specific decorator for deslaved item(s)")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected String			projectDeslaveDecorator;
	/**
	 * how long (millis) it takes to deslave items
	 */
	@LongProperty(tooltip = "time in millis that deslaving takes to be executed", min = 0)
	protected long				executionTime;

	/**
	 * Transient, so it is not serialized and is rebuilt by compileGroovyClosure; null means no
	 * decorator is called.
	 */
	private transient Closure	projectDeslaveDecoratorClosure;

	/**
	 * With these defaults the list of LU id parameters is empty, so one item with no id is created
	 * per action, and the LU type is read from parameter "luType".
	 */
	public CsActionDeslaver() {
		actionName = "deslave";
		luIdParameters = new ArrayList<>();
		luTypeParameter = "luType";
		executionTime = 5000;
	}

	@Override
	public CsActionDeslaver clone() {
		try {
			CsActionDeslaver plugin = (CsActionDeslaver) super.clone();
			// The list is copied so that clone and original can change their lists independently;
			// the pairs themselves are shared, because the copy holds the same references.
			plugin.luIdParameters = new ArrayList<>(luIdParameters);
			return plugin;
		} catch (Exception e) {
			// On any failure the error is logged and callers receive null instead of a clone.
			getCore().logError(this, "unable to clone plugin: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		// An empty direction skips the check; a set direction must be a key of the conveyor's
		// reachable directions, and a null map counts as invalid.
		if (StringUtils.isNotEmpty(deslaveDirection) && (conveyor.getReachableDirections() == null || !conveyor.getReachableDirections().containsKey(deslaveDirection))) {
			results.add(new ValidationMessage(conveyor, "deslaver", "invalid deslaveDirection " + deslaveDirection));
		}
		if (StringUtils.isNotEmpty(slaveDirection) && (conveyor.getReachableDirections() == null || !conveyor.getReachableDirections().containsKey(slaveDirection))) {
			results.add(new ValidationMessage(conveyor, "deslaver", "invalid slaveDirection " + slaveDirection));
		}
	}

	@Override
	public void onReset(AbstractSdxpConveyor _conveyor) {
		super.onReset(_conveyor);
		// Clearing first keeps a closure from an earlier run out of use; outside the entry into
		// runtime mode nothing is compiled.
		projectDeslaveDecoratorClosure = null;
		if (Animation.isEnteringRuntimeMode()) {
			compileGroovyClosure();
		}
	}

	@Override
	public void onRestoreState(RuntimeStateMap<Entity> state) {
		super.onRestoreState(state);
		// The closure is transient, so restored state has none until it is compiled here.
		compileGroovyClosure();
	}

	public void compileGroovyClosure() {
		// Empty code compiles nothing; a compile failure is logged and the field keeps its value,
		// which is null after a reset.
		if (StringUtils.isNotEmpty(projectDeslaveDecorator)) {
			try {
				projectDeslaveDecoratorClosure = GroovyUtils.evaluateAsClosure(projectDeslaveDecorator);
			} catch (CompilationFailedException cfe) {
				conveyor.getCore().logError(conveyor, "Compilation exception in src code: " + projectDeslaveDecorator, cfe);
			}
		}
	}

	/**
	 * Pairs without a further-id key create items, and pairs with one attach to the latest such
	 * item; e.g. pairs (a), (b, key SERIAL), (c) with parameters a=LU1, b=S9, c=LU2 give item LU1
	 * carrying SERIAL:S9, then item LU2.
	 */
	@Override
	public void onCreateBufferItems(Item originalItem, SdxpCsActionStructure actionInstr) {
		if (luIdParameters.isEmpty()) {
			// No parameters configured: a single item is added with a null id.
			addBufferItem(null);
		} else {
			Item deslavedItem = null;
			for (CsDeslaveParameterNamePair param : luIdParameters) {
				String luId = actionInstr.getActionParameter(param.getActionParamName());
				// A missing parameter is only warned about, and the loop goes on with the next
				// pair.
				if (luId == null) {
					conveyor.logWarn("deslaving: could not find LU id action parameter " + param.getActionParamName());
				} else {
					if (StringUtils.isEmpty(param.getLuFurtherIdKey())) {
						deslavedItem = addBufferItem(luId);
					} else {
						if (deslavedItem == null) {
							// A further-id pair placed before any plain pair finds no item, so its
							// value is dropped with a warning.
							conveyor.logWarn("deslaving: no deslaved item to add luFuId " + param.getLuFurtherIdKey() + ":" + luId + " to ");
						} else {
							SdxpCsLuInfoStructure luInfo = conveyor.getOrCreateLuInformation(deslavedItem.getId());
							luInfo.addFurtherIdentifierOnLu(param.getLuFurtherIdKey(), luId);
							// The updated LU information is stored back under the item's id.
							conveyor.trackLuInformation(deslavedItem.getId(), luInfo, null);
						}
					}
				}
			}
		}
	}

	@Override
	public void onFinishOriginalItem(Item item, SdxpCsActionStructure actionInstr) {
		// Without a slave direction the original item keeps its tags, so routing waits for other
		// instructions.
		if (StringUtils.isNotEmpty(slaveDirection)) {
			conveyor.logDebug("send slave " + item.getId() + " towards " + slaveDirection);
			item.setStringTag("direction", slaveDirection);
			item.setStringTag("dirReason", "action");
		}
	}

	@Override
	public void onFinishBufferItem(Item deslavedItem, Item originalItem, SdxpCsActionStructure actionInstr) {
		conveyor.logInfo("deslaved item: " + deslavedItem);
		if (StringUtils.isNotEmpty(luTypeParameter)) {
			// Every buffer item reads the LU type from the same action instruction, so all items
			// of one action get the same type.
			String luType = actionInstr.getActionParameter(luTypeParameter);
			if (luType == null) {
				conveyor.logWarn("deslaving: could not find LU type action parameter " + luTypeParameter);
			} else {
				SdxpCsLuInfoStructure luInfo = conveyor.getOrCreateLuInformation(deslavedItem.getId());
				luInfo.setLuType(luType);
				conveyor.trackLuInformation(deslavedItem.getId(), luInfo, null);
				// The type is kept both in the tracked LU information and as the item's "type"
				// tag.
				deslavedItem.setStringTag("type", luType);
			}
		}
		if (StringUtils.isNotEmpty(deslaveDirection)) {
			conveyor.logDebug("send deslaved " + deslavedItem.getId() + " towards " + deslaveDirection);
			deslavedItem.setStringTag("direction", deslaveDirection);
			deslavedItem.setStringTag("dirReason", "action");
		}
		// The decorator runs after the type and direction tags are set, so it can read or
		// overwrite them.
		if (projectDeslaveDecoratorClosure != null) {
			// Arguments follow the declared spec: the deslaved item first, then the conveyor as
			// the entity.
			projectDeslaveDecoratorClosure.call(deslavedItem, conveyor);
		}
	}

	@Override
	public long getExecutionTime() {
		return executionTime;
	}

	@Override
	public boolean isRpInfoReply() {
		// Fixed to true, together with false for APINST below: this action is ordered only through
		// the RPIREP telegram.
		return true;
	}

	@Override
	public boolean isApInstruction() {
		return false;
	}

	@Override
	public boolean isNeedLuInfo() {
		return false;
	}

	@Override
	public List<String> getParameterNames() {
		// The superclass gets null, not an empty list; parameter names are taken from
		// luIdParameters and luTypeParameter instead.
		return null;
	}

	@Override
	public boolean isActionRequiresItem() {
		// True, since the action splits an existing item rather than creating one from nothing.
		return true;
	}

	@Override
	public String getName() {
		return actionName;
	}

	public List<CsDeslaveParameterNamePair> getLuIdParameters() {
		return luIdParameters;
	}

	public String getLuTypeParameter() {
		return luTypeParameter;
	}

	public String getSlaveDirection() {
		return slaveDirection;
	}

	public String getDeslaveDirection() {
		return deslaveDirection;
	}

	public String getProjectDeslaveDecorator() {
		return projectDeslaveDecorator;
	}

}
