package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.ItemCreateEvent;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Collection;
import java.util.List;

/**
 * Creates items on timeout.
 */
public abstract class AbstractCreator extends AbstractConveyor implements ICreator {
	private static final long serialVersionUID = 1L;

	/** creationInterval time in milliseconds between creation of items */
	@JsonAlias("creationIntervall")
	@IntegerProperty(category = "Creator", min = 0, tooltip = "determines time in milliseconds for creation of a new item")
	protected int creationInterval;

	/** determines whether the creator starts runtime in interrupted state */
	@BooleanProperty(category = "Creator", tooltip = "determines whether the creator starts runtime in interrupted state or not")
	protected boolean autoInterrupt;

	/** determines where the item id number is drawn from: the central number generator or an independent counter */
	@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(category = "Creator", tooltip = "determines where the number used for generating item ids is drawn from:<br>"
			+ "- false: drawn from central counter used for all Creator entities<br>"
			+ "- true: drawn from individual counter; each Creator entity has its own counter")
	private boolean independentNumberGenerator;

	/** signals if the creator was stopped */
	@RuntimeState
	protected transient boolean interrupted;

	/** currently processed batch */
	@RuntimeState
	protected transient ItemCreatorBatch<? extends Item> batch;

	/** internal item counter, for independent generator */
	@RuntimeState
	private transient long number;

	public AbstractCreator() {
		super();

		// default values
		defaultOutputPort = 0;
		// Defaults to 5000 ms between creations. An interval of 0 disables timed creation unless a
		// batch is set.
		creationInterval = 5000;
		autoInterrupt = false;
	}

	@Override
	public void onReset() {
		super.onReset();

		// Each reset restores the configured start state, so autoInterrupt makes the creator start
		// stopped. Any running batch is dropped.
		this.interrupted = autoInterrupt;
		this.batch = null;
	}

	@Override
	public void onStarted() {
		super.onStarted();

		// start sending create event
		startCreateItemTimeout();
	}

