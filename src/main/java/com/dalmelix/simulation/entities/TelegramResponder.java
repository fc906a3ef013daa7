/*
 * Simulation entity that answers incoming NGKP telegrams by rule. Each telegram taken from the
 * inherited queue is given to the first module that accepts its type and subtype, and the fields
 * that module extracts are tested against the configured rules. Matching rules are grouped by
 * receiver type, subtype, id and delay; each group's replies get request ids from counter and are
 * scheduled as a TelegramResponderEvent due at now plus the group's delay. Replies passed to
 * handleTelegramResponse wait in replies until the receiver's pool has room, then go out through
 * sendTelegram. onReset creates replies, pool and modules, so it must run before onNotify,
 * save/restore or tooltips.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.TelegramResponderEvent;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TelegramResponder extends ConnectorNGKP {

	private static final long serialVersionUID = 1L;

	/**
	 * State key for the TT1214 module's own counter, saved and restored alongside the entity's
	 * runtime state.
	 */
	private static final String KEY_TT12COUNTER = "modules.TelegramResponderModuleTT1214.counter";

	/**
	 * Configured response rules: persisted, rebuilt from entity properties and searched in list
	 * order.
	 */
	protected List<TelegramResponderRule> rules;
	/**
	 * Modules in lookup order; getModule returns the first that accepts a type/subtype pair, so
	 * this order decides overlaps. Only onReset or setModules assign it.
	 */
	protected transient List<TelegramResponderModule> modules;

	/**
	 * Replies waiting to be sent; an entry stays here until its receiver's pool has room in some
	 * onNotify.
	 */
	@RuntimeState
	protected transient List<NGKPTelegram> replies;

	/**
	 * Outstanding request ids per peer id: added when a reply is sent, removed when a telegram
	 * from that peer with the same request id arrives; modules with pool size 0 or
	 * Integer.MAX_VALUE leave it untouched.
	 */
	@RuntimeState(keyAs = Integer.class)
	protected transient Map<Integer, Set<Integer>> pool;

	// request id counter for created replies
	@RuntimeState
	protected transient int counter = 0;

	/**
	 * Starts with an empty rule list so onLoad and findRules can iterate before any properties are
	 * applied.
	 */
	public TelegramResponder() {
		rules = new ArrayList<>();
	}

	@Override
	public void onSaveState(RuntimeStateMap<Entity> state) {
		super.onSaveState(state);
		// modules is null until onReset or setModules runs, so saving before that throws
		// NullPointerException.
		modules.stream().filter(TelegramResponderModuleTT1214.class::isInstance).map(TelegramResponderModuleTT1214.class::cast).forEach(m -> state.put(KEY_TT12COUNTER, m.getCounter()));
	}

	@Override
	public void onRestoreState(RuntimeStateMap<Entity> state) {
		super.onRestoreState(state);
		// A missing key means no TT1214 counter was saved; modules then keep the state their
		// reset() gave them.
		Integer tt12Counter = (Integer) state.get(KEY_TT12COUNTER);
		if (tt12Counter != null) {
			// Re-seeds each TT1214 module with the saved counter so its numbering continues after
			// a restore.
			modules.stream().filter(TelegramResponderModuleTT1214.class::isInstance).map(TelegramResponderModuleTT1214.class::cast).forEach(m -> m.reset(tt12Counter.intValue()));
		}
	}

	/**
	 * @see com.dalmelix.simulation.core.Entity#onPropertiesChanged()
	 */
	@Override
	public void onPropertiesChanged() {
		// After the superclass has processed the properties, the rule list object is replaced by
		// one built from the "rules" property.
		super.onPropertiesChanged();

		// create rules from entity properties
		rules = getListProperty("rules", TelegramResponderRule.class);
	}

	/**
	 * @see com.dalmelix.simulation.core.Entity#onAttributesChanged()
	 */
	@Override
	public void onAttributesChanged() {
		// The reverse of onPropertiesChanged: publishes the current rules as an editable list
		// property in the Telegram Responder category.
		super.onAttributesChanged();

		// create rule entity properties
		setListProperty("rules", rules, "Telegram Responder", createPojoListProperty(TelegramResponderRule.class));
	}

	/**
	 * @see com.dalmelix.simulation.core.Entity#getCategory()
	 */
	@Override
	public String getCategory() {
		return "Connector";
	}

	/**
	 * @see com.dalmelix.simulation.entities.ConnectorNGKP#getPortUsageMap()
	 */
	@Override
	public Map<Integer, List<String>> getPortUsageMap() {
		// This connector reports no port usage; the returned map is immutable.
		return Collections.emptyMap();
	}

	/**
	 * @see com.dalmelix.simulation.core.Entity#onReset()
	 */
	@Override
	public void onReset() {
		// Each reset discards queued replies, pool contents and module state from the previous
		// run.
		super.onReset();

		// initialize transient values for simulation
		replies = new ArrayList<>();
		pool = new HashMap<>();

		// create modules (decoder/encoder)
		modules = new ArrayList<>();
		// Order matters for getModule: the first module whose canHandle accepts a type wins.
		modules.add(new TelegramResponderModuleTT0810());
		modules.add(new TelegramResponderModuleTT0811());
		modules.add(new TelegramResponderModuleTT10());
		modules.add(new TelegramResponderModuleTT1214());
		modules.add(new TelegramResponderModuleTT13());
		modules.add(new TelegramResponderModuleTT1411Subtype1010());
		modules.add(new TelegramResponderModuleTT1411Subtype1020());
		modules.add(new TelegramResponderModuleTT1411Subtype2020());
		modules.add(new TelegramResponderModuleTT1510());
		modules.add(new TelegramResponderModuleTT1611Subtype1010());
		modules.add(new TelegramResponderModuleTT9001());

		// reset all modules
		for (TelegramResponderModule module : modules) {
			// Gives every fresh module its start state; onRestoreState may later overwrite the
			// TT1214 counter.
			module.reset();
		}
	}

	/**
	 * @see com.dalmelix.simulation.core.Entity#onLoad()
	 */
	@Override
	public void onLoad() {
		super.onLoad();

		// adjust rules
		for (TelegramResponderRule rule : rules) {
			if (rule.getSenderTu() == null) {
				rule.setSenderTu(".*"); // match any tu if tu is null
			}
		}
	}

	/**
	 * @see com.dalmelix.simulation.core.Entity#onNotify()
	 */
	@Override
	public void onNotify() {
		// handle all incoming telegrams in buffer queue
		while (!telegrams.isEmpty()) {
			// get first telegram from buffer
			NGKPTelegram telegram = telegrams.poll();

			// get module to handle telegram
			TelegramResponderModule module = getModule(telegram.getTelegramType(), telegram.getSubType());

			// module found
			if (module != null) {
				// An exception while handling one telegram is logged and the loop goes on to the
				// next telegram, so one failing rule does not stall the queue.
				try {
					// The removeFromPool call below uses the incoming sender id and request id to
					// free the slot taken when a reply with that request id was sent to that peer.
					core.logInfo(this, "handle telegram: " + telegram);

					// remove receiver id and request id from pool
					removeFromPool(telegram.getSenderID(), telegram.getRequestID(), module);

					// find rules
					List<TelegramResponderRule> found = findRules(module, telegram);

					// rules found
					if (!found.isEmpty()) {
						core.logInfo(this, "found " + found.size() + " matching rules");

						// group rules
						List<TelegramResponderRuleGroup> ruleGroups = groupRules(module, found);
						core.logInfo(this, "group " + found.size() + " rules to " + ruleGroups.size() + " groups");

						// Each group produces its own replies with its own delay; groups come from
						// a HashMap, so their order is not fixed.
						for (TelegramResponderRuleGroup ruleGroup : ruleGroups) {
							core.logInfo(this, "process group for telegram receiver type " + ruleGroup.getReceiverType() + " and telegram receiver id " + ruleGroup.getReceiverId() + " with " + ruleGroup.getRules().size() + " rules");

							// create telegram(s)
							List<NGKPTelegram> all = createReplies(ruleGroup.getRules(), module, telegram);

							// Pre-increment: with counter at 0, two replies get ids 1 and 2 and
							// counter ends at 2. This overrides any request id the module set.
							for (NGKPTelegram reply : all) {
								// increment request id
								reply.setRequestID(++counter);
								core.logInfo(this, "create telegram reply: " + reply);

								// create event
								TelegramResponderEvent event = new TelegramResponderEvent();
								event.setResponder(this);
								event.setTelegram(reply);
								// The reply is not sent here; it travels in an event due at now
								// plus the delay, e.g. now 1000 and delay 250 gives 1250.
								event.setTime(core.now() + ruleGroup.getDelay());
								core.addEvent(event);
							}
						}
					} else {
						core.logInfo(this, "ignore telegram, no rule found: " + telegram);
					}
				} catch (Exception e) {
					core.logError(this, "unable to handle telegram: " + e.toString(), e);
				}
			} else {
				core.logInfo(this, "ignore telegram, no module found for telegram type " + telegram.getTelegramType() + " and sub type " + telegram.getSubType());
			}
		}

		// if the pool size allows, send enqueued replies
		if (!replies.isEmpty()) {
			// Sent replies are collected and removed after the loop, because removing from replies
			// while iterating it would throw ConcurrentModificationException.
			List<NGKPTelegram> send = new ArrayList<>();
			for (NGKPTelegram telegram : replies) {
				TelegramResponderModule module = getModule(telegram.getTelegramType(), telegram.getSubType());
				int maxSize = module.getPoolSize();
				int currentSize = getPoolSize(telegram.getReceiverID());
				// A reply goes out only while the receiver has fewer outstanding ids than the
				// module's limit; e.g. limit 2 with pool {1, 2} holds it back until one of those
				// ids returns.
				if (currentSize < maxSize) {
					// Registering before the next iteration keeps the count correct for further
					// replies to the same receiver in this same pass.
					addToPool(telegram.getReceiverID(), telegram.getRequestID(), module);
					sendTelegram(this, telegram);
					send.add(telegram);
				}
			}
			replies.removeAll(send);
		}
	}

	/**
	 * Linear search in module order; returns null when no module accepts the pair, which onNotify
	 * logs as ignored and createReplies logs as an error.
	 */
	public TelegramResponderModule getModule(int telegramType, int telegramSubtype) {
		for (TelegramResponderModule module : modules) {
			if (module.canHandle(telegramType, telegramSubtype)) {
				return module;
			}
		}

		return null;
	}

	/**
	 * Fields are extracted once through the module, then each rule is tested against them; the
	 * result keeps rule list order and is empty when nothing matches.
	 */
	public List<TelegramResponderRule> findRules(TelegramResponderModule module, NGKPTelegram telegram) {
		List<TelegramResponderRule> found = new ArrayList<>();

		// search all rules
		String _senderTu = module.getSenderTu(telegram);
		int _senderType = telegram.getTelegramType();
		int _senderSubType = telegram.getSubType();
		int _senderId = telegram.getSenderID();
		String _senderAck = module.getSenderAck(telegram);
		String _senderAckExt1 = module.getSenderAckExt1(telegram);
		String _senderAckExt2 = module.getSenderAckExt2(telegram);
		String _senderPosition = module.getSenderPosition(telegram);

		core.logInfo(this, "try to find rules for tu " + _senderTu + ", sender type " + _senderType + ", sender subtype " + _senderSubType + " and sender id " + _senderId + " with sender acknowledge " + _senderAck +
				" and sender acknowledge extensions " + _senderAckExt1 + " / " + _senderAckExt2 + " from sender position " + _senderPosition);
		for (TelegramResponderRule rule : rules) {
			if (rule.match(_senderTu, _senderType, _senderSubType, _senderId, _senderAck, _senderAckExt1, _senderAckExt2, _senderPosition)) {
				found.add(rule);
			}
		}

		return found;
	}

	/**
	 * Each group becomes one createReplies call; e.g. two rules with receiver type 810, subtype 0,
	 * id 5 and delay 100 share the key "810-0-5-100" and end up in one group.
	 */
	public List<TelegramResponderRuleGroup> groupRules(TelegramResponderModule module, List<TelegramResponderRule> found) {
		// group matching rules by receiver type, receiver sub type, receiver id and delay
		Map<String, TelegramResponderRuleGroup> ruleGroups = new HashMap<>();
		for (TelegramResponderRule rule : found) {
			// The subtype is part of the key but not stored in the group, so all rules in a group
			// share a subtype and createReplies reads it from the first rule.
			String key = rule.getReceiverType() + "-" + rule.getReceiverSubType() + "-" + rule.getReceiverId() + "-" + rule.getDelay();
			TelegramResponderRuleGroup group = ruleGroups.get(key);
			if (group == null) {
				group = new TelegramResponderRuleGroup();
				group.setReceiverType(rule.getReceiverType());
				group.setReceiverId(rule.getReceiverId());
				group.setDelay(rule.getDelay());
				ruleGroups.put(key, group);
			}
			group.getRules().add(rule);
		}
		return new ArrayList<>(ruleGroups.values());
	}

	/**
	 * Chooses the building module from the first rule's receiver type and subtype; an empty rule
	 * list, a missing module or any exception yields an empty list, so the caller schedules
	 * nothing.
	 */
	public List<NGKPTelegram> createReplies(List<TelegramResponderRule> _rules, TelegramResponderModule sourceModule,
			NGKPTelegram sourceTelegram) {
		try {
			// get receiver info from first rule
			if (!_rules.isEmpty()) {
				int receiverTelegramType = _rules.get(0).getReceiverType();
				int receiverSubtype = _rules.get(0).getReceiverSubType();

				// get module to create reply
				TelegramResponderModule module = getModule(receiverTelegramType, receiverSubtype);

				// module found
				if (module != null) {
					return module.createReplies(_rules, sourceModule, sourceTelegram);
				} else {
					core.logError(this, "unable to create reply, no module found for telegram type " +
							receiverTelegramType + " and sub type " + receiverSubtype);
				}
			}
		} catch (Exception e) {
			core.logError(this, "unable to create replies: " + e.toString(), e);
		}

		return Collections.emptyList();
	}

	/**
	 * Queues the reply for the sending pass at the end of onNotify instead of sending it at once,
	 * so the pool limit applies.
	 */
	public void handleTelegramResponse(NGKPTelegram telegram) {
		core.logInfo(this, "enqueue telegram response: " + telegram);
		replies.add(telegram);
	}

	/**
	 * @see com.dalmelix.simulation.entities.ConnectorNGKP#sendTelegram(com.dalmelix.simulation.core.Entity, com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram)
	 */
	@Override
	public synchronized boolean sendTelegram(Entity sender, NGKPTelegram telegram) {
		// Addresses the telegram from the first connection whose receiver id matches, copying its
		// sender id and port; without a match the telegram keeps its current values.
		for (ConnectorNGKPConnection connection : connections) {
			if (connection.getReceiverId() == telegram.getReceiverID()) {
				telegram.setSenderID(connection.getSenderId());
				telegram.setPort(connection.getSenderPort());
				break;
			}
		}

		// send telegram
		return super.sendTelegram(sender, telegram);
	}

	/**
	 * Nothing is recorded for a module whose limit is 0 or Integer.MAX_VALUE; otherwise the id
	 * joins the receiver's set, and adding an id already present does not grow it.
	 */
	public void addToPool(int receiverId, int requestId, TelegramResponderModule module) {
		// module handles all telegrams without max limit
		if (module.getPoolSize() == 0) {
			return;
		}
		if (module.getPoolSize() == Integer.MAX_VALUE) {
			return;
		}

		if (pool.containsKey(receiverId)) {
			pool.get(receiverId).add(requestId);
		} else {
			Set<Integer> set = new HashSet<>();
			set.add(requestId);
			pool.put(receiverId, set);
		}
	}

	/**
	 * Uses the same untracked limits as addToPool; an unknown receiver or id is ignored, and an
	 * emptied set stays in the map with size 0.
	 */
	public void removeFromPool(int receiverId, int requestId, TelegramResponderModule module) {
		// module handles all telegrams without max limit
		if (module.getPoolSize() == 0) {
			return;
		}
		if (module.getPoolSize() == Integer.MAX_VALUE) {
			return;
		}

		if (pool.containsKey(receiverId)) {
			pool.get(receiverId).remove(requestId);
		}
	}

	/**
	 * A receiver with no set yet counts as 0 outstanding requests.
	 */
	public int getPoolSize(int receiverId) {
		if (pool.containsKey(receiverId)) {
			return pool.get(receiverId).size();
		}
		return 0;
	}

	/**
	 * @see com.dalmelix.simulation.core.Entity#onDraw(java.awt.Graphics, com.dalmelix.simulation.editor.Viewport)
	 */
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		// get polygon of rectangle for entity
		getViewportPolygon(viewport, xpointsi, ypointsi);

		// fill rectangle
		if (!transparent) {
			// Transparent entities skip the fill, so only the outline shows.
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		// draw rectangle
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		// add inner rectangle to border
		xpointsi[0] += 2;
		// Together with the line above, these steps move each corner 2 pixels inward, with corners
		// taken as top-left, top-right, bottom-right, bottom-left, as the signs imply;
		// getViewportPolygon refills the arrays on the next draw.
		ypointsi[0] += 2;
		xpointsi[1] -= 2;
		ypointsi[1] += 2;
		xpointsi[2] -= 2;
		ypointsi[2] -= 2;
		xpointsi[3] += 2;
		ypointsi[3] -= 2;
		g.drawPolygon(xpointsi, ypointsi, 4);

		// draw id of entity
		if (viewport.showDetails(core)) {
			// The id baseline sits 4 pixels right of and 5 pixels above the inner bottom-left
			// corner, so the text is drawn inside the box.
			g.drawString(id, xpointsi[3] + 4, ypointsi[3] - 5);
		}
	}

	/**
	 * Return tool tip text with queued replies and pool contents.
	 * @return the tool text
	 */
	@Override
	public String getToolTip() {
		// Adds the queue length and one line per pool entry, e.g. "<br>pool[5]=[1, 2]"; needs
		// replies and pool from onReset.
		StringBuilder s = new StringBuilder();
		s.append(super.getToolTip());

		s.append("<br>replies=" + replies.size());
		for (Map.Entry<Integer, Set<Integer>> entry : pool.entrySet()) {
			s.append("<br>pool[" + entry.getKey() + "]=" + entry.getValue().toString());
		}

		return s.toString();
	}

	/**
	 * @return rules
	 */
	public List<TelegramResponderRule> getRules() {
		// Returns the live list, so changing it changes the rules that findRules searches.
		return rules;
	}

	/**
	 * @param rules
	 */
	public void setRules(List<TelegramResponderRule> rules) {
		this.rules = rules;
	}

	/**
	 * @return modules
	 */
	public List<TelegramResponderModule> getModules() {
		return modules;
	}

	/**
	 * @param modules
	 */
	public void setModules(List<TelegramResponderModule> modules) {
		// Replaces the list that getModule searches; the next onReset replaces it again with the
		// default set.
		this.modules = modules;
	}

	/**
	 * @return counter
	 */
	public int getCounter() {
		return counter;
	}

	/**
	 * @param counter
	 */
	public void setCounter(int counter) {
		// The next reply gets request id counter + 1.
		this.counter = counter;
	}
}
