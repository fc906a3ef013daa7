package com.dalmelix.simulation.importer.crosstalk;

import com.raltaro.crosstalk.core.element.SSNElementFactory;
import com.raltaro.crosstalk.core.element.ifsoc.excel.IFSOCExcelListCollector;
import com.raltaro.crosstalk.core.element.scad.PcadXmlExportCollector;
import com.dalmelix.simulation.core.Core;

import java.io.File;

import org.renbevan.core.element.ElementFactory;
import org.renbevan.core.element.base.ProcessingElement;
import org.renbevan.core.element.transformer.GeometryCenterAndScaleTransformer;
import org.renbevan.core.element.transformer.RebaseTransformer;
import org.renbevan.core.element.transformer.StaticTransformer;
import org.renbevan.utility.common.IdentifierUtility;
import org.renbevan.utility.geometry.Point3D;

/**
 * Static entry points that build a CrossTalk processing chain from CAD exports. An AntSimGenerator
 * at the end of the chain adds the resulting entities straight to a simulation core.
 */
public class AntSimUtil
{
	
	/**
	 * Same import as {@link #importSCADIntoCore(Core, File, File, double, double, double, int)}, with the generator
	 * set up for TT08xx pallet entities.
	 * @param antSim The simulation core the entities are added to
	 * @param scadExport The SCAD XML layout export
	 * @param ifsocExcel The IFSOC excel list, may be null
	 * @param offsetInX The center of the collected data in the X axis
	 * @param offsetInY The center of the collected data in the Y axis
	 * @param offsetInZ The center of the collected data in the Z axis
	 * @param importLayerNumber The layer number that the collected data will be transformed to
	 * @return The number of generated entities minus the invalid ones
	 * @throws Exception Problems processing the supplied data
	 */
	public static int importSCADIntoCoreTT08xx(Core antSim, File scadExport, File ifsocExcel, double offsetInX, double offsetInY, double offsetInZ, int importLayerNumber) throws Exception
	{
		SSNElementFactory sseFactory = SSNElementFactory.getInstance();
		ElementFactory eFactory = ElementFactory.getInstance();
		ProcessingElement scadConveyors = sseFactory.createSCADXMLLayoutCollector(scadExport);
		// Without an IFSOC list, only the SCAD collector feeds the chain. With one, its rows are
		// rebased on mfp:mechanicalName before the default merger combines them with the SCAD
		// elements.
		if (ifsocExcel != null)
		{
			IFSOCExcelListCollector ifsocEquipment = sseFactory.createIFSOCExcelListCollector(ifsocExcel);
			RebaseTransformer rebaseIfsoc = eFactory.createRebaseTransformer(ifsocEquipment, "mfp:mechanicalName");
			scadConveyors = eFactory.createDefaultMerger(scadConveyors, rebaseIfsoc);
		}
		// Every element gets the import layer as geo:level. This step is chained before the
		// centering step, so centering works on the already-levelled data.
		StaticTransformer allConveyorsAtSherwood = eFactory.createStaticTransformer(scadConveyors, "geo:level", importLayerNumber);
		
		Point3D center = new Point3D(offsetInX,offsetInY,offsetInZ);
		// The offsets become the center of the collected geometry. With Point3D.ONE() as the
		// scale, positions are shifted but not scaled.
		GeometryCenterAndScaleTransformer centerAtSherwood = eFactory.createVisualTransformer(allConveyorsAtSherwood,center,Point3D.ONE());
		AntSimGenerator generator = createAntSimGenerator(centerAtSherwood);
		generator.setSimulationCore(antSim);
		// Entities are put straight into the given core rather than handed back to the caller.
		generator.setImportIntoCoreOnly(true);
		// This flag is the only difference from importSCADIntoCore.
		generator.setPalletTT08xx(true);
		generator.process();
		// The core is reset after the generator has added its entities, so the import leaves the
		// core in its reset state.
		antSim.reset();
		// The count comes from the generator's context, not from the core, so entities already in
		// the core do not affect the result.
		return generator.getContext().size() - generator.getInvalidEntityCount();
	}
	
	/**
	 * Each generator gets a fresh random identifier and the given element as its single
	 * predecessor. The caller still has to configure it and call process().
	 */
	public static AntSimGenerator createAntSimGenerator(ProcessingElement predecessor)
	{
		AntSimGenerator generator = new AntSimGenerator(IdentifierUtility.generateRandomIdentifier());
		generator.addPredecessor(predecessor);
		return generator;
	}	
	
