package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.PojoListPropertyDefault;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

/**
 * A PCX connection is defined by one pcx controller name and
 * two or one ports for command and optional status telegrams.
 *
 * pcxId, commandChannel, statusChannel
 */
public class ConnectorPCXConnection implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * name of connection.
     * pcx controller name, e.g. KS18 or PBL10
     */
    @StringProperty(allowEmpty = false, tooltip = "respective PCX (controller) id")
    private String name;

    /**
     * port for command channel - telegrams can be both sent or received on this channel.
     */
    @PojoListPropertyDefault(value="1")
    @IntegerProperty(min = 1, tooltip = "port number for command telegrams.")
    private int commandPort;

    /**
     * port for status channel - status telegrams are exchanged on this channel.
     * 0 means no status channel.
     */
    @PojoListPropertyDefault(value="0")
    @IntegerProperty(min = 0, tooltip = "port number for status telegrams.<br>" +
            "Set to 0 if the respective controller does not require a status port (e.g. PBL).")
    private int statusPort;

    public ConnectorPCXConnection()
    {
    }

    public ConnectorPCXConnection(String name, int commandPort, int statusPort)
    {
        this.name = name;
        this.commandPort = commandPort;
        this.statusPort = statusPort;
    }

    /**
     * Same order and spelling as the fields; the names must match for property binding.
     */
    public static String[] getFieldNames() {
        return new String[] {"name", "commandPort", "statusPort"};
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCommandPort() {
        return commandPort;
    }

    public void setCommandPort(int commandPort) {
        this.commandPort = commandPort;
    }

    public int getStatusPort() {
        return statusPort;
    }

    public void setStatusPort(int statusPort) {
        this.statusPort = statusPort;
    }
}
