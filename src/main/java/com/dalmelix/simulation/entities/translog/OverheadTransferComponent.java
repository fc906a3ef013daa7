/*
 * Component type tag for a transfer; it only reports its TYPE.
 */
package com.dalmelix.simulation.entities.translog;

public class OverheadTransferComponent extends AbstractOverheadComponent {

	private static final long serialVersionUID = 1L;

	public static final String TYPE = "Transfer";

	@Override
	public String getType() {
		return TYPE;
	}
}
