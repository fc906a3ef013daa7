/*
 * Records position and size of entities so a fit-to-neighbour resize can be undone; undo writes
 * the saved geometry back, while redo recomputes it through CoreUtils.adjustSizeToFit, choosing
 * partners by how many entities were captured.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class AdjustSizeAction extends Action {

  private final List<Entry> entries = new ArrayList<>(3);

  public static class Entry {
    public Entity entity;
    public double posx;
    public double posy;
    public double sizex;
    public double sizey;
  }

  public AdjustSizeAction(List<Entity> entities) {
    for (Entity entity : entities) {
      Entry entry = new Entry();
      entry.entity = entity;
      entry.posx = entity.getPosx();
      entry.posy = entity.getPosy();
      entry.sizex = entity.getSizex();
      entry.sizey = entity.getSizey();
      entries.add(entry);
    }
  }

  @Override
  public List<Entity> undo() {
    List<Entity> entities = new ArrayList<>(entries.size());
    for (Entry entry : entries) {
      entry.entity.setPosx(entry.posx);
      entry.entity.setPosy(entry.posy);
      entry.entity.setSizex(entry.sizex);
      entry.entity.setSizey(entry.sizey);
      entry.entity.onAttributesChanged();
      entities.add(entry.entity);
    }
    return entities;
  }

  @Override
  public List<Entity> redo() {
    // A lone entity is fitted against its input and its output, each only when it has exactly one.
    if (entries.size() == 1) {
      Entity entity = entries.get(0).entity;
      if (entity.getInputs().size() == 1) {
        CoreUtils.adjustSizeToFit(entity.getInputs().get(0), entity);
      }
      if (entity.getOutputs().size() == 1) {
        CoreUtils.adjustSizeToFit(entity.getOutputs().get(0), entity);
      }
      entity.onAttributesChanged();
    } else if (entries.size() == 2) {
      Entity entity = entries.get(0).entity;
      CoreUtils.adjustSizeToFit(entries.get(1).entity, entity);
      entity.onAttributesChanged();
    } else if (entries.size() >= 3) {
      for (int i = 1; i < entries.size() - 1; i++) {
        Entity entity = entries.get(i).entity;
        CoreUtils.adjustSizeToFit(entries.get(i - 1).entity, entity);
        CoreUtils.adjustSizeToFit(entries.get(i + 1).entity, entity);
        entity.onAttributesChanged();
      }
    }
    return entries.stream().map(e -> e.entity).collect(Collectors.toList());
  }
}
