/*
 * Simulates a PCX line controller that maps the PBL light gadgets registered under one controller
 * id onto incoming PCX telegrams. onReset must run first: it finds the PCX connector and indexes
 * the matching gadgets by their "nr_addr" unique id, and every later handler and sendTelegram
 * relies on that state. Announce telegrams are grouped by target gadget and handed to the gadgets.
 * Config telegrams set gadget types and activate gadgets, and Blank telegrams clear gadgets by
 * order id or by address. Outgoing reset and invalid-device responses go out through the connector
 * on the COMMAND connection named by controllerId.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.PCXPBLControllerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.mfs.IMfsDeviceController;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.pbl.IPblOrderTelegram;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.content.Action;
import com.dalmelix.simulation.telegrams.pcx.content.ActionReset;
import com.dalmelix.simulation.telegrams.pcx.content.Announce;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceLcLine;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceLinecontroller;
import com.dalmelix.simulation.telegrams.pcx.content.Blank;
import com.dalmelix.simulation.telegrams.pcx.content.Config;
import com.dalmelix.simulation.telegrams.pcx.content.LcBlankLc;
import com.dalmelix.simulation.telegrams.pcx.content.LcBlankLine;
import com.dalmelix.simulation.telegrams.pcx.content.LcLineEntry;
import com.dalmelix.simulation.telegrams.pcx.content.LineController;
import com.dalmelix.simulation.telegrams.pcx.content.LineControllerLine;
import com.dalmelix.simulation.telegrams.pcx.content.Response;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseLc;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseLcLine;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;

public class PCXPBLController extends Entity implements IPblController, IMfsDeviceController, IConnectorPCXPartner
{
	private static final long serialVersionUID = 1L;
	
	@StringProperty(category="MFS", allowedProvider="mfsServiceName", allowOther=true, allowOtherEmpty=true)
	@PropertyTooltip("optional MFS configuration: custom MFS service name.<br>if not configured, MFS will use default rules to determine MFS service name")
	protected String mfsServiceName;
	
	/**
	 * Held as text but parsed as an int in onReset to match gadgets, so it must be numeric there;
	 * defaults to "1".
	 */
	private String controllerId;
	/**
	 * Keyed by gadget unique id such as "3_5"; null until onReset or setGadgets assigns it.
	 */
	private transient Map<String,PblGadget> gadgets;
	/**
	 * Transient like gadgets, so it is rebuilt by onReset rather than kept across serialization.
	 */
	private transient ConnectorPCX connector;

	public PCXPBLController()
	{
		sizex = 1;
		sizey = 1;
		sizez = 1;
		transparent = true;
		controllerId = "1";
	}

	@Override
	public String getCategory()
	{
		return "PBL";
	}

    @Override
    public String getTelegramHandlerId()
    {        
        return controllerId;
    }

    @Override
    public String getAliasId()
    {
        // For example, controllerId "1" gives "PBL1", which onDraw also shows as the label.
        return "PBL"+controllerId;
    }
	
	public void onAttributesChanged() 
	{
		super.onAttributesChanged();
		// Copies the field into the editable "controllerId" string property; onPropertiesChanged
		// reads it back, so the two stay in step in both directions.
		setStringProperty("controllerId", this.controllerId, "Line Controller"); 
	}
	
	public void onPropertiesChanged() 
	{
		super.onPropertiesChanged();
		this.controllerId = getStringProperty("controllerId");
	}

	/** 
	 * clone entity
	 */
	public Object clone()
	{
		try
		{
			return (PCXPBLController)super.clone();
		}
		catch (Exception e)
		{
			// Failure is logged and the caller receives null instead of an exception.
			core.logError(this, "unable to clone entity: "+e.toString(), e);
			return null;
		}
	}
	
	/**
	 * Reset the entity.
	 */
    public void onReset()
    {    	
    	super.onReset();	
    	
    	// Cleared first so that a scene without any ConnectorPCX leaves it null, which
    	// sendTelegram and onValidate report.
    	connector = null;
    	
    	gadgets = new HashMap<>();
		for(Entity entity:core.getEntities())
		{
			if (entity instanceof ConnectorPCX)
			{
				// If several connectors exist, the last one in entity order is kept.
				connector = (ConnectorPCX)entity;
			}
			
			if (entity instanceof PblGadget)
			{
				PblGadget gadget = (PblGadget)entity;
				// Throws NumberFormatException if controllerId is not numeric; only gadgets whose
				// controller id equals it join this controller.
				if (gadget.getControllerId() == Integer.parseInt(controllerId))
				{
					gadgets.put(gadget.getUniqueId(), gadget);
				}
			}
		}
    }
    
	/**
	 * start entity
	 */
    public void onStarted()
    {
    	super.onStarted();
    	
    	// send reset message to MFS
    	Action action = new Action();
    	// An Action carrying an ActionReset tells MFS to reset; it is sent as soon as the entity
    	// starts.
    	action.setReset(new ActionReset());
    	PCXTelegram actionTelegram = new PCXTelegram();
    	actionTelegram.setConnectionId(controllerId);	
    	actionTelegram.setPcxConnectionType(PCXConnectionType.COMMAND);
    	actionTelegram.setPayload(action);
		// Goes through the connector found in onReset, so an error is logged if onReset found
		// none.
		sendTelegram(actionTelegram);    	
    }    
    
    /**
     * handle telegram
     */
    public void onTelegram(Telegram telegram) 
    {
    	if (telegram instanceof PCXTelegram)
    	{
			PCXTelegram pcxTelegram = (PCXTelegram)telegram;
	    	Object content = pcxTelegram.getPayload();
	    	// Dispatch is by payload class; Response payloads and other types fall through to the
	    	// error log.
	    	if (content instanceof Announce)
	    	{
	    		handleTelegramAnnounce(pcxTelegram, (Announce)content);
			}
	    	else if (content instanceof Blank)
	    	{
	    		handleBlankMessage(pcxTelegram, (Blank)content);
			}
	    	else if (content instanceof Config)
	    	{
	    		handleConfigMessage(pcxTelegram, (Config)content);
	    	}
	    	else
	    	{
	    		core.logError(this, "unable to handle telegram, unknown content: "+telegram);
	    	}
    	}
    	else
    	{
    		core.logError(this, "unable to handle telegram, unknown telegram type: "+telegram);
    	}
    }    
    
	/**
	 * Automatic switched on
	 */
    public void onAutomaticOn()
    {
    	// forward to all gadgets
		for (PblGadget gadget:gadgets.values())
		{
			// Uses the map built by onReset, so calling this before a reset fails on the null map.
			gadget.onAutomaticOn();
        }
    }
    
	/**
	 * Automatic switched off
	 */
    public void onAutomaticOff()
    {
    	// forward to all gadgets
		for (PblGadget gadget:gadgets.values())
		{
			gadget.onAutomaticOff();
        }
    }

    public void handleTelegramAnnounce(PCXTelegram telegram, Announce content)
    {
    	/*
    	 * handle line controller message
    	 */
    	if (content.getLc() != null)
    	{
    		core.logInfo(this, "handle line controller announce telegram: "+telegram);
    			AnnounceLinecontroller announceLC = content.getLc();
    			
    			// Groups the announced lines per target key, so each gadget receives all of its
    			// lines in one call.
    			Map<String,List<IPblOrderTelegram>> linesMap = getLinesMap(announceLC.getLines());
    			
    			for(String gadgetUniqueID:linesMap.keySet())
    			{	
				List<IPblOrderTelegram> telegrams = linesMap.get(gadgetUniqueID);
    			
			    	// find two lines on the controller?
			    	String gadgetUniqueID2 = null;
			    	// A key like "3_5-3_6" from getLinesMap names a two-line gadget pair: "3_5"
			    	// becomes the main gadget and "3_6" the second one.
			    	if (gadgetUniqueID.contains("-"))
			    	{
			    		String[] split = gadgetUniqueID.split("-");
			    		gadgetUniqueID = split[0];
			    		gadgetUniqueID2 = split[1];
			    	}

			    	// prepare gadgets
			    	PblGadget gadget = gadgets.get(gadgetUniqueID);
			    	PblGadget multilight = null;
			    	if (gadgetUniqueID2 != null)
			    	{
						multilight = gadgets.get(gadgetUniqueID2);
						// The two gadgets are linked to each other only when both exist under this
						// controller; the second one gets the same telegram list.
						if (gadget != null && multilight != null)
						{
							multilight.addGadget(gadget);
							gadget.addGadget(multilight);
							multilight.handleTelegrams(telegrams);
						}				
			    	}
		
			    	if (gadget != null)
			    	{
						// The telegrams are handed over before activateCurrentTelegram so there is
						// a current telegram to activate.
						gadget.handleTelegrams(telegrams);
			            gadget.activateCurrentTelegram();
			    	}
			    	else
			    	{
			    		// An unknown id is reported back to MFS as INVALID instead of being
			    		// silently dropped.
			    		sendInvalidResponse(gadgetUniqueID);
			    	}
			    	if (multilight != null)
			    	{
			    		multilight.activateCurrentTelegram();
			    	}
			    	else if (gadgetUniqueID2 != null)
			    	{
			    		// Only reached for a pair key whose second gadget is missing; the first id
			    		// was already handled above.
			    		sendInvalidResponse(gadgetUniqueID2);
			    	}
    			}
    	}
    	else
    	{
    		core.logError(this, "unable to handle telegram, line controller is missing: "+telegram);
    	}
    }

    /**
     * Meldet ungueltiges Device an MFS zurueck
     * @param gadgetUniqueId
     */
	private void sendInvalidResponse(String gadgetUniqueId) 
	{
		core.logInfo(this, "send invalid response");
		
		// Expects "nr_addr"; for example "3_5" reports line nr "3" and address "5".
		String[] split = gadgetUniqueId.split("_");

		// Ids without exactly one underscore cannot be mapped to nr and address, so nothing is
		// sent.
		if (split.length != 2)
		{
			core.logError(this, "Invalid gadget id format: " + gadgetUniqueId);
			return;
		}
		
		ResponseLcLine lcLine = new ResponseLcLine();
		lcLine.setAddress(split[1]);
		lcLine.setNr(split[0]);
		lcLine.setDisplay("");
		// Display and id stay empty because only the device error is reported.
		lcLine.setError(ResponseLcLine.PCXErrorCode.INVALID.toString());
		lcLine.setId("");
		
		ResponseLc responseLc = new ResponseLc();
		responseLc.getLines().add(lcLine);
		
		Response response = new Response();
		response.setLc(responseLc);
		
		PCXTelegram telegram = new PCXTelegram();
		telegram.setConnectionId("" + controllerId);
		telegram.setPayload(response);
		telegram.setPcxConnectionType(PCXConnectionType.COMMAND);

		sendTelegram(telegram);
	}
	
    public void handleConfigMessage(PCXTelegram telegram, Config content)
    {
    	/*
    	 * handle line controller message
    	 */
    	if (content.getLc() != null)
    	{
    		core.logInfo(this, "handle line controller config telegram: "+telegram);
    		
			LineController configLC = content.getLc();
			
			// for each line defined in the config telegram...
			List<LineControllerLine> lines = configLC.getLines();
			for (LineControllerLine line : lines)
			{
				String nr = line.getNr();
				
				// An empty nr ends the whole config handling with a return, so this line and all
				// later lines in the telegram are skipped.
				if (nr == null || nr.equals(""))
				{
					return;
					
				} else 
				{
				
					List<LcLineEntry> entries = line.getEntries();
					for (LcLineEntry entry : entries)
					{
						
						String addr = entry.getAddr();
						String type = entry.getType();
						
						// Only PBL, ML and SPOT are recognised; any other type also ends
						// processing of the whole telegram.
						PblGadgetType gadgetType = getGadgetType(type);
						if (gadgetType == null)
						{
							return;
						}				
						
						if (addr != null && !addr.equals(""))
						{
							// adress is defined
							String gadgetId = nr+"_"+addr;
							
							PblGadget gadget = gadgets.get(gadgetId);
							if (gadget != null)
							{
								setTypeAndActive(gadgetType, gadget);
							}
							else
							{
								core.logError(this, "no gadget found for id: " + gadgetId);
							}
							
						} else 
						{
							
							// Without an address the entry covers a range of addresses on line nr;
							// a null result means a parse error occurred and nothing is changed.
							Set<PblGadget> toProcess = getGadgetsToProcess(nr, entry);
							if (toProcess != null)
							{
								for (PblGadget gdg : toProcess)
								{
									setTypeAndActive(gadgetType, gdg);
								}
							}
						}
					}
				}
			}

    	}
    }
    
    private Set<PblGadget> getGadgetsToProcess(String nr, LcLineEntry entry)
    {
    	Set<PblGadget> toProcess = new HashSet<PblGadget>();
		
		// check for each gadget if it is in addressrange 
		for (PblGadget gadget : gadgets.values())
		{
			// Gadget ids that are not in "nr_addr" form are skipped rather than treated as errors.
			String[] split = gadget.getUniqueId().split("_");
			if (split.length != 2)
			{
				continue;
			}
			
			String gadgetNr = split[0];
			String gadgetAddr = split[1];
			
			if (!nr.equals(gadgetNr))
			{
				continue;
			}

			int gadgetAddrInt = -1;
			try 
			{
				// A single non-numeric gadget address aborts the whole selection by returning
				// null, not just this gadget.
				gadgetAddrInt = Integer.parseInt(gadgetAddr);
			}
			catch(NumberFormatException e)
			{
				core.logError(this, "Only numeric values allowed for field gadgetAddr");
				return null;
			}
			
			String count = entry.getCount();
			String from = entry.getFrom();
			String to = entry.getTo();
			
			// With no "from" every gadget on line nr is selected. With from=10 and to=12,
			// addresses 10 to 12 pass. With from=10, count=5 and no "to", addresses 10 to 14 pass,
			// because 10+5-1=14.
			if (from != null && !from.equals(""))
			{
				try 
				{
					int fromInt = Integer.parseInt(from);
					if (fromInt > gadgetAddrInt)
					{
						continue;
					}
					
					// "to" takes precedence over "count"; if neither is set, every address at or
					// above "from" is selected.
					if (to != null && !to.equals(""))
					{
						try 
						{
							int toInt = Integer.parseInt(to);
							if (toInt < gadgetAddrInt)
							{
								continue;
							}
						}
						catch(NumberFormatException e)
						{
							core.logError(this, "Only numeric values allowed for field 'to'");
							return null;
						}
						
					} else if (count != null && !count.equals(""))
					{
						try 
						{
							int countInt = Integer.parseInt(count);
							if (fromInt + countInt - 1 < gadgetAddrInt)
							{
								continue;
							}
						}
						catch(NumberFormatException e)
						{
							core.logError(this, "Only numeric values allowed for field 'count'");
							return null;
						}
					}
						
				}
				catch(NumberFormatException e)
				{
					core.logError(this, "Only numeric values allowed for field 'from'");
					return null;
				}
			}

			toProcess.add(gadget);
		}
		return toProcess;
    }
    
    private void setTypeAndActive(PblGadgetType gadgetType, PblGadget gadget)
    {
		// Type, active flag and clearing are applied in this order for both the single-address and
		// the range path.
		gadget.setGadgetType(gadgetType);
		gadget.setActive(true);
		gadget.clear();
    }
    
    private PblGadgetType getGadgetType(String type)
    {
		// Compares the enum's toString with the telegram text, so a null or unmatched type yields
		// null.
		if(PblGadgetType.PBL.toString().equals(type))
		{
			return PblGadgetType.PBL;
			
		} else if(PblGadgetType.ML.toString().equals(type))
		{
			return PblGadgetType.ML;
		
		} else if (PblGadgetType.SPOT.toString().equals(type))
		{
			return PblGadgetType.SPOT;
			
		}
		return null;
    }

	public void handleBlankMessage(PCXTelegram telegram, Blank content)
	{
		// handle line controller message
		if (content.getLc() != null)
		{

			core.logInfo(this, "handle line controller blank telegram: "+ telegram);
			
			LcBlankLc blankLC = content.getLc();
			
			List<LcBlankLine> lines = blankLC.getLines();

			for (LcBlankLine line : lines)
			{
				String lineId = line.getId();
				// -- blank for an order id
				if (lineId != null && !lineId.equals(""))
				{
					for (PblGadget gadget : gadgets.values())
					{
						IPblOrderTelegram currentTelegram = gadget.getCurrentTelegram(); 
						if (currentTelegram != null && currentTelegram instanceof AnnounceLcLine)
						{
							AnnounceLcLine announceLine = (AnnounceLcLine) currentTelegram;
							if (lineId.equals(announceLine.getId()))
							{
								core.logInfo(this, "handle blank telegram for order id " + lineId + " at gadget " + gadget.getUniqueId());
								gadget.handleBlankMessage();
							}
						}
					}
				
					
				} else
				{
					// -- blank for addressrange
					String nr = line.getNr();
					String addr = line.getAddr();
					
					if (nr != null && !nr.equals(""))
					{
						for (PblGadget gadget : gadgets.values())
						{
							
							String uniqueId = gadget.getUniqueId();

							String[] split = uniqueId.split("_");
							// nr "0" blanks every gadget of this controller whatever the gadget id
							// format or addr.
							if (nr.equals("0"))
							{
								// blank to all gadgets on controller
								gadget.handleBlankMessage();
								
							} else if (split.length == 2 && split[0].equals(nr))
							{
								// An empty or "0" addr blanks the whole line nr; any other addr
								// blanks only the gadget with that exact address.
								if (addr != null && !addr.equals("") && !addr.equals("0"))
								{
									if (split[1].equals(addr))
									{
										gadget.handleBlankMessage();
									}
								} else
								{
									// blank to all gadgets on controller line
									gadget.handleBlankMessage();
								}
							}
						}
					} else
					{
						// With neither id nor nr set, the line cannot be mapped and is only
						// logged.
						core.logError(this, "unable to handle telegram, no 'nr' or 'id' field set: " + telegram);
					}
				}
			}
		}
	}

    
    @SuppressWarnings("deprecation")
	private Map<String,List<IPblOrderTelegram>> getLinesMap(List<AnnounceLcLine> lines)
    {
    	Map<String,List<IPblOrderTelegram>> retVal = new HashMap<>();
    	
    	for(AnnounceLcLine line:lines)
    	{
    		core.logInfo(this, "handle line of line controller announce telegram: "+line);
    		
    		String gadgetNr = line.getNr();
    		String gadgetAddr = line.getAddr();

    		// Lines without a second address get the plain "nr_addr" key, for example "2_7".
    		String gadgetUniqueID = gadgetNr + "_" + gadgetAddr;

    		// find out if the line controller has more than one line configured for this gadget 
			String gadgetNr2 = line.getNr2();
			String gadgetAddr2 = line.getAddr2();
			// Only when both nr2 and addr2 are non-empty is a second id appended, for example
			// "2_7-2_8"; handleTelegramAnnounce splits on the dash.
			if (gadgetNr2 != null && !gadgetNr2.isEmpty() && gadgetAddr2 != null
					&& !gadgetAddr2.isEmpty())
			{
				gadgetUniqueID += "-" + gadgetNr2 + "_" + gadgetAddr2;
			}

    		// store / update messages for the gadget
    		if(retVal.containsKey(gadgetUniqueID))
    		{
    			// Duplicate keys keep every line in arrival order.
    			retVal.get(gadgetUniqueID).add(line);
    		}
    		else
    		{
    			List<IPblOrderTelegram> lineList = new ArrayList<>();
    			lineList.add(line);
    			retVal.put(gadgetUniqueID, lineList);
    		}
    	}
    	
    	return retVal;
	}

	public void sendTelegram(Telegram telegram) 
	{
		// Only PCX telegrams can go out, and only through the connector found in onReset;
		// otherwise the telegram is logged and dropped.
		if (connector != null)
		{
			if (telegram instanceof PCXTelegram)
			{
				PCXTelegram pcxTel = (PCXTelegram)telegram;
				connector.sendTelegram(this, pcxTel);
			}
			else
			{
				core.logError(this, "unable to send non PCXTelegram: "+telegram);
			}
		}
		else
		{
			core.logError(this, "unable to send telegram, no pcx connector found: "+telegram);
		}
	}
	
	
	/**
	 * Paint the entity
	 */
	public void onDraw(Graphics g, Viewport viewport) 
	{
		// Fills xpointsi and ypointsi with the four corner points of the entity in viewport
		// coordinates.
		getViewportPolygon(viewport,xpointsi,ypointsi);		
		
        if (!transparent)
        {
            g.setColor(getBackgroundColor());       
            g.fillPolygon(xpointsi,ypointsi,xpointsi.length);
        }
        g.setColor(getForegroundColor());
        
    	// draw border
		g.drawPolygon(xpointsi,ypointsi,xpointsi.length);

		// draw inner border
		xpointsi[0] += 2; ypointsi[0] += 2;
		// Moves each of the four corners 2 pixels along the signs shown to draw a second, inset
		// outline; the arrays keep these shifted values for the label below.
		xpointsi[1] -= 2; ypointsi[1] += 2;
		xpointsi[2] -= 2; ypointsi[2] -= 2;
		xpointsi[3] += 2; ypointsi[3] -= 2;
		g.drawPolygon(xpointsi,ypointsi,xpointsi.length);
		      
		// draw alias id
		if (viewport.showDetails(core))
		{    
			// Drawn relative to the shifted corner 3, so it sits next to the inner border.
			g.drawString(getAliasId(), xpointsi[3]+4, ypointsi[3]-5);
		}
	}
	
	public void onValidate(List<ValidationMessage> results) 
	{
		super.onValidate(results);
		
		// check pcx connector
		if (connector == null)
		{
			// error
			results.add(new ValidationMessage(this, "connector", "no PCX connector found", ValidationMessage.Severity.MEDIUM));
		}
		else if (!connector.hasConnection(controllerId))
		{
			// error
			results.add(new ValidationMessage(this, "connector", "no PCX connection found for "+controllerId, ValidationMessage.Severity.HIGH));
		}
	}

	public EntityRuntimeDialog getRuntimeDialog(JFrame parent)
	{
		return new PCXPBLControllerRuntimeDialog(parent);
	}
    
    public String getToolTip()
    {    
    	// Reads gadgets.size(), so the tooltip needs the map to have been set by onReset or
    	// setGadgets.
    	return super.getToolTip()+
    				"<br>gadgets="+gadgets.size();
    }

	public String getControllerId()
	{
		return controllerId;
	}

	public void setControllerId(String controllerId)
	{
		this.controllerId = controllerId;
	}

	public Map<String, PblGadget> getGadgets()
	{
		return gadgets;
	}

	public void setGadgets(Map<String, PblGadget> gadgets)
	{
		// Replaces the map onReset builds; the next onReset rebuilds it from the scene entities.
		this.gadgets = gadgets;
	}

	public ConnectorPCX getConnector()
	{
		return connector;
	}

	public void setConnector(ConnectorPCX connector)
	{
		this.connector = connector;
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
}
