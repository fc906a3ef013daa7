package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.PalletFromTelegramCreatorRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.FromTelegramCreateEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;
import java.awt.Graphics;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;

public abstract class AbstractPalletFromTelegramCreator extends AbstractConveyor implements ICreatorFromTelegram {
	private static final long serialVersionUID = 1L;

	// number of the convey system
	protected int conveyorSystem;

	// number of the conveyor
	protected int conveyorUnit;

	// number of the place / idx on the conveyor
	protected int conveyorPlace;

	// automatically interrupt the workstation on creation
	protected boolean autoInterrupt;

	// is the workstation field interrupted at the moment?
	@RuntimeState
	protected transient boolean interrupted;

	// the pallets read from the telegram, but not transferred yet
	@RuntimeState
	protected transient List<Pallet> todo;

	public AbstractPalletFromTelegramCreator() {
		sizex = 1.3;
		sizey = 1.3;
		sizez = 1.3;

		transferSpeed = 0.3;

		transferDelay0 = 0;
		transferDelay1 = 0;
		transferDelay2 = 0;

		parallelTransfer = false;
		defaultOutputPort = 0;

		autoInterrupt = false;
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("conveyorSystem", conveyorSystem, 0, "Material Flow Point");
		setIntegerProperty("conveyorUnit", conveyorUnit, 0, "Material Flow Point");
		setIntegerProperty("conveyorPlace", conveyorPlace, 0, "Material Flow Point");

		setBooleanProperty("autoInterrupt", autoInterrupt, "Creator");
	}

	@Override
	public void onPropertiesChanged() {
		conveyorSystem = getIntegerProperty("conveyorSystem");
		conveyorUnit = getIntegerProperty("conveyorUnit");
		conveyorPlace = getIntegerProperty("conveyorPlace");

		autoInterrupt = getBooleanProperty("autoInterrupt");
		super.onPropertiesChanged();
	}

	@Override
	public String getCategory() {
		return "Pallet";
	}

	@Override
	public Object clone() {
		try {
			return (AbstractPalletFromTelegramCreator) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}

	}

	@Override
	public void onReset() {
		super.onReset();

		todo = new LinkedList<Pallet>();

		// With autoInterrupt true, no pallet enters until switchInterrupt is called.
		interrupted = autoInterrupt;

		startCreatePalletTimeout();
	}

	@Override
	public void onStarted() {
		super.onStarted();

		todo.clear();

		startCreatePalletTimeout();
	}

	protected Pallet createPallet(int type) {
		Pallet pallet = new Pallet(core);
		pallet.setType(type);
		return pallet;
	}

	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);

		// Needed because onFromTelegramCreate skips while the place holds an item; clearing the
		// place is what lets the queue move on.
		startCreatePalletTimeout();
	}

	@Override
	public void onFromTelegramCreate() {
		// Events can still fire after an interrupt or once the queue is drained; these checks make
		// such stale events do nothing.
		if (todo.isEmpty() || interrupted) {
			return;
		}

		// Only one pallet occupies the place at a time; an event that finds it occupied is
		// dropped, and onOutput schedules a new one.
		if (getFirstItem() != null) {
			return;
		}

		// get next pallet
		Pallet pallet = todo.remove(0);

		// move it to the field
		onInput(null, pallet);

		// start the next timeout
		startCreatePalletTimeout();
	}

	/**
	 * Example: if the head pallet's last output time is 120 and now is 100, the event is set for
	 * 120; if it is 80, the event is set for 100. Each call adds another event, so several can be
	 * pending at once.
	 */
	public void startCreatePalletTimeout() {
		if (todo.isEmpty() || interrupted) {
			return;
		}

		// schedule the creation at the output time of the next pallet, but not in the past
		FromTelegramCreateEvent event = new FromTelegramCreateEvent();
		event.setCreator(this);
		event.setTime(todo.get(0).getLastOutputTime());
		if (event.getTime() < core.now()) {
			event.setTime(core.now());
		}
		core.addEvent(event);
	}

	@Override
	public String getAliasId() {
		// E.g. system 3, unit 12 and place 1 give "3/12/1"; the same string is drawn under the id
		// in onDraw.
		return conveyorSystem + "/" + conveyorUnit + "/" + conveyorPlace;
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		drawPolygon(g, viewport);

		if (viewport.showDetails(core)) {
			g.setColor(getTextColor());
			drawRotatedString(g, getId(), 0, 4, 14);
			drawRotatedString(g, getAliasId(), 0, 4, 28);
		}
	}

	@Override
	public void switchInterrupt() {
		// Interrupting leaves events already scheduled in place; they are ignored when they fire.
		// Resuming schedules a new one.
		interrupted = !interrupted;

		if (!interrupted) {
			startCreatePalletTimeout();
		}
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		// No upstream entity can push into this place; pallets arrive only through onInput(null,
		// ...) or external input.
		return false;
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		// External input is accepted only for a Pallet, and only while the place is empty and not
		// transferring.
		return !hasItem() && !inTransfer() && item instanceof Pallet;
	}

	@Override
	public boolean readyForExternalOutput(Item item) {
		return hasItem(item) && !inTransfer();
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame frame) {
		return new PalletFromTelegramCreatorRuntimeDialog(frame);
	}

	@Override
	public Color getBackgroundColor() {
		// Precedence: error, then interrupted, then occupied, then idle.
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
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		// Several outputs give a MEDIUM message; an output that is not an IItemBuffer gives a
		// message of default severity.
		if (getOutputs().size() > 1) {
			results.add(new ValidationMessage(this, "ports", "more than one output port found", ValidationMessage.Severity.MEDIUM));
		}

		for (Entity output : getOutputs()) {
			if (!(output instanceof IItemBuffer)) {
				results.add(new ValidationMessage(this, "ports", "output entity " + output.getId() + " is not an item buffer"));
			}
		}
	}

	@Override
	public String getToolTip() {
		return super.getToolTip() + "<br>todo=" + (todo == null ? 0 : todo.size());
	}

	public List<Pallet> getTodo() {
		return todo;
	}

	public void setTodo(List<Pallet> todo) {
		this.todo = todo;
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

	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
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

}
