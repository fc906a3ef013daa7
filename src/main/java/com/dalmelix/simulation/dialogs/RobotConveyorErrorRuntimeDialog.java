/*
 * Adds an "Error Robot" tab with one button that toggles the interrupt state of a
 * RobotConveyorError entity. The toggle does not run on the Swing thread. It is wrapped in a
 * Runnable and handed to the simulation core as an external event, and the core later casts the
 * dialog's entity and calls switchInterrupt.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.RobotConveyorError;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

@Deprecated
public class RobotConveyorErrorRuntimeDialog extends EntityRuntimeDialog {
    private static final long serialVersionUID = 1L;

    public RobotConveyorErrorRuntimeDialog(JFrame parent) {
        super(parent);
        setSize(300, 400);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        JPanel stateTab = DialogUtils.createTabPanel("Error Robot", tabbedPane);
        stateTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        stateTab.add(createPalletPanel());
    }

    public JPanel createPalletPanel() {
        JButton interuptButton = DialogUtils.createButton("Interrupt on/off", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                // The cast happens inside the queued Runnable. It reads entity when the core runs
                // the event, so entity must be a RobotConveyorError at that moment, not when the
                // button is clicked.
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        RobotConveyorError robot = (RobotConveyorError) entity;
                        robot.switchInterrupt();
                    }
                });
                // The refresh is requested as soon as the event is queued. Whether the drawing
                // already shows the new interrupt state depends on when the core runs its external
                // events.
                getAnimation().refresh();
            }
        });

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 1, 5, 5));
        panel.add(interuptButton);
        return panel;
    }

}
