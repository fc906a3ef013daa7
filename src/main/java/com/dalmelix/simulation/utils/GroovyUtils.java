/*
 * Connects the simulation to Groovy scripting. It builds an import header from a fixed list of
 * simulation packages plus any registered packages. It opens Groovy console windows prefilled with
 * a starter script that is bound to the core and the current selection. It compiles source
 * snippets into closures with one shared, lazily created shell. Console frames opened here are
 * collected in frames, so disposeAllGroovyConsoles can close them together, and authenticate
 * checks a password against the stored salted hash.
 */
package com.dalmelix.simulation.utils;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.etc.crypt.AcxMD5Utilities;

import groovy.console.ui.Console;
import groovy.lang.Closure;
import groovy.lang.GroovyShell;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

/**
 * helper Class to abstract the groovy based logic away from the main part of the application.
 */
public class GroovyUtils {
	/**
	 * Salted hash checked by authenticate; changeGroovyPassword replaces it for the rest of the
	 * run.
	 */
	private static String GROOVY_PASSWORD = "<GROOVY_PASSWORD_HASH>";
	/**
	 * Extra import targets appended by createGroovyImports; each entry is written verbatim after
	 * import, so it must be a full target such as a.b.*, and duplicates are written again.
	 */
	private static List<String> registeredPackages = new ArrayList<>();
	/**
	 * Volatile so that the double-checked creation in getGroovyShell hands other threads a fully
	 * built shell.
	 */
	private static volatile GroovyShell groovyShell;
	
	public static void registerPackage(String packagename) {
		registeredPackages.add(packagename);
	}

	public static final String createGroovyImports() {
		StringBuilder builder = new StringBuilder();
		builder.append("import com.dalmelix.simulation.core.*;\n");
		builder.append("import com.dalmelix.simulation.editor.*;\n");
		builder.append("import com.dalmelix.simulation.dialogs.*;\n");
		builder.append("import com.dalmelix.simulation.entities.*;\n");
		builder.append("import com.dalmelix.simulation.entities.sdxp.*;\n");
		builder.append("import com.dalmelix.simulation.events.*;\n");
		builder.append("import com.dalmelix.simulation.items.*;\n");
		builder.append("import com.dalmelix.simulation.telegrams.*;\n");
		builder.append("import com.dalmelix.simulation.telegrams.mass.*;\n");
		builder.append("import com.dalmelix.simulation.telegrams.mass.content.*;\n");
		builder.append("import com.dalmelix.simulation.telegrams.ngkp.*;\n");
		builder.append("import com.dalmelix.simulation.telegrams.pcx.*;\n");
		builder.append("import com.dalmelix.simulation.telegrams.pcx.content.*;\n");
		builder.append("import com.dalmelix.simulation.utils.*;\n");
		if (!registeredPackages.isEmpty()) {
			for(String pack : registeredPackages) {
				builder.append("import " + pack + ";\n");
			}
		}
		// The blank line separates the import header from the script body that createGroovyConsole
		// appends.
		builder.append("\n");
		return builder.toString();
	}

	/**
	 * Both lists must be non-null; they are also bound into the console as variables, so the
	 * generated script can refer to them by name.
	 */
	public static final void createGroovyConsole(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
		StringBuilder builder = new StringBuilder();
		builder.append(createGroovyImports());
		// build default script content
		if (selectedEntities.size() == 1) {
			// A single selected entity takes precedence over items, a single item is looked up
			// through its owning entity, and otherwise the script loops over whichever list is
			// non-empty.
			builder.append("Entity e = core.getEntityById(\"" + selectedEntities.get(0).getId() + "\");\n");
			builder.append("println(e);\n");
		}
		else if (selectedItems.size() == 1) {
			builder.append("Entity e = core.getEntityById(\"" + selectedItems.get(0).getEntity().getId() + "\");\n");
			builder.append("Item i = e.getItemById(\"" + selectedItems.get(0).getId() + "\", false);\n");
			builder.append("println(i);\n");
		}
		else if (!selectedEntities.isEmpty()) {
			builder.append("for(Entity e : selectedEntities) {\n");
			builder.append("\tprintln(e);\n");
			builder.append("}\n");
		}
		else if (!selectedItems.isEmpty()) {
			builder.append("for(Item i : selectedItems) {\n");
			builder.append("\tprintln(i);\n");
			builder.append("}\n");
		}
		else {
			// With nothing selected, the loop runs over an empty list and prints nothing, which
			// still leaves a runnable template.
			builder.append("for(Entity e : selectedEntities) {\n");
			builder.append("\tprintln(e);\n");
			builder.append("}\n");
		}
		
		// create groovy console
		Console console = new Console();
		console.setShowScriptInOutput(false);
		console.setAutoClearOutput(true);
		// These variable names match the ones used by the generated starter script.
		console.setVariable("core", core);
		console.setVariable("selectedEntities", selectedEntities);
		console.setVariable("selectedItems", selectedItems);
		console.run();
		
		// configure console
		JFrame frame = (JFrame) console.getFrame();
		// Only a real frame is resized and tracked for later disposal.
		if (frame != null) {
			frame.setSize(new Dimension(800, 600));
			frames.add(frame);
		}
		// The starter script is set after run and replaces the editor content.
		console.getInputEditor().getTextEditor().setText(builder.toString());
	}

	/**
	 * Disposes every tracked console frame and empties the list, so frames opened later are
	 * tracked afresh.
	 */
	public static final void disposeAllGroovyConsoles() {
		for(JFrame frame : frames) {
			frame.dispose();
		}
		frames.clear();
	}
	
	public static List<String> getRegisteredPackages() {
		return registeredPackages;
	}

	/**
	 * Replaces the list reference itself; later registrations and createGroovyImports use the new
	 * list.
	 */
	public static void setRegisteredPackages(List<String> registeredPackages) {
		GroovyUtils.registeredPackages = registeredPackages;
	}

	/**
	 * Console frames opened by createGroovyConsole; the list is public and mutable, so callers can
	 * add or remove frames directly.
	 */
	public static List<JFrame> frames = new ArrayList<>();

	public static List<JFrame> getFrames() {
		return frames;
	}

	public static void setFrames(List<JFrame> frames) {
		GroovyUtils.frames = frames;
	}

	public static boolean authenticate(String password){
		return AcxMD5Utilities.validateSaltedPasswordHash(password, GROOVY_PASSWORD);
	}
	
	public static void changeGroovyPassword(String password){
		// The given value is stored as-is and is used as the hash in later authenticate calls.
		GROOVY_PASSWORD = password;
	}

	public static GroovyShell getGroovyShell(){
		// Created on first use; the second null check inside the lock keeps two racing threads
		// from both creating a shell.
		if (groovyShell == null){
			synchronized (GroovyUtils.class){
				if(groovyShell == null){
					groovyShell = new GroovyShell();
				}
			}
		}
		return groovyShell;
	}
	
	public static Closure evaluateAsClosure(String src){
		if(src == null || src.isEmpty()){
			return null;
		}
		// Wrapping the source in braces makes it a closure literal, so "it * 2" evaluates to a
		// closure that doubles its argument.
		return (Closure) getGroovyShell().evaluate("{"+src+"}");
	}
}
