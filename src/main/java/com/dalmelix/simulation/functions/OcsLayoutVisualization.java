/*
 * Builds a small Swing window that controls how the overhead transport layout is colored, and
 * supplies the static drawing hooks that apply those colors while the editor paints. The window's
 * checkboxes, mode combo box and tree listeners write the static flags, color maps and selection
 * set below, then call the editor's refresh. The refresh makes overwriteEntityColor,
 * overwriteLinkColor and overwriteLinkStroke read that state again. Enabling colorization runs
 * initLayoutColorization, which fills the color maps, the conveyor waypoint set and the exclusive
 * selection set; closing the window runs dispose, which nulls them again. The tree shows either
 * areas or RCE numbers. Clicking a top-level node limits coloring to the selected names, and
 * clicking a deeper node focuses the editor or animation on the entities below it.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.entities.translog.AbstractOverheadEntity;
import com.dalmelix.simulation.entities.translog.OverheadActiveDynamicBufferSwitch;
import com.dalmelix.simulation.entities.translog.OverheadCarrierControlReader;
import com.dalmelix.simulation.entities.translog.OverheadCarrierIngoingModule;
import com.dalmelix.simulation.entities.translog.OverheadCarrierOutgoingModule;
import com.dalmelix.simulation.entities.translog.OverheadCreator;
import com.dalmelix.simulation.entities.translog.OverheadDestroyer;
import com.dalmelix.simulation.entities.translog.OverheadLoadingStation;
import com.dalmelix.simulation.entities.translog.OverheadPassiveDynamicBufferSwitch;
import com.dalmelix.simulation.entities.translog.OverheadUnloadingUnitV2;
import com.dalmelix.simulation.entities.translog.OverheadWaypoint;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.mutable.MutableInt;

@SuppressWarnings("javadoc")
public class OcsLayoutVisualization implements UserFunctionExtended {

	/**
	 * Static state shared by the window listeners and the static drawing hooks; since it is
	 * static, every open window writes the same fields.
	 */
	private static boolean isColoredVisualization;
	private static boolean isHighlightConveyor;
	private static boolean showParentAreaColor;
	private static Map<String, Color> colorForArea;
	/**
	 * Keys are RCE numbers as decimal strings, the same form String.valueOf(getRceNumber())
	 * produces in the drawing hooks.
	 */
	private static Map<String, Color> colorForRceNumber;
	/**
	 * Waypoints reached by walking the default output chain from each carrier ingoing module;
	 * isLinkOnConveyor reads it.
	 */
	private static Set<Entity> waypointsOnConveyor;
	/**
	 * Names of top-level tree nodes chosen for exclusive coloring; when empty, every area or RCE
	 * number is colored.
	 */
	private static Set<String> selectedToColorizeExclusively;
	/**
	 * Set to AREA when the window opens and to null by dispose.
	 */
	private static ColorMode currentColorMode;

	/**
	 * Created on first use in getRandomColor and kept after dispose.
	 */
	private static Random random;

	/**
	 * The combo box lists these in declaration order, so AREA is its initial selection.
	 */
	private enum ColorMode {
		AREA, RCE
	}

	@Override
	public String getSubMenuName() {
		return "OCS";
	}

	// Dispose attributes after colorization
	private static void dispose() {
		// Turning the flags off lets callers of isColoredVisualization and isHighlightConveyor see
		// colorization as off after the window closes.
		isColoredVisualization = false;
		isHighlightConveyor = false;
		showParentAreaColor = false;
		colorForArea = null;
		colorForRceNumber = null;
		waypointsOnConveyor = null;
		currentColorMode = null;
		selectedToColorizeExclusively = null;
	}

	// Init attributes before colorization
	private static void initLayoutColorization(Core core) {
		// Re-created on each enable, so an earlier exclusive selection is dropped.
		selectedToColorizeExclusively =  new HashSet<>();
		// Areas arrive in getAreas order, so that order decides which area gets which predefined
		// color.
		colorForArea = assignColors(getAreas(core.getEntityGroups().values()));
		colorForRceNumber = assignColors(getRceNumbers(core.getEntities()));
		collectAllWaypointsOfConveyors(core.getEntities());
	}

	// Assigning Colors to Areas/RCEs
	private static Map<String, Color> assignColors(List<String> items) {
		// Colors are handed out by position: the first fourteen items get these fixed colors in
		// list order, and later items get random ones. For example, with 16 areas the 15th and
		// 16th get fresh random colors each time colorization is enabled.
		List<Color> predefinedColors = Arrays.asList(
				Color.decode("#0000ff"), Color.decode("#00ff00"), Color.decode("#ff00ff"), Color.decode("#ffff00"),
				Color.decode("#8b4513"), Color.decode("#ff0000"), Color.decode("#000080"), Color.decode("#ffa500"),
				Color.decode("#ff1493"), Color.decode("#98fb98"), Color.decode("#6b8e23"), Color.decode("#dda0dd"),
				Color.decode("#006400"), Color.decode("#00ffff"));

		Map<String, Color> colorMap = new HashMap<>();
		// A MutableInt is used because the lambda below cannot reassign a local int.
		MutableInt colorIndex = new MutableInt(0);

		// A duplicate item would overwrite its earlier color, but both callers pass distinct
		// lists.
		items.forEach(area -> {
			Color color;
			if (colorIndex.intValue() < predefinedColors.size()) {
				color = predefinedColors.get(colorIndex.intValue());
			} else {
				color = getRandomColor();
			}
			colorMap.put(area, color);
			colorIndex.increment();
		});
		return colorMap;
	}

	/**
	 * Sorts areas starting with "modul" first, because the reversed boolean comparator puts true
	 * before false, then orders each part alphabetically; for example, b, modul2, a, modul1
	 * becomes modul1, modul2, a, b.
	 */
	private static List<String> getAreas(Collection<EntityGroup> entityGroups) {
		return entityGroups
				.stream().filter(
						x -> x.getOcsComponent() != null && x.getOcsComponent().getArea() != null)
				.map(x -> x.getOcsComponent().getArea()).distinct()
				.sorted(Comparator.comparing((String x) -> x.startsWith("modul")).reversed()
						.thenComparing(String::compareTo))
				.collect(Collectors.toList());
	}

	// Collect Entities that are likely Waypoints for Conveyor
	private static void collectAllWaypointsOfConveyors(List<Entity> entities) {
		// Rebuilt from scratch on each enable, so waypoints from an earlier layout are not kept.
		waypointsOnConveyor = new HashSet<>();
		entities.stream().filter(x -> x instanceof OverheadCarrierIngoingModule).forEach(x -> {
			// The first step uses the module's default output port.
			Entity nextEntity = x.getOutputEntity(((AbstractOverheadEntity) x).getDefaultOutputPort());
			if (nextEntity instanceof OverheadWaypoint) {
				waypointsOnConveyor.add(nextEntity);
			}

			// The walk stops at a dead end, on returning to the starting module, or after 100
			// steps, so a cycle that never passes the start still ends. Each entity reached must
			// be an AbstractOverheadEntity for the cast.
			for (int safety = 0; nextEntity != null && nextEntity != x && safety < 100; safety++) {
				int defaultOutputPort = ((AbstractOverheadEntity) nextEntity).getDefaultOutputPort();
				// A forced-exit outgoing module mirrors the port index, so the walk takes the
				// opposite exit. With 2 outputs, default port 0 becomes 1; with 3 outputs, port 0
				// becomes 2.
				if (nextEntity instanceof OverheadCarrierOutgoingModule
						&& ((OverheadCarrierOutgoingModule) nextEntity).isForcedExit()) {
					int outputPorts = nextEntity.getOutputs().size() - 1;
					defaultOutputPort = outputPorts - defaultOutputPort;
				}
				nextEntity = nextEntity.getOutputEntity(defaultOutputPort);
				if (nextEntity instanceof OverheadWaypoint) {
					waypointsOnConveyor.add(nextEntity);
				}
			}
		});
	}

	/*************************************************
	 * USER FUNCTION
	 *************************************************/

	@Override
	public String getTitle() {
		return "Layout Visualization (OCS)";
	}

	@Override
	public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
		// Reset to AREA to match the combo box's initial item and the area tree set below.
		currentColorMode = ColorMode.AREA;

		// init JFrame
		JFrame frame = new JFrame("Layout Visualization (OCS)");

		frame.setSize(300, 600);
		frame.setAlwaysOnTop(true);
		// Closing clears all coloring state and repaints, so the editor falls back to its default
		// colors.
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent windowEvent) {
				dispose();
				Editor.getCurrentInstance().refresh();
			}
		});

		JPanel modeSelectPanel = new JPanel(new FlowLayout());
		modeSelectPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		modeSelectPanel.setMaximumSize(new Dimension(250,25));

		JLabel label = new JLabel("Choose mode: ");
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		modeSelectPanel.add(label);

		JComboBox<ColorMode> modeSelect = new JComboBox<>(ColorMode.values());
		modeSelect.setAlignmentX(Component.LEFT_ALIGNMENT);
		modeSelectPanel.add(modeSelect);

		JPanel verticalPanel = new JPanel();
		verticalPanel.setLayout(new BoxLayout(verticalPanel, BoxLayout.Y_AXIS));

		JCheckBox toggleHighlightConveyor = new JCheckBox("Highlight conveyor");
		toggleHighlightConveyor.setAlignmentX(Component.LEFT_ALIGNMENT);
		verticalPanel.add(toggleHighlightConveyor);

		JCheckBox toggleColor = new JCheckBox("Enable colorization");
		toggleColor.setAlignmentX(Component.LEFT_ALIGNMENT);
		verticalPanel.add(toggleColor);
		verticalPanel.add(modeSelectPanel);

		JCheckBox toggleParentArea = new JCheckBox("Use parent area");
		toggleParentArea.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Stays disabled until colorization is enabled; the colorization listener toggles it.
		toggleParentArea.setEnabled(false);
		verticalPanel.add(toggleParentArea);

		// Both tree models are built once when the window opens, so later layout changes do not
		// appear in them.
		Map<String, EntityGroup> entityGroups = core.getEntityGroups();
		TreeModel areaTreeModel = buildTreeModel_Area(entityGroups.values());
		TreeModel rceControlTreeModel = buildTreeModel_Rce(core.getEntities());

		JTree tree = new JTree();
		tree.setModel(areaTreeModel);

		// The renderer reads the static mode and maps each time it paints, so a model reload is
		// enough to refresh the legend.
		prepareColorLegend(tree);
		registerTreeEvents(tree, core);

		JScrollPane treeView = new JScrollPane(tree);
		treeView.setAlignmentX(Component.LEFT_ALIGNMENT);
		verticalPanel.add(treeView);
		frame.add(verticalPanel);
		frame.setVisible(true);

		// Each listener ends with a refresh so the drawing hooks repaint with the new flags.
		toggleHighlightConveyor.addItemListener(e -> {
			isHighlightConveyor = e.getStateChange() == ItemEvent.SELECTED;
			Editor.getCurrentInstance().refresh();
		});

		toggleColor.addItemListener(e -> {
			boolean enabled = e.getStateChange() == ItemEvent.SELECTED;
			if (enabled) {
				// The maps are filled before the flag is set and before the refresh, so the
				// repaint finds them ready; random colors are drawn again on every enable.
				initLayoutColorization(core);
			}
			isColoredVisualization = enabled;
			toggleParentArea.setEnabled(enabled);
			Editor.getCurrentInstance().refresh();
			((DefaultTreeModel) tree.getModel()).reload();
		});

		toggleParentArea.addItemListener(e -> {
			showParentAreaColor = e.getStateChange() == ItemEvent.SELECTED;
			Editor.getCurrentInstance().refresh();
		});

		// The combo box fires for both deselection and selection; only the newly selected mode is
		// handled.
		modeSelect.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				currentColorMode = (ColorMode) e.getItem();
				boolean isAreaMode = currentColorMode == ColorMode.AREA;
				if (isAreaMode) {
					tree.setModel(areaTreeModel);
				} else {
					tree.setModel(rceControlTreeModel);
				}

				// Only hidden in RCE mode; its value is kept, and getArea is reached only from
				// area-mode link coloring.
				toggleParentArea.setVisible(isAreaMode);
				Editor.getCurrentInstance().refresh();
				((DefaultTreeModel) tree.getModel()).reload();
			}
		});
		return false;
	}

	// mouse selection listener for tree of areas/rce
	private void registerTreeEvents(JTree tree, Core core) {
		MouseListener ml = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Clicks outside any row give -1 and are ignored; only single clicks are passed
				// on.
				int selRow = tree.getRowForLocation(e.getX(), e.getY());
				TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
				if (selRow != -1) {
					if (e.getClickCount() == 1) {
						singleClickInTree(tree, selPath, core);
					}
				}
			}
		};
		tree.addMouseListener(ml);
	}

	// set colored symbols for each color leaf
	private static void prepareColorLegend(JTree tree) {
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
				// Only direct children of the root (area names or RCE numbers) get a legend
				// square; deeper nodes keep the icons the default renderer sets.
				if (node.getParent() == node.getRoot()) {

					if (!isColoredVisualization) {
						setIcon(null);
						return this;
					}

					// make colored square symbol
					BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
					// The node text is the lookup key in the map of the current mode.
					Color color = currentColorMode == ColorMode.AREA ? colorForArea.get(node.toString())
							: colorForRceNumber.get(node.toString());
					// With no color for the node, the default icon from super is kept.
					if (color == null)
						return this;
					for (int i = 0; i < 10; i++) {
						for (int j = 0; j < 10; j++) {
							image.setRGB(i, j, color.getRGB());
						}
					}
					setIcon(new ImageIcon(image));
				}
				return this;
			}
		});
	}

	private void singleClickInTree(JTree tree, TreePath selPath, Core core) {
		TreePath[] selectionPaths = tree.getSelectionPaths();

		// detect ctrl+click
		Editor editor = Editor.getCurrentInstance();
		// While colorized, clicking the root or clearing the selection resets the exclusive set.
		// If every selected path has length two (root plus one top-level node), the set becomes
		// those names. For example, ctrl-selecting modul1 and modul3 colors only those two areas.
		if(isColoredVisualization) {
			// parentpath is root (clicked root)
			if(selPath == null || selPath.getParentPath() == null || selectionPaths == null) {
				selectedToColorizeExclusively.clear();
				editor.refresh();
				return;
			}

			// parentpath is rootpath (clicked areanode/rcenode)
			if(Arrays.stream(selectionPaths).allMatch(x -> x.getPathCount() == 2)) {
				selectedToColorizeExclusively.clear();
				Arrays.stream(selectionPaths).forEach(x -> selectedToColorizeExclusively.add(x.getLastPathComponent().toString()));
				editor.refresh();
				return;
			}
		}

		//Do not allow more than one selection to focus
		if (selectionPaths == null || selectionPaths.length > 1) {
			return;
		}

		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selPath.getLastPathComponent();
		if (selectedNode.isRoot()) {
			return;
		}
		// Climbs to the top-level node, whose text is the area name used by the component-type
		// filter below.
		DefaultMutableTreeNode areaNode = selectedNode;
		while (areaNode.getParent() != areaNode.getRoot()) {
			areaNode = (DefaultMutableTreeNode) areaNode.getParent();
		}
		String area = areaNode.toString();
		List<Entity> entitiesOfSelectedNode = new ArrayList<>();

		// A leaf's text is looked up as an entity id; if no entity is found, the list stays empty.
		if (selectedNode.isLeaf()) {
			Entity entity = core.getEntity(selectedNode.toString());
			if (entity != null) {
				entitiesOfSelectedNode.add(entity);
			}
		} else {
			Map<String, EntityGroup> entityGroups = core.getEntityGroups();
			// An inner node's text is tried first as a group id. Otherwise it is treated as a
			// component type, and every group of that type in the clicked node's area is gathered.
			EntityGroup entityGroup = entityGroups.get(selectedNode.toString());
			if (entityGroup == null) {
				List<EntityGroup> egs = entityGroups
						.values().stream().filter(
								eg -> eg.getOcsComponent() != null && eg.getOcsComponent().getArea() != null
										&& eg.getOcsComponent().getArea().equals(area)
										&& eg.getOcsComponent().getType().equals(selectedNode.toString()))
						.collect(Collectors.toList());
				egs.forEach(eg -> entitiesOfSelectedNode.addAll(eg.getEntitiesRecursively()));
			} else {
				entitiesOfSelectedNode.addAll(entityGroup.getEntitiesRecursively());
			}
		}

		// Focus goes to the editor when it is enabled, and to the running animation otherwise.
		if (editor.isEnabled()) {
			editor.focusEntities(entitiesOfSelectedNode);
		} else {
			Animation.getCurrentInstance().focusEntities(entitiesOfSelectedNode);
		}
	}

	/**
	 * Waypoints and creators are skipped, the same exclusion the drawing hooks use. The distinct
	 * values keep the order in which they are first met in the entity list.
	 */
	private static List<String> getRceNumbers(List<Entity> entities) {
		return entities.stream().filter(x -> x instanceof AbstractOverheadEntity)
				.map(x -> (AbstractOverheadEntity) x)
				.filter(x -> !(x instanceof OverheadWaypoint) && !(x instanceof OverheadCreator))
				.map(abstractOverheadEntity -> String.valueOf(abstractOverheadEntity.getRceNumber())).distinct()
				.collect(Collectors.toList());
	}

	/**
	 * Function to build a tree model for RceNumbers
	 *
	 * @param entities List of entities
	 * @return TreeModel
	 */
	private TreeModel buildTreeModel_Rce(List<Entity> entities) {
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("RCE");
		TreeModel treeModel = new DefaultTreeModel(rootNode);

		Map<String, DefaultMutableTreeNode> treeNodeForRceNumber = new HashMap<>();
		List<AbstractOverheadEntity> ocsEntities = entities.stream().filter(x -> x instanceof AbstractOverheadEntity)
				.map(x -> (AbstractOverheadEntity) x).collect(Collectors.toList());
		// Every key later looked up below exists, because both steps apply the same type filter.
		getRceNumbers(entities)
				.forEach(rceNumber -> treeNodeForRceNumber.put(rceNumber, new DefaultMutableTreeNode(rceNumber)));

		ocsEntities.stream().filter(x -> !(x instanceof OverheadWaypoint) && !(x instanceof OverheadCreator))
				.forEach(x -> treeNodeForRceNumber.get(String.valueOf(x.getRceNumber()))
						.add(new DefaultMutableTreeNode(x.getId())));

		// Sorted by parsing the number, so "10" comes after "9", unlike plain string order.
		treeNodeForRceNumber.values().stream()
				.sorted(Comparator.comparingInt(x -> Integer.parseInt(x.getUserObject().toString())))
				.forEach(rootNode::add);
		return treeModel;
	}

	/**
	 * Builds a tree model (for JTree) that has a root node, child nodes per area,
	 * child nodes per component type, and nodes for the entity groups and their entities.
	 *
	 * @param entityGroups List of EntityGroups
	 * @return Tree Model
	 */
	private TreeModel buildTreeModel_Area(Collection<EntityGroup> entityGroups) {
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Areas");
		TreeModel treeModel = new DefaultTreeModel(rootNode);

		// Groups without an OCS component or area are left out of the tree at this level.
		Map<String, List<EntityGroup>> egsForArea = entityGroups.stream()
				.filter(x -> x.getOcsComponent() != null && x.getOcsComponent().getArea() != null)
				.collect(Collectors.groupingBy(x -> x.getOcsComponent().getArea()));

		// Areas are sorted alphabetically here, unlike the modul-first order used for color
		// assignment.
		egsForArea.keySet().stream().sorted().forEach(area -> {
			DefaultMutableTreeNode moduleNode = new DefaultMutableTreeNode(area);
			rootNode.add(moduleNode);
			// Only groups with a parent group name become entries under a component type. A group
			// without one can still appear if it is reached as a child group below.
			Map<String, List<EntityGroup>> componentTypes = egsForArea.get(area).stream()
					.filter(x -> x.getParentGroupName() != null)
					.collect(Collectors.groupingBy(x -> x.getOcsComponent().getType()));
			componentTypes.keySet().stream().sorted().forEach(componentType -> {
				DefaultMutableTreeNode componentNode = new DefaultMutableTreeNode(componentType);
				moduleNode.add(componentNode);
				componentTypes.get(componentType).stream().sorted(Comparator.comparing(EntityGroup::getId))
						.forEach(entityGroup -> addChildrenRecursivelyToNode(componentNode, entityGroup));
			});
		});
		return treeModel;
	}

	/**
	 * Add an entitygroup as child to the given parent node and add all of the
	 * entities as children to the created child node. Entitygroups can also contain
	 * entitygroups, so the method will add child nodes recursively.
	 */
	private void addChildrenRecursivelyToNode(DefaultMutableTreeNode parentNode, EntityGroup eg) {
		if (eg == null) {
			return;
		}
		// Child groups are added before entities, each sorted by id, so a group node is an inner
		// node and entity nodes are leaves.
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(eg.getId());
		parentNode.add(node);
		eg.getChildGroups().stream().sorted(Comparator.comparing(EntityGroup::getId))
				.forEach(child -> addChildrenRecursivelyToNode(node, child));
		eg.getEntities().stream().sorted(Comparator.comparing(Entity::getId))
				.forEach(entity -> node.add(new DefaultMutableTreeNode(entity.getId())));
	}

	@Override
	public boolean enableInEditor() {
		return true;
	}

	@Override
	public boolean enableInAnimation() {
		return true;
	}

	/*************************************************
	 * STATIC EXTERNAL FUNCTIONS
	 *************************************************/

	// Entity Colorization
	public static void overwriteEntityColor(Graphics g, AbstractOverheadEntity entity) {

		// Excludes Creator and Waypoints
		if(entity instanceof OverheadCreator || entity instanceof OverheadWaypoint) {
			// Creators and waypoints keep their default color in both modes.
			return;
		}

		// In area mode only single-group entities of the listed types are recolored, using their
		// own group's area directly rather than getArea, so the parent-area toggle does not affect
		// them.
		if (currentColorMode == ColorMode.AREA) {

			// Limit drawing of color leafs to certain entities
			if(entity.getEntityGroups().size() == 1 && (entity instanceof OverheadCarrierIngoingModule
					|| entity instanceof OverheadCarrierOutgoingModule
					|| entity instanceof OverheadCarrierControlReader
					|| entity instanceof OverheadLoadingStation
					|| entity instanceof OverheadUnloadingUnitV2
					|| entity instanceof OverheadActiveDynamicBufferSwitch
					|| entity instanceof OverheadPassiveDynamicBufferSwitch)) {
				String area = entity.getEntityGroups().get(0).getOcsComponent().getArea();
				setColorForArea(g, area);
			}
		} else {
			int rceNumber = entity.getRceNumber();
			// RCE number 0 is left uncolored.
			if (rceNumber == 0) {
				return;
			}
			setColorForArea(g, String.valueOf(rceNumber));
		}
	}

	// Line Stroke Drawing
	public static boolean overwriteLinkStroke(Graphics g, Entity from, Entity to, Core core) {
		// Both ends are cast without a type check. The wide stroke is applied only when the link
		// is not an accumulation output of the source, and true reports that the stroke was
		// changed.
		AbstractOverheadEntity fromOverhead = (AbstractOverheadEntity) from;
		AbstractOverheadEntity toOverhead = (AbstractOverheadEntity) to;
		if (g instanceof Graphics2D && !fromOverhead.isAccumulationOutput(toOverhead)) {
			Graphics2D g2D = (Graphics2D) g;
			Stroke stroke = DialogUtils.getWideStroke();
			g2D.setStroke(stroke);
			return true;
		}
		return false;
	}

	// Line Colorization
	public static void overwriteLinkColor(Graphics g, Entity from, Entity to, Core core) {
		// Links with a non-overhead end, links leaving a creator and links entering a destroyer
		// keep the default color.
		if (!(from instanceof AbstractOverheadEntity) || !(to instanceof AbstractOverheadEntity)) {
			return;
		}
		if (from instanceof OverheadCreator || to instanceof OverheadDestroyer) {
			return;
		}

		try {
			AbstractOverheadEntity fromOverhead = (AbstractOverheadEntity) from;
			AbstractOverheadEntity toOverhead = (AbstractOverheadEntity) to;

			if (currentColorMode == ColorMode.AREA) {
				overwriteLinkColor_Area(g, fromOverhead, toOverhead);
			} else {
				overwriteLinkColor_Rce(g, fromOverhead, toOverhead);
			}
		} catch (Exception e) {
			// The error is logged instead of thrown, so one failing link does not stop the rest of
			// the painting.
			core.logError(core, "Could not overwrite link color: [from=" + from.getId() + ", to=" + to.getId() + "]",
					e);
		}
	}

	// draw link color for rce mode
	private static void overwriteLinkColor_Rce(Graphics g, AbstractOverheadEntity from, AbstractOverheadEntity to) {
		// Conveyor links take the RCE of the source's circulation conveyor.
		if (isLinkOnConveyor(from, to)) {
			setColorForArea(g, String.valueOf(from.getCirculationConveyor().getRceNumber()));
		} else if (to instanceof OverheadWaypoint) {
			AbstractOverheadEntity nextEntity = to;
			int safety = 0;
			// For a link into a waypoint, the walk follows default outputs from that waypoint
			// until a non-waypoint is reached or 50 steps pass. For example, with A to W1 to W2 to
			// B, the link A to W1 takes B's RCE.
			do {
				nextEntity = (AbstractOverheadEntity) nextEntity.getOutputEntity(nextEntity.getDefaultOutputPort());
				safety++;
			} while (nextEntity instanceof OverheadWaypoint && safety < 50);
			setColorForArea(g, String.valueOf(nextEntity.getRceNumber()));
		} else {
			setColorForArea(g, String.valueOf(to.getRceNumber()));
		}
	}

	// determines if link between two entities is supposed to be drawn on conveyor
	private static boolean isLinkOnConveyor(AbstractOverheadEntity from, AbstractOverheadEntity to) {
		// The first two checks use the precomputed conveyor waypoints; the rest match pairs of
		// carrier module and control reader types.
		if (waypointsOnConveyor.contains(from)) {
			return true;
		} else if (waypointsOnConveyor.contains(to)) {
			return true;
		} else if (from instanceof OverheadCarrierIngoingModule && to instanceof OverheadCarrierIngoingModule) {
			return true;
		} else if (from instanceof OverheadCarrierOutgoingModule && to instanceof OverheadCarrierOutgoingModule) {
			return true;
		} else if (from instanceof OverheadCarrierIngoingModule && to instanceof OverheadCarrierOutgoingModule) {
			return true;
		} else if ((from instanceof OverheadCarrierIngoingModule || from instanceof OverheadCarrierOutgoingModule)
				&& to instanceof OverheadCarrierControlReader) {
			return true;
		} else if (from instanceof OverheadCarrierControlReader
				&& (to instanceof OverheadCarrierIngoingModule || to instanceof OverheadCarrierOutgoingModule)) {
			return true;
		} else if (from instanceof OverheadCarrierOutgoingModule && to instanceof OverheadCarrierIngoingModule
				&& !from.getId().replace("COM", "").equals(to.getId().replace("CIM", ""))) {
			return true;
		} else {
			return false;
		}
	}

	// draw link color for area mode
	private static void overwriteLinkColor_Area(Graphics g, AbstractOverheadEntity from, AbstractOverheadEntity to) {
		// The color comes from the first group of the conveyor, of a non-waypoint source, or of a
		// non-waypoint target.
		if (isLinkOnConveyor(from, to)) {
			setColorForArea(g, getArea(from.getCirculationConveyor().getEntityGroups().get(0)));
		} else if (!(from instanceof OverheadWaypoint)) {
			if (from.getEntityGroups().size() > 0) {
				setColorForArea(g, getArea(from.getEntityGroups().get(0)));
			}
		} else if (from instanceof OverheadWaypoint && to instanceof OverheadWaypoint) {
			// A waypoint-to-waypoint link walks backwards while the entity is a waypoint with
			// exactly one input. It then uses the group of the first entity that is not such a
			// waypoint.
			if (from.getInputs().size() == 1) {
				Entity previousEntity = from.getInputs().get(0);
				while (previousEntity instanceof OverheadWaypoint && previousEntity.getInputs().size() == 1) {
					previousEntity = previousEntity.getInputEntity(0);
				}
				if (previousEntity.getEntityGroups().size() > 0) {
					setColorForArea(g, getArea(previousEntity.getEntityGroups().get(0)));
				}
			}
		} else if (to.getEntityGroups().size() > 0) {
			setColorForArea(g, getArea(to.getEntityGroups().get(0)));
		}
	}

	private static String getArea(EntityGroup entityGroup) {
		if (!showParentAreaColor) {
			return entityGroup.getOcsComponent().getArea();
		}
		// Climbs while the parent has an OCS component. For example, for group G inside P inside
		// Q, where Q has no OCS component, P's area is returned.
		EntityGroup parentEntityGroup = entityGroup;
		while (parentEntityGroup.getParentGroup() != null
				&& parentEntityGroup.getParentGroup().getOcsComponent() != null) {
			parentEntityGroup = parentEntityGroup.getParentGroup();
		}
		return parentEntityGroup.getOcsComponent().getArea();
	}

	// set color to entities and links by specific attribute
	private static void setColorForArea(Graphics g, String area) {
		// color not selected
		if (!(selectedToColorizeExclusively.size() == 0 || selectedToColorizeExclusively.contains(area))) {
			return;
		}

		Color newColor = currentColorMode == ColorMode.AREA ? colorForArea.get(area)
				: colorForRceNumber.get(area);
		// With no mapped color, g keeps the caller's color.
		if (newColor != null) {
			g.setColor(newColor);
		}
	}

	public static boolean isColoredVisualization() {
		return isColoredVisualization;
	}

	public static boolean isHighlightConveyor() {
		return isHighlightConveyor;
	}

	private static Color getRandomColor() {
		if (random == null) {
			random = new Random();
		}
		// Each channel is drawn uniformly from 0 to 255.
		int r = random.nextInt(256);
		int g = random.nextInt(256);
		int b = random.nextInt(256);
		return new Color(r, g, b);
	}
}
