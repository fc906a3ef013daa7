/*
 * Links NGKP telegrams to the bin case conveyors that share its controllerNumber. onReset scans
 * all entities and indexes regular conveyors under a controller/area/location key and sequence
 * conveyors by area number. It also looks up the connector for senderId. Incoming telegrams are
 * dispatched by type, and transport and data orders are routed by a key built the same way from
 * the telegram's area and source. A missing conveyor or unknown order is answered by setting an
 * acknowledge code and sending the telegram back. The maps and the connector are transient and
 * only filled in onReset, so until then they are null.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.BinCaseControllerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.mfs.IMfsDeviceController;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.ngkp.TT1214Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1240Version1;
import com.dalmelix.simulation.telegrams.ngkp.TT1243Version1;
import com.dalmelix.simulation.utils.CoreUtils;

import java.awt.Graphics;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

public class BinCaseController extends Entity implements IConnectorNGKPPartner, IMfsDeviceController
{
	private static final long serialVersionUID = 1L;

	protected int senderId;
	
	protected int receiverId;

	protected int controllerNumber;

	@AntSimSocConfig
	protected int senderPort;

	@AntSimSocConfig
	protected int receiverPort;

	@StringProperty(category = "MFS", allowedProvider = "mfsServiceName", allowOther = true, allowOtherEmpty = true)
	@PropertyTooltip("optional MFS configuration: custom MFS service name.<br>if not configured, MFS will use default rules to determine MFS service name")
    protected String mfsServiceName;

	/**
	 * The key has the form controller/area/location. Since every entry has the same controller,
	 * the key is unique per area and location, and a duplicate overwrites the earlier conveyor.
	 */
	protected transient Map<String, BinCaseConveyor> conveyors;
	/**
	 * One conveyor per area; a second sequence conveyor with the same area number replaces the
	 * first.
	 */
	protected transient Map<Integer, BinCaseSequenceConveyor> sequenceConveyors;
	protected transient ConnectorNGKP connector;
	
	public BinCaseController()
	{
		super();
		sizex = 1.0;
		sizey = 1.0;
		sizez = 1.0;
		
		senderId = 0;
		receiverId = 201;
		senderPort = 0;
		receiverPort = 0;
		controllerNumber = 0;
	}

	public void onAttributesChanged()
	{
		super.onAttributesChanged();
		setIntegerProperty("senderId", senderId, 0, "Case Controller");
		setIntegerProperty("receiverId", receiverId, 0, "Case Controller");
		setIntegerProperty("senderPort", senderPort, 0, "Case Controller");
		setIntegerProperty("receiverPort", receiverPort, 0, "Case Controller");
		setIntegerProperty("controllerNumber", controllerNumber, 0, "Case Controller");
	}

	public void onPropertiesChanged()
	{
		senderId = getIntegerProperty("senderId");
		receiverId = getIntegerProperty("receiverId");
		senderPort = getIntegerProperty("senderPort");
		receiverPort = getIntegerProperty("receiverPort");
		controllerNumber = getIntegerProperty("controllerNumber");
		super.onPropertiesChanged();
	}


	@Override
	public Object clone()
	{
		try
		{
			return (BinCaseController)super.clone();
		}
		catch(Exception e)
		{
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public String getCategory()
	{
		return "Bin";
	}

	@Override
    public void onReset()
    {
        super.onReset();
        // New maps on each reset drop conveyors that were removed or renumbered since the last
        // run.
        conveyors = new HashMap<String, BinCaseConveyor>();
        sequenceConveyors = new HashMap<Integer, BinCaseSequenceConveyor>();
        for(Entity entity : core.getEntities())
        {
            // regular conveyor
        	if (entity instanceof BinCaseConveyor)
        	{
        		BinCaseConveyor conveyor = (BinCaseConveyor)entity;
        		if (conveyor.getControllerNumber() == controllerNumber)
        		{
                    // For example, controller 3, area 5 and location 12 give "3/5/12". The TT1214
                    // lookups must build the same string, with the telegram source in the location
                    // slot.
                    String ident = Integer.toString(controllerNumber) + "/" + conveyor.getAreaNumber() + "/" +
                            conveyor.getLocationNumber();
                    conveyors.put(ident, conveyor);
        		}
        	}

            // sequence conveyor
        	if (entity instanceof BinCaseSequenceConveyor)
        	{
        	    BinCaseSequenceConveyor conveyor = (BinCaseSequenceConveyor)entity;
                if (conveyor.getControllerNumber() == controllerNumber)
                {
                    int areaNumber = conveyor.getAreaNumber();
                    sequenceConveyors.put(areaNumber, conveyor);
                }
        	}
        }
        // The connector is looked up by senderId, so changing senderId only takes effect after the
        // next reset.
        connector = CoreUtils.getConnectorNGKP(core, senderId, this);
    }

	/* NGKP handler */
	
	@Override
	public String getTelegramHandlerId()
	{
		// The handler id is senderId as a decimal string, such as "42" for 42.
		return Integer.toString(senderId);
	}


    @Override
    public void onTelegram(Telegram telegram)
    {
        if (telegram instanceof TT1214Version1)
        {
            onTelegram((TT1214Version1)telegram);
        }
        else if (telegram instanceof TT1240Version1)
        {
            onTelegram((TT1240Version1)telegram);
        }
        else
        {
            // Other telegram types are only logged; no reply is sent.
            core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);
        }
    }

	public void onTelegram(TT1240Version1 tt1240)
	{
	    if (tt1240.getTopic() == 12 && tt1240.getBit(19, 2) == true)
	    {
    		int osNumber = tt1240.getInt(16, 2);
    		// The map is keyed by the full ident and not by area alone, so every conveyor is
    		// scanned. Only those marked long-term blocking are released, and the three triggers
    		// let the conveyor, its suppliers and its observers act on the change.
    		for (BinCaseConveyor conveyor : conveyors.values())
    		{
    		    if (conveyor.getAreaNumber() == osNumber)
    		    {
    		        if (conveyor.isLongTermBlocking())
    		        {
     		            conveyor.setBlocked(false);
    		            conveyor.triggerEntity();
    		            conveyor.triggerInputs();
    		            conveyor.triggerObservers();
    		        }
    		    }
    		}
	    }
	    // A status reply is sent for every TT1240, whether or not the release condition matched.
	    handleStatusRequest(tt1240.getStatusRequestID());
	}

	public void onTelegram(TT1214Version1 tt1214)
	{
	    if (tt1214.getOrder() == 12451 || tt1214.getOrder() == 12452)
	    {
	        // The same key format as in onReset, so the telegram's area and source must match a
	        // conveyor's area and location numbers.
	        String telegramId = controllerNumber + "/" + tt1214.getAreaNumber() + "/" + tt1214.getSource();
	        BinCaseConveyor conveyor = conveyors.get(telegramId);
	        if (conveyor != null)
	        {
	            conveyor.handleTransportOrder(tt1214);
	        }
	        else
	        {
	            // no such conveyor
	            tt1214.setAcknowledge(12121); // BIN_CASE_CONVEYOR_NOT_FOUND
	            core.logError(this, "unable to handle telegram, source " + telegramId + " not found: " + tt1214);
	            sendTelegram(tt1214, this);
	        }
	    }
	    else if (tt1214.getOrder() == 12301)
	    {
	        String alias = controllerNumber + "/" + tt1214.getAreaNumber() + "/" + tt1214.getSource();
	        BinCaseConveyor conveyor = conveyors.get(alias);
	        if (conveyor != null)
	        {
	            conveyor.handleDataSetting(tt1214);
	        }
	        else
	        {
	            // no such conveyor
	            tt1214.setAcknowledge(12121); // BIN_CASE_CONVEYOR_NOT_FOUND
	            core.logError(this, "unable to handle telegram, conveyor " + alias + " not found: " + tt1214);
	            sendTelegram(tt1214, this);
	        }
	    }
	    else if (tt1214.getOrder() == 12401)
	    {
            // sequence order
	        
	        if (tt1214.getSequenceNumber() != 0)
	        {
    	        // Sequence orders are routed by area number alone, so the source field plays no
    	        // part in the lookup.
    	        int areaNumber = tt1214.getAreaNumber();
    	        BinCaseSequenceConveyor conveyor = sequenceConveyors.get(areaNumber);
    	        if (conveyor != null)
    	        {
    	            conveyor.handleSequenceOrder(tt1214);
    	        }
    	        else
    	        {
    	            // no such conveyor
    	            tt1214.setAcknowledge(12121); // BIN_CASE_CONVEYOR_NOT_FOUND
    				core.logError(this, "unable to handle telegram, sequence conveyor with area number " + areaNumber + " not found: " + tt1214);
    				sendTelegram(tt1214, this);
    	        }
	        }
	        else
            {
                // A zero sequence number is refused before any lookup, so it is rejected even when
                // a conveyor exists for the area.
                tt1214.setAcknowledge(12160); // BIN_CASE_CONVEYOR_SEQUENCE_0
                core.logError(this, "unable to handle telegram, sequence number 0 is not expected: " + tt1214);
                sendTelegram(tt1214, this);
            }
	    }
        else if (tt1214.getOrder() == 12458)
        {
            // BIN_CASE_CONVEYOR_MANUALLY_BLOCKED
            String alias = controllerNumber + "/" + tt1214.getAreaNumber() + "/" + tt1214.getSource();
            BinCaseConveyor conveyor = conveyors.get(alias);
            if (conveyor != null)
            {
                conveyor.setBlocked(true);
                conveyor.triggerEntity();
                conveyor.triggerInputs();
                conveyor.triggerObservers();
            }
            // A positive acknowledgement is sent even when no conveyor matches, and in that case
            // nothing is blocked.
            tt1214.setAcknowledge(12001);
            sendTelegram(tt1214, this);
        }
	    else
	    {
	        // unsupported ordercode
            tt1214.setAcknowledge(12130); // BIN_CASE_CONVEYOR_UNKNOWN_ORDERCODE
	        core.logError(this, "unable to handle telegram, unknown ordercode: " + tt1214.getOrder() + tt1214);
            sendTelegram(tt1214, this);
	    }
	}

	public void handleStatusRequest(int requestid)
	{
		core.logInfo(this, "handle status request for request id " + requestid);
		// The reply carries the incoming request id so the partner can pair it with its request;
		// topic and bit are fixed.
		TT1243Version1 tt1243 = new TT1243Version1();
		tt1243.setRequestID(requestid);
		tt1243.setTopic(12);
		tt1243.setBit(true, 19, 1);
		sendTelegram(tt1243, this);
	}

	@Override
	public String getToolTip()
	{
		// Null checks are needed because the maps stay null until the first onReset.
		return super.getToolTip() +
					"<br>conveyers=" + (getConveyors() == null ? 0 : getConveyors().size()) +
					"<br>sequenceConveyers=" + (getSequenceConveyors() == null ? 0 : getSequenceConveyors().size());
	}

    @Override
    public void onStarted()
    {
        super.onStarted();
    }

	public void sendTelegram(TT1214Version1 tt1214, Entity sender)
	{
		// Ids and port are stamped here, so conveyors that answer through this controller need not
		// set them. The sender argument goes to the connector unchanged and may be a conveyor
		// rather than this entity.
		tt1214.setSenderID(senderId);
		tt1214.setReceiverID(receiverId);
		tt1214.setPort(senderPort);
		if (connector != null)
		{
		    connector.sendTelegram(sender, tt1214);
		}
		else
		{
		    core.logError(this, "unable to send telegram, no ngkp connector found: " + tt1214);
		}
	}
	
	public void sendTelegram(TT1243Version1 tt1243, Entity sender)
	{
	    tt1243.setSenderID(senderId);
	    tt1243.setReceiverID(receiverId);
	    tt1243.setPort(senderPort);
	    if (connector != null)
	    {
	        connector.sendTelegram(sender, tt1243);
	    }
	    else
	    {
	        core.logError(this, "unable to send telegram, no ngkp connector found: " + tt1243);
	    }
	}

    @Override
	public void onDraw(Graphics g, Viewport viewport)
	{
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent)
		{
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		// Each corner moves 2 pixels toward the centre, which assumes the corners run top-left,
		// top-right, bottom-right, bottom-left in screen coordinates. That draws an inner frame
		// inside the outline.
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
    		// The alias is placed just above and to the right of the inset bottom-left corner.
    		g.drawString(getAliasId(), xpointsi[3] + 4, ypointsi[3] - 5);
		}
	}

	@Override
	public String getAliasId()
	{
		// For example, senderId 7 gives "CASE7".
		return "CASE" + senderId;
	}

	@Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent)
    {
        return new BinCaseControllerRuntimeDialog(parent);
    }

	@Override
	public void onValidate(List<ValidationMessage> results)
	{
		super.onValidate(results);

		// connector is also null before the first reset, so validating earlier reports it as
		// missing.
		if (connector == null)
		{
			results.add(new ValidationMessage(this, "connector", "no NGKP connector found", ValidationMessage.Severity.HIGH));
		}
	}

	public int getSenderId()
	{
		return senderId;
	}

	public void setSenderId(int senderId)
	{
		this.senderId = senderId;
	}

	public int getReceiverId()
	{
		return receiverId;
	}

	public void setReceiverId(int receiverId)
	{
		this.receiverId = receiverId;
	}

	public int getControllerNumber()
	{
		return controllerNumber;
	}

	public void setControllerNumber(int controllerNumber)
	{
		this.controllerNumber = controllerNumber;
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

    public Map<String, BinCaseConveyor> getConveyors()
	{
		return conveyors;
	}

    @Override
    public String getMfsServiceName()
    {
        return mfsServiceName;
    }

    public void setMfsServiceName(String mfsServiceName)
    {
        this.mfsServiceName = mfsServiceName;
    }
    
	public void setConveyors(Map<String, BinCaseConveyor> conveyors)
	{
		this.conveyors = conveyors;
	}

	public Map<Integer, BinCaseSequenceConveyor> getSequenceConveyors()
    {
        return sequenceConveyors;
    }

    public void setSequenceConveyors(Map<Integer, BinCaseSequenceConveyor> sequenceConveyors)
    {
        this.sequenceConveyors = sequenceConveyors;
    }


	public ConnectorNGKP getConnector()
	{
		return connector;
	}

	public void setConnector(ConnectorNGKP connector)
	{
		this.connector = connector;
	}
	
	@Override
    public List<ConnectorNGKPConnection> getNGKPConnections()
    {
        // A single connection carries this entity's ports and ids, in the same order the
        // constructor arguments use.
        return Arrays.asList(new ConnectorNGKPConnection(getId(), null, senderPort, receiverPort, senderId, receiverId));
    }
}
