/*
 * Bin navette rack built on AbstractRack2 with two coordinate spaces, "navette" and "lift", and a
 * preset row of rack fields, with the plan view showing the navette space. Drawing places adds the
 * fields and, when details are on and drawBlockades is set, crossed rectangles for blocked areas
 * in the shown space. Validation adds low-severity warnings when a coordinate range exceeds the
 * physical size, counting size * 1000 coordinate units per size unit.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.mfs.MfsRackField;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

public class BinNavetteRack2 extends AbstractRack2 {

	private static final long serialVersionUID = 1L;

	public BinNavetteRack2() {
		transparent = false;
		
		sizex = 60;
		sizey = 0.96;
		sizez = 2.4;
		
		coordinates = new ArrayList<AbstractRack2Coordinates>();
		// The two spaces differ only in their second, third and last constructor arguments.
		coordinates.add(new AbstractRack2Coordinates("navette", 2, 2, 0, 60000, 1, 4, 0, 960, false, false, false));
		coordinates.add(new AbstractRack2Coordinates("lift", 1, 1, 0, 60000, 1, 4, 0, 960, false, false, true));
		
		rackFields = new ArrayList<MfsRackField>();
		// Fields start every 3090 units while below 56910, which gives 19 fields of 3030 units
		// with 60-unit gaps, the last one running 55620..58650; bounds are stored as strings.
		for (int i=0; i<56910; i+=3090) {
			MfsRackField field = new MfsRackField();
			field.setStartx(String.valueOf(i));
			field.setStopx(String.valueOf(i+3030));
			rackFields.add(field);
		}
		
		showSpace = "navette";
	}

	@Override	
	public String getCategory() { 
		return "Bin";
	}

	@Override
	public void onPlacesDraw(AbstractRack2Coordinates coordinate, int racky, Graphics g, Viewport viewport) {
		// draw rack fields
		g.setColor(core.linkColor);
		drawFields(coordinate, racky, g, viewport);
		// draw blockades
		if (viewport.showDetails(core) && drawBlockades) {
			drawBlockades(coordinate, g, viewport);
		}
	}

	public void drawBlockades(AbstractRack2Coordinates coordinate, Graphics g, Viewport viewport) {
		if (coordinate!=null) {
			for (AbstractRack2Blocked blockedArea : blocked) { // for each blocked area
				if (this.showSpace.equals(blockedArea.getSpace())) { // only draw for current space
					// Both corners use the area's first level, since the plan view has no height,
					// and they run from first x and depth to last x and depth.
					double x1 = this.posx + getRackLocationOffsetx(coordinate, blockedArea.getFirstx(), blockedArea.getFirsty(), blockedArea.getFirstDepth());
					double y1 = this.posy + getRackLocationOffsety(coordinate, blockedArea.getFirstx(), blockedArea.getFirsty(), blockedArea.getFirstDepth());
					double x2 = this.posx + getRackLocationOffsetx(coordinate, blockedArea.getLastx(), blockedArea.getFirsty(), blockedArea.getLastDepth());
					double y2 = this.posy + getRackLocationOffsety(coordinate, blockedArea.getLastx(), blockedArea.getFirsty(), blockedArea.getLastDepth());
					int xd1 = viewport.transformXToViewport(x1);
					int yd1 = viewport.transformYToViewport(y1);
					int xd2 = viewport.transformXToViewport(x2);
					int yd2 = viewport.transformYToViewport(y2);
					// Orders the pixel corners, because orientation or the viewport can reverse an
					// axis, so drawRect always gets a non-negative width and height.
					int px1 = xd1 < xd2 ? xd1 : xd2;
					int py1 = yd1 < yd2 ? yd1 : yd2;
					int px2 = xd1 < xd2 ? xd2 : xd1;
					int py2 = yd1 < yd2 ? yd2 : yd1;
					g.drawRect(px1, py1, px2-px1, py2-py1);
					g.drawLine(px1, py1, px2, py2);
					g.drawLine(px1, py2, px2, py1);
				}
			}
		}
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		// check that coordinate ranges fit into the physical size
		for (AbstractRack2Coordinates coordinate : coordinates) {
			// Orientation "x" checks x against sizex and depth against sizey, and any other
			// orientation swaps them. For example, a depth range of 960 fits sizey 0.96 (960 is
			// not > 960), but under a non-"x" orientation an x range of 60000 is checked against
			// 960 and warns.
			if (this.orientation.equals("x") == true) {
				if (coordinate.getLastx() - coordinate.getFirstx() > this.sizex * 1000) {
					results.add(new ValidationMessage(this, "coordinates", "coordinate range (x) for coordinate space " + coordinate.getSpace() + " does not fit into physical size: " + (coordinate.getLastx() - coordinate.getFirstx()) + " > " + this.sizex + " * 1000", ValidationMessage.Severity.LOW));
				}
				if (coordinate.getLastDepth() - coordinate.getFirstDepth() > this.sizey * 1000) {
					results.add(new ValidationMessage(this, "coordinates", "coordinate range (depth) for coordinate space " + coordinate.getSpace() + " does not fit into physical size: " + (coordinate.getLastDepth() - coordinate.getFirstDepth()) + " > " + this.sizey + " * 1000", ValidationMessage.Severity.LOW));
				}
			}
			else {
				if (coordinate.getLastx() - coordinate.getFirstx() > this.sizey * 1000) {
					results.add(new ValidationMessage(this, "coordinates", "coordinate range (x) for coordinate space " + coordinate.getSpace() + " does not fit into physical size: " + (coordinate.getLastx() - coordinate.getFirstx()) + " > " + this.sizey + " * 1000" , ValidationMessage.Severity.LOW));
				}
				if (coordinate.getLastDepth() - coordinate.getFirstDepth() > this.sizex * 1000) {
					results.add(new ValidationMessage(this, "coordinates", "coordinate range (depth) for coordinate space " + coordinate.getSpace() + " does not fit into physical size: " + (coordinate.getLastDepth() - coordinate.getFirstDepth()) + " > " + this.sizex + " * 1000", ValidationMessage.Severity.LOW));
				}
			}
		}
	}

}
