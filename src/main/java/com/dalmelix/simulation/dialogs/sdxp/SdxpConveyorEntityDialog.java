/*
 * Enables and disables rows of the conveyor property table according to which SDXP features are
 * switched on. When the dialog is prepared, onPrepare greys out the rows of each feature the
 * conveyor lacks. After that, a table listener reacts to each edit in the value column and enables
 * or disables the rows that depend on the edited key. Both paths use getDependentRows, which maps
 * a flag key to row indexes by key prefix or by the property names of the parameter classes, and
 * which reads the conveyor field set by onPrepare.
 */
package com.dalmelix.simulation.dialogs.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityDialog;
import com.dalmelix.simulation.entities.sdxp.AbstractSdxpConveyor;
import com.dalmelix.simulation.entities.sdxp.CsCommunicationPointParam;
import com.dalmelix.simulation.entities.sdxp.CsFillLevelParam;
import com.dalmelix.simulation.properties.PropertyEvaluator;

import java.awt.Window;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * decides which fill level or segmentation parameters should be enabled depending on capabilities of conveyor
 */
public class SdxpConveyorEntityDialog extends EntityDialog {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Keys of the boolean flag rows whose values switch groups of other rows; they are compared
	 * with column 0 of the table data.
	 */
	protected static final String REPORTING_POINT="reportingPoint";
	protected static final String POINT_OF_INTEREST="pointOfInterest";
	protected static final String DIRECTION_MARK="directionMark";
	protected static final String COMMUNICATION_POINT="communicationPoint";
	
	protected static final String FILL_LEVEL_PARAM="fillLevelParam";
	protected static final String PROVIDE_COUNT="provideCount";
	protected static final String PROVIDE_FREE_CAPACITY="provideFreeCapacity";
	
	protected Map<String,Boolean> filters;
	/**
	 * Entity being edited, set in onPrepare; getDependentRows and isAnyTrueOrHasSegParam read it.
	 */
	protected AbstractSdxpConveyor conveyor;
	
	public SdxpConveyorEntityDialog(Window parent) {
		super(parent);
	}
	
	@Override
	public void onCreate() {
		filters=new HashMap<>();
		super.onCreate();
		properties.getModel().addTableModelListener(new TableModelListener() {		
			@Override
			public void tableChanged(TableModelEvent e) {
				if (e.getType()==TableModelEvent.UPDATE && e.getColumn()==1) {
					for (int row=e.getFirstRow(); row<=e.getLastRow(); row++) {
						String[][] data=properties.getModel().getData();
						String key=data[row][0];
						String value=data[row][1];
						Set<Integer> affectedRows=getDependentRows(key, value, data);
						if (!affectedRows.isEmpty()) {
							// Boolean.valueOf is true only for the text "true" in any letter case,
							// so any other text, including an empty cell, disables the dependent
							// rows.
							if (Boolean.valueOf(value)) {
								properties.removeDisabledRows(affectedRows);			
							} else {
								properties.addDisabledRows(affectedRows);						
							}						
						}
					}				
				}
			}			
		});
	}
	
	@Override
	public void onPrepare(Entity _entity, boolean _enabled) {
		super.onPrepare(_entity, _enabled);
		conveyor=(AbstractSdxpConveyor) _entity;
		Set<Integer> disabledRows=new HashSet<>();
		if (!conveyor.isReportingPoint()) {
			// Passing "false" makes getDependentRows add the communication-point rows only when no
			// other flag that needs them is set.
			disabledRows.addAll(getDependentRows(REPORTING_POINT, "false", properties.getModel().getData()));
		}
		if (!conveyor.isPointOfInterest()) {
			disabledRows.addAll(getDependentRows(POINT_OF_INTEREST, "false", properties.getModel().getData()));
		}
		if (!conveyor.isDirectionMark()) {
			disabledRows.addAll(getDependentRows(DIRECTION_MARK, "false", properties.getModel().getData()));
		}
		if (!conveyor.hasFillLevelParam()) {
			disabledRows.addAll(getDependentRows(FILL_LEVEL_PARAM, "false", properties.getModel().getData()));
		}
		// These rows stay enabled when the conveyor needs them, even if a check above added them;
		// getDependentRows ignores the value argument for this key.
		if (conveyor.isCommunicationPointOrDirectionMark() || conveyor.getSegParam()!=null) {
			disabledRows.removeAll(getDependentRows(COMMUNICATION_POINT, "true", properties.getModel().getData()));
		}
		properties.addDisabledRows(disabledRows);
	}
	
