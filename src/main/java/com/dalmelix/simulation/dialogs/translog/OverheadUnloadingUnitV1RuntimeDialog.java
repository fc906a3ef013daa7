/*
 * Builds a runtime dialog for an OverheadUnloadingUnitV1 with a Status tab and an Unloading tab.
 * Each button gives a Runnable to the entity's core through addExternalEvent, and the entity is
 * changed only inside it. The buttons scan a typed carrier barcode, request the next order,
 * unload, switch auto confirm, toggle station and error state, and enter or leave recovery mode.
 * onCreate creates carrierForUnloadingInput before either panel is built. onPrepare calls onUpdate
 * after the superclass call, so the text fields in that list show the unit's current carrier for
 * unloading.
 */
package com.dalmelix.simulation.dialogs.translog;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.translog.AbstractOverheadUnit;
import com.dalmelix.simulation.entities.translog.OverheadCarrier;
import com.dalmelix.simulation.entities.translog.OverheadUnloadingUnitV1;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OverheadUnloadingUnitV1RuntimeDialog extends EntityRuntimeDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the carrier barcode typed by the user. It is created in unloadingPanel and read by the
     * Scan Carrier handler when that button is clicked.
     */
    protected JTextField carrierBarcodeInput;
    /**
     * Text fields that onUpdate fills with the id of the unit's carrier for unloading. The list is
     * created in onCreate.
     */
    private ArrayList<JTextField> carrierForUnloadingInput;

    public OverheadUnloadingUnitV1RuntimeDialog(JFrame parent) {
        super(parent);
        setSize(300, 320);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The list is created before the panels and before onPrepare can call onUpdate, so once
        // onCreate has run, onUpdate does not loop over null.
        carrierForUnloadingInput = new ArrayList<>();
        JPanel statusTab = DialogUtils.createTabPanel("Status", tabbedPane);
        statusTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        statusTab.add(statusPanel());

        JPanel loadingTab = DialogUtils.createTabPanel("Unloading", tabbedPane);
        loadingTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        loadingTab.add(unloadingPanel());
    }

    // ////////////////////////////////////////////////////////////////
    // UNLOADING-TAB
    // ////////////////////////////////////////////////////////////////

    public JPanel unloadingPanel() {

        JButton scanCarrierBarcodeButton = DialogUtils.createButton("Scan Carrier", new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            @Override
            public synchronized void actionPerformed(final ActionEvent e) {
                // The barcode is read here, at click time, and captured as a final, so the event
                // sends what was in the field when the button was pressed.
                final String carrierBarcode = carrierBarcodeInput.getText();
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        OverheadUnloadingUnitV1 unit = (OverheadUnloadingUnitV1) entity;
                        // A new carrier holding only the scanned id is built for the event; no
                        // existing carrier is looked up here.
                        OverheadCarrier carrier = new OverheadCarrier();
                        carrier.setId(carrierBarcode);
                        unit.sendCarrierInReadPositionEvent(carrier);
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton nextOrderButton = DialogUtils.createButton("Next Order", new ActionListener() {

            @Override
            public synchronized void actionPerformed(final ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    // The cast is a field initializer, so it runs when the Runnable is created in
                    // the Swing handler rather than inside run.
                    final OverheadUnloadingUnitV1 unit = (OverheadUnloadingUnitV1) entity;

                    @Override
                    public void run() {
                        unit.onRequestNextOrder();
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton pushOutButton = DialogUtils.createButton("Unload", new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            @Override
            public synchronized void actionPerformed(final ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    final OverheadUnloadingUnitV1 unit = (OverheadUnloadingUnitV1) entity;

                    @Override
                    public void run() {
                        unit.onUnload();
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton autoOnButton = DialogUtils.createButton("Auto Confirm On", new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            @Override
            public synchronized void actionPerformed(final ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        OverheadUnloadingUnitV1 unit = (OverheadUnloadingUnitV1) entity;
                        // The switch is logged through the core before auto mode is set. Auto
                        // Confirm Off below does the same, with false.
                        unit.getCore().logInfo(unit, "user switches auto confirm mode ON");
                        unit.setAutoMode(true);
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton autoOffButton = DialogUtils.createButton("Auto Confirm Off", new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            @Override
            public synchronized void actionPerformed(final ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        OverheadUnloadingUnitV1 unit = (OverheadUnloadingUnitV1) entity;
                        unit.getCore().logInfo(unit, "user switches auto confirm mode OFF");
                        unit.setAutoMode(false);
                    }
                });
                getAnimation().refresh();
            }
        });

        JPanel panel = new JPanel();
        // One column with 5-pixel gaps. The barcode field and its scan button come first, followed
        // by the auto confirm pair, Next Order and Unload.
        panel.setLayout(new GridLayout(7, 1, 5, 5));
        carrierBarcodeInput = new JTextField();
        panel.add(DialogUtils.createLabelledComponent("Carrier Barcode:", carrierBarcodeInput));
        panel.add(scanCarrierBarcodeButton);
        panel.add(autoOnButton);
        panel.add(autoOffButton);
        panel.add(nextOrderButton);
        panel.add(pushOutButton);
        return panel;
    }

    // ////////////////////////////////////////////////////////////////
    // STATUS-TAB
    // ////////////////////////////////////////////////////////////////

    public JPanel statusPanel() {
        JButton stationOnButton = DialogUtils.createButton("Station on/off", new ActionListener() {

            /**
             * Invoked when an action occurs.
             */
            @Override
            public synchronized void actionPerformed(final ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    final OverheadUnloadingUnitV1 unit = (OverheadUnloadingUnitV1) entity;

                    @Override
                    public void run() {
                        // Toggle based on the state when the event runs: a station that is on gets
                        // onStationOff, otherwise it gets onStationOn.
                        if (unit.isStationOn()) {
                            unit.onStationOff();
                        } else {
                            unit.onStationOn();
                        }
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton errorOnButton = DialogUtils.createButton("Error on/off", new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            @Override
            public synchronized void actionPerformed(final ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Same error toggle as the station button: an entity in error has its
                        // error turned off, any other has it turned on.
                        if (entity.isError()) {
                            entity.onErrorOff();
                        } else {
                            entity.onErrorOn();
                        }

                    }
                });
                getAnimation().refresh();
            }
        });

        JButton recoveryOnButton = DialogUtils.createButton("Recovery Mode on", new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            @Override
            public synchronized void actionPerformed(final ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Both recovery buttons cast only to AbstractOverheadUnit, the type
                        // through which the recovery calls are made.
                        AbstractOverheadUnit unit = (AbstractOverheadUnit) entity;
                        unit.onRecoveryModeOn();
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton recoveryOffButton = DialogUtils.createButton("Recovery Done", new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            @Override
            public synchronized void actionPerformed(final ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        AbstractOverheadUnit unit = (AbstractOverheadUnit) entity;
                        unit.onRecoveryModeOff();
                    }
                });
                getAnimation().refresh();
            }
        });

        JPanel panel = new JPanel();
        // One column with 5-pixel gaps; the four buttons take rows from the top in the order they
        // are added.
        panel.setLayout(new GridLayout(7, 1, 5, 5));
        panel.add(stationOnButton);
        panel.add(errorOnButton);
        panel.add(recoveryOnButton);
        panel.add(recoveryOffButton);
        return panel;
    }

    // ////////////////////////////////////////////////////////////////
    // OVERRIDES
    // ////////////////////////////////////////////////////////////////

    @Override
    public void show(Animation pAnimation, com.dalmelix.simulation.core.Entity pEntity) {
        super.show(pAnimation, pEntity);
    }

    @Override
    public void onPrepare(com.dalmelix.simulation.core.Entity pEntity) {
        super.onPrepare(pEntity);
        // onUpdate reads the entity field, so it runs only after the superclass call.
        onUpdate();
    }

    @Override
    public void onUpdate() {
        OverheadUnloadingUnitV1 unit = (OverheadUnloadingUnitV1) entity;
        for (JTextField field : carrierForUnloadingInput) {
            // Each field shows the carrier's id, or an empty string when the unit has no carrier
            // for unloading. For example, a carrier with id C7 puts C7 in every field of the list.
            field.setText(unit.getCarrierForUnloading() == null ? "" : unit.getCarrierForUnloading().getCarrierId());
        }
    }
}
