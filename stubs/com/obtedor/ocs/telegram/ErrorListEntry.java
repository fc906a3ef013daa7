// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): one entry of the Aj error list.
package com.obtedor.ocs.telegram;

import java.io.Serializable;

public class ErrorListEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	private int rceNumber, unitNumber, errorNumber, plsUnitNumber;
	private short errorInfo;

	public ErrorListEntry(int rceNumber, int unitNumber, int errorNumber, short errorInfo, int plsUnitNumber) {
		this.rceNumber = rceNumber;
		this.unitNumber = unitNumber;
		this.errorNumber = errorNumber;
		this.errorInfo = errorInfo;
		this.plsUnitNumber = plsUnitNumber;
	}

	ErrorListEntry() {
	}

	public int getRceNumber() {
		return rceNumber;
	}

	public int getUnitNumber() {
		return unitNumber;
	}

	public int getErrorNumber() {
		return errorNumber;
	}

	public short getErrorInfo() {
		return errorInfo;
	}

	public int getPlsUnitNumber() {
		return plsUnitNumber;
	}

	void fields(RceCodec.Fields f) {
		rceNumber = f.u16("rceNumber", rceNumber);
		unitNumber = f.u16("unitNumber", unitNumber);
		errorNumber = f.i32("errorNumber", errorNumber);
		errorInfo = f.i16("errorInfo", errorInfo);
		plsUnitNumber = f.i32("plsUnitNumber", plsUnitNumber);
	}
}
