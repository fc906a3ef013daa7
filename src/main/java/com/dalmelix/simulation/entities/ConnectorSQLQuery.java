/*
 * Pairs an SQL query string with the ISQLHandler to be told its result; ConnectorSQL queues these
 * objects, and its worker thread executes the query and addresses the resulting SQLExecutedEvent
 * to that handler.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

public class ConnectorSQLQuery implements Serializable {

	private static final long serialVersionUID = 1L;

	private ISQLHandler handler;
	
	private String query;
	
	public ConnectorSQLQuery() {
	}
	
	public ConnectorSQLQuery(String query, ISQLHandler handler) {
		this.query = query;
		this.handler = handler;
	}
	
	public ISQLHandler getHandler() {
		return handler;
	}

	public void setHandler(ISQLHandler handler) {
		this.handler = handler;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	public String toString() {
		return "ConnectorSQLQuery [handler=" + handler + ", query=" + query
				+ "]";
	}
	
}
