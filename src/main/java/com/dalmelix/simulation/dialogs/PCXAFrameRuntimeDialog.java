/*
 * Runtime dialog for a PCXAFrame entity that adds a "Channels" tab with three numbered error
 * ranges and a "Flags" tab with five boolean flags. onCreate must run before onPrepare, because
 * onPrepare writes into the check boxes, text fields and combo boxes that the two panel builders
 * create. onPrepare copies the entity's flags and its error-range map into those controls. Both
 * Apply buttons go the other way: they queue a Runnable through entity.getCore().addExternalEvent,
 * which changes the entity inside that queued event rather than in the listener itself, and then
 * ask the animation to refresh.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.PCXAFrame;
import com.dalmelix.simulation.entities.PCXAFrameChannelErrorMessages;
import com.dalmelix.simulation.entities.PCXAFrameRangeErr;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematAdditional;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematDisperr;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematProduct;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematReaderr;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePematUnknown;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PCXAFrameRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Mirror the entity's five flags; onPrepare sets them and the "Apply flags" event reads them.
	 */
	protected JCheckBox readerr;
	protected JCheckBox unknown;
	protected JCheckBox product;
	protected JCheckBox additional;
	protected JCheckBox disperr;
	
	protected ResponsePematReaderr freaderr;
	protected ResponsePematProduct fproduct;
	protected ResponsePematAdditional fadditional;
	protected ResponsePematDisperr fdisperr;
	protected ResponsePematUnknown funknown;
	
	/**
	 * One pair per row: A is the lower bound and B the upper bound, filled from getMin and getMax
	 * in onPrepare and passed as the second and third arguments of insertRange. A row whose A or B
	 * text is exactly "0" is skipped on apply.
	 */
	protected JTextField Range1A;
	protected JTextField Range1B;
	protected JTextField Range2A;
	protected JTextField Range2B;
	protected JTextField Range3A;
	protected JTextField Range3B;
	
	/**
	 * Each box offers every PCXAFrameChannelErrorMessages value; the selection becomes the error
	 * message stored for that row's range.
	 */
	protected JComboBox<PCXAFrameChannelErrorMessages> Range1CB;
	protected JComboBox<PCXAFrameChannelErrorMessages> Range2CB;
	protected JComboBox<PCXAFrameChannelErrorMessages> Range3CB;
	
	
	
	public PCXAFrameRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(600, 620);
	}
	
	@Override
	public void onCreate() {
		// The base setup runs first, and the two tabs are then added to tabbedPane after any tabs
		// it adds.
		super.onCreate();
		
		JPanel channelsTab = DialogUtils.createTabPanel("Channels", tabbedPane);
		channelsTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        channelsTab.add(createChannelPanel());
        
        JPanel flagsTab = DialogUtils.createTabPanel("Flags", tabbedPane);
        flagsTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        flagsTab.add(createFlagsPanel());
        
	}
	
	
	private Component createChannelPanel() {

		
		// The three rows are handled independently, with the row number 1 to 3 as the range key.
		// For example, with "5" and "12" in row 2, the queued event calls insertRange(2, 5, 12,
		// selected message). Text that parseInt rejects, such as "abc" or " 7" with a space,
		// throws NumberFormatException, and only that row is skipped.
		JButton applyButton = DialogUtils.createButton("Apply errors", new ActionListener() {
			
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// The text fields and combo boxes are read when the queued Runnable runs, not at
				// the moment of the click.
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						PCXAFrame pemat = ((PCXAFrame)entity);
						
						if(!Range1A.getText().equals("0") && !Range1B.getText().equals("0")) {
							try {
								pemat.insertRange(1, Integer.parseInt(Range1A.getText()), Integer.parseInt(Range1B.getText()), (PCXAFrameChannelErrorMessages) Range1CB.getSelectedItem());
							} catch (NumberFormatException e) {
							}
						}
						
						if(!Range2A.getText().equals("0") && !Range2B.getText().equals("0")) {
							try {
								pemat.insertRange(2, Integer.parseInt(Range2A.getText()), Integer.parseInt(Range2B.getText()), (PCXAFrameChannelErrorMessages) Range2CB.getSelectedItem());
							} catch (NumberFormatException e) {
							}
						}
						
						if(!Range3A.getText().equals("0") && !Range3B.getText().equals("0")) {
							try {
								pemat.insertRange(3, Integer.parseInt(Range3A.getText()), Integer.parseInt(Range3B.getText()), (PCXAFrameChannelErrorMessages) Range3CB.getSelectedItem());
							} catch (NumberFormatException e) {
							}
						}
					}
				});
				
				getAnimation().refresh();
				
			}
		});
		
		// Removes every range from the entity and resets all six fields to "0", so a later Apply
		// skips every row until new bounds are typed. Combo box selections are left unchanged.
		JButton clearButton = DialogUtils.createButton("Clear", new ActionListener() {
			
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						PCXAFrame pemat = ((PCXAFrame)entity);
						pemat.clearRanges();
						// These resets run inside the queued event, so the fields change when the
						// core processes it.
						Range1A.setText("0");
						Range1B.setText("0");
						Range2A.setText("0");
						Range2B.setText("0");
						Range3A.setText("0");
						Range3B.setText("0");
					}
				});
				getAnimation().refresh();
			}
		});
		
		
		
		JLabel RangeLbl1= new JLabel("Range 1");
		RangeLbl1.setPreferredSize(new Dimension(60, 20));
		JLabel RangeLbl2= new JLabel("Range 2");
		RangeLbl2.setPreferredSize(new Dimension(60, 20));
		JLabel RangeLbl3= new JLabel("Range 3");
		RangeLbl3.setPreferredSize(new Dimension(60, 20));
		
		Range1A = new JTextField("0");
		Range1A.setPreferredSize(new Dimension(40, 20));
		
		Range1B = new JTextField("0");
		Range1B.setPreferredSize(new Dimension(40, 20));
		
		Range2A = new JTextField("0");
		Range2A.setPreferredSize(new Dimension(40, 20));
		
		Range2B = new JTextField("0");
		Range2B.setPreferredSize(new Dimension(40, 20));
		
		Range3A = new JTextField("0");
		Range3A.setPreferredSize(new Dimension(40, 20));
		
		Range3B = new JTextField("0");
		Range3B.setPreferredSize(new Dimension(40, 20));
		
		//Errorcodes in combo boxes
		
		PCXAFrameChannelErrorMessages[] values = PCXAFrameChannelErrorMessages.values();
		
		// All three boxes are built from the same values array but each has its own model, so the
		// three selections are independent.
		Range1CB = new JComboBox<PCXAFrameChannelErrorMessages>(values);
		Range2CB = new JComboBox<PCXAFrameChannelErrorMessages>(values);
		Range3CB = new JComboBox<PCXAFrameChannelErrorMessages>(values);
		
		
		
		JPanel panel = new JPanel();
		// Zero rows lets the grid grow as needed with four columns: label, lower bound, upper
		// bound and message. The two buttons fill a fourth row.
		panel.setLayout(new GridLayout(0, 4, 5, 5));
		panel.add(RangeLbl1);
		panel.add(Range1A);
		panel.add(Range1B);
		panel.add(Range1CB);
		
		panel.add(RangeLbl2);
		panel.add(Range2A);
		panel.add(Range2B);
		panel.add(Range2CB);
		
		panel.add(RangeLbl3);
		panel.add(Range3A);
		panel.add(Range3B);
		panel.add(Range3CB);
		panel.add(applyButton);
		panel.add(clearButton);
		
		return panel;
	}
	
	
	
	
	
	private Component createFlagsPanel() {


		// Writes all five flags at once from the current check box states, even those the user did
		// not touch.
		JButton applyButton = DialogUtils.createButton("Apply flags", new ActionListener() {
			
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						PCXAFrame pemat = ((PCXAFrame)entity);
						pemat.setReaderr(readerr.isSelected());
						pemat.setProduct(product.isSelected());
						pemat.setAdditional(additional.isSelected());
						pemat.setUnknown(unknown.isSelected());
						pemat.setDisperr(disperr.isSelected());
					}
				});
				
				getAnimation().refresh();
				
			}
		});
		
		
		
		readerr = new JCheckBox();
		readerr.setBorder(BorderFactory.createEmptyBorder());
		
		unknown = new JCheckBox();
		unknown.setBorder(BorderFactory.createEmptyBorder());
		
		product = new JCheckBox();
		product.setBorder(BorderFactory.createEmptyBorder());
		
		additional = new JCheckBox();
		additional.setBorder(BorderFactory.createEmptyBorder());
		
		disperr = new JCheckBox();
		disperr.setBorder(BorderFactory.createEmptyBorder());

		

		JPanel panel = new JPanel();
		// A single column of ten rows, of which the five labelled check boxes and the button use
		// the first six.
		panel.setLayout(new GridLayout(10, 1, 5, 5));
		

		panel.add(DialogUtils.createLabelledComponent("readerr:", readerr));

		panel.add(DialogUtils.createLabelledComponent("unknown:", unknown));
		

		panel.add(DialogUtils.createLabelledComponent("product:", product));
		

		panel.add(DialogUtils.createLabelledComponent("additional:", additional));
		

		panel.add(DialogUtils.createLabelledComponent("disperr:", disperr));
		
		

		panel.add(applyButton);
		
		return panel;
	}

	@Override
	public void onPrepare(Entity _entity) {
		super.onPrepare(_entity);
		PCXAFrame pemat = ((PCXAFrame)_entity);
		readerr.setSelected(pemat.isReaderr());
		unknown.setSelected(pemat.isUnknown());
		product.setSelected(pemat.isProduct());
		disperr.setSelected(pemat.isDisperr());
		additional.setSelected(pemat.isAdditional());
		
		Map<Integer, PCXAFrameRangeErr> errMap;
		
		errMap = pemat.getErrMap();
		
		// Only keys 1, 2 and 3 update a row, and other keys are ignored. A row with no entry in
		// the map keeps whatever text and selection it already holds.
		for (int i : errMap.keySet()) {
			if(i == 1) {
				Range1A.setText(String.valueOf(errMap.get(i).getMin()));
				Range1B.setText(String.valueOf(errMap.get(i).getMax()));
				Range1CB.setSelectedItem(errMap.get(i).getErrorMessage());
			}
			if(i == 2) {
				Range2A.setText(String.valueOf(errMap.get(i).getMin()));
				Range2B.setText(String.valueOf(errMap.get(i).getMax()));
				Range2CB.setSelectedItem(errMap.get(i).getErrorMessage());
			}
			if(i == 3) {
				Range3A.setText(String.valueOf(errMap.get(i).getMin()));
				Range3B.setText(String.valueOf(errMap.get(i).getMax()));
				Range3CB.setSelectedItem(errMap.get(i).getErrorMessage());
			}
		}
		
	}
}
