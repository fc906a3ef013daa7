/*
 * Captures a serializable snapshot of a running Core: the constructor reads the clock, last update
 * title, event queues, notifiers and the state of every entity and SdxpCsArea, plus Item's static
 * counters, and the getters hand them back. Pending events are kept only where
 * Event.isRuntimeSerializable is true, and a warning gives the number dropped. One
 * RuntimeStateEvaluator, built for the core, turns each Entity and each SdxpCsArea into a
 * RuntimeStateMap. The protected no-argument constructor leaves every field null or zero for
 * subclasses to fill.
 */
package com.dalmelix.simulation.core;

import com.dalmelix.simulation.entities.sdxp.SdxpCsArea;
import com.dalmelix.simulation.properties.RuntimeStateEvaluator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class CoreRuntimeState {
	protected String dateAndTime;
	protected String filename;
	protected String lastUpdateTitle;

	// Entities
	protected List<RuntimeStateMap<Entity>> entityStates;
	protected List<RuntimeStateMap<SdxpCsArea>> sdxpCsAreaStates;
	
	// Events
	protected Queue<Event> events;
	protected LinkedBlockingQueue<Event> pendingEvents;
	
	// Core State
	protected List<Entity> notifiers;
	protected long time;
	protected long itemCounter;
	protected long itemNumber;
	
	protected CoreRuntimeState() {}
	
	public CoreRuntimeState(Core core, String filename) {
		// Capture moment as Date.toString text, rendered in the JVM's default time zone.
		this.dateAndTime = new Date(System.currentTimeMillis()).toString();
		this.filename = filename;
		this.time = core.now();
		this.lastUpdateTitle = core.getLastUpdateTitle();
		
		// Events
		this.entityStates = new ArrayList<>();
		// Stores whatever core.getEvents() returns; unlike pendingEvents, no new queue is built
		// here.
		this.events = core.getEvents();
		this.pendingEvents = new LinkedBlockingQueue<>();
		core.getPendingEvents().stream()
				.filter(Event::isRuntimeSerializable)
				.forEach(e -> pendingEvents.add(e));
		
		// print a warning, if any pending events had to be discarded (e.g. external, dialog) 
		if (core.getPendingEvents().size() > pendingEvents.size()) {
			// The core's pending count is read again, so the difference is the number filtered
			// out; for example 5 pending with 3 serializable logs "2 pending events ...".
			core.logWarn(core, core.getPendingEvents().size() - pendingEvents.size()
					+ " pending events (e.g. external/dialog events) had to be discarded for serialization!");
		}
		
		// Entities
		this.notifiers = core.getNotifiers();
		// A single evaluator serves both loops below, so entity and area states are produced the
		// same way.
		RuntimeStateEvaluator evaluator = new RuntimeStateEvaluator(core, null);
		
		// Replaces the empty list assigned above, then adds one state per entity in the order
		// core.getEntities() yields them.
		entityStates = new ArrayList<>();
		core.getEntities().forEach(e -> entityStates.add(evaluator.getRuntimeState(e)));
		
		sdxpCsAreaStates = new ArrayList<>();
		// Only the map's values are captured; the keys of getSdxpCsAreas() are not kept in the
		// snapshot.
		core.getSdxpCsAreas().values().forEach(e -> sdxpCsAreaStates.add(evaluator.getRuntimeState(e)));

		// Static counters
		this.itemCounter = Item.getCounter();
		this.itemNumber = Item.getNumber();
	}

	public List<RuntimeStateMap<Entity>> getEntityStates() {
		return entityStates;
	}

	public List<RuntimeStateMap<SdxpCsArea>> getSdxpCsAreaStates() {
		return sdxpCsAreaStates;
	}

	public Queue<Event> getEvents() {
		return events;
	}

	public LinkedBlockingQueue<Event> getPendingEvents() {
		return pendingEvents;
	}

	public List<Entity> getNotifiers() {
		return notifiers;
	}

	public long getTime() {
		return time;
	}

	public long getItemCounter() {
		return itemCounter;
	}

	public long getItemNumber() {
		return itemNumber;
	}
	
}
