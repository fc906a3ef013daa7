/*
 * Shows a runtime dialog for an SDXP conveyor controller, with tabs for manual status telegrams,
 * capacity control, LU information, pre-instructions and raw JSON telegrams. The constructor
 * builds all five tabs; onPrepare then binds the controller, fills the capacity-area and
 * plant-variable combo boxes and enables auto refresh. onUpdate clears and rebuilds the three
 * tables from the controller's current maps and lists. Each button reads its inputs on the Swing
 * thread and queues the actual controller call as an external event on the entity's core, then
 * refreshes the animation. The controller field is null until onPrepare, so every action and
 * update depends on it having run.
 */
package com.dalmelix.simulation.dialogs.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.DefaultTableHeaderCellRenderer;
import com.dalmelix.simulation.entities.sdxp.CsPlantVariable;
import com.dalmelix.simulation.entities.sdxp.SdxpConveyorController;
import com.dalmelix.simulation.entities.sdxp.SdxpCsArea;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.JsonUtils;
import com.obtedor.socif.sdxp.SdxpTelegram;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Dialog showing the statuses of an ConveyorController.
 */
public class SdxpConveyorControllerRuntimeDialog extends EntityRuntimeDialogWithJsonTelegramPanel {
    private static final long serialVersionUID = 1l;

    // data
    protected SdxpConveyorController controller = null;

    // panels
    protected BasicTable preInstructions;
    protected BasicTable luInfos;
    protected BasicTable capacityAreas;

    protected JComboBox<String> areasCombo;
    protected JComboBox<String> plvsCombo;

    @Override
    protected void onSdxpTelegram(SdxpTelegram telegram) {
        controller.onSdxpTelegram(telegram);
    }

    @Override
    protected void sendTelegram(SdxpTelegram telegram) {
        // The TCP connection number is derived from the telegram itself and passed along with it
        // to the controller's send method.
        controller.sendTelegramIfConnectionInitialized(telegram, controller.getTcpConnectionNumber(telegram, null));
    }

    public SdxpConveyorControllerRuntimeDialog(JFrame parent) {
        super(parent);
        setSize(400, 650);

        {
            // tabbedPane comes from the superclass; tabs appear in the order they are created
            // here.
            JPanel stateTab = DialogUtils.createTabPanel("State", this.tabbedPane);
            stateTab.setLayout(new FlowLayout(FlowLayout.LEFT));

            stateTab.add(createStatePanel());
        }
        {
            JPanel capacityTab = DialogUtils.createTabPanel("Capacity Control", this.tabbedPane);
            capacityTab.setLayout(new FlowLayout(FlowLayout.LEFT));

            capacityTab.add(createCapacityPanel());
        }
        {
            JPanel luInfosTab = DialogUtils.createTabPanel("LU Information", this.tabbedPane);
            luInfosTab.setLayout(new BorderLayout());

            luInfosTab.add(createLuInfoPanel(), BorderLayout.CENTER);
        }
        {
            JPanel pendingTab = DialogUtils.createTabPanel("Pre-Instructions", this.tabbedPane);
            pendingTab.setLayout(new BorderLayout());

            pendingTab.add(createPendingPanel(), BorderLayout.CENTER);
        }
        {
            JPanel jsonTelTab = DialogUtils.createTabPanel("Telegram", this.tabbedPane);
            jsonTelTab.setLayout(new FlowLayout(FlowLayout.LEFT));

            jsonTelTab.add(createJsonTelegramPanel());
        }
    }

