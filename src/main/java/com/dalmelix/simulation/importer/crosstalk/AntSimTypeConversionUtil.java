/*
 * Keeps an ordered table of pairs that map short conveyor type codes to simulation entity classes.
 * The table is built once in the constructor and shared through a lazily created singleton.
 * Lookups in either direction scan the rows from the top and return the first match. They fall
 * back to "RC" or PalletConveyor when nothing matches. getAntSimConveyorInstance chains the
 * code-to-class lookup with reflective no-argument construction, so an unknown code yields a new
 * PalletConveyor.
 */
package com.dalmelix.simulation.importer.crosstalk;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.PalletConverter;
import com.dalmelix.simulation.entities.PalletConveyor;
import com.dalmelix.simulation.entities.PalletLift;
import com.dalmelix.simulation.entities.PalletShuttle;
import com.dalmelix.simulation.entities.PalletStacker;
import com.dalmelix.simulation.entities.PalletTurnTable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility to convert between an IFSOC entity type and an AntSim entity class representation.
 */
public class AntSimTypeConversionUtil {

	private static final Logger logger = LoggerFactory.getLogger(AntSimTypeConversionUtil.class);
	
	/**
	 * These are the fallbacks for the two lookups; the default code maps back to the default class
	 * through the first table row, so the two defaults agree.
	 */
	public static final String DEFAULT_IFSOC_CONVEYOR_TYPE = "RC";
	public static final Class<PalletConveyor> DEFAULT_ANTSIM_CONVEYOR_CLASS = PalletConveyor.class;

	/**
	 * Each row is {code, class}; both lookups and their casts rely on a String at index 0 and a
	 * Class at index 1.
	 */
	protected static final int IDX_IFSOC_CONVEYOR_TYPE = 0;
	protected static final int IDX_ANTSIM_CONVEYOR_CLASS = 1;

	/**
	 * Row order matters: many codes share a class, and the class-to-code lookup returns only the
	 * first code listed for that class.
	 */
	protected List<Object[]> conversionList;
	/**
	 * This is filled on the first getInstance call and reused afterwards. The protected
	 * constructor still lets subclasses or same-package code build separate instances, each with
	 * its own table.
	 */
	protected static AntSimTypeConversionUtil conversionUtility = null;
	
