/*
 * Simulates a put-by-light gadget that queues line announces forwarded by a line controller and
 * answers each one, in arrival order, with a response telegram. In automatic mode every announce
 * starts a timeout, and when it expires the oldest queued line is answered with the amount it
 * announced. In manual mode a submitted text answers it instead. Responses go through the
 * PCXPBLController whose id matches controllerId, which onReset resolves. onReset also creates the
 * queue, so it must run before announces arrive.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.PCXPBLGadgetRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceLcLine;
import com.dalmelix.simulation.telegrams.pcx.content.Response;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseLc;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseLcLine;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;

import java.awt.Color;
import java.awt.Graphics;
import java.util.LinkedList;
import java.util.Queue;

import javax.swing.JFrame;

/**
 * PBL gadget entity that answers the line announces of its line controller.
 */
@Deprecated
public class PCXPBLGadget extends Entity
{
	private static final long serialVersionUID = 1L;

	/**
	 * Persisted settings, mirrored into the property table by onAttributesChanged and read back by
	 * onPropertiesChanged.
	 */
	protected String lineNumber;
	protected String addressNumber;
	protected long responseTimeout;
	protected String controllerId;
	
	/**
	 * Runtime state, not serialized and rebuilt on every reset.
	 */
	protected transient String lastMessageId;
	protected transient String show;
	/**
	 * FIFO of announces still awaiting a response; each timeout or submit removes the head.
	 */
	protected transient Queue<AnnounceLcLine> lastReceivedLines;
	protected transient boolean responseModeManual;
	protected transient PCXPBLController controller;
	
	public PCXPBLGadget() 
	{
		sizex = 0.8;
		sizey = 0.8;
		sizez = 1;
		lineNumber = "1";
		addressNumber = "1";
		// Passed unchanged to startTimeOut on every announce in automatic mode.
		responseTimeout = 5000;
		controllerId = "AF1";
	}
	
	@Override
	public Object clone()
	{
		try
		{
			return (PCXPBLGadget)super.clone();
		}
		catch(Exception e)
		{
			// On failure the error is logged and null is returned, so callers of clone must handle
			// null.
			core.logError(this,"unable to clone entity: "+e.toString(), e);
			return null;
		}
	}

	@Override
	public void onAttributesChanged() 
	{
		super.onAttributesChanged();
		// All four settings are shown under the same property group.
		setStringProperty("controllerId", controllerId, "Line Controller Gadget");
		setStringProperty("lineNumber", lineNumber, "Line Controller Gadget");
		setStringProperty("addressNumber", addressNumber, "Line Controller Gadget");
		setLongProperty("responseTimeout", responseTimeout, "Line Controller Gadget");
	}

	@Override
	public void onPropertiesChanged() 
	{
		// Fields are refreshed from the edited properties before the superclass hook runs.
		controllerId = getStringProperty("controllerId");
		lineNumber = getStringProperty("lineNumber");
		addressNumber = getStringProperty("addressNumber");
		responseTimeout = getLongProperty("responseTimeout");
		super.onPropertiesChanged();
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
		lastMessageId = null;
		show = "";
		lastReceivedLines = new LinkedList<>();
		responseModeManual = false;
		
		// The controller is looked up again on each reset. If several controllers share the id,
		// the last one in entity order wins; if none matches, controller stays null and
		// sendTelegram only logs an error.
		controller = null;
		for(Entity entity : core.getEntities())
		{
			if(entity instanceof PCXPBLController)
			{
				PCXPBLController ctrl = (PCXPBLController)entity;
	
				if(ctrl.getControllerId().equals(controllerId))
				{
					controller = ctrl;
				}
			}
		}
	}
	
	@Override
	public void onTimeout()
	{
		// Automatic answer: the oldest line is answered with its own announced show value. An
		// empty queue, for example after a manual submit already consumed the line, sends nothing.
		AnnounceLcLine oldestLine = lastReceivedLines.poll();
		
		if (oldestLine != null)
		{
			handleLineResponse(oldestLine, oldestLine.getShow());
		}
	}
	
	public void handleLineAnnounce(AnnounceLcLine line)
	{
		core.logInfo(this, "handle line announce: " + line);
				
		// show tracks the latest announce while the queue keeps the oldest first, so with two
		// pending lines show and getAmount can differ.
		lastReceivedLines.add(line);
		show = line.getShow();
			
		// In manual mode no timeout is started and the line waits for handleAmountSubmit.
		if(responseModeManual == false)
		{
			startTimeOut(responseTimeout);
		}
	}
	
