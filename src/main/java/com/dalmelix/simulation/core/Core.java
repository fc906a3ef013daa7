/*
 * Holds a simulation model's configuration and runs its discrete-event scheduler. Configuration
 * covers editor and animation settings, colors, layers, entity groups and points of view. Events
 * go into an EventPriorityQueue through addEvent, which stamps each one with a rising order
 * number, and schedule() polls them one at a time, advancing the simulation time and calling event
 * hooks around each handler. Other threads pass events through pendingEvents, which onNotify
 * drains once per reaction cycle before it reschedules its own NotifyEvent. reset() clears the
 * runtime state and queues a StartedEvent and a NotifyEvent at time 0. onLoad rebuilds the
 * transient state after deserialization, and the mutex object serializes access to all of this.
 */
package com.dalmelix.simulation.core;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.dalmelix.simulation.editor.ListProperty;
import com.dalmelix.simulation.editor.PojoListProperty;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.AbstractSRM2;
import com.dalmelix.simulation.entities.mfs.Layer;
import com.dalmelix.simulation.entities.mfs.MfsGroup;
import com.dalmelix.simulation.entities.sdxp.SdxpCsArea;
import com.dalmelix.simulation.events.ExternalEvent;
import com.dalmelix.simulation.events.NotifyEvent;
import com.dalmelix.simulation.events.StartedEvent;
import com.dalmelix.simulation.events.TriggerEvent;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.ColorProperty;
import com.dalmelix.simulation.properties.DoubleProperty;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyEvaluator;
import com.dalmelix.simulation.properties.RuntimeStateEvaluator;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.utils.CoreUtils;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;

/**
 * The simulation core class.
 * <p/>
 * Maintains the simulation queue, handles time and event scheduling.
 */
@JsonIgnoreProperties({"time", "eventCounter"})
public class Core implements Serializable, IPropertyContainer
{
   // Serialization version for Java serialization of the model; the transient fields below are not
   // written and are rebuilt by the constructor or onLoad.
   private static final long serialVersionUID = 1L;

   public static final String LOGGER_ANTSIM = "com.dalmelix.simulation.logger.antsim";

   public static final String LOGGER_ERROR = "com.dalmelix.simulation.logger.error";

   public static final String LOGGER_ITEM = "com.dalmelix.simulation.logger.item";

   public static final String LOGGER_TELEGRAM = "com.dalmelix.simulation.logger.telegram";

   public static String LOG4J_CONFIG = "/com/dalmelix/simulation/utils/log4j.xml";

   // Classpath resource read by initLogback relative to the Core class; if it cannot be found,
   // initLogback returns false and leaves the current logging setup untouched.
   public static String LOGBACK_CONFIG = "/com/dalmelix/simulation/utils/logback.xml";

   // Log levels are compared with "logLevel <= level" in the log methods, so a lower number is
   // more verbose: logLevel 1 lets INFO, WARN and ERROR through and drops DEBUG.
   public static final int LOG_LEVEL_DEBUG = 0;

   public static final int LOG_LEVEL_INFO = 1;

   public static final int LOG_LEVEL_WARN = 2;

   public static final int LOG_LEVEL_ERROR = 3;

   // When true, addEvent and addEventNowFirst require the calling thread to hold the core mutex
   // and throw IllegalStateException otherwise; when false no check is made.
   public static boolean THREAD_CHECK = false;

   // Shared by all cores and appended to by onLoad when it finds duplicate entity ids; onLoad does
   // not create it, so it must be set before a model with duplicates is loaded.
   public static StringBuilder loadMessages;

   // Transient, so it is recreated in the constructor and in onLoad; only reset and
   // reset(CoreRuntimeState) clear or refill it as a whole.
   private transient EventPriorityQueue events; // event queue

   // Holds events handed over from other threads; until onNotify drains it, each event's time
   // field holds a delay relative to the drain time, not an absolute time.
   private transient LinkedBlockingQueue<Event> pendingEvents; // event queue from external thread

   // The persistent model; indexes into layers, groups and the class caches are all derived from
   // this list.
   private List<Entity> entities; // list of entities

   // Entities added while running is true; reset(..., true) and exitRuntimeMode delete them again
   // through delEntity.
   private transient List<Entity> transientEntities; // list of transient entities, i.e. added during run time

   // Entities whose onNotify is called on every NotifyEvent; entries are not deduplicated, so an
   // entity added twice is notified twice per cycle.
   private transient List<Entity> notifiers; // list of entities to be notified with each reaction cycle

   // Hooks called before and after each non-hidden event, in list order; addHook keeps each hook
   // in the list at most once.
   private transient List<EventHook> hooks; // list of event hooks

   // Current simulation time; schedule() sets it to the time of each event it polls, and reset
   // sets it back to 0.
   private transient long time; // schedule time

   // Order stamp of the event most recently polled by schedule().
   private transient long lastEventOrder; // order of last processed event

   // Wall-clock start of the current event handler, recorded only when logLongEventHandling is
   // positive.
   private transient long lastEventMillis;

   // Next order stamp handed out by addEvent and addEventNowFirst; it is reset to 0, so after
   // reset StartedEvent gets 0 and NotifyEvent gets 1.
   private transient long eventCounter; // event counter

   // Replaced with a new empty map on each reset.
   private transient HashMap<AbstractSRM2, Integer> liftNoCache;

   // Passed to RuntimeStateEvaluator when a saved runtime state is restored, keyed by a long item
   // index.
   private transient Map<Long, Item> itemsIndexMap;

   // When non-empty, saveLastView stores zeros instead of the actual viewport.
   @StringProperty(category = "General", allowedProvider = "pointOfView", tooltip = "Set the point-of-view to be shown initially when the model is opened.<br>" + "To make use of this you must first define points-of-view.")
   @JsonInclude(Include.NON_DEFAULT)
   private String startPointOfView; // configured start viewport, i.e. name of point-of-view

   @DoubleProperty(category = "General", min = 0.0, tooltip = "Size of the visible background grid along the x axis in meters<br>" + "No grid is drawn if this value is 0.")
   private double gridSizeX;

   @DoubleProperty(category = "General", min = 0.0, tooltip = "Size of the visible background grid along the y axis in meters<br>" + "No grid is drawn if this value is 0.")
   private double gridSizeY;

   @BooleanProperty(category = "General", tooltip = "When enabled, entities will automatically snap into the snap grid when they are moved using the mouse")
   private boolean snapToGrid;

   @DoubleProperty(category = "General", min = 0.001, tooltip = "Size of the snap grid along the x axis in meters.<br>" + "Only relevant when snapToGrid is enabled.")
   private double snapSizeX;

   @DoubleProperty(category = "General", min = 0.001, tooltip = "Size of the snap grid along the y axis in meters.<br>" + "Only relevant when snapToGrid is enabled.")
   private double snapSizeY;

   @DoubleProperty(category = "General", min = 0.0, tooltip = "Tolerance of the docking function in meters.")
   private double dockingTolerance;

   @BooleanProperty(category = "General", tooltip = "When enabled, entities can be resized using the corner selection bubbles.")
   private boolean resizeHandles;

   // toggleLinkView cycles through 0..6 and wraps back to 0.
   @IntegerProperty(category = "General", min = 0, max = 6, allowed = { "0 (background)", "1 (foreground)", "2 (input ports)", "3 (output ports)", "4 (in/out ports)", "5 (all ports)", "6 (hide)" }, tooltip = "The links (ports) view mode.")
   private int linkView;

   // toggleGhostView cycles this through 0..2 only, matching the three allowed labels.
   @IntegerProperty(category = "General", min = 0, max = 6, allowed = { "0 (configured)", "1 (show all)", "2 (hide)" }, tooltip = "The ghost view mode.")
   private int ghostView;

   // New models start at 100; onLoad sets 50 for files that lack gridSelectionColor.
   @DoubleProperty(category = "General", min = 0.0, max = 1000.0, tooltip = "The viewport scale (zoom) level above which entity and item details become visible.")
   private double detailsScale;

   // If a loaded file gives 0, onLoad replaces it with half of detailsScale.
   @DoubleProperty(category = "General", min = 0.0, max = 1000.0, tooltip = "The viewport scale (zoom) level above which links and link details become visible.")
   private double linkDetailsScale;

   @BooleanProperty(category = "General", tooltip = "Show links between \"ghost\" entities ?")
   private boolean showGhostLinks;

   @BooleanProperty(category = "General", tooltip = "Draw dashed links to indicate where there is no data-tracking ?<br>Currently only supported for SDXP conveyor entities,")
   private boolean showDataTrackingLinks;

   // Holds the name of a ValidationMessage.Severity constant, or empty to disable; onLoad and
   // clear() put in HIGH when it is null.
   @StringProperty(category = "Animation", allowedEnumNames = ValidationMessage.Severity.class, allowEmpty = true, tooltip = "When enabled (not empty), model validation will be performed when entering animation mode<br>and if any messages are found with this configured severity, or higher, then an warning<br>dialog will be shown with details")
   @JsonInclude(Include.ALWAYS)
   private String autoValidation;

   @BooleanProperty(category = "Animation", tooltip = "When enabled, item details (typically the id) are also displayed.")
   private boolean showItemDetails;

   @BooleanProperty(category = "Animation", tooltip = "When enabled, the last error log is shown in the alert bar.")
   private boolean showLastError;

   // Boxed so that a file without the key loads as null, which onLoad turns into true;
   // isShowPaused also treats null as false.
   @BooleanProperty(category = "Animation", primitive = false, tooltip = "When enabled, the paused animation state is indicated with a black and white banner and transparent grey veil.")
   private Boolean showPaused;

   @BooleanProperty(category = "Animation", tooltip = "When enabled, repaint does not have to grab the core mutex, which may improve performance,<br>" + "however this may occasionaly result in frames not being painted 100% consistently.")
   private boolean repaintDirty;

   // Gap between NotifyEvents: onNotify reschedules at time + reactionDelay, so with 25 a
   // NotifyEvent handled at 1000 next runs at 1025.
   @IntegerProperty(category = "Animation", min = 10, max = 1000, tooltip = "The animation reaction delay (milliseconds).<br>" + "Small values can improve reaction time for external events but may be detrimental to general performance.")
   private int reactionDelay; // animation reaction delay (between slice steps)

   @IntegerProperty(category = "Animation", min = 10, max = 1000, tooltip = "The animation repaint delay (milliseconds).<br>" + "This determines how often the image is refreshed and thus the smoothness of the animation, but also affects general performance.")
   private int repaintDelay; // animation repaint delay (between canvas.repaint() calls)

   @BooleanProperty(category = "Colors", key = "randomItemColors", tooltip = "When enabled, each item is given a random color.<br>" + "This may help track movement of particular items.")
   private boolean randomColors;

   @BooleanProperty(category = "General", tooltip = "When enabled, the model is shown as a wire-frame drawing.")
   public boolean wireFrame;

   @BooleanProperty(category = "General", key = "visuLookAndFeel", tooltip = "Enables so-called visualization look-and-feel.<br>" + "Works best if the conveyors have custom background colors.")
   public boolean visuMode;

   // Not set by the constructor, so a new core starts at 0 (DEBUG) and every log method writes.
   @IntegerProperty(category = "Animation", allowed = { "0 (DEBUG)", "1 (INFO)", "2 (WARN)", "3 (ERROR)" }, tooltip = "Logging level for antSim logfiles.")
   public int logLevel;

