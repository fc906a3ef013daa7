/*
 * Applies routing tables from a "Steuer.xml"-style file to conveyor intersections in the model.
 * collectRoutes parses the XML with SAX into a map from station name to its targets in document
 * order. importFile then groups PCXBinConveyor entities by station name and BinConveyor entities
 * by mechanical name, keeping only conveyors whose name is in that map and which have more than
 * one output. For PCX conveyors, each target gets a strategy whose port is found by breadth-first
 * search downstream, and the directly attached output is renamed. For BinConveyors, the first
 * target becomes the direction number and the others map to output indices in order. The core is
 * reset after every attempt.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.entities.PCXBinRoutingStrategy;
import com.dalmelix.simulation.utils.DialogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Read Peem routing strategy from a "Steuer.xml" file and apply changes to model.
 */
public class ImportPeemRoutingStrategyFunction implements UserFunctionExtended
{

    private static final String TITLE = "Import Peem Routing Strategy";

    /**
     * Limits the number of entities taken from the search queues during one findPortToTarget call,
     * summed over all ports rather than per level. Past the limit the search gives up with no
     * port.
     */
    private static final Integer MAX_SEARCH_DEPTH = 25000;

    public ImportPeemRoutingStrategyFunction()
    {}

    @Override
    public String getTitle()
    {
        return TITLE;
    }

    @Override
    public String getSubMenuName()
    {
        return "OBTEDOR-C";
    }

    @Override
    public boolean enableInEditor()
    {
        return true;
    }

    @Override
    public boolean enableInAnimation()
    {
        return false;
    }

    @Override
    public boolean action(final Core core,
                          final List<Entity> selectedEntities,
                          final List<Item> selectedItems)
    {
        try
        {
            final File userDir = new File(System.getProperty("user.dir"));
            final JFileChooser fileChooser = new JFileChooser(System.getProperty("user.dir"));
            fileChooser.setFileFilter(new FileNameExtensionFilter("XML Files (*.xml)", "xml"));
            fileChooser.setDialogTitle("Open");
            fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);

            // Preselects "Steuer.xml" in the working directory when such a file exists.
            final File configFile = new File(userDir, "Steuer.xml");
            if (configFile.exists())
            {
                fileChooser.setSelectedFile(configFile);
            }
            else
            {
                fileChooser.setSelectedFile(new File("."));
            }

            if (fileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
            {
                return false;
            }

            final File selectedFile = fileChooser.getSelectedFile();
            // Guards against a typed-in name that does not exist on disk.
            if (selectedFile == null || !selectedFile.exists())
            {
                return false;
            }

            // The changed-model result is not used; the core is reset whenever an import ran.
            importFile(core, selectedFile);
            core.reset();
            return true;
        }
        catch (final Exception e)
        {
            // Parse failures abort before any entity is touched. A failure during configuration,
            // such as a non-numeric S7 direction, leaves earlier intersections changed.
            core.logError(this, "unable to import file", e);
            DialogUtils.showError("Unable to import file: " + e.toString()
                    + " (see log file for details).", null);
            core.reset();
            return true;
        }
    }

