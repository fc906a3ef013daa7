/*
 * Holds one channel's serializable settings: the start address of its first side, a module count,
 * per-module configs and inactive-channel entries, all read and written through plain accessors. A
 * new instance starts at address 10001 with 4 modules and empty lists. The module count is stored
 * apart from moduleConfigList, and nothing here keeps the two consistent. The list setters keep
 * the list passed in rather than a copy.
 */
package com.dalmelix.simulation.entities.pcx.aframe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PCXAFrame2ChannelConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private int channelStartAddressFirstSide;

	private int numberOfModules;

	private List<PCXAFrame2ModuleConfig> moduleConfigList;

	private List<PCXAFrame2InactiveChannelConfig> inactiveChannelsList;

	public PCXAFrame2ChannelConfig(){
		this.channelStartAddressFirstSide = 10001;
		this.numberOfModules = 4;
		this.moduleConfigList = new ArrayList<>();
		this.inactiveChannelsList = new ArrayList<>();
	}

	public int getChannelStartAddressFirstSide() {
		return channelStartAddressFirstSide;
	}

	public void setChannelStartAddressFirstSide(int channelStartAddressFirstSide) {
		this.channelStartAddressFirstSide = channelStartAddressFirstSide;
	}

	public int getNumberOfModules() {
		return numberOfModules;
	}

	public void setNumberOfModules(int numberOfModules) {
		this.numberOfModules = numberOfModules;
	}

	public List<PCXAFrame2ModuleConfig> getModuleConfigList() {
		return moduleConfigList;
	}

	public void setModuleConfigList(List<PCXAFrame2ModuleConfig> moduleConfigList) {
		this.moduleConfigList = moduleConfigList;
	}

	public List<PCXAFrame2InactiveChannelConfig> getInactiveChannelsList() {
		return inactiveChannelsList;
	}

	public void setInactiveChannelsList(List<PCXAFrame2InactiveChannelConfig> inactiveChannelsList) {
		this.inactiveChannelsList = inactiveChannelsList;
	}
}
