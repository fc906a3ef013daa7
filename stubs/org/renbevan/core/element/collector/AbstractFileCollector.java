// Stand-in for the outside library org.renbevan (not served by any registry): the first element of a pipeline,
// reading entities from a file.
package org.renbevan.core.element.collector;

import java.io.File;

import org.renbevan.core.element.base.ProcessingElement;
import org.renbevan.core.exception.XTProcessingException;

public abstract class AbstractFileCollector extends ProcessingElement {

	private static final long serialVersionUID = 1L;

	private File dataSource;

	protected AbstractFileCollector(String id, String type) {
		super(id, type);
		setMinPredecessors(0);
	}

	public File getDataSource() {
		return dataSource;
	}

	public void setDataSource(File dataSource) {
		this.dataSource = dataSource;
	}

	/** Adds the entities read from the data source to the context. */
	protected abstract void collect(File source) throws XTProcessingException;

	@Override
	protected void execute() throws XTProcessingException {
		if (dataSource == null || !dataSource.exists()) {
			throw new XTProcessingException(getType() + ": data source [" + dataSource + "] does not exist.");
		}
		collect(dataSource);
	}
}
