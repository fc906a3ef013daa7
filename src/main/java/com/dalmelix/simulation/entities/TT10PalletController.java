/*
 * Simulates an NGKP pallet controller that ties the pallet conveyors of one conveyor system to an
 * NGKP connector. On reset it looks up the connector for its senderId and maps every
 * TT10PalletConveyor with a matching conveyorSystem by alias id; on start, and whenever a TT30
 * sets its first action flag, it sends a TT33 with two values for each of eight desk areas.
 * Incoming TT10 transport orders go to the mapped conveyor whose alias equals the telegram's
 * source conveyor id. Outgoing telegrams, its own and those passed in by other entities, get this
 * controller's sender id, receiver id and sender port stamped on them before going to the
 * connector. The conveyor map and connector are filled only by onReset, so telegram handling
 * relies on a reset having run first.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT10;
import com.dalmelix.simulation.telegrams.ngkp.TT30;
import com.dalmelix.simulation.telegrams.ngkp.TT33;
import com.dalmelix.simulation.utils.CoreUtils;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pallet controller which handles TT10/TT30 telegrams and sends TT33 status telegrams.
 */
public class TT10PalletController extends Entity implements IConnectorNGKPPartner {
    private static final long serialVersionUID = 1L;

    /**
     * NGKP sender id.
     */
    protected int senderId;

    /**
     * NGKP receiver id.
     */
    protected int receiverId;

    /**
     * NGKP sender port.
     */
    @AntSimSocConfig
    protected int senderPort;

    /**
     * NGKP receiver port.
     */
    @AntSimSocConfig
    protected int receiverPort;

    /**
     * NGKP type.
     */
    @AntSimSocConfig
    protected String ngkpType;

    /**
     * Conveyor system id managed by this controller.
     */
    protected int conveyorSystem;

    /**
     * Used connector.
     */
    protected transient ConnectorNGKP connector;

    /**
     * Used pallet conveyors.
     */
    protected transient Map<String, TT10PalletConveyor> conveyors;

    /**
     * Desk area count.
     */
    protected transient int deskAreaCount;

    /**
     * Default constructor.
     */
    public TT10PalletController() {
        // Defaults give a 1x1x1 footprint, receiver id 201 and NGKP2 framing; ids and ports are
        // later overwritten from editor properties.
        sizex = 1;
        sizey = 1;
        sizez = 1;
        senderId = 0;
        receiverId = 201;
        senderPort = 0;
        receiverPort = 0;
        conveyorSystem = 0;
        ngkpType = ConnectorNGKPConnection.TYPE_NGKP2;
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        // Each field is published as an editor property under the same key that
        // onPropertiesChanged reads back, so a renamed key must change in both places.
        setIntegerProperty("senderId", senderId, 0, "Pallet Controller");
        setIntegerProperty("receiverId", receiverId, 0, "Pallet Controller");
        setIntegerProperty("senderPort", senderPort, 0, "Pallet Controller");
        setIntegerProperty("receiverPort", receiverPort, 0, "Pallet Controller");
        // The editor offers only the two connection types listed here.
        setStringProperty("ngkpType", ngkpType, new String[] { ConnectorNGKPConnection.TYPE_NGKPPLUS, ConnectorNGKPConnection.TYPE_NGKP2 }, "Pallet Controller");
        setIntegerProperty("conveyorSystem", conveyorSystem, 0, "Pallet Controller");
    }

    @Override
    public void onPropertiesChanged() {
        // Fields are read back before the base handler runs, so anything it does already sees the
        // new values.
        senderId = getIntegerProperty("senderId");
        receiverId = getIntegerProperty("receiverId");
        senderPort = getIntegerProperty("senderPort");
        receiverPort = getIntegerProperty("receiverPort");
        ngkpType = getStringProperty("ngkpType");
        conveyorSystem = getIntegerProperty("conveyorSystem");
        super.onPropertiesChanged();
    }

