/*
 * Bootstraps the simulation editor. The constructor initialises the core, sets the English locale,
 * and posts creation of the Editor to the Swing event thread. It then fills the editor's
 * registries with default entity classes, overhead components, builders, user and context
 * functions, converters, speed factors and JDBC drivers, followed by addon and plugin classes.
 * Almost every public method does its work inside SwingUtilities.invokeLater, so calls take effect
 * later on the event thread, in the order they were made, against the shared editor field. A
 * launcher constructs the object, optionally calls parseArgs or configure, then calls start.
 */
package com.dalmelix.simulation.start;

import com.dalmelix.simulation.builders.BHF_1321;
import com.dalmelix.simulation.builders.BHF_1431;
import com.dalmelix.simulation.builders.BinCasePusherStationBuilder;
import com.dalmelix.simulation.builders.BinDiverteStationBuilder;
import com.dalmelix.simulation.builders.BinLoopBuilder;
import com.dalmelix.simulation.builders.BinMergeStationBuilder;
import com.dalmelix.simulation.builders.BinNavetteBlockBuilderHorizontal;
import com.dalmelix.simulation.builders.BinNavetteBlockBuilderVertical;
import com.dalmelix.simulation.builders.BinOverlayStationBuilder;
import com.dalmelix.simulation.builders.BinSCSAreaBuilder;
import com.dalmelix.simulation.builders.BinSRMAreaBuilder;
import com.dalmelix.simulation.builders.BinSRMAreaBuilderTT19;
import com.dalmelix.simulation.builders.CubyAisleBuilder;
import com.dalmelix.simulation.builders.CubyLifterSequenceTowerBuilder;
import com.dalmelix.simulation.builders.CubyMatrixBuilder;
import com.dalmelix.simulation.builders.EntityBuilder;
import com.dalmelix.simulation.builders.KOM_1101;
import com.dalmelix.simulation.builders.KOM_1311;
import com.dalmelix.simulation.builders.KOM_1321;
import com.dalmelix.simulation.builders.KOM_1511;
import com.dalmelix.simulation.builders.KOM_2132;
import com.dalmelix.simulation.builders.PCXAFrame2Builder;
import com.dalmelix.simulation.builders.PCXBinDiverteStationBuilder;
import com.dalmelix.simulation.builders.PCXBinMergeStationBuilder;
import com.dalmelix.simulation.builders.PCXBinPTTStationBuilder;
import com.dalmelix.simulation.builders.PCXBinSCSAreaBuilder;
import com.dalmelix.simulation.builders.PCXBinSRM2PAreaBuilder;
import com.dalmelix.simulation.builders.PCXBinSRM4PAreaBuilder;
import com.dalmelix.simulation.builders.PCXBinSequencerBuilder;
import com.dalmelix.simulation.builders.PJ_KOM_1111;
import com.dalmelix.simulation.builders.PPSAreaBuilder;
import com.dalmelix.simulation.builders.PalletEMSAreaBuilder;
import com.dalmelix.simulation.builders.PalletLoopBuilder;
import com.dalmelix.simulation.builders.PalletMRSAreaBuilder;
import com.dalmelix.simulation.builders.PalletSRMAreaBuilder;
import com.dalmelix.simulation.builders.PblStationBuilder;
import com.dalmelix.simulation.builders.RAS_1110;
import com.dalmelix.simulation.builders.RAS_1110a;
import com.dalmelix.simulation.builders.RAS_1210;
import com.dalmelix.simulation.builders.RAS_1211;
import com.dalmelix.simulation.builders.RAS_1211a;
import com.dalmelix.simulation.builders.RAS_1312;
import com.dalmelix.simulation.builders.RAS_2110;
import com.dalmelix.simulation.builders.RAS_2110c;
import com.dalmelix.simulation.builders.RAS_2111;
import com.dalmelix.simulation.builders.RAS_2111a;
import com.dalmelix.simulation.builders.RAS_2112;
import com.dalmelix.simulation.builders.RAS_2212;
import com.dalmelix.simulation.builders.RAS_2213;
import com.dalmelix.simulation.builders.RAS_2322b;
import com.dalmelix.simulation.builders.RAS_3120;
import com.dalmelix.simulation.builders.RAS_3223;
import com.dalmelix.simulation.builders.RAS_3223b;
import com.dalmelix.simulation.builders.RMCDepalletizingBuilder;
import com.dalmelix.simulation.builders.RMCPalletizingBuilder;
import com.dalmelix.simulation.builders.RSW_1211;
import com.dalmelix.simulation.builders.RUS_1110;
import com.dalmelix.simulation.builders.RUS_1110a;
import com.dalmelix.simulation.builders.RUS_1120;
import com.dalmelix.simulation.builders.RUS_1210;
import com.dalmelix.simulation.builders.RUS_1211;
import com.dalmelix.simulation.builders.RUS_1220;
import com.dalmelix.simulation.builders.RUS_1221;
import com.dalmelix.simulation.builders.RUS_1221a;
import com.dalmelix.simulation.builders.RUS_1311;
import com.dalmelix.simulation.builders.RUS_1331;
import com.dalmelix.simulation.builders.RUS_2110;
import com.dalmelix.simulation.builders.RUS_2111;
import com.dalmelix.simulation.builders.RUS_2112;
import com.dalmelix.simulation.builders.RUS_2120;
import com.dalmelix.simulation.builders.RUS_2122;
import com.dalmelix.simulation.builders.RUS_2211;
import com.dalmelix.simulation.builders.RUS_2211a;
import com.dalmelix.simulation.builders.RUS_2220;
import com.dalmelix.simulation.builders.RUS_2221;
import com.dalmelix.simulation.builders.RUS_2222;
import com.dalmelix.simulation.builders.RUS_2222a;
import com.dalmelix.simulation.builders.RUS_2312;
import com.dalmelix.simulation.builders.RUS_2322;
import com.dalmelix.simulation.builders.RUS_3311;
import com.dalmelix.simulation.builders.RUS_3331;
import com.dalmelix.simulation.builders.SST_1101;
import com.dalmelix.simulation.builders.SST_1101a;
import com.dalmelix.simulation.builders.SST_1211;
import com.dalmelix.simulation.builders.SST_1311;
import com.dalmelix.simulation.builders.SST_2210;
import com.dalmelix.simulation.builders.SST_2221a;
import com.dalmelix.simulation.builders.SST_2221c;
import com.dalmelix.simulation.builders.SST_2322;
import com.dalmelix.simulation.builders.SST_3311;
import com.dalmelix.simulation.builders.UEA_1100;
import com.dalmelix.simulation.builders.UEA_1110;
import com.dalmelix.simulation.builders.UEE_1101a;
import com.dalmelix.simulation.builders.UEE_1111;
import com.dalmelix.simulation.builders.VMaxBuilder;
import com.dalmelix.simulation.builders.VirtualBufferCapacityExampleBuilder;
import com.dalmelix.simulation.builders.VirtualEMSAreaBuilder;
import com.dalmelix.simulation.builders.VirtualLoopBuilder;
import com.dalmelix.simulation.builders.VirtualLoopCapacityExampleBuilder;
import com.dalmelix.simulation.builders.VirtualMultiPlaceSRMAreaBuilder;
import com.dalmelix.simulation.builders.VirtualSCSAreaBuilder;
import com.dalmelix.simulation.builders.VirtualSRMAreaBuilder;
import com.dalmelix.simulation.builders.WAG_1101;
import com.dalmelix.simulation.builders.WeaselFleetBuilder;
import com.dalmelix.simulation.builders.WeaselSystemBuilder;
import com.dalmelix.simulation.builders.WeaselWaypointBuilder;
import com.dalmelix.simulation.builders.ZUS_2100;
import com.dalmelix.simulation.builders.ZUS_2102;
import com.dalmelix.simulation.builders.ZUS_3103;
import com.dalmelix.simulation.builders.flexiShuttle.AA_FlexiMatrixBuilder;
import com.dalmelix.simulation.builders.flexiShuttle.ComplexFlexiAisleBuilder;
import com.dalmelix.simulation.builders.flexiShuttle.ComplexFlexiAisleBuilderThreeLifts;
import com.dalmelix.simulation.builders.flexiShuttle.FlexiShuttleAisleBuilder;
import com.dalmelix.simulation.builders.flexiShuttle.FlexiShuttleMatrixBuilder;
import com.dalmelix.simulation.builders.flexiShuttle.FlexiShuttleRoamingBuilder;
import com.dalmelix.simulation.builders.sdxp.SdxpApoStationBuilder;
import com.dalmelix.simulation.builders.sdxp.SdxpBinSRMAreaBuilder;
import com.dalmelix.simulation.builders.sdxp.SdxpPalletSRMAreaBuilder;
import com.dalmelix.simulation.builders.sdxp.SdxpSrmTprFillLevelAreaGroupBuilder;
import com.dalmelix.simulation.builders.translog.OverheadAutoInductStationBuilder;
import com.dalmelix.simulation.builders.translog.OverheadBatchBufferBuilder;
import com.dalmelix.simulation.builders.translog.OverheadDynamicBufferBuilder;
import com.dalmelix.simulation.builders.translog.OverheadMatrixSorterBuilder;
import com.dalmelix.simulation.converters.BinNavetteConverter;
import com.dalmelix.simulation.converters.BinNavetteRackConverter;
import com.dalmelix.simulation.converters.BinRackConverter;
import com.dalmelix.simulation.converters.BinSCSConverter;
import com.dalmelix.simulation.converters.BinSCSLiftConverter;
import com.dalmelix.simulation.converters.BinSRMConverter;
import com.dalmelix.simulation.converters.PalletRackConverter;
import com.dalmelix.simulation.converters.PalletSRMConverter;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EventHook;
import com.dalmelix.simulation.core.IPropertyContainer;
import com.dalmelix.simulation.core.Serialization;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.editor.EntityConverter;
import com.dalmelix.simulation.editor.LogWindow;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.entities.BinBuffer;
import com.dalmelix.simulation.entities.BinCaseController;
import com.dalmelix.simulation.entities.BinCaseConveyor;
import com.dalmelix.simulation.entities.BinCaseNavetteTransferPoint;
import com.dalmelix.simulation.entities.BinCasePusher;
import com.dalmelix.simulation.entities.BinCasePusherTarget;
import com.dalmelix.simulation.entities.BinCaseSequenceConveyor;
import com.dalmelix.simulation.entities.BinCombiStacker;
import com.dalmelix.simulation.entities.BinController;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinCreator;
import com.dalmelix.simulation.entities.BinDestacker;
import com.dalmelix.simulation.entities.BinDestroyer;
import com.dalmelix.simulation.entities.BinFlexiConnectingAisle;
import com.dalmelix.simulation.entities.BinFlexiRoamingSFA;
import com.dalmelix.simulation.entities.BinFlexiRoamingShuttle;
import com.dalmelix.simulation.entities.BinFlexiShuttle;
import com.dalmelix.simulation.entities.BinFlexiShuttleAAC;
import com.dalmelix.simulation.entities.BinFlexiShuttleLift;
import com.dalmelix.simulation.entities.BinFlexiShuttleRack;
import com.dalmelix.simulation.entities.BinFlexiShuttleTransferConveyor;
import com.dalmelix.simulation.entities.BinFlexiShuttleTransferRack;
import com.dalmelix.simulation.entities.BinFromFileCreator;
import com.dalmelix.simulation.entities.BinFromFileCreatorAdvanced;
import com.dalmelix.simulation.entities.BinFromTelegramCreator;
import com.dalmelix.simulation.entities.BinLift;
import com.dalmelix.simulation.entities.BinMRSAGV;
import com.dalmelix.simulation.entities.BinMRSAisleEntrance;
import com.dalmelix.simulation.entities.BinMRSController;
import com.dalmelix.simulation.entities.BinMRSRack;
import com.dalmelix.simulation.entities.BinMRSTransferPoint;
import com.dalmelix.simulation.entities.BinMultiPlaceConveyor;
import com.dalmelix.simulation.entities.BinNavette2;
import com.dalmelix.simulation.entities.BinNavetteLift2;
import com.dalmelix.simulation.entities.BinNavetteRack2;
import com.dalmelix.simulation.entities.BinNavetteTransferpoint;
import com.dalmelix.simulation.entities.BinRack2;
import com.dalmelix.simulation.entities.BinSCS2;
import com.dalmelix.simulation.entities.BinSCS2Lift;
import com.dalmelix.simulation.entities.BinSCSTransferPoint;
import com.dalmelix.simulation.entities.BinSRM2;
import com.dalmelix.simulation.entities.BinSRMTransferPoint;
import com.dalmelix.simulation.entities.BinSRMTransferPointTT19;
import com.dalmelix.simulation.entities.BinScanner;
import com.dalmelix.simulation.entities.BinScannerInRack;
import com.dalmelix.simulation.entities.BinShippingLabelApplicator;
import com.dalmelix.simulation.entities.BinShippingLabelDetector;
import com.dalmelix.simulation.entities.BinShippingLabelVerifier;
import com.dalmelix.simulation.entities.BinStacker;
import com.dalmelix.simulation.entities.BinWeasel;
import com.dalmelix.simulation.entities.BinWeaselController;
import com.dalmelix.simulation.entities.BinWeaselWaypoint;
import com.dalmelix.simulation.entities.ConnectorCuby;
import com.dalmelix.simulation.entities.ConnectorJMS;
import com.dalmelix.simulation.entities.ConnectorLighthouse;
import com.dalmelix.simulation.entities.ConnectorNGKP;
import com.dalmelix.simulation.entities.ConnectorOPCUA;
import com.dalmelix.simulation.entities.ConnectorPCX;
import com.dalmelix.simulation.entities.ConnectorPblText;
import com.dalmelix.simulation.entities.ConnectorSQL;
import com.dalmelix.simulation.entities.ConnectorVmax2;
import com.dalmelix.simulation.entities.CubyAisleController;
import com.dalmelix.simulation.entities.CubyLifter;
import com.dalmelix.simulation.entities.CubyShuttle;
import com.dalmelix.simulation.entities.CubyTransferPoint;
import com.dalmelix.simulation.entities.ErrorRobotConveyor;
import com.dalmelix.simulation.entities.ErrorRobotSRM;
import com.dalmelix.simulation.entities.ErrorRobotScanner;
import com.dalmelix.simulation.entities.IController;
import com.dalmelix.simulation.entities.ImportRobotRack;
import com.dalmelix.simulation.entities.ImportRobotReceiving;
import com.dalmelix.simulation.entities.ItemCreatorAndDestroyerController;
import com.dalmelix.simulation.entities.ItemDestroyer;
import com.dalmelix.simulation.entities.LabelPosition;
import com.dalmelix.simulation.entities.Logimat;
import com.dalmelix.simulation.entities.PCXAFrame;
import com.dalmelix.simulation.entities.PCXAFrameAnnounceScanner;
import com.dalmelix.simulation.entities.PCXAFramePileDroppingPoint;
import com.dalmelix.simulation.entities.PCXAFrameResponseConveyor;
import com.dalmelix.simulation.entities.PCXAFrameStartServer;
import com.dalmelix.simulation.entities.PCXAFrameStartingPoint;
import com.dalmelix.simulation.entities.PCXAFrameStartingPointController;
import com.dalmelix.simulation.entities.PCXAFrameSwitchPoint;
import com.dalmelix.simulation.entities.PCXBinAutomaticLabelingSystem;
import com.dalmelix.simulation.entities.PCXBinController;
import com.dalmelix.simulation.entities.PCXBinControllerNGKP;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.entities.PCXBinDocumentDrop;
import com.dalmelix.simulation.entities.PCXBinInserter;
import com.dalmelix.simulation.entities.PCXBinLabeler;
import com.dalmelix.simulation.entities.PCXBinLiddingAndInsertion;
import com.dalmelix.simulation.entities.PCXBinLightSensor;
import com.dalmelix.simulation.entities.PCXBinSCSTransferpoint;
import com.dalmelix.simulation.entities.PCXBinSRMTransferpoint;
import com.dalmelix.simulation.entities.PCXBinScanner;
import com.dalmelix.simulation.entities.PCXBinSequencer;
import com.dalmelix.simulation.entities.PCXPBLController;
import com.dalmelix.simulation.entities.PPSConveyor;
import com.dalmelix.simulation.entities.PPSGadget;
import com.dalmelix.simulation.entities.PPSPileDroppingPoint;
import com.dalmelix.simulation.entities.PPSResponseConveyor;
import com.dalmelix.simulation.entities.PalletBuffer;
import com.dalmelix.simulation.entities.PalletCombiStacker;
import com.dalmelix.simulation.entities.PalletController;
import com.dalmelix.simulation.entities.PalletConverter;
import com.dalmelix.simulation.entities.PalletConveyor;
import com.dalmelix.simulation.entities.PalletCreator;
import com.dalmelix.simulation.entities.PalletDeUnderlayer;
import com.dalmelix.simulation.entities.PalletDepalletizer;
import com.dalmelix.simulation.entities.PalletDepalletizerPlace;
import com.dalmelix.simulation.entities.PalletDestacker;
import com.dalmelix.simulation.entities.PalletDestroyer;
import com.dalmelix.simulation.entities.PalletEMSController;
import com.dalmelix.simulation.entities.PalletEMSTransferpoint;
import com.dalmelix.simulation.entities.PalletEMSVehicle;
import com.dalmelix.simulation.entities.PalletEMSWaypoint;
import com.dalmelix.simulation.entities.PalletExchanger;
import com.dalmelix.simulation.entities.PalletFromFileCreator;
import com.dalmelix.simulation.entities.PalletFromFileCreatorAdvanced;
import com.dalmelix.simulation.entities.PalletFromTelegramCreator;
import com.dalmelix.simulation.entities.PalletInfeedConveyor;
import com.dalmelix.simulation.entities.PalletLift;
import com.dalmelix.simulation.entities.PalletMRSAGV;
import com.dalmelix.simulation.entities.PalletMRSAisleEntrance;
import com.dalmelix.simulation.entities.PalletMRSController;
import com.dalmelix.simulation.entities.PalletMRSRack;
import com.dalmelix.simulation.entities.PalletMRSTransferPoint;
import com.dalmelix.simulation.entities.PalletMultiPlaceConveyor;
import com.dalmelix.simulation.entities.PalletMultiPlaceLift;
import com.dalmelix.simulation.entities.PalletNOKPanel;
import com.dalmelix.simulation.entities.PalletOrbiter;
import com.dalmelix.simulation.entities.PalletPrinter;
import com.dalmelix.simulation.entities.PalletProcessor;
import com.dalmelix.simulation.entities.PalletRack2;
import com.dalmelix.simulation.entities.PalletSRM2;
import com.dalmelix.simulation.entities.PalletSRMTransferPoint;
import com.dalmelix.simulation.entities.PalletShuttle;
import com.dalmelix.simulation.entities.PalletStacker;
import com.dalmelix.simulation.entities.PalletTurnTable;
import com.dalmelix.simulation.entities.PalletUnderlayer;
import com.dalmelix.simulation.entities.PalletWrapper;
import com.dalmelix.simulation.entities.PblController;
import com.dalmelix.simulation.entities.PblGadget;
import com.dalmelix.simulation.entities.Robot;
import com.dalmelix.simulation.entities.RobotController;
import com.dalmelix.simulation.entities.RobotWaypoint;
import com.dalmelix.simulation.entities.ShapeImage;
import com.dalmelix.simulation.entities.ShapeLine;
import com.dalmelix.simulation.entities.ShapeOval;
import com.dalmelix.simulation.entities.ShapeRect;
import com.dalmelix.simulation.entities.ShapeText;
import com.dalmelix.simulation.entities.SymbolAutomaticDirection;
import com.dalmelix.simulation.entities.SymbolBarcodePrinter;
import com.dalmelix.simulation.entities.SymbolButton;
import com.dalmelix.simulation.entities.SymbolChime;
import com.dalmelix.simulation.entities.SymbolDescription;
import com.dalmelix.simulation.entities.SymbolLabelPrinter;
import com.dalmelix.simulation.entities.SymbolLight;
import com.dalmelix.simulation.entities.SymbolObtedorLogo;
import com.dalmelix.simulation.entities.SymbolPanel;
import com.dalmelix.simulation.entities.SymbolPullSwitch;
import com.dalmelix.simulation.entities.SymbolReadWriter;
import com.dalmelix.simulation.entities.SymbolRobot;
import com.dalmelix.simulation.entities.SymbolRotarySwitch;
import com.dalmelix.simulation.entities.SymbolScale;
import com.dalmelix.simulation.entities.SymbolScanner;
import com.dalmelix.simulation.entities.SymbolShapeControl;
import com.dalmelix.simulation.entities.SymbolTUEmpty;
import com.dalmelix.simulation.entities.SymbolTULoaded;
import com.dalmelix.simulation.entities.SymbolTUPartiallyLoaded;
import com.dalmelix.simulation.entities.SymbolTerminal;
import com.dalmelix.simulation.entities.SymbolTrafficDirection;
import com.dalmelix.simulation.entities.SymbolTrafficLight;
import com.dalmelix.simulation.entities.TT08xxPalletCombiStacker;
import com.dalmelix.simulation.entities.TT08xxPalletController;
import com.dalmelix.simulation.entities.TT08xxPalletConverter;
import com.dalmelix.simulation.entities.TT08xxPalletConveyor;
import com.dalmelix.simulation.entities.TT08xxPalletDeUnderlayer;
import com.dalmelix.simulation.entities.TT08xxPalletDestacker;
import com.dalmelix.simulation.entities.TT08xxPalletEMSTransferpoint;
import com.dalmelix.simulation.entities.TT08xxPalletFromTelegramCreator;
import com.dalmelix.simulation.entities.TT08xxPalletInfeedConveyor;
import com.dalmelix.simulation.entities.TT08xxPalletLift;
import com.dalmelix.simulation.entities.TT08xxPalletMultiPlaceConveyor;
import com.dalmelix.simulation.entities.TT08xxPalletProcessor;
import com.dalmelix.simulation.entities.TT08xxPalletSRMTransferPoint;
import com.dalmelix.simulation.entities.TT08xxPalletShuttle;
import com.dalmelix.simulation.entities.TT08xxPalletStacker;
import com.dalmelix.simulation.entities.TT08xxPalletTurnTable;
import com.dalmelix.simulation.entities.TT08xxPalletUnderlayer;
import com.dalmelix.simulation.entities.TT08xxPalletWrapper;
import com.dalmelix.simulation.entities.TT10BinCombiStacker;
import com.dalmelix.simulation.entities.TT10BinController;
import com.dalmelix.simulation.entities.TT10BinConveyor;
import com.dalmelix.simulation.entities.TT10BinDestacker;
import com.dalmelix.simulation.entities.TT10BinLift;
import com.dalmelix.simulation.entities.TT10BinMultiPlaceConveyor;
import com.dalmelix.simulation.entities.TT10BinSRM;
import com.dalmelix.simulation.entities.TT10BinSRMTransferPoint;
import com.dalmelix.simulation.entities.TT10BinStacker;
import com.dalmelix.simulation.entities.TT10PalletCombiStacker;
import com.dalmelix.simulation.entities.TT10PalletController;
import com.dalmelix.simulation.entities.TT10PalletConverter;
import com.dalmelix.simulation.entities.TT10PalletConveyor;
import com.dalmelix.simulation.entities.TT10PalletDestacker;
import com.dalmelix.simulation.entities.TT10PalletLift;
import com.dalmelix.simulation.entities.TT10PalletMultiPlaceConveyor;
import com.dalmelix.simulation.entities.TT10PalletSRM;
import com.dalmelix.simulation.entities.TT10PalletSRMTransferPoint;
import com.dalmelix.simulation.entities.TT10PalletShuttle;
import com.dalmelix.simulation.entities.TT10PalletStacker;
import com.dalmelix.simulation.entities.TT10PalletTurnTable;
import com.dalmelix.simulation.entities.TT11BinSRM;
import com.dalmelix.simulation.entities.TT11PalletSRM;
import com.dalmelix.simulation.entities.TelegramObserver;
import com.dalmelix.simulation.entities.TelegramResponder;
import com.dalmelix.simulation.entities.VMax;
import com.dalmelix.simulation.entities.VMaxConveyor;
import com.dalmelix.simulation.entities.VMaxPileDroppingPoint;
import com.dalmelix.simulation.entities.VMaxPrologue;
import com.dalmelix.simulation.entities.VMaxResponseConveyor;
import com.dalmelix.simulation.entities.VMaxSlot;
import com.dalmelix.simulation.entities.VMaxSpecialOutput;
import com.dalmelix.simulation.entities.VirtualBuffer;
import com.dalmelix.simulation.entities.VirtualBulkCreator;
import com.dalmelix.simulation.entities.VirtualCapacityControl;
import com.dalmelix.simulation.entities.VirtualCapacityWatcher;
import com.dalmelix.simulation.entities.VirtualConverter;
import com.dalmelix.simulation.entities.VirtualConveyor;
import com.dalmelix.simulation.entities.VirtualCounter;
import com.dalmelix.simulation.entities.VirtualCreator;
import com.dalmelix.simulation.entities.VirtualDestroyer;
import com.dalmelix.simulation.entities.VirtualDispatcher;
import com.dalmelix.simulation.entities.VirtualDuplicateItemWatcher;
import com.dalmelix.simulation.entities.VirtualEMSVehicle;
import com.dalmelix.simulation.entities.VirtualEMSWaypoint;
import com.dalmelix.simulation.entities.VirtualFromTableCreator;
import com.dalmelix.simulation.entities.VirtualItemCounter;
import com.dalmelix.simulation.entities.VirtualLift;
import com.dalmelix.simulation.entities.VirtualMultiPlaceSRM;
import com.dalmelix.simulation.entities.VirtualMultiplaceConveyor;
import com.dalmelix.simulation.entities.VirtualOrderGenerator;
import com.dalmelix.simulation.entities.VirtualOrderStatsCollector;
import com.dalmelix.simulation.entities.VirtualProcessor;
import com.dalmelix.simulation.entities.VirtualRack;
import com.dalmelix.simulation.entities.VirtualSCS;
import com.dalmelix.simulation.entities.VirtualSCSLift;
import com.dalmelix.simulation.entities.VirtualSRM;
import com.dalmelix.simulation.entities.VirtualScriptExecutor;
import com.dalmelix.simulation.entities.VirtualShuttle;
import com.dalmelix.simulation.entities.VirtualStatsCollector;
import com.dalmelix.simulation.entities.VirtualTurnTable;
import com.dalmelix.simulation.entities.VirtualWeasel;
import com.dalmelix.simulation.entities.VirtualWeaselWaypoint;
import com.dalmelix.simulation.entities.VirtualWmsBinConveyor;
import com.dalmelix.simulation.entities.VirtualWmsPalletConveyor;
import com.dalmelix.simulation.entities.mfs.IMfsDeviceController;
import com.dalmelix.simulation.entities.mfs.MfsConfiguration;
import com.dalmelix.simulation.entities.mfs.MfsGroup;
import com.dalmelix.simulation.entities.mfs.MfsItemType;
import com.dalmelix.simulation.entities.mfs.WmsLoadingUnitAssignment;
import com.dalmelix.simulation.entities.mfs.WmsLuValidationDataAssignment;
import com.dalmelix.simulation.entities.motum.MotumAGV;
import com.dalmelix.simulation.entities.motum.MotumAGVWaypoint;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2FillingPoint;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2PileDroppingPoint;
import com.dalmelix.simulation.entities.periodicactionrobot.PeriodicActionRobotController;
import com.dalmelix.simulation.entities.pickingsorter.PickingSorter;
import com.dalmelix.simulation.entities.pickingsorter.PickingSorterBarcodeScanner;
import com.dalmelix.simulation.entities.pickingsorter.PickingSorterChute;
import com.dalmelix.simulation.entities.pickingsorter.PickingSorterItemInduct;
import com.dalmelix.simulation.entities.pickingsorter.PickingSorterScanner;
import com.dalmelix.simulation.entities.rest.RestServerEntity;
import com.dalmelix.simulation.entities.rest.client.RestClientEntity;
import com.dalmelix.simulation.entities.sdxp.AbstractSdxpConveyor;
import com.dalmelix.simulation.entities.sdxp.ConnectorSdxp;
import com.dalmelix.simulation.entities.sdxp.CsItemError;
import com.dalmelix.simulation.entities.sdxp.CsPlantVariable;
import com.dalmelix.simulation.entities.sdxp.SdxpActionLamp;
import com.dalmelix.simulation.entities.sdxp.SdxpBinBufferingPairBuilder;
import com.dalmelix.simulation.entities.sdxp.SdxpBinController;
import com.dalmelix.simulation.entities.sdxp.SdxpBinConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpBinDestacker;
import com.dalmelix.simulation.entities.sdxp.SdxpBinDiverter;
import com.dalmelix.simulation.entities.sdxp.SdxpBinLift;
import com.dalmelix.simulation.entities.sdxp.SdxpBinMultiPlaceConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpBinSCSTransferPoint;
import com.dalmelix.simulation.entities.sdxp.SdxpBinSRMTransferPoint;
import com.dalmelix.simulation.entities.sdxp.SdxpBinStacker;
import com.dalmelix.simulation.entities.sdxp.SdxpConveyorController;
import com.dalmelix.simulation.entities.sdxp.SdxpCsArea;
import com.dalmelix.simulation.entities.sdxp.SdxpFillLevelAreaCounter;
import com.dalmelix.simulation.entities.sdxp.SdxpItemCreator;
import com.dalmelix.simulation.entities.sdxp.SdxpItemReleaseButton;
import com.dalmelix.simulation.entities.sdxp.SdxpLoopCounter;
import com.dalmelix.simulation.entities.sdxp.SdxpLuProjectValueButton;
import com.dalmelix.simulation.entities.sdxp.SdxpLuProjectValuePanel;
import com.dalmelix.simulation.entities.sdxp.SdxpLuStylePanel;
import com.dalmelix.simulation.entities.sdxp.SdxpNokPanel;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletController;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletConverter;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletDeslaver;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletDestacker;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletEMSTransferPoint;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletForkliftTransferPoint;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletHalfSeparator;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletLift;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletMultiPlaceConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletMultiPlaceShuttle;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletSRMTransferPoint;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletShuttle;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletStacker;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletTurntable;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletWrapper;
import com.dalmelix.simulation.entities.sdxp.SdxpPlantVariableButton;
import com.dalmelix.simulation.entities.sdxp.SdxpPlantVariablePanel;
import com.dalmelix.simulation.entities.sdxp.SdxpPlantVariableSwitch;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.ConnectorRce;
import com.dalmelix.simulation.entities.translog.MiddleStopComponent;
import com.dalmelix.simulation.entities.translog.OverheadActiveDynamicBufferSwitch;
import com.dalmelix.simulation.entities.translog.OverheadBatchBufferComponent;
import com.dalmelix.simulation.entities.translog.OverheadCarrierControlReader;
import com.dalmelix.simulation.entities.translog.OverheadCarrierIngoingModule;
import com.dalmelix.simulation.entities.translog.OverheadCarrierOutgoingModule;
import com.dalmelix.simulation.entities.translog.OverheadCarrierStop;
import com.dalmelix.simulation.entities.translog.OverheadCarrierStuckErrorRobot;
import com.dalmelix.simulation.entities.translog.OverheadCarrierThicknessMeasurement;
import com.dalmelix.simulation.entities.translog.OverheadCirculationConveyor;
import com.dalmelix.simulation.entities.translog.OverheadClearingStationComponent;
import com.dalmelix.simulation.entities.translog.OverheadConfirmationErrorRobot;
import com.dalmelix.simulation.entities.translog.OverheadController;
import com.dalmelix.simulation.entities.translog.OverheadConveyorComponent;
import com.dalmelix.simulation.entities.translog.OverheadCreator;
import com.dalmelix.simulation.entities.translog.OverheadDestroyer;
import com.dalmelix.simulation.entities.translog.OverheadDynamicBufferComponent;
import com.dalmelix.simulation.entities.translog.OverheadDynamicBufferLoopComponent;
import com.dalmelix.simulation.entities.translog.OverheadDynamicOrderBufferComponent;
import com.dalmelix.simulation.entities.translog.OverheadDynamicOrderBufferLoopComponent;
import com.dalmelix.simulation.entities.translog.OverheadEmptyPouchAreaComponent;
import com.dalmelix.simulation.entities.translog.OverheadEmptyPouchAreaGroupComponent;
import com.dalmelix.simulation.entities.translog.OverheadEmptyPouchBufferComponent;
import com.dalmelix.simulation.entities.translog.OverheadEmptyPouchBufferGroupComponent;
import com.dalmelix.simulation.entities.translog.OverheadLaneComponent;
import com.dalmelix.simulation.entities.translog.OverheadLaneFullErrorRobot;
import com.dalmelix.simulation.entities.translog.OverheadLaneWithScannerComponent;
import com.dalmelix.simulation.entities.translog.OverheadLoadingBuffer;
import com.dalmelix.simulation.entities.translog.OverheadLoadingStation;
import com.dalmelix.simulation.entities.translog.OverheadLoadingUnitDisappearedErrorRobot;
import com.dalmelix.simulation.entities.translog.OverheadMatrixSorterComponent;
import com.dalmelix.simulation.entities.translog.OverheadMatrixSorterStageComponent;
import com.dalmelix.simulation.entities.translog.OverheadMetadata;
import com.dalmelix.simulation.entities.translog.OverheadMiddleStopLaneComponent;
import com.dalmelix.simulation.entities.translog.OverheadMotorUnit;
import com.dalmelix.simulation.entities.translog.OverheadNoReadErrorRobot;
import com.dalmelix.simulation.entities.translog.OverheadPassiveDynamicBufferSwitch;
import com.dalmelix.simulation.entities.translog.OverheadPouchFillingPoint;
import com.dalmelix.simulation.entities.translog.OverheadPouchLoadingStationAreaComponent;
import com.dalmelix.simulation.entities.translog.OverheadPouchLoadingStationComponent;
import com.dalmelix.simulation.entities.translog.OverheadPouchUnloadingStationAreaComponent;
import com.dalmelix.simulation.entities.translog.OverheadPouchUnloadingStationComponent;
import com.dalmelix.simulation.entities.translog.OverheadScannerComponent;
import com.dalmelix.simulation.entities.translog.OverheadSeparationErrorRobot;
import com.dalmelix.simulation.entities.translog.OverheadStorageLoopComponent;
import com.dalmelix.simulation.entities.translog.OverheadTrackingErrorRobot;
import com.dalmelix.simulation.entities.translog.OverheadTransferComponent;
import com.dalmelix.simulation.entities.translog.OverheadUnLoadingBuffer;
import com.dalmelix.simulation.entities.translog.OverheadUnitType;
import com.dalmelix.simulation.entities.translog.OverheadUnloadingBufferComponent;
import com.dalmelix.simulation.entities.translog.OverheadUnloadingUnitV1;
import com.dalmelix.simulation.entities.translog.OverheadUnloadingUnitV2;
import com.dalmelix.simulation.entities.translog.OverheadUntrackedErrorRobot;
import com.dalmelix.simulation.entities.translog.OverheadWaypoint;
import com.dalmelix.simulation.entities.w5robot.ffo.OverheadW5RobotFFO;
import com.dalmelix.simulation.entities.w5robot.induct.OverheadW5RobotInduct;
import com.dalmelix.simulation.entities.weasel.Weasel;
import com.dalmelix.simulation.entities.weasel.WeaselConnector;
import com.dalmelix.simulation.entities.weasel.WeaselLift;
import com.dalmelix.simulation.entities.weasel.WeaselWaypoint;
import com.dalmelix.simulation.functions.AutoBinCaseDeviationFunction;
import com.dalmelix.simulation.functions.AutoBinCaseRoutingFunction;
import com.dalmelix.simulation.functions.AutoBinOverflowFunction;
import com.dalmelix.simulation.functions.AutoBinRoutingFunction;
import com.dalmelix.simulation.functions.AutoPCXBinRoutingFunction;
import com.dalmelix.simulation.functions.AutoPalletDeviationFunction;
import com.dalmelix.simulation.functions.AutoPalletRoutingFunction;
import com.dalmelix.simulation.functions.AutoTT08PalletRoutingFunction;
import com.dalmelix.simulation.functions.AutoTT10ConveyorOutputPortFunction;
import com.dalmelix.simulation.functions.AutoTT10ConveyorRoutingFunction;
import com.dalmelix.simulation.functions.AutoTT10PalletConveyorNamingFunction;
import com.dalmelix.simulation.functions.ContextFunction;
import com.dalmelix.simulation.functions.CopyDimensionClassesFunction;
import com.dalmelix.simulation.functions.CreateBinIdentifiersFunction;
import com.dalmelix.simulation.functions.CreateBinsFunction;
import com.dalmelix.simulation.functions.CreateDemoModelFunction;
import com.dalmelix.simulation.functions.CreateEntitiesBetweenFunction;
import com.dalmelix.simulation.functions.CreateEntityBuilderFunction;
import com.dalmelix.simulation.functions.CreateEntityLinksFunction;
import com.dalmelix.simulation.functions.CreateMechanicalNamesFunction;
import com.dalmelix.simulation.functions.CreatePCXBinIdentifiersFunction;
import com.dalmelix.simulation.functions.CreatePalletIdentifiersFunction;
import com.dalmelix.simulation.functions.CreatePalletsFunction;
import com.dalmelix.simulation.functions.CreateTT08xxPalletIdentifiersFunction;
import com.dalmelix.simulation.functions.DeleteItemTagFunction;
import com.dalmelix.simulation.functions.DuplicateFlexiBlock;
import com.dalmelix.simulation.functions.ExportConnectionPropertiesFunction;
import com.dalmelix.simulation.functions.ExportCubyConfigFunction;
import com.dalmelix.simulation.functions.ExportEntityDumpFunction;
import com.dalmelix.simulation.functions.ExportOverheadUnitTable;
import com.dalmelix.simulation.functions.ExportPblFunction;
import com.dalmelix.simulation.functions.ExportPropertiesFromDomain;
import com.dalmelix.simulation.functions.ExportSdxpSocParametersFunction;
import com.dalmelix.simulation.functions.GenerateHostsFileFunction;
import com.dalmelix.simulation.functions.GenerateWeaselSegmentTableFunction;
import com.dalmelix.simulation.functions.GrepFunction;
import com.dalmelix.simulation.functions.ImportACADForOCS;
import com.dalmelix.simulation.functions.ImportCubyConfigFunction;
import com.dalmelix.simulation.functions.ImportFromJsimFunction;
import com.dalmelix.simulation.functions.ImportIFSOCListFunction;
import com.dalmelix.simulation.functions.ImportPcadFilesFunction;
import com.dalmelix.simulation.functions.ImportPeemRoutingStrategyFunction;
import com.dalmelix.simulation.functions.ImportSCADFilesFunction;
import com.dalmelix.simulation.functions.ImportSCADFilesSdxpFunction;
import com.dalmelix.simulation.functions.ImportSCADFilesTT08xxFunction;
import com.dalmelix.simulation.functions.ItemDistributionFunction;
import com.dalmelix.simulation.functions.ManageBinControllersFunction;
import com.dalmelix.simulation.functions.MotumAGVCommandFunction;
import com.dalmelix.simulation.functions.MotumAGVModeFunction;
import com.dalmelix.simulation.functions.OcsLayoutVisualization;
import com.dalmelix.simulation.functions.OpenConnectorDialogFunction;
import com.dalmelix.simulation.functions.OpenConnectorRuntimeDialogFunction;
import com.dalmelix.simulation.functions.OpenRuntimeDialogFunction;
import com.dalmelix.simulation.functions.PropertyCompareFunction;
import com.dalmelix.simulation.functions.SelectByHeightFunction;
import com.dalmelix.simulation.functions.SelectItemRuntimeDialogFunction;
import com.dalmelix.simulation.functions.SetItemIdsFunction;
import com.dalmelix.simulation.functions.SetItemTagsFunction;
import com.dalmelix.simulation.functions.ShowItemRouteLogHistoryFunction;
import com.dalmelix.simulation.functions.SwitchPblAutomatic;
import com.dalmelix.simulation.functions.UserFunction;
import com.dalmelix.simulation.functions.UserFunctionExtended;
import com.dalmelix.simulation.plugin.Plugin;
import com.dalmelix.simulation.plugin.PluginLoader;
import com.dalmelix.simulation.properties.PropertyEvaluator;
import com.dalmelix.simulation.remote.ConnectorRMI;
import com.dalmelix.simulation.useless.ItemBurner;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.GroovyUtils;
import com.dalmelix.simulation.utils.JdbcDriverUtils;
import com.dalmelix.simulation.utils.MathUtils;
import com.dalmelix.simulation.utils.ReflectionUtils;
import com.dalmelix.simulation.utils.VersionUtils;
import com.obtedor.simulation.builders.TT08xxPalletSRMAreaBuilder;
import com.obtedor.simulation.entities.LoadUnitCreateRobot;
import com.obtedor.simulation.functions.ExportObtedorCSdxpConfig;
import com.obtedor.simulation.functions.ExportObtedorCSdxpToServer;
import com.obtedor.simulation.functions.ExportObtedorCSteuerConfig;
import com.obtedor.simulation.functions.RotateItemFunction;
import com.obtedor.simulation.functions.SaveBinScannerRuntimeProperties;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import oracle.jdbc.driver.OracleDriver;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * the base class for creating projects: can be used as it is or used as base class.
 */
