/*
 * Turns the selected simulation entities into four export files in one directory the user picks:
 * steuer.xml written with JAXB, a station.imp list and two SQL scripts. action asks for the path
 * and two yes/no choices, and doExport then fills a Root object. It adds optional PACO globals, a
 * run-once section for each SDXP controller, an S7 station for each other bin controller, and an
 * SDXP station for each reporting-point or point-of-interest conveyor, whose targets come from
 * walking conveyor outputs. Both SQL files are written while the stations are built. steuer.xml
 * and station.imp are written only when every such conveyor has a controller.
 */
package com.obtedor.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.BinController;
import com.dalmelix.simulation.entities.sdxp.SdxpBinController;
import com.dalmelix.simulation.entities.sdxp.SdxpBinConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpConveyorController;
import com.obtedor.simulation.entities.steuerexport.jaxb.Announce;
import com.obtedor.simulation.entities.steuerexport.jaxb.Boxhash;
import com.obtedor.simulation.entities.steuerexport.jaxb.Classpath;
import com.obtedor.simulation.entities.steuerexport.jaxb.Globals;
import com.obtedor.simulation.entities.steuerexport.jaxb.IfCondition;
import com.obtedor.simulation.entities.steuerexport.jaxb.NoNodeHandler;
import com.obtedor.simulation.entities.steuerexport.jaxb.Parameter;
import com.obtedor.simulation.entities.steuerexport.jaxb.Plugin;
import com.obtedor.simulation.entities.steuerexport.jaxb.PluginRef;
import com.obtedor.simulation.entities.steuerexport.jaxb.Plugins;
import com.obtedor.simulation.entities.steuerexport.jaxb.RegHandler;
import com.obtedor.simulation.entities.steuerexport.jaxb.RespHandler;
import com.obtedor.simulation.entities.steuerexport.jaxb.Root;
import com.obtedor.simulation.entities.steuerexport.jaxb.Section;
import com.obtedor.simulation.entities.steuerexport.jaxb.Station;
import com.obtedor.simulation.entities.steuerexport.jaxb.Statistics;
import com.obtedor.simulation.entities.steuerexport.jaxb.Target;
import com.obtedor.simulation.entities.steuerexport.jaxb.TargetConf;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class ExportObtedorCSdxpConfig extends AbstractExportUserFunction
{

    @Override
    public String getTitle()
    {
        return "Export SDXP Config";
    }


    @Override
    public String getSubMenuName()
    {
        return "OBTEDOR-C";
    }


    @Override
    public boolean action(final Core _core, final List<Entity> selectedEntites,
                          final List<Item> selectedItems)
    {
        core = _core;

        boolean savepaco = false;
        boolean exportsdxpconnection = false;

        // An empty path ends the export with false before any dialog is shown or any file is
        // written.
        String path = getPathFromUser();
        if (path.isEmpty())
        {
            return false;
        }
        try
        {
            // All four files share the chosen directory, joined with the platform separator, so
            // the path "/out" on Unix gives "/out/steuer.xml".
            String filenameSteuerXml = path + System.getProperty("file.separator") + "steuer.xml";
            String filenameStationImp = path + System.getProperty("file.separator") + "station.imp";
            String filenameStationSql = path + System.getProperty("file.separator") + "SDXP_STATION_CONFIG.sql";
            String filenameConnectionSql = path + System.getProperty("file.separator") + "SDXP_CONNECTION_CONFIG.sql";

            // Any answer other than Yes, including closing the dialog, counts as No; this answer
            // decides whether globals and the PACO plugins and references go into steuer.xml.
            if (JOptionPane.showConfirmDialog(null,"Should Paco be in the file? (Include Paco Plugins)",
                    "Export", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
                savepaco = true;
            }
            else
            {
                savepaco = false;
            }
            
            // This answer only decides whether the connection script gets MERGE statements; the
            // file is written either way and is empty on No.
            if (JOptionPane.showConfirmDialog(null,"Should the SDXPConnection be exported? " +
                            "Brokerqueue must be changed manually afterwards",
                    "Export", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
                exportsdxpconnection = true;
            }
            else
            {
                exportsdxpconnection = false;
            }

            boolean controllerset = doExport(filenameSteuerXml, filenameStationImp, filenameStationSql,
                    filenameConnectionSql, selectedEntites, savepaco, exportsdxpconnection);

            // On false the controller error dialog has already been shown and no success message
            // follows, yet both SQL files have already been written.
            if(controllerset == false)
            {
                return false;
            }

            JOptionPane.showMessageDialog(null,
                    "Configuration was saved to: " + filenameSteuerXml + ", "
                            + filenameStationImp + ", " + filenameStationSql + " and " + filenameConnectionSql,
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);

            return true;
        }
        catch (Exception e)
        {
            // Runtime exceptions thrown by the helpers are wrapped again here, so a caller can get
            // a RuntimeException whose cause is itself a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    private boolean doExport(final String filenameSteuerXml, final String filenameStationImp, final String filenameStationSql,
                             final String filenameConnectionSql, final List<Entity> selectedEntites,
                             final boolean savepaco, final boolean exportsdxpconnection)
    {

        Root root = new Root();

        // Without PACO the root gets no globals at all.
        if (savepaco)
        {
            createGlobals(root);
        }

        // Besides filling the sections and stations of root, this call writes both SQL files as a
        // side effect.
        boolean controllerset = createSteuerStations(selectedEntites,filenameStationSql,
                                                        filenameConnectionSql, root, savepaco, exportsdxpconnection);

        if(controllerset)
        {
            List<Station> stations = root.getStations();
            // A station is renamed with a ".1" suffix when it has no dot and its name is the part
            // before the dot of another station name. For example, "A" next to "A.2" becomes
            // "A.1", while "A.2", "A" next to "AB.2" and lone names stay as they are.
            stations.stream()
                    .filter(hasStationMultipleScanner(stations))
                    .forEach(station -> station.setName(station.getName() + ".1"));

            // Sorting comes after the renaming so the new names take their place, for example
            // "A.1" before "A.2"; station.imp reads the same sorted list, so its order matches
            // steuer.xml.
            Collections.sort(stations, Comparator.comparing(Station::getName));

            marshall(root, filenameSteuerXml);

            createStationImp(root, filenameStationImp);

        }

        return controllerset;
    }


    /**
     * Declares three classpath packages and one plugin, PluginPACOCCRequestV2, given by its full
     * class name.
     */
    private void createGlobals(final Root root)
    {
        Classpath classpath = new Classpath();

        List<com.obtedor.simulation.entities.steuerexport.jaxb.Package> packages = classpath.getPackages();
        packages.add(new com.obtedor.simulation.entities.steuerexport.jaxb.Package("com.obtedor.mfs.paco.core.custom.steuer.plugin"));
        packages.add(new com.obtedor.simulation.entities.steuerexport.jaxb.Package("com.obtedor.mfs.paco.core.plugin"));
        packages.add(new com.obtedor.simulation.entities.steuerexport.jaxb.Package("com.obtedor.mfs.convey.steuer.v2.plugin.imp"));

        Plugins plugins = new Plugins();

        List<Plugin> pluginlist = plugins.getPlugins();
        pluginlist.add(new Plugin("PluginPACOCCRequestV2", "com.obtedor.mfs.paco.core.plugin.PluginPACOCCRequestV2"));

        Globals globals = new Globals(plugins, classpath);

        root.setGlobals(globals);
    }

    /**
     * Returns false when any point-of-interest or reporting-point conveyor lacks a controller;
     * those conveyors are skipped while all others still become stations.
     */
    private boolean createSteuerStations(final List<Entity> selectedEntites, final String filenameSDXPFile,
                                      final String filenameconnFile, final Root root, final boolean savepaco,
                                      final boolean exportsdxpconnection)
    {
        boolean noerror = true;

        for(Entity en : selectedEntites)
        {
            // Each selected entity is printed to standard output.
            System.out.println(en.toString());
            // Because of the else-if, an entity that is an SdxpBinController only gets a section
            // and never also an S7 station.
            if (en instanceof SdxpBinController)
            {
                SdxpBinController bincontroller = (SdxpBinController) en;
                // The section is named after the conveyor system, while S7 stations are named by
                // entity id.
                root.getSections().getSections().add(createBinControllerSdxpSection(bincontroller.getConveyorSystem()));
            }
            else if (en instanceof BinController)
            {
                BinController bincontroller = (BinController) en;
                root.getStations().add(createBinControllerS7Station(bincontroller.getId()));
            }
        }

        // Get Selected SDXPScanner
        ArrayList<SdxpBinConveyor> binScanners = new ArrayList<>();
        ArrayList<SdxpBinConveyor> stationimps = new ArrayList<>();
        for(Entity en : selectedEntites)
        {
            if(en instanceof SdxpBinConveyor)
            {
                SdxpBinConveyor sdxpBinScanner = (SdxpBinConveyor) en;
                // A conveyor that is both a reporting point and a point of interest goes only into
                // binScanners; one that is neither gets no station but still appears in the
                // station SQL file.
                if (sdxpBinScanner.isReportingPoint())
                {
                    binScanners.add(sdxpBinScanner);
                }
                else if (sdxpBinScanner.isPointOfInterest())
                {
                    stationimps.add(sdxpBinScanner);
                }
            }
        }

        // Get Selected SDXPConveyer
        ArrayList<SdxpBinConveyor> sdxpConveyors = new ArrayList<>();
        for(Entity en : selectedEntites)
        {
            if(en instanceof SdxpBinConveyor)
            {
                SdxpBinConveyor sdxpBinConveyor = (SdxpBinConveyor) en;
                sdxpConveyors.add(sdxpBinConveyor);
            }
        }

        // Get Selected SdxpBinController
        ArrayList<SdxpBinController> sdxpControllers = new ArrayList<>();
        for(Entity en : selectedEntites)
        {
            if(en instanceof SdxpBinController)
            {
                SdxpBinController sdxpBinController = (SdxpBinController) en;
                sdxpControllers.add(sdxpBinController);
            }
        }

        // The station script covers every selected SdxpBinConveyor, not only the ones that become
        // stations.
        createSDXPStationFile(sdxpConveyors, filenameSDXPFile);

        // Both scripts are written before the controller check, so they exist even when this
        // method returns false.
        createSDXPConnectionFile(sdxpControllers, exportsdxpconnection, filenameconnFile);

        // Point-of-interest stations are added before reporting-point stations; doExport sorts
        // them afterwards, so this order does not reach the files.
        for (SdxpBinConveyor poiStation : stationimps)
        {
            // A conveyor without a controller is skipped because createDefaultStation reads the
            // controller's conveyor system; the flag turns the whole result false.
            if(poiStation.getController() == null)
            {
                noerror = false;
                continue;
            }

            Station station = createDefaultStation(getFullStationName(poiStation), true, poiStation.getController(), savepaco);
            // configureTargets must run before configureStatistics, which reads the targets that
            // were just built.
            configureTargets(station, poiStation, savepaco);
            configureStatistics(station, true);
            root.getStations().add(station);
        }

        for (SdxpBinConveyor sdxpStation : binScanners)
        {
            if(sdxpStation.getController() == null)
            {
                noerror = false;
                continue;
            }

            Station station = createDefaultStation(getFullStationName(sdxpStation), true, sdxpStation.getController(), savepaco);
            configureTargets(station, sdxpStation, savepaco);
            configureStatistics(station, true);
            root.getStations().add(station);
        }

        // Only one dialog is shown, however many conveyors lack a controller.
        if(noerror == false)
        {
            JOptionPane.showMessageDialog(null,
                    "At least one Conveyor does not have a Controller connection!",
                    "Controller Error", JOptionPane.ERROR_MESSAGE);
        }

        return noerror;
    }

    /**
     * Each test scans every name, so n stations cost n squared name comparisons.
     */
    private Predicate<Station> hasStationMultipleScanner(final List<Station> stations)
    {
        return station -> stations.stream()
                .map(Station::getName)
                .anyMatch(nextStation -> nextStation.startsWith(station.getName() + ".")) &&
                !station.getName().contains(".");
    }

    private void createStationImp(final Root root, final String filenameStationImp)
    {
        try (PrintWriter writer
                     = new PrintWriter(new BufferedWriter(new FileWriter(filenameStationImp))))
        {
            // One line per station in sorted order, for example
            // "Aktiv;Statdef;A.1;Typ;StationWrapper;", ended by println with the platform line
            // separator.
            for (Station station : root.getStations())
            {
                writer.write("Aktiv;Statdef;" + station.getName() + ";Typ;StationWrapper;");
                writer.println();
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each station gets a fresh checked set, so targets found for one station are not hidden from
     * another.
     */
    private void configureTargets(final Station station, final SdxpBinConveyor sdxpConveyor, final boolean savepaco)
    {
        List<Target> targets = station.getTargetConf().getTargets();

        setTargetsSDXP(targets, sdxpConveyor, station.getName(), new HashSet<>(), savepaco);

        // The priority is the position after sorting the names as strings, so the names "12", "5"
        // and "def" get 1, 2 and 3, because '1' sorts before '5'.
        targets.sort(Comparator.comparing(Target::getName));
        for (int i = 1; i <= targets.size(); i++)
        {
            targets.get(i - 1).setPrio(i);
        }
    }

    /**
     * Walks depth-first through the conveyor outputs and collects the ends of each path as
     * targets.
     */
    private void setTargetsSDXP(final List<Target> targets, final Entity parent, final String sdxpStationName,
                               final Set<String> checked, final boolean savepaco)
    {
        List<Entity> outputs = parent.getOutputs().stream().collect(Collectors.toList());
        // A point of interest ends the walk and becomes the target itself. This holds for the
        // starting conveyor too, so a point-of-interest station gets exactly one target, named
        // after itself.
        if (parent instanceof SdxpBinConveyor && ((SdxpBinConveyor) parent).isPointOfInterest())
        {
            // String.valueOf turns a null alias into the text "null", so the target names are
            // never null when configureTargets sorts them.
            targets.add(createDefaultTarget(String.valueOf(getFullStationName(parent)), false, 0, true, savepaco));
        }
        else if (outputs.isEmpty())
        {
            // A conveyor with no outputs is a dead end and becomes its own target.
            targets.add(createDefaultTarget(String.valueOf(getFullStationName(parent)), false, 0, true, savepaco));
        }
        else
        {
            for (Entity output : outputs)
            {
                // checked holds ids, so an output reached by two paths or inside a loop is handled
                // once. The starting conveyor is not in the set, so a loop back to it visits it
                // one more time, and by then its outputs are already checked.
                if (!checked.contains(output.getId()))
                {
                    checked.add(output.getId());
                    // Only SDXP conveyors that are not direction marks are walked through; a
                    // direction mark or any other entity becomes a target without looking past it.
                    if (output instanceof SdxpBinConveyor &&
                            !((SdxpBinConveyor) output).isDirectionMark())
                    {
                        setTargetsSDXP(targets, output, sdxpStationName, checked, savepaco);
                    }
                    else
                    {
                        targets.add(createDefaultTarget(String.valueOf(getFullStationName(output)), false, 0, true, savepaco));
                    }
                }
            }
        }
    }

    private void configureStatistics(final Station station, final boolean isSDXP)
    {
        // The station gets three parameters keyed by its name, so station "S1" gets
        // StatsLesefehler "{lesefehler,S1,1}".
        station.getStatistics().getParameter().add(new Parameter("NodeName", station.getName()));
        station.getStatistics().getParameter().add(new Parameter("StatsLesefehler", "{lesefehler," + station.getName() + ",1}"));
        station.getStatistics().getParameter().add(new Parameter("StatsAusst", "{ausstgerade," + station.getName() + ",1}"));

        // Ordinary targets get five parameters keyed by "station:target", so target "7" of "S1"
        // gets StatsLost "{lost,S1:7,1}". StatsAusst is empty when isSDXP is false, but every
        // caller here passes true.
        station.getTargetConf().getTargets().stream().filter(isSpecialTarget().negate()).forEach(target -> {
            target.getStatistics().getParameter().add(new Parameter("NodeName", station.getName()));
            target.getStatistics().getParameter().add(new Parameter("StatsAusst", isSDXP ? "{ausstgerade," + station.getName() + ":" + target.getName() + ",1}" : ""));
            target.getStatistics().getParameter().add(new Parameter("StatsUnknown", "{unknown," + station.getName() + ":" + target.getName() + ",1}"));
            target.getStatistics().getParameter().add(new Parameter("StatsLost", "{lost," + station.getName() + ":" + target.getName() + ",1}"));
            target.getStatistics().getParameter().add(new Parameter("StatsGhost", "{ghost," + station.getName() + ":" + target.getName() + ",1}"));
        });

        // Targets named "211" or "def" get only NodeName and a StatsLost keyed by the station
        // alone.
        station.getTargetConf().getTargets().stream().filter(isSpecialTarget()).forEach(target -> {
            target.getStatistics().getParameter().add(new Parameter("NodeName", station.getName()));
            target.getStatistics().getParameter().add(new Parameter("StatsLost", "{lost," + station.getName() + ",1}"));
        });
    }

    private Predicate<Target> isSpecialTarget()
    {
        // The match is exact and case-sensitive.
        return t -> t.getName().equals("211") || t.getName().equals("def");
    }

    private String getFullStationName(final Entity parent)
    {

        // Stations and targets are named by alias id, whereas S7 stations use the entity id.
        return parent.getAliasId();

    }

    /**
     * Every caller in this file passes isSDXP as true, so each station gets the SdxpStation type
     * and a connection name; in that branch the controller must be non-null.
     */
    private Station createDefaultStation(final String stationName, final boolean isSDXP,
                                         final SdxpConveyorController controller,
                                         final boolean savepaco)
    {
        Station station = new Station(stationName);

        RegHandler regHandler = new RegHandler();
        station.setRegHandler(regHandler);

        station.setRespHandler(new RespHandler());

        station.setStatistics(new Statistics("DefaultStatisticsTracker", "com.obtedor.mfs.convey.steuer.v2.plugin.imp.DefaultStatisticsTracker"));

        Boxhash boxhash = new Boxhash("PluginDefaultBoxHash", "com.obtedor.mfs.convey.steuer.v2.plugin.imp.PluginDefaultBoxHash");
        boxhash.getParameter().add(new Parameter("UseBoxHash", "0"));
        station.setBoxhash(boxhash);

        station.setTargetConf(new TargetConf());

        station.setNoNodeHandler(new NoNodeHandler());

        // The list is attached to the station first and filled afterwards, in the branches below.
        List<Plugin> plugins = new LinkedList<>();
        station.setPlugins(plugins);

        // In this branch both plugins are declared, but only the announce plugin is referenced
        // from the registration handler.
        if (!isSDXP)
        {
            plugins.add(new Plugin("PluginStationAnn"));
            plugins.add(new Plugin("PluginStationResp"));

            regHandler.getPluginOrPluginRef().add(new PluginRef("PluginStationAnn"));
        }
        else
        {
            String type = "com.obtedor.mfs.convey.steuer.v2.node.imp.SdxpStation";
            station.setType(type);
            station.setConnectionName(controller.getConveyorSystem());
        }

        // With PACO the query and response plugins are declared on the station. The station's
        // registration handler references only the query, and createDefaultTarget references the
        // response from each target's response handler.
        if (savepaco)
        {
            plugins.add(new Plugin("PluginPACOCCQueryV2", "com.obtedor.mfs.paco.core.plugin.PluginPACOCCQueryV2"));
            plugins.add(new Plugin("PluginPACOCCResponse", "com.obtedor.mfs.paco.core.plugin.PluginPACOCCResponse"));

            PluginRef newplugref = new PluginRef("PluginPACOCCQueryV2");
            // The reference is left with a null class and carries only the plugin name.
            newplugref.setClazz(null);
            regHandler.getPluginOrPluginRef().add(newplugref);
        }

        return station;
    }


    /**
     * Unlike createDefaultStation, this S7 station gets no response handler, no no-node handler
     * and no targets; its statistics hold only NodeName.
     */
    private Station createBinControllerS7Station(final String stationName)
    {
        Station station = new Station(stationName);

        String type = "com.obtedor.mfs.convey.steuer.v2.node.imp.NGKPVisiNode.NGKPVisiNode";

        station.setType(type);

        RegHandler regHandler = new RegHandler();
        station.setRegHandler(regHandler);

        Statistics stat = new Statistics("DefaultStatisticsTracker");
        station.setStatistics(stat);

        Parameter p = new Parameter("NodeName", stationName);
        List<Parameter> listparam = new LinkedList<>();
        listparam.add(p);
        stat.setParameter(listparam);


        Boxhash boxhash = new Boxhash("PluginDefaultBoxHash", "com.obtedor.mfs.convey.steuer.v2.plugin.imp.PluginDefaultBoxHash");
        boxhash.getParameter().add(new Parameter("UseBoxHash", "0"));
        station.setBoxhash(boxhash);

        station.setTargetConf(new TargetConf());

        List<Plugin> plugins = new LinkedList<>();
        station.setPlugins(plugins);

        return station;
    }

    /**
     * The list holds every selected SDXP conveyor despite the parameter name; the helper builds
     * the whole SQL text, which replaces any existing file.
     */
    private void createSDXPStationFile(final ArrayList<SdxpBinConveyor> binScanners, final String filename)
    {
        ExportObtedorCSdxpHelper helper = new ExportObtedorCSdxpHelper();
        String fileoutput = helper.createSDXPSqlStrings(binScanners);

        try (FileWriter fw = new FileWriter(filename);
             BufferedWriter bw = new BufferedWriter(fw))
        {
            bw.write(fileoutput);

            bw.flush();
            bw.close();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }

    }

    private void createSDXPConnectionFile(final ArrayList<SdxpBinController> binControllers,
                                          final boolean exportsdxpconnection, final String filename)
    {
        // Starting empty means that with the export turned off the file is still created, empty,
        // and overwrites any earlier content.
        String fileoutputconnections = "";

        if(exportsdxpconnection)
        {
            for(SdxpBinController controller : binControllers)
            {
                // single quotes are doubled so the name stays inside its SQL literal
                String connname = String.valueOf(controller.getConveyorSystem()).replace("'", "''");
                String hostname = "127.0.0.1";
                // The port is copied as text into a quoted literal, so port 2000 gives '2000'.
                String portnumber = ""+controller.getPortNumber();

                fileoutputconnections = fileoutputconnections +
                        "MERGE INTO SDXP_CONN dest USING (select '"+connname+"' as CONN_NAME, " +
                        "'127.0.0.1' as HOSTNAME, " +
                        "'"+portnumber+"' as PORT_NUMBER " +
                        "from dual) src on (src.CONN_NAME = dest.CONN_NAME)" +
                        "when matched then update set \n" +
                        "  dest.HOSTNAME    = src.HOSTNAME,\n"+
                        "dest.PORT_NUMBER    = src.PORT_NUMBER\n" +
                        " when not matched then \n"+
                        "insert (CONN_NAME, HOSTNAME, PORT_NUMBER)\n"+
                        "values (src.CONN_NAME, src.HOSTNAME, src.PORT_NUMBER);\n";
            }
        }

        try (FileWriter fwcon = new FileWriter(filename);
             BufferedWriter bwcon = new BufferedWriter(fwcon))
        {
            bwcon.write(fileoutputconnections);

            bwcon.flush();
            bwcon.close();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }


    /**
     * Conveyor system "L1" yields section "L1RO" with connection name "L1" and two run-once
     * plugins.
     */
    private static Section createBinControllerSdxpSection(final String sectionName)
    {
        Section section = new Section(sectionName + "RO");
        String type = "com.obtedor.mfs.convey.steuer.v2.node.imp.DefaultRunOnceNode";
        section.setType(type);
        section.setConnectionName(sectionName);

        List<Plugin> plugins = new ArrayList<>();
        plugins.add(new Plugin("PluginRunOnceFILINF", "com.obtedor.mfs.convey.steuer.v2.plugin.imp.PluginRunOnceForFillingInfo"));
        plugins.add(new Plugin("PluginRunOncePLVINF", "com.obtedor.mfs.convey.steuer.v2.plugin.imp.PluginRunOnceForPlantVariableInfo"));
        section.setPlugins(plugins);

        return section;
    }

    /**
     * Every caller passes false, 0 and true, so each target is marked "n", gets no announce or
     * response references, and has its priority replaced by configureTargets after sorting.
     */
    private Target createDefaultTarget(final String targetName, final boolean _default, final int prio, final boolean isSDXP, final boolean savepaco)
    {
        Target target = new Target();
        target.setName(targetName);
        target.setDefault(_default ? "y" : "n");
        target.setPrio(prio);

        RegHandler regHandler = new RegHandler();
        target.setRegHandler(regHandler);

        RespHandler respHandler = new RespHandler();
        target.setRespHandler(respHandler);

        target.setStatistics(new Statistics("DefaultStatisticsTracker", "com.obtedor.mfs.convey.steuer.v2.plugin.imp.DefaultStatisticsTracker"));

        target.setAnnounce(new Announce());

        target.setIfCondition(new IfCondition());

        if (!isSDXP)
        {
            regHandler.getPluginOrPluginRef().add(new PluginRef("PluginStationAnn"));
            respHandler.getPluginOrPluginRef().add(new PluginRef("PluginStationResp"));
        }

        if (savepaco)
        {
            PluginRef toadd = new PluginRef("PluginPACOCCResponse");
            toadd.setClazz(null);
            respHandler.getPluginOrPluginRef().add(toadd);
        }

        return target;
    }

    private void marshall(final Root root, final String filename)
    {
        try
        {
            // The context is built from the runtime class of root, so JAXB reads the annotations
            // of Root and of the classes it references.
            JAXBContext context = JAXBContext.newInstance(root.getClass());
            Marshaller marshaller = context.createMarshaller();
            // Formatted output indents the XML, and any existing file of that name is replaced.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.marshal(root, new File(filename));
        }
        catch (JAXBException jaxbException)
        {
            // The marshalling error is shown in a dialog and then rethrown, so doExport stops
            // before writing station.imp.
            JOptionPane.showMessageDialog(null, jaxbException);
            throw new RuntimeException(jaxbException);
        }
    }
}
