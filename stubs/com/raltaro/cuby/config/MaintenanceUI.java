// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the maintenance UI of the server.
package com.raltaro.cuby.config;

import java.util.ArrayList;
import java.util.List;

public class MaintenanceUI {
	private boolean enabled;
	private int port;
	private Users users;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public Users getUsers() {
		return users;
	}

	public void setUsers(Users users) {
		this.users = users;
	}

	public static class Users {
		private List<UserContainer> user;

		public List<UserContainer> getUser() {
			if (user == null) {
				user = new ArrayList<>();
			}
			return user;
		}
	}
}
