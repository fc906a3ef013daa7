// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the connections of the server.
package com.raltaro.cuby.config;

import java.util.ArrayList;
import java.util.List;

public class ConnectionsContainer {
	private List<Connection> connection;

	public List<Connection> getConnection() {
		if (connection == null) {
			connection = new ArrayList<>();
		}
		return connection;
	}
}
