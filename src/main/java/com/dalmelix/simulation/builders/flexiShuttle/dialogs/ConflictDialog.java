/*
 * Resolves id clashes among entities about to be created by asking the user how to proceed and
 * applying the answer. The caller passes the new entities and a map from each clashing new entity
 * to the existing entity it clashes with. Skipping and cancelling trim these collections in place,
 * while the two replace choices queue a DeleteAction for existing entities on the current editor.
 * Since the method returns nothing, the outcome is read from the changed arguments after the call.
 */
package com.dalmelix.simulation.builders.flexiShuttle.dialogs;

import com.dalmelix.simulation.actions.DeleteAction;
import com.dalmelix.simulation.builders.flexiShuttle.AbstractFlexiShuttleBuilder;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.BuilderDialog;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.entities.BinFlexiShuttle;
import com.dalmelix.simulation.entities.BinFlexiShuttleAAC;
import com.dalmelix.simulation.entities.BinFlexiShuttleLift;
import com.dalmelix.simulation.entities.BinFlexiShuttleRack;
import com.dalmelix.simulation.entities.BinFlexiShuttleTransferConveyor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ConflictDialog {
    protected final AbstractFlexiShuttleBuilder builder;
    protected final BuilderDialog conflictDialog;
    protected Core core;


    public ConflictDialog(AbstractFlexiShuttleBuilder builder, Core core) {
        this.builder = builder;

        this.core = core;

        final JFrame frame = new JFrame("BinFlexiShuttleBuilder Confirm Dialog");
        conflictDialog = new BuilderDialog(frame);
    }


    public void executeConflictDialog(Map<Entity, Entity> duplicates, List<Entity> entities) {
        String message = "You are about to create " + entities.size() + " entities, " + duplicates.size()
                + " of which are duplicates (have the same id as an existing entity).\nWhat do you want to do?\n- "
                + "Skip duplicates and only paste non-duplicates,\n- Replace existing entity with new (in case of "
                + "duplicate),\n- Rename duplicates (create new unique ids for them),\n- "
                + "Replace whole existing flexi block with new (in case of duplicate),\n- Cancel the action (do not "
                + "paste anything)";
        // The returned choice is the index into this array: 0 skip, 1 replace with new, 2 replace
        // whole block, 3 rename, 4 cancel.
        String[] options = { "Skip duplicates", "Replace with new", "Replace whole block", "Rename duplicates",
                "Cancel" };

        // Closing the window returns -1, which like Cancel falls through to the final else and
        // empties the entity list.
        int choice = JOptionPane.showOptionDialog(Editor.getCurrentInstance(), message, "Resolve Conflicts",
                JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, null);

        // Skipping removes the duplicate new entities from the list and empties the map. Replacing
        // with new keeps both and queues deletion of only the existing counterparts. Renaming (3)
        // changes nothing here.
        if (choice == 0) {
            // Skip duplicates
            entities.removeAll(duplicates.keySet());
            duplicates.clear();
        } else if (choice == 1) {
            // Replace with new
            Editor.getCurrentInstance().addAction(new DeleteAction(core, new ArrayList<>(duplicates.values())));
        } else if (choice == 2) {
            // Replace flexi block
            // find flexi entities
            List<BinFlexiShuttleAAC> sfaList = core.getEntitiesByClass(BinFlexiShuttleAAC.class);
            List<BinFlexiShuttleTransferConveyor> conveyorList = core
                    .getEntitiesByClass(BinFlexiShuttleTransferConveyor.class);
            List<BinFlexiShuttleRack> rackList = core.getEntitiesByClass(BinFlexiShuttleRack.class);
            List<BinFlexiShuttleLift> liftList = core.getEntitiesByClass(BinFlexiShuttleLift.class);
            List<BinFlexiShuttle> shuttleList = core.getEntitiesByClass(BinFlexiShuttle.class);

            // filter entities by matching block
            List<BinFlexiShuttleAAC> sfaBlock = sfaList.stream()
                    .filter(sfa -> sfa.getDriveTracks().get(0)
                            .getRackingAisle() / 100 == builder.getBlock())
                    .collect(Collectors.toList());

            List<Entity> conveyors = conveyorList.stream()
                    .filter(conv -> conv.getAisle() / 100 == builder.getBlock()).collect(Collectors.toList());

            List<Entity> racksBlock = rackList.stream().filter(
                            rack -> rack.getCoordinates().get(0).getAisle() / 100
                                    == builder.getBlock())
                    .collect(Collectors.toList());

            List<Entity> lifts = liftList.stream()
                    .filter(lift -> lift.getRackingAisle() / 100 == builder.getBlock()).collect(Collectors.toList());

            List<Entity> shuttles = shuttleList.stream()
                    .filter(shuttle -> shuttle.getRackingAisle() / 100 == builder.getBlock())
                    .collect(Collectors.toList());

            // All five kinds of flexi entities in the block go into one DeleteAction, so the whole
            // block is removed as a single editor action; the new entities, duplicates included,
            // are all kept.
            List<Entity> existingBlock = new ArrayList<>();
            existingBlock.addAll(sfaBlock);
            existingBlock.addAll(conveyors);
            existingBlock.addAll(racksBlock);
            existingBlock.addAll(lifts);
            existingBlock.addAll(shuttles);

            Editor.getCurrentInstance().addAction(new DeleteAction(core, existingBlock));
        } else if (choice == 3) {
            // Rename duplicates
        } else
            // Cancel
            entities.clear();
    }
}
