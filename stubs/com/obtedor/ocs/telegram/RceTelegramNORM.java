// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): the NORM
// telegram base, header addressing plus the message fields that RceCodec writes and reads.
package com.obtedor.ocs.telegram;

import java.io.Serializable;

public abstract class RceTelegramNORM implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Command or request sent by the host (OCS/MFS) to the RCE. */
	public static final char COMMAND = 'C';
	/** Event or info sent by the RCE to the host. */
	public static final char EVENT = 'E';

	private String code;
	private char kind;
	private int telDestination, sourceNode, sourceQueue, destinationNode, destinationQueue;
	private String connectionName;

	protected RceTelegramNORM(String code, char kind) {
		this.code = code;
		this.kind = kind;
	}

	/** Two-character message code, e.g. "C7" or "cW". */
	public String getCode() {
		return code;
	}

	public char getKind() {
		return kind;
	}

	public int getTelDestination() {
		return telDestination;
	}

	public void setTelDestination(int telDestination) {
		this.telDestination = telDestination;
	}

	public int getSourceNode() {
		return sourceNode;
	}

	public void setSourceNode(int sourceNode) {
		this.sourceNode = sourceNode;
	}

	public int getSourceQueue() {
		return sourceQueue;
	}

	public void setSourceQueue(int sourceQueue) {
		this.sourceQueue = sourceQueue;
	}

	public int getDestinationNode() {
		return destinationNode;
	}

	public void setDestinationNode(int destinationNode) {
		this.destinationNode = destinationNode;
	}

	public int getDestinationQueue() {
		return destinationQueue;
	}

	public void setDestinationQueue(int destinationQueue) {
		this.destinationQueue = destinationQueue;
	}

	/** Local name of the sending connection; not part of the wire layout. */
	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	/** Visits the message fields after the header, in wire order; subclasses append their own. */
	void fields(RceCodec.Fields f) {
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append(" [").append(code).append(kind)
				.append(" tel=").append(telDestination).append(" src=").append(sourceNode).append('/').append(sourceQueue)
				.append(" dst=").append(destinationNode).append('/').append(destinationQueue);
		fields(RceCodec.describer(sb));
		return sb.append(']').toString();
	}
}
