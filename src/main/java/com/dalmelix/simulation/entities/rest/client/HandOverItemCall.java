/*
 * Runs one item hand-over away from the simulation thread. It calls the entity's handOverItem,
 * then queues the result on the core as an external event, so that onHandOverResult handles it
 * through the core's event mechanism.
 */
package com.dalmelix.simulation.entities.rest.client;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.rest.ItemHandOverRequestBody;
import com.dalmelix.simulation.entities.rest.ItemHandOverResult;

public class HandOverItemCall implements Runnable {
	
	private final Item item;
	private final ItemHandOverRequestBody request;
	private final RestClientEntity entity;
	
	
	HandOverItemCall(Item item, ItemHandOverRequestBody request, RestClientEntity clientEntity) {
		this.item = item;
		this.request = request;
		this.entity = clientEntity;
	}

	@Override
	public void run() {
		ItemHandOverResult result;
		try {
			result = entity.handOverItem(request);
		} catch (Exception e) {
			// Any exception becomes a non-fatal error, so onHandOverResult schedules a retry
			// instead of leaving the item stuck.
			result = ItemHandOverResult.error(e.toString(), false);
		}
		
		final ItemHandOverResult theResult = result;
		entity.getCore().addExternalEvent(new Runnable() {
			@Override
			public void run() {
				// called from event thread of simulation engine (when available)
				entity.logDebug("process hand-over result for item " + item.getId());
				entity.onHandOverResult(item, request, theResult);
			}
		});
	}

}
