package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.LongProperty;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * plugin to combine directly linked SDXP conveyors of the same function point into one 'multi-place' structure.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class CsMultiPlacePlugin extends AbstractCsPlugin {
	private static final long serialVersionUID = 1L;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "does the conveyor stop and wait and build a train/bulk of items?")
	protected boolean trainBuilding;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@IntegerProperty(min = 0, tooltip = "for train-building: optional number of previous conveyors to check for an item to wait for<br>")
	protected int lookBack;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@LongProperty(min = 0, tooltip = "for train-building: optional timeout (millis) to limit how long we wait for a next item.<br>Note: timeout is ignored if lookBack is configured.")
	protected long waitForNextTimeout;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@BooleanProperty(tooltip = "is fragmentation allowed on the conveyor, i.e. are spaces allowed between items?")
	protected boolean fragmentation;

	protected transient CsMultiPlacePlugin first;
    protected transient LinkedList<AbstractSdxpConveyor> multiPlaces;
	protected transient int place;

	@Override
	public String getName() {
		/**
		 * NOT user displayed.
		 */
		return null;
	}

	@Override
	public void onReset(AbstractSdxpConveyor _conveyor) {
		super.onReset(_conveyor);

		this.first = this;
		this.multiPlaces = new LinkedList<>();
		this.multiPlaces.add(conveyor);

		this.place = 0;

		/**
		 * recursively find the multi-place conveyors /in direction/.
		 */
		initializeMultiPlaces(conveyor.getInputs(), true, new HashSet<>());

		/**
		 * recursively find the multi-place conveyors /out direction/.
		 */
		initializeMultiPlaces(conveyor.getOutputs(), false, new HashSet<>());

		// A structure of one conveyor is represented by a null list. Every method checks for null
		// and then falls back to the conveyor alone.
		if (multiPlaces.size() <= 1) {
			/**
			 * don't consume more memory than needed ...
			 */
			multiPlaces = null;
		}
	}

	public void initializeMultiPlaces(List<Entity> links, boolean input, Set<Entity> checked) {
		// The chain continues only through exactly one link. No link, or a branch or merge with
		// several links, ends the structure in that direction.
		if (links.size() == 1 && links.get(0) instanceof ISdxpMultiPlaceConveyor) {
			AbstractSdxpConveyor linked = (AbstractSdxpConveyor) links.get(0);

			if (checked.contains(linked)) {
				/**
				 * catch eventual loops in the network.
				 */
				return;
			}
			
			/**
			 * only conveyors of the same function point form a multi-place chain.
			 */
			if (conveyor.isSameFunctionPoint(linked)) { 
					
				checked.add(linked);
					
				if (input) {
					// Each same-function-point conveyor found upstream moves this conveyor one
					// index further along the list, so place is its index in multiPlaces. For
					// example, two upstream places give place 2.
					place++;
					multiPlaces.addFirst(linked);
					// This is overwritten at every upstream step, so after the recursion first
					// belongs to the most upstream place, whose settings and position drive the
					// whole structure.
					first = ((ISdxpMultiPlaceConveyor) linked).getMultiPlacePlugin();
					initializeMultiPlaces(linked.getInputs(), true, checked);
				}
				else {
					multiPlaces.addLast(linked);
					
					initializeMultiPlaces(linked.getOutputs(), false, checked);
				}
			}
        }
	}

	public boolean isFirstPlace() {
		return place == 0;
	}
	
	public boolean isLastPlace() {
		if (multiPlaces == null) {
			return true;
		}
		// Without a structure, the conveyor is both the first and the last place.
		return place == multiPlaces.size() - 1;
	}

	public boolean isMultiHasItem() {

		if( multiPlaces == null ) {
			return conveyor.hasItem();
		}
		
		return multiPlaces.stream().anyMatch(Entity::hasItem);
	}

	public boolean isMultiInTransfer() {

		if( multiPlaces == null ) {
			return conveyor.inTransfer();
		}
		
		return multiPlaces.stream().anyMatch(Entity::inTransfer);
	}

	public boolean isMultiInError() {

		if( multiPlaces == null ) {
			return conveyor.isError();
		}
		
		return multiPlaces.stream().anyMatch(Entity::isError);
	}

	public void onDetailsDraw(Graphics g, Viewport viewport) {
					
		if (multiPlaces != null) {
		
			g.setColor(getCore().linkColor);
	
			int px = viewport.transformXToViewport(conveyor.getInterpolatedPosx());
			int py = viewport.transformYToViewport(conveyor.getInterpolatedPosy());
	
	        // Shows the first place's function point position plus this offset. For example,
	        // position 10 at place 2 shows "12".
	        String details = Integer.toString(first.getConveyor().getFunctionPointPosAsInt() + place);
	
	        FontMetrics metrics = g.getFontMetrics();
	        px -= metrics.stringWidth(details)/2;
	        // drawString takes the baseline as y, so the text is moved up half its height and then
	        // down by the ascent to centre it vertically.
	        py -= metrics.getHeight()/2;
	    	py += metrics.getAscent();
	        g.drawString(details, px, py);
		}
	}

	public void onErrorOn(Object... argument) {

		// Relayed calls pass the originating conveyor as an argument. Only a call without
		// arguments comes from the place itself, which stops places from relaying the error back
		// and forth.
		if (multiPlaces != null && argument.length == 0) {
		
			/**
			 * error raised on this place itself, represent the error as error on all other places ...
			 */
			multiPlaces.forEach(p -> {
				if( p != conveyor ) {
					p.onErrorOn(conveyor);
				}
			});
		}
	}

	public void onErrorOff(Object... argument) {

		if (multiPlaces != null && argument.length == 0) {
		
			/**
			 * error gone on this place itself, relay to all other places ...
			 */
			multiPlaces.forEach(p -> {
				if( p != conveyor ) {
					p.onErrorOff(conveyor);
				}
			});
		}
	}

	@Override
	public void onOutput(Entity output, Item item) {

		if (output == null && isLastPlace()) {
			
			/**
			 * no output entity for the last place, re-trigger the multi-place structure.
			 */
			onTrigger(null);
		}
	}

	@Override
	public boolean onTrigger(Entity from) {

		if (multiPlaces != null) {
		
			boolean forwarded = false;
			
			AbstractSdxpConveyor start = conveyor;
			
			boolean descending;
			
			/**
			 * when the trigger originates from within the multi-place conveyor then we 
			 * know where the item is going. So continue checking for another item in that 
			 * direction.
			 * 
			 * When an outside trigger happens then start at the end of the structure
			 * facing the triggering entity.
			 */
			if( !multiPlaces.contains(from) ) {
				
				// For an outside trigger, a trigger from an output of the last place means space
				// has freed downstream. In that case the scan runs from last to first; otherwise
				// it runs from first to last.
				descending = multiPlaces.getLast().getOutputs().contains(from);
				
				start = descending ? multiPlaces.getLast() : multiPlaces.getFirst();
			}
			else {
				descending = conveyor.getOutputs().contains(from);
			}
			
			Iterator<AbstractSdxpConveyor> it = 
					descending ? multiPlaces.descendingIterator() : multiPlaces.iterator();
			
			while (!forwarded && it.hasNext()) {
				
				AbstractSdxpConveyor multiPlace = it.next();

				// Places up to and including start are skipped. Only the first later place that
				// holds an item is triggered, so at most one item moves per trigger.
				if( start == null ) {
					
					if (multiPlace.hasItem()) {
						
						conveyor.triggerEntity(multiPlace, 0);
	
						forwarded = true;
					}
				}
				else if (start == multiPlace) {
					
					start = null;
				}
			}

			// With no item left inside, the trigger is passed on upstream (inputs of the first
			// place) when scanning descending, otherwise downstream (outputs of the last place).
			if( !forwarded ) {
				
				/**
				 * there is no further item within this multi-place structure; simply trigger the directly adjacent section ...
				 */
	            conveyor.triggerEntities(false, descending ? 
	            		multiPlaces.getFirst().getInputs() : multiPlaces.getLast().getOutputs());
			}
        }

		/**
		 * always cancel out further trigger processing!
		 */
		return true;
	}

	@Override
	public void onInput(Entity input, Item item) {

		// Only the first place schedules the re-trigger, so one timer runs per arriving item.
		if (multiPlaces != null && isFirstPlace() && this.waitForNextTimeout > 0) {
			
			/**
			 * re-trigger after the timeout to re-evaluate whether the train is complete.
			 */
			conveyor.triggerEntity(conveyor, waitForNextTimeout);
		}
	}

	@Override
	public Boolean readyForInput(Entity input, Item item) {
		
		if (multiPlaces != null && isFirstPlace() && (fragmentation || trainBuilding)) {

			// Without fragmentation, no gap is allowed. An empty first place stays closed while
			// items are further along, and the last place tracks the arriving item.
			if( !fragmentation && !conveyor.hasItem() && isMultiHasItem() ) {
				
				/**
				 * multi-place structure is (already) occupied, must wait for the next item to arrive.
				 */
				multiPlaces.getLast().checkTrackNextItemArriving(input, item, conveyor);
				
				return false;
			}
			else if (isMultiHasItem() && !isMultiInTransfer()) {
				
				/**
				 * don't allow more items to enter while the structure holds items and none of them is in transfer.
				 */
				return false;
			}
        }

		return super.readyForInput(input, item);
	}

	@Override
	public Boolean readyForOutput(Entity output, Item item) {
        
		if( multiPlaces != null && !isLastPlace() && (fragmentation || trainBuilding) ) {
			
			// Inner places hold their item while the last place is occupied and not handing it on.
			// Otherwise the train decision is taken by the first place's plugin for the whole
			// structure.
			if (multiPlaces.getLast().hasItem() && !multiPlaces.getLast().inOutputTransfer()) {
				
			    return false;
			}
			else if (first.mayBuildTrain() && (first.waitForInputs() || first.waitForOutputs())) {
			    
				/**
				 * delay to give time for the train to be collected completely.
				 */
			    return false;
			}
        }

		return super.readyForOutput(output, item);
	}

	/**
	 * Returns true also for an empty structure. With items, a train is held only while the first
	 * place is occupied and the last is free.
	 */
	public boolean mayBuildTrain() {
		
		if (!trainBuilding) {

			return false;
		}
		else if (isMultiHasItem()) {

			if (multiPlaces.getLast().hasItem()) {
				
				/**
				 * the last place is occupied, don't hold the train back any longer.
				 */
				return false;
			}
			else if (!multiPlaces.getFirst().hasItem()) {
				
				/**
				 * the first place is empty, don't build a train.
				 */
				return false;
			}
		}

		return true;
	}

	/**
	 * lookBack takes precedence over waitForNextTimeout. With neither configured, the method never
	 * waits.
	 */
	public boolean waitForInputs() {
		
		Entity prev = multiPlaces.getFirst().getInputEntity(0);
		
		if( lookBack > 0 ) {
			
			/**
			 * look back over the configured number of previous conveyors for an item to wait for.
			 */
			for( int i = 0; i < this.lookBack; i++ ) {
				if (prev instanceof AbstractConveyor && prev != multiPlaces.getFirst()) {
					// The immediate predecessor's item can be collected now. Only further back do
					// an item or a transfer on a conveyor without error justify waiting.
					if(i == 0 && prev.hasItem()) {
						
						/**
						 * don't wait if there is an item that we could collect.
						 */
						return false;
					}
					else if (!prev.isError() && (prev.hasItem() || prev.inTransfer())) {
						
						/**
						 * continue to wait, we've found an item possibly to be included in the train.
						 */
						return true;
					}
					prev = prev.getInputEntity(0);
				}
			}
		}
		else if (waitForNextTimeout > 0 && prev instanceof AbstractConveyor) {
			if( (prev.isError() || prev.hasItem()) && prev.readyForOutput(multiPlaces.getFirst(), prev.getLastItem()) ) { 
				/**
				 * positive 'readyForOutput' check is enough (no more items to wait for), also if there is an error ...
				 */
				return false;
			}
			Item firstItem = multiPlaces.getFirst().getFirstItem();
			// Waits until the timeout has elapsed since the first item entered. For example, input
			// at 5000 with a timeout of 2000 waits while now < 7000.
			if (firstItem != null && getCore().now() < firstItem.getLastInputTime() + waitForNextTimeout) {
				/**
				 * delay to give time to collect a bulk completely.
				 */
				return true;
			}
		}
		
		return false;
	}

	public boolean waitForOutputs() {
		
		// A neighbour that does not build trains is looked through one step further. Readiness
		// then recurses through the following plugins.
		AbstractSdxpConveyor last = multiPlaces == null ? conveyor : multiPlaces.getLast();
		Entity next = last.getOutputEntity(last.nextOutputPort());
		
		if( next != (multiPlaces == null ? conveyor : multiPlaces.getFirst()) ) {

			CsMultiPlacePlugin nextPlugin = getMultiPlacePlugin(next);
			
			if( nextPlugin != null && !nextPlugin.isTrainBuilding() ) {
				
				if (!nextPlugin.getConveyor().readyForInputTransfer(null)) {
					return true;
				}
				next = next.getOutputEntity(next.nextOutputPort());
			}
			
			if (next instanceof AbstractConveyor && !((AbstractConveyor) next).readyForInputTransfer(null)) {
				return true;
			}
			else if (nextPlugin != null && next != null && (next.isError() || nextPlugin.waitForOutputs())) {
				return true;
			}
		}
		
		return false;
	}

	public CsMultiPlacePlugin getMultiPlacePlugin(Entity entity) {
		if (entity instanceof ISdxpMultiPlaceConveyor) {
			return ((ISdxpMultiPlaceConveyor) entity).getMultiPlacePlugin();
		}
		return null;
	}

	public boolean isTrainBuilding() {
		return trainBuilding;
	}

	public void setTrainBuilding(boolean trainBuilding) {
		this.trainBuilding = trainBuilding;
	}

	public boolean isFragmentation() {
		return fragmentation;
	}

	public void setFragmentation(boolean fragmentation) {
		this.fragmentation = fragmentation;
	}

	public long getWaitForNextTimeout() {
		return waitForNextTimeout;
	}

	public int getLookBack() {
		return lookBack;
	}
	
	public boolean isMultiPlace() {
		return multiPlaces != null;
	}
}