   // Threshold in milliseconds checked by schedule(); 0 or less turns off both the timing and the
   // warning.
   @IntegerProperty(category = "Animation", min = 0, tooltip = "Set to a value > 0 to log warnings for events which take a long time to be handled.<br>" + "The value is in milliseconds.")
   public int logLongEventHandling;

   @BooleanProperty(category = "Animation", tooltip = "Ask before exiting animation (runtime) mode.")
   public boolean exitQuery;

   @BooleanProperty(category = "Animation", tooltip = "Auto-save runtime state when exiting animation mode.")
   public boolean saveRuntimeStateOnExit;

   @BooleanProperty(category = "Animation", tooltip = "Remember which entity runtime dialogs and side views were open in the animation and save the information to the model file.")
   public boolean saveOpenRuntimeWindows;

   @JsonInclude(Include.NON_EMPTY)
   private String description;

   @ColorProperty(category = "Colors", tooltip = "Viewport (canvas) background color")
   public Color backgroundColor;

   @ColorProperty(category = "Colors", tooltip = "Color used for drawing grid lines")
   public Color gridColor;

   @ColorProperty(category = "Colors", tooltip = "Color used for drawing links")
   public Color linkColor;

   @ColorProperty(category = "Colors", tooltip = "Color used for drawing \"jump\" links, i.e. teleport link or link to other layer")
   public Color jumpLinkColor;

   @ColorProperty(category = "Colors", tooltip = "Color used for outlining selection head (last selected entity/item)")
   public Color headSelectionLineColor;

   @ColorProperty(category = "Colors", tooltip = "Color used for filling selection head (last selected entity/item) bubbles")
   public Color headSelectionFillColor;

   @ColorProperty(category = "Colors", tooltip = "Color used for outlining selection tail")
   public Color tailSelectionLineColor;

   @ColorProperty(category = "Colors", tooltip = "Color used for filling selection tail bubbles")
   public Color tailSelectionFillColor;

   @BooleanProperty(category = "Colors", tooltip = "Overlay selection with selected fill color as well as drawing selection bubbles")
   public boolean fillSelectedEntities;

   @ColorProperty(category = "Colors", tooltip = "Color used for drawing the selection grid/box")
   public Color gridSelectionColor;

   @ColorProperty(category = "Colors", tooltip = "Color used for outlining entities")
   public Color entityLineColor;

   @ColorProperty(category = "Colors", tooltip = "Background color for \"idle\" entities.<br>\"idle\" definition may vary depending on the type of entity, e.g. idle may mean empty, and not in error.<br>" + "For some entities it is possible to define a custom (idle) background color.")
   public Color entityIdleColor;

   @ColorProperty(category = "Colors", tooltip = "Background color for entities in error state.")
   public Color entityErrorColor;

   @ColorProperty(category = "Colors", tooltip = "Background color for \"busy\" entities.<br>\"busy\" definition may vary depending on the type of entity, e.g. busy may mean \"stacking\", \"processing\", etc.")
   public Color entityBusyColor;

   @ColorProperty(category = "Colors", tooltip = "Background color for \"interrupted\" entities.<br>\"interrupted\" definition may vary depending on the type of entity.")
   public Color entityInterruptColor;

   @ColorProperty(category = "Colors", tooltip = "Background color which is typically used for entities which are occupied by an item without an order.")
   public Color entityOccupiedColor1;

   @ColorProperty(category = "Colors", tooltip = "Background color which is typically used for entities which are occupied by an item which has an order.")
   public Color entityOccupiedColor2;

   @ColorProperty(category = "Colors", tooltip = "Background color used for drawing \"ghost\" entities.<br>" + "See entity property \"ghostLayers\".")
   public Color entityGhostColor;

   @ColorProperty(category = "Colors", tooltip = "Color used for outlining items")
   public Color itemLineColor;

   @ColorProperty(category = "Colors", tooltip = "Default Color used for item background.<br>" + "Not used when random item color is configured and not used if item color is set individually.")
   public Color itemFillColor;

   @ColorProperty(category = "Colors", tooltip = "Default Color used for SDXP Reporting Points.")
   public Color sdxpReportingPointColor;

   @ColorProperty(category = "Colors", tooltip = "Default Color used for SDXP conveyors within Reporting Point scope.")
   public Color sdxpReportingPointScopeColor;

   @ColorProperty(category = "Colors", tooltip = "Default Color used for SDXP Direction Marks Points.")
   public Color sdxpDirectionMarkColor;

   @ColorProperty(category = "Colors", tooltip = "Default Color used for SDXP Segment Points.")
   public Color sdxpSegmentPointColor;

   @ColorProperty(category = "Colors", tooltip = "Default Color used for SDXP conveyors withing Segment Points scope.")
   public Color sdxpSegmentPointScopeColor;

   @ColorProperty(category = "Colors", tooltip = "Default Color used for SDXP Points of Interest.")
   public Color sdxpPointOfInterestColor;

   @ColorProperty(category = "Colors", tooltip = "Default Color used for SDXP Action Points.")
   public Color sdxpActionPointColor;

   // Stored with the model and only read or written through its getter and setter here.
   private int buildNumber;

   // Written by saveLastView; non-default values only are written to JSON, so zeros are omitted.
   @JsonInclude(Include.NON_DEFAULT)
   private double lastViewportX; // last viewport x translation

   @JsonInclude(Include.NON_DEFAULT)
   protected double lastViewportY; // last viewport y translation

   @JsonInclude(Include.NON_DEFAULT)
   protected double lastViewportScale; // last viewport scale (i.e. zoom level)

   @JsonInclude(Include.NON_DEFAULT)
   protected int lastViewportLayer; // last layer

   // Set to true by the constructor, so new models start with statistics collection disabled.
   @BooleanProperty(category = "General", tooltip = "Disable collection of model statistics (e.g. to reduce git merge conflicts in JSON file)")
   protected boolean disableStatistics; // flag for disabling core statistics collection (disabled by default)

   @BooleanProperty(category = "General", tooltip = "If enabled, the model will be saved as separate files, one file per \"domain\".<br>" + "The domain name can be configured for each entity.<br>" + "If no specific domain name is configured for an entity, the layer number is used as the domain.<br>" + "This may help reduce git merge conflicts in JSON files.")
   protected boolean saveDomainsSeparately; // flag to save domains as separate files

   @BooleanProperty(category = "General", tooltip = "Enable this flag to re-activate old-style simple generated entity ids rather than newer pseudo-unique entity ids")
   @JsonInclude(Include.NON_DEFAULT)
   protected boolean simpleGeneratedEntityId;

   // Names of the domains the model was saved as; empty lists are left out of the JSON.
   @JsonInclude(Include.NON_EMPTY)
   protected List<String> domains; // list of saved domains (auto generated)

   // Transient lookup used by getOrCreateDomain; getOrCreateDomain expects it to be assigned
   // before it is called.
   protected transient Map<String, Domain> domainMap;

   // Returns the Domain for the name, creating and registering it on first request, so repeated
   // calls with one name share a single instance.
   protected Domain getOrCreateDomain(String name)
   {
      Domain domain = domainMap.get(name);
      if (domain == null)
      {
         domain = new Domain();
         domainMap.put(name, domain);
      }
      return domain;
   }

   protected transient List<String> domainsPrevious;

   // Free-form numeric statistics; a missing key reads as 0.0 in getStatistic and updateStatistic.
   protected Map<String, Double> statistics; // custom statistics map

   // Read by onLoad to seed EntityGroup descriptions, MFS groups and SDXP areas for older files,
   // then set to null.
   @Deprecated
   protected Map<String, String> groupDescriptions;
   @Deprecated
   protected Map<String, MfsGroup> mfsGroups;
   @Deprecated
   protected Map<String, SdxpCsArea> sdxpCsAreas;

   // Group name to group, kept in insertion order; memberships and the parent/child links are
   // rebuilt by updateEntityGroups on every reset.
   protected Map<String, EntityGroup> entityGroups; // list of entity groups

   protected Map<String, PointOfView> pointsOfView; // points of view

   @JsonInclude(Include.NON_DEFAULT)
   private long lastUpdate;

   private String lastUpdateTitle;

   // Older list of layer names; onLoad turns a non-empty list into Layer objects and then clears
   // this field.
   @Deprecated
   protected List<String> layerNames; // layer names

   // Position in the list is the layer number; the constructor, onLoad and clear() pad it to at
   // least 100 entries.
   protected List<Layer> layers; // list of layers

   @BooleanProperty(category = "Fonts", tooltip = "Enable text anti-aliasing which can result in a smoother rendering of text")
   private boolean textAntialiasing;

   @StringProperty(category = "Fonts", tooltip = "Name of the font used for drawing entity details.<br>" + "Default is \"Dialog\"")
   private String entityDetailsFont;

   @StringProperty(category = "Fonts", tooltip = "Name of the font used for drawing item details.<br>" + "Default is \"Dialog\"")
   private String itemDetailsFont;

   private transient Font itemFont;

   // Last error line formatted by logError, trimmed; reset sets it back to null.
   protected transient String lastError;

   // While true, addEntity flags new entities as transient; reset always sets it to false.
   private transient boolean running; // true if scheduler is running (important for stopping animation)

   // Lazy cache of getEntitiesByClass results, keyed by class name; reset clears it, but addEntity
   // and delEntity do not, so a list built earlier does not see later changes until the next
   // reset.
   protected transient Map<String, List<? extends Entity>> classEntityMap;

   // Same as classEntityMap but for exact-class matches made by getEntitiesByEqualClass.
   protected transient Map<String, List<? extends Entity>> equalClassEntityMap;

   // Lists keyed by controller entity id; getEntitiesByController creates them empty and callers
   // fill them; reset clears them.
   protected transient Map<String, List<Entity>> controllerEntityMap;

   // Lock object for the scheduler state; it is transient and recreated in onLoad, so synchronized
   // blocks must go through getMutex rather than a saved reference.
   private transient Object mutex;

   private transient String socHostAddress;

   // Layer numbers that hold at least one entity, recomputed by enterRuntimeMode.
   protected transient Set<Integer> layersWithEntities;

   // Editor property list, created lazily by getProperties and emptied by clear().
   protected transient List<Property> properties;

   protected List<OpenRuntimeDialog> openRuntimeDialogs;

   protected List<FlexiBuilderTemplate> flexiBuilderTemplates;

   // Configures logging once at startup; any failure, including a missing Logback setup, is
   // printed to standard output instead of thrown.
   public static void init()
   {
      try
      {
         if (initLogback())
            return;
         System.out.println("Failed to initialize logging. No configurated logger found.");
      }
      catch (Throwable e)
      {
         System.out.println("Failed to initialize logging: " + e);
      }
   }

