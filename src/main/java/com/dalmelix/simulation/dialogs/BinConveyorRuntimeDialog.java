/*
 * Builds a runtime dialog for a bin conveyor with a Bins tab and a read-only Configuration tab.
 * The Bins tab collects bin attributes in text fields and check boxes. Its buttons insert a new
 * bin, remove the first bin, and switch an error state on or off, either for the conveyor alone or
 * for its function point group. Each button reads its inputs on the Swing thread, passes the
 * change to the entity's core through addExternalEvent, and then refreshes the animation.
 * onPrepare copies the given conveyor's bin values back into the fields.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.OpcuaUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class BinConveyorRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;
	
	/**
	 * These fields are created in createBinPanel and stay null until onCreate runs. Their text is
	 * read only when the create button is clicked, so edits made after a click do not change a bin
	 * that is already queued.
	 */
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
	protected JTextField occInfoInput;
	/**
	 * Two-column Parameter/Value table whose columns are both made non-editable in
	 * createConfigurationPanel.
	 */
	protected BasicTable config;

	public BinConveyorRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(360, 680);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The Bins tab uses a left-aligned flow layout, so the grid keeps its preferred size. The
		// Configuration tab uses a border layout so the table fills the tab.
		JPanel binTab = DialogUtils.createTabPanel("Bins", tabbedPane);
		binTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		binTab.add(createBinPanel());
		JPanel parameterTab = DialogUtils.createTabPanel("Configuration", tabbedPane);
		parameterTab.setLayout(new BorderLayout());
		parameterTab.add(createConfigurationPanel(), BorderLayout.CENTER);
	}

	public JPanel createBinPanel() {	
		JButton createButton = DialogUtils.createButton("Create new bin", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// The bin is built here from the field values, but inserting it waits for the core
				// event below. Each parse is given a fallback: 0 for the integer fields and 0.6,
				// 0.4, 0.2 and 0.0 for the sizes and rotation; the size fallbacks match the
				// fields' initial text.
				Bin bin = new Bin(entity.getCore());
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
				bin.setRotation(DoubleProperty.parseDouble(rotationInput.getText(), 0.0));
				bin.setOccInfo(IntegerProperty.parseInteger(occInfoInput.getText(), 0));
				// The readiness check runs inside the event, against the conveyor's state at that
				// moment. A refused bin is logged as an error and is not retried.
				entity.getCore().addExternalEvent(() -> {
					if (entity.readyForExternalInput(bin)) {
						entity.onInput(null, bin);
					} else {
						entity.getCore().logError(entity, "unable to create bin, entity not ready for input");
					}
				});
				getAnimation().refresh();
			}
		});
		JButton destroyButton = DialogUtils.createButton("Destroy current bin", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// In a yes/no dialog Swing's OK_OPTION has the same value as YES_OPTION. So Yes
				// removes the bin with the delete-notification flag set, No removes it with the
				// flag unset, and closing the dialog does nothing.
				int confirm = JOptionPane.showConfirmDialog(null, "Sending deletion telegram?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (confirm == JOptionPane.OK_OPTION || confirm == JOptionPane.NO_OPTION) {
					entity.getCore().addExternalEvent(() -> {
						BinConveyor conveyor = (BinConveyor)entity;
						// Only the first item is targeted. The delete-notification flag is set
						// just around the onOutput call and cleared afterwards even when output is
						// refused, so it does not stay set for later outputs.
						Item item = conveyor.getFirstItem();
						conveyor.setDeleteNotification(confirm == JOptionPane.OK_OPTION);
						if (conveyor.readyForExternalOutput(item)) {
							conveyor.onOutput(null, item);
						} else {
							conveyor.getCore().logError(conveyor, "unable to destroy bin, entity not ready for output");
						}
						conveyor.setDeleteNotification(false);
					});
					getAnimation().refresh();
				}
			}
		});
		JButton errorOnButton = DialogUtils.createButton("Error on", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				BinConveyor conveyor = (BinConveyor)entity;
				// Alerts are loaded and passed to confirmOpcuaAlerts on the Swing thread before
				// the event is queued. The same list is then handed to handleOpcuaAlertUpdate
				// inside the event.
				List<OpcuaUtils.OpcuaAlert> alerts = conveyor.loadOpcuaAlerts();
				OpcuaUtils.confirmOpcuaAlerts(null, conveyor.getMechanicalName(), alerts);
				conveyor.getCore().addExternalEvent(() -> {
					// The error is set first, then the alert update runs, and only then are the
					// entity, its inputs and its observers triggered, so the triggered work runs
					// after the state change.
					conveyor.onErrorOn();
					conveyor.handleOpcuaAlertUpdate(alerts);
					conveyor.triggerEntity();
					conveyor.triggerInputs();
					conveyor.triggerObservers();
				});
				getAnimation().refresh();
			}
		});
		JButton errorOffButton = DialogUtils.createButton("Error off", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				BinConveyor conveyor = (BinConveyor)entity;
				List<OpcuaUtils.OpcuaAlert> alerts = conveyor.loadOpcuaAlerts();
				// Mirrors the error-on button, except that it resets the alerts instead of
				// confirming them and calls onErrorOff with false.
				OpcuaUtils.resetOpcuaAlerts(alerts);
				conveyor.getCore().addExternalEvent(() -> {
					conveyor.onErrorOff(false);
					conveyor.handleOpcuaAlertUpdate(alerts);
					conveyor.triggerEntity();
					conveyor.triggerInputs();
					conveyor.triggerObservers();
				});
				getAnimation().refresh();
			}
		});
		JButton errorFPOnButton = DialogUtils.createButton("Error (FP) on", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				BinConveyor conveyor = (BinConveyor)entity;
				List<OpcuaUtils.OpcuaAlert> alerts = conveyor.loadOpcuaAlerts();
				OpcuaUtils.confirmOpcuaAlerts(null, conveyor.getMechanicalName(), alerts);
				// The order differs from the single-conveyor buttons. Triggers run first, then
				// each member of the function point group gets setError(true) and its own
				// triggers. The conveyor's onErrorOn and alert update come last.
				conveyor.getCore().addExternalEvent(() -> {
					conveyor.triggerEntity();
					conveyor.triggerInputs();
					conveyor.triggerObservers();
					Set<AbstractConveyor> all = conveyor.getFunctionPointGroup();
					for (AbstractConveyor other : all) {
						other.setError(true);
						other.triggerEntity();
						other.triggerInputs();
						other.triggerObservers();	
					}		
					conveyor.onErrorOn();
					conveyor.handleOpcuaAlertUpdate(alerts);
				});
				getAnimation().refresh();
			}
		});
		JButton errorFPOffButton = DialogUtils.createButton("Error (FP) off", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				BinConveyor conveyor = (BinConveyor)entity;
				List<OpcuaUtils.OpcuaAlert> alerts = conveyor.loadOpcuaAlerts();
				OpcuaUtils.resetOpcuaAlerts(alerts);
				// Same sequence as the FP-on button but with setError(false). The conveyor is
				// cleared with the no-argument onErrorOff, not with onErrorOff(false).
				conveyor.getCore().addExternalEvent(() -> {
					conveyor.triggerEntity();
					conveyor.triggerInputs();
					conveyor.triggerObservers();
					Set<AbstractConveyor> all = conveyor.getFunctionPointGroup();
					for (AbstractConveyor other : all) {
						other.setError(false);
						other.triggerEntity();
						other.triggerInputs();
						other.triggerObservers();	
					}
					conveyor.onErrorOff();
					conveyor.handleOpcuaAlertUpdate(alerts);
				});
				getAnimation().refresh();
			}
		});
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
		occInfoInput = new JTextField("0");
		JPanel panel = new JPanel();
		// Nineteen rows: thirteen labelled inputs followed by six buttons, one per row.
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
		panel.add(DialogUtils.createLabelledComponent("OCS Occupation Info:", occInfoInput));
		panel.add(createButton);
		panel.add(destroyButton);
		panel.add(errorOnButton);
		panel.add(errorOffButton);
		panel.add(errorFPOnButton);
		panel.add(errorFPOffButton);
		return panel;
	}

	public JPanel createConfigurationPanel() {
		config = new BasicTable(new String[] {"Parameter", "Value"});
		// Both columns are locked, so the table only displays values.
		config.setEditable(0, false);
		config.setEditable(1, false);
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(config), BorderLayout.CENTER);
		return panel;
	}
	
	@Override
	public void onPrepare(Entity pEntity) {
		// Requires onCreate to have run first, because the fields are only created by
		// createBinPanel. The empty, stack and occupation-info inputs are not written here and
		// keep their previous contents.
		super.onPrepare(pEntity);
		BinConveyor conveyor = (BinConveyor)pEntity;
		idInput.setText(conveyor.getBinId());
		typeInput.setText(Integer.toString(conveyor.getBinType()));
		sizexInput.setText(Double.toString(conveyor.getBinSizex()));
		sizeyInput.setText(Double.toString(conveyor.getBinSizey()));
		sizezInput.setText(Double.toString(conveyor.getBinSizez()));
		widthInput.setText(Integer.toString(conveyor.getBinWidth()));
		lengthInput.setText(Integer.toString(conveyor.getBinLength()));
		heightInput.setText(Integer.toString(conveyor.getBinHeight()));
		weightInput.setText(Integer.toString(conveyor.getBinWeight()));
		rotationInput.setText(Double.toString(conveyor.getBinRotation()));
	}

}
