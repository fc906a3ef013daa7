/*
 * Changes one property key on several entities, each to its own new string; the constructor saves
 * the current values, undo writes them back and runs the entity's change hooks, and redo passes
 * each edit to CoreUtils.changeProperty and keeps its messages as the result.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class BulkChangePropertyAction extends Action {

  private final String key;
  private final List<Entry> entries;

  public static class Entry {
    public Entity entity;
    public Object value;
    public String newvalue;
  }

  public BulkChangePropertyAction(String key, List<Pair<Entity, String>> list) {
    this.key = key;
    entries = new ArrayList<>(list.size());
    for (Pair<Entity, String> e : list) {
      Property property = e.getLeft().getProperty(key);
      Entry entry = new Entry();
      entry.entity = e.getLeft();
      entry.value = property == null ? null : property.getValue();
      entry.newvalue = e.getRight();
      entries.add(entry);
    }
  }

  /**
   * The label includes the key, e.g. "BulkEditProperty name", in place of the class-name default.
   */
  @Override
  public String getLabel() {
    return "BulkEditProperty " + key;
  }

  @Override
  public List<Entity> undo() {
    List<Entity> entities = new ArrayList<>(entries.size());
    for (Entry entry : entries) {
      Property property = entry.entity.getProperty(key);
      if (property != null) {
        property.setValue(entry.value);
        // The id is read before onPropertiesChanged so that checkEntityIdChanged receives the id
        // from before the restore.
        String oldId = entry.entity.getId();
        entry.entity.onPropertiesChanged();
        entry.entity.checkEntityIdChanged(oldId);
        entry.entity.onReset();
      }
      entities.add(entry.entity);
    }
    return entities;
  }

  @Override
  public List<Entity> redo() {
    List<Entity> entities = new ArrayList<>(entries.size());
    StringBuilder builder = new StringBuilder();
    for (Entry entry : entries) {
      // One call per entity lets each take its own value, while a shared builder collects every
      // message.
      CoreUtils.changeProperty(List.of(entry.entity), key, entry.newvalue, builder);
      entities.add(entry.entity);
    }
    this.result = builder.toString();
    return entities;
  }
}