	/**
	 * Builds a response with a single line carrying this gadget's address and line number, the
	 * answered amount, status "ok" and the announce id, so the response can be paired with its
	 * announce.
	 */
	public void handleLineResponse(AnnounceLcLine announceLine, String responseAmount)
	{
		core.logInfo(this,"handle line response for line " + announceLine);
		ResponseLcLine lcLine = new ResponseLcLine();
		lcLine.setAddress(addressNumber);
		lcLine.setNr(lineNumber);
		lcLine.setDisplay(responseAmount);
		lcLine.setError("ok");
		lcLine.setId(announceLine.getId());
		
		ResponseLc responseLc = new ResponseLc();
		responseLc.getLines().add(lcLine);
		
		Response response = new Response();
		response.setLc(responseLc);

		PCXTelegram telegram = new PCXTelegram();
		// The telegram is addressed by the controller id and sent as a command-type telegram
		// through the resolved controller.
		telegram.setConnectionId(controllerId);
		telegram.setPayload(response);
		telegram.setPcxConnectionType(PCXConnectionType.COMMAND);
		sendTelegram(telegram);
	}

	public void handleAmountSubmit(String text)
	{
		// Manual answer: works like a timeout but uses the user's text as the amount; nothing is
		// sent when no line is pending.
		AnnounceLcLine oldestLine = lastReceivedLines.poll();
		
		if (oldestLine != null)
		{
			handleLineResponse(oldestLine, text);
		}
	}

	public void sendTelegram(PCXTelegram telegram)
	{
		if(controller != null)
		{
			controller.sendTelegram(telegram);
		}
		else
		{
			core.logError(this, "unable to send telegram, no line controller found for gadget with line number " + lineNumber + " and address number " + addressNumber + ": " + telegram);
		}
	}
	
	public void onAutomaticOn()
	{
		responseModeManual = false;
	}
	
	public void onAutomaticOff()
	{
		responseModeManual = true;
	}
		
	public String getUniqueId()
	{
		// String.valueOf turns a null setting into "null"; for example, line "1" and address "1"
		// give "1_1".
		String line = String.valueOf(lineNumber);
		String address = String.valueOf(addressNumber);

		return line + "_" + address;
	}
	
	public String getAmount() 
	{
		// Peeks without removing, so the displayed amount stays until the line is answered;
		// returns "" when nothing is pending.
		AnnounceLcLine oldestLine = lastReceivedLines.peek();
		
		if (oldestLine != null)
		{
			return oldestLine.getShow();
		}
		else
		{
			return "";
		}
	}
	
	@Override
	public Color getBackgroundColor()
	{
		// The null check covers drawing before the first reset. The colour encodes the four
		// combinations of pending or empty queue and manual or automatic mode.
		if (lastReceivedLines == null || lastReceivedLines.isEmpty())
		{
			return (responseModeManual) ? core.entityBusyColor : core.entityIdleColor;			
		}
		
		return (responseModeManual) ? core.entityOccupiedColor1 : core.entityOccupiedColor2;
	}
	
	@Override
	public void onDraw(Graphics g, Viewport viewport) 
	{
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		// paint background polygon
		if(transparent==false)
		{
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		
		// paint text if nescessary
		if(viewport.showDetails(core))
		{
			// The label uses the same line_address form as getUniqueId.
			g.drawString(getLineNumber()+"_"+getAddressNumber(), xpointsi[0]+4, ypointsi[0]+14);
		}		
	}

	@Override
	public String getToolTip()
	{
		// The tooltip is HTML, with each attribute on its own line via <br>.
		return super.getToolTip() + 
				"<br>controller=" + getController() + 
				"<br>lineNumber=" + getLineNumber() + 
				"<br>addressNumer=" + getAddressNumber();
	}
	
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent)
	{
		return new PCXPBLGadgetRuntimeDialog(parent);
	}
	
	public String getLineNumber()
	{
		return lineNumber;
	}

	public void setLineNumber(String lineNumber)
	{
		this.lineNumber = lineNumber;
	}

	public String getAddressNumber()
	{
		return addressNumber;
	}

	public void setAddressNumber(String addressNumber)
	{
		this.addressNumber = addressNumber;
	}

	public long getResponseTimeout()
	{
		return responseTimeout;
	}

	public void setResponseTimeout(long responseTimeout)
	{
		this.responseTimeout = responseTimeout;
	}

	public String getControllerId()
	{
		return controllerId;
	}

	public void setControllerId(String controllerId)
	{
		this.controllerId = controllerId;
	}

	public String getLastMessageId()
	{
		return lastMessageId;
	}

	public void setLastMessageID(String lastMessageId)
	{
		this.lastMessageId = lastMessageId;
	}

	public String getShow()
	{
		return show;
	}

	public void setShow(String show)
	{
		this.show = show;
	}

	public PCXPBLController getController()
	{
		return controller;
	}

	public void setController(PCXPBLController controller)
	{
		this.controller = controller;
	}

	public Queue<AnnounceLcLine> getLastReceivedLines()
	{
		return lastReceivedLines;
	}

	/**
	 * Replaces the queue that onTimeout, handleAmountSubmit and getAmount all read.
	 */
	public void setLastReceivedLines(Queue<AnnounceLcLine> lastReceivedLine)
	{
		this.lastReceivedLines = lastReceivedLine;
	}

	public boolean isResponseModeManual()
	{
		return responseModeManual;
	}

	public void setResponseModeManual(boolean responseModeManual)
	{
		this.responseModeManual = responseModeManual;
	}
}
