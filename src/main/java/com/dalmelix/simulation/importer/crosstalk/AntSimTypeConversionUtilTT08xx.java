/*
 * Maps IFSOC conveyor type codes to TT08xx pallet entity classes and back, using one ordered table
 * of code/class pairs. The table is built once, in the constructor of a shared instance that is
 * created lazily. Callers get the instance through getInstance and can then look up a class from a
 * code, a code from an entity's runtime class, or a new entity instance from a code. Each lookup
 * scans the table from front to back and stops at the first matching pair. Input that matches no
 * row falls back to the code RC or to the TT08xxPalletConveyor class instead of failing.
 */
package com.dalmelix.simulation.importer.crosstalk;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.TT08xxPalletConverter;
import com.dalmelix.simulation.entities.TT08xxPalletConveyor;
import com.dalmelix.simulation.entities.TT08xxPalletLift;
import com.dalmelix.simulation.entities.TT08xxPalletShuttle;
import com.dalmelix.simulation.entities.TT08xxPalletStacker;
import com.dalmelix.simulation.entities.TT08xxPalletTurnTable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AntSimTypeConversionUtilTT08xx
{
	/**
	 * Logs each lookup hit at debug level and each fallback to a default at info level.
	 */
	private static final Logger logger = LoggerFactory.getLogger(AntSimTypeConversionUtilTT08xx.class);  

	/**
	 * getIFSOCConveyorType returns this code when no row holds the entity's class. It is also the
	 * code of the first table row, so a fallback and a matched TT08xxPalletConveyor give the same
	 * answer.
	 */
	public static final String DEFAULT_IFSOC_CONVEYOR_TYPE = "RC";
	
	/**
	 * Returned for unknown codes. Because it is the conveyor class, getAntSimConveyorInstance can
	 * still build and cast an entity when the code is not in the table.
	 */
	public static final Class<TT08xxPalletConveyor> DEFAULT_ANTSIM_CONVEYOR_CLASS = TT08xxPalletConveyor.class;
	
	/**
	 * Column positions inside each two-element row: index 0 holds the code String and index 1
	 * holds the Class. The constructor builds every row in this order, and both lookups cast by
	 * these positions.
	 */
	protected static final int IDX_IFSOC_CONVEYOR_TYPE = 0;
	
	protected static final int IDX_ANTSIM_CONVEYOR_CLASS = 1;
	
	/**
	 * Filled only by the constructor and not changed by any method shown here. Every lookup walks
	 * it linearly, up to one full pass when nothing matches.
	 */
	protected List<Object[]> conversionList = new ArrayList<Object[]>();
	
	/**
	 * Stays null until the first getInstance call, which stores the instance that all later calls
	 * share.
	 */
	protected static AntSimTypeConversionUtilTT08xx conversionUtility;
	
	/**
	 * Row order matters because lookups stop at the first match. A class maps back to the code of
	 * its earliest row: TT08xxPalletConveyor yields "RC", TT08xxPalletLift "PTC" and
	 * TT08xxPalletShuttle "CCC". Moving rows changes these results.
	 */
	protected AntSimTypeConversionUtilTT08xx()
	{
		//Pairs of IFSOC conveyor type and AntSim entity class; lookups in either direction return the first match
		conversionList.add(new Object[] {"RC", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"RCFG", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"ACRB", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"RC", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"RCG", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"CC", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"CCT", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"CCF", TT08xxPalletConveyor.class});

		conversionList.add(new Object[] {"LCC", TT08xxPalletConverter.class});
		conversionList.add(new Object[] {"LRC", TT08xxPalletConverter.class});
		conversionList.add(new Object[] {"LCCC", TT08xxPalletConverter.class});
		conversionList.add(new Object[] {"LRCC", TT08xxPalletConverter.class});
		conversionList.add(new Object[] {"LRCT", TT08xxPalletConverter.class});
		conversionList.add(new Object[] {"ELS", TT08xxPalletConverter.class});
		conversionList.add(new Object[] {"TSC", TT08xxPalletConverter.class});
		conversionList.add(new Object[] {"TSR", TT08xxPalletConverter.class});
		conversionList.add(new Object[] {"TCC", TT08xxPalletTurnTable.class});
		conversionList.add(new Object[] {"TRC", TT08xxPalletTurnTable.class});
		conversionList.add(new Object[] {"TLS", TT08xxPalletTurnTable.class});

		conversionList.add(new Object[] {"STC", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"STR", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"CCC", TT08xxPalletShuttle.class});
		conversionList.add(new Object[] {"CRC", TT08xxPalletShuttle.class});
		conversionList.add(new Object[] {"CTF", TT08xxPalletShuttle.class});
		conversionList.add(new Object[] {"DSC", TT08xxPalletShuttle.class});
		conversionList.add(new Object[] {"VWP", TT08xxPalletShuttle.class});

		conversionList.add(new Object[] {"BCC", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"BRC", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"CLC", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"CLR", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"CLCC", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"CLRC", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"TSLC", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"TSLR", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"PTC", TT08xxPalletLift.class});
		conversionList.add(new Object[] {"PTR", TT08xxPalletLift.class});
		conversionList.add(new Object[] {"PCC", TT08xxPalletLift.class});
		conversionList.add(new Object[] {"PRC", TT08xxPalletLift.class});
		conversionList.add(new Object[] {"PTR", TT08xxPalletLift.class});
		conversionList.add(new Object[] {"SCC", TT08xxPalletLift.class});
		conversionList.add(new Object[] {"SL", TT08xxPalletLift.class});
		conversionList.add(new Object[] {"SLR", TT08xxPalletLift.class});
		conversionList.add(new Object[] {"SLRC", TT08xxPalletLift.class});
		conversionList.add(new Object[] {"SLRT", TT08xxPalletLift.class});
		
		conversionList.add(new Object[] {"PS", TT08xxPalletStacker.class});
		conversionList.add(new Object[] {"PSF", TT08xxPalletStacker.class});
		
		
		conversionList.add(new Object[] {"PER", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"GRA", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"TF", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"SP0", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"SPC", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"SPR", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"PCS", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"BC", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"LRB", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"TS", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"TL", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"CBC", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"STA", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"PSH", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"HU", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"LSD", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"CW", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"LCW", TT08xxPalletConveyor.class});
		
		conversionList.add(new Object[] {"LSLC", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"LSL", TT08xxPalletConveyor.class});
		
		conversionList.add(new Object[] {"PBC", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"GPBC", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"LPBC", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"TPBC", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"CPBC", TT08xxPalletConveyor.class});
		conversionList.add(new Object[] {"SPBC", TT08xxPalletConveyor.class});
	}
	
	/**
	 * Builds the table on the first call only. Later calls return the same object, so every caller
	 * sees the same row order and the same first-match results.
	 */
	public static AntSimTypeConversionUtilTT08xx getInstance()
	{
		if (conversionUtility == null)
		{
			conversionUtility = new AntSimTypeConversionUtilTT08xx();
		}
		return conversionUtility;
	}

	public String getIFSOCConveyorType(Entity antSimConveyor)
	{
		// Matching uses Class.equals on the exact runtime class, so an instance of a subclass of a
		// mapped class does not match its parent's row and gets the default code. A null argument
		// throws NullPointerException here, before the loop.
		Class<? extends Entity> conveyorClass = antSimConveyor.getClass();
		for (Object[] conversion:conversionList)
		{
			if (conversion[IDX_ANTSIM_CONVEYOR_CLASS].equals(conveyorClass))
			{
				logger.debug("Returning [{}] for class [{}].",conversion[IDX_IFSOC_CONVEYOR_TYPE],conveyorClass);
				return (String)conversion[IDX_IFSOC_CONVEYOR_TYPE];
			}
		}
		logger.info("Unable to determine appropriate IFSOC conveyor type for [{}].  Returning default [RC].",antSimConveyor);
		return DEFAULT_IFSOC_CONVEYOR_TYPE;
	}

	@SuppressWarnings("unchecked")
	public Class<? extends Entity> getAntSimConveyorClass(String ifsocConveyorType)
	{		
		for (Object[] conversion:conversionList)
		{
			// The comparison calls equals on the table's String, so a null code matches no row and
			// returns the default class instead of throwing. The match is case-sensitive: "rc"
			// misses "RC" and yields TT08xxPalletConveyor only through the fallback.
			if (((String)conversion[IDX_IFSOC_CONVEYOR_TYPE]).equals(ifsocConveyorType))
			{
				logger.debug("Returning [{}] for type [{}].",conversion[IDX_ANTSIM_CONVEYOR_CLASS],ifsocConveyorType);
				return (Class<? extends Entity>)conversion[IDX_ANTSIM_CONVEYOR_CLASS];
			}
		}
		logger.info("Unable to determine appropriate AntSim conveyor class for [{}].  Returning default [PalletConveyor.class].",ifsocConveyorType);
		return DEFAULT_ANTSIM_CONVEYOR_CLASS;
	}
	
	/**
	 * Resolves the class through getAntSimConveyorClass, so unknown codes use the default class.
	 * It then invokes that class's no-argument constructor reflectively and casts the new object
	 * to TT08xxPalletConveyor.
	 */
	public TT08xxPalletConveyor getAntSimConveyorInstance(String ifsocConveyorType)
	{
		try
		{
			Class<? extends Entity> antSimConveyorClass = getAntSimConveyorClass(ifsocConveyorType);
			return (TT08xxPalletConveyor)antSimConveyorClass.getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			// Any failure, whether it comes from reflection, the constructor or the cast, surfaces
			// as an unchecked exception. Its message carries the requested code and the original
			// message text, but the original exception is not attached as the cause.
			throw new RuntimeException("Unable to instanciate designated class for [" + ifsocConveyorType + "]. " + e.getLocalizedMessage());
		}
	}

}
