// Stand-in for the outside library com.raltaro.hive.myra (not served by any registry): the fleet-controller
// link of MotumAGV, only the members it calls. JSON telegrams, one per line, over a MINA TCP client.
package com.raltaro.hive.myra;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The fields every telegram has, and its JSON form. */
public abstract class MyraTelegram {
	private static final ObjectMapper MAPPER = new ObjectMapper()
		.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private int tsn;
	private int agvId;
	private int orderId;
	private List<MyraSingleCommand> internalCommands = new ArrayList<>();
	private List<MyraSingleCommand> externalCommands = new ArrayList<>();

	public static MyraTelegram fromJson(String json, Class<? extends MyraTelegram> type) throws IOException {
		return MAPPER.readValue(json, type);
	}

	public static String toJson(MyraTelegram telegram) throws IOException {
		return MAPPER.writeValueAsString(telegram);
	}

	public int getTsn() {
		return tsn;
	}

	public void setTsn(int tsn) {
		this.tsn = tsn;
	}

	public int getAgvId() {
		return agvId;
	}

	public void setAgvId(int agvId) {
		this.agvId = agvId;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public Collection<MyraSingleCommand> getInternalCommands() {
		return internalCommands;
	}

	public void setInternalCommands(List<MyraSingleCommand> internalCommands) {
		this.internalCommands = internalCommands;
	}

	public Collection<MyraSingleCommand> getExternalCommands() {
		return externalCommands;
	}

	public void setExternalCommands(List<MyraSingleCommand> externalCommands) {
		this.externalCommands = externalCommands;
	}

	public void addInternalCommand(MyraSingleCommand command) {
		internalCommands.add(command);
	}

	public void addExternalCommand(MyraSingleCommand command) {
		externalCommands.add(command);
	}

	@Override
	public String toString() {
		try {
			return toJson(this);
		} catch (IOException e) {
			return getClass().getSimpleName() + " tsn=" + tsn;
		}
	}
}
