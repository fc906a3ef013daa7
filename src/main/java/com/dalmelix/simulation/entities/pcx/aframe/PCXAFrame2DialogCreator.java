package com.dalmelix.simulation.entities.pcx.aframe;

import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Builds the A-frame dialog panels and table popup menus, and validates the entered values. Which
 * constructor is used decides whether an instance serves the module table alone or both the module
 * and inactive address tables.
 */
public class PCXAFrame2DialogCreator {
    
    private final JPanel panel;
    
    private final JTextField numberOfModules;
    private final JTextField hwAddressStart;
    private final JTextField inactiveChannel;
    
    private final BasicTable moduleTable;
    private final BasicTable inactiveTable;
    
    private final ModuleComponents componentsModule;
    private final ModuleComponents componentsInactive;
    
    private final JMenuItem deleteModuleItem;
    private final JMenuItem deleteAddressItem;
    
    private JTextField numberOfLevelsPerDispenser;
    
    /**
     * Constructor for a dialog with a module table only.
     *
     * @param panel                         Main panel
     * @param numberOfModules               Text field for the number of modules
     * @param hwAddressStart                Text field for the HW Address Start
     * @param numberOfLevelsPerDispenser    Text field for the number of levels per dispenser per side
     * @param moduleTable                   Module table
     * @param componentsModule              Module Components
     * @param deleteModuleItem              Delete Module option on the popup right click menu
     */
    public PCXAFrame2DialogCreator(JPanel panel, JTextField numberOfModules, JTextField hwAddressStart,
                                   JTextField numberOfLevelsPerDispenser, BasicTable moduleTable,
                                   ModuleComponents componentsModule, JMenuItem deleteModuleItem) {
        
        this.panel = panel;
        this.numberOfModules = numberOfModules;
        this.hwAddressStart = hwAddressStart;
        this.numberOfLevelsPerDispenser = numberOfLevelsPerDispenser;
        this.moduleTable = moduleTable;
        this.componentsModule = componentsModule;
        this.deleteModuleItem = deleteModuleItem;
        
        // In the module-only dialog the inactive-address members stay null, so the inactive table
        // panel and popup methods must not be used on this instance.
        this.inactiveTable = null;
        this.deleteAddressItem = null;
        this.inactiveChannel = null;
        this.componentsInactive = null;
    }
    
    /**
     * Constructor for a dialog with a module table and an inactive addresses table.
     *
     * @param panel                 Main Panel
     * @param numberOfModules       Text field for the number of modules
     * @param hwAddressStart        Text field for the HW Address Start
     * @param moduleTable           Module table
     * @param inactiveTable         Inactive channels table
     * @param componentsModule      Module Components
     * @param componentsInactive    Inactive Components
     * @param inactiveChannel       Text field for inactive channel
     * @param deleteModuleItem      Delete Module option on the popup right click menu
     * @param deleteAddressItem     Delete Address option on the popup right click menu
     */
    public PCXAFrame2DialogCreator(JPanel panel, JTextField numberOfModules, JTextField hwAddressStart, BasicTable moduleTable,
                                   BasicTable inactiveTable, ModuleComponents componentsModule, ModuleComponents componentsInactive,
                                   JTextField inactiveChannel, JMenuItem deleteModuleItem, JMenuItem deleteAddressItem) {
        
        this.panel = panel;
        this.numberOfModules = numberOfModules;
        this.hwAddressStart = hwAddressStart;
        this.moduleTable = moduleTable;
        this.componentsModule = componentsModule;
        this.deleteModuleItem = deleteModuleItem;
        this.inactiveTable = inactiveTable;
        this.deleteAddressItem = deleteAddressItem;
        this.inactiveChannel = inactiveChannel;
        this.componentsInactive = componentsInactive;
        
        // The two-table dialog has no levels field. Null makes createModulePanel leave it out and
        // isNumberOfLevelsCorrect skip it.
        this.numberOfLevelsPerDispenser = null;
    }
    
