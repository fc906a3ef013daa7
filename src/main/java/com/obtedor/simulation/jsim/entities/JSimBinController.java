/*
 * Turns Box telegrams from a JSim server into Bin items on this controller's conveyors. onReset
 * finds the connector and groups the JSimBinConveyor entities that share this controller's JSim id
 * by station name. onTelegram takes each Box payload, looks up the station named by the box
 * element and gives a new Bin to that station's first conveyor. Outgoing telegrams are handed to
 * the connector unchanged.
 */
package com.obtedor.simulation.jsim.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.Telegram;
import com.obtedor.simulation.jsim.driver.JSimTelegram;
import com.obtedor.simulation.jsim.driver.JsimTelegramBinder;
import com.obtedor.simulation.telegrams.jsim.content.Box;
import com.obtedor.simulation.telegrams.jsim.content.Size;

import java.awt.Graphics;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class JSimBinController extends Entity {

	private static final long serialVersionUID = 1L;
	
	//entity state
	protected String jsimId;
	/**
	 * Station name to conveyors with this controller's JSim id, rebuilt on each reset; list order
	 * follows the order of core.getEntities.
	 */
	protected transient Map<String, List<JSimBinConveyor>> stations;
	/**
	 * The first ConnectorJSim found at reset, or null if there is none.
	 */
	protected transient ConnectorJSim connectorJSim;

	public JSimBinController() {
		super();
		sizex = 1;
		sizey = 1;
		sizez = 1;
		// Default id; ConnectorJSim registers this controller under it as a handler key.
		jsimId = "JSim0";
	}

	public void onAttributesChanged() {
		super.onAttributesChanged();
		setStringProperty("JSimId", jsimId, "JSim Bin Controller");
	}

	public void onPropertiesChanged() {
		jsimId = getStringProperty("JSimId");
		super.onPropertiesChanged();
	}

	public Object clone() {
		try {
			return (JSimBinController) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	public String getCategory() {
		return "Bin";
	}

	public void onReset() {
		super.onReset();
		
		stations = new HashMap<String, List<JSimBinConveyor>>();

		// find connector
		this.connectorJSim = null;
		for (Entity entity : core.getEntities()) {
			if (entity instanceof ConnectorJSim) {
				this.connectorJSim = (ConnectorJSim) entity;
				break;
			}
		}

		// list of unique station names
		Set<String> stationNames = new TreeSet<String>();
		// Collects the station names first, so the lists created below exist for every conveyor
		// the third pass adds.
		for (Entity entity : core.getEntities()) {
			if (entity instanceof JSimBinConveyor) {
				JSimBinConveyor conveyor = (JSimBinConveyor) entity;
				if (conveyor.getJSimId().equals(jsimId)) {
					stationNames.add(conveyor.getStationName());
				}
			}
		}

		// initialize stations
		for (String stationName : stationNames) {
			stations.put(stationName, new LinkedList<JSimBinConveyor>());
		}

		// collect conveyors by station name
		for (Entity entity : core.getEntities()) {
			if (entity instanceof JSimBinConveyor) {
				JSimBinConveyor conveyor = (JSimBinConveyor) entity;
				if (conveyor.getJSimId().equals(jsimId)) {
					// Never null here, because this conveyor passed the same JSim id filter when
					// the names were collected.
					List<JSimBinConveyor> station = stations.get(conveyor.getStationName());
					station.add(conveyor);
				}
			}
		}

	}

	public void onStarted() {
		super.onStarted();
	}

	public void onTelegram(Telegram telegram) {

		// Only a JSimTelegram carrying a Box payload is handled; anything else is logged.
		if (telegram instanceof JSimTelegram) {

			JSimTelegram jsimTelegram = (JSimTelegram) telegram;
			Object content = jsimTelegram.getPayLoad();
			if (content instanceof Box) {
				handleBoxAnnounce(jsimTelegram, (Box) content);
			} else {
				core.logError(this, "unable to handle telegram, unknown content: " + telegram);
			}
		} else {
			core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);
		}

	}

	public void handleBoxAnnounce(JSimTelegram jsimTelegram, Box content) {
		
		// get box 	
		core.logInfo(this, "handle station box announce telegram: " + JsimTelegramBinder.getInstance().marshal(jsimTelegram));
		// Re-reads the same payload object that onTelegram passed in as content.
		Box box = (Box) jsimTelegram.getPayLoad();		
		
		// The box element is used as the station name, e.g. element "J01" selects the conveyors
		// whose station name is "J01".
		List<JSimBinConveyor> stationList = stations.get( box.getElement() );

		if (stationList == null) 
		{
			core.logError(this, "unable to create box: " + box.getElement() + " station " + box.getElement() + " not found: ");
		} 
		else 
		{						
			// inject box at first entity within station
			Iterator<JSimBinConveyor> iterator = stationList.iterator();
			if (iterator.hasNext()) 
			{
				// Only the first conveyor of the station receives the bin, which is the first
				// match in entity order from onReset.
				JSimBinConveyor conveyor = iterator.next();
				
				// create item values
				Size size = box.getSize();
				Bin bin = new Bin(  conveyor.getCore() );
				bin.setId( box.getBarcode() );
				// Sizes and weight arrive as strings; "400", "600", "500" become width 400, length
				// 600 and height 500, and a non-numeric value throws NumberFormatException out of
				// this method.
				bin.setWidth(  Integer.parseInt( size.getWidth() ) );
				bin.setLength( Integer.parseInt( size.getLength() ) );
				bin.setHeight(  Integer.parseInt( size.getHeight() ) );
				bin.setWeight(  Integer.parseInt( box.getWeight() ));
				// Stores the box hashcode on the bin under the tag "hashcode".
				bin.setTag("hashcode", box.getHashcode() );				

				if (conveyor.readyForExternalInput(bin)) {					
					
					// The null source shows the bin enters from outside the model rather than from
					// an upstream entity.
					conveyor.onInput(null, bin);
					
				} 
				else 
				{
					// A conveyor that is not ready loses the bin; nothing retries it.
					conveyor.getCore().logError(conveyor, "unable to create bin, entity not ready for input");
				}				
				
			}
			
		}
		
	}


	public void sendTelegram(Entity sender, JSimTelegram telegram) {
		if (connectorJSim != null) {
			// The connector's boolean result is dropped here.
			connectorJSim.sendTelegram(sender, telegram);
		} else {
			core.logError(this, "unable to send telegram, no jsim connector found: " + telegram);
		}
	}

	/**
	 * Flattens all station lists; stations must have been built by onReset.
	 */
	public List<JSimBinConveyor> getConveyors() {
		List<JSimBinConveyor> result = new LinkedList<JSimBinConveyor>();
		for (List<JSimBinConveyor> station : stations.values()) {
			result.addAll(station);
		}
		return result;
	}

	/**
	 * Scans the current entities directly instead of the cached map, so it also works before a
	 * reset and reflects any later change.
	 */
	public List<JSimBinConveyor> getStation(String station) {
		List<JSimBinConveyor> result = new LinkedList<JSimBinConveyor>();

		for (Entity entity : core.getEntities()) {
			if (entity instanceof JSimBinConveyor) {
				JSimBinConveyor conveyor = (JSimBinConveyor) entity;
				if (conveyor.getJSimId().equals(jsimId) && conveyor.getStationName().equals(station)) {
					result.add(conveyor);
				}
			}
		}

		return result;
	}

	public String getAliasId() {
		return jsimId;
	}

	public String getToolTip() {
		if (stations == null) {
			return super.getToolTip();
		}
		return super.getToolTip() + "<br>stations=" + stations.size() + "<br>conveyors=" + getConveyors().size();
	}

	public void onDraw(Graphics g, Viewport viewport) {

		getViewportPolygon(viewport, xpointsi, ypointsi);
		g.setColor(getBackgroundColor());
		g.fillPolygon(xpointsi, ypointsi, xpointsi.length);

		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		// 2nd Frame
		xpointsi[0] += 2;
		ypointsi[0] += 2;
		xpointsi[1] -= 2;
		ypointsi[1] += 2;
		xpointsi[2] -= 2;
		ypointsi[2] -= 2;
		xpointsi[3] += 2;
		ypointsi[3] -= 2;
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		if (viewport.getScale() >= 100) {
			g.drawString(getAliasId(), xpointsi[3] + 4, ypointsi[3] - 5);
		}
	}

	public void onValidate(List<ValidationMessage> results) {

		// connectorJSim is set only in onReset, so validation before any reset reports the
		// connector as missing.
		if (connectorJSim == null) {
			results.add(new ValidationMessage(this, "Connector", "no JSim connector found.", ValidationMessage.Severity.HIGH));
		}
	}

	public String getJSimId() {
		return jsimId;
	}

	public void setJSimId(String jsimId) {
		this.jsimId = jsimId;
	}

	public Map<String, List<JSimBinConveyor>> getStations() {
		return stations;
	}

	public void setStations(Map<String, List<JSimBinConveyor>> stations) {
		this.stations = stations;
	}

	public ConnectorJSim getConnectorJsim() {
		return connectorJSim;
	}

	public void setConnectorJsim(ConnectorJSim connectorJSim) {
		this.connectorJSim = connectorJSim;
	}


}
