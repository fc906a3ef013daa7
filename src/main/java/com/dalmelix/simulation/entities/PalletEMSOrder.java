package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.ngkp.TT1611;

import java.io.Serializable;

/**
 * Sorts the most important order first: higher order code first, then higher time priority. Needs
 * order and controller set.
 */
public class PalletEMSOrder implements Serializable, Comparable<PalletEMSOrder>
{
	private static final long serialVersionUID = 1L;

	protected PalletEMSController controller;
	protected TT1611 order;
	protected long time;
	protected long modifier;

	public PalletEMSOrder()
	{
		this.time = 0;
		this.modifier = 0;
	}

    /**
     * EMSOrder on which order priority is based
     * @param controller
     * @param order
     * @param time
     * @param modifier
     */
    public PalletEMSOrder(PalletEMSController controller, TT1611 order, long time, Long modifier)
    {
        this.controller = controller;
        this.order = order;
        this.time = time;
        // The boxed modifier is unboxed here, so a null value throws NullPointerException.
        this.modifier = modifier;
    }

	@Override
	public int compareTo(PalletEMSOrder o)
	{
		// higher order codes come first
		Long orderBlock1 = (long)getOrderCode();
		Long orderBlock2 = (long)o.getOrderCode();
		// Long.compareTo returns -1, 0 or 1, so negating it is safe and puts larger codes first.
		int compared = orderBlock1.compareTo(orderBlock2) * -1;

		// in case of same priority we sort it based on the time which is also adjusted with the priority modifier value.
		if (compared == 0)
		{
            Long prio1 = computeTimePrioritiy();
            Long prio2 = o.computeTimePrioritiy();
            // Both sides subtract from the same now(), so the result depends only on time -
            // modifier and stays the same as the clock advances.
            return prio1.compareTo(prio2) * -1;

		}
		else
		{
		    return compared;
		}
	}

	@Override
	public String toString()
	{
		return "PalletEMSOrder [controller=" + controller + ", order=" + order + ", time=" + time + ", modifier=" + modifier + "]";
	}

	public long computeTimePrioritiy()
	{
		// a higher result here means that it is more important
		return controller.getCore().now() - (time - modifier);
	}

	public PalletEMSController getController()
	{
		return controller;
	}

	public void setController(PalletEMSController controller)
	{
		this.controller = controller;
	}

	public TT1611 getOrder()
	{
		return order;
	}

	public void setOrder(TT1611 order)
	{
		this.order = order;
	}

	public long getTime()
	{
		return time;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

	public long getModifier()
	{
		return modifier;
	}

	public void setModifier(long modifier)
	{
		this.modifier = modifier;
	}

	public int getOrderCode()
	{
		// Throws NullPointerException if order has not been set.
		return order.getFirstBlock().getOrder();
	}
}
