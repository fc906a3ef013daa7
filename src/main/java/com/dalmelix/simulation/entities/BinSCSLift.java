/*
 * Models a lift with two forks, a storage fork and a retrieval fork, that serves a carousel
 * storage unit. The storage transfer point is the first ISCSTransferpoint among the inputs, the
 * retrieval point is the first among the outputs, and the BinSCS is searched in inputs and then
 * outputs. onReset must run before any move or drawing, because it derives the fork offsets and
 * the bounding box from the orientation. Each move records its target in the fork-position fields
 * and in currentLevel, then starts a timed motion. Items on the lift carry a "forkPosition" tag
 * that is set on pickup and removed on drop-off; the item lookups and offset getters read that
 * tag.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.Graphics;

@Deprecated
public class BinSCSLift extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * These four values are used both for the two fork-position fields and for the item
	 * "forkPosition" tag. Comparisons use equals, so any other string matches none of the checks.
	 */
	public static final String STORAGE = "storage";
	public static final String RETRIEVAL = "retrieval";
	public static final String CAROUSEL = "carousel";
	public static final String UNKNOWN = "unknown";

	// persistent properties
	protected int scsNumber = 0; // Used for id creation
	/**
	 * Together with scsNumber and a fork's X/Y/Z, this builds the slash-separated place ids. For
	 * example, SCS 3, aisle 2 and storage fork 1/0/0 give "3/2/1/0/0".
	 */
	protected int aisleNumber = 0; // Used for id creation
	/**
	 * onReset acts only on "north", "south", "east" and "west". Any other value leaves both
	 * offsets at zero and keeps the default box of sizex by sizey.
	 */
	protected String orientation = "east";
	
	/**
	 * Vertical spacing between carousel levels. A carousel move targets level * trayHeight above
	 * the SCS z position.
	 */
	protected double trayHeight = 0.35;
	protected double travelSpeed;
	protected double travelAcceleration;
	protected double liftSpeed;
	protected double liftAcceleration;
	protected double transferSpeed;
	/**
	 * The fork coordinates feed only the two id strings. They have no effect on motion or
	 * geometry.
	 */
	protected int storageForkX;
	protected int storageForkY;
	protected int storageForkZ;
	protected int retrievalForkX;
	protected int retrievalForkY;
	protected int retrievalForkZ;

	// internal properties
	protected transient int currentLevel; // not saved
	/**
	 * Holds one of the four constants once onReset has run. Before that it is null, and the fork
	 * predicate methods would throw on equals.
	 */
	protected transient String currentStorageForkPosition; // not saved
	protected transient String currentRetrievalForkPosition; // not saved
	
	// properties used for calculation
	protected transient double storageOffsetx; // not saved
	/**
	 * Set only in onReset, these offsets place each fork relative to the lift centre along the
	 * travel axis. Move methods subtract them so that the chosen fork, not the centre, stops on
	 * the target.
	 */
	protected transient double storageOffsety; // not saved
	protected transient double retrievalOffsetx; // not saved
	protected transient double retrievalOffsety; // not saved
	/**
	 * Four corners, in local coordinates, in the order (-x,-y), (+x,-y), (+x,+y), (-x,+y). Both
	 * arrays are allocated in onReset and stay null until then.
	 */
	public double[] boundingBoxx;
	public double[] boundingBoxy;

	/**
	 * With the default fork X values of 1 and 2, the two fork ids differ even when Y and Z stay at
	 * 0.
	 */
	public BinSCSLift() {
		sizex = 0.8;
		sizey = 0.8;
		travelSpeed = 3.17; // [m/s]
		travelAcceleration = 0.93; // [m/s^2]
		liftSpeed = 1.72; // [m/s]
		liftAcceleration = 1.15; // [m/s^2]
		transferSpeed = 0.6; // [m/s]
		storageForkX = 1;
		storageForkY = 0;
		storageForkZ = 0;
		retrievalForkX = 2;
		retrievalForkY = 0;
		retrievalForkZ = 0;
	}
	
	public String getCategory() {
		return "Bin";
	}

	/**
	 * Publishes the fields to the editor under the "SCS Lift" group. The retrieval fork keys are
	 * spelled "retreivelFork…" here and in onPropertiesChanged, so a key change must be made in
	 * both methods.
	 */
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("scsNumber", scsNumber, "SCS Lift");
		setIntegerProperty("aisleNumber", aisleNumber, "SCS Lift");
		setStringProperty("orientation", orientation, new String[] {"north", "south", "east", "west"}, "SCS Lift");
		setDoubleProperty("trayHeight", trayHeight, 0.01, "SCS Lift");
		setDoubleProperty("transferSpeed", transferSpeed, 0.01, "SCS Lift");
		setDoubleProperty("travelSpeed", travelSpeed, 0.01, "SCS Lift");
		setDoubleProperty("travelAcceleration", travelAcceleration, 0.01, "SCS Lift");
		setDoubleProperty("liftSpeed", liftSpeed, 0.01, "SCS Lift");
		setDoubleProperty("liftAcceleration", liftAcceleration, 0.01, "SCS Lift");
		setIntegerProperty("storageForkX", storageForkX, "SCS Lift");
		setIntegerProperty("storageForkY", storageForkY, "SCS Lift");
		setIntegerProperty("storageForkZ", storageForkZ, "SCS Lift");
		setIntegerProperty("retreivelForkX", retrievalForkX, "SCS Lift");
		setIntegerProperty("retreivelForkY", retrievalForkY, "SCS Lift");
		setIntegerProperty("retreivelForkZ", retrievalForkZ, "SCS Lift");
	}

	/**
	 * Copies the edited values back into the fields. Offsets and the bounding box are not
	 * recomputed here; that waits until the next onReset.
	 */
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		scsNumber = getIntegerProperty("scsNumber");
		aisleNumber = getIntegerProperty("aisleNumber");
		orientation = getStringProperty("orientation");
		trayHeight = getDoubleProperty("trayHeight");
		transferSpeed = getDoubleProperty("transferSpeed");
		travelSpeed = getDoubleProperty("travelSpeed");
		travelAcceleration = getDoubleProperty("travelAcceleration");
		liftSpeed = getDoubleProperty("liftSpeed");
		liftAcceleration = getDoubleProperty("liftAcceleration");
		storageForkX = getIntegerProperty("storageForkX");
		storageForkY = getIntegerProperty("storageForkY");
		storageForkZ = getIntegerProperty("storageForkZ");
		retrievalForkX = getIntegerProperty("retreivelForkX");
		retrievalForkY = getIntegerProperty("retreivelForkY");
		retrievalForkZ = getIntegerProperty("retreivelForkZ");
	}

	/**
	 * If super.clone throws, the error is logged and null is returned instead of a copy.
	 */
	public Object clone() {
		try {
			return (BinSCSLift) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	/**
	 * First builds a square box of sizex by sizey around the centre. Each orientation branch then
	 * doubles the box along its travel axis and sets opposite offsets for the two forks. Example:
	 * sizex 0.8, sizey 0.8, east gives storageOffsetx -0.4, retrievalOffsetx 0.4, box x from -0.8
	 * to 0.8 and box y from -0.4 to 0.4.
	 */
	public void onReset() {
		super.onReset();
		// reset internal attributes
		currentLevel = 0;
		currentStorageForkPosition = UNKNOWN;
		currentRetrievalForkPosition = UNKNOWN;
		
		storageOffsetx = 0.0;
		storageOffsety = 0.0;
		retrievalOffsetx = 0.0;
		retrievalOffsety = 0.0;

		// set bounding box default
		boundingBoxx = new double[4];
		boundingBoxy = new double[4];
		boundingBoxx[0] = -sizex / 2;
		boundingBoxy[0] = -sizey / 2;
		boundingBoxx[1] = sizex / 2;
		boundingBoxy[1] = -sizey / 2;
		boundingBoxx[2] = sizex / 2;
		boundingBoxy[2] = sizey / 2;
		boundingBoxx[3] = -sizex / 2;
		boundingBoxy[3] = sizey / 2;
		// North and south shift the forks along y but use sizex/2 as the distance. North puts the
		// storage fork at +y and south mirrors it.
		if (orientation.equals("north")) {
			storageOffsety = sizex / 2;
			retrievalOffsety = -sizex / 2;
			boundingBoxy[0] = -sizey;
			boundingBoxy[1] = -sizey;
			boundingBoxy[2] = sizey;
			boundingBoxy[3] = sizey;
		}
		if (orientation.equals("east")) {
			storageOffsetx = -sizex / 2;
			retrievalOffsetx = sizex / 2;
			boundingBoxx[0] = -sizex;
			boundingBoxx[1] = sizex;
			boundingBoxx[2] = sizex;
			boundingBoxx[3] = -sizex;
		}
		if (orientation.equals("south")) {
			storageOffsety = -sizex / 2;
			retrievalOffsety = sizex / 2;
			boundingBoxy[0] = -sizey;
			boundingBoxy[1] = -sizey;
			boundingBoxy[2] = sizey;
			boundingBoxy[3] = sizey;
		}
		if (orientation.equals("west")) {
			storageOffsetx = sizex / 2;
			retrievalOffsetx = -sizex / 2;
			boundingBoxx[0] = -sizex;
			boundingBoxx[1] = sizex;
			boundingBoxx[2] = sizex;
			boundingBoxx[3] = -sizex;
		}
	}
	
	/**
	 * True only when no error is set, no motion is running and no item transfer is in progress.
	 */
	public boolean isReady() {
		if (!isError() && !isMoving() && !inTransfer()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the first matching input, or null. On null, both moves to the storage point do
	 * nothing and leave the position state unchanged.
	 */
	public ISCSTransferpoint getStorageTransferpoint() {
		for (Entity input: inputs) {
			if (input instanceof ISCSTransferpoint) {
				return (ISCSTransferpoint)input;
			}
		}
		return null;
	}
	
	public ISCSTransferpoint getRetrievalTransferpoint() {
		for (Entity output: outputs) {
			if (output instanceof ISCSTransferpoint) {
				return (ISCSTransferpoint)output;
			}
		}
		return null;
	}
	
	/**
	 * Inputs are searched before outputs, so a BinSCS found in the inputs wins over one in the
	 * outputs.
	 */
	public BinSCS getSCS() {
		for (Entity input: inputs) {
			if (input instanceof BinSCS) {
				return (BinSCS)input;
			}
		}
		for (Entity output: outputs) {
			if (output instanceof BinSCS) {
				return (BinSCS)output;
			}
		}
		return null;
	}
	
	/**
	 * Along the travel axis (x for east/west, y for north/south), the target is the point's
	 * coordinate minus the fork offset. The cross axis keeps the current interpolated position.
	 * Example: facing east with the point at x 10 and storageOffsetx -0.4, stopx is 10.4, which
	 * puts the storage fork at 10. The other fork is marked UNKNOWN.
	 */
	public void moveStorageForkToStoragePoint() {
		ISCSTransferpoint point = getStorageTransferpoint();
		if (point != null) {
			currentLevel = point.getScsY();
			currentStorageForkPosition = STORAGE;
			currentRetrievalForkPosition = UNKNOWN;
			double stopx = ((orientation.equals("east") || orientation.equals("west")) ? point.getPosx() : getInterpolatedPosx()) - storageOffsetx;
			double stopy = ((orientation.equals("north") || orientation.equals("south")) ? point.getPosy() : getInterpolatedPosy()) - storageOffsety;
			double stopz = point.getPosz();
			moveEntity(stopx, stopy, stopz, movingTime(stopx, stopy, stopz));
		}
	}

	/**
	 * Same geometry as the method above, but subtracts the retrieval offset, so the retrieval fork
	 * lines up with the storage point.
	 */
	public void moveRetrievalForkToStoragePoint() {
		ISCSTransferpoint point = getStorageTransferpoint();
		if (point != null) {
			currentLevel = point.getScsY();
			currentStorageForkPosition = UNKNOWN;
			currentRetrievalForkPosition = STORAGE;
			double stopx = ((orientation.equals("east") || orientation.equals("west")) ? point.getPosx() : getInterpolatedPosx() ) - retrievalOffsetx;
			double stopy = ((orientation.equals("north") || orientation.equals("south")) ? point.getPosy() : getInterpolatedPosy() ) - retrievalOffsety;
			double stopz = point.getPosz();
			moveEntity(stopx, stopy, stopz, movingTime(stopx, stopy, stopz));
		}
	}

	/**
	 * Uses the output-side transfer point, so it does nothing when no output implements
	 * ISCSTransferpoint.
	 */
	public void moveStorageForkToRetrievalPoint() {
		ISCSTransferpoint point = getRetrievalTransferpoint();
		if (point != null) {
			currentLevel = point.getScsY();
			currentStorageForkPosition = RETRIEVAL;
			currentRetrievalForkPosition = UNKNOWN;
			double stopx = ((orientation.equals("east") || orientation.equals("west")) ? point.getPosx() : getInterpolatedPosx()) - storageOffsetx;
			double stopy = ((orientation.equals("north") || orientation.equals("south")) ? point.getPosy() : getInterpolatedPosy() ) - storageOffsety;
			double stopz = point.getPosz();
			moveEntity(stopx, stopy, stopz, movingTime(stopx, stopy, stopz));
		}
	}

	public void moveRetrievalForkToRetrievalPoint() {
		ISCSTransferpoint point = getRetrievalTransferpoint();
		if (point != null) {
			currentLevel = point.getScsY();
			currentStorageForkPosition = UNKNOWN;
			currentRetrievalForkPosition = RETRIEVAL;
			double stopx = ((orientation.equals("east") || orientation.equals("west")) ? point.getPosx() : getInterpolatedPosx() ) - retrievalOffsetx;
			double stopy = ((orientation.equals("north") || orientation.equals("south")) ? point.getPosy() : getInterpolatedPosy() ) - retrievalOffsety;
			double stopz = point.getPosz();
			moveEntity(stopx, stopy, stopz, movingTime(stopx, stopy, stopz));
		}
	}

	/**
	 * The level is taken as given and is not checked against the carousel. Example: level 4,
	 * trayHeight 0.35 and SCS z 1.0 give stopz 2.4. The travel-axis target is the SCS centre minus
	 * the fork offset.
	 */
	public void moveStorageForkToCarousel(int level) {
		BinSCS scs = getSCS();
		if (scs != null) {
			currentLevel = level;
			currentStorageForkPosition = CAROUSEL;
			currentRetrievalForkPosition = UNKNOWN;
			double stopx = ((orientation.equals("east") || orientation.equals("west")) ? scs.getPosx() : getInterpolatedPosx() ) - storageOffsetx;
			double stopy = ((orientation.equals("north") || orientation.equals("south")) ? scs.getPosy() : getInterpolatedPosy() ) - storageOffsety;
			double stopz = level * trayHeight + scs.getPosz();
			moveEntity(stopx, stopy, stopz, movingTime(stopx, stopy, stopz));
		}
	}

	/**
	 * Mirrors the storage-fork carousel move, using the retrieval offset and marking the storage
	 * fork UNKNOWN.
	 */
	public void moveRetrievalForkToCarousel(int level) {
		BinSCS scs = getSCS();
		if (scs != null) {
			currentLevel = level;
			currentStorageForkPosition = UNKNOWN;
			currentRetrievalForkPosition = CAROUSEL;
			double stopx = ((orientation.equals("east") || orientation.equals("west")) ? scs.getPosx() : getInterpolatedPosx() ) - retrievalOffsetx;
			double stopy = ((orientation.equals("north") || orientation.equals("south")) ? scs.getPosy() : getInterpolatedPosy() ) - retrievalOffsety;
			double stopz = level * trayHeight + scs.getPosz();
			moveEntity(stopx, stopy, stopz, movingTime(stopx, stopy, stopz));
		}
	}
	
	/**
	 * Times each axis separately from the current interpolated position. Horizontal axes use the
	 * travel profile and z uses the lift profile. Each time is converted to milliseconds and
	 * truncated. The largest wins because the axes move at the same time. Example: 2400, 0 and
	 * 1800 ms give 2400.
	 */
	public int movingTime(double stopx, double stopy, double stopz) {
		// retrieve position
		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double startz = getInterpolatedPosz();
		// calculate times
		int timex = (int) (MathUtils.motionTime(Math.abs(stopx - startx), travelSpeed, travelAcceleration, travelAcceleration) * 1000.0);
		int timey = (int) (MathUtils.motionTime(Math.abs(stopy - starty), travelSpeed, travelAcceleration, travelAcceleration) * 1000.0);
		int timez = (int) (MathUtils.motionTime(Math.abs(stopz - startz), liftSpeed, liftAcceleration, liftAcceleration) * 1000.0);
		// return maximum
		return Math.max(Math.max(timex, timey), timez);
	}

	/**
	 * Notifies inputs, outputs and observers after each move, so connected entities can check this
	 * lift's position again.
	 */
	public void onMoved(double x, double y, double z) {
		super.onMoved(x, y, z);
		triggerInputs();
		triggerOutputs();
		triggerObservers();
	}

	/**
	 * get item from an entity and mark it as lying on the storage fork
	 */
	public void getItemToStorageFork(Entity from) {
		// Expects from to hold at least one item. The tag is set before moveItem so that offset
		// lookups during the transfer already see the fork. Example: 0.3 m at 0.6 m/s gives a 500
		// ms transfer.
		Item item = from.getFirstItem();
		item.setStringTag("forkPosition", STORAGE);
		long transferTime = (long) (distanceTo(item, this) * 1000.0 / transferSpeed);
		from.moveItem(this, item, transferTime);
	}
	
	/**
	 * get item from an entity and mark it as lying on the retrieval fork
	 */
	public void getItemToRetrievalFork(Entity from) {
		// Same as the storage-fork pickup, but tags the item for the retrieval fork.
		Item item = from.getFirstItem();
		item.setStringTag("forkPosition", RETRIEVAL);
		long transferTime = (long) (distanceTo(item, this) * 1000.0 / transferSpeed);
		from.moveItem(this, item, transferTime);
	}

	/**
	 * put item to an entity and unmark it from the storage fork
	 */
	public void putItemFromStorageFork(Entity to) {
		// Uses the first item tagged for the storage fork. The distance is measured before the
		// move, and the tag is removed only after moveItem has been called.
		Item item = getStorageItem();
		long transferTime = (long) (distanceTo(item, to) * 1000.0 / transferSpeed);
		moveItem(to, item, transferTime);
		item.delTag("forkPosition");
	}

	/**
	 * put item to an entity and unmark it from the retrieval fork
	 */
	public void putItemFromRetrievalFork(Entity to) {
		// Same as the storage-fork drop-off, for the item tagged with the retrieval fork.
		Item item = getRetrievalItem();
		long transferTime = (long) (distanceTo(item, to) * 1000.0 / transferSpeed);
		moveItem(to, item, transferTime);
		item.delTag("forkPosition");
	}
	
	/**
	 * These predicates report the last commanded target, which is set when the move starts, not
	 * when it ends. Combine them with isReady to know the fork has arrived.
	 */
	public boolean storageForkAtStoragePoint() {
		return currentStorageForkPosition.equals(STORAGE);
	}

	public boolean retrievalForkAtStoragePoint() {
		return currentRetrievalForkPosition.equals(STORAGE);
	}

	public boolean storageForkAtRetreivalPoint() {
		return currentStorageForkPosition.equals(RETRIEVAL);
	}
	
	public boolean retrievalForkAtRetreivalPoint() {
		return currentRetrievalForkPosition.equals(RETRIEVAL);
	}
	
	/**
	 * Both the carousel position and the recorded level must match. A fork at the carousel on
	 * level 2 answers false for level 3.
	 */
	public boolean storageForkAtCarousel(int level) {
		return currentStorageForkPosition.equals(CAROUSEL) && (currentLevel == level);
	}
	
	public boolean retrievalForkAtCarousel(int level) {
		return currentRetrievalForkPosition.equals(CAROUSEL) && (currentLevel == level);
	}
	
	/**
	 * Used as the label drawn in the storage fork's square.
	 */
	public String getStorageForkId() {
		return scsNumber + "/" + aisleNumber + "/" + storageForkX + "/" + storageForkY + "/" + storageForkZ;
	}
	
	public String getRetrievalForkId() {
		return scsNumber + "/" + aisleNumber + "/" + retrievalForkX + "/" + retrievalForkY + "/" + retrievalForkZ;
	}

    /**
     * Gives the x offset at which an item sits on this lift, chosen by its fork tag. Any other tag
     * value yields 0.0, which is the lift centre.
     */
    public double getInputOffsetx(Entity input, Item item) {
        if (item.getStringTag("forkPosition").equals(STORAGE)) {
            return storageOffsetx;
        } else if (item.getStringTag("forkPosition").equals(RETRIEVAL)) {
            return retrievalOffsetx;
        } else {
            return 0.0;
        }
    }

    /**
     * The y counterpart of getInputOffsetx, with the same tag rules.
     */
    public double getInputOffsety(Entity input, Item item) {
        if (item.getStringTag("forkPosition").equals(STORAGE)) {
            return storageOffsety;
        } else if (item.getStringTag("forkPosition").equals(RETRIEVAL)) {
            return retrievalOffsety;
        } else {
            return 0.0;
        }
    }
	
	public boolean hasStorageItem() {
		return getStorageItem() != null;
	}

	public boolean hasRetrievalItem() {
		return getRetrievalItem() != null;
	}

	/**
	 * Returns the first item tagged for the storage fork in iteration order, or null when none is
	 * tagged.
	 */
	public Item getStorageItem() {
		for (Item item: items) {
			if (item.getStringTag("forkPosition").equals(STORAGE)) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first item tagged for the retrieval fork, or null when none is tagged.
	 */
	public Item getRetrievalItem() {
		for (Item item: items) {
			if (item.getStringTag("forkPosition").equals(RETRIEVAL)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Shows the busy colour for as long as a motion is running.
	 */
	public Color getBackgroundColor() {
		if (isMoving()) {
			return core.entityBusyColor;
		}
		return super.getBackgroundColor();
	}
	
	/**
	 * Copies as many corners as each output array holds. The output arrays must not be longer than
	 * the bounding-box arrays.
	 */
	public void getPolygon(double[] x, double[] y) {
		for (int i=0; i<x.length; i++)
			x[i] = boundingBoxx[i];
		for (int i=0; i<y.length; i++)
			y[i] = boundingBoxy[i];
	}

	/**
	 * Builds a sizex by sizey square centred on the given offset, in the same corner order as the
	 * bounding box. The orientation-dependent box is not used here.
	 */
	public void getPolygon(double offsetx, double offsety, double[] x, double[] y) {
		// retrieve position, and max distance within the box
		double ox = offsetx;
		double oy = offsety;
		double sx = sizex/2;
		double sy = sizey/2;
		// set polygon without rotation
		x[0] = ox - sx;
		y[0] = oy - sy;
		x[1] = ox + sx;
		y[1] = oy - sy;
		x[2] = ox + sx;
		y[2] = oy + sy;
		x[3] = ox - sx;
		y[3] = oy + sy;
	}
	
	/**
	 * Shifts the square to world coordinates by adding the interpolated position, then rotates
	 * each corner about that position by getRotation. The same output arrays hold the intermediate
	 * values.
	 */
	public void getLocalPolygon(double offsetx, double offsety, double[] x, double[] y) {
		// retrieve non rotated polygon
		getPolygon(offsetx, offsety, x, y);
		// rotate around center
		double ox = getInterpolatedPosx();
		double oy = getInterpolatedPosy();
		double or = getRotation();
		double x0 = ox + x[0];
		double y0 = oy + y[0];
		double x1 = ox + x[1];
		double y1 = oy + y[1];
		double x2 = ox + x[2];
		double y2 = oy + y[2];
		double x3 = ox + x[3];
		double y3 = oy + y[3];
		x[0] = MathUtils.rotateX(x0, y0, ox, oy, or);
		y[0] = MathUtils.rotateY(x0, y0, ox, oy, or);
		x[1] = MathUtils.rotateX(x1, y1, ox, oy, or);
		y[1] = MathUtils.rotateY(x1, y1, ox, oy, or);
		x[2] = MathUtils.rotateX(x2, y2, ox, oy, or);
		y[2] = MathUtils.rotateY(x2, y2, ox, oy, or);
		x[3] = MathUtils.rotateX(x3, y3, ox, oy, or);
		y[3] = MathUtils.rotateY(x3, y3, ox, oy, or);
	}
	
	/**
	 * Works in the shared xpointsd/ypointsd arrays, which are overwritten on each call, then maps
	 * each corner into viewport pixels.
	 */
	public void getViewportPolygon(Viewport viewport, double offsetx, double offsety, int[] x, int[] y) {
		// retrieve rotated polygon with viewport offset
		getLocalPolygon(offsetx, offsety, xpointsd, ypointsd);
		// set polygon
		x[0] = viewport.transformXToViewport(xpointsd[0]);
		y[0] = viewport.transformYToViewport(ypointsd[0]);
		x[1] = viewport.transformXToViewport(xpointsd[1]);
		y[1] = viewport.transformYToViewport(ypointsd[1]);
		x[2] = viewport.transformXToViewport(xpointsd[2]);
		y[2] = viewport.transformYToViewport(ypointsd[2]);
		x[3] = viewport.transformXToViewport(xpointsd[3]);
		y[3] = viewport.transformYToViewport(ypointsd[3]);

	}

	/**
	 * Fills the square unless the entity is transparent, then draws its outline. It then moves
	 * each corner 2 pixels in place within xpointsi/ypointsi and draws a second outline. The id is
	 * drawn near the moved corner 0 when the viewport shows details.
	 */
	public void onForkPlaceDraw(Graphics g, Viewport viewport, double offsetx, double offsety, String placeId) {
		getViewportPolygon(viewport, offsetx, offsety, xpointsi, ypointsi);

		// draw background
		if (transparent == false) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		
		// draw border
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		xpointsi[0] += 2;
		ypointsi[0] += 2;
		xpointsi[1] -= 2;
		ypointsi[1] += 2;
		xpointsi[2] -= 2;
		ypointsi[2] -= 2;
		xpointsi[3] += 2;
		ypointsi[3] -= 2;
		
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		if (viewport.showDetails(core)) {
			g.drawString(placeId.toString(),
				xpointsi[0] + 4,
				ypointsi[0] + 14
			);
		}
	}
	
	
	/**
	 * Draws each fork as its own square at its offset and labels it with its id. The bounding box
	 * is not drawn.
	 */
	public void onDraw(Graphics g, Viewport viewport) {
		onForkPlaceDraw(g, viewport, storageOffsetx, storageOffsety, getStorageForkId());
		onForkPlaceDraw(g, viewport, retrievalOffsetx, retrievalOffsety, getRetrievalForkId());
	}
	

	/**
	 * Adds the internal position state, separated by HTML line breaks.
	 */
	public String getToolTip() {
		return super.getToolTip()
			+ "<br>currentLevel=" + currentLevel
			+ "<br>currentStorageForkPosition=" + currentStorageForkPosition
			+ "<br>currentRetrievalForkPosition=" + currentRetrievalForkPosition;
	}

	public int getScsNumber() {
		return scsNumber;
	}

	public void setScsNumber(int scsNumber) {
		this.scsNumber = scsNumber;
	}

	public int getAisleNumber() {
		return aisleNumber;
	}

	public void setAisleNumber(int aisleNumber) {
		this.aisleNumber = aisleNumber;
	}

	public String getOrientation() {
		return orientation;
	}

	/**
	 * A new orientation changes the offsets and the box only at the next onReset.
	 */
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public double getTrayHeight() {
		return trayHeight;
	}

	public void setTrayHeight(double trayHeight) {
		this.trayHeight = trayHeight;
	}

	public double getTravelSpeed() {
		return travelSpeed;
	}

	public void setTravelSpeed(double travelSpeed) {
		this.travelSpeed = travelSpeed;
	}

	public double getTravelAcceleration() {
		return travelAcceleration;
	}

	public void setTravelAcceleration(double travelAcceleration) {
		this.travelAcceleration = travelAcceleration;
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

	public double getTransferSpeed() {
		return transferSpeed;
	}

	public void setTransferSpeed(double transferSpeed) {
		this.transferSpeed = transferSpeed;
	}

	public int getStorageForkX() {
		return storageForkX;
	}

	public void setStorageForkX(int storageForkX) {
		this.storageForkX = storageForkX;
	}

	public int getStorageForkY() {
		return storageForkY;
	}

	public void setStorageForkY(int storageForkY) {
		this.storageForkY = storageForkY;
	}

	public int getStorageForkZ() {
		return storageForkZ;
	}

	public void setStorageForkZ(int storageForkZ) {
		this.storageForkZ = storageForkZ;
	}

	public int getRetrievalForkX() {
		return retrievalForkX;
	}

	public void setRetrievalForkX(int retrievalForkX) {
		this.retrievalForkX = retrievalForkX;
	}

	public int getRetrievalForkY() {
		return retrievalForkY;
	}

	public void setRetrievalForkY(int retrievalForkY) {
		this.retrievalForkY = retrievalForkY;
	}

	public int getRetrievalForkZ() {
		return retrievalForkZ;
	}

	public void setRetrievalForkZ(int retrievalForkZ) {
		this.retrievalForkZ = retrievalForkZ;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	/**
	 * Setting the level directly changes what the carousel predicates report without moving the
	 * lift.
	 */
	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = currentLevel;
	}

	public String getCurrentStorageForkPosition() {
		return currentStorageForkPosition;
	}

	/**
	 * The value should be one of the four constants, since the predicates compare against them
	 * with equals.
	 */
	public void setCurrentStorageForkPosition(String currentStorageForkPosition) {
		this.currentStorageForkPosition = currentStorageForkPosition;
	}

	public String getCurrentRetrievalForkPosition() {
		return currentRetrievalForkPosition;
	}

	public void setCurrentRetrievalForkPosition(String currentRetrievalForkPosition) {
		this.currentRetrievalForkPosition = currentRetrievalForkPosition;
	}

	public double getStorageOffsetx() {
		return storageOffsetx;
	}

	/**
	 * Offsets set here are replaced by the orientation-derived values at the next onReset.
	 */
	public void setStorageOffsetx(double storageOffsetx) {
		this.storageOffsetx = storageOffsetx;
	}

	public double getStorageOffsety() {
		return storageOffsety;
	}

	public void setStorageOffsety(double storageOffsety) {
		this.storageOffsety = storageOffsety;
	}

	public double getRetrievalOffsetx() {
		return retrievalOffsetx;
	}

	public void setRetrievalOffsetx(double retrievalOffsetx) {
		this.retrievalOffsetx = retrievalOffsetx;
	}

	public double getRetrievalOffsety() {
		return retrievalOffsety;
	}

	public void setRetrievalOffsety(double retrievalOffsety) {
		this.retrievalOffsety = retrievalOffsety;
	}

	public double[] getBoundingBoxx() {
		return boundingBoxx;
	}

	/**
	 * A replacement array must have at least as many elements as the arrays passed to getPolygon,
	 * and the next onReset replaces it again.
	 */
	public void setBoundingBoxx(double[] boundingBoxx) {
		this.boundingBoxx = boundingBoxx;
	}

	public double[] getBoundingBoxy() {
		return boundingBoxy;
	}

	public void setBoundingBoxy(double[] boundingBoxy) {
		this.boundingBoxy = boundingBoxy;
	}

}
