/*
 * Builds a form of Swing text fields for an item's LU id, type, style, dimensions, weight, three
 * project key/value rows, three further-identifier key/value rows and rotation, and adds them to a
 * given panel. onPrepare fills the fields from one defaults object, falling back field by field to
 * a second one when the first holds an empty string, empty list or zero. setCreatorValues writes
 * the current text back into the creator's item defaults, and initializeItem applies the same text
 * directly to an Item as its id, tags, sizes and rotation. All three methods share the same text
 * fields, so both write methods use whatever the user last typed.
 */
package com.dalmelix.simulation.dialogs.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.sdxp.CsFurtherIdentifierParam;
import com.dalmelix.simulation.entities.sdxp.CsItemDefaults;
import com.dalmelix.simulation.entities.sdxp.CsProjectValueParam;
import com.dalmelix.simulation.entities.sdxp.SdxpItemCreator;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.RegexUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

public class SdxpRuntimeDialogCreateItemFields {
	protected JTextField idInput;
	protected JTextField typeInput;
	protected JTextField styleInput;
	protected JTextField rotationInput;
	protected JTextField widthInput;
	protected JTextField lengthInput;
	protected JTextField heightInput;
	protected JTextField weightInput;

	/**
	 * Three project key/value rows; a row is used only when its key field is non-empty, while its
	 * value may be empty.
	 */
	protected JTextField prjValsKey1;
	protected JTextField prjValsKey2;
	protected JTextField prjValsKey3;
	protected JTextField prjValsInput1;
	protected JTextField prjValsInput2;
	protected JTextField prjValsInput3;

	/**
	 * Further-identifier rows, which follow the same non-empty-key rule as the project rows.
	 */
	protected JTextField fuIdsKey1;
	protected JTextField fuIdsKey2;
	protected JTextField fuIdsKey3;
	protected JTextField fuIdsInput1;
	protected JTextField fuIdsInput2;
	protected JTextField fuIdsInput3;

	/**
	 * Numeric fields start at "0" and the id at "Item", so an untouched form parses to zeros. The
	 * order of the panel.add calls sets the on-screen order, which places length before width and
	 * rotation last. 125 and 100 are passed unchanged to the key/value helper.
	 */
	public SdxpRuntimeDialogCreateItemFields(JPanel panel) {
		
		idInput = new JTextField("Item");
		typeInput = new JTextField("");
		styleInput = new JTextField("");
		rotationInput = new JTextField("0");
		widthInput = new JTextField("0");
		lengthInput = new JTextField("0");
		heightInput = new JTextField("0");
		weightInput = new JTextField("0");

		prjValsKey1 = new JTextField("");
		prjValsKey2 = new JTextField("");
		prjValsKey3 = new JTextField("");
		prjValsInput1 = new JTextField("");
		prjValsInput2 = new JTextField("");
		prjValsInput3 = new JTextField("");

		fuIdsKey1 = new JTextField("");
		fuIdsKey2 = new JTextField("");
		fuIdsKey3 = new JTextField("");
		fuIdsInput1 = new JTextField("");
		fuIdsInput2 = new JTextField("");
		fuIdsInput3 = new JTextField("");

		panel.add(DialogUtils.createLabelledComponent("LU Id:", idInput));
		panel.add(DialogUtils.createLabelledComponent("LU Type:", typeInput));
		panel.add(DialogUtils.createLabelledComponent("LU Style:", styleInput));
		panel.add(DialogUtils.createLabelledComponent("LU Length (mm):", lengthInput));
		panel.add(DialogUtils.createLabelledComponent("LU Width (mm):", widthInput));
		panel.add(DialogUtils.createLabelledComponent("LU Height (mm):", heightInput));
		panel.add(DialogUtils.createLabelledComponent("LU Weight (g):", weightInput));

		panel.add(DialogUtils.createLabelledKeyValueComponents("LU Project Key/Value:", prjValsKey1, prjValsInput1, 125, 100));
		panel.add(DialogUtils.createLabelledKeyValueComponents("LU Project Key/Value:", prjValsKey2, prjValsInput2, 125, 100));
		panel.add(DialogUtils.createLabelledKeyValueComponents("LU Project Key/Value:", prjValsKey3, prjValsInput3, 125, 100));

		panel.add(DialogUtils.createLabelledKeyValueComponents("Further Id Key/Value:", fuIdsKey1, fuIdsInput1, 125, 100));
		panel.add(DialogUtils.createLabelledKeyValueComponents("Further Id Key/Value:", fuIdsKey2, fuIdsInput2, 125, 100));
		panel.add(DialogUtils.createLabelledKeyValueComponents("Further Id Key/Value:", fuIdsKey3, fuIdsInput3, 125, 100));

		panel.add(DialogUtils.createLabelledComponent("Item Rotation:", rotationInput));
	}

