/*
 * Undoable edit of one entity group: it can change which entities carry the group, which groups
 * name it as parent, its properties object and its name. The constructor reads the current state
 * from the core and keeps it next to the requested state. Undo and redo apply one state or the
 * other through the same steps: regroup the entities, store or drop the properties, reparent the
 * child groups, then rewrite name references if the name changed. Both end by refreshing the
 * editor and selecting the entities they just applied.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.properties.PropertyEvaluator;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class EditGroupAction extends Action {

    private final Editor editor;
    private final String groupName;
    private final List<Entity> newEntities;
    private final List<String> newChildGroups;
    private final EntityGroup newGroup;
    /**
     * Read from the core when the action is built, so undo restores the group as it was at that
     * moment.
     */
    private final List<Entity> oldEntities;
    private final List<String> oldChildGroups;
    private final EntityGroup oldGroup;

    public EditGroupAction(List<Entity> entities, String groupName, List<String> childGroups, EntityGroup newProperties, Editor editor) {
        this.groupName = groupName;
        this.editor = editor;
        this.newEntities = new ArrayList<>(entities);
        this.newChildGroups = childGroups;
        this.newGroup = newProperties;
        this.oldEntities = editor.getCore().getEntitiesInGroup(groupName);
        this.oldChildGroups = editor.getCore().getChildGroupNames(groupName);
        this.oldGroup = editor.getCore().getEntityGroup(groupName);
    }

    @Override public String getLabel() { return "Edit " + groupName; }

    /**
     * Drops the entry under oldName when there are no properties or the group ends up with no
     * entities and no child groups; otherwise stores properties under name. On a rename the old
     * key is removed first so the group is not kept under both names: oldName "A" and name "B"
     * leave only key "B", whose object now reports "B".
     */
    protected void setProperties(boolean isEmpty, EntityGroup properties, String oldName, String name, Core core) {
        if (isEmpty || properties == null) {
            core.getEntityGroups().remove(oldName);
        }
        else {
            properties.setName(name);
            if (!name.equals(oldName)) {
                core.getEntityGroups().remove(oldName);
            }
            core.getEntityGroups().put(name, properties);
        }
    }

    /**
     * Falls back to groupName when there are no new properties or they keep the same name;
     * groupName "A" with newGroup named "B" yields "B".
     */
    private String getNewGroupName() {
        return newGroup == null || groupName.equals(newGroup.getName()) ? groupName : newGroup.getName();
    }

    /**
     * Only names that resolve to a group in the core are touched. A null group detaches the
     * children from any parent.
     */
    protected void setChildGroups(List<String> childGroups, String group, Core core) {
        for (String child : childGroups) {
            EntityGroup ag = core.getEntityGroup(child);
            if (ag != null) {
                ag.setParentGroupName(group);
            }
        }
    }

    @Override
    public List<Entity> undo() {
        // The group currently sits under the new name, so members are taken off that name and the
        // recorded members are put back under the original one.
        var newName = getNewGroupName();
        CoreUtils.ungroupEntities(newEntities, newName);
        CoreUtils.groupEntities(oldEntities, groupName);

        // A group that had no entities and no child groups is removed rather than restored.
        var isEmpty = oldEntities.isEmpty() && oldChildGroups.isEmpty();
        setProperties(isEmpty, oldGroup, newName, groupName, editor.getCore());
        // New children are detached before old ones are reattached, so a group in both lists ends
        // with groupName as parent rather than null.
        setChildGroups(newChildGroups, null, editor.getCore());
        setChildGroups(oldChildGroups, groupName, editor.getCore());

        // Only a rename requires the group name inside entity properties to be rewritten. The
        // dialog appears only if at least one entity was changed.
        if (!newName.equals(groupName)) {
            List<String> entityIDs = PropertyEvaluator.replaceEntityGroupNameReferences(newName, groupName, editor.getCore());
            if (!entityIDs.isEmpty()) {
                DialogUtils.showInfo("Group name was changed from " + newName + " to " + groupName + ".\n" +
                        "References to the group were updated in " + entityIDs.size() + " entities.\n" +
                        "See logfile for details.", Editor.getCurrentInstance());
            }
        }

        refreshEditor(oldEntities);

        return oldEntities;
    }

    @Override
    public List<Entity> redo() {
        var newName = getNewGroupName();
        // Mirror of undo: members move from the original name to the new name.
        CoreUtils.ungroupEntities(oldEntities, groupName);
        CoreUtils.groupEntities(newEntities, newName);

        var isEmpty = newEntities.isEmpty() && newChildGroups.isEmpty();
        setProperties(isEmpty, newGroup, groupName, newName, editor.getCore());
        // Old children are detached first, so a group in both lists keeps newName as its parent.
        setChildGroups(oldChildGroups, null, editor.getCore());
        setChildGroups(newChildGroups, newName, editor.getCore());

        if (!newName.equals(groupName)) {
            // replace old name with new name in group properties of all entities
            List<String> entityIDs = PropertyEvaluator.replaceEntityGroupNameReferences(groupName, newName, editor.getCore());
            if (!entityIDs.isEmpty()) {
                DialogUtils.showInfo("Group name was changed from " + groupName + " to " + newName + ".\n" +
                        "References to the group were updated in " + entityIDs.size() + " entities.\n" +
                        "See logfile for details.", Editor.getCurrentInstance());
            }
        }

        refreshEditor(newEntities);

        return newEntities;
    }

    /**
     * Refreshes the view and, when an editor is present, selects the entities the step just
     * applied.
     */
    private void refreshEditor(List<Entity> selection) {
        refreshEditor();
        if (editor != null) editor.setSelection(selection);
    }

}
