/*
 * Runtime dialog whose Bins tab builds a bin from typed fields, removes the entity's first item,
 * or toggles its error flag. Each button queues a Runnable on the entity's core with
 * addExternalEvent and then refreshes the animation. Readiness checks and state changes therefore
 * happen when that event runs, not when the button is clicked.
 */
package com.obtedor.simulation.jsim.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JSimBinConveyorRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;

	protected JTextField idInput;
	protected JTextField typeInput;
	protected JTextField widthInput;
	protected JTextField lengthInput;
	protected JTextField heightInput;
	protected JTextField weightInput;
	protected JTextField rotationInput;
	protected JComboBox<String> devivesInput;
	protected JComboBox<String> stateInput;
	protected BasicTable pickResult;

	public JSimBinConveyorRuntimeDialog(JFrame frame) {
		super(frame);
		// Only sets the size; the tabs are added by onCreate.
		setSize(360, 480);
	}

	public void onCreate() {
		JPanel panel = DialogUtils.createTabPanel("Bins", tabbedPane);
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel.add(createBinPanel());
	}

	public JPanel createBinPanel() {
		JButton create = DialogUtils.createButton("Create new bin", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				// The bin is built from the field contents at click time; being final, it can be
				// captured by the queued Runnable.
				final Bin bin = new Bin(entity.getCore());
				bin.setId(idInput.getText());
				bin.setType(IntegerProperty.parseInteger(typeInput.getText(), 0));
				bin.setWidth(IntegerProperty.parseInteger(widthInput.getText(), 0));
				bin.setLength(IntegerProperty.parseInteger(lengthInput.getText(), 0));
				bin.setHeight(IntegerProperty.parseInteger(heightInput.getText(), 0));
				bin.setWeight(IntegerProperty.parseInteger(weightInput.getText(), 0));
				bin.setRotation(DoubleProperty.parseDouble(rotationInput.getText(), 0));

				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						// If the entity is not ready when the event runs, the bin is dropped and
						// an error logged.
						if (entity.readyForExternalInput(bin)) {
							entity.onInput(null, bin);
						} else {
							entity.getCore().logError(entity, "unable to create bin, entity not ready for input");
						}
					}
				});

				getAnimation().refresh();
			}
		});

		JButton destroy = DialogUtils.createButton("Destroy current bin", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						// Whatever item is first when the event runs is the one removed.
						Item bin = entity.getFirstItem();
						if (entity.readyForExternalOutput(bin)) {
							entity.onOutput(null, bin);
						} else {
							entity.getCore().logError(entity, "unable to destroy bin, entity not ready for output");
						}
					}
				});

				getAnimation().refresh();
			}
		});

		JButton stateButton = DialogUtils.createButton("Error on/off", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						// The flip happens inside the event, so it uses the entity's error state
						// at that moment.
						if (entity.isError() == false) {
							entity.setError(true);
						} else {
							entity.setError(false);
						}
					}
				});

				getAnimation().refresh();
			}
		});

		// Start values: id Bin, type 1001, and zero for size, weight and rotation.
		idInput = new JTextField("Bin");
		typeInput = new JTextField("1001");
		widthInput = new JTextField("0");
		lengthInput = new JTextField("0");
		heightInput = new JTextField("0");
		weightInput = new JTextField("0");
		rotationInput = new JTextField("0");

		JPanel panel = new JPanel();
		// Ten rows fit the seven labelled fields plus the three buttons.
		panel.setLayout(new GridLayout(10, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("Bin Id:", idInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Type:", typeInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Width:", widthInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Length:", lengthInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Height:", heightInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Weight:", weightInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Rotation:", rotationInput));
		panel.add(create);
		panel.add(destroy);
		panel.add(stateButton);

		return panel;
	}

	public void onPrepare(Entity entity) {
		// Adds nothing to the base preparation.
		super.onPrepare(entity);
	}
}
