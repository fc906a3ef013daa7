/*
 * Gives the user manual control of a loading station entity while the simulation runs. Each button
 * queues a Runnable as an external event on the entity's core instead of changing the entity
 * directly, then asks the animation to refresh. onCreate builds a Loading tab and a Status tab and
 * must run before onPrepare or onUpdate, because those use the field list and error combo box that
 * the two panel builders create. onPrepare binds the dialog to an entity and fills the fields.
 * onUpdate, which is also reached through the 500 auto refresh set in show, copies the handled
 * carrier's id into every carrier field.
 */
package com.dalmelix.simulation.dialogs.translog;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.entities.translog.AbstractOverheadUnit;
import com.dalmelix.simulation.entities.translog.CarrierData;
import com.dalmelix.simulation.entities.translog.OverheadCarrier;
import com.dalmelix.simulation.entities.translog.OverheadLoadingStation;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OverheadLoadingStationRuntimeDialog extends OverheadEntityRuntimeDialog
{
    private static final long serialVersionUID = 1L;

    protected JTextField toteBarcodeInput;
    /**
     * Holds one read-only carrier id field from each tab, so both tabs show the same id; onUpdate
     * writes to every entry.
     */
    protected List<JTextField> carrierForLoadingInput;
    protected JButton sendCatchOrderButton;
    protected JButton sendDeleteCatchOrderButton;
    protected JButton sendCallOrderButton;
    protected JButton confirmLoadingButton;
    /**
     * Created in statusPanel and filled with the station's system errors in onPrepare.
     */
    protected JComboBox<String> errors;

    public OverheadLoadingStationRuntimeDialog(JFrame pOwner)
    {
        super(pOwner);
        setSize(300, 320);
    }

    public void onCreate()
    {
        super.onCreate();

        // Must exist before loadingPanel and statusPanel each append their carrier field. A new
        // list on each onCreate also drops fields from any earlier build.
        carrierForLoadingInput = new ArrayList<>();

        JPanel loadingTab = DialogUtils.createTabPanel("Loading", tabbedPane);
        loadingTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        loadingTab.add(loadingPanel());

        JPanel statusTab = DialogUtils.createTabPanel("Status", tabbedPane);
        statusTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        statusTab.add(statusPanel());
    }

    public void onPrepare(Entity pEntity)
    {
        super.onPrepare(pEntity);
        // Runs after super.onPrepare. This line and the next read the inherited entity field
        // rather than pEntity.
        onUpdate();
        prepareUnitSystemErrorComboBox(errors, (OverheadLoadingStation)entity);
    }

    public void onUpdate()
    {
        OverheadLoadingStation unit = (OverheadLoadingStation) entity;
        OverheadCarrier handledCarrier = unit.getHandledCarrier();

        for(JTextField field : carrierForLoadingInput)
        {
            // Reads the entity directly on the calling thread instead of through an external
            // event. A null carrier gives an empty field, a no-read carrier shows its no-read id,
            // and any other carrier shows its carrier id.
            field.setText(handledCarrier == null ? "" : (handledCarrier.isNoRead() ? handledCarrier.getNoReadId() : handledCarrier.getCarrierId()));
        }
    }

    public JPanel loadingPanel()
    {
        JButton scanToteBarcodeButton = DialogUtils.createButton("Scan Tote Barcode", new ActionListener()
        {
            @Override
            public synchronized void actionPerformed(ActionEvent pEvent)
            {
                // The text is read on the Swing thread when the button is clicked, so the queued
                // event uses that barcode even if the field is edited before the event runs.
                final String toteBarcode = toteBarcodeInput.getText();
                OverheadLoadingStationRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable()
                {
                    public void run()
                    {
                        OverheadLoadingStation unit = (OverheadLoadingStation) OverheadLoadingStationRuntimeDialog.this.entity;
                        Item item = new Item();
                        // The scan is passed as a new Item whose id is the typed barcode, with
                        // null as the first argument.
                        item.setId(toteBarcode);
                        unit.sendToteBarcodeScanEvent(null, item);
                    }
                });
                // Refresh is requested as soon as addExternalEvent returns, on the Swing thread.
                getAnimation().refresh();
            }
        });

        // Auto confirm uses two buttons that set an explicit true or false, so repeated clicks on
        // one button leave the mode unchanged.
        JButton autoOnButton = DialogUtils.createButton("Auto Confirm On", new ActionListener()
        {
            @Override
            public synchronized void actionPerformed(ActionEvent pEvent)
            {
                OverheadLoadingStationRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable()
                {
                    public void run()
                    {
                        OverheadLoadingStation unit = (OverheadLoadingStation) OverheadLoadingStationRuntimeDialog.this.entity;
                        unit.getCore().logInfo(unit, "user switches auto confirm mode ON");
                        unit.setAutoMode(true);
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton autoOffButton = DialogUtils.createButton("Auto Confirm Off", new ActionListener()
        {
            @Override
            public synchronized void actionPerformed(ActionEvent pEvent)
            {
                OverheadLoadingStationRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable()
                {
                    public void run()
                    {
                        OverheadLoadingStation unit = (OverheadLoadingStation) OverheadLoadingStationRuntimeDialog.this.entity;
                        unit.getCore().logInfo(unit, "user switches auto confirm mode OFF");
                        unit.setAutoMode(false);
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton autoReleaseButton = DialogUtils.createButton("Auto Release On/Off", new ActionListener()
        {
            @Override
            public synchronized void actionPerformed(ActionEvent pEvent)
            {
                OverheadLoadingStationRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable()
                {
                    public void run()
                    {
                        OverheadLoadingStation unit = (OverheadLoadingStation) OverheadLoadingStationRuntimeDialog.this.entity;
                        // Unlike auto confirm, release is flipped on each click, so two clicks
                        // restore the earlier state.
                        unit.toggleRelease();
                    }
                });
                getAnimation().refresh();
            }
        });

        confirmLoadingButton = DialogUtils.createButton("Confirm Loading", new ActionListener()
        {
            @Override
            public synchronized void actionPerformed(ActionEvent pEvent)
            {
                OverheadLoadingStationRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable()
                {
                    public void run()
                    {
                        OverheadLoadingStation unit = (OverheadLoadingStation) OverheadLoadingStationRuntimeDialog.this.entity;
                        unit.getCore().logInfo(unit,"user simulates loading confirmation");
                        // Logged before the confirmation so the log entry comes ahead of anything
                        // onLoadingConfirmed logs.
                        unit.onLoadingConfirmed();
                    }
                });
                getAnimation().refresh();
            }
        });

        JTextField carrierInput = new JTextField();
        carrierInput.setEditable(false); // scanned carrier/tote id cannot be modified
        // Registered so onUpdate keeps this field in step with the Status tab's carrier field.
        carrierForLoadingInput.add(carrierInput);

        toteBarcodeInput = new JTextField();

        JPanel panel = new JPanel();
        // Seven rows match the seven components added below, top to bottom.
        panel.setLayout(new GridLayout(7, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("Tote Barcode:", toteBarcodeInput));
        panel.add(scanToteBarcodeButton);

        panel.add(DialogUtils.createLabelledComponent("Carrier Id:", carrierInput));
        panel.add(confirmLoadingButton);

        panel.add(autoOnButton);
        panel.add(autoOffButton);

        panel.add(autoReleaseButton);

        return panel;
    }

    public JPanel statusPanel()
    {
        sendCatchOrderButton = DialogUtils.createButton("Send Catch Order (Start Loading)", new ActionListener()
        {
            @Override
            public synchronized void actionPerformed(ActionEvent pEvent)
            {
                OverheadLoadingStationRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable()
                {
                    public void run()
                    {
                        OverheadLoadingStation unit = (OverheadLoadingStation) OverheadLoadingStationRuntimeDialog.this.entity;
                        unit.getCore().logInfo(unit,"user simulates receipt of catch NOREAD message");
                        // The catch order always carries NOREAD carrier data, whatever carrier id
                        // is shown in the dialog.
                        unit.handleCatchMessage(CarrierData.of(OverheadLoadingStation.NOREAD), null);
                    }
                });
                getAnimation().refresh();
            }
        });

        sendDeleteCatchOrderButton = DialogUtils.createButton("Delete Catch Order (Stop Loading)", new ActionListener()
        {
            @Override
            public synchronized void actionPerformed(ActionEvent pEvent)
            {
                OverheadLoadingStationRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable()
                {
                    public void run()
                    {
                        OverheadLoadingStation unit = (OverheadLoadingStation) OverheadLoadingStationRuntimeDialog.this.entity;
                        unit.getCore().logInfo(unit,"user simulates receipt of delete catch NOREAD message");
                        // The delete uses the same NOREAD carrier data as the catch order above.
                        unit.handleDeleteCatchMessage(CarrierData.of(OverheadLoadingStation.NOREAD), null);
                    }
                });
                getAnimation().refresh();
            }
        });

        sendCallOrderButton = DialogUtils.createButton("Send Call Order (Release Carrier)", new ActionListener()
        {
            @Override
            public synchronized void actionPerformed(ActionEvent pEvent)
            {
                OverheadLoadingStationRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable()
                {
                    public void run()
                    {
                        OverheadLoadingStation unit = (OverheadLoadingStation) OverheadLoadingStationRuntimeDialog.this.entity;
                        unit.getCore().logInfo(unit, "user simulates receipt of call message");
                        // The handled carrier is read inside the event, so the id reflects the
                        // station when the event runs, not when the button was clicked.
                        OverheadCarrier handledCarrier = unit.getHandledCarrier();
                        // if there is no handled carrier then send 0 as carrier id
                        String carrierId = handledCarrier == null ? "0" : (handledCarrier.isNoRead() ? handledCarrier.getNoReadId() : handledCarrier.getCarrierId());
                        // With no handled carrier this sends CarrierData.of("0"); with a no-read
                        // carrier it sends the no-read id.
                        unit.handleCallMessage(CarrierData.of(carrierId), null);
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton errorOnButton = DialogUtils.createButton("Set Error", new ActionListener()
        {
            @Override
            public synchronized void actionPerformed(ActionEvent pEvent)
            {
                OverheadLoadingStationRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable()
                {
                    // These Runnable fields are set when the Runnable is constructed on the Swing
                    // thread, so run applies the error selected at click time even if the combo
                    // box changes before the event runs.
                    OverheadLoadingStation unit = (OverheadLoadingStation) OverheadLoadingStationRuntimeDialog.this.entity;
                    String selectedItemSystemError = (String) errors.getSelectedItem();

                    public void run()
                    {
                        updateUnitError(selectedItemSystemError, unit);
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton noReadOnButton = DialogUtils.createButton("No Read on/off", new ActionListener()
        {
            @Override
            public synchronized void actionPerformed(ActionEvent pEvent)
            {
                OverheadLoadingStationRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable()
                {
                    // Cast only to AbstractOverheadUnit, since toggleNoRead is all the event
                    // needs.
                    AbstractOverheadUnit unit = (AbstractOverheadUnit) OverheadLoadingStationRuntimeDialog.this.entity;

                    public void run()
                    {
                        unit.toggleNoRead();
                    }
                });
                getAnimation().refresh();
            }
        });

        errors = new JComboBox<String>();
        // Lets the user type to select from the error list that onPrepare fills.
        DialogUtils.enableAutoCompletion(errors);

        // status:
        JTextField carrierInput = new JTextField();
        carrierInput.setEditable(false); // scanned carrier/tote id cannot be modified
        // Second entry in carrierForLoadingInput, filled by onUpdate together with the Loading
        // tab's field.
        carrierForLoadingInput.add(carrierInput);

        JPanel panel = new JPanel();
        // Seven rows hold the carrier field, three order buttons, the error selector, its button
        // and the no-read toggle.
        panel.setLayout(new GridLayout(7, 1, 5, 5));

        panel.add(DialogUtils.createLabelledComponent("Carrier Id:", carrierInput));
        panel.add(sendCatchOrderButton);
        panel.add(sendDeleteCatchOrderButton);
        panel.add(sendCallOrderButton);

        panel.add(DialogUtils.createLabelledComponent("System Error:", errors));
        panel.add(errorOnButton);

        panel.add(noReadOnButton);

        return panel;
    }

    public void show(Animation pAnimation, Entity pEntity)
    {
        super.show(pAnimation, pEntity);
        // Set after super.show so the dialog refreshes every 500 while shown.
        setAutoRefresh(500);
    }
}
