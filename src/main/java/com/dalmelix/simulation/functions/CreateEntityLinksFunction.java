/*
 * Links the entity at the head of the selection with each other selected entity in the editor, in
 * a direction the user picks. For each other entity, one LinkAction is built from an ordered
 * entity list and handed to the editor. After that the selection is cleared, the model is marked
 * dirty and the view is refreshed.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.actions.LinkAction;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Editor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class CreateEntityLinksFunction implements UserFunction {

    @Override
    public String getTitle() {
        return "Create Entity Links";
    }

    @Override
    public String getToolTip() {
        return "Link the last selected entity to and/or from the other selected entities";
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {


        // With one or no entity selected, nothing happens and false is returned.
        if (selectedEntities.size() > 1) {

            Entity head = selectedEntities.get(0);
            Object[] options = { "Bidirectional Links", "Incoming Links", "Outgoing Links", "Cancel"};
            
            String message = "Which kind of links should be created from and to " + head.getId() + "?";
            int choice = JOptionPane.showOptionDialog(null,
                    message,
                    "Create Entity Links",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options,
                    options[0]);

            // index 3 is "Cancel", a closed dialog yields -1
            if (choice >= 0 && choice < 3) {
                
                Editor editor = Editor.getCurrentInstance();
                
                if (editor != null) {

                    // create links
                    for (Entity entity : selectedEntities) {
                        if (entity != head) {
                            
                            // The list order encodes the choice: 0 gives [entity, head, entity], 1
                            // gives [head, entity] and 2 gives [entity, head].
                            ArrayList<Entity> list = new ArrayList<>();

                            if (choice != 1) {
                                list.add(entity);
                            }

                            list.add(head);

                            if (choice != 2) {
                                list.add(entity);
                            }

                            LinkAction action = new LinkAction(list);
                            // Each link goes through the editor as its own action instead of
                            // changing the entities directly.
                            editor.addAction(action);
                        }
                    }

                    editor.clearSelection();
                    editor.makeDirty();
                    editor.refresh(false);

                    return true;
                }

            }
        }
        
        // Reached on cancel, on a closed dialog, with too small a selection or when there is no
        // current editor.
        return false;
    }

    @Override
    public boolean enableInEditor() {
        return true;
    }

    @Override
    public boolean enableInAnimation() {
        return false;
    }
}
