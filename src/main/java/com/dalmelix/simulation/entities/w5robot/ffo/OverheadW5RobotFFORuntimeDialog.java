/*
 * Builds a Swing runtime dialog that controls an OverheadW5RobotFFO entity. From it the user can
 * start, pause and reset the robot, generate fulfilment orders, inspect per-order and per-LU data,
 * and send commands to workstations. Most actions follow one pattern: clear the robot's shared
 * sampler parameter list, add name/value W5RobotParameter entries, then call a robot method that
 * reads them, so that order must be kept inside each action. Start/stop, pause, timing, reset and
 * the workstation commands hold the core mutex, and updateRuntimeDialogs then re-runs onPrepare on
 * every open dialog of this class so each one copies the robot state back into its widgets. JSON
 * strings returned by the robot are pretty-printed into text areas or parsed into a table with
 * Jackson.
 */
package com.dalmelix.simulation.entities.w5robot.ffo;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalmelix.simulation.actions.EditAction;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.w5robot.W5RobotParameter;
import com.dalmelix.simulation.entities.w5robot.WorkStationInfo;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

/**
 * Every handler casts the inherited entity field to OverheadW5RobotFFO, so the dialog works only
 * for that entity type; any other entity makes those casts throw ClassCastException.
 */
public class OverheadW5RobotFFORuntimeDialog extends EntityRuntimeDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Tooltip set on the clearing station action panel and on each of its four buttons.
     */
    private static final String supportedVersionToolTip = "Supported in version >= 5.16";

    /**
     * Inputs of the State and FFO tabs. onPrepare fills several of them from the robot, and the
     * button handlers read them back, so they must exist (onCreate has run) before onPrepare is
     * called.
     */
    protected JTextField f_fixedSleep;
    protected JTextField f_numberOfFFOs;
    protected JTextField f_maxLinesPerFFO;
    protected JTextField f_maxAmountPerLine;
    protected JTextField f_itemNumbersTextField;
    protected JTextField f_clientIdTextField;
    protected JTextField f_systemPartnerTextField;
    protected JTextField f_requestedLuIds;
    protected JTextField f_prefix;
    /**
     * Holds NORMAL, EXPRESS or HOUSEKEEPING; the selected text is handed unchanged to setFfoType
     * when orders are generated.
     */
    protected JComboBox<String> f_orderType;
    protected JCheckBox c_exact;
    /**
     * OPEN or FINALIZE; sent as the "state" parameter with every workstation action, not only with
     * Update state.
     */
    protected JComboBox<String> c_state;
    protected JCheckBox c_checkAvailable;

    /**
     * onPrepare sets the texts of these three buttons from the robot's running, pause and timing
     * flags, and enables b_edit only while the robot is stopped.
     */
    protected JButton b_startstop;
    protected JButton b_pause;
    protected JButton b_timing;
    protected JButton b_edit;
    protected JButton b_updateState;
    protected BasicTable statisticsTable;
    protected BasicTable workstationTable;
    /**
     * The show* checkboxes write their flag to the robot as soon as they are clicked; onPrepare
     * reads the flags back so every open dialog shows the same filter.
     */
    protected JCheckBox autoRefresh;
    protected JCheckBox showFinished;
    protected JCheckBox showCancelled;
    protected JCheckBox showUnfinished;
    /**
     * Settings-tab widgets; they change the robot only when Update Settings is pressed.
     */
    protected JCheckBox c_autoGen;
    protected JCheckBox c_showFFO;
    protected JCheckBox c_colorPouches;
    protected JCheckBox c_autoRequestNextOrder;
    protected JTextField f_autoGenLimit;
    protected JCheckBox c_autoRequestNextPouch;
    protected JCheckBox c_autoPushOutAfterClearingStationAction;
    protected JComboBox<String> c_autoClearingStationAction;
    protected JTextField f_requestNextPouchInterval;


    /**
     * Written into the prefix field on every onPrepare, so a prefix typed by the user is replaced
     * whenever the dialogs are refreshed.
     */
    private String ffoPrefix = "FFO-";
    /**
     * Single Jackson mapper reused by the popup actions to pretty-print or parse the JSON strings
     * returned by the robot.
     */
    private ObjectMapper mapper = new ObjectMapper();

    public OverheadW5RobotFFORuntimeDialog(JFrame parent) {
        super(parent);
        // Initial window size in pixels, width 700 and height 800.
        setSize(700, 800);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Tabs are added in this order: State, FFO, FFO-Info, Workstation-Info, Settings. Each
        // create call also assigns the widget fields that onPrepare later fills.
        JPanel stateTab = DialogUtils.createTabPanel("State", tabbedPane);
        // Left-aligned FlowLayout keeps the form panels at their preferred size; the two table
        // tabs use BorderLayout so their tables fill the tab.
        stateTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        stateTab.add(createStatePanel());
        JPanel ffoTab = DialogUtils.createTabPanel("FFO", tabbedPane);
        ffoTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        ffoTab.add(createFFOPanel());

        JPanel statisticsTab = DialogUtils.createTabPanel("FFO-Info", tabbedPane);
        statisticsTab.setLayout(new BorderLayout());
        statisticsTab.add(createFfoInfoPanel());

        JPanel workstationTab = DialogUtils.createTabPanel("Workstation-Info", tabbedPane);
        workstationTab.setLayout(new BorderLayout());
        workstationTab.add(createWorkstationPanel());

        JPanel settingsTab = DialogUtils.createTabPanel("Settings", tabbedPane);
        settingsTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        settingsTab.add(createSettingsPanel());
    }

    @Override
    public void show(Animation pAnimation, Entity pEntity) {
        super.show(pAnimation, pEntity);
        // Loads the workstation table from the robot right away, since otherwise it is filled only
        // by its Refresh button and the workstation actions.
        refreshWorkstationTable();
    }

    protected JPanel createStatePanel() {
        JPanel panel = new JPanel();
        // A negative row count is treated like zero by GridLayout: two columns are fixed and rows
        // are added as needed, so components fill left then right, row by row.
        panel.setLayout(new GridLayout(-1, 2, 5, 5));
        b_startstop = DialogUtils.createButton("XXX", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                OverheadW5RobotFFO robot = (OverheadW5RobotFFO) entity;
                synchronized (robot.getCore().getMutex()) {
                    // Toggles: a running robot is stopped and a stopped one is started. The button
                    // text is updated by the onPrepare that updateRuntimeDialogs schedules.
                    if (robot.isRunning()) {
                        robot.stopRobot();
                    } else {
                        robot.startRobot();
                    }
                }
                updateRuntimeDialogs();
            }
        });
        panel.add(b_startstop);

        b_pause = DialogUtils.createButton("XXX", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                OverheadW5RobotFFO robot = (OverheadW5RobotFFO) entity;
                synchronized (robot.getCore().getMutex()) {
                    // Flips the pause request flag; the label switches between "End pause" and
                    // "Request graceful pause" on the next onPrepare.
                    robot.setPauseRequested(!robot.isPauseRequested());
                }
                updateRuntimeDialogs();
            }
        });
        panel.add(b_pause);

        b_timing = DialogUtils.createButton("XXX", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                OverheadW5RobotFFO robot = (OverheadW5RobotFFO) entity;
                synchronized (robot.getCore().getMutex()) {
                    // Flips the timing flag; the label shows the opposite action, "Enable timing"
                    // while timing is disabled.
                    robot.setTimingDisabled(!robot.isTimingDisabled());
                }
                updateRuntimeDialogs();
            }
        });
        panel.add(b_timing);

        panel.add(DialogUtils.createButton("Reset", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                OverheadW5RobotFFO robot = (OverheadW5RobotFFO) entity;
                synchronized (robot.getCore().getMutex()) {
                    // onReset runs under the core mutex like the other state changes before all
                    // dialogs are refreshed.
                    robot.onReset();
                }
                updateRuntimeDialogs();
            }
        }));

        // Two separators fill both cells of one grid row, dividing the control buttons from the
        // sleep input.
        panel.add(new JSeparator());
        panel.add(new JSeparator());

        f_fixedSleep = new JTextField();
        panel.add(DialogUtils.createLabelledComponent("Sleep [ms] fixed:", f_fixedSleep));

        // Empty filler occupies the left cell so that Apply Changes lands in the right column next
        // to the sleep field's row.
        panel.add(new Box.Filler(new Dimension(), new Dimension(), new Dimension()));
        panel.add(DialogUtils.createButton("Apply Changes", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                OverheadW5RobotFFO robot = (OverheadW5RobotFFO) entity;
                // This handler does not take the core mutex. Integer.valueOf throws
                // NumberFormatException for blank or non-numeric text, which leaves the robot
                // unchanged and skips the dialog refresh.
                robot.setFixedSleep(Integer.valueOf(f_fixedSleep.getText()));
                updateRuntimeDialogs();
            }
        }));

        b_edit = DialogUtils.createButton("Edit Properties...", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                // Opens the entity's property dialog centred on this dialog. show returns null
                // when nothing is to be applied, in which case only the refresh below runs.
                EntityDialog dialog = entity.getDialog(getAnimation());
                dialog.setLocationRelativeTo(OverheadW5RobotFFORuntimeDialog.this);
                EditAction action = dialog.show(entity, entity.getCore(), true);
                if (action != null) {
                    // redo applies the edit to the entity; onPrepare then reloads this dialog's
                    // fields from the changed robot before all dialogs and the animation are
                    // refreshed.
                    action.redo();
                    onPrepare(entity);
                }
                updateRuntimeDialogs();
                getAnimation().refresh();
            }
        });

        panel.add(b_edit);
        return panel;
    }

    protected JPanel createFFOPanel() {
        JPanel panel = new JPanel();
        // Same two-column grid as the State tab: components pair up left and right in the order
        // they are added.
        panel.setLayout(new GridLayout(-1, 2, 5, 5));

        f_prefix = new JTextField();
        panel.add(DialogUtils.createLabelledComponent("FFO prefix:", f_prefix));

        f_numberOfFFOs = new JTextField();
        panel.add(DialogUtils.createLabelledComponent("# of FFOs:", f_numberOfFFOs));

        c_checkAvailable = new JCheckBox();
        // Availability checking is on by default; its value is sent as the "check" parameter,
        // "true" or "false".
        c_checkAvailable.setSelected(true);
        JPanel c_label_checkaval = DialogUtils.createLabelledComponent("Check availability:", c_checkAvailable);
        c_label_checkaval.setToolTipText("Disable if FFOs should be created even if the items and amount is not available.");
        panel.add(c_label_checkaval);

        f_maxLinesPerFFO = new JTextField();
        panel.add(DialogUtils.createLabelledComponent("Max. lines per FFO", f_maxLinesPerFFO));

        String[] data = { "NORMAL", "EXPRESS", "HOUSEKEEPING" };
        f_orderType = new JComboBox<>(data);
        panel.add(DialogUtils.createLabelledComponent("Order Typ:", f_orderType));

        f_maxAmountPerLine = new JTextField();
        panel.add(DialogUtils.createLabelledComponent("Max. amount per line", f_maxAmountPerLine));

        c_exact = new JCheckBox();
        JPanel c_exact_labelled = DialogUtils.createLabelledComponent("Exact:", c_exact);
        c_exact_labelled.setToolTipText("If true, the defined num lines and amount are fixed.");
        panel.add(c_exact_labelled);

        f_itemNumbersTextField = new JTextField();
        f_itemNumbersTextField.setToolTipText("Define item numbers to be used in FFO (e.g.: item1,item2)");
        panel.add(DialogUtils.createLabelledComponent("Item numbers:", f_itemNumbersTextField));

        // This label is the ninth component, so it sits in the left column, with the client-id
        // field to its right. The LU-ID field added next lands directly below the label, again in
        // the left column.
        panel.add(new JLabel("Requested LU-IDs:"));
        f_clientIdTextField = new JTextField();
        f_clientIdTextField.setToolTipText("Define client id to be used in FFO");
        panel.add(DialogUtils.createLabelledComponent("Client id:", f_clientIdTextField));

        f_requestedLuIds = new JTextField();
        f_requestedLuIds.setToolTipText("Define LU-IDs to request in FFOs (e.g.: lu1,lu2)");
        panel.add(f_requestedLuIds);

        f_systemPartnerTextField = new JTextField();
        f_systemPartnerTextField.setToolTipText("Define system partner to be used in FFO");
        panel.add(DialogUtils.createLabelledComponent("System partner:", f_systemPartnerTextField));

        panel.add(DialogUtils.createButton("Create FFO(s)", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                OverheadW5RobotFFO robot = (OverheadW5RobotFFO) entity;
                // The parameter list is shared with every other robot request, so it is emptied
                // before the generation parameters are added; otherwise entries left by an earlier
                // action would be sent too.
                robot.getSamplerParameters().clear();
                OverheadW5RobotFFORuntimeDialog.this.updateSamplerParameterForFfoGeneration(robot);
                // The callback receives each error message from generation and writes it to the
                // entity's error log; its return value is not used here, hence null.
                robot.generateFFO(s -> {
                    entity.logError(s);
                    return null;
                });
            }
        }));

        return panel;
    }

    protected JPanel createFfoInfoPanel() {
        // Column headers come from the enum in declaration order, so each constant's ordinal is
        // also its column index in every setValueAt and getValueAt below.
        String[] columns = Arrays.stream(StatisticsTableColumns.values()).map(StatisticsTableColumns::getName).toArray(String[]::new);
        statisticsTable = new BasicTable(columns);
        TableColumnModel cm = statisticsTable.getColumnModel();
        // Preferred widths per column; the table still stretches them to fill the scroll pane.
        cm.getColumn(StatisticsTableColumns.NUMBER.ordinal()).setPreferredWidth(80);
        cm.getColumn(StatisticsTableColumns.CLIENT.ordinal()).setPreferredWidth(50);
        cm.getColumn(StatisticsTableColumns.SYSTEM_PARTNER.ordinal()).setPreferredWidth(70);
        cm.getColumn(StatisticsTableColumns.TYPE.ordinal()).setPreferredWidth(40);
        cm.getColumn(StatisticsTableColumns.STAGE.ordinal()).setPreferredWidth(60);
        cm.getColumn(StatisticsTableColumns.AREA.ordinal()).setPreferredWidth(40);
        cm.getColumn(StatisticsTableColumns.WORKSTATION.ordinal()).setPreferredWidth(30);
        cm.getColumn(StatisticsTableColumns.REQUESTED.ordinal()).setPreferredWidth(30);
        cm.getColumn(StatisticsTableColumns.ASSIGNED.ordinal()).setPreferredWidth(30);
        cm.getColumn(StatisticsTableColumns.ARRIVED.ordinal()).setPreferredWidth(30);
        cm.getColumn(StatisticsTableColumns.LUS.ordinal()).setPreferredWidth(100);
        cm.getColumn(StatisticsTableColumns.LUS_ARRIVED.ordinal()).setPreferredWidth(100);
        statisticsTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // On a right-click the cell under the pointer is selected first, so the popup
                // actions, which read the selected row, act on the row that was clicked.
                if (e.getButton() == MouseEvent.BUTTON3) {
                    Point point = e.getPoint();
                    int currentRow = OverheadW5RobotFFORuntimeDialog.this.statisticsTable.rowAtPoint(point);
                    int currentColumn = OverheadW5RobotFFORuntimeDialog.this.statisticsTable.columnAtPoint(point);

                    if (currentRow >= 0 && currentColumn >= 0) {
                        // With both flags false, changeSelection replaces any existing selection
                        // with this single cell.
                        OverheadW5RobotFFORuntimeDialog.this.statisticsTable.changeSelection(currentRow, currentColumn, false, false);
                    } else {
                        // A right-click outside any row or column returns -1 and clears the
                        // selection, so the popup actions then report "No FFO selected!".
                        OverheadW5RobotFFORuntimeDialog.this.statisticsTable.getSelectionModel().clearSelection();
                    }
                }
            }
        });
        // Cell selection with multiple intervals is allowed, but the popup actions use only
        // getSelectedRow, the first selected row.
        statisticsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        statisticsTable.setCellSelectionEnabled(true);

        JPopupMenu popupMenu = new JPopupMenu();

        JMenuItem findEntity = new JMenuItem("Find LU");
        findEntity.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each popup action starts with the same guard: no selected row means a message
                // and no robot call.
                if (statisticsTable.getSelectedRowCount() < 1) {
                    JOptionPane.showMessageDialog(getParent(), "No FFO selected!");
                } else {
                    String lus = (String) statisticsTable.getValueAt(statisticsTable.getSelectedRow(), StatisticsTableColumns.LUS.ordinal());
                    // "-" in the LU-IDs column marks an order with no LUs assigned.
                    if (lus.equals("-")) {
                        JOptionPane.showMessageDialog(getParent(), "No LUs assigned yet!");
                    } else {
                        // Splits on commas and trims spaces around them: "lu1 , lu2,lu3" gives
                        // ["lu1","lu2","lu3"].
                        String[] luIds = lus.split("\\s*,\\s*");
                        if (luIds.length < 1) {
                            JOptionPane.showMessageDialog(getParent(), "No LUs assigned yet!");
                        }
                        String selected = luIds[0];
                        // With more than one LU the user picks one from a combo box shown in a
                        // message dialog; the selection is read after the dialog closes, so
                        // closing it without changing keeps the first LU.
                        if (luIds.length > 1) {
                            JComboBox<String> jcb = new JComboBox<>(lus.split("\\s*,\\s*"));
                            JOptionPane.showMessageDialog(null, jcb, "Select LU", JOptionPane.QUESTION_MESSAGE);
                            selected = (String) jcb.getSelectedItem();
                        }

                        OverheadW5RobotFFO robot = (OverheadW5RobotFFO) entity;
                        // Looks the LU up by id among the core's entities; when none matches,
                        // nothing is focused and no message is shown.
                        Entity selEntity = robot.getCore().getEntity(selected);
                        if (selEntity != null) {
                            OverheadW5RobotFFORuntimeDialog.this.getAnimation().focusEntity(selEntity);
                        }
                    }
                }
            }
        });
        popupMenu.add(findEntity);

        JMenuItem detailItem = new JMenuItem("Show Details");
        detailItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (statisticsTable.getSelectedRowCount() < 1) {
                    JOptionPane.showMessageDialog(getParent(), "No FFO selected!");
                } else {
                    OverheadW5RobotFFO robot = (OverheadW5RobotFFO) entity;
                    String stage = (String) statisticsTable.getValueAt(statisticsTable.getSelectedRow(), StatisticsTableColumns.STAGE.ordinal());
                    // Stage text is compared trimmed and case-insensitively, so " DONE " also
                    // counts as finished and no request is made.
                    if (stage != null && stage.trim().equalsIgnoreCase("done")) {
                        JOptionPane.showMessageDialog(getParent(), "No details available for finished fulfilment orders.");
                        return;
                    }

                    // Column 0 is the NUMBER column, the fulfilment order number sent as the "ffo"
                    // parameter.
                    String ffo = (String) statisticsTable.getValueAt(statisticsTable.getSelectedRow(), 0);
                    robot.getSamplerParameters().clear();
                    if (ffo != null && !ffo.isEmpty()) {
                        robot.getSamplerParameters().add(new W5RobotParameter("ffo", ffo));
                        // requestFFOInfo reads the "ffo" parameter added just above and returns a
                        // JSON string. Invalid JSON makes readTree throw, which is rethrown
                        // unchecked and no dialog appears.
                        String info = robot.requestFFOInfo();
                        try {
                            info = mapper.readTree(info).toPrettyString();
                        } catch (JsonProcessingException ex) {
                            throw new RuntimeException(ex);
                        }
                        // Read-only text area sized 30 rows by 65 columns inside a scroll pane, so
                        // long JSON can be scrolled.
                        JTextArea textArea = new JTextArea(30, 65);
                        textArea.setText(info);
                        textArea.setEditable(false);
                        JOptionPane.showMessageDialog(getParent(), new JScrollPane(textArea), "FFO '" + ffo + "' Info", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        });
        popupMenu.add(detailItem);

        JMenuItem luHistItem = new JMenuItem("Show LU history");
        luHistItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (statisticsTable.getSelectedRowCount() < 1) {
                    JOptionPane.showMessageDialog(getParent(), "No FFO selected!");
                } else {
                    // Same LU selection as Find LU: "-" means none, one LU is used directly,
                    // several are offered in a combo box.
                    String lus = (String) statisticsTable.getValueAt(statisticsTable.getSelectedRow(), StatisticsTableColumns.LUS.ordinal());
                    if (lus.equals("-")) {
                        JOptionPane.showMessageDialog(getParent(), "No LUs assigned yet!");
                    } else {
                        String[] luIds = lus.split("\\s*,\\s*");
                        if (luIds.length < 1) {
                            JOptionPane.showMessageDialog(getParent(), "No LUs assigned yet!");
                        }
                        String selected = luIds[0];
                        if (luIds.length > 1) {
                            JComboBox<String> jcb = new JComboBox<>(lus.split("\\s*,\\s*"));
                            JOptionPane.showMessageDialog(null, jcb, "Select LU", JOptionPane.QUESTION_MESSAGE);
                            selected = (String) jcb.getSelectedItem();
                        }

                        OverheadW5RobotFFO robot = (OverheadW5RobotFFO) entity;
                        robot.getSamplerParameters().clear();
                        // getLuHistory reads this "lu" parameter; the list was cleared first so
                        // only this LU is queried.
                        robot.getSamplerParameters().add(new W5RobotParameter("lu", selected));

                        String luHistory = robot.getLuHistory();

                        // Four columns filled from the JSON entries: source, command, command
                        // name, and a formatted timestamp.
                        BasicTable historyTable = new BasicTable(new String[] {"source", "command", "command name", "timestamp"});
                        TableColumnModel columnModel = historyTable.getColumnModel();
                        columnModel.getColumn(0).setPreferredWidth(104);
                        columnModel.getColumn(1).setPreferredWidth(55);
                        columnModel.getColumn(2).setPreferredWidth(225);
                        columnModel.getColumn(3).setPreferredWidth(170);
                        historyTable.setMinimumSize(new Dimension(500, 500));

                        try {
                            // The response is pretty-printed and then parsed again into a tree;
                            // each element of the top-level array becomes one table row, in array
                            // order.
                            luHistory = mapper.readTree(luHistory).toPrettyString();

                            JsonNode tree = mapper.readTree(luHistory);
                            for (int i = 0; i < tree.size(); i++) {
                                JsonNode node = tree.get(i);
                                // An entry without "source" falls back to "location"; when neither
                                // exists the cell shows "?".
                                JsonNode sourceNode = node.get("source") != null ? node.get("source") : node.get("location");
                                // toString on a JSON text node keeps its double quotes, so they
                                // are stripped; a missing field becomes "?".
                                String source = sourceNode == null ? "?" : sourceNode.toString().replace("\"", "");
                                JsonNode commandNode = node.get("command");
                                String command = commandNode == null ? "?" : commandNode.toString().replace("\"", "");
                                JsonNode commandNameNode = node.get("enumName");
                                String commandName = commandNameNode == null ? "?" : commandNameNode.toString().replace("\"", "");
                                JsonNode timestampNode = node.get("timestamp");
                                // The timestamp must be a plain JSON number of epoch milliseconds;
                                // a missing field becomes 0, the epoch itself.
                                long timestamp = timestampNode == null ? 0 : Long.parseLong(timestampNode.toString());
                                // Converts the milliseconds to date and time in the JVM's default
                                // zone, formatted as ISO local date-time with no offset.
                                OffsetDateTime dateTime = OffsetDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault());
                                historyTable.addRow(source, command, commandName, DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(dateTime));
                            }
                        } catch (JsonProcessingException ex) {
                            throw new RuntimeException(ex);
                        }

                        JOptionPane.showMessageDialog(getParent(), new JScrollPane(historyTable), "LU '" + selected + "' History", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        });
        popupMenu.add(luHistItem);

        JMenuItem luStatItem = new JMenuItem("Show LU Info");
        luStatItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (statisticsTable.getSelectedRowCount() < 1) {
                    JOptionPane.showMessageDialog(getParent(), "No FFO selected!");
                } else {
                    String lus = (String) statisticsTable.getValueAt(statisticsTable.getSelectedRow(), StatisticsTableColumns.LUS.ordinal());
                    if (lus.equals("-")) {
                        JOptionPane.showMessageDialog(getParent(), "No LUs assigned yet!");
                    } else {
                        String[] luIds = lus.split("\\s*,\\s*");
                        if (luIds.length < 1) {
                            JOptionPane.showMessageDialog(getParent(), "No LUs assigned yet!");
                        }
                        String selected = luIds[0];
                        if (luIds.length > 1) {
                            JComboBox<String> jcb = new JComboBox<>(lus.split("\\s*,\\s*"));
                            JOptionPane.showMessageDialog(null, jcb, "Select LU", JOptionPane.QUESTION_MESSAGE);
                            selected = (String) jcb.getSelectedItem();
                        }

                        OverheadW5RobotFFO robot = (OverheadW5RobotFFO) entity;
                        robot.getSamplerParameters().clear();
                        robot.getSamplerParameters().add(new W5RobotParameter("lu", selected));

                        // getLuInfo reads the "lu" parameter set above; its JSON is pretty-printed
                        // and shown read-only like the FFO details.
                        String luInfo = robot.getLuInfo();
                        try {
                            luInfo = mapper.readTree(luInfo).toPrettyString();
                        } catch (JsonProcessingException ex) {
                            throw new RuntimeException(ex);
                        }
                        JTextArea textArea = new JTextArea(30, 65);
                        textArea.setText(luInfo);
                        textArea.setEditable(false);
                        JOptionPane.showMessageDialog(getParent(), new JScrollPane(textArea), "LU '" + selected + "' Info", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        });
        popupMenu.add(luStatItem);

        // Setting the menu as the component popup lets Swing open it on the platform's popup
        // trigger, after the mouse listener above has moved the selection.
        statisticsTable.setComponentPopupMenu(popupMenu);

        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(new JScrollPane(statisticsTable));

        // The three filter checkboxes pass their new state straight to the robot; the table
        // changes only on the next refresh.
        showCancelled = new JCheckBox("show cancelled");
        showCancelled.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (showCancelled.isSelected()) {
                    ((OverheadW5RobotFFO) entity).setShowCancelled(true);
                } else {
                    ((OverheadW5RobotFFO) entity).setShowCancelled(false);
                }
            }
        });

        showFinished = new JCheckBox("show finished");
        showFinished.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (showFinished.isSelected()) {
                    ((OverheadW5RobotFFO) entity).setShowFinished(true);
                } else {
                    ((OverheadW5RobotFFO) entity).setShowFinished(false);
                }
            }
        });

        showUnfinished = new JCheckBox("show active FFOs");
        showUnfinished.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (showUnfinished.isSelected()) {
                    ((OverheadW5RobotFFO) entity).setShowUnfinished(true);
                } else {
                    ((OverheadW5RobotFFO) entity).setShowUnfinished(false);
                }
            }
        });

        autoRefresh = new JCheckBox("Auto-Refresh");
        autoRefresh.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Checked passes 10000 to the inherited auto-refresh setting and unchecked passes
                // 0.
                if (autoRefresh.isSelected()) {
                    setAutoRefresh(10000);
                } else {
                    setAutoRefresh(0);
                }
            }
        });

        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(showFinished);
        buttons.add(showCancelled);
        buttons.add(showUnfinished);
        buttons.add(autoRefresh);
        buttons.add(DialogUtils.createButton("Refresh", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ((OverheadW5RobotFFO) entity).getFFOInfo();
                refreshStatisticsTable();
            }
        }));
        buttons.add(DialogUtils.createButton("Reset", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Resetting asks for confirmation first; only YES calls resetInfoData and reloads
                // the table, while NO or closing the dialog does nothing.
                int r = JOptionPane.showConfirmDialog(getParent(),
                        "Would you really like to reset the FFO data in the background process?",
                        "Reset FFO Data",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                if (r == JOptionPane.YES_OPTION) {
                    ((OverheadW5RobotFFO) entity).resetInfoData();
                    refreshStatisticsTable();
                }
            }
        }));

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(tablePanel, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.PAGE_END);
        return panel;
    }

    protected JPanel createSettingsPanel() {
        JPanel panel = new JPanel();
        // Vertical BoxLayout stacks the titled sections from top to bottom.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        JPanel ffoPanel = new JPanel();
        ffoPanel.setLayout(new GridLayout(-1, 2, 5, 5));
        ffoPanel.setBorder(BorderFactory.createTitledBorder("FFO Settings"));
        // Each label is followed by its control, giving a two-column label/value grid.
        ffoPanel.add(new JLabel("Automatically create FFOs"));
        c_autoGen = new JCheckBox();
        ffoPanel.add(c_autoGen);

        ffoPanel.add(new JLabel("Color pouches of FFOs"));
        c_colorPouches = new JCheckBox();
        ffoPanel.add(c_colorPouches);

        ffoPanel.add(new JLabel("FFO limit"));
        f_autoGenLimit = new JTextField();
        ffoPanel.add(f_autoGenLimit);

        ffoPanel.add(new JLabel("Display FFO number on pouch"));
        c_showFFO = new JCheckBox();
        ffoPanel.add(c_showFFO);

        panel.add(ffoPanel);

        JPanel pusPanel = new JPanel();
        pusPanel.setBorder(BorderFactory.createTitledBorder("PUS Settings"));
        pusPanel.setLayout(new GridLayout(-1, 2, 5, 5));
        pusPanel.add(new JLabel("Request Next Order automatically"));
        c_autoRequestNextOrder = new JCheckBox();
        pusPanel.add(c_autoRequestNextOrder);

        JPanel clearingStationPanel = new JPanel();
        clearingStationPanel.setBorder(BorderFactory.createTitledBorder("Clearing Station Settings"));
        clearingStationPanel.setLayout(new GridLayout(-1, 2, 5, 5));
        clearingStationPanel.add(new JLabel("Request Next Pouch automatically"));
        c_autoRequestNextPouch = new JCheckBox();
        clearingStationPanel.add(c_autoRequestNextPouch);

        clearingStationPanel.add(new JLabel("Automatic action when LU arrives"));
        // The empty first entry is the "no action" choice; the selected text is passed unchanged
        // to setAutoClearingStationAction.
        String[] data = { "", "resolveError", "emptyPouch", "removePouch" };
        c_autoClearingStationAction = new JComboBox<>(data);
        clearingStationPanel.add(c_autoClearingStationAction);

        clearingStationPanel.add(new JLabel("Automatic push out after action"));
        c_autoPushOutAfterClearingStationAction = new JCheckBox();
        clearingStationPanel.add(c_autoPushOutAfterClearingStationAction);

        clearingStationPanel.add(new JLabel("Request next pouch interval (ms)"));
        f_requestNextPouchInterval = new JTextField();
        clearingStationPanel.add(f_requestNextPouchInterval);

        JPanel updatePanel = new JPanel();
        updatePanel.setLayout(new BorderLayout());
        updatePanel.add(DialogUtils.createButton("Update Settings", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                OverheadW5RobotFFO robot = (OverheadW5RobotFFO) entity;
                // Checkbox and combo settings are applied first and always take effect, even when
                // the numbers below fail to parse.
                robot.setAutoRequestNextOrder(c_autoRequestNextOrder.isSelected());
                robot.setColorFfoPouches(c_colorPouches.isSelected());
                robot.setShowFfo(c_showFFO.isSelected());
                robot.setAutoGen(c_autoGen.isSelected());
                robot.setAutoRequestNextPouch(c_autoRequestNextPouch.isSelected());
                robot.setAutoPushOutLoadingUnitInClearingStation(c_autoPushOutAfterClearingStationAction.isSelected());
                robot.setAutoClearingStationAction(String.valueOf(c_autoClearingStationAction.getSelectedItem()));
                // Both numbers are parsed in one try: a bad FFO limit also skips the pouch
                // interval, while a bad interval leaves the limit already set. Either failure only
                // logs "Input is not a number!".
                try {
                    robot.setAutoGenLimit(Integer.parseInt(f_autoGenLimit.getText()));
                    robot.setRequestNextPouchIntervalInMs(Integer.parseInt(f_requestNextPouchInterval.getText()));
                } catch (NumberFormatException nfe) {
                    entity.logError("Input is not a number!");
                }

                try {
                    // After the settings are stored, the robot's sampler test class is invoked
                    // with 0 as the second argument; any exception from it is rethrown unchecked.
                    OverheadW5RobotFFOTestInvocation.invoke(robot, 0, robot.samplerTestClassname);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        }));

        // Swing removes a component from its current parent before adding it, so ffoPanel, already
        // added above, still appears once and first.
        panel.add(ffoPanel);
        panel.add(pusPanel);
        panel.add(clearingStationPanel);
        panel.add(updatePanel);
        return panel;
    }

    protected JPanel createWorkstationPanel() {
        // The "workstation" header is also used by getSelectedWorkstations to find the column
        // holding station names.
        workstationTable = new BasicTable(new String[] { "workstation", "state", "unloaded", "first", "last", "avg [s/pouch]" });
        workstationTable.getColumnModel().getColumn(0).setPreferredWidth(70);
        workstationTable.getColumnModel().getColumn(1).setPreferredWidth(30);
        workstationTable.getColumnModel().getColumn(2).setPreferredWidth(20);
        workstationTable.getColumnModel().getColumn(3).setPreferredWidth(50);
        workstationTable.getColumnModel().getColumn(4).setPreferredWidth(50);
        workstationTable.getColumnModel().getColumn(5).setPreferredWidth(50);
        // Multiple selection lets one workstation action be sent to several stations in turn.
        workstationTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(new JScrollPane(workstationTable));

        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(DialogUtils.createButton("Refresh", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refreshWorkstationTable();
                updateRuntimeDialogs();
            }
        }));
        buttons.add(DialogUtils.createButton("Reset Statistics", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int r = JOptionPane.showConfirmDialog(getParent(),
                        "Would you really like to reset the unloading statistics?",
                        "Reset Unloading Statistics",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                if (r == JOptionPane.YES_OPTION) {
                    OverheadW5RobotFFO robot = (OverheadW5RobotFFO) entity;
                    robot.getSamplerParameters().clear();
                    // The reset sends only the "kind" = "UNLOADING" parameter, then reloads the
                    // table from the robot.
                    robot.getSamplerParameters().add(new W5RobotParameter("kind", "UNLOADING"));
                    robot.resetStatisticsData();
                    refreshWorkstationTable();
                }
            }
        }));

        JPanel generalWorkstationPanel = new JPanel();
        generalWorkstationPanel.setLayout(new GridBagLayout());
        // The same constraints object is reused for every cell; GridBagLayout copies the
        // constraints when each component is added, so later changes do not affect cells already
        // placed.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 0, 0, 0);
        gbc.gridx = 0;
        gbc.gridy = 0;
        generalWorkstationPanel.add(new JLabel("State:"), gbc);
        String[] states = { "OPEN", "FINALIZE" };
        c_state = new JComboBox<>(states);
        gbc.gridx = 1;
        gbc.gridy = 0;
        generalWorkstationPanel.add(c_state, gbc);

        b_updateState = DialogUtils.createButton("Update state", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                OverheadW5RobotFFO robot = (OverheadW5RobotFFO) entity;
                synchronized (robot.getCore().getMutex()) {
                    // updateState returns the workstation info, which invokeWorkstationAction
                    // writes into the table after each station is updated.
                    invokeWorkstationAction(robot, robot::updateState);
                    updateRuntimeDialogs();
                }
            }
        });

        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.insets = new Insets(5, 5, 0, 0);
        generalWorkstationPanel.add(b_updateState, gbc);

        JPanel pusPanel = new JPanel();
        pusPanel.setBorder(BorderFactory.createTitledBorder("PUS Actions"));
        pusPanel.setLayout(new GridLayout(-1, 1, 5, 5));
        pusPanel.add(DialogUtils.createButton("Request next order", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                OverheadW5RobotFFO robot = (OverheadW5RobotFFO) entity;
                synchronized (robot.getCore().getMutex()) {
                    // The clearing and PUS actions return null, so invokeWorkstationAction leaves
                    // the table unchanged for them.
                    invokeWorkstationAction(robot, () -> {
                        robot.requestNextOrder();
                        return null;
                    });
                }
            }
        }));

        JPanel clearingStationPanel = new JPanel();
        clearingStationPanel.setBorder(BorderFactory.createTitledBorder("Clearing Station Actions"));
        clearingStationPanel.setToolTipText(supportedVersionToolTip);
        clearingStationPanel.setLayout(new GridLayout(-1, 2, 5, 5));

        JButton b_requestNextPouch = DialogUtils.createButton("Request Next Pouch", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                OverheadW5RobotFFO robot = (OverheadW5RobotFFO) entity;
                synchronized (robot.getCore().getMutex()) {
                    invokeWorkstationAction(robot, () -> {
                        robot.requestNextPouch();
                        return null;
                    });
                }
            }
        });
        b_requestNextPouch.setToolTipText(supportedVersionToolTip);
        clearingStationPanel.add(b_requestNextPouch);

        JButton b_resolveError = DialogUtils.createButton("Resolve Error", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                OverheadW5RobotFFO robot = (OverheadW5RobotFFO) entity;
                synchronized (robot.getCore().getMutex()) {
                    invokeWorkstationAction(robot, () -> {
                        robot.resolveError();
                        return null;
                    });
                }
            }
        });
        b_resolveError.setToolTipText(supportedVersionToolTip);
        clearingStationPanel.add(b_resolveError);

        JButton b_emptyPouch = DialogUtils.createButton("Empty Pouch", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                OverheadW5RobotFFO robot = (OverheadW5RobotFFO) entity;
                synchronized (robot.getCore().getMutex()) {
                    invokeWorkstationAction(robot, () -> {
                        robot.emptyPouch();
                        return null;
                    });
                }
            }
        });
        b_emptyPouch.setToolTipText(supportedVersionToolTip);
        clearingStationPanel.add(b_emptyPouch);

        JButton b_removePouch = DialogUtils.createButton("Remove Pouch", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                OverheadW5RobotFFO robot = (OverheadW5RobotFFO) entity;
                synchronized (robot.getCore().getMutex()) {
                    invokeWorkstationAction(robot, () -> {
                        robot.removePouch();
                        return null;
                    });
                }
            }
        });
        b_removePouch.setToolTipText(supportedVersionToolTip);
        clearingStationPanel.add(b_removePouch);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // Row 1 holds the PUS panel in column 0 and the clearing station panel from column 1; the
        // larger top inset separates them from the state row.
        gbc.insets = new Insets(20, 0, 0, 0);
        gbc.weighty = 3;
        gbc.gridx = 0;
        gbc.gridy = 1;
        generalWorkstationPanel.add(pusPanel, gbc);
        gbc.insets = new Insets(20, 0, 0, 0);
        // The clearing station panel spans two grid columns, under both the state combo and the
        // Update state button.
        gbc.gridwidth = 2;
        gbc.gridx = 1;
        gbc.gridy = 1;
        generalWorkstationPanel.add(clearingStationPanel, gbc);
        panel.add(generalWorkstationPanel, BorderLayout.PAGE_START);
        panel.add(tablePanel, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.PAGE_END);
        return panel;
    }

    /**
     * Used by every workstation button, always called while the core mutex is held. For each
     * selected station the parameter list is rebuilt from scratch and the action runs once, so two
     * stations mean two robot calls.
     */
    private void invokeWorkstationAction(OverheadW5RobotFFO robot, Supplier<Collection<WorkStationInfo>> workstationAction) {
        List<String> workstations = getSelectedWorkstations();
        if (workstations.size() == 0) {
            // No selection gives an information message and no robot call.
            JOptionPane.showMessageDialog(null, "Must select at least one station", "Workstation", JOptionPane.INFORMATION_MESSAGE);
        } else {
            workstations.forEach(workstation -> {
                robot.getSamplerParameters().clear();
                robot.getSamplerParameters().add(new W5RobotParameter("workstation", workstation));
                // The state from the combo is added for every action, including those that may not
                // use it.
                robot.getSamplerParameters().add(new W5RobotParameter("state", (String) c_state.getSelectedItem()));
                robot.getSamplerParameters().add(new W5RobotParameter("kind", "UNLOADING"));
                // Each call's result is written into the table right away, so with several
                // stations the table ends up showing the last non-empty result.
                this.internal_refreshWorkstationTable(workstationAction.get());
            });
        }
    }

    private List<String> getSelectedWorkstations() {
        List<String> workstations = new ArrayList<>();
        // Empty when nothing is selected; the caller treats that as "select a station".
        int[] selectedRows = workstationTable.getSelectedRows();
        if (selectedRows.length == 0) {
            return workstations;
        }
        for (int rowIndex : selectedRows) {
            // Finds the column whose identifier is "workstation" and reads the station name from
            // each selected row.
            int workstationColumnIndex = workstationTable.getColumnModel().getColumnIndex("workstation");
            workstations.add((String) workstationTable.getModel().getValueAt(rowIndex, workstationColumnIndex));
        }

        return workstations;
    }

    protected void refreshWorkstationTable() {
        // Queries the robot for unloading statistics ("kind" = "UNLOADING") and writes the result
        // into the table.
        OverheadW5RobotFFO robot = (OverheadW5RobotFFO) entity;
        robot.getSamplerParameters().clear();
        robot.getSamplerParameters().add(new W5RobotParameter("kind", "UNLOADING"));
        Collection<WorkStationInfo> results = robot.getWorkstationInfo();
        this.internal_refreshWorkstationTable(results);
    }

    private void internal_refreshWorkstationTable(Collection<WorkStationInfo> results) {
        // A null or empty result returns early and leaves the current rows as they are, rather
        // than emptying the table.
        if (results == null || results.isEmpty()) {
            return;
        }
        // Row count is set to the result size first, so rows beyond it are dropped and the loop
        // fills rows 0..size-1 in iteration order.
        workstationTable.setRowCount(results.size());
        int row = 0;
        for (WorkStationInfo line : results) {
            workstationTable.setValueAt(line.workstation, row, 0);
            workstationTable.setValueAt(line.state, row, 1);
            workstationTable.setValueAt(line.count, row, 2);
            workstationTable.setValueAt(line.first, row, 3);
            workstationTable.setValueAt(line.last, row, 4);
            workstationTable.setValueAt(line.perf, row, 5);
            row++;
        }
    }

    @Override
    public void onPrepare(Entity pEntity) {
        // Copies robot state into every widget; updateRuntimeDialogs and the Edit handler call it
        // so the dialog follows the robot.
        super.onPrepare(pEntity);
        OverheadW5RobotFFO robot = (OverheadW5RobotFFO) entity;
        f_fixedSleep.setText(Integer.toString(robot.getFixedSleep()));
        // The prefix field is set from the dialog's own default, not from the robot.
        f_prefix.setText(ffoPrefix);
        f_numberOfFFOs.setText(Integer.toString(robot.getNumberOfFfos()));
        f_maxLinesPerFFO.setText(Integer.toString(robot.getMaxLinesPerFFO()));
        f_maxAmountPerLine.setText(Integer.toString(robot.getMaxAmountPerLine()));
        f_autoGenLimit.setText(Integer.toString(robot.getAutoGenLimit()));
        c_autoGen.setSelected(robot.isAutoGen());

        // Button texts show the action a click will perform, for example "Stop Robot" while the
        // robot runs.
        b_startstop.setText(robot.isRunning() ? "Stop Robot" : "Start robot");
        b_pause.setText(robot.isPauseRequested() ? "End pause" : "Request graceful pause");
        b_timing.setText(robot.isTimingDisabled() ? "Enable timing" : "Disable timing");
        // Editing properties is allowed only while the robot is stopped.
        b_edit.setEnabled(!robot.isRunning());
        showFinished.setSelected(robot.isShowFinished());
        showUnfinished.setSelected(robot.isShowUnfinished());
        showCancelled.setSelected(robot.isShowCancelled());

        c_colorPouches.setSelected(robot.isColorPouches());
        c_showFFO.setSelected(robot.isSetFfoTag());
        c_autoRequestNextOrder.setSelected(robot.isAutoRequestNextOrder());
        c_autoGen.setSelected(robot.isAutoGen());
        f_requestNextPouchInterval.setText(Integer.toString(robot.getRequestNextPouchInterval()));
        c_autoPushOutAfterClearingStationAction.setSelected(robot.isAutoPushOutLoadingUnitInClearingStation());
        c_autoRequestNextPouch.setSelected(robot.isAutoRequestNextPouch());
        // For this non-editable combo, a value not among its four entries is rejected by
        // setSelectedItem and the previous selection stays.
        c_autoClearingStationAction.setSelectedItem(robot.getAutoClearingStationAction());

        // Reloading the statistics last means every refresh also redraws the FFO table.
        refreshStatisticsTable();
    }

    @Override
    public void onUpdate() {
        // Each update only redraws the FFO table from the robot's current statistics; the other
        // widgets change only through onPrepare.
        refreshStatisticsTable();
    }

    protected void refreshStatisticsTable() {
        // Reads the values of the robot's statistics map; one table row per value, in the map's
        // iteration order.
        Collection<OverheadW5RobotFFOLine> results = ((OverheadW5RobotFFO) entity).getStatistics().values();

        // Resizing to the result count drops rows of orders no longer present, then every
        // remaining row is rewritten.
        statisticsTable.setRowCount(results.size());

        int row = 0;
        for (OverheadW5RobotFFOLine line : results) {
            // Columns are addressed by enum ordinal so they stay aligned with the headers built
            // from the same enum.
            statisticsTable.setValueAt(line.fulfillmentOrderNumber, row, StatisticsTableColumns.NUMBER.ordinal());
            // Client and system partner are written only when both are present. Otherwise those
            // two cells are cleared in this pass.
            if (line.clientId != null && line.systemPartner != null) {
                statisticsTable.setValueAt(line.clientId, row, StatisticsTableColumns.CLIENT.ordinal());
                statisticsTable.setValueAt(line.systemPartner, row, StatisticsTableColumns.SYSTEM_PARTNER.ordinal());
            } else {
                statisticsTable.setValueAt(null, row, StatisticsTableColumns.CLIENT.ordinal());
                statisticsTable.setValueAt(null, row, StatisticsTableColumns.SYSTEM_PARTNER.ordinal());
            }
            statisticsTable.setValueAt(line.type, row, StatisticsTableColumns.TYPE.ordinal());
            statisticsTable.setValueAt(line.stage, row, StatisticsTableColumns.STAGE.ordinal());
            statisticsTable.setValueAt(line.area, row, StatisticsTableColumns.AREA.ordinal());
            statisticsTable.setValueAt(line.workstation, row, StatisticsTableColumns.WORKSTATION.ordinal());
            statisticsTable.setValueAt(line.pouchesRequested, row, StatisticsTableColumns.REQUESTED.ordinal());
            statisticsTable.setValueAt(line.pouchesAssigned, row, StatisticsTableColumns.ASSIGNED.ordinal());
            statisticsTable.setValueAt(line.pouchesArrived, row, StatisticsTableColumns.ARRIVED.ordinal());
            statisticsTable.setValueAt(line.pouchesIdsAssigned, row, StatisticsTableColumns.LUS.ordinal());
            statisticsTable.setValueAt(line.pouchesIdsArrived, row, StatisticsTableColumns.LUS_ARRIVED.ordinal());

            row++;
        }
        // Repaint makes the rewritten cells visible at once.
        statisticsTable.repaint();
    }

    /**
     * Maps any string to a number in the range 0 to |max| - 1, with null treated like the empty
     * string. The SHA-256 digest bytes are decoded into a String, and that String's hashCode is
     * reduced modulo max.
     */
    public static long computeSecureHashCode(String s, long max) {
        try {
            if (s == null) {
                s = "";
            }
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // getBytes and new String use the platform default charset, so the result can differ
            // between machines with different defaults.
            messageDigest.update(s.getBytes());
            String encryptedString = new String(messageDigest.digest());
            int hashCode = encryptedString.hashCode();
            // Math.abs(Integer.MIN_VALUE) stays negative, so that hash is mapped to 0 first.
            // Example: hash -7 with max 5 gives abs 7, then 7 % 5 = 2.
            return Math.abs(hashCode == Integer.MIN_VALUE ? 0 : hashCode) % max;
        } catch (Exception e) {
            // Any failure, including max = 0 where the remainder throws ArithmeticException,
            // returns 0.
            return 0;
        }
    }

    protected static void updateRuntimeDialogs() {
        // Deferred to the Swing event thread so onPrepare runs after the current handler finishes
        // and, when called from other threads, still touches widgets on that thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Refreshes every active dialog of this class, so two dialogs open for different
                // robots are both updated.
                for (EntityRuntimeDialog d : Animation.getActiveRuntimeDialogsFor(OverheadW5RobotFFORuntimeDialog.class)) {
                    d.onPrepare(d.getEntity());
                }
            }
        });
    }
    private void updateSamplerParameterForFfoGeneration(OverheadW5RobotFFO robot) {
        // Numeric fields are parsed with Integer.valueOf; blank or non-numeric text throws
        // NumberFormatException before any sampler parameter is added, which stops the generation
        // in the caller.
        robot.setNumberOfFfos(Integer.valueOf(f_numberOfFFOs.getText()));
        robot.setMinAmountPerItem(Integer.valueOf(f_maxLinesPerFFO.getText()));
        robot.setMaxAmountPerItem(Integer.valueOf(f_maxAmountPerLine.getText()));
        robot.setFfoType((String) f_orderType.getSelectedItem());
        // These entries are appended to the list that the caller has just cleared; free-text
        // fields are sent as typed, including empty strings.
        robot.getSamplerParameters().add(new W5RobotParameter("prefix", f_prefix.getText()));
        // Checkbox states are sent as the strings "true" or "false".
        robot.getSamplerParameters().add(new W5RobotParameter("exact", String.valueOf(c_exact.isSelected())));
        robot.getSamplerParameters().add(new W5RobotParameter("items", f_itemNumbersTextField.getText()));
        robot.getSamplerParameters().add(new W5RobotParameter("clientId", f_clientIdTextField.getText()));
        robot.getSamplerParameters().add(new W5RobotParameter("systemPartner", f_systemPartnerTextField.getText()));
        robot.getSamplerParameters().add(new W5RobotParameter("requestedLuId", f_requestedLuIds.getText()));
        robot.getSamplerParameters().add(new W5RobotParameter("check", String.valueOf(c_checkAvailable.isSelected())));
    }

    /**
     * Declaration order defines the FFO table's column order: each constant's ordinal is its
     * column index and name is its header text. Adding or reordering constants moves columns in
     * the table and in every accessor that uses ordinal().
     */
    private enum StatisticsTableColumns {
        NUMBER("FFO number"),
        CLIENT("client id"),
        SYSTEM_PARTNER("system partner"),
        TYPE("type"),
        STAGE("stage"),
        AREA("area"),
        WORKSTATION("workstation"),
        REQUESTED("# requested"),
        ASSIGNED("# assigned"),
        ARRIVED("# arrived"),
        LUS("LU-IDs"),
        LUS_ARRIVED("LU-IDs arrived");

        private final String name;

        StatisticsTableColumns(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