	/**
	 * Same import as {@link #importSCADIntoCore(Core, File, File, double, double, double, int)}, with the generator
	 * set up for SDXP.
	 * @param antSim The simulation core the entities are added to
	 * @param scadExport The SCAD XML layout export
	 * @param ifsocExcel The IFSOC excel list, may be null
	 * @param offsetInX The center of the collected data in the X axis
	 * @param offsetInY The center of the collected data in the Y axis
	 * @param offsetInZ The center of the collected data in the Z axis
	 * @param importLayerNumber The layer number that the collected data will be transformed to
	 * @return The number of generated entities minus the invalid ones
	 * @throws Exception Problems processing the supplied data
	 */
	public static int importSCADIntoCoreSdxp(Core antSim, File scadExport, File ifsocExcel, double offsetInX, double offsetInY, double offsetInZ, int importLayerNumber) throws Exception
	{
		SSNElementFactory sseFactory = SSNElementFactory.getInstance();
		ElementFactory eFactory = ElementFactory.getInstance();
		ProcessingElement scadConveyors = sseFactory.createSCADXMLLayoutCollector(scadExport);
		if (ifsocExcel != null)
		{
			IFSOCExcelListCollector ifsocEquipment = sseFactory.createIFSOCExcelListCollector(ifsocExcel);
			RebaseTransformer rebaseIfsoc = eFactory.createRebaseTransformer(ifsocEquipment, "mfp:mechanicalName");
			scadConveyors = eFactory.createDefaultMerger(scadConveyors, rebaseIfsoc);
		}
		StaticTransformer allConveyorsAtSherwood = eFactory.createStaticTransformer(scadConveyors, "geo:level", importLayerNumber);
		
		Point3D center = new Point3D(offsetInX,offsetInY,offsetInZ);
		GeometryCenterAndScaleTransformer centerAtSherwood = eFactory.createVisualTransformer(allConveyorsAtSherwood,center,Point3D.ONE());
		AntSimGenerator generator = createAntSimGenerator(centerAtSherwood);
		generator.setSimulationCore(antSim);
		generator.setImportIntoCoreOnly(true);
		// This flag is the only difference from importSCADIntoCore.
		generator.setSdxp(true);
		generator.process();
		antSim.reset();
		return generator.getContext().size() - generator.getInvalidEntityCount();
	}

	/**
	 * Imports a SCAD export without an IFSOC excel list.
	 * @param antSim The simulation core the entities are added to
	 * @param scadSource The SCAD XML layout export
	 * @param offsetInX The center of the collected data in the X axis
	 * @param offsetInY The center of the collected data in the Y axis
	 * @param offsetInZ The center of the collected data in the Z axis
	 * @param subsequentProjectLayerNumber The layer number that the collected data will be transformed to
	 * @return The number of generated entities minus the invalid ones
	 * @throws Exception Problems processing the supplied data
	 */
	public static int importSCADIntoCore(Core antSim, File scadSource, double offsetInX, double offsetInY, double offsetInZ, int subsequentProjectLayerNumber) throws Exception {
		// Passing null as the IFSOC file skips the merge step.
		return importSCADIntoCore(antSim,scadSource,null,offsetInX,offsetInY,offsetInZ,subsequentProjectLayerNumber);
	}
	
