package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Viewport;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A virtual carrier for the bin SCS, located at a transfer-point.
 */
@Deprecated
public class BinSCSCarrier extends Entity
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * The virtual BinSCS that controls this carrier.
	 */
	protected BinSCS			scs					= null;

	/**
	 * The SCS number.
	 */
	protected int				scsNumber			= 0;

	/**
	 * The aisle number.
	 */
	protected int				aisleNumber			= 0;

	/**
	 * The x location of the transfer-point.
	 */
	protected int				x					= 0;

	/**
	 * The y location of the transfer-point.
	 */
	protected int				y					= 0;

	/**
	 * The z location of the transfer-point.
	 */
	protected int				z					= 0;

	/**
	 * The source transfer-point.
	 */
	protected int				from				= 0;

	/**
	 * The destination transfer-point.
	 */
	protected int				to					= 0;

	public BinSCSCarrier()
	{
		super();
	}

	/**
	 * Create the ID string for this transfer-point.
	 * 
	 * @return The ID string.
	 */
	public String getTransferpointId()
	{
		// ID as scsNumber/aisle/x/y/z, e.g. SCS 1, aisle 2, x 3, y 4, z 5 gives "1/2/3/4/5";
		// BinSCSTransferPoint builds the same format.
		return scsNumber + "/" + aisleNumber + "/" + x + "/" + y + "/" + z;
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport)
	{
		// Refreshes the shared point arrays that every fill, outline, label and marker below is
		// drawn from.
		getViewportPolygon(viewport, xpointsi, ypointsi);

		if (!transparent)
		{
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		if (viewport.showDetails(core))
		{
			g.drawString(getTransferpointId(), xpointsi[0] + 4, ypointsi[0] + 14);
		}

		// scs must be set before the first draw; a null scs throws here.
		if (scs.getTargetCarrier() == this)
		{
			// Marker edge is a sixth of the width between corners 0 and 1, e.g. 60 px gives a 10
			// px square, placed 3 px inside corner 2.
			int l = (xpointsi[1] - xpointsi[0]) / 6;

			// The first matching state sets the colour: accelerating, then decelerating, then
			// positioning, otherwise idle.
			if (scs.isAccelerating())
			{
				g.setColor(Color.GREEN);
			}
			else if (scs.isDecelerating())
			{
				g.setColor(Color.RED);
			}
			else if (scs.isPositioning())
			{
				g.setColor(core.entityBusyColor);
			}
			else
			{
				g.setColor(core.entityIdleColor);
			}

			g.fillRect(xpointsi[2] - l - 3, ypointsi[2] - l - 3, l, l);
			g.setColor(getForegroundColor());
			g.drawRect(xpointsi[2] - l - 3, ypointsi[2] - l - 3, l, l);
		}
	}

	public BinSCS getScs()
	{
		return scs;
	}

	public void setScs(BinSCS scs)
	{
		this.scs = scs;
	}

	public int getScsNumber()
	{
		return scsNumber;
	}

	public void setScsNumber(int scsNumber)
	{
		this.scsNumber = scsNumber;
	}

	public int getAisleNumber()
	{
		return aisleNumber;
	}

	public void setAisleNumber(int aisleNumber)
	{
		this.aisleNumber = aisleNumber;
	}

	public int getX()
	{
		return x;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public int getY()
	{
		return y;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	public int getZ()
	{
		return z;
	}

	public void setZ(int z)
	{
		this.z = z;
	}

	public int getFrom()
	{
		return from;
	}

	public void setFrom(int from)
	{
		this.from = from;
	}

	public int getTo()
	{
		return to;
	}

	public void setTo(int to)
	{
		this.to = to;
	}

}
