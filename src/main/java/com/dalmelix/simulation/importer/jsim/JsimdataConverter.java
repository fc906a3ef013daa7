package com.dalmelix.simulation.importer.jsim;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.entities.BinController;
import com.dalmelix.simulation.entities.IConverter;
import com.dalmelix.simulation.entities.ShapeRect;
import com.dalmelix.simulation.entities.SymbolScale;
import com.dalmelix.simulation.entities.SymbolScanner;
import com.dalmelix.simulation.entities.SymbolShapeControl;
import com.dalmelix.simulation.entities.TT08xxPalletController;
import com.dalmelix.simulation.entities.sdxp.AbstractSdxpConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpBinController;
import com.dalmelix.simulation.entities.sdxp.SdxpBinConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpBinDiverter;
import com.dalmelix.simulation.entities.sdxp.SdxpBinMultiPlaceConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpConveyorController;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletController;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletConverter;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletLift;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletShuttle;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletStacker;
import com.dalmelix.simulation.entities.sdxp.SdxpPalletTurntable;
import com.dalmelix.simulation.importer.jsim.content.Conveyor;
import com.dalmelix.simulation.importer.jsim.content.ConveyorDiverter;
import com.dalmelix.simulation.importer.jsim.content.ConveyorGaps;
import com.dalmelix.simulation.importer.jsim.content.ConveyorLocation;
import com.dalmelix.simulation.importer.jsim.content.ConveyorType;
import com.dalmelix.simulation.importer.jsim.content.GapType;
import com.dalmelix.simulation.importer.jsim.content.Geometry;
import com.dalmelix.simulation.importer.jsim.content.Jsimdata;
import com.dalmelix.simulation.importer.jsim.content.Sensor;
import com.dalmelix.simulation.importer.jsim.content.TelegramType;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class JsimdataConverter {
	/**
	 * the simulation core in which the elements get created
	 */
	protected Core		core;
	/**
	 * the newly created elements
	 */
	protected Map<String, Entity> entities;

	/**
	 * Constructor
	 * 
	 * @param core the simulation core in which the elements get created
	 */
	public JsimdataConverter(Core core) {

		this.core = core;
		// Insertion order is kept, so entities are added to the core in the order they were
		// created.
		this.entities = new LinkedHashMap<>();
	}

	/**
	 * Import the specified jsimdata into the core passed to the constructor
	 * 
	 * @param jsimdata the jsimdata to import
	 * @return the number of created elements (conveyors, etc)
	 */
	public int importIntoCore(Jsimdata jsimdata) {

		Map<String, Entity> controllers = new HashMap<>();
		// All geometries are converted before any entity is attached to the core.
		jsimdata.getGeometries().forEach(g -> importController(g, controllers));
		entities.values().forEach(entity -> {
			entity.setCore(core);
			entity.onAttributesChanged();
			entity.onPropertiesChanged();
			entity.checkEntityIdChanged(entity.getId());
			core.addEntity(entity);

			// remove default links and links with overlap by assuming these are not the conveyors links we are looking for
			if (entity instanceof ShapeRect) {
				// Each upstream neighbour is linked straight to each downstream neighbour, so the
				// chain stays connected once this shape's own links are removed below.
				entity.getInputs().forEach(input -> entity.getOutputs()
						.forEach(output -> CoreUtils.createEntityLinks(output, input)));
				CoreUtils.removeAllEntityLinks(Collections.singletonList(entity), true);
			}
		});
		return entities.size();
	}

	/**
	 * Get the controller the specified conveyor belongs to or creates a new one
	 * 
	 * @param g           the geometric model
	 * @param controllers all available controllers
	 * @return a new or existing controller
	 */
	protected Entity getOrCreateController(Geometry g, Map<String, Entity> controllers) {

		if (controllers.containsKey(g.getController())) {
			return controllers.get(g.getController());
		}
		Entity controller = null;
		if (g.getConveyorType() == ConveyorType.PAL && g.getTelegramType() == TelegramType.SDXP) {
			SdxpPalletController c = new SdxpPalletController();
			c.setConveyorSystem(g.getController());
			controller = c;
		} else if (g.getConveyorType() == ConveyorType.BIN && g.getTelegramType() == TelegramType.SDXP) {
			SdxpBinController c = new SdxpBinController();
			c.setConveyorSystem(g.getController());
			controller = c;
		} else if (g.getConveyorType() == ConveyorType.BIN && g.getTelegramType() == TelegramType.TT_13) {
			BinController c = new BinController();
			// The controller name must be one leading character followed by a decimal number.
			// Anything else makes parseInt throw NumberFormatException.
			c.setBinSystem(Integer.parseInt(g.getController().substring(1)));
			controller = c;
		} else if (g.getConveyorType() == ConveyorType.PAL && g.getTelegramType() == TelegramType.TT_08) {
			TT08xxPalletController c = new TT08xxPalletController();
			// Same naming rule as for TT_13: the first character is dropped and the rest is parsed
			// as a number.
			c.setConveyorSystem(Integer.parseInt(g.getController().substring(1)));
			controller = c;
		} else {
			// An unsupported combination is only logged. No controller is registered in entities.
			core.logError(core, g.getController() + ": unsupported conveyor/telegram type combination: " + g.getConveyorType() + " and " + g.getTelegramType());
			return null;
		}
		controller.setId(g.getController());
		// Controllers are stored with the conveyors, so they are attached to the core together in
		// importIntoCore.
		entities.put(controller.getId(), controller);
		return controller;
	}

	/**
	 * Get the respective lifting gear for the specified conveyor to detect lifting lines
	 * 
	 * @param g the geometric model
	 * @param c the conveyor to get the lifting gear for
	 * @return an optional containing the lifting gear or empty
	 */
	protected Optional<Conveyor> getLiftingGear(Geometry g, Conveyor c) {

		// Objects.equals treats two null node ids as equal.
		return g.getConveyors().getConveyors().stream().filter(other -> Objects.equals(other.getNodeId(), c.getNodeId()) && ElementType.LIFTING_GEAR.is(other.getType())).findAny();
	}

	/**
	 * Get the diverter with the specified position on a conveyor
	 * 
	 * @param g         the geometric model
	 * @param c         the conveyor having the diverter
	 * @param pos       the position (order) of the diverter
	 * @param locations the number of locations and diverter the conveyor has
	 * @return the diverter or {@link Optional#empty()}
	 */
	protected Optional<ConveyorDiverter> getDiverters(Geometry g, Conveyor c, int pos, int locations) {
		BigInteger startPosition, endPosition;

		if (c.getLocations().getLocations().isEmpty()) {
			// no location in conveyor - take whole length
			startPosition = BigInteger.ZERO;
			endPosition = c.getLength();
		} else if (locations != c.getLocations().getLocations().size()) {
			// number of locations and diverters differ - fallback to order number
			return Optional.ofNullable(c.getDiverters().getDiverters().get(pos - 1));
		} else {

			// get range of diverter for conveyor sections
			ConveyorLocation loc = c.getLocations().getLocations().get(pos - 1);
			startPosition = loc.getRelativeStartPositionOnConveyor();
			endPosition = loc.getRelativeEndPositionOnConveyor();
		}
		for (ConveyorDiverter divert : c.getDiverters().getDiverters()) {
			BigInteger position = divert.getRelativePositionOnConveyor();
			// The first section has no lower bound and the last section has no upper bound, so
			// diverters lying before the first location or after the last one still get matched.
			if ((pos == 1 || position.compareTo(startPosition) >= 0) && (pos == locations || position.compareTo(endPosition) <= 0)) {
				if (ConveyorType.PAL == g.getConveyorType()) {
					return Optional.of(divert);
				}
				// For bin conveyors a diverter only counts if the element it names sits on the
				// same node as this conveyor. A diverter whose name has no element is skipped.
				Optional<Conveyor> divertc = g.getConveyors().getConveyors().stream().filter(d -> d.getName().equals(divert.getName())).findAny();
				if (divertc.isPresent() && c.getNodeId().equals(divertc.get().getNodeId())) {
					return Optional.of(divert);
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * Whether the specified node type should be ignored during import
	 * 
	 * @param c the node to check
	 * @param g the geometric model containing the node
	 * @return whether to ignore this element during import
	 */
	protected boolean isIgnoreElement(Conveyor c, Geometry g) {

		if (ElementType.LIFTING_GEAR_SHAFT.is(c.getType()) ||
				ElementType.LIFTING_GEAR.is(c.getType()) ||
				ElementType.STEPOVER.is(c.getType()) ||
				ElementType.TRANSFER_CARRIAGE_RAILS.is(c.getType()) ||
				ElementType.TURNING_STATION.is(c.getType())) {
			core.logWarn(core, "ignore node=" + c.getNodeId() + " type=" + c.getType());
			return true;
		} else if (ConveyorType.PAL == g.getConveyorType() && ElementType.CONVEYOR.is(c.getType()) && g.getConveyors().getConveyors().stream()
				.filter(other -> ElementType.CROSS_TRANSFER_CARRIAGE.is(other.getType()))
				.anyMatch(other -> Objects.equals(other.getNodeId(), c.getNodeId()))) {
			// this is a cross transfer carriage element that should be dealt with instead - ignore this "normal" conveyor
			core.logWarn(core, "ignore node=" + c.getNodeId() + " type=" + c.getType()
					+ " in deference to " + ElementType.CROSS_TRANSFER_CARRIAGE);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Whether the specified conveyor has a gap with the specified other conveyor
	 * 
	 * @param conveyor          the conveyor to check
	 * @param otherConveyorName the name of the other conveyor to check for
	 * @return whether there is such a gap
	 */
	protected boolean hasGap(Conveyor conveyor, String otherConveyorName) {

		return conveyor.getGaps().getGaps().stream().anyMatch(g -> otherConveyorName.equals(g.getConveyorName()));
	}

	/**
	 * Import the specified geometric model
	 * 
	 * @param g           the geometric model
	 * @param controllers the known conveyor controllers by name
	 */
	protected void importController(Geometry g, Map<String, Entity> controllers) {
		Entity controller = getOrCreateController(g, controllers);
		Map<String, Entity> forwards = new HashMap<>();
		Map<String, Entity> backwards = new HashMap<>();
		Map<String, Entity> diverters = new HashMap<>();
		Map<String, Conveyor> conveyors = new HashMap<>();
		Set<String> unknownTypes = new HashSet<>();

		// The name index includes ignored elements and elements without a node id, so gap lookups
		// below can still find them.
		g.getConveyors().getConveyors().stream().forEach(c -> conveyors.put(c.getName(), c));
		// process all conveyors and conveyor segments
		g.getConveyors().getConveyors().stream().filter(c -> c.getNodeId() != null).forEach(c -> {
			if (isIgnoreElement(c, g)) {
				return;
			}
			// Set.add returns false for repeats, so each unknown type is warned about once per
			// geometry. The element is still imported.
			if (ElementType.fromValue(c.getType()) == null && unknownTypes.add(c.getType())) {
				core.logWarn(core, "encountered unknown conveyor type " + c.getType());
			}

			int locations;
			if (ConveyorType.BIN == g.getConveyorType()) {
				// bin conveyor elements do not denote location and or diverter elements
				// TODO check whether slices are through other diverters
				if (ElementType.CONVEYOR.is(c.getType()) && c.getLength() != null && c.getLength().intValue() > 1_000) {
					// guess number of slices by using 72 cm slices
					locations = (int) Math.round(c.getLength().doubleValue() / 720D);
				} else {
					locations = 1;
				}
			} else {
				// For non-bin conveyors, sections come from whichever is larger: the location list
				// or the diverter list.
				locations = Math.max(c.getLocations().getLocations().size(),
						c.getDiverters().getDiverters().size());
			}
			if (locations == 0) {
				// no section or diverter, use the full conveyor
				ShapeRect conveyor = new ShapeRect();
				setEntityAttributes(conveyor, c);
				// This replaces the generated unique id with controller, node and mechanical name.
				conveyor.setId(g.getController() + "/" + c.getNodeId() + "-" + c.getMechanicalName());
				entities.put(conveyor.getId(), conveyor);
				// A single shape is both the entry (forwards) and the exit (backwards) of the
				// element.
				forwards.put(c.getName(), conveyor);
				backwards.put(c.getName(), conveyor);
				return;
			}
			AbstractConveyor previous = null;
			for (int pos = 1; pos <= locations; ++pos) {
				AbstractConveyor conveyor = createConveyor(g, c, pos, locations, controller);
				// Skipped sections leave previous unchanged, so the next created section links to
				// the last one that exists.
				if (conveyor == null) {
					continue;
				}
				entities.put(conveyor.getId(), conveyor);
				if (previous == null) {
					// forwards holds the first section of an element and backwards holds the last
					// one. Gaps connect one element's last section to another's first.
					forwards.put(c.getName(), conveyor);
				} else {
					// The first argument is downstream of the second.
					CoreUtils.createEntityLinks(conveyor, previous);
				}
				backwards.put(c.getName(), conveyor);
				previous = conveyor;

				// add a scale symbol beneath the last entity which has weight measurement set
				if (pos == locations && ElementType.SCALE.is(c.getType())) {
					Entity entity = new SymbolScale();

					setEntityAttributes(entity, c);
					entity.setSizex(0.4D);
					entity.setSizey(0.4D);
					entities.put(entity.getId(), entity);
				}
				// Maps the diverter name to the section that hosts it. The lift converter pass
				// below looks it up there.
				getDiverters(g, c, pos, locations).ifPresent(divert -> diverters.put(divert.getName(), conveyor));
			}
		});
		// process conveyor gaps
		g.getConveyors().getConveyors().forEach(c -> {
			if (isIgnoreElement(c, g)) {
				return;
			}
			c.getGaps().getGaps().forEach(gap -> {
				Entity previous = null, next = null, conveyor = null;
				Conveyor other = null;

				// A forward gap runs from this element's exit to the named element's entry. A
				// backward gap runs from the named element's exit to this element's entry.
				// conveyor is the end that belongs to this element.
				if (GapType.FORWARD == gap.getType()) {
					previous = backwards.get(c.getName());
					next = forwards.get(gap.getConveyorName());
					conveyor = previous;
				} else if (GapType.BACKWARD == gap.getType()) {
					previous = backwards.get(gap.getConveyorName());
					next = forwards.get(c.getName());
					conveyor = next;
				}
				other = conveyors.get(gap.getConveyorName());
				// other is null when the gap names an element missing from this geometry. In that
				// case the lift converter check does not apply.
				if (other != null && ElementType.LIFT_CONVERTER.is(c.getType())) {
					// ignore gaps to conveyors with a lift converter in between - these are entered manually via the lift converter below
					return;
				}

				if (conveyor instanceof SdxpPalletLift) {
					// exclude lift devices from receiving gaps in general - we process only lift conveyor
					return;
				}

				// Links are only made when both ends exist, so gaps to ignored or skipped elements
				// are dropped.
				if (previous != null && next != null) {
					CoreUtils.createEntityLinks(next, previous);
				}
			});
		});
		if (ConveyorType.BIN == g.getConveyorType()) {
			// for bin conveyor process any conveyor diverters
			g.getConveyors().getConveyors().forEach(c -> c.getDiverters().getDiverters().forEach(divert -> {
				Entity previous = null, next = null;

				// The link direction for every diverter of this element depends on whether the
				// element has any backward gap.
				if (hasGap(GapType.BACKWARD, c.getGaps())) {
					previous = backwards.get(c.getName());
					next = forwards.get(divert.getName());
				} else {
					previous = backwards.get(divert.getName());
					next = forwards.get(c.getName());
				}
				if (previous != null && next != null) {
					CoreUtils.createEntityLinks(next, previous);
				}
			}));
		}

		// delete conveyor processing lift converters and promote the existing conveyor (usually lifting gear shaft)
		g.getConveyors().getConveyors().stream().filter(c -> ElementType.LIFT_CONVERTER.is(c.getType())).forEach(c -> {
			// converter is the last section of the lift converter element. conveyor is the section
			// hosting a diverter with the same name.
			Entity converter = backwards.get(c.getName()), conveyor = diverters.get(c.getName());

			if (converter != null && conveyor != null) {
				// The converter's neighbours are rewired onto the hosting section before the
				// converter is unlinked and dropped.
				converter.getInputs().forEach(input -> CoreUtils.createEntityLinks(conveyor, input));
				converter.getOutputs().forEach(output -> CoreUtils.createEntityLinks(output, conveyor));
				CoreUtils.removeAllEntityLinks(Collections.singletonList(converter), true);
				entities.remove(converter.getId());
				core.logDebug(core, "deleting lift converter " + converter.getAliasId() + " in deference to " + conveyor.getAliasId());
				// This reduces the rotation to 0..179 ignoring direction, so 90 and 270 both give
				// 90.
				int rotation = (int) Math.abs(conveyor.getRotation() % 180);

				// try to get digression from linked entity (converters DO have size that are horizontal to rotation)
				Optional<? extends Entity> digression = conveyor.getLinked().stream()
						.filter(linked -> Math.abs(linked.getRotation() % 180) != rotation)
						.filter(linked -> !(linked instanceof IConverter)) // avoid loops
						.findFirst();

				// try to get digression from linked entity (converters DO have size that are horizontal to rotation)
				if (!digression.isPresent()) {
					digression = conveyor.getLinked().stream()
							.filter(linked -> Math.abs(linked.getRotation() % 180) != rotation)
							.findFirst();
				}
				digression.ifPresent(linked -> adjustConverterSize(conveyor, linked, rotation));
			}
		});

		// delete conveyor being under stackers and replace their size with theirs
		g.getConveyors().getConveyors().stream().filter(s -> ElementType.STACKER.is(s.getType())).forEach(s -> {
			Entity stacker = backwards.get(s.getName());
			if (stacker == null) {
				return;
			}

			// Finds another element's last section whose area contains the stacker's position.
			Optional<Entity> other = backwards.values().stream().filter(e -> e != stacker
					&& e.contains(stacker.getPosx(), stacker.getPosy())).findFirst();
			if (!other.isPresent()) {
				return;
			}
			Entity conveyor = other.get();
			conveyor.getInputs().forEach(input -> CoreUtils.createEntityLinks(stacker, input));
			conveyor.getOutputs().forEach(output -> CoreUtils.createEntityLinks(output, stacker));
			CoreUtils.removeAllEntityLinks(Collections.singletonList(conveyor), true);
			entities.remove(conveyor.getId());
			core.logDebug(core, "deleting conveyor " + conveyor.getAliasId() + " in deference to stacker " + stacker.getAliasId());
			// The stacker takes over the position and size of the conveyor it replaces.
			stacker.setPos(conveyor.getPosx(), conveyor.getPosy(), conveyor.getPosz());
			stacker.setSize(conveyor.getSizex(), conveyor.getSizey(), conveyor.getSizez());
		});

		// process scanners and profile checks
		g.getSensors().getSensors().forEach(s -> {
			Entity entity = null;

			// Only sensors of a known type get a symbol. Others are skipped.
			if (SensorType.BARCODE_SCANNER.is(s.getType())) {
				entity = new SymbolScanner();
			} else if (SensorType.PROFILE_CHECK.is(s.getType())) {
				entity = new SymbolShapeControl();
			}
			if (entity != null) {
				setEntityAttributes(entity, s);
				entities.put(entity.getId(), entity);
			}
		});
	}

	protected boolean hasGap(GapType type, ConveyorGaps gaps) {

		return gaps.getGaps().stream().anyMatch(gap -> type == gap.getType());
	}

	protected void adjustConverterSize(Entity conveyor, Entity linked, int rotation) {

		// At 90 degrees the y position is aligned, otherwise the x position. The length is taken
		// from the crossing entity's width.
		if (rotation == 90) {
			conveyor.setPosy(linked.getPosy());
		} else {
			conveyor.setPosx(linked.getPosx());
		}
		conveyor.setSizex(linked.getSizey());
	}

	/**
	 * Get the sensor attached to the specified conveyor node
	 * 
	 * @param g the geometric model
	 * @param c the node to find the sensor for
	 * @return the found sensors
	 */
	protected List<Sensor> getSensorsForConveyor(Geometry g, Conveyor c) {

		return g.getSensors().getSensors().stream().filter(s -> c.getNodeId().equals(s.getNodeId()))
				.collect(Collectors.toList());
	}

	/**
	 * Create the conveyor (section) for the specified conveyor and position
	 * 
	 * @param g          the geometric model containing the conveyor
	 * @param c          the conveyor element to convert
	 * @param pos        the order of the section/diverter on the conveyor
	 * @param locations  the number of locations/diverters the conveyor has
	 * @param controller the controller the conveyor belongs to
	 * @return an Entity representing the specified conveyor section or <code>null</code> if it should be skipped
	 */
	protected AbstractConveyor createConveyor(Geometry g, Conveyor c, int pos, int locations,
			Entity controller) {

		List<Sensor> sensors = getSensorsForConveyor(g, c);
		AbstractConveyor conveyor = null;

		if (controller instanceof SdxpConveyorController) {
			conveyor = createSdxpConveyor(g, c, sensors, pos, locations, controller);
		} else if (controller instanceof TT08xxPalletController || controller instanceof BinController) {
		}

		return conveyor;
	}

	/**
	 * Adjust the geometry of the specified entity when there are multiple function points
	 * 
	 * @param conveyor  the entity to update
	 * @param pos       the function point order
	 * @param locations the number of function points the conveyor has
	 */
	protected void adjustPositionGeometry(AbstractConveyor conveyor, int pos, int locations) {

		if (locations > 1) {
			double totalLength = conveyor.getSizex();
			conveyor.setSizex(totalLength / locations);

			// Offset of this section's centre from the conveyor's centre. The 2D keeps (locations
			// + 1) / 2 from being integer division. For example, with length 3.0 and 3 locations
			// each section is 1.0 long, and pos 1, 2 and 3 move by -1.0, 0 and +1.0 along the
			// rotation.
			double distance = (totalLength / locations) * (pos - ((locations + 1) / 2D));
			double startx = conveyor.getPosx();
			double starty = conveyor.getPosy();

			conveyor.setPosx(MathUtils.derivex(startx, starty, distance, conveyor.getRotation()));
			conveyor.setPosy(MathUtils.derivey(startx, starty, distance, conveyor.getRotation()));
		}
	}

	/**
	 * Create the conveyor (section) for the specified SDXP conveyor element
	 * 
	 * @param g          the geometric model containing the conveyor
	 * @param c          the conveyor element to convert
	 * @param sensors    the sensors attached to this conveyor
	 * @param pos        the order of the section/diverter on the conveyor
	 * @param locations  the number of locations/diverters the conveyor has
	 * @param controller the controller the conveyor belongs to
	 * @return an Entity representing the specified conveyor section
	 */
	protected AbstractSdxpConveyor createSdxpConveyor(Geometry g, Conveyor c, List<Sensor> sensors, int pos,
			int locations, Entity controller) {

		AbstractSdxpConveyor conveyor = null;
		boolean square = false;
		// Pallet or bin handling is decided by the controller class, not by the geometry.
		boolean pallet = controller instanceof SdxpPalletController;
		if (pallet) {
			// A pallet section becomes a converter when it is a lift converter or when a diverter
			// falls within its range.
			if (ElementType.LIFT_CONVERTER.is(c.getType()) || getDiverters(g, c, pos, locations).isPresent()) {
				conveyor = new SdxpPalletConverter();
			} else if (ElementType.CROSS_TRANSFER_CARRIAGE.is(c.getType())) {
				// TODO process wagon and rail positions - set on node element?
				conveyor = new SdxpPalletShuttle();
			} else if (ElementType.ROTARY_TABLE.is(c.getType())) {
				conveyor = new SdxpPalletTurntable();
				square = true;
			} else if (ElementType.STACKER.is(c.getType())) {
				conveyor = new SdxpPalletStacker();
			} else if (getLiftingGear(g, c).isPresent()) {
				// we only use the node id of the shaft / lifting gear
				conveyor = new SdxpPalletLift();
			} else {
				conveyor = new SdxpPalletConveyor();
			}
		} else {
			// Every section of an element with more than one location becomes multi-place.
			if (locations > 1) {
				SdxpBinMultiPlaceConveyor multi = new SdxpBinMultiPlaceConveyor();
				// we enforce item fragmentation for multi-place conveyor
				multi.getMultiPlacePlugin().setFragmentation(true);
				conveyor = multi;
			} else if (!ElementType.LIFT_CONVERTER.is(c.getType()) && !ElementType.OUTFEED_LEFT.is(c.getType())
					&& !getDiverters(g, c, pos, locations).isPresent()) {
				conveyor = new SdxpBinConveyor();
			} else {
				conveyor = new SdxpBinDiverter();
			}
		}
		// Attributes must be set before adjustPositionGeometry, because that method splits the
		// sizex and position set here.
		setEntityAttributes(conveyor, c);
		setConveyorAttributes(conveyor, c);
		adjustPositionGeometry(conveyor, pos, locations);

		// set default item's rotation (that determines whether the loading effect is visible when slicing a conveyor)
		conveyor.getItemDefaults().setItemRotation((int) Math.abs(conveyor.getRotation() + 90));

		// set function point
		conveyor.setConveyorSystem(controller.getId());
		// JSIM node ids are unique already but we want SDXP function points (conveyor fragments) to be unique within a controller
		conveyor.setFunctionPoint(String.valueOf(c.getNodeId()));
		if (pallet) {
			// TODO get function point from conveyor element (or maybe provide a lookup via comment)
			conveyor.setFunctionPointPos(String.valueOf(pos));
		} else {
			// The pattern is three digits, an uppercase letter and four digits. substring(4, 6)
			// takes the first two of those four digits, so "123A4567" gives "45".
			if (c.getName().matches("[0-9][0-9][0-9][A-Z][0-9][0-9][0-9][0-9]")) {
				// default naming convention when using "canned" elements from the library based on "smartname"
				String place = c.getName().substring(4, 6);
				conveyor.setFunctionPointPos(place);
			} else {
				// Sections are numbered from 11, so pos 1 gives "11" and pos 2 gives "12".
				conveyor.setFunctionPointPos(String.valueOf(10 + pos));
			}
		}
		// Applied after splitting, so the larger side of the section wins.
		if (square) {
			// make square (since no length allows arbitrary size and as such some auto-magic)
			if (conveyor.getSizex() > conveyor.getSizey()) {
				conveyor.setSizey(conveyor.getSizex());
			} else {
				conveyor.setSizex(conveyor.getSizey());
			}
		}

		// process sensor attached to this conveyor
		for (Sensor sensor : sensors) {
			// process only sensor matching the current location
			if (!conveyor.contains(sensor.getX().doubleValue() / 1000D, sensor.getY().doubleValue() / 1000D)) {
				continue;
			}
			if (SensorType.BARCODE_SCANNER.is(sensor.getType())) {
				// get ID detection for all barcode scanner
				conveyor.getSensors().setIdDetection(true);
			} else if (SensorType.PROFILE_CHECK.is(sensor.getType())) {
				// for now assume height measurement has error detection
				conveyor.getSensors().setHeightMeasurement(true);
				conveyor.getSensors().setHeightErrorDetection(true);

				// assume also contour detection (might fail for large boxes not opening light borders due to their sheer profile)
				conveyor.getSensors().setContourErrorDetection(true);
			}
		}

		// set error detection sensors for measurement enabled sensors
		if (ElementType.SCALE.is(c.getType())) {
			conveyor.getSensors().setWeightMeasurement(true);
			conveyor.getSensors().setWeightErrorDetection(true);
		}

		return conveyor;
	}

	/**
	 * Set specific attributes
	 * 
	 * @param conveyor the entity to update
	 * @param c        the conveyor containing the attributes to set
	 */
	protected void setConveyorAttributes(AbstractConveyor conveyor, Conveyor c) {

		// A blank mechanical name leaves the entity's default unchanged.
		if (StringUtils.isNotBlank(c.getMechanicalName())) {
			conveyor.setMechanicalName(c.getMechanicalName());
		}
	}

	/**
	 * Set common attributes
	 * 
	 * @param conveyor the entity to update
	 * @param c        the conveyor containing the attributes to set
	 */
	protected void setEntityAttributes(Entity conveyor, Conveyor c) {
		conveyor.setCore(core);
		// The id is unique among the ids created so far in this import.
		conveyor.setId(CoreUtils.createUniqueId(core, conveyor.getLayer(),
				entities.keySet(), conveyor.getClass()));
		// Millimetres to metres: 1500 becomes 1.5.
		conveyor.setPosx(c.getX().doubleValue() / 1000D);
		conveyor.setPosy(c.getY().doubleValue() / 1000D);
		conveyor.setPosz(c.getZ().doubleValue() / 1000D);
		// A null length or width keeps the entity's default size.
		if (c.getLength() != null) {
			conveyor.setSizex(c.getLength().doubleValue() / 1000D);
		}
		if (c.getWidth() != null) {
			conveyor.setSizey(c.getWidth().doubleValue() / 1000D);
		}
		double rotation = convertRadiansToDegrees(c.getRotation());
		// A curve's position is shifted by its radius along its rotation. Its length takes the
		// width, and its width becomes a fixed 0.72.
		if (c.getCurveRadius() != null && c.getCurveAngle() != null) {
			// round curves connecting two conveyors properly
			double adjustedRadians = Math.toRadians(rotation);
			conveyor.setPosx(conveyor.getPosx() + (c.getCurveRadius().doubleValue() / 1000D) * Math.cos(adjustedRadians));
			conveyor.setPosy(conveyor.getPosy() + (c.getCurveRadius().doubleValue() / 1000D) * Math.sin(adjustedRadians));

			// TODO get proper conveyor width - infer somehow from curvature or related conveyor
			conveyor.setSizex(conveyor.getSizey());
			conveyor.setSizey(0.72D);
		}
		conveyor.setRotation(rotation);
	}

	/**
	 * Set common attributes
	 * 
	 * @param entity the entity to update
	 * @param s      the sensor containing the attributes to set
	 */
	protected void setEntityAttributes(Entity entity, Sensor s) {
		entity.setCore(core);
		entity.setId(CoreUtils.createUniqueId(core, entity.getLayer(),
				entities.keySet(), entity.getClass()));
		entity.setPosx(s.getX().doubleValue() / 1000D);
		entity.setPosy(s.getY().doubleValue() / 1000D);
		entity.setPosz(s.getZ().doubleValue() / 1000D);
	}

	/**
	 * Convert from radians (beginning with eastern direction y=0) to degrees (beginning with northern direction y=1)
	 * 
	 * @param radians the radians to convert
	 * @return the converted degree value
	 */
	protected double convertRadiansToDegrees(double radians) {

		// Java's % keeps the sign of the dividend, so a negative result is wrapped into 0..360.
		// For example, -PI gives -180 + 90 = -90, which is returned as 270, and 0 rad gives 90.
		// The result is rounded to whole degrees.
		double degrees = (Math.toDegrees(radians) + 90D) % 360D;

		if (degrees < 0) {
			return Math.round(360D + degrees);
		}
		return Math.round(degrees);
	}
}