    private boolean importFile(final Core core, final File configFile)
    {
        core.logInfo(this, "Importing Routing Strategy from [" + configFile + "]...");
        // Parsing fails as a whole with an IllegalStateException, so no entity is changed when the
        // file cannot be read.
        final Map<String, List<RouteTarget>> routes = collectRoutes(configFile);

        core.logInfo(this, "...found [" + routes.size() + "] stations with routing configurations...");
        // PCXBinConveyor is tested first. An entity that is both a PCXBinConveyor and a
        // BinConveyor is therefore keyed by station name, never by mechanical name.
        final Map<String, List<AbstractConveyor>> intersections = core.getEntities().stream()
                .filter(entity ->
                {
                    // isAssignableFrom also accepts subclasses, so derived conveyor types take
                    // part.
                    if (PCXBinConveyor.class.isAssignableFrom(entity.getClass()))
                    {
                        final PCXBinConveyor conveyor = (PCXBinConveyor) entity;
                        if (!routes.containsKey(conveyor.getStationName()))
                        {
                            return false;
                        }
                        if (conveyor.getOutputs().size() <= 1)
                        {
                            // filter entities w/o outputs or only one output, since they do
                            // not represent an intersection
                            return false;
                        }
                        return true;
                    }
                    if (BinConveyor.class.isAssignableFrom(entity.getClass()))
                    {
                        final BinConveyor conveyor = (BinConveyor) entity;
                        if (!routes.containsKey(conveyor.getMechanicalName()))
                        {
                            return false;
                        }
                        if (conveyor.getOutputs().size() <= 1)
                        {
                            // filter entities w/o outputs or only one output, since they do
                            // not represent an intersection
                            return false;
                        }
                        return true;
                    }
                    return false;
                })
                .map(entity -> (AbstractConveyor) entity)
                .collect(Collectors.groupingBy(conveyor ->
                {
                    if (PCXBinConveyor.class.isAssignableFrom(conveyor.getClass()))
                    {
                        return ((PCXBinConveyor) conveyor).getStationName();
                    }
                    else
                    {
                        return conveyor.getMechanicalName();
                    }
                }));

        core.logInfo(this, "...found [" + intersections.size() + "] of these stations with intersections...");

        final boolean changedModel = configureStations(core, routes, intersections);
        core.logInfo(this, "...done.");
        return changedModel;
    }

    private boolean configureStations(final Core core, final Map<String, List<RouteTarget>> routes, final Map<String, List<AbstractConveyor>> intersections)
    {
        boolean changedModel = false;
        // Every station in the file is visited, including those without intersections; for them
        // get returns null and only a warning is logged.
        for (final String stationName : routes.keySet())
        {
            if (configureStation(core, stationName, routes.get(stationName), intersections.get(stationName)))
            {
                changedModel = true;
            }
        }
        return changedModel;
    }

    private boolean configureStation(final Core core, final String stationName, final List<RouteTarget> targets,
            final List<AbstractConveyor> intersections)
    {
        // Null when no conveyor in the model carries this station name.
        if (intersections == null || intersections.isEmpty())
        {
            core.logWarn(this, "...no intersections found in [" + stationName + "]...");
            return false;
        }

        core.logInfo(this, "...configuring [" + stationName + "] with [" + intersections.size() + "] intersections and [" + targets.size() + "] targets...");
        boolean changedModel = false;
        for (final AbstractConveyor intersection : intersections)
        {
            if (PCXBinConveyor.class.isAssignableFrom(intersection.getClass()))
            {
                final PCXBinConveyor pcxIntersection = (PCXBinConveyor) intersection;
                // The call comes before the || so that it runs even after an earlier intersection
                // already set changedModel.
                changedModel = configurePcxIntersection(core, stationName, targets, pcxIntersection) || changedModel;
            }
            else
            {
                final BinConveyor s7Intersection = (BinConveyor) intersection;
                changedModel = configureS7Intersection(core, stationName, targets, s7Intersection) || changedModel;
            }
        }

        return changedModel;
    }

    private boolean configureS7Intersection(final Core core, final String stationName,
            final List<RouteTarget> targets, final BinConveyor intersection)
    {
        // At least two targets are needed, because the first one is used as the direction
        // number.
        if (targets.size() <= 1) {
            return false;
        }
        // Strategies are cleared only after the size check, so a station with a single target
        // keeps its old strategies. The first target name must parse as an integer, otherwise a
        // NumberFormatException ends the whole import after this clear.
        intersection.getRoutingStrategies().clear();
        // per default first port maps to outgoing direction
        intersection.setDirectionNumber(Integer.parseInt(targets.get(0).getName()));
        final int numTargets = targets.size() - 1;
        final int numOutputs = intersection.getOutputs().size();
        // A mismatch is only logged; the loop below pairs only as many targets as there are
        // outputs.
        if (numTargets != numOutputs)
        {
            core.logWarn(this, "...unequal number of targets:outputs [" + numTargets + "]:[" + numOutputs + "] in [" + intersection + "]...");
        }
        // Example: targets 5, 7, 9 with two outputs give direction number 5, strategy "7" on
        // output 0 and "9" on output 1.
        for (int i = 0; i < numTargets && i < numOutputs; ++i)
        {
            final String direction = targets.get(i + 1).getName();
            final BinRoutingStrategy routingStrategy = new BinRoutingStrategy(direction, i);
            intersection.getRoutingStrategies().add(routingStrategy);
        }

        // The attribute change is applied before the reset so that the reset starts from the new
        // strategies.
        intersection.onAttributesChanged();
        intersection.onReset();

        return true;
    }

