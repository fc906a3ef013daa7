/*
 * Creates items in bulks and releases them one at a time to connected outputs. Starting triggers
 * the entity once. On each trigger, when the creator holds no items and the bulk limit allows,
 * createItemBulk adds bulkSize items whose sequence numbers are drawn from a sliding window over a
 * dash-separated pattern, and then the first held item is offered to the outputs in order. The
 * transient itemCounter and bulkCounter carry the pattern position, id numbering and bulk limit
 * across triggers, and onReset zeroes them. Only items in motion are drawn or selectable, so the
 * waiting stock shows only as a count.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.utils.MathUtils;
import com.dalmelix.simulation.utils.StatisticUtils;
import com.dalmelix.simulation.utils.VirtualUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Arrays;

public class VirtualBulkCreator extends Entity {

	private static final long serialVersionUID = 1L;

	protected double transferSpeed;
	/**
	 * Empty for a plain Item, otherwise the fully qualified name of Pallet or Bin; any other value
	 * makes createItem log an error and return null.
	 */
	protected String itemClass;
	/**
	 * String.format pattern filled with the item counter, so "Item%d" yields "Item0", "Item1" and
	 * so on.
	 */
	protected String itemId;
	protected double itemSizex, itemSizey, itemSizez;
	protected double itemRotation;
	protected String itemSource;
	protected int itemSourcex, itemSourcey, itemSourcez;
	protected String itemDestination;
	protected int itemDestinationx, itemDestinationy, itemDestinationz;
	protected int bulkSize;
	/**
	 * Maximum number of bulks; 0 means no limit.
	 */
	protected int bulkCount;
	/**
	 * Dash-separated integers such as "1-2-3", each parsed with 0 passed as parseInteger's
	 * fallback.
	 */
	protected String sequencePattern;
	/**
	 * Width of the window of pending sequence values that createItemBulk chooses from.
	 */
	protected int sequenceVariance;
	protected boolean sequenceColoring;
	protected int sequenceColorSpectrum;
	/**
	 * Runtime counters that are not serialized: itemCounter counts created items across all bulks
	 * and bulkCounter counts bulks that completed without an exception.
	 */
	protected transient int itemCounter, bulkCounter;

	/**
	 * Defaults give a unit-sized creator making unlimited bulks of ten 0.5-sized plain items, with
	 * pattern "1" and a window of one.
	 */
	public VirtualBulkCreator() {
		super();
		sizex = 1.0;
		sizey = 1.0;
		sizez = 1.0;
		transferSpeed = 0.5;
		itemClass = "";
		itemId = "Item%d";
		itemSizex = 0.5;
		itemSizey = 0.5;
		itemSizez = 0.5;
		itemRotation = 0.0;
		itemSource = "";
		itemSourcex = 0;
		itemSourcey = 0;
		itemSourcez = 0;
		itemDestination = "";
		itemDestinationx = 0;
		itemDestinationy = 0;
		itemDestinationz = 0;
		bulkSize = 10;
		bulkCount = 0;
		sequencePattern = "1";
		sequenceVariance = 1;
		sequenceColoring = true;
		sequenceColorSpectrum = 32;
	}

	@Override
	public void onAttributesChanged() {
		// Publishes every field as an editor property in the "Bulk Creator" group;
		// onPropertiesChanged reads the same names back, so a field added here must be read there
		// as well.
		super.onAttributesChanged();
		setDoubleProperty("transferSpeed", transferSpeed, 0.01, "Bulk Creator");
		setStringProperty("itemClass", itemClass, "Bulk Creator");
		setStringProperty("itemId", itemId, "Bulk Creator");
		setDoubleProperty("itemSizex", itemSizex, 0.01, "Bulk Creator");
		setDoubleProperty("itemSizey", itemSizey, 0.01, "Bulk Creator");
		setDoubleProperty("itemSizez", itemSizez, 0.01, "Bulk Creator");
		setDoubleProperty("itemRotation", itemRotation, "Bulk Creator");
		setStringProperty("itemSource", itemSource, "Bulk Creator");
		setIntegerProperty("itemSourcex", itemSourcex, "Bulk Creator");
		setIntegerProperty("itemSourcey", itemSourcey, "Bulk Creator");
		setIntegerProperty("itemSourcez", itemSourcez, "Bulk Creator");
		setStringProperty("itemDestination", itemDestination, "Bulk Creator");
		setIntegerProperty("itemDestinationx", itemDestinationx, "Bulk Creator");
		setIntegerProperty("itemDestinationy", itemDestinationy, "Bulk Creator");
		setIntegerProperty("itemDestinationz", itemDestinationz, "Bulk Creator");
		setIntegerProperty("bulkSize", bulkSize, 1, 100, "Bulk Creator");
		setIntegerProperty("bulkCount", bulkCount, 0, "Bulk Creator");
		setStringProperty("sequencePattern", sequencePattern, "Bulk Creator");
		setIntegerProperty("sequenceVariance", sequenceVariance, 0, "Bulk Creator");
		setBooleanProperty("sequenceColoring", sequenceColoring, "Bulk Creator");
		setIntegerProperty("sequenceColorSpectrum", sequenceColorSpectrum, 1, "Bulk Creator");
	}

	@Override
	public void onPropertiesChanged() {
		// Copies the edited property values back into the fields before the superclass handles the
		// change.
		transferSpeed = getDoubleProperty("transferSpeed");
		itemClass = getStringProperty("itemClass");
		itemId = getStringProperty("itemId");
		itemSizex = getDoubleProperty("itemSizex");
		itemSizey = getDoubleProperty("itemSizey");
		itemSizez = getDoubleProperty("itemSizez");
		itemRotation = getDoubleProperty("itemRotation");
		itemSource = getStringProperty("itemSource");
		itemSourcex = getIntegerProperty("itemSourcex");
		itemSourcey = getIntegerProperty("itemSourcey");
		itemSourcez = getIntegerProperty("itemSourcez");
		itemDestination = getStringProperty("itemDestination");
		itemDestinationx = getIntegerProperty("itemDestinationx");
		itemDestinationy = getIntegerProperty("itemDestinationy");
		itemDestinationz = getIntegerProperty("itemDestinationz");
		bulkSize = getIntegerProperty("bulkSize");
		bulkCount = getIntegerProperty("bulkCount");
		sequencePattern = getStringProperty("sequencePattern");
		sequenceVariance = getIntegerProperty("sequenceVariance");
		sequenceColoring = getBooleanProperty("sequenceColoring");
		sequenceColorSpectrum = getIntegerProperty("sequenceColorSpectrum");
		super.onPropertiesChanged();
	}

	@Override
	public String getCategory() {
		return "Virtual";
	}

	@Override
	public void onReset() {
		super.onReset();
		// Zeroing itemCounter restarts both id numbering and the pattern position; zeroing
		// bulkCounter re-enables creation when bulkCount is set.
		itemCounter = 0;
		bulkCounter = 0;
	}

	@Override
	public void onStarted() {
		super.onStarted();
		// Triggers itself once so the first bulk is created without waiting for another entity.
		triggerEntity();
	}

	@Override
	public void onTrigger(Entity from) {
		// create next bulk
		if (isEmpty() && (bulkCount == 0 || bulkCounter < bulkCount)) {
			// Creation runs only when every item of the previous bulk has left and the limit
			// allows. bulkCounter rises only if createItemBulk completes without throwing, so a
			// failed bulk does not count toward bulkCount, while items added before the failure
			// stay held.
			try {
				createItemBulk();
				bulkCounter++;
			} catch (Exception t) {
				core.logError(this, "unable to create item bulk: " + t.toString(), t);
			}
		}
		// transfer item
		if (hasItem() && !inTransfer()) {
			// Only the first held item is offered; each output is asked in list order and must
			// pass both this creator's readiness check and its own input check.
			Item item = getFirstItem();
			for (Entity output : outputs) {
				if (readyForOutput(output, item) && output.readyForInput(this, item)) {
					long time = transferTime(output, item);
					moveItem(output, item, time);
				}
			}
		}
		super.onTrigger(from);
	}

	/**
	 * Each item's sequence number is chosen by StatisticUtils.nextIndex from a window of
	 * sequenceVariance pending values, and a slot is refilled only once every slot before it has
	 * been used. Example with nonzero values, bulkSize 3 and variance 2: the window starts [p0,
	 * p1] with currentPosition 1. If p1 is chosen first it becomes [p0, 0] and nothing refills.
	 * Choosing p0 next leaves [0, 0] with offset 2, so slot 0 gets p2, currentPosition becomes 2,
	 * and slot 1 gets 0 because the bulk has no fourth position.
	 */
	public void createItemBulk() {
		// parse sequence pattern
		String[] splitted = sequencePattern.split("-");
		// Index within the bulk of the last value loaded into the window; refills stop once it
		// reaches bulkSize - 1.
		int currentPosition = sequenceVariance - 1;
		int[] currentWindow = new int[sequenceVariance];
		int[] sequence = new int[splitted.length];
		for (int i = 0; i < sequence.length; i++) {
			sequence[i] = IntegerProperty.parseInteger(splitted[i], 0);
		}
		// initialize window
		for (int i = 0; i < currentWindow.length; i++) {
			// Slot i holds the value MathUtils.sequence returns for global item index itemCounter
			// + i, so a new bulk continues the pattern where the previous one ended.
			currentWindow[i] = MathUtils.sequence(sequence, itemCounter + i);
		}
		// create bulk
		core.logInfo(this, "creating next bulk with " + bulkSize + " items using sequence pattern " + sequencePattern + " and sequence variance " + sequenceVariance + ", initial window is " + Arrays.toString(currentWindow));
		for (int n = 0; n < bulkSize; n++) {
			// next sequence
			int index = StatisticUtils.nextIndex(currentWindow, 1, Integer.MAX_VALUE);
			int result = 0;
			// An index of -1 leaves the item with sequence 0; otherwise the chosen value is taken
			// and its slot set to 0, which marks it as used.
			if (index != -1) {
				result = currentWindow[index];
				currentWindow[index] = 0;
			}
			// compute offset
			int offset = 0;
			// Counts leading used slots; only these are dropped, so a used slot behind an unused
			// one stays 0 until the slots before it are used.
			for (int i = 0; i < currentWindow.length; i++) {
				if (currentWindow[i] > 0) {
					break;
				}
				offset++;
			}
			// update window
			if (offset > 0 && currentPosition < bulkSize - 1) {
				// Shifts the remaining slots left by offset, then fills the freed tail with values
				// for the next positions of this bulk, or 0 once the bulk has no positions left.
				for (int i = 0; i < currentWindow.length - offset; i++) {
					currentWindow[i] = currentWindow[i + offset];
				}
				for (int i = currentWindow.length - offset; i < currentWindow.length; i++) {
					if (currentPosition < bulkSize - 1) {
						currentPosition++;
						// itemCounter - n is the counter at the start of this bulk, provided every
						// earlier item in it was created, so adding currentPosition gives the
						// global index of that position.
						currentWindow[i] = MathUtils.sequence(sequence, itemCounter - n + currentPosition);
					} else {
						currentWindow[i] = 0;
					}
				}
			}
			// create the item
			Item item = createItem(result);
			// A null item leaves itemCounter unchanged but the loop still advances, so the bulk
			// then holds fewer than bulkSize items.
			if (item != null) {
				core.logInfo(this, "add item " + item + " with sequence " + result + " (window index " + index + "), new window is " + Arrays.toString(currentWindow));
				itemCounter++;
			}
		}
	}

	/**
	 * Builds one item with the configured class, id, size, rotation, source, destination and
	 * sequence, and adds it to this creator's items; it returns null only for an unsupported
	 * itemClass.
	 */
	public Item createItem(int sequence) {
		// create item
		Item item = null;
		// Pallet and Bin are constructed without the core and receive it afterwards, while a plain
		// Item gets it through its constructor.
		if (itemClass.isEmpty()) {
			item = new Item(core);
		} else {
			if (Pallet.class.getName().equals(itemClass)) {
				item = new Pallet();
			} else if (Bin.class.getName().equals(itemClass)) {
				item = new Bin();
			} else {
				logError("unable to create item of class " + itemClass);
				return null;
			}
			item.setCore(core);
		}
		// setup
		item.setId(formatId(itemId, itemCounter));
		// The id uses itemCounter before createItemBulk increments it, so the very first item is
		// formatted with 0.
		item.setSizex(itemSizex);
		item.setSizey(itemSizey);
		item.setSizez(itemSizez);
		item.setRotation(itemRotation);
		VirtualUtils.setSource(item, itemSource, itemSourcex, itemSourcey, itemSourcez);
		VirtualUtils.setDestination(item, itemDestination, itemDestinationx, itemDestinationy, itemDestinationz);
		VirtualUtils.setSequence(item, sequence);
		addItem(null, item);
		// set item color depending on sequence
		if (sequenceColoring) {
			// Color is applied after addItem and only when sequenceColoring is on; otherwise the
			// item keeps its default background.
			Color c = MathUtils.computeColor(sequence, sequenceColorSpectrum);
			item.setBackGroundColor(c);
		}
		return item;
	}

	/**
	 * Time is distance times 1000 divided by transferSpeed, never below the output's minimum input
	 * transfer time; for example, distance 2.0 at speed 0.5 gives 4000 unless the output demands
	 * more.
	 */
	public long transferTime(Entity output, Item item) {
		long time = (long) ((distanceTo(item, output) * 1000.0d) / transferSpeed);
		return Math.max(time, output.getMinimumInputTransferTime());
	}

	@Override
	public boolean readyForOutput(Entity output, Item item) {
		// The item must still be held here and not moving, no transfer may be running, and the
		// creator must not be in error.
		if (hasItem(item) && !isError() && !item.isMoving() && !inTransfer()) {
			return true;
		}
		return false;
	}

	/**
	 * A format the single int cannot fill, such as "%s-%s", throws inside String.format, is
	 * logged, and yields "FormatError".
	 */
	public String formatId(String format, int i) {
		try {
			return String.format(format, i);
		} catch (Exception e) {
			core.logError(this, "unable to format id: " + e.toString());
		}
		return "FormatError";
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		// Fills the footprint unless transparent, then outlines it; with details on, the held item
		// count is centred on the position and the id is drawn near the first corner.
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		if (viewport.showDetails(core)) {
			int x = viewport.transformXToViewport(getInterpolatedPosx());
			int y = viewport.transformYToViewport(getInterpolatedPosy());
			String s = "[" + items.size() + "]";
			g.setColor(getForegroundColor());
			FontMetrics metrics = g.getFontMetrics();
			x -= metrics.stringWidth(s) / 2;
			// Moves the baseline so the text is vertically centred on y instead of sitting above
			// it.
			y = y - metrics.getHeight() / 2 + metrics.getAscent();
			g.drawString(s, x, y);
			g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
		}
	}

	@Override
	public void onItemsDraw(Graphics g, Viewport viewport, boolean randomColors, double minx, double miny, double maxx, double maxy) {
		// draw moving items only
		for (Item item : items) {
			// Held items that are not moving stay hidden inside the creator; only moving items
			// within the visible bounds are drawn.
			if (item.isMoving() && item.visible(minx, miny, maxx, maxy)) {
				item.onDraw(g, viewport, randomColors);
			}
		}
	}

	@Override
	public Item selectItem(double x, double y) {
		// only moving items can be selected
		for (int i = items.size() - 1; i >= 0; i--) {
			// Searches from the end because onItemsDraw draws in list order, so an item drawn on
			// top of another is found first.
			Item item = getItems().get(i);
			if (item.isMoving() && item.contains(x, y)) {
				return item;
			}
		}
		return null;
	}

	public double getTransferSpeed() {
		return transferSpeed;
	}

	public void setTransferSpeed(double transferSpeed) {
		this.transferSpeed = transferSpeed;
	}

	public String getItemClass() {
		return itemClass;
	}

	public void setItemClass(String itemClass) {
		this.itemClass = itemClass;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public double getItemSizex() {
		return itemSizex;
	}

	public void setItemSizex(double itemSizex) {
		this.itemSizex = itemSizex;
	}

	public double getItemSizey() {
		return itemSizey;
	}

	public void setItemSizey(double itemSizey) {
		this.itemSizey = itemSizey;
	}

	public double getItemSizez() {
		return itemSizez;
	}

	public void setItemSizez(double itemSizez) {
		this.itemSizez = itemSizez;
	}

	public double getItemRotation() {
		return itemRotation;
	}

	public void setItemRotation(double itemRotation) {
		this.itemRotation = itemRotation;
	}

	public String getItemSource() {
		return itemSource;
	}

	public void setItemSource(String itemSource) {
		this.itemSource = itemSource;
	}

	public int getItemSourcex() {
		return itemSourcex;
	}

	public void setItemSourcex(int itemSourcex) {
		this.itemSourcex = itemSourcex;
	}

	public int getItemSourcey() {
		return itemSourcey;
	}

	public void setItemSourcey(int itemSourcey) {
		this.itemSourcey = itemSourcey;
	}

	public int getItemSourcez() {
		return itemSourcez;
	}

	public void setItemSourcez(int itemSourcez) {
		this.itemSourcez = itemSourcez;
	}

	public String getItemDestination() {
		return itemDestination;
	}

	public void setItemDestination(String itemDestination) {
		this.itemDestination = itemDestination;
	}

	public int getItemDestinationx() {
		return itemDestinationx;
	}

	public void setItemDestinationx(int itemDestinationx) {
		this.itemDestinationx = itemDestinationx;
	}

	public int getItemDestinationy() {
		return itemDestinationy;
	}

	public void setItemDestinationy(int itemDestinationy) {
		this.itemDestinationy = itemDestinationy;
	}

	public int getItemDestinationz() {
		return itemDestinationz;
	}

	public void setItemDestinationz(int itemDestinationz) {
		this.itemDestinationz = itemDestinationz;
	}

	public int getBulkSize() {
		return bulkSize;
	}

	public void setBulkSize(int bulkSize) {
		this.bulkSize = bulkSize;
	}

	public int getBulkCount() {
		return bulkCount;
	}

	public void setBulkCount(int bulkCount) {
		this.bulkCount = bulkCount;
	}

	public int getBulkCounter() {
		return bulkCounter;
	}

	/**
	 * Setting bulkCounter below bulkCount lets onTrigger create further bulks; onReset zeroes it
	 * again.
	 */
	public void setBulkCounter(int bulkCounter) {
		this.bulkCounter = bulkCounter;
	}

	public String getSequencePattern() {
		return sequencePattern;
	}

	public void setSequencePattern(String sequencePattern) {
		this.sequencePattern = sequencePattern;
	}

	public int getSequenceVariance() {
		return sequenceVariance;
	}

	public void setSequenceVariance(int sequenceVariance) {
		this.sequenceVariance = sequenceVariance;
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

	public int getItemCounter() {
		return itemCounter;
	}

	/**
	 * Changing itemCounter moves both the pattern position and the number in the ids of the next
	 * bulk.
	 */
	public void setItemCounter(int itemCounter) {
		this.itemCounter = itemCounter;
	}
}
