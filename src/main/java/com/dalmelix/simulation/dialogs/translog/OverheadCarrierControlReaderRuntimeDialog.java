/*
 * Runtime dialog for a carrier control reader that adds a "Carrier Control Reader" tab with a
 * system-error selector and two buttons, one to set the chosen error and one to toggle no-read.
 * Neither button changes the entity on the Swing thread: each queues a Runnable with the
 * simulation core as an external event and then refreshes the animation. The errors combo box is
 * created during onCreate, so onCreate must run before onPrepare fills it for the shown entity.
 */
package com.dalmelix.simulation.dialogs.translog;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.translog.AbstractOverheadUnit;
import com.dalmelix.simulation.entities.translog.OverheadCarrierControlReader;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class OverheadCarrierControlReaderRuntimeDialog extends OverheadEntityRuntimeDialog {
    private static final long serialVersionUID = 1L;
    protected JComboBox<String> errors;


    public OverheadCarrierControlReaderRuntimeDialog(JFrame pParent) {
        super(pParent);
        setSize(300, 320);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // destroy
        JPanel carrierTab = DialogUtils.createTabPanel("Carrier Control Reader", tabbedPane);
        carrierTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        // destroyPanel also assigns the errors field, so this tab has to be built before any
        // onPrepare call.
        carrierTab.add(destroyPanel());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPrepare(Entity _entity) {
        // The combo box is filled from the argument, before super.onPrepare runs with the
        // argument. It needs errors, which destroyPanel creates during onCreate.
        prepareUnitSystemErrorComboBox(errors, (OverheadCarrierControlReader) _entity);
        super.onPrepare(_entity);
    }

    public JPanel destroyPanel() {
        JButton noReadOnButton = DialogUtils.createButton("No Read on/off", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                // The Runnable's unit field is set when the Runnable is built, so the cast reads
                // entity at click time; the toggle itself runs later, when the core handles the
                // event.
                entity.getCore().addExternalEvent(new Runnable() {
                    AbstractOverheadUnit unit = (AbstractOverheadUnit) entity;

                    @Override
                    public void run() {
                        unit.toggleNoRead();
                    }
                });
                getAnimation().refresh();
            }
        });
        JButton errorOnButton = DialogUtils.createButton("Set Error", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    OverheadCarrierControlReader unit = (OverheadCarrierControlReader) entity;
                    // As a field initialiser, the selected error is read from the combo box on the
                    // Swing thread at click time, so the core-side run never touches the Swing
                    // component.
                    String selectedItemSystemError = (String) errors.getSelectedItem();

                    @Override
                    public void run() {
                        updateUnitError(selectedItemSystemError, unit);
                    }
                });
                getAnimation().refresh();
            }
        });



        // errors
        errors = new JComboBox<>();
        DialogUtils.enableAutoCompletion(errors);

        // render panel
        JPanel panel = new JPanel();
        // A single-column grid with 5 pixel gaps; components fill it top to bottom in the order
        // they are added.
        panel.setLayout(new GridLayout(4, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("System Error:", errors));
        panel.add(errorOnButton);
        panel.add(noReadOnButton);
        return panel;
    }
}
