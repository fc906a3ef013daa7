/*
 * Adds a State tab to the entity runtime dialog with one button that asks the selected entity,
 * treated as a BinController, to handle a status request with argument 0. The request is queued on
 * the entity's core as an external event instead of running on the Swing thread, and the animation
 * is refreshed once it is queued.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.BinController;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class BinControllerRuntimeDialog extends EntityRuntimeDialog {

    private static final long serialVersionUID = 1L;

    public BinControllerRuntimeDialog(JFrame parent) {
        super(parent);
        setSize(360, 480);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JPanel stateTab = DialogUtils.createTabPanel("State", tabbedPane);
        stateTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        stateTab.add(createStatePanel());
    }

    public JPanel createStatePanel() {	
        JButton stateButton = DialogUtils.createButton("Synchronize State", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                // The cast is inside the queued runnable, so an entity of another type fails only
                // when the core runs the event, not when the button is pressed.
                entity.getCore().addExternalEvent(new Runnable() {
                    public void run() {
                        BinController controller = (BinController)entity;
                        controller.handleStatusRequest(0);
                    }
                });
                getAnimation().refresh();
            }
        });
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 1, 5, 5));
        panel.add(stateButton);
        return panel;
    }

}
