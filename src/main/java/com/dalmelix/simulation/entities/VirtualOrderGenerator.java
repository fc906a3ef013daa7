/*
 * Gives each item that enters this one-cell conveyor a source, a destination and a sequence
 * number, all stored on the item through VirtualUtils. The source and destination strategies are
 * chosen by weighted ratio. onReset turns each list's ratios into cumulative thresholds.
 * generateSource and generateDestination each draw a uniform number and take the first strategy
 * whose threshold is above it. generateSequence then reads back the source and destination just
 * written, finds the first matching sequence strategy and takes its next number, and can also
 * colour the item. onInput relies on onReset having run first, because the thresholds and the
 * sequence strategies' windows and caches are built there.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.VirtualOrderGeneratorRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.utils.MathUtils;
import com.dalmelix.simulation.utils.StatisticUtils;
import com.dalmelix.simulation.utils.VirtualUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

public class VirtualOrderGenerator extends AbstractConveyor implements IVirtualLocation {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Weighted source candidates. Each ratio becomes a cumulative threshold in onReset.
	 */
	protected List<VirtualOrderSourceStrategy> sourceStrategies;
	/**
	 * Weighted destination candidates, handled the same way as sourceStrategies.
	 */
	protected List<VirtualOrderDestinationStrategy>	destinationStrategies;
	/**
	 * Tried in list order, and the first one whose regexes match the item's source and destination
	 * supplies the sequence number.
	 */
	protected List<VirtualOrderSequenceStrategy> sequenceStrategies;
	/**
	 * When true, generateSequence sets the item's background colour from its sequence number and
	 * sequenceColorSpectrum.
	 */
	protected boolean sequenceColoring;
	protected int sequenceColorSpectrum;
	
	/**
	 * Starts with one catch-all entry per list. The sequence entry ".*" / ".*" matches any
	 * non-null names, and it has pattern "1" and variance 1.
	 */
	public VirtualOrderGenerator() {
		sizex = 1;
		sizey = 1;
		sizez = 1;
		transferSpeed = 0.5;
		sourceStrategies = new ArrayList<VirtualOrderSourceStrategy>();
		sourceStrategies.add(new VirtualOrderSourceStrategy("Source", 1, 1, 1, 1, 10, 10, 10));
		destinationStrategies = new ArrayList<VirtualOrderDestinationStrategy>();
		destinationStrategies.add(new VirtualOrderDestinationStrategy("Destination", 1, 1, 1, 1, 10, 10, 10));
		sequenceStrategies = new ArrayList<VirtualOrderSequenceStrategy>();
		sequenceStrategies.add(new VirtualOrderSequenceStrategy(".*", ".*", "1", 1));
		sequenceColoring = true;
		sequenceColorSpectrum = 32;
	}
	
	/**
	 * Fills gaps left by loaded data. A zero transferSpeed becomes 0.3, which is not the
	 * constructor's 0.5, and each null strategy list gets the same single default entry the
	 * constructor creates.
	 */
	@Override
	public void onLoad() {
		super.onLoad();
		if (transferSpeed == 0) {
			transferSpeed = 0.3d;
		}
		if (sourceStrategies == null) {
			sourceStrategies = new ArrayList<VirtualOrderSourceStrategy>();
			sourceStrategies.add(new VirtualOrderSourceStrategy("Source", 1, 1, 1, 1, 10, 10, 10));
		}
		if (destinationStrategies == null) {
			destinationStrategies = new ArrayList<VirtualOrderDestinationStrategy>();
			destinationStrategies.add(new VirtualOrderDestinationStrategy("Destination", 1, 1, 1, 1, 10, 10, 10));
		}
		if (sequenceStrategies == null) {
			sequenceStrategies = new ArrayList<VirtualOrderSequenceStrategy>();
			sequenceStrategies.add(new VirtualOrderSequenceStrategy(".*", ".*", "1", 1));
		}
	}
	
	/**
	 * The clone is given the same three list objects as this generator. Edits to the lists, and
	 * strategy state such as thresholds and sequence windows, are shared by both. On failure the
	 * error is logged and null is returned.
	 */
	public Object clone() {
		try {
			VirtualOrderGenerator entity = (VirtualOrderGenerator) super.clone();
			entity.setSourceStrategies(sourceStrategies);
			entity.setDestinationStrategies(destinationStrategies);
			entity.setSequenceStrategies(sequenceStrategies);
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		return null;
	}

	public String getCategory() {
		return "Virtual";
	}

	/**
	 * Publishes the fields as editor properties in the "Order Generator" group.
	 * onPropertiesChanged reads them back under the same keys.
	 */
	@SuppressWarnings("unchecked")
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setListProperty("sourceStrategies", sourceStrategies, "Order Generator", createPojoListProperty(VirtualOrderSourceStrategy.class));
		setListProperty("destinationStrategies", destinationStrategies, "Order Generator", createPojoListProperty(VirtualOrderDestinationStrategy.class));
		setListProperty("sequenceStrategies", sequenceStrategies, "Order Generator", createPojoListProperty(VirtualOrderSequenceStrategy.class));
		setBooleanProperty("sequenceColoring", sequenceColoring, "Order Generator");
		setIntegerProperty("sequenceColorSpectrum", sequenceColorSpectrum, 1, "Order Generator");
	}
	
	/**
	 * Pulls the edited values back into the fields before the superclass handles its own
	 * properties.
	 */
	public void onPropertiesChanged() {
		sourceStrategies = getListProperty("sourceStrategies", VirtualOrderSourceStrategy.class);
		destinationStrategies = getListProperty("destinationStrategies", VirtualOrderDestinationStrategy.class);
		sequenceStrategies = getListProperty("sequenceStrategies", VirtualOrderSequenceStrategy.class);
		sequenceColoring = getBooleanProperty("sequenceColoring");
		sequenceColorSpectrum = getIntegerProperty("sequenceColorSpectrum");
		super.onPropertiesChanged();
	}
	
	/**
	 * Example: source ratios 2, 0, 3 give a total of 5, so the thresholds are 0.4, 0.0 and 1.0. A
	 * draw of 0.55 passes 0.4 and 0.0 and selects the third entry. A ratio of zero or less gets
	 * threshold 0 and can never be chosen, since a draw is never below 0. If every ratio is zero
	 * or less, no source is assigned at all.
	 */
	public void onReset() {
		super.onReset();
		for (VirtualOrderSequenceStrategy strategy : sequenceStrategies) {
			strategy.reset();
		}
		// compute thresholds for sources and destinations
		int totalRatio = 0;
		double threshold = 0.0;
		for (VirtualOrderSourceStrategy strategy : sourceStrategies) {
			if (strategy.getRatio() > 0) {
				totalRatio += strategy.getRatio();
			}
		}
		for (VirtualOrderSourceStrategy strategy : sourceStrategies) {
			if (totalRatio > 0 && strategy.getRatio() > 0) {
				threshold += strategy.getRatio() / (double)totalRatio;
				strategy.setThreshold(threshold);
			} else {
				strategy.setThreshold(0.0);
			}
		}
		// Clears the accumulators so the destination thresholds start again from zero.
		totalRatio = 0;
		threshold = 0.0;
		for (VirtualOrderDestinationStrategy strategy : destinationStrategies) {
			if (strategy.getRatio() > 0) {
				totalRatio += strategy.getRatio();
			}
		}
		for (VirtualOrderDestinationStrategy strategy : destinationStrategies) {
			if (totalRatio > 0 && strategy.getRatio() > 0) {
				threshold += strategy.getRatio() / (double)totalRatio;
				strategy.setThreshold(threshold);
			} else {
				strategy.setThreshold(0.0);
			}
		}
	}
	
	/**
	 * The order matters: generateSequence reads the source and destination set by the two calls
	 * before it.
	 */
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		generateSource(item);
		generateDestination(item);
		generateSequence(item);
	}
	
	/**
	 * n lies in [0, 1). It is compared against the ascending cumulative thresholds, so each
	 * strategy's chance is its share of the total positive ratio.
	 */
	public void generateSource(Item item) {
		double n = Math.random();
		for (VirtualOrderSourceStrategy strategy : sourceStrategies) {
			if (n < strategy.getThreshold()) {
				String source = strategy.getSource();
				VirtualUtils.setSource(item, source);
				core.logInfo(this, "source " + source + " for item " + item + " generated");
				// An axis whose max is below its min gives -1, and that coordinate is then left
				// unset on the item. Otherwise the value comes from StatisticUtils.nextDiscrete
				// over min and max.
				int x = strategy.getMaxx() >= strategy.getMinx() ? StatisticUtils.nextDiscrete(strategy.getMinx(), strategy.getMaxx()) : -1; 
				int y = strategy.getMaxy() >= strategy.getMiny() ? StatisticUtils.nextDiscrete(strategy.getMiny(), strategy.getMaxy()) : -1;
				int z = strategy.getMaxz() >= strategy.getMinz() ? StatisticUtils.nextDiscrete(strategy.getMinz(), strategy.getMaxz()) : -1;
				if (x != -1) {
					VirtualUtils.setSourcex(item, x);		
					core.logInfo(this, "source x=" + x + " for item " + item + " generated");
				}
				if (y != -1) {
					VirtualUtils.setSourcey(item, y);
					core.logInfo(this, "source y=" + y + " for item " + item + " generated");
				}
				if (z != -1) {
					VirtualUtils.setSourcez(item, z);
					core.logInfo(this, "source z=" + z + " for item " + item + " generated");
				}
				// Only the first strategy whose threshold exceeds n is applied.
				break;
			}
		}
	}
	
	/**
	 * Works like generateSource, with its own independent draw, and writes the destination name
	 * and coordinates instead.
	 */
	public void generateDestination(Item item) {
		double n = Math.random();
		for (VirtualOrderDestinationStrategy strategy : destinationStrategies) {
			if (n < strategy.getThreshold()) {
				String destination = strategy.getDestination();
				VirtualUtils.setDestination(item, destination);
				core.logInfo(this, "destination " + destination + " for item " + item + " generated");
				int x = strategy.getMaxx() >= strategy.getMinx() ? StatisticUtils.nextDiscrete(strategy.getMinx(), strategy.getMaxx()) : -1; 
				int y = strategy.getMaxy() >= strategy.getMiny() ? StatisticUtils.nextDiscrete(strategy.getMiny(), strategy.getMaxy()) : -1;
				int z = strategy.getMaxz() >= strategy.getMinz() ? StatisticUtils.nextDiscrete(strategy.getMinz(), strategy.getMaxz()) : -1;
				if (x != -1) {
					VirtualUtils.setDestinationx(item, x);		
					core.logInfo(this, "destination x=" + x + " for item " + item + " generated");
				}
				if (y != -1) {
					VirtualUtils.setDestinationy(item, y);
					core.logInfo(this, "destination y=" + y + " for item " + item + " generated");
				}
				if (z != -1) {
					VirtualUtils.setDestinationz(item, z);
					core.logInfo(this, "destination z=" + z + " for item " + item + " generated");
				}
				break;
			}
		}
	}
	
	/**
	 * If the item has no source or destination name, match returns false for every strategy and
	 * the item gets no sequence number or colour.
	 */
	public void generateSequence(Item item) {
		String source = VirtualUtils.getSource(item);
		String destination = VirtualUtils.getDestination(item);
		for (VirtualOrderSequenceStrategy strategy : sequenceStrategies) {
			if (strategy.match(source, destination)) {
				int sequence = strategy.nextSequence();
				VirtualUtils.setSequence(item, sequence);
				if (sequenceColoring) {
					// The colour is derived by MathUtils.computeColor from the sequence number and
					// the configured spectrum.
					item.setBackGroundColor(MathUtils.computeColor(sequence, sequenceColorSpectrum));
				}
				core.logInfo(this, "sequence " + sequence + " for item " + item + " generated");
				break;
			}
		}
	}
	
	/**
	 * The entity has a single location, so every coordinate maps to its first item and to its own
	 * position.
	 */
	public Item getItemAtLocation(int x, int y, int z) {
		return getFirstItem();
	}

	public double getLocationPosx(int x, int y, int z) {
		return posx;
	}
	 
	public double getLocationPosy(int x, int y, int z) {
		return posy;
	}
	
	public double getLocationPosz(int x, int y, int z) {
		return posz;
	}
	
	/**
	 * The default location is 0, 0, 0.
	 */
	public int getDefaultLocationX() {
		return 0;
	}
	
	public int getDefaultLocationY() {
		return 0;
	}
	
	public int getDefaultLocationZ() {
		return 0;
	}
	
	/**
	 * Accepts an item only while empty and not transferring, so it holds one item at a time.
	 */
	public boolean readyForExternalInput(Item item) {
		return !hasItem() && !inTransfer();
	}
	
	/**
	 * Releases only the given item, and only when no transfer is in progress.
	 */
	public boolean readyForExternalOutput(Item item) {
		return hasItem(item) && !inTransfer();
	}
	
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new VirtualOrderGeneratorRuntimeDialog(parent);
	}
	
	/**
	 * Adds each sequence strategy's current window, keyed by its destination regex. Before onReset
	 * the windows are null and Arrays.toString prints "null".
	 */
	public String getToolTip() {
		StringBuilder builder = new StringBuilder();
		builder.append(super.getToolTip());
		for (VirtualOrderSequenceStrategy strategy : sequenceStrategies) {
			builder.append("<br>window[" + strategy.getDestination() + "]=" + Arrays.toString(strategy.getCurrentWindow()));
		}
		return builder.toString();
	}

	public List<VirtualOrderSourceStrategy> getSourceStrategies() {
		return sourceStrategies;
	}

	public void setSourceStrategies(List<VirtualOrderSourceStrategy> sourceStrategies) {
		this.sourceStrategies = sourceStrategies;
	}

	public List<VirtualOrderDestinationStrategy> getDestinationStrategies() {
		return destinationStrategies;
	}

	public void setDestinationStrategies(List<VirtualOrderDestinationStrategy> destinationStrategies) {
		this.destinationStrategies = destinationStrategies;
	}

	public List<VirtualOrderSequenceStrategy> getSequenceStrategies() {
		return sequenceStrategies;
	}

	public void setSequenceStrategies(List<VirtualOrderSequenceStrategy> sequenceStrategies) {
		this.sequenceStrategies = sequenceStrategies;
	}
	
	public boolean isSequenceColoring() {
		return sequenceColoring;
	}

	public void setSequenceColoring(boolean sequenceColoring) {
		this.sequenceColoring = sequenceColoring;
	}

	public int getSequenceColorSpectrum() {
		return sequenceColorSpectrum;
	}

	public void setSequenceColorSpectrum(int sequenceColorSpectrum) {
		this.sequenceColorSpectrum = sequenceColorSpectrum;
	}
	
}
