package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.dialogs.translog.OverheadCarrierControlReaderRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.obtedor.ocs.telegram.RceMessageM3CatchScanEvent;
import com.obtedor.ocs.telegram.RceMessageY0SorterExitCommand;
import com.obtedor.ocs.telegram.RceMessageYaSorterScanEvent;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JFrame;

@JsonIgnoreProperties(value={"accumulationOutputPort","defaultOutputPort"})
/**
 * The OverheadCarrierControlReader is an overhead transporation unit that can read the barcodes of initiated
 * overhead carriers. The DEFAULT output port is used to lead the carrier through the reader. A carrier may also be
 * untracked while passing through a reader based on the untracked error probability. E.g. a value of 0.1 may lead to 10% of all carriers being
 * untracked. It is also possible to simulate read errors for all carriers by setting the noRead flag in the runtime dialog.
 */
public class OverheadCarrierControlReader extends AbstractOverheadReader
{
	private final static long serialVersionUID = 1;
	
	// Internal ids run from 1 to this value. The counter then wraps back to 1, so ids repeat every
	// 9999 carriers.
	public final static int MAX_INTERNAL_ID = 9999;
	
	// attributes
	@PropertyTooltip("true = m3 interface; false = ya sorter interface (only relevant if c3 interface is not used)")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected boolean catchInterface;
	// Kept between 0 and 1 by the range given when the property is registered in
	// onAttributesChanged.
	@PropertyTooltip("Probability that the carrier will become an untracked carrier when passing the entity")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected double untrackedProbability = 0d;
	
	// runtime state
	@RuntimeState
	protected transient int lastInternalId;
	
	public OverheadCarrierControlReader()
	{
		super(OverheadUnitType.CCR);

		sizex = 0.5d;
		sizey = 0.5d;
		sizez = 0.5d;
	}

	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();
		setBooleanProperty("catchInterface", catchInterface, "ControlReader");
		setDoubleProperty("untrackedProbability", untrackedProbability, 0d, 1d, "Error Handling");
	}

	@Override
	public void onPropertiesChanged()
	{
		// The property names read here must match the ones registered in onAttributesChanged.
		catchInterface = getBooleanProperty("catchInterface");
		untrackedProbability = getDoubleProperty("untrackedProbability");
		super.onPropertiesChanged();
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport)
	{
		// The corner arrays are changed in place after the superclass has drawn. Each corner moves
		// 2 pixels inward to give a smaller inner outline.
		super.onDraw(g, viewport);
		
		// draw diamond
		xpointsi[0] += 2;
		ypointsi[0] += 2;
		xpointsi[1] -= 2;
		ypointsi[1] += 2;
		xpointsi[2] -= 2;
		ypointsi[2] -= 2;
		xpointsi[3] += 2;
		ypointsi[3] -= 2;
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
	}

	public Object clone()
	{
		try
		{
			return (OverheadCarrierControlReader) super.clone();
		}
		catch (Exception e)
		{
			// On failure the error is logged and null is returned, so callers must handle a null
			// clone.
			core.logError(this, "unable to clone entity: " + e.toString(), e);

			return null;
		}
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent)
	{
		return new OverheadCarrierControlReaderRuntimeDialog(parent);
	}

	@Override
	public void onCarrierPassed(OverheadCarrier carrier, AbstractOverheadEntity next, AbstractOverheadEntity from)
	{
		// generate new id
		lastInternalId++;
		
		// Ids never become 0. For example, 9999 is incremented to 10000 here and reset to 1.
		if (lastInternalId > MAX_INTERNAL_ID)
		{
			lastInternalId = 1;
		}
		
		// The counter advances for every passing carrier. Untracked carriers, and carriers passing
		// while the reader is in error, still get an id but no scan event.
		carrier.setInternalId(lastInternalId);
		
		if (core.isInfoLog())
		{
			core.logInfo(this, "Carrier " + carrier.getCarrierId() + " assigned internalId=" + lastInternalId);
		}

		// check if error
		if (!error && !carrier.isUntracked())
		{
			// send scan event telegram
			sendScanEvent(carrier, next);
		}
	}

	@Override
	public void onRceTelegram(RceTelegramNORM telegram)
	{
		// Only Y0 is handled here; every other telegram goes to the superclass.
		if ((Object) telegram instanceof RceMessageY0SorterExitCommand)
		{
			if (core.isInfoLog())
			{
				core.logInfo(this, "received Y0 exit command: " + telegram);
			}
			
			RceMessageY0SorterExitCommand y0 = (RceMessageY0SorterExitCommand) (Object) telegram;
			boolean found = false;
			
			// Every carrier on the default output with a matching id is updated, not just the
			// first. Because ids wrap at 9999, more than one carrier can match.
			for (OverheadCarrier carrier : getOutputCarriers(getDefaultOutputPort()))
			{
				if (carrier.getInternalId() == y0.getInternalId())
				{
					found = true;
					
					if (core.isInfoLog())
					{
						core.logInfo(this, "Y0 exit command is for carrier " + carrier.getCarrierId() + ": " + telegram);
					}
					
					carrier.setOrderNumber(y0.getOrdnum());
					carrier.setMfsKey(y0.getMfsKey());
				}
			}
			
			if (!found)
			{
				core.logWarn(this, "cound not find carrier for Y0 exit command: " + telegram);
			}
		}
		else
		{
			super.onRceTelegram(telegram);
		}
	}

	public void sendScanEvent(OverheadCarrier carrier, AbstractOverheadEntity next)
	{
		// check if no-read
		carrier.resetNoReadId();
		// A no-read comes from the runtime noRead flag or the random check. A carrier already
		// flagged as no-read also gets a no-read id.
		boolean noReadGenerated = noRead || isRandomNoRead(carrier);
		
		if (carrier.isNoRead() || noReadGenerated)
		{
			assignNoReadId(carrier);
		}
		
		// send the appropriate scan event
		if (isExtendedBarcodeInterface())
		{
			// send c3 catch scan event
			sendTelegram(generateC3CatchScanEvent(carrier));
		}
		else // normal barcode interface
		{
			// Only consulted when the extended c3 interface is off.
			if (catchInterface)
			{
				// send normal m3 catch scan event
				RceMessageM3CatchScanEvent m3 = new RceMessageM3CatchScanEvent();
				
				// M3 carries the carrier id as a number, while YA sends it unchanged together with
				// the internal id.
				m3.setCarrierId(getLongValueOfOrZero(carrier.getCarrierId()));
				
				sendTelegram(m3);
			}
			else
			{
				// send ya sorter scan event
				RceMessageYaSorterScanEvent ya = new RceMessageYaSorterScanEvent();
				
				ya.setInternalId(carrier.getInternalId());
				ya.setCarrierId(carrier.getCarrierId());
				
				sendTelegram(ya);
			}
		}
	}
	
	public boolean isCatchInterface()
	{
		return catchInterface;
	}

	public void setCatchInterface(boolean catchInterface)
	{
		this.catchInterface = catchInterface;
	}

	public Color getBackgroundColor()
	{
		if (noRead)
		{
			// acts as an interrupt
			return core.entityInterruptColor;
		}

		return super.getBackgroundColor();
	}

	@Override
	protected boolean isAccumulationOutput(int port)
	{
		// No output of a reader accumulates carriers.
		return false;
	}

	@Override
	public void onVisited(OverheadEntityVisitor visitor)
	{
		visitor.visit(this);
	}

	public double getUntrackedErrorProbability()
	{
		return untrackedProbability;
	}
	
	public void setUntrackedProbability(double newValue)
	{
		untrackedProbability = newValue;
	}
}