public class SimulationApplication {

    // arguments
    public static final String ARG_READ_ONLY = "-readOnly";
    /**
     * These option strings are compared in parseArgs by exact, case-sensitive equality. So
     * "-readonly" or "-readOnly=true" is not recognised and is dropped silently, like any other
     * unknown argument that starts with a dash. Each option only switches its flag on; no argument
     * can switch a flag off again.
     */
    public static final String ARG_EDITOR_ONLY = "-editorOnly";
    public static final String ARG_RUN_SIMULATION = "-runSimulation";
    public static final String ARG_RUNTIME_STATE_OFF = "-runtimeStateOff";

    //
    // attributes
    //

    protected Editor editor;
    /**
     * Only parseArgs sets this, when "-runSimulation" is given, and only the task posted by start
     * reads it. It therefore has to be set before that task runs, and it has no effect through
     * startEditorOnly or when the editor is in editor-only mode.
     */
    protected boolean runSimulation = false;

    //
    // constructor
    //

    /**
     * creates the simulation editor of this addon.
     */
    public SimulationApplication() {
        // Delegates with both registration flags true and no core. The editor creates its own
        // core, every default catalogue is registered, and both the addons package and the
        // "./plugins" directory are scanned. The resulting editor is editable, not read-only.
        this(false, true, true, null);
    }

