/*
 * Builds the runtime dialog for a PCX printer entity on top of the bin conveyor dialog, with tabs
 * to toggle dummy mode, compose forced errors and list them. Each edit to the printer's
 * forced-error list is followed by prepareErrors. That edit can come from the Add/Clear buttons or
 * from the table's popup menu. prepareErrors rebuilds the table from the list, so the table shows
 * the list as it stood after the last edit. The popup actions and the rebuild hold the core's
 * mutex while they touch the list. The fields are filled by the create methods that onCreate
 * calls, so prepareErrors and setDummyMode need onCreate to have run first.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.entities.AbstractPCXPrinter;
import com.dalmelix.simulation.entities.PCXBinError;
import com.dalmelix.simulation.entities.PCXPrintError;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class PCXPrinterRuntimeDialog extends PCXBinConveyorRuntimeDialog {

	private static final long serialVersionUID = 1L;

	protected JTextField tu;
	protected JCheckBox execute;
	/**
	 * Holds a single combo box, built in createErrorPanel; the Add Error action reads entry 0.
	 */
	protected List<JComboBox<String>> typeBox;
	protected JCheckBox resetError;
	protected JCheckBox dummyModeCheckBox;
	
	/**
	 * Table with one row per forced error, in list order. The popup actions use a row index
	 * directly as the index into the printer's list, so the two must stay aligned.
	 */
	protected BasicTable errors;
	
	public PCXPrinterRuntimeDialog(JFrame parent) {
		super(parent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		//Tab 1 - Basic Settings
		JPanel printerTab = DialogUtils.createTabPanel("PCX Printer", tabbedPane);
		printerTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		printerTab.add(createPrintingPanel(), BorderLayout.CENTER);
		
		//Tab 2 - Force Error
		JPanel forcedErrorPanel = DialogUtils.createTabPanel("Force Error", tabbedPane);
		forcedErrorPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		forcedErrorPanel.add(createErrorPanel());
		
		//Tab 3 - Forced Errors
		JPanel forcedErrorsTab = DialogUtils.createTabPanel("Errors", tabbedPane);
		forcedErrorsTab.setLayout(new BorderLayout());
		forcedErrorsTab.add(createErrorsPanel(), BorderLayout.CENTER);
	}
	
	public JPanel createPrintingPanel() {
		dummyModeCheckBox = new JCheckBox();
		// Each toggle writes the checkbox state straight into the printer; the entity is cast to
		// AbstractPCXPrinter at click time.
		dummyModeCheckBox.addActionListener(e -> {
			AbstractPCXPrinter inserter = (AbstractPCXPrinter) this.entity;
			inserter.setDummyMode(this.dummyModeCheckBox.isSelected());
		});
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(4, 1, 5, 5));
		
		panel.add(DialogUtils.createLabelledComponent("Dummy Mode:", dummyModeCheckBox, 100, 200));
		
		return panel;
	}
	
	public JPanel createErrorsPanel() {
		//Table for Forced Errors		
		errors = new BasicTable(
			new String[] {"tu-id", "execute", "reset", "type"}
		);
		errors.setAutoResizeMode(BasicTable.AUTO_RESIZE_OFF);
		
		//Make the fields non-editable
		errors.setEditable(0, false);
		errors.setEditable(1, false);
		errors.setEditable(2, false);
		errors.setEditable(3, false);
		
		//Table Menu Entries
		errors.addPopupMenuItem("Refresh", e -> {
			AbstractPCXPrinter printer = (AbstractPCXPrinter) this.entity;
			this.prepareErrors(printer);
		});
		errors.addPopupMenuSeparator();
		errors.addPopupMenuItem("Remove", e -> {
			// With no selection getSelectedRow returns -1. remove(-1) then throws, and the catch
			// only rebuilds the table, leaving the list unchanged.
			int row = this.errors.getSelectedRow();
			AbstractPCXPrinter printer = (AbstractPCXPrinter) this.entity;
			
			// The removal and the rebuild run under the core's mutex, so other holders of that
			// lock cannot change the list between them.
			synchronized (printer.getCore().getMutex()) {
				try {
					printer.getForcedErrors().remove(row);
					this.prepareErrors(printer);
				}
				catch (Exception x) {
	    			this.prepareErrors(printer);
				}
			}
		});
		errors.addPopupMenuSeparator();
		errors.addPopupMenuItem("Up", e -> {
			int row = this.errors.getSelectedRow();
			int col = this.errors.getSelectedColumn();
			AbstractPCXPrinter printer = (AbstractPCXPrinter) this.entity;
			
			synchronized (printer.getCore().getMutex()) {
				try {
					// On the top row, row - 1 is -1, so the swap throws and the catch just
					// refreshes. Otherwise, for example with row 2, entries 2 and 1 trade places
					// and the selection follows the entry to row 1.
					Collections.swap(printer.getForcedErrors(), row, row - 1);
					this.prepareErrors(printer);
					this.errors.changeSelection(row - 1, col, false, false);
				}
				catch (Exception x) {
	    			this.prepareErrors(printer);
				}
			}
		});
		errors.addPopupMenuItem("Down", e -> {
			int row = this.errors.getSelectedRow();
			int col = this.errors.getSelectedColumn();
			AbstractPCXPrinter printer = (AbstractPCXPrinter) this.entity;
			
			synchronized (printer.getCore().getMutex()) {
				try {
					// This mirrors Up. On the last row, row + 1 equals the list size, so the swap
					// throws and nothing moves. Otherwise the selection moves down with the entry.
					Collections.swap(printer.getForcedErrors(), row, row + 1);
					this.prepareErrors(printer);
					this.errors.changeSelection(row + 1, col, false, false);
				}
				catch (Exception x) {
	    			this.prepareErrors(printer);
				}
			}
		});
		errors.addPopupMenuSeparator();
		errors.addPopupMenuItem("Clear", e -> {
			AbstractPCXPrinter printer = (AbstractPCXPrinter) this.entity;
			
			synchronized (printer.getCore().getMutex()) {
				// Empties the list directly under the mutex, whereas the Clear Errors button goes
				// through clearForcedErrors.
				printer.getForcedErrors().clear();
				this.prepareErrors(printer);
			}
		});
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(errors), BorderLayout.CENTER);				
		
		return panel;
	}
	
	// force errors
	private Component createErrorPanel() {
		//add check forced error button
    	JButton forceErrorButton = DialogUtils.createButton("Add Error", e -> {
			AbstractPCXPrinter printer = (AbstractPCXPrinter) this.entity;
			String selectedItem = (String) this.typeBox.get(0).getSelectedItem();

    		// add current error properties to the list of forced errors
            PCXPrintError printerError = new PCXPrintError();
            // The TU text is stored as typed, so an empty field gives an empty TU id.
            printerError.setTuId(this.tu.getText());
            printerError.setExecute(this.execute.isSelected());
            printerError.setReset(this.resetError.isSelected());
            // The combo's selected string is turned into the error type by PCXBinError.valueOf.
            printerError.setType(PCXBinError.valueOf(selectedItem));
            printer.addForcedError(printerError);
    		
	        //update the errors table
    		this.prepareErrors(printer);
    	});
    	
    	JButton clearErrorButton = DialogUtils.createButton("Clear Errors", e -> {
			AbstractPCXPrinter printer = (AbstractPCXPrinter) this.entity;
			
            printer.clearForcedErrors();
            
	        //update the errors table
    		this.prepareErrors(printer);
    	});
    	
        //build types box
    	this.typeBox = new ArrayList<>();
        JComboBox<String> jComboBox = new JComboBox<>();
        // One combo entry per string from getErrorsAsList, kept in that order.
        for (String error : PCXBinError.getErrorsAsList())
            jComboBox.addItem(error);
        DialogUtils.enableAutoCompletion(jComboBox);
        this.typeBox.add(jComboBox);

    	//build error panel
    	JPanel panel = new JPanel();
    	panel.setLayout(new GridLayout(20, 1, 5, 5));
    	
    	this.tu = new JTextField();
    	this.execute = new JCheckBox();
    	// New errors default to execute on and reset off.
    	this.execute.setSelected(true);
    	this.resetError = new JCheckBox();

    	panel.add(DialogUtils.createLabelledComponent("TU: ", this.tu, 100, 200));
        panel.add(DialogUtils.createLabelledComponent("Type: ", jComboBox, 100, 200));
        panel.add(DialogUtils.createLabelledComponent("Execute Order: ", this.execute, 100, 200));
        panel.add(DialogUtils.createLabelledComponent("Reset Error: ", this.resetError, 100, 200));
        
        //add button
        panel.add(forceErrorButton);
        //clear button
        panel.add(clearErrorButton);
        
    	return panel;
    }
	
	public void prepareErrors(AbstractPCXPrinter printer) {
		synchronized (printer.getCore().getMutex()) {
			// Dropping every row before re-adding keeps repeated refreshes from duplicating
			// entries.
			this.errors.setRowCount(0);
			for (PCXPrintError error : printer.getForcedErrors())
				this.errors.addRow(error.getTuId(), error.isExecute(), error.isReset(), error.getType());
		}
	}	
	
	public void setDummyMode(boolean isDummyModeEnabled) {
		// setSelected does not fire the checkbox's ActionListener, so updating the display here
		// does not write back to the printer.
		this.dummyModeCheckBox.setSelected(isDummyModeEnabled);
	}
	
}