    private boolean configurePcxIntersection(final Core core, final String stationName,
            final List<RouteTarget> targets, final PCXBinConveyor intersection)
    {
        // Cleared without a size check. If no target's port is found, the list stays empty and the
        // method returns false.
        intersection.getRoutingStrategies().clear();
        intersection.setNodeName(stationName);
        boolean changedModel = false;

        for (final RouteTarget target : targets)
        {
            // looking for target by convention with prefix "T"
            final String targetName = target.getName();
            // The name has its leading "T" stripped by the parser, and it is compared with the
            // station names of downstream PCX conveyors.
            final Integer port = findPortToTarget(core, intersection, targetName);

            if (port == null)
            {
                core.logWarn(this, "...failed to find port [?:" + targetName + "] for [" + intersection + "]...");
                continue;
            }
            else
            {
                core.logInfo(this, "...found port [" + port + ":" + targetName + "] for [" + intersection + "]...");
            }

            // The "T" is added back: a file target "T12" is stored as "12" and becomes strategy
            // "T12".
            final PCXBinRoutingStrategy routingStrategy = new PCXBinRoutingStrategy("T" + targetName, port);
            intersection.getRoutingStrategies().add(routingStrategy);

            // When several targets are marked default, the last one whose port is found ends up as
            // the default output port.
            if (target.isDefault())
            {
                intersection.setDefaultOutputPort(port);
            }

            // Runs after each added target, so the conveyor is refreshed once per found target.
            intersection.onAttributesChanged();
            intersection.onReset();

            // replace link target name with routing strategy name
            final Entity outputEntity = intersection.getOutputEntity(port);
            if (outputEntity instanceof PCXBinConveyor)
            {
                final PCXBinConveyor outputConveyor = (PCXBinConveyor) outputEntity;
                // convention:
                // link with output to station "XYZ" contains prefix: "XYZT<target>"
                final String newId = stationName + "T" + targetName;
                outputConveyor.setId(newId);
                outputConveyor.setStationName(stationName);
                outputConveyor.setNodeName("T" + targetName);
                outputConveyor.onAttributesChanged();
                outputConveyor.onReset();
            }

            // Reports a change as soon as at least one target's port was found.
            changedModel = true;
        }

        return changedModel;
    }

    /**
     * Runs one breadth-first queue per output port, keyed by the port index in getOutputs. Each
     * pass of the while loop takes one entity from each non-empty queue. The port whose queue
     * first yields a PCXBinConveyor with the target's station name is returned, or null when all
     * queues run dry or the limit is hit.
     */
    private Integer findPortToTarget(final Core core, final AbstractConveyor source, final String targetName)
    {
        // breath first search for target, starting from current entity
        // returns first matching port to target
        final List<Entity> ports = source.getOutputs();
        final Map<Integer, List<Entity>> searchMap = new HashMap<>(ports.size());
        // add initial list of outputs
        for (int i = 0; i < ports.size(); i++)
        {
            searchMap.put(i, new ArrayList<>());
            searchMap.get(i).add(ports.get(i));
        }

        // check for all ports in search...
        final Set<String> visitedIds = new HashSet<>();
        int currSearchDepth = 0;
        while (!searchMap.isEmpty())
        {
            // Iterates over a copy so that removing an exhausted port inside the loop leaves the
            // iteration intact.
            for (final Integer portNr : new HashSet<>(searchMap.keySet()))
            {
                final List<Entity> searchList = searchMap.get(portNr);
                if (searchList.isEmpty())
                {
                    // discontinued due to empty search space
                    searchMap.remove(portNr);
                    continue;
                }

                // The old value is compared before incrementing, so 25001 entities can be
                // examined. The logged number is one more than the entities actually examined.
                if (currSearchDepth++ > MAX_SEARCH_DEPTH)
                {
                    final String message = "Max Search Depth Reached [" + currSearchDepth + "].";
                    core.logInfo(this, message);
                    return null;
                }

                // An entity is marked visited when taken from the queue, not when queued, so one
                // entity can sit in a queue more than once.
                final Entity currEntity = searchList.remove(0);
                visitedIds.add(currEntity.getId());

                // check for hit...
                // station name is target by convention
                if (PCXBinConveyor.class.isAssignableFrom(currEntity.getClass()))
                {
                    final PCXBinConveyor currConveyor = (PCXBinConveyor) currEntity;
                    // ... and found a hit!
                    if (Objects.equals(targetName, currConveyor.getStationName()))
                    {
                        // A hit can be the port's own attached conveyor or any conveyor further
                        // downstream.
                        return portNr;
                    }
                }

                // if no hit, add outputs to list
                for (final Entity output : currEntity.getOutputs())
                {
                    if (visitedIds.contains(output.getId()))
                    {
                        // already seen this entity
                        continue;
                    }
                    searchList.add(output);
                }
            }
        }

        // sorry, nothing found
        return null;
    }