	/**
	 * Numeric text is parsed with a default of 0, so blank or non-numeric input is stored as 0.
	 */
	public void setCreatorValues(SdxpItemCreator creator) {
		CsItemDefaults def = creator.getItemDefaults();

		def.setLuId(idInput.getText());
		def.setLuType(typeInput.getText());
		def.setLuStyle(styleInput.getText());

		def.setLuLength(IntegerProperty.parseInteger(lengthInput.getText(), 0));
		def.setLuWidth(IntegerProperty.parseInteger(widthInput.getText(), 0));
		def.setLuHeight(IntegerProperty.parseInteger(heightInput.getText(), 0));
		def.setLuWeight(IntegerProperty.parseInteger(weightInput.getText(), 0));

		// The list is cleared first so that repeated calls replace entries rather than pile them
		// up. Rows with an empty key are skipped and order is kept, so filling only key 2 gives a
		// one-entry list holding row 2.
		def.getLuProjectValues().clear();
		if (!prjValsKey1.getText().isEmpty()) {
			def.getLuProjectValues().add(new CsProjectValueParam(prjValsKey1.getText(), prjValsInput1.getText()));
		}
		if (!prjValsKey2.getText().isEmpty()) {
			def.getLuProjectValues().add(new CsProjectValueParam(prjValsKey2.getText(), prjValsInput2.getText()));
		}
		if (!prjValsKey3.getText().isEmpty()) {
			def.getLuProjectValues().add(new CsProjectValueParam(prjValsKey3.getText(), prjValsInput3.getText()));
		}

		// Built the same way as the project values, with 0 to 3 entries.
		def.getFurtherIdentifiersOnLu().clear();
		if (!fuIdsKey1.getText().isEmpty()) {
			def.getFurtherIdentifiersOnLu().add(new CsFurtherIdentifierParam(fuIdsKey1.getText(), fuIdsInput1.getText()));
		}
		if (!fuIdsKey2.getText().isEmpty()) {
			def.getFurtherIdentifiersOnLu().add(new CsFurtherIdentifierParam(fuIdsKey2.getText(), fuIdsInput2.getText()));
		}
		if (!fuIdsKey3.getText().isEmpty()) {
			def.getFurtherIdentifiersOnLu().add(new CsFurtherIdentifierParam(fuIdsKey3.getText(), fuIdsInput3.getText()));
		}

		def.setItemRotation(IntegerProperty.parseInteger(rotationInput.getText(), 0));
	}

	/**
	 * The id is set only when the item has none, so an existing id is never overwritten. Id text
	 * matching containsNumberFormat goes through Item.formatId with the parent; any other text is
	 * used as is.
	 */
	public void initializeItem(Item item, Entity parent) {
		
		if (StringUtils.isEmpty(item.getId())) {
			if (RegexUtil.containsNumberFormat.matcher(idInput.getText()).matches()) {
				item.setId(Item.formatId(idInput.getText(), parent));
			} else {
				item.setId(idInput.getText());
			}
		}

		item.setStringTag("type", typeInput.getText());
		item.setStringTag("style", styleInput.getText());
		
		// dimensions are entered in mm, item sizes are in m
		int length = IntegerProperty.parseInteger(lengthInput.getText(), 0);
		// Dividing by 1000.0 forces floating-point division, so 1200 mm gives the tag 1200 and
		// sizex 1.2, where integer division would give 1. A zero or negative value leaves both the
		// tag and the item's current size unchanged.
		if (length > 0) {
			item.setIntegerTag("length", length);
			item.setSizex(length / 1000.0);
		}
		
		int width = IntegerProperty.parseInteger(widthInput.getText(), 0);
		if (width > 0) {
			item.setIntegerTag("width", width);
			item.setSizey(width / 1000.0);
		}
		
		int height = IntegerProperty.parseInteger(heightInput.getText(), 0);
		if (height > 0) {
			item.setIntegerTag("height", height);
			item.setSizez(height / 1000.0);
		}
		
		// Unlike the dimensions, weight is always tagged, even when it is 0.
		item.setIntegerTag("weight", IntegerProperty.parseInteger(weightInput.getText(), 0));

		// When two rows share a key, the later row wins: key "A" in rows 1 and 3 keeps row 3's
		// value. The HashMap does not keep row order. The tag is written only when at least one
		// key is filled, so otherwise any existing tag is left alone.
		Map<String, String> prjVals = new HashMap<String, String>();
		if (!prjValsKey1.getText().isEmpty()) {
			prjVals.put(prjValsKey1.getText(), prjValsInput1.getText());
		}
		if (!prjValsKey2.getText().isEmpty()) {
			prjVals.put(prjValsKey2.getText(), prjValsInput2.getText());
		}
		if (!prjValsKey3.getText().isEmpty()) {
			prjVals.put(prjValsKey3.getText(), prjValsInput3.getText());
		}
		if (!prjVals.isEmpty()) {
			item.setJsonMapTag("luPrjVals", prjVals);
		}
		
		// Same rules as the project map: a later row wins on a duplicate key, and nothing is
		// written when all keys are empty.
		Map<String, String> fuIds = new HashMap<String, String>();
		if (!fuIdsKey1.getText().isEmpty()) {
			fuIds.put(fuIdsKey1.getText(), fuIdsInput1.getText());
		}
		if (!fuIdsKey2.getText().isEmpty()) {
			fuIds.put(fuIdsKey2.getText(), fuIdsInput2.getText());
		}
		if (!fuIdsKey3.getText().isEmpty()) {
			fuIds.put(fuIdsKey3.getText(), fuIdsInput3.getText());
		}
		if (!fuIds.isEmpty()) {
			item.setJsonMapTag("luFuIds", fuIds);
		}

		// Rotation is parsed as a double here, with 0.0 when the text does not parse.
		item.setRotation(DoubleProperty.parseDouble(rotationInput.getText(), 0.0));
	}

