/*
 * Builds a plugin jar while the test runs and checks that the program takes it up. Two Java
 * sources are written and compiled against the location of the Plugin interface. Their classes,
 * plus a service entry naming DemoPlugin, are packed into plugins/demo.jar. That directory is then
 * registered through a SimulationApplication. On the Swing event thread the test checks that the
 * plugin id, its entity and its user function reach the editor. The thread's context class loader
 * is saved first and put back in the finally block, so later tests run with the loader they
 * started with.
 */
package com.dalmelix.simulation.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.plugin.Plugin;
import com.dalmelix.simulation.utils.VersionUtils;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A plugin jar in a plugins directory, built here (compiled with javax.tools, found by ServiceLoader
 * through META-INF/services): registerPlugins loads it through PluginLoader, and its entity and user
 * function appear in the editor. Needs a display (e.g. xvfb-run).
 */
class PluginsTest {

	/**
	 * The plugin registers one entity and one user function whose action writes the core's entity
	 * count into its description; its builder and converter lists are null. The anonymous
	 * UserFunction compiles to DemoPlugin$1, which is why that class name is packed into the jar
	 * below.
	 */
	static final String PLUGIN = "package demoplugin;\n"
			+ "import com.dalmelix.simulation.core.*; import com.dalmelix.simulation.functions.UserFunction; import java.util.List;\n"
			+ "public class DemoPlugin implements com.dalmelix.simulation.plugin.Plugin {\n"
			+ "  public String getId() { return \"demo-plugin\"; }\n"
			+ "  public List<Class<? extends Entity>> registerEntities() { return List.of(PluginConveyor.class); }\n"
			+ "  public List<UserFunction> registerUserFunctions() { return List.of(new UserFunction() {\n"
			+ "    public String getTitle() { return \"Plugin Count\"; }\n"
			+ "    public boolean action(Core core, List<Entity> e, List<Item> i) { core.setDescription(\"entities: \" + core.getEntities().size()); return true; }\n"
			+ "    public boolean enableInEditor() { return true; }\n"
			+ "    public boolean enableInAnimation() { return false; } }); }\n"
			+ "  public List<com.dalmelix.simulation.builders.EntityBuilder> registerEntityBuilders() { return null; }\n"
			+ "  public List<com.dalmelix.simulation.editor.EntityConverter> registerEntityConverters() { return null; }\n"
			+ "}\n";
	/**
	 * An empty subclass of BinConveyor, so the editor can list and place it under its own simple
	 * name.
	 */
	static final String ENTITY = "package demoplugin;\npublic class PluginConveyor extends com.dalmelix.simulation.entities.BinConveyor { }\n";

	@TempDir
	Path dir;

	@Test
	void pluginJarRegistersAnEntityAndAUserFunction() throws Exception {
		// SimulationApplication and its editor need a display, so the test is skipped rather than
		// failed when headless.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Path src = Files.createDirectories(dir.resolve("src/demoplugin"));
		Path classes = Files.createDirectories(dir.resolve("classes"));
		Files.writeString(src.resolve("DemoPlugin.java"), PLUGIN);
		Files.writeString(src.resolve("PluginConveyor.java"), ENTITY);
		// The classpath is wherever Plugin was loaded from (a class directory or a jar), so the
		// compiled sources resolve the program's types; going through a URI and File turns escaped
		// characters such as spaces back into a plain path.
		String classpath = new File(Plugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		// run uses System.in/out/err for the null streams and returns 0 only on success, so a
		// compile error fails here before a broken jar is built; -proc:none turns annotation
		// processing off.
		assertEquals(0, javac.run(null, null, null, "-proc:none", "-cp", classpath, "-d", classes.toString(),
				src.resolve("DemoPlugin.java").toString(), src.resolve("PluginConveyor.java").toString()));
		Path plugins = Files.createDirectories(dir.resolve("plugins"));
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(plugins.resolve("demo.jar")))) {
			// ServiceLoader's format: an entry named after the interface's full name, listing one
			// implementing class per line.
			jar.putNextEntry(new JarEntry("META-INF/services/" + Plugin.class.getName()));
			jar.write("demoplugin.DemoPlugin\n".getBytes());
			// All three class files must be in the jar; without DemoPlugin$1 the plugin's user
			// function could not be loaded.
			for (String name : new String[] { "DemoPlugin", "DemoPlugin$1", "PluginConveyor" }) {
				jar.putNextEntry(new JarEntry("demoplugin/" + name + ".class"));
				jar.write(Files.readAllBytes(classes.resolve("demoplugin/" + name + ".class")));
			}
		}

		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			SimulationApplication app = new SimulationApplication(false, false, false, null);
			app.registerPlugins(plugins.toString());
			SwingUtilities.invokeAndWait(() -> {
				Editor editor = app.getEditor();
				assertTrue(VersionUtils.getinstance().getPlugins().contains("demo-plugin"));
				// Registered entities are looked up by simple name, as the plugin class's simple
				// name.
				assertEquals("PluginConveyor", editor.getRegisteredEntities().get("PluginConveyor").getSimpleName());
				List<JMenuItem> items = DefaultRegistrationsTest.menuItems(editor);
				assertTrue(items.stream().anyMatch(i -> i.getText().equals("PluginConveyor")));
				// Placing exactly one entity into this new editor makes the function's description
				// read "entities: 1" below.
				editor.placeEntity(editor.getRegisteredEntities().get("PluginConveyor"), 1, 1);
				// doClick runs the function directly on the event thread; get() throws if the menu
				// has no "Plugin Count" item.
				items.stream().filter(i -> i.getText().equals("Plugin Count")).findFirst().get().doClick();
				Core core = editor.getCore();
				assertEquals("entities: 1", core.getDescription());
				editor.dispose();
			});
		} finally {
			Thread.currentThread().setContextClassLoader(loader);
		}
	}
}
