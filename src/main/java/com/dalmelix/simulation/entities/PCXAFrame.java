/*
 * A conveyor configured with a module count, channels per module, two target-box check switches
 * and an orientation, which turns pile orders into PileItems fed into its own input.
 * handlePileOrder stores each order under its box and creates one item per pile, holding the
 * pile's summed dispenser quantities and a running sequence number. Five runtime flags feed
 * getFlags, and errMap holds per-key channel ranges with error messages; both maps are rebuilt on
 * reset. Rotation swaps width and height and toggles orientation, which onDraw uses to place edge
 * lines and module separators.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.dialogs.PCXAFrameRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.PileItem;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematAdditional;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematDisperr;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematFlags;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematProduct;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematReaderr;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematUnknown;

import java.awt.Graphics;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class PCXAFrame extends PCXBinConveyor {

	private static final long serialVersionUID = 1L;

	private int numberOfModules;
	private int channelsPerModule;
	private boolean doTargetBoxCheck;
	private boolean doTargetBoxTypeCheck;
	/**
	 * Either "x" or "y", as offered by the property editor; rotation and drawing compare against
	 * these two values.
	 */
	protected String orientation;
	/**
	 * Exposed as the "virtualStationName" property.
	 */
	protected String stationNameVirtual;

	@RuntimeState
	private transient boolean readerr;
	@RuntimeState
	private transient boolean product;
	@RuntimeState
	private transient boolean additional;
	@RuntimeState
	private transient boolean disperr;
	@RuntimeState
	private transient boolean unknown;

	/**
	 * Channel ranges with their error messages, keyed by the index given to insertRange.
	 */
	@RuntimeState(keyAs = Integer.class)
	private transient Map<Integer, PCXAFrameRangeErr> errMap;

	/**
	 * Pile orders keyed by box, so a new order for the same box replaces the old one.
	 */
	@RuntimeState
	private transient Map<String, PCXAFramePileOrder> pileOrdersMap;

	/**
	 * Defaults: 13 modules of 40 channels, 39 units wide, both checks off, orientation "x".
	 */
	public PCXAFrame() {
		this.sizex = 39;
		this.numberOfModules = 13;
		this.channelsPerModule = 40;
		this.doTargetBoxCheck = false;
		this.doTargetBoxTypeCheck = false;
		orientation = "x";
	}

	/**
	 * Restores "x" when a loaded orientation is null or empty, because rotation and drawing call
	 * equals on it.
	 */
	@Override
	public void onLoad() {
		super.onLoad();
		if (orientation == null || orientation.isEmpty()) {
			orientation = "x";
		}
	}

	@Override
	public void onReset() {
		errMap = new HashMap<>();
		pileOrdersMap = new HashMap<>();
		super.onReset();
	}

	/**
	 * Publishes the configuration as editable properties in the "A-Frame" group, with orientation
	 * limited to "x" or "y".
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setStringProperty("virtualStationName", stationNameVirtual, "A-Frame");
		setStringProperty("orientation", orientation, new String[] { "x", "y" }, "A-Frame");
		setIntegerProperty("numberOfModules", numberOfModules, "A-Frame");
		setIntegerProperty("channelsPerModule", channelsPerModule, "A-Frame");
		setBooleanProperty("checkTargetBox", doTargetBoxCheck, "A-Frame");
		setBooleanProperty("checkTargetBoxType", doTargetBoxTypeCheck, "A-Frame");
	}

	/**
	 * Reads each property back into its field before the base class handles its own properties.
	 */
	public void onPropertiesChanged() {
		stationNameVirtual = getStringProperty("virtualStationName");
		orientation = getStringProperty("orientation");
		numberOfModules = getIntegerProperty("numberOfModules");
		channelsPerModule = getIntegerProperty("channelsPerModule");
		doTargetBoxCheck = getBooleanProperty("checkTargetBox");
		doTargetBoxTypeCheck = getBooleanProperty("checkTargetBoxType");
		super.onPropertiesChanged();

	}

	/**
	 * Swaps width and height and toggles orientation; any value other than "x" or "y" is left as
	 * is. Republishing keeps the shown orientation property in step.
	 */
	public void onRotateLeft() {

		double oldSizex = sizex;
		double oldSizey = sizey;

		sizex = oldSizey;
		sizey = oldSizex;

		if (orientation.equals("x")) {
			orientation = "y";
		} else if (orientation.equals("y")) {
			orientation = "x";
		}
		onAttributesChanged();
	}

	/**
	 * Does exactly what onRotateLeft does.
	 */
	public void onRotateRight() {
		double oldSizex = sizex;
		double oldSizey = sizey;

		sizex = oldSizey;
		sizey = oldSizex;

		if (orientation.equals("x")) {
			orientation = "y";
		} else if (orientation.equals("y")) {
			orientation = "x";
		}
		onAttributesChanged();
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new PCXAFrameRuntimeDialog(parent);
	}

	public void handlePileOrder(PCXAFramePileOrder pileOrder) {

		int orderQty = 0;
		int total = 0;
		int seq = 0;

		// A null order or box logs an error and creates nothing; an empty box is replaced by "0",
		// so the order is stored and tagged under "0".
		if (pileOrder == null || pileOrder.getBox() == null) {
			core.logError(this, "unable to create piles, no pile order received");
			return;
		}
		if (pileOrder.getBox().isEmpty()) {
			core.logInfo(this, "received no boxnumber, dealing boxnumber 0");
			pileOrder.setBox("0");
		}
		core.logInfo(this, "stored pile order <" + pileOrder + "> for box <" + pileOrder.getBox() + ">");
		// Stored before any item is created, replacing an earlier order for the same box.
		addOrder(pileOrder);
		// Sequence numbers follow the map's key iteration order, not the pile keys. For example,
		// piles {a=2, b=3} and {c=1} give items with qty 5 and seq 1, then qty 1 and seq 2, each
		// with total set to getPileNumber.
		Map<Integer, Map<String, BigInteger>> piles = pileOrder.getTotalPiles();
		total = pileOrder.getPileNumber();
		for (int pile : piles.keySet()) {

			Map<String, BigInteger> dispensers = piles.get(pile);
			seq++;
			for (String dispenser : dispensers.keySet()) {
				orderQty += dispensers.get(dispenser).intValue();
			}

			PileItem pileItem = new PileItem();
			pileItem.setQty(orderQty);
			pileItem.setTargetType(pileOrder.getType());
			pileItem.setTargetbox(pileOrder.getBox());
			pileItem.setOrder(pileOrder.getOrder());
			pileItem.setDispensers(dispensers);
			pileItem.setTotal(total);
			pileItem.setSequence(seq);
			pileItem.setOriginalOrder(pileOrder);

			// Reset so the next pile's quantity does not include this pile's dispensers.
			orderQty = 0;

			core.logInfo(this, "created new pile item for target box <" + pileOrder.getBox() + ">");
			// Passes a null source entity to onInput.
			onInput(null, pileItem);
		}
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		g.setColor(getBackgroundColor());
		g.fillPolygon(xpointsi, ypointsi, 4);
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, 4);

		if (orientation.equals("x")) {
			g.drawLine(xpointsi[0], ypointsi[0] + 4, xpointsi[1], ypointsi[1] + 4);
			g.drawLine(xpointsi[3], ypointsi[3] - 4, xpointsi[2], ypointsi[2] - 4);

			// module separators
			double totalWidth = (xpointsi[1] - xpointsi[0]);
			int initX = xpointsi[0];
			int y0 = ypointsi[0];
			int y3 = ypointsi[3];

			for (int i = 1; i < numberOfModules; i++) {
				initX = (int) (initX + (totalWidth / numberOfModules));
				g.drawLine(initX, y0, initX, y3);
			}
		} else {
			// left
			g.drawLine(xpointsi[0] + 4, ypointsi[0], xpointsi[3] + 4, ypointsi[3]);
			// right
			g.drawLine(xpointsi[1] - 4, ypointsi[1], xpointsi[2] - 4, ypointsi[2]);

			// module separators
			double totalHeight = (ypointsi[3] - ypointsi[0]);
			int initY = ypointsi[0];
			int x0 = xpointsi[0];
			int x1 = xpointsi[1];

			for (int i = 1; i < numberOfModules; i++) {
				initY = (int) (initY + (totalHeight / numberOfModules));
				g.drawLine(x0, initY, x1, initY);
			}
		}
	}

	/**
	 * Returns null when no flag is set; otherwise one empty sub-element is set for each flag that
	 * is set.
	 */
	public ResponsePematFlags getFlags() {
		ResponsePematFlags flags = null;
		if (isReaderr() || isAdditional() || isDisperr() || isUnknown() || isProduct()) {
			flags = new ResponsePematFlags();
			if (readerr) {
				flags.setReaderr(new ResponsePematReaderr());
			}
			if (unknown) {
				flags.setUnknown(new ResponsePematUnknown());
			}
			if (product) {
				flags.setProduct(new ResponsePematProduct());
			}
			if (additional) {
				flags.setAdditional(new ResponsePematAdditional());
			}
			if (disperr) {
				flags.setDisperr(new ResponsePematDisperr());
			}
		}
		return flags;
	}

	public void addOrder(PCXAFramePileOrder pileOrder) {
		pileOrdersMap.put(pileOrder.getBox(), pileOrder);
	}

	public void removeOrder(PCXAFramePileOrder pileOrder) {
		pileOrdersMap.remove(pileOrder.getBox());
	}

	/**
	 * Drops the order stored under the bin's id, if there is one.
	 */
	public void removeOrderForBin(Bin bin) {
		if (pileOrdersMap.containsKey(bin.getId())) {
			pileOrdersMap.remove(bin.getId());
		}
	}

	public boolean hasPileOrderForBin(Bin bin) {
		return pileOrdersMap.containsKey(bin.getId());
	}

	/**
	 * Replaces any range already stored under the same key.
	 */
	public void insertRange(int i, int min, int max, PCXAFrameChannelErrorMessages err) {
		PCXAFrameRangeErr range = new PCXAFrameRangeErr(min, max, err);
		errMap.put(i, range);
	}

	public void clearRanges() {
		errMap.clear();
	}

	public int getNumberOfModules() {
		return numberOfModules;
	}

	public void setNumberOfModules(int numberOfModules) {
		this.numberOfModules = numberOfModules;
	}

	public int getChannelsPerModule() {
		return channelsPerModule;
	}

	public void setChannelsPerModule(int channelsPerModule) {
		this.channelsPerModule = channelsPerModule;
	}

	public boolean isDoTargetBoxCheck() {
		return doTargetBoxCheck;
	}

	public void setDoTargetBoxCheck(boolean doTargetBoxCheck) {
		this.doTargetBoxCheck = doTargetBoxCheck;
	}

	public boolean isDoTargetBoxTypeCheck() {
		return doTargetBoxTypeCheck;
	}

	public void setDoTargetBoxTypeCheck(boolean doTargetBoxTypeCheck) {
		this.doTargetBoxTypeCheck = doTargetBoxTypeCheck;
	}

	public boolean isReaderr() {
		return readerr;
	}

	public void setReaderr(boolean readerr) {
		this.readerr = readerr;
	}

	public boolean isProduct() {
		return product;
	}

	public void setProduct(boolean product) {
		this.product = product;
	}

	public boolean isAdditional() {
		return additional;
	}

	public void setAdditional(boolean additional) {
		this.additional = additional;
	}

	public boolean isDisperr() {
		return disperr;
	}

	public void setDisperr(boolean disperr) {
		this.disperr = disperr;
	}

	public boolean isUnknown() {
		return unknown;
	}

	public void setUnknown(boolean unknown) {
		this.unknown = unknown;
	}

	public Map<Integer, PCXAFrameRangeErr> getErrMap() {
		return errMap;
	}

	public void setErrMap(Map<Integer, PCXAFrameRangeErr> errMap) {
		this.errMap = errMap;
	}

	public Map<String, PCXAFramePileOrder> getPileOrdersMap() {
		return pileOrdersMap;
	}

	public void setPileOrdersMap(Map<String, PCXAFramePileOrder> pileOrdersMap) {
		this.pileOrdersMap = pileOrdersMap;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getStationNameVirtual() {
		return stationNameVirtual;
	}

	public void setStationNameVirtual(String stationNameVirtual) {
		this.stationNameVirtual = stationNameVirtual;
	}
}
