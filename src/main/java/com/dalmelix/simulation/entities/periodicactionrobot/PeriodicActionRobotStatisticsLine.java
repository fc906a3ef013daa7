/*
 * Accumulates timing figures for one labelled action: count, sum, minimum, maximum and an error
 * count. It also keeps a list of timestamped durations, trimmed to the last 60 seconds, whose size
 * serves as a per-minute rate.
 */
package com.dalmelix.simulation.entities.periodicactionrobot;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class PeriodicActionRobotStatisticsLine implements Serializable {
	private static final long serialVersionUID = 1L;

	public String label="unknown";
	public long cnt=0;
	public long sum=0;
	/**
	 * Both start at their extremes so that the first record sets min and max.
	 */
	public long min=Long.MAX_VALUE;
	public long max=Long.MIN_VALUE;
	public long err=0;
	
	public List<Pair<Long,Long>> samples=new LinkedList<Pair<Long,Long>>();
	
	public void record(long duration) {
		cnt++;
		sum+=duration;
		min=Math.min(duration, min);
		max=Math.max(duration, max);
		samples.add(new ImmutablePair<>(System.currentTimeMillis(), duration));
		
		reorg();
	}

	public void reorg() {
		long aged = System.currentTimeMillis() - 60000;
		samples.removeIf(p -> p.getLeft() < aged);
	}
}