	/**
	 * Creation is paced by output: the next timeout starts only after the item has left the
	 * buffer.
	 */
	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);

		// after item transfered trigger new creation timeout
		startCreateItemTimeout();
	}

	/**
	 * Returns the next number for the id of a new created item. Draws the number from the item number generator or from an
	 * independent generator.
	 * 
	 * @return number
	 */
	@Override
	public long drawNumber() {
		// number is transient and onReset does not touch it. The independent sequence continues
		// across resets and restarts at 1 only in a new or deserialized instance.
		if (independentNumberGenerator) {
			// increment internal number if independent itemNumberGenerator is configed
			return ++number;

		} else {
			// return next number of external generator
			return Item.drawNumber();
		}
	}

	/**
	 * Returns the next number for the id of a new created item. Reads the number from the item number generator or from an
	 * independent generator.
	 * 
	 * @return number
	 */
	@Override
	public long peekNumber() {
		// Returns what the next drawNumber call would yield without consuming it. For example,
		// number 7 gives 8.
		if (independentNumberGenerator) {
			// next internal number without incrementing it
			return number + 1;

		} else {
			// next number of external generator without drawing it
			return Item.getNumber() + 1;
		}
	}

	/**
	 * switch on/off interrupt state
	 */
	@Override
	public void switchInterrupt() {
		// Toggling back on schedules a creation at once. Toggling off makes startCreateItemTimeout
		// return early, and onCreateItem ignores any event already queued.
		interrupted = !interrupted;

		startCreateItemTimeout();
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		// never ready for input
		return false;
	}

	/**
	 * Only an empty, idle buffer accepts input, so the creator holds at most one item.
	 */
	@Override
	public boolean readyForExternalInput(Item item) {
		// always possible to add new item if buffer is free
		return !hasItem() && !inTransfer();
	}

	/**
	 * @return true if buffer contains the given item and is not in transfer
	 */
	@Override
	public boolean readyForExternalOutput(Item item) {
		return hasItem(item) && !inTransfer();
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		// More than one output is only a MEDIUM warning. Each non-buffer output below is reported
		// with the default severity.
		if (getOutputs().size() > 1) {
			results.add(new ValidationMessage(this, "ports", "more than one output port found",
					ValidationMessage.Severity.MEDIUM));
		}

		// check if output is an item buffer
		for (Entity output : getOutputs()) {
			if (!(output instanceof IItemBuffer)) {
				results.add(new ValidationMessage(this, "ports", "output entity " + output.getId()
						+ " is not an item buffer"));
			}
		}
	}

	@Override
	public Color getBackgroundColor() {
		if (isError()) {
			return core.entityErrorColor;
		} else if (interrupted) {
			return core.entityInterruptColor;
		} else if (hasItem()) {
			return core.entityOccupiedColor1;
		} else {
			return getBackgroundColorIdle();
		}
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		super.onDraw(g, viewport);

		// The batch text is centered on the entity. For example, with width 40, height 12, ascent
		// 9 and y=100, x shifts by -20 and y becomes 100-6+9=103.
		if ((batch != null) && viewport.showDetails(core)) {
			int x = viewport.transformXToViewport(getInterpolatedPosx());
			int y = viewport.transformYToViewport(getInterpolatedPosy());
			String s = batch.toDetailsString();

			g.setColor(getTextColor());

			FontMetrics metrics = g.getFontMetrics();
			x -= metrics.stringWidth(s) / 2;
			y = y - metrics.getHeight() / 2 + metrics.getAscent();
			g.drawString(s, x, y);
		}
	}

	// ---------------------

	/**
	 * Trigger this when the next item shall be created after the defined delay creationInterval.
	 */
	protected void handleItemCreation() {
		ItemCreateEvent itemCreateEvent = new ItemCreateEvent();
		// The event time is absolute: now 12000 with interval 5000 fires at 17000. An interval of
		// 0 fires at the current time.
		itemCreateEvent.setTime(core.now() + creationInterval);
		itemCreateEvent.setCreator(this);
		core.addEvent(itemCreateEvent);
	}

	/**
	 * Starts the timeout for item creation. If creator is interrupted, no timeout will be set. If creation interval is 0 and
	 * no batch is set, no timeout will be set.
	 */
	public void startCreateItemTimeout() {
		if (interrupted) {
			return;
		}

		// check batch
		if (batch != null && batch.isFinished()) {
			logInfo("switch to interrupted: batch of " + batch.getBatchSize() + " is finished");
			batch = null;
			interrupted = true;
		}

		// With interval 0 and no batch, nothing is scheduled until a batch is set.
		if (creationInterval > 0 || batch != null) {
			handleItemCreation();
		}
	}

	/**
	 * Called on generation, creates a new item.
	 */
	public void onCreateItem() {
		// Several creation events can be queued, for example by switchInterrupt and onOutput. This
		// guard still keeps at most one item in the buffer.
		if (interrupted || getFirstItem() != null) {
			// do not send new item if it is interrupted or buffer has item
			return;
		}

		Item item;
		// Batch items skip decorateNewItem and the log line, because the batch builds them itself.
		if (batch != null) {
			// create item with batch
			item = batch.createNewItem(this);
		} else {
			// create normal item
			item = createNewItemWithId();
			decorateNewItem(item);
			core.logInfo(this, "create item " + item);
		}

		// process new item
		onInput(null, item);
	}

	/**
	 * Adds additional parameters to new created item.
	 * 
	 * @param item
	 *            The new created item.
	 */
	public abstract void decorateNewItem(Item item);

	/**
	 * Sets a new batch from the given rack ids.
	 * 
	 * @param ids
	 *            a collection of RackIds
	 */
	public abstract void setBatch(Collection<String> ids);

	/**
	 * Creates item with new id that contains all information related to the creator.
	 * 
	 * @return Item with new id
	 */
	protected abstract Item createNewItemWithId();

	// --------------------

	public boolean isIndependentNumberGenerator() {
		return independentNumberGenerator;
	}

	public void setIndependentNumberGenerator(boolean independentNumberGenerator) {
		this.independentNumberGenerator = independentNumberGenerator;
	}

	public ItemCreatorBatch<? extends Item> getBatch() {
		return batch;
	}

	public void setBatch(ItemCreatorBatch<? extends Item> batch) {
		this.batch = batch;

		// A null batch only clears the field and leaves interrupted as it is. A non-null batch
		// un-interrupts the creator and schedules creation at once.
		if (batch != null) {
			// interrupted should always be false if there is a batch in progress
			this.interrupted = false;
			startCreateItemTimeout();
		}
	}

	public int getCreationInterval() {
		return creationInterval;
	}

	/**
	 * Takes effect from the next scheduled timeout. Events already queued keep their time.
	 */
	public void setCreationInterval(int creationInterval) {
		this.creationInterval = creationInterval;
	}

	public boolean isAutoInterrupt() {
		return autoInterrupt;
	}

	public void setAutoInterrupt(boolean autoInterrupt) {
		this.autoInterrupt = autoInterrupt;
	}

	@Override
	public boolean isInterrupted() {
		return interrupted;
	}

	/**
	 * Only sets the flag. Unlike switchInterrupt, it schedules nothing.
	 */
	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}

}
