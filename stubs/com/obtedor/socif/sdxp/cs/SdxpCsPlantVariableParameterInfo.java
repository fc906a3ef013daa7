// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import com.obtedor.socif.sdxp.SdxpTelegram;
import java.util.ArrayList;
import java.util.List;

public class SdxpCsPlantVariableParameterInfo extends SdxpTelegram {
	public SdxpCsPlantVariableParameterInfo() { super("PVPINF"); }
	private String changeMark;
	private Integer telegramPart;
	private Boolean telegramComplete;
	private List<SdxpCsPlantVariableParamInfoStructure> plantVariableParameterInfos = new ArrayList<>();
	public String getChangeMark() { return changeMark; }
	public void setChangeMark(String changeMark) { this.changeMark = changeMark; }
	public Integer getTelegramPart() { return telegramPart; }
	public void setTelegramPart(Integer telegramPart) { this.telegramPart = telegramPart; }
	public Boolean getTelegramComplete() { return telegramComplete; }
	public void setTelegramComplete(Boolean telegramComplete) { this.telegramComplete = telegramComplete; }
	public List<SdxpCsPlantVariableParamInfoStructure> getPlantVariableParameterInfos() { return plantVariableParameterInfos; }
	public void setPlantVariableParameterInfos(List<SdxpCsPlantVariableParamInfoStructure> plantVariableParameterInfos) { this.plantVariableParameterInfos = plantVariableParameterInfos; }
	public void addPlantVariableParameterInfo(SdxpCsPlantVariableParamInfoStructure value) { plantVariableParameterInfos.add(value); }
}
