/*
 * Shows a runtime window for a ConnectorRce entity: a read-only six-column table of its
 * connections, with Connect, Disconnect and Refresh buttons under it. The constructor creates the
 * tabbed pane, fills it through onCreate, adds it to the window and keeps the window hidden. show
 * stores the entity, sets auto-refresh to 1000 ms, sets the title and calls onUpdate. onUpdate
 * rewrites every row from the connector's connection list, and the button handlers call connect or
 * disconnect on the entity before calling onUpdate. The handlers and onUpdate cast entity, which
 * this class sets only in show, so show must run before any of them.
 */
package com.dalmelix.simulation.dialogs.translog;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.translog.ConnectorRce;
import com.dalmelix.simulation.entities.translog.ConnectorRceConnection;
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

public class ConnectorRceRuntimeDialog extends EntityRuntimeDialog {
    private static final long serialVersionUID = 1L;


    protected BasicTable connections;
    protected JButton connect;
    protected JButton disconnect;
    protected JButton refresh;

    public ConnectorRceRuntimeDialog(JFrame parent) {
        super(parent);
        this.setLayout(new BorderLayout());
        this.setSize(800, 600);
        this.setLocationRelativeTo(null);
        // tabbedPane has to exist before onCreate runs, because onCreate adds the Connections tab
        // into it.
        this.tabbedPane = new JTabbedPane();
        this.tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.onCreate();
        this.add(tabbedPane, BorderLayout.CENTER);
        this.setVisible(false);
    }


    @Override
    public void onCreate() {
        JPanel connectionTab = DialogUtils.createTabPanel("Connections", tabbedPane);
        connectionTab.setLayout(new BorderLayout());
        connectionTab.add(createConnectionsTab(), BorderLayout.CENTER);
    }

    public JPanel createConnectionsTab() {
        connections = new BasicTable(
                new String[]{
                        "name",
                        "senderId",
                        "receiverId",
                        "ipAddress",
                        "port",
                        "state"
                });

        // Every column is locked, so the table only displays what onUpdate writes into it.
        connections.setEditable(0, false);
        connections.setEditable(1, false);
        connections.setEditable(2, false);
        connections.setEditable(3, false);
        connections.setEditable(4, false);
        connections.setEditable(5, false);

        connect = DialogUtils.createButton("Connect", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // The cast assumes the dialog was shown for a ConnectorRce.
                ConnectorRce connector = (ConnectorRce) entity;
                connector.connect();
                // Updating right after the call shows the new started state and button enabling
                // without waiting for the next auto-refresh tick.
                onUpdate();
            }
        });

        disconnect = DialogUtils.createButton("Disconnect", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                ConnectorRce connector = (ConnectorRce) entity;
                connector.disconnect();
                onUpdate();
            }
        });

        refresh = DialogUtils.createButton("Refresh", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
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

    @Override
    public void onUpdate() {
        ConnectorRce connector = (ConnectorRce) entity;
        // The row count is set to the list size first, so the indexes 0 to size-1 written below
        // are in range and rows from a longer earlier list are dropped.
        connections.setRowCount(connector.getConnections().size());
        int row = 0;
        for (ConnectorRceConnection connection : connector.getConnections()) {
            connections.setValueAt(connection.getName(), row, 0);
            connections.setValueAt(Integer.toString(connection.getSenderId()), row, 1);
            connections.setValueAt(Integer.toString(connection.getReceiverId()), row, 2);
            connections.setValueAt(connection.getServerAddress().getHostString(), row, 3);
            connections.setValueAt(Integer.toString(connection.getServerAddress().getPort()), row, 4);
            // The connected state is looked up by the connection's server address, not by its
            // name.
            boolean connected = connector.isConnected(connection.getServerAddress());
            connections.setValueAt(getTableIcon(connected, connector.isConnectionsStarted()), row, 5);
            row++;
        }
        // Connect is enabled only while connections are not started and Disconnect only while they
        // are, so exactly one of the two is enabled after each update.
        connect.setEnabled(!connector.isConnectionsStarted());
        disconnect.setEnabled(connector.isConnectionsStarted());
    }

    /**
     * The connected flag is checked first, so a connected address shows green whatever started is.
     * Example: connected false and started true gives yellow; both false gives gray.
     */
    public BasicTable.BasicTableIcon getTableIcon(boolean connected, boolean started) {
        if (connected) {
            return BasicTable.ICON_GREEN;
        }
        if (started) {
            return BasicTable.ICON_YELLOW;
        }
        return BasicTable.ICON_GRAY;
    }

    @Override
    public void show(Animation _animation, Entity _entity) {
        this.entity = _entity;
        // The refresh period is set to 1000 ms before the first onUpdate below fills the table.
        setAutoRefresh(1000);
        setTitle(_entity.getId() + " [" + _entity.getClass().getSimpleName() + "]");
        onUpdate();
        this.setVisible(true);
    }
}
