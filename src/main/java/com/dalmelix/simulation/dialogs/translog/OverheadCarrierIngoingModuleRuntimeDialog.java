/*
 * Runtime dialog for a carrier ingoing module that queues and removes call orders, adds flush
 * orders, switches auto ingoing, sets system errors, toggles no-read and recovery, and lists
 * pending calls in a table. Each button copies its input on the Swing thread, hands the entity
 * change to the simulation core as an external event and then refreshes the animation. onCreate
 * builds the components and the pending-calls tab, onPrepare fills the combo boxes for the shown
 * entity, and onUpdate keeps the carrier id, order count and table current. The pending-calls tab
 * gets this dialog as its data provider: provideTableData turns the unit's call commands into
 * rows, and onRowRemoved turns a deleted row into a remove event.
 */
package com.dalmelix.simulation.dialogs.translog;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.entities.translog.AbstractOverheadUnit;
import com.dalmelix.simulation.entities.translog.CallCommand;
import com.dalmelix.simulation.entities.translog.OverheadCarrierIngoingModule;
import com.dalmelix.simulation.entities.translog.OverheadCarrierOutgoingModule;
import com.dalmelix.simulation.entities.translog.OverheadUtils;
import com.dalmelix.simulation.utils.DialogUtils;
import com.obtedor.ocs.telegram.RceMessageCAAutoIngoingMessageRequest;
import com.obtedor.ocs.telegram.ThicknessCategory;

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

import org.apache.commons.lang3.StringUtils;

public class OverheadCarrierIngoingModuleRuntimeDialog extends OverheadEntityRuntimeDialog implements PendingCommandsTabDataProvider {

    private static final long serialVersionUID = 1L;

    protected JTextField pendingOrdersInput;
    protected JTextField carrierIdInput;
    protected JTextField packetIdInput;
    protected JComboBox<String> errors;
    protected JComboBox<OverheadCarrierOutgoingModule> targetUnits;
    /**
     * Last carrier id that onUpdate wrote into carrierIdInput: the waiting carrier's id, or an
     * empty string when no carrier waits.
     */
    protected String currentCarrierId;
    protected JComboBox<ThicknessCategory> thicknessCategory;

    /**
     * Created in onCreate with this dialog as provider; onUpdate calls refreshTable on it, so
     * onCreate must run before the first update.
     */
    private PendingCommandTabExtension pendingCallsTabExtension;

