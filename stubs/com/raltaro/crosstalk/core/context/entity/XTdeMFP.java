// Stand-in for the outside library com.raltaro.crosstalk (not served by any registry): material-flow-point view
// (the "mfp:" properties) of an XTEntity.
package com.raltaro.crosstalk.core.context.entity;

import java.util.ArrayList;
import java.util.List;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.context.entity.decorations.AbstractXTEntityDecoration;

import com.raltaro.crosstalk.utility.MechNameUtil;

/** mfp:tuTypes is a list such as "BIN" or "PALLET,BIN" (separated by comma, semicolon, slash or blanks). */
public class XTdeMFP extends AbstractXTEntityDecoration {

	private static final long serialVersionUID = 1L;

	public XTdeMFP(XTEntity decoratedEntity) {
		super(decoratedEntity);
	}

	public String getMechanicalName() {
		return getString("mfp:mechanicalName");
	}

	/** mfp:shortName, else the name. */
	public String getShortName() {
		return getString("mfp:shortName", getName());
	}

	/** mfp:systemName, else the system part of the mechanical name. */
	public String getSystemName() {
		return has("mfp:systemName") ? getString("mfp:systemName") : MechNameUtil.parseSystemName(getMechanicalName());
	}

	public boolean hasMfsNames() {
		return !getString("mfp:mfsNames", "").trim().isEmpty();
	}

	public String getMfsNames() {
		return getString("mfp:mfsNames");
	}

	public void setMfsNames(String mfsNames) {
		set("mfp:mfsNames", mfsNames);
	}

	public int getSystemNumber() {
		return getInteger("mfp:systemNumber");
	}

	public int getUnitNumber() {
		return getInteger("mfp:unitNumber");
	}

	public int getPlaceNumber(int defaultValue) {
		return getInteger("mfp:placeNumber", defaultValue);
	}

	public int getFunctionalPointNumber() {
		return getInteger("mfp:functionalPointNumber");
	}

	public int getConveyorPlaces() {
		return getInteger("mfp:places", 1);
	}

	public double getConveyorSpeed() {
		return getDouble("mfp:conveyorSpeed");
	}

	public String getConveyorType() {
		return getString("mfp:conveyorType");
	}

	public List<String> getTUTypes() {
		List<String> types = new ArrayList<>();
		for (String type : getString("mfp:tuTypes", "").split("[,;/\\s]+")) {
			if (!type.isEmpty()) {
				types.add(type);
			}
		}
		return types;
	}

	public boolean handlesTUType(String tuType) {
		return getTUTypes().stream().anyMatch(tuType::equalsIgnoreCase);
	}

	public boolean isNetProtocol(String protocol) {
		return protocol != null && protocol.equalsIgnoreCase(getString("mfp:netProtocol", "").trim());
	}

	public boolean hasAttributeContourControl() {
		return getBoolean("mfp:attributeContourControl");
	}

	public boolean hasAttributeScale() {
		return getBoolean("mfp:attributeScale");
	}

	public boolean hasAttributeScanner() {
		return getBoolean("mfp:attributeScanner");
	}

	public boolean isSourcePoint() {
		return getBoolean("mfp:sourcePoint");
	}

	public boolean isAnnouncementPoint() {
		return getBoolean("mfp:announcementPoint");
	}

	public boolean isDestinationPoint() {
		return getBoolean("mfp:destinationPoint");
	}

	public boolean isInformationPoint() {
		return getBoolean("mfp:informationPoint");
	}

	public boolean isExceptionPoint() {
		return getBoolean("mfp:exceptionPoint");
	}
}
