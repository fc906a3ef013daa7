/*
 * Holds items that other entities deliver and passes the first held item on to the output at the
 * configured default port. The capacity cap applies to every offer, because readyForInput defers
 * to readyForExternalInput. onTrigger chains three steps: its own readyForOutput check, then the
 * output's readyForInput, then a move whose duration comes from transferTime. Items still moving
 * are drawn and picked individually, while resting items show only as a count. Speed, default port
 * and capacity go out to the property editor in onAttributesChanged and come back in
 * onPropertiesChanged.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;

import java.awt.FontMetrics;
import java.awt.Graphics;

public class BinBuffer extends Entity implements IItemBuffer
{
    private static final long serialVersionUID = 1L;

    protected double transferSpeed;

	protected int defaultOutputPort;

	/**
	 * Zero means unlimited; any positive value caps the sum of items already held and items still
	 * arriving.
	 */
	protected int capacity;

	public BinBuffer()
    {
        super();
        sizex = 0.8;
        sizey = 0.8;
        sizez = 1;
        transferSpeed = 0.6;
        capacity = 0; 
    }

	@Override
	@SuppressWarnings("deprecation")
	public void onLoad()
	{
		super.onLoad();
		
		// A speed of 0 would make transferTime divide by zero, giving an infinite double that
		// casts to Long.MAX_VALUE, so loaded entities with no stored speed fall back to the
		// constructor default.
		if (transferSpeed == 0)
		{
		    transferSpeed = 0.6;
		}
	}
	
	@Override
	public Object clone()
	{
		try
		{
			return (BinBuffer)super.clone();
		}
		catch(Exception e)
		{
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public String getCategory()
	{
		return "Bin";
	}
	
    @Override
    public void onAttributesChanged()
    {
        super.onAttributesChanged();

        setDoubleProperty("transferSpeed", transferSpeed, 0.01, "Buffer");
        setIntegerProperty("defaultOutputPort", defaultOutputPort, -1, "Buffer");
        setIntegerProperty("capacity", capacity, 0, "Buffer");
    }

    @Override
    public void onPropertiesChanged()
    {
        transferSpeed = getDoubleProperty("transferSpeed");
        defaultOutputPort = getIntegerProperty("defaultOutputPort");
        capacity = getIntegerProperty("capacity");
        super.onPropertiesChanged();
    }
	
	// IItemBuffer methods
	
    @Override
    public int nextOutputPort()
    {
        // An empty buffer reports -1, so readyForOutput can only match a port while an item is
        // present.
        if (hasItem())
        {
            return defaultOutputPort;
        }
        else
        {
            return -1;
        }
    }

    @Override
    public boolean readyForInput(Entity input, Item item)
    {
        return readyForExternalInput(item);
    }
    
    @Override
    public boolean readyForExternalInput(Item item)
    {
        // Items still on their way in count against capacity. For example, with capacity 3, one
        // incoming and two held gives 3 > 3, which is false, so the offer is refused until one
        // leaves.
        return capacity == 0 || capacity > (currentInputs.size() + items.size());
    }
    
    @Override
    public boolean readyForOutput(Entity output, Item item)
    {
        if (hasItem(item) && !item.isMoving())
        {
            // The item must be held and at rest. A null output skips the port check, and a real
            // output must sit on the port nextOutputPort chooses.
            if (output == null || getOutputPort(output) == nextOutputPort())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    
    public long transferTime(Entity output, Item item)
    {
        // Distance is scaled by 1000 and divided by speed. For example, distance 3 at speed 0.6
        // gives 5000; the output's minimum transfer time then acts as a floor, so output must not
        // be null here.
        long time = (long)(distanceTo(item, output) * 1000.0 / transferSpeed);
        return Math.max(time, output.getMinimumInputTransferTime());
    }
    
    @Override
    public void onTrigger(Entity from)
    {
        if (hasItem())
        {
            Item item = getFirstItem();
            // Only the first item is offered, and it goes to every output in turn that passes both
            // its own check and the output's acceptance check.
            for(Entity output : outputs)
            {
                if (readyForOutput(output, item))
                {
                    if (output.readyForInput(this, item))
                    {
                        long time = transferTime(output, item);
                        moveItem(output, item, time);
                        
                        // notify inputs that we can receive more items
                        triggerInputs();
                    }
                }
            }
        }
    }
	
	@Override
	public void onDraw(Graphics g, Viewport viewport)
	{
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
			int x = viewport.transformXToViewport(getInterpolatedPosx());
			int y = viewport.transformYToViewport(getInterpolatedPosy());
			String s = "[" + items.size() + "]";
			
			g.setColor(getForegroundColor());
			
			FontMetrics metrics = g.getFontMetrics();
			x -= metrics.stringWidth(s) / 2;
			// This centres the count label on the entity. x moves left by half the text width, and
			// the baseline sits half a line height above the centre plus the ascent, so the glyphs
			// straddle the position.
			y = y - metrics.getHeight() / 2  + metrics.getAscent();
			g.drawString(s, x, y);
		}
	}
	
    @Override
    public void onItemsDraw(Graphics g, Viewport viewport, boolean randomColors, double minx, double miny, double maxx,
            double maxy)
    {
        for(Item item : items)
        {
            // Resting items are not drawn; onDraw shows them only as the bracketed count.
            if (item.isMoving() && item.visible(minx, miny, maxx, maxy))
            {
                item.onDraw(g, viewport, randomColors);
            }
        }
    }

    @Override
    public Item selectItem(double x, double y)
    {
        // The search runs backwards because onItemsDraw paints in forward order, so the last item
        // is the topmost one under the cursor.
        for (int i = items.size() - 1; i >= 0; i--)
        {
            Item item = getItems().get(i);
            if (item.isMoving() && item.contains(x, y))
            {
                return item;
            }
        }
        return null;
    }


    public double getTransferSpeed()
    {
        return transferSpeed;
    }

    public void setTransferSpeed(double transferSpeed)
    {
        this.transferSpeed = transferSpeed;
    }

    public int getDefaultOutputPort()
    {
        return defaultOutputPort;
    }

    public void setDefaultOutputPort(int defaultOutputPort)
    {
        this.defaultOutputPort = defaultOutputPort;
    }
}
