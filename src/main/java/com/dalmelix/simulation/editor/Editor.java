/*
 * Runs the main editing window. Registration calls fill the entity palette, the menus and the
 * function lists. The canvas turns mouse and key input into selection, placement, moves and
 * reshapes, and the File menu loads and saves the Core this window edits. Most edits are Action
 * objects: addAction and run execute one, record it in the ActionManager and mark the model dirty,
 * while undo and redo feed the entities they return back into the selection. The selection lists,
 * the current layer and the point-of-view name are state shared by the menus, the mouse handlers
 * and drawing, and running hands the core, viewport and layer to the Animation after an optional
 * validation.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.actions.Action;
import com.dalmelix.simulation.actions.ActionManager;
import com.dalmelix.simulation.actions.AdjustSizeAction;
import com.dalmelix.simulation.actions.AlignXAction;
import com.dalmelix.simulation.actions.AlignYAction;
import com.dalmelix.simulation.actions.AutoLinkAction;
import com.dalmelix.simulation.actions.BringForwardAction;
import com.dalmelix.simulation.actions.BringToFrontAction;
import com.dalmelix.simulation.actions.ChangeLayerAction;
import com.dalmelix.simulation.actions.CreateEntitiesAction;
import com.dalmelix.simulation.actions.CreateEntityAction;
import com.dalmelix.simulation.actions.CreateEntityChainAction;
import com.dalmelix.simulation.actions.CutAction;
import com.dalmelix.simulation.actions.DeleteAction;
import com.dalmelix.simulation.actions.DeleteRelinkAction;
import com.dalmelix.simulation.actions.DeleteTagAction;
import com.dalmelix.simulation.actions.FlipHorizontalAction;
import com.dalmelix.simulation.actions.FlipVerticalAction;
import com.dalmelix.simulation.actions.GroupAction;
import com.dalmelix.simulation.actions.ImportEntitiesAction;
import com.dalmelix.simulation.actions.LinkAction;
import com.dalmelix.simulation.actions.PackAction;
import com.dalmelix.simulation.actions.PasteAction;
import com.dalmelix.simulation.actions.ReshapeAction;
import com.dalmelix.simulation.actions.RotateLeft15Action;
import com.dalmelix.simulation.actions.RotateLeftAction;
import com.dalmelix.simulation.actions.RotateRight15Action;
import com.dalmelix.simulation.actions.RotateRightAction;
import com.dalmelix.simulation.actions.SendBackwardAction;
import com.dalmelix.simulation.actions.SendToBackAction;
import com.dalmelix.simulation.actions.SetTagAction;
import com.dalmelix.simulation.actions.SmartLinkAction;
import com.dalmelix.simulation.actions.SmartUnLinkAction;
import com.dalmelix.simulation.actions.SwitchImplementationAction;
import com.dalmelix.simulation.actions.TransferColorAction;
import com.dalmelix.simulation.actions.TransferPropertiesAction;
import com.dalmelix.simulation.actions.TransferSizeAction;
import com.dalmelix.simulation.actions.TranslateAction;
import com.dalmelix.simulation.actions.UngroupAction;
import com.dalmelix.simulation.actions.UnlinkAction;
import com.dalmelix.simulation.actions.UnlinkAllAction;
import com.dalmelix.simulation.builders.EntityBuilder;
import com.dalmelix.simulation.builders.EntityBuilderExtended;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.core.EventHook;
import com.dalmelix.simulation.core.IPropertyContainer;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.PointOfView;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.functions.ContextFunction;
import com.dalmelix.simulation.functions.UserFunction;
import com.dalmelix.simulation.functions.UserFunctionExtended;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.GroovyUtils;
import com.dalmelix.simulation.utils.SecretUtils;
import com.dalmelix.simulation.utils.VersionUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.StringUtils;

/**
 * The main window: builds a layout from the registered entities, edits, saves and loads it and
 * hands it to the {@link Animation} to run. Every change goes through an {@link Action} of the
 * {@link ActionManager}, so it can be undone.
 */
public class Editor extends JFrame implements ViewpointWindow {
	private static final long serialVersionUID = 1L;

	/**
	 * The most recently constructed editor; a second editor replaces the first one here.
	 */
	private static Editor currentInstance;
	/**
	 * Counts the editors made in this JVM, so ids made within the same millisecond still differ.
	 */
	private static long editorCounter;

	/** identifies this editor as the source of clipboard content */
	final long editorId;

	protected Core core;
	protected String filename = "";
	/**
	 * True when the loaded path isn't a regular file; save then goes through saveAs so the model
	 * is written to a real file.
	 */
	protected boolean fromResource;
	/**
	 * Marks unsaved changes; it adds the " *" to the title and makes confirmDiscard ask before the
	 * model is replaced or the window closes.
	 */
	protected boolean dirty;
	protected boolean readOnly;
	/**
	 * In editor-only mode run refuses to start the simulation and only shows a message.
	 */
	protected boolean editorOnly;
	/**
	 * Passed on to the animation by setRuntimeStateOff.
	 */
	protected boolean runtimeStateOff;
	protected int layer;
	/**
	 * Name of the point of view the view currently shows, or null once zoom, pan, fit or a layer
	 * jump has moved away from it.
	 */
	protected String pointOfView;

	protected Viewport viewport;
	protected PaintBox canvas;
	protected Animation animation;
	protected LayerAndPointOfViewComboBox comboLayer;
	protected Tooltip tooltip;
	protected JFileChooser fileChooser;
	/**
	 * Undo history; an entry is recorded only once its change is in the model, either executed by
	 * addAction or run, or already applied during a mouse drag and recorded on release.
	 */
	protected final ActionManager actionManager = new ActionManager(100);
	protected final List<SideWindow> views = new LinkedList<>();

	/**
	 * Order matters: the first entry is the one whose properties open, the template that transfer
	 * copies from and the entity whose handles can be dragged; pressMouse moves a clicked, already
	 * selected entity to the front.
	 */
	protected final List<Entity> selectedEntities = new ArrayList<>();
	protected final List<Item> selectedItems = new ArrayList<>();
	/**
	 * Set only after the entity selection, since setSelection resets it to null.
	 */
	protected EntityGroup selectedGroup;

	/**
	 * Keyed by simple class name in registration order; registerEntity ignores a second class with
	 * a name already taken.
	 */
	protected final Map<String, Class<? extends Entity>> registeredEntities = new LinkedHashMap<>();
	protected final Map<String, Class<? extends AbstractOverheadComponent>> registeredOverheadComponents = new LinkedHashMap<>();
	protected final Map<String, Object> registeredTags = new TreeMap<>();
	protected final Map<String, String> registeredLogFiles = new LinkedHashMap<>();
	protected final List<EntityConverter> converters = new ArrayList<>();
	/**
	 * The palette category of each registered entity class, "Other" when none could be read.
	 */
	protected final Map<Class<?>, String> categories = new HashMap<>();

	protected JMenuBar menuBar;
	protected JMenu entitiesMenu;
	protected JMenu buildersMenu;
	protected JMenu userFunctionsMenu;
	protected AbstractAction actionUndo;
	protected AbstractAction actionRedo;
	/**
	 * Every model-changing action, enabled and disabled together by updateEditActions according to
	 * readOnly.
	 */
	protected final List<AbstractAction> editActions = new ArrayList<>();
	protected JPopupMenu popup;
	/**
	 * Kept so popup can enable each context action against the current selection before the menu
	 * shows.
	 */
	protected final List<DialogUtils.BasicAction> popupActions = new ArrayList<>();
	protected DefaultMutableTreeNode paletteRoot;
	protected DefaultTreeModel paletteModel;
	protected JTree palette;
	/**
	 * Class armed for placement; while it is set, a left press on the canvas places a new entity
	 * instead of selecting.
	 */
	protected Class<? extends Entity> placeClass;

	protected JTextField status1;
	protected JTextField status2;
	/**
	 * status1 and status2 show the model position under the mouse, status3 the scale, status4 the
	 * entity under the mouse or the placement hint, status5 the selection info.
	 */
	protected JTextField status3;
	protected JTextField status4;
	protected JTextField status5;

	// mouse state
	protected enum Drag { NONE, MOVE, RESHAPE, RUBBER, PAN }
	/**
	 * What the current mouse press is doing; set in pressMouse, used by dragMouse and
	 * releaseMouse, and reset to NONE on release.
	 */
	protected Drag drag = Drag.NONE;
	/**
	 * oldx and oldy are the last mouse position in canvas pixels, pressx and pressy the point
	 * where the current press began.
	 */
	protected int oldx, oldy, pressx, pressy;
	protected int handle = -1;
	/**
	 * Model distance already applied during the current drag, so each drag event applies only the
	 * step from this total to the new snapped total.
	 */
	protected double movedx, movedy;
	/**
	 * Set by restoreView while the canvas has no width yet; the resize listener then fits the
	 * layer once.
	 */
	protected boolean fitPending;
	/** the last letters typed on the canvas */
	protected String typed = "";

	public Editor(boolean readOnly) {
		// Uses a fresh, empty Core.
		this(readOnly, new Core());
	}

