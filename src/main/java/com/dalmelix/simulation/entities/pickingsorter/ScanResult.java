package com.dalmelix.simulation.entities.pickingsorter;

/**
 * NONE means no outcome at all, which differs from NOREAD.
 */
enum ScanResult {
	NONE, /* No result */
	NOREAD, /* No valid bar code */
	READ /* Valid bar code */

}
