/*
 * Models a conveyor that acts as a transfer point to or from an SCS, identified by SCS number,
 * aisle and x, y, z. onAttributesChanged publishes these five values as editor properties and
 * onPropertiesChanged reads them back, so the property keys in the two methods must match. The
 * ISCSTransferpoint getters expose the values, and onDraw renders a double-bordered shape with
 * labels.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Graphics;

/**
 * PCX transfer point to/from an SCS.
 */
public class PCXBinSCSTransferpoint extends PCXBinConveyor implements ISCSTransferpoint {

	/** serial version ID*/
	private static final long serialVersionUID = 1L;

	/** SCS number */
	protected int scsNumber;
	/** aisle number */
	protected int aisleNumber;
	/** X coordinate of the transfer point */
	protected int x = 0;
	/** Y coordinate of the transfer point */
	protected int y = 0;
	/** Z coordinate of the transfer point */
	protected int z = 0;

	@Override
	/**
	 * Load changed attributes.
	 */
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		// Each key here must equal the one used in onAttributesChanged, or the read does not
		// return the value shown in the editor.
		scsNumber = getIntegerProperty("scsNumber");
		aisleNumber = getIntegerProperty("aisleNumber");
		x = getIntegerProperty("x");
		y = getIntegerProperty("y");
		z = getIntegerProperty("z");
	}

	@Override
	/**
	 * Create attributes.
	 */
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("scsNumber",scsNumber, "SCS Transferpoint");
		setIntegerProperty("aisleNumber",aisleNumber, "SCS Transferpoint");
		setIntegerProperty("x",x, "SCS Transferpoint");
		setIntegerProperty("y",y, "SCS Transferpoint");
		setIntegerProperty("z",z, "SCS Transferpoint");
	}

	/**
	 * Clone entity.
	 */
	@Override
	public Object clone() {
		try {
			// If cloning fails, the error is logged and null is returned, so callers have to
			// handle null.
			return (PCXBinSCSTransferpoint) super.clone();
		} catch(Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}


	@Override
	/**
	 * Draw PCX entity.
	 */
	public void onDraw(Graphics g, Viewport viewport) 
	{
		// Refills the shared xpointsi and ypointsi arrays on every draw. This is needed because
		// the inset step below changes them in place.
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		// draw background
		if (!transparent)
		{
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);	
		}
		
		// draw border	  
	    g.setColor(getForegroundColor());	  	  	    
	    g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
	    	    
	    // double border
	    xpointsi[0] += 2; ypointsi[0] += 2;
	    // By the signs, corner 0 is top-left, 1 top-right, 2 bottom-right and 3 bottom-left.
	    // Moving each corner 2 pixels inward draws the inner border.
	    xpointsi[1] -= 2; ypointsi[1] += 2;
	    xpointsi[2] -= 2; ypointsi[2] -= 2;
	    xpointsi[3] += 2; ypointsi[3] -= 2;
	    
	    g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
	    
	    // draw details
	    if (viewport.showDetails(core))	    
	    {
		    // The id, alias and transfer point id are drawn on three lines spaced 14 pixels apart.
		    drawRotatedString(g, getId(), 0, 4, 14);
		    drawRotatedString(g, getAliasId(), 0, 4, 28);
		    drawRotatedString(g, getTransferpointId(), 0, 4, 42);
		    drawRotatedString(g, getNodeName(), 3, 4, -5);
	    }
	}

	/**
	 * Get Transferpoint ID.
	 * @return Transferpoint ID
	 */
	public String getTransferpointId() {
		// For example, SCS 1, aisle 3, x 0, y 5 and z 2 give "1/3/0/5/2".
		return scsNumber + "/" + aisleNumber + "/" + x + "/" + y + "/" + z;
	}

	@Override
	public int getScsNumber() {
		return scsNumber;
	}
	public void setScsNumber(int scsNumber) {
		this.scsNumber = scsNumber;
	}

	@Override
	public int getScsAisle() {
		return aisleNumber;
	}
	/**
	 * Writes aisleNumber, which is stored under the property key "aisleNumber" rather than
	 * "scsAisle".
	 */
	public void setScsAisle(int aisleNumber) {
		this.aisleNumber = aisleNumber;
	}

	@Override
	public int getScsX() {
		return x;
	}
	public void setScsX(int x) {
		this.x = x;
	}

	@Override
	public int getScsY() {
		return y;
	}
	public void setScsY(int y) {
		this.y = y;
	}

	@Override
	public int getScsZ() {
		return z;
	}
	public void setScsZ(int z) {
		this.z = z;
	} 
}
