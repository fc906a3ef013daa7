/*
 * Runtime dialog for a ConnectorPblText entity, showing one tab with a table of its connections
 * plus connect, disconnect and refresh buttons. show binds the entity, starts auto refresh and
 * fills the table through onUpdate. Every button also calls onUpdate after acting, so the table
 * and button states follow the connector.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.ConnectorPblText;
import com.dalmelix.simulation.entities.ConnectorPblTextConnection;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class ConnectorPblRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;

	protected BasicTable connections;
	protected JButton connect;
	protected JButton disconnect;
	protected JButton refresh;

	protected JComboBox<Class<?>> comboXml;
	protected JComboBox<Class<?>> comboHex;
	protected JTextArea inputXml;
	protected JTextArea inputHex;
	protected JButton sendXmlButtonTo;
	protected JButton sendHexButtonTo;
	protected JButton sendXmlButtonFrom;
	protected JButton sendHexButtonFrom;

	public ConnectorPblRuntimeDialog(JFrame parent) {
		super(parent);
		setLayout(new BorderLayout());
		setSize(800, 600);
		setLocationRelativeTo(null); 
		
		// Must exist before onCreate, which adds the connections tab to it.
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
	}
	
	public JPanel createConnectionsTab() {

		// create connections table
		connections = new BasicTable(new String [] { "name", "port", "pbl system", "state" });
		connections.setEditable(0, false);		
		connections.setEditable(1, false);		
		connections.setEditable(2, false);		
		
		// connect button
		connect = DialogUtils.createButton("Connect", new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				ConnectorPblText connector = (ConnectorPblText)entity;
				connector.connect();
				onUpdate();
			}
		});
		
		// disconnect button
		disconnect = DialogUtils.createButton("Disconnect", new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				ConnectorPblText connector = (ConnectorPblText)entity;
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
		tab.add(buttons, BorderLayout.SOUTH);
		
		return tab;
	}
	
	public void onUpdate() {
		ConnectorPblText connector = (ConnectorPblText)entity;
		// The row count is set to the number of connections before the loop, then each connection
		// fills the row at its iteration position.
		connections.setRowCount(connector.getConnections().size());
		int row = 0;
		for(ConnectorPblTextConnection connection : connector.getConnections()) {
			connections.setValueAt(connection.getName(), row, 0);
			connections.setValueAt(connection.getPort(), row, 1);
			connections.setValueAt(connection.getPblSystem(), row, 2);
			
			// check connection state
			boolean connected = connector.isConnected(connection.getName());
			String state;
			// State text precedence: "connected" if that connection is up, otherwise
			// "connecting..." while the connector's connections are started, otherwise
			// "disconnected". For example, a connection that is started but not yet connected
			// shows "connecting...".
			if(connected)
				state = "connected";
			else if(connector.isConnectionsStarted())
				state = "connecting...";
			else 
				state = "disconnected";
			connections.setValueAt(state, row, 3);
			row++;
		}
		
		// Exactly one of Connect and Disconnect is enabled, depending on whether the connections
		// are started.
		connect.setEnabled(!connector.isConnectionsStarted());
		disconnect.setEnabled(connector.isConnectionsStarted());
	}
	
	public void show(Animation _animation, Entity _entity) {
		entity = _entity;
		// Auto refresh uses 1000 as its interval, and onUpdate runs once before setVisible so the
		// table is populated when the dialog opens.
		setAutoRefresh(1000);
		setTitle(_entity.getId() + " [" + _entity.getClass().getSimpleName() + "]");
		onUpdate();
		setVisible(true);
	}
}
