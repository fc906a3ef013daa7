/*
 * Draws the entity as two frame edges plus a label showing its description and the total number of
 * items held by all connected input and output entities, recomputed on every draw.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Viewport;

import java.awt.Graphics;

public class VirtualItemCounter extends Entity
{
	private static final long serialVersionUID = 1L;

	@Override
	public String getCategory()
	{
		return "Virtual";
	}
	
	@Override
	public void onDraw(Graphics g, Viewport viewport)
	{
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		// draw frame
		g.setColor(getForegroundColor());
		g.drawLine(xpointsi[0], ypointsi[0], xpointsi[1], ypointsi[1]);
		g.drawLine(xpointsi[0], ypointsi[0], xpointsi[3], ypointsi[3]);
		
		int offset = 14;
		// The label sits 4 px right of and 14 px below the first polygon corner.
		int x = xpointsi[0] + 4;
		int y = ypointsi[0] + offset;
		int count = 0;
		for (Entity input : inputs)
			count += input.getItems().size();
		for (Entity output : outputs)
			count += output.getItems().size();
		g.drawString(description + ": " + count, x, y); 
	}
}
