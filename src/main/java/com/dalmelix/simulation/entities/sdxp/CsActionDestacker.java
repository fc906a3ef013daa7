package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.LongProperty;
import com.dalmelix.simulation.properties.StringProperty;
import com.obtedor.socif.sdxp.cs.SdxpCsActionStructure;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class CsActionDestacker extends AbstractCsActionStackerDestacker {

	private static final long	serialVersionUID	= 1L;
	/**
	 * name of destacking action
	 */
	@StringProperty(tooltip = "name of the destacking action")
	protected String			actionName			= "destack";
	/**
	 * the LU style indicating that a LU is a stack;
	 * if set, this is checked for before destacking a LU, and if
	 * not set, then no LU style is required
	 */
	@JsonInclude(JsonInclude.Include.ALWAYS)
	@StringProperty(tooltip = "the LU style indicating an item is a stack,<br>if configured, this is checked for before destacking")
	protected String			luStyleStack		= "STACK";
	/**
	 * the LU style indicating that a LU is empty;
	 * if set, this is checked for before destacking a LU, and if
	 * not set, then no LU style is required
	 */
	@JsonInclude(JsonInclude.Include.ALWAYS)
	@StringProperty(tooltip = "the LU style indicating an item is empty,<br>if configured, this is checked for before destacking")
	protected String			luStyleEmpty		= "EMPTY";
	/**
	 * how long (millis) it takes to destack
	 */
	@LongProperty(tooltip = "time in millis that destacking takes to be executed", min = 0)
	protected long				executionTime		= 2500;
	/**
	 * default size of stacks
	 */
	@IntegerProperty(tooltip = "default size of stacks", min = 0)
	protected int				stackSize			= 10;
	/**
	 * flag whether the destacking action can be ordered with the RPIREP telegram
	 */
	@BooleanProperty(tooltip = "can the destacking action be ordered with the RPIREP telegram?<br>"
		+ "Note: if neither rpInfoReply not rpActionSet are configured, the destacker works autonomously")
	protected boolean			rpInfoReply;
	/**
	 * flag whether the destacking action can be ordered with the APINST telegram
	 */
	@BooleanProperty(tooltip = "can the destacking action be ordered with the APINST telegram?"
		+ "<br>Note: if neither rpInfoReply not apInstruction are configured, the destacker works autonomously")
	protected boolean			apInstruction;

	protected CsActionDestacker() {
	}

	@Override
	public Boolean readyForInput(Entity input, Item item) {
		// New input is refused until every barcode of the current stack has been turned into an
		// item.
		if (!stackedBarcodes.isEmpty()) { // something is currently being destacked
			return false;
		}
		return super.readyForInput(input, item);
	}

	@Override
	public boolean isExecuteWithoutInstructions(Item item) {
		// Autonomous execution also needs the superclass to allow it. With no item it continues
		// only while barcodes remain; with an item it starts only for a stack.
		if (super.isExecuteWithoutInstructions(item)) {
			if (item == null && !stackedBarcodes.isEmpty()) {
				return true;
			} else if (item != null && isStack(item)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onFinishExecution(Item item, SdxpCsActionStructure actionInstr, String result) {
		super.onFinishExecution(item, actionInstr, result);
		// Any result other than "ok" creates nothing and leaves stackedBarcodes unchanged.
		if ("ok".equals(result)) {
			Item empty = null;
			if (item != null) {
				if (isStack(item)) {
					conveyor.logDebug("stack now being destacked: " + item);
					// The barcodes are loaded before the stack item is passed to onOutput, so the
					// next empty below gets the first barcode.
					stackedBarcodes = getStackedBarcodes(item);
					conveyor.onOutput(null, item);
				} else {
					conveyor.logDebug("item is a single empty: no destacking: " + item);
					// A non-stack item counts as one empty and passes through; no new item is
					// created in this run.
					empty = item;
				}
			}

			// Reached for a stack or for a call with no item, so each "ok" execution adds at most
			// one destacked item.
			if (empty == null) { // create a new empty item with next nested barcode
				empty = createNewDestackedItem();
				conveyor.logDebug("destacked item: " + empty);

				conveyor.onInput(null, empty);
			}
		}
	}

	@Override
	public long getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(long executionTime) {
		this.executionTime = executionTime;
	}

	@Override
	public int getStackSize() {
		return stackSize;
	}

	public void setStackSize(int stackSize) {
		this.stackSize = stackSize;
	}

	@Override
	public boolean isRpInfoReply() {
		return rpInfoReply;
	}

	public void setRpInfoReply(boolean rpInfoReply) {
		this.rpInfoReply = rpInfoReply;
	}

	@Override
	public boolean isApInstruction() {
		return apInstruction;
	}

	public void setApInstruction(boolean value) {
		apInstruction = value;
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

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	@Override
	public boolean isActionRequiresItem() {
		// Execution may start without an item because the empties are created here.
		return false; // create the destacked item
	}

	@Override
	public String getLuStyleEmpty() {
		return luStyleEmpty;
	}

	public void setLuStyleEmpty(String luStyleEmpty) {
		this.luStyleEmpty = luStyleEmpty;
	}

	@Override
	public String getLuStyleStack() {
		return luStyleStack;
	}

	public void setLuStyleStack(String luStyleStack) {
		this.luStyleStack = luStyleStack;
	}

}
