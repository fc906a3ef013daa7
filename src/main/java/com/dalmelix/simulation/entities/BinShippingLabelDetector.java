/*
 * Checks which faces of a bin carry a readable shipping label, considering only the faces enabled
 * in its configuration. It also tags each completed bin to send its contour. getBarcodeCheckResult
 * returns eight flags: one per face for a missing label, one for more than one label being read,
 * and one for those labels differing. Front and back detection start enabled; left, right and top
 * start disabled.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BinShippingLabelDetector extends BinScanner {
	private static final long serialVersionUID = 1L;
	
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("is there detection of labels on the left face of the item?")
	protected boolean detectLeft;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("is there detection of labels on the right face of the item?")
	protected boolean detectRight;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("is there detection of labels on the front of the item?")
	protected boolean detectFront = true;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("is there detection of labels on the back of the item?")
	protected boolean detectBack = true;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("is there detection of labels on top of the item?")
	protected boolean detectTop;

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();

		setBooleanProperty("detectLeft", detectLeft, "Label Detector");
		setBooleanProperty("detectRight", detectRight, "Label Detector");
		setBooleanProperty("detectFront", detectFront, "Label Detector");
		setBooleanProperty("detectBack", detectBack, "Label Detector");
		setBooleanProperty("detectTop", detectTop, "Label Detector");
	}

	@Override
	public void onPropertiesChanged() {
		detectLeft = getBooleanProperty("detectLeft");
		detectRight = getBooleanProperty("detectRight");
		detectFront = getBooleanProperty("detectFront");
		detectBack = getBooleanProperty("detectBack");
		detectTop = getBooleanProperty("detectTop");

		super.onPropertiesChanged();
	}

	@Override
	public void handleCompletion(Bin bin) {

		// Set before super.handleCompletion runs, so the tag is already on the bin during base
		// completion handling.
		bin.setBooleanTag("sendContour", true);

		super.handleCompletion(bin);
	}

	@Override
	public boolean[] getBarcodeCheckResult(Bin bin) {

		// Index 7 is never set here and stays false.
		boolean[] checkResult = new boolean[8];

		/*
		0 - not present on left face
		1 - not present on right face
		2 - not present on front
		3 - not present on back
		4 - not present on top
		5 - multiple labels detected
	    6 - different labels detected (per face)
		 */

		List<String> labels = new ArrayList<>();


		//get each shipping label from bin and check if there is at least 1 present.
		if (detectLeft) {
			String label = bin.getShippingLabel(LabelPosition.Left);
			if (isEmptyOrNoRead(label)) {
				checkResult[0] = true;
			} else {
				labels.add(label);
			}
		}
		
		// A disabled face leaves its flag false and adds no label.
		if (detectRight) {
			String label = bin.getShippingLabel(LabelPosition.Right);
			if (isEmptyOrNoRead(label)) {
				checkResult[1] = true;
			} else {
				labels.add(label);
			}
		}

		if (detectFront) {
			String label = bin.getShippingLabel(LabelPosition.Front);
			if (isEmptyOrNoRead(label)) {
				checkResult[2] = true;
			} else {
				labels.add(label);
			}
		}

		if (detectBack) {
			String label = bin.getShippingLabel(LabelPosition.Back);
			if (isEmptyOrNoRead(label)) {
				checkResult[3] = true;
			} else {
				labels.add(label);
			}
		}

		if (detectTop) {
			String label = bin.getShippingLabel(LabelPosition.Top);
			if (isEmptyOrNoRead(label)) {
				checkResult[4] = true;
			} else {
				labels.add(label);
			}
		}
		
		logDebug("detected labels: "+labels);

		
		//	return which sides are missing label, and if labels are different or duplicated
		
		checkResult[5] = labels.size()>1;
		if (checkResult[5]) {
			checkResult[6] = (new HashSet<String>(labels)).size()>1;
		}

		return checkResult;
	}
	
	private boolean isEmptyOrNoRead(String bc) {
	
		// Null, empty, and "noread" or "noscan" in any letter case all count as no label.
		if (bc==null) {
			return true;
		}
		
		if (bc.isEmpty() || bc.equalsIgnoreCase("noread") || bc.equalsIgnoreCase("noscan")) {
			return true;
		}
		
		return false;
	}
}