    public OverheadCarrierIngoingModuleRuntimeDialog(JFrame pParent) {
        super(pParent);
        setSize(420, 650);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate() {
        super.onCreate();

        // destroy
        JPanel carrierTab = DialogUtils.createTabPanel("Carrier Ingoing Module", tabbedPane);
        carrierTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        carrierTab.add(destroyPanel());

        // pending commands
        String[] columnNames = { "CarrierId", "Flags", "PacketId", "Destination", "WeightCategory", "ThicknessCategory" };
        // The column names must line up with the six entries each row gets in provideTableData,
        // and "CarrierId" is also the key onRowRemoved reads back.
        this.pendingCallsTabExtension = new PendingCommandTabExtension(this, tabbedPane, "Pending Calls (C7)", columnNames, true);
    }

    @Override
    public void onPrepare(Entity pEntity) {
        super.onPrepare(pEntity);

        // onUpdate and the box preparation below read the entity field, not the argument, so they
        // run after super.onPrepare.
        onUpdate();

        // The cast needs the entity to be an ingoing module; errors, targetUnits and
        // thicknessCategory exist only once destroyPanel has run in onCreate.
        prepareUnitSystemErrorComboBox(errors, (OverheadCarrierIngoingModule) entity);
        prepareTargetBox();
        prepareThicknessBox();
    }

    @Override
    public void onUpdate() {
        OverheadCarrierIngoingModule unit = (OverheadCarrierIngoingModule)entity;

        // carrier id
        if (!carrierIdInput.isFocusOwner() && StringUtils.isEmpty(carrierIdInput.getText())) {
            if (unit.getWaitingCarrier() != null){
                currentCarrierId = ((OverheadCarrierIngoingModule) entity).getWaitingCarrier().getCarrierId();
            }else{
                currentCarrierId ="";
            }
            carrierIdInput.setText(currentCarrierId);
        }

        // pending orders
        pendingOrdersInput.setText(String.valueOf(unit.getCallCommands().size()));

        pendingCallsTabExtension.refreshTable();
    }

    private void prepareTargetBox() {
        // getEntitiesByClass supplies the outgoing modules known to the core; the null entry added
        // first stands for an order with no destination.
        List<OverheadCarrierOutgoingModule> loadingStations = this.entity.getCore().getEntitiesByClass(OverheadCarrierOutgoingModule.class);
        targetUnits.addItem(null);
        for (OverheadCarrierOutgoingModule loadingStation : loadingStations) {
            targetUnits.addItem(loadingStation);
        }
    }

    private void prepareThicknessBox(){
        // Adds every ThicknessCategory constant, in declaration order.
        for (ThicknessCategory category : ThicknessCategory.values()) {
            thicknessCategory.addItem(category);
        }
    }
    /**
     * Expands a carrier id range (optional prefix ending with ';', then a numeric range) and applies the mode to
     * every id in that range.
     *
     * @param unit the unit to make runtime actions on
     * @param carrierId user input string that can be single id or id range
     * @param mode action mode: "add_separations", "add_separations_last" or "remove"
     * @return true if carrierId is an id range
     */
    private boolean handleIdRange(OverheadCarrierIngoingModule unit, String carrierId, String mode, String packetId, OverheadCarrierOutgoingModule selectedTarget, ThicknessCategory selectedThickness) {
        // Only input shaped like an optional prefix ending in ';' followed by a dash range is
        // treated as a range; a plain id has no '-' and falls through to the single-id path. Both
        // bounds must be digits, so "7-" never matches.
        if (carrierId.matches("^([A-Z]*[a-z]*\\d*;)?\\d+-\\d+$")) {
            // getIdInfo supplies "prefix", "offset" and "max" entries; ids are built as the prefix
            // followed by each counter value from offset to max inclusive. If offset is greater
            // than max the loop does nothing, yet true is still returned, so the caller queues no
            // single order either.
            Map<String, String> idInfo = OverheadUtils.getIdInfo(carrierId);
            long counterCarrier = Long.parseLong(idInfo.get("offset"));
            long maxId = Long.parseLong(idInfo.get("max"));
            // Example: offset 5 and max 7 produce three ids, with the prefix followed by 5, 6 and
            // 7, and one order or removal for each.
            while (counterCarrier <= maxId) {
                // The post-increment builds the id from the current value and advances the counter
                // in the same step, which the last-flag check further down depends on.
                String carrierIdBatch = idInfo.get("prefix") + Long.valueOf(counterCarrier++);
                // A mode other than the three strings builds the ids, does nothing with them and
                // still returns true.
                if (mode.equals("add_separations")) {
                    // The packet id is parsed inside the loop. The add buttons check it at the
                    // click, so a non-numeric value never reaches here.
                    unit.addOrder(CallCommand.Builder.get()
                            .carrierId(carrierIdBatch)
                            .packetId(Long.parseLong(packetId))
                            .destination(selectedTarget)
                            .thicknessCategory(selectedThickness));
                } else if (mode.equals("add_separations_last")) {
                    // counter is already advanced, so only the final id of the range gets the last flag
                    if (counterCarrier <= maxId) {
                        unit.addOrder(CallCommand.Builder.get()
                                .carrierId(carrierIdBatch)
                                .packetId(Long.parseLong(packetId))
                                .destination(selectedTarget)
                                .thicknessCategory(selectedThickness));
                    }
                    else {
                        unit.addOrder(CallCommand.Builder.get()
                                .carrierId(carrierIdBatch)
                                .packetId(Long.parseLong(packetId))
                                .destination(selectedTarget)
                                .thicknessCategory(selectedThickness)
                                .last());
                    }
                } else if (mode.equals("remove")) {
                    // Removal uses only the carrier id; packet id, target and thickness are
                    // ignored in this mode.
                    unit.removeOrder(carrierIdBatch);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * ENTITY: OverheadCarrierIngoingModule
     */
    public JPanel destroyPanel() {
        // Add Normal Order
        JButton addOrderButton = DialogUtils.createButton("Add Separation Order", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                // The inputs are copied into finals on the Swing thread, so the event uses the
                // values from the moment of the click, even if the fields change before the core
                // processes it.
                final String carrierId = carrierIdInput.getText();
                final String packetId = packetIdInput.getText();
                final OverheadCarrierOutgoingModule selectedTarget = (OverheadCarrierOutgoingModule) targetUnits.getSelectedItem();
                // JComboBox.getItemAt returns null for an out-of-range index, so with no selection
                // the thickness passed on is null.
                final ThicknessCategory selectedThickness = thicknessCategory.getItemAt(thicknessCategory.getSelectedIndex());
                try {
                    // The parsed value is discarded because this is only a check: a non-numeric
                    // packet id ends the click with nothing queued and no refresh.
                    Long.parseLong(packetId);
                } catch (NumberFormatException ex) {
                    return;
                }

                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        OverheadCarrierIngoingModule unit = (OverheadCarrierIngoingModule)entity;
                        // Range input is expanded by handleIdRange; the text is queued as one
                        // order only when it returns false.
                        if (!handleIdRange(unit, carrierId, "add_separations", packetId, selectedTarget, selectedThickness)) {
                            unit.addOrder(CallCommand.Builder.get()
                                    .carrierId(carrierId)
                                    .packetId(Long.parseLong(packetId))
                                    .destination(selectedTarget)
                                    .thicknessCategory(selectedThickness));
                        }
                    }
                });
                getAnimation().refresh();
            }
        });

        // Add Last Order
        JButton addLastOrderButton = DialogUtils.createButton("Add Last Separation Order", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                final String carrierId = carrierIdInput.getText();
                final String packetId = packetIdInput.getText();
                final OverheadCarrierOutgoingModule selectedTargetUnit = (OverheadCarrierOutgoingModule) targetUnits.getSelectedItem();
                final ThicknessCategory selectedThickness = thicknessCategory.getItemAt(thicknessCategory.getSelectedIndex());
                try {
                    Long.parseLong(packetId);
                } catch (NumberFormatException ex) {
                    return;
                }
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        OverheadCarrierIngoingModule unit = (OverheadCarrierIngoingModule)entity;
                        if (!handleIdRange(unit, carrierId, "add_separations_last", packetId, selectedTargetUnit, selectedThickness)) {
                            // The single "last" order sets the thickness category, as the range
                            // path for the same button does.
                            unit.addOrder(CallCommand.Builder.get().carrierId(carrierId).last().packetId(Long.parseLong(packetId)).destination(selectedTargetUnit).thicknessCategory(selectedThickness));
                        }
                    }
                });
                getAnimation().refresh();
            }
        });

        // Remove order
        JButton removeOrderButton = DialogUtils.createButton("Remove Order", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                // There is no packet id check here, because neither removal path parses it.
                final String carrierId = carrierIdInput.getText();
                final String packetId = packetIdInput.getText();
                final OverheadCarrierOutgoingModule selectedTarget = (OverheadCarrierOutgoingModule) targetUnits.getSelectedItem();

                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        OverheadCarrierIngoingModule unit = (OverheadCarrierIngoingModule)entity;
                        // Passing null for the thickness is fine, since "remove" mode does not
                        // read it.
                        if (!handleIdRange(unit, carrierId, "remove", packetId, selectedTarget, null)) {
                            unit.removeOrder(carrierId);
                        }
                    }
                });
                getAnimation().refresh();
            }
        });

        // Flush First Order
        JButton addFlushButton = DialogUtils.createButton("Add Flush First Order", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {

                        OverheadCarrierIngoingModule unit = (OverheadCarrierIngoingModule)entity;
                        // Flush orders carry only the builder flag; no carrier id, packet id or
                        // destination is set.
                        unit.addOrder(CallCommand.Builder.get().flushFirst());
                    }
                });
                getAnimation().refresh();
            }
        });

        // Flush Full Line Order
        JButton addFlushFullButton = DialogUtils.createButton("Add Flush Full Line Order", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {

                        OverheadCarrierIngoingModule unit = (OverheadCarrierIngoingModule)entity;
                        // Same as the flush-first button, but with the full-line flag.
                        unit.addOrder(CallCommand.Builder.get().flushFullLine());
                    }
                });
                getAnimation().refresh();
            }
        });
        // recovery mode
        JButton recoveryOnButton = DialogUtils.createButton("Recovery Mode on", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        // The cast happens inside run, so it uses entity as it stands when the
                        // core processes the event, unlike the buttons that cast in a field
                        // initialiser.
                        AbstractOverheadUnit unit = (AbstractOverheadUnit)entity;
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
                        AbstractOverheadUnit unit = (AbstractOverheadUnit)entity;
                        unit.onRecoveryModeOff();
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton autoIngoingOnButton = DialogUtils.createButton("Auto Ingoing On", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    // The unit is fixed when the Runnable is built at click time, not when the
                    // core runs it.
                    OverheadCarrierIngoingModule unit = (OverheadCarrierIngoingModule)entity;
                    @Override
                    public void run() {
                        // Builds a request telegram with mode SET, passes it to the unit as if it
                        // had come from outside, then has the unit send its response; the off
                        // button does the same with CLEAN.
                        RceMessageCAAutoIngoingMessageRequest autoIngoingRequest = new RceMessageCAAutoIngoingMessageRequest();
                        autoIngoingRequest.setIngoingMode(RceMessageCAAutoIngoingMessageRequest.AutoIngoing.SET);
                        unit.onRceTelegram(autoIngoingRequest);
                        unit.sendAutomaticIngoingResponse();
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton autoIngoingOffButton = DialogUtils.createButton("Auto Ingoing Off", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    OverheadCarrierIngoingModule unit = (OverheadCarrierIngoingModule)entity;
                    @Override
                    public void run() {RceMessageCAAutoIngoingMessageRequest autoIngoingRequest = new RceMessageCAAutoIngoingMessageRequest();
                        autoIngoingRequest.setIngoingMode(RceMessageCAAutoIngoingMessageRequest.AutoIngoing.CLEAN);
                        unit.onRceTelegram(autoIngoingRequest);
                        unit.sendAutomaticIngoingResponse();
                    }
                });
                getAnimation().refresh();
            }
        });

        // set error
        JButton errorOnButton = DialogUtils.createButton("Set Error", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    OverheadCarrierIngoingModule unit = (OverheadCarrierIngoingModule) entity;
                    // Both field initialisers run when the Runnable is constructed on the Swing
                    // thread, so the chosen error and the unit are fixed at click time.
                    String selectedItemSystemError = (String) errors.getSelectedItem();

                    @Override
                    public void run() {
                        updateUnitError(selectedItemSystemError, unit);
                    }
                });
                getAnimation().refresh();
            }
        });

        // no read on/off
        JButton noReadOnButton = DialogUtils.createButton("No Read on/off", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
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

        JButton clearCallCommandsButton = DialogUtils.createButton("Clear Call Commands", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    OverheadCarrierIngoingModule unit = (OverheadCarrierIngoingModule) entity;
                    @Override
                    public void run() {
                        // Drops every queued call command in one core-side step; the table and the
                        // pending count show the change on the next onUpdate.
                        unit.clearCallCommands();
                    }
                });
                getAnimation().refresh();
            }
        });

        // component: error fields
        errors = new JComboBox<String>();
        DialogUtils.enableAutoCompletion(errors);

        // component: target units
        targetUnits = new JComboBox<>();
        // Auto completion lets the user type into the target box to narrow the list of outgoing
        // modules.
        DialogUtils.enableAutoCompletion(targetUnits);

        thicknessCategory = new JComboBox<>();

        // component: pending orders
        pendingOrdersInput = new JTextField();
        // Display only; onUpdate writes its text.
        pendingOrdersInput.setEditable(false);

        // component: carrier id
        carrierIdInput = new JTextField();

        // component: packet id
        packetIdInput = new JTextField();
        // Starts at "0" so the add buttons' numeric check passes without the user typing a packet
        // id.
        packetIdInput.setText("0");

        // render panel
        JPanel panel = new JPanel();
        // Eighteen rows for the eighteen components added below, one per row in the order they are
        // added.
        panel.setLayout(new GridLayout(18, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("Pending Orders:", pendingOrdersInput));
        panel.add(DialogUtils.createLabelledComponent("Order Carrier Id:", carrierIdInput));
        panel.add(DialogUtils.createLabelledComponent("Order Packet Id:", packetIdInput));
        panel.add(DialogUtils.createLabelledComponent("Thickness Category:", thicknessCategory));
        panel.add(DialogUtils.createLabelledComponent("Target:", targetUnits, 75, 200));
        panel.add(addOrderButton);
        panel.add(removeOrderButton);
        panel.add(addLastOrderButton);
        panel.add(addFlushButton);
        panel.add(addFlushFullButton);
        panel.add(autoIngoingOnButton);
        panel.add(autoIngoingOffButton);
        panel.add(DialogUtils.createLabelledComponent("System Error:", errors, 78, 182));
        panel.add(errorOnButton);
        panel.add(noReadOnButton);
        panel.add(recoveryOnButton);
        panel.add(recoveryOffButton);
        panel.add(clearCallCommandsButton);
        return panel;
    }

    @Override
    public void show(Animation pAnimation, Entity pEntity) {
        // Auto refresh is set after super.show, so it applies to the dialog with the animation and
        // entity just passed in.
        super.show(pAnimation, pEntity);

        // set auto refresh, otherwise no UI updates
        setAutoRefresh(500);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // OVERRIDES
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public List<List<String>> provideTableData() {
        // Without an entity the table is empty, so the cast below is never attempted.
        if (entity == null) {
            return Collections.emptyList();
        }
        OverheadCarrierIngoingModule CIM = (OverheadCarrierIngoingModule) entity;
        // One row per call command, in the order getCallCommands returns them, each holding six
        // strings in the column order set in onCreate.
        return CIM.getCallCommands()
                .stream()
                .map(call -> {
                    List<String> row = new ArrayList<>();

                    row.add(call.getCarrierId()); // CarrierId
                    row.add(buildCallFlags(call)); // CallFlags
                    row.add(String.valueOf(call.getPacketId())); // PacketId

                    OverheadCarrierOutgoingModule destination = call.getDestination();
                    // An order queued with the null target shows an empty destination cell.
                    String destinationString = destination != null ? destination.getId() : ""; // Destination
                    row.add(destinationString);

                    row.add(call.getWeightCategory().toString()); // WeightCategory
                    row.add(call.getThicknessCategory().toString()); // ThicknessCategory
                    return row;
                }).collect(Collectors.toList());
    }

    private String buildCallFlags(CallCommand call) {
        // Joins the set flags with single spaces in a fixed order; e.g. a call with last and
        // flush-full-line set gives "LAST FLUSH_FULL_LINE", and a call with no flags gives an
        // empty string.
        String flags = "";
        if (call.isLast()) {
            flags += "LAST";
        }
        if (call.isFlushFirst()) {
            // A space is added only when an earlier flag is already present, so the result never
            // starts with a space.
            flags = !flags.isEmpty() ? flags + " " : flags;
            flags += "FLUSH_FIRST";
        }
        if (call.isFlushFullLine()) {
            flags = !flags.isEmpty() ? flags + " " : flags;
            flags += "FLUSH_FULL_LINE";
        }
        return flags;
    }

    @Override
    public void onRowRemoved(Map<String, String> removedRow) {
        if (entity == null) {
            return;
        }
        // The unit and the carrier id are captured now, so the event removes the order from the
        // unit that was shown when the row was deleted.
        final OverheadCarrierIngoingModule CIM  = (OverheadCarrierIngoingModule) entity;
        // Relies on the "CarrierId" column key. Like the buttons, this removal is handed to the
        // core as an external event.
        final String removedCarrierId = removedRow.get("CarrierId");
        // Like the buttons, the removal is queued with the core rather than run on the Swing
        // thread.
        entity.getCore().addExternalEvent(new Runnable() {
            @Override
            public void run() {
                CIM.removeOrder(removedCarrierId);
            }
        });
    }
}
