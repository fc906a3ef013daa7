/*
 * Maps conveyor type codes to Sdxp entity classes through an ordered table of code and class
 * pairs. The table sits in its own lazily created singleton, separate from the non-Sdxp converter,
 * so the two share no state. The constructor fills the rows. getIFSOCConveyorType and
 * getAntSimConveyorClass scan them from the top, stop at the first hit, and default to "RC" and
 * SdxpPalletConveyor. getAntSimConveyorInstance resolves a class for a code, constructs it
 * reflectively and returns it typed as SdxpPalletConveyor.
 */
package com.dalmelix.simulation.importer.crosstalk;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletConverter;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletLift;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletShuttle;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletStacker;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletTurntable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility to convert between an IFSOC entity type and an AntSim entity class representation.
 */
public class AntSimTypeConversionUtilSdxp {

	private static final Logger logger = LoggerFactory.getLogger(AntSimTypeConversionUtilSdxp.class);
	
	/**
	 * These are the fallback values; "RC" is also the first table row, so the default code and the
	 * default class map onto each other.
	 */
	public static final String DEFAULT_IFSOC_CONVEYOR_TYPE = "RC";
	public static final Class<SdxpPalletConveyor> DEFAULT_ANTSIM_CONVEYOR_CLASS = SdxpPalletConveyor.class;

	/**
	 * Rows are laid out as {code, class}, and the String and Class casts in both lookups depend on
	 * that order.
	 */
	protected static final int IDX_IFSOC_CONVEYOR_TYPE = 0;
	protected static final int IDX_ANTSIM_CONVEYOR_CLASS = 1;

	/**
	 * The position of a row decides reverse lookup: when several codes name one class, only the
	 * earliest code is ever returned for it.
	 */
	protected List<Object[]> conversionList;
	/**
	 * Set on the first getInstance call and kept for the life of the class. The protected
	 * constructor still allows subclasses or same-package code to create extra instances with
	 * independent lists.
	 */
	protected static AntSimTypeConversionUtilSdxp conversionUtility = null;
	
	protected AntSimTypeConversionUtilSdxp() {
		conversionList = new ArrayList<Object[]>();
		
		// This is the first SdxpPalletConveyor row, so getIFSOCConveyorType returns "RC" for
		// every SdxpPalletConveyor. getAntSimConveyorClass resolves "PTR" through the
		// SdxpPalletLift rows below.
		conversionList.add(new Object[] {"RC", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"RCFG", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"ACRB", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"RC", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"RCG", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"CC", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"CCT", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"CCF", SdxpPalletConveyor.class});
		
		// An SdxpPalletConverter maps back to "LCC", the first converter code, regardless of which
		// of these eight codes created it.
		conversionList.add(new Object[] {"LCC", SdxpPalletConverter.class});
		conversionList.add(new Object[] {"LRC", SdxpPalletConverter.class});
		conversionList.add(new Object[] {"LCCC", SdxpPalletConverter.class});
		conversionList.add(new Object[] {"LRCC", SdxpPalletConverter.class});
		conversionList.add(new Object[] {"LRCT", SdxpPalletConverter.class});
		conversionList.add(new Object[] {"ELS", SdxpPalletConverter.class});
		conversionList.add(new Object[] {"TSC", SdxpPalletConverter.class});
		conversionList.add(new Object[] {"TSR", SdxpPalletConverter.class});

		// Every SdxpPalletTurntable maps back to "TCC", because that row comes first for the
		// class.
		conversionList.add(new Object[] {"TCC", SdxpPalletTurntable.class});
		conversionList.add(new Object[] {"TRC", SdxpPalletTurntable.class});
		conversionList.add(new Object[] {"TLS", SdxpPalletTurntable.class});

		// These codes create an SdxpPalletConveyor, which maps back to "RC", so "STC" and "STR"
		// are not recovered on the reverse lookup.
		conversionList.add(new Object[] {"STC", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"STR", SdxpPalletConveyor.class});
		
		// An SdxpPalletShuttle maps back to "CCC", the earliest shuttle row.
		conversionList.add(new Object[] {"CCC", SdxpPalletShuttle.class});
		conversionList.add(new Object[] {"CRC", SdxpPalletShuttle.class});
		conversionList.add(new Object[] {"CTF", SdxpPalletShuttle.class});
		conversionList.add(new Object[] {"DSC", SdxpPalletShuttle.class});
		conversionList.add(new Object[] {"VWP", SdxpPalletShuttle.class});
		
		conversionList.add(new Object[] {"BCC", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"BRC", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"CLC", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"CLR", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"CLCC", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"CLRC", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"TSLC", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"TSLR", SdxpPalletConveyor.class});
		
		// An SdxpPalletLift maps back to "PTC", the first of these lift rows.
		conversionList.add(new Object[] {"PTC", SdxpPalletLift.class}); // Lift (elevator)
		conversionList.add(new Object[] {"PTR", SdxpPalletLift.class}); // Lift (elevator)
		conversionList.add(new Object[] {"PCC", SdxpPalletLift.class}); // Lift (elevator)
		conversionList.add(new Object[] {"PRC", SdxpPalletLift.class}); // Lift (elevator)
		conversionList.add(new Object[] {"PTR", SdxpPalletLift.class}); // Lift (elevator)
		conversionList.add(new Object[] {"SCC", SdxpPalletLift.class}); // Lift (elevator)
		conversionList.add(new Object[] {"SL", SdxpPalletLift.class}); // Lift (elevator)
		conversionList.add(new Object[] {"SLR", SdxpPalletLift.class}); // Lift (elevator)
		conversionList.add(new Object[] {"SLRC", SdxpPalletLift.class}); // Lift (elevator)
		conversionList.add(new Object[] {"SLRT", SdxpPalletLift.class}); // Lift (elevator)
		
		// Both stacker codes resolve to SdxpPalletStacker, which maps back to "PS".
		conversionList.add(new Object[] {"PS", SdxpPalletStacker.class});
		conversionList.add(new Object[] {"PSF", SdxpPalletStacker.class});

		// This last block all resolves to SdxpPalletConveyor, the same class the default returns,
		// so these codes and any unlisted code produce the same entity type.
		conversionList.add(new Object[] {"PER", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"GRA", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"TF", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"SP0", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"SPC", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"SPR", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"PCS", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"BC", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"LRB", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"TS", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"TL", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"CBC", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"STA", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"PSH", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"HU", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"LSD", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"CW", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"LCW", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"LSLC", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"LSL", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"PBC", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"GPBC", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"LPBC", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"TPBC", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"CPBC", SdxpPalletConveyor.class});
		conversionList.add(new Object[] {"SPBC", SdxpPalletConveyor.class});
		
	}

