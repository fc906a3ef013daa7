// Stand-in for the outside library org.renbevan (not served by any registry): the last element of a pipeline,
// writing its context somewhere (a file or another target).
package org.renbevan.core.element.generator;

import org.renbevan.core.element.base.ProcessingElement;
import org.renbevan.core.exception.XTProcessingException;

public abstract class AbstractFileGenerator extends ProcessingElement {

	private static final long serialVersionUID = 1L;

	private Object dataSink;

	protected AbstractFileGenerator(String id, String type) {
		super(id, type);
	}

	public Object getDataSink() {
		return dataSink;
	}

	public void setDataSink(Object dataSink) {
		this.dataSink = dataSink;
	}

	/** @return the sink as the given type, or null if it is not of that type. */
	public <T> T getDataSinkAs(Class<T> type) {
		return type.isInstance(dataSink) ? type.cast(dataSink) : null;
	}

	public abstract void generate() throws XTProcessingException;

	@Override
	protected void execute() throws XTProcessingException {
		generate();
	}
}
