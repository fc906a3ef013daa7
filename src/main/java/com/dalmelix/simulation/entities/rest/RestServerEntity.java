/*
 * Simulation entity that starts and stops an embedded Spring Boot REST server and draws its state
 * as a colored box. Port, context path and auto start are editable properties. On entering runtime
 * mode, an unchanged context path is derived from the id, and the server then either starts at
 * once or waits for the runtime dialog. startSpringRestServer wires an AntSimSpringApp into a
 * SpringDaemon that runs on an entity thread, while stopSpringRestServer asks the daemon to stop.
 * Both record a connectionState, which getBackgroundColor turns into the drawn color.
 */
package com.dalmelix.simulation.entities.rest;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.StringProperty;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JFrame;

/**
 * Simulation entity hosting a Spring Boot REST server.
 *
 */
public class RestServerEntity extends Entity {
	private static final long serialVersionUID = 1L;

	@BooleanProperty(category = "RestServer", tooltip = "start the rest server automatically when entering runtime mode?")
	protected boolean autoStart;
	@IntegerProperty(category = "RestServer", min = 0, max = 65535, tooltip = "set the port of the spring rest server")
	private int portNumber;
	@StringProperty(category = "RestServer", tooltip = "set a custom context path of the spring rest server")
	private String contextPath;

	private transient SpringDaemon antSpringBootDaemon;
	/**
	 * Holds "/" plus the runtime class name, for example "/RestServerEntity". onEnterRuntimeMode
	 * compares against it to tell whether the user has set a custom path.
	 */
	private final transient String defaultContextPath = "/" + getClass().getSimpleName();

	public enum connectionState {
		STARTREST, STOPREST, INIT, DEFAULT
	}

	/**
	 * Only the drawn background color depends on this state. It is set when a start or stop is
	 * requested, not when Spring actually finishes.
	 */
	private transient connectionState isConnected;

	/**
	 * Creates a new instance.
	 */
	public RestServerEntity() {
		isConnected = connectionState.DEFAULT;
		this.contextPath = defaultContextPath;
		this.portNumber = 8080;
		this.autoStart = false;
	}

	@Override
	public String getCategory() {
		return "Connector";
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);

		if (!transparent) {
			g.setColor(this.getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		g.setColor(this.getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		// Each pass moves every corner 2 pixels inward, which gives three nested outlines. The
		// signs assume corner 0 is top left, 1 top right, 2 bottom right and 3 bottom left. The id
		// label is then placed against the innermost corner 3.
		for (int i = 0; i < 2; i++) {
			// shrink the outline by 2 pixels and draw it again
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
		if (viewport.showDetails(this.core))
			g.drawString(getAliasId(), xpointsi[3] + 4, ypointsi[3] - 5);
	}

	/**
	 * Replaces the default context path by one based on the id and starts the
	 * server if auto start is enabled.
	 * 
	 */
	@Override
	public void onEnterRuntimeMode() {
		super.onEnterRuntimeMode();
		// Only the untouched default path is replaced; for example, id "rest1" gives "/rest1".
		// onAttributesChanged is called after the change.
		if (contextPath.equals(defaultContextPath)) {
			contextPath = "/" + getId();
			this.onAttributesChanged();
		}
		if (autoStart) {
			startSpringRestServer();
		} else {
			setConnectionState(connectionState.INIT);
		}
	}

	/**
	 * Stops the server.
	 * 
	 */
	@Override
	public void onExitRuntimeMode() {
		super.onExitRuntimeMode();
		this.stopSpringRestServer();
		setConnectionState(connectionState.DEFAULT);
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new RestServerEntityRuntimeDialog(parent);
	}

	/**
	 * Start Spring Boot RestServer
	 * 
	 */
	public void startSpringRestServer() {
		// Any earlier daemon is stopped first, so repeated starts do not leave an older Spring app
		// running. Port and context path are read at this point, so edits to them take effect on
		// the next start.
		if (antSpringBootDaemon != null)
			antSpringBootDaemon.stopDaemon();
		antSpringBootDaemon = new SpringDaemon();
		AntSimSpringApp antSimSpringApp = new AntSimSpringApp();
		antSimSpringApp.configure(portNumber, contextPath, this);
		antSpringBootDaemon.configure(antSimSpringApp, this);
		super.executeThread(antSpringBootDaemon);
		// The state is set as soon as the daemon is handed to a thread, before Spring has come up.
		setConnectionState(connectionState.STARTREST);
	}

	/**
	 * Stop Spring Boot
	 * 
	 */
	public void stopSpringRestServer() {
		// STOPREST draws the error color until a new start runs or onExitRuntimeMode resets the
		// state to DEFAULT.
		setConnectionState(connectionState.STOPREST);
		if (antSpringBootDaemon != null)
			antSpringBootDaemon.stopDaemon();
	}

	@Override
	public Color getBackgroundColor() {
		switch (this.getConnectionState()) {
		case STARTREST: 
			return core.entityOccupiedColor2;
		case STOPREST:
			return core.entityErrorColor;
		case INIT:
			return core.entityOccupiedColor1;
		case DEFAULT:
			return super.getBackgroundColor();
		default:
			return super.getBackgroundColor();
		}
	}

	/**
	 * Get the current connection state
	 * 
	 * @return connectionState
	 */
	public connectionState getConnectionState() {
		return isConnected;
	}

	/**
	 * Set the current connection state
	 * 
	 * @param isConnected the new connection state
	 */
	public void setConnectionState(connectionState isConnected) {
		this.isConnected = isConnected;
	}

	public String getContextPathPoint() {
		return contextPath;
	}

	public void setConextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

}
