/*
 * Base for undoable editor actions: subclasses restore or reapply entity state and return the
 * entities they touched, optionally leaving a result object that callers read afterwards.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Editor;

import java.util.List;
import java.util.regex.Pattern;

public abstract class Action {

  private static final Pattern action = Pattern.compile("Action");
  
  protected Object result = null;

  public abstract List<Entity> undo();
  public abstract List<Entity> redo();
  
  /**
   * Strips every "Action" from the simple class name, so AlignXAction yields "AlignX".
   */
  public String getLabel() {
    return action.matcher(this.getClass().getSimpleName()).replaceAll("");
  }
  
  public Object getResult() {
    return result;
  }
  
  protected void refreshEditor() {
    Editor editor = Editor.getCurrentInstance();
    if (editor != null) {
      editor.getCore().updateEntityGroups();
    }
  }
}
