package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

public abstract class AbstractCsFlowControl implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/**
	 * The parameter may use commas or colons, e.g. "1:2,3" parses as [1, 2, 3].
	 */
	protected static final Pattern commaOrColon = Pattern.compile("[,:]");
	
	protected static class PortInfo {
		protected int ratio;
		protected int counter;
		protected boolean timedOut;
	}

	protected transient AbstractSdxpConveyor conveyor;
	protected transient LinkedHashMap<Entity, PortInfo> nextPortListMap;
	
	public static final String PRIORITY = "priority";
	public static final String AGE = "age";
	public static final String RATIO = "ratio";
		
	abstract public String getMode();

	abstract public String getParameter();
	
	abstract public List<Entity> getConveyorLinks();
	
	abstract public String getTagName();

	abstract public int getTimeout();
	
	public void onReset(AbstractSdxpConveyor _conveyor) {
		conveyor = _conveyor;
		this.nextPortListMap = null;
	}
	
	protected List<ValidationMessage> onValidate(String name, String linkName) {
		// -- Verify that the port list is valid
		List<ValidationMessage> results = new ArrayList<>();
		List<Integer> list = getParameterAsList();
		if (list == null) {
			results.add(new ValidationMessage(conveyor, "SDXP Flow Control", 
					name + "/parameter must be a comma-separated list of integers, one for each " + linkName, 
					ValidationMessage.Severity.MEDIUM));
		} else if (!list.isEmpty() && list.size() != getConveyorLinks().size()) {
			results.add(new ValidationMessage(conveyor, "SDXP Flow Control", 
					name + "/parameter must be a comma-separated list of integers, one for each " + linkName
					+ "; the list has " + list.size() + " entries but there are " + getConveyorLinks().size() + " " + linkName + "s", 
					ValidationMessage.Severity.MEDIUM));
		}
		return results;
	}
	
	public boolean hasMode() {
		return getMode() != null && !getMode().isEmpty();
	}
	
	public List<Integer> getParameterAsList() {
		List<Integer> result = new ArrayList<>();
		// An empty list means no parameter is set. Null means a token was not an integer; tokens
		// are not trimmed, so "1, 2" returns null.
		if (getParameter() == null || getParameter().isEmpty()) {
			return result;
		}
		String[] ss = commaOrColon.split(getParameter());
		for (String s : ss) {
			try {
				result.add(Integer.valueOf(s));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return result;
	}
		
	/**
	 * Checks if a timeout configured for the current state of the conveyor has been reached for the item.
	 * 
	 * @param item item to check
	 * @return true if timeout is reached or not configured, otherwise false
	 */
	public boolean isTimedOut(Item item) {
		// A timeout of zero or less disables the wait entirely.
		if (getTimeout() <= 0) {
			return true;
		}
		
		if (item.hasTag(getTagName())) {
			// The tag holds an absolute deadline in core time, not a duration.
			if (conveyor.getCore().now() >= item.getLongTag(getTagName())) {
				return true;
			}
		} else {
			// If item hasn't been set with the current conveyor state, then do that now; it's not timed out in this case
			long time = conveyor.getCore().now() + getTimeout();
			item.setLongTag(getTagName(), time);
			conveyor.logDebug(item.getId() + ": start " + getTagName() + " for in "
					+ getTimeout() + "ms (" + time + ")");
			
			// Trigger ourselves again after that time to check if transfer is possible
			conveyor.triggerEntity(conveyor, getTimeout());
		}
		return false;
	}

	public boolean hasNextPortListMap() {
		return nextPortListMap != null;
	}
	
	public LinkedHashMap<Entity, PortInfo> getNextPortListMap() {		
		if (nextPortListMap == null) {
			nextPortListMap = new LinkedHashMap<>();
			List<Entity> links = getConveyorLinks();
			List<Integer> parameterList = getParameterAsList();
			if (parameterList != null) {
				// In priority mode the parameter lists port indices, and insertion order is the
				// priority order. Indices outside the link range are skipped.
				if (PRIORITY.equals(getMode())) {
					parameterList.forEach(port -> {
						if (port >= 0 && port < links.size()) {
							Entity linked = links.get(port);
							nextPortListMap.put(linked, new PortInfo());
						}
					});
				} else if (RATIO.equals(getMode())) {
					for (int port = 0; port < links.size(); port++) {
						if (port < parameterList.size()) {
							Entity linked = links.get(port);
							PortInfo portInfo = new PortInfo();
							portInfo.ratio = parameterList.get(port);
							nextPortListMap.put(linked, portInfo);
						}
					}
				}
				
				// If the amount of parameters and the corresponding links are not equal, then create no list; it's a configuration fault
				if (parameterList.size() != links.size()) {
					nextPortListMap.clear();
				}
			}
			if (nextPortListMap.isEmpty()) {
				// If no priority mode is set or the parameter list was invalid, then create a default list with ratio 1 for all links
				links.forEach(linked -> {
					PortInfo portInfo = new PortInfo();
					portInfo.ratio = 1;
					nextPortListMap.put(linked, portInfo);
				});
			}
		}
		return nextPortListMap;
	}
	
	public boolean isFirstInListMap(Entity entity) {
		// Only the first key is compared, by entity id.
		for (Iterator<Entity> iterator = getNextPortListMap().keySet().iterator(); iterator.hasNext();) {
			Entity entry = iterator.next();
			return entry.getId().equals(entity.getId()) ? true : false;
		}
		return false;
	}
	
	public void trackNextPort(Entity linked, Item item) {
		if (hasNextPortListMap()) {
			PortInfo port = nextPortListMap.get(linked);
			if (port != null) {
				port.timedOut = false;
				if (!PRIORITY.equals(getMode()) &&
					isFirstInListMap(linked)) {
					
					// Round-robin by ratio: remove and put moves the port to the end of the
					// LinkedHashMap. For example, ratios [2,1] send 2 items to A, then 1 to B.
					if (++port.counter >= port.ratio) {
						nextPortListMap.remove(linked);
						port.counter = 0;
						nextPortListMap.put(linked, port);
					}
				}
			}
		}
		// The tag is always removed, so the next wait starts a new deadline.
		item.delTag(getTagName());
	}
}
