package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.dialogs.OverheadErrorRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.ICreator;
import com.dalmelix.simulation.entities.translog.errorgeneration.ErrorGenerator;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Random;

import javax.swing.JFrame;

/**
 * Implements an error robot for overhead carriers. <br>
 * Subclasses must derive from this class if they shall be used as a robot.
 * It provides default implementations for the robot specific methods of
 * {@code Entity}.
 *
 * @param <T> The error generator type the robot operates on.
 */
public abstract class AbstractOverheadErrorRobot<T extends ErrorGenerator> extends Entity implements ICreator {

	private static final long serialVersionUID = 1L;

	private final Class<T> clazz;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("If true the robot is interrupted by default when the simulation starts")
	protected boolean autoInterrupt = true;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("Seed used for the random generator")
	protected int seed;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("If true the seed value is used. Otherwise a random seed will be generated")
	protected boolean useSeed;

	/* Runtime attributes */
	protected transient Random random;

	@RuntimeState
	protected transient boolean interrupted;

	@RuntimeState
	protected transient long errors;

	@RuntimeState
	protected transient int activeSeed;

	/**
	 * Constructor.
	 *
	 * @param clazz
	 *            The class which must be implemented by the instances where the
	 *            robot shall operate.
	 */
	public AbstractOverheadErrorRobot(Class<T> clazz) {
		this.clazz = clazz;
	}

	@Override
	public String getCategory() {
		return "Overhead/Robot";
	}

	@Override
	public void onReset() {
		super.onReset();
		// Seeding from the logged activeSeed, even when it was drawn at random, lets a run be
		// repeated: copy activeSeed into seed and set useSeed.
		random = new Random();
		if (useSeed) {
			activeSeed = seed;
		} else {
			activeSeed = random.nextInt();
		}
		random.setSeed(activeSeed);
		logInfo(getId() + ": activeSeed=" + activeSeed);

		// Every reset returns the robot to autoInterrupt; with the default true, no errors are
		// generated until the robot is switched on.
		interrupted = autoInterrupt;
		// The error count covers the current run only.
		errors = 0;
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setBooleanProperty("autoInterrupt", autoInterrupt, "Error Handling");
		setIntegerProperty("seed", seed, "Error Handling");
		setBooleanProperty("useSeed", useSeed, "Error Handling");
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		autoInterrupt = getBooleanProperty("autoInterrupt");
		seed = getIntegerProperty("seed");
		useSeed = getBooleanProperty("useSeed");
	}

	@Override
	public String getToolTip() {
		String toolTip = super.getToolTip();
		toolTip += "<br>autoInterrupt=" + autoInterrupt;
		return toolTip;
	}

	/**
	 * Returns the information if an error must be generated. Entities which
	 * implement {@code ErrorGenerator} can request this status by this method.
	 *
	 * @param entity
	 *            The entity which requests.
	 * @param carrier
	 *            The carrier which may get an error.
	 * @return True If carrier changes to error state.
	 */
	public boolean needToGenerateError(T entity, OverheadCarrier carrier) {
		// An interrupted robot draws no random number, so interrupting it shifts the random
		// sequence seen by later rolls.
		if (!isInterrupted()) {
			return rollErrorResult(entity, carrier);
		}
		return false;
	}

	/**
	 * Returns true with the calculated error probability.
	 *
	 * @return True If carrier changes to error state.
	 */
	private boolean rollErrorResult(T entity, OverheadCarrier carrier) {
		// nextDouble() lies in [0, 1), so probability 0 never fails and 1 always fails; for
		// example, 0.25 fails about one pass in four.
		boolean isError = random.nextDouble() < getProbability(entity);
		if (isError) {
			log(entity, carrier);
			errors++;
		}
		return isError;
	}

	/**
	 * Writes an INFO message to the log.
	 */
	private void log(T entity, OverheadCarrier carrier) {
		StringBuilder builder = new StringBuilder();
		builder.append(getErrorTypeDescription());
		builder.append(" generated at ");
		builder.append(entity.getId());
		builder.append(" for carrier ");
		builder.append(carrier.getCarrierId());
		builder.append(". ");
		builder.append("activeSeed value is ");
		builder.append(activeSeed);
		builder.append(".");

		logInfo(builder.toString());
	}

	/**
	 * Registers this robot at all entities of the operated class.
	 */
	private void registerRobot() {
		// isInstance also matches subclasses of clazz. Entities hold their robot only in transient
		// fields, so registration is repeated on start and on restore.
		for (Entity e : core.getEntities()) {
			if (clazz.isInstance(e)) {
				register(clazz.cast(e));
			}
		}
	}

	/**
	 * Called on registering of the listeners. Should implement
	 * {@code Entity#addXXXListener()} methods of the listeners or register the
	 * current robot instance at other objects which hold the listeners.
	 */
	protected abstract void register(T entity);

	@Override
	public final void onStarted() {
		super.onStarted();
		registerRobot();
	}

	@Override
	public void onRestoreState(RuntimeStateMap<Entity> state) {
		super.onRestoreState(state);
		registerRobot();
	}

	/**
	 * Returns the probability for error generation for the entity.
	 *
	 * @return Error probability.
	 */
	protected abstract double getProbability(T entity);

	/**
	 * Returns the error description for logging.
	 *
	 * @return Error description.
	 */
	protected abstract String getErrorTypeDescription();

	@Override
	public void switchInterrupt() {
		interrupted = !interrupted;
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new OverheadErrorRuntimeDialog(parent, this);
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		super.onDraw(g, viewport);

		if (viewport.showDetails(core)) {
			// Draw errors
			int x = viewport.transformXToViewport(getInterpolatedPosx());
			int y = viewport.transformYToViewport(getInterpolatedPosy());
			String s = "errors: " + errors;
			g.setColor(getForegroundColor());
			FontMetrics metrics = g.getFontMetrics();
			// Centres the label on the robot's position: shift left by half the width, up by half
			// the height, then down by the ascent to reach the baseline.
			x -= metrics.stringWidth(s) / 2;
			y -= metrics.getHeight() / 2;
			y += metrics.getAscent();
			g.drawString(s, x, y);
		}
	}

	@Override
	public Color getBackgroundColor() {
		if (interrupted) {
			// Interrupted robots are drawn in the interrupt colour so that a disabled error source
			// is visible.
			return core.entityInterruptColor;
		}
		return core.entityIdleColor;
	}

	@Override
	public boolean isInterrupted() {
		return interrupted;
	}

	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}

	public boolean isAutoInterrupt() {
		return autoInterrupt;
	}

	public void setAutoInterrupt(boolean autoInterrupt) {
		this.autoInterrupt = autoInterrupt;
	}

	/**
	 * Returns the seed value used by this robot for random decision.
	 *
	 * @return Seed value.
	 */
	public int getActiveSeed() {
		return activeSeed;
	}

}
