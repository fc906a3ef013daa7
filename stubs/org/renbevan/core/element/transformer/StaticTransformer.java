// Stand-in for the outside library org.renbevan (not served by any registry): sets one property to a fixed value.
package org.renbevan.core.element.transformer;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.element.base.ProcessingElement;

/** Sets key = value on every entity of the context (overwriting). */
public class StaticTransformer extends ProcessingElement {

	private static final long serialVersionUID = 1L;
	public static final String TYPE = "Transformer-Static";

	private final String key;
	private final Object value;

	public StaticTransformer(String id, String key, Object value) {
		super(id, TYPE);
		this.key = key;
		this.value = value;
	}

	@Override
	protected void execute() {
		for (XTEntity entity : context.getAll()) {
			entity.set(key, value);
		}
	}
}