	protected AntSimTypeConversionUtil() {
		conversionList = new ArrayList<Object[]>();
		
		// This is the first PalletConveyor row, so getIFSOCConveyorType returns "RC" for every
		// PalletConveyor. getAntSimConveyorClass resolves "PTR" through the PalletLift rows below.
		conversionList.add(new Object[] {"RC", PalletConveyor.class});
		conversionList.add(new Object[] {"RCFG", PalletConveyor.class});
		conversionList.add(new Object[] {"ACRB", PalletConveyor.class});
		conversionList.add(new Object[] {"RC", PalletConveyor.class});
		conversionList.add(new Object[] {"RCG", PalletConveyor.class});
		conversionList.add(new Object[] {"CC", PalletConveyor.class});
		conversionList.add(new Object[] {"CCT", PalletConveyor.class});
		conversionList.add(new Object[] {"CCF", PalletConveyor.class});
		
		// A PalletConverter converts back to "LCC", the first code in this group, whichever of
		// these eight codes it was built from.
		conversionList.add(new Object[] {"LCC", PalletConverter.class});
		conversionList.add(new Object[] {"LRC", PalletConverter.class});
		conversionList.add(new Object[] {"LCCC", PalletConverter.class});
		conversionList.add(new Object[] {"LRCC", PalletConverter.class});
		conversionList.add(new Object[] {"LRCT", PalletConverter.class});
		conversionList.add(new Object[] {"ELS", PalletConverter.class});
		conversionList.add(new Object[] {"TSC", PalletConverter.class});
		conversionList.add(new Object[] {"TSR", PalletConverter.class});

		// Every PalletTurnTable converts back to "TCC", the first turntable row.
		conversionList.add(new Object[] {"TCC", PalletTurnTable.class});
		conversionList.add(new Object[] {"TRC", PalletTurnTable.class});
		conversionList.add(new Object[] {"TLS", PalletTurnTable.class});

		// These two codes build a PalletConveyor, so converting that entity back yields "RC", not
		// "STC" or "STR".
		conversionList.add(new Object[] {"STC", PalletConveyor.class});
		conversionList.add(new Object[] {"STR", PalletConveyor.class});
		
		// Every PalletShuttle converts back to "CCC", since it is listed first among the shuttle
		// rows.
		conversionList.add(new Object[] {"CCC", PalletShuttle.class});
		conversionList.add(new Object[] {"CRC", PalletShuttle.class});
		conversionList.add(new Object[] {"CTF", PalletShuttle.class});
		conversionList.add(new Object[] {"DSC", PalletShuttle.class});
		conversionList.add(new Object[] {"VWP", PalletShuttle.class});
		
		conversionList.add(new Object[] {"BCC", PalletConveyor.class});
		conversionList.add(new Object[] {"BRC", PalletConveyor.class});
		conversionList.add(new Object[] {"CLC", PalletConveyor.class});
		conversionList.add(new Object[] {"CLR", PalletConveyor.class});
		conversionList.add(new Object[] {"CLCC", PalletConveyor.class});
		conversionList.add(new Object[] {"CLRC", PalletConveyor.class});
		conversionList.add(new Object[] {"TSLC", PalletConveyor.class});
		conversionList.add(new Object[] {"TSLR", PalletConveyor.class});
		
		// Every PalletLift converts back to "PTC", the first lift row.
		conversionList.add(new Object[] {"PTC", PalletLift.class}); // Lift (elevator)
		conversionList.add(new Object[] {"PTR", PalletLift.class}); // Lift (elevator)
		conversionList.add(new Object[] {"PCC", PalletLift.class}); // Lift (elevator)
		conversionList.add(new Object[] {"PRC", PalletLift.class}); // Lift (elevator)
		conversionList.add(new Object[] {"PTR", PalletLift.class}); // Lift (elevator)
		conversionList.add(new Object[] {"SCC", PalletLift.class}); // Lift (elevator)
		conversionList.add(new Object[] {"SL", PalletLift.class}); // Lift (elevator)
		conversionList.add(new Object[] {"SLR", PalletLift.class}); // Lift (elevator)
		conversionList.add(new Object[] {"SLRC", PalletLift.class}); // Lift (elevator)
		conversionList.add(new Object[] {"SLRT", PalletLift.class}); // Lift (elevator)
		
		// A PalletStacker converts back to "PS" whether it came from "PS" or "PSF".
		conversionList.add(new Object[] {"PS", PalletStacker.class});
		conversionList.add(new Object[] {"PSF", PalletStacker.class});

		// Every code in this final block maps to PalletConveyor, the same class as the default, so
		// any of them builds the same kind of entity as an unlisted code.
		conversionList.add(new Object[] {"PER", PalletConveyor.class});
		conversionList.add(new Object[] {"GRA", PalletConveyor.class});
		conversionList.add(new Object[] {"TF", PalletConveyor.class});
		conversionList.add(new Object[] {"SP0", PalletConveyor.class});
		conversionList.add(new Object[] {"SPC", PalletConveyor.class});
		conversionList.add(new Object[] {"SPR", PalletConveyor.class});
		conversionList.add(new Object[] {"PCS", PalletConveyor.class});
		conversionList.add(new Object[] {"BC", PalletConveyor.class});
		conversionList.add(new Object[] {"LRB", PalletConveyor.class});
		conversionList.add(new Object[] {"TS", PalletConveyor.class});
		conversionList.add(new Object[] {"TL", PalletConveyor.class});
		conversionList.add(new Object[] {"CBC", PalletConveyor.class});
		conversionList.add(new Object[] {"STA", PalletConveyor.class});
		conversionList.add(new Object[] {"PSH", PalletConveyor.class});
		conversionList.add(new Object[] {"HU", PalletConveyor.class});
		conversionList.add(new Object[] {"LSD", PalletConveyor.class});
		conversionList.add(new Object[] {"CW", PalletConveyor.class});
		conversionList.add(new Object[] {"LCW", PalletConveyor.class});
		conversionList.add(new Object[] {"LSLC", PalletConveyor.class});
		conversionList.add(new Object[] {"LSL", PalletConveyor.class});
		conversionList.add(new Object[] {"PBC", PalletConveyor.class});
		conversionList.add(new Object[] {"GPBC", PalletConveyor.class});
		conversionList.add(new Object[] {"LPBC", PalletConveyor.class});
		conversionList.add(new Object[] {"TPBC", PalletConveyor.class});
		conversionList.add(new Object[] {"CPBC", PalletConveyor.class});
		conversionList.add(new Object[] {"SPBC", PalletConveyor.class});
		
	}

	/**
	 * The first call builds the table; every later call returns that same instance and list.
	 */
	public static AntSimTypeConversionUtil getInstance() {
		if (conversionUtility == null) {
			conversionUtility = new AntSimTypeConversionUtil();
		}
		return conversionUtility;
	}
	
	@SuppressWarnings("unchecked")
	public String getIFSOCConveyorType(Entity antSimConveyor) {
		// getClass gives the exact runtime class, and the class equals test does not follow
		// inheritance. A subclass of PalletLift therefore matches no row and gets the default
		// "RC". A null entity throws NullPointerException here.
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
			// Matching is exact and case-sensitive, so "rc" or " RC" misses. A null code matches
			// nothing because each stored code's equals(null) is false. Both cases fall through to
			// PalletConveyor.
			if (conversion[IDX_IFSOC_CONVEYOR_TYPE].equals(ifsocConveyorType)) {
				logger.debug("Returning [{}] for type [{}].", conversion[IDX_ANTSIM_CONVEYOR_CLASS], ifsocConveyorType);
				return (Class<? extends Entity>) conversion[IDX_ANTSIM_CONVEYOR_CLASS];
			}
		}
		logger.info("Unable to determine appropriate AntSim conveyor class for [{}].  Returning default [PalletConveyor.class].", ifsocConveyorType);
		return DEFAULT_ANTSIM_CONVEYOR_CLASS;
	}
	
	public Object getAntSimConveyorInstance(String ifsocConveyorType) {
		try {
			Class<? extends Entity> antSimConveyorClass = getAntSimConveyorClass(ifsocConveyorType);
			// The mapped class needs a no-argument constructor callable from here. Any reflective
			// failure is rethrown as a RuntimeException carrying only the cause's message, not the
			// cause itself.
			return antSimConveyorClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Unable to instanciate designated class for [" + ifsocConveyorType + "]. " + e.getLocalizedMessage());
		} 
	}
	
}