    @Override
    public Object clone() {
        try {
            TT10PalletController entity = (TT10PalletController) super.clone();
            // The copy gets its own empty map instead of sharing the original's entries; onReset
            // fills it for the copy.
            entity.conveyors = new HashMap<String, TT10PalletConveyor>();
            return entity;
        } catch (Exception e) {
            // A failed clone is logged and yields null, so callers must handle a null copy.
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public String getCategory() {
        return "Pallet";
    }

    @Override
    public String getTelegramHandlerId() {
        // Telegrams are routed to this entity by its sender id as a decimal string, e.g. senderId
        // 12 gives "12".
        return Integer.toString(this.senderId);
    }

    @Override
    public void onReset() {
        super.onReset();

        //try to find connector
        connector = CoreUtils.getConnectorNGKP(core, senderId, this);

        //try to find conveyors
        conveyors = new HashMap<String, TT10PalletConveyor>();
        // The map is rebuilt on every reset, so conveyors added or moved to another conveyor
        // system since the last reset are picked up.
        for (Entity entity : core.getEntities()) {
            if (entity instanceof TT10PalletConveyor) {
                TT10PalletConveyor conveyor = (TT10PalletConveyor) entity;
                if (conveyor.getConveyorSystem() == conveyorSystem) {
                    // Keys are alias ids; if two conveyors share one, the later one in entity
                    // order replaces the earlier.
                    conveyors.put(conveyor.getAliasId(), conveyor);
                }
            }
        }
    }

    @Override
    public void onStarted() {
        // The status goes out as soon as the simulation starts, so the peer knows desk state
        // before it sends any TT30.
        super.onStarted();

        //send initial status
        handleStatusRequest();
    }

    /**
     * Processes telegram.
     * @param telegram TT10 or TT30
     */
    @Override
    public void onTelegram(Telegram telegram) {
        if (telegram instanceof TT10) {

            //handle transport order
            TT10 tt10 = (TT10) telegram;
            // A TT10 whose source conveyor id matches no mapped alias is logged and dropped, not
            // queued.
            TT10PalletConveyor conveyor = conveyors.get(tt10.getSourceConveyerID());
            if (conveyor != null) {
                conveyor.handleTransportOrder(tt10);
            } else {
                core.logError(this, "unable to handle telegram, unknown source: " + tt10.getSourceConveyerID());
            }
        } else if (telegram instanceof TT30) {

            //check for status request by TT30
            TT30 tt30 = (TT30) telegram;
            boolean[] actions = tt30.getActions();
            // Only the first action flag is checked; any other flags in a TT30 are ignored.
            if (actions[0]) {
                handleStatusRequest();
            }
        } else {
            // Any other telegram type is logged and otherwise ignored.
            core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);
        }
    }

    /**
     * Sends the desk area status as TT33 telegram.
     */
    public void handleStatusRequest() {
        // Eight desk areas with two values each; the first value of every pair is left at 0 and
        // only the second carries status.
        int[][] deskAreas = new int[8][2];

        //check if desk area conveyors are in error
        for (int i = 1; i <= deskAreas.length; i++) {
            // Each area starts as 1; the first matching conveyor in error sets bit 0x40 and clears
            // bit 0x1, so the value becomes 0x40 (64), and the loop breaks because later conveyors
            // cannot change it.
            deskAreas[i - 1][1] = 1;
            // The helper returns conveyors of every conveyor system, so the conveyorSystem filter
            // has to be applied here.
            List<Entity> entities = getDeskAreaConveyors(i);
            for (Entity entity : entities) {
                if (entity instanceof TT10PalletConveyor) {
                    TT10PalletConveyor conveyor = (TT10PalletConveyor) entity;
                    if (conveyor.getConveyorSystem() == conveyorSystem) {
                        if (conveyor.isError()) {
                            deskAreas[i - 1][1] |= 0x40;
                            deskAreas[i - 1][1] &= ~0x1;
                            break;
                        }
                    }
                } else if (entity instanceof TT10PalletMultiPlaceConveyor) {
                    TT10PalletMultiPlaceConveyor conveyor = (TT10PalletMultiPlaceConveyor) entity;
                    if (conveyor.getConveyorSystem() == conveyorSystem) {
                        if (entity.isError()) {
                            deskAreas[i - 1][1] |= 0x40;
                            deskAreas[i - 1][1] &= ~0x1;
                            break;
                        }
                    }
                }
            }
        }

        //send TT33
        TT33 tt33 = new TT33();
        tt33.setArea(1);
        // Values are written in row order, one position each, from the TT33 content offset: area 1
        // first then second value, area 2 first then second, and so on, 16 in all; e.g. area 3 in
        // error puts 0 at offset+4 and 64 at offset+5.
        int pos = TT33.getContentOffset();
        for (int i = 0; i < deskAreas.length; i++) {
            for (int j = 0; j < deskAreas[i].length; j++) {
                tt33.setInt(deskAreas[i][j], pos, 1);
                pos++;
            }
        }
        sendTelegram(tt33, this);
    }

    /**
     * Returns all pallet conveyors assigned to given desk area.
     */
    public List<Entity> getDeskAreaConveyors(int deskArea) {
        // Scans all entities on every call rather than the conveyor map, so the result covers both
        // conveyor kinds and all conveyor systems; an area with no conveyors yields an empty list.
        List<Entity> result = new ArrayList<Entity>();
        for (Entity entity : core.getEntities()) {
            if (entity instanceof TT10PalletConveyor) {
                TT10PalletConveyor conveyor = (TT10PalletConveyor) entity;
                if (conveyor.getDeskArea() == deskArea) {
                    result.add(entity);
                }
            } else if (entity instanceof TT10PalletMultiPlaceConveyor) {
                TT10PalletMultiPlaceConveyor conveyor = (TT10PalletMultiPlaceConveyor) entity;
                if (conveyor.getDeskArea() == deskArea) {
                    result.add(entity);
                }
            }
        }
        return result;
    }

    /**
     * Sends NGKP telegram with set senderId, receiverId and port.
     * @param telegram ngkp telegram
     * @param sender sending entity
     */
    public void sendTelegram(NGKPTelegram telegram, Entity sender) {
        // Any ids or port already on the telegram are overwritten, so conveyors sending through
        // this method always appear as this controller.
        telegram.setSenderID(senderId);
        telegram.setReceiverID(receiverId);
        telegram.setPort(senderPort);
        // Without a connector the telegram is logged and dropped; nothing is retried.
        if (connector != null) {
            connector.sendTelegram(sender, telegram);
        } else {
            core.logError(this, "unable to send telegram, no ngkp connector found: " + telegram);
        }
    }

    @Override
    public String getAliasId() {
        // Alias is "PAL" plus the sender id, e.g. 7 gives "PAL7"; it is drawn as the label in the
        // editor.
        return "PAL" + senderId;
    }

    /**
     * Returns tooltip for this entity.
     */
    @Override
    public String getToolTip() {
        // Before the first reset the map is null and the tooltip shows 0.
        return super.getToolTip() + "<br>conveyers=" + (getConveyors() == null ? 0 : getConveyors().size());
    }

    /**
     * Draws this entity on given graphics object.
     */
    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        // getViewportPolygon fills the shared corner arrays, which the following lines then change
        // in place for the inner outline.
        getViewportPolygon(viewport, xpointsi, ypointsi);
        if (!transparent) {
            g.setColor(this.getBackgroundColor());
            g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        }
        g.setColor(this.getForegroundColor());
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
        // Corner 0 moves right and down, 1 left and down, 2 left and up, 3 right and up, so the
        // second outline is drawn 2 pixels inside the first.
        xpointsi[0] += 2;
        ypointsi[0] += 2;
        xpointsi[1] -= 2;
        ypointsi[1] += 2;
        xpointsi[2] -= 2;
        ypointsi[2] -= 2;
        xpointsi[3] += 2;
        ypointsi[3] -= 2;
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
        if (viewport.showDetails(core)) {
            // The label is placed next to inset corner 3.
            g.drawString(getAliasId(), xpointsi[3] + 4, ypointsi[3] - 5);
        }
    }

    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);
        // A missing connector is reported at high severity.
        if (connector == null) {
            results.add(new ValidationMessage(this, "connector", "no ngkp connector found",
                ValidationMessage.Severity.HIGH));
        }
        // The port pair is checked only for a connector that does not configure itself; both
        // senderPort and receiverPort must match an existing connection.
        if (connector != null && !connector.isAutoConfigure()) {
            if (!connector.hasConnection(senderPort, receiverPort)) {
                results.add(new ValidationMessage(this, "connector",
                    "no ngkp connection found for sender port " + senderPort + " and receiver port " + receiverPort,
                    ValidationMessage.Severity.HIGH));
            }
        }
    }

    @Override
    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    @Override
    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public int getSenderPort() {
        return senderPort;
    }

    public void setSenderPort(int senderPort) {
        this.senderPort = senderPort;
    }

    public int getReceiverPort() {
        return receiverPort;
    }

    public void setReceiverPort(int receiverPort) {
        this.receiverPort = receiverPort;
    }

    public int getConveyorSystem() {
        return conveyorSystem;
    }

    public void setConveyorSystem(int conveyorSystem) {
        this.conveyorSystem = conveyorSystem;
    }

    public ConnectorNGKP getConnector() {
        return connector;
    }

    public void setConnector(ConnectorNGKP connector) {
        this.connector = connector;
    }

    public Map<String, TT10PalletConveyor> getConveyors() {
        return conveyors;
    }

    public void setConveyors(Map<String, TT10PalletConveyor> conveyors) {
        this.conveyors = conveyors;
    }

    public int getDeskAreaCount() {
        return deskAreaCount;
    }

    public void setDeskAreaCount(int deskAreaCount) {
        this.deskAreaCount = deskAreaCount;
    }

    @Override
    public List<ConnectorNGKPConnection> getNGKPConnections() {
        // Describes this controller as one NGKP connection, built fresh on each call from the
        // current ids, ports and type.
        return Arrays.asList(new ConnectorNGKPConnection(getId(), ngkpType, senderPort, receiverPort, senderId, receiverId));
    }

    @Override
    public String getNGKPConnectionType() {
        return ngkpType;
    }
}
