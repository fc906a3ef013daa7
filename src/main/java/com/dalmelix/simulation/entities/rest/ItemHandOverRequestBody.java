package com.dalmelix.simulation.entities.rest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.utils.JsonUtils;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsPreInstructionStructure;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * The item handover request, carrying all settings of the item (not only tags).
 */

public class ItemHandOverRequestBody {
	/**
	 * The loading unit id
	 */
	private String loadingUnitID;
	/**
	 * The storage location id, where the item was placed
	 */
	private String storageLocationID;
	/**
	 * The class name of the related visual item
	 */
	private String simpleClassName;

	/**
	 * The extension along the x-axis, therefore the length along the x-axis!
	 */
	protected double sizex;
	/**
	 * The extension along the y-axis, therefore the width along the y-axis!
	 */
	protected double sizey;
	/**
	 * The extension along the z-axis, therefore the height along the z-axis!
	 */
	protected double sizez;

	/**
	 * The optional detail text.
	 */
	@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
	protected String detailText;
	/**
	 * foreGroundColor as integer rgb
	 */
	private int foreGroundColorRbg;
	/**
	 * backGroundColor as integer rgb
	 */
	private int backGroundColorRbg;
	/**
	 * Optional tags for storing item information
	 */
	@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
	private Map<String, Object> tags;
	/**
	 * Optional loading unit handover information.
	 */
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	private SdxpCsLuInfoStructure luInformation;
	/**
	 * Optional pre-instructions.
	 */
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	private List<SdxpCsPreInstructionStructure> preInstructions;

	/**
	 * All fields keep their defaults. The colors stay 0, which
	 * ItemHandOverRequestAdapter.buildItem turns into black.
	 */
	public ItemHandOverRequestBody() {
	}

	/**
	 * Only the two ids are set here. The other fields have package-private setters, so only
	 * classes in this package, such as ItemHandOverRequestAdapter, can fill them.
	 */
	public ItemHandOverRequestBody(String loadingUnitId, String storageLocationId) {
		this();
		loadingUnitID = loadingUnitId;
		storageLocationID = storageLocationId;
	}

	/**
	 * @return the loadingUnitID
	 */
	public String getLoadingUnitID() {
		return loadingUnitID;
	}

	/**
	 * @return the storageLocationID
	 */
	public String getStorageLocationID() {
		return storageLocationID;
	}

	/**
	 * @return the simpleClassName
	 */
	public String getSimpleClassName() {
		return simpleClassName;
	}

	/**
	 * @param simpleClassName the simpleClassName to set
	 */
	void setSimpleClassName(String simpleClassName) {
		this.simpleClassName = simpleClassName;
	}

	/**
	 * @return the sizex
	 */
	public double getSizex() {
		return sizex;
	}

	/**
	 * @param sizex the sizex to set
	 */
	void setSizex(double sizex) {
		this.sizex = sizex;
	}

	/**
	 * @return the sizey
	 */
	public double getSizey() {
		return sizey;
	}

	/**
	 * @param sizey the sizey to set
	 */
	void setSizey(double sizey) {
		this.sizey = sizey;
	}

	/**
	 * @return the sizez
	 */
	public double getSizez() {
		return sizez;
	}

	/**
	 * @param sizez the sizez to set
	 */
	void setSizez(double sizez) {
		this.sizez = sizez;
	}

	/**
	 * @return the detailText
	 */
	public String getDetailText() {
		return detailText;
	}

	/**
	 * @param detailText the detailText to set
	 */
	void setDetailText(String detailText) {
		this.detailText = detailText;
	}

	/**
	 * @return the luInformation
	 */
	public SdxpCsLuInfoStructure getLuInformation() {
		return luInformation;
	}

	/**
	 * @param luInformation the luInformation to set
	 */
	void setLuInformation(SdxpCsLuInfoStructure luInformation) {
		this.luInformation = luInformation;
	}

	/**
	 * @return the preInstructions
	 */
	public List<SdxpCsPreInstructionStructure> getPreInstructions() {
		return preInstructions;
	}

	/**
	 * @param preInstructions the preInstructions to set
	 */
	void setPreInstructions(List<SdxpCsPreInstructionStructure> preInstructions) {
		this.preInstructions = preInstructions;
	}

	/**
	 * @return the foreGroundColorRbg
	 */
	public int getForeGroundColorRbg() {
		// Packed color from Color.getRGB. It is 0 when the item had no foreground color.
		return foreGroundColorRbg;
	}

	/**
	 * @param foreGroundColorRbg the foreGroundColorRbg to set
	 */
	void setForeGroundColorRbg(int foreGroundColorRbg) {
		this.foreGroundColorRbg = foreGroundColorRbg;
	}

	/**
	 * @return the backGroundColorRbg
	 */
	public int getBackGroundColorRbg() {
		return backGroundColorRbg;
	}

	/**
	 * @param backGroundColorRbg the backGroundColorRbg to set
	 */
	void setBackGroundColorRbg(int backGroundColorRbg) {
		this.backGroundColorRbg = backGroundColorRbg;
	}

	/**
	 * @return the tags
	 */
	public Map<String, Object> getTags() {
		return tags;
	}

	/**
	 * @param tags the tags to set
	 */
	void setTags(Map<String, Object> tags) {
		// Keeps the given map reference, so later changes made through that map show up in this
		// body and in toString.
		this.tags = tags;
	}

	/**
	 * A null or empty detail text is left out, and so are null or empty tags.
	 */
	@Override
	public String toString() {
		ToStringBuilder b = new ToStringBuilder("ItemHandOverRequest").append("loadingUnitID", loadingUnitID)
				.append("storageLocationID", storageLocationID).append("simpleClassName", simpleClassName)
				.append("sizex", sizex).append("sizey", sizey).append("sizez", sizez);
		if (StringUtils.isNotEmpty(detailText)) {
			b.append("detailText", detailText);
		}

		if (tags != null && !tags.isEmpty()) {
			b.append("tags", tags);
		}
		
		// preInstructions are printed only when luInformation is set, so pre-instructions alone
		// never appear here.
		if (luInformation != null) {
			b.append("luInformation", JsonUtils.toJsonString(luInformation));
			b.append("preInstructions", JsonUtils.toJsonString(preInstructions));
		}

		return b.toString();
	}

}
