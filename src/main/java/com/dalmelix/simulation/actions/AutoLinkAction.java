/*
 * Snapshots each entity's input and output lists so CoreUtils.autoLink can be undone; undo puts
 * the copied links back into the live lists, and redo links the captured entities again.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class AutoLinkAction extends Action {

  private final List<Entry> entries;

  public static class Entry {
    public Entity entity;
    public List<Entity> inputs;
    public List<Entity> outputs;
  }

  public AutoLinkAction(List<Entity> entities) {
    entries = new ArrayList<>(entities.size());
    for (Entity entity : entities) {
      Entry entry = new Entry();
      entry.entity = entity;
      // Copies are taken so that later changes to the live lists cannot alter the snapshot.
      entry.inputs = new ArrayList<>(entity.getInputs());
      entry.outputs = new ArrayList<>(entity.getOutputs());
      entries.add(entry);
    }
  }

  @Override
  public List<Entity> undo() {
    List<Entity> entities = new ArrayList<>(entries.size());
    for (Entry entry : entries) {
      Entity entity = entry.entity;
      // Clearing and refilling keeps the entity's own list objects instead of replacing them;
      // unlike the other actions, no onAttributesChanged is called.
      entity.getInputs().clear();
      entity.getInputs().addAll(entry.inputs);
      entity.getOutputs().clear();
      entity.getOutputs().addAll(entry.outputs);
      entities.add(entity);
    }
    return entities;
  }

  @Override
  public List<Entity> redo() {
    List<Entity> entities = new ArrayList<>();
    for (Entry entry : entries) {
      entities.add(entry.entity);
    }
    CoreUtils.autoLink(entities);
    return entities;
  }
}
