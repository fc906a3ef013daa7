/*
 * Runtime dialog for an OPC UA connector entity, with a single tab where the user enters a node
 * path, picks a data type and then reads or writes that node's value. Both buttons cast the
 * dialog's current entity to ConnectorOPCUA and call it while holding the core's mutex, so the
 * entity shown must be of that type before a button is pressed. The three input fields are shared
 * between the button listeners and the layout code.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.ConnectorOPCUA;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class ConnectorOPCUARuntimeDialog extends EntityRuntimeDialog {
	
	private static final long serialVersionUID = 1L;

	protected JTextField nodePath;
	protected JComboBox<String> dataType;
	protected JTextField dataValue;
	
	public ConnectorOPCUARuntimeDialog(JFrame parent) {
		super(parent);
		setLayout(new BorderLayout());
		setSize(560, 260);
		setLocationRelativeTo(null); 
		
		// The tab pane is created before onCreate runs because onCreate adds its tab to it.
		tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5)); 		
		onCreate();
		add(tabbedPane, BorderLayout.CENTER);

		setVisible(false);
	}
	
	public void onCreate() {
		
		// add read/write tab
		JPanel readwriteTab = DialogUtils.createTabPanel("OPCUA Read/Write", tabbedPane);
		readwriteTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		readwriteTab.add(createReadWriteTab());
	}
	
	public Component createReadWriteTab() {

		// create write button
		JButton writeButton = DialogUtils.createButton("Write Node", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				ConnectorOPCUA connector = (ConnectorOPCUA)entity;
				String path = nodePath.getText();
				String type = dataType.getSelectedItem().toString();
				String value = dataValue.getText();
				// Synchronizing on the core's mutex keeps the write from overlapping any other
				// code that locks the same object.
				synchronized(connector.getCore().getMutex()) {
					connector.writeValue(path, type, value, true);
				}
			}
		});
		
		// create read button
		JButton readButton = DialogUtils.createButton("Read Node", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				ConnectorOPCUA connector = (ConnectorOPCUA)entity;
				String path = nodePath.getText();
				String type = dataType.getSelectedItem().toString();
				synchronized(connector.getCore().getMutex()) {
					// Setting "?" first means a failed read leaves "?" in the field instead of the
					// previous value.
					dataValue.setText("?");
					try {
						Object result = connector.readValue(path, type);
						dataValue.setText(result.toString());
					} catch(Exception ex) {
						// TODO: show/log error
					}
				}
			}
		});
		
		nodePath = new JTextField("PATH.TO.SOME.NODE");
		// The combo is not editable and its first added entry becomes selected, so getSelectedItem
		// in the listeners returns one of these fourteen type names.
		dataType = new JComboBox<String>();
		dataType.addItem(ConnectorOPCUA.DATATYPE_BOOLEAN);
		dataType.addItem(ConnectorOPCUA.DATATYPE_SIGNED_BYTE);
		dataType.addItem(ConnectorOPCUA.DATATYPE_SIGNED_INT16);
		dataType.addItem(ConnectorOPCUA.DATATYPE_SIGNED_INT32);
		dataType.addItem(ConnectorOPCUA.DATATYPE_SIGNED_INT64);
		dataType.addItem(ConnectorOPCUA.DATATYPE_UNSIGNED_BYTE);
		dataType.addItem(ConnectorOPCUA.DATATYPE_UNSIGNED_INT16);
		dataType.addItem(ConnectorOPCUA.DATATYPE_UNSIGNED_INT32);
		dataType.addItem(ConnectorOPCUA.DATATYPE_UNSIGNED_INT64);
		dataType.addItem(ConnectorOPCUA.DATATYPE_FLOAT);
		dataType.addItem(ConnectorOPCUA.DATATYPE_DOUBLE);
		dataType.addItem(ConnectorOPCUA.DATATYPE_DATE_TIME);
		dataType.addItem(ConnectorOPCUA.DATATYPE_STRING);
		dataType.addItem(ConnectorOPCUA.DATATYPE_BYTESTRING);
		dataValue = new JTextField("?");
		
		JPanel panel = new JPanel();
		// Five rows: the three labelled inputs, then the read button and the write button.
		panel.setLayout(new GridLayout(5,1,5,5));
		panel.add(DialogUtils.createLabelledComponent("Node Path:", nodePath, 100, 400));
		panel.add(DialogUtils.createLabelledComponent("Data Type:", dataType, 100, 400));
		panel.add(DialogUtils.createLabelledComponent("Data Value:", dataValue, 100, 400));		
		panel.add(readButton);
		panel.add(writeButton);
		return panel;
	}

	
}
