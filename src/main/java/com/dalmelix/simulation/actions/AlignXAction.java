/*
 * Saves each entity's x position so CoreUtils.alignEntitiesX can be undone; undo restores the
 * saved x values and notifies each entity, redo aligns the same entities again in captured order.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class AlignXAction extends Action {

  private final List<Entry> entries;

  public static class Entry {
    public Entity entity;
    public double posx;
  }

  /**
   * Has to be built before the alignment runs, because it snapshots the current x values.
   */
  public AlignXAction(List<Entity> entities) {
    entries = new ArrayList<>(entities.size());
    for (Entity entity : entities) {
      Entry entry = new Entry();
      entry.entity = entity;
      entry.posx = entity.getPosx();
      entries.add(entry);
    }
  }

  @Override
  public List<Entity> undo() {
    List<Entity> entities = new ArrayList<>(entries.size());
    for (Entry entry : entries) {
      entry.entity.setPosx(entry.posx);
      entry.entity.onAttributesChanged();
      entities.add(entry.entity);
    }
    return entities;
  }

  @Override
  public List<Entity> redo() {
    List<Entity> entities = new ArrayList<>();
    for (Entry entry : entries) {
      entities.add(entry.entity);
    }
    // Redo calls no onAttributesChanged itself, unlike undo.
    CoreUtils.alignEntitiesX(entities);
    return entities;
  }
}
