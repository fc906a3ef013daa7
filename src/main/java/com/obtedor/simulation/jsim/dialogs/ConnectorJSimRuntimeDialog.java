/*
 * Runtime dialog for a ConnectorJSim entity with two tabs: a table of its connections with
 * connect, disconnect and refresh buttons, and a telegram editor that parses XML text and injects
 * the result into the connector. show binds the entity, fills the table through onUpdate and makes
 * the dialog visible. Every button action casts the bound entity, so show or onPrepare must have
 * set it first. onPrepare fills the connection id box that both send actions read.
 */
package com.obtedor.simulation.jsim.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.utils.DialogUtils;
import com.obtedor.simulation.jsim.driver.JSimTelegram;
import com.obtedor.simulation.jsim.driver.JsimTelegramBinder;
import com.obtedor.simulation.jsim.entities.ConnectorJSim;
import com.obtedor.simulation.jsim.entities.ConnectorJSimConnection;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class ConnectorJSimRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;

	protected BasicTable connections;
	protected JButton connect;
	protected JButton disconnect;
	protected JButton refresh;

	protected JComboBox<String> comboJSimId;
	protected JTextArea inputTelegram;
	protected JButton sendButtonTo;
	protected JButton sendButtonFrom;

	public ConnectorJSimRuntimeDialog(JFrame frame) {
		super(frame);
		setLayout(new BorderLayout());

		setSize(600, 400);
		setLocationRelativeTo(null);

		// The tab pane must exist before onCreate, which adds both tabs to it.
		tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		onCreate();
		add(tabbedPane, BorderLayout.CENTER);

		// Stays hidden until show is called.
		setVisible(false);
	}

	public void onCreate() {
		JPanel tab = DialogUtils.createTabPanel("Connections", tabbedPane);
		tab.setLayout(new BorderLayout());
		tab.add(createConnectionsTab(), BorderLayout.CENTER);

		tab = DialogUtils.createTabPanel("Telegrams", tabbedPane);
		tab.setLayout(new BorderLayout());
		tab.add(createTelegramPanel(), BorderLayout.CENTER);
	}

	public JPanel createConnectionsTab() {
		// Three columns, all made read-only because the table only reports state.
		connections = new BasicTable(new String[] { "name", "port", "connectionState" });
		connections.setEditable(0, false);
		connections.setEditable(1, false);
		connections.setEditable(2, false);

		connect = DialogUtils.createButton("Connect", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ConnectorJSim entity = (ConnectorJSim) ConnectorJSimRuntimeDialog.this.entity;
				entity.connect();
				// The table is rebuilt right away so rows and button states reflect the new state.
				onUpdate();
			}
		});

		disconnect = DialogUtils.createButton("Disconnect", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ConnectorJSim entity = (ConnectorJSim) ConnectorJSimRuntimeDialog.this.entity;
				entity.disconnect();
				onUpdate();
			}
		});

		refresh = DialogUtils.createButton("Refresh", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onUpdate();
			}
		});

		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(connect);
		buttons.add(disconnect);
		buttons.add(refresh);

		JPanel tab = new JPanel();
		tab.setLayout(new BorderLayout());
		tab.add(new JScrollPane(connections), BorderLayout.CENTER);
		tab.add(buttons, BorderLayout.SOUTH);

		return tab;
	}

	public JPanel createTelegramPanel() {
		comboJSimId = new JComboBox<String>();
		// Editable, so an id that is not in the list can be typed in.
		comboJSimId.setEditable(true);

		// Starts with only an XML declaration for the user to complete.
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
		comboPanel.add(comboJSimId);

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
		ConnectorJSim connectorJSim = (ConnectorJSim) entity;

		// Sized first so the rows can be filled by index below.
		connections.setRowCount(connectorJSim.getConnections().size());

		int i = 0;
		for (ConnectorJSimConnection connection : connectorJSim.getConnections()) {
			connections.setValueAt(connection.getJsimId(), i, 0);
			connections.setValueAt(connection.getAddress(), i, 0);
			connections.setValueAt(Integer.toString(connection.getPort()), i, 1);

			boolean sender = connectorJSim.isCommandChannelConnected(connection.getJsimId());
			// The state is "connected" if the command channel for this id is up, else
			// "connecting..." while connections are started, else "disconnected".
			String connectionState = sender ? "connected" : (connectorJSim.isConnectionsStarted() ? "connecting..." : "disconnected");
			connections.setValueAt(connectionState, i, 2);
			i++;
		}

		// Exactly one of the two buttons is enabled, depending on whether connections are started.
		connect.setEnabled(!connectorJSim.isConnectionsStarted());
		disconnect.setEnabled(connectorJSim.isConnectionsStarted());
	}

	public void show(Animation animation, Entity entity) {
		this.entity = entity;
		// The title pairs id and class name, e.g. id C1 gives "C1 [ConnectorJSim]".
		setTitle(entity.getId() + " [" + entity.getClass().getSimpleName() + "]");
		onUpdate();
		setVisible(true);
		setAutoRefresh(1000);
	}

	public void onPrepare(Entity entity) {
		super.onPrepare(entity);

		// Reads the entity field after the base call, not the parameter.
		ConnectorJSim connectorJSim = ((ConnectorJSim) this.entity);
		for (ConnectorJSimConnection connection : connectorJSim.getConnections()) {
			// Each connection id becomes a choice for the send actions.
			comboJSimId.addItem(connection.getJsimId());
		}
	}

	public void sendTelegramTo() {
		try {
			ConnectorJSim connectorJSim = (ConnectorJSim) entity;
			// The text is trimmed before parsing; a null result is reported in the else branch,
			// and a thrown exception goes to the catch block.
			JSimTelegram telegram = JsimTelegramBinder.getInstance().unmarshal(inputTelegram.getText().trim());
			if (telegram != null) {
				// The telegram is tagged with the chosen id; with nothing selected,
				// getSelectedItem returns null and the call throws, which the catch reports with
				// the decode message.
				telegram.setConnectionId(comboJSimId.getSelectedItem().toString());
				// Handed to the connector as an incoming telegram.
				connectorJSim.receiveTelegram(telegram);
			} else {
				JOptionPane.showMessageDialog(this, "Unable to decode telegram: Unable to convert telegram from xml string. ", "Error", JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception e) {
			entity.logError("sendTelegramTo: unable to decode telegra", e);
			JOptionPane.showMessageDialog(this, "Unable to decode telegram: Unable to convert telegram from xml string. ", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void sendTelegramFrom() {
		try {
			ConnectorJSim connectorJSim = (ConnectorJSim) entity;
			JSimTelegram telegram = JsimTelegramBinder.getInstance().unmarshal(inputTelegram.getText().trim());
			if (telegram != null) {
				telegram.setConnectionId(comboJSimId.getSelectedItem().toString());
				// Same path as sendTelegramTo, except the telegram goes to sendTelegram together
				// with the entity itself.
				connectorJSim.sendTelegram(entity, telegram);
			} else {
				JOptionPane.showMessageDialog(this, "Unable to decode telegram: Unable to convert telegram from xml string. ", "Error", JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception e) {
			entity.logError("sendTelegramFrom: unable to decode telegra", e);
			JOptionPane.showMessageDialog(this, "Unable to decode telegram: Unable to convert telegram from xml string. ", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