   // Configures Logback through reflection: it returns true only if the SLF4J factory is a Logback
   // LoggerContext and the LOGBACK_CONFIG resource exists, and false in every other case. Any
   // Throwable raised along the way is swallowed and also yields false.
   public static boolean initLogback() throws Exception
   {
      ILoggerFactory factory = LoggerFactory.getILoggerFactory();
      try
      {
         Class<?> loggerContextClass = LoggerContext.class;
         Class<?> contextInterface = Context.class;
         Class<?> configuratorClass = JoranConfigurator.class;

         // Checked before the context is reset, so a missing resource leaves the existing logging
         // configuration in place.
         URL resource = Core.class.getResource(LOGBACK_CONFIG);
         if (resource == null)
            return false;

         if (loggerContextClass.isInstance(factory))
         {
            // reset discards the existing appenders first, then the configurator is bound to the
            // context and only then reads the XML; doConfigure needs that context set to apply its
            // settings.
            loggerContextClass.getMethod("reset").invoke(factory);
            Object configurator = configuratorClass.getDeclaredConstructor().newInstance();
            configuratorClass.getMethod("setContext", contextInterface).invoke(configurator, factory);
            configuratorClass.getMethod("doConfigure", URL.class).invoke(configurator, resource);
            return true;
         }
      }
      catch (Throwable e)
      {
         ;// not on classpath or not initialized - nothing todo
      }
      return false;
   }

   // Builds an empty model with default settings and allocates all runtime collections, then ends
   // with updated() and reset(). A fresh core therefore already has the class caches allocated and
   // a StartedEvent and a NotifyEvent queued at time 0.
   public Core()
   {
      events = new EventPriorityQueue(this);
      pendingEvents = new LinkedBlockingQueue<Event>();
      entities = new ArrayList<Entity>();
      transientEntities = new ArrayList<Entity>();
      notifiers = new ArrayList<Entity>();
      hooks = new LinkedList<EventHook>();

      gridSizeX = 0.0; // configuration parameter (0 disables grid)
      gridSizeY = 0.0;
      snapSizeX = 0.1;
      snapSizeY = 0.1;
      snapToGrid = true;
      dockingTolerance = 0.1;
      resizeHandles = false;
      linkView = 0;
      ghostView = 0;
      detailsScale = 100.0;
      linkDetailsScale = 50.0;

      showItemDetails = false;
      showLastError = true;
      showPaused = true;
      reactionDelay = 25; // set default values
      repaintDelay = 50;
      repaintDirty = true;
      randomColors = true;
      wireFrame = false;
      exitQuery = true;
      disableStatistics = true; // disabled by default

      description = "";

      // colors
      backgroundColor = new Color(255, 255, 255);
      gridColor = new Color(192, 192, 192);
      linkColor = new Color(128, 128, 128);
      jumpLinkColor = new Color(99, 130, 192);

      headSelectionLineColor = new Color(0, 0, 0);
      headSelectionFillColor =  new Color(200, 221, 242);

      tailSelectionLineColor = new Color(0, 0, 0);
      tailSelectionFillColor = new Color(99, 130, 192);

      fillSelectedEntities = true;
      gridSelectionColor = new Color(0, 0, 0);

      entityLineColor = new Color(0, 0, 0);
      entityIdleColor = new Color(255, 255, 255);
      entityErrorColor = new Color(255, 0, 0);
      entityBusyColor = new Color(0, 100, 255);
      entityInterruptColor = new Color(192, 192, 192);

      entityOccupiedColor2 = new Color(0, 255, 0);
      entityOccupiedColor1 = new Color(255, 255, 0);

      entityGhostColor = new Color(192, 192, 192);

      itemLineColor = new Color(0, 0, 0);
      itemFillColor = new Color(192, 192, 192);

      sdxpReportingPointColor = new Color(0, 160, 255); // dark cyan/blue
      sdxpReportingPointScopeColor = new Color(0, 200, 255); // light cyan/blue

      sdxpDirectionMarkColor = new Color(255, 160, 0); // orange

      sdxpSegmentPointColor = new Color(160, 180, 220); // greyish blue
      sdxpSegmentPointScopeColor = new Color(190, 210, 230); // light greyish blue

      sdxpPointOfInterestColor = new Color(180, 255, 180); // greyish green

      sdxpActionPointColor = new Color(255, 160, 255); // pink

      mutex = new Object();

      lastViewportX = 0.0;
      lastViewportY = 0.0;
      lastViewportScale = 100.0;
      lastViewportLayer = 0;

      statistics = new HashMap<String, Double>();

      pointsOfView = new LinkedHashMap<String, PointOfView>();

      entityGroups = new LinkedHashMap<String, EntityGroup>();

      flexiBuilderTemplates = new ArrayList<FlexiBuilderTemplate>();

      layers = new ArrayList<Layer>(); // list of layers
      // Gives the new model layers 0 to 99.
      expandLayers(100);
      lastError = null;
      running = false;

      liftNoCache = new HashMap<AbstractSRM2, Integer>();

      itemsIndexMap = new HashMap<Long, Item>();

      ignoredValidationMessages = new ArrayList<>();

      // reset() must run last, since it allocates the class caches, which are still null here, and
      // it queues the start events.
      updated();
      reset();
   }

   // Loading and saving are done by Serialization; these static methods pass through to it.
   public static Core load(String filename) throws Exception
   {
      return Serialization.load(filename);
   }

   public static Core loadFromFileOrResource(String filename) throws Exception
   {
      return Serialization.loadFromFileOrResource(filename);
   }

   public static Core load(URL url) throws Exception
   {
      return Serialization.load(url);
   }

   public static void save(Core core, String filename) throws Exception
   {
      Serialization.save(core, filename);
   }

   // Restores a deserialized model to a working state. It recreates every transient collection and
   // the mutex, fills in defaults for settings missing from older files, and migrates deprecated
   // layer and group data. It then initializes and links each entity. It has to run before the
   // core is used, because the event queue and mutex are null straight after deserialization.
   protected void onLoad()
   {
      long start = System.currentTimeMillis();

      mutex = new Object();

      events = new EventPriorityQueue(this);
      pendingEvents = new LinkedBlockingQueue<Event>();

      notifiers = new ArrayList<Entity>();
      hooks = new LinkedList<EventHook>();
      transientEntities = new ArrayList<Entity>();

      liftNoCache = new HashMap<AbstractSRM2, Integer>();

      itemsIndexMap = new HashMap<Long, Item>();

      // initialize (new) color properties - if empty on load
      if (backgroundColor == null)
         backgroundColor = new Color(255, 255, 255);
      if (gridColor == null)
         gridColor = new Color(192, 192, 192);
      if (linkColor == null)
         linkColor = new Color(128, 128, 128);

      if (headSelectionLineColor == null)
         headSelectionLineColor = new Color(0, 0, 0);
      if (headSelectionFillColor == null)
         headSelectionFillColor = new Color(200, 221, 242);

      if (tailSelectionLineColor == null)
         tailSelectionLineColor = new Color(0, 0, 0);
      if (tailSelectionFillColor == null)
         tailSelectionFillColor = new Color(99, 130, 192);

      // A missing gridSelectionColor also resets detailsScale to 50, so this check treats files
      // without that color as older models.
      if (gridSelectionColor == null)
      {
         gridSelectionColor = new Color(0, 0, 0);
         detailsScale = 50.0;
      }
      // Example: with detailsScale 50 and a stored linkDetailsScale of 0, the result is 25.
      if (linkDetailsScale == 0.0)
         linkDetailsScale = detailsScale / 2.0;

      if (entityLineColor == null)
         entityLineColor = new Color(0, 0, 0);
      if (entityIdleColor == null)
         entityIdleColor = new Color(255, 255, 255);
      if (entityErrorColor == null)
         entityErrorColor = new Color(255, 0, 0);
      if (entityBusyColor == null)
         entityBusyColor = new Color(0, 128, 255);
      if (entityInterruptColor == null)
         entityInterruptColor = new Color(192, 192, 192);
      if (entityOccupiedColor2 == null)
         entityOccupiedColor2 = new Color(0, 255, 0);
      if (entityOccupiedColor1 == null)
         entityOccupiedColor1 = new Color(255, 255, 0);
      if (entityGhostColor == null)
         entityGhostColor = new Color(192, 192, 192);

      if (itemLineColor == null)
         itemLineColor = new Color(0, 0, 0);
      if (itemFillColor == null)
         itemFillColor = new Color(192, 192, 192);

      if (sdxpReportingPointColor == null)
         sdxpReportingPointColor = new Color(0, 128, 255); // blue
      if (sdxpReportingPointScopeColor == null)
         sdxpReportingPointScopeColor = new Color(0, 200, 255); // light blue

      if (sdxpDirectionMarkColor == null)
         sdxpDirectionMarkColor = new Color(255, 153, 0); // orange

      if (sdxpSegmentPointColor == null)
         sdxpSegmentPointColor = new Color(183, 221, 232); // light bluish gray
      if (sdxpSegmentPointScopeColor == null)
         sdxpSegmentPointScopeColor = new Color(190, 210, 230); // light greyish blue

      if (sdxpPointOfInterestColor == null)
         sdxpPointOfInterestColor = new Color(146, 208, 80); // greyish green

      if (sdxpActionPointColor == null)
         sdxpActionPointColor = new Color(255, 102, 255); // pink

      if (statistics == null)
         statistics = new HashMap<String, Double>();
      if (pointsOfView == null)
         pointsOfView = new LinkedHashMap<String, PointOfView>();
      // These four transient maps are allocated together, keyed only on classEntityMap, so after
      // deserialization all four are created here.
      if (classEntityMap == null)
      {
         classEntityMap = new HashMap<String, List<? extends Entity>>();
         equalClassEntityMap = new HashMap<String, List<? extends Entity>>();
         controllerEntityMap = new HashMap<String, List<Entity>>();
         layersWithEntities = new HashSet<Integer>();
      }
      if (layers == null)
         layers = new ArrayList<Layer>();

      // Migration replaces any layers list completely: three names give three Layer objects, and
      // expandLayers below then appends Layer(3) through Layer(99).
      if (layerNames != null && !layerNames.isEmpty())
      {
         layers.clear();
         layerNames.forEach(l -> layers.add(new Layer(l))); // convert list of layer names (deprecated) to list of layers
      }
      expandLayers(100); // at least 100 layers
      layerNames = null; // clear deprecated layer names

      if (showPaused == null)
         showPaused = true;

      if (entityGroups == null)
         entityGroups = new LinkedHashMap<String, EntityGroup>();

      if (flexiBuilderTemplates == null)
      {
         flexiBuilderTemplates = new ArrayList<FlexiBuilderTemplate>();
      }

      // Id-to-entity map used to resolve links; on duplicate ids the later entity replaces the
      // earlier one in the map, and the clash is written to loadMessages.
      Map<String, Entity> map = new HashMap<String, Entity>(entities.size());
      boolean hasGroups = false;
      for (Entity entity : entities)
      {
         // The core is set before the entity's own onLoad so that the entity can already reach the
         // core there.
         entity.setCore(this);
         entity.onLoad();
         // Both change callbacks run for each entity so that their derived state is built straight
         // after loading.
         entity.onAttributesChanged(); // enforce lazy initialization of attribute properties
         entity.onPropertiesChanged();
         Entity other = map.put(entity.getId(), entity);
         if (other != null)
            loadMessages.append("detected duplicate entity id: ").append(other.toString()).append(" (domain: ").append(other.getDomain()).append(") and ").append(entity.toString()).append(" (domain: ").append(entity.getDomain()).append(") !\n");
         if (!entity.getGroups().isEmpty())
            hasGroups = true;
      }
      // Runs after every entity is in the map, because a link name may refer to an entity later in
      // the list.
      createLinkReferences(map); // initialize links for all entities
      // Groups are built from the entity group names only when the file has no group map of its
      // own. Each group is created once, with drawFrame off, and takes its description, MFS group
      // and SDXP area from the deprecated maps when those exist.
      if (hasGroups && entityGroups.isEmpty())
      {
         logInfo(this, "initialize entity groups");
         for (Entity entity : entities)
            entity.getGroups().forEach(groupName ->
            {
               if (entityGroups.get(groupName) == null)
               {
                  EntityGroup group = new EntityGroup(this, groupName);
                  entityGroups.put(groupName, group);
                  group.setDrawFrame(false); // if older version did not have group properties, then do not enable drawFrame
                  if (groupDescriptions != null)
                     group.setDescription(groupDescriptions.get(groupName));
                  if (mfsGroups != null)
                     group.setMfsGroup(mfsGroups.get(groupName));
                  if (sdxpCsAreas != null)
                     group.setSdxpCsArea(sdxpCsAreas.get(groupName));
               }
            });
      }
      else
      {
         // Existing groups only need their core reference back, since it is not restored by
         // deserialization.
         entityGroups.values().forEach(group -> group.setCore(this));
      }
      // The deprecated maps are dropped once their contents have been moved into EntityGroups.
      groupDescriptions = null;
      mfsGroups = null;
      sdxpCsAreas = null;
      if (autoValidation == null)
         autoValidation = ValidationMessage.Severity.HIGH.name();

      logInfo(this, "onLoad() took " + (System.currentTimeMillis() - start) + " ms");
   }

