/*
 * Acts as a conveyor end point that passes items to a remote REST server. onTrigger takes the
 * first held item and builds a request, adding the stored SDXP load-unit data when
 * remoteSdxpConveyor is set. It then runs a HandOverItemCall on a thread pool. The handingOver
 * flag blocks further triggers until onHandOverResult receives the outcome. That method destroys
 * the item on success, leaves it in place on a fatal error, or retries after one second through a
 * realtime timeout. onReset creates the per-item SDXP maps, so it must run before items arrive.
 */
package com.dalmelix.simulation.entities.rest.client;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.RealtimeTimeout;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.entities.IInterruptable;
import com.dalmelix.simulation.entities.rest.HandOverControllerProxy;
import com.dalmelix.simulation.entities.rest.ItemHandOverRequestAdapter;
import com.dalmelix.simulation.entities.rest.ItemHandOverRequestBody;
import com.dalmelix.simulation.entities.rest.ItemHandOverResult;
import com.dalmelix.simulation.entities.sdxp.AbstractSdxpConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpConveyorController;
import com.dalmelix.simulation.entities.sdxp.Timestamped;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.CoreUtils;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsPreInstructionStructure;

import java.awt.Color;
import java.awt.Graphics;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.ws.rs.ClientErrorException;
import javax.ws.rs.RedirectionException;
import javax.ws.rs.ServerErrorException;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.client.jaxrs.ResteasyClient;

