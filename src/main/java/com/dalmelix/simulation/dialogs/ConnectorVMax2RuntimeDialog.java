/*
 * Runtime Swing dialog that shows the connections of a ConnectorVmax2 entity in a read-only table,
 * with buttons to connect, disconnect, remove telegrams and refresh. The constructor builds the
 * tabbed pane and calls onCreate, which builds the single "Connections" tab. show binds the
 * entity, turns on auto-refresh and calls onUpdate. onUpdate rewrites the table rows from the
 * connector and switches which of Connect and Disconnect is enabled. Every button handler casts
 * the shared entity field to ConnectorVmax2, so the dialog must only be shown for that entity
 * type.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.ConnectorVMaxConnection;
import com.dalmelix.simulation.entities.ConnectorVmax2;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class ConnectorVMax2RuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;

	protected BasicTable connections;
	protected JButton remove;
	protected JButton connect;
	protected JButton disconnect;
	protected JButton refresh;
	
	public ConnectorVMax2RuntimeDialog(JFrame parent) {
		super(parent);
		setLayout(new BorderLayout());
		setSize(800, 600);
		setLocationRelativeTo(null);
		
		tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		// onCreate has to run after tabbedPane is assigned, because DialogUtils.createTabPanel
		// attaches the new tab to it.
		onCreate();
		
		add(tabbedPane, BorderLayout.CENTER);
		setVisible(false);
	}

	@Override
	public void onCreate() {
		JPanel connectionTab = DialogUtils.createTabPanel("Connections", tabbedPane);
		connectionTab.setLayout(new BorderLayout());
		connectionTab.add(createConnectionsTab(), BorderLayout.CENTER);
	}

	public JPanel createConnectionsTab() {
		
		// Column indices 0 to 4 follow this header order; onUpdate writes into columns 1 to 4 by
		// index, and the calls below make all five columns read-only.
		connections = new BasicTable(new String[] { "host", "name", "port", "connected", "connectedIp" });
		connections.setEditable(0, false);
		connections.setEditable(1, false);
		connections.setEditable(2, false);
		connections.setEditable(3, false);
		connections.setEditable(4, false);

		// Connect and Disconnect both call onUpdate afterwards, so the status icons and the
		// enabled buttons reflect the new state at once.
		connect = DialogUtils.createButton("Connect", new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				ConnectorVmax2 connector = (ConnectorVmax2)entity;
				connector.connect();
				onUpdate();
			}});
		disconnect = DialogUtils.createButton("Disconnect", new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				ConnectorVmax2 connector = (ConnectorVmax2)entity;
				connector.disconnect();
				onUpdate();
			}});
		// remove() returns the number of telegrams it removed, which is reported in an info box,
		// for example "3 telegrams removed".
		remove = DialogUtils.createButton("Remove", new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				ConnectorVmax2 connector = (ConnectorVmax2)entity;
				int result = connector.remove();
				DialogUtils.showInfo(result + " telegrams removed", ConnectorVMax2RuntimeDialog.this);
			}});
		refresh = DialogUtils.createButton("Refresh", new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				onUpdate();
			}});

		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(connect);
		buttons.add(disconnect);
		buttons.add(remove);
		buttons.add(refresh);

		JPanel tab = new JPanel();
		tab.setLayout(new BorderLayout());
		tab.add(new JScrollPane(connections), BorderLayout.CENTER);
		tab.add(buttons, BorderLayout.SOUTH);
		
		return tab;
	}

	public void onUpdate() {
		ConnectorVmax2 connector = (ConnectorVmax2)entity;
		
		// The row count is set to the number of connections before filling, so each row index used
		// below exists and rows left over from a longer earlier list are dropped.
		connections.setRowCount(connector.getConnections().size());
		int row = 0;
		for (ConnectorVMaxConnection connection : connector.getConnections()) {
			connections.setValueAt(connection.getName(), row, 1);
			connections.setValueAt(Integer.toString(connection.getPort()), row, 2);
			connections.setValueAt(getTableIcon(connector.isConnected(connection.getName()), connector.isConnectionsStarted()), row, 3);
			String connectedIp = connector.getConnectedIp(connection.getName());
			connections.setValueAt(connectedIp, row, 4);
			row++;
		}
		
		// Connect is enabled only while connections are not started and Disconnect only while they
		// are, so exactly one of the two is enabled.
		connect.setEnabled(!connector.isConnectionsStarted());
		disconnect.setEnabled(connector.isConnectionsStarted());
	}

	/**
	 * A connected connection shows green whatever the started flag is; a connection that is not
	 * connected shows yellow when connections are started and gray when they are not.
	 */
	public BasicTable.BasicTableIcon getTableIcon(boolean connected, boolean started) {
		if (connected)
			return BasicTable.ICON_GREEN;
		else if (started)
			return BasicTable.ICON_YELLOW;
		else
			return BasicTable.ICON_GRAY;
	}

	@Override
	public void show(Animation _animation, Entity _entity) {
		entity = _entity;
		// The table is filled once here with onUpdate before the dialog becomes visible, so it
		// does not open empty while waiting for the first auto-refresh.
		setAutoRefresh(1000);
		setTitle(_entity.getId() + " [" + _entity.getClass().getSimpleName() + "]");		
		onUpdate();
		
		setVisible(true);
	}
}
