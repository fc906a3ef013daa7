/*
 * Runtime dialog for a PCXBinScanner that adds a "Force Result" tab to the tabs of
 * PCXBinConveyorRuntimeDialog. The check box forces a read error, and the text field holds a bin
 * ID that is forced as a read-wrong result. onPrepare loads both values from the scanner; "Apply
 * Changes" writes them back, and "Reset Errors" clears them on both the scanner and the controls.
 * Both buttons act on the entity directly inside the listener.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.PCXBinScanner;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PCXBinScannerRuntimeDialog extends PCXBinConveyorRuntimeDialog {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Created in createForcePanel, so onPrepare depends on onCreate having run first.
	 */
	protected JCheckBox forceReaderror;
	protected JTextField forcedReadwrongError;

	public PCXBinScannerRuntimeDialog(JFrame parent) {
		super(parent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		JPanel forceTab = DialogUtils.createTabPanel("Force Result", tabbedPane);
        forceTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        forceTab.add(createForcePanel());
	}
	
	public JPanel createForcePanel() {
		
		forceReaderror = new JCheckBox();
		forcedReadwrongError = new JTextField();
		
		JPanel errorsPanel = new JPanel();
		// Three rows for the check box, the text field and the reset button. The 50-pixel
		// horizontal gap has no effect with a single column.
		errorsPanel.setLayout(new GridLayout(3, 1, 50, 2));
		
		errorsPanel.add(DialogUtils.createLabelledComponent("Force Read Error:", forceReaderror, 170, 70));
		errorsPanel.add(DialogUtils.createLabelledComponent("Read Wrong Error Bin-ID:", forcedReadwrongError, 170, 70));

		// The scanner's ID is set to null here, while the field is cleared to empty text, because
		// JTextComponent treats setText(null) as empty.
		JButton resetButton = DialogUtils.createButton("Reset Errors", e -> {
			PCXBinScanner scanner = ((PCXBinScanner)entity);
			scanner.setForceReaderror(false);
			scanner.setForceReadwrongTuId(null);
			forceReaderror.setSelected(false);
			forcedReadwrongError.setText(null);
		});
		
		// The field's raw text is passed on as typed, so applying with an empty field stores ""
		// rather than the null that Reset stores.
		JButton applyButton = DialogUtils.createButton("Apply Changes", e -> {
			PCXBinScanner scanner = ((PCXBinScanner)entity);
			scanner.setForceReaderror(forceReaderror.isSelected());
		    scanner.setForceReadwrongTuId(forcedReadwrongError.getText());
		});
		
		// errorsPanel uses GridLayout, so the SOUTH constraint is ignored and the button takes the
		// third grid row.
		errorsPanel.add(resetButton, BorderLayout.SOUTH);
		
		JPanel panel = new JPanel();
		// Ten-pixel gaps separate the errors grid in the centre from the Apply button along the
		// bottom.
		panel.setLayout(new BorderLayout(10, 10));
		
		panel.add(errorsPanel, BorderLayout.CENTER);
		panel.add(applyButton, BorderLayout.SOUTH);
		
		return panel;
	}
	
	@Override
	public void onPrepare(Entity pEntity) {
		super.onPrepare(pEntity);
		PCXBinScanner scanner = ((PCXBinScanner)pEntity);

		forceReaderror.setSelected(scanner.isForceReaderror());
		forcedReadwrongError.setText(scanner.getForceReadwrongTuId());
	}

}
