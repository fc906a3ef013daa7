// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import java.util.LinkedHashMap;
import java.util.Map;

public class SdxpCsLuErrorStructure {
	private Boolean barcodeMismatch;
	private Boolean contourErrorBack;
	private Boolean contourErrorFront;
	private Boolean contourErrorLeft;
	private Boolean contourErrorRight;
	private Boolean dataError;
	private Boolean fillingError;
	private Boolean footBlockError;
	private Boolean footBoardError;
	private Boolean footFreeSpaceError;
	private Boolean heightError;
	private Boolean lengthError;
	private Boolean manualError;
	private Boolean multiBarcodeReadError;
	private Boolean weightError;
	private Boolean widthError;
	private Boolean duplicateLuIdentifierError;
	private Map<String,Boolean> projectErrors = new LinkedHashMap<>();
	public Boolean getBarcodeMismatch() { return barcodeMismatch; }
	public void setBarcodeMismatch(Boolean barcodeMismatch) { this.barcodeMismatch = barcodeMismatch; }
	public Boolean getContourErrorBack() { return contourErrorBack; }
	public void setContourErrorBack(Boolean contourErrorBack) { this.contourErrorBack = contourErrorBack; }
	public Boolean getContourErrorFront() { return contourErrorFront; }
	public void setContourErrorFront(Boolean contourErrorFront) { this.contourErrorFront = contourErrorFront; }
	public Boolean getContourErrorLeft() { return contourErrorLeft; }
	public void setContourErrorLeft(Boolean contourErrorLeft) { this.contourErrorLeft = contourErrorLeft; }
	public Boolean getContourErrorRight() { return contourErrorRight; }
	public void setContourErrorRight(Boolean contourErrorRight) { this.contourErrorRight = contourErrorRight; }
	public Boolean getDataError() { return dataError; }
	public void setDataError(Boolean dataError) { this.dataError = dataError; }
	public Boolean getFillingError() { return fillingError; }
	public void setFillingError(Boolean fillingError) { this.fillingError = fillingError; }
	public Boolean getFootBlockError() { return footBlockError; }
	public void setFootBlockError(Boolean footBlockError) { this.footBlockError = footBlockError; }
	public Boolean getFootBoardError() { return footBoardError; }
	public void setFootBoardError(Boolean footBoardError) { this.footBoardError = footBoardError; }
	public Boolean getFootFreeSpaceError() { return footFreeSpaceError; }
	public void setFootFreeSpaceError(Boolean footFreeSpaceError) { this.footFreeSpaceError = footFreeSpaceError; }
	public Boolean getHeightError() { return heightError; }
	public void setHeightError(Boolean heightError) { this.heightError = heightError; }
	public Boolean getLengthError() { return lengthError; }
	public void setLengthError(Boolean lengthError) { this.lengthError = lengthError; }
	public Boolean getManualError() { return manualError; }
	public void setManualError(Boolean manualError) { this.manualError = manualError; }
	public Boolean getMultiBarcodeReadError() { return multiBarcodeReadError; }
	public void setMultiBarcodeReadError(Boolean multiBarcodeReadError) { this.multiBarcodeReadError = multiBarcodeReadError; }
	public Boolean getWeightError() { return weightError; }
	public void setWeightError(Boolean weightError) { this.weightError = weightError; }
	public Boolean getWidthError() { return widthError; }
	public void setWidthError(Boolean widthError) { this.widthError = widthError; }
	public Boolean getDuplicateLuIdentifierError() { return duplicateLuIdentifierError; }
	public void setDuplicateLuIdentifierError(Boolean duplicateLuIdentifierError) { this.duplicateLuIdentifierError = duplicateLuIdentifierError; }
	public Map<String,Boolean> getProjectErrors() { return projectErrors; }
	public void setProjectErrors(Map<String,Boolean> projectErrors) { this.projectErrors = projectErrors; }
	public void addProjectError(String key, Boolean value) { projectErrors.put(key, value); }
	public Boolean getProjectError(String name) { return projectErrors.get(name); }
}
