/*
 * Keeps a bounded undo/redo history of actions with a cursor on the last applied one; undo steps
 * the cursor back, redo steps it forward, and each stores the action's result for getResult.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActionManager {

  private final List<Action> list = new ArrayList<>();

  /**
   * -1 means nothing to undo; index + 1 is always the next redo slot.
   */
  private int index = -1;

  private final int limit;
  
  private Object result;

  public ActionManager(int limit) {
    this.limit = limit;
  }

  public void clear() {
    list.clear();
    index = -1;
  }

  public void add(Action action) {
    // A new action discards the redo tail, e.g. with 4 entries and index 1, entries at positions 2
    // and 3 are dropped first.
    while (index < list.size() - 1) {
      list.remove(index + 1);
    }
    list.add(action);
    index++;
    // Past the limit the oldest entry goes and index drops by one to stay on the same action; with
    // limit 0 the list empties and index returns to -1.
    if (list.size() > limit) {
      list.remove(0);
      index--;
    }
  }

  public List<Entity> undo() {
    // The stored result changes only when an action runs, so an empty history keeps the previous
    // result.
    if (canUndo()) {
      Action action = list.get(index);
      List<Entity> entities = action.undo();
      result = action.getResult();
      index--;
      return entities;
    }
    return Collections.emptyList();
  }

  public List<Entity> redo() {
    if (canRedo()) {
      Action action = list.get(index + 1);
      List<Entity> entities = action.redo();
      result = action.getResult();
      index++;
      return entities;
    }
    return Collections.emptyList();
  }

  public boolean canUndo() {
    return index >= 0;
  }

  public boolean canRedo() {
    return index + 1 < list.size();
  }

  public String undoLabel() {
    if (canUndo()) {
      return list.get(index).getLabel();
    }
    return "";
  }

  public String redoLabel() {
    if (canRedo()) {
      return list.get(index + 1).getLabel();
    }
    return "";
  }

  public Object getResult() {
    return result;
  }
  
  public int count() {
    return list.size();
  }

  public int getIndex() {
    return index;
  }

  @Override
  public String toString() {
    return "ActionManager [list=" + list + ", index=" + index + ", result=" + result + "]";
  }
  
  
}