    public JPanel createStatePanel() {
        // PLASTA is sent from a queued event that first logs the manual action and then calls
        // trackPlantStatusChanged.
        JButton plastaButton = DialogUtils.createButton("Send Plant Area Status (PLASTA)", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {

                    @Override
                    public void run() {
                        controller.logInfo("user manually sends PLASTA");
                        controller.trackPlantStatusChanged();
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton coireqButton = DialogUtils.createButton("Request Connection Initialization (COIREQ)", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {

                    @Override
                    public void run() {
                        controller.logInfo("user manually sends COIREQ");
                        // For each main connection the init-finished flag is reset to false before
                        // the request is sent, so each connection is treated as uninitialised from
                        // the moment the request goes out.
                        controller.getMainConnectionNumbers().forEach(tcpConn -> {
                            controller.setInitFinished(tcpConn, false);
                            controller.sendConnectionInitializationRequest("manual request", tcpConn);
                        });
                    }
                });
                getAnimation().refresh();
            }
        });

        JButton pvpinfButton = DialogUtils.createButton("Send Plant Variable Param Info (PVPINF)", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {

                    @Override
                    public void run() {
                        controller.logInfo("user manually sends PVPINF");
                        // Called with a null request.
                        controller.onPlantVariableParameterRequest(null);
                    }
                });
                getAnimation().refresh();
            }
        });

        // combo box of plc-managed plant variables
        plvsCombo = new JComboBox<>();

        // value text field
        JTextField plvValue = new JTextField();

        // update value field when combo box changes
        plvsCombo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events are handled; the paired DESELECTED event on a change is
                // ignored, so the field is updated once per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    String plvName = (String) e.getItem();
                    CsPlantVariable plv = controller.getPlantVariable(plvName);
                    // A null lookup, such as for a name the controller does not know, disables and
                    // clears the value field.
                    if (plv == null) {
                        plvValue.setEnabled(false);
                        plvValue.setText("");
                    } else {
                        // The field is editable only for variables not managed by MFS; the combo
                        // is filled with such variables only, so any variable found by name here
                        // is editable.
                        plvValue.setEnabled(!plv.isMfsManaged());
                        plvValue.setText(plv.getValue());
                    }
                }
            }
        });

        JButton plvinfButton = DialogUtils.createButton("Send Plant Variable Info (PLVINF)", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                // Selection and text are read here on the Swing thread, so the queued event uses
                // the values present at click time even if the user edits them afterwards.
                String plvName = (String) plvsCombo.getSelectedItem();
                CsPlantVariable plv = controller.getPlantVariable(plvName);
                String value = plvValue.getText();
                entity.getCore().addExternalEvent(new Runnable() {

                    @Override
                    public void run() {
                        // When no plant variable matches the selection, the queued event answers a
                        // null plant-variable request instead of setting a single value.
                        if (plv == null) {
                            controller.logInfo("user manually sends PLVINF (all)");
                            controller.onPlantVariableRequest(null);
                        } else {
                            controller.logInfo("user manually sends single PLVINF");
                            // A single variable is set to the raw text from the field, with no
                            // validation in this dialog.
                            controller.setPlantVariable(plvName, value);
                        }
                    }
                });
                getAnimation().refresh();
            }
        });

        JPanel panel1 = new JPanel();
        // Eight rows by two columns, with 5-pixel gaps, for the three buttons added below.
        panel1.setLayout(new GridLayout(8, 2, 5, 5));
        panel1.add(plastaButton);
        panel1.add(coireqButton);
        panel1.add(pvpinfButton);

        JPanel panel2 = new JPanel();
        panel2.setLayout(new BorderLayout(0, 5));
        JPanel panel3 = new JPanel();
        // Holds the combo, the value field and the PLVINF button, framed above and below by
        // separators.
        panel3.setLayout(new GridLayout(3, 2, 5, 5));
        panel3.add(DialogUtils.createLabelledComponent("Plant Variable", plvsCombo));
        panel3.add(DialogUtils.createLabelledComponent("Value", plvValue));
        panel3.add(plvinfButton);
        panel2.add(new JSeparator(), BorderLayout.NORTH);
        panel2.add(panel3, BorderLayout.CENTER);
        panel2.add(new JSeparator(), BorderLayout.SOUTH);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(panel1, BorderLayout.NORTH);
        panel.add(panel2, BorderLayout.SOUTH);
        return panel;

    }

    public JPanel createPendingPanel() {
        // create table
        this.preInstructions = new BasicTable(new String[] { "LU Identifier", "Reporting Point", "Pre-Instructions" });
        // Auto resize is off so the preferred widths below are kept and wide rows scroll
        // horizontally instead of being squeezed.
        this.preInstructions.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        this.preInstructions.setEditable(0, false);
        this.preInstructions.setEditable(1, false);
        this.preInstructions.setEditable(2, false);

        this.preInstructions.getColumnModel().getColumn(0).setPreferredWidth(100);
        this.preInstructions.getColumnModel().getColumn(1).setPreferredWidth(100);
        // The pre-instruction column is the widest because it holds the whole pre-instruction as a
        // JSON string.
        this.preInstructions.getColumnModel().getColumn(2).setPreferredWidth(700);

        // add additional custom replacing the standard table header renderer
        this.preInstructions.getTableHeader().setDefaultRenderer(new DefaultTableHeaderCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            protected int getHeaderHorizontalAlignment(int column) {
                // Only the JSON column header is left-aligned; other headers keep the base
                // renderer's alignment.
                if (column == 2) {
                    return SwingConstants.LEFT;
                }
                return super.getHeaderHorizontalAlignment(column);
            }
        });

        // create likewise scroll pane
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(new JScrollPane(this.preInstructions), BorderLayout.CENTER);
        return panel;

    }

    public JPanel createLuInfoPanel() {

        // create table
        this.luInfos = new BasicTable(new String[] { "LU Identifier", "LU Information" });
        // Auto resize is off here too, so the 800-pixel LU information column keeps its width and
        // scrolls.
        this.luInfos.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        this.luInfos.setEditable(0, false);
        this.luInfos.setEditable(1, false);

        this.luInfos.getColumnModel().getColumn(0).setPreferredWidth(100);
        this.luInfos.getColumnModel().getColumn(1).setPreferredWidth(800);

        // add additional custom replacing the standard table header renderer
        this.luInfos.getTableHeader().setDefaultRenderer(new DefaultTableHeaderCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            protected int getHeaderHorizontalAlignment(int column) {
                // Column 1 holds JSON text, so its header is left-aligned to match.
                if (column == 1) {
                    return SwingConstants.LEFT;
                }
                return super.getHeaderHorizontalAlignment(column);
            }
        });

        // create likewise scroll pane
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(new JScrollPane(this.luInfos), BorderLayout.CENTER);
        return panel;

    }

    public JPanel createCapacityPanel() {
        // create table
        this.capacityAreas = new BasicTable(new String[] { "Capacity Area", "Number of Items", "Maximum" });
        // All three columns are read-only; they only mirror the controller's capacity areas.
        this.capacityAreas.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        this.capacityAreas.setEditable(0, false);
        this.capacityAreas.setEditable(1, false);
        this.capacityAreas.setEditable(2, false);

        this.capacityAreas.getColumnModel().getColumn(0).setPreferredWidth(150);
        this.capacityAreas.getColumnModel().getColumn(1).setPreferredWidth(100);
        this.capacityAreas.getColumnModel().getColumn(2).setPreferredWidth(90);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(5, 5));
        JScrollPane scrollPane = new JScrollPane(this.capacityAreas);
        // The table's scroll pane prefers 350 by 400 and is capped at 400 by 600.
        scrollPane.setMaximumSize(new Dimension(400, 600));
        scrollPane.setPreferredSize(new Dimension(350, 400));
        panel.add(scrollPane, BorderLayout.NORTH);

        JPanel subPanel = new JPanel();
        subPanel.setLayout(new GridLayout(3, 2, 5, 5));
        this.areasCombo = new JComboBox<>();
        JTextField maxCapacity = new JTextField();
        JButton maxButton = DialogUtils.createButton("Change Maximum Capacity", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                try {
                    // Non-numeric input, such as "abc", makes parseInt throw
                    // NumberFormatException; the catch below logs it as a warning and nothing is
                    // queued.
                    int newMax = Integer.parseInt(maxCapacity.getText());
                    // The area is matched by name against the selected combo item; with no match
                    // or no selection, nothing is queued but the animation is still refreshed.
                    SdxpCsArea area = controller.getCapacityAreas().stream().filter(a -> a.getAreaName().equals(areasCombo.getSelectedItem())).findAny().orElse(null);
                    if (area != null) {
                        entity.getCore().addExternalEvent(new Runnable() {

                            @Override
                            public void run() {
                                controller.logInfo("user changes capacity area " + area.getAreaName() + " maximum capacity to " + newMax);
                                // The new maximum is set before the waiting list is triggered, so
                                // the trigger works against the updated capacity.
                                area.setMaxCapacity(newMax);
                                controller.triggerCapacityAreaWaitingList(area);
                            }
                        });
                    }
                    getAnimation().refresh();
                } catch (Exception ex) {
                    controller.logWarn("caught " + ex);
                }
            }
        });

        subPanel.add(DialogUtils.createLabelledComponent("Capacity Area", areasCombo, 150, 150));
        subPanel.add(DialogUtils.createLabelledComponent("Maximum Capacity", maxCapacity, 150, 150));
        subPanel.add(maxButton);

        panel.add(new JSeparator(), BorderLayout.CENTER);
        panel.add(subPanel, BorderLayout.SOUTH);

        return panel;
    }

    // ---------------------------------------------------------------------------------
    // life cycle

    @Override
    public void onPrepare(Entity pEntity) {
        super.onPrepare(pEntity);

        // The cast throws ClassCastException if the dialog is prepared with any other entity type.
        this.controller = (SdxpConveyorController) pEntity;
        setTitle(controller.toString());

        // Both combos are emptied before refilling, so preparing the dialog again does not
        // duplicate entries.
        this.areasCombo.removeAllItems();
        controller.getCapacityAreas().forEach(area -> this.areasCombo.addItem(area.getAreaName()));

        this.plvsCombo.removeAllItems();
        // This first entry is meant to select all variables; PLVINF treats any selection with no
        // matching plant variable as a request for all.
        this.plvsCombo.addItem(" - all variables -");
        // Only variables not managed by MFS are listed, sorted by name after the placeholder
        // entry.
        controller.getPlantVariables().stream().filter(plv -> !plv.isMfsManaged()).map(CsPlantVariable::getName).sorted().forEach(name -> this.plvsCombo.addItem(name));

        setAutoRefresh(1000);
    }

    @Override
    public void onUpdate() {
        onUpdateQueues();
    }

    public void onUpdateQueues() {
        // Each update rebuilds the tables from scratch, so entries the controller has removed
        // disappear on the next refresh.
        preInstructions.clear();
        // One row per pre-instruction: for each LU key, every pre-instruction stored under it gets
        // its own row with the reporting point and the instruction as JSON.
        controller.getPreInstructions().keySet().forEach(key -> controller.getPreInstructions(key)
                .forEach(pre -> preInstructions.addRow(key, pre.getReportingPointMark(), JsonUtils.toJsonString(pre))));

        luInfos.clear();
        // One row per LU key, with that LU's whole information object shown as JSON.
        controller.getLuInformation().keySet().forEach(key -> luInfos.addRow(key, JsonUtils.toJsonString(controller.getLuInformation(key))));

        capacityAreas.clear();
        // A copy is sorted, so the controller's own collection keeps its order; sorting uses the
        // natural ordering of SdxpCsArea.
        List<SdxpCsArea> areas = new ArrayList<>(controller.getCapacityAreas());
        Collections.sort(areas);
        for (SdxpCsArea area : areas) {
            // The item count is the current size of the area's item collection, shown next to its
            // maximum capacity.
            capacityAreas.addRow(area.getAreaName(), area.getItems().size(), area.getMaxCapacity());
        }

    }
}
