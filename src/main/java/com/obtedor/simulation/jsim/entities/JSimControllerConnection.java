/*
 * A serializable pair of a system id and a disabled flag; getFieldNames names its two fields in
 * declaration order.
 */
package com.obtedor.simulation.jsim.entities;

import java.io.Serializable;

public class JSimControllerConnection implements Serializable
{
	private static final long serialVersionUID	= 1L;

	private int systemid;
	private boolean disabled;

	public JSimControllerConnection()
	{
		systemid = 0;
		disabled = false;
	}

	public JSimControllerConnection(int system, boolean dis)
	{
		systemid = system;
		disabled = dis;
	}

	/**
	 * Returns the private field names, not the accessor names getSystem and getDisabled, so
	 * renaming a field means updating this array too.
	 */
	public static String[] getFieldNames() {
		return new String[] {"systemid", "disabled" };
	}

	public int getSystem() {
		return systemid;
	}

	public void setSystem(int sys) {
		systemid = sys;
	}

	public boolean getDisabled()
	{
		return disabled;
	}

	public void setDisabled(boolean dis)
	{
		disabled = dis;
	}

}
