/*
 * Conveyor that also serves as an SCS transfer point, identified by SCS number, aisle and x/y/z
 * coordinates. These five values live in fields and are mirrored to editor properties under the
 * "SCS Transferpoint" category: onAttributesChanged writes the fields into properties, and
 * onPropertiesChanged reads them back after the superclass has applied its own. onDraw outlines
 * the conveyor, adds an inset second outline and, when the viewport shows details, labels it with
 * id, alias, the slash-joined transfer point id and the direction.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.Viewport;

import java.awt.Graphics;

public class BinSCSTransferPoint extends BinConveyor implements ISCSTransferpoint
{
	private static final long	serialVersionUID	= 1L;

	protected int				scsNumber			= 0;

	protected int				aisleNumber			= 0;

	protected int				x					= 0;

	protected int				y					= 0;

	protected int				z					= 0;

	public BinSCSTransferPoint()
	{
		super();
	}

	@Override
	public void onPropertiesChanged()
	{
		super.onPropertiesChanged();

		// Runs after the superclass so base conveyor properties are applied first; each field is
		// then overwritten from its property.
		scsNumber = getIntegerProperty("scsNumber");
		aisleNumber = getIntegerProperty("aisleNumber");
		x = getIntegerProperty("x");
		y = getIntegerProperty("y");
		z = getIntegerProperty("z");
	}

	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();

		setIntegerProperty("scsNumber", scsNumber, "SCS Transferpoint");
		setIntegerProperty("aisleNumber", aisleNumber, "SCS Transferpoint");
		setIntegerProperty("x", x, "SCS Transferpoint");
		setIntegerProperty("y", y, "SCS Transferpoint");
		setIntegerProperty("z", z, "SCS Transferpoint");
	}

	@Override
	public Object clone()
	{
		try
		{
			// On any failure the error is logged and null is returned, so callers must handle a
			// null clone.
			return (BinSCSTransferPoint) super.clone();
		}
		catch (Exception e)
		{
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport)
	{
		drawPolygon(g, viewport);

		// Moves each of the four corners left in xpointsi/ypointsi by drawPolygon 2 pixels inward,
		// so the next outline sits just inside the first.
		xpointsi[0] += 2;
		ypointsi[0] += 2;
		xpointsi[1] -= 2;
		ypointsi[1] += 2;
		xpointsi[2] -= 2;
		ypointsi[2] -= 2;
		xpointsi[3] += 2;
		ypointsi[3] -= 2;

		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		if (viewport.showDetails(core))
		{
			drawRotatedString(g, getId(), 0, 4, 14);
			drawRotatedString(g, getAliasId(), 0, 4, 28);
			drawRotatedString(g, getTransferpointId(), 0, 4, 42);
			drawRotatedString(g, getFormattedDirection(), 3, 4, -5);
		}
	}

	public String getTransferpointId()
	{
		// Example: SCS 1, aisle 2, x 3, y 4, z 5 gives "1/2/3/4/5".
		return scsNumber + "/" + aisleNumber + "/" + x + "/" + y + "/" + z;
	}

	@Override
	public int getScsNumber()
	{
		return scsNumber;
	}

	public void setScsNumber(int scsNumber)
	{
		this.scsNumber = scsNumber;
	}

	@Override
	public int getScsAisle()
	{
		return aisleNumber;
	}

	public void setScsAisle(int aisleNumber)
	{
		this.aisleNumber = aisleNumber;
	}

	@Override
	public int getScsX()
	{
		return x;
	}

	public void setScsX(int x)
	{
		this.x = x;
	}

	@Override
	public int getScsY()
	{
		return y;
	}

	public void setScsY(int y)
	{
		this.y = y;
	}

	@Override
	public int getScsZ()
	{
		return z;
	}

	public void setScsZ(int z)
	{
		this.z = z;
	}

}
