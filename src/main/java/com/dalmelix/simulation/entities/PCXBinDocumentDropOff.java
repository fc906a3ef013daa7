package com.dalmelix.simulation.entities;

/**
 * Deprecated: Use {@link PCXBinDocumentDrop} instead!
 */
@Deprecated
public class PCXBinDocumentDropOff extends PCXBinDocumentDrop {
	/**
	 * Adds no behaviour to PCXBinDocumentDrop; only the type name differs.
	 */
	private static final long serialVersionUID = 1L;

}