	/**
	 * The table is constructed only on the first call; afterwards the same instance and list are
	 * returned.
	 */
	public static AntSimTypeConversionUtilSdxp getInstance() {
		if (conversionUtility == null) {
			conversionUtility = new AntSimTypeConversionUtilSdxp();
		}
		return conversionUtility;
	}
	
	@SuppressWarnings("unchecked")
	public String getIFSOCConveyorType(Entity antSimConveyor) {
		// The comparison uses the exact runtime class with no inheritance check. A subclass of
		// SdxpPalletLift therefore finds no row and receives the default "RC". Passing null throws
		// NullPointerException on getClass.
		Class<? extends Entity> conveyorClass = antSimConveyor.getClass();
		for (Object[] conversion : conversionList) {
			if (conversion[IDX_ANTSIM_CONVEYOR_CLASS].equals(conveyorClass)) {
				logger.debug("Returning [{}] for class [{}].", conversion[IDX_IFSOC_CONVEYOR_TYPE], conveyorClass);
				return (String) conversion[IDX_IFSOC_CONVEYOR_TYPE];
			}
		}
		logger.info("Unable to determine appropriate IFSOC conveyor type for [{}].  Returning default [{}].", antSimConveyor, DEFAULT_IFSOC_CONVEYOR_TYPE);
		return DEFAULT_IFSOC_CONVEYOR_TYPE;
	}
	
	@SuppressWarnings("unchecked")
	public Class<? extends Entity> getAntSimConveyorClass(String ifsocConveyorType) {
		for (Object[] conversion : conversionList) {
			// The code must equal a stored code exactly, including case, so "pts" or "PTC "
			// misses. A null code never matches, since each stored code's equals(null) is false. A
			// miss returns SdxpPalletConveyor.
			if (conversion[IDX_IFSOC_CONVEYOR_TYPE].equals(ifsocConveyorType)) {
				logger.debug("Returning [{}] for type [{}].", conversion[IDX_ANTSIM_CONVEYOR_CLASS], ifsocConveyorType);
				return (Class<? extends Entity>) conversion[IDX_ANTSIM_CONVEYOR_CLASS];
			}
		}
		logger.info("Unable to determine appropriate AntSim conveyor class for [{}].  Returning default [PalletConveyor.class].", ifsocConveyorType);
		return DEFAULT_ANTSIM_CONVEYOR_CLASS;
	}
	
	public SdxpPalletConveyor getAntSimConveyorInstance(String ifsocConveyorType) {
		try {
			Class<? extends Entity> antSimConveyorClass = getAntSimConveyorClass(ifsocConveyorType);
			// The constructed object is cast to SdxpPalletConveyor. If it is not one, the
			// ClassCastException is an Exception and is wrapped like any reflective failure, such
			// as a missing or inaccessible no-argument constructor. The wrapping RuntimeException
			// keeps only the cause's message.
			return (SdxpPalletConveyor) antSimConveyorClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Unable to instanciate designated class for [" + ifsocConveyorType + "]. " + e.getLocalizedMessage());
		} 
	}
	
}
