/*
 * Sets one named property on many entity groups, each to its own string, and can restore the old
 * values. Each access brackets the lookup between prepareAllProperties and a clear of the group's
 * properties, so properties exist only while in use. Redo writes a line per group into a report
 * that becomes the action result, and both directions ask the current editor to refresh its entity
 * groups.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.editor.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class BulkChangeGroupPropertyAction extends Action {

  private final String key;
  private final List<Entry> entries;

  public static class Entry {
    public EntityGroup group;
    public Object value;
    public String newvalue;
  }

  public BulkChangeGroupPropertyAction(String key, List<Pair<EntityGroup, String>> list) {
    this.key = key;
    entries = new ArrayList<>(list.size());
    for (Pair<EntityGroup, String> e : list) {
      e.getLeft().prepareAllProperties();
      Property property = e.getLeft().getProperty(key);
      Entry entry = new Entry();
      entry.group = e.getLeft();
      // A missing property stores null; undo writes back only if the property is found at that
      // time.
      entry.value = property == null ? null : property.getValue();
      entry.newvalue = e.getRight();
      entries.add(entry);
      // Properties are cleared right after reading so the group does not keep them prepared.
      e.getLeft().getProperties().clear();
    }
  }

  @Override
  public List<Entity> undo() {
    for (Entry entry : entries) {
      entry.group.prepareAllProperties();
      Property property = entry.group.getProperty(key);
      if (property != null) {
        property.setValue(entry.value);
      }
      entry.group.onAllPropertiesChanged();
      entry.group.clearAllProperties();
      entry.group.onReset();
    }
    refreshEditor();
    // No entities are returned, since only groups change.
    return Collections.emptyList();
  }

  @Override
  public List<Entity> redo() {
    StringBuilder builder = new StringBuilder();
    for (Entry entry : entries) {
      entry.group.prepareAllProperties();
      Property property = entry.group.getProperty(key);
      if (property == null) {
        builder.append("" + entry.group + ": property not found...\n");
        entry.group.getProperties().clear();
      } else if (!property.check(entry.newvalue)) {
        builder.append("" + entry.group + ": value not allowed...\n");
        entry.group.getProperties().clear();
      } else {
        property.parse(entry.newvalue);
        entry.group.onAllPropertiesChanged();
        entry.group.clearAllProperties();
        entry.group.onReset();
        builder.append("" + entry.group + ": property updated\n");
      }
    }
    this.result = builder.toString();
    refreshEditor();
    return Collections.emptyList();
  }
}