   public void updated()
   {
      lastUpdate = System.currentTimeMillis();
   }

   /*
    * Add this entity to the simulation core
    */
   public void addEntity(final Entity entity)
   {
      // setCore comes first because the entity constructor ran without a core.
      entity.setCore(this); // important: c'tor is called before core is set
      entities.add(entity);
      // Entities added during a run are flagged and tracked so that reset and exitRuntimeMode can
      // remove them.
      if (running)
      {
         entity.setTransientEntity(true);
         transientEntities.add(entity);
      }
   }

   // Removes an entity and unlinks it both ways: each neighbour drops it from its outputs or
   // inputs list and from its rich links before the entity is disposed. Class caches and
   // transientEntities are left as they are.
   public void delEntity(final Entity entity)
   {
      for (Entity input : entity.getInputs())
      {
         input.getOutputs().remove(entity);
         input.delRichLink(entity);
      }
      for (Entity output : entity.getOutputs())
      {
         output.getInputs().remove(entity);
         output.delRichLink(entity);
      }
      entity.onDispose(); // call dispose method
      entities.remove(entity);
      notifiers.remove(entity); // remove from notifiers list, if it is in the list
   }

   /**
    * Get entity by id (preferably) or by name.
    *
    * @param id the entity id (or name) to find
    * @return the entity which matches the id or null
    */
   public Entity getEntity(final String id)
   {
      Entity entity = getEntityById(id); // 1. try id match
      if (entity != null)
         return entity;
      return getEntityByAliasId(id); // 2. try alias id / name match
   }

   /**
    * Get entity by id.
    *
    * @param id the entity id to find
    * @return the entity with the given id or id = name or null
    */
   public Entity getEntityById(final String id)
   {
      // Two passes: an exact id match anywhere in the list beats a toString match, so an entity
      // whose id equals another entity's toString is the one returned.
      if (id == null)
         return null;
      for (Entity entity : entities)
         if (entity.getId().equals(id))
            return entity;
      for (Entity entity : entities)
         if (entity.toString().equals(id))
            return entity;
      return null;
   }

   /**
    * Get entity by alias id (i.e. by name).
    *
    * @param id the alias id (name) to find
    * @return the entity with the given alias id (name) or name = id or null
    */
   public Entity getEntityByAliasId(final String id)
   {
      // Like getEntityById, but the first pass compares alias ids and the second pass falls back
      // to toString.
      for (Entity entity : entities)
         if (entity.getAliasId().equals(id))
            return entity;
      for (Entity entity : entities) // 2. try toString oder name
         if (entity.toString().equals(id))
            return entity;
      return null;
   }

   /**
    * First entity of the (parameter) class.
    *
    * @param clazz class
    * @return first entity of the class or null
    */
   @SuppressWarnings("unchecked")
   public Entity getEntityByClass(final Class<? extends Entity> clazz)
   {
      // Returns the first element of the cached class list, or null when the list is empty.
      for (Entity entity : (List<? extends Entity>)getEntitiesByClass(clazz))
         return entity;
      return null;
   }

   /**
    * All entities of the parameter class.
    *
    * @param clazz class
    * @return all entities of the class
    */
   @SuppressWarnings("unchecked")
   public <T extends Entity> List<T> getEntitiesByClass(final Class<T> clazz)
   {
      // Returns a list that stays in the cache and is shared, so callers that change it change the
      // cache. isInstance also matches subclasses. The cache must already exist, which the
      // constructor and onLoad ensure.
      List<T> result = (List<T>)classEntityMap.get(clazz.getName());
      if (result == null)
      {
         result = new ArrayList<T>();
         for (Entity entity : entities)
            if (clazz.isInstance(entity))
               result.add((T)entity);
         classEntityMap.put(clazz.getName(), result);
      }
      return result;
   }

   @SuppressWarnings("unchecked")
   public <T extends Entity> List<T> getEntitiesByEqualClass(final Class<T> clazz)
   {
      // Matches the exact runtime class only, so subclasses of clazz are excluded.
      List<T> result = (List<T>)equalClassEntityMap.get(clazz.getName());
      if (result == null)
      {
         result = new ArrayList<T>();
         for (Entity entity : entities)
            if (clazz.equals(entity.getClass()))
               result.add((T)entity);
         equalClassEntityMap.put(clazz.getName(), result);
      }
      return result;
   }

   public List<Entity> getEntitiesByController(Entity controller)
   {
      // Always returns a non-null list keyed by the controller's id; a new list is stored empty so
      // that callers can add to it, and reset clears it.
      List<Entity> result = controllerEntityMap.get(controller.getId());
      if (result == null)
      {
         result = new ArrayList<Entity>();
         controllerEntityMap.put(controller.getId(), result);
      }
      return result;
   }

   /*
    * Add notifier to the simulation core
    */
   public void addNotifier(final Entity entity)
   {
      notifiers.add(entity);
   }

   public void addHook(final EventHook hook)
   {
      // Removing first means a hook added again moves to the end of the call order instead of
      // appearing twice.
      if (hooks.contains(hook))
         hooks.remove(hook);
      hooks.add(hook);
   }

   /*
    * Add event to the simulation core
    */
   public void addEvent(final Event event)
   {
      if (THREAD_CHECK)
         try
         {
            checkMutex(true);
         }
         catch (Exception e)
         {
            logError(this, "unable to add event " + event.getClass().getSimpleName() + ": " + e.toString(), e);
            throw e;
         }
      // Example: at now() = 500, an event for 499 is rejected, while one for 500 is accepted and
      // runs in the current time step.
      if (event.getTime() < now())
      {
         logError(this, "event time can not be in the past: " + event);
         return;
      }
      event.setOrder(eventCounter++);
      event.setCore(this);
      event.setCreated(time);
      events.add(event);
   }

   // Unlike addEvent, this does no past-time check and passes the event to the queue's
   // addNowFirst.
   public void addEventNowFirst(final Event event)
   {
      if (THREAD_CHECK)
         try
         {
            checkMutex(true);
         }
         catch (Exception e)
         {
            logError(this, "unable to add event " + event.getClass().getSimpleName() + ": " + e.toString(), e);
            throw e;
         }
      event.setOrder(eventCounter++);
      event.setCore(this);
      event.setCreated(time);
      events.addNowFirst(event);
   }

   // With exception true, a thread that does not hold the lock gets an IllegalStateException
   // instead of false.
   public boolean checkMutex(boolean exception)
   {
      if (checkMutex())
         return true;
      if (exception)
         throw new IllegalStateException("Current thread does not hold the core mutex");
      return false;
   }

   public boolean checkMutex()
   {
      // Thread.holdsLock checks the current thread only, so holding the lock on a mutex object
      // that has since been replaced counts as false.
      if (Thread.holdsLock(mutex))
         return true;
      return false;
   }

   // Takes the mutex around addEvent, so it passes the THREAD_CHECK test from any thread.
   public void addThreadSafeEvent(final Event event)
   {
      synchronized (getMutex())
      {
         addEvent(event);
      }
   }

   // Stores the delay in the event's time field; onNotify later adds now() to it, so a delay of
   // 100 drained at time 2000 gives an absolute time of 2100.
   public void addPendingEvent(final Event event, int delay)
   {
      synchronized (getMutex())
      {
         event.setTime(delay);
         pendingEvents.add(event);
      }
   }

   // Wraps a Runnable in an ExternalEvent so that other threads can run code on the scheduler's
   // thread at the next reaction cycle.
   public void addExternalEvent(final Runnable handler, int delay)
   {
      ExternalEvent event = new ExternalEvent();
      event.setHandler(handler);
      addPendingEvent(event, delay);
   }

   public void addPendingEvent(final Event event)
   {
      addPendingEvent(event, 0);
   }

   public void addExternalEvent(final Runnable handler)
   {
      addExternalEvent(handler, 0);
   }

   public void addPendingTrigger(final Entity from, final Entity to)
   {
      TriggerEvent event = new TriggerEvent();
      event.setTo(to);
      event.setFrom(from);
      addPendingEvent(event);
   }

   /**
    * Create list of sorted events. The actual events list (i.e. the PriorityQuueue) is not sorted.
    *
    * @return sorted list of events
    */
   public List<Event> getSortedEventList()
   {
      // Copies the queue and sorts the copy by Event's natural ordering; the queue itself is not
      // changed.
      List<Event> result = new ArrayList<Event>();
      result.addAll(events);

      Collections.sort(result);
      return result;
   }

   /*
   clear the entity list
   */
   public void clear()
   {
      // Empties the model content but keeps the display settings and colors, restores the 100
      // default layers, and ends with reset so that the start events are queued again.
      entities.clear();
      entityGroups.clear();
      transientEntities.clear();
      notifiers.clear();
      hooks.clear(); // should de-register hooks (e.g. BlockHook) ...
      layers.clear();
      expandLayers(100); // at least 100 layers
      description = "";
      pointsOfView.clear();
      startPointOfView = null;
      autoValidation = ValidationMessage.Severity.HIGH.name();
      if (properties != null)
         properties.clear();

      updated();
      reset(); // re-set simulation
   }

   /*
   Reset simulation by inserting a StartedEvent into the event queue.
    */
   public void reset()
   {
      reset(false, true);
   }

