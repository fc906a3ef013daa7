/*
 * Runtime dialog for a bin creator entity. It injects bins built from form fields, removes the
 * entity's first item, and toggles its error and interrupt states, each by queuing an external
 * event on the simulation core and then refreshing the animation. onCreate builds the fields that
 * onPrepare later fills from the creator's own bin settings, so onCreate must run before
 * onPrepare. Because of that, a bin created without edits matches the creator's configuration.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.BinFromFileCreator;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BinFromFileCreatorRuntimeDialog extends EntityRuntimeDialog {
	
	private static final long serialVersionUID = 1L;
	
	// BIN 
	
	protected JTextField idInput;
	protected JTextField typeInput;
	protected JTextField widthInput;
	protected JTextField lengthInput;
	protected JTextField heightInput;
	protected JTextField weightInput;
	protected JTextField rotationInput;

	// CONSTRUCTOR

	public BinFromFileCreatorRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(360, 480);
	}
	
	public void onCreate() {
		super.onCreate();
		JPanel binTab = DialogUtils.createTabPanel("Bins", tabbedPane);
		binTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		binTab.add(createBinPanel());
	}

	// BIN TAB

	public JPanel createBinPanel() {
		// CREATE NEW BIN
		JButton createButton = DialogUtils.createButton("Create new bin", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				// The bin is built on the click from the current field values, and every number
				// falls back to 0 when its parse uses the fallback.
				final Bin bin = new Bin(entity.getCore());
				bin.setId(idInput.getText());
				bin.setType(IntegerProperty.parseInteger(typeInput.getText(), 0));
				bin.setWidth(IntegerProperty.parseInteger(widthInput.getText(), 0));
				bin.setLength(IntegerProperty.parseInteger(lengthInput.getText(), 0));
				bin.setHeight(IntegerProperty.parseInteger(heightInput.getText(), 0));
				bin.setWeight(IntegerProperty.parseInteger(weightInput.getText(), 0));
				bin.setRotation(DoubleProperty.parseDouble(rotationInput.getText(), 0));
				// Readiness is checked when the core runs the event; a rejected bin is dropped
				// with only a logged error.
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
						// Only base Entity methods are used here, so this handler needs no cast.
						Item item = entity.getFirstItem();
						if (entity.readyForExternalOutput(item)) {
							entity.onOutput(null, item);
						}
						else {
							entity.getCore().logError(entity, "unable to destroy bin, entity not ready for output");
						}
					}
				});
				getAnimation().refresh();
			}
		});
		// ERROR ON/OFF
		JButton errorButton = DialogUtils.createButton("Error on/off", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				// The outer event only queues a second event, so the toggle itself runs when that
				// inner event is processed.
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						entity.getCore().addExternalEvent(new Runnable() {
							public void run() {
								BinFromFileCreator creator = (BinFromFileCreator) entity;
								// The error state is read when the inner event runs, so each
								// queued click flips whatever state holds then. For example, two
								// quick clicks from a clear state turn the error on and then off
								// again.
								if (creator.isError()) {
									creator.onErrorOff();
									creator.triggerEntity();
									creator.triggerInputs();
									creator.triggerObservers();
								}
								else {
									creator.onErrorOn();
									creator.triggerEntity();
									creator.triggerInputs();
									creator.triggerObservers();
								}
							}
						});
					}
				});
				getAnimation().refresh();
			}
		});
		// INTERRUPT ON/OFF
		JButton interrupButton = DialogUtils.createButton("Interrupt on/off", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						BinFromFileCreator creator = (BinFromFileCreator) entity;
						// Unlike the error toggle, no entity, input or observer triggers follow
						// the interrupt switch.
						creator.switchInterrupt();
					}
				});
				getAnimation().refresh();
			}
		});
		// INPUTS
		idInput = new JTextField("Bin");
		typeInput = new JTextField("1001");
		widthInput = new JTextField("0");
		lengthInput = new JTextField("0");
		heightInput = new JTextField("0");
		weightInput = new JTextField("0");
		rotationInput = new JTextField("0");
		// PANEL
		JPanel panel = new JPanel();
		// Eleven rows match the eleven components added below: seven fields and four buttons.
		panel.setLayout(new GridLayout(11, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("Bin Id:", idInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Type:", typeInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Width:", widthInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Length:", lengthInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Height:", heightInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Weight:", weightInput));
		panel.add(DialogUtils.createLabelledComponent("Bin Rotation:", rotationInput));
		panel.add(createButton);
		panel.add(destroyButton);
		panel.add(errorButton);
		panel.add(interrupButton);
		return panel;
	}
	
	@Override
	public void onPrepare(Entity pEntity) {	
		super.onPrepare(pEntity);
		// The cast requires a BinFromFileCreator. Its bin settings are copied into the fields as
		// text, integers via Integer.toString and rotation via Double.toString, so 90 shows as
		// "90.0".
		BinFromFileCreator creator = (BinFromFileCreator) pEntity;
		idInput.setText(creator.getBinId());
		typeInput.setText(Integer.toString(creator.getBinType()));
		widthInput.setText(Integer.toString(creator.getBinWidth()));
		lengthInput.setText(Integer.toString(creator.getBinLength()));
		heightInput.setText(Integer.toString(creator.getBinHeight()));
		weightInput.setText(Integer.toString(creator.getBinWeight()));
		rotationInput.setText(Double.toString(creator.getBinRotation()));
	}

}