    /**
     * Creates the Modules Panel of the main dialog.
     *
     * @param numberOfComponents    Number of components on the panel
     */
    public void createModulePanel(int numberOfComponents) {
        
        // numberOfComponents sets the grid rows and should match the fields added below: three
        // with the levels field, two without.
        JPanel modulePanel = new JPanel(new GridLayout(numberOfComponents, 1, 5, 5));
        panel.add(modulePanel);
        
        if (numberOfLevelsPerDispenser == null) {
            modulePanel.add(DialogUtils.createLabelledComponent("# Modules:", numberOfModules));
            modulePanel.add(DialogUtils.createLabelledComponent("HW address starts at:", hwAddressStart));
        }
        else {
            modulePanel.add(DialogUtils.createLabelledComponent("# Modules:", numberOfModules));
            modulePanel.add(DialogUtils.createLabelledComponent("HW address starts at:", hwAddressStart));
            modulePanel.add(DialogUtils.createLabelledComponent("# levels per dispenser per side:", 
                    numberOfLevelsPerDispenser, 200, 125));
        }
    }
    
    /**
     * Creates the Module table panel on the left side of the main dialog.
     */
    public void createModuleTablePanel() {
        
        JScrollPane scrollPane = new JScrollPane(moduleTable);
        scrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                "Module Configuration", TitledBorder.CENTER, TitledBorder.TOP));
        panel.add(scrollPane, BorderLayout.BEFORE_LINE_BEGINS);
    }
    
    /**
     * Creates the Inactive Addresses Panel on the right side of the main dialog.
     */
    public void createInactiveAddressesTablePanel() {
        
        JScrollPane scrollPane = new JScrollPane(inactiveTable);
        scrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                "Inactive Addresses", TitledBorder.CENTER, TitledBorder.TOP));
        panel.add(scrollPane, BorderLayout.LINE_END);
    }
    
    /**
     * Creates the Popup Panel on the Module table.
     *
     * @param parent    The dialog that will encapsulate the Popup Panel
     */
    public void createModulesPopupPanel(Component parent) {
        
        JPanel popupPanel = new JPanel();
        popupPanel.setLayout(new FlowLayout());
        
        popupPanel.add(componentsModule.pematType);
        popupPanel.add(componentsModule.pematModuleBox);
        popupPanel.add(DialogUtils.createLabelledComponent("from", componentsModule.pematFrom, 30, 30));
        popupPanel.add(DialogUtils.createLabelledComponent("to", componentsModule.pematTo, 15, 30));
        
        // From, to and side start disabled. The listeners below enable them only while the
        // checkbox is ticked or C_PEMAT is selected.
        componentsModule.pematFrom.setEnabled(false);
        componentsModule.pematTo.setEnabled(false);
        componentsModule.pematSide.setEnabled(false);
        popupPanel.add(componentsModule.pematSide);
        
        componentsModule.pematModuleBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                boolean enabled = componentsModule.pematModuleBox.isSelected();
                componentsModule.pematFrom.setEnabled(enabled);
                componentsModule.pematTo.setEnabled(enabled);
            }
        });
        
        componentsModule.pematType.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Side only applies to C_PEMAT, and the add action writes it to the table only for
                // that type.
                componentsModule.pematSide.setEnabled(componentsModule.pematType.getSelectedItem() ==
                        PCXAFrame2ModuleConfig.AframeType.C_PEMAT);
            }
        });
        
        createModulesPopupMenu(popupPanel, parent);
    }
    
    /**
     * Creates the Popup Panel on the Inactive Addresses table.
     *
     * @param parent    The dialog that will encapsulate the Popup Panel
     */
    public void createInactiveAddressesPopupPanel(Component parent) {
        
        JPanel popupPanel = new JPanel();
        popupPanel.setLayout(new GridLayout(3, 1, 0, 0));
        
        JPanel channelSides = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        channelSides.add(DialogUtils.createLabelledComponent("Last", inactiveChannel, 30, 30));
        channelSides.add(new JLabel("channels"));
        
        JPanel sidePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        sidePanel.add(DialogUtils.createLabelledComponent("Side", componentsInactive.pematSide, 30, 70));
        
        JPanel allModulePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        allModulePanel.add(componentsInactive.pematModuleBox);
        allModulePanel.add(DialogUtils.createLabelledComponent("from", componentsInactive.pematFrom, 30, 30));
        allModulePanel.add(DialogUtils.createLabelledComponent("to", componentsInactive.pematTo, 15, 30));
        // From and to start disabled to match the unticked checkbox, which means all modules.
        componentsInactive.pematFrom.setEnabled(false);
        componentsInactive.pematTo.setEnabled(false);
        
        popupPanel.add(channelSides);
        popupPanel.add(sidePanel);
        popupPanel.add(allModulePanel);
        
        componentsInactive.pematModuleBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                boolean enabled = componentsInactive.pematModuleBox.isSelected();
                componentsInactive.pematFrom.setEnabled(enabled);
                componentsInactive.pematTo.setEnabled(enabled);
            }
        });
        
        createInactiveAddressesPopupMenu(popupPanel, parent);
    }
    
    /**
     * Creates and adds the right click popup menu for the Modules table.
     *
     * @param popupPanel Popup panel that appears when 'Add Module..' is pressed
     * @param parent    Dialog that encapsulates this menu
     */
    private void createModulesPopupMenu(final JPanel popupPanel, final Component parent) {
        
        JPopupMenu popupMenu = new JPopupMenu();
        addActionListenerToDeleteItem(deleteModuleItem, moduleTable);
        
        JMenuItem addModuleItem = new JMenuItem("Add Module..");
        addModuleItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int result = JOptionPane.showConfirmDialog(Editor.getCurrentInstance(), popupPanel,
                        "Module", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                
                if (result == JOptionPane.OK_OPTION) {
    
                    PCXAFrame2ModuleRange moduleRange = createModuleRange(componentsModule, parent);
                    // Null means the range was rejected and an error was already shown, so no row
                    // is added.
                    if (moduleRange == null) return;
    
                    List<PCXAFrame2ModuleConfig> moduleList = createModulesList();
                    PCXAFrame2ModuleConfig dialogConfig = new PCXAFrame2ModuleConfig();
                    dialogConfig.setAframeType((PCXAFrame2ModuleConfig.AframeType) componentsModule.pematType.getSelectedItem());
                    dialogConfig.setModuleRange(moduleRange);
    
                    // Any range overlap is rejected, whatever the type, so each module is covered
                    // by at most one row.
                    if (entryOverlapWithModules(dialogConfig, moduleList)) {
                        DialogUtils.showError("Overlapping Module Ranges", parent);
                        return;
                    }
                    
                    // Module table columns are 0 type, 1 range, 2 side and 3 channels per module,
                    // which is derived from the type. Side is written only for C_PEMAT and left
                    // empty otherwise.
                    int rows = moduleTable.getRowCount();
                    moduleTable.setRowCount(rows + 1);
                    moduleTable.setValueAt(componentsModule.pematType.getSelectedItem(), rows, 0);
                    moduleTable.setValueAt(moduleRange, rows, 1);
    
                    if (componentsModule.pematType.getSelectedItem() ==
                            PCXAFrame2ModuleConfig.AframeType.C_PEMAT)
                        moduleTable.setValueAt(componentsModule.pematSide.getSelectedItem(), rows, 2);
    
                    moduleTable.setValueAt(PCXAFrame2ModuleConfig.getNumberOfChannelsPerModule(
                            dialogConfig.getAframeType()), rows, 3);
    
                    moduleTable.setRowSelectionInterval(rows, rows);
                    deleteModuleItem.setEnabled(true);
                }
            }
        });
        
        popupMenu.add(addModuleItem);
        popupMenu.add(deleteModuleItem);
        
        moduleTable.setComponentPopupMenu(popupMenu);
        
        // With no rows there is nothing to delete, so the item starts disabled. Adding a row
        // enables it again.
        if (moduleTable.getRowCount() == 0)
            deleteModuleItem.setEnabled(false);
    }
    
    
    /**
     * Creates and adds the right click popup menu for the Inactive Addresses table.
     *
     * @param popupPanel Popup panel that appears when 'Add Address..' is pressed
     * @param parent    Dialog that encapsulates this menu
     */
    private void createInactiveAddressesPopupMenu(final JPanel popupPanel, final Component parent) {
        
        JPopupMenu popupMenu = new JPopupMenu();
        addActionListenerToDeleteItem(deleteAddressItem, inactiveTable);
        
        JMenuItem addAddressItem = new JMenuItem("Add Address..");
        addAddressItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int result = JOptionPane.showConfirmDialog(Editor.getCurrentInstance(), popupPanel,
                        "Addresses", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                
                if (result == JOptionPane.OK_OPTION) {
    
                    PCXAFrame2ModuleRange moduleRange = createModuleRange(componentsInactive, parent);
                    if (moduleRange == null) return;
    
                    List<PCXAFrame2InactiveChannelConfig> inactiveList = createInactiveChannelList();
                    PCXAFrame2InactiveChannelConfig dialogConfig = new PCXAFrame2InactiveChannelConfig();
                    if (!isStringNumeric(inactiveChannel.getText())) {
                        DialogUtils.showError("Invalid number of channels", parent);
                        return;
                    }
                    dialogConfig.setLastXChannels(Integer.parseInt(inactiveChannel.getText()));
                    // This side combo holds Side values, while the module popup's side combo holds
                    // MPematSide values.
                    dialogConfig.setSide((PCXAFrame2InactiveChannelConfig.Side) componentsInactive.pematSide.getSelectedItem());
                    dialogConfig.setModuleRange(moduleRange);
    
                    if (entryOverlapWithInactiveAddresses(dialogConfig, inactiveList)) {
                        DialogUtils.showError("Invalid entry", parent);
                        return;
                    }
                    
                    int rows = inactiveTable.getRowCount();
                    inactiveTable.setRowCount(rows + 1);
                    // The "last " prefix is stripped again by substring(5) in
                    // createInactiveChannelList, so both must stay in step.
                    inactiveTable.setValueAt("last " + inactiveChannel.getText(), rows, 0);
                    inactiveTable.setValueAt(componentsInactive.pematSide.getSelectedItem(), rows, 1);
                    inactiveTable.setValueAt(moduleRange, rows, 2);
                    inactiveTable.setRowSelectionInterval(rows, rows);
                    deleteAddressItem.setEnabled(true);
                }
            }
        });
        
        popupMenu.add(addAddressItem);
        popupMenu.add(deleteAddressItem);
        
        inactiveTable.setComponentPopupMenu(popupMenu);
        
        if (inactiveTable.getRowCount() == 0)
            deleteAddressItem.setEnabled(false);
    }
    
    /**
     * Adds the ActionListener to one of the Delete item option on the right click popup menus.
     *
     * @param deleteItem    Delete option on the popup right click menu
     * @param table         Table where we are deleting items
     */
    private void addActionListenerToDeleteItem(final JMenuItem deleteItem, final BasicTable table) {
        
        deleteItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
    
                // After removing the selected row, the last remaining row is selected so the next
                // delete has a target. Once the table is empty, the item is disabled instead.
                table.removeRow(table.getSelectedRow());
                int rowCount = table.getRowCount();
    
                if (table.getRowCount() == 0)
                    deleteItem.setEnabled(false);
                else
                    table.setRowSelectionInterval(rowCount - 1, rowCount - 1);
                
            }
        });
    }
    
    /**
     * Converts module text fields into a PCXAFrame2ModuleRange.
     * Returns null if an error was found.
     *
     * @param components    ModuleComponents that shows a Module or Inactive Addresses
     * @param parent        Dialog that encapsulates this PCXAFrame2ModuleRange
     * @return PCXAFrame2ModuleRange
     */
    private PCXAFrame2ModuleRange createModuleRange(ModuleComponents components, Component parent) {
    
        PCXAFrame2ModuleRange moduleRange = new PCXAFrame2ModuleRange();
    
        if (components.pematModuleBox.isSelected()) {
            if (!isStringNumeric(components.pematFrom.getText()) || !isStringNumeric(components.pematTo.getText())) {
                DialogUtils.showError("Invalid module ranges.", parent);
                return null;
            }
            int from = Integer.parseInt(components.pematFrom.getText());
            int to = Integer.parseInt(components.pematTo.getText());
        
            // isNumberOfModulesNumeric shows its own error, so returning null here needs no
            // further message.
            if (!isNumberOfModulesNumeric()) return null;
            int modules = Integer.parseInt(numberOfModules.getText());
        
            // Rejects reversed ranges and ranges that end past the configured module count.
            if (from > to || to > modules) {
                DialogUtils.showError("Invalid module ranges.", parent);
                return null;
            }
        
            // A range from 1 to the module count is stored as all modules, the same as an unticked
            // checkbox. From then on it overlaps every other range.
            if (from == 1 && to == modules) {
                moduleRange.setAllModules(true);
            }
            else {
                moduleRange.setAllModules(false);
                moduleRange.setFrom(from);
                moduleRange.setTo(to);
            }
        }
        else {
            moduleRange.setAllModules(true);
        }
        
        return moduleRange;
    }
    
    /**
     * Determines if all elements in a model list do not overlap with a given module
     * configuration entry.
     *
     * @param entry         PCXAFrame2ModuleConfig entry to check if it overlaps with
     *                      with the moduleList
     * @param moduleList    List of all modules
     * @return True if there is an overlap, false otherwise
     */
    private boolean entryOverlapWithModules(PCXAFrame2ModuleConfig entry, List<PCXAFrame2ModuleConfig> moduleList) {
        
        for (PCXAFrame2ModuleConfig moduleConfig : moduleList) {
            // An entry equal to an existing one is rejected even before the range test.
            if (moduleConfig.equals(entry) || doModuleRangesOverlap(moduleConfig.getModuleRange(), entry.getModuleRange()))
                return true;
        }
        
        return false;
    }
    
    /**
     * Determines if all elements in an inactive channel list do not overlap with a given
     * inactive channel configuration entry.
     *
     * @param entry         PCXAFrame2InactiveChannelConfig to check if it overlaps with
     *                      with the inactiveList
     * @param inactiveList  List of all inactive channels
     * @return True if there is an overlap, false otherwise
     */
    private boolean entryOverlapWithInactiveAddresses(PCXAFrame2InactiveChannelConfig entry,
                                                      List<PCXAFrame2InactiveChannelConfig> inactiveList) {
        
        for (PCXAFrame2InactiveChannelConfig inactiveConfig : inactiveList) {
            // An identical entry always conflicts, whatever its side.
            if (inactiveConfig.equals(entry)) {
                return true;
            }
            else if (doModuleRangesOverlap(inactiveConfig.getModuleRange(), entry.getModuleRange())) {
                // Overlapping module ranges only conflict when the sides clash: the same side, or
                // either entry using BOTH. Entries on two different single sides may share
                // modules.
                if (inactiveConfig.getSide() == entry.getSide() ||
                        inactiveConfig.getSide() == PCXAFrame2InactiveChannelConfig.Side.BOTH ||
                        entry.getSide() == PCXAFrame2InactiveChannelConfig.Side.BOTH) {
    
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Determines if two PCXAFrame2ModuleRange overlap with each other
     *
     * @param range1    PCXAFrame2ModuleRange to see if it overlaps with range2
     * @param range2    PCXAFrame2ModuleRange to see if it overlaps with range1
     * @return  True if there is an overlap, false otherwise
     */
    public boolean doModuleRangesOverlap(PCXAFrame2ModuleRange range1, PCXAFrame2ModuleRange range2) {
        
        // A range covering all modules overlaps every other range. Otherwise both bounds are
        // inclusive: 1-3 and 3-5 overlap on module 3, while 1-3 and 4-6 do not.
        if (range1.equals(range2) || range1.isAllModules() || range2.isAllModules()) {
            return true;
        }
        else if (range2.getFrom() >= range1.getFrom() || range2.getTo() >= range1.getFrom()) {
            if (range2.getFrom() <= range1.getTo())
                return true;
        }
        
        return false;
    }
    
    /**
     * Returns a List of PCXAFrame2ModuleConfig based on the module table.
     *
     * @return List of PCXAFrame2ModuleConfig
     */
    public List<PCXAFrame2ModuleConfig> createModulesList() {
        
        List<PCXAFrame2ModuleConfig> moduleList = new ArrayList<>();
        
        for (int row = 0; row < moduleTable.getRowCount(); row++) {
            
            PCXAFrame2ModuleConfig moduleConfig = new PCXAFrame2ModuleConfig();
            moduleConfig.setAframeType((PCXAFrame2ModuleConfig.AframeType) moduleTable.getValueAt(row, 0));
            moduleConfig.setModuleRange((PCXAFrame2ModuleRange) moduleTable.getValueAt(row, 1));
            
            // Column 2 is read only for C_PEMAT rows, because the add action fills it only for
            // that type.
            if (moduleConfig.getAframeType() == PCXAFrame2ModuleConfig.AframeType.C_PEMAT) {
                moduleConfig.setMPematSide((PCXAFrame2ModuleConfig.MPematSide) moduleTable.getValueAt(row, 2));
            }
            
            moduleList.add(moduleConfig);
        }
        
        return moduleList;
    }
    
    /**
     * Returns a List of PCXAFrame2InactiveChannelConfig based on the inactive addresses
     * table.
     *
     * @return List of PCXAFrame2InactiveChannelConfig
     */
    public List<PCXAFrame2InactiveChannelConfig> createInactiveChannelList() {
    
        List<PCXAFrame2InactiveChannelConfig> channelList = new ArrayList<>();
    
        for (int row = 0; row < inactiveTable.getRowCount(); row++) {
        
            PCXAFrame2InactiveChannelConfig channelConfig = new PCXAFrame2InactiveChannelConfig();
            // Column 0 holds "last " plus the channel count, so substring(5) drops that
            // five-character prefix: "last 3" gives 3. Changing the label written by the add
            // action breaks this parse.
            channelConfig.setLastXChannels(Integer.parseInt(inactiveTable.getValueAt(row, 0).toString().substring(5)));
            channelConfig.setSide((PCXAFrame2InactiveChannelConfig.Side) inactiveTable.getValueAt(row, 1));
            channelConfig.setModuleRange((PCXAFrame2ModuleRange) inactiveTable.getValueAt(row, 2));
        
            channelList.add(channelConfig);
        }
    
        return channelList;
    }
    
    /**
     * Checks the HW Address, the number of modules, the number of levels and whether
     * all modules have been assigned. The HW Address must be a 5-digit number.
     *
     * @return True if everything is correct, false otherwise.
     */
    public boolean onCheck() {
    
        // Pattern.matches must match the whole text, so exactly five digits pass and anything
        // before or after them fails.
        boolean hwAddressCorrect = Pattern.matches("\\d{5}$", hwAddressStart.getText());
        if (!hwAddressCorrect) DialogUtils.showError("HW Address Start must be 5 digits", null);
    
        // Every check runs even after an earlier one fails, so each invalid field shows its own
        // error in a single pass.
        boolean numberOfModulesNumeric = isNumberOfModulesNumeric();
        boolean numberOfLevelsCorrect = isNumberOfLevelsCorrect();
    
        boolean allModulesAssigned = areAllModulesAssigned(numberOfModulesNumeric);
        // When the module count is not numeric, its error has already been shown, so the
        // unassigned-modules message is suppressed.
        if (!allModulesAssigned && numberOfModulesNumeric)
            DialogUtils.showError("Not all modules have been assigned a type", deleteModuleItem);
        
        return hwAddressCorrect && numberOfModulesNumeric && numberOfLevelsCorrect && allModulesAssigned;
    }
    
    /**
     * Checks if all modules have been assigned.
     *
     * @return True if all modules are assigned, false otherwise
     */
    private boolean areAllModulesAssigned(boolean numberOfModulesNumberic) {
        
        boolean allModulesAssigned = false;
        List<Integer> rangeList = new ArrayList<>();
        
        // Organize all module ranges into one list
        for (int row = 0; row < moduleTable.getRowCount(); row++) {
    
            PCXAFrame2ModuleRange range = (PCXAFrame2ModuleRange) moduleTable.getValueAt(row, 1);
            // One row covering all modules settles the check, whatever the other rows hold.
            if (range.isAllModules()) {
                allModulesAssigned = true;
                break;
            }
            
            for (int j = range.getFrom(); j <= range.getTo(); j++) {
                rangeList.add(j);
            }
        }
        
        // If all modules are not assigned, see if any part is missing
        if (!allModulesAssigned && !rangeList.isEmpty() && numberOfModulesNumberic) {
            
            Collections.sort(rangeList);
            int numModules = Integer.parseInt(numberOfModules.getText());
            
            // The sorted list must start at module 1 and end at the configured module count.
            if (rangeList.get(0) != 1 || rangeList.get(rangeList.size() - 1) != numModules)
                return false;
            
            // Each module number must appear exactly once. A duplicate makes two neighbours equal,
            // and a gap makes them differ by more than one. With 4 modules, 1-2 and 3-4 give [1,
            // 2, 3, 4] and pass. 1-2 and 4-4 give [1, 2, 4] and fail. 1-3 and 3-4 give [1, 2, 3,
            // 3, 4] and fail.
            allModulesAssigned = IntStream.range(0, rangeList.size() - 1)
                    .allMatch(i -> rangeList.get(i) == (rangeList.get(i + 1) - 1));
        }
        
        return allModulesAssigned;
    }
    
    /**
     * Determines if the textfield value of numberOfModules is numeric.
     *
     * @return True if the string is numeric, false otherwise.
     */
    private boolean isNumberOfModulesNumeric() {
    
        boolean numberOfModulesCorrect = isStringNumeric(numberOfModules.getText());
        if (!numberOfModulesCorrect) DialogUtils.showError("Invalid Number of Modules", null);
    
        return numberOfModulesCorrect;
    }
    
    /**
     * Determines if the textfield value of number of levels per dispenser per side is
     * a numeric value greater than 0.
     *
     * @return True if the string is numeric, false otherwise.
     */
    private boolean isNumberOfLevelsCorrect() {
    
        // This field is null in the two-table dialog, so there is nothing to check.
        if (numberOfLevelsPerDispenser == null) return true;
        
        // The digit test runs first, so parseInt only ever sees digit strings. Zero is rejected.
        if (!isStringNumeric(numberOfLevelsPerDispenser.getText()) ||
                Integer.parseInt(numberOfLevelsPerDispenser.getText()) <= 0) {
            DialogUtils.showError("Invalid Number of Levels per Dispenser per Side", null);
            return false;
        }
        return true;
    }
    
    /**
     * Determines if the string is numeric or not.
     *
     * @return  True if the string is numeric, false otherwise.
     */
    private boolean isStringNumeric(String text) {
        
        if (text == null) return false;
        // Only digits pass, so signs, spaces and the empty string are rejected.
        return Pattern.matches("\\d+$", text);
    }
    
    /**
     * ModuleComponents is made up of two JComboBoxes, a JCheckBox, and two JTextFields.
     */
    public static class ModuleComponents {
        
        /**
         * createModuleRange reads the checkbox and the from/to fields through these members, so
         * the module and inactive popups share the same range validation.
         */
        public JComboBox pematType;
        public JCheckBox pematModuleBox;
        public JTextField pematFrom;
        public JTextField pematTo;
        public JComboBox pematSide;
        
        public ModuleComponents(JComboBox pematType, JCheckBox pematModuleBox,
                                JTextField pematFrom, JTextField pematTo, JComboBox pematMSide) {
            
            this.pematType = pematType;
            this.pematModuleBox = pematModuleBox;
            this.pematFrom = pematFrom;
            this.pematTo = pematTo;
            this.pematSide = pematMSide;
        }
    }
}