   // Returns the simulation to time 0 under the mutex. It rebuilds the group memberships, clears
   // the caches and both queues, deletes transient entities when clearTransient is set, and
   // re-runs the change callbacks for persistent entities unless initial is set. It calls onReset
   // on every entity and group, then queues the start events.
   protected void reset(boolean initial,boolean clearTransient)
   {
      long start = System.currentTimeMillis();
      synchronized (getMutex())
      {
         Item.reset();
         updateEntityGroups();

         // On the constructor path the caches are still null, so they are created here before they
         // are cleared.
         if (classEntityMap == null)
         {
            classEntityMap = new HashMap<String, List<? extends Entity>>();
            equalClassEntityMap = new HashMap<String, List<? extends Entity>>();
            controllerEntityMap = new HashMap<String, List<Entity>>();
            layersWithEntities = new HashSet<Integer>();
         }
         liftNoCache = new HashMap<AbstractSRM2, Integer>();
         classEntityMap.clear();
         equalClassEntityMap.clear();
         controllerEntityMap.clear();
         notifiers.clear();
         hooks.clear(); // should de-register hooks (e.g. BlockHook) ...
         events.clear();
         pendingEvents.clear();
         time = 0; // initialize time and event counter
         eventCounter = 0;
         lastError = null;
         running = false;
         if (clearTransient) {
        	 // delEntity removes the entity from entities but not from transientEntities, so
        	 // iterating transientEntities is safe; the list is then emptied.
        	 transientEntities.forEach(e -> delEntity(e));
        	 transientEntities.clear(); // remove transient entities
         }
         if (!initial) {
        	 for (int i=0;i<entities.size();i++) {
        		 Entity entity = entities.get(i);
        		 // Transient entities that survive (clearTransient false) are skipped so that
        		 // their runtime state is not rebuilt.
        		 if (!entity.isTransientEntity()) {
        			 entity.onPropertiesChanged(); // important: if entities are initialized on creation (IEALink with shadow built items)
        			 entity.onAttributesChanged();
        		 }
        	 }
         }
         for (int i = 0; i < entities.size(); i++)
            // reset entities
            entities.get(i).onReset(); // call reset method
         entityGroups.values().forEach(a -> a.onReset());

         // Both events are at time 0 and get order numbers 0 and 1, so StartedEvent runs before
         // NotifyEvent starts the notify loop.
         addEvent(new StartedEvent(0)); // send started event (otherwise state of entities from previous run is not cleared)
         addEvent(new NotifyEvent()); // start notify loop (turn on repaint machinery); do so after started event (i.e. add NotifyEvent as last event at time 0)
      }
     logInfo(this,"reset("+initial+") took "+(System.currentTimeMillis()-start)+" ms");
   }

   // Resumes a saved run: a reset that keeps transient entities, then the saved queues, notifiers
   // and time. Objects are restored in two passes: first the evaluator writes every saved state,
   // then each object's onRestoreState runs, so each hook sees all other objects already restored.
   // Nothing is restored when the state has no entity states.
   public void reset(CoreRuntimeState runtimeState)
   {
      reset(false, false); // only reset entities (to allow restore runtime state to do some "reset" like stuff for cases where this is not possible via persistent runtime data)
      synchronized (getMutex())
      {
         if (runtimeState.getEntityStates() != null)
         {
            events.clear();
            events.addAll(runtimeState.getEvents());
            pendingEvents.addAll(runtimeState.getPendingEvents());
            // Entities that registered as notifiers during onReset are removed from the saved list
            // first, so they are not registered twice; this changes the runtimeState's own list.
            runtimeState.getNotifiers().removeAll(notifiers);
            runtimeState.getNotifiers().forEach(entity -> addNotifier(entity));
            time = runtimeState.getTime();
            RuntimeStateEvaluator evaluator = new RuntimeStateEvaluator(this, itemsIndexMap);
            runtimeState.getEntityStates().forEach(state -> evaluator.restoreRuntimeState(state));
            runtimeState.getSdxpCsAreaStates().forEach(state -> evaluator.restoreRuntimeState(state));
            runtimeState.getEntityStates().forEach(state ->
            {
               if (state.getObject() != null)
                  state.getObject().onRestoreState(state);
            });
            runtimeState.getSdxpCsAreaStates().forEach(state ->
            {
               if (state.getObject() != null)
                  state.getObject().onRestoreState(state);
            });
            // Item counters are restored last, after all entity states.
            Item.initializeCounters(runtimeState.getItemCounter(), runtimeState.getItemNumber());
         }
      }
   }

   public void onAttributesChanged()
   {
      for (Entity entity : entities)
         entity.onAttributesChanged();
   }

   public void onPropertiesChanged()
   {
      for (Entity entity : entities)
         entity.onPropertiesChanged();
   }

   // Calls onDispose on each entity under the mutex without removing any of them from the model.
   public void dispose()
   {
      synchronized (getMutex())
      {
         // delete entities
         for (Entity entity : entities)
            entity.onDispose(); // call dispose method
      }
   }

   /*
   Called by animator when running mode is entered.
    */
   public void enterRuntimeMode()
   {
      layersWithEntities.clear();
      for (Entity entity : entities)
      {
         entity.onEnterRuntimeMode();
         layersWithEntities.add(entity.getLayer());
      }
      for (EntityGroup group : entityGroups.values())
      {
         SdxpCsArea area = group.getSdxpCsArea();
         if (area != null)
         {
            area.setStash(new HashMap<>());
            PropertyEvaluator.onEnterRuntimeMode(area, area.getClass(), this); // transfer some properties to variables for faster evaluation
         }
      }
   }

   /*
   Called by animator when runtime mode is left.
    */
   public void exitRuntimeMode()
   {
      transientEntities.forEach(e -> delEntity(e));
      transientEntities.clear(); // remove transient entities
      for (Entity entity : entities)
      {
         entity.onExitRuntimeMode();
      }
      for (EntityGroup group : entityGroups.values())
      {
         SdxpCsArea area = group.getSdxpCsArea();
         if (area != null)
         {
            PropertyEvaluator.onExitRuntimeMode(area, area.getClass(), this);
            area.getProperties().clear();
         }
      }
   }

   /*
   Current time.
    */
   public long now()
   {
      return getTime();
   }

   /*
   Schedule (execute / process) the next event in the queue, if any.
    */
   public Event schedule()
   {
      if (events.size() > 0)
      {
         Event event = events.poll();
         time = event.time; // update current simulation time
         lastEventOrder = event.order;
         if (logLongEventHandling > 0)
            lastEventMillis = System.currentTimeMillis();

         if (!event.hide())
         {
            logInfo(this, "schedule event: " + event);
            onBeforeEvent(event);
         }
         event.onEvent(); // execute event
         if (!event.hide())
         {
            onAfterEvent(event);
         }
         if (logLongEventHandling > 0)
         {
            long after = System.currentTimeMillis();
            if ((after - lastEventMillis) > logLongEventHandling)
               logWarn(this, "long event handling detected (" + (after - lastEventMillis) + "ms): " + event);
         }
         return event;
      }
      return null;
   }

   public void onBeforeEvent(Event event)
   {
      if (!hooks.isEmpty())
         for (EventHook hook : hooks)
            hook.onBeforeEvent(event);
   }

   public void onAfterEvent(Event event)
   {
      if (!hooks.isEmpty())
         for (EventHook hook : hooks)
            hook.onAfterEvent(event);
   }

   /*
   Send started event to all entities. The started event is sent exactly once each reset.
    */
   public void onStarted()
   {
      for (Entity entity : entities)
      {
         try
         {
            entity.onStarted();
         }
         catch (Throwable e)
         {
            logError(entity, "Caused exception: " + e.getMessage(), e);
         }
      }
   }

   /*
   Send notify event to all notifying entities.
    */
   public void onNotify(NotifyEvent _event)
   {
      if (_event == null)
         return; // event was already processed

      while (!pendingEvents.isEmpty())
      {
         Event event = pendingEvents.poll();
         // Converts the stored delay to an absolute time; the event's delay is relative to this
         // drain, not to when it was submitted.
         event.setTime(now() + event.getTime());
         addEvent(event);
      }

      for (int i = 0; i < notifiers.size(); i++)
      {
         Entity entity = notifiers.get(i);
         if (entity != null)
         {
            entity.onNotify();
         }
      }
      _event.setTime(time + reactionDelay); // reschedule event for next reaction cycle
      addEvent(_event);
   }

   /*
   Update entity groups.
    */
   public Map<String, List<Entity>> updateGroups()
   {
      // Rebuilds the groups and always returns an empty immutable map.
      updateEntityGroups();
      return Collections.emptyMap();
   }

   // Rebuilds the group memberships from the entities' group names. Missing groups are created,
   // parent links are wired, groups whose isEmpty is true are dropped, and each remaining group is
   // reset.
   public void updateEntityGroups()
   {
      entityGroups.values().forEach(group ->
      {
         group.getEntities().clear();
         group.getChildGroups().clear();
      });

      for (Entity entity : entities)
         for (String groupName : entity.getGroups())
         {
            EntityGroup group = entityGroups.get(groupName);
            if (group == null)
            {
               group = new EntityGroup(this, groupName);
               group.setCore(this);
               entityGroups.put(groupName, group);
            }
            group.getEntities().add(entity);
         }
      // set hierarchy ...
      for (EntityGroup group : new ArrayList<EntityGroup>(entityGroups.values()))
      {
         String parentGroup = group.getParentGroupName();
         if (!StringUtils.isEmpty(parentGroup))
         {
            EntityGroup parent = entityGroups.get(parentGroup);
            if (parent == null)
            {
               parent = new EntityGroup(this, parentGroup);
               entityGroups.put(parentGroup, parent);
            }
            parent.getChildGroups().add(group);
         }
      }
      // clean up groups which are empty ...
      entityGroups.entrySet().removeIf(entry -> entry.getValue().isEmpty());
      // reset groups ...
      entityGroups.values().forEach(group -> group.onReset());
   }

   /**
    * Get all entities of the group.
    *
    * @param group name of group
    * @return all entities of the group
    */
   @Deprecated
   public List<Entity> getGroup(String group)
   {
      return getEntitiesInGroup(group);
   }

   // Returns the group's own list, so changes reach the group; an unknown name returns an
   // immutable empty list.
   public List<Entity> getEntitiesInGroup(String groupName)
   {
      EntityGroup group = entityGroups.get(groupName);
      return group != null ? group.getEntities() : Collections.emptyList();
   }

   public List<Entity> getEntitiesInGroupRecursively(String groupName)
   {
      EntityGroup group = entityGroups.get(groupName);
      return group != null ? group.getEntitiesRecursively() : Collections.emptyList();
   }

   // Keeps only the recursive members that are instances of the given class and casts them to it.
   public <T> List<T> getEntitiesInGroupRecursively(String groupName, Class<T> T)
   {
      EntityGroup group = entityGroups.get(groupName);
      if (group == null)
         return Collections.emptyList();
      return group.getEntitiesRecursively().stream().filter(T::isInstance).map(T::cast).collect(Collectors.toList());
   }

   public List<EntityGroup> getChildGroups(String groupName)
   {
      EntityGroup group = entityGroups.get(groupName);
      return group != null ? group.getChildGroups() : Collections.emptyList();
   }

   public List<String> getChildGroupNames(String group)
   {
      return getChildGroups(group).stream().map(EntityGroup::getId).collect(Collectors.toList());
   }

   public EntityGroup getEntityGroup(String groupName)
   {
      return entityGroups.get(groupName);
   }

   public Map<String, EntityGroup> getEntityGroups()
   {
      return entityGroups;
   }

   public Set<String> getEntityGroupNames()
   {
      return entityGroups.keySet();
   }

   @Deprecated
   public String getGroupDescription(String groupName)
   {
      if (groupName != null)
      {
         EntityGroup group = getEntityGroup(groupName);
         if (group != null)
            return group.getDescription();
      }
      return "";
   }

   public MfsGroup getMfsGroup(String groupName)
   {
      if (groupName != null)
      {
         EntityGroup group = getEntityGroup(groupName);
         if (group != null)
            return group.getMfsGroup();
      }
      return null;
   }

   public SdxpCsArea getSdxpCsArea(String groupName)
   {
      if (groupName != null)
      {
         EntityGroup group = getEntityGroup(groupName);
         if (group != null)
            return group.getSdxpCsArea();
      }
      return null;
   }

