/*
 * Records each entity's position in the core's entity list so CoreUtils.bringToFront can be
 * undone; undo pulls the entities out and reinserts them at their saved indexes, and redo brings
 * them to the front again.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BringToFrontAction extends Action {

  private final Core core;
  private final List<Entry> entries;

  public static class Entry {
    public Entity entity;
    public int index;
  }

  public BringToFrontAction(Core core, List<Entity> entities) {
    this.core = core;
    entries = new ArrayList<>(entities.size());
    for (Entity entity : entities) {
      Entry entry = new Entry();
      entry.entity = entity;
      entry.index = core.getEntities().indexOf(entity);
      entries.add(entry);
    }
  }

  @Override
  public List<Entity> undo() {
    List<Entity> entities = new ArrayList<>(entries.size());
    // Every moved entity is removed before any reinsertion, so the saved indexes apply to the list
    // as it was originally.
    for (Entry entry : entries) {
      entities.add(entry.entity);
      core.getEntities().remove(entry.entity);
    }
    // Sorting by saved index keeps each insertion in range, e.g. saved 1 and 4 go back at 1 and
    // then at 4; inserting at 4 first could overrun the shortened list.
    List<Entry> sorted = new ArrayList<>(entries);
    Collections.sort(sorted, new Comparator<Entry>() {
      @Override
      public int compare(Entry e1, Entry e2) {
        return Integer.compare(e1.index, e2.index);
      }
    });
    for (Entry entry : sorted) {
      core.getEntities().add(entry.index, entry.entity);
    }
    return entities;
  }

  @Override
  public List<Entity> redo() {
    List<Entity> entities = new ArrayList<>();
    for (Entry entry : entries) {
      entities.add(entry.entity);
    }
    CoreUtils.bringToFront(core, entities);
    return entities;
  }
}
