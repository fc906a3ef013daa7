package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.BinFromTelegramCreatorRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.FromTelegramCreateEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT13Stripe;

import java.awt.Color;
import java.awt.Graphics;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;

public class BinFromTelegramCreator extends AbstractConveyor implements
		ICreatorFromTelegram {

	private static final long serialVersionUID = 1L;

	/**
	 * Value copied into interrupted on each reset, so when true the creator starts paused until
	 * switchInterrupt is called.
	 */
	protected boolean autoInterrupt;
	protected int binSystem;
	protected int functionPointNumber;

	@RuntimeState
	protected transient boolean interrupted;

	/**
	 * FIFO queue of bins built from telegrams and not yet placed on the conveyor; index 0 is the
	 * next to enter.
	 */
	@RuntimeState
	protected transient List<Bin> todo;

	public BinFromTelegramCreator() {
		sizex = 0.8;
		sizey = 0.8;
		sizez = 1.0;
		transferSpeed = 0.6;
		transferDelay0 = 0;
		transferDelay1 = 0;
		transferDelay2 = 0;
		parallelTransfer = false;
		defaultOutputPort = 0;
		autoInterrupt = false;
	}

	@Override
	public void onLoad() {
		super.onLoad();
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	public int getFunctionPointNumber() {
		return functionPointNumber;
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setBooleanProperty("autoInterrupt", autoInterrupt, "Creator");
		setIntegerProperty("binSystem", binSystem, 0, "Material Flow Point");
		setIntegerProperty("functionPointNumber", functionPointNumber, 0,
				"Material Flow Point");
	}

	@Override
	public void onPropertiesChanged() {
		autoInterrupt = getBooleanProperty("autoInterrupt");
		binSystem = getIntegerProperty("binSystem");
		functionPointNumber = getIntegerProperty("functionPointNumber");
		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {
			return (BinFromTelegramCreator) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		// A new list must exist before startCreateBinTimeout reads it; being empty, it schedules
		// nothing here.
		todo = new LinkedList<>();
		interrupted = autoInterrupt;
		startCreateBinTimeout();
	}

	@Override
	public void onStarted() {
		super.onStarted();
		// Drops bins queued before the start, so only telegrams received after it are fed.
		todo.clear();
		startCreateBinTimeout();
	}

	public void handleTelegram(TT13Stripe stripe) {

		Bin bin = new Bin(core);
		bin.setId(stripe.getBarcode());
		bin.setType(stripe.getTuTypeID());

		// Telegram dimensions are divided by 1000 for the drawn size, e.g. width 600 gives sizex
		// 0.6, while the raw values are stored unchanged below.
		bin.setSizex(stripe.getWidth() / 1000d);
		bin.setSizey(stripe.getLength() / 1000d);
		bin.setSizez(stripe.getHeight() / 1000d);
		bin.setWidth(stripe.getWidth());
		bin.setLength(stripe.getLength());
		bin.setHeight(stripe.getHeight());
		bin.setWeight(stripe.getWeight());

		bin.setRotation(0d);
		// Stamped with the receive time, which startCreateBinTimeout uses as the earliest creation
		// time.
		bin.setLastOutputTime(core.now());

		core.logInfo(this, "add telegram feeder carton " + bin + " to queue");

		todo.add(bin);
		startCreateBinTimeout();
	}

	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);
		startCreateBinTimeout();
	}

	/**
	 * Each call adds one more event when bins are waiting and the creator is not paused. The event
	 * time is the head bin's stamp, raised to now if it is earlier: stamp 100 and now 250 give
	 * 250.
	 */
	public void startCreateBinTimeout() {
		if (!todo.isEmpty() && !interrupted) {
			FromTelegramCreateEvent event = new FromTelegramCreateEvent();
			event.setCreator(this);
			event.setTime(todo.get(0).getLastOutputTime());
			if (event.getTime() < core.now()) {
				event.setTime(core.now());
			}
			core.addEvent(event);
		}
	}

	@Override
	public void onFromTelegramCreate() {
		// Rechecks the conditions because they may have changed since scheduling; an event
		// arriving while a bin is still on the conveyor or the queue is empty does nothing.
		if (!todo.isEmpty() && !interrupted && getFirstItem() == null) {
			Bin bin = todo.remove(0);
			// A null input entity marks the bin as created here rather than passed on from a
			// neighbour.
			onInput(null, bin);
			startCreateBinTimeout();
		}
	}

	@Override
	public void switchInterrupt() {
		interrupted = !interrupted;
		// On resume this schedules the waiting head bin; on pause the call does nothing.
		startCreateBinTimeout();
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		// No upstream entity can hand items to the creator; bins only arrive from telegrams or as
		// external input.
		return false;
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		return !hasItem() && !inTransfer() && item instanceof Bin;
	}

	@Override
	public boolean readyForExternalOutput(Item item) {
		return hasItem(item) && !inTransfer();
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame frame) {
		return new BinFromTelegramCreatorRuntimeDialog(frame);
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
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
        // Several outputs give one medium-severity warning, and each output that is not an
        // IItemBuffer adds its own message.
        if(getOutputs().size() > 1) {
            results.add(new ValidationMessage(this, "ports", "more than one output port found", ValidationMessage.Severity.MEDIUM));
        }
        for(Entity output : getOutputs()) {
            if(!(output instanceof IItemBuffer)) {
                results.add(new ValidationMessage(this, "ports", "output entity " + output.getId() + " is not an item buffer"));
            }
        }
	}

	@Override
	public String getToolTip() {
		return super.getToolTip() + "<br>todo="
				+ (todo == null ? 0 : todo.size());
	}

	@Override
	public String getAliasId() {
		// For example, binSystem 3 and functionPointNumber 12 give "3/12/0".
		return binSystem + "/" + functionPointNumber + "/0";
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

	public List<Bin> getTodo() {
		return todo;
	}

	public void setTodo(List<Bin> todo) {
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

	public int getBinSystem() {
		return binSystem;
	}

	public void setBinSystem(int binSystem) {
		this.binSystem = binSystem;
	}
}