	/**
	 * <p>Constructs an {@link AntSimGenerator} with {@link StaticTransformer}  and {@link GeometryCenterAndScaleTransformer}
	 * predecessors translating all values to the interest layer and offsetting all positions to a midpoint basis.  Once that
	 * AntSimGenerator has completed processing, the elements are added directly to the simulation core.</p>
	 * <p>If an IFSOC excel list is given, it is rebased on <code>mfp:mechanicalName</code> and merged with the
	 * SCAD elements.</p>
	 * @param antSim The simulation core the entities are added to
	 * @param scadExport A {@link File} consumable by {@link SSNElementFactory#createSCADXMLLayoutCollector(File)}
	 * @param ifsocExcel A {@link File} consumable by {@link SSNElementFactory#createIFSOCExcelListCollector(File)}, may be null
	 * @param offsetInX The center of the collected data in the X axis
	 * @param offsetInY The center of the collected data in the Y axis
	 * @param offsetInZ The center of the collected data in the Z axis
	 * @param subsequentProjectLayerNumber The layer number that the collected data will be transformed to
	 * @return The number of generated entities minus the invalid ones
	 * @throws Exception Encountered problems conveying the supplied data through the appropriate
	 * {@link ProcessingElement} structures.
	 */
	public static int importSCADIntoCore(Core antSim, File scadExport, File ifsocExcel, double offsetInX, double offsetInY, double offsetInZ, int subsequentProjectLayerNumber) throws Exception
	{
		SSNElementFactory sseFactory = SSNElementFactory.getInstance();
		ElementFactory eFactory = ElementFactory.getInstance();
		ProcessingElement scadConveyors = sseFactory.createSCADXMLLayoutCollector(scadExport);
		if (ifsocExcel != null)
		{
			IFSOCExcelListCollector ifsocEquipment = sseFactory.createIFSOCExcelListCollector(ifsocExcel);
			RebaseTransformer rebaseIfsoc = eFactory.createRebaseTransformer(ifsocEquipment, "mfp:mechanicalName");
			scadConveyors = eFactory.createDefaultMerger(scadConveyors, rebaseIfsoc);
		}
		StaticTransformer allConveyorsAtSherwood = eFactory.createStaticTransformer(scadConveyors, "geo:level", subsequentProjectLayerNumber);
		
		Point3D center = new Point3D(offsetInX,offsetInY,offsetInZ);
		GeometryCenterAndScaleTransformer centerAtSherwood = eFactory.createVisualTransformer(allConveyorsAtSherwood,center,Point3D.ONE());
		AntSimGenerator generator = createAntSimGenerator(centerAtSherwood);
		generator.setSimulationCore(antSim);
		generator.setImportIntoCoreOnly(true);
		generator.process();
		antSim.reset();
		return generator.getContext().size() - generator.getInvalidEntityCount();
	}

	/**
	 * Imports a PCAD XML export into the simulation core.
	 * @param core The simulation core the entities are added to
	 * @param pcadSourceFile The PCAD XML export
	 * @param levels The levels to import
	 * @param protocol The net protocol; SDXP also switches the generator to SDXP
	 * @param autoLinkConveyors Whether conveyors are linked automatically
	 * @param distance The maximum distance for automatic linking
	 * @param validate Whether the collector validates the data
	 * @return The number of entities added to the core
	 * @throws Exception Problems processing the supplied data
	 * @see PcadXmlExportCollector#setLevels(String)
	 * @see PcadXmlExportCollector#setProtocol(com.raltaro.crosstalk.core.element.scad.PcadXmlExportCollector.NetProtocol)
	 */
	public static int importPcadIntoCore(Core core, File pcadSourceFile, String levels, PcadXmlExportCollector.NetProtocol protocol, boolean autoLinkConveyors, double distance, boolean validate) throws Exception
	{
		// Taken before the import and compared with the count after the reset. The result
		// therefore covers only what this call adds, unlike the SCAD imports, which count the
		// generator's context.
		int preImportCount = core.getNumberOfEntities();
		PcadXmlExportCollector pcadCollector = new PcadXmlExportCollector(IdentifierUtility.generateRandomIdentifier());
		pcadCollector.setDataSource(pcadSourceFile);
		pcadCollector.setLevels(levels);
		pcadCollector.setProtocol(protocol);
		pcadCollector.setValidate(validate);
		AntSimGenerator generator = new AntSimGenerator(IdentifierUtility.generateRandomIdentifier());
		generator.addPredecessor(pcadCollector);
		// No layer or centering transformer is chained here; the PCAD collector feeds the
		// generator directly. Auto-linking is set only on this path.
		generator.setAutoLink(autoLinkConveyors);
		generator.setAutoLinkMaxDistance(distance);
		generator.setSimulationCore(core);
		generator.setImportIntoCoreOnly(true);
		// Comparing the enum constant with == means a null protocol simply leaves SDXP off instead
		// of throwing.
		generator.setSdxp(PcadXmlExportCollector.NetProtocol.SDXP == protocol);
		generator.process();
		core.reset();
		return core.getNumberOfEntities() - preImportCount;
	}

	/**
	 * Saves the core as a model file.
	 * @param core The simulation core to save
	 * @param filename The model file name
	 * @throws Exception Problems writing the file
	 */
	public static void saveCore(Core core, String filename) throws Exception
	{
		Core.save(core, filename);
	}

}
