/*
 * Bin rack with a left and a right side that share one x range and one depth range, while each
 * side has its own aisle, level range and side number. Integer rack coordinates
 * (aisle/x/y/side/depth) become world positions through orientation, resolution and the rack's
 * size, and containsRackLocation, the input offsets and onDraw all rely on that mapping. Stored
 * items are read as Bins carrying location tags, and each received item is deleted at once.
 * Settings round-trip through the editor in onAttributesChanged and onPropertiesChanged, onLoad
 * repairs loaded state, and validation always flags the entity as deprecated.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.items.Bin;

import java.awt.Graphics;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

@Deprecated
public class BinNavetteRack extends Entity implements IRackLocation, IRack {

	private static final long serialVersionUID = 1;

	protected int firstx; // first x;
	protected int lastx; // last x;
	protected int firstDepth; // firstDepth
	protected int lastDepth; // lastDepth
	protected int leftAisle; // left aisle
	protected int leftFirsty; // start levels( left )
	protected int leftLasty; // end levels( left )
	protected int leftSide; // side of LHS
	protected int rightAisle; // right aisle
	protected int rightFirsty; // start levels( right )
	protected int rightLasty; // end levels( right )
	protected int rightSide; // side of RHS
	protected int blockNumber; // the blockNumber of the rack
	protected String orientation; // e.g. north | east | south | west
	/**
	 * World length per x unit, 64/1000 = 0.064 by default, so the 250 units of 0..250 span 250 *
	 * 0.064 = 16, exactly the default sizex.
	 */
	protected double resolution;
	/**
	 * Marked spans along x, drawn as boundary lines in onDraw; no position or lookup method here
	 * reads them.
	 */
	protected List<BinNavetteCompartement> compartements;

	public BinNavetteRack() {
		sizex = 16;
		sizey = 0.8;
		sizez = 1;
		transparent = true;
		blockNumber = 0;
		orientation = "east";
		resolution = 64./1000;
		firstx = 0;									// first x
		lastx = 250;								// last x
		firstDepth = 0;								// firstDepth
		lastDepth = 820;							// lastDepth
		leftAisle = 0;								// left aisle
		leftFirsty = 1;								// start levels( left )
		leftLasty = 4;								// end levels( left )
		leftSide = 1;								// side of LHS
		rightAisle = 0;								// right aisle
		rightFirsty = 0;								// start levels( right )
		rightLasty = 0;								// end levels( right )
		rightSide = 0;								// side of RHS
		// Default compartments start at 0, 15, ..., 240 while i < lastx, each 10 units wide, which
		// gives 17 spans with the last one at 240..250.
		compartements = new LinkedList<BinNavetteCompartement>();
		for (int i=0; i<lastx; i+=15) {
			compartements.add(new BinNavetteCompartement(i,i+10));
		}
	}
	
	@Override	
	public void onLoad() {
		super.onLoad();
		
		// orientation
		if (this.orientation == null) {
			this.orientation = "north";
		}
		else if (!this.orientation.equals("north") &&
				 !this.orientation.equals("east") &&
				 !this.orientation.equals("south") &&
				 !this.orientation.equals("west")) {
			this.orientation = "north";
		}
		
		// create default list of compartements if missing
		if (this.compartements == null) {
			this.compartements = new LinkedList<BinNavetteCompartement>();
			for (int i=0; i<lastx; i+=15) {
				compartements.add(new BinNavetteCompartement(i,i+10));
			}
		}
	}
	
	@Override	
	public void onAttributesChanged() {
		super.onAttributesChanged();
		
		// Each property carries a group label ("Rack", "Left Side", "Right Side") for the editor;
		// compartements is exposed as a list of plain objects.
		setIntegerProperty("blockNumber", blockNumber, 0, "Rack");
		setStringProperty("orientation", orientation, new String[] { "north", "east", "south", "west" }, "Rack");
		setDoubleProperty("resolution", resolution, 0.001, "Rack");
		setIntegerProperty("firstx", firstx, 0, "Rack");
		setIntegerProperty("lastx", lastx, 0, "Rack");
		setIntegerProperty("firstDepth", firstDepth, 0, "Rack");
		setIntegerProperty("lastDepth", lastDepth, 0, "Rack");
		setIntegerProperty("leftAisle", leftAisle, 0, "Left Side");
		setIntegerProperty("leftFirsty", leftFirsty, 0, "Left Side");
		setIntegerProperty("leftLasty", leftLasty, 0, "Left Side");
		setIntegerProperty("leftSide", leftSide, 0, "Left Side");
		setIntegerProperty("rightAisle", rightAisle, 0, "Right Side");
		setIntegerProperty("rightFirsty", rightFirsty, 0, "Right Side");
		setIntegerProperty("rightLasty", rightLasty, 0, "Right Side");
		setIntegerProperty("rightSide", rightSide, 0, "Right Side");
		setListProperty("compartements", compartements, "Rack", createPojoListProperty(BinNavetteCompartement.class));
	}
	
	@Override	
	public void onPropertiesChanged() {
		blockNumber = getIntegerProperty("blockNumber");
		orientation = getStringProperty("orientation");
		resolution = getDoubleProperty("resolution");
		firstx = getIntegerProperty("firstx");
		lastx= getIntegerProperty("lastx");
		firstDepth = getIntegerProperty("firstDepth");
		lastDepth = getIntegerProperty("lastDepth");
		leftAisle = getIntegerProperty("leftAisle");
		leftFirsty = getIntegerProperty("leftFirsty");
		leftLasty = getIntegerProperty("leftLasty");
		leftSide = getIntegerProperty("leftSide");
		rightAisle = getIntegerProperty("rightAisle");
		rightFirsty = getIntegerProperty("rightFirsty");
		rightLasty = getIntegerProperty("rightLasty");
		rightSide = getIntegerProperty("rightSide");
		// Replaces the list reference with the property's list, so compartment edits show on the
		// next draw.
		compartements = getListProperty("compartements", BinNavetteCompartement.class);
		
		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {
			BinNavetteRack entity = (BinNavetteRack) super.clone();
			// Copies the list so that adding or removing compartments on the clone leaves the
			// original's list alone; the compartment objects themselves stay shared.
			entity.compartements = new LinkedList<BinNavetteCompartement>(this.compartements);
			return entity;
		} catch (Exception e) {
			// On failure the error is logged and null is returned instead of throwing.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		return null;
	}

	@Override	
	public String getCategory() {
		return "Bin";
	}

	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		delItem(input, item);
	}

	@Override
	public boolean readyForGet() {
		return true;
	}

	@Override
	public boolean readyForPut() {
		return true;
	}

	@Override
	public boolean containsRackLocation(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		// left side?
		if (leftAisle==_aisle && firstx<=_x && _x<=lastx && leftFirsty<=_y && _y<=leftLasty && leftSide==_side && firstDepth<=_depth && _depth<=lastDepth) {
			return true;
		}
		// right side?
		if (rightAisle==_aisle && firstx<=_x && _x<=lastx && rightFirsty<=_y && _y<=rightLasty && rightSide==_side && firstDepth<=_depth && _depth<=lastDepth) {
			return true;
		}
		return false;
	}

	@Override
	public Set<String> getDefaultRackLocations(String space) {
		// One key per side in aisle/x/y/side/depth form, at firstx, that side's first level and
		// lastDepth; defaults give 0/0/1/1/820 and 0/0/0/0/820, and identical sides collapse into
		// one set entry.
		Set<String> result = new HashSet<String>();
		result.add(leftAisle + "/" + firstx + "/" + leftFirsty + "/" + leftSide + "/" + lastDepth);
		result.add(rightAisle + "/" + firstx + "/" + rightFirsty + "/" + rightSide + "/" + lastDepth);
		return result;
	}

	@Override
	public boolean hasItem(String itemId) {
		// Assumes every stored item is a Bin, since each one is cast before the check.
		for (Item item : items) {
			Bin bin = (Bin)item;
			if (bin.is(itemId)) { return true; }
		}
		return false;
	}

	@Override
	public boolean hasItem(int type) {
		for (Item item : items) {
			Bin bin = (Bin)item;
			if (bin.getType()==type) { return true; }
		}
		return false;
	}

	@Override
	public Item getItemAtRackLocation(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		// Returns the first item whose five integer tags equal the requested location, ignoring
		// space; null when none matches.
		for (Item item : items) {
			if (item.getIntegerTag("aisle")==_aisle && item.getIntegerTag("x")==_x && item.getIntegerTag("y")==_y &&
				item.getIntegerTag("side")==_side &&
				item.getIntegerTag("depth")==_depth) {
				return item;
			}
		}
		return null;
	}

	@Override
	public double getRackLocationPosx(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		// Only x moves the position, along world x for east and west; for north and south it stays
		// at the rack centre posx, and an unknown orientation gives 0.
		if (this.orientation.equals("north")) {
			return this.posx;
		}
		else if (this.orientation.equals("east")) {
			// Starts at the rack's low-x edge and steps resolution per unit: with posx 10, sizex
			// 16, firstx 0 and x 125 this is 10 - 8 + 125 * 0.064 = 10, the centre.
			return this.posx - this.sizex / 2 + (_x - this.firstx) * this.resolution;
		}
		else if (this.orientation.equals("south")) {
			return this.posx;
		}
		else if (this.orientation.equals("west")) {
			// Mirror of east, counting down from the high-x edge, so x 0 sits at posx + sizex / 2.
			return this.posx + this.sizex / 2 - (_x - this.firstx) * this.resolution;
		}
		return 0;
	}

	@Override
	public double getRackLocationPosy(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		if (this.orientation.equals("north")) {
			// Same stepping as east but along world y from the low-y edge, with sizey as the span
			// instead of sizex.
			return this.posy - this.sizey / 2 + (_x - this.firstx) * this.resolution;
		}
		else if (this.orientation.equals("east")) {
			return this.posy;
		}
		else if (this.orientation.equals("south")) {
			// Mirror of north, counting down from the high-y edge.
			return this.posy + this.sizey / 2 - (_x - this.firstx) * this.resolution;
		}
		else if (this.orientation.equals("west")) {
			return this.posy;
		}
		return 0;
	}

	@Override
	public double getRackLocationPosz(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		// Levels stack by sizez from the side's first level, so defaults put y 3 on the left at
		// posz + (3 - 1) * 1 = posz + 2. The left side is tested first, so when both aisles are
		// equal, as by default, its first level is used.
		if (_aisle == this.leftAisle) {
			return this.posz + (_y - this.leftFirsty) * this.sizez;
		}
		else if (_aisle == this.rightAisle) {
			return this.posz + (_y - this.rightFirsty) * this.sizez;
		}
		// An aisle belonging to neither side sits at posz.
		return this.posz;
	}

	@Override
	public boolean isRack() {
		return false;
	}

	@Override
	public boolean isStateless() {
		return true;
	}
	
	@Override
	public double getInputOffsetx(Entity input, Item item) {
		// Reads the item's location tags and turns the world position into an offset from the rack
		// position.
		int _aisle = item.getIntegerTag("aisle");
		int _x = item.getIntegerTag("x");
		int _y = item.getIntegerTag("y");
		int _side = item.getIntegerTag("side");
		int _depth = item.getIntegerTag("depth");
		int _amount = item.getIntegerTag("amount");
		// Items with amount above 1 shift by (amount - 1) * resolution, e.g. amount 3 adds 0.128
		// at the default resolution; this shift is added in both x and y whatever the orientation.
		return getRackLocationPosx("default", _aisle, _x, _y, _side, _depth) - this.posx + (_amount-1)*resolution;
	}

	@Override
	public double getInputOffsety(Entity input, Item item) {
		int _aisle = item.getIntegerTag("aisle");
		int _x = item.getIntegerTag("x");
		int _y = item.getIntegerTag("y");
		int _side = item.getIntegerTag("side");
		int _depth = item.getIntegerTag("depth");
		int _amount = item.getIntegerTag("amount");
		return getRackLocationPosy("default", _aisle, _x, _y, _side, _depth) - this.posy + (_amount-1)*resolution;
	}

	@Override
	public double getInputOffsetz(Entity input, Item item) {
		int _aisle = item.getIntegerTag("aisle");
		int _x = item.getIntegerTag("x");
		int _y = item.getIntegerTag("y");
		int _side = item.getIntegerTag("side");
		int _depth = item.getIntegerTag("depth");
		// No amount shift in height, unlike the x and y offsets.
		return getRackLocationPosz("default", _aisle, _x, _y, _side, _depth) - this.posz;
	}
	
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		// Fills xpointsi and ypointsi with the outline in viewport pixels; the checks below take
		// [0]..[1] as its x span and [0]..[3] as its y span.
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		// draw compartements
		for (BinNavetteCompartement compartement : compartements) {
			if (this.orientation.equals("east") || this.orientation.equals("west")) {
				// Each compartment's start and stop become vertical lines across the rack, placed
				// with the left aisle and side at level 0, depth 0; lines outside the outline are
				// skipped, and only starts get a label.
				int px = viewport.transformXToViewport(getRackLocationPosx("default", leftAisle, compartement.getStartx(), 0, leftSide, 0));
				if (px>=xpointsi[0] && px<=xpointsi[1]) {
					g.drawLine(px, ypointsi[0], px, ypointsi[3]);
					if (viewport.showDetails(core)) {
						g.drawString(Integer.toString(compartement.getStartx()), px+4, ypointsi[3]-4);
					}
				}
				px = viewport.transformXToViewport(getRackLocationPosx("default", leftAisle, compartement.getStopx(), 0, leftSide, 0));
				if (px>=xpointsi[0] && px<=xpointsi[1]) {
					g.drawLine(px, ypointsi[0], px, ypointsi[3]);
				}
			}
			if (this.orientation.equals("north") || this.orientation.equals("south")) {
				// For north and south the same boundaries become horizontal lines.
				int py = viewport.transformYToViewport(getRackLocationPosy("default", leftAisle, compartement.getStartx(), 0, leftSide, 0));
				if (py>=ypointsi[0] && py<=ypointsi[3]) {
					g.drawLine(xpointsi[0], py, xpointsi[1], py);
					if (viewport.showDetails(core)) {
						g.drawString(Integer.toString(compartement.getStartx()), xpointsi[0]+4, py-4);
					}
				}
				py = viewport.transformYToViewport(getRackLocationPosy("default", leftAisle, compartement.getStopx(), 0, leftSide, 0));
				if (py>=ypointsi[0] && py<=ypointsi[3]) {
					g.drawLine(xpointsi[0], py, xpointsi[1], py);
				}
			}
		}

		if (viewport.showDetails(core)) {
			g.drawString(id, xpointsi[0] + 4, ypointsi[0] + 14);
		}
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		// Added on every validation, after the inherited checks.
		results.add(new ValidationMessage(this, "deprecated", "BinNavetteRack entities are deprecated, use BinNavetteRack2 instead"));
	}

	@Override
	public int getFirsty() {
		// Spans both sides, so defaults give min(1, 0) = 0 here and max(4, 0) = 4 in getLasty.
		return Math.min(getLeftFirsty(), getRightFirsty());
	}

	@Override
	public int getLasty() {
		return Math.max(getLeftLasty(), getRightLasty());
	}

	@Override
	public int getFirstx() {
		return firstx;
	}

	public void setFirstx(int firstx) {
		this.firstx = firstx;
	}

	@Override
	public int getLastx() {
		return lastx;
	}

	public void setLastx(int lastx) {
		this.lastx = lastx;
	}

	@Override
	public int getFirstDepth() {
		return firstDepth;
	}

	public void setFirstDepth(int firstDepth) {
		this.firstDepth = firstDepth;
	}

	@Override
	public int getLastDepth() {
		return lastDepth;
	}

	public void setLastDepth(int lastDepth) {
		this.lastDepth = lastDepth;
	}

	public int getLeftAisle() {
		return leftAisle;
	}

	public void setLeftAisle(int leftAisle) {
		this.leftAisle = leftAisle;
	}

	public int getLeftFirsty() {
		return leftFirsty;
	}

	public void setLeftFirsty(int leftFirsty) {
		this.leftFirsty = leftFirsty;
	}

	public int getLeftLasty() {
		return leftLasty;
	}

	public void setLeftLasty(int leftLasty) {
		this.leftLasty = leftLasty;
	}

	public int getLeftSide() {
		return leftSide;
	}

	public void setLeftSide(int leftSide) {
		this.leftSide = leftSide;
	}

	public int getRightAisle() {
		return rightAisle;
	}

	public void setRightAisle(int rightAisle) {
		this.rightAisle = rightAisle;
	}

	public int getRightFirsty() {
		return rightFirsty;
	}

	public void setRightFirsty(int rightFirsty) {
		this.rightFirsty = rightFirsty;
	}

	public int getRightLasty() {
		return rightLasty;
	}

	public void setRightLasty(int rightLasty) {
		this.rightLasty = rightLasty;
	}

	public int getRightSide() {
		return rightSide;
	}

	public void setRightSide(int rightSide) {
		this.rightSide = rightSide;
	}

	public int getBlockNumber() {
		return blockNumber;
	}

	public void setBlockNumber(int blockNumber) {
		this.blockNumber = blockNumber;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public double getResolution() {
		return resolution;
	}

	public void setResolution(double resolution) {
		this.resolution = resolution;
	}

	public List<BinNavetteCompartement> getCompartements() {
		return compartements;
	}

	public void setCompartements(List<BinNavetteCompartement> compartements) {
		this.compartements = compartements;
	}

}
