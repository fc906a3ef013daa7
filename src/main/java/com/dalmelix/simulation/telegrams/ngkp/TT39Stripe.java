package com.dalmelix.simulation.telegrams.ngkp;

/**
 * One stripe of a TT39 (bin conveyor parameters and status). It has the layout of a
 * {@link TT13Stripe}; parameter reads and writes use its contour limits (minimum/maximum length,
 * width, height, weight), status replies its barcode and acknowledge extensions.
 */
public class TT39Stripe extends TT13Stripe {

	private static final long serialVersionUID = 1L;

}
