/*
 * Holds the routing data for one bin move: the box, the station, the current target node with its
 * mode, priority and timeout, some occupancy markers, and a FIFO queue of alternative targets.
 * changeToNextTarget rotates through these targets, so repeated calls cycle through all of them,
 * the original included. The mode tests compare case-insensitively against the four MODE_
 * constants. The class is Serializable, so every field must stay serializable.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.pcx.content.AnnounceTarget;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.LinkedList;
import java.util.Optional;
import java.util.Queue;
import java.util.stream.Collectors;

public class PCXBinMoveOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String MODE_OVER = "OVER";
	public static final String MODE_STOP = "STOP";
	public static final String MODE_NEXT = "NEXT";
	public static final String MODE_TIMEOUT = "TIMEOUT";

	protected String box = "";
	protected String station = "";
	protected String node = "";
	protected String order = "";
	protected String mode = MODE_STOP;
	protected int priority = 0;
	protected int timeout = 0;
	/**
	 * These four markers start as null, meaning unset, and toString prints them as "null".
	 */
	protected String occupiedTarget = null;
	protected String occupiedAt = null;
	protected String occupiedLump = null;
	protected String nodataAt = null;

    /** list of alternative target nodes */
	protected Queue<AnnounceTarget> alternativeTargets = new LinkedList<AnnounceTarget>();

	@Override
	public String toString() {
		// Alternative targets appear by their destination only, joined with commas, for example
		// "(B,C)".
		return "PCXBinMoveOrder [box=" + box + ", station=" + station + ", node=" + node + ", order=" + order
				+ ", mode=" + mode + ", priority=" + priority + ", timeout=" + timeout + ", occupiedTarget=" + occupiedTarget
                + ", occupiedAt=" + occupiedAt + ", occupiedLump=" + occupiedLump + ", nodataAt=" + nodataAt
                + ", alternativeTargets=(" + alternativeTargets.stream().map(AnnounceTarget::getTo).collect(Collectors.joining(",")) + ")"
				+ "]";
	}

	/**
	 * Swaps the current target for the head of the queue and returns true, or returns false and
	 * changes nothing when the queue is empty. The current target goes to the tail. Example: node
	 * A with queue [B, C] becomes node B with queue [C, A].
	 */
	public boolean changeToNextTarget() {
        AnnounceTarget target = alternativeTargets.poll();
		if (target == null)
			return false;
        AnnounceTarget currentTarget = new AnnounceTarget();
		currentTarget.setTo(node);
		currentTarget.setPrio(BigInteger.valueOf(priority));
		currentTarget.setMode(mode);
		currentTarget.setTimeout(BigInteger.valueOf(timeout));
		// Re-queuing the current target keeps it in the rotation, so it can be chosen again after
		// the others.
		alternativeTargets.add(currentTarget);

		// Missing values get defaults: an empty node, priority 0, mode OVER (not the field's
		// initial STOP) and timeout 0. intValue keeps only the low 32 bits of a BigInteger outside
		// int range.
		node = Optional.ofNullable(target.getTo()).orElse("");
		priority = Optional.ofNullable(target.getPrio()).orElse(BigInteger.ZERO).intValue();
		mode = Optional.ofNullable(target.getMode()).orElse(MODE_OVER);
		timeout = Optional.ofNullable(target.getTimeout()).orElse(BigInteger.ZERO).intValue();

		return true;
	}

	public boolean isStopMode() {
		// Because of toUpperCase, "stop" also matches. The mode must not be null here.
		return mode.toUpperCase().equals(MODE_STOP);
	}

	public boolean isOverMode() {
		return mode.toUpperCase().equals(MODE_OVER);
	}

	public boolean isNextMode() {
		return mode.toUpperCase().equals(MODE_NEXT);
	}

	public boolean isTimeoutMode() {
		return mode.toUpperCase().equals(MODE_TIMEOUT);
	}

	public String getBox() {
		return box;
	}

	public void setBox(String box) {
		this.box = box;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getOccupiedAt() {
		return occupiedAt;
	}

	public void setOccupiedAt(String occupiedAt) {
		this.occupiedAt = occupiedAt;
	}

	public String getNodataAt() {
		return nodataAt;
	}

	public void setNodataAt(String nodataAt) {
		this.nodataAt = nodataAt;
	}

	public String getOccupiedTarget() {
		return occupiedTarget;
	}

	public void setOccupiedTarget(String occupiedTarget) {
		this.occupiedTarget = occupiedTarget;
	}

	public String getOccupiedLump() {
		return occupiedLump;
	}

	public void setOccupiedLump(String occupiedLump) {
		this.occupiedLump = occupiedLump;
	}

	/**
	 * Returns the live queue, so entries that callers add or remove change what changeToNextTarget
	 * rotates through.
	 */
	public Queue<AnnounceTarget> getAlternativeTargets() {
		return alternativeTargets;
	}
}
