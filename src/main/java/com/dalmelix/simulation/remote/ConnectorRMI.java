/*
 * Entity that exports a remote control object over Java RMI while the model runs: entering runtime
 * mode calls connect, and leaving it calls disconnect. connect builds an anonymous
 * SimulationRemote backed by core, exports it, creates a registry on the configured port and binds
 * the stub there under the configured name. The message and trigger calls only look up the target
 * entity on the RMI thread and queue the real work as external events for the simulation.
 */
package com.dalmelix.simulation.remote;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.StringProperty;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Connector that exports the running model over Java RMI: while in runtime mode a registry on the
 * given port holds a {@link SimulationRemote} under the given name. Remote calls are handed to the
 * simulation thread as external events.
 */
public class ConnectorRMI extends Entity {

	private static final long serialVersionUID = 1L;

	/** The remote view of the running simulation. */
	public interface SimulationRemote extends Remote {
		long now() throws RemoteException;

		List<String> getEntityIds() throws RemoteException;

		/** delivers the message to the entity's onMessage, sent by this connector */
		boolean sendMessage(String receiverId, String message) throws RemoteException;

		/** triggers the entity */
		boolean trigger(String entityId) throws RemoteException;
	}

	/**
	 * Defaults to Registry.REGISTRY_PORT, the standard registry port.
	 */
	@IntegerProperty(category = "RMI", min = 1, max = 65535, tooltip = "port of the RMI registry created in runtime mode")
	protected int port = Registry.REGISTRY_PORT;

	@StringProperty(category = "RMI", allowEmpty = false, tooltip = "name the simulation is bound to in the registry")
	protected String name = "simulation";

	/**
	 * Both references exist only between connect and disconnect and are rebuilt each time runtime
	 * mode starts.
	 */
	protected transient Registry registry;
	protected transient SimulationRemote remote;

	public ConnectorRMI() {
		sizex = 1.0;
		sizey = 1.0;
		sizez = 1.0;
	}

	@Override
	public String getCategory() {
		return "Connector";
	}

	@Override
	public void onEnterRuntimeMode() {
		super.onEnterRuntimeMode();
		connect();
	}

	@Override
	public void onExitRuntimeMode() {
		super.onExitRuntimeMode();
		disconnect();
	}

	public void connect() {
		try {
			remote = new SimulationRemote() {
				@Override
				public long now() {
					return core.now();
				}

				@Override
				public List<String> getEntityIds() {
					// The entity list is read under the core mutex because RMI calls arrive on
					// threads other than the simulation's.
					synchronized (core.getMutex()) {
						return core.getEntities().stream().map(Entity::getId).collect(Collectors.toList());
					}
				}

				@Override
				public boolean sendMessage(String receiverId, String message) {
					// The lookup runs on the RMI thread; false means the id was unknown, and true
					// only means the call was queued, not that it has run.
					Entity receiver = core.getEntityById(receiverId);
					if (receiver == null)
						return false;
					core.addExternalEvent(() -> receiver.onMessage(ConnectorRMI.this, message));
					return true;
				}

				@Override
				public boolean trigger(String entityId) {
					Entity entity = core.getEntityById(entityId);
					if (entity == null)
						return false;
					core.addExternalEvent(() -> entity.onTrigger(ConnectorRMI.this));
					return true;
				}
			};
			// Port 0 lets RMI pick any free port for the remote object; only the registry uses the
			// configured port.
			Remote stub = UnicastRemoteObject.exportObject(remote, 0);
			// createRegistry fails if the port is already in use, for example by a second
			// connector on the same port, and the catch then undoes the export through disconnect.
			registry = LocateRegistry.createRegistry(port);
			// rebind replaces any existing binding under this name instead of failing.
			registry.rebind(name, stub);
			core.logInfo(this, "bound " + name + " to RMI registry on port " + port);
		} catch (Exception e) {
			core.logError(this, "unable to start RMI registry on port " + port + ": " + e, e);
			disconnect();
		}
	}

	/**
	 * Can run repeatedly or after a failed connect: null references are skipped,
	 * NoSuchObjectException is ignored, and both fields are cleared in every case.
	 */
	public void disconnect() {
		try {
			if (remote != null)
				UnicastRemoteObject.unexportObject(remote, true);
			if (registry != null)
				UnicastRemoteObject.unexportObject(registry, true);
		} catch (NoSuchObjectException e) {
			// already gone
		}
		remote = null;
		registry = null;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