public class RestClientEntity extends AbstractConveyor implements IInterruptable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Topic for the retry timer; onRealtimeTimeout ignores the topic and simply triggers again.
	 */
	private static final String RETRIGGER = "retrigger";
	
	@StringProperty(category = "RestClient", tooltip = "set the URL of the remote rest server, e.g. http://localhost")
	protected String remoteUrl;
	
	@IntegerProperty(category = "RestClient", min = 0, max = 65535, 
			tooltip = "set the port number of the remote rest server")
	protected int remotePort = 8080;
	
	/**
	 * getRemoteUri joins the parts with no separator, so this path should begin with a slash, for
	 * example "/sim".
	 */
	@StringProperty(category = "RestClient", tooltip = "set the context path of the remote rest server."
			+ "<br>The URI is comprised of {remoteUrl}:{remotePort}{remoteContextPath}.")
	private String remoteContextPath;
	
	@StringProperty(category = "RestClient", tooltip = "the location name (e.g. entity id) to beam items to in the remote application")
	protected String remoteLocationName;
	
	@BooleanProperty(category = "RestClient", tooltip = "set true to handle as hand-over to remote SDXP conveyor system")
	protected boolean remoteSdxpConveyor;
	
	/**
	 * Copied into interrupted on every reset, so the entity starts each run in that state.
	 */
	@BooleanProperty(category = "RestClient", tooltip = "if true, the client starts as 'interrupted', i.e. is not active until manually activated")
	protected boolean autoInterrupt;
	
	
	
	/**
	 * Kept only to drive the background color and the tooltip; it does not decide whether a retry
	 * happens.
	 */
	@RuntimeState
	protected transient ItemHandOverResult lastResult;
	
	/**
	 * True from dispatch until onHandOverResult, so onTrigger starts no second request for this
	 * entity while one is open.
	 */
	@RuntimeState
	protected transient boolean handingOver;
	
	@RuntimeState
	protected transient boolean interrupted;
	
	// remote values, received from previous section
	@RuntimeState
	protected transient TreeMap<String, SdxpCsLuInfoStructure> luInformation;
	@RuntimeState
	protected transient TreeMap<String, List<SdxpCsPreInstructionStructure>> preInstructions;
	
	


	@Override
	public Object clone() {
		try {
			// On failure the error is logged and null is returned, so callers must handle a null
			// clone.
			return (RestClientEntity)super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}


	@Override
	public String getCategory() {
		return "Connector";
	}


	@Override
	public void onReset() {
		super.onReset();
		
		this.interrupted = autoInterrupt;
		this.lastResult = null;
		this.handingOver = false;
		this.luInformation = new TreeMap<String, SdxpCsLuInfoStructure>();
		this.preInstructions = new TreeMap<String, List<SdxpCsPreInstructionStructure>>();
	}
	
	
	@Override
	public boolean readyForInput(Entity input, Item item) {
		// An interrupted client refuses every item, whatever the superclass would allow.
		if (interrupted)
			return false;
		
		return super.readyForInput(input, item);
	}
	
	
	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		
		// When the item comes from an SDXP conveyor, that conveyor is told to drop its load-unit
		// data for the item, since this entity now holds it.
		SdxpConveyorController otherController = getSdxpController(input);
		if (input != null && otherController != null) {
			((AbstractSdxpConveyor)input).removeLuDataOnOutput(this, item);
		}
	}
	
	
	/**
	 * @return the corresponding sdxp conveyor controller of the given entity, if it is a sdxp conveyor system
	 *         NULL otherwise
	 */
	public SdxpConveyorController getSdxpController(Entity other) {
		// instanceof is false for null, so a null entity also yields null.
		if (other instanceof AbstractSdxpConveyor) {
			return ((AbstractSdxpConveyor)other).getController();
		}
		return null;
	}
	
	

	@Override
	public void switchInterrupt() {
		// Re-triggers after the toggle so the entity's state is evaluated again right away.
		interrupted = !interrupted;
		
		triggerEntity();
	}


	@Override
	public void onRealtimeTimeout(String topic, RealtimeTimeout timeout) {
		// The retry timer's only effect is to run the trigger logic again.
		onTrigger(this);
	}


	@Override
	public void onTrigger(Entity entity) {
		// A trigger is ignored while interrupted, while a request is in flight, or while the
		// entity is in an error state.
		if (interrupted || handingOver || isError())
			return;
		
		if (hasItem()) {
			// Set before dispatch so triggers that arrive while the remote call runs are dropped.
			handingOver = true;
			
			Item item = getFirstItem();
			// Without the SDXP flag, null is passed for both the load-unit info and the
			// pre-instructions.
			SdxpCsLuInfoStructure luInfo = remoteSdxpConveyor ? luInformation.get(item.getId()) : null;
			List<SdxpCsPreInstructionStructure> preInst = remoteSdxpConveyor ? preInstructions.get(item.getId()) : null;
			ItemHandOverRequestBody request = ItemHandOverRequestAdapter.buildRequest(item, remoteLocationName, luInfo, preInst);
			logInfo("transfer hand-over: " + request.toString());
			// The remote call runs on a pool thread; its result comes back through the core's
			// external event queue.
			CoreUtils.getDefaultThreadPool().execute(new HandOverItemCall(item, request, this));
		}
	}
	
	
	public void onHandOverResult(Item item, ItemHandOverRequestBody request, ItemHandOverResult result) {
		this.handingOver = false;
		this.lastResult = result;
		
		// A null result logs a warning but schedules no retry, and neither does a fatal error, so
		// the item stays until something triggers the entity again. Only a non-fatal error starts
		// the one-second retry.
		if (result != null && result.isSuccessful()) {
			logInfo("transfer successful: destroy item " + item);
			destroyItem(item);
		} else if (result == null) {
			logWarn("fatal: item transfer failed for unknown reason!");
			
		} else if (result.isFatalError()){
			logError("transfer failed: " + result.getErrorMessage() + ": fatal error!");
			
		} else {
			logInfo("transfer currently not possible: " + result.getErrorMessage() + ": wait and try again later...");
			startRealtimeTimeout(1000L, RETRIGGER, null);
		}
	}
	
	
	/**
	 * A fatal result makes onHandOverResult stop without retrying.
	 */
	public ItemHandOverResult createFatalError(String message) {
		logError(message);
		return ItemHandOverResult.error(message, true);
	}
	
	
	/**
	 * A non-fatal result makes onHandOverResult retry after one second.
	 */
	public ItemHandOverResult createNonFatalError(String message) {
		logWarn(message);
		return ItemHandOverResult.error(message, false);
	}
	
	
	/**
	 * Called on a pool thread by HandOverItemCall. Any exception not caught here is turned there
	 * into a non-fatal error.
	 */
	public ItemHandOverResult handOverItem(ItemHandOverRequestBody request) {
		logInfo("attempt to hand over item " + request.getLoadingUnitID() + " to remote " + getRemoteLocationName() + "@" + getRemoteUri());
		ResteasyClient client = RestClientHelper.getRestClient();
		if (client == null)
			return createNonFatalError("unable to setup REST client");

		URI remoteUri = URI.create(getRemoteUri());
		// Every URI tried is recorded. A redirect chain A to B to A fails when A is added the
		// second time, which ends the call with a fatal error.
		Set<URI> visitedUris = new HashSet<URI>();
		while (true) {
			// A redirect without a location leaves remoteUri null and ends the call the same way.
			if (remoteUri == null || !visitedUris.add(remoteUri))
				return createFatalError("item transfer failed: redirect loop or missing redirect location at " + remoteUri);
			
			HandOverControllerProxy remoteApi = client.target(remoteUri).proxy(HandOverControllerProxy.class);
			try {
				return remoteApi.handOverItem(request);
			} catch (RedirectionException re) {
				// follow the redirect to any location given by the server, unless it was visited before
				remoteUri = re.getLocation();
				// The loop then repeats with the new location.
				logDebug("redirect to " + remoteUri);
				
			} catch (ClientErrorException ce) {
				// 4xx
				return createFatalError("item transfer failed with client exception (4xx): " + ce);
			} catch (ServerErrorException se) {
				// 5xx
				return createFatalError("item transfer failed with server exception (5xx): " + se);
			}
		}
	}
	

	public void destroyItem(Item item) {
		// The per-item SDXP data is discarded before the item leaves, so the maps do not grow with
		// finished items.
		luInformation.remove(item.getId());
		preInstructions.remove(item.getId());

		// The item is output with no target entity.
		onOutput(null, item);
	}
	

	public void receiveDataFromPreviousConveyorSystem(Item item, Timestamped<SdxpCsLuInfoStructure> luInfo, Timestamped<List<SdxpCsPreInstructionStructure>> preInstr) {
		// A null wrapper or a null value leaves the load-unit map unchanged.
		if (luInfo != null && luInfo.getValue() != null) {
			luInformation.put(item.getId(), luInfo.getValue());
		}
		
		// Here only a null wrapper is skipped; a null value is stored, but onTrigger reads null
		// either way.
		if (preInstr != null) {
			preInstructions.put(item.getId(), preInstr.getValue());
		}
	}
	

	
	@Override
	public Color getBackgroundColor() {
		// Priority is busy, then interrupted, then the last result. The last result is shown only
		// while an item is still held: a fatal error uses the error color and a non-fatal error
		// uses the second occupied color.
		if (handingOver)
			return core.entityBusyColor;
		else if (interrupted)
			return core.entityInterruptColor;
		else if (lastResult != null && hasItem()) {
			// show last result as background color
			if (lastResult.isFatalError())
				return core.entityErrorColor;
			else if (lastResult.isError())
				return core.entityOccupiedColor2;
		}
		
		return super.getBackgroundColor();
	}
	
	
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		// Fills xpointsi and ypointsi with the entity's outline in screen coordinates.
		this.getViewportPolygon(viewport, xpointsi, ypointsi);

		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		// Draws two more outlines, each moved 2 px inward per corner (top-left, top-right,
		// bottom-right, bottom-left), giving a triple border. After the loop the corners are 4 px
		// inside the original outline, and the text below is placed from that inner top-left
		// corner.
		for (int i = 0; i < 2; ++i) {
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
		
		// Text lines are spaced 14 px apart: the id, then "remote:", then the location name with
		// an SDXP marker when the flag is set.
		if (viewport.showDetails(core)) {
			if (StringUtils.isNotEmpty(remoteLocationName)) {
				g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
				g.drawString("remote:", xpointsi[0] + 4, ypointsi[0] + 28);
				if (remoteSdxpConveyor) {
					g.drawString(remoteLocationName + " (SDXP)", xpointsi[0] + 4, ypointsi[0] + 42);
				} else {
					g.drawString(remoteLocationName, xpointsi[0] + 4, ypointsi[0] + 42);
				}
			} else {
				g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
			}
		}
	}
	
	
	@Override
	public String getToolTip() {
		return super.getToolTip() 
				+ "<br>lastResult=" + (lastResult == null ? "null" : lastResult.toShortString())
				;
	}


	public String getRemoteUri() {
		return getRemoteUrl() + ":" + getRemotePort() + getRemoteContextPath();
	}


	public String getRemoteUrl() {
		return remoteUrl;
	}


	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}


	public int getRemotePort() {
		return remotePort;
	}


	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}


	public String getRemoteContextPath() {
		return remoteContextPath;
	}


	public void setRemoteContextPath(String remoteContextPath) {
		this.remoteContextPath = remoteContextPath;
	}


	public String getRemoteLocationName() {
		return remoteLocationName;
	}


	public void setRemoteLocationName(String remoteLocationName) {
		this.remoteLocationName = remoteLocationName;
	}


	public boolean isRemoteSdxpConveyor() {
		return remoteSdxpConveyor;
	}


	public void setRemoteSdxpConveyor(boolean remoteSdxpConveyor) {
		this.remoteSdxpConveyor = remoteSdxpConveyor;
	}


	@Override
	public boolean isInterrupted() {
		return interrupted;
	}


	public boolean isHandingOver() {
		return handingOver;
	}
	
	

}