   // Appends Layer(i) for every missing index below max and never shrinks the list; with 98 layers
   // and max 100, layers 98 and 99 are added.
   public void expandLayers(int max)
   {
      for (int i = layers.size(); i < max; i++)
         layers.add(new Layer(i));
   }

   // Drops layers from the end while isDefault(index) is true and stops at the first layer from
   // the end that is not default. With 100 layers and only layer 5 changed, layers 6 to 99 are
   // removed, leaving six.
   public void trimLayers()
   {
      int i = layers.size() - 1;
      ListIterator<Layer> it = layers.listIterator(layers.size());
      while (it.hasPrevious() && it.previous().isDefault(i--))
         it.remove();
   }

   public List<Layer> getLayers()
   {
      return layers;
   }

   // A negative number gives null; a number past the end grows the list first, so getLayer(150)
   // with 100 layers adds layers 100 to 150.
   public Layer getLayer(int layer)
   {
      if (layer < 0)
         return null;
      if (layer >= layers.size())
         expandLayers(layer + 1);
      return layers.get(layer);
   }

   /**
    * Name of the (parameter) layer.
    *
    * @param layer layer
    * @return name of the layer
    */
   public String getLayerName(int layer)
   {
      // Unlike getLayer, this never grows the list; a number out of range gives a generated "Layer
      // n" label.
      if (layer < 0 || layer >= layers.size())
         return "Layer " + layer;
      return layers.get(layer).getName();
   }

   /**
    * All layer names as one single string, separated by line feed.
    *
    * @return all layer names
    */
   @Deprecated
   public String getAllLayerNames()
   {
      StringBuilder result = new StringBuilder();
      for (int i = 0; i < layers.size(); i++)
      {
         if (i != 0)
            result.append("\n");
         result.append(layers.get(i).getName());
      }
      return result.toString();
   }

   // Exposes the live layers list to the property editor under the key "layers"; setLayersProperty
   // replaces the whole list with the edited one.
   public PojoListProperty<Layer> getLayersProperty()
   {
      PojoListProperty<Layer> property = createPojoListProperty(Layer.class);
      property.setKey("layers");
      property.setList(layers);
      return property;
   }

   public void setLayersProperty(ListProperty<Layer> property)
   {
      layers = property.getList();
   }

   // BigDecimal.valueOf uses the double's shortest string form, so snap sizes 0.1 and 0.05 have
   // scales 1 and 2; the larger plus one gives 3 decimals.
   public int getDecimalPrecision()
   {
      return Math.max(BigDecimal.valueOf(snapSizeX).scale(), BigDecimal.valueOf(snapSizeY).scale()) + 1;
   }

   /*
   Create link names from entity connections (inputs & outputs).
    */
   public void createLinkNames()
   {
      CoreUtils.createLinkNames(getEntities());
   }

   /*
   Create connections (inputs & outputs) for each entity from link names.
    */
   public void createLinkReferences(Map<String, Entity> map)
   {
      CoreUtils.createLinkReferences(getEntities(), map);
   }

   /**
    * Number of entities in model.
    *
    * @return number of entities
    */
   public int getNumberOfEntities()
   {
      return entities.size();
   }

   /**
    * Number of links in model, i.e. the number of input and output connections for all entities divided by two.
    *
    * @return number of links
    */
   public int getNumberOfLinks()
   {
      int result = 0;
      for (Entity entity : getEntities())
      {
         result += entity.getInputs().size();
         result += entity.getOutputs().size();
      }
      return result / 2;
   }

   /**
    * Get current value for statistics key / variable.
    *
    * @param key the key
    * @return the current value for the key
    */
   public double getStatistic(String key)
   {
      Double value = statistics.get(key);
      if (value == null)
         return 0.0;
      return value.doubleValue();
   }

   /**
    * Set statistics value for the key.
    *
    * @param key   the key
    * @param value the value
    */
   public void setStatistic(String key, double value)
   {
      statistics.put(key, value);
   }

   /**
    * Remove statistics value for the key.
    *
    * @param key the key
    */
   public void delStatistic(String key)
   {
      statistics.remove(key);
   }

   /**
    * Remove all statistics values.
    */
   public void clearStatistics()
   {
      statistics.clear();
   }

   /**
    * Update statistic matric value by adding a value.
    *
    * @param key   the key
    * @param delta the value to add (may be negative)
    * @return the new matrix value
    */
   public double updateStatistic(String key, double delta)
   {
      Double value = statistics.get(key);
      double result = delta;
      if (value != null)
         result += value;
      statistics.put(key, result);
      return result;
   }

   /**
    * Increment matrix value for the given key.
    *
    * @param key the key to work on
    */
   public void incStatistic(String key)
   {
      updateStatistic(key, 1.0);
   }

   /**
    * Decrement matrix value for the given key.
    *
    * @param key the key to work on
    */
   public void decStatistic(String key)
   {
      updateStatistic(key, -1.0);
   }

   //trace the invoking statements
   public String getCurrentStackTrace()
   {
      StringBuilder s = new StringBuilder();
      StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
      for (StackTraceElement traceElement : stackTrace)
         s.append("\tat " + traceElement + "\n");
      return s.toString();
   }

   // Right-aligns the time in 12 characters: at time 1500 the line is eight spaces, "1500", " - ",
   // the producer and the message. Property containers are named by toString, and any other object
   // by its simple class name.
   public String formatLog(Object object, String message)
   {
      StringBuilder builder = new StringBuilder();
      String _producer = (object instanceof IPropertyContainer) ? object.toString() : object.getClass().getSimpleName();
      String _time = Long.toString(time);
      for (int i = 0; i < 12 - _time.length(); i++)
         builder.append(" ");
      builder.append(_time);
      builder.append(" - ");
      builder.append(_producer);
      builder.append(": ");
      builder.append(message);
      return builder.toString();
   }

   // Same layout as formatLog, with SEND or RECV as the producer and the telegram's toString as
   // the message.
   public String formatTelegramLog(String type, Telegram telegram)
   {
      StringBuilder builder = new StringBuilder();
      String _time = Long.toString(time);
      for (int i = 0; i < 12 - _time.length(); i++)
         builder.append(" ");
      builder.append(_time);
      builder.append(" - ");
      builder.append(type);
      builder.append(": ");
      builder.append(telegram.toString());
      return builder.toString();
   }

   public String formatTelegramLog(String type, String telegram)
   {
      StringBuilder builder = new StringBuilder();
      String _time = Long.toString(time);
      for (int i = 0; i < 12 - _time.length(); i++)
         builder.append(" ");
      builder.append(_time);
      builder.append(" - ");
      builder.append(type);
      builder.append(": ");
      builder.append(telegram);
      return builder.toString();
   }

   // Semicolon-separated with no padding and a trailing semicolon, for example "1500;I1;A;null;"
   // when there is no target entity; ids are trimmed.
   public String formatItemLog(Item item, Entity from, Entity to)
   {
      StringBuilder builder = new StringBuilder();
      builder.append(Long.toString(time));
      builder.append(";");
      builder.append(item.getId().trim());
      builder.append(";");
      builder.append(from == null ? "null" : from.getId().trim());
      builder.append(";");
      builder.append(to == null ? "null" : to.getId().trim());
      builder.append(";");
      return builder.toString();
   }

   public boolean isDebugLog()
   {
      return logLevel <= LOG_LEVEL_DEBUG;
   }

   public boolean isInfoLog()
   {
      return logLevel <= LOG_LEVEL_INFO;
   }

   public void logDebug(Object object, String message)
   {
      if (logLevel <= LOG_LEVEL_DEBUG)
         LoggerFactory.getLogger(LOGGER_ANTSIM).debug(formatLog(object, message));
   }

   public void logInfo(Object object, String message)
   {
      if (logLevel <= LOG_LEVEL_INFO)
         LoggerFactory.getLogger(LOGGER_ANTSIM).info(formatLog(object, message));
   }

   public void logWarn(Object object, String message)
   {
      if (logLevel <= LOG_LEVEL_WARN)
         LoggerFactory.getLogger(LOGGER_ANTSIM).warn(formatLog(object, message));
   }

   // Errors go to both the general logger and the error logger, and lastError is updated only when
   // the level lets ERROR through.
   public void logError(Object object, String message)
   {
      if (logLevel <= LOG_LEVEL_ERROR)
      {
         String formattedMessage = formatLog(object, message);
         LoggerFactory.getLogger(LOGGER_ANTSIM).error(formattedMessage);
         LoggerFactory.getLogger(LOGGER_ERROR).error(formattedMessage);
         lastError = formattedMessage.trim();
      }
   }

   // As well as logging, this records the time and message on an Entity producer; a message of 80
   // or more characters is cut to its first 80 plus "...", so an 80-character message becomes 83
   // characters.
   public void logError(Object object, String message, Throwable throwable)
   {
      if (logLevel <= LOG_LEVEL_ERROR)
      {
         String formattedMessage = formatLog(object, message);
         LoggerFactory.getLogger(LOGGER_ANTSIM).error(formattedMessage, throwable);
         LoggerFactory.getLogger(LOGGER_ERROR).error(formattedMessage, throwable);
         lastError = formattedMessage.trim();
         if (object instanceof Entity)
         {
            Entity entity = (Entity)object;
            entity.setLastErrorTime(time);
            if (message != null && message.length() >= 80)
               entity.setLastErrorMessage(message.substring(0, 80) + "...");
            else
               entity.setLastErrorMessage(message);
         }
      }
   }

   // Telegram traffic is logged at INFO on its own logger and is suppressed when logLevel is WARN
   // or higher.
   public void logSend(Telegram telegram)
   {
      if (logLevel <= LOG_LEVEL_INFO)
         LoggerFactory.getLogger(LOGGER_TELEGRAM).info(formatTelegramLog("SEND", telegram));
   }

   public void logSend(String telegram)
   {
      if (logLevel <= LOG_LEVEL_INFO)
         LoggerFactory.getLogger(LOGGER_TELEGRAM).info(formatTelegramLog("SEND", telegram));
   }

   public void logReceive(Telegram telegram)
   {
      if (logLevel <= LOG_LEVEL_INFO)
         LoggerFactory.getLogger(LOGGER_TELEGRAM).info(formatTelegramLog("RECV", telegram));
   }

   public void logReceive(String telegram)
   {
      if (logLevel <= LOG_LEVEL_INFO)
         LoggerFactory.getLogger(LOGGER_TELEGRAM).info(formatTelegramLog("RECV", telegram));
   }

   // Unlike the other log methods, item movements are not filtered by logLevel.
   public void logItem(Item item, Entity from, Entity to)
   {
      LoggerFactory.getLogger(LOGGER_ITEM).info(formatItemLog(item, from, to));
   }

   /*
   Event queue geter / setter methods.
    */
   public Queue<Event> getEvents()
   {
      return events;
   }

   // Always throws IllegalAccessException, so the event queue cannot be replaced through this
   // setter.
   public void setEvents(Queue<Event> events) throws IllegalAccessException
   {
      throw new IllegalAccessException("core.setEvents() is not allowed any more");
   }

   public LinkedBlockingQueue<Event> getPendingEvents()
   {
      return pendingEvents;
   }

   public void setPendingEvents(LinkedBlockingQueue<Event> pendingEvents)
   {
      this.pendingEvents = pendingEvents;
   }

