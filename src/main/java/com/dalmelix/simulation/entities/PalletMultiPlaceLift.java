/*
 * Models a lift with a row of pallet places that travels only vertically between one chosen input
 * entity and one chosen output entity. onTrigger runs a state machine over liftState: IDLE picks
 * the input holding the oldest ready item, moveLift travels there, onMoved schedules a positioning
 * event, and the positioning callbacks set the READY states and re-trigger. While ready for input,
 * pallets are accepted until the places are full or the timeout since the last input runs out.
 * Each start of an input or output shifts items one place onward through replaceItems, which
 * onItemsReplaced completes. Place offsets are rebuilt by initPlaces after construction, attribute
 * or property changes and cloning.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.InputPositioningFinishedEvent;
import com.dalmelix.simulation.events.ItemsReplacedEvent;
import com.dalmelix.simulation.events.OutputPositioningFinishedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.Graphics;

public class PalletMultiPlaceLift extends AbstractConveyor implements IPositioner, IItemReplacer {
	private static final long serialVersionUID = 1L;

	/**
	 * Together with conveyorUnit and conveyorPlace, forms the "system/unit/place" alias id that
	 * onDraw writes on place 0.
	 */
	protected int conveyorSystem;
	protected int conveyorUnit;
	protected int conveyorPlace;
	/**
	 * Caps how many items the lift holds and sizes the offset arrays, so initPlaces must run after
	 * it changes.
	 */
	protected int places;
	/**
	 * Expected to be north, east, south or west; any other value leaves every offset and
	 * replacingTime at 0.
	 */
	protected String orientation;
	
	protected double liftSpeed;
	protected double liftAcceleration;
	/**
	 * Milliseconds between arriving at a level and the positioning-finished event.
	 */
	protected int positioningTime;
	/**
	 * Milliseconds after the last input before the lift stops waiting for more pallets.
	 */
	protected int timeout;
	
	/**
	 * Per-place offsets relative to the lift position, with index 0 being the place where pallets
	 * enter; rebuilt rather than serialized.
	 */
	protected transient double[] placeOffsetx;
	protected transient double[] placeOffsety;
	protected transient double[] placeOffsetz;
	
	protected @RuntimeState transient PalletLiftState liftState;
	protected @RuntimeState transient Entity nextInput;
	protected @RuntimeState transient Entity nextOutput;
	/**
	 * Long.MAX_VALUE means no pallet has arrived in this cycle: core.now() minus it is negative,
	 * so waitForNextItem keeps waiting until a first input sets a real time.
	 */
	protected @RuntimeState transient long lastInputTime;
	/**
	 * True from replaceItems until onItemsReplaced, and blocks both readyForInput and
	 * readyForOutput so no transfer starts mid-shift.
	 */
	protected @RuntimeState transient boolean replacing;
	
	public PalletMultiPlaceLift() {
		super();
		
		this.sizex = 1.3;
		this.sizey = 1.3;
		this.sizez = 1.3;
		this.transferSpeed = 0.3;
		this.conveyorSystem = 0;
		this.conveyorUnit = 0;
		this.conveyorPlace = 0;
		this.places = 2;
		this.orientation = "east";
		this.liftSpeed = 3.0;
		this.liftAcceleration = 1.5;
		this.positioningTime = 1000;
		this.timeout = 15000;
		
		// Builds the offset arrays at once so drawing works before any property change.
		initPlaces();
	}
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		
		setIntegerProperty("conveyorSystem", conveyorSystem, 0, "Material Flow Point");
		setIntegerProperty("conveyorUnit", conveyorUnit, 0, "Material Flow Point");
		setIntegerProperty("conveyorPlace", conveyorPlace, 0, "Material Flow Point");
		setIntegerProperty("places", places, 2, "Multi Place Lift");
		setStringProperty("orientation", orientation, new String[] { "north", "east", "south", "west" }, "Multi Place Lift");
		setDoubleProperty("liftSpeed", liftSpeed, 0.01, "Multi Place Lift");
		setDoubleProperty("liftAcceleration", liftAcceleration, 0.0, "Multi Place Lift");
		setIntegerProperty("positioningTime", positioningTime, 0, "Multi Place Lift");
		setIntegerProperty("timeout", timeout, 0, "Multi Place Lift");
		
		initPlaces();
	}
	
	@Override
	public void onPropertiesChanged() {
		conveyorSystem = getIntegerProperty("conveyorSystem");
		conveyorUnit = getIntegerProperty("conveyorUnit");
		conveyorPlace = getIntegerProperty("conveyorPlace");
		places = getIntegerProperty("places");
		orientation = getStringProperty("orientation");
		liftSpeed = getDoubleProperty("liftSpeed");
		liftAcceleration = getDoubleProperty("liftAcceleration");
		positioningTime = getIntegerProperty("positioningTime");
		timeout = getIntegerProperty("timeout");
				
		// The superclass runs after this class's fields are read, and initPlaces runs last so
		// offsets use the new places, orientation and current sizes.
		super.onPropertiesChanged();
		
		initPlaces();
	}
	
	@Override
	public String getCategory() {
		return "Pallet";
	}
	
	@Override
	public Object clone() {
		try {
			PalletMultiPlaceLift entity = (PalletMultiPlaceLift) super.clone();
			// Gives the clone its own offset arrays instead of the ones referenced from this
			// entity; on failure the error is logged and null is returned.
			entity.initPlaces();
			
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);	
		}
		
		return null;
	}
	
	/**
	 * Centres the row on the lift and steps one place size per index along the orientation.
	 * Example east, sizex 1.3: places 2 is even, startx = -0 - 0.65, giving -0.65 and 0.65; places
	 * 3 is odd, startx = -0 - 1.3, giving -1.3, 0 and 1.3. For places 1, (1/2 - 1) is -1, so
	 * startx = 1.3 - 1.3 = 0.
	 */
	public void initPlaces() {
		placeOffsetx = new double[places];
		placeOffsety = new double[places];
		placeOffsetz = new double[places];
		
		double startx = 0.0;
		double starty = 0.0;
		double offsetx = 0.0;
		double offsety = 0.0;
		boolean even = (places % 2 == 0);
		
		if (orientation.equals("north") ) {
			starty = (places/2 - 1)*sizey + (even ? sizey*0.5 : sizey);
			offsety = -sizey;
		} else if (orientation.equals("east") ) {
			startx = -((places/2 - 1)*sizex) - (even ? sizex*0.5 : sizex);
			offsetx = sizex;
		} else if (orientation.equals("south") ) {
			starty = -((places/2 - 1)*sizey) - (even ? sizey*0.5 : sizey);
			offsety = sizey;
		} else if (orientation.equals("west") ) {
			startx = (places/2 - 1)*sizex + (even ? sizex*0.5 : sizex);
			offsetx = -sizex;
		}
		
		for (int i = 0; i < places; i++) {
			placeOffsetx[i] = startx + i*offsetx;
			placeOffsety[i] = starty + i*offsety;
			placeOffsetz[i] = 0.0;
		}		
	}
	
	@Override
	public void onReset() {
		super.onReset();
		
		liftState = PalletLiftState.IDLE;
		nextInput = null;
		nextOutput = null;
		lastInputTime = Long.MAX_VALUE;
		replacing = false;
	}
	
	

	@Override
	public void onTrigger(Entity from) {
		if (liftState == PalletLiftState.IDLE) {
			int nextInputPort = nextInputPort();
			// Starts the timeout window afresh, so it only begins counting with the first pallet
			// of the new cycle.
			lastInputTime = Long.MAX_VALUE;

			// With no input ready the lift stays IDLE until it is triggered again.
			if (nextInputPort != -1) {
				nextInput = getInputEntity(nextInputPort);
				core.logInfo(this, "moving to input entity " + nextInput);
				
				liftState = PalletLiftState.MOVING_TO_INPUT;
				moveLift(nextInput);
			}
		}
		
		if (liftState == PalletLiftState.READY_FOR_INPUT) {
			// While waiting, inputs are asked to push. A pending shift keeps the lift in
			// READY_FOR_INPUT so it never leaves with items still moving.
			if (waitForNextItem()) {
				triggerInputs();
			} else if (!replacing) {
				nextInput = null;
				liftState = PalletLiftState.AFTER_INPUT;
			}
		}
		
		if (liftState == PalletLiftState.AFTER_INPUT) {
			int nextOutputPort = nextOutputPort();
			
			if (nextOutputPort != -1) {
				nextOutput = getOutputEntity(nextOutputPort);
				core.logInfo(this, "moving to output entity " + nextOutput);
				
				liftState = PalletLiftState.MOVING_TO_OUTPUT;
				moveLift(nextOutput);
				
				// A partly filled lift shifts its pallets one place onward while travelling. E.g.
				// with 2 places and one pallet on place 0, it moves to place 1.
				if (items.size() < places) {
					replaceItems();
				}
			}
		}
		
		if (liftState == PalletLiftState.READY_FOR_OUTPUT) {
			// Items are handed out until none remain, then the lift goes IDLE and triggers itself
			// to start the next cycle.
			if (hasItem()) {
				super.onTrigger(from);
			} else {
				nextOutput = null;
				liftState = PalletLiftState.IDLE;
				triggerEntity();
			}
		}
	}
	
	/**
	 * Returns the input port whose ready item has the smallest last-input time, the first port
	 * winning ties, or -1 when no input offers anything.
	 */
	public int nextInputPort() {	
		long minTime = Long.MAX_VALUE;
		int  minPort = -1;
		
		for (int i = 0; i < getInputs().size(); i++) {
			Entity input = getInputEntity(i);
			
			for (Item item : input.getItems()) {
				if (input.readyForOutput(this, item)) {
					if (item.getLastInputTime() < minTime) {
						minTime = item.getLastInputTime();
						minPort = i;
					}
				}
			}
		}
		
		return minPort;
	}
	
	/**
	 * Example with timeout 15000: last input at 10000 and now 24000 gives 14000, so it keeps
	 * waiting; at now 25000 it stops.
	 */
	public boolean waitForNextItem() {
		return items.size() < places && core.now() - lastInputTime < timeout;
	}
	
	/**
	 * Time in ms to travel one place length at transferSpeed, e.g. sizex 1.3 and speed 0.3 give
	 * 1.3*1000/0.3, truncated to 4333.
	 */
	public long replacingTime() {
		double distance = 0.0;
		
		if (orientation.equals("north") ) {
			distance = sizey;
		} else if (orientation.equals("east") ) {
			distance = sizex;
		} else if (orientation.equals("south") ) {
			distance = sizey;
		} else if (orientation.equals("west") ) {
			distance = sizex; 
		}
		
		return (long) (distance * 1000.0 / transferSpeed);
	}
	
	@Override
	public void onStartInput(Entity input, Item item) {
		// Every start of a transfer, in or out, begins a shift of the remaining items.
		super.onStartInput(input, item);
		
		replaceItems();
	}
	
	@Override
	public void onStartOutput(Entity input, Item item) {
		super.onStartOutput(input, item);
		
		replaceItems();
	}
	
	/**
	 * Items not on the last place get a linear move to the next offset over replacingTime; an item
	 * without a place tag reads as -1 and so heads to place 0. A single ItemsReplacedEvent at the
	 * same end time commits the move.
	 */
	public void replaceItems() {
		long replaceTime = replacingTime();
				
		core.logInfo(this, "start replacing items");
		replacing = true;
		
		for (Item item : items) {
			int place = getPlace(item);
			
			if (place < places - 1) {
				item.setMoving(true);
				item.setMoveStartx(item.getPosx());
				item.setMoveStarty(item.getPosy());
				item.setMoveStartz(item.getPosz());
				item.setMoveStopx(placeOffsetx[place + 1]);
				item.setMoveStopy(placeOffsety[place + 1]);
				item.setMoveStopz(placeOffsetz[place + 1]);
				item.setMoveStartTime(core.now());
				item.setMoveStopTime(core.now() + replaceTime);
				item.setTag("replacing", true);
			}
		}
		
		ItemsReplacedEvent event = new ItemsReplacedEvent();
		event.setTime(core.now() + replaceTime);
		event.setReplacer(this);
		
		core.addEvent(event);
	}

	@Override
	public void onItemsReplaced() {
		// Only items marked "replacing" are snapped to their target and have their place tag
		// raised by one, so last-place items keep their place.
		replacing = false;
		
		for (Item item : items) {
			if (getReplacing(item)) {
				int place = getPlace(item);
				
				item.setPosx(placeOffsetx[place + 1]);
				item.setPosy(placeOffsety[place + 1]);
				item.setPosz(placeOffsetz[place + 1]);
				item.setMoving(false);
				item.setTag("place", place + 1);
				item.setTag("replacing", false);
			}
		}
		
		triggerEntity();
	}

	@Override
	public void onBidirectionalMovementFinsihed(int offset) {
		// Bidirectional movement is not supported by this lift and always throws.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void onInput(Entity input, Item item) {
		// Records the arrival time, starts the item on place 0, and schedules a trigger after
		// timeout so waiting ends even if no further pallet arrives.
		lastInputTime = core.now();
		item.setTag("place", 0);
		item.setTag("replacing", false);
		triggerEntity(this, timeout);
		
		super.onInput(input, item);
	}
	
	@Override
	public void onOutput(Entity output, Item item) {
		// Drops the lift's own tags before the item moves on.
		item.delTag("place");
		item.delTag("replacing");
		
		super.onOutput(output, item);
	}
	
	/**
	 * Only the height changes: x and y stay put, z goes to the target entity's level, and the
	 * layer is taken from the target. motionTime's result is scaled by 1000 into ms.
	 */
	public void moveLift(Entity entity) {
		layer = entity.getLayer();
		
		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double startz = getInterpolatedPosz();
		double stopx = startx;
		double stopy = starty;
		double stopz = entity.getInterpolatedPosz();
		long time = (long) (MathUtils.motionTime(Math.abs(stopz - startz), liftSpeed, liftAcceleration, liftAcceleration) * 1000.0);
		
		moveEntity(stopx, stopy, stopz, time);
	}
	
	@Override
	public void onMoved(double x, double y, double z) {
		super.onMoved(x, y, z);
		
		if (liftState == PalletLiftState.MOVING_TO_INPUT) {
			core.logInfo(this, "start positioning for input");
			
			InputPositioningFinishedEvent event = new InputPositioningFinishedEvent();
			event.setTime(core.now() + positioningTime);
			event.setPositioner(this);
			
			core.addEvent(event);
		} else if (liftState == PalletLiftState.MOVING_TO_OUTPUT) {
			core.logInfo(this, "start positioning for output");
			
			OutputPositioningFinishedEvent event = new OutputPositioningFinishedEvent();
			event.setTime(core.now() + positioningTime);
			event.setPositioner(this);
			
			core.addEvent(event);
		}
		
		triggerEntity();
	}

	@Override
	public void onInputPositioningFinished(Entity entity, Item item) {
		liftState = PalletLiftState.READY_FOR_INPUT;
		triggerEntity();
	}

	@Override
	public void onOutputPositioningFinished(Entity entity, Item item) {
		liftState = PalletLiftState.READY_FOR_OUTPUT;
		triggerEntity();
	}

	@Override
	public boolean isUtilized() {
		// Counts as utilized in every state except waiting for input.
		return super.isUtilized() || liftState != PalletLiftState.READY_FOR_INPUT;
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		// Accepts only from the input selected in onTrigger, with space left, no item or shift in
		// motion and the lift positioned for input.
		if (!isError() && items.size() < places && !item.isMoving() && !inTransfer() && !isReplacing() && liftState == PalletLiftState.READY_FOR_INPUT && nextInput == input) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean readyForOutput(Entity output, Item item) {
		// Releases only to the selected output and only once positioned for output and not
		// shifting.
		if (!isError() && hasItem(item) && !item.isMoving() && !inTransfer() && !isReplacing() && liftState == PalletLiftState.READY_FOR_OUTPUT && nextOutput == output) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean readyForExternalInput(Item item) {
		return false;
	}

	@Override
	public boolean readyForExternalOutput(Item item) {
		return false;
	}
	
	@Override
	public int nextOutputPort() {
		if (hasItem()) {
			return 0;
		} else {
			return -1;
		}
	}
	
	/**
	 * Returns -1 for items without a place tag.
	 */
	public int getPlace(Item item) {
		Integer result = (Integer) item.getTag("place");
		
		if (result != null) {
			return (int) result;
		} else {
			return -1;
		}
	}
	
	public boolean getReplacing(Item item) {
		Boolean result = (Boolean) item.getTag("replacing");
		
		if (result != null) {
			return (boolean) result;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the first item tagged with the given place, or null if the place is empty.
	 */
	public Item getItem(int place) {
		for (Item item : items) {
			int _place = getPlace(item);
			
			if (_place == place) {
				return item;
			}
		}
		
		return null;
	}

	@Override
	public double getInputOffsetx(Entity input, Item item) {
		return placeOffsetx[0];
	}

	@Override
	public double getInputOffsety(Entity input, Item item) {
		return placeOffsety[0];
	}

	@Override
	public double getInputOffsetz(Entity input, Item item) {
		return placeOffsetz[0];
	}
	
	/**
	 * True when a pallet sits on the place and its getTT1510 value is non-null.
	 */
	public boolean hasOrder(int place) {
		Pallet pallet = (Pallet) getItem(place);
		return pallet != null && pallet.getTT1510() != null;
	}
	
	@Override
	public void onReshape(int handle, double dx, double dy, int sepx, int sepy) {
		if (orientation.equals("east") || orientation.equals("west")) {
			super.onReshape(handle, dx, dy, places, 1);
		}
		
		if (orientation.equals("north") || orientation.equals("south")) {
			super.onReshape(handle, dx, dy, 1, places);
		}
	}
	
	/**
	 * Writes a place-sized square centred on that place's offset into the first four entries of x
	 * and y.
	 */
	public void getPolygon(int place, double[] x, double[] y) {
		double ox = placeOffsetx[place];
		double oy = placeOffsety[place];
		double sx = sizex / 2;
		double sy = sizey / 2;
				
		x[0] = ox - sx; y[0] = oy - sy;
		x[1] = ox + sx; y[1] = oy - sy;
		x[2] = ox + sx; y[2] = oy + sy;
		x[3] = ox - sx; y[3] = oy + sy;
	}
	
	/**
	 * Shifts the place square by the lift position, then rotates it about that position by the
	 * lift rotation.
	 */
	public void getLocalPolygon(int place, double[] x, double[] y) {
		getPolygon(place, x, y);
		
		double ox = getInterpolatedPosx();
		double oy = getInterpolatedPosy();
		double or = getRotation();
		
		double x0 = ox + x[0]; double y0 = oy + y[0];
		double x1 = ox + x[1]; double y1 = oy + y[1];
		double x2 = ox + x[2]; double y2 = oy + y[2];
		double x3 = ox + x[3]; double y3 = oy + y[3];
		
		x[0] = MathUtils.rotateX(x0, y0, ox, oy, or); y[0] = MathUtils.rotateY(x0, y0, ox, oy, or);
		x[1] = MathUtils.rotateX(x1, y1, ox, oy, or); y[1] = MathUtils.rotateY(x1, y1, ox, oy, or);
		x[2] = MathUtils.rotateX(x2, y2, ox, oy, or); y[2] = MathUtils.rotateY(x2, y2, ox, oy, or);
		x[3] = MathUtils.rotateX(x3, y3, ox, oy, or); y[3] = MathUtils.rotateY(x3, y3, ox, oy, or);
	}

	public void getViewportPolygon(int place, Viewport viewport, int[] x, int[] y) {
		// Uses the shared xpointsd and ypointsd buffers, which are overwritten on each call.
		getLocalPolygon(place, xpointsd, ypointsd);
		
		x[0] = viewport.transformXToViewport(xpointsd[0]); y[0] = viewport.transformYToViewport(ypointsd[0]);
		x[1] = viewport.transformXToViewport(xpointsd[1]); y[1] = viewport.transformYToViewport(ypointsd[1]);
		x[2] = viewport.transformXToViewport(xpointsd[2]); y[2] = viewport.transformYToViewport(ypointsd[2]);
		x[3] = viewport.transformXToViewport(xpointsd[3]); y[3] = viewport.transformYToViewport(ypointsd[3]);
	}
	
	@Override
	public void getPolygon(double[] x, double[] y) {
		double minx = Double.POSITIVE_INFINITY;
		double miny = Double.POSITIVE_INFINITY;
		double maxx = Double.NEGATIVE_INFINITY;
		double maxy = Double.NEGATIVE_INFINITY;
		
		for (int i = 0; i < places; i++) {
			getPolygon(i, x, y);
			
			for (double px : x) {
				if (px < minx) minx = px;
				if (px > maxx) maxx = px;
			}
			
			for (double py : y) {
				if (py < miny) miny = py;
				if (py > maxy) maxy = py;
			}
		}
		
		x[0] = minx; y[0] = miny;
		x[1] = maxx; y[1] = miny;
		x[2] = maxx; y[2] = maxy;
		x[3] = minx; y[3] = maxy;
	}
	
	@Override
	public String getAliasId() {
		return conveyorSystem + "/" + conveyorUnit + "/" + conveyorPlace;
	}
	
	@Override
	public String getToolTip() {
		return super.getToolTip() + "<br>liftState=" + getLiftState();
	}
	
	public Color getBackgroundColor(int place) {
		// Priority is error, then lift in motion, then travelling states, then a pallet with a
		// non-null getTT1510, then any pallet, then idle.
		Pallet pallet = (Pallet) getItem(place);
		
		if (isError()) {
			return core.entityErrorColor;
		} else if (isMoving()) {
			return core.entityBusyColor;
		} else if (liftState == PalletLiftState.MOVING_TO_INPUT) {
			return core.entityBusyColor;
		} else if (liftState == PalletLiftState.MOVING_TO_OUTPUT) {
			return core.entityBusyColor;
		} else if (pallet != null && pallet.getTT1510() != null) {
			return core.entityOccupiedColor2;
		} else if (pallet != null) {
			return core.entityOccupiedColor1;
		} else {
			return core.entityIdleColor;
		}
	}
	
	public Color getForegroundColor(int place) {
		return super.getForegroundColor();
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		for (int i = 0; i < places; i++) {
			getViewportPolygon(i, viewport, xpointsi, ypointsi);
			
			if (!transparent) {
				g.setColor(getBackgroundColor(i));
				g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
			}
			
			g.setColor(getForegroundColor(i));
			g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
			
			// The alias id is drawn once, inside place 0's first corner.
			if (i == 0 && viewport.showDetails(core)) {
				g.drawString(getAliasId(), xpointsi[0] + 4, ypointsi[0] + 14);
			}
		}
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

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getConveyorPlace() {
		return conveyorPlace;
	}

	public void setConveyorPlace(int conveyorPlace) {
		this.conveyorPlace = conveyorPlace;
	}

	public int getPlaces() {
		return places;
	}

	/**
	 * Does not rebuild the offset arrays; call initPlaces afterwards so drawing and shifting use
	 * the new count.
	 */
	public void setPlaces(int places) {
		this.places = places;
	}

	public String getOrientation() {
		return orientation;
	}

	/**
	 * Like setPlaces, takes effect on offsets only after initPlaces.
	 */
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public double getLiftSpeed() {
		return liftSpeed;
	}

	public void setLiftSpeed(double liftSpeed) {
		this.liftSpeed = liftSpeed;
	}

	public double getLiftAcceleration() {
		return liftAcceleration;
	}

	public void setLiftAcceleration(double liftAcceleration) {
		this.liftAcceleration = liftAcceleration;
	}

	public int getPositioningTime() {
		return positioningTime;
	}

	public void setPositioningTime(int positioningTime) {
		this.positioningTime = positioningTime;
	}

	public double[] getPlaceOffsetx() {
		return placeOffsetx;
	}

	/**
	 * Any array set here is replaced by the next initPlaces.
	 */
	public void setPlaceOffsetx(double[] placeOffsetx) {
		this.placeOffsetx = placeOffsetx;
	}

	public double[] getPlaceOffsety() {
		return placeOffsety;
	}

	public void setPlaceOffsety(double[] placeOffsety) {
		this.placeOffsety = placeOffsety;
	}

	public double[] getPlaceOffsetz() {
		return placeOffsetz;
	}

	public void setPlaceOffsetz(double[] placeOffsetz) {
		this.placeOffsetz = placeOffsetz;
	}

	public PalletLiftState getLiftState() {
		return liftState;
	}

	public void setLiftState(PalletLiftState liftState) {
		this.liftState = liftState;
	}

	public Entity getNextInput() {
		return nextInput;
	}

	public void setNextInput(Entity nextInput) {
		this.nextInput = nextInput;
	}

	public Entity getNextOutput() {
		return nextOutput;
	}

	public void setNextOutput(Entity nextOutput) {
		this.nextOutput = nextOutput;
	}

	public long getLastInputTime() {
		return lastInputTime;
	}

	public void setLastInputTime(long lastInputTime) {
		this.lastInputTime = lastInputTime;
	}

	public boolean isReplacing() {
		return replacing;
	}

	public void setReplacing(boolean replacing) {
		this.replacing = replacing;
	}
}
