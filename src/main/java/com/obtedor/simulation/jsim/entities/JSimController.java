/*
 * Links the JSim conveyors that share its jsimId into stations and turns box announcements,
 * arriving as JSimTelegrams, into bins or pallets on those conveyors. onReset must run first: it
 * finds the first ConnectorJSim and builds the station map that telegram handling, getConveyors
 * and handleACK read. Each created item is acknowledged through the connector, either at once or
 * through a JSimAckEvent scheduled after the conveyor's inbound delay. onAckTimeout reschedules
 * such an event every 1000 time units until the conveyor's output is ready, then sends the ack.
 * handleACK destroys the items on conveyors that report a matching hash code.
 */
package com.obtedor.simulation.jsim.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.ValidationMessage.Severity;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.JSimAckEvent;
import com.dalmelix.simulation.events.TimeOutEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.telegrams.Telegram;
import com.obtedor.simulation.jsim.driver.JSimTelegram;
import com.obtedor.simulation.telegrams.jsim.content.Box;

import java.awt.Graphics;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class JSimController extends Entity
{
	private static final long		serialVersionUID	= 1L;

	/**
	 * Only conveyors whose own jsimId equals this value join this controller's stations; the
	 * default is "JSim1".
	 */
	protected String 				jsimId;
	/**
	 * Nothing else in this class reads conveyorSystem or enabled; they are only stored and edited
	 * as properties.
	 */
	protected int 					conveyorSystem;
	protected boolean 				enabled;

	/**
	 * Maps each station name to its conveyors in entity order; null until onReset, which rebuilds
	 * it each time.
	 */
	protected transient Map<String, List<JSimConveyor>>	stations;
	/**
	 * The first ConnectorJSim among the entities at reset, or null; every ack and outgoing
	 * telegram goes through it.
	 */
	protected transient ConnectorJSim					connectorJSim;

	// Constructor --------------------------------------------------------------------------------

	public JSimController()
	{
		// entity geometry
		sizex = 1.0;
		sizey = 1.0;
		sizez = 1.0;

		conveyorSystem = 0;
		enabled = false;
		jsimId = "JSim1";
	}

	// Entity -------------------------------------------------------------------------------------

	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();

		// The key is "JSimId" with a capital J, and onPropertiesChanged must read the same key.
		setStringProperty("JSimId", jsimId, "JSim Controller");
		setIntegerProperty("conveyorSystem", conveyorSystem, "JSim Controller");
		setBooleanProperty("enabled", enabled, "JSim Controller");
	}

	@Override
	public void onPropertiesChanged()
	{
		jsimId = getStringProperty("JSimId");
		conveyorSystem = getIntegerProperty( "conveyorSystem" );
		enabled = getBooleanProperty( "enabled" );

		super.onPropertiesChanged();
	}

	@Override
	public Object clone()
	{
		try {
			return (JSimController) super.clone();
		}
		catch( Exception e ) {
			// Any failure is logged and null is returned.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public String getCategory() {
		return "Virtual";
	}

	@Override
	public void onReset()
	{
		super.onReset();

		// The links are rebuilt from scratch on every reset, so entities added or removed since
		// the last reset are picked up.
		stations = new HashMap<>();
		connectorJSim = null;

		// Only the first connector in entity order is used; the break skips any others.
		for( Entity entity : core.getEntities() ) {
			if(entity instanceof ConnectorJSim) {
				connectorJSim = (ConnectorJSim) entity;
				break;
			}
		}

		// read all stations and their order.
		Set<String> stationNames = new TreeSet<>();
		for( Entity entity : core.getEntities() ) {
			if( entity instanceof JSimConveyor ) {
				JSimConveyor conveyor = (JSimConveyor) entity;
				if( conveyor.getJSimId().equals(jsimId) ) {
					stationNames.add( conveyor.getStationName() );
				}
			}
		}

		// A list is created for each name first, so the lookup in the next pass always finds one
		// and never returns null.
		for( String stationName : stationNames ) {
			stations.put( stationName, new LinkedList<JSimConveyor>() );
		}

		for( Entity entity : core.getEntities() ) {
			if( entity instanceof JSimConveyor ) {
				JSimConveyor conveyor = (JSimConveyor) entity;
				if( conveyor.getJSimId().equals(jsimId) ) {
					List<JSimConveyor> station = stations.get( conveyor.getStationName() );
					station.add( conveyor );
				}
			}
		}
	}

	@Override
	public void onStarted()
	{
		super.onStarted();
	}

	@Override
	public void onTelegram(Telegram telegram)
	{
		// Anything other than a JSimTelegram carrying a Box is only logged.
		if( telegram instanceof JSimTelegram )
		{
			JSimTelegram _telegram = (JSimTelegram) telegram;

			Object content = _telegram.getPayLoad();

			if( content instanceof Box ) {
				handleBoxAnnounce(_telegram, (Box) content);
			}
			else {
				core.logError(this, "unable to handle telegram, unknown content: " + telegram);
			}
		}
		else {
			core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);
		}
	}

	// Notifications ------------------------------------------------------------------------------

	public void handleACK( String hashcode )
	{
		// A conveyor with no current hash code is skipped, and each conveyor whose hash code
		// equals the given one has its item destroyed. getConveyors needs stations, so onReset
		// must have run.
		for( JSimConveyor conveyor : getConveyors() )
		{
			if( conveyor != null )
			{
				if( conveyor.getcurrentHashCode() != null && conveyor.getcurrentHashCode().equals(hashcode) )
				{
					conveyor.destroyItem();
				}
			}
		}
	}

	public void handleBoxAnnounce( JSimTelegram _telegram, Box content )
	{
		Box box = (Box) _telegram.getPayLoad();

		// The station is chosen by the box's element name, and the duplicate check searches every
		// entity for the box's barcode.
		List<JSimConveyor> stationList = stations.get( box.getElement() );
		// The duplicate check runs once, before the loop, so a station with several ready
		// conveyors gets one item per conveyor, each using the same barcode as its id.
		if( findItem(box.getBarcode()) )
		{
		    core.logDebug(this, "item already exists!");
		}
		else
		{
			if( stationList == null ) {
				core.logWarn(this, "unable to create box: "+box.getElement()+" station " + box.getElement() + " not found, maybe found in other JSim controller.");
			}
			else
			{
				for( JSimConveyor conveyor : stationList )
				{
					// Both a pallet and a bin are built, but only the one matching isBinConveyor
					// is filled in and used; it carries the box's hash code as a tag.
					Pallet pallet = new Pallet( conveyor.getCore() );
					Bin bin = new Bin( conveyor.getCore() );

					// create item
					if( conveyor.isBinConveyor() )
					{
						bin.setId( box.getBarcode() );
						bin.setType( conveyor.getJSimItemType() );
						bin.setWidth( conveyor.getJSimItemWidth() );
						bin.setLength( conveyor.getJSimItemLength() );
						bin.setHeight( conveyor.getJSimItemHeight() );
						bin.setWeight( conveyor.getJSimItemWeight() );

						bin.setTag("hashcode", box.getHashcode());
					}
					else
					{
						pallet.setId(box.getBarcode());
						pallet.setType(conveyor.getJSimItemType());
						pallet.setWidth(conveyor.getJSimItemWidth());
						pallet.setLength(conveyor.getJSimItemLength());
						pallet.setHeight(conveyor.getJSimItemHeight());
						pallet.setWeight(conveyor.getJSimItemWeight());
						pallet.setTag("hashcode", box.getHashcode());
					}

					// only hand the item to a conveyor that is ready for input.
					if (conveyor.readyForExternalInput( conveyor.isBinConveyor() ? bin : pallet )
							&& !conveyor.isSender() && conveyor.checkOutput() && conveyor.isReady() )
					{
						// force input
						conveyor.onInput( null, conveyor.isBinConveyor() ? bin : pallet );

						// Until something marks the conveyor ready again, later announcements fail
						// the isReady test above and only log a warning.
						conveyor.SetNotReady();

						if( conveyor.getInboundDelay() != -1 ) // -1 sends the ack immediately
						{
							JSimAckEvent event = new JSimAckEvent( box, conveyor, this );
							// Example: at time 5000 with an inbound delay of 200, the ack event
							// fires at 5200.
							event.setTime( core.now() + conveyor.getInboundDelay() );
							core.addEvent( event );
						}
						else
						{
							// Without a connector no ack is sent, but the timeout is still
							// scheduled.
							if( connectorJSim != null ) {
								connectorJSim.sendBoxAck( box, jsimId );
							}
							else {
								core.logError(this, "unable to send box ack, no jsim connector found: " + box);
							}

							// time out one millisecond later
							TimeOutEvent event = new TimeOutEvent();
							event.setTime( core.now() + 1 );
							event.setEntity(conveyor);
							core.addEvent(event);
						}
					}
					else {
						conveyor.getCore().logWarn(conveyor, String.format("unable to create item, entity not ready for input, Output="+conveyor.checkOutput()+" Ready="+conveyor.isReady()));
					}
				} // for
			}
		}
	} // handleBoxAnnounce

	public void onAckTimeout(Box box, JSimConveyor conveyor)
	{
		// keep checking until the conveyor's output is ready
		if (!conveyor.checkOutput())
		{
			// The same box and conveyor are checked again 1000 time units later.
			JSimAckEvent event = new JSimAckEvent(box, conveyor, this);
			event.setTime( core.now() + 1000 );
			core.addEvent( event );
		}
		else
		{
			// With no connector or a null box, nothing is sent and no further event is scheduled,
			// so the checking stops here.
			if( connectorJSim != null && box != null ) {
				connectorJSim.sendBoxAck(box, jsimId);

				// This follow-up timeout comes 1000 units after the ack, unlike the 1 unit used
				// for immediate acks in handleBoxAnnounce.
				TimeOutEvent event = new TimeOutEvent();
				event.setTime( core.now() + 1000 );
				event.setEntity(conveyor);
				core.addEvent(event);
			}
		} // Output = true
	}


	/**
	 * Sends a telegram through the JSim connector, if one was found.
	 * @param sender the sender of the telegram or null.
	 * @param telegram the telegram to be delivered.
	 */
	public void sendTelegram( Entity sender, JSimTelegram telegram ) {
		// Without a connector the telegram is dropped after the error is logged.
		if( connectorJSim != null ) {
			connectorJSim.sendTelegram(sender, telegram);
		}
		else {
			core.logError(this, "unable to send telegram, no jsim connector found: " + telegram);
		}
	}

	// Helpers ------------------------------------------------------------------------------------

	public List<JSimConveyor> getConveyors()
	{
		// Flattens all stations. The order across stations follows the HashMap and is not defined,
		// and a call before the first onReset throws NullPointerException because stations is
		// still null.
		List<JSimConveyor> result = new LinkedList<>();
		for( List<JSimConveyor> station : stations.values() ) {
			result.addAll( station );
		}

		return result;
	}

	public List<JSimConveyor> getStation( String station )
	{
		List<JSimConveyor> result = new LinkedList<>();
		// Scans the current entities instead of the stations map, so the result reflects the scene
		// as it is now; an unknown station gives an empty list.
		for( Entity entity : core.getEntities() )
		{
			if( entity instanceof JSimConveyor )
			{
				JSimConveyor conveyor = (JSimConveyor) entity;
				if( conveyor.getJSimId().equals(jsimId) && conveyor.getStationName().equals(station) ) {
					result.add(conveyor);
				}
			}
		}

		return result;
	}

	boolean findItem(String itemId)	{
		// Returns true as soon as any entity reports an item with this id.
		for( Entity entity : core.getEntities() ) {
			if( entity.getItemById( itemId, false )!= null ) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String getAliasId() {
		return jsimId;
	}

	@Override
	public String getToolTip() {
		// stations is null before the first reset, and getConveyors would fail on it.
		if( stations == null ) {
			return super.getToolTip();
		}
		return super.getToolTip() + "<br>stations="+stations.size() + "<br>conveyors="+getConveyors().size();
	}

	// Drawing ------------------------------------------------------------------------------------

	@Override
	public void onDraw(Graphics g, Viewport viewport)
	{
		getViewportPolygon(viewport, xpointsi, ypointsi);

		g.setColor( getBackgroundColor() );
		g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		g.setColor( getForegroundColor() );
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		// inner rect
		xpointsi[0] += 2; ypointsi[0] += 2;
		xpointsi[1] -= 2; ypointsi[1] += 2;
		xpointsi[2] -= 2; ypointsi[2] -= 2;
		xpointsi[3] += 2; ypointsi[3] -= 2;

		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		// The alias label appears only at scale 100 or more.
		if( viewport.getScale() >= 100.0 ) {
			g.drawString( getAliasId(), xpointsi[3]+4, ypointsi[3]-5 );
		}
	}

	// Validator ----------------------------------------------------------------------------------

	@Override
	public void onValidate(List<ValidationMessage> results)
	{
		// connectorJSim is set only by onReset, so this check reflects the last reset.
		if( connectorJSim == null ) {
			results.add( new ValidationMessage(this, "Connector", "no JSim connector found.", Severity.HIGH) );
		}
	}

	// Getters and Setters ------------------------------------------------------------------------

	public int getConveyorSystem()
	{
		return conveyorSystem;
	}

	public void setConveyorSystem(int system)
	{
		this.conveyorSystem = system;
	}
	public boolean getEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean en)
	{
		this.enabled = en;
	}

	public String getJSimId() {
		return jsimId;
	} // getter jsimId

	public void setJSimId(String jsimId) {
		this.jsimId = jsimId;
	} // setter jsimId

	public Map<String, List<JSimConveyor>> getStations() {
		return stations;
	} // getter stations

	public void setStations(Map<String, List<JSimConveyor>> stations) {
		this.stations = stations;
	} // setter stations

	public ConnectorJSim getConnectorJsim() {
		return connectorJSim;
	} // getter connectorJsim

	public void setConnectorJsim(ConnectorJSim connectorJSim) {
		this.connectorJSim = connectorJSim;
	} // setter connectorJsim

} // JSimController