   /*
   Entity list getter / setter methods.
    */
   public List<Entity> getEntities()
   {
      return entities;
   }

   public List<Entity> getTransientEntities()
   {
      return transientEntities;
   }

   // Replaces the entity list without clearing the class caches, so the cached lists keep the old
   // entities until the next reset.
   public void setEntities(List<Entity> entities)
   {
      this.entities = entities;
   }

   /*
   Notifier list getter / setter methods.
    */
   public List<Entity> getNotifiers()
   {
      return notifiers;
   }

   public void setNotifiers(List<Entity> notifiers)
   {
      this.notifiers = notifiers;
   }

   public List<EventHook> getHooks()
   {
      return hooks;
   }

   public void setHooks(List<EventHook> hooks)
   {
      this.hooks = hooks;
   }

   /*
   Current time getter / setter methods.
    */
   public long getTime()
   {
      return time;
   }

   public void setTime(long time)
   {
      this.time = time;
   }

   /*
   Last event order getter / setter methods.
    */
   public long getLastEventOrder()
   {
      return lastEventOrder;
   }

   public void setLastEventOrder(long lastEventOrder)
   {
      this.lastEventOrder = lastEventOrder;
   }

   public long getEventCounter()
   {
      return eventCounter;
   }

   public void setEventCounter(long eventCounter)
   {
      this.eventCounter = eventCounter;
   }

   public double getGridSizeX()
   {
      return gridSizeX;
   }

   public void setGridSizeX(double gridSizeX)
   {
      this.gridSizeX = gridSizeX;
   }

   public double getGridSizeY()
   {
      return gridSizeY;
   }

   public void setGridSizeY(double gridSizeY)
   {
      this.gridSizeY = gridSizeY;
   }

   public double getSnapSizeX()
   {
      return snapSizeX;
   }

   public void setSnapSizeX(double snapSizeX)
   {
      this.snapSizeX = snapSizeX;
   }

   public double getSnapSizeY()
   {
      return snapSizeY;
   }

   public void setSnapSizeY(double snapSizeY)
   {
      this.snapSizeY = snapSizeY;
   }

   public boolean isSnapToGrid()
   {
      return snapToGrid;
   }

   public void setSnapToGrid(boolean snapToGrid)
   {
      this.snapToGrid = snapToGrid;
   }

   public double getDockingTolerance()
   {
      return dockingTolerance;
   }

   public void setDockingTolerance(double dockingTolerance)
   {
      this.dockingTolerance = dockingTolerance;
   }

   public boolean isResizeHandles()
   {
      return resizeHandles;
   }

   public void setResizeHandles(boolean reziseHandles)
   {
      this.resizeHandles = reziseHandles;
   }

   public int getLinkView()
   {
      return linkView;
   }

   // Cycles through 0..6, so from 6 it wraps to 0.
   public void toggleLinkView()
   {
      int view = linkView + 1;
      if (view > 6)
         view = 0;
      linkView = view;
   }

   public void setLinkView(int linkView)
   {
      this.linkView = linkView;
   }

   public int getGhostView()
   {
      return ghostView;
   }

   // Cycles through 0..2, so from 2 it wraps to 0.
   public void toggleGhostView()
   {
      int view = ghostView + 1;
      if (view > 2)
         view = 0;
      ghostView = view;
   }

   public void setGhostView(int ghostView)
   {
      this.ghostView = ghostView;
   }

   public double getDetailsScale()
   {
      return detailsScale;
   }

   public void setDetailsScale(double detailsScale)
   {
      this.detailsScale = detailsScale;
   }

   public double getLinkDetailsScale()
   {
      return linkDetailsScale;
   }

   public void setLinkDetailsScale(double linkDetailsScale)
   {
      this.linkDetailsScale = linkDetailsScale;
   }

   public boolean isShowGhostLinks()
   {
      return showGhostLinks;
   }

   public void setShowGhostLinks(boolean showGhostLinks)
   {
      this.showGhostLinks = showGhostLinks;
   }

   public boolean isShowDataTrackingLinks()
   {
      return showDataTrackingLinks;
   }

   public void setShowDataTrackingLinks(boolean showDataTrackingLinks)
   {
      this.showDataTrackingLinks = showDataTrackingLinks;
   }

   public String getAutoValidation()
   {
      return autoValidation;
   }

   public void setAutoValidation(String autoValidation)
   {
      this.autoValidation = autoValidation;
   }

   public boolean isShowItemDetails()
   {
      return showItemDetails;
   }

   public void setShowItemDetails(boolean showItemDetails)
   {
      this.showItemDetails = showItemDetails;
   }

   public boolean isShowLastError()
   {
      return showLastError;
   }

   public void setShowLastError(boolean showLastError)
   {
      this.showLastError = showLastError;
   }

   // A null value counts as false here.
   public boolean isShowPaused()
   {
      return Boolean.TRUE.equals(showPaused);
   }

   public void setShowPaused(boolean value)
   {
      this.showPaused = value;
   }

   /*
   Reaction delay getter / setter methods.
    */
   public int getReactionDelay()
   {
      return reactionDelay;
   }

   public void setReactionDelay(int reactionDelay)
   {
      this.reactionDelay = reactionDelay;
   }

   /*
   Repaint delay getter / setter methods.
    */
   public int getRepaintDelay()
   {
      return repaintDelay;
   }

   public void setRepaintDelay(int repaintDelay)
   {
      this.repaintDelay = repaintDelay;
   }

   public boolean isRepaintDirty()
   {
      return repaintDirty;
   }

   public void setRepaintDirty(boolean repaintDirty)
   {
      this.repaintDirty = repaintDirty;
   }

   public boolean isRandomColors()
   {
      return randomColors;
   }

   public void setRandomColors(boolean randomColors)
   {
      this.randomColors = randomColors;
   }

   public boolean isWireFrame()
   {
      return wireFrame;
   }

   public void setWireFrame(boolean wireFrame)
   {
      this.wireFrame = wireFrame;
   }

   public boolean isVisuMode()
   {
      return visuMode;
   }

   public void setVisuMode(boolean visuMode)
   {
      this.visuMode = visuMode;
   }

   public boolean isExitQuery()
   {
      return exitQuery;
   }

   public void setExitQuery(boolean exitQuery)
   {
      this.exitQuery = exitQuery;
   }

   public boolean isSaveRuntimeStateOnExit()
   {
      return saveRuntimeStateOnExit;
   }

   public void setSaveRuntimeStateOnExit(boolean saveRuntimeStateOnExit)
   {
      this.saveRuntimeStateOnExit = saveRuntimeStateOnExit;
   }

   public boolean isSaveOpenRuntimeWindows()
   {
      return saveOpenRuntimeWindows;
   }

   public void setSaveOpenRuntimeWindows(boolean saveOpenRuntimeWindows)
   {
      this.saveOpenRuntimeWindows = saveOpenRuntimeWindows;
   }

   public int getLogLevel()
   {
      return logLevel;
   }

   public void setLogLevel(int logLevel)
   {
      this.logLevel = logLevel;
   }

   public int getLogLongEventHandling()
   {
      return logLongEventHandling;
   }

   public void setLogLongEventHandling(int logLongEventHandling)
   {
      this.logLongEventHandling = logLongEventHandling;
   }

   public String getDescription()
   {
      return description;
   }

   public void setDescription(String description)
   {
      this.description = description;
   }

   /*
   Color property getter / setter methods.
    */
   public Color getBackgroundColor()
   {
      return backgroundColor;
   }

   public void setBackgroundColor(Color backgroundColor)
   {
      this.backgroundColor = backgroundColor;
   }

   public Color getGridColor()
   {
      return gridColor;
   }

   public void setGridColor(Color gridColor)
   {
      this.gridColor = gridColor;
   }

   public Color getLinkColor()
   {
      return linkColor;
   }

   public void setLinkColor(Color linkColor)
   {
      this.linkColor = linkColor;
   }

   public Color getJumpLinkColor()
   {
      return jumpLinkColor;
   }

   public void setJumpLinkColor(Color jumpLinkColor)
   {
      this.jumpLinkColor = jumpLinkColor;
   }

   public Color getHeadSelectionLineColor()
   {
      return headSelectionLineColor;
   }

   public void setHeadSelectionLineColor(Color headSelectionLineColor)
   {
      this.headSelectionLineColor = headSelectionLineColor;
   }

   public Color getHeadSelectionFillColor()
   {
      return headSelectionFillColor;
   }

   public void setHeadSelectionFillColor(Color headSelectionFillColor)
   {
      this.headSelectionFillColor = headSelectionFillColor;
   }

   public Color getTailSelectionLineColor()
   {
      return tailSelectionLineColor;
   }

   public void setTailSelectionLineColor(Color tailSelectionLineColor)
   {
      this.tailSelectionLineColor = tailSelectionLineColor;
   }

   public Color getTailSelectionFillColor()
   {
      return tailSelectionFillColor;
   }

   public void setTailSelectionFillColor(Color tailSelectionFillColor)
   {
      this.tailSelectionFillColor = tailSelectionFillColor;
   }

   public Color getGridSelectionColor()
   {
      return gridSelectionColor;
   }

   public void setGridSelectionColor(Color gridSelectionColor)
   {
      this.gridSelectionColor = gridSelectionColor;
   }

   public Color getEntityLineColor()
   {
      return entityLineColor;
   }

   public void setEntityLineColor(Color entityLineColor)
   {
      this.entityLineColor = entityLineColor;
   }

   public Color getEntityIdleColor()
   {
      return entityIdleColor;
   }

   public void setEntityIdleColor(Color entityIdleColor)
   {
      this.entityIdleColor = entityIdleColor;
   }

   public Color getEntityErrorColor()
   {
      return entityErrorColor;
   }

   public void setEntityErrorColor(Color entityErrorColor)
   {
      this.entityErrorColor = entityErrorColor;
   }

   public Color getEntityBusyColor()
   {
      return entityBusyColor;
   }

   public void setEntityBusyColor(Color entityBusyColor)
   {
      this.entityBusyColor = entityBusyColor;
   }

   public Color getEntityInterruptColor()
   {
      return entityInterruptColor;
   }

   public void setEntityInterruptColor(Color entityInterruptColor)
   {
      this.entityInterruptColor = entityInterruptColor;
   }

   public Color getEntityOccupiedColor2()
   {
      return entityOccupiedColor2;
   }

   public void setEntityOccupiedColor2(Color entityOccupiedColor2)
   {
      this.entityOccupiedColor2 = entityOccupiedColor2;
   }

   public Color getEntityOccupiedColor1()
   {
      return entityOccupiedColor1;
   }

   public void setEntityOccupiedColor1(Color entityOccupiedColor1)
   {
      this.entityOccupiedColor1 = entityOccupiedColor1;
   }

   public Color getEntityGhostColor()
   {
      return entityGhostColor;
   }

   public void setEntityGhostColor(Color entityGhostColor)
   {
      this.entityGhostColor = entityGhostColor;
   }

   public Color getItemLineColor()
   {
      return itemLineColor;
   }

   public void setItemLineColor(Color itemLineColor)
   {
      this.itemLineColor = itemLineColor;
   }

   public Color getItemFillColor()
   {
      return itemFillColor;
   }

   public void setItemFillColor(Color itemFillColor)
   {
      this.itemFillColor = itemFillColor;
   }

