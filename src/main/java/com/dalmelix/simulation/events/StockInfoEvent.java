/*
 * Reuses TimeOutEvent to schedule a stock info message for a VMax, but overrides onEvent so that
 * the stored template goes to onStockInfoEvent rather than to a timeout callback.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.entities.VMax;
import com.dalmelix.simulation.telegrams.vmax.content.InputMessageType;

/**
 * StockInfo event to trigger a stock info message.
 * 
 *
 */
public class StockInfoEvent extends TimeOutEvent
{
    private static final long serialVersionUID = 1L;
    
    private InputMessageType messageTemplate;
    /**
     * Typed as VMax, unlike the base class's entity, so onEvent can call onStockInfoEvent without
     * a cast.
     */
    private VMax vMax;
    
    public StockInfoEvent(long timeout, VMax vMax, InputMessageType message)
    {
        super(timeout, vMax);
        this.messageTemplate = message;
        this.vMax = vMax;
    }
    
    @Override 
    public void onEvent()
    {
        vMax.onStockInfoEvent(messageTemplate);
    }
}
