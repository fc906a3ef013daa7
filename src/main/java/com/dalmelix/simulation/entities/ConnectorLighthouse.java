/*
 * Runs an embedded gRPC simulation server during runtime mode and forwards values written by other
 * entities into that server's node storage. On each reset, loadDataMapping parses a JSON mapping
 * file into nameToMappings (node name, then mapping key, then Mapping) and empties the write pool.
 * write and writeMapping only queue MappingValue entries. flush, called on every notification
 * after onStarted registers the entity, drains the queue into the service's storage. connect must
 * run before a flush, since flush uses simService. onExitRuntimeMode and onDispose shut the server
 * down. Validation reports a bad mapping path and any other connector of this class.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.raltaro.lh.grpc.protocol.protobuf.ComplexValue;
import com.raltaro.lh.grpc.protocol.protobuf.GrpcDataMapping;
import com.raltaro.lh.protocol.grpc.interfaces.StorageInterface;
import com.raltaro.lh.simulation.server.SimSourceServiceImpl;
import com.raltaro.lh.simulation.server.storage.NodeStorage;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import io.grpc.Server;
import io.grpc.ServerBuilder;

import java.awt.Color;
import java.awt.Graphics;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ConnectorLighthouse extends Entity {

	private static final long serialVersionUID = 1L;


    /**
     * Port of the gRPC server, 25001 by default and at least 0 in the editor. Being an Integer, it
     * can be null, in which case connect logs an error instead of starting a server.
     */
    @AntSimSocConfig
    @IntegerProperty(category = "Lighthouse", min=0)
    @JsonProperty(defaultValue = "25001")
    @PropertyTooltip("port number for the Lighthouse Simulation Server (grpc)")
    protected Integer serverPort=25001;
    
    /**
     * No default. While the path is null, checkMappingPath reports it and loadDataMapping fails
     * and logs.
     */
    @StringProperty(category = "Lighthouse", tooltip="Full Path to a data-mappings.json File. Normally found in [lighthouse-runtime]\\project\\scada\\data-mappings.json")
    protected String mappingPath;

    
    /**
     * Transient server and service handles, set by connect. flush reads simService to reach node
     * storage.
     */
    protected transient Server grpcServer;

    protected transient SimSourceServiceImpl simService;

    /**
     * Starts as an immutable empty map, so lookups before the first load return nothing instead of
     * failing. loadDataMapping replaces it with a new map.
     */
    protected transient  Map<String, Map<String, Mapping>> nameToMappings = Collections.emptyMap(); 

    /**
     * A thread-safe queue, so writers may add entries while flush polls. onReset replaces it,
     * dropping any entries still pending.
     */
    protected transient Queue<MappingValue> pool = new LinkedBlockingQueue<>();

	/**
	 * Helper Bean
	 */
	public static class Mapping		
	{
		/**
		 * Pairs a built gRPC data mapping with the connection id taken from the mapping file.
		 */
		public GrpcDataMapping grpcMapping;
		public String connectionId;

		public Mapping() {}

		public Mapping(String connectionId, GrpcDataMapping grpcMapping) {
			this.connectionId = connectionId;
			this.grpcMapping = grpcMapping;
		}
		
		/**
		 * @return true if not initialized grpcMapping is null
		 */
		public boolean isEmpty()
		{
			return grpcMapping == null;
		}
	}
	
	public static class MappingValue
	{
		Mapping mapping;
		Object value;
		
		public MappingValue (Mapping mapping, Object value) {
			super();
			this.mapping = mapping;
			this.value = value;
		}
		
		static MappingValue of(Mapping mapping, Object value)
		{
			return new MappingValue(mapping, value);
		}
		
		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			// Prints, for example, "c[plant.conn1] k[speed] r[addr]". flush uses it in its failure
			// log.
			return "c[" + mapping.connectionId + "] k[" + mapping.grpcMapping.getKey() + "] r[" + mapping.grpcMapping.getRemoteAddress() + "]";
		}
	}
		
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("serverPort", serverPort, "Lighthouse");
		setStringProperty("mappingPath", mappingPath, false, "Lighthouse");
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		serverPort = getIntegerProperty("serverPort");
		mappingPath = getStringProperty("mappingPath");
	}

	/**
	 * @see com.dalmelix.simulation.core.Entity#getCategory()
	 */
	@Override
	public String getCategory() {
		return "Connector";
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#onLoad()
	 */
	@Override 
	public void onLoad() {
		super.onLoad();
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#onEnterRuntimeMode()
	 */
	@Override
	public void onEnterRuntimeMode() {
		super.onEnterRuntimeMode();
		connect();
	}

	/**
	 * starts a new grpc simulation server on serverPort
	 */
	protected void connect() {
		// Each call builds a new service and server. flush then uses the most recent simService.
		if (this.serverPort != null) {
			simService = new SimSourceServiceImpl();
			grpcServer = ServerBuilder.forPort(serverPort).addService(simService).build();
			try {
				// start can throw IOException, for example when the port is already in use. The
				// error is logged, and grpcServer stays assigned but not started.
				grpcServer.start();
				core.logInfo(this, "Startet lighthouse simulation server " + id + " on port " + serverPort);
			} catch (IOException e) {
				core.logError(this, "lighthouse server ioException", e);
			}
		} else {
			core.logError(this, "no lighthouse server port");
		}
	}
	
	
	/**
	 * shuts the grpc server down immediately
	 */
	protected void disconnect() {
		if(grpcServer!=null) {
			// shutdownNow also cancels calls in progress. The reference is kept, so isConnected
			// then reports false through isShutdown.
			this.grpcServer.shutdownNow();
		}
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#onExitRuntimeMode()
	 */
	@Override
	public void onExitRuntimeMode() {
		super.onExitRuntimeMode();
		disconnect();
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#clone()
	 */
	@Override
	public Object clone() {
		try {
			return (ConnectorLighthouse) super.clone();
		}
		catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}	
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#onDispose()
	 */
	@Override
	public void onDispose() {
		super.onDispose();
		disconnect();
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#onReset()
	 */
	@Override
	public void onReset() {
		super.onReset();
		// The mapping file is re-read on every reset, so edits to it take effect. Replacing the
		// pool discards writes left over from the previous run.
		loadDataMapping();
		pool = new LinkedBlockingQueue<>();
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#onStarted()
	 */
	@Override
	public void onStarted() {
		super.onStarted();
		// Registering as a notifier is what makes onNotify, and so flush, run during the
		// simulation.
		core.addNotifier(this);
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#onNotify()
	 */ 
	@Override 
	public void onNotify() {
		super.onNotify();
		flush();
	}
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#onDraw(java.awt.Graphics, com.dalmelix.simulation.editor.Viewport)
	 */
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		// getViewportPolygon refills xpointsi and ypointsi on each draw. This matters because the
		// lines below shift them in place.
		getViewportPolygon(viewport, xpointsi, ypointsi);

		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
			
		// Insets the four corners by 2 pixels (top-left, top-right, bottom-right, bottom-left) to
		// draw an inner border. The label is anchored at the inset bottom-left corner.
		xpointsi[0] += 2; xpointsi[1] -= 2; xpointsi[2] -= 2; xpointsi[3] += 2;
		ypointsi[0] += 2; ypointsi[1] += 2; ypointsi[2] -= 2; ypointsi[3] -= 2;	
		g.drawPolygon(xpointsi, ypointsi, 4);
		
		if (viewport.showDetails(core))
			g.drawString("Lighthouse", xpointsi[3] + 4, ypointsi[3] - 5);
	}
	
	
	
	/**
	 * @see com.dalmelix.simulation.core.Entity#onValidate(java.util.List)
	 */
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		String errorMsg;
		// A missing or non-existent mapping path gives one MEDIUM message. Each other connector of
		// this class adds one HIGH message, so with three connectors each one reports two.
		if ((errorMsg = checkMappingPath()) != null)
			results.add(new ValidationMessage(this, "Lighthouse", errorMsg,
					ValidationMessage.Severity.MEDIUM));
		for (Entity entity : core.getEntities()) {
			if (entity != this && entity instanceof ConnectorLighthouse)
				results.add(new ValidationMessage(this, "Connector",
					"more than one Lighthouse connector found", ValidationMessage.Severity.HIGH));
		}
	}

	/**
	 * @return not null error message if mapping path is not valid
	 */
	protected String checkMappingPath() {
		if (mappingPath == null)
			return "No Mapping Path defined!";
		// A relative path is resolved against the working directory, which the absolute path in
		// the message shows.
		File f = new File(mappingPath);
		if (f.exists())
			return null;
		else
			return "Mapping Path does not exist: " + f.getAbsolutePath();
	}
	
	/**
	 * flush all write actions stored in pool
	 */
	protected synchronized void flush() {
		// Being synchronized, concurrent flush calls run one after another rather than
		// interleaving their writes.
		if (pool.isEmpty()) {
			return;
		}
		MappingValue poolEntry;
		// Polling until null also writes entries that arrive while the loop is running.
		while ((poolEntry = pool.poll()) != null) {
			Mapping mapping = poolEntry.mapping;
			Object value = poolEntry.value;
			try {
				// Entries with an empty mapping or a null value have already been removed from the
				// queue and are dropped without a log.
				if (!mapping.isEmpty() && value != null) {
					// The storage node is found by connection id and mapping. The Java value is
					// converted to a ComplexValue using that node's type definition for the
					// mapping, then written.
					NodeStorage nodeStorage = simService.getStorage().getNodeStorage(mapping.connectionId, mapping.grpcMapping);
					StorageInterface si = nodeStorage.getStorageInterface();
					ComplexValue cValue = si.fromJavaObject(si.getTypeDefinition(mapping.grpcMapping), value);
					core.logDebug(this, "lighthouse write n[" + mapping.connectionId + "] m[" + mapping.grpcMapping.getKey() + "] r[" + mapping.grpcMapping.getRemoteAddress() + "] v[" + value + "] t[" + value.getClass().getSimpleName() +"]");
					nodeStorage.write(mapping.grpcMapping, cValue);
				}
			} catch (Throwable t) {
				core.logError(this, "lighthouse write failed. " + poolEntry + " v[" + value + "]", t);
			}
		}
	}

	
	public boolean isConnected()
	{
		// True only after the server has been built and while it is neither shut down nor
		// terminated.
		return grpcServer != null && !grpcServer.isShutdown() && !grpcServer.isTerminated();
	}
	

	/**
	 * @see com.dalmelix.simulation.core.Entity#getBackgroundColor()
	 */
	@Override
	public Color getBackgroundColor() {
		if(isConnected())
			return core.entityOccupiedColor2;
		return super.getBackgroundColor();
	}

	/**
	 * @see com.dalmelix.simulation.core.Entity#getToolTip()
	 */
	@Override
	public String getToolTip() {
		return super.getToolTip() + "<br>connected=" + isConnected();
	}
	
	/**
	 * loads data mappings from mappingPath
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void loadDataMapping() {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			File file = new File(mappingPath);
			// The JSON is expected to map each node id to mapping keys, and each key to an object
			// of properties such as "connection" and "remoteAddress". It is read as raw maps, so
			// values may not be strings, hence String.valueOf below.
			Map<String, Map<String, Map<String,String>>> readMappings = objectMapper.readValue(file,Map.class);
			// The new map is assigned before entries are added, so a failure partway through
			// leaves the entries parsed so far.
			this.nameToMappings = new HashMap<>();
			readMappings.keySet().forEach(nodeId -> 
			readMappings.get(nodeId).keySet().forEach(mapKey -> {
				Map<String,String> subMappings =  readMappings.get(nodeId).get(mapKey);
				String connection = subMappings.get("connection");
				String connectionId = nodeId;
				// The node name is the part after the last dot, so "plant.conn1.Pump1" gives
				// "Pump1". An id with no dot is used whole, since lastIndexOf returns -1.
				String nodeName = nodeId.substring(nodeId.lastIndexOf(".") + 1);
				int cutIdx;
				// The connection id is the node id up to and including the first occurrence of the
				// "connection" value. For "plant.conn1.Pump1" with connection "conn1": 6 + 5 gives
				// "plant.conn1". Otherwise the whole node id is used.
				if(connection != null && (cutIdx = nodeId.indexOf(connection)) > -1)
				{
					connectionId =nodeId.substring(0, cutIdx + connection.length());
				}
				final String remote_adr = subMappings.get("remoteAddress");
				GrpcDataMapping.Builder builder = GrpcDataMapping.newBuilder().setKey(mapKey).setRemoteAddress(remote_adr);	
				// Every property, including connection and remoteAddress, is copied as a string
				// into the mapping's properties.
				subMappings.forEach((k,v) -> builder.putProperties(k, String.valueOf(v)));
				// Node ids sharing the same last segment land in one inner map, where a repeated
				// mapping key replaces the earlier Mapping.
				Mapping mp = new Mapping(connectionId, builder.build());
				// store by node name, then by mapping key
				nameToMappings.computeIfAbsent(nodeName, k -> new HashMap<>()).put(mapKey, mp);
 				core.logDebug(this,"created mapping for n[" + nodeName + "] k[" + mapKey + "] ra[" + remote_adr + "]");
			})
			);
		} catch (Exception ex) {
			core.logError(this, "loadDataMapping failed", ex);
		}
	}
	
	public void write(String nodeName, String mappingKey, Object value)
	{
		// An unknown node name yields an empty map, so get returns null and a warning is logged
		// instead of an exception.
		Mapping mapping = findMappingsByName(nodeName).get(mappingKey);
		if(mapping != null) {
			writeMapping(mapping, value);
		} else {
			core.logWarn(this, "lighthouse write failed. No mapping for n[" + nodeName + "] k[" + mappingKey + "]");
		}
	}
	
	/**
	 * adds Mapping to pool. pool will be flushed on next notification.
	 * @param mapping
	 * @param value
	 */
	public void writeMapping(Mapping mapping, Object value)
	{
		if(mapping != null) {
			// A null mapping is ignored here. A null value is queued but skipped by flush.
			pool.add(MappingValue.of(mapping, value));
		}
	}

	/**
	 * @param nodeName
	 * @return true if some mappings exists for this nodeName
	 */
	public boolean hasMappings(String nodeName)
	{
		return nameToMappings.containsKey(nodeName);
	}
	
	/**
	 * @param nodeName
	 * @return empty map if no mapping was found
	 */
	protected Map<String, Mapping> findMappingsByName(String nodeName)
	{
		return nameToMappings.getOrDefault(nodeName, Collections.emptyMap());
	}
	
	/**
	 * @param filter
	 * @return all node names with mappings accepted by the filter
	 */
	public Set<String> filterMappings( Predicate<? super String> filter)
	{	
		// Returns a new set of node names, for example those passing s -> s.startsWith("P").
		return  nameToMappings.keySet().stream().filter(filter).collect(Collectors.toSet());
	}
}
