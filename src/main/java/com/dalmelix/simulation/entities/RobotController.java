/*
 * Holds the simulation's Robot entities in a map keyed by entity id, rebuilt from the core's
 * entity list on every reset; getRobots returns null until the first onReset has run.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.RobotControllerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * robot controller possesses a map of all the Robots, keyed by id.
 */
public class RobotController extends Entity {
	private static final long serialVersionUID = 1L;

	protected transient Map<String, Robot> robots;

	public RobotController() {
		sizex = 1;
		sizey = 1;
		sizez = 1;
	}
	
	@Override
	public void onReset() {
		super.onReset();
		
		robots = new HashMap<>();
		
		for (Entity entity : core.getEntities()) {
			if (entity instanceof Robot) {
				// Robots sharing an id overwrite each other, so the map holds one robot per id.
				robots.put(entity.getId(), (Robot) entity);
			}
		}
	}
	
	@Override
	public String getCategory() {
		return "Robot";
	}

	@Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new RobotControllerRuntimeDialog(parent);
    }

		
	public Map<String, Robot> getRobots() {
		return robots;
	}
	
	public void setRobots(Map<String, Robot> robots) {
		this.robots = robots;
	}
	
}