    /**
     * creates the simulation editor of this addon.
     *
     * @param readOnly
     *          The readOnly flag: if true, only the simulation with visualization is shown.
     */
    public SimulationApplication(final boolean readOnly) {
        // Same as the default constructor except for the read-only flag: defaults, addons and
        // plugins are all still registered, and the editor still creates its own core.
        this(readOnly, true, true, null);
    }

    /**
     * Hands an existing core to the editor instead of letting it create one. With a null core this
     * behaves exactly like SimulationApplication(readOnly), because the posted task below checks
     * for null.
     */
    public SimulationApplication(final boolean readOnly, final Core core) {
        this(readOnly, true, true, core);
    }

    /**
     * creates the simulation editor of this addon.
     *
     * @param readOnly
     *          The readOnly flag: if true, only the simulation with visualization is shown.
     */
    public SimulationApplication(final boolean readOnly, final boolean registerAddons,
            final boolean registerDefaults, final Core core) {
        // Core.init runs synchronously on the calling thread before anything is posted to the
        // event thread. Whatever it prepares therefore exists before the editor-creating task and
        // every registration task run. Keep it ahead of the invokeLater below.
        Core.init();

        // use English as default locale
        Locale.setDefault(Locale.ENGLISH);

        //start application
        SwingUtilities.invokeLater(new Runnable() {

            // The editor is created inside a posted task, so its Swing components are built on the
            // event dispatch thread. Swing's event queue runs tasks in posting order, and every
            // registration below is posted afterwards from this same thread, so the editor field
            // is assigned before any registration task uses it. Until this task has run, getEditor
            // and getCore return null when called from the constructing thread.
            @Override
            public void run() {
                // A null core selects the Editor constructor that builds its own core; a non-null
                // core is passed through to the editor unchanged.
                if (core == null) {
                    editor = new Editor(readOnly);
                } else {
                    editor = new Editor(readOnly, core);
                }
            }
        });

        //register defaults
        if (registerDefaults) {
            // Driver registration runs synchronously here. Each of the other calls posts its own
            // task, so the event thread receives them in this order: entities, string value
            // providers (posted at the end of registerDefaultEntities), overhead components,
            // builders, user functions, context functions, converters, and last speed factors.
            // With registerDefaults false none of these run, and the speed-factor list is left as
            // the animation provides it.
            registerDefaultJdbcDrivers();
            registerDefaultEntities();
            registerDefaultOverheadComponents();
            registerDefaultEntityBuilders();
            registerDefaultUserFunctions();
            registerDefaultContextFunctions();
            registerDefaultConverters();
            registerDefaultSpeedFactors();
        }

        //register addons
        if (registerAddons) {
            // Addons and plugins come after the defaults, so their posted registrations queue
            // behind the default ones. The class scans themselves run synchronously on the
            // constructing thread. A failure in either scan is rethrown as a RuntimeException and
            // aborts the constructor, after the default tasks have already been queued.
            registerAddons();
            // The plugin path is relative to the process working directory, so starting the
            // application from another folder finds a different plugin set or none.
            registerPlugins("./plugins");
        }
    }

    //
    // methods
    //

