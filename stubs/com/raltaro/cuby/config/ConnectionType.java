// Stand-in for the outside library com.raltaro.cuby (not served by any registry): kind of a conveyor connection of the server.
package com.raltaro.cuby.config;

public enum ConnectionType {
	TT_13, TT_3_X
}