	protected boolean isAnyTrue(String[][] data, String... keys) {
		for (String key : keys) {
			if (Boolean.valueOf(getValue(key, data))) return true;
		}
		return false;
	}
	
	/**
	 * Reads conveyor, so it must only run after onPrepare has set it.
	 */
	protected boolean isAnyTrueOrHasSegParam(String[][] data, String... keys) {
		return isAnyTrue(data, keys) || conveyor.getSegParam()!=null;
	}
	
	/**
	 * Returns the row indexes affected when key takes value, and an empty set for unknown keys.
	 * Example: if reportingPoint is set to false while directionMark reads "true", only the RP/
	 * rows come back, so the shared communication-point rows stay enabled.
	 */
	protected Set<Integer> getDependentRows(String key, String value, String[][] data) {
		Set<Integer> rows=new HashSet<>();	
		if (REPORTING_POINT.equals(key)) {
			for (int i=0; i<data.length; i++) {
				if (data[i][0].startsWith("RP/")) rows.add(i);
			}			
			// Communication-point rows are shared: they are included when enabling, but when
			// disabling only if neither other flag is true and getSegParam is null.
			if (Boolean.valueOf(value) || !isAnyTrueOrHasSegParam(data, POINT_OF_INTEREST, DIRECTION_MARK))
				rows.addAll(getDependentRows(COMMUNICATION_POINT, value, data));
		} else if (POINT_OF_INTEREST.equals(key)) {
			for (int i=0; i<data.length; i++) {
				if (data[i][0].startsWith("POI/")) rows.add(i);
			}
			if (Boolean.valueOf(value) || !isAnyTrueOrHasSegParam(data, REPORTING_POINT, DIRECTION_MARK))
				rows.addAll(getDependentRows(COMMUNICATION_POINT, value, data));
		} else if (DIRECTION_MARK.equals(key)) {
			for (int i=0; i<data.length; i++) {
				if (data[i][0].startsWith("DIR/")) rows.add(i);
			}
			if (Boolean.valueOf(value) || !isAnyTrueOrHasSegParam(data, REPORTING_POINT, POINT_OF_INTEREST))
				rows.addAll(getDependentRows(COMMUNICATION_POINT, value, data));
		} else if (COMMUNICATION_POINT.equals(key) )  {
			// Rows match by the property names that PropertyEvaluator lists for the
			// communication-point parameter class, plus the "SDXP CommunicationPoint" header row.
			Set<String> keys = PropertyEvaluator.getPropertyTooltips(conveyor.getCommPointParam(), "", CsCommunicationPointParam.class, core).keySet();
			for (int i=0; i<data.length; i++) {
				if (keys.contains(data[i][0]) || "SDXP CommunicationPoint".equals(data[i][0])) rows.add(i);
			}			
		} else if (PROVIDE_COUNT.equals(key)) {
			// Fill-level rows follow either provide flag: they are enabled when one flag becomes
			// true and disabled only while the other flag is not true.
			if (Boolean.valueOf(value) || !Boolean.valueOf(getValue(PROVIDE_FREE_CAPACITY, data))) {
				rows.addAll(getDependentRows(FILL_LEVEL_PARAM, value, data));
			}
		} else if (PROVIDE_FREE_CAPACITY.equals(key)) {
			if (Boolean.valueOf(value) || !Boolean.valueOf(getValue(PROVIDE_COUNT, data))) {
				rows.addAll(getDependentRows(FILL_LEVEL_PARAM, value, data));
			}
		} else if (FILL_LEVEL_PARAM.equals(key)) {
			Set<String> keys = PropertyEvaluator.getPropertyTooltips(conveyor.getFillLevelParam(), "", CsFillLevelParam.class, core).keySet();
			for (int i=0; i<data.length; i++) {
				// The two provide flags are left out so they stay editable and can switch the
				// other fill-level rows back on.
				if (!(PROVIDE_COUNT.equals(data[i][0]) || PROVIDE_FREE_CAPACITY.equals(data[i][0])) && keys.contains(data[i][0])) rows.add(i);
			}				
		}
		return rows;
	}
	
	/**
	 * Searches linearly and returns the value of the first row whose key matches, or null; callers
	 * pass the result to Boolean.valueOf, which treats null as false.
	 */
	protected String getValue(String key, String[][] data) {		
		for (int i=0; i<data.length; i++) {
			if (data[i][0].equals(key)) return data[i][1];
		}
		return null;
	}
	
}