    /**
     * Parses the given configuration file and returns a map with the routing
     * strategies ({@code targets}) for each station ({@code key}).
     *
     * @param configFile the file to read from
     * @return the map with routing strategy for each station
     */
    public static Map<String, List<RouteTarget>> collectRoutes(final File configFile)
    {
        // Parse errors are rethrown as an unchecked exception, so no partial routes are returned.
        final RoutingStrategyHandler handler = new RoutingStrategyHandler();

        try (InputStream is = new BufferedInputStream(new FileInputStream(configFile)))
        {
            // A default factory is not namespace-aware, so qName in the handler is the element
            // name as written.
            final SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            parser.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            parser.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            parser.parse(is, handler);
        }
        catch (final Throwable t)
        {
            // Catching Throwable also wraps the NullPointerException raised by a target without a
            // "name" or "default" attribute.
            throw new IllegalStateException("unable to parse [" + configFile + "]", t);
        }

        return handler.getRoutes();
    }

    /**
     * SAX handler for parsing special xml configs for PCX routing strategies ("Steuer.xml").
     */
    private static class RoutingStrategyHandler extends DefaultHandler
    {

        /**
         * The name attribute of the last opened station element; targets appearing before any
         * station are stored under a null key.
         */
        private String currStation;
        private Map<String, List<RouteTarget>> routes = new HashMap<>();

        public Map<String, List<RouteTarget>> getRoutes()
        {
            return routes;
        }

        @Override
        public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
        {
            // Only start tags are handled and nesting is not checked, so a target belongs to
            // whichever station was opened last.
            if (Objects.equals(qName, "station"))
            {
                currStation = attributes.getValue("name");
            }
            else if (Objects.equals(qName, "target"))
            {
                String targetName = attributes.getValue("name");
                // "default" is matched for a Y anywhere, ignoring case, so "yes" counts. Both
                // "name" and "default" must be present; otherwise the exception ends parsing and
                // the import fails.
                final boolean isDefault = attributes.getValue("default").toUpperCase().contains("Y");
                // Target names shorter than two characters are dropped, though their "default"
                // attribute has already been read.
                if (targetName.length() >= 2)
                {
                    // A station's entry is created only when it has at least one kept target, so
                    // stations without usable targets are missing from the map.
                    if (!routes.containsKey(currStation))
                    {
                        routes.put(currStation, new ArrayList<>());
                    }
                    // "T12" becomes "12", while "X5" stays unchanged.
                    if (targetName.charAt(0) == 'T')
                    {
                        targetName = targetName.substring(1);
                    }
                    // Targets are kept in document order, which the S7 configuration relies on for
                    // its direction number and output indices.
                    routes.get(currStation).add(new RouteTarget(targetName, isDefault));
                }
            }
        }

    }

    /**
     * Immutable pair of a target name, already stripped of a leading "T", and its default flag.
     */
    private static class RouteTarget
    {

        private final String name;
        private final boolean isDefault;

        public RouteTarget(final String name, final boolean isDefault)
        {
            this.name = name;
            this.isDefault = isDefault;
        }

        public String getName()
        {
            return name;
        }

        public boolean isDefault()
        {
            return isDefault;
        }

    }

}
