/*
 * Exports the SOC parameter telegrams of SDXP conveyor controllers to a JSON file, one telegram
 * per line, for comparison with a PLC. The controllers come from the selection, either directly or
 * as the controller of a selected SDXP conveyor. In the editor the model is reset under the core
 * mutex and the connectors' handlers are initialised before telegrams are built. Building and
 * writing run on a background thread after the user picks a file. Each controller with a connector
 * yields a location-parameter sequence, a fill-level sequence and a single plant-variable
 * telegram.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.entities.sdxp.AbstractSdxpConveyor;
import com.dalmelix.simulation.entities.sdxp.ConnectorSdxp;
import com.dalmelix.simulation.entities.sdxp.SdxpConveyorController;
import com.dalmelix.simulation.entities.sdxp.SdxpCsArea;
import com.dalmelix.simulation.utils.DialogUtils;
import com.obtedor.socif.sdxp.SdxpTelegram;
import com.obtedor.socif.sdxp.cs.SdxpCsFillLevelParameterInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsFunction;
import com.obtedor.socif.sdxp.cs.SdxpCsLocationParameterInfo;
import com.obtedor.socif.sdxp.cs.SdxpCsPlantVariableParameterInfo;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ExportSdxpSocParametersFunction implements UserFunction {

    @Override
    public String getTitle() {
        return "Export SDXP SOC Parameters";
    }

    @Override
    public String getToolTip() {
        return "Export SDXP SOC Parameters for check/comparison with PLC";
    }

    @Override
    public boolean action(final Core core, final List<Entity> selectedEntities, final List<Item> selectedItems) {
        // Collecting controllers before showing any dialog lets the function stop early with a
        // hint when nothing usable is selected.
        TreeSet<SdxpConveyorController> controllers = getControllers(core, selectedEntities);
        if (controllers.isEmpty()) {
            DialogUtils.showInfo("First select 1 or more SDXP controller entities, then execute the function", getCurrentFrame());
            return false;
        }

        final JFileChooser fileChooser = new JFileChooser(System.getProperty("user.dir"));
        fileChooser.setFileFilter(new FileNameExtensionFilter("JSON (*.json)", "json"));
        fileChooser.setDialogTitle("Select File...");
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
        	String choose = fileChooser.getSelectedFile().getAbsolutePath();
        	// The extension check ignores case, so "plant.JSON" is kept as is, while "plant"
        	// becomes "plant.json".
        	if (!choose.toLowerCase().endsWith(".json")) {
        		choose += ".json";
        	}
    		// Copied into a final local because the anonymous Runnable can only capture
    		// effectively final variables, and choose is reassigned above.
    		final String filename = choose;
        	new Thread(new Runnable() {
                @Override
                public void run() {
                    List<SdxpTelegram> telegrams = getSdxpSocParameterTelegrams(controllers);
                    try (BufferedWriter writer = new BufferedWriter(
                    		new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"))) {
                    	for (SdxpTelegram telegram : telegrams) {
	                    	// Each telegram is written as one JSON document followed by a newline.
	                    	// The file is therefore line-delimited JSON rather than a single JSON
	                    	// array.
	                    	writer.append(ConnectorSdxp.getObjectWriter().writeValueAsString(telegram));
	                    	writer.append("\n");
                    	}
                        writer.flush();
                    } catch (Exception e) {
                        // Any exception from building or writing the telegrams is reported to the
                        // user and logged. The try-with-resources block still closes the writer.
                        DialogUtils.showError("Unable to export SDXP SOC Parameters. See log file for details.", null);
                        core.logError(this, "unable to export SDXP SOC Parameters: " + e.toString(), e);
                    }
                }
            }).start();
        }
        return false;
    }

    /**
     * Returns a TreeSet, so controllers are deduplicated and ordered by their natural ordering. A
     * controller that is selected directly and also reached through one of its conveyors is
     * exported once.
     */
    private TreeSet<SdxpConveyorController> getControllers(Core core, List<Entity> selectedEntities) {
    	TreeSet<SdxpConveyorController> controllers = new TreeSet<>();
    	
    	// The reset and the reads of the selection happen while holding the core mutex, so they
    	// are not interleaved with other work that synchronises on it.
    	synchronized (core.getMutex()) {
	        // reset the model first when running in the editor
	        if (Editor.getCurrentInstance().isVisible()) {
	            core.reset();
	        }
	    	for (Entity entity : selectedEntities) {
	    		if (entity instanceof SdxpConveyorController) {
	    			controllers.add((SdxpConveyorController) entity);
        		}
	    		if (entity instanceof AbstractSdxpConveyor) {
	    			controllers.add(((AbstractSdxpConveyor) entity).getController());
        		}
	    	}
    	}
    	
    	return controllers;
    }

	/**
	 * Builds every telegram in controller order into one list. Within each controller, part
	 * numbers restart at 1 for each telegram kind.
	 */
	private List<SdxpTelegram> getSdxpSocParameterTelegrams(TreeSet<SdxpConveyorController> controllers) {
		List<SdxpTelegram> telegrams = new LinkedList<SdxpTelegram>();

        // initialize the connector handlers when running in the editor
    	if (Editor.getCurrentInstance().isVisible()) {
	        // Connectors are collected into a set so a connector shared by several controllers has
	        // initHandlers called only once.
	        Set<ConnectorSdxp> connectors = controllers.stream().
	        		filter(c -> c.getConnector() != null).
	        		map(c -> c.getConnector()).collect(Collectors.toSet());
	        connectors.forEach(connector -> {
	        	synchronized (connector.getCore().getMutex()) {
	        		connector.initHandlers();
	        	}
	        });
    	}

        controllers.forEach(controller -> {
			ConnectorSdxp connector = controller.getConnector();
			// Controllers without a connector cannot fill header fields and are skipped entirely,
			// so they contribute no telegrams.
			if (connector == null) {
				return;
			}
			
	    	// Location telegrams are numbered from 1 across both loops. For example, two
	    	// MFS-relevant indexed conveyors and one external direction give parts 1, 2 and 3, and
	    	// the closing telegram gets part 4.
	    	int telePart = 1;
	    	for (AbstractSdxpConveyor conveyor : controller.getIndexedConveyors().values()) {
	    		if (conveyor.isMfsRelevant()) {
					SdxpCsLocationParameterInfo info = conveyor.createLocationParameterInfo(telePart++, controller);
					connector.setHeaderFields(info, controller, controller.getDefaultTcpConnectionNumber(info));
					telegrams.add(info);
	    		}
	    	}
	    	for (AbstractSdxpConveyor conveyor : controller.getExternalDirections().values()) {
				SdxpCsLocationParameterInfo info = conveyor.createLocationParameterInfo(telePart++, controller);
				connector.setHeaderFields(info, controller, controller.getDefaultTcpConnectionNumber(info));
				telegrams.add(info);
	    	}
	    	// The closing telegram carries no conveyor data, only the next part number and the
	    	// complete flag. It is emitted even when no conveyor qualified, in which case it is
	    	// part 1.
	    	SdxpCsLocationParameterInfo info = new SdxpCsLocationParameterInfo();
			info.setTelegramPart(telePart);
			info.setTelegramComplete(true);
			connector.setHeaderFields(info, controller, controller.getDefaultTcpConnectionNumber(info));
			telegrams.add(info);

	    	// Fill-level telegrams use their own counter. Indexed conveyors with a fill-level
	    	// parameter come first, then controller areas, then a closing telegram with the next
	    	// number.
	    	int telePart1 = 1;
	    	for (AbstractSdxpConveyor conveyor : controller.getIndexedConveyors().values()) {
	    		if (conveyor.hasFillLevelParam()) {
	    			SdxpCsFillLevelParameterInfo info1 = conveyor.createFillLevelParameterInfo(telePart1++);
					connector.setHeaderFields(info1, controller, controller.getDefaultTcpConnectionNumber(info1));
					telegrams.add(info1);
	    		}
	    	}
	    	for (SdxpCsArea area : controller.getFillLevelAreas()) {
	    		if (area.hasFillLevelParam()) {
	    			SdxpCsFillLevelParameterInfo info1 = controller.createFillLevelParameterInfo(area, telePart1++);
					connector.setHeaderFields(info1, controller, controller.getDefaultTcpConnectionNumber(info1));
					telegrams.add(info1);
	    		}
	    	}
	    	SdxpCsFillLevelParameterInfo info1 = new SdxpCsFillLevelParameterInfo();
			info1.setTelegramPart(telePart1);
			info1.setTelegramComplete(true);
			connector.setHeaderFields(info1, controller, controller.getDefaultTcpConnectionNumber(info1));
			telegrams.add(info1);

			// All plant variables of the controller go into a single telegram. That telegram is
			// therefore part 1 and already complete.
			SdxpCsPlantVariableParameterInfo info2 = new SdxpCsPlantVariableParameterInfo();
	        controller.getPlantVariables().forEach(v -> info2.addPlantVariableParameterInfo(v.toParamInfoStruct()));
	
	        info2.setTelegramPart(1);
	        info2.setTelegramComplete(true);
	        // The change mark is looked up under the PVPINF function name in the controller's
	        // change-mark map.
	        info2.setChangeMark(controller.getChangeMarks().get(SdxpCsFunction.PVPINF.name()));
	        connector.setHeaderFields(info2, controller, controller.getDefaultTcpConnectionNumber(info2));
			telegrams.add(info2);
		});

		return telegrams;
	}

    /**
     * Returns the current frame.
     */
    public JFrame getCurrentFrame() {
        // Prefers the editor when it is visible, otherwise the visible animation window, and
        // otherwise returns null. The result is used as the parent of the info dialog.
        if (Editor.getCurrentInstance().isVisible()) {
            return Editor.getCurrentInstance();
        }

        if (Animation.getCurrentInstance().isVisible()) {
            return Animation.getCurrentInstance();
        }

        return null;
    }

    @Override
    public boolean enableInEditor() {
        return true;
    }

    @Override
    public boolean enableInAnimation() {
        return true;
    }
}
