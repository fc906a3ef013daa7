// Stand-in for the outside library org.renbevan (not served by any registry): re-keys entities on a property.
package org.renbevan.core.element.transformer;

import java.util.List;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.element.base.ProcessingElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each entity's id becomes its value of the key; entities without that value are dropped, and of several
 * entities with the same value the later ones are laid over the first.
 */
public class RebaseTransformer extends ProcessingElement {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(RebaseTransformer.class);
	public static final String TYPE = "Transformer-Rebase";

	private final String key;

	public RebaseTransformer(String id, String key) {
		super(id, TYPE);
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	@Override
	protected void execute() {
		List<XTEntity> entities = context.getAll();
		context.clear();
		for (XTEntity entity : entities) {
			String newId = entity.getString(key, "").trim();
			if (newId.isEmpty()) {
				logger.warn("Dropping [{}]: no [{}] to rebase on.", entity.getId(), key);
				continue;
			}
			XTEntity present = context.get(newId);
			if (present != null) {
				entity.getProperties().forEach((k, v) -> {
					if (!XTEntity.ID.equals(k)) {
						present.set(k, v);
					}
				});
			} else {
				context.add(entity.setId(newId));
			}
		}
	}
}
