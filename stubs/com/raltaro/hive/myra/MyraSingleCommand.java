// Stand-in for the outside library com.raltaro.hive.myra (not served by any registry): the fleet-controller
// link of MotumAGV, only the members it calls. JSON telegrams, one per line, over a MINA TCP client.
package com.raltaro.hive.myra;

/** One command of a telegram: its type (move, pick, drop, charge) and where (a segment or location). */
public class MyraSingleCommand {
	private String type;
	private String at;

	public MyraSingleCommand() {
	}

	public MyraSingleCommand(String type, String at) {
		this.type = type;
		this.at = at;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAt() {
		return at;
	}

	public void setAt(String at) {
		this.at = at;
	}

	public boolean isMove() {
		return "move".equalsIgnoreCase(type);
	}

	public boolean isPick() {
		return "pick".equalsIgnoreCase(type);
	}

	public boolean isDrop() {
		return "drop".equalsIgnoreCase(type);
	}

	public boolean isCharge() {
		return "charge".equalsIgnoreCase(type);
	}

	@Override
	public String toString() {
		return type + "@" + at;
	}
}
