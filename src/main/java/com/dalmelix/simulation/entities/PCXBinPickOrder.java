package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.pcx.content.ResponseException;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseOperations;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Pick order for one tub at a station. Open lines are consumed from the front of the list.
 */
public class PCXBinPickOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String station;
	protected String tub;
	protected int type;
	protected boolean last;
    protected List<PCXBinPickOrderLine> lines = new LinkedList<PCXBinPickOrderLine>();
    /**
     * Holds the line count captured on first use, so the total stays fixed while completed lines
     * are removed.
     */
    protected Integer linesCount;

	protected LinkedList<ResponseOperations> responseOperations;
	protected List<ResponseException> responseExceptions;

	protected boolean abort;

	@Override
	public String toString() {
        StringBuilder str = new StringBuilder();
		str.append("PCXBinPickOrder [station=" + station + ", tub=" + tub);
        for (PCXBinPickOrderLine s : lines)
			str.append(s.toString());
		str.append("]");
		return str.toString();
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getTub() {
		return tub;
	}

	public void setTub(String tub) {
		this.tub = tub;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	public boolean isAbort() {
		return abort;
	}

	public void setAbort(boolean abort) {
		this.abort = abort;
	}

    /**
     * Returns the lines to process next. Empty lines give an empty list. Example: compartments [1,
     * 1, 2] with a parallel first line give the first two lines; with a non-parallel first line
     * only the first. On abort, all remaining lines are returned.
     */
    public List<PCXBinPickOrderLine> getNextLines() {
        if (linesCount == null)
            linesCount = lines.size();
        List<PCXBinPickOrderLine> result = new ArrayList<PCXBinPickOrderLine>();
        if (abort) {
            // add all lines
            result.addAll(lines);
        } else {
            // add the first line and the parallel lines of the same compartment that follow it
	        PCXBinPickOrderLine first = null;
            for (PCXBinPickOrderLine line : lines) {
            	// all parallel lines must belong to the same compartment
                if (first == null)
					first = line;
				else if (!first.isParallel() || line.getCompartment() != first.getCompartment())
            		break;
                result.add(line);
            }
        }
        return result;
	}

	public int getTotalLinesCount() {
        if (linesCount == null)
            linesCount = lines.size();
        return linesCount;
	}

	public int getOpenLinesCount() {
		return lines.size();
	}

	public void addLine(PCXBinPickOrderLine line) {
		lines.add(line);
	}

	/**
	 * Get detailed operations list containing the interim result.
	 * @return list returned from the external system
	 */
	public LinkedList<ResponseOperations> getResponseOperations() {
		// Created lazily, so this never returns null.
		if (responseOperations == null)
			responseOperations = new LinkedList<ResponseOperations>();
		return responseOperations;
	}

	/**
	 * Get return code exception list.
	 * @return list with exceptions/return codes
	 */
	public List<ResponseException> getResponseExceptions() {
		if (responseExceptions == null)
			responseExceptions = new ArrayList<ResponseException>();
		return responseExceptions;
	}

	public ResponseOperations getLastResponseOperations()
	{
		LinkedList<ResponseOperations> list = getResponseOperations();
		// Null when nothing has been collected yet.
		return (list.isEmpty() ? null : list.getLast());
	}

    /**
     * Collect the returned missions for one compartment and merge them to
     * one response.
     * 
     * @param operations operations to add or merge
     */
	public void collectResponseOperations(ResponseOperations operations) {
		// test for last operations
		ResponseOperations lastOperations = getLastResponseOperations();
        // Only consecutive responses for the same compartment merge. Example: last holds [a, b]
        // and new holds [c], so the new entry ends up with [a, b, c] and replaces the last one.
        if (lastOperations != null && lastOperations.getCompartment() != null &&
            lastOperations.getCompartment().equals(operations.getCompartment()))
        {
            // append missions of the same compartment to the last collection
            lastOperations.getOps().addAll(operations.getOps());
            // Clearing first matters, because lastOperations already contains the new missions and
            // copying without it would duplicate them.
            operations.getOps().clear();
            // move the merged missions into the new operations, which replace the last entry
            operations.getOps().addAll(lastOperations.getOps());
            getResponseOperations().removeLast();
        }
		
		getResponseOperations().add(operations);
	}

    public void removeCompletedLines() {
        // Removes from the head as many lines as getNextLines returns. This relies on those lines
        // always being a prefix of the list, and it must run before linesCount or abort change.
        getNextLines().forEach(l -> lines.remove(0));
    }
}