    /**
     * parse command line arguments.
     */
    public void parseArgs(String[] args) {
        // An empty argument array changes nothing. Arguments starting with a dash are options; any
        // other argument is a file name, and only the first file name is kept. Example:
        // {"-editorOnly", "a.properties", "b.properties"} posts editorOnly(true), then reads
        // "a.properties"; "b.properties" is discarded without a message.
        if (args.length > 0) {
            String propertiesFileName = null;
            for (String arg : args) {
                // An unknown option such as "-verbose" falls through every branch and is skipped
                // silently. A lone "-" also counts as an option and can never be taken as a file
                // name.
                if (arg.startsWith("-")) {
                    // options
                    if (ARG_EDITOR_ONLY.equals(arg)) {
                        // Like readOnly and runtimeStateOff below, this only posts a task. The
                        // flag reaches the editor when the event thread gets there, still ahead of
                        // anything posted later, such as the configure task or start.
                        editorOnly(true);
                    } else if (ARG_READ_ONLY.equals(arg)) {
                        readOnly(true);
                    } else if (ARG_RUN_SIMULATION.equals(arg)) {
                        // Unlike the other options, this sets the field directly on the calling
                        // thread instead of posting a task. The simulation only starts through the
                        // task that start posts, so parseArgs must be called before start for the
                        // option to matter.
                        runSimulation = true;
                    } else if (ARG_RUNTIME_STATE_OFF.equals(arg)) {
                        runtimeStateOff(true);
                    }
                } else {
                    // file names
                    if (propertiesFileName == null) {
                        propertiesFileName = arg;
                    }
                }
            }

            // read property file
            if (propertiesFileName != null) {
                // The file is read synchronously here, but its values are applied in a task posted
                // after the option tasks above. The editor therefore already has the read-only,
                // editor-only and runtime-state flags when the model named by "antsim.model.file"
                // is opened. The boolean result is discarded; an unreadable file is only reported
                // on standard output.
                configure(propertiesFileName);
            }
        }
    }

    /**
     * set default look and feel (without additional libraries).
     */
    public void setDefaultLookAndFeel() {
        try {
            // The Metal look and feel ships with the JDK, so it needs no extra library. Swing
            // components keep the look they were created with, so call this before the
            // constructor, whose posted task builds the editor's components.
            UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
        } catch (Exception e) {
            // Any failure, such as an unloadable or unsupported look-and-feel class, is rethrown
            // unchecked. Startup therefore stops here instead of carrying on with another look.
            throw new RuntimeException(e);
        }
    }

    /**
     * set project name.
     *
     * @param name
     *          the name of the project.
     */
    public void setProjectName(String name) {
        // The name is stored in the process-wide VersionUtils singleton, not on this instance. It
        // is shared by everything in the JVM that reads it there.
        VersionUtils.getinstance().setProjectName(name);
    }

    /**
     * set project version.
     *
     * @param version
     *          the version of the project.
     */
    public void setProjectVersion(String version) {
        // Stored in the same singleton as the project name; a later call overwrites an earlier
        // value.
        VersionUtils.getinstance().setProjectVersion(version);
    }

    /**
     * enable opengl.
     */
    public void activateOpengl() {
        // enable opengl
        System.setProperty("sun.java2d.opengl", "True");
    }

    /**
     * disable opengl.
     */
    public void deactivateOpengl() {
        // disable opengl
        System.setProperty("sun.java2d.opengl", "False");
    }

    /**
     * registers all addons, found as classes in the addons package.
     */
    @Deprecated
    public void registerAddons() {
        // Every class found in the "addons" package is tested against three kinds independently,
        // so one class may be registered as an entity, as a user function and as a builder. A
        // class that matches a kind but cannot be instantiated through its no-argument
        // constructor, such as an abstract class, aborts the whole scan with a RuntimeException.
        // Registrations already posted for earlier classes stay queued.
        List<Class<?>> classes = ReflectionUtils.loadClasses("addons");
        for (Class<?> clazz : classes) {

            if (Entity.class.isAssignableFrom(clazz)) {
                try {
                    // The instance is only used to reach its class and is then dropped. Its
                    // construction still runs, so a constructor that throws ends the scan.
                    Entity entity = (Entity) clazz.getDeclaredConstructor().newInstance();
                    registerEntity(entity.getClass());
                    System.out.println("entity " + clazz + " registered");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            // The extended type is tested first. The else-if then keeps a class that matches both
            // types from being registered twice. The cast to UserFunctionExtended makes the static
            // type select the matching registerUserFunction overload.
            if (UserFunctionExtended.class.isAssignableFrom(clazz)) {
                try {
                    UserFunctionExtended function = (UserFunctionExtended) clazz
                            .getDeclaredConstructor().newInstance();
                    registerUserFunction(function);
                    System.out.println("user function " + clazz + " registered");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else if (UserFunction.class.isAssignableFrom(clazz)) {
                try {
                    UserFunction function = (UserFunction) clazz.getDeclaredConstructor().newInstance();
                    registerUserFunction(function);
                    System.out.println("user function " + clazz + " registered");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            // Not part of the user-function chain, so a builder class that is also an entity or a
            // user function gets both registrations.
            if (EntityBuilder.class.isAssignableFrom(clazz)) {
                try {
                    EntityBuilder builder = (EntityBuilder) clazz.getDeclaredConstructor().newInstance();
                    registerEntityBuilder(builder);
                    System.out.println("entity builder " + clazz + " registered");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * For each plugin, its id is recorded in VersionUtils before its registrations are queued. The
     * id is therefore listed even if a later step for the same plugin throws. Each of the four
     * lists a plugin returns may be null, which is treated as nothing of that kind. Every
     * registration is posted to the event thread, so it takes effect after this method returns.
     */
    public void registerPlugins(String path) {
        try {
            // Loading happens inside the try, so a failure to load any plugin is wrapped like any
            // other error. Plugins processed before a failure remain queued; later ones are not
            // loaded.
            List<Plugin> plugins = PluginLoader.loadPlugins(path);
            for (Plugin plugin : plugins) {
                System.out.println("load plugin " + plugin.getId() + "...");

                VersionUtils.getinstance().addPlugin(plugin.getId());

                // entities
                List<Class<? extends Entity>> entities = plugin.registerEntities();
                if (entities != null) {
                    for (Class<? extends Entity> entity : entities) {
                        registerEntity(entity);
                    }
                }

                // user functions
                List<UserFunction> functions = plugin.registerUserFunctions();
                if (functions != null) {
                    for (UserFunction function : functions) {
                        // The list is typed as UserFunction, so without this test every function
                        // would go to the UserFunction overload. The cast selects the
                        // UserFunctionExtended overload, following the same rule as
                        // registerAddons.
                        if (function instanceof UserFunctionExtended) {
                            registerUserFunction((UserFunctionExtended) function);
                        } else {
                            registerUserFunction(function);
                        }
                    }
                }

                // builders
                List<EntityBuilder> builders = plugin.registerEntityBuilders();
                if (builders != null) {
                    for (EntityBuilder builder : builders) {
                        registerEntityBuilder(builder);
                    }
                }

                // converters
                List<EntityConverter> converters = plugin.registerEntityConverters();
                if (converters != null) {
                    for (EntityConverter converter : converters) {
                        registerEntityConverter(converter);
                    }
                }
            }
        } catch (Exception e) {
            // Every checked or unchecked exception from loading or from a plugin's register
            // methods becomes a RuntimeException. In the constructor this aborts construction
            // after the default registrations have been queued.
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs synchronously on the calling thread, unlike most registrations, because it uses
     * JdbcDriverUtils rather than the editor. The drivers are therefore registered before any
     * posted task, such as opening a model, runs. Only NoClassDefFoundError is caught; other
     * errors propagate to the caller.
     */
    public void registerDefaultJdbcDrivers() {
        try {
            JdbcDriverUtils.registerDriverClass(OracleDriver.class);
            JdbcDriverUtils.registerDriverClass(org.postgresql.Driver.class);
        } catch (NoClassDefFoundError e) {
            // A missing Oracle or PostgreSQL driver only logs the error, so the application still
            // starts without it.
            System.err.println("unable to register OracleDriver JDBC driver " + e);
        }
    }

    /**
     * Registers a project-specific driver immediately on the calling thread. No task is posted, so
     * the driver is available as soon as this returns.
     */
    public void registerJdbcDriver(Class<? extends Driver> clazz) {
        JdbcDriverUtils.registerDriverClass(clazz);
    }

    /**
     * Appends fifteen label and factor pairs, from a quarter speed to 1024 times, to the list held
     * by the editor's animation, in the order shown. Each pair holds the label on the left and the
     * numeric factor on the right; unregisterSpeedFactor matches on the right side. The list is
     * appended to, not replaced, so calling this twice adds every pair a second time.
     */
    public void registerDefaultSpeedFactors() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                List<Pair<String, Double>> speedFactors = editor.getAnimation().getSpeedFactors();
                speedFactors.add(Pair.of("1/4x", 0.25));
                speedFactors.add(Pair.of("1/2x", 0.5));
                speedFactors.add(Pair.of("1.0x", 1.0));
                speedFactors.add(Pair.of("1.5x", 1.5));
                speedFactors.add(Pair.of("2.0x", 2.0));
                speedFactors.add(Pair.of("3.0x", 3.0));
                speedFactors.add(Pair.of("4.0x", 4.0));
                speedFactors.add(Pair.of("8.0x", 8.0));
                speedFactors.add(Pair.of("16.0x", 16.0));
                speedFactors.add(Pair.of("32.0x", 32.0));
                speedFactors.add(Pair.of("64.0x", 64.0));
                speedFactors.add(Pair.of("128.0x", 128.0));
                speedFactors.add(Pair.of("256.0x", 256.0));
                speedFactors.add(Pair.of("512.0x", 512.0));
                speedFactors.add(Pair.of("1024.0x", 1024.0));
            }
        });
    }

    /**
     * Adds one pair after whatever is already in the list. Called after construction, the pair
     * therefore comes after the defaults. Existing factors are not checked, so a value already
     * present gets a second entry.
     */
    public void registerSpeedFactor(final String label, final Double speedFactor) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                List<Pair<String, Double>> speedFactors = editor.getAnimation().getSpeedFactors();
                speedFactors.add(Pair.of(label, speedFactor));
            }
        });
    }

    /**
     * Matches on the factor and never on the label. It removes every entry whose value
     * MathUtils.relativelyEqual accepts, so duplicates added through registerSpeedFactor go as
     * well. Example: after the defaults, unregisterSpeedFactor(1024.0) removes "1024.0x" and
     * leaves fourteen entries.
     */
    public void unregisterSpeedFactor(final Double speedFactor) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                List<Pair<String, Double>> speedFactors = editor.getAnimation().getSpeedFactors();
                // Removal goes through the iterator so entries can be dropped while the list is
                // being walked. For the standard List implementations, removing through the list
                // itself inside this loop would throw ConcurrentModificationException.
                for (Iterator<Pair<String, Double>> it = speedFactors.iterator(); it.hasNext();) {
                    if (MathUtils.relativelyEqual(speedFactor, it.next().getRight())) {
                        it.remove();
                    }
                }
            }
        });
    }

