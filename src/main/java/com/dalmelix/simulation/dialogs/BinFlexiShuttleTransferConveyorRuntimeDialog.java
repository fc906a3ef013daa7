/*
 * Runtime dialog that lets the user act on a running bin conveyor. It can inject a bin built from
 * form fields, remove the conveyor's first item, and switch an error state on or off. onCreate
 * builds two tabs. The Bins tab's buttons queue their changes as external events on the entity's
 * simulation core and then ask the animation to refresh. The Configuration tab holds a read-only
 * two-column table. The input fields only exist after createBinPanel has run from onCreate, so no
 * button can fire before they are set.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.BinFlexiShuttleTransferConveyor;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class BinFlexiShuttleTransferConveyorRuntimeDialog extends EntityRuntimeDialog {
	
	private static final long serialVersionUID = 1L;
	
	// BIN 
	
	protected JTextField idInput;
	protected JTextField typeInput;
	protected JTextField sizexInput;
	protected JTextField sizeyInput;
	protected JTextField sizezInput;
	protected JCheckBox emptyInput;
	protected JCheckBox stackInput;
	protected JTextField widthInput;
	protected JTextField lengthInput;
	protected JTextField heightInput;
	protected JTextField weightInput;
	protected JTextField rotationInput;
	
	// CONFIGURATION
	
	protected BasicTable config;
	
	// CONSTRUCTOR

	public BinFlexiShuttleTransferConveyorRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(360, 650);
	}
	
	public void onCreate() {
		super.onCreate();
		// A left-aligned FlowLayout keeps the grid panel at its preferred size instead of
		// stretching it to the whole tab.
		JPanel binTab = DialogUtils.createTabPanel("Bins", tabbedPane);
		binTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		binTab.add(createBinPanel());
		JPanel parameterTab = DialogUtils.createTabPanel("Configuration", tabbedPane);
		parameterTab.setLayout(new BorderLayout());
		// Placing the scroll pane in CENTER lets the table grow and shrink with the dialog.
		parameterTab.add(createConfigurationPanel(), BorderLayout.CENTER);
	}

	// BIN TAB

	public JPanel createBinPanel() {
		// CREATE NEW BIN
		JButton createButton = DialogUtils.createButton("Create new bin", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				// The bin is built on the click from the field values at that moment. Each parse
				// call gets a fallback: 0.6, 0.4 and 0.2 for the three sizes, 0 for type,
				// dimensions, weight and rotation.
				final Bin bin = new Bin(entity.getCore());
				bin.setId(idInput.getText());
				bin.setType(IntegerProperty.parseInteger(typeInput.getText(), 0));
				bin.setSizex(DoubleProperty.parseDouble(sizexInput.getText(), 0.6));
				bin.setSizey(DoubleProperty.parseDouble(sizeyInput.getText(), 0.4));
				bin.setSizez(DoubleProperty.parseDouble(sizezInput.getText(), 0.2));
				bin.setEmpty(emptyInput.isSelected());
				bin.setStack(stackInput.isSelected());
				bin.setWidth(IntegerProperty.parseInteger(widthInput.getText(), 0));
				bin.setLength(IntegerProperty.parseInteger(lengthInput.getText(), 0));
				bin.setHeight(IntegerProperty.parseInteger(heightInput.getText(), 0));
				bin.setWeight(IntegerProperty.parseInteger(weightInput.getText(), 0));
				bin.setRotation(DoubleProperty.parseDouble(rotationInput.getText(), 0));
				// The readiness check and onInput run inside the queued event, so they see the
				// entity's state when the core processes the event, not when the button was
				// pressed. If the entity is not ready, the bin is never handed over and only an
				// error is logged.
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						if (entity.readyForExternalInput(bin)) {
							entity.onInput(null, bin);
						}
						else {
							entity.getCore().logError(entity, "unable to create bin, entity not ready for input");
						}
					}
				});
				getAnimation().refresh();
			}
		});
		// DESTROY CURRENT BIN
		JButton destroyButton = DialogUtils.createButton("Destroy current bin", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						// The cast happens inside the event, so an entity of another type fails
						// only when the core runs it.
						BinFlexiShuttleTransferConveyor conveyor = (BinFlexiShuttleTransferConveyor) entity;
						// Only the first item is offered for removal; readyForExternalOutput
						// decides whether it may leave.
						Item item = conveyor.getFirstItem();
						if (conveyor.readyForExternalOutput(item)) {
							conveyor.onOutput(null, item);
						}
						else {
							conveyor.getCore().logError(conveyor, "unable to destroy bin, entity not ready for output");
						}
					}
				});
				getAnimation().refresh();
			}
		});
		// ERROR ON
		JButton errorOnButton = DialogUtils.createButton("Error on", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				// The conveyor is cast on the click and kept final so the anonymous Runnable can
				// capture it.
				final BinFlexiShuttleTransferConveyor conveyor = (BinFlexiShuttleTransferConveyor) entity;
				conveyor.getCore().addExternalEvent(new Runnable() {
					public void run() {
						// After the state change, the entity, its inputs and its observers are
						// triggered in that order so each re-evaluates against the new error
						// state.
						conveyor.onErrorOn();
						conveyor.triggerEntity();
						conveyor.triggerInputs();
						conveyor.triggerObservers();
					}
				});
				getAnimation().refresh();
			}
		});
		// ERROR OFF
		JButton errorOffButton = DialogUtils.createButton("Error off", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				final BinFlexiShuttleTransferConveyor conveyor = (BinFlexiShuttleTransferConveyor) entity;
				conveyor.getCore().addExternalEvent(new Runnable() {
					public void run() {
						conveyor.onErrorOff(false);
						conveyor.triggerEntity();
						conveyor.triggerInputs();
						conveyor.triggerObservers();
					}
				});
				getAnimation().refresh();
			}
		});
		// INPUTS
		idInput = new JTextField("Bin");
		typeInput = new JTextField("1001");
		sizexInput = new JTextField("0.6");
		sizeyInput = new JTextField("0.4");
		sizezInput = new JTextField("0.2");
		emptyInput = new JCheckBox();
		emptyInput.setBorder(BorderFactory.createEmptyBorder());
		stackInput = new JCheckBox();
		stackInput.setBorder(BorderFactory.createEmptyBorder());
		widthInput = new JTextField("0");
		lengthInput = new JTextField("0");
		heightInput = new JTextField("0");
		weightInput = new JTextField("0");
		rotationInput = new JTextField("0");
		// PANEL
		JPanel panel = new JPanel();
		// The grid has 19 fixed rows but 16 components are added, so three equal-height rows stay
		// empty at the bottom.
		panel.setLayout(new GridLayout(19, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("Bin Id:", idInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Type:", typeInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Sizex:", sizexInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Sizey:", sizeyInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Sizez:", sizezInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Empty:", emptyInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Stack:", stackInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Width:", widthInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Length:", lengthInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Height:", heightInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Weight:", weightInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Rotation:", rotationInput));
		panel.add(createButton);
		panel.add(destroyButton);
		panel.add(errorOnButton);
		panel.add(errorOffButton);
		return panel;
	}
	
	// CONFIGURATION TAB
	
	public JPanel createConfigurationPanel() {
		// CONFIGURATION TABLE
		config = new BasicTable(new String[] {"Parameter", "Value"});
		// Both columns are set non-editable, so the table only displays values.
		config.setEditable(0, false);
		config.setEditable(1, false);
		// PANEL
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(config), BorderLayout.CENTER);
		return panel;
	}
	
	@Override
	public void onPrepare(Entity pEntity) {	
		// Only the base preparation runs, so the bin fields keep their initial values or whatever
		// was typed before.
		super.onPrepare(pEntity);
	}

}
