/*
 * Decides at random whether a conveyor scan fails. onReset reseeds a fixed-seed Random and zeroes
 * the failure count. onStarted registers this robot with every AbstractConveyor whose alias passes
 * matchesFilter. isRandomScannerError draws one number per call against failRatePermill and counts
 * each failure, and onDraw shows that count. The interrupted flag turns failures off without any
 * scheduling.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.ErrorRobotScannerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.StringListProperty;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.RoutingUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.List;
import java.util.Random;

import javax.swing.JFrame;

public class ErrorRobotScanner extends Entity implements ICreator {
	private static final long serialVersionUID = 1L;
	
	@PropertyTooltip("if true the robot is interrupted by default when the simulation starts")
	protected boolean autoInterrupt = false;
	
	/**
	 * Compared against nextInt(1000); the editor property limits it to 0 through 1000.
	 */
	@PropertyTooltip("scanner fail rate (permill), i.e. average failures per 1000 scans")
	protected int failRatePermill;
	
	@PropertyTooltip("list of filters on conveyor alias.<br> - empty list means all conveyors<br> - otherwise only conveyors which match one of the filters")
	protected List<String> conveyorFilters;
	
	protected transient Random random;
	
	@RuntimeState
	protected transient boolean interrupted;
	
	/**
	 * Failures reported by isRandomScannerError since the last reset.
	 */
	@RuntimeState
	protected transient long errors;

	@Override
	public String getCategory() {
		return "Robot";
	}
	
	@Override
	public void onReset() {
		super.onReset();
		// Seed 10 makes the failure sequence repeat after every reset for the same order of calls.
		random = new Random();
		random.setSeed(10);
		interrupted = autoInterrupt;
		errors = 0;
	}
	
	@Override
	public void onStarted() {
		super.onStarted();
		// Conveyors are linked at start using the filters as they stand at that moment.
		for (Entity e : core.getEntities()) {
			if (e instanceof AbstractConveyor) {
				AbstractConveyor conveyor = (AbstractConveyor) e;
				if (matchesFilter(conveyor)) {
					conveyor.setErrorRobotScanner(this);	
				}
			}
		}
	}
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setBooleanProperty("autoInterrupt", autoInterrupt, "Error Handling");
		setIntegerProperty("failRatePermill", failRatePermill, 0, 1000, "Error Handling");
		setListProperty("conveyorFilters", conveyorFilters, "Error Handling", new StringListProperty());
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		autoInterrupt = getBooleanProperty("autoInterrupt");
		failRatePermill = getIntegerProperty("failRatePermill");
		conveyorFilters = getListProperty("conveyorFilters", String.class);
	}
	
	@Override
	public String getToolTip() {
		String toolTip = super.getToolTip();
		toolTip += "<br>autoInterrupt=" + autoInterrupt;
		return toolTip;
	}
	
	public boolean isRandomScannerError(Entity conveyor) {
		// When interrupted, the method returns false without drawing, so the random sequence does
		// not advance. Otherwise nextInt(1000) yields 0 to 999, and values below failRatePermill
		// fail. With 5, draws 0 to 4 fail, which is 5 in 1000. A rate of 0 never fails and 1000
		// always fails.
		if (!isInterrupted() && random.nextInt(1000) < failRatePermill) {
			logInfo("random scanner error at " + conveyor);
			errors++;
			return true;
		}
		return false;
	}
	
	public boolean matchesFilter(Entity conveyor) {
		// A null or empty filter list matches every conveyor. Otherwise the result is true as soon
		// as one filter matches the alias id through RoutingUtils.matches.
		if (conveyorFilters == null || conveyorFilters.isEmpty()) {
			return true;
		} else {
			for (String filter : conveyorFilters) {				
				if (RoutingUtils.matches(filter, conveyor.getAliasId())) {					
					return true;
				}
			} 
		}
		return false;
	}
	
	@Override
	public void switchInterrupt() {
		// Only toggles the flag; isRandomScannerError reads it on each call, so nothing needs
		// rescheduling.
		interrupted = !interrupted;
	}
	
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		super.onDraw(g, viewport);
		if (viewport.showDetails(core)) {
			int x = viewport.transformXToViewport(getInterpolatedPosx());
			int y = viewport.transformYToViewport(getInterpolatedPosy());
			
			String s = "errors: " + errors;
			g.setColor(getForegroundColor());
			FontMetrics metrics = g.getFontMetrics();
			// Centres the text: x moves left by half the text width, and y becomes y - height/2 +
			// ascent because drawString takes the baseline. With height 16 and ascent 12, y moves
			// down by 4.
			x -= metrics.stringWidth(s) / 2;
			y -= metrics.getHeight() / 2 - metrics.getAscent();
			g.drawString(s, x, y);			
		}
	}
	
	@Override
	public Color getBackgroundColor() {
		if (interrupted) {
			return core.entityInterruptColor;
		}
		return core.entityIdleColor;
	}
	
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new ErrorRobotScannerRuntimeDialog(parent);
	}

	public Random getRandom() {
		return random;
	}
	
	public void setRandom(Random random) {
		this.random = random;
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
	
	public List<String> getConveyorFilters() {
		return conveyorFilters;
	}

	public void setConveyorFilters(List<String> conveyorFilters) {
		this.conveyorFilters = conveyorFilters;
	}
}