    /**
     * registers default entities.
     */
    public void registerDefaultEntities() {
        // One task registers every default entity class in the fixed order written here. Three
        // spots depend on classes that may be absent and catch NoClassDefFoundError: the single
        // Lighthouse connector, the overhead block and the SDXP block. A failure in one of them
        // prints to standard error and skips only the rest of that spot, so every registration
        // after it still runs.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // connectors
                editor.registerEntity(ConnectorNGKP.class);
                editor.registerEntity(ConnectorPCX.class);
                editor.registerEntity(ConnectorRMI.class);
                editor.registerEntity(ConnectorSQL.class);
                editor.registerEntity(ConnectorJMS.class);
                editor.registerEntity(ConnectorOPCUA.class);
                // Guarded on its own, so only this connector is lost when its classes cannot be
                // loaded; the connectors after it are still registered.
                try {
                    editor.registerEntity(ConnectorLighthouse.class);
                } catch (NoClassDefFoundError e) {
                    System.err.println("unable to register ConnectorLighthouse entities: assume lh-simulation-server library is missing: " + e);
                }
                editor.registerEntity(ConnectorCuby.class);
                editor.registerEntity(ConnectorVmax2.class);
                editor.registerEntity(TelegramResponder.class);
                editor.registerEntity(TelegramObserver.class);

                // pallet
                editor.registerEntity(PalletController.class);
                editor.registerEntity(PalletConveyor.class);
                editor.registerEntity(PalletCreator.class);
                editor.registerEntity(PalletFromFileCreator.class);
                editor.registerEntity(PalletFromFileCreatorAdvanced.class);
                editor.registerEntity(PalletFromTelegramCreator.class);
                editor.registerEntity(PalletDestroyer.class);
                editor.registerEntity(PalletBuffer.class);
                editor.registerEntity(PalletProcessor.class);
                editor.registerEntity(PalletConverter.class);
                editor.registerEntity(PalletInfeedConveyor.class);
                editor.registerEntity(PalletWrapper.class);
                editor.registerEntity(PalletPrinter.class);
                editor.registerEntity(PalletTurnTable.class);
                editor.registerEntity(PalletStacker.class);
                editor.registerEntity(PalletDestacker.class);
                editor.registerEntity(PalletCombiStacker.class);
                editor.registerEntity(PalletUnderlayer.class);
                editor.registerEntity(PalletDeUnderlayer.class);
                editor.registerEntity(PalletExchanger.class);
                editor.registerEntity(PalletLift.class);
                editor.registerEntity(PalletShuttle.class);
                editor.registerEntity(PalletDepalletizer.class);
                editor.registerEntity(PalletDepalletizerPlace.class);
                editor.registerEntity(PalletMultiPlaceConveyor.class);
                editor.registerEntity(PalletMultiPlaceLift.class);
                editor.registerEntity(PalletNOKPanel.class);
                editor.registerEntity(PalletEMSController.class);
                editor.registerEntity(PalletEMSWaypoint.class);
                editor.registerEntity(PalletEMSVehicle.class);
                editor.registerEntity(PalletEMSTransferpoint.class);
                editor.registerEntity(PalletOrbiter.class);
                editor.registerEntity(PalletSRM2.class);
                editor.registerEntity(PalletSRMTransferPoint.class);
                editor.registerEntity(PalletRack2.class);
                editor.registerEntity(PalletMRSAGV.class);
                editor.registerEntity(PalletMRSAisleEntrance.class);
                editor.registerEntity(PalletMRSController.class);
                editor.registerEntity(PalletMRSTransferPoint.class);
                editor.registerEntity(PalletMRSRack.class);

                // TT08xx Pallet
                editor.registerEntity(TT08xxPalletController.class);
                editor.registerEntity(TT08xxPalletConveyor.class);
                editor.registerEntity(TT08xxPalletConverter.class);
                editor.registerEntity(TT08xxPalletTurnTable.class);
                editor.registerEntity(TT08xxPalletStacker.class);
                editor.registerEntity(TT08xxPalletDestacker.class);
                editor.registerEntity(TT08xxPalletCombiStacker.class);
                editor.registerEntity(TT08xxPalletInfeedConveyor.class);
                editor.registerEntity(TT08xxPalletLift.class);
                editor.registerEntity(TT08xxPalletProcessor.class);
                editor.registerEntity(TT08xxPalletShuttle.class);
                editor.registerEntity(TT08xxPalletMultiPlaceConveyor.class);
                editor.registerEntity(TT08xxPalletSRMTransferPoint.class);
                editor.registerEntity(TT08xxPalletEMSTransferpoint.class);
                editor.registerEntity(TT08xxPalletWrapper.class);
                editor.registerEntity(TT08xxPalletUnderlayer.class);
                editor.registerEntity(TT08xxPalletDeUnderlayer.class);
                editor.registerEntity(TT08xxPalletFromTelegramCreator.class);

                // TT10 Pallet
                editor.registerEntity(TT10PalletController.class);
                editor.registerEntity(TT10PalletConveyor.class);
                editor.registerEntity(TT10PalletConverter.class);
                editor.registerEntity(TT10PalletTurnTable.class);
                editor.registerEntity(TT10PalletStacker.class);
                editor.registerEntity(TT10PalletDestacker.class);
                editor.registerEntity(TT10PalletCombiStacker.class);
                editor.registerEntity(TT10PalletLift.class);
                editor.registerEntity(TT10PalletShuttle.class);
                editor.registerEntity(TT10PalletMultiPlaceConveyor.class);
                editor.registerEntity(TT10PalletSRMTransferPoint.class);
                editor.registerEntity(TT10PalletSRM.class);
                editor.registerEntity(TT11PalletSRM.class);

                // bin
                editor.registerEntity(BinController.class);
                editor.registerEntity(BinConveyor.class);
                editor.registerEntity(BinScanner.class);
                editor.registerEntity(BinScannerInRack.class);
                editor.registerEntity(BinCasePusher.class);
                editor.registerEntity(BinCasePusherTarget.class);
                editor.registerEntity(BinCreator.class);
                editor.registerEntity(BinFromFileCreator.class);
                editor.registerEntity(BinFromFileCreatorAdvanced.class);
                editor.registerEntity(BinFromTelegramCreator.class);
                editor.registerEntity(BinDestroyer.class);
                editor.registerEntity(BinBuffer.class);
                editor.registerEntity(BinMultiPlaceConveyor.class);
                editor.registerEntity(BinStacker.class);
                editor.registerEntity(BinDestacker.class);
                editor.registerEntity(BinCombiStacker.class);
                editor.registerEntity(BinLift.class);
                editor.registerEntity(BinShippingLabelApplicator.class);
                editor.registerEntity(BinShippingLabelDetector.class);
                editor.registerEntity(BinShippingLabelVerifier.class);
                editor.registerEntity(BinSRM2.class);
                editor.registerEntity(BinSRMTransferPoint.class);
                editor.registerEntity(BinSRMTransferPointTT19.class);
                editor.registerEntity(BinRack2.class);
                editor.registerEntity(BinSCS2.class);
                editor.registerEntity(BinSCS2Lift.class);
                editor.registerEntity(BinSCSTransferPoint.class);
                editor.registerEntity(BinCaseController.class);
                editor.registerEntity(BinCaseConveyor.class);
                editor.registerEntity(BinCaseNavetteTransferPoint.class);
                editor.registerEntity(BinCaseSequenceConveyor.class);
                editor.registerEntity(BinNavette2.class);
                editor.registerEntity(BinNavetteLift2.class);
                editor.registerEntity(BinNavetteTransferpoint.class);
                editor.registerEntity(BinNavetteRack2.class);
                editor.registerEntity(BinMRSAGV.class);
                editor.registerEntity(BinMRSAisleEntrance.class);
                editor.registerEntity(BinMRSController.class);
                editor.registerEntity(BinMRSTransferPoint.class);
                editor.registerEntity(BinMRSRack.class);
                editor.registerEntity(BinWeaselController.class);
                editor.registerEntity(BinWeaselWaypoint.class);
                editor.registerEntity(BinWeasel.class);

                // bin flexi
                editor.registerEntity(BinFlexiShuttle.class);
                editor.registerEntity(BinFlexiConnectingAisle.class);
                editor.registerEntity(BinFlexiRoamingShuttle.class);
                editor.registerEntity(BinFlexiRoamingSFA.class);
                editor.registerEntity(BinFlexiShuttleAAC.class);
                editor.registerEntity(BinFlexiShuttleLift.class);
                editor.registerEntity(BinFlexiShuttleRack.class);
                editor.registerEntity(BinFlexiShuttleTransferConveyor.class);
                editor.registerEntity(BinFlexiShuttleTransferRack.class);

                // cuby
                editor.registerEntity(CubyAisleController.class);
                editor.registerEntity(CubyLifter.class);
                editor.registerEntity(CubyShuttle.class);
                editor.registerEntity(CubyTransferPoint.class);

                // pcx
                editor.registerEntity(PCXBinController.class);
                editor.registerEntity(PCXBinControllerNGKP.class);
                editor.registerEntity(PCXBinConveyor.class);
                editor.registerEntity(PCXBinScanner.class);
                editor.registerEntity(PCXBinSequencer.class);
                editor.registerEntity(PCXBinLabeler.class);
                editor.registerEntity(PCXBinInserter.class);
                editor.registerEntity(PCXBinDocumentDrop.class);
                editor.registerEntity(PCXBinLiddingAndInsertion.class);
                editor.registerEntity(PCXBinAutomaticLabelingSystem.class);
                editor.registerEntity(PCXBinSRMTransferpoint.class);
                editor.registerEntity(PCXBinSCSTransferpoint.class);
                editor.registerEntity(PCXBinLightSensor.class);
                editor.registerEntity(PCXPBLController.class);

                editor.registerEntity(PCXAFrame.class);
                editor.registerEntity(PCXAFramePileDroppingPoint.class);
                editor.registerEntity(PCXAFrameResponseConveyor.class);

                editor.registerEntity(PCXAFrameStartServer.class);

                editor.registerEntity(PCXAFrameStartingPoint.class);
                editor.registerEntity(PCXAFrameStartingPointController.class);
                editor.registerEntity(PCXAFrameSwitchPoint.class);
                editor.registerEntity(PCXAFrameAnnounceScanner.class);

                editor.registerEntity(PCXAFrame2.class);
                editor.registerEntity(PCXAFrame2FillingPoint.class);
                editor.registerEntity(PCXAFrame2PileDroppingPoint.class);

                editor.registerEntity(PickingSorter.class);
                editor.registerEntity(PickingSorterChute.class);
                editor.registerEntity(PickingSorterScanner.class);
                editor.registerEntity(PickingSorterBarcodeScanner.class);
                editor.registerEntity(PickingSorterItemInduct.class);

                // TT10 Bin
                editor.registerEntity(TT10BinController.class);
                editor.registerEntity(TT10BinConveyor.class);
                editor.registerEntity(TT10BinStacker.class);
                editor.registerEntity(TT10BinDestacker.class);
                editor.registerEntity(TT10BinCombiStacker.class);
                editor.registerEntity(TT10BinLift.class);
                editor.registerEntity(TT10BinMultiPlaceConveyor.class);
                editor.registerEntity(TT10BinSRMTransferPoint.class);
                editor.registerEntity(TT10BinSRM.class);
                editor.registerEntity(TT11BinSRM.class);

                // Weasel
                editor.registerEntity(WeaselConnector.class);
                editor.registerEntity(WeaselWaypoint.class);
                editor.registerEntity(WeaselLift.class);
                editor.registerEntity(Weasel.class);

                // Motum AGV
                editor.registerEntity(MotumAGV.class);
                editor.registerEntity(MotumAGVWaypoint.class);

                // Logimat
                editor.registerEntity(Logimat.class);

                // REST
                editor.registerEntity(RestServerEntity.class);
                editor.registerEntity(RestClientEntity.class);

                // Overhead
                try {
                    // Registration in this block stops at the first class that cannot be loaded.
                    // Classes listed before it stay registered. Everything after it, including the
                    // W5 robots and error robots, is skipped together and reported in one message.
                    editor.registerEntity(OverheadMetadata.class);
                    editor.registerEntity(ConnectorRce.class);
                    editor.registerEntity(OverheadController.class);
                    editor.registerEntity(OverheadCirculationConveyor.class);
                    editor.registerEntity(OverheadCarrierControlReader.class);
                    editor.registerEntity(OverheadCarrierIngoingModule.class);
                    editor.registerEntity(OverheadCarrierOutgoingModule.class);
                    editor.registerEntity(OverheadUnLoadingBuffer.class);
                    editor.registerEntity(OverheadCarrierStop.class);
                    editor.registerEntity(OverheadCreator.class);
                    editor.registerEntity(OverheadDestroyer.class);
                    editor.registerEntity(OverheadLoadingStation.class);
                    editor.registerEntity(OverheadUnloadingUnitV1.class);
                    editor.registerEntity(OverheadUnloadingUnitV2.class);
                    editor.registerEntity(OverheadMotorUnit.class);
                    editor.registerEntity(OverheadWaypoint.class);
                    editor.registerEntity(OverheadPassiveDynamicBufferSwitch.class);
                    editor.registerEntity(OverheadActiveDynamicBufferSwitch.class);
                    editor.registerEntity(OverheadPouchFillingPoint.class);
                    editor.registerEntity(OverheadLoadingBuffer.class);
                    editor.registerEntity(OverheadCarrierThicknessMeasurement.class);

                    // W5 Robots
                    editor.registerEntity(OverheadW5RobotInduct.class);
                    editor.registerEntity(OverheadW5RobotFFO.class);
                    editor.registerEntity(OverheadNoReadErrorRobot.class);
                    editor.registerEntity(OverheadLoadingUnitDisappearedErrorRobot.class);
                    editor.registerEntity(OverheadCarrierStuckErrorRobot.class);
                    editor.registerEntity(OverheadUntrackedErrorRobot.class);
                    editor.registerEntity(OverheadTrackingErrorRobot.class);
                    editor.registerEntity(OverheadLaneFullErrorRobot.class);
                    editor.registerEntity(OverheadConfirmationErrorRobot.class);
                    editor.registerEntity(OverheadSeparationErrorRobot.class);
                } catch (NoClassDefFoundError e) {
                    System.err.println("unable to register Overhead/OCS entities: assume ocs-soc-rce library is missing: " + e);
                }

                // ItemDestroyers
                editor.registerEntity(ItemDestroyer.class);
                editor.registerEntity(ItemCreatorAndDestroyerController.class);
                editor.registerEntity(ItemBurner.class);

                // robot test
                editor.registerEntity(Robot.class);
                editor.registerEntity(RobotWaypoint.class);
                editor.registerEntity(RobotController.class);
                editor.registerEntity(ErrorRobotConveyor.class);
                editor.registerEntity(ErrorRobotScanner.class);
                editor.registerEntity(ErrorRobotSRM.class);
                editor.registerEntity(ImportRobotRack.class);
                editor.registerEntity(ImportRobotReceiving.class);
                editor.registerEntity(LoadUnitCreateRobot.class);
                editor.registerEntity(PeriodicActionRobotController.class);

                // graphical components
                editor.registerEntity(ShapeRect.class);
                editor.registerEntity(ShapeOval.class);
                editor.registerEntity(ShapeLine.class);
                editor.registerEntity(ShapeText.class);
                editor.registerEntity(ShapeImage.class);
                editor.registerEntity(SymbolScanner.class);
                editor.registerEntity(SymbolShapeControl.class);
                editor.registerEntity(SymbolScale.class);
                editor.registerEntity(SymbolPanel.class);
                editor.registerEntity(SymbolBarcodePrinter.class);
                editor.registerEntity(SymbolLabelPrinter.class);
                editor.registerEntity(SymbolChime.class);
                editor.registerEntity(SymbolRobot.class);
                editor.registerEntity(SymbolReadWriter.class);
                editor.registerEntity(SymbolButton.class);
                editor.registerEntity(SymbolRotarySwitch.class);
                editor.registerEntity(SymbolPullSwitch.class);
                editor.registerEntity(SymbolLight.class);
                editor.registerEntity(SymbolTrafficLight.class);
                editor.registerEntity(SymbolTerminal.class);
                editor.registerEntity(SymbolTrafficDirection.class);
                editor.registerEntity(SymbolAutomaticDirection.class);
                editor.registerEntity(SymbolTUEmpty.class);
                editor.registerEntity(SymbolTULoaded.class);
                editor.registerEntity(SymbolTUPartiallyLoaded.class);
                editor.registerEntity(SymbolDescription.class);
                editor.registerEntity(SymbolObtedorLogo.class);

                // virtuals
                editor.registerEntity(VirtualConveyor.class);
                editor.registerEntity(VirtualCreator.class);
                editor.registerEntity(VirtualFromTableCreator.class);
                editor.registerEntity(VirtualBulkCreator.class);
                editor.registerEntity(VirtualDestroyer.class);
                editor.registerEntity(VirtualOrderGenerator.class);
                editor.registerEntity(VirtualBuffer.class);
                editor.registerEntity(VirtualDispatcher.class);
                editor.registerEntity(VirtualMultiplaceConveyor.class);
                editor.registerEntity(VirtualProcessor.class);
                editor.registerEntity(VirtualConverter.class);
                editor.registerEntity(VirtualTurnTable.class);
                editor.registerEntity(VirtualLift.class);
                editor.registerEntity(VirtualShuttle.class);
                editor.registerEntity(VirtualSRM.class);
                editor.registerEntity(VirtualMultiPlaceSRM.class);
                editor.registerEntity(VirtualRack.class);
                editor.registerEntity(VirtualEMSVehicle.class);
                editor.registerEntity(VirtualEMSWaypoint.class);
                editor.registerEntity(VirtualSCS.class);
                editor.registerEntity(VirtualSCSLift.class);
                editor.registerEntity(VirtualWeasel.class);
                editor.registerEntity(VirtualWeaselWaypoint.class);

                // virtual observers
                editor.registerEntity(VirtualCapacityControl.class);
                editor.registerEntity(VirtualCapacityWatcher.class);
                editor.registerEntity(VirtualDuplicateItemWatcher.class);
                editor.registerEntity(VirtualCounter.class);
                editor.registerEntity(VirtualItemCounter.class);
                editor.registerEntity(VirtualStatsCollector.class);
                editor.registerEntity(VirtualOrderStatsCollector.class);
                editor.registerEntity(VirtualScriptExecutor.class);

                // wms
                editor.registerEntity(VirtualWmsPalletConveyor.class);
                editor.registerEntity(VirtualWmsBinConveyor.class);

                // VMax
                editor.registerEntity(VMax.class);
                editor.registerEntity(VMaxSlot.class);
                editor.registerEntity(VMaxConveyor.class);
                editor.registerEntity(VMaxPrologue.class);
                editor.registerEntity(VMaxResponseConveyor.class);
                editor.registerEntity(VMaxPileDroppingPoint.class);
                editor.registerEntity(VMaxSpecialOutput.class);

                // PBL
                editor.registerEntity(ConnectorPblText.class);
                editor.registerEntity(PblController.class);
                editor.registerEntity(PblGadget.class);

                // PPS
                editor.registerEntity(PPSConveyor.class);
                editor.registerEntity(PPSGadget.class);
                editor.registerEntity(PPSPileDroppingPoint.class);
                editor.registerEntity(PPSResponseConveyor.class);

                //SDXP
                try {
                    // Same all-or-rest behaviour as the overhead block: an unloadable class ends
                    // the SDXP registrations at that point. MfsConfiguration below is outside the
                    // guard and is still registered.
                    editor.registerEntity(ConnectorSdxp.class);
                    editor.registerEntity(SdxpActionLamp.class);
                    editor.registerEntity(SdxpFillLevelAreaCounter.class);
                    editor.registerEntity(SdxpItemCreator.class);
                    editor.registerEntity(SdxpItemReleaseButton.class);
                    editor.registerEntity(SdxpLuProjectValueButton.class);
                    editor.registerEntity(SdxpLuProjectValuePanel.class);
                    editor.registerEntity(SdxpLuStylePanel.class);
                    editor.registerEntity(SdxpLoopCounter.class);
                    editor.registerEntity(SdxpNokPanel.class);
                    editor.registerEntity(SdxpPlantVariableButton.class);
                    editor.registerEntity(SdxpPlantVariablePanel.class);
                    editor.registerEntity(SdxpPlantVariableSwitch.class);
                    editor.registerEntity(SdxpBinController.class);
                    editor.registerEntity(SdxpBinConveyor.class);
                    editor.registerEntity(SdxpBinMultiPlaceConveyor.class);
                    editor.registerEntity(SdxpBinBufferingPairBuilder.class);
                    editor.registerEntity(SdxpBinLift.class);
                    editor.registerEntity(SdxpBinStacker.class);
                    editor.registerEntity(SdxpBinDestacker.class);
                    editor.registerEntity(SdxpBinDiverter.class);
                    editor.registerEntity(SdxpBinSRMTransferPoint.class);
                    editor.registerEntity(SdxpBinSCSTransferPoint.class);
                    editor.registerEntity(SdxpPalletController.class);
                    editor.registerEntity(SdxpPalletConveyor.class);
                    editor.registerEntity(SdxpPalletMultiPlaceConveyor.class);
                    editor.registerEntity(SdxpPalletMultiPlaceShuttle.class);
                    editor.registerEntity(SdxpPalletConverter.class);
                    editor.registerEntity(SdxpPalletLift.class);
                    editor.registerEntity(SdxpPalletShuttle.class);
                    editor.registerEntity(SdxpPalletStacker.class);
                    editor.registerEntity(SdxpPalletDestacker.class);
                    editor.registerEntity(SdxpPalletDeslaver.class);
                    editor.registerEntity(SdxpPalletHalfSeparator.class);
                    editor.registerEntity(SdxpPalletTurntable.class);
                    editor.registerEntity(SdxpPalletWrapper.class);
                    editor.registerEntity(SdxpPalletSRMTransferPoint.class);
                    editor.registerEntity(SdxpPalletEMSTransferPoint.class);
                    editor.registerEntity(SdxpPalletForkliftTransferPoint.class);
                } catch (NoClassDefFoundError e) {
                    System.err.println("unable to register SDXP entities: assume socif-sdxp library is missing: " + e);
                }

                // MFS
                editor.registerEntity(MfsConfiguration.class);
            }
        });

        // Called outside the posted task, so the providers are queued as a separate task that runs
        // right after the entity task. Calling registerDefaultEntities on its own therefore also
        // installs the default string providers.
        registerDefaultStringAllowedValuesProviders();
    }

    public void registerDefaultOverheadComponents() {
        // Overhead components go into their own editor registry, separate from the entity
        // catalogue, and are registered in one posted task in the order listed.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                editor.registerOverheadComponent(OverheadLaneComponent.class);
                editor.registerOverheadComponent(OverheadConveyorComponent.class);
                editor.registerOverheadComponent(OverheadPouchLoadingStationComponent.class);
                editor.registerOverheadComponent(OverheadDynamicBufferComponent.class);
                editor.registerOverheadComponent(OverheadDynamicOrderBufferComponent.class);
                editor.registerOverheadComponent(OverheadConveyorComponent.class);
                editor.registerOverheadComponent(OverheadStorageLoopComponent.class);
                editor.registerOverheadComponent(OverheadMiddleStopLaneComponent.class);
                editor.registerOverheadComponent(MiddleStopComponent.class);
                editor.registerOverheadComponent(OverheadLaneWithScannerComponent.class);
                editor.registerOverheadComponent(OverheadPouchUnloadingStationComponent.class);
                editor.registerOverheadComponent(OverheadDynamicBufferComponent.class);
                editor.registerOverheadComponent(OverheadScannerComponent.class);
                editor.registerOverheadComponent(OverheadEmptyPouchBufferComponent.class);
                editor.registerOverheadComponent(OverheadEmptyPouchBufferGroupComponent.class);
                editor.registerOverheadComponent(OverheadUnloadingBufferComponent.class);
                editor.registerOverheadComponent(OverheadMatrixSorterStageComponent.class);
                editor.registerOverheadComponent(OverheadMatrixSorterComponent.class);
                editor.registerOverheadComponent(OverheadDynamicOrderBufferLoopComponent.class);
                editor.registerOverheadComponent(OverheadDynamicOrderBufferComponent.class);
                editor.registerOverheadComponent(OverheadPouchLoadingStationAreaComponent.class);
                editor.registerOverheadComponent(OverheadPouchUnloadingStationAreaComponent.class);
                editor.registerOverheadComponent(OverheadTransferComponent.class);
                editor.registerOverheadComponent(OverheadBatchBufferComponent.class);
                editor.registerOverheadComponent(OverheadClearingStationComponent.class);
                editor.registerOverheadComponent(OverheadEmptyPouchAreaComponent.class);
                editor.registerOverheadComponent(OverheadEmptyPouchAreaGroupComponent.class);
                editor.registerOverheadComponent(OverheadDynamicBufferLoopComponent.class);
            }
        });
    }

    /**
     * register default property page functions for properties with type String.
     */
    public void registerDefaultStringAllowedValuesProviders() {
        // Each key names a provider that maps the container whose property is being edited to the
        // allowed String values. It returns null when the container has the wrong type or no core
        // is found. Providers that need the model resolve it through getCore, which also covers
        // the core itself and the editor's fallbacks. Each provider computes its list when
        // invoked, from the model as it is then; nothing is cached here.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // SDXP
                PropertyEvaluator.registerStringAllowedValuesProvider("sdxpDirectionMark", e -> {
                    // Conveyors supply their own allowed values. Only areas need the group scan
                    // below, and any other container gets null.
                    if (e instanceof AbstractSdxpConveyor) {
                        return ((AbstractSdxpConveyor) e).getDirectionMarkAllowedValues();
                    }

                    // For an area, the choices are the direction marks found recursively in the
                    // area's group. They are the aliases of direction-mark conveyors plus the
                    // directions reachable from reporting points. Without a core, null is
                    // returned, not an empty array.
                    if (e instanceof SdxpCsArea) {
                        Core core = getCore(e);
                        if (core != null) {
                            return getSdxpDirectionMarks(((SdxpCsArea) e).getAreaName(), core).toArray(new String[0]);
                        }
                    }

                    return null;
                });
                // Offers the choices for an MFS group. They combine the SDXP direction marks in
                // the group with node names taken from PCX conveyors in the same group and its
                // subgroups.
                PropertyEvaluator.registerStringAllowedValuesProvider("recircDirectionMarkNodeName", e -> {
                    if (e instanceof MfsGroup) {
                        Core core = getCore(e);
                        if (core != null) {
                            // The TreeSet merges names found by both sources and returns them in
                            // alphabetical order.
                            Set<String> names = new TreeSet<>();
                            names.addAll(getSdxpDirectionMarks(((MfsGroup) e).getGroupName(), core));
                            List<PCXBinConveyor> pcxConveyors = core.getEntitiesInGroupRecursively(((MfsGroup) e).getGroupName(), PCXBinConveyor.class);
                            pcxConveyors.forEach(c -> {
                                // Only PCX conveyors that are not station queries and have both a
                                // station name and a node name contribute, and they contribute the
                                // node name. Example: a conveyor with station "S1" and node "N7"
                                // adds "N7"; the same conveyor without a node name adds nothing.
                                if (!c.isStationQuery() && c.getStationName() != null && c.getNodeName() != null) {
                                    names.add(c.getNodeName());
                                }
                            });
                            return names.toArray(new String[0]);
                        }
                    }
                    return null;
                });
                // Areas only. The list comes from getSdxpReportingPoints for the area's group,
                // already sorted and free of duplicates.
                PropertyEvaluator.registerStringAllowedValuesProvider("sdxpReportingPoints", e -> {
                    if (e instanceof SdxpCsArea) {
                        Core core = getCore(e);
                        if (core != null) {
                            return getSdxpReportingPoints(((SdxpCsArea) e).getAreaName(), core).toArray(new String[0]);
                        }
                    }
                    return null;
                });
                // Mirrors the node-name provider above, but for reporting points. The SDXP
                // reporting points of the MFS group are combined with PCX station names, sorted in
                // one TreeSet.
                PropertyEvaluator.registerStringAllowedValuesProvider("recircReportingPointStationName", e -> {
                    if (e instanceof MfsGroup) {
                        Core core = getCore(e);
                        if (core != null) {
                            Set<String> names = new TreeSet<>();
                            names.addAll(getSdxpReportingPoints(((MfsGroup) e).getGroupName(), core));
                            List<PCXBinConveyor> pcxConveyors = core.getEntitiesInGroupRecursively(((MfsGroup) e).getGroupName(), PCXBinConveyor.class);
                            pcxConveyors.forEach(c -> {
                                // Here only station-query conveyors count, and they add their
                                // station name; no node name is required. This is the opposite
                                // selection from the node-name provider, so one conveyor never
                                // feeds both lists.
                                if (c.isStationQuery() && c.getStationName() != null) {
                                    names.add(c.getStationName());
                                }
                            });
                            return names.toArray(new String[0]);
                        }
                    }
                    return null;
                });
                // Only SDXP conveyors have segmentation points; every other container gets null.
                PropertyEvaluator.registerStringAllowedValuesProvider("sdxpSegmentationPoint", e -> {
                    if (e instanceof AbstractSdxpConveyor) {
                        return ((AbstractSdxpConveyor) e).getSegmentPointNameAllowedValues();
                    }
                    return null;
                });
                // The key is used exactly as written and must equal the property's key for the
                // provider to be found. Names come from the conveyor's controller and are sorted;
                // a conveyor without a controller gets null.
                PropertyEvaluator.registerStringAllowedValuesProvider("plantVariabless", e -> {
                    if (e instanceof AbstractSdxpConveyor) {
                        SdxpConveyorController controller = ((AbstractSdxpConveyor) e).getController();
                        if (controller != null) {
                            return controller.getPlantVariables().stream().map(CsPlantVariable::getName).sorted().collect(Collectors.toList()).toArray(new String[0]);
                        }
                    }
                    return null;
                });

                // conveyors
                PropertyEvaluator.registerStringAllowedValuesProvider("outputIds", e -> {
                    // "outputIds" and "inputOutputIds" accept any Entity, while the two
                    // output-conveyor keys below need an AbstractConveyor. Each one delegates, so
                    // the entity computes its own candidates.
                    if (e instanceof Entity) {
                        return ((Entity) e).getOutputIdAllowedValues();
                    }
                    return null;
                });
                PropertyEvaluator.registerStringAllowedValuesProvider("outputConveyorIds", e -> {
                    if (e instanceof AbstractConveyor) {
                        return ((AbstractConveyor) e).getOutputConveyorIdAllowedValues();
                    }
                    return null;
                });
                PropertyEvaluator.registerStringAllowedValuesProvider("outputConveyorAliases", e -> {
                    if (e instanceof AbstractConveyor) {
                        return ((AbstractConveyor) e).getOutputConveyorAliasesAllowedValues();
                    }
                    return null;
                });
                PropertyEvaluator.registerStringAllowedValuesProvider("inputOutputIds", e -> {
                    if (e instanceof Entity) {
                        return ((Entity) e).getInputOutputIdAllowedValues();
                    }
                    return null;
                });

                // SDXP Items and Positions
                PropertyEvaluator.registerStringAllowedValuesProvider("sdxpLuErrorNames", e -> {
                    // Ignores both the container and the model, so it answers even without a core,
                    // and even for a null container.
                    return CsItemError.names();
                });

                // point of views
                PropertyEvaluator.registerStringAllowedValuesProvider("pointOfView", e -> {
                    // Without a core the provider returns null and the property gets no list.
                    Core core = getCore(e);
                    if (core != null) {
                        List<String> povs = new ArrayList<>();
                        // The empty string comes first so the property can be cleared to no point
                        // of view. The names that follow keep the key order of the core's
                        // point-of-view map.
                        povs.add("");
                        povs.addAll(core.getPointsOfView().keySet());
                        return povs.toArray(new String[0]);
                    }
                    return null;
                });

                // MFS Item Types
                PropertyEvaluator.registerStringAllowedValuesProvider("itemTypeNames", e -> {
                    // Names keep the order of the configuration's item-type list, and duplicates
                    // are not removed. A model without an MfsConfiguration entity gets null.
                    Core core = getCore(e);
                    if (core != null) {
                        MfsConfiguration mfsConfig = (MfsConfiguration) core.getEntityByClass(MfsConfiguration.class);
                        if (mfsConfig != null) {
                            return mfsConfig.getItemTypes().stream().map(MfsItemType::getName).collect(Collectors.toList()).toArray(new String[0]);
                        }
                    }
                    return null;
                });
                // Sorted and de-duplicated by a TreeSet. A SOC id is added as its decimal string
                // only when it is above zero, so zero or a negative id adds nothing. Every value
                // is a string and sorts by characters: types "Tote" with id 12 and "Box" with id 9
                // give "12", "9", "Box", "Tote".
                PropertyEvaluator.registerStringAllowedValuesProvider("itemTypeNamesAndSocIds", e -> {
                    Core core = getCore(e);
                    if (core != null) {
                        MfsConfiguration mfsConfig = (MfsConfiguration) core.getEntityByClass(MfsConfiguration.class);
                        if (mfsConfig != null) {
                            TreeSet<String> values = new TreeSet<>();
                            for (MfsItemType type : mfsConfig.getItemTypes()) {
                                values.add(type.getName());
                                if (type.getSocId() > 0) {
                                    values.add(String.valueOf(type.getSocId()));
                                }
                            }
                            return values.toArray(new String[0]);
                        }
                    }
                    return null;
                });

                // groups
                PropertyEvaluator.registerStringAllowedValuesProvider("groupNames", e -> {
                    Core core = getCore(e);
                    if (core != null) {
                        // Group names are returned in the order the core reports them; no sorting
                        // is done here.
                        return core.getEntityGroupNames().toArray(new String[0]);
                    }
                    return null;
                });

                // overhead
                PropertyEvaluator.registerStringAllowedValuesProvider("entityIds:OverheadCirculationConveyor", e -> {
                    Core core = getCore(e);
                    if (core != null) {
                        // Uses isInstance, so subclasses of OverheadCirculationConveyor are
                        // included; their ids are sorted alphabetically.
                        return core.getEntities().stream()
                                .filter(OverheadCirculationConveyor.class::isInstance)
                                .map(Entity::getId)
                                .sorted()
                                .collect(Collectors.toList()).toArray(new String[0]);
                    }
                    return null;
                });
                PropertyEvaluator.registerStringAllowedValuesProvider("overheadUnitTypes", e -> {
                    // Needs no core and lists the enum constants in declaration order, not
                    // alphabetically.
                    return Arrays.stream(OverheadUnitType.values())
                            .map(Enum::name)
                            .collect(Collectors.toList())
                            .toArray(new String[0]);
                });

                // entity ids
                PropertyEvaluator.registerStringAllowedValuesProvider("controllerIds", e -> {
                    Core core = getCore(e);
                    if (core != null) {
                        // Any entity implementing IController qualifies, whatever its concrete
                        // class, so controllers of every subsystem appear in one sorted id list.
                        return core.getEntities().stream()
                                .filter(IController.class::isInstance)
                                .map(Entity::getId)
                                .sorted()
                                .collect(Collectors.toList()).toArray(new String[0]);
                    }
                    return null;
                });

                // label position
                PropertyEvaluator.registerStringAllowedValuesProvider("labelPosition", e -> {
                    // Model independent, like the SDXP error names: the values are exactly what
                    // LabelPosition.names() returns.
                    return LabelPosition.names();
                });

                // MFS Area Names
                PropertyEvaluator.registerStringAllowedValuesProvider("mfsServiceName", e -> {
                    // Unlike the other providers, this one ignores the container and does not use
                    // getCore. It returns null whenever there is no current editor, even for an
                    // entity that has its own core, and even when a last loaded core exists.
                    Core core = null;
                    if (Editor.getCurrentInstance() != null) {
                        core = Editor.getCurrentInstance().getCore();
                    }
                    if (core != null) {
                        Set<String> set = new HashSet<>();

                        // hard coded service names for bins and pallets
                        set.add("mfsBin");
                        set.add("mfsPal");

                        // services from entities
                        set.addAll(core.getEntities().stream()
                                .filter(IMfsDeviceController.class::isInstance)
                                .map(IMfsDeviceController.class::cast)
                                .map(IMfsDeviceController::getMfsServiceName)
                                .filter(StringUtils::isNotEmpty)
                                .collect(Collectors.toSet()));

                        // services from WMS LU assignment and/or validation data tables
                        MfsConfiguration mfsConfig = (MfsConfiguration) core.getEntityByClass(MfsConfiguration.class);
                        // Without an MfsConfiguration, only the fixed names and the names from
                        // entities are offered.
                        if (mfsConfig != null) {
                            set.addAll(mfsConfig.getLuAssignmentRules().stream()
                                    .map(WmsLoadingUnitAssignment::getMfsArea)
                                    .filter(StringUtils::isNotEmpty)
                                    .collect(Collectors.toSet()));

                            set.addAll(mfsConfig.getLuValidationData().stream()
                                    .map(WmsLuValidationDataAssignment::getMfsArea)
                                    .filter(StringUtils::isNotEmpty)
                                    .collect(Collectors.toSet()));
                        }

                        // The HashSet merges names from all three sources but has no order, so
                        // they are copied and sorted. Example: entities naming "mfsBin" and
                        // "areaX", plus an assignment rule naming "areaX", give "areaX", "mfsBin",
                        // "mfsPal".
                        List<String> result = new ArrayList<>(set);
                        Collections.sort(result);
                        return result.toArray(new String[0]);
                    }
                    return null;
                });
            }
        });
    }

    /**
     * Collects the reporting-point aliases from every AbstractSdxpConveyor in the named group and
     * its subgroups. A reporting-point conveyor adds its own alias, and a direction mark adds the
     * aliases of the reporting points in its scope. A conveyor that is both runs both branches.
     * The TreeSet sorts the aliases and lists a point reached both ways once.
     */
    private static Set<String> getSdxpReportingPoints(final String areaName, final Core core) {
        Set<String> names = new TreeSet<>();
        List<AbstractSdxpConveyor> conveyors = core.getEntitiesInGroupRecursively(areaName, AbstractSdxpConveyor.class);
        conveyors.forEach(c -> {
            if (c.isReportingPoint()) {
                names.add(c.getAliasId());
            }
            if (c.isDirectionMark()) {
                c.getReportingPointsInScope().forEach(rp -> {
                    names.add(rp.getAliasId());
                });
            }
        });
        return names;
    }

    /**
     * Counterpart of getSdxpReportingPoints: a reporting point adds the keys of its
     * reachable-direction map, and a direction mark adds its own alias. Example: a reporting point
     * reaching "D1" and "D2" plus a direction mark aliased "D1" give "D1", "D2".
     */
    private Set<String> getSdxpDirectionMarks(final String areaName, final Core core) {
        Set<String> names = new TreeSet<>();
        List<AbstractSdxpConveyor> conveyors = core.getEntitiesInGroupRecursively(areaName, AbstractSdxpConveyor.class);
        conveyors.forEach(c -> {
            if (c.isReportingPoint()) {
                names.addAll(c.getReachableDirections().keySet());
            }
            if (c.isDirectionMark()) {
                names.add(c.getAliasId());
            }
        });
        return names;
    }

    /**
     * Resolution order: a Core returns itself, and an Entity returns its own core even when that
     * is null, without falling back. Only other containers, including null, reach the current
     * editor's core and then the core most recently loaded by Serialization. If neither exists,
     * the result is null, which every provider above turns into a null list.
     */
    public static Core getCore(IPropertyContainer e) {
        if (e instanceof Core) {
            return (Core) e;
        }
        if (e instanceof Entity) {
            return ((Entity) e).getCore();
        }
        if (Editor.getCurrentInstance() != null) {
            return Editor.getCurrentInstance().getCore();
        }
        if (Serialization.getLastLoadedCore() != null) {
            return Serialization.getLastLoadedCore();
        }
        return null;
    }

    /**
     * Posted rather than called directly, so a provider added after construction is registered
     * after the default providers, which were posted earlier. What happens to an existing key is
     * decided by PropertyEvaluator.
     */
    public void registerStringAllowedValuesProvider(final String key, final Function<IPropertyContainer, String[]> provider) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                PropertyEvaluator.registerStringAllowedValuesProvider(key, provider);
            }
        });
    }

    /**
     * registers default entity builders.
     */
    public void registerDefaultEntityBuilders() {
        // Every builder is a fresh instance created on the event thread inside this task. The
        // editor receives them in the order written here.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // pallet
                editor.registerEntityBuilder(new PalletLoopBuilder());
                editor.registerEntityBuilder(new PalletSRMAreaBuilder());
                editor.registerEntityBuilder(new PalletEMSAreaBuilder());
                editor.registerEntityBuilder(new PalletMRSAreaBuilder());

                // TT08xx Pallet
                editor.registerEntityBuilder(new TT08xxPalletSRMAreaBuilder());

                // bin
                editor.registerEntityBuilder(new BinLoopBuilder());
                editor.registerEntityBuilder(new BinSRMAreaBuilder());
                editor.registerEntityBuilder(new BinSRMAreaBuilderTT19());
                editor.registerEntityBuilder(new BinSCSAreaBuilder());
                editor.registerEntityBuilder(new BinNavetteBlockBuilderHorizontal());
                editor.registerEntityBuilder(new BinNavetteBlockBuilderVertical());

                editor.registerEntityBuilder(new BinDiverteStationBuilder());
                editor.registerEntityBuilder(new BinMergeStationBuilder());
                editor.registerEntityBuilder(new BinOverlayStationBuilder());
                editor.registerEntityBuilder(new BinCasePusherStationBuilder());

                // bin flexi
                editor.registerEntityBuilder(new FlexiShuttleMatrixBuilder());
                editor.registerEntityBuilder(new FlexiShuttleRoamingBuilder());
                editor.registerEntityBuilder(new FlexiShuttleAisleBuilder());
                editor.registerEntityBuilder(new ComplexFlexiAisleBuilder());
                editor.registerEntityBuilder(new ComplexFlexiAisleBuilderThreeLifts());
                editor.registerEntityBuilder(new AA_FlexiMatrixBuilder());

                // cuby
                editor.registerEntityBuilder(new CubyAisleBuilder());
                editor.registerEntityBuilder(new CubyLifterSequenceTowerBuilder());
                editor.registerEntityBuilder(new CubyMatrixBuilder());

                // pcx
                editor.registerEntityBuilder(new PCXAFrame2Builder());
                editor.registerEntityBuilder(new PCXBinDiverteStationBuilder());
                editor.registerEntityBuilder(new PCXBinMergeStationBuilder());
                editor.registerEntityBuilder(new PCXBinSequencerBuilder());
                editor.registerEntityBuilder(new PCXBinSRM2PAreaBuilder());
                editor.registerEntityBuilder(new PCXBinSRM4PAreaBuilder());
                editor.registerEntityBuilder(new PCXBinSCSAreaBuilder());
                editor.registerEntityBuilder(new PCXBinPTTStationBuilder());

                // SDXP
                editor.registerEntityBuilder(new SdxpApoStationBuilder());
                editor.registerEntityBuilder(new SdxpBinSRMAreaBuilder());
                editor.registerEntityBuilder(new SdxpPalletSRMAreaBuilder());
                editor.registerEntityBuilder(new SdxpSrmTprFillLevelAreaGroupBuilder());

                // PBL
                editor.registerEntityBuilder(new PblStationBuilder());

                // Weasel
                editor.registerEntityBuilder(new WeaselSystemBuilder());
                editor.registerEntityBuilder(new WeaselFleetBuilder());
                editor.registerEntityBuilder(new WeaselWaypointBuilder());

                // virtuals
                editor.registerEntityBuilder(new VirtualLoopBuilder());
                editor.registerEntityBuilder(new VirtualSRMAreaBuilder());
                editor.registerEntityBuilder(new VirtualMultiPlaceSRMAreaBuilder());
                editor.registerEntityBuilder(new VirtualSCSAreaBuilder());
                editor.registerEntityBuilder(new VirtualEMSAreaBuilder());
                editor.registerEntityBuilder(new VirtualLoopCapacityExampleBuilder());
                editor.registerEntityBuilder(new VirtualBufferCapacityExampleBuilder());

                // VMax, PPS
                editor.registerEntityBuilder(new VMaxBuilder());
                editor.registerEntityBuilder(new PPSAreaBuilder());

                // module builders
                editor.registerEntityBuilder(new BHF_1321());
                editor.registerEntityBuilder(new BHF_1431());
                editor.registerEntityBuilder(new KOM_1101());
                editor.registerEntityBuilder(new KOM_1311());
                editor.registerEntityBuilder(new KOM_1321());
                editor.registerEntityBuilder(new KOM_1511());
                editor.registerEntityBuilder(new KOM_2132());
                editor.registerEntityBuilder(new PJ_KOM_1111());
                editor.registerEntityBuilder(new RAS_1110());
                editor.registerEntityBuilder(new RAS_1110a());
                editor.registerEntityBuilder(new RAS_1210());
                editor.registerEntityBuilder(new RAS_1211());
                editor.registerEntityBuilder(new RAS_1211a());
                editor.registerEntityBuilder(new RAS_1312());
                editor.registerEntityBuilder(new RAS_2110());
                editor.registerEntityBuilder(new RAS_2110c());
                editor.registerEntityBuilder(new RAS_2111());
                editor.registerEntityBuilder(new RAS_2111a());
                editor.registerEntityBuilder(new RAS_2112());
                editor.registerEntityBuilder(new RAS_2212());
                editor.registerEntityBuilder(new RAS_2213());
                editor.registerEntityBuilder(new RAS_2322b());
                editor.registerEntityBuilder(new RAS_3120());
                editor.registerEntityBuilder(new RAS_3223());
                editor.registerEntityBuilder(new RAS_3223b());
                editor.registerEntityBuilder(new RSW_1211());
                editor.registerEntityBuilder(new RUS_1110());
                editor.registerEntityBuilder(new RUS_1110a());
                editor.registerEntityBuilder(new RUS_1120());
                editor.registerEntityBuilder(new RUS_1210());
                editor.registerEntityBuilder(new RUS_1211());
                editor.registerEntityBuilder(new RUS_1220());
                editor.registerEntityBuilder(new RUS_1221());
                editor.registerEntityBuilder(new RUS_1221a());
                editor.registerEntityBuilder(new RUS_1331());
                editor.registerEntityBuilder(new RUS_1311());
                editor.registerEntityBuilder(new RUS_2110());
                editor.registerEntityBuilder(new RUS_2111());
                editor.registerEntityBuilder(new RUS_2112());
                editor.registerEntityBuilder(new RUS_2120());
                editor.registerEntityBuilder(new RUS_2122());
                editor.registerEntityBuilder(new RUS_2211());
                editor.registerEntityBuilder(new RUS_2211a());
                editor.registerEntityBuilder(new RUS_2220());
                editor.registerEntityBuilder(new RUS_2221());
                editor.registerEntityBuilder(new RUS_2222());
                editor.registerEntityBuilder(new RUS_2222a());
                editor.registerEntityBuilder(new RUS_2312());
                editor.registerEntityBuilder(new RUS_2322());
                editor.registerEntityBuilder(new RUS_3311());
                editor.registerEntityBuilder(new RUS_3331());
                editor.registerEntityBuilder(new SST_1101());
                editor.registerEntityBuilder(new SST_1101a());
                editor.registerEntityBuilder(new SST_1211());
                editor.registerEntityBuilder(new SST_1311());
                editor.registerEntityBuilder(new SST_2210());
                editor.registerEntityBuilder(new SST_2221a());
                editor.registerEntityBuilder(new SST_2221c());
                editor.registerEntityBuilder(new SST_2322());
                // SST_3311 is registered three times with different flag pairs: true and false,
                // false and true, and true and true. The pair false and false is not registered.
                editor.registerEntityBuilder(new SST_3311(true, false));
                editor.registerEntityBuilder(new SST_3311(false, true));
                editor.registerEntityBuilder(new SST_3311(true, true));
                editor.registerEntityBuilder(new UEA_1100());
                editor.registerEntityBuilder(new UEA_1110());
                editor.registerEntityBuilder(new UEE_1101a());
                editor.registerEntityBuilder(new UEE_1111());
                editor.registerEntityBuilder(new WAG_1101());
                editor.registerEntityBuilder(new ZUS_2100());
                editor.registerEntityBuilder(new ZUS_2102());
                editor.registerEntityBuilder(new ZUS_3103());

                // Translog CDS
                editor.registerEntityBuilder(new OverheadDynamicBufferBuilder());
                editor.registerEntityBuilder(new OverheadMatrixSorterBuilder());
                editor.registerEntityBuilder(new OverheadBatchBufferBuilder());
                editor.registerEntityBuilder(new OverheadAutoInductStationBuilder());

                // RMC
                editor.registerEntityBuilder(new RMCDepalletizingBuilder());
                editor.registerEntityBuilder(new RMCPalletizingBuilder());
            }
        });
    }

    /**
     * registers default user functions.
     */
    public void registerDefaultUserFunctions() {
        // All default user functions are created and registered in this one task, in the order
        // written.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // pallet
                editor.registerUserFunction(new AutoTT08PalletRoutingFunction());
                editor.registerUserFunction(new CreateTT08xxPalletIdentifiersFunction());
                editor.registerUserFunction(new AutoTT10ConveyorRoutingFunction());
                editor.registerUserFunction(new AutoTT10ConveyorOutputPortFunction());
                editor.registerUserFunction(new AutoTT10PalletConveyorNamingFunction());
                editor.registerUserFunction(new AutoPalletRoutingFunction());
                editor.registerUserFunction(new AutoPalletDeviationFunction());
                editor.registerUserFunction(new CreatePalletIdentifiersFunction());
                editor.registerUserFunction(new CreatePalletsFunction());

                // bin
                editor.registerUserFunction(new AutoBinRoutingFunction());
                editor.registerUserFunction(new AutoBinOverflowFunction());
                editor.registerUserFunction(new CreateBinIdentifiersFunction());
                editor.registerUserFunction(new ManageBinControllersFunction());
                // CreateEntitiesBetweenFunction takes an entity class and a label. This instance
                // is bound to BinConveyor with "TT13 Bin", and a second one below is bound to
                // PCXBinConveyor with "PCX Bin". The same function type is therefore registered
                // twice with different bindings.
                editor.registerUserFunction(new CreateEntitiesBetweenFunction(BinConveyor.class, "TT13 Bin"));
                editor.registerUserFunction(new AutoBinCaseRoutingFunction());
                editor.registerUserFunction(new AutoBinCaseDeviationFunction());
                editor.registerUserFunction(new CreateBinsFunction());

                // pcx bin
                editor.registerUserFunction(new AutoPCXBinRoutingFunction());
                editor.registerUserFunction(new CreatePCXBinIdentifiersFunction());
                editor.registerUserFunction(new CreateEntitiesBetweenFunction(PCXBinConveyor.class, "PCX Bin"));

                // cuby
                editor.registerUserFunction(new ImportCubyConfigFunction());
                editor.registerUserFunction(new ExportCubyConfigFunction());

                // overhead
                editor.registerUserFunction(new ExportOverheadUnitTable());

                // ocs
                editor.registerUserFunction(new OcsLayoutVisualization());

                // peem
                editor.registerUserFunction(new ImportPeemRoutingStrategyFunction());

                // obtedor
                editor.registerUserFunction(new ExportObtedorCSteuerConfig());
                editor.registerUserFunction(new ExportObtedorCSdxpConfig());
                editor.registerUserFunction(new ExportObtedorCSdxpToServer());

                // scad
                editor.registerUserFunction(new ImportSCADFilesFunction());
                editor.registerUserFunction(new ImportSCADFilesTT08xxFunction());
                editor.registerUserFunction(new ImportSCADFilesSdxpFunction());
                editor.registerUserFunction(new ImportIFSOCListFunction());

                // pcad
                editor.registerUserFunction(new ImportPcadFilesFunction());

                // ACAD
                editor.registerUserFunction(new ImportACADForOCS());

                // Jsim
                editor.registerUserFunction(new ImportFromJsimFunction());

                // connector
                editor.registerUserFunction(new OpenConnectorDialogFunction());
                editor.registerUserFunction(new OpenConnectorRuntimeDialogFunction());

                // flexi shuttle
                editor.registerUserFunction(new DuplicateFlexiBlock());

                // weasel
                editor.registerUserFunction(new GenerateWeaselSegmentTableFunction());

                // helper
                editor.registerUserFunction(new CreateEntityLinksFunction());
                editor.registerUserFunction(new ExportEntityDumpFunction());
                editor.registerUserFunction(new ExportConnectionPropertiesFunction());
                editor.registerUserFunction(new GenerateHostsFileFunction());
                editor.registerUserFunction(new ExportPblFunction());
                // Only this registration is guarded. A NoClassDefFoundError while constructing or
                // registering it is swallowed without any message, unlike the entity blocks, which
                // print to standard error. The functions after it are still registered.
                try {
                    editor.registerUserFunction(new ExportSdxpSocParametersFunction());
                } catch (NoClassDefFoundError e) {
                    // ignore this
                }
                editor.registerUserFunction(new SaveBinScannerRuntimeProperties(AbstractConveyor.class));
                editor.registerUserFunction(new CreatePasswordHash());
                editor.registerUserFunction(new CreateDemoModelFunction());
                editor.registerUserFunction(new CreateEntityBuilderFunction());
                editor.registerUserFunction(new SelectByHeightFunction());
                editor.registerUserFunction(new ItemDistributionFunction("virtualDestination", "BUFFER1", "BUFFER2"));

                // PBL
                editor.registerUserFunction(new SwitchPblAutomatic());

                // dimension
                editor.registerUserFunction(new CopyDimensionClassesFunction());

                // mechanics
                editor.registerUserFunction(new CreateMechanicalNamesFunction());
                editor.registerUserFunction(new ExportPropertiesFromDomain());
            }
        });
    }

    /**
     * registers default context functions.
     */
    public void registerDefaultContextFunctions() {
        // Context functions go into a separate editor registry from user functions.
        // MotumAGVModeFunction is registered three times, once each for "AUTO", "MANUAL" and
        // "SERVICE".
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                editor.registerContextFunction(new OpenRuntimeDialogFunction());
                editor.registerContextFunction(new SelectItemRuntimeDialogFunction());
                editor.registerContextFunction(new SetItemIdsFunction());
                editor.registerContextFunction(new SetItemTagsFunction());
                editor.registerContextFunction(new DeleteItemTagFunction());
                // The search directory is LogWindow.LOG_DIR followed by "/antsim/", fixed when
                // this task runs. Changing LOG_DIR changes where this function looks.
                editor.registerContextFunction(new GrepFunction(LogWindow.LOG_DIR + "/antsim/"));
                editor.registerContextFunction(new ShowItemRouteLogHistoryFunction());
                editor.registerContextFunction(new PropertyCompareFunction());
                editor.registerContextFunction(new RotateItemFunction());
                editor.registerContextFunction(new MotumAGVModeFunction("AUTO"));
                editor.registerContextFunction(new MotumAGVModeFunction("MANUAL"));
                editor.registerContextFunction(new MotumAGVModeFunction("SERVICE"));
                editor.registerContextFunction(new MotumAGVCommandFunction());
            }
        });
    }

    /**
     * registers default converters.
     */
    public void registerDefaultConverters() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // All eight default converters are registered in one task, in the order written.
                editor.registerEntityConverter(new PalletRackConverter());
                editor.registerEntityConverter(new PalletSRMConverter());
                editor.registerEntityConverter(new BinRackConverter());
                editor.registerEntityConverter(new BinSRMConverter());
                editor.registerEntityConverter(new BinNavetteConverter());
                editor.registerEntityConverter(new BinNavetteRackConverter());
                editor.registerEntityConverter(new BinSCSConverter());
                editor.registerEntityConverter(new BinSCSLiftConverter());
            }
        });
    }

    /**
     * All the single-item register methods share this pattern. The argument is captured, and a
     * posted task hands it to the editor, so the method may be called from any thread. The
     * registration takes effect only when the event thread reaches it. The editor field is read
     * when the task runs, so a setEditor call made before then sends the registration to the new
     * editor.
     */
    public void registerEntity(final Class<? extends Entity> clazz) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                editor.registerEntity(clazz);
            }
        });
    }

    /**
     * Goes to the overhead component registry, not the entity catalogue, even though both take
     * classes.
     */
    public void registerOverheadComponent(final Class<? extends AbstractOverheadComponent> clazz) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                editor.registerOverheadComponent(clazz);
            }
        });
    }

    /**
     * The builder instance itself is registered, so it must be ready to use as passed; no copy is
     * made here.
     */
    public void registerEntityBuilder(final EntityBuilder builder) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                editor.registerEntityBuilder(builder);
            }
        });
    }

    /**
     * This overload and the UserFunctionExtended one below are chosen by the static type of the
     * argument. Pass a UserFunctionExtended through a variable of that type, or cast it as
     * registerPlugins does, to reach the other overload.
     */
    public void registerUserFunction(final UserFunction function) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                editor.registerUserFunction(function);
            }
        });
    }

    /**
     * Reached only when the argument's static type is UserFunctionExtended. registerAddons and
     * registerPlugins cast to that type for this reason.
     */
    public void registerUserFunction(final UserFunctionExtended function) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                editor.registerUserFunction(function);
            }
        });
    }

    /**
     * Feeds the same context-function registry as registerDefaultContextFunctions, so additions
     * queue behind the defaults.
     */
    public void registerContextFunction(final ContextFunction function) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                editor.registerContextFunction(function);
            }
        });
    }

    public void registerEntityConverter(final EntityConverter converter) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                editor.registerEntityConverter(converter);
            }
        });
    }

    /**
     * Key and file are passed through as given. Nothing is checked here, and an existing file is
     * not required.
     */
    public void registerLogFile(final String key, final String file) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                editor.registerLogFile(key, file);
            }
        });
    }

    /**
     * The hook is registered only when the event thread reaches this task, so it sees only what
     * happens in the editor after that point.
     */
    public void registerHook(final EventHook hook) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                editor.registerHook(hook);
            }
        });
    }

    /**
     * Passed through unchanged to the editor's tag registry.
     */
    public void registerTag(final String key) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                editor.registerTag(key);
            }
        });
    }

    /**
     * Queued behind every registration posted so far. Default entities, builders, addons and
     * plugins are therefore registered before the model is read. The file name is printed before
     * opening.
     */
    public void open(final String filename) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                System.out.println("open file " + filename + "...");
                editor.open(filename);
            }
        });
    }

    /**
     * Uses the editor's core as it is when the task runs, so an import posted after open applies
     * to the newly opened model. The registered entity classes are fetched at that moment as well;
     * classes posted for registration after this call are not yet included.
     */
    public void importEntities(final String filename) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // The "#" delimiter is fixed for all four import methods, and the file cannot
                // choose a different one.
                String delimter = "#";
                System.out.println("import entities from file " + filename + "...");
                CoreUtils.importEntities(editor.getCore(), filename, editor.getRegisteredEntities(), delimter);
            }
        });
    }

    /**
     * Queued after importEntities when called after it, so links can refer to entities imported by
     * the earlier task.
     */
    public void importLinks(final String filename) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                String delimter = "#";
                System.out.println("import links from file " + filename + "...");
                CoreUtils.importLinks(editor.getCore(), filename, delimter);
            }
        });
    }

    /**
     * Like the other imports, this runs on the core the editor holds when the task executes, not
     * when this method is called.
     */
    public void importProperties(final String filename) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                String delimter = "#";
                System.out.println("import properties from file " + filename + "...");
                CoreUtils.importProperties(editor.getCore(), filename, delimter);
            }
        });
    }

    /**
     * Same delimiter and timing as the other imports; the tags apply to whatever core the editor
     * holds at run time.
     */
    public void importTags(final String filename) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                String delimter = "#";
                System.out.println("import tags from file " + filename + "...");
                CoreUtils.importTags(editor.getCore(), filename, delimter);
            }
        });
    }

    /**
     * set readOnly flag.
     *
     * @param readOnly
     *          If set, only the simulation visualization is shown.
     */
    public void readOnly(final boolean readOnly) {
        // Unlike the constructor argument, this changes the flag on an existing editor. Because
        // the change is posted, it applies after every task queued before it.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                editor.setReadOnly(readOnly);
            }
        });
    }

    /**
     * set runtimeStateOff flag.
     *
     * @param off
     *          the runtime state off flag.
     */
    public void runtimeStateOff(final boolean off) {
        // Forwards the flag to the editor in a posted task. parseArgs calls this for
        // "-runtimeStateOff".
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                editor.setRuntimeStateOff(off);
            }
        });
    }

    /**
     * set editorOnly flag.
     *
     * @param editorOnly
     *          the editor only flag.
     */
    public void editorOnly(final boolean editorOnly) {
        // Changing this before start's task runs decides whether start may launch the simulation,
        // because start checks isEditorOnly when its task runs.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                editor.setEditorOnly(editorOnly);
            }
        });
    }

    /**
     * start the editor.
     */
    public void start() {
        // Shows the window, shows the load messages, and then starts the simulation only if
        // runSimulation is set and the editor is not editor-only. Example: with "-runSimulation
        // -editorOnly", the editor-only task has already run, so isEditorOnly is true and nothing
        // is started.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                editor.setVisible(true);
                editor.showLoadMessages();
                if (runSimulation && !editor.isEditorOnly()) {
                    editor.run(true);
                }
            }
        });
    }

    /**
     * start the editor in editor only mode.
     */
    public void startEditorOnly() {
        // The editor-only flag is set before the window is shown, so the window appears in that
        // mode from the start. runSimulation is ignored here.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // set as editor only
                editor.setEditorOnly(true);
                editor.setVisible(true);
                editor.showLoadMessages();
            }
        });
    }

    /**
     * set editor run state setting to 'running'.
     */
    public void run() {
        // Starts the run state without the editor-only check that start performs.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                editor.run(true);
            }
        });
    }

    /**
     * Reads the whole file first and then posts the application of its values. A return of true
     * means only that the file was read; the values are applied later on the event thread.
     */
    public boolean configure(final String propertyfile) {
        try {
            Properties properties = new Properties();
            // Lines are parsed by hand instead of with Properties.load. Only '=' separates a key
            // from its value, keys and values are trimmed, and escapes and continuation lines are
            // not processed. The reader uses the platform default charset. Example: "  db.url =
            // jdbc:x?a=b " gives key "db.url" and value "jdbc:x?a=b".
            try (InputStream input = new FileInputStream(propertyfile);
                    BufferedReader br = new BufferedReader(new InputStreamReader(input))) {
                String line;
                while ((line = br.readLine()) != null) {
                    // Only a '#' in the first column marks a comment. An indented "  # a=b" is
                    // parsed as key "# a", and '!' lines get no special treatment.
                    if (line.startsWith("#")) {
                        continue;
                    }
                    int index = line.indexOf('=');
                    // The test index > 0 drops lines without '=' (index -1) and lines that start
                    // with '=' (index 0, which would give an empty key). A key repeated later
                    // overwrites the earlier value.
                    if (index > 0) {
                        String key = line.substring(0, index).trim();
                        String value = line.substring(index + 1).trim();
                        properties.put(key, value);
                    }
                }
            }

            // only the keys are logged, values may contain secrets
            System.out.println("reading property file '" + propertyfile + ": " + properties.stringPropertyNames());
            // Reached only after the file was read completely, so a read failure applies nothing
            // at all, not even part of the file.
            configure(properties);
            return true;
        } catch (Exception e) {
            // Any failure, such as a missing file, is printed to standard output rather than
            // standard error and reported as false.
            System.out.println("unable to read property file '" + propertyfile + "': " + e);
        }
        return false;
    }

    /**
     * Accepts Properties from any source, for example built in code. On the event thread it opens
     * the model file if set, then sets the groovy password, then reads the configuration into the
     * editor's core. The core is fetched after the open, so the configuration targets whatever
     * core the editor holds once opening has finished.
     */
    public void configure(final Properties properties) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // open file
                String file = properties.getProperty("antsim.model.file");
                // Without "antsim.model.file" nothing is opened, and the log line further down
                // prints "null" as the file name.
                if (file != null) {
                    System.out.println("open file " + file + "...");
                    editor.open(file);
                }

                // set groovy password
                String groovyPassword = properties.getProperty("groovy.password");
                if (groovyPassword != null) {
                    System.out.println("set groovy password...");
                    // Only the fact that a password is being set is printed, never the value.
                    GroovyUtils.changeGroovyPassword(groovyPassword);
                }

                // read configuration
                Core core = editor.getCore();
                // When the editor has no core, the rest of the configuration is skipped without a
                // message. Only the model file and the password have then been applied.
                if (core != null) {
                    System.out.println("read configuration for file " + file+ "...");
                    CoreUtils.readConfiguration(core, properties);
                }
            }
        });
    }

    //
    // getter and setter
    //

    /**
     * get associated editor of this simulation project.
     *
     * @return the editor
     */
    public Editor getEditor() {
        // Null until the constructor's posted task has run. After setEditor, it returns the editor
        // set there.
        return editor;
    }

    /**
     * set associated editor of this simulation project.
     *
     * @param editor
     *          the editor
     */
    public void setEditor(Editor editor) {
        // Tasks already posted but not yet run also use this editor, because each task reads the
        // field when it executes, not when it was posted.
        this.editor = editor;
    }

    /**
     * get associated core of this simulation project.
     *
     * @return the core of the editor, or null if there is no editor
     */
    public Core getCore() {
        // Returns null instead of throwing while no editor exists, for example before the
        // constructor's task has run.
        if (editor != null) {
            return editor.getCore();
        }
        return null;
    }
}
