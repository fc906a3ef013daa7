/*
 * Builds a runtime dialog with a FillingPoint tab for driving an OverheadPouchFillingPoint. Two
 * buttons each build a decision-point command from the typed bin id and a fixed destination, and
 * pass it to handleDecisionPointCommand. A combo box picks a test mode, which is applied and then
 * reported through sendTestModeStatusEvent. Each entity change happens inside a Runnable given to
 * the core's addExternalEvent. onCreate creates testModeBox and the text field, and onPrepare
 * fills the box, so onCreate must have run before onPrepare.
 */
package com.dalmelix.simulation.dialogs.translog;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.translog.OverheadAutoInductTestMode;
import com.dalmelix.simulation.entities.translog.OverheadPouchFillingPoint;
import com.dalmelix.simulation.utils.DialogUtils;
import com.obtedor.ocs.telegram.RceMessageCdDecisionPointCommand;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OverheadPouchFillingPointDialog extends EntityRuntimeDialog {

    private static final long serialVersionUID = 1L;

    protected JTextField binForLoadingInput;
    /**
     * Holds test mode names as strings. prepareTestModeBox fills it once, and a selection change
     * turns the chosen name back into the enum with valueOf.
     */
    protected JComboBox<String> testModeBox;

    public OverheadPouchFillingPointDialog(JFrame parent) {
        super(parent);
        setSize(300, 320);
    }

    private void prepareTestModeBox() {
        // Items are added only while the box is empty, so repeated onPrepare calls on the same
        // dialog do not add duplicate entries.
        if (testModeBox.getItemCount() > 0) {
            return;
        }
        testModeBox.addItem(OverheadAutoInductTestMode.DISABLED.toString());
        testModeBox.addItem(OverheadAutoInductTestMode.COMPONENT.toString());
        testModeBox.addItem(OverheadAutoInductTestMode.ALL_INDUCT.toString());
        testModeBox.addItem(OverheadAutoInductTestMode.ALL_ERROR.toString());
        testModeBox.addItem(OverheadAutoInductTestMode.ALTERNATING.toString());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JPanel carrierTab = DialogUtils.createTabPanel("FillingPoint", tabbedPane);
        carrierTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        carrierTab.add(messagePanel());
    }

    @Override
    public void onPrepare(com.dalmelix.simulation.core.Entity _entity) {
        // The box is filled before the superclass prepares the dialog for the entity.
        prepareTestModeBox();
        super.onPrepare(_entity);
    }

    private Component messagePanel() {

        JButton sendErrorDecitionButton = DialogUtils.createButton("Move to error", new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            @Override
            public synchronized void actionPerformed(final ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        OverheadPouchFillingPoint unit = (OverheadPouchFillingPoint) entity;
                        RceMessageCdDecisionPointCommand cd = new RceMessageCdDecisionPointCommand();
                        // The bin id is read from the text field inside run, when the core
                        // executes the event, not when the button is clicked.
                        cd.setCarrierId(binForLoadingInput.getText());
                        // The Move to error button sends destination 0. The Move to induct button
                        // below sends 1 and is otherwise the same.
                        cd.setCarrierDest(0);
                        unit.handleDecisionPointCommand(cd);
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton sendInductDecitionButton = DialogUtils.createButton("Move to induct", new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            @Override
            public synchronized void actionPerformed(final ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        OverheadPouchFillingPoint unit = (OverheadPouchFillingPoint) entity;
                        RceMessageCdDecisionPointCommand cd = new RceMessageCdDecisionPointCommand();
                        cd.setCarrierId(binForLoadingInput.getText());
                        cd.setCarrierDest(1);
                        unit.handleDecisionPointCommand(cd);
                    }
                });
                getAnimation().refresh();
            }
        });

        testModeBox = new JComboBox<>();
        DialogUtils.enableAutoCompletion(testModeBox);
        testModeBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The selection and the cast are taken in the Swing handler and captured as finals
                // for the Runnable.
                final String selectedItem = (String) testModeBox.getSelectedItem();
                final OverheadPouchFillingPoint unit = (OverheadPouchFillingPoint) entity;
                entity.getCore().addExternalEvent(new Runnable() {

                    @Override
                    public void run() {
                        // With no selection the mode is left as it was, but the status event is
                        // still sent.
                        if (selectedItem != null) {
                            // valueOf needs the item text to equal an enum constant's name,
                            // otherwise it throws IllegalArgumentException.
                            unit.setTestMode(OverheadAutoInductTestMode.valueOf(selectedItem));
                        }
                        unit.sendTestModeStatusEvent();

                    }
                });

            }
        });

        binForLoadingInput = new JTextField();
        JPanel panel = new JPanel();
        // Four rows in one column with 5-pixel gaps: the bin id field, the two decision buttons,
        // then the test mode box.
        panel.setLayout(new GridLayout(4, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("Bin Id:", binForLoadingInput));
        panel.add(sendErrorDecitionButton);
        panel.add(sendInductDecitionButton);
        panel.add(DialogUtils.createLabelledComponent("Test Mode", testModeBox));
        return panel;
    }
}
