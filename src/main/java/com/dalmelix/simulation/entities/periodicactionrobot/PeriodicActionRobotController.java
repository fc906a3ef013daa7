/*
 * Keeps an index of every PeriodicActionRobot entity in the core, keyed by robot id and rebuilt on
 * each reset. The controller's runtime dialog reads this map to list the robots and to act on
 * them.
 */
package com.dalmelix.simulation.entities.periodicactionrobot;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class PeriodicActionRobotController extends Entity {
	private static final long serialVersionUID = 1L;

	/**
	 * Not serialized; onReset rebuilds it. Robots that share an id keep only the last one put.
	 */
	protected transient Map<String,PeriodicActionRobot> robots;
	
	public void onReset() {
		super.onReset();

		robots=new HashMap<>();
		for(PeriodicActionRobot robot : core.getEntitiesByClass(PeriodicActionRobot.class)) {
			robots.put(robot.getId(), robot);
		}
	}
	
	@Override
	public String getCategory() {
		return "Robot";
	}
	

	

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new PeriodicActionRobotControllerRuntimeDialog(parent);
	}

	public Map<String, PeriodicActionRobot> getRobots() {
		return robots;
	}

	public void setRobots(Map<String, PeriodicActionRobot> robots) {
		this.robots = robots;
	}


}
