// Stand-in for the outside library org.renbevan (not served by any registry): a node of the pull pipeline
// (collector -> transformers/mergers -> generator).
package org.renbevan.core.element.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.renbevan.core.context.XTContext;
import org.renbevan.core.exception.XTProcessingException;

/**
 * process() first processes every predecessor, then builds this element's context from theirs (by default
 * copies of all their entities, merged by id; see {@link #combine}) and finally runs {@link #execute()}.
 */
public abstract class ProcessingElement implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String type;
	private final List<ProcessingElement> predecessors = new ArrayList<>();
	private int minPredecessors = 1;
	private final TaskMonitor taskMonitor;
	protected XTContext context = new XTContext();

	protected ProcessingElement(String id, String type) {
		this.id = id;
		this.type = type;
		this.taskMonitor = new TaskMonitor(id);
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public void addPredecessor(ProcessingElement predecessor) {
		if (predecessor == null || predecessor == this) {
			throw new IllegalArgumentException("Invalid predecessor for [" + id + "]");
		}
		predecessors.add(predecessor);
	}

	public void setMinPredecessors(int minPredecessors) {
		this.minPredecessors = minPredecessors;
	}

	public XTContext getContext() {
		return context;
	}

	public TaskMonitor getTaskMonitor() {
		return taskMonitor;
	}

	public void process() throws XTProcessingException {
		if (predecessors.size() < minPredecessors) {
			throw new XTProcessingException(type + " [" + id + "] needs at least " + minPredecessors + " predecessor(s), has "
					+ predecessors.size() + ".");
		}
		taskMonitor.reset();
		for (ProcessingElement predecessor : predecessors) {
			predecessor.process();
		}
		context = new XTContext();
		combine(predecessors);
		execute();
		taskMonitor.logDone();
	}

	/** Fills the fresh context from the processed predecessors. */
	protected void combine(List<ProcessingElement> processedPredecessors) throws XTProcessingException {
		for (ProcessingElement predecessor : processedPredecessors) {
			context.merge(predecessor.getContext());
		}
	}

	/** The element's own work on its context. */
	protected abstract void execute() throws XTProcessingException;

	@Override
	public String toString() {
		return type + " [" + id + "]";
	}
}