	public Editor(boolean readOnly, Core core) {
		// Registered as current first, before anything else in the constructor runs.
		currentInstance = this;
		// Milliseconds times 1000 plus the running counter: at millisecond 5 the first editor gets
		// 5000 and a second one 5001. Paste compares it with the clipboard content to tell whether
		// the copy came from this window.
		editorId = System.currentTimeMillis() * 1000 + (editorCounter++);
		this.core = core;
		this.readOnly = readOnly;
		// A start size only; the canvas resize listener sets the real size.
		viewport = new Viewport(800, 600);
		popup = new JPopupMenu();

		setIconImage(DialogUtils.createIcon("icon.png").getImage());
		setSize(1200, 800);
		setLayout(new BorderLayout());
		setExtendedState(MAXIMIZED_BOTH);
		// Closing is left to the window listener, whose exit() can ask to save and lets the user
		// cancel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		JPanel north = new JPanel(new BorderLayout());
		north.add(createMenuBar(), BorderLayout.CENTER);
		north.add(createToolBar(), BorderLayout.SOUTH);
		getContentPane().add(north, BorderLayout.NORTH);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, createPalette(), createCanvas());
		split.setDividerLocation(200);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(createStatusBar(), BorderLayout.SOUTH);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});

		// Tooltip needs the canvas and the combo box needs the toolbar, so these steps must follow
		// the creation of the window parts above.
		tooltip = new Tooltip(canvas);
		animation = new Animation(this, VersionUtils.getinstance().getProductTitle());
		comboLayer.refreshItems();
		updateTitle();
		updateEditActions();
	}

	public static Editor getCurrentInstance() {
		return currentInstance;
	}

	// ------------------------------------------------------------------ building the window

	protected AbstractAction action(String caption, String tip, int key, int mask, Runnable runnable) {
		// Wraps the runnable in a BasicAction carrying the caption, tooltip and key stroke.
		return new DialogUtils.BasicAction(caption, tip, key, mask) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				runnable.run();
			}
		};
	}

	/** an action that changes the model: disabled in read-only mode */
	protected AbstractAction editAction(String caption, int key, int mask, Runnable runnable) {
		// Same as action with the caption as tooltip, but the action is also added to editActions
		// so read-only mode disables it.
		AbstractAction a = action(caption, caption, key, mask, runnable);
		editActions.add(a);
		return a;
	}

	/**
	 * A null entry adds a separator and a JMenu a submenu; any other entry must be a Swing Action,
	 * otherwise the cast fails.
	 */
	protected JMenu menu(String name, char mnemonic, Object... entries) {
		JMenu menu = new JMenu(name);
		menu.setMnemonic(mnemonic);
		for (Object entry : entries) {
			if (entry == null)
				menu.addSeparator();
			else if (entry instanceof JMenu)
				menu.add((JMenu) entry);
			else
				menu.add((javax.swing.Action) entry);
		}
		return menu;
	}

	protected JComponent createMenuBar() {
		final int CTRL = InputEvent.CTRL_DOWN_MASK;
		final int SHIFT = InputEvent.SHIFT_DOWN_MASK;
		menuBar = new JMenuBar();
		// Built before the File menu so it can be nested inside it.
		JMenu convert = menu("Convert Implementation", 'I',
				editAction("Convert Selected or Deprecated Entities", 0, 0, this::convertImplementation));
		// Save and Save As share the S key and are told apart by the Shift mask.
		menuBar.add(menu("File", 'F',
				editAction("New", KeyEvent.VK_N, CTRL, this::newModelQuery),
				action("Open...", "Open a model", KeyEvent.VK_O, CTRL, this::openQuery),
				action("Save", "Save the model", KeyEvent.VK_S, CTRL, this::save),
				action("Save As...", "Save the model under a new name", KeyEvent.VK_S, CTRL | SHIFT, this::saveAs),
				null,
				editAction("Import Entities...", 0, 0, this::importEntities),
				action("Export Entities...", "Export entities", 0, 0, () -> export(CoreUtils::exportEntities)),
				action("Export Links...", "Export links", 0, 0, () -> export(CoreUtils::exportLinks)),
				action("Export Tags...", "Export tags", 0, 0, () -> export(CoreUtils::exportTags)),
				null, convert,
				action("Compare Models...", "Compare models", 0, 0, () -> new ModelCompareDialog(this)),
				null,
				action("Exit", "Exit", KeyEvent.VK_Q, CTRL, this::exit)));

		// Kept in fields so updateEditActions can enable them and put the label of the next undo
		// or redo step in their names.
		actionUndo = action("Undo", "Undo", KeyEvent.VK_Z, CTRL, this::undo);
		actionRedo = action("Redo", "Redo", KeyEvent.VK_Y, CTRL, this::redo);
		// Delete and Delete and Relink pass true to run, so the selection is cleared once the
		// entities are gone.
		menuBar.add(menu("Edit", 'E', actionUndo, actionRedo, null,
				editAction("Cut", KeyEvent.VK_X, CTRL, () -> copy(true)),
				action("Copy", "Copy", KeyEvent.VK_C, CTRL, () -> copy(false)),
				editAction("Paste", KeyEvent.VK_V, CTRL, () -> paste(false)),
				editAction("Paste Replacing", KeyEvent.VK_V, CTRL | SHIFT, () -> paste(true)),
				editAction("Delete", KeyEvent.VK_DELETE, 0, () -> run(new DeleteAction(core, sel()), true)),
				editAction("Delete and Relink", KeyEvent.VK_DELETE, SHIFT, () -> run(new DeleteRelinkAction(core, sel()), true)),
				null,
				action("Select All", "Select all entities of the layer", KeyEvent.VK_A, CTRL, this::selectAll),
				action("Find...", "Find entities or groups", KeyEvent.VK_F, CTRL, this::find),
				action("Search...", "Search entities by properties", KeyEvent.VK_F, CTRL | SHIFT, () -> new SearchDialog(this, core, true)),
				null,
				action("Properties...", "Edit the properties of the selection", KeyEvent.VK_F4, 0, this::editSelection),
				editAction("Bulk Edit Property...", KeyEvent.VK_F4, SHIFT, this::bulkEdit),
				editAction("Set Tag...", KeyEvent.VK_T, CTRL, this::setTag),
				editAction("Delete Tag...", KeyEvent.VK_T, CTRL | SHIFT, this::deleteTag),
				null,
				editAction("Switch Implementation...", 0, 0, this::switchImplementation),
				editAction("Transfer Properties", 0, 0, () -> transfer(TransferPropertiesAction::new)),
				editAction("Transfer Size", 0, 0, () -> transfer(TransferSizeAction::new)),
				editAction("Transfer Color", 0, 0, () -> transfer(TransferColorAction::new)),
				editAction("Create Chain...", KeyEvent.VK_K, CTRL, this::createChain)));

		// Arrange actions pass false to run, so the entities each action returns become the new
		// selection.
		menuBar.add(menu("Arrange", 'A',
				editAction("Rotate Left", KeyEvent.VK_L, CTRL | SHIFT, () -> run(new RotateLeftAction(sel()), false)),
				editAction("Rotate Right", KeyEvent.VK_R, CTRL | SHIFT, () -> run(new RotateRightAction(sel()), false)),
				editAction("Rotate Left 15°", 0, 0, () -> run(new RotateLeft15Action(sel()), false)),
				editAction("Rotate Right 15°", 0, 0, () -> run(new RotateRight15Action(sel()), false)),
				editAction("Flip Horizontal", 0, 0, () -> run(new FlipHorizontalAction(sel()), false)),
				editAction("Flip Vertical", 0, 0, () -> run(new FlipVerticalAction(sel()), false)),
				null,
				editAction("Align X", 0, 0, () -> run(new AlignXAction(sel()), false)),
				editAction("Align Y", 0, 0, () -> run(new AlignYAction(sel()), false)),
				editAction("Pack", 0, 0, () -> run(new PackAction(sel()), false)),
				editAction("Adjust Size", 0, 0, () -> run(new AdjustSizeAction(sel()), false)),
				null,
				editAction("Bring to Front", KeyEvent.VK_HOME, CTRL, () -> run(new BringToFrontAction(core, sel()), false)),
				editAction("Bring Forward", KeyEvent.VK_PAGE_UP, CTRL, () -> run(new BringForwardAction(core, sel()), false)),
				editAction("Send Backward", KeyEvent.VK_PAGE_DOWN, CTRL, () -> run(new SendBackwardAction(core, sel()), false)),
				editAction("Send to Back", KeyEvent.VK_END, CTRL, () -> run(new SendToBackAction(core, sel()), false)),
				editAction("Change Layer...", 0, 0, this::changeLayer),
				null,
				editAction("Group...", KeyEvent.VK_G, CTRL, this::group),
				editAction("Ungroup...", KeyEvent.VK_G, CTRL | SHIFT, this::ungroup)));

		menuBar.add(menu("Link", 'L',
				editAction("Link", KeyEvent.VK_L, CTRL, this::link),
				editAction("Unlink", KeyEvent.VK_U, CTRL, () -> run(new UnlinkAction(sel()), false)),
				editAction("Unlink All", KeyEvent.VK_U, CTRL | SHIFT, () -> run(new UnlinkAllAction(sel()), false)),
				editAction("Smart Link", 0, 0, () -> run(new SmartLinkAction(core, sel()), false)),
				editAction("Smart Unlink", 0, 0, () -> run(new SmartUnLinkAction(core, sel()), false)),
				editAction("Auto Link", 0, 0, () -> run(new AutoLinkAction(sel()), false)),
				editAction("Rich Link...", 0, 0, this::richLink)));

		menuBar.add(menu("View", 'V',
				action("Zoom In", "Zoom In", KeyEvent.VK_PLUS, CTRL, () -> zoom(true)),
				action("Zoom Out", "Zoom Out", KeyEvent.VK_MINUS, CTRL, () -> zoom(false)),
				action("Fit View", "Fit View", KeyEvent.VK_HOME, 0, this::fit),
				action("Open Side View", "Open Side View", 0, 0, () -> new SideWindow(this, views, core, viewport, layer)),
				null,
				editAction("Save Point of View...", 0, 0, this::savePointOfView),
				editAction("Delete Point of View...", 0, 0, this::deletePointOfView),
				null,
				editAction("Settings...", 0, 0, this::settings),
				action("Plot...", "Plot the layout", KeyEvent.VK_P, CTRL, () -> new PlotDialog(this, core, layer, viewport.getScale()))));

		// Both menus start empty and are filled by registerEntity and registerEntityBuilder.
		entitiesMenu = menu("Entities", 'N');
		buildersMenu = menu("Builders", 'B');
		menuBar.add(entitiesMenu);
		menuBar.add(buildersMenu);

		menuBar.add(menu("Simulation", 'S',
				action("Run", "Run the simulation", KeyEvent.VK_F9, 0, () -> run(false)),
				action("Validate...", "Validate the model", KeyEvent.VK_F8, 0, () -> new ValidationDialog(this, core)),
				action("Show Log", "Show Log", 0, 0, () -> new LogWindow(this, core)),
				action("Items...", "Items...", 0, 0, () -> new ItemsDialog(this, core)),
				action("Inspect...", "Inspect the selection", KeyEvent.VK_F3, 0, this::inspect),
				editAction("Console", 0, 0, this::console)));

		// Help is added last, and getMenu inserts new menus before the last one, so Help stays at
		// the end.
		userFunctionsMenu = menu("User Functions", 'U');
		menuBar.add(userFunctionsMenu);
		menuBar.add(menu("Help", 'H',
				action("History...", "Model and software history", 0, 0, this::history),
				action("About...", "About", 0, 0, this::about)));

		// Index 1 is the Edit menu, as File is added first; the undo and redo labels are refreshed
		// each time it opens.
		menuBar.getMenu(1).addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				updateEditActions();
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuCanceled(MenuEvent e) {
			}
		});
		return DialogUtils.decorateWithLogo(menuBar);
	}

	protected JComponent tool(String caption, String tip, String icon, Runnable runnable) {
		return DialogUtils.createToolBarButton(new DialogUtils.BasicAction(caption, tip, icon) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				runnable.run();
			}
		});
	}

	protected JComponent createToolBar() {
		JToolBar toolBar = new JToolBar("ToolBar");
		toolBar.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		toolBar.setFloatable(false);
		toolBar.add(tool("Open...", "Open a model", "open.gif", () -> openQuery()));
		toolBar.add(tool("Save", "Save the model", "save.gif", () -> save()));
		toolBar.addSeparator();
		toolBar.add(tool("ZoomIn", "Zoom In", "plus.gif", () -> zoom(true)));
		toolBar.add(tool("ZoomOut", "Zoom Out", "minus.gif", () -> zoom(false)));
		toolBar.add(tool("Fit View", "Fit View", "center.gif", () -> fit()));
		toolBar.addSeparator();
		// Created here because the toolbar holds it; the constructor fills its items only after
		// the whole window is built.
		comboLayer = new LayerAndPointOfViewComboBox(this);
		comboLayer.setMaximumSize(new Dimension(250, 25));
		toolBar.add(comboLayer);
		toolBar.addSeparator();
		toolBar.add(tool("Run", "Run the simulation", "nextn.gif", () -> run(false)));
		toolBar.add(tool("Settings", "Settings", "settings.gif", () -> settings()));
		toolBar.add(tool("Show Log", "Show Log", "log.gif", () -> new LogWindow(Editor.this, core)));
		toolBar.setRollover(true);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(toolBar, BorderLayout.CENTER);
		return panel;
	}

	protected JComponent createPalette() {
		paletteRoot = new DefaultMutableTreeNode("Entities");
		paletteModel = new DefaultTreeModel(paletteRoot);
		palette = new JTree(paletteModel);
		palette.setRootVisible(false);
		palette.setShowsRootHandles(true);
		palette.setToolTipText("select an entity, then click into the layout to place it");
		palette.addTreeSelectionListener(e -> {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) palette.getLastSelectedPathComponent();
			// Category folders always have children, so only entity names arm placement; a name
			// missing from registeredEntities gives null, which armPlacement ignores.
			if (node != null && node.isLeaf() && node.getUserObject() instanceof String)
				armPlacement(registeredEntities.get((String) node.getUserObject()));
		});
		JScrollPane scroll = new JScrollPane(palette);
		scroll.setMinimumSize(new Dimension(100, 100));
		return scroll;
	}

	protected JComponent createCanvas() {
		canvas = new PaintBox() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paintComponent(Graphics g) {
				// All canvas painting goes through draw.
				draw(g);
			}
		};
		canvas.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				viewport.resize(canvas.getWidth(), canvas.getHeight());
				// A fit postponed by restoreView runs on the first resize with a real width and is
				// then dropped.
				if (fitPending && canvas.getWidth() > 1) {
					fitPending = false;
					viewport.fit(core.getEntities(), layer);
				}
				canvas.repaint();
			}
		});
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The right or middle button starts a pan; Ctrl or Shift means adding to or
				// toggling within the selection.
				pressMouse(e.getX(), e.getY(), e.isControlDown() || e.isShiftDown(), SwingUtilities.isRightMouseButton(e) || SwingUtilities.isMiddleMouseButton(e));
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// The right button or the popup trigger may open the context menu; Swing reports
				// the popup trigger on press or on release depending on the platform.
				releaseMouse(e.getX(), e.getY(), e.isControlDown() || e.isShiftDown(), SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger());
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// A double left click opens the properties of the selection.
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() >= 2)
					editSelection();
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				// The position is kept for the status bar, which shows the coordinates and the
				// entity under the mouse.
				oldx = e.getX();
				oldy = e.getY();
				updateStatusPanel();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				dragMouse(e.getX(), e.getY());
			}

			@Override
			public void mouseWheelMoved(java.awt.event.MouseWheelEvent e) {
				// A negative rotation zooms in and a positive one zooms out, around the mouse
				// point.
				if (e.getWheelRotation() != 0)
					zoom(e.getPoint(), e.getWheelRotation() < 0);
			}
		};
		canvas.addMouseListener(mouse);
		canvas.addMouseMotionListener(mouse);
		canvas.addMouseWheelListener(mouse);
		canvas.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				pressKey(e.getKeyCode(), e.isControlDown());
			}

			@Override
			public void keyTyped(KeyEvent e) {
				typeKey(e.getKeyChar());
			}
		});
		return canvas;
	}

	protected JComponent createStatusBar() {
		JPanel panel = new JPanel();
		// No layout manager: the fields sit at fixed x positions with a 2-pixel gap, and status5
		// comes before status4 on screen.
		panel.setLayout(null);
		panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		panel.setPreferredSize(new Dimension(0, 25));
		status1 = DialogUtils.createStatusBarTextField(0, 100, "X: 0", panel);
		status2 = DialogUtils.createStatusBarTextField(102, 100, "Y: 0", panel);
		status3 = DialogUtils.createStatusBarTextField(204, 100, "100%", panel);
		status5 = DialogUtils.createStatusBarTextField(306, 300, "Nothing Selected", panel);
		status4 = DialogUtils.createStatusBarTextField(608, 400, "", panel);
		panel.add(status1);
		panel.add(status2);
		panel.add(status3);
		panel.add(status4);
		panel.add(status5);
		JPanel bar = new JPanel(new BorderLayout());
		bar.add(panel, BorderLayout.CENTER);
		return bar;
	}

	// ------------------------------------------------------------------ registration

	public void registerEntity(Class<? extends Entity> clazz) {
		String name = clazz.getSimpleName();
		// The first class registered under a simple name keeps it; a later class with the same
		// simple name is ignored.
		if (registeredEntities.containsKey(name))
			return;
		registeredEntities.put(name, clazz);
		String category = "Other";
		try {
			// A throwaway default instance is made only to ask for its category; a class that
			// can't be created this way is logged and filed under "Other".
			String c = clazz.getDeclaredConstructor().newInstance().getCategory();
			if (!StringUtils.isEmpty(c))
				category = c;
		} catch (Throwable e) {
			core.logWarn(this, "unable to create a default instance of " + name + ": " + e);
		}
		categories.put(clazz, category);
		DefaultMutableTreeNode categoryNode = paletteRoot;
		// A category such as "Bin/RAS" walks down the folders Bin and then RAS, creating each one
		// as needed; StringUtils.split drops empty parts, so a leading slash adds no folder.
		for (String part : StringUtils.split(category, '/'))
			categoryNode = getFolder(categoryNode, part);
		insertSorted(categoryNode, new DefaultMutableTreeNode(name));
		// Reloaded after each insert so the JTree shows the new node.
		paletteModel.reload();
		JMenuItem item = new JMenuItem(name);
		item.addActionListener(e -> armPlacement(clazz));
		item.setEnabled(!readOnly);
		getCategoryMenu(entitiesMenu, category).add(item);
	}

	/** a folder of the palette by name, inserted when missing */
	protected DefaultMutableTreeNode getFolder(DefaultMutableTreeNode parent, String name) {
		for (int i = 0; i < parent.getChildCount(); i++)
			if (name.equals(((DefaultMutableTreeNode) parent.getChildAt(i)).getUserObject()))
				return (DefaultMutableTreeNode) parent.getChildAt(i);
		DefaultMutableTreeNode folder = new DefaultMutableTreeNode(name);
		insertSorted(parent, folder);
		return folder;
	}

	protected void insertSorted(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
		int i = 0;
		// Moves past the children whose name sorts before the new one, ignoring case: with
		// children "Bin" and "Lift", inserting "conveyor" stops at index 1; an equal name goes
		// before the existing one.
		while (i < parent.getChildCount() && ((DefaultMutableTreeNode) parent.getChildAt(i)).getUserObject().toString().compareToIgnoreCase(child.getUserObject().toString()) < 0)
			i++;
		parent.insert(child, i);
	}

	public void registerOverheadComponent(Class<? extends AbstractOverheadComponent> clazz) {
		// Unlike registerEntity, a later class with the same simple name replaces the earlier one.
		registeredOverheadComponents.put(clazz.getSimpleName(), clazz);
	}

	public void registerEntityBuilder(final EntityBuilder builder) {
		JMenuItem item = new JMenuItem(builder.getName());
		item.addActionListener(e -> build(builder));
		getCategoryMenu(buildersMenu, builder.getCategory()).add(item);
	}

	public void registerUserFunction(final UserFunction function) {
		// A function not enabled in the editor still reaches the animation.
		if (function.enableInEditor())
			userFunctionsMenu.add(userFunctionItem(function, function.getTitle(), 0, 0));
		animation.registerUserFunction(function);
	}

	public void registerUserFunction(final UserFunctionExtended function) {
		if (function.enableInEditor())
			getSubMenu(getMenu(function.getMenuName()), function.getSubMenuName())
					.add(userFunctionItem(function, function.getTitle(), function.getKeyEvent(), function.getInputEvent()));
		animation.registerUserFunction(function);
	}

	protected JMenuItem userFunctionItem(final UserFunction function, String title, int key, int mask) {
		// A user function changes the model outside the Action system, so a true result marks the
		// model dirty and clears the undo history, which can't undo that change.
		JMenuItem item = new JMenuItem(action(title, null, key, mask, () -> {
			if (function.action(core, selectedEntities, selectedItems)) {
				setDirty(true);
				clearActions();
			}
			// Refreshed with the layer list even when the function reports no change.
			refresh(true);
		}));
		if (function.getToolTip() != null)
			item.setToolTipText("<html>" + function.getToolTip() + "</html>");
		return item;
	}

	public void registerContextFunction(final ContextFunction function) {
		DialogUtils.BasicAction action = new DialogUtils.BasicAction(function.getTitle(), function) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (function.action(core, selectedEntities, selectedItems)) {
					setDirty(true);
					clearActions();
				}
				refresh(true);
			}
		};
		// Collected as well as added, so popup can enable each one before showing the menu.
		popupActions.add(action);
		popup.add(action);
		animation.registerContextFunction(function);
	}

	public void registerEntityConverter(EntityConverter converter) {
		converters.add(converter);
	}

	public void registerLogFile(String key, String file) {
		registeredLogFiles.put(key, file);
	}

	public void registerHook(EventHook hook) {
		animation.registerHook(hook);
	}

	public void registerTag(String key) {
		registeredTags.put(key, key);
	}

	public Map<String, Class<? extends Entity>> getRegisteredEntities() {
		return registeredEntities;
	}

	public Map<String, Class<? extends AbstractOverheadComponent>> getRegisteredOverheadComponents() {
		return registeredOverheadComponents;
	}

	public Map<String, Object> getRegisteredTags() {
		return registeredTags;
	}

	public Map<String, String> getRegisteredLogFiles() {
		return registeredLogFiles;
	}

	/** a submenu by name, appended when missing; null gives the menu itself */
	public JMenu getSubMenu(JMenu menu, String name) {
		// Only submenus are matched by their text; a plain item with the same text is passed over
		// and a new submenu is appended.
		if (name == null)
			return menu;
		for (int i = 0; i < menu.getItemCount(); i++)
			if (menu.getItem(i) instanceof JMenu && menu.getItem(i).getText().equals(name))
				return (JMenu) menu.getItem(i);
		JMenu sub = new JMenu(name);
		menu.add(sub);
		return sub;
	}

	/** the nested submenus of a category path such as "/Bin/RAS"; null gives the menu itself */
	public JMenu getCategoryMenu(JMenu menu, String category) {
		// defaultString turns a null category into an empty one, which has no parts and so gives
		// the menu itself.
		for (String part : StringUtils.split(StringUtils.defaultString(category), '/'))
			menu = getSubMenu(menu, part);
		return menu;
	}

	/** a top-level menu by name, added before the Help menu when missing; null gives User Functions */
	public JMenu getMenu(String name) {
		if (name == null)
			return userFunctionsMenu;
		for (int i = 0; i < menuBar.getMenuCount(); i++)
			if (menuBar.getMenu(i).getText().equals(name))
				return menuBar.getMenu(i);
		JMenu menu = new JMenu(name);
		// Inserted at the last index, so the new menu lands just before Help.
		menuBar.add(menu, menuBar.getMenuCount() - 1);
		// The menu bar is revalidated so the added menu shows at once.
		menuBar.revalidate();
		return menu;
	}

	// ------------------------------------------------------------------ file

	protected JFileChooser createFileChooser() {
		// Starts in the working directory and is created once by getFileChooser, so later dialogs
		// open where the last one ended.
		JFileChooser chooser = new JFileChooser(new File("."));
		chooser.addChoosableFileFilter(new FileNameExtensionFilter("Models (*.json, *.bin)", "json", "bin"));
		chooser.setAcceptAllFileFilterUsed(true);
		return chooser;
	}

	public JFileChooser getFileChooser() {
		if (fileChooser == null)
			fileChooser = createFileChooser();
		return fileChooser;
	}

	protected boolean confirmDiscard() {
		// A clean model needs no question. Yes returns the result of save, so cancelling its file
		// dialog also cancels the caller; No discards; Cancel or closing the question gives false.
		if (!dirty)
			return true;
		int result = JOptionPane.showConfirmDialog(this, "Save changes of the current model?", "Question", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (result == JOptionPane.YES_OPTION)
			return save();
		return result == JOptionPane.NO_OPTION;
	}

	protected void newModelQuery() {
		if (confirmDiscard())
			newModel();
	}

	/** Empties the model in place: callers such as ImportACADForOCS go on filling the same core. */
	public void newModel() {
		// The same core object is emptied, then setCore drops the selection, closes the side views
		// and rebuilds the groups for it.
		core.clear();
		setCore(core);
		filename = "";
		fromResource = false;
		layer = 0;
		pointOfView = null;
		viewport.clear();
		clearActions();
		dirty = false;
		updateLayers(0);
		updateTitle();
		refresh();
	}

	protected void openQuery() {
		if (!confirmDiscard())
			return;
		if (getFileChooser().showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			open(getFileChooser().getSelectedFile().getPath());
			showLoadMessages();
		}
	}

	public void open(String filename) {
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The new core replaces the current one only after loading succeeds, so a failed load
			// leaves the open model as it was.
			Core loaded = Core.load(filename);
			setCore(loaded);
			this.filename = filename;
			// Any path that isn't a regular file is treated as a resource, so the next save asks
			// for a file name.
			fromResource = !new File(filename).isFile();
			restoreView();
			clearActions();
			dirty = false;
			updateTitle();
			refresh();
		} catch (Throwable e) {
			core.logError(this, "unable to load model " + filename, e);
			DialogUtils.showExtendedErrorMessage(this, "Error", "Unable to load model " + filename + ":\n" + e);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/** applies the start point of view, else the view saved with the model, else fits the layer */
	protected void restoreView() {
		// Chooses the view in order: a start point of view that exists in the core, else the view
		// saved with the model when its scale is above 0, else a fit of layer 0. A start name with
		// no matching point of view falls through to the saved view.
		String start = core.getStartPointOfView();
		PointOfView pov = StringUtils.isEmpty(start) ? null : core.getPointsOfView().get(start);
		fitPending = false;
		if (pov != null) {
			layer = pov.getLayer();
			pointOfView = start;
			comboLayer.refreshItems();
			comboLayer.applySelectedItem();
		} else if (core.getLastViewportScale() > 0) {
			pointOfView = null;
			updateLayers(core.getLastViewportLayer());
			viewport.setScale(core.getLastViewportScale());
			viewport.setTransX(core.getLastViewportX());
			viewport.setTransY(core.getLastViewportY());
		} else {
			pointOfView = null;
			updateLayers(0);
			// Before the canvas is laid out its width is 0 or 1 and a fit would be wrong, so the
			// fit waits for the first resize.
			if (canvas.getWidth() > 1)
				viewport.fit(core.getEntities(), layer);
			else
				fitPending = true;
		}
	}

	public void showLoadMessages() {
		// Load messages collect in a static buffer; it is replaced with an empty one before
		// showing, so each message is shown only once.
		if (Core.loadMessages != null && Core.loadMessages.length() > 0) {
			String messages = Core.loadMessages.toString();
			Core.loadMessages = new StringBuilder();
			DialogUtils.showExtendedWarningMessage(this, "Load Messages", messages, 600, 400);
		}
	}

	public boolean save() {
		// A model without a file name, or loaded from a resource, goes through saveAs.
		if (StringUtils.isEmpty(filename) || fromResource)
			return saveAs();
		return save(filename);
	}

	public boolean saveAs() {
		if (!StringUtils.isEmpty(filename) && !fromResource)
			getFileChooser().setSelectedFile(new File(filename));
		if (getFileChooser().showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return false;
		String name = getFileChooser().getSelectedFile().getPath();
		// The check ignores case: "plant.JSON" is kept, while "plant" becomes "plant.json".
		if (!name.toLowerCase().endsWith(".json") && !name.toLowerCase().endsWith(".bin"))
			name += ".json";
		// Only Save As asks before overwriting; save(String) writes over the file without a
		// question.
		if (new File(name).exists() && JOptionPane.showConfirmDialog(this, "Overwrite " + name + "?", "Question", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return false;
		return save(name);
	}

	public boolean save(String name) {
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The current view and layer are stored in the core first, so the saved file reopens
			// with this view.
			core.saveLastView(viewport, layer);
			Core.save(core, name);
			filename = name;
			fromResource = false;
			dirty = false;
			updateTitle();
			return true;
		} catch (Throwable e) {
			core.logError(this, "unable to save model " + name, e);
			DialogUtils.showExtendedErrorMessage(this, "Error", "Unable to save model " + name + ":\n" + e);
			return false;
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	protected void importEntities() {
		if (getFileChooser().showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		// The new entities are found by comparing the entity list before and after the import.
		List<Entity> before = new ArrayList<>(core.getEntities());
		int[] result = CoreUtils.importEntities(core, getFileChooser().getSelectedFile().getPath(), registeredEntities, "#");
		List<Entity> added = new ArrayList<>(core.getEntities());
		added.removeAll(before);
		if (!added.isEmpty()) {
			// Recorded with actionManager.add rather than addAction, since the import already put
			// the entities into the core and addAction would run the action again.
			actionManager.add(new ImportEntitiesAction(core, added));
			setSelection(added);
			makeDirty();
		}
		// A result with more than one element holds the number of failed lines at index 1.
		DialogUtils.showInfo("Imported " + added.size() + " entities" + (result != null && result.length > 1 ? " (" + result[1] + " failed)" : "") + ".", this);
		refresh(true);
	}

	protected interface Exporter {
		int export(Core core, List<Entity> entities, String file, String delimiter);
	}

	protected void export(Exporter exporter) {
		if (getFileChooser().showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		// With nothing selected, the whole model is exported.
		List<Entity> entities = selectedEntities.isEmpty() ? core.getEntities() : selectedEntities;
		int count = exporter.export(core, entities, getFileChooser().getSelectedFile().getPath(), "#");
		DialogUtils.showInfo("Exported " + count + " lines.", this);
	}

	protected void convertImplementation() {
		// Without a selection, every deprecated entity is converted; for each entity the first
		// converter that returns a result wins and the rest are skipped.
		List<Entity> targets = selectedEntities.isEmpty() ? new ArrayList<>(CoreUtils.findDeprecatedEntities(core)) : new ArrayList<>(selectedEntities);
		StringBuilder summary = new StringBuilder();
		for (Entity entity : targets) {
			for (EntityConverter converter : converters) {
				Entity converted = converter.convert(core, entity);
				if (converted != null) {
					summary.append(entity.getId()).append(": ").append(entity.getClass().getSimpleName()).append(" -> ")
							.append(converted.getClass().getSimpleName()).append("\n");
					break;
				}
			}
		}
		if (summary.length() > 0) {
			// Conversions aren't Actions, so the selection and the undo history are dropped.
			clearSelection();
			clearActions();
			makeDirty();
			DialogUtils.showExtendedInformationMessage(this, "Convert Implementation", summary.toString());
		} else {
			DialogUtils.showInfo("Nothing to convert.", this);
		}
		refresh(true);
	}

	protected void exit() {
		if (!confirmDiscard())
			return;
		// The Groovy consoles are disposed before the JVM exits.
		GroovyUtils.disposeAllGroovyConsoles();
		dispose();
		System.exit(0);
	}

	protected void updateTitle() {
		String title = VersionUtils.getinstance().getProductTitle();
		// A model "plant.json" with unsaved changes in read-only mode gives the product title
		// followed by " - plant.json * [read-only]".
		if (!StringUtils.isEmpty(filename))
			title += " - " + filename;
		if (dirty)
			title += " *";
		if (readOnly)
			title += " [read-only]";
		setTitle(title);
	}

	public String getFilename() {
		return filename;
	}

	public void makeDirty() {
		setDirty(true);
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		updateTitle();
	}

	// ------------------------------------------------------------------ undo

	/** executes the action and records it for undo */
	public void addAction(Action action) {
		// redo performs the action for the first time, so an action must be ready to run before it
		// is passed in.
		action.redo();
		actionManager.add(action);
		makeDirty();
		updateEditActions();
	}

	public void clearActions() {
		actionManager.clear();
		updateEditActions();
	}

	/** runs an editing action on the selection and selects the entities it returns */
	protected void run(Action action, boolean clearSelection) {
		// Returns at once with an empty selection or in read-only mode, which guards every
		// selection-based menu entry.
		if (selectedEntities.isEmpty() || readOnly)
			return;
		List<Entity> result = action.redo();
		actionManager.add(action);
		if (clearSelection)
			clearSelection();
		else if (result != null && !result.isEmpty())
			setSelection(result);
		makeDirty();
		updateEditActions();
		refresh(true);
	}

	public void undo() {
		// The entities the undo touched become the selection, an empty one when null comes back.
		List<Entity> entities = actionManager.undo();
		afterUndoRedo(entities);
	}

	public void redo() {
		List<Entity> entities = actionManager.redo();
		afterUndoRedo(entities);
	}

	protected void afterUndoRedo(List<Entity> entities) {
		setSelection(entities == null ? Collections.emptyList() : new ArrayList<>(entities));
		makeDirty();
		updateEditActions();
		refresh(true);
	}

	protected void updateEditActions() {
		// Returns without doing anything before createMenuBar has made the undo and redo actions.
		if (actionUndo == null)
			return;
		actionUndo.setEnabled(!readOnly && actionManager.canUndo());
		actionUndo.putValue(javax.swing.Action.NAME, "Undo " + actionManager.undoLabel());
		actionRedo.setEnabled(!readOnly && actionManager.canRedo());
		actionRedo.putValue(javax.swing.Action.NAME, "Redo " + actionManager.redoLabel());
		editActions.forEach(a -> a.setEnabled(!readOnly));
	}

	// ------------------------------------------------------------------ building the layout

	protected void armPlacement(Class<? extends Entity> clazz) {
		if (readOnly || clazz == null)
			return;
		// The armed class stays set until Escape, running the simulation or a placing press
		// without Ctrl or Shift.
		placeClass = clazz;
		canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		status4.setText("place " + clazz.getSimpleName() + " (Esc to cancel)");
		// Focus moves to the canvas so its key listener receives the Escape that cancels
		// placement.
		canvas.requestFocusInWindow();
	}

	protected void disarmPlacement() {
		placeClass = null;
		canvas.setCursor(Cursor.getDefaultCursor());
		palette.clearSelection();
	}

	protected double snapX(double x) {
		// Snaps only when the core has snap to grid on, using its x grid size.
		return core.isSnapToGrid() ? viewport.snap(x, core.getSnapSizeX()) : x;
	}

	protected double snapY(double y) {
		return core.isSnapToGrid() ? viewport.snap(y, core.getSnapSizeY()) : y;
	}

	/** places a new entity of the class at the given model position */
	public Entity placeEntity(Class<? extends Entity> clazz, double x, double y) {
		try {
			Entity entity = clazz.getDeclaredConstructor().newInstance();
			entity.setCore(core);
			// The id is made unique against every id in the core, for the current layer and class.
			entity.setId(CoreUtils.createUniqueId(core, layer, CoreUtils.idSet(core), clazz));
			entity.setLayer(layer);
			// x and y are snapped while the default z of the new entity is kept;
			// onAttributesChanged and onReset then prepare it before it is recorded.
			entity.setPos(snapX(x), snapY(y), entity.getPosz());
			entity.onAttributesChanged();
			entity.onReset();
			addAction(new CreateEntityAction(core, entity));
			setSelection(Collections.singletonList(entity));
			refresh(true);
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to create entity " + clazz.getSimpleName(), e);
			DialogUtils.showError("Unable to create entity " + clazz.getSimpleName() + ": " + e, this);
			return null;
		}
	}

	protected void build(EntityBuilder builder) {
		if (readOnly)
			return;
		// The builder places its layout at the snapped centre of the view on the current layer.
		EntityBuilderExtended.Result result = EntityBuilderExtended.Result.build(builder, core, layer, snapX(viewport.centerX()), snapY(viewport.centerY()));
		if (!result.isEmpty()) {
			// as ImportCubyConfigFunction.addEntitiesToEditor: a blank or taken id is replaced,
			// against an id set that grows with each entity
			Set<String> ids = CoreUtils.idSet(core);
			// The id set grows as the loop goes, so two built entities with the same id keep it on
			// the first and get a new one on the second.
			for (Entity e : result.getEntities()) {
				if (StringUtils.isBlank(e.getId()) || !CoreUtils.isUniqueId(ids, e.getId()))
					e.setId(CoreUtils.createUniqueId(core, layer, ids, e.getClass()));
				ids.add(e.getId());
			}
			// Groups come from the builder along with the entities; updateEntityGroups then
			// rebuilds the core's group data.
			addAction(new CreateEntitiesAction(core, result.getEntities(), result.getGroups()));
			core.updateEntityGroups();
			// Entities are prepared only after the action has put them into the core.
			result.getEntities().forEach(e -> { e.onAttributesChanged(); e.onReset(); });
			setSelection(new ArrayList<>(result.getEntities()));
		}
		refresh(true);
	}

	public IPropertyContainer getDefaultEntity(Entity entity) {
		try {
			// A fresh instance serves as the default values the dialogs compare against; null when
			// the class can't be created this way.
			Entity defaults = entity.getClass().getDeclaredConstructor().newInstance();
			defaults.setCore(core);
			return defaults;
		} catch (Exception e) {
			return null;
		}
	}

	public void showProperties(Entity entity) {
		EntityDialog dialog = entity.getDialog(this);
		dialog.setDefaultValues(getDefaultEntity(entity));
		dialog.setLocationRelativeTo(this);
		// The dialog returns an Action only when there is a change to record; null leaves the
		// history as it is.
		Action action = dialog.show(entity, core, !readOnly);
		if (action != null) {
			addAction(action);
			setSelection(Collections.singletonList(entity));
		}
		refresh(true);
	}

	public void showGroup(String groupName) {
		GroupDialog dialog = new GroupDialog(this);
		dialog.setLocationRelativeTo(this);
		Action action = dialog.showDialog(core, groupName, !readOnly);
		if (action != null)
			addAction(action);
		refresh(true);
	}

	protected void editSelection() {
		// A selected group takes precedence over the selected entities.
		if (selectedGroup != null)
			showGroup(selectedGroup.getName());
		else if (!selectedEntities.isEmpty())
			showProperties(selectedEntities.get(0));
	}

	protected void bulkEdit() {
		List<Entity> list = new ArrayList<>(selectedEntities);
		// A bulk edit needs at least two entities; the first one's class gives the default value.
		if (list.size() < 2) {
			DialogUtils.showInfo("Select at least two entities.", this);
			return;
		}
		JComboBox<String> keyInput = DialogUtils.createPropertyKeyInput(list);
		if (JOptionPane.showConfirmDialog(this, keyInput, "Bulk Edit Property", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION || keyInput.getSelectedItem() == null)
			return;
		String key = keyInput.getSelectedItem().toString();
		BulkPropertyCompareDialog dialog = new BulkPropertyCompareDialog(key, "Entity", this);
		dialog.prepare(new ArrayList<IPropertyContainer>(list));
		dialog.addDefaultValue(getDefaultEntity(list.get(0)));
		dialog.setLocationRelativeTo(this);
		Action action = dialog.show(core, true);
		if (action != null)
			addAction(action);
		refresh(true);
	}

	protected Set<String> allTags() {
		// Sorted union of the registered tags and every tag in use on any entity.
		Set<String> tags = new TreeSet<>(registeredTags.keySet());
		core.getEntities().forEach(e -> tags.addAll(e.getTags().keySet()));
		return tags;
	}

	protected void setTag() {
		if (selectedEntities.isEmpty())
			return;
		// The dialog returns the tag key at index 0 and its value at index 1, or null when
		// cancelled.
		Object[] tag = DialogUtils.showSetTagDialog("Set Tag", allTags(), this);
		if (tag != null)
			run(new SetTagAction(sel(), (String) tag[0], tag[1]), false);
	}

	protected void deleteTag() {
		if (selectedEntities.isEmpty())
			return;
		Set<String> tags = new TreeSet<>();
		selectedEntities.forEach(e -> tags.addAll(e.getTags().keySet()));
		String key = DialogUtils.showGetTagDialog("Delete Tag", tags, this);
		if (key != null)
			run(new DeleteTagAction(sel(), key), false);
	}

	protected void switchImplementation() {
		if (selectedEntities.isEmpty())
			return;
		// Registered class names, sorted, with auto-completion.
		JComboBox<String> input = new JComboBox<>(new TreeSet<>(registeredEntities.keySet()).toArray(new String[0]));
		DialogUtils.enableAutoCompletion(input);
		if (JOptionPane.showConfirmDialog(this, input, "Switch Implementation", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION && input.getSelectedItem() != null)
			run(new SwitchImplementationAction(core, new ArrayList<>(selectedEntities), registeredEntities.get(input.getSelectedItem())), false);
	}

	protected interface TemplateAction {
		Action create(Entity template, List<Entity> entities);
	}

	/** transfers from the first selected entity onto the others */
	protected void transfer(TemplateAction factory) {
		if (selectedEntities.size() < 2)
			return;
		// The first selected entity is the template and the rest receive from it, so the click
		// order decides the direction.
		run(factory.create(selectedEntities.get(0), new ArrayList<>(selectedEntities.subList(1, selectedEntities.size()))), false);
	}

	protected void createChain() {
		if (selectedEntities.size() != 1)
			return;
		JTextField count = new JTextField("2");
		JComboBox<String> direction = new JComboBox<>(new String[] { "east", "west", "north", "south" });
		JTextField offset = new JTextField("0.0");
		JPanel panel = new JPanel(new java.awt.GridLayout(3, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("count:", count));
		panel.add(DialogUtils.createLabelledComponent("direction:", direction));
		panel.add(DialogUtils.createLabelledComponent("offset:", offset));
		if (JOptionPane.showConfirmDialog(this, panel, "Create Chain", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return;
		try {
			int n = Integer.parseInt(count.getText().trim());
			double off = Double.parseDouble(offset.getText().trim());
			int d = direction.getSelectedIndex();
			// The direction index gives the sign of each step: east is x +1, west x -1, north y -1
			// and south y +1; the one offset is used for both axes.
			int signx = d == 0 ? 1 : d == 1 ? -1 : 0;
			int signy = d == 2 ? -1 : d == 3 ? 1 : 0;
			Entity template = selectedEntities.get(0);
			List<Entity> chain = CoreUtils.createEntityChain(template, n, signx, signy, off, off);
			run(new CreateEntityChainAction(template, chain), false);
		} catch (NumberFormatException e) {
			DialogUtils.showError("Invalid number: " + e.getMessage(), this);
		}
	}

	protected void changeLayer() {
		if (selectedEntities.isEmpty())
			return;
		String value = JOptionPane.showInputDialog(this, "New layer:", layer);
		if (value == null)
			return;
		try {
			// The moved entities leave the current layer, so the selection is cleared;
			// updateLayers then rebuilds the layer list, which may now include the new layer.
			run(new ChangeLayerAction(Integer.parseInt(value.trim()), sel()), true);
			updateLayers(layer);
		} catch (NumberFormatException e) {
			DialogUtils.showError("Invalid layer: " + value, this);
		}
	}

	/** a copy of the selected entities, handed to actions */
	protected List<Entity> sel() {
		// Actions get their own list, so later changes to the selection don't change a recorded
		// action.
		return new ArrayList<>(selectedEntities);
	}

	protected List<EntityGroup> selectedGroups() {
		return selectedGroup == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(selectedGroup));
	}

	protected void group() {
		if (selectedEntities.isEmpty() && selectedGroup == null)
			return;
		JComboBox<String> input = new JComboBox<>(new TreeSet<>(core.getEntityGroups().keySet()).toArray(new String[0]));
		input.setEditable(true);
		input.setSelectedItem("");
		if (JOptionPane.showConfirmDialog(this, input, "Group", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return;
		// The text of the editable combo box is read, so a newly typed group name counts as well
		// as a picked one.
		String name = input.getEditor().getItem() == null ? "" : input.getEditor().getItem().toString().trim();
		if (name.isEmpty())
			return;
		List<EntityGroup> groups = selectedGroups();
		// With a group selected, only the group is passed, as a member of the new group, and no
		// entities.
		List<Entity> entities = selectedGroup != null ? new ArrayList<>() : new ArrayList<>(selectedEntities);
		addAction(new GroupAction(entities, groups, name));
		// The core's group data is rebuilt after grouping, as after ungrouping.
		core.updateEntityGroups();
		refresh(true);
	}

	protected void ungroup() {
		Set<String> names = new TreeSet<>();
		// Offers the groups of the selected entities plus the parent of the selected group.
		selectedEntities.forEach(e -> names.addAll(e.getGroups()));
		if (selectedGroup != null && selectedGroup.getParentGroupName() != null)
			names.add(selectedGroup.getParentGroupName());
		if (names.isEmpty())
			return;
		String name = DialogUtils.confirmGroup(this, "Ungroup", names);
		if (name == null)
			return;
		// The selected group is passed only when the chosen name is its parent; otherwise null is
		// passed.
		List<EntityGroup> groups = selectedGroup != null && name.equals(selectedGroup.getParentGroupName()) ? selectedGroups() : null;
		addAction(new UngroupAction(selectedGroup != null ? new ArrayList<>() : sel(), groups, name));
		core.updateEntityGroups();
		refresh(true);
	}

	/** links in the order of the clicks (A -> B), as Rich Link does: createEntityLinks links each entity to its predecessor */
	protected void link() {
		List<Entity> clicks = sel();
		List<Entity> entities = sel();
		Collections.reverse(entities);
		run(new LinkAction(entities), false);
		// run selects the entities the action returns, so the click order is selected again
		// afterwards.
		setSelection(clicks);
	}

	protected void richLink() {
		// The dialog takes the first selected entity as the source and the second as the target.
		if (selectedEntities.size() != 2) {
			DialogUtils.showInfo("Select the two linked entities (from, to).", this);
			return;
		}
		Action action = new RichLinkDialog(this).show(selectedEntities.get(0), selectedEntities.get(1), !readOnly);
		if (action != null)
			addAction(action);
		refresh(true);
	}

	// ------------------------------------------------------------------ clipboard

	protected Clipboard clipboard() {
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	protected void copy(boolean cut) {
		List<Entity> entities = new ArrayList<>(selectedEntities);
		if (entities.isEmpty())
			return;
		try {
			// Link names are set before the entities reach the clipboard; paste rebuilds the links
			// from these names.
			CoreUtils.createLinkNames(entities);
			clipboard().setContents(new EntityAndGroupListTransferable(entities, selectedGroups(), cut, this), null);
			// The content is put on the clipboard before the CutAction removes the entities, and
			// the selection is then cleared.
			if (cut)
				run(new CutAction(core, entities, selectedGroups()), true);
		} catch (Exception e) {
			core.logError(this, "unable to copy to the clipboard", e);
			DialogUtils.showError("Unable to copy: " + e, this);
		}
	}

	/**
	 * Pastes entities and groups from the clipboard into the current layer. Ids taken already are
	 * replaced (unless replacing), links are kept among the pasted entities only.
	 */
	protected void paste(boolean replace) {
		if (readOnly)
			return;
		try {
			Transferable contents = clipboard().getContents(this);
			if (contents == null || !contents.isDataFlavorSupported(EntityListTransferable.flavor))
				return;
			Object data = contents.isDataFlavorSupported(EntityAndGroupListTransferable.groupflavor)
					? contents.getTransferData(EntityAndGroupListTransferable.groupflavor)
					: contents.getTransferData(EntityListTransferable.flavor);
			if (!(data instanceof EntityListTransferable))
				return;
			EntityListTransferable transfer = (EntityListTransferable) data;
			List<Entity> entities = transfer.getEntities();
			List<EntityGroup> groups = transfer.getGroups();
			// Only a copy from this same editor, pasted without replacing, is shifted; a cut or a
			// paste from another editor keeps the positions.
			boolean offset = !transfer.isCut() && transfer.getEditorId() == editorId && !replace;
			Set<String> ids = CoreUtils.idSet(core);
			Map<String, Entity> oldIds = new HashMap<>();
			Map<Entity, Entity> replacements = new HashMap<>();
			for (Entity entity : entities) {
				// Stored under the id from before any renaming, so link names taken from the
				// source still resolve.
				oldIds.put(entity.getId(), entity);
				entity.setCore(core);
				// When replacing, a pasted entity whose id exists keeps that id and is paired with
				// the entity it replaces; otherwise a taken id gets a new one.
				Entity existing = replace ? core.getEntityById(entity.getId()) : null;
				if (existing != null) {
					replacements.put(entity, existing);
				} else if (!CoreUtils.isUniqueId(ids, entity.getId())) {
					entity.setId(CoreUtils.createUniqueId(core, layer, ids, entity.getClass()));
				}
				// The id is added at once, so a later pasted entity can't take the same id.
				ids.add(entity.getId());
				// Replacing keeps each entity's own layer; a normal paste moves everything to the
				// current layer.
				if (!replace)
					entity.setLayer(layer);
				if (offset) {
					// The shift is the x grid size but at least 0.5 with snapping on, else 1.0: a
					// grid of 0.25 gives 0.5, a grid of 2 gives 2.
					double step = core.isSnapToGrid() ? Math.max(core.getSnapSizeX(), 0.5) : 1.0;
					entity.setPos(entity.getPosx() + step, entity.getPosy() + step, entity.getPosz());
				}
			}
			// A second pass, after every id is settled: links are resolved by name among the
			// pasted entities, and links to anything outside them are dropped.
			for (Entity entity : entities) {
				List<Entity> inputs = new ArrayList<>();
				for (String name : entity.getInputNames())
					if (oldIds.containsKey(name))
						inputs.add(oldIds.get(name));
				List<Entity> outputs = new ArrayList<>();
				for (String name : entity.getOutputNames())
					if (oldIds.containsKey(name))
						outputs.add(oldIds.get(name));
				entity.setInputs(inputs);
				entity.setOutputs(outputs);
			}
			Map<EntityGroup, EntityGroup> groupReplacements = new HashMap<>();
			for (EntityGroup group : groups) {
				group.setCore(core);
				// A pasted group whose name already exists in the core is paired with the existing
				// one.
				EntityGroup existing = core.getEntityGroup(group.getName());
				if (existing != null)
					groupReplacements.put(group, existing);
			}
			for (Entity entity : entities) {
				// Entities are prepared before the action is recorded and executed.
				entity.onAttributesChanged();
				entity.onReset();
			}
			addAction(replace ? new ReplaceInPlaceAction(core, entities, replacements, groups, groupReplacements)
					: new PasteAction(core, entities, Collections.emptyMap(), groups, groupReplacements));
			// The core's group data is rebuilt after the paste so the pasted groups count.
			core.updateEntityGroups();
			setSelection(entities);
			refresh(true);
		} catch (Exception e) {
			core.logError(this, "unable to paste from the clipboard", e);
			DialogUtils.showError("Unable to paste: " + e, this);
		}
	}

	// ------------------------------------------------------------------ selection

	public void setSelection(List<Entity> entities) {
		// Each new selection drops the group and the item selection.
		selectedGroup = null;
		selectedItems.clear();
		// The identity check makes setSelection(selectedEntities) harmless: without it, clear
		// would empty the very list about to be copied.
		if (entities != selectedEntities) {
			selectedEntities.clear();
			selectedEntities.addAll(entities);
		}
		updateStatusPanel();
		canvas.repaint();
	}

	public void clearSelection() {
		setSelection(Collections.emptyList());
	}

	protected void selectAll() {
		List<Entity> list = new ArrayList<>();
		// Only entities drawn on the current layer are selected.
		for (Entity entity : core.getEntities())
			if (entity.isDrawOnLayer(layer))
				list.add(entity);
		setSelection(list);
	}

	@Override
	public List<Entity> getSelectedEntities() {
		return selectedEntities;
	}

	@Override
	public List<Item> getSelectedItems() {
		return selectedItems;
	}

	protected void find() {
		DialogUtils.ConfirmResult result = DialogUtils.confirmEntityOrGroup(this, core);
		if (!StringUtils.isEmpty(result.groupName))
			focusGroup(result.groupName);
		else
			focusEntities(result.entities);
	}

	public void focusEntity(Entity entity) {
		jump(entity.getLayer());
		setSelection(Collections.singletonList(entity));
		viewport.focus(entity.getPosx(), entity.getPosy());
		refresh();
	}

	public void focusEntityById(String id) {
		Entity entity = core.getEntityById(id);
		if (entity != null)
			focusEntity(entity);
	}

	public void focusEntities(List<Entity> entities) {
		if (entities == null || entities.isEmpty())
			return;
		// The layer changes only when none of the entities is on the current one; the fit then
		// uses the layer in effect.
		if (entities.stream().noneMatch(e -> e.getLayer() == layer))
			jump(entities.get(0).getLayer());
		viewport.fit(entities, layer);
		setSelection(new ArrayList<>(entities));
		refresh();
	}

	public void focusGroup(String groupName) {
		EntityGroup group = core.getEntityGroup(groupName);
		if (group == null)
			return;
		focusEntities(core.getEntitiesInGroupRecursively(groupName));
		// The group is set after focusEntities, whose setSelection resets it.
		selectedGroup = group;
		refresh();
	}

	// ------------------------------------------------------------------ view

	@Override
	public Core getCore() {
		return core;
	}

	/** switches to another model; dialogs and views of the old one are closed */
	protected void setCore(Core core) {
		// Switching cores drops the old selection and closes every side view, then rebuilds the
		// new core's group data.
		this.core = core;
		selectedEntities.clear();
		selectedItems.clear();
		selectedGroup = null;
		for (SideWindow view : new ArrayList<>(views))
			view.dispose();
		views.clear();
		core.updateEntityGroups();
	}

	public Animation getAnimation() {
		return animation;
	}

	@Override
	public Viewport getViewport() {
		return viewport;
	}

	@Override
	public PaintBox getCanvas() {
		return canvas;
	}

	@Override
	public int getLayer() {
		return layer;
	}

	@Override
	public void setLayer(int layer) {
		// Changes the layer and repaints without rebuilding the layer list.
		this.layer = layer;
		refresh();
	}

	@Override
	public void updateLayers(int layer) {
		// Sets the layer, rebuilds the layer and point-of-view list and lets each side view update
		// its own.
		this.layer = layer;
		comboLayer.refreshItems();
		views.forEach(SideWindow::updateLayers);
	}

	@Override
	public String getPointOfView() {
		return pointOfView;
	}

	@Override
	public void setPointOfView(String pointOfView) {
		this.pointOfView = pointOfView;
	}

	protected void clearSelectedPointOfView() {
		// The combo box is updated only when a point of view was shown.
		if (pointOfView != null) {
			pointOfView = null;
			comboLayer.updateSelectedItem();
		}
	}

	protected void jump(int newLayer) {
		// A layer number is used only when it is below the combo box's item count and differs from
		// the current layer; otherwise nothing changes.
		if (newLayer >= 0 && newLayer < comboLayer.getItemCount() && newLayer != layer) {
			layer = newLayer;
			pointOfView = null;
			comboLayer.updateSelectedItem();
		}
	}

	protected void savePointOfView() {
		String name = JOptionPane.showInputDialog(this, "Name of the point of view:", pointOfView == null ? "" : pointOfView);
		if (StringUtils.isBlank(name))
			return;
		// The name is trimmed, and a point of view with the same name is overwritten.
		core.getPointsOfView().put(name.trim(), new PointOfView(layer, viewport.getScale(), viewport.getTransX(), viewport.getTransY(), core.getLinkView()));
		pointOfView = name.trim();
		makeDirty();
		comboLayer.refreshItems();
	}

	protected void deletePointOfView() {
		String name = DialogUtils.confirmPointOfView(this, "Delete Point of View", core.getPointsOfView().keySet());
		// Dirty and refreshed only when a point of view was really removed; the shown one is
		// forgotten if it was deleted.
		if (name != null && core.getPointsOfView().remove(name) != null) {
			if (name.equals(pointOfView))
				pointOfView = null;
			makeDirty();
			comboLayer.refreshItems();
		}
	}

	protected void zoom(boolean in) {
		// A null point leaves the zoom centre to the viewport.
		zoom(null, in);
	}

	protected void zoom(java.awt.Point p, boolean in) {
		if (in)
			viewport.zoomIn(p);
		else
			viewport.zoomOut(p);
		clearSelectedPointOfView();
		refresh();
	}

	protected void fit() {
		viewport.fit(core.getEntities(), layer);
		clearSelectedPointOfView();
		refresh();
	}

	protected void settings() {
		SettingsDialog dialog = new SettingsDialog(this, core);
		// Only an accepted dialog marks the model dirty and rebuilds the layers.
		if (dialog.isAccepted()) {
			makeDirty();
			updateLayers(layer);
		}
		refresh();
	}

	protected void inspect() {
		// Inspects the selected group, else the first selected entity, else the core itself.
		Object object = selectedGroup != null ? selectedGroup : selectedEntities.isEmpty() ? core : selectedEntities.get(0);
		new InspectDialog(this, object);
	}

	protected void console() {
		// Console changes aren't Actions, so the model is marked dirty and the undo history is
		// cleared up front.
		makeDirty();
		clearActions();
		GroovyUtils.createGroovyConsole(core, selectedEntities, selectedItems);
	}

	protected void history() {
		String description = core.getDescription();
		// Dirty only when the description differs after the dialog closes.
		new HistoryDialog(this, core, true);
		if (!StringUtils.equals(description, core.getDescription()))
			makeDirty();
	}

	protected void about() {
		VersionUtils version = VersionUtils.getinstance();
		new AboutDialog(this, "<html>" + version.getProductTitle() + "<br>" + version.getProductVersionInfo() + "<br><br>"
				+ CoreUtils.getCopyright() + "<br>" + SecretUtils.showExtendedAbout() + "</html>");
	}

	public void refresh() {
		updateStatusPanel();
		canvas.repaint();
		views.forEach(v -> v.getCanvas().repaint());
	}

	/** refreshes the view; with updateLayers, the layer list is rebuilt too (the model changed) */
	public void refresh(boolean updateLayers) {
		// Pass true after model changes, so the layer list takes in new layers and points of view.
		if (updateLayers)
			comboLayer.refreshItems();
		refresh();
	}

	protected void updateStatusPanel() {
		// Guards calls made before the status bar exists.
		if (status1 == null)
			return;
		status1.setText("x: " + DialogUtils.getDecimalFormat().format(viewport.transformXToReal(oldx)));
		status2.setText("y: " + DialogUtils.getDecimalFormat().format(viewport.transformYToReal(oldy)));
		status3.setText(viewport.getScale() + "%");
		status5.setText(animation == null ? "" : animation.getSelectionInfo(selectedGroup, selectedEntities, selectedItems));
		// While placing, status4 keeps the placement hint instead of the entity under the mouse.
		if (placeClass == null) {
			Entity entity = viewport.selectEntity(oldx, oldy, layer, core.getEntities(), false);
			status4.setText(entity == null ? "" : entity.getId() + " (" + entity.getClass().getSimpleName() + ")");
		}
	}

	public void draw(Graphics g) {
		// While one of the SecretUtils extras runs, it replaces the layout drawing and asks for
		// the next repaint itself.
		if (SecretUtils.isAlienStarted() || SecretUtils.isMatrixStarted()) {
			if (SecretUtils.isAlienStarted())
				SecretUtils.drawAlien(g, canvas.getWidth(), canvas.getHeight());
			else
				SecretUtils.drawMatrix(g, canvas.getWidth(), canvas.getHeight());
			SecretUtils.invokeRepainter(canvas);
			return;
		}
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		// Drawing holds the core's mutex, the same lock OrderVerifierRuntimeDialog takes while
		// reading.
		synchronized (core.getMutex()) {
			viewport.onDraw(g, layer, core, selectedEntities, selectedItems, selectedGroup == null ? Collections.emptyList() : Collections.singletonList(selectedGroup));
		}
		// The rubber band is drawn last, on top of the entities.
		if (drag == Drag.RUBBER)
			DialogUtils.drawDashedRect(g, pressx, pressy, oldx, oldy);
	}

	// ------------------------------------------------------------------ mouse and keys

	protected void pressMouse(int x, int y, boolean ctrlOrShift, boolean rightButton) {
		oldx = pressx = x;
		oldy = pressy = y;
		movedx = movedy = 0;
		if (tooltip.isShowing())
			tooltip.hide();
		drag = Drag.NONE;
		// Right or middle press only starts a pan; nothing is selected.
		if (rightButton) {
			drag = Drag.PAN;
			return;
		}
		if (placeClass != null) {
			// The class is kept before disarming; with Ctrl or Shift placement stays armed so
			// several entities can be placed in a row.
			Class<? extends Entity> clazz = placeClass;
			if (!ctrlOrShift)
				disarmPlacement();
			placeEntity(clazz, viewport.transformXToReal(x), viewport.transformYToReal(y));
			return;
		}
		// Handles are tried first, but only with exactly one entity selected and editing allowed.
		if (selectedEntities.size() == 1 && !readOnly) {
			handle = viewport.selectHandle(x, y, selectedEntities.get(0));
			if (handle >= 0) {
				drag = Drag.RESHAPE;
				return;
			}
		}
		List<Object> selectables = viewport.getSelectablesAtPoint(x, y, layer, core.getEntityGroups().values(), core.getEntities(), false);
		Object hit = null;
		// The first entity, group or jump link among the selectables wins; other objects at the
		// point are skipped.
		for (Object o : selectables)
			if (o instanceof Entity || o instanceof EntityGroup || o instanceof JumpLink) {
				hit = o;
				break;
			}
		if (hit instanceof JumpLink) {
			// a link to an entity on another layer: follow it
			focusEntity(((JumpLink) hit).getEntity());
			return;
		}
		if (hit instanceof EntityGroup) {
			// A group click with Ctrl or Shift does nothing to the selection.
			if (!ctrlOrShift) {
				focusGroupSelection((EntityGroup) hit);
				drag = readOnly ? Drag.NONE : Drag.MOVE;
			}
		} else if (hit instanceof Entity) {
			Entity entity = (Entity) hit;
			if (ctrlOrShift) {
				selectedGroup = null;
				// Toggles: remove returns false when the entity wasn't selected, and it is then
				// added.
				if (!selectedEntities.remove(entity))
					selectedEntities.add(entity);
			} else {
				if (!selectedEntities.contains(entity))
					setSelection(new ArrayList<>(Collections.singletonList(entity)));
				else {
					// the pressed entity becomes the head of the selection
					selectedEntities.remove(entity);
					selectedEntities.add(0, entity);
				}
				drag = readOnly ? Drag.NONE : Drag.MOVE;
			}
			// The entity gets its click at the model position in both modes.
			entity.onClick(viewport.transformXToReal(x), viewport.transformYToReal(y));
		} else {
			// A press on empty space starts a rubber band, which clears the selection unless Ctrl
			// or Shift is held.
			if (!ctrlOrShift)
				clearSelection();
			drag = Drag.RUBBER;
		}
		refresh();
	}

	protected void focusGroupSelection(EntityGroup group) {
		setSelection(core.getEntitiesInGroupRecursively(group.getId()));
		selectedGroup = group;
	}

	protected void dragMouse(int x, int y) {
		double scale = viewport.getScale();
		switch (drag) {
		case PAN:
			// Panning moves by the pixel difference since the last drag event and leaves any saved
			// point of view.
			viewport.translate(oldx - x, oldy - y);
			clearSelectedPointOfView();
			break;
		case MOVE: {
			// The total is measured from the press point, so snapping doesn't add up errors.
			// Without snapping at scale 2, dragging 10 pixels gives 5 and moves 5; reaching 16
			// pixels gives 8 and moves only the 3 still missing.
			double totalx = snapDelta((x - pressx) / scale, core.getSnapSizeX());
			double totaly = snapDelta((y - pressy) / scale, core.getSnapSizeY());
			if (totalx != movedx || totaly != movedy) {
				CoreUtils.translateEntities(selectedEntities, totalx - movedx, totaly - movedy, 0);
				movedx = totalx;
				movedy = totaly;
			}
			break;
		}
		case RESHAPE: {
			double totalx = snapDelta((x - pressx) / scale, core.getSnapSizeX());
			double totaly = snapDelta((y - pressy) / scale, core.getSnapSizeY());
			if (totalx != movedx || totaly != movedy) {
				// Reshape sends the same stepwise differences to the first selected entity's
				// handle.
				selectedEntities.get(0).onReshape(handle, totalx - movedx, totaly - movedy, 1, 1);
				movedx = totalx;
				movedy = totaly;
			}
			break;
		}
		default:
			break;
		}
		oldx = x;
		oldy = y;
		refresh();
	}

	protected double snapDelta(double delta, double snapSize) {
		return core.isSnapToGrid() ? viewport.snap(delta, snapSize) : delta;
	}

	protected void releaseMouse(int x, int y, boolean ctrlOrShift, boolean popupTrigger) {
		// A release more than 2 pixels from the press counts as a drag: 3 pixels sideways does, 2
		// doesn't.
		boolean dragged = Math.abs(x - pressx) > 2 || Math.abs(y - pressy) > 2;
		switch (drag) {
		case MOVE:
			if (movedx != 0 || movedy != 0) {
				// The entities were already moved during the drag, so the action is recorded
				// without running it again.
				actionManager.add(new TranslateAction(selectedEntities, movedx, movedy, 0));
				makeDirty();
				updateEditActions();
			}
			break;
		case RESHAPE:
			if (movedx != 0 || movedy != 0) {
				actionManager.add(new ReshapeAction(selectedEntities.get(0), handle, movedx, movedy, 1, 1));
				makeDirty();
				updateEditActions();
			}
			break;
		case RUBBER:
			if (dragged) {
				List<EntityGroup> groups = new ArrayList<>();
				// With Ctrl or Shift the rubber band adds to the selection; only an area with
				// exactly one group selects that group.
				viewport.selectEntitiesAndGroups(selectedEntities, groups, pressx, pressy, x, y, layer, core.getEntities(), core.getEntityGroups().values(), false, ctrlOrShift);
				selectedGroup = groups.size() == 1 ? groups.get(0) : null;
			}
			break;
		case PAN:
			// The context menu opens only when the pan press didn't move.
			if (!dragged && popupTrigger)
				popup(x, y);
			break;
		default:
			break;
		}
		drag = Drag.NONE;
		movedx = movedy = 0;
		refresh();
	}

	protected void popup(int x, int y) {
		for (DialogUtils.BasicAction action : popupActions)
			action.setEnabled(action.getFunction() == null || action.getFunction().isEnabled(core, selectedEntities, selectedItems));
		if (popup.getComponentCount() > 0)
			popup.show(canvas, x, y);
	}

	protected void pressKey(int keyCode, boolean ctrl) {
		// Escape cancels placement, hides the tooltip and clears the selection.
		if (keyCode == KeyEvent.VK_ESCAPE) {
			disarmPlacement();
			tooltip.hide();
			clearSelection();
		} else if (keyCode == KeyEvent.VK_F1 && !selectedEntities.isEmpty()) {
			// F1 shows the extended tooltip of the first selected entity at its centre.
			Entity entity = selectedEntities.get(0);
			tooltip.show(viewport.transformXToViewport(entity.getGlobalCenterx()), viewport.transformYToViewport(entity.getGlobalCentery()),
					"<html>" + CoreUtils.getExtendedToolTip(entity, 100) + "</html>");
		} else if (keyCode == KeyEvent.VK_ENTER) {
			// Enter opens the properties, as a double click does.
			editSelection();
		} else if (!ctrl && keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9) {
			// Digit keys without Ctrl jump straight to layers 0 to 9 when the layer list holds
			// that many.
			jump(keyCode - KeyEvent.VK_0);
			refresh();
		} else if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN) {
			int dx = keyCode == KeyEvent.VK_LEFT ? -1 : keyCode == KeyEvent.VK_RIGHT ? 1 : 0;
			int dy = keyCode == KeyEvent.VK_UP ? -1 : keyCode == KeyEvent.VK_DOWN ? 1 : 0;
			// Arrows pan by 25 pixels when nothing is selected, in read-only mode or with Ctrl
			// held; otherwise they move the selection as an undoable action.
			if (selectedEntities.isEmpty() || readOnly || ctrl) {
				viewport.translate(dx * 25, dy * 25);
				clearSelectedPointOfView();
				refresh();
			} else {
				// The step is the grid size when snapping is on and the size is above 0, else 0.1.
				double stepx = core.isSnapToGrid() && core.getSnapSizeX() > 0 ? core.getSnapSizeX() : 0.1;
				double stepy = core.isSnapToGrid() && core.getSnapSizeY() > 0 ? core.getSnapSizeY() : 0.1;
				run(new TranslateAction(sel(), dx * stepx, dy * stepy, 0), false);
			}
		}
	}

	/** the extras of SecretUtils, each started by a word typed on the canvas */
	protected void typeKey(char c) {
		// Keeps the last 8 characters typed, in lower case; a matching word starts its extra and
		// empties the buffer, while any other character returns before the repaint.
		typed = StringUtils.right(typed + Character.toLowerCase(c), 8);
		if (typed.endsWith("alien"))
			SecretUtils.startAlien();
		else if (typed.endsWith("matrix"))
			SecretUtils.startMatrix();
		else if (typed.endsWith("klingon"))
			SecretUtils.activateKlingonMode(this);
		else if (typed.endsWith("fallout"))
			SecretUtils.activateFalloutMode(this);
		else if (typed.endsWith("acx"))
			SecretUtils.showAcxMessages(this);
		else if (typed.endsWith("virus"))
			SecretUtils.showIndependanceDayVirus(this);
		else
			return;
		typed = "";
		canvas.repaint();
	}

	// ------------------------------------------------------------------ flags and run

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		updateEditActions();
		for (int i = 0; i < entitiesMenu.getItemCount(); i++)
			if (entitiesMenu.getItem(i) != null)
				entitiesMenu.getItem(i).setEnabled(!readOnly);
		// The builders menu is disabled as a whole, the entity items one by one, so the Entities
		// menu itself can still be opened.
		buildersMenu.setEnabled(!readOnly);
		palette.setEnabled(!readOnly);
		updateTitle();
	}

	public boolean isEditorOnly() {
		return editorOnly;
	}

	public void setEditorOnly(boolean editorOnly) {
		this.editorOnly = editorOnly;
	}

	public void setRuntimeStateOff(boolean runtimeStateOff) {
		this.runtimeStateOff = runtimeStateOff;
		animation.setRuntimeStateOff(runtimeStateOff);
	}

	/**
	 * Hands the model to the animation; the editor is disabled until the animation closes. The
	 * auto-validation of the model runs first: messages at or above its severity are confirmed.
	 */
	public void run(boolean resume) {
		// In editor-only mode nothing runs and the user is told why.
		if (editorOnly) {
			DialogUtils.showInfo("The simulation can not be run in editor-only mode.", this);
			return;
		}
		if (!autoValidate())
			return;
		// An armed placement is cancelled before the animation takes over.
		disarmPlacement();
		animation.show(core, viewport, layer);
		if (resume)
			animation.resume();
	}

	protected boolean autoValidate() {
		ValidationMessage.Severity limit;
		try {
			// A null or unknown setting fails in valueOf, and the run goes ahead without
			// validating.
			limit = ValidationMessage.Severity.valueOf(core.getAutoValidation());
		} catch (Exception e) {
			return true;
		}
		// Counts the messages whose severity ordinal is at most the limit's, which the prompt
		// calls the limit or higher; messages without a severity are ignored.
		long count = ValidationDialog.doValidate(core).stream().filter(m -> m.getSeverity() != null && m.getSeverity().ordinal() <= limit.ordinal()).count();
		if (count == 0)
			return true;
		Object[] options = { "Run", "Show Validation", "Cancel" };
		int result = JOptionPane.showOptionDialog(this, "The validation found " + count + " message(s) of severity " + limit + " or higher.\nRun the simulation anyway?",
				"Validation", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[2]);
		// Show Validation opens the dialog and returns false, so the run doesn't start; only Run
		// returns true.
		if (result == 1)
			new ValidationDialog(this, core);
		return result == 0;
	}
}
