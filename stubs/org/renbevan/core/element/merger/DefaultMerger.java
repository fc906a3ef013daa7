// Stand-in for the outside library org.renbevan (not served by any registry): lays keyed data over a base context.
package org.renbevan.core.element.merger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.element.base.ProcessingElement;
import org.renbevan.core.element.transformer.RebaseTransformer;
import org.renbevan.core.exception.XTProcessingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The context is the base element's. Each entity of the rebased element (id = its key value) is matched to the
 * base entity whose value of the rebase key (or, failing that, whose id) equals that id; all its properties
 * except the ctx: identity ones are then set on the base entity. Unmatched rebased entities are left out.
 */
public class DefaultMerger extends ProcessingElement {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(DefaultMerger.class);
	public static final String TYPE = "Merger-Default";

	private final ProcessingElement base;
	private final RebaseTransformer overlay;

	public DefaultMerger(String id, ProcessingElement base, RebaseTransformer overlay) {
		super(id, TYPE);
		this.base = base;
		this.overlay = overlay;
		addPredecessor(base);
		addPredecessor(overlay);
	}

	@Override
	protected void combine(List<ProcessingElement> processedPredecessors) {
		context.merge(base.getContext());
		Map<String, XTEntity> byKey = new HashMap<>();
		for (XTEntity entity : context.getAll()) {
			String keyValue = entity.getString(overlay.getKey());
			byKey.putIfAbsent(keyValue != null ? keyValue : entity.getId(), entity);
		}
		int merged = 0;
		for (XTEntity data : overlay.getContext().getAll()) {
			XTEntity target = byKey.get(data.getId());
			if (target == null) {
				logger.debug("No base entity for [{}].", data.getId());
				continue;
			}
			data.getProperties().forEach((k, v) -> {
				if (!k.startsWith("ctx:")) {
					target.set(k, v);
				}
			});
			merged++;
		}
		logger.info("Merged [{}] of [{}] entries onto [{}] entities.", merged, overlay.getContext().size(), context.size());
	}

	@Override
	protected void execute() throws XTProcessingException {
		// all work is done while combining
	}
}
