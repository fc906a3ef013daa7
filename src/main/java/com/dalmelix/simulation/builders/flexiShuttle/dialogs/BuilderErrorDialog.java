/*
 * Reports a failed flexi aisle creation in a modal error box and, when the user presses its single
 * OK button, reopens template selection and runs the builder again at its stored layer and x/y
 * position.
 */
package com.dalmelix.simulation.builders.flexiShuttle.dialogs;

import com.dalmelix.simulation.builders.flexiShuttle.AbstractFlexiShuttleBuilder;
import com.dalmelix.simulation.core.Core;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class BuilderErrorDialog {

    private AbstractFlexiShuttleBuilder builder;
    private Core core;

    public BuilderErrorDialog(AbstractFlexiShuttleBuilder builder, Core core) {
        this.builder = builder;
        this.core = core;

    }
    public void execute(Exception e) {

        String message = "Flexi aisle creation failed:" + e.getMessage();
        Object[] options = {"OK"};

        // A throwaway frame parents the box and is disposed as soon as the choice is made.
        JFrame frame = new JFrame();
        int choice = JOptionPane.showOptionDialog(frame, message, "BinFlexiShuttleBuilder Error",
                JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                null, options, options[0]);
        frame.dispose();


        // Only the OK button returns 0; closing the box returns JOptionPane.CLOSED_OPTION, so the
        // build is not retried.
        if (choice == 0) {

            //return to template selection
            TemplateSelectionDialog  templateSelection = new TemplateSelectionDialog(core, builder);

            builder.setSelectedTemplate(templateSelection.executeTemplateSelectionDialog());
            builder.build(core, builder.getLayer(), builder.getX() , builder.getY() );

        }




    }
}
