/*
 * Builds a roaming FlexiShuttle block, where shuttles created in the first aisles of a block also
 * serve later aisles, and cross-running connecting aisles join the aisles. initializeDefaults
 * seeds the lift, shuttle, preset, rack-division and crossing parameters. The overridden hooks
 * buildSFA, buildShuttle and buildConnectingAisle read those values and append entities to the
 * shared entityList. Aisles are grouped into SFAs of up to MAX_NUMBER_OF_AISLES_PER_SFA by their
 * position in aisles, and buildShuttle uses the same grouping to pick the SFA for each drive
 * track. addedShuttles keeps per-racky shuttle counts across buildShuttle calls and is reset only
 * by initializeDefaults.
 */
package com.dalmelix.simulation.builders.flexiShuttle;

import com.dalmelix.simulation.builders.flexiShuttle.dialogs.ConfirmDialogRoaming;
import com.dalmelix.simulation.builders.flexiShuttle.dialogs.PresetDialogRoaming;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.BinFlexiConnectingAisle;
import com.dalmelix.simulation.entities.BinFlexiRoamingSFA;
import com.dalmelix.simulation.entities.BinFlexiRoamingShuttle;
import com.dalmelix.simulation.entities.BinFlexiShuttleAAC;
import com.dalmelix.simulation.entities.BinFlexiShuttleRack;
import com.dalmelix.simulation.entities.BinFlexiShuttleTransferRack;
import com.dalmelix.simulation.entities.DriveTrack;
import com.dalmelix.simulation.entities.FlexiShuttleRoamingCrossing;
import com.dalmelix.simulation.entities.RoamingCoordinates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class FlexiShuttleRoamingBuilder extends AbstractFlexiShuttleBuilder {

  /**
   * Formats a connecting-aisle number as FCA followed by three zero-padded digits, e.g. 102
   * becomes FCA102.
   */
  private static String CONNECTING_AISLE_PATTERN = "FCA%03d";

  protected static int DEFAULT_AISLES = 4;

  protected static int DEFAULT_MIN_LEVEL_TP = 1;
  protected static int DEFAULT_MIN_LEVEL = 3;
  protected static int DEFAULT_MAX_LEVEL = 36;

  protected static int DEFAULT_ACCESS_LEVEL_SIZE = 6;
  protected static int DEFAULT_LHD_PLACES = 2;
  protected static int DEFAULT_LHD_COUNT = 1;
  protected static int DEFAULT_OUTPUT_LEVEL = 1;
  protected static int DEFAULT_INPUT_LEVEL = 2;
  protected static int DEFAULT_LIFT_SPEED = 5;
  protected static double DEFAULT_LIFT_ACCELERATION = 4.0;
  protected static double DEFAULT_LIFT_FORK_SPEED = 1.5;
  protected static double DEFAULT_LIFT_FORK_ACCELERATION = 1.2;
  protected static int DEFAULT_SHUTTLE_SPEED = 4;
  protected static double DEFAULT_SHUTTLE_ACCELERATION = 1.5;
  protected static double DEFAULT_SHUTTLE_FORK_SPEED = 1.5;
  protected static double DEFAULT_SHUTTLE_FORK_ACCELERATION = 1.2;

  /**
   * buildSFA and buildShuttle both use this group size, so changing it moves the SFA boundaries
   * and the drive-track assignment together.
   */
  protected static int MAX_NUMBER_OF_AISLES_PER_SFA = 16;

  /**
   * Shuttles created so far, keyed by the racky value passed to buildShuttle; each list is capped
   * at maxAllowedShuttles.
   */
  protected Map<Integer, List<BinFlexiRoamingShuttle>> addedShuttles;


  @Override
  public String getName() {
    return "FlexiShuttleRoamingBuilder";
  }

  /**
   * Runs the base defaults first so that the assignments below replace any inherited value with
   * the roaming one.
   */
  @Override
  protected void initializeDefaults() {
    super.initializeDefaults();
    invertAisleCount = false;
    xReference = DEFAULT_REF_X;

    // Lift parameters
    retrievalLevel = DEFAULT_OUTPUT_LEVEL;
    storageLevel = DEFAULT_INPUT_LEVEL;
    pillarWidth = DEFAULT_PILLAR_WIDTH;
    lhdCount = DEFAULT_LHD_COUNT;
    liftAcceleration = DEFAULT_LIFT_ACCELERATION;
    liftForkSpeed = DEFAULT_LIFT_FORK_SPEED;
    liftForkAcceleration = DEFAULT_LIFT_FORK_ACCELERATION;
    liftSpeed = DEFAULT_LIFT_SPEED;

    // Shuttle parameter
    shuttleSpeed = DEFAULT_SHUTTLE_SPEED;
    shuttleAcceleration = DEFAULT_SHUTTLE_ACCELERATION;
    shuttleForkSpeed = DEFAULT_SHUTTLE_FORK_SPEED;
    shuttleForkAcceleration = DEFAULT_SHUTTLE_FORK_ACCELERATION;

    // Preset parameters
    presetAisles = DEFAULT_AISLES;
    presetAccessLevelSize = DEFAULT_ACCESS_LEVEL_SIZE;
    presetLHDPlaces = DEFAULT_LHD_PLACES;
    // Rack
    presetMinLevelRack = DEFAULT_MIN_LEVEL;
    presetMaxLevelRack = DEFAULT_MAX_LEVEL;
    // Transfer rack
    presetMinLevelTransferRack = DEFAULT_MIN_LEVEL;
    presetMaxLevelTransferRack = DEFAULT_MAX_LEVEL;

    // Appends compartment types and segment divisions to the lists prepared by the base defaults.
    this.initializeRackDivision();

    addedShuttles = new HashMap<>();

    // buildConnectingAisle reads crossingXs.get(i - 1) for each i up to this count, so crossingXs
    // needs at least this many entries, as presetCrossingXs provides.
    connectingAisles = 4;
    coordinates = new ArrayList<>();
    coordinates.add(new RoamingCoordinates(0, 18400, false, false, false));

    crossingZs = new ArrayList<>();
    crossingZs.add(new FlexiShuttleRoamingCrossing(101, 3050));
    crossingZs.add(new FlexiShuttleRoamingCrossing(102, 7150));
    crossingZs.add(new FlexiShuttleRoamingCrossing(103, 11250));
    crossingZs.add(new FlexiShuttleRoamingCrossing(104, 15350));

    // With 2, only aisle numbers ending in 01 and 02 create shuttles; aisle 103 and later are
    // linked to those shuttles.
    maxAllowedShuttles = 2;
    // Restarts the counter so shuttle serial numbers begin at 1 after every initialization.
    shuttleSerialNumber = 0;
  }

  /**
   * Initialize the types of the compartments and the division of the FLexiShuttle storage racks.
   */
  protected void initializeRackDivision() {
    // Add storage compartment
    compartmentTypes.add(new CompartmentType(DEFAULT_COMPARTMENT_WIDTH, DEFAULT_COMPARTMENT_DEPTH, DEFAULT_COMPARTMENT_HEIGHT,
      195, 205, 205,
      DEFAULT_MAX_TU_WEIGHT, DEFAULT_MAX_LOAD, DEFAULT_MAX_FIELD_LOAD, "DEFAULT"));
    // Add lhd flexi segments
    compartmentTypes.add(new CompartmentType(1000, 1440, 500, -1, -1, LiftSegmentType.STORAGE.getName()));
    // The lift segment is 1400 wide against 1000 for the storage and retrieval segments; the
    // divisions below refer to these types by the same getName values.
    compartmentTypes.add(new CompartmentType(1400, 1440, 500, -1, -1, LiftSegmentType.LIFT.getName()));
    compartmentTypes.add(new CompartmentType(1000, 1440, 500, -1, -1, LiftSegmentType.RETRIEVAL.getName()));

    List<String> segmentsRacks = Arrays.asList("2");
    List<String> segmentsLifts = Arrays.asList("1");

    // Define rack segment divisions
    List<String> divisionRacks = Arrays.asList("DEFAULT", "DEFAULT", "DEFAULT", "DEFAULT",
      "DEFAULT", "DEFAULT", "DEFAULT", "DEFAULT", "DEFAULT", "DEFAULT");

    // Define flexi segment divisions
    List<String> divisionLiftSide = Arrays.asList(LiftSegmentType.RETRIEVAL.getName(),
      LiftSegmentType.LIFT.getName(), LiftSegmentType.STORAGE.getName());

    // The same layout is registered for first-argument values 1 and 2: ten DEFAULT compartments on
    // segment 2, and retrieval, lift and storage in that order on segment 1.
    flexiSegmentDivisions.add(new FlexiSegmentDivision(1, segmentsRacks, divisionRacks));
    flexiSegmentDivisions.add(new FlexiSegmentDivision(1, segmentsLifts, divisionLiftSide));
    flexiSegmentDivisions.add(new FlexiSegmentDivision(2, segmentsRacks, divisionRacks));
    flexiSegmentDivisions.add(new FlexiSegmentDivision(2, segmentsLifts, divisionLiftSide));
  }

  /**
   * initializeDefaults does not set crossingXs, so these four positions must be in place before
   * buildConnectingAisle reads them.
   */
  public void presetCrossingXs() {
    crossingXs = new ArrayList<>();
    crossingXs.add(4035);
    crossingXs.add(5035);
    crossingXs.add(10135);
    crossingXs.add(33435);
  }

  @Override
  protected void initializeAccessLevels() {
    accessLevels = new ArrayList<>();
    int accessLevelCount = 1;

    int start = 1;
    // Access levels begin just above the higher of the storage and retrieval levels, unless that
    // level already reaches the rack top, in which case they begin at 1.
    if (Integer.max(storageLevel, retrievalLevel) < presetMaxLevelRack) {
      start = Integer.max(storageLevel, retrievalLevel) + 1;
    }

    // Each access level spans presetAccessLevelSize + 1 levels, and the last one is clipped to
    // presetMaxLevelRack. With the defaults (start 3, size 6, max 36), this gives 3-9, 10-16,
    // 17-23, 24-30 and 31-36, numbered 1 to 5.
    for (int level = start; level <= presetMaxLevelRack; level += presetAccessLevelSize + 1) {
      accessLevels.add(new AccessLevel(accessLevelCount, level,
        (level + presetAccessLevelSize) >= presetMaxLevelRack ? presetMaxLevelRack : (level + presetAccessLevelSize)));
      accessLevelCount++;
    }
  }

  /**
   * Only aisle indexes 0, 16, 32 and so on produce an SFA. It wraps the base SFA and copies the
   * roaming limits onto it, and every other index returns empty.
   */
  @Override
  protected Optional<BinFlexiShuttleAAC> buildSFA(int aisleNo, int aisleIdx) {
    // Generate SFAs: one for every MAX_NUMBER_OF_AISLES_PER_SFA aisles, starting with the first aisle
    if (!aisles.isEmpty() && (aisleIdx % MAX_NUMBER_OF_AISLES_PER_SFA) <= 0) {
      // Calls get() directly, so the base builder must return a present SFA for these indexes.
      BinFlexiRoamingSFA sfaEntity = new BinFlexiRoamingSFA(super.buildSFA(aisleNo, aisleIdx).get());
      sfaEntity.setMaxAllowedShuttles(maxAllowedShuttles);
      sfaEntity.setMinDistanceShuttles(minDistanceShuttles);
      sfaEntity.setBoundaryPointZ(boundaryPointZ);
      sfaEntity.setClearanceDistanceX(clearanceDistanceX);
      sfaEntity.setClearanceDistanceZ(clearanceDistanceZ);
      sfaEntity.setRoamingChargingStations(roamingChargingStations);
      return Optional.of(sfaEntity);
    }

    return Optional.empty();
  }

  @Override
  protected void buildShuttle(int racky, int aisle, int accessLevel, int driveLevel) {
    // Find out the SFA the given aisle belongs to
    int indexOfAisle = this.aisles.indexOf(aisle);
    // For example, the aisle at index 17 gives sfaNumber 1 and rest 1, so its drive track goes to
    // the second SFA.
    int sfaNumber = (indexOfAisle / MAX_NUMBER_OF_AISLES_PER_SFA);
    int rest = (indexOfAisle % MAX_NUMBER_OF_AISLES_PER_SFA);

    // The SFA is chosen by its position in the values of aac, so that order must follow the SFA
    // creation order.
    List<BinFlexiShuttleAAC> sfas = castList(BinFlexiShuttleAAC.class, this.aac.values());

    if (sfaNumber == 0 || rest == 0) {
      sfas.get(sfaNumber).getDriveTracks().add(new DriveTrack(aisle, racky, accessLevel, driveLevel));
    } else {
      sfas.get(sfaNumber).getDriveTracks().add(new DriveTrack(aisle, racky, accessLevel, driveLevel));
    }

    // check whether to add new shuttle or it is only link to the previous aisle
    if (aisle % 100 > maxAllowedShuttles) {
      // it is not allowed to add shuttle. Only link to the previous shuttles in the previous aisle
      for (int i = 1; i <= maxAllowedShuttles; i++) {
        int previouseAisle = (this.block * 100) + i;
        String id = String.format(SHUTTLE_ID_PATTERN, previouseAisle, accessLevel, driveLevel, DEFAULT_TRACK);

        Optional<BinFlexiRoamingShuttle> shuttleOpt = this.entityList.stream()
          .filter(e -> e.getId().equals(id))
          .map(BinFlexiRoamingShuttle.class::cast)
          .findFirst();

        if (shuttleOpt.isPresent()) {
          linkToRacks(shuttleOpt.get(), aisle, racky);
        }
      }
      // Linking creates no shuttle, and the serial number, ports and addedShuttles stay unchanged.
      return;
    }

    BinFlexiRoamingShuttle roamingShuttle = new BinFlexiRoamingShuttle();
    roamingShuttle.setForkAcceleration(this.shuttleForkAcceleration);
    roamingShuttle.setLiftAcceleration(this.shuttleAcceleration);
    roamingShuttle.setLiftSpeed(this.shuttleSpeed);
    roamingShuttle.setForkSpeed(this.shuttleForkSpeed);
    roamingShuttle.setDomain(domain);
    roamingShuttle.setPhysArea(physArea);
    roamingShuttle.setFloor(floor);
    roamingShuttle.setDoubleForkMovementTime(true);
    roamingShuttle.setMaxGripperWidth(DEFAULT_MAX_GRIPPER_WIDTH);
    roamingShuttle.setLayer(this.aisleLayer);
    roamingShuttle.setMultiLayers(this.aisleMultiLayers);

    // The serial number is taken before the cap check below, so a shuttle dropped at the cap still
    // uses up a number.
    ++shuttleSerialNumber;
    roamingShuttle.setSerialNumber("ANTSIM_SERIAL_" + shuttleSerialNumber + String.format(SHUTTLE_ID_PATTERN, aisle, accessLevel, driveLevel, DEFAULT_TRACK));

    // Shifts the shuttle across by one aisleWidth per aisle counted by getAisleCount.
    double offset = getAisleCount(aisle) * aisleWidth;

    // The shuttle sits half a rack depth plus half a shuttle from the aisle origin, and racky
    // steps it back by that same distance along the aisle axis.
    if (this.yOrientation) {
      roamingShuttle.setPosx(x + offset + rackDepth / 2.0 + SHUTTLE_SIZE / 2.0);
      roamingShuttle.setPosy(y - ((rackDepth / 2.0 + SHUTTLE_SIZE / 2.0) * racky));
      roamingShuttle.setOrientation("y");
    } else {
      roamingShuttle.setPosx(x - ((rackDepth / 2.0 + SHUTTLE_SIZE / 2.0) * racky));
      roamingShuttle.setPosy(y + offset + rackDepth / 2.0 + SHUTTLE_SIZE / 2.0);
      roamingShuttle.setOrientation("x");
    }

    roamingShuttle.setPosz(0d);
    roamingShuttle.setSizex(SHUTTLE_SIZE);
    roamingShuttle.setSizey(SHUTTLE_SIZE);
    roamingShuttle.setSizez(SHUTTLE_SIZE);

    roamingShuttle.setId(String.format(SHUTTLE_ID_PATTERN, aisle, accessLevel, driveLevel, DEFAULT_TRACK));
    roamingShuttle.setAccessLevel(accessLevel);
    roamingShuttle.setDriveLevel(driveLevel);
    roamingShuttle.setRackingAisle(aisle);
    // Parses the id after its first three characters, so the rest of SHUTTLE_ID_PATTERN's output
    // must be an integer; setNumber below reuses the same value.
    roamingShuttle.setShuttleNumber(Integer.parseInt(roamingShuttle.getId().substring(3)));
    roamingShuttle.setDeviceType(1);
    roamingShuttle.setSpace(BinFlexiShuttleTransferRack.SHUTTLE_SPACE);

    linkToRacks(roamingShuttle, aisle, racky);
    setShuttleSenderId(roamingShuttle, racky, aisle);
    roamingShuttle.setReceiverId(201);
    roamingShuttle.setNumber(Integer.parseInt(roamingShuttle.getId().substring(3)));
    // Each created shuttle takes two consecutive ports, e.g. startPort 5000 gives sender 5001 and
    // receiver 5002.
    roamingShuttle.setSenderPort(++startPort);
    roamingShuttle.setReceiverPort(++startPort);

    if (this.addedShuttles.containsKey(racky)) {
      List<BinFlexiRoamingShuttle> addedShuttlesToDriveLevel = this.addedShuttles.get(racky);

      // Once a racky key holds maxAllowedShuttles shuttles, the method returns before
      // entityList.add, so this shuttle is not placed in the layout.
      if (addedShuttlesToDriveLevel.size() >= maxAllowedShuttles) {
        return;
      }

      addedShuttlesToDriveLevel.add(roamingShuttle);
    } else {
      List<BinFlexiRoamingShuttle> addedShuttlesToDriveLevel = new ArrayList<>();
      addedShuttlesToDriveLevel.add(roamingShuttle);
      this.addedShuttles.put(racky, addedShuttlesToDriveLevel);
    }

    // Add the created roaming shuttle entity to the entity list
    entityList.add(roamingShuttle);
  }

  /**
   * Add the roaming shuttles to all compartments in the given aisle.
   *
   * @param shuttle The roaming shuttle to be added to the compartments as input and output.
   * @param aisle   The aisle to get the compartments from.
   * @param racky   The drive level under which we should add the roaming shuttle.
   */
  public void linkToRacks(BinFlexiRoamingShuttle shuttle, int aisle, int racky) {
    // add the shuttle to all racks of this aisle
    List<BinFlexiShuttleRack> rackOfAisle = castList(BinFlexiShuttleRack.class, racks.get(aisle));
    // Ordinary racks and inbound transfer racks of the aisle are both input and output for every
    // racky.
    for (BinFlexiShuttleRack rack : rackOfAisle) {
      shuttle.addInput(rack);
      shuttle.addOutput(rack);
    }

    // add the shuttle to all inRacks of this aisle
    List<BinFlexiShuttleTransferRack> rackTpssOfAisle = castList(BinFlexiShuttleTransferRack.class, rackTpss.get(aisle));
    for (BinFlexiShuttleTransferRack rackTp : rackTpssOfAisle) {
      shuttle.addInput(rackTp);
      shuttle.addOutput(rackTp);
    }

    // add the shuttle to transfer output racks of this aisle not connected to the given drive level
    List<BinFlexiShuttleTransferRack> rackTprsOfAisle = castList(BinFlexiShuttleTransferRack.class, rackTprs.get(aisle));
    // An outbound transfer rack is linked only if its transfer conveyors do not include this racky
    // value.
    for (BinFlexiShuttleTransferRack rackTp : rackTprsOfAisle) {
      if (!rackTp.getTransferConveyors().contains(racky)) {
        shuttle.addOutput(rackTp);
        shuttle.addInput(rackTp);
      }
    }
  }

  /**
   * Creates the connecting aisles in this shuttle lift block
   */
  @Override
  protected void buildConnectingAisle() {
    // Creates one connecting aisle per index. Index i uses the crossing position crossingXs.get(i
    // - 1).
    for (int i = 1; i <= this.connectingAisles; i++) {

      BinFlexiConnectingAisle connectingAisle = new BinFlexiConnectingAisle();
      // The connecting-aisle number is block * 100 + i, e.g. block 1 and i = 2 give 102, which
      // becomes the id FCA102.
      connectingAisle.setConnectingAisle((this.block * 100) + i);
      connectingAisle.setCoordinates(this.coordinates);
      // The connecting aisle runs across the rack aisles, so it takes the orientation opposite to
      // yOrientation.
      connectingAisle.setOrientation(this.yOrientation ? "x" : "y");
      connectingAisle.setCrossingsZ(this.crossingZs);
      connectingAisle.setCrossingX(this.crossingXs.get(i - 1));
      connectingAisle.setDomain(domain);
      connectingAisle.setPhysArea(physArea);
      connectingAisle.setFloor(floor);
      connectingAisle.setStratArea(stratArea);
      connectingAisle.setLayer(this.aisleLayer);
      connectingAisle.setMultiLayers(this.aisleMultiLayers);

      List<Double> posXs = new ArrayList<>();
      List<Double> sizeXs = new ArrayList<>();
      List<Double> posYs = new ArrayList<>();
      List<Double> sizeYs = new ArrayList<>();

      // Collects the position and size of every rack in every aisle. These give the centre of the
      // connecting aisle and its length across the block.
      for (Integer aisle : this.aisles) {
        for (Object object : this.racks.get(aisle)) {
          BinFlexiShuttleRack flexiShuttleRack = (BinFlexiShuttleRack) object;

          posXs.add(flexiShuttleRack.getPosx());
          sizeXs.add(flexiShuttleRack.getSizex());
          posYs.add(flexiShuttleRack.getPosy());
          sizeYs.add(flexiShuttleRack.getSizey());
        }
      }

      // getAsDouble throws NoSuchElementException if the aisles hold no racks at all.
      Double averagePosX = posXs.stream().mapToDouble(a -> a).average().getAsDouble();
      Double sumSizeX = sizeXs.stream().mapToDouble(a -> a).sum();

      Double averagePosY = posYs.stream().mapToDouble(a -> a).average().getAsDouble();
      Double sumSizeY = sizeYs.stream().mapToDouble(a -> a).sum();

      // The first rack of the first aisle serves as the reference for finding where the crossing
      // lies along the racks.
      BinFlexiShuttleRack entity = (BinFlexiShuttleRack) racks.get(aisles.get(0)).get(0);

      List<AbstractRack2Coordinates> coordinates2 = entity.getCoordinates();
      // find the rack coordinates containing the crossing
      for (AbstractRack2Coordinates coords : coordinates2) {
        // Uses the rack coordinate segment whose x range contains the crossing; if several match,
        // the last one wins, and if none match, position and size are not set here.
        if ((coords.getFirstx() <= this.crossingXs.get(i - 1)) && (coords.getLastx() >= this.crossingXs.get(i - 1))) {
          if (this.yOrientation) {
            connectingAisle.setPosy(entity.getPosy() + entity.getRackLocationOffsety(coords, this.crossingXs.get(i - 1), this.crossingXs.get(i - 1), 0));
            connectingAisle.setPosx(averagePosX);
            // The length covers the summed rack sizes plus one SIZE per aisle and one more, e.g.
            // four aisles add 5 * SIZE.
            connectingAisle.setSizex(sumSizeX + this.aisles.size() * SIZE + SIZE);
            connectingAisle.setSizey(SIZE);
          } else {
            connectingAisle.setPosx(entity.getPosx() + entity.getRackLocationOffsetx(coords, this.crossingXs.get(i - 1), this.crossingXs.get(i - 1), 0));
            connectingAisle.setPosy(averagePosY);
            connectingAisle.setSizey(sumSizeY + this.aisles.size() * SIZE + SIZE);
            connectingAisle.setSizex(SIZE);
          }
        }
      }

      connectingAisle.setId(String.format(CONNECTING_AISLE_PATTERN, connectingAisle.getConnectingAisle()));
      this.entityList.add(connectingAisle);
    }
  }

  /**
   * A new dialog is built on every call and kept in presetDialog; its execute result is returned.
   */
  @Override
  protected boolean executePresetDialog() {
    this.presetDialog = new PresetDialogRoaming(this.core, this);
    return this.presetDialog.execute();
  }

  @Override
  protected boolean executeConfirmDialog() {
    this.confirmDialog = new ConfirmDialogRoaming(this.core, this);
    return this.confirmDialog.execute();
  }

  @Override
  public boolean isRoaming() {
    return true;
  }
}
