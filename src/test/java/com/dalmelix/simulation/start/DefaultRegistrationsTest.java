/*
 * Builds the editor the way SimulationApplication does, but swaps in a RecordingEditor that
 * records every builder, user function and context function as it registers them.
 * everyDefaultRegistrationShowsAndRuns checks that each one appears in the menus or popup. It then
 * clicks each one on the EDT while a DialogAnswerer answers every dialog, and collects failures in
 * a list so one broken entry does not stop the rest. The other tests check single features through
 * the same editor, or build a bare Core with runningCore, which needs no display.
 */
package com.dalmelix.simulation.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmelix.simulation.builders.EntityBuilder;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.etc.crypt.AcxMD5Utilities;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.editor.EntityConverter;
import com.dalmelix.simulation.editor.HighlightedTextWidget;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinSCS2Tray;
import com.dalmelix.simulation.entities.Robot;
import com.dalmelix.simulation.entities.RobotWaypoint;
import com.dalmelix.simulation.entities.VirtualConveyor;
import com.dalmelix.simulation.entities.VirtualCreator;
import com.dalmelix.simulation.entities.VirtualFromTableCreator;
import com.dalmelix.simulation.entities.VirtualSCSTray;
import com.dalmelix.simulation.entities.sdxp.AbstractSdxpConveyor;
import com.dalmelix.simulation.events.VirtualFromTableCreateEvent;
import com.dalmelix.simulation.entities.sdxp.SdxpBinController;
import com.dalmelix.simulation.functions.ContextFunction;
import com.dalmelix.simulation.functions.UserFunction;
import com.dalmelix.simulation.functions.UserFunctionExtended;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.testutil.DialogAnswerer;
import com.dalmelix.simulation.utils.VirtualUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every builder, user function, context function and converter SimulationApplication registers shows in
 * the editor and runs from there without an exception on a small layout where it applies; dialogs are
 * answered (OK to plain questions and messages, cancel where text or a file is asked). Needs a display.
 */
class DefaultRegistrationsTest {

	/** records what SimulationApplication registers, then registers it as the editor does */
	static class RecordingEditor extends Editor {
		private static final long serialVersionUID = 1L;
		/**
		 * Entries are recorded in registration order and then passed to super, so the editor still
		 * builds its menus and popup from them.
		 */
		final List<EntityBuilder> builders = new ArrayList<>();
		final List<UserFunction> functions = new ArrayList<>();
		final List<ContextFunction> contextFunctions = new ArrayList<>();

		RecordingEditor() {
			super(false);
		}

		@Override
		public void registerEntityBuilder(EntityBuilder builder) {
			builders.add(builder);
			super.registerEntityBuilder(builder);
		}

		@Override
		public void registerUserFunction(UserFunction function) {
			functions.add(function);
			super.registerUserFunction(function);
		}

		@Override
		public void registerUserFunction(UserFunctionExtended function) {
			// UserFunctionExtended is stored in the same list as UserFunction, so both overloads
			// are counted and clicked alike.
			functions.add(function);
			super.registerUserFunction(function);
		}

		@Override
		public void registerContextFunction(ContextFunction function) {
			contextFunctions.add(function);
			super.registerContextFunction(function);
		}

		List<String> popupTitles() {
			// Only direct JMenuItem children of the popup are read; a submenu counts by its own
			// title, not by the items under it.
			return Arrays.stream(popup.getComponents()).filter(c -> c instanceof JMenuItem).map(c -> ((JMenuItem) c).getText()).collect(Collectors.toList());
		}

		int converterCount() {
			return converters.size();
		}

		void selectItem(Item item) {
			// Writes straight into the editor's item selection with no UI event, so only code that
			// reads selectedItems sees it.
			selectedItems.add(item);
		}

		/** as the popup does: enabled for the selection, then chosen */
		void runContextFunction(ContextFunction function) {
			// Actions are matched by function identity; if none matches, nothing runs. The enabled
			// state is recomputed for the current core and selection before firing, and a disabled
			// function is silently skipped. The action receives a null event.
			popupActions.stream().filter(a -> a.getFunction() == function).forEach(a -> {
				a.setEnabled(function.isEnabled(core, selectedEntities, selectedItems));
				if (a.isEnabled())
					a.actionPerformed(null);
			});
		}
	}

