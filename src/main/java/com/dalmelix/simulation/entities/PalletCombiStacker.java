/*
 * Turns single pallets into a stack pallet and stack pallets back into single empty pallets, each
 * step finished after a set delay. onInput adds the pallet and, when an order applies, sets
 * stacking or destacking and schedules an event for stackTime or destackTime ahead. onStacked and
 * onDestacked finish the step when that event is handled. currentSize counts the single pallets
 * held in the stack: onStacked removes each single pallet and adds a stack pallet once stackSize
 * is reached. onDestacked and onOutput then release empty single pallets one at a time. The busy
 * flags block input and output until the step completes.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.DestackedEvent;
import com.dalmelix.simulation.events.StackedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT1510;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class PalletCombiStacker extends PalletConveyor implements IStacker, IDestacker {
    private static final long serialVersionUID = 1L;
    
    // status constants
    public static final String MODE_IDLE = "IDLE";
    public static final String MODE_STACK = "STACK";
    public static final String MODE_DESTACK = "DESTACK";
    
    // attributes
    protected int stackTime = 2500;
    protected int destackTime = 2500;
    protected boolean autoStack = true;
    protected boolean autoDestack = true;
    protected int stackSize = 10;
    
    // data
    @RuntimeState protected transient boolean stacking;
    @RuntimeState protected transient boolean destacking;
    /**
     * Single pallets absorbed into the stack being built, or still waiting to be released while
     * destacking.
     */
    @RuntimeState protected transient int currentSize;
    @RuntimeState protected transient boolean release;
    
	@Override
    public void onAttributesChanged() {
        super.onAttributesChanged();

		setIntegerProperty("stackTime", stackTime, 0, "Stacker");
		setIntegerProperty("destackTime", destackTime, 0, "Stacker");
		setBooleanProperty("autoStack", autoStack, "Stacker");
		setBooleanProperty("autoDestack", autoDestack, "Stacker");
		setIntegerProperty("stackSize", stackSize, 1, "Stacker");
    }
	
	@Override
    public void onPropertiesChanged() {
        stackTime = getIntegerProperty("stackTime");
        destackTime = getIntegerProperty("destackTime");
        autoStack = getBooleanProperty("autoStack");
        autoDestack = getBooleanProperty("autoDestack");
        stackSize = getIntegerProperty("stackSize");
        
        // base entity
        super.onPropertiesChanged();
    }

	@Override
	public Object clone() {
		try {
			return (PalletCombiStacker)super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}
	
	@Override
	public void onReset() {
		super.onReset();

		// Clears the busy flags and the stack count, so a reset run starts with no stack in
		// progress.
		stacking = false;
		destacking = false;
		currentSize = 0;
	}
    
    @Override
    public void onInput(Entity input, Item item) {
        // add item
        addItem(input, item);
        
        // recast item
        Pallet pallet = (Pallet)item;
        
        if (infoPointInput) {
        	handleInfo(pallet);
        }
        
        // check stack order
        if (hasStackOrder(pallet) && !pallet.isStack()) {
            // start stacking
            stacking = true;

            // add stacked event
            StackedEvent event = new StackedEvent();
            event.setTime(core.now() + stackTime);
            event.setStacker(this);
            event.setItem(pallet);

            core.addEvent(event);
        }
        
        if (hasDestackOrder(pallet) && pallet.isStack()) {
        	destacking = true;
        	
            // add destacked event
            DestackedEvent event = new DestackedEvent();
            event.setTime(core.now() + destackTime);
            event.setDestacker(this);
            event.setItem(pallet);

            core.addEvent(event);
        }

        if (destinationPointInput) {
            handleCompletion(pallet);
        }

        // trigger observers
        triggerEntity();
        triggerOutputs();
        triggerObservers(item, null);
    }
    
	@Override
	public void onOutput(Entity output, Item item) {
		// After a pallet leaves, the next empty pallet is produced from the stack when some
		// remain. For example, currentSize 3 becomes 2.
		super.onOutput(output, item);
		
		// destack pallet if possible
        if (currentSize > 0 && canDestack()) {
            // create new pallet
            Pallet next = createDestackedPallet();

            // add it
            addItem(null, next);
            
            // reduce size
            currentSize--;

            if (announcementPoint) {
            	handleAnnouncement(next);
            }
        }
	}
	
    @Override
    public void onStacked(Item item) {
    	// recast
    	Pallet pallet = (Pallet)item;
    	
    	// stack stopped
    	stacking = false;

    	// A pallet that is already a stack only clears the flag; nothing is counted or removed.
    	if (!pallet.isStack()) {
	    	// increase counter
	    	currentSize++;
	    	
	        // remove pallet
	        delItem(null, pallet);

	    	// check size
	    	if (currentSize >= stackSize) {
	    		// create stack pallet
	    		Pallet stack = createStackedPallet();

	            // add pallet
	            addItem(null, stack);

	    		// reset stack counter
	        	currentSize = 0;
	            
	            if (announcementPoint) {
	            	handleAnnouncement(stack);
	            }
	    	}
	    } 
    	
        // trigger observers
        triggerEntity();
        // Inputs are triggered because readyForInput refused everything while stacking was set.
        triggerInputs();
        triggerOutputs();
        triggerObservers();
    }
    
	@Override
    public void onDestacked(Item item) {
		// parse data
		Pallet pallet = (Pallet)item;
		
		// destack stopped
		destacking = false;

        // increase counter
		if (pallet.isStack()) {
			// A stack pallet adds stackSize pallets. With stackSize 10, the count goes 0 to 10 and
			// then 9 after the first empty pallet is made; the rest leave through onOutput. A
			// single pallet adds 1 and is taken straight back off, so it is simply replaced by an
			// empty pallet.
			currentSize += stackSize;
		} else {
			// normal destack
			currentSize++;
		}
        
        // remove pallet
        delItem(null, pallet);

        // create new pallet
        Pallet next = createDestackedPallet();

        // add it
        addItem(null, next);
        
        // reduce size
        currentSize--;
        
        if (announcementPoint) {
        	handleAnnouncement(next);
        }
        
        // trigger observers
        triggerEntity();
        triggerInputs();
        triggerOutputs();
        triggerObservers();
    }
    
    /**
     * Builds a loaded stack pallet from the entity's pallet settings, with a fresh id from
     * formatId.
     */
    public Pallet createStackedPallet() {
        // create pallet
        Pallet pallet = new Pallet(core);
        pallet.setId(formatId(palletId));
        pallet.setType(palletType);
        pallet.setSizex(palletSizex);
        pallet.setSizey(palletSizey);
        pallet.setSizez(palletSizez);
        pallet.setRotation(palletRotation);
        pallet.setEmpty(false);
        pallet.setStack(true);
        pallet.setCage(false);
        pallet.setOneway(palletOneway);
        pallet.setEntity(this);
        
        return pallet;
    }

    /**
     * Builds an empty single pallet with the same settings, marked as neither stack, cage nor
     * underlayed.
     */
    public Pallet createDestackedPallet() {
        // create pallet
        Pallet pallet = new Pallet(core);
        pallet.setId(formatId(palletId));
        pallet.setSizex(palletSizex);
        pallet.setSizey(palletSizey);
        pallet.setSizez(palletSizez);
        pallet.setRotation(palletRotation);
        pallet.setType(palletType);
        pallet.setEmpty(true);
        pallet.setStack(false);
        pallet.setCage(false);
        pallet.setOneway(palletOneway);
        pallet.setUnderlayed(false);
        pallet.setEntity(this);
        
        return pallet;
    }
    
    /**
     * Returns false while any input holds a single pallet ready to hand over, so destacking waits
     * for such pallets. With no inputs, or only empty ones, it returns true.
     */
    public boolean canDestack() {
    	for (Entity input : inputs) {
    		Pallet pallet = (Pallet)input.getFirstItem();
    		
    		if (pallet != null && !pallet.isStack() && input.readyForOutput(this, input.getFirstItem())) {
    			return false;
    		}
    	}
    	
        return true;
    }
    
	public String formatId(String format) {
		try {
			// palletId is used as a format pattern with a drawn number. A pattern that
			// String.format rejects is logged, and "FormatError" becomes the id.
			return String.format(format, Item.drawNumber());
		} catch (Exception e) {
			core.logError(this, "unable to format id: " + e.toString());
			return "FormatError";
		}
	}

    @Override
    public boolean isUtilized() {
        return super.isUtilized() || stacking || destacking;
    }

    @Override
    public boolean readyForInput(Entity input, Item item) {
        // cast item
        Pallet pallet = (Pallet)item;

        // stack pallet
        if (pallet.isStack() && currentSize > 0)
        	return false;

        // unit load
    	if (!pallet.isStack() && currentSize >= stackSize)
    		return false;
        
        // input possible if not busy
        return !stacking && !destacking && super.readyForInput(input, item);
    }

	@Override
	public boolean readyForOutput(Entity output, Item item) {
		// ready if not busy
		return !stacking && !destacking && super.readyForOutput(output, item);
	}

	public boolean hasStackOrder(Pallet pallet) {
    	TT1510 tt1510 = pallet.getTT1510();
    	
    	// check auto and telegram
    	return autoStack || (tt1510 != null && tt1510.getDestinationID().equals(getAliasId()));
    }
    
    public boolean hasDestackOrder(Pallet pallet) {
    	TT1510 tt1510 = pallet.getTT1510();
    	
    	// check auto and telegram
    	return autoDestack || (tt1510 != null && tt1510.getDestinationID().equals(getAliasId()));
    }

	@Override
	public Color getBackgroundColor()	{
		// error
		if (isError()) {
			return core.entityErrorColor;
		}

		// busy
		if (stacking || destacking) {
			return core.entityBusyColor;
		}

		// check order
		if (hasOrder()) {
			return core.entityOccupiedColor2;
		}
		
		// check item
		if (hasItem()) {
			return core.entityOccupiedColor1;
		}

		// onIdle
		return getBackgroundColorIdle();
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		super.onDraw(g, viewport);

		// paint text
		if (viewport.showDetails(core)) { 
			// paint stack size
			int x = viewport.transformXToViewport(getInterpolatedPosx());
			int y = viewport.transformYToViewport(getInterpolatedPosy());
			
			// Shows progress as the count over the stack size, for example "[4/10]".
			String s =  "[" + currentSize + "/" + stackSize + "]";

			g.setColor(getForegroundColor());
			FontMetrics metrics = g.getFontMetrics();
			
			x = x - metrics.stringWidth(s) / 2;
			y = y - metrics.getHeight() / 2 + metrics.getAscent();
			
		    g.drawString(s, x, y);
		}
	}

	@Override
	public String getToolTip() {
		return super.getToolTip() + "<br>currentSize=" + currentSize;
	}

	public int getStackTime() {
		return stackTime;
	}

	public void setStackTime(int stackTime) {
		this.stackTime = stackTime;
	}

	public int getDestackTime() {
		return destackTime;
	}

	public void setDestackTime(int destackTime) {
		this.destackTime = destackTime;
	}

	public boolean isAutoStack() {
		return autoStack;
	}

	public void setAutoStack(boolean autoStack) {
		this.autoStack = autoStack;
	}

	public boolean isAutoDestack() {
		return autoDestack;
	}

	public void setAutoDestack(boolean autoDestack) {
		this.autoDestack = autoDestack;
	}

	public int getStackSize() {
		return stackSize;
	}

	public void setStackSize(int stackSize) {
		this.stackSize = stackSize;
	}

	public boolean isStacking() {
		return stacking;
	}

	public void setStacking(boolean stacking) {
		this.stacking = stacking;
	}

	public boolean isDestacking() {
		return destacking;
	}

	public void setDestacking(boolean destacking) {
		this.destacking = destacking;
	}

	public int getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(int currentSize) {
		this.currentSize = currentSize;
	}

	public boolean isRelease() {
		return release;
	}

	public void setRelease(boolean release) {
		this.release = release;
	}
}