	// empty or zero values in def are taken from load, if given
	public void onPrepare(CsItemDefaults def, CsItemDefaults load, Entity parent) {
		// With a null load, every field comes from def. The string values in def are dereferenced,
		// so they must not be null.
		if ((load != null) && (def.getLuId().isEmpty())) {
			idInput.setText(load.getLuId());
		} else {
			idInput.setText(def.getLuId());
		}

		if ((load != null) && (def.getLuType().isEmpty())) {
			typeInput.setText(load.getLuType());
		} else {
			typeInput.setText(def.getLuType());
		}

		if ((load != null) && (def.getLuStyle().isEmpty())) {
			styleInput.setText(load.getLuStyle());
		} else {
			styleInput.setText(def.getLuStyle());
		}

		// The whole list is taken from one source and never merged: if def has any project values,
		// load's values are ignored entirely.
		List<CsProjectValueParam> luPrjVals = null;
		if ((load != null) && (def.getLuProjectValues().isEmpty())) {
			luPrjVals = load.getLuProjectValues();
		} else {
			luPrjVals = def.getLuProjectValues();
		}
		// Only the first three entries are shown and any further entries are ignored. Rows past
		// the end of the list are not cleared and keep their earlier text.
		Iterator<CsProjectValueParam> luPrjValIter = luPrjVals.iterator();
		if (luPrjValIter.hasNext()) {
			CsProjectValueParam p = luPrjValIter.next();
			prjValsKey1.setText(p.getKey());
			prjValsInput1.setText(p.getValue());
			if (luPrjValIter.hasNext()) {
				p = luPrjValIter.next();
				prjValsKey2.setText(p.getKey());
				prjValsInput2.setText(p.getValue());				
			}
			// This check sits outside the second one, but it can only succeed when the second one
			// has already consumed an entry.
			if (luPrjValIter.hasNext()) {
				p = luPrjValIter.next();
				prjValsKey3.setText(p.getKey());
				prjValsInput3.setText(p.getValue());				
			}			
		}

		List<CsFurtherIdentifierParam> luFuIds = null;
		if ((load != null) && (def.getFurtherIdentifiersOnLu().isEmpty())) {
			luFuIds = load.getFurtherIdentifiersOnLu();
		} else {
			luFuIds = def.getFurtherIdentifiersOnLu();
		}
		// Filled the same way as the project rows, up to three entries.
		Iterator<CsFurtherIdentifierParam> luFuIdIter = luFuIds.iterator();
		if (luFuIdIter.hasNext()) {
			CsFurtherIdentifierParam p = luFuIdIter.next();
			fuIdsKey1.setText(p.getKey());
			fuIdsInput1.setText(p.getValue());
			if (luFuIdIter.hasNext()) {
				p = luFuIdIter.next();
				fuIdsKey2.setText(p.getKey());
				fuIdsInput2.setText(p.getValue());				
			}
			if (luFuIdIter.hasNext()) {
				p = luFuIdIter.next();
				fuIdsKey3.setText(p.getKey());
				fuIdsInput3.setText(p.getValue());				
			}			
		}

		// A zero in def counts as unset: a def width of 0 and a load width of 800 show "800". If
		// both are 0, the field shows "0".
		if ((load != null) && (def.getLuWidth() == 0)) {
			widthInput.setText(Integer.toString(load.getLuWidth()));
		} else {
			widthInput.setText(Integer.toString(def.getLuWidth()));
		}

		if ((load != null) && (def.getLuLength() == 0)) {
			lengthInput.setText(Integer.toString(load.getLuLength()));
		} else {
			lengthInput.setText(Integer.toString(def.getLuLength()));
		}

		if ((load != null) && (def.getLuHeight() == 0)) {
			heightInput.setText(Integer.toString(load.getLuHeight()));
		} else {
			heightInput.setText(Integer.toString(def.getLuHeight()));
		}

		if ((load != null) && (def.getLuWeight() == 0)) {
			weightInput.setText(Integer.toString(load.getLuWeight()));
		} else {
			weightInput.setText(Integer.toString(def.getLuWeight()));
		}

		// Because 0 counts as unset, an explicit rotation of 0 in def cannot override a non-zero
		// rotation from load.
		if ((load != null) && (def.getItemRotation() == 0)) {
			rotationInput.setText(Integer.toString(load.getItemRotation()));
		} else {
			rotationInput.setText(Integer.toString(def.getItemRotation()));
		}
	}

}