	/**
	 * Shared by the steps of one test; everyDefaultRegistrationShowsAndRuns saves its layout.json
	 * here and reopens it for every function.
	 */
	@TempDir
	Path dir;

	RecordingEditor editor;
	/**
	 * Label of the step now running, prefixed to failures found by the dialog answerer and the
	 * uncaught-exception handler.
	 */
	String current;
	/**
	 * Synchronized because the default uncaught-exception handler may add to it from any thread.
	 */
	final List<String> failures = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Collects the leaf items of every JMenuBar found under the content pane, searching menus
	 * recursively.
	 */
	static List<JMenuItem> menuItems(Editor editor) {
		List<JMenuItem> items = new ArrayList<>();
		for (JMenuBar bar : find(editor.getContentPane(), JMenuBar.class))
			for (int i = 0; i < bar.getMenuCount(); i++)
				collect(bar.getMenu(i), items);
		return items;
	}

	static void collect(JMenu menu, List<JMenuItem> items) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			JMenuItem item = menu.getItem(i);
			// JMenu.getItem returns null for separators and other non-item components, hence the
			// null check.
			if (item instanceof JMenu)
				collect((JMenu) item, items);
			else if (item != null)
				items.add(item);
		}
	}

	/**
	 * Depth-first search: a component that matches is added, and its own children are not searched
	 * further.
	 */
	static <T> List<T> find(Container c, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				result.add(type.cast(child));
			else if (child instanceof Container)
				result.addAll(find((Container) child, type));
		}
		return result;
	}

	/** OK to questions and messages, cancel where text or a file is asked; exceptions shown as errors are failures */
	Consumer<JDialog> answer(boolean fillIn) {
		return d -> {
			List<JOptionPane> panes = find(d, JOptionPane.class);
			List<JFileChooser> choosers = find(d, JFileChooser.class);
			// Any editable text component marks the dialog as asking for input.
			boolean asks = find(d, JTextComponent.class).stream().anyMatch(JTextComponent::isEditable);
			String message = panes.isEmpty() ? find(d, JTextComponent.class).stream().map(JTextComponent::getText).collect(Collectors.joining(" ")) : String.valueOf(panes.get(0).getMessage());
			if (message.contains("Exception"))
				failures.add(current + ": error message: " + message);
			if (!choosers.isEmpty())
				choosers.get(0).cancelSelection();
			else if (!panes.isEmpty())
				panes.get(0).setValue(asks && !fillIn ? JOptionPane.CLOSED_OPTION : JOptionPane.OK_OPTION);
			else
				d.dispose();
		};
	}

	@SuppressWarnings("unchecked")
	DialogAnswerer answerer(boolean fillIn) {
		// Gives the same answer 2000 times, which bounds how many dialogs one answerer can handle;
		// the raw Consumer array needs the unchecked suppression.
		return new DialogAnswerer(Collections.nCopies(2000, answer(fillIn)).toArray(new Consumer[0]));
	}

	/**
	 * Runs the step on the EDT and waits for it. An exception thrown inside the runnable,
	 * including a failed assertion, arrives wrapped in InvocationTargetException and is recorded,
	 * so the loop goes on. Every other showing frame or dialog is then disposed so the next step
	 * starts with only the editor and its animation.
	 */
	void onEditor(String what, Runnable runnable) throws Exception {
		current = what;
		try {
			SwingUtilities.invokeAndWait(runnable);
		} catch (InvocationTargetException e) {
			failures.add(what + ": " + e.getCause());
			e.getCause().printStackTrace();
		}
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w != editor && w != editor.getAnimation() && (w instanceof JFrame || w instanceof JDialog))
					w.dispose();
		});
	}

	JMenuItem item(List<JMenuItem> items, String text) {
		// Matches the menu text exactly and returns null if absent; a doClick on that null throws
		// inside onEditor and is recorded as a failure for the step.
		return items.stream().filter(i -> text.equals(i.getText())).findFirst().orElse(null);
	}

	/**
	 * Skips the test on a headless machine. The recording editor replaces the application's own
	 * editor before any register call, so every registration passes through its overrides. The
	 * editor is shown only after all registrations.
	 */
	RecordingEditor buildAsTheApplicationDoes() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		SimulationApplication app = new SimulationApplication(false, false, false, null);
		SwingUtilities.invokeAndWait(() -> {
			app.getEditor().dispose();
			app.setEditor(editor = new RecordingEditor());
		});
		app.registerDefaultEntities();
		app.registerDefaultOverheadComponents();
		app.registerDefaultEntityBuilders();
		app.registerDefaultUserFunctions();
		app.registerDefaultContextFunctions();
		app.registerDefaultConverters();
		app.registerDefaultSpeedFactors();
		SwingUtilities.invokeAndWait(() -> editor.setVisible(true));
		return editor;
	}

	@Test
	void everyDefaultRegistrationShowsAndRuns() throws Exception {
		// The previous handler is kept and restored in the finally block; the replacement records
		// exceptions thrown on any thread as failures.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { failures.add(current + ": in thread " + t.getName() + ": " + e); e.printStackTrace(); });
		try {
			buildAsTheApplicationDoes();
			List<JMenuItem> items = menuItems(editor);
			List<String> popup = editor.popupTitles();

			// the menus hold every registered item
			editor.builders.stream().filter(b -> item(items, b.getName()) == null).forEach(b -> failures.add("builder not in the menu: " + b.getName()));
			editor.functions.stream().filter(f -> f.enableInEditor() && item(items, f.getTitle()) == null).forEach(f -> failures.add("user function not in the menu: " + f.getTitle()));
			editor.contextFunctions.stream().filter(f -> !popup.contains(f.getTitle())).forEach(f -> failures.add("context function not in the popup: " + f.getTitle()));
			// The converter count is exact; the other counts only set lower bounds, except for the
			// 13 context functions.
			assertEquals(8, editor.converterCount());
			assertTrue(editor.functions.size() > 40 && editor.builders.size() > 100 && editor.contextFunctions.size() == 13);

			String layout = dir.resolve("layout.json").toString();
			// fillIn true answers OK even to input dialogs, so builders run with their default
			// values.
			try (DialogAnswerer answerer = answerer(true)) {
				// each builder on an empty model
				for (EntityBuilder builder : editor.builders) {
					// Each builder starts from a new model; if it builds nothing, a note is
					// printed rather than a failure recorded.
					onEditor("builder " + builder.getName(), () -> {
						editor.newModel();
						item(items, builder.getName()).doClick();
						if (editor.getCore().getEntities().isEmpty())
							System.out.println(current + ": built nothing (needs a layout or its own dialogs answered)");
					});
				}

				// converters on one entity of each deprecated kind
				onEditor("converters", () -> {
					editor.newModel();
					// Loaded by name so that a missing class becomes a recorded failure instead of
					// a compile error.
					for (String name : Arrays.asList("PalletRack", "PalletSRM", "BinRack", "BinSRM", "BinNavette", "BinNavetteLift", "BinNavetteRack", "BinSCS", "BinSCSLift")) {
						try {
							editor.placeEntity(Class.forName("com.dalmelix.simulation.entities." + name).asSubclass(Entity.class), 2, 2);
						} catch (ClassNotFoundException e) {
							failures.add("converters: no class " + name);
						}
					}
					List<String> before = editor.getCore().getEntities().stream().map(e -> e.getClass().getSimpleName()).collect(Collectors.toList());
					editor.setSelection(new ArrayList<>(editor.getCore().getEntities()));
					item(items, "Convert Selected or Deprecated Entities").doClick();
					List<String> after = editor.getCore().getEntities().stream().map(e -> e.getClass().getSimpleName()).collect(Collectors.toList());
					// Any simple class name present both before and after conversion counts as an
					// unconverted entity.
					before.stream().filter(after::contains).forEach(n -> failures.add("converters: " + n + " not converted"));
				});

				// a small layout for the functions
				onEditor("layout", () -> {
					editor.newModel();
					// Builders are looked up by simple class name, and absent ones are skipped
					// silently through ifPresent.
					for (String name : Arrays.asList("BinLoopBuilder", "PalletLoopBuilder", "BinSRMAreaBuilder", "CubyAisleBuilder", "FlexiShuttleAisleBuilder",
							"PCXBinSRM2PAreaBuilder", "SdxpBinSRMAreaBuilder", "PblStationBuilder", "WeaselSystemBuilder", "OverheadDynamicBufferBuilder",
							"VMaxBuilder", "TT08xxPalletSRMAreaBuilder"))
						editor.builders.stream().filter(b -> b.getClass().getSimpleName().equals(name)).findFirst().ifPresent(b -> item(items, b.getName()).doClick());
					editor.placeEntity(BinConveyor.class, 0, 0);
					// the controllers of the SDXP conveyors built above
					editor.getCore().getEntities().stream().filter(e -> e instanceof AbstractSdxpConveyor).map(e -> ((AbstractSdxpConveyor) e).getConveyorSystem())
							.distinct().collect(Collectors.toList()).forEach(system -> {
								SdxpBinController controller = (SdxpBinController) editor.placeEntity(SdxpBinController.class, 0, 2);
								controller.setConveyorSystem(system);
								controller.onAttributesChanged();
							});
					// Every user function and context function below reopens this saved file, so
					// each one starts from the same layout.
					assertTrue(editor.save(layout));
				});
			}

			// fillIn false closes input dialogs and cancels file choosers, so functions stop at
			// their first prompt for text or a file.
			try (DialogAnswerer answerer = answerer(false)) {
				for (UserFunction function : editor.functions) {
					if (!function.enableInEditor())
						continue;
					onEditor("user function " + function.getTitle(), () -> {
						editor.open(layout);
						// the "between" functions take two entities of their kind, the others the whole layout
						List<Entity> two = editor.getCore().getEntities().stream().filter(e -> function.getTitle().contains(e.getClass().getSimpleName() + "s ")).limit(2).collect(Collectors.toList());
						editor.setSelection(new ArrayList<>(two.size() == 2 ? two : editor.getCore().getEntities()));
						item(items, function.getTitle()).doClick();
					});
				}

				// context functions with two conveyors, then with two bins on a conveyor selected
				for (ContextFunction function : editor.contextFunctions) {
					// Each context function runs twice: once with two conveyors selected, and once
					// with no entities but two bins selected.
					for (boolean onItems : new boolean[] { false, true }) {
						onEditor("context function " + function.getTitle() + (onItems ? " on items" : " on entities"), () -> {
							editor.open(layout);
							Core core = editor.getCore();
							List<Entity> conveyors = core.getEntities().stream().filter(e -> e instanceof AbstractConveyor).limit(2).collect(Collectors.toList());
							editor.setSelection(onItems ? new ArrayList<>() : conveyors);
							if (onItems) {
								// The core is reset before the bins are placed. Each bin enters a
								// conveyor with no source entity. The step needs at least two
								// conveyors in the layout; with fewer, get(i) throws and the step
								// is recorded as a failure.
								core.reset();
								for (int i = 0; i < 2; i++) {
									Bin bin = new Bin(core);
									bin.setId("BIN" + i);
									((AbstractConveyor) conveyors.get(i)).onInput(null, bin);
									editor.selectItem(bin);
								}
							}
							editor.runContextFunction(function);
						});
					}
				}
			}
		} finally {
			// Restores the handler and disposes the editor even when a step or assertion aborts
			// the test.
			Thread.setDefaultUncaughtExceptionHandler(handler);
			if (editor != null)
				SwingUtilities.invokeAndWait(editor::dispose);
		}
		// All failures are reported together in one message, one per line.
		assertTrue(failures.isEmpty(), failures.size() + " failures:\n" + String.join("\n", failures));
	}

	@Test
	void createPasswordHashShowsASaltedHash() throws Exception {
		buildAsTheApplicationDoes();
		String[] hash = new String[1];
		// The first dialog is filled with "secret" and confirmed. The second has its first text
		// component read as the hash before OK is pressed.
		try (DialogAnswerer answerer = new DialogAnswerer(DialogAnswerer.fill(JOptionPane.OK_OPTION, "secret"),
				d -> {
					hash[0] = find(d, JTextComponent.class).get(0).getText();
					DialogAnswerer.button(JOptionPane.OK_OPTION).accept(d);
				})) {
			SwingUtilities.invokeAndWait(() -> item(menuItems(editor), "Create Password Hash").doClick());
		} finally {
			SwingUtilities.invokeAndWait(editor::dispose);
		}
		assertTrue(AcxMD5Utilities.validateSaltedPasswordHash("secret", hash[0]), hash[0]);
		// A different password must not validate against the same hash.
		assertTrue(!AcxMD5Utilities.validateSaltedPasswordHash("other", hash[0]));
	}

	/** Create Demo Model opens the bundled model with its unpacked input, and a run takes the items to their destinations */
	@Test
	void createDemoModelOpensTheDemoAndItRuns() throws Exception {
		buildAsTheApplicationDoes();
		try (DialogAnswerer answerer = new DialogAnswerer(DialogAnswerer.button(JOptionPane.OK_OPTION))) {
			SwingUtilities.invokeAndWait(() -> item(menuItems(editor), "Create Demo Model").doClick());
		}
		Core core = editor.getCore();
		VirtualFromTableCreator creator = (VirtualFromTableCreator) core.getEntityById("FromTableCreator");
		// The demo's creator reads the unpacked demo.csv from java.io.tmpdir.
		assertEquals(new File(System.getProperty("java.io.tmpdir"), "demo.csv").getPath(), creator.getInputFile());
		Set<String> arrived = new HashSet<>();
		// The core's mutex is held while stepping. The loop runs until simulated time reaches
		// 30000. After every step it records each sink with the first character of each item id
		// there; the set collapses repeated sightings, so only the pairs themselves are compared.
		synchronized (core.getMutex()) {
			core.reset();
			while (core.now() < 30000) {
				core.schedule();
				for (String sink : List.of("SINK_A", "SINK_B"))
					core.getEntityById(sink).getItems().forEach(i -> arrived.add(sink + ":" + i.getId().charAt(0)));
			}
		}
		SwingUtilities.invokeAndWait(editor::dispose);
		assertEquals(Set.of("SINK_A:A", "SINK_B:B"), arrived);
	}

	/** The two log functions, as registered, read the antsim.log that the core writes in LogWindow's folder */
	@Test
	void logFunctionsReadTheLogTheCoreWrites() throws Exception {
		buildAsTheApplicationDoes();
		Core core = editor.getCore();
		// A creator feeding two conveyors in a line, ids L0 to L2. Each entity is added to the
		// core before onAttributesChanged, and linked to its predecessor.
		Entity[] line = { new VirtualCreator(), new VirtualConveyor(), new VirtualConveyor() };
		synchronized (core.getMutex()) {
			for (int i = 0; i < line.length; i++) {
				line[i].setId("L" + i);
				core.addEntity(line[i]);
				line[i].onAttributesChanged();
				if (i > 0)
					line[i - 1].addOutput(line[i]);
			}
			core.reset();
			// Steps until the first item reaches L2; that item is the one selected for both log
			// functions.
			while (line[2].getItems().isEmpty())
				core.schedule();
		}
		Item item = line[2].getItems().get(0);
		editor.selectItem(item);
		List<String> route = new ArrayList<>();
		String[] grep = new String[1];
		// One OK answer for each of the two functions run below.
		try (DialogAnswerer answerer = new DialogAnswerer(DialogAnswerer.button(JOptionPane.OK_OPTION), DialogAnswerer.button(JOptionPane.OK_OPTION))) {
			for (ContextFunction function : editor.contextFunctions)
				if (function.getTitle().equals("Grep in antsim.log") || function.getTitle().equals("Show Item Route (Log History)"))
					SwingUtilities.invokeAndWait(() -> editor.runContextFunction(function));
			SwingUtilities.invokeAndWait(() -> {
				// Reads the grep window's text and the first column of the route table, then
				// disposes every window except the editor and its animation, and finally the
				// editor.
				for (Window w : Window.getWindows()) {
					if (w instanceof JFrame && ((JFrame) w).getTitle().equals("Grep '" + item.getId() + "'"))
						grep[0] = find(w, HighlightedTextWidget.class).get(0).getText();
					if (w instanceof JDialog && ((JDialog) w).getTitle().startsWith("Show Item Route"))
						for (int r = 0; r < find(w, JTable.class).get(0).getRowCount(); r++)
							route.add((String) find(w, JTable.class).get(0).getValueAt(r, 0));
					if (w != editor && w != editor.getAnimation())
						w.dispose();
				}
				editor.dispose();
			});
		}
		assertEquals(List.of("L0", "L1", "L2"), route);
		// The log line for the L1-to-L2 transfer must name both entities and the item.
		assertTrue(grep[0].contains("output=L1 (L1), input=L2 (L2), item=" + item + "]"), grep[0]);
	}

	/** Create Mechanical Names writes a '$' of the id into the name as it is */
	@Test
	void mechanicalNameKeepsADollarOfTheId() throws Exception {
		buildAsTheApplicationDoes();
		Entity[] conveyor = new Entity[1];
		// The answer replaces the "${aliasRx}" template with "${id}", clicks Overwrite, then
		// confirms with OK.
		try (DialogAnswerer answerer = new DialogAnswerer(d -> {
			find(d, JTextField.class).stream().filter(f -> f.getText().equals("${aliasRx}")).forEach(f -> f.setText("${id}"));
			find(d, JButton.class).stream().filter(b -> b.getText().equals("Overwrite")).forEach(JButton::doClick);
			DialogAnswerer.button(JOptionPane.OK_OPTION).accept(d);
		})) {
			SwingUtilities.invokeAndWait(() -> {
				editor.newModel();
				conveyor[0] = editor.placeEntity(BinConveyor.class, 0, 0);
				conveyor[0].setId("C$1");
				editor.setSelection(new ArrayList<>(List.of(conveyor[0])));
				item(menuItems(editor), "Create Mechanical Names").doClick();
			});
		} finally {
			SwingUtilities.invokeAndWait(editor::dispose);
		}
		// There must be exactly one mechanicalName property, holding the id "C$1" with its dollar
		// unchanged.
		assertEquals(List.of("C$1"), conveyor[0].getProperties().stream().filter(p -> p.getKey().equals("mechanicalName")).map(p -> p.getValue()).collect(Collectors.toList()));
	}

	/** A from-table line without wait creates its item once, and a trailing blank line in the input is skipped */
	@Test
	void fromTableLineWithoutWaitCreatesOnceDespiteATrailingBlankLine(@TempDir Path dir) throws Exception {
		// The input ends with "\n\n", leaving a blank last line. One item and no pending create
		// event show that the line was read once and the blank line was skipped.
		VirtualConveyor source = runFromTable(dir, "1000;60000;0;A%05d;0.6;0.4;0.3;0;SOURCE;1;1;1;SINK;1;1;1\n\n");
		assertEquals(1, source.getItems().size());
		assertTrue(source.getCore().getEvents().stream().noneMatch(e -> e instanceof VirtualFromTableCreateEvent), "the line is done");
	}

	/** A table line with colors and a sequence gives its item that sequence */
	@Test
	void fromTableLineWithColorsKeepsItsSequence(@TempDir Path dir) throws Exception {
		// Four fields are appended to the line used in the test above; the item's sequence is
		// expected to be 7, the last field.
		VirtualConveyor source = runFromTable(dir, "1000;60000;0;A%05d;0.6;0.4;0.3;0;SOURCE;1;1;1;SINK;1;1;1;255;0;0;7\n");
		assertEquals(7, VirtualUtils.getSequence(source.getItems().get(0)));
	}

	/** Runs a from-table creator on the given input and returns the conveyor SOURCE its lines create on */
	private static VirtualConveyor runFromTable(Path dir, String lines) throws Exception {
		Path input = dir.resolve("input.csv");
		Files.writeString(input, lines);
		VirtualFromTableCreator creator = new VirtualFromTableCreator();
		creator.setId("FromTableCreator");
		creator.setInputFile(input.toString());
		VirtualConveyor source = new VirtualConveyor();
		source.setId("SOURCE");
		Core core = runningCore(creator, source);
		for (int i = 0; i < 1000 && core.schedule() != null; i++)
			;
		return source;
	}

	/** A robot creates an item on an empty conveyor and destroys it there again */
	@Test
	void robotCreatesAndDestroysAnItemOnAConveyor() {
		Robot robot = new Robot();
		robot.setId("Robot");
		VirtualConveyor conveyor = new VirtualConveyor();
		conveyor.setId("Conveyor");
		Core core = runningCore(robot, conveyor);
		Bin bin = new Bin(core);
		// The bin appears on the conveyor at once; the loop then steps, at most 1000 times, until
		// the conveyor is no longer in transfer, before destroying the bin.
		robot.createItemOn(conveyor, bin);
		assertTrue(conveyor.hasItem(bin));
		for (int i = 0; i < 1000 && conveyor.inTransfer() && core.schedule() != null; i++)
			;
		robot.destroyItemOf(conveyor, bin);
		assertTrue(!conveyor.hasItem(bin));
	}

	/** A robot off the network stops for another robot at the waypoint it travels to */
	@Test
	void robotOffTheNetworkStopsForARobotAtItsTarget() {
		Robot robot = new Robot();
		robot.setId("Robot");
		// The other robot and the target both sit at x 0.5, and the other robot is listed at the
		// target. With robotDetection parsed to true and applied through onPropertiesChanged, the
		// travelling robot must brake for that target.
		robot.setTravelAcceleration(0.5);
		Robot other = new Robot();
		other.setId("Other");
		other.setPosx(0.5);
		RobotWaypoint target = new RobotWaypoint();
		target.setId("Target");
		target.setPosx(0.5);
		runningCore(robot, other, target);
		robot.getProperty("robotDetection").parse("true");
		robot.onPropertiesChanged();
		target.getRobots().add(other);
		robot.startTravelling(target);
		assertTrue(robot.mustBrake(target));
	}

	/** A resting carousel tray starts its next move where it rests */
	@Test
	void restingTrayStartsItsMoveWhereItRests() {
		VirtualSCSTray virtualTray = new VirtualSCSTray();
		// Both tray classes get the same check: with a move start of x 5, the interpolated x at
		// time 1000 is expected to be 5, not the 9 passed to moveEntity.
		virtualTray.setMoveStartx(5);
		virtualTray.moveEntity(9, 0, 0, 1000, 100);
		assertEquals(5, virtualTray.getInterpolatedPosx(1000), 1e-9);
		BinSCS2Tray tray = new BinSCS2Tray();
		tray.setMoveStartx(5);
		tray.moveEntity(9, 0, 0, 1000, 100);
		assertEquals(5, tray.getInterpolatedPosx(1000), 1e-9);
	}

	/** An incomplete bulk group is released after the largest timeout of its members, also when its item lands on a member with a shorter one */
	@Test
	void bulkGroupIsReleasedAfterItsLargestTimeout() throws Exception {
		Entity creator = new VirtualCreator();
		VirtualConveyor member = new VirtualConveyor(), other = new VirtualConveyor(), next = new VirtualConveyor();
		creator.setId("C");
		member.setId("M");
		other.setId("O");
		next.setId("N");
		// Both conveyors belong to group G, with timeouts of 1000 and 5000. Items enter only the
		// member with the shorter timeout. The loop stops at time 20000, at the first item on N,
		// or when no events remain; the message reports the time reached.
		member.setBulkGroup("G");
		member.setBulkTimeout(1000);
		other.setBulkGroup("G");
		other.setBulkTimeout(5000);
		creator.addOutput(member);
		member.addOutput(next);
		Core core = runningCore(creator, member, other, next);
		while (core.now() < 20000 && next.getItems().isEmpty() && core.schedule() != null)
			;
		assertEquals(1, next.getItems().size(), "released by " + core.now());
	}

	/**
	 * Adds the entities, then applies core attributes, resets and enters runtime mode, in that
	 * order; no editor or display is involved.
	 */
	private static Core runningCore(Entity... entities) {
		Core core = new Core();
		for (Entity entity : entities)
			core.addEntity(entity);
		core.onAttributesChanged();
		core.reset();
		core.enterRuntimeMode();
		return core;
	}
}
