/*
 * Runtime dialog for a PCX connector with two tabs: a connection table with connect and disconnect
 * controls and a status-channel logging switch, and a telegram editor that injects or sends XML
 * telegrams. show binds the entity, starts auto refresh and calls onUpdate, which rebuilds the
 * table from the connector's connection list and syncs the button and checkbox states. onPrepare
 * fills the connection id combo from the same list. The two send methods parse the editor text
 * into a PCXTelegram, stamp it with the chosen id and channel type, and hand it to the connector.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.ConnectorPCX;
import com.dalmelix.simulation.entities.ConnectorPCXConnection;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegramBinder;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class ConnectorPCXRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;

	protected BasicTable connections;
	protected JButton connect;
	protected JButton disconnect;
	protected JButton refresh;
	protected JComboBox<String> comboPcxId;
	protected JComboBox<String> comboPcxType;
	protected JTextArea inputTelegram;
	protected JButton sendButtonTo;
	protected JButton sendButtonFrom;
	
	protected JCheckBox logSendOnStatusChannels;
	
	public ConnectorPCXRuntimeDialog(JFrame parent) {
		super(parent);
		setLayout(new BorderLayout());
		setSize(600, 400);
		setLocationRelativeTo(null); 
		
		// Created before onCreate, which adds both tabs to it.
		tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5)); 		
		onCreate();
		add(tabbedPane, BorderLayout.CENTER);

		setVisible(false);
	}
	
	@Override
	public void onCreate() {
		
		// add connections tab
		JPanel connectionTab = DialogUtils.createTabPanel("Connections", tabbedPane);
		connectionTab.setLayout(new BorderLayout());
		connectionTab.add(createConnectionsTab(), BorderLayout.CENTER);
		
		JPanel telegramTab = DialogUtils.createTabPanel("Telegrams", tabbedPane);
		telegramTab.setLayout(new BorderLayout());
		telegramTab.add(createTelegramPanel(), BorderLayout.CENTER);
	}
	
	public JPanel createConnectionsTab() {

		// create connections table
		connections = new BasicTable(new String [] { "names", "commandPort", "statusPort", "commandState", "statusState", "connectedIps" });
		connections.setEditable(0, false);
		connections.setEditable(1, false);
		connections.setEditable(2, false);
		connections.setEditable(3, false);
		connections.setEditable(4, false);
		connections.setEditable(5, false);
		
		// connect button
		connect = DialogUtils.createButton("Connect", new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				ConnectorPCX connector = (ConnectorPCX)entity;
				connector.connect();
				onUpdate();
			}
		});
		
		// disconnect button
		disconnect = DialogUtils.createButton("Disconnect", new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				ConnectorPCX connector = (ConnectorPCX)entity;
				connector.disconnect();
				onUpdate();
			}
		});
		
		// refresh data
		refresh = DialogUtils.createButton("Refresh", new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				onUpdate();
			}
		});
		
		logSendOnStatusChannels = new JCheckBox("Status Channels Logging");
		// Fires whenever the selection changes, including when onUpdate calls setSelected with a
		// value that differs from the current one. In that case the connector's own value is
		// written back and onAttributesChanged runs.
		logSendOnStatusChannels.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				ConnectorPCX connector = (ConnectorPCX)entity;
				connector.setLogSendOnStatusChannels(logSendOnStatusChannels.isSelected());
				connector.onAttributesChanged();
			}
		});
		
		// create buttons panel
		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(connect);
		buttons.add(disconnect);
		buttons.add(refresh);
		
		// create tab panel and add components
		JPanel tab = new JPanel();
		tab.setLayout(new BorderLayout());
		tab.add(new JScrollPane(connections), BorderLayout.CENTER);
		
		JPanel box = new JPanel();
		box.setLayout(new FlowLayout(FlowLayout.LEFT));
		box.add(logSendOnStatusChannels);
		
		JPanel buttonsAndBox = new JPanel();
		buttonsAndBox.setLayout(new BorderLayout());
		buttonsAndBox.add(box, BorderLayout.WEST);
		buttonsAndBox.add(buttons, BorderLayout.EAST);
		tab.add(buttonsAndBox, BorderLayout.SOUTH);
		
		return tab;
	}
	
	public JPanel createTelegramPanel() {
		comboPcxId = new JComboBox<String>();
		// Editable, so the user can type an id that is not in the configured list.
		comboPcxId.setEditable(true);
		comboPcxType = new JComboBox<String>();
		// Order matters: the send methods map index 0 to COMMAND and any other index to STATUS.
		comboPcxType.addItem(PCXConnectionType.COMMAND.toString());
		comboPcxType.addItem(PCXConnectionType.STATUS.toString());
		
		inputTelegram = new JTextArea("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		sendButtonTo = new JButton("Send Telegram To");
		sendButtonTo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendTelegramTo();
			}
		});
		sendButtonFrom = new JButton("Send Telegram From");
		sendButtonFrom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendTelegramFrom();
			}
		});
		
		JPanel comboPanel = new JPanel();
		comboPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		comboPanel.add(comboPcxId);
		comboPanel.add(comboPcxType);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(sendButtonTo);
		buttonPanel.add(sendButtonFrom);
		
		JPanel telegramPanel = new JPanel();
		telegramPanel.setLayout(new BorderLayout());
		telegramPanel.add(comboPanel, BorderLayout.NORTH);
		telegramPanel.add(new JScrollPane(inputTelegram), BorderLayout.CENTER);
		telegramPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		return telegramPanel;
	}
	
	public void onUpdate() {
		ConnectorPCX connector = (ConnectorPCX)entity;
		// The row count is set to the number of connections first, then the rows are filled in
		// iteration order, so row n shows the n-th connection returned by getConnections.
		connections.setRowCount(connector.getConnections().size());
		int row = 0;
		for(ConnectorPCXConnection connection : connector.getConnections()) {
			connections.setValueAt(connection.getName().toString(), row, 0);
			connections.setValueAt(Integer.toString(connection.getCommandPort()), row, 1);
			
			// check sender connection state
			boolean senderConnected = connector.isCommandChannelConnected(connection.getName());
			connections.setValueAt(getTableIcon(senderConnected, connector.isConnectionsStarted()), row, 3);
			// A status port of zero or less means the connection has no status channel: column 2
			// shows "-" and the status state column is left blank instead of getting an icon.
			if(connection.getStatusPort() > 0) {
				connections.setValueAt(Integer.toString(connection.getStatusPort()), row, 2);

				// check receiver connection state
				boolean receiverConnected = connector.isStatusChannelConnected(connection.getName());
				connections.setValueAt(getTableIcon(receiverConnected, connector.isConnectionsStarted()), row, 4);
			} else {
				connections.setValueAt("-", row, 2);
				connections.setValueAt("", row, 4);
			}
			
			// check connected ips
			String connectedIp = connector.getConnectedIps(connection.getName()).toString();
			connections.setValueAt(connectedIp, row, 5);
			row++;
		}
		
		// Connect and Disconnect are enabled exclusively of each other, depending on whether the
		// connector's connections are started.
		connect.setEnabled(!connector.isConnectionsStarted());
		disconnect.setEnabled(connector.isConnectionsStarted());

		logSendOnStatusChannels.setSelected(connector.isLogSendOnStatusChannels());

	}

	public BasicTable.BasicTableIcon getTableIcon(boolean connected, boolean started) {
		// a single status icon
		if(connected)
			return BasicTable.ICON_GREEN;
		if(started)
			return BasicTable.ICON_YELLOW;
		return BasicTable.ICON_GRAY;
	}

	public void show(Animation _animation, Entity _entity) {
		entity = _entity;
		// Auto refresh uses 1000 as its interval, and onUpdate runs once before setVisible so the
		// table is already filled when the dialog appears.
		setAutoRefresh(1000);
		// The title is the entity id followed by its simple class name in brackets, for example
		// "pcx1 [ConnectorPCX]".
		setTitle(_entity.getId() + " [" + _entity.getClass().getSimpleName() + "]");
		onUpdate();
		setVisible(true);
	}

	// fill the connection id combo with the configured connections
	public void onPrepare(Entity _entity) {
		super.onPrepare(_entity);
		ConnectorPCX connector = (ConnectorPCX)entity;
		// Items are appended; the combo is not cleared here.
		for(ConnectorPCXConnection connection : connector.getConnections()) {
			comboPcxId.addItem(connection.getName().toString());
		}
	}

	public void sendTelegramTo() {
		try {
			ConnectorPCX connector = (ConnectorPCX)entity;
			// The text is trimmed before unmarshalling. A null result and any exception lead to
			// the same error dialog, including the case where the id combo is empty and
			// getSelectedItem returns null.
			PCXTelegram telegram = PCXTelegramBinder.getInstance().unmarshal(inputTelegram.getText().trim());
			if(telegram != null) {
				telegram.setConnectionId(comboPcxId.getSelectedItem().toString());
				telegram.setPcxConnectionType(comboPcxType.getSelectedIndex() == 0 ? PCXConnectionType.COMMAND : PCXConnectionType.STATUS);
				// Handed to the connector's receiveTelegram, whereas sendTelegramFrom calls
				// sendTelegram instead.
				connector.receiveTelegram(telegram);
			} else
				JOptionPane.showMessageDialog(this, "Unable to decode telegram: Unable to convert telegram from xml string. ", "Error", JOptionPane.ERROR_MESSAGE);
		} catch(Exception e) {
			JOptionPane.showMessageDialog(this, "Unable to decode telegram: Unable to convert telegram from xml string. ", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void sendTelegramFrom() {
		try {
			ConnectorPCX connector = (ConnectorPCX)entity;
			PCXTelegram telegram = PCXTelegramBinder.getInstance().unmarshal(inputTelegram.getText().trim());
			if(telegram != null) {
				telegram.setConnectionId(comboPcxId.getSelectedItem().toString());
				telegram.setPcxConnectionType(comboPcxType.getSelectedIndex() == 0 ? PCXConnectionType.COMMAND : PCXConnectionType.STATUS);
				// Sent through sendTelegram with the connector entity itself as the first
				// argument; everything else matches sendTelegramTo.
				connector.sendTelegram(entity, telegram);
			} else
				JOptionPane.showMessageDialog(this, "Unable to decode telegram: Unable to convert telegram from xml string. ", "Error", JOptionPane.ERROR_MESSAGE);
		} catch(Exception e) {
			JOptionPane.showMessageDialog(this, "Unable to decode telegram: Unable to convert telegram from xml string. ", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
