/*
 * Shows a runtime dialog for an SDXP connector entity, with a Connections tab and a Telegram tab
 * inherited from the JSON telegram base. The constructor builds the tabbed pane and calls onCreate
 * to fill it, while onPrepare binds the connector and fills the table. The connector is null until
 * onPrepare runs, so onUpdate, the button actions and the telegram hooks all rely on onPrepare
 * having been called first. onUpdate rebuilds the connections table from the connector's
 * configured connections and switches which of Connect and Disconnect is enabled.
 */
package com.dalmelix.simulation.dialogs.sdxp;

import com.raltaro.wasoc.api.cfg.SdxpConnectionCfg;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.entities.sdxp.ConnectorSdxp;
import com.dalmelix.simulation.entities.sdxp.IConnectorSdxpPartner;
import com.dalmelix.simulation.utils.DialogUtils;
import com.obtedor.socif.sdxp.SdxpTelegram;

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

public class ConnectorSdxpRuntimeDialog extends EntityRuntimeDialogWithJsonTelegramPanel {
    private static final long serialVersionUID = 1l;

    // data
    protected ConnectorSdxp connector = null;

    // panels
    protected BasicTable connections;
    protected JButton remove;
    protected JButton connect;
    protected JButton disconnect;

    @Override
    protected void onSdxpTelegram(SdxpTelegram telegram) {
        // Handles an injected telegram by passing it to the connector's own receive handler, as if
        // it had arrived over a connection.
        connector.onSdxpTelegram(telegram);
    }

    @Override
    protected void sendTelegram(SdxpTelegram telegram) {
        // Passes the telegram to the connector's send method, with null and 1 as its further
        // arguments.
        connector.sendTelegram(telegram, null, 1);
    }

    public ConnectorSdxpRuntimeDialog(JFrame parent) {
        super(parent);
        setLayout(new BorderLayout());
        setSize(800, 600);
        setLocationRelativeTo(null);
        this.tabbedPane = new JTabbedPane();
        this.tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // tabbedPane must exist before onCreate, because each DialogUtils.createTabPanel call
        // attaches its tab to it.
        onCreate();

        add(tabbedPane, BorderLayout.CENTER);
        // The dialog starts hidden; showing it is left to whoever opens it.
        setVisible(false);
    }

    @Override
    public void onCreate() {
        {
            // Tabs appear in creation order: Connections first, then Telegram.
            JPanel connectionTab = DialogUtils.createTabPanel("Connections", tabbedPane);
            connectionTab.setLayout(new BorderLayout());

            connectionTab.add(createConnectionsTab(), BorderLayout.CENTER);
        }
        {
            JPanel telegramTab = DialogUtils.createTabPanel("Telegram", tabbedPane);
            telegramTab.setLayout(new BorderLayout());

            telegramTab.add(createJsonTelegramPanel(), BorderLayout.CENTER);

        }

    }

    public JPanel createConnectionsTab() {
        // Column indices 0 to 4 here are the indices onUpdate writes to, so renaming or reordering
        // columns means changing both places.
        this.connections = new BasicTable(new String[] { "senderId", "receiverId", "port", "state", "connectedIp" });

        // Every column is read-only, so the table only displays connector state.
        this.connections.setEditable(0, false);
        this.connections.setEditable(1, false);
        this.connections.setEditable(2, false);
        this.connections.setEditable(3, false);
        this.connections.setEditable(4, false);

        connect = DialogUtils.createButton("Connect", new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                connector.connect();
                // Refreshes right away so the state icons and the enabled buttons reflect the new
                // started state without waiting for the next refresh.
                ConnectorSdxpRuntimeDialog.this.onUpdate();
            }
        });

        disconnect = DialogUtils.createButton("Disconnect", new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                connector.disconnect();
                ConnectorSdxpRuntimeDialog.this.onUpdate();
            }
        });

        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(this.connect);
        buttons.add(this.disconnect);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(new JScrollPane(this.connections), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);

        return panel;
    }

    @Override
    public void onUpdate() {
        // The row count is set to the connection count before filling, so rows left over from a
        // longer earlier list are dropped; rows are then written by a running index.
        this.connections.setRowCount(connector.getConnections().size());
        int row = 0;
        for (SdxpConnectionCfg connection : connector.getConnections()) {
            String connectionName = connection.getConnectionName();
            this.connections.setValueAt(connectionName, row, 0);
            // The TCP connection number is looked up by name only to ask the partner handler for
            // that connection's receiver name.
            int tcpConn = connector.getTcpConnectionNumber(connectionName);
            IConnectorSdxpPartner handler = connector.getHandler(connectionName);
            // With no handler registered for the connection, the receiver column shows "MFS".
            this.connections.setValueAt(handler == null ? "MFS" : handler.getReceiverName(tcpConn), row, 1);
            this.connections.setValueAt(Integer.toString(connection.getPort()), row, 2);
            boolean connected = connector.isConnected(connectionName);
            // For example, connected false while connections are started gives the yellow icon.
            this.connections.setValueAt(getTableIcon(connected, connector.isConnectionsStarted()), row, 3);
            String connectedIp = connector.getConnectedIp(connectionName);
            this.connections.setValueAt(connectedIp, row, 4);
            ++row;
        }
        // Connect and Disconnect are always opposite, both keyed to whether connections are
        // started.
        connect.setEnabled(!connector.isConnectionsStarted());
        disconnect.setEnabled(connector.isConnectionsStarted());
    }

    /**
     * Get a table icon indicating the connection state
     * 
     * @param connected          whether the connection is established
     * @param connectionsStarted whether the connections have been started
     * @return green if connected, yellow if started, gray otherwise
     */
    public BasicTable.BasicTableIcon getTableIcon(boolean connected, boolean connectionsStarted) {
        // Connected is checked first, so an established connection shows green even if
        // connectionsStarted is false.
        if (connected) {
            return BasicTable.ICON_GREEN;
        } else if (connectionsStarted) {
            return BasicTable.ICON_YELLOW;
        } else {
            return BasicTable.ICON_GRAY;
        }
    }

    @Override
    public void onPrepare(Entity pEntity) {
        super.onPrepare(pEntity);

        // The cast throws ClassCastException if this dialog is prepared with any other entity
        // type.
        connector = (ConnectorSdxp) pEntity;
        // For an entity with id "C1" of class ConnectorSdxp the title is "C1 [ConnectorSdxp]".
        setTitle(pEntity.getId() + " [" + pEntity.getClass().getSimpleName() + "]");

        setAutoRefresh(1000);
        // One immediate update fills the table so it is not empty before the first auto refresh.
        onUpdate();

    }

}