   public void setSdxpReportingPointColor(Color sdxpReportingPointColor)
   {
      this.sdxpReportingPointColor = sdxpReportingPointColor;
   }

   public Color getSdxpReportingPointColor()
   {
      return sdxpReportingPointColor;
   }

   public void setSdxpDirectionMarkColor(Color sdxpDirectionMarkColor)
   {
      this.sdxpDirectionMarkColor = sdxpDirectionMarkColor;
   }

   public Color getSdxpReportingPointScopeColor()
   {
      return sdxpReportingPointScopeColor;
   }

   public void setSdxpReportingPointScopeColor(Color sdxpReportingPointScopeColor)
   {
      this.sdxpReportingPointScopeColor = sdxpReportingPointScopeColor;
   }

   public Color getSdxpDirectionMarkColor()
   {
      return sdxpDirectionMarkColor;
   }

   public void setSdxpSegmentPointColor(Color sdxpSegmentPointColor)
   {
      this.sdxpSegmentPointColor = sdxpSegmentPointColor;
   }

   public Color getSdxpSegmentPointColor()
   {
      return sdxpSegmentPointColor;
   }

   public Color getSdxpSegmentPointScopeColor()
   {
      return sdxpSegmentPointScopeColor;
   }

   public void setSdxpSegmentPointScopeColor(Color sdxpSegmentPointScopeColor)
   {
      this.sdxpSegmentPointScopeColor = sdxpSegmentPointScopeColor;
   }

   public void setSdxpPointOfInterestColor(Color sdxpPointOfInterestColor)
   {
      this.sdxpPointOfInterestColor = sdxpPointOfInterestColor;
   }

   public Color getSdxpPointOfInterestColor()
   {
      return sdxpPointOfInterestColor;
   }

   public Color getSdxpActionPointColor()
   {
      return sdxpActionPointColor;
   }

   public void setSdxpActionPointColor(Color sdxpActionPointColor)
   {
      this.sdxpActionPointColor = sdxpActionPointColor;
   }

   public boolean isFillSelectedEntities()
   {
      return fillSelectedEntities;
   }

   public void setFillSelectedEntities(boolean fillSelectedEntities)
   {
      this.fillSelectedEntities = fillSelectedEntities;
   }

   // Lock that callers synchronize on to change scheduler state from outside the scheduler thread,
   // as addThreadSafeEvent and addPendingEvent do.
   public Object getMutex()
   {
      return mutex;
   }

   public void setMutex(Object mutex)
   {
      this.mutex = mutex;
   }

   public int getBuildNumber()
   {
      return buildNumber;
   }

   public void setBuildNumber(int buildNumber)
   {
      this.buildNumber = buildNumber;
   }

   public double getLastViewportX()
   {
      return lastViewportX;
   }

   // Saves the viewport translation, scale and layer only when no start point of view is set;
   // otherwise it stores zeros, so the configured point of view controls the opening view.
   public void saveLastView(Viewport viewport, int layer)
   {
      if (startPointOfView == null || startPointOfView.isEmpty())
      {
         // save viewport translation ...
         setLastViewportX(viewport.getTransX());
         setLastViewportY(viewport.getTransY());
         // save viewport scale (i.e. zoom level) ...
         setLastViewportScale(viewport.getScale());
         // save current layer ...
         setLastViewportLayer(layer);
      }
      else
      {
         setLastViewportX(0.0);
         setLastViewportY(0.0);
         setLastViewportScale(0.0);
         setLastViewportLayer(0);
      }
   }

   public void setLastViewportX(double lastViewportX)
   {
      this.lastViewportX = lastViewportX;
   }

   public double getLastViewportY()
   {
      return lastViewportY;
   }

   public void setLastViewportY(double lastViewportY)
   {
      this.lastViewportY = lastViewportY;
   }

   public double getLastViewportScale()
   {
      return lastViewportScale;
   }

   public void setLastViewportScale(double lastViewportScale)
   {
      this.lastViewportScale = lastViewportScale;
   }

   public int getLastViewportLayer()
   {
      return lastViewportLayer;
   }

   public void setLastViewportLayer(int lastViewportLayer)
   {
      this.lastViewportLayer = lastViewportLayer;
   }

   public String getStartPointOfView()
   {
      return startPointOfView;
   }

   public void setStartPointOfView(String startPointOfView)
   {
      this.startPointOfView = startPointOfView;
   }

   /*
   Disable statistics flag getter / setter methods.
    */
   public boolean isDisableStatistics()
   {
      return disableStatistics;
   }

   public void setDisableStatistics(boolean disableStatistics)
   {
      this.disableStatistics = disableStatistics;
   }

   /*
   Statistics getter / setter methods.
    */
   public Map<String, Double> getStatistics()
   {
      return statistics;
   }

   public void setStatistics(Map<String, Double> statistics)
   {
      this.statistics = statistics;
   }

   @Deprecated
   public Map<String, String> getGroupDescriptions()
   {
      return groupDescriptions;
   }

   @Deprecated
   public void setGroupDescriptions(Map<String, String> groupDescriptions)
   {
      this.groupDescriptions = groupDescriptions;
   }

   // Builds a new unmodifiable snapshot from the current groups, keyed by group name and holding
   // only groups that have an MFS group.
   @Deprecated
   public Map<String, MfsGroup> getMfsGroups()
   {
      Map<String, MfsGroup> result = new HashMap<String, MfsGroup>();
      entityGroups.values().forEach(group ->
      {
         if (group.getMfsGroup() != null)
            result.put(group.getName(), group.getMfsGroup());
      });
      return Collections.unmodifiableMap(result);
   }

   // Same snapshot approach as getMfsGroups, for SDXP areas.
   @Deprecated
   public Map<String, SdxpCsArea> getSdxpCsAreas()
   {
      Map<String, SdxpCsArea> result = new HashMap<String, SdxpCsArea>();
      entityGroups.values().forEach(group ->
      {
         if (group.getSdxpCsArea() != null)
            result.put(group.getName(), group.getSdxpCsArea());
      });
      return Collections.unmodifiableMap(result);
   }

   public Map<String, PointOfView> getPointsOfView()
   {
      return pointsOfView;
   }

   // Unmodifiable map from group name to that group's live entity list.
   @Deprecated
   public Map<String, List<Entity>> getGroups()
   {
      Map<String, List<Entity>> result = new HashMap<String, List<Entity>>();
      entityGroups.entrySet().forEach(entry -> result.put(entry.getKey(), entry.getValue().getEntities()));
      return Collections.unmodifiableMap(result);
   }

   public String getLastError()
   {
      return lastError;
   }

   public void setLastError(String lastError)
   {
      this.lastError = lastError;
   }

   public boolean isRunning()
   {
      return running;
   }

   public void setRunning(boolean running)
   {
      this.running = running;
   }

   public long getLastUpdate()
   {
      return lastUpdate;
   }

   public void setLastUpdate(long lastUpdate)
   {
      this.lastUpdate = lastUpdate;
   }

   public String getLastUpdateTitle()
   {
      return lastUpdateTitle;
   }

   public void setLastUpdateTitle(String lastUpdateTitle)
   {
      this.lastUpdateTitle = lastUpdateTitle;
   }

   public boolean isTextAntialiasing()
   {
      return textAntialiasing;
   }

   public void setTextAntialiasing(boolean textAntialiasing)
   {
      this.textAntialiasing = textAntialiasing;
   }

   public void setSocHostAddress(String socHostAddress)
   {
      this.socHostAddress = socHostAddress;
   }

   public String getSocHostAddress()
   {
      return socHostAddress;
   }

   public String getEntityDetailsFont()
   {
      return entityDetailsFont;
   }

   public void setEntityDetailsFont(String entityDetailsFont)
   {
      this.entityDetailsFont = entityDetailsFont;
   }

   public String getItemDetailsFont()
   {
      return itemDetailsFont;
   }

   public void setItemDetailsFont(String itemDetailsFont)
   {
      this.itemDetailsFont = itemDetailsFont;
   }

   public Font getItemFont()
   {
      return itemFont;
   }

   public void setItemFont(Font itemFont)
   {
      this.itemFont = itemFont;
   }

   public boolean isSimpleGeneratedEntityId()
   {
      return simpleGeneratedEntityId;
   }

   public void setSimpleGeneratedEntityId(boolean simpleGeneratedEntityId)
   {
      this.simpleGeneratedEntityId = simpleGeneratedEntityId;
   }

   public Set<Integer> getLayersWithEntities()
   {
      return layersWithEntities;
   }

   // Returns 0 when no layer is recorded; the set is filled only by enterRuntimeMode.
   public int getHighestLayerWithEntities()
   {
      return layersWithEntities.stream().max(Integer::compareTo).orElse(0);
   }

   public List<OpenRuntimeDialog> getOpenRuntimeDialogs()
   {
      return openRuntimeDialogs;
   }

   public void setOpenRuntimeDialogs(List<OpenRuntimeDialog> openRuntimeDialogs)
   {
      this.openRuntimeDialogs = openRuntimeDialogs;
   }

   // Creates the list on first access, so callers never get null.
   @Override
   public List<Property> getProperties()
   {
      if (properties == null)
         properties = new ArrayList<Property>();
      return properties;
   }

   @Override
   public Core getCore()
   {
      return this;
   }

   public List<String> getDomains()
   {
      return domains;
   }

   @Override
   public String toString()
   {
      return getClass().getSimpleName();
   }

   public HashMap<AbstractSRM2, Integer> getLiftNoCache()
   {
      return liftNoCache;
   }

   Map<Long, Item> getItemsIndexMap()
   {
      return itemsIndexMap;
   }

   public List<FlexiBuilderTemplate> getFlexiBuilderTemplates()
   {
      return flexiBuilderTemplates;
   }

   // Returns the first template whose name equals the given name, or null; findFirst keeps list
   // order even on the parallel stream.
   public FlexiBuilderTemplate getFlexiBuilderTemplateByName(String name)
   {
      Optional<FlexiBuilderTemplate> optTemplate = flexiBuilderTemplates.parallelStream().filter(temp -> temp.getName().contentEquals(name)).findFirst();
      if (optTemplate.isPresent())
         return optTemplate.get();
      return null;
   }

   public void setFlexiBuilderTemplates(List<FlexiBuilderTemplate> flexiBuilderTemplates)
   {
      this.flexiBuilderTemplates = flexiBuilderTemplates;
   }

   // Removes the first template with that name, if any.
   public void removeFlexiBuilderTemplateByName(String name)
   {
      if (getFlexiBuilderTemplateByName(name) != null)
         flexiBuilderTemplates.remove(getFlexiBuilderTemplateByName(name));
   }

   // Line separator for text output, "\n" unless setEol changes it.
   protected transient String eol = "\n";

   public String getEol()
   {
      return eol;
   }

   // Stores the separator and logs its kind; any value other than "\n" or "\r" is reported as
   // Windows.
   public void setEol(String eol)
   {
      this.eol = eol;
      if ("\n".equals(eol))
         logInfo(this, "eol is Linux");
      else if ("\r".equals(eol))
         logInfo(this, "eol is Mac");
      else
         logInfo(this, "eol is Windows");
   }

   // Created empty by the constructor; an empty list is left out of the JSON.
   @JsonInclude(Include.NON_EMPTY)
   protected List<String> ignoredValidationMessages;

   public List<String> getIgnoredValidationMessages()
   {
      return ignoredValidationMessages;
   }
}
