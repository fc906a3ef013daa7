/*
 * Attaches a chain of entities to a template entity. Redo adds every chain entity to the
 * template's core and links the template's output to the first of them, and undo removes them and
 * that link. The core is looked up from the template on each call. With an empty chain, both
 * directions return only the template and change nothing.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;

import java.util.ArrayList;
import java.util.List;

public class CreateEntityChainAction extends Action {

	private final Entity			template;
	private final List<Entity>	chain;

	public CreateEntityChainAction(Entity _template, List<Entity> _chain) {
		template = _template;
		chain = new ArrayList<>(_chain);
	}

	@Override
	public List<Entity> undo() {
		List<Entity> list = new ArrayList<>();
		list.add(template);
		if (!chain.isEmpty()) {
			Core core = template.getCore();
			for (Entity entity : chain) {
				core.getEntities().remove(entity);
			}
			// Only the template's link to the first element is removed; the links inside the chain
			// stay on its entities.
			template.delOutput(chain.get(0));
			template.checkEntityIdChanged(template.getId());
			template.onReset();
		}
		return list;
	}

	@Override
	public List<Entity> redo() {
		List<Entity> list = new ArrayList<>(chain.size() + 1);
		list.add(template);
		if (!chain.isEmpty()) {
			Core core = template.getCore();
			for (Entity entity : chain) {
				core.addEntity(entity);
				list.add(entity);
			}
			template.addOutput(chain.get(0));
			template.checkEntityIdChanged(template.getId());
			template.onReset();
			// Ids are checked and entities reset only after all of them have been added and the
			// template is linked.
			for (Entity entity : chain) {
				entity.checkEntityIdChanged(entity.getId());
				entity.onReset();
			}
		}
		return list;
	}

}
