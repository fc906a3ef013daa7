/*
 * Runtime dialog for an OverheadActiveDynamicBufferSwitch entity, with a Status tab of station and
 * mode controls, a Buffer tab of carrier commands, and a pending-calls tab that lists carriers
 * queued for ejection. Every button reads its inputs on the Swing thread at the click, hands a
 * Runnable to entity.getCore().addExternalEvent to act on the entity there, and then refreshes the
 * animation. onPrepare fills the combo boxes that onCreate builds, so onCreate must run first. As
 * PendingCommandsTabDataProvider, provideTableData feeds the pending tab and onRowRemoved queues
 * the removal of a carrier. onUpdate refreshes that tab, and show sets auto-refresh to 500 ms.
 */
package com.dalmelix.simulation.dialogs.translog;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.translog.AbstractOverheadUnit;
import com.dalmelix.simulation.entities.translog.CarrierData;
import com.dalmelix.simulation.entities.translog.OverheadActiveDynamicBufferSwitch;
import com.dalmelix.simulation.entities.translog.OverheadCarrier;
import com.dalmelix.simulation.entities.translog.OverheadCarrierType;
import com.dalmelix.simulation.entities.translog.OverheadDynamicBufferMode;
import com.dalmelix.simulation.utils.DialogUtils;
import com.obtedor.ocs.telegram.RceMessageCTTestModeActivateEvent;
import com.obtedor.ocs.telegram.RceMessageCdDecisionPointCommand;
import com.obtedor.ocs.telegram.RceMessageSwSetStationAutomaticCommand;
import com.obtedor.ocs.telegram.RceMessageSxStationOnEvent;
import com.obtedor.ocs.telegram.RceMessageSyStationOffEvent;
import com.obtedor.ocs.telegram.ThicknessCategory;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OverheadActiveDynamicBufferSwitchRuntimeDialog extends EntityRuntimeDialog implements PendingCommandsTabDataProvider {

    protected JTextField carrierInput;
    protected JComboBox<String> modeBox;
    protected JComboBox<ThicknessCategory> thicknessCategory;
    private static final long serialVersionUID = 1L;
    /**
     * Created in onCreate; onUpdate calls refreshTable on it, so onUpdate needs onCreate to have
     * run.
     */
    private PendingCommandTabExtension pendingCallsTabExtension;

    public OverheadActiveDynamicBufferSwitchRuntimeDialog(JFrame parent) {
        super(parent);
        this.setSize(300, 500);
    }

    /**
     * forceState turns the selected string back into a mode with valueOf, so an entry only
     * converts there if the mode's toString equals its constant name. Items are appended, so each
     * call adds all eight again.
     */
    private void prepareTestModeBox() {
        modeBox.addItem(OverheadDynamicBufferMode.P_ON.toString());
        modeBox.addItem(OverheadDynamicBufferMode.P_OFF.toString());
        modeBox.addItem(OverheadDynamicBufferMode.P_AUTO.toString());
        modeBox.addItem(OverheadDynamicBufferMode.LOAD_BALANCE.toString());
        modeBox.addItem(OverheadDynamicBufferMode.ALL_EJECT.toString());
        modeBox.addItem(OverheadDynamicBufferMode.STOCK_TAKING.toString());
        modeBox.addItem(OverheadDynamicBufferMode.ALTERNATING.toString());
        modeBox.addItem(OverheadDynamicBufferMode.RANDOM.toString());
    }

    /**
     * Values are added in declaration order; the combo box selects the first one added, so a
     * category is selected until the user changes it.
     */
    private void prepareThicknessBox() {
        for(ThicknessCategory category : ThicknessCategory.values()) {
            thicknessCategory.addItem(category);
        }
    }

    @Override
    public void onPrepare(Entity _entity) {
        // The boxes are filled before super.onPrepare.
        prepareTestModeBox();
        prepareThicknessBox();
        super.onPrepare(_entity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JPanel statusTab = DialogUtils.createTabPanel("Status", tabbedPane);
        statusTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        statusTab.add(statusPanel());
        JPanel activeBufferTab = DialogUtils.createTabPanel("Buffer", tabbedPane);
        activeBufferTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        activeBufferTab.add(bufferPanel());
        String[] columnNames = { "CarrierId", "ThicknessCategory" };
        // onRowRemoved looks up the removed carrier under the "CarrierId" key, so that column name
        // and the lookup must stay the same.
        pendingCallsTabExtension = new PendingCommandTabExtension(this, tabbedPane, "Pending Calls (Cd)", columnNames, false);
    }

    private Component bufferPanel() {

        JButton ejectCarrierButton = DialogUtils.createButton("Eject Carrier (cd[1])", new ActionListener() {

            @Override
            public synchronized void actionPerformed(ActionEvent e) {

                // The carrier id and the thickness category are read on the Swing thread at the
                // click.
                final String carrier = carrierInput.getText();
                // With nothing selected the index is -1 and the category passed on is null.
                final ThicknessCategory category = thicknessCategory.getItemAt(thicknessCategory.getSelectedIndex());
                // The Runnable captures the final locals, so a later edit of the text field or
                // combo box does not change what this queued event sends.
                entity.getCore().addExternalEvent(new Runnable() {

                    @Override
                    public void run() {
                        OverheadActiveDynamicBufferSwitch unit = (OverheadActiveDynamicBufferSwitch) entity;
                        RceMessageCdDecisionPointCommand cd = new RceMessageCdDecisionPointCommand();
                        cd.setCarrierId(carrier);
                        // Destination 1 matches this button's cd[1] label; Next Carrier sends
                        // destination 0 without a thickness category.
                        cd.setCarrierDest(1);
                        cd.setThicknessCategory(category);
                        unit.onRceTelegram(cd);
                    }
                });

                // The animation is refreshed on the Swing thread right after queueing, whenever
                // the queued event itself runs.
                getAnimation().refresh();
            }
        });

        JButton forceEjectCarrierButton = DialogUtils.createButton("Force Eject Carrier", new ActionListener() {

            @Override
            public synchronized void actionPerformed(ActionEvent e) {

                final String carrier = carrierInput.getText();
                final ThicknessCategory category = thicknessCategory.getItemAt(thicknessCategory.getSelectedIndex());
                entity.getCore().addExternalEvent(new Runnable() {

                    @Override
                    public void run() {
                        OverheadActiveDynamicBufferSwitch unit = (OverheadActiveDynamicBufferSwitch) entity;
                        // This adds the carrier to the switch directly instead of sending a Cd
                        // telegram; the pending tab shows what getAllCarriersToEject returns.
                        unit.addCarrierToEject(CarrierData.of(carrier, category));
                    }
                });

                getAnimation().refresh();
            }
        });

        JButton reportLostCarrierButton = DialogUtils.createButton("Send Carrier Lost (Cf)", new ActionListener() {

            @Override
            public synchronized void actionPerformed(ActionEvent e) {

                final String carrierId = carrierInput.getText();

                entity.getCore().addExternalEvent(new Runnable() {

                    @Override
                    public void run() {
                        OverheadActiveDynamicBufferSwitch unit = (OverheadActiveDynamicBufferSwitch) entity;
                        // A new carrier with only the CARRIER type and the typed id is reported as
                        // lost.
                        OverheadCarrier carrier = new OverheadCarrier();
                        carrier.setTuType(OverheadCarrierType.CARRIER);
                        carrier.setCarrierId(carrierId);
                        unit.onReportCarrierLost(carrier);
                    }
                });

                getAnimation().refresh();
            }
        });

        JButton nextButton = DialogUtils.createButton("Next Carrier (cd[0])", new ActionListener() {

            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                final String carrier = carrierInput.getText();
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Like the eject buttons, the id is read on the Swing thread at the click.
                        OverheadActiveDynamicBufferSwitch unit = (OverheadActiveDynamicBufferSwitch) entity;
                        RceMessageCdDecisionPointCommand cd = new RceMessageCdDecisionPointCommand();
                        cd.setCarrierId(carrier);
                        // Unlike the eject telegram, no thickness category is set here.
                        cd.setCarrierDest(0);
                        unit.onRceTelegram(cd);
                    }
                });
                getAnimation().refresh();

            }

        });

        JPanel panel = new JPanel();
        // One column of rows for the six components added below.
        panel.setLayout(new GridLayout(7, 1, 5, 5));

        carrierInput = new JTextField();
        // The fields are created after the listeners above, which is fine because the listeners
        // read them only when clicked.
        thicknessCategory = new JComboBox<>();

        panel.add(DialogUtils.createLabelledComponent("Carrier Id:", carrierInput));
        panel.add(DialogUtils.createLabelledComponent("Thickness Category:", thicknessCategory));
        panel.add(ejectCarrierButton);
        panel.add(forceEjectCarrierButton);
        panel.add(reportLostCarrierButton);
        panel.add(nextButton);

        return panel;
    }

    private Component statusPanel() {

        JButton stationOnButton = DialogUtils.createButton("Station on (sx)", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {

                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        OverheadActiveDynamicBufferSwitch unit = (OverheadActiveDynamicBufferSwitch) entity;
                        RceMessageSxStationOnEvent sx = new RceMessageSxStationOnEvent();
                        unit.onRceTelegram(sx);
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton stationOffButton = DialogUtils.createButton("Station off (sy)", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        OverheadActiveDynamicBufferSwitch unit = (OverheadActiveDynamicBufferSwitch) entity;
                        RceMessageSyStationOffEvent sy = new RceMessageSyStationOffEvent();
                        unit.onRceTelegram(sy);
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton stationAutoButton = DialogUtils.createButton("Station auto mode (sw)", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        OverheadActiveDynamicBufferSwitch unit = (OverheadActiveDynamicBufferSwitch) entity;
                        RceMessageSwSetStationAutomaticCommand sw = new RceMessageSwSetStationAutomaticCommand();
                        unit.onRceTelegram(sw);
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton errorOnButton = DialogUtils.createButton("Error on/off", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        // The error state is checked inside the queued event, so the toggle
                        // follows the entity's state when the event runs, not at the click.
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

        JButton noReadOnButton = DialogUtils.createButton("No Read on/off", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    // Unlike the other handlers, the cast happens when the Runnable is created on
                    // the Swing thread, not when it runs.
                    AbstractOverheadUnit unit = (AbstractOverheadUnit) entity;

                    @Override
                    public void run() {

                        unit.toggleNoRead();
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton recoveryOnButton = DialogUtils.createButton("Recovery Mode on", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        AbstractOverheadUnit unit = (AbstractOverheadUnit) entity;
                        unit.onRecoveryModeOn();
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton recoveryOffButton = DialogUtils.createButton("Recovery Done", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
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

        JButton forceState = DialogUtils.createButton("Force State (ct/sw)", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {

                // The mode and the unit are both taken at the click.
                final String selectedItem = (String) modeBox.getSelectedItem();
                final OverheadActiveDynamicBufferSwitch unit = (OverheadActiveDynamicBufferSwitch) entity;

                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is sent when no mode is selected. Example: "P_AUTO" goes through
                        // valueOf to P_AUTO, and its getTestId becomes the test mode of the cT
                        // telegram.
                        if (selectedItem != null) {
                            RceMessageCTTestModeActivateEvent cT = new RceMessageCTTestModeActivateEvent();
                            cT.setTestMode(OverheadDynamicBufferMode.valueOf(selectedItem).getTestId());
                            unit.onRceTelegram(cT);
                        }
                    }
                });
                getAnimation().refresh();
            }
        });

        modeBox = new JComboBox<>();
        DialogUtils.enableAutoCompletion(modeBox);

        JPanel panel = new JPanel();
        // One column of rows for the nine components added below.
        panel.setLayout(new GridLayout(11, 1, 5, 5));
        panel.add(stationOnButton);
        panel.add(stationOffButton);
        panel.add(stationAutoButton);
        panel.add(errorOnButton);
        panel.add(noReadOnButton);
        panel.add(recoveryOnButton);
        panel.add(recoveryOffButton);
        panel.add(DialogUtils.createLabelledComponent("Mode:", modeBox));
        panel.add(forceState);

        return panel;
    }

    @Override
    public void show(Animation pAnimation, Entity pEntity) {
        super.show(pAnimation, pEntity);
        // Called after super.show, so this 500 ms period is the one left in place.
        setAutoRefresh(500);
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // The base update runs first, then the pending-calls table is reloaded through
        // provideTableData.
        pendingCallsTabExtension.refreshTable();
    }

    @Override
    public List<List<String>> provideTableData() {
        // Before show sets an entity, the table gets no rows.
        if (entity == null) {
            return Collections.emptyList();
        }
        OverheadActiveDynamicBufferSwitch CDO = (OverheadActiveDynamicBufferSwitch) entity;

        // One row per carrier to eject, with the id and the category text in the same order as the
        // column names given in onCreate.
        return CDO.getAllCarriersToEject().stream().map(call -> {
            List<String> row = new ArrayList<>();
            row.add(call.getCarrierId());
            row.add(call.getThicknessCategory().toString());
            return row;
        }).collect(Collectors.toList());
    }

    @Override
    public void onRowRemoved(Map<String, String> removedRow) {
        if (entity == null) {
            return;
        }
        final OverheadActiveDynamicBufferSwitch unit = (OverheadActiveDynamicBufferSwitch) entity;
        // The key is the column name set in onCreate; the removal itself is queued to the core
        // like the button actions.
        final String removedCarrierId = removedRow.get("CarrierId");
        entity.getCore().addExternalEvent(() -> unit.removeCarrierToEject(removedCarrierId));
    }
}
