/*
 * Connects the simulation to a bin host over an NGKP connector chosen by senderId. It also
 * dispatches incoming transport orders to bin conveyors and reports desk-area status back to the
 * host. onReset looks up the connector and builds an alias-to-conveyor map of all TT10BinConveyor
 * entities that share this controller's conveyorSystem. onTelegram routes each TT10 to the
 * conveyor whose alias equals the telegram's source conveyor ID. A TT30 whose first action flag is
 * set triggers handleStatusRequest, as does onStarted. Outgoing telegrams go through sendTelegram,
 * which stamps the configured ids and port, so conveyors can send through this controller too.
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
 * This class implements a bin controller that handles the connection to the NGKP (or NGKP+) and dispatches
 * transport orders to bin conveyors based on source aliases.
 */
public class TT10BinController extends Entity
    implements IConnectorNGKPPartner
{
  private static final long serialVersionUID = 1L;

  protected int senderId;
  protected int receiverId;
  /**
   * The annotated fields (the two ports and ngkpType) describe the connection that
   * getNGKPConnections reports.
   */
  @AntSimSocConfig
  protected int senderPort;
  @AntSimSocConfig
  protected int receiverPort;
  @AntSimSocConfig
  protected String ngkpType;
  /**
   * Only conveyors with a matching conveyorSystem value are routed to or counted as faulty, so
   * several controllers can serve separate systems in one model.
   */
  protected int conveyorSystem;

  protected transient ConnectorNGKP connector;
  protected transient Map<String, TT10BinConveyor> conveyors;
  /**
   * This count is stored and exposed through its getter and setter, but status reports always
   * cover a fixed eight areas.
   */
  protected transient int deskAreaCount;

  public TT10BinController()
  {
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
  public void onAttributesChanged()
  {
    super.onAttributesChanged();
    setIntegerProperty("senderId", senderId, 0, "Bin Controller");
    setIntegerProperty("receiverId", receiverId, 0, "Bin Controller");
    setIntegerProperty("senderPort", senderPort, 0, "Bin Controller");
    setIntegerProperty("receiverPort", receiverPort, 0, "Bin Controller");
    // ngkpType is limited to the two connection types that ConnectorNGKPConnection offers.
    setStringProperty("ngkpType", ngkpType, new String[]{ConnectorNGKPConnection.TYPE_NGKPPLUS, ConnectorNGKPConnection.TYPE_NGKP2}, "Bin Controller");
    setIntegerProperty("conveyorSystem", conveyorSystem, 0, "Bin Controller");
  }

  @Override
  public void onPropertiesChanged()
  {
    senderId = getIntegerProperty("senderId");
    receiverId = getIntegerProperty("receiverId");
    senderPort = getIntegerProperty("senderPort");
    receiverPort = getIntegerProperty("receiverPort");
    ngkpType = getStringProperty("ngkpType");
    conveyorSystem = getIntegerProperty("conveyorSystem");
    super.onPropertiesChanged();
  }

  @Override
  public Object clone()
  {
    try
    {
      TT10BinController entity = (TT10BinController) super.clone();
      // The copy gets its own empty map so that it does not share the original's conveyor table;
      // onReset fills it again.
      entity.conveyors = new HashMap<String, TT10BinConveyor>();
      return entity;
    }
    catch (Exception e)
    {
      core.logError(this, "unable to clone entity: " + e.toString(), e);
      // should not occur
      return null;
    }
  }

  @Override
  public String getCategory()
  {
    return "Bin";
  }

  @Override
  public String getTelegramHandlerId()
  {
    // Incoming telegrams are matched to this handler by senderId in decimal form.
    return Integer.toString(senderId);
  }

  @Override
  public void onReset()
  {
    super.onReset();
    // The connector and the routing map are rebuilt on every reset, so conveyors added or
    // reassigned in the editor are picked up at the next reset.
    connector = CoreUtils.getConnectorNGKP(core, senderId, this);
    conveyors = new HashMap<String, TT10BinConveyor>();
    for (Entity entity : core.getEntities())
    {
      if (entity instanceof TT10BinConveyor)
      {
        TT10BinConveyor conveyor = (TT10BinConveyor) entity;
        if (conveyor.getConveyorSystem() == conveyorSystem)
        {
          // Aliases are map keys: if two conveyors in the same system have the same alias, the one
          // found later replaces the earlier one.
          conveyors.put(conveyor.getAliasId(), conveyor);
        }
      }
    }
  }

  @Override
  public void onStarted()
  {
    super.onStarted();
    // send initial desk area status to host
    handleStatusRequest();
  }

  @Override
  public void onTelegram(Telegram telegram)
  {
    if (telegram instanceof TT10)
    {
      TT10 tt10 = (TT10) telegram;
      // The lookup uses the telegram's source conveyor ID, not its destination, so the order goes
      // to the conveyor where the bin currently is.
      TT10BinConveyor conveyor = conveyors.get(tt10.getSourceConveyerID());
      if (conveyor != null)
      {
        conveyor.handleTransportOrder(tt10);
      }
      else
      {
        core.logError(this, "unable to handle telegram, unknown source: " + tt10.getSourceConveyerID());
      }
    }
    else if (telegram instanceof TT30)
    {
      TT30 tt30 = (TT30) telegram;
      // Only the first action flag is acted on; a TT30 without it is accepted and ignored.
      if (tt30.getActions()[0])
      {
        // fetch and send desk area status
        handleStatusRequest();
      }
    }
    else
    {
      core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);
    }
  }

  public void handleStatusRequest()
  {
    // Eight desk areas, numbered 1 to 8, each with two values. The first value stays 0. The second
    // starts at 0x01 and becomes 0x40 once a conveyor of that area in this system reports an
    // error: 0x01 | 0x40 gives 0x41, and clearing 0x01 leaves 0x40. The loop stops at the first
    // faulty conveyor in each area.
    int[][] deskAreas = new int[8][2];
    // fill desk areas
    for (int i = 1; i <= deskAreas.length; i++)
    {
      // set flag 0x01
      deskAreas[i - 1][1] = 1;
      // check conveyors of desk area for errors
      List<Entity> entities = getDeskAreaConveyors(i);
      for (Entity entity : entities)
      {
        if (entity instanceof TT10BinConveyor)
        {
          TT10BinConveyor conveyor = (TT10BinConveyor) entity;
          // getDeskAreaConveyors does not filter by system, so the conveyorSystem check is made
          // here for each conveyor type.
          if (conveyor.getConveyorSystem() == conveyorSystem && conveyor.isError())
          {
            // set error
            deskAreas[i - 1][1] |= 0x40;
            // clear flag 0x01
            deskAreas[i - 1][1] &= ~0x01;
            break;
          }
        }
        else if (entity instanceof TT10BinMultiPlaceConveyor)
        {
          TT10BinMultiPlaceConveyor conveyor = (TT10BinMultiPlaceConveyor) entity;
          if (conveyor.getConveyorSystem() == conveyorSystem && entity.isError())
          {
            // set error
            deskAreas[i - 1][1] |= 0x40;
            // clear flag 0x01
            deskAreas[i - 1][1] &= ~0x01;
            break;
          }
        }
      }
    }
    // build and send status report
    TT33 tt33 = new TT33();
    tt33.setArea(1);
    // The 16 values are written as single bytes from the content offset onward, row by row: area 1
    // first value, area 1 second value, area 2 first value, and so on.
    int pos = TT33.getContentOffset();
    for (int i = 0; i < deskAreas.length; i++)
    {
      for (int j = 0; j < deskAreas[i].length; j++)
      {
        tt33.setInt(deskAreas[i][j], pos, 1);
        pos++;
      }
    }
    sendTelegram(tt33, this);
  }

  /**
   * Collects conveyors of both types with the given desk area across the whole model, whatever
   * their conveyor system.
   */
  public List<Entity> getDeskAreaConveyors(int deskArea)
  {
    List<Entity> result = new ArrayList<Entity>();
    for (Entity entity : core.getEntities())
    {
      if (entity instanceof TT10BinConveyor)
      {
        TT10BinConveyor conveyor = (TT10BinConveyor) entity;
        if (conveyor.getDeskArea() == deskArea)
        {
          result.add(entity);
        }
      }
      else if (entity instanceof TT10BinMultiPlaceConveyor)
      {
        TT10BinMultiPlaceConveyor conveyor = (TT10BinMultiPlaceConveyor) entity;
        if (conveyor.getDeskArea() == deskArea)
        {
          result.add(entity);
        }
      }
    }
    return result;
  }

  public void sendTelegram(NGKPTelegram telegram, Entity sender)
  {
    // Every outgoing telegram, including those a conveyor passes in as sender, gets this
    // controller's ids and its sender port.
    telegram.setSenderID(senderId);
    telegram.setReceiverID(receiverId);
    telegram.setPort(senderPort);
    // Without a connector, which happens before onReset or when none matches senderId, the
    // telegram is logged and dropped.
    if (connector != null)
    {
      connector.sendTelegram(sender, telegram);
    }
    else
    {
      core.logError(this, "unable to send telegram, no ngkp connector found: " + telegram);
    }
  }

  @Override
  public String getAliasId()
  {
    return "BIN" + senderId;
  }

  @Override
  public String getToolTip()
  {
    return super.getToolTip() + "<br>conveyers=" + (getConveyors() == null ? 0 : getConveyors().size());
  }

  @Override
  public void onDraw(Graphics g, Viewport viewport)
  {
    getViewportPolygon(viewport, xpointsi, ypointsi);
    if (!transparent)
    {
      // fill box
      g.setColor(getBackgroundColor());
      g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
    }
    // draw box
    g.setColor(getForegroundColor());
    g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
    // Shifting each corner by 2 pixels gives a second outline inside the first, and the alias is
    // then drawn next to the fourth inset corner.
    xpointsi[0] += 2;
    ypointsi[0] += 2;
    xpointsi[1] -= 2;
    ypointsi[1] += 2;
    xpointsi[2] -= 2;
    ypointsi[2] -= 2;
    xpointsi[3] += 2;
    ypointsi[3] -= 2;
    g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

    if (viewport.showDetails(core))
    {
      // draw text
      g.drawString(getAliasId(), xpointsi[3] + 4, ypointsi[3] - 5);
    }
  }

  @Override
  public void onValidate(List<ValidationMessage> results)
  {
    super.onValidate(results);
    if (connector == null)
    {
      results.add(new ValidationMessage(this, "connector", "no ngkp connector found"));
    }
    // The connection check runs only when a connector exists, so a missing connector produces
    // exactly one message.
    if (connector != null && !connector.hasConnection(senderPort, receiverPort))
    {
      results.add(new ValidationMessage(this, "connector", "no ngkp connection found for sender port " + senderPort + " and receiver port " + receiverPort));
    }
  }

  @Override
  public int getSenderId()
  {
    return senderId;
  }

  public void setSenderId(int senderId)
  {
    this.senderId = senderId;
  }

  @Override
  public int getReceiverId()
  {
    return receiverId;
  }

  public void setReceiverId(int receiverId)
  {
    this.receiverId = receiverId;
  }

  public int getSenderPort()
  {
    return senderPort;
  }

  public void setSenderPort(int senderPort)
  {
    this.senderPort = senderPort;
  }

  public int getReceiverPort()
  {
    return receiverPort;
  }

  public void setReceiverPort(int receiverPort)
  {
    this.receiverPort = receiverPort;
  }

  public int getConveyorSystem()
  {
    return conveyorSystem;
  }

  public void setConveyorSystem(int conveyorSystem)
  {
    this.conveyorSystem = conveyorSystem;
  }

  public ConnectorNGKP getConnector()
  {
    return connector;
  }

  public void setConnector(ConnectorNGKP connector)
  {
    this.connector = connector;
  }

  public Map<String, TT10BinConveyor> getConveyors()
  {
    return conveyors;
  }

  public void setConveyors(Map<String, TT10BinConveyor> conveyors)
  {
    this.conveyors = conveyors;
  }

  public int getDeskAreaCount()
  {
    return deskAreaCount;
  }

  public void setDeskAreaCount(int deskAreaCount)
  {
    this.deskAreaCount = deskAreaCount;
  }

  @Override
  public List<ConnectorNGKPConnection> getNGKPConnections()
  {
    // The controller reports exactly one connection, built from its own id, type, ports and ids.
    return Arrays.asList(new ConnectorNGKPConnection(getId(), ngkpType, senderPort, receiverPort, senderId, receiverId));
  }

  @Override
  public String getNGKPConnectionType()
  {
    return ngkpType;
  }

}
