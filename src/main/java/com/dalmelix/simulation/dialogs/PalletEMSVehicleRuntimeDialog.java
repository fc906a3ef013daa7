/*
 * Runtime dialog for a pallet EMS vehicle with two tabs: one builds a pallet from form fields,
 * injects or removes it and switches the vehicle's error state, the other configures a forced
 * error condition. The create, destroy and error on/off handlers do not touch the entity directly.
 * They queue a Runnable with entity.getCore().addExternalEvent and then request an animation
 * refresh. The force-error buttons set the condition on the vehicle straight from the Swing
 * handler. show() copies the vehicle's current forced error into the error fields, which exist
 * only once onCreate has built them through createErrorsPanel.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.PalletEMSForceErrorCondition;
import com.dalmelix.simulation.entities.PalletEMSVehicle;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PalletEMSVehicleRuntimeDialog extends EntityRuntimeDialog
{
	private static final long serialVersionUID = 1L;
	/**
	 * The pallet form fields are read only when "Create new pallet" is pressed, so edits made
	 * after that do not affect a pallet already queued.
	 */
	protected JTextField idInput;
	protected JTextField typeInput;
	protected JTextField sizexInput;
	protected JTextField sizeyInput;
	protected JTextField sizezInput;
	protected JCheckBox emptyInput;
	protected JCheckBox stackInput;
	protected JCheckBox cageInput;
	protected JCheckBox onewayInput;
	protected JCheckBox underlayedInput;
	protected JTextField rotationInput;
	protected JTextField widthInput;
	protected JTextField lengthInput;
	protected JTextField heightInput;
	protected JTextField weightInput;

	/**
	 * Offers "GET" and "PUT"; the selected string is copied into the forced error condition's
	 * order.
	 */
	protected JComboBox<String> errorOrder;

	/**
	 * Parsed into the acknowledge code when "Set error" is pressed; whether it is empty also
	 * decides whether both force-error buttons are enabled.
	 */
	protected JTextField ackCode;

	protected JCheckBox resetError;

	public PalletEMSVehicleRuntimeDialog(JFrame parent)
	{
		super(parent);
		setSize(500, 710);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Pallet properties
		JPanel palletTab = DialogUtils.createTabPanel("Pallet", tabbedPane);
		palletTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		palletTab.add(createPalletPanel());

		// ForceError properties
		JPanel errTab = DialogUtils.createTabPanel("Force Errors", tabbedPane);
		errTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		errTab.add(createErrorsPanel());
	}

	public JPanel createPalletPanel()
	{
		// YES_NO_OPTION returns YES, NO or CLOSED_OPTION. Both Yes and No create the pallet and
		// differ only in whether a creation telegram is requested; closing the question creates
		// nothing.
		final JButton createButton = DialogUtils.createButton("Create new pallet", new ActionListener()
		{
			@Override
			public synchronized void actionPerformed(ActionEvent e)
			{
				final int confirm = JOptionPane.showConfirmDialog(null, "Send creation telegram?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (confirm == JOptionPane.YES_OPTION || confirm == JOptionPane.NO_OPTION)
				{
					// The pallet is built on the Swing thread from the current field values. The
					// second argument of each parse call is the default handed to the parser, and
					// for type it is 0 even though the field starts at "101".
					final Pallet p = new Pallet(entity.getCore());
					p.setId(idInput.getText());
					p.setType(IntegerProperty.parseInteger(typeInput.getText(), 0));
					p.setSizex(DoubleProperty.parseDouble(sizexInput.getText(), 1.2));
					p.setSizey(DoubleProperty.parseDouble(sizeyInput.getText(), 0.8));
					p.setSizez(DoubleProperty.parseDouble(sizezInput.getText(), 1.0));
					p.setEmpty(emptyInput.isSelected());
					p.setStack(stackInput.isSelected());
					p.setCage(cageInput.isSelected());
					p.setOneway(onewayInput.isSelected());
					p.setUnderlayed(underlayedInput.isSelected());
					p.setWidth(IntegerProperty.parseInteger(widthInput.getText(), 0));
					p.setLength(IntegerProperty.parseInteger(lengthInput.getText(), 0));
					p.setHeight(IntegerProperty.parseInteger(heightInput.getText(), 0));
					p.setWeight(IntegerProperty.parseInteger(weightInput.getText(), 0));
					p.setRotation(DoubleProperty.parseDouble(rotationInput.getText(), 0));
					p.setAnnounced(false);
					// The readiness check runs when the core executes the event, not at click
					// time; if the vehicle is not ready then, only an error is logged and the
					// built pallet is dropped.
					entity.getCore().addExternalEvent(new Runnable()
					{
						@Override
						public void run()
						{
							final PalletEMSVehicle c = (PalletEMSVehicle)entity;
							if (c.readyForExternalInput(p))
							{
								c.setCreateNotification(confirm == JOptionPane.YES_OPTION); // only send telegram, if requested
								c.onInput(null, p);
							}
							else
							{
								c.getCore().logError(c, "unable to create pallet, entity not ready for input");
							}
						}
					});
					// The refresh is requested right after the event is queued, not after it has
					// run.
					getAnimation().refresh();
				}
			}
		});

		final JButton destroyButton = DialogUtils.createButton("Destroy current pallet", new ActionListener()
		{
			@Override
			public synchronized void actionPerformed(ActionEvent e)
			{
				final int confirm = JOptionPane.showConfirmDialog(null, "Send deletion telegram?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (confirm == JOptionPane.YES_OPTION || confirm == JOptionPane.NO_OPTION)
				{
					// The item to remove is looked up with getFirstItem inside the event, so it is
					// whatever the vehicle holds when the core runs it.
					entity.getCore().addExternalEvent(new Runnable()
					{
						@Override
						public void run()
						{
							final PalletEMSVehicle c = (PalletEMSVehicle)entity;
							final Item i = c.getFirstItem();
							// The empty-notification flag is set before the readiness check and
							// cleared afterwards on both branches, so the choice applies only to
							// this one output.
							c.setEmptyNotification(confirm == JOptionPane.YES_OPTION);
							if (c.readyForExternalOutput(i))
							{
								c.onOutput(null, i);
							}
							else
							{
								c.getCore().logError(c, "unable to destroy pallet, entity not ready for output");
							}
							c.setEmptyNotification(false);
						}
					});
					getAnimation().refresh();
				}
			}
		});
		// Error on and off ask for no confirmation; each queues the state change followed by the
		// same three trigger calls, all inside one event.
		final JButton errorOnButton = DialogUtils.createButton("Error on", new ActionListener()
		{
			@Override
			public synchronized void actionPerformed(ActionEvent e)
			{
				// The vehicle cast happens on the Swing thread before queuing, whereas the create
				// and destroy handlers cast inside run.
				final PalletEMSVehicle vehicle = (PalletEMSVehicle) entity;
				entity.getCore().addExternalEvent(new Runnable()
				{
					@Override
					public void run()
					{
						vehicle.onErrorOn();
						vehicle.triggerEntity();
						vehicle.triggerInputs();
						vehicle.triggerObservers();
					}
				});
				getAnimation().refresh();
			}
		});
		final JButton errorOffButton = DialogUtils.createButton("Error off", new ActionListener()
		{
			@Override
			public synchronized void actionPerformed(ActionEvent e)
			{
				final PalletEMSVehicle vehicle = (PalletEMSVehicle) entity;
				entity.getCore().addExternalEvent(new Runnable()
				{
					@Override
					public void run()
					{
						vehicle.onErrorOff();
						vehicle.triggerEntity();
						vehicle.triggerInputs();
						vehicle.triggerObservers();
					}
				});
				getAnimation().refresh();
			}
		});

		idInput = new JTextField("Pallet");
		typeInput = new JTextField("101");
		sizexInput = new JTextField("1.2");
		sizeyInput = new JTextField("0.8");
		sizezInput = new JTextField("1.0");

		emptyInput = new JCheckBox();
		emptyInput.setBorder(BorderFactory.createEmptyBorder());
		stackInput = new JCheckBox();
		stackInput.setBorder(BorderFactory.createEmptyBorder());
		cageInput = new JCheckBox();
		cageInput.setBorder(BorderFactory.createEmptyBorder());
		onewayInput = new JCheckBox();
		onewayInput.setBorder(BorderFactory.createEmptyBorder());
		underlayedInput = new JCheckBox();
		underlayedInput.setBorder(BorderFactory.createEmptyBorder());
		widthInput = new JTextField("0");
		lengthInput = new JTextField("0");
		heightInput = new JTextField("0");
		weightInput = new JTextField("0");
		rotationInput = new JTextField("0");

		JPanel panel = new JPanel();
		// Twenty rows leave room for the 15 labelled fields plus 4 buttons, with one row spare.
		panel.setLayout(new GridLayout(20, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("Pallet Id:", idInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Type:", typeInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Sizex:", sizexInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Sizey:", sizeyInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Sizez:", sizezInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Empty:", emptyInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Stack:", stackInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Cage:", cageInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Oneway:", onewayInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Underlayed:", underlayedInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Width:", widthInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Length:", lengthInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Height:", heightInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Weight:", weightInput));
		panel.add(DialogUtils.createLabelledComponent("Pallet Rotation:", rotationInput));
		panel.add(createButton);
		panel.add(destroyButton);
		panel.add(errorOnButton);
		panel.add(errorOffButton);
		return panel;
	}

	public JPanel createErrorsPanel()
	{	 
		errorOrder = new JComboBox<>(new String[] { "GET", "PUT" });
		ackCode = new JTextField();
		resetError = new JCheckBox();

		final JButton setErrorBtn = DialogUtils.createButton("Set error", new ActionListener()
		{
			@Override
			public synchronized void actionPerformed(ActionEvent e)
			{
				final PalletEMSVehicle vehicle = (PalletEMSVehicle) entity;
				// Any text that Integer.parseInt rejects, such as "12a", " " or "-", gives an
				// acknowledge code of -1.
				int ack = -1;
				try
				{
					ack = Integer.parseInt(ackCode.getText());
				}
				catch (NumberFormatException ex)
				{
					ack = -1;
				}
				boolean reset = resetError.isSelected();
				final PalletEMSForceErrorCondition error = new PalletEMSForceErrorCondition(ack);
				error.setOrder((String) errorOrder.getSelectedItem());
				error.setResetError(reset);

				// Unlike the pallet tab, the condition is stored directly from the Swing handler
				// rather than through addExternalEvent.
				vehicle.setForceError(error);
			}
		});
		final JButton resetErrorBtn = DialogUtils.createButton("Reset error", new ActionListener()
		{
			@Override
			public synchronized void actionPerformed(ActionEvent e)
			{
				final PalletEMSVehicle vehicle = (PalletEMSVehicle) entity;
				// Clearing the text fires the document listener, which disables both buttons
				// again, so a code has to be typed before either can be pressed.
				ackCode.setText("");
				resetError.setSelected(false);
				vehicle.setForceError(null);
			}
		});

		final JPanel forceErrPanel = new JPanel();
		// Seven rows hold the three labelled fields and two buttons, leaving two empty rows.
		forceErrPanel.setLayout(new GridLayout(7, 1));

		forceErrPanel.add(DialogUtils.createLabelledComponent("Order Type:", errorOrder));
		forceErrPanel.add(DialogUtils.createLabelledComponent("Acknowledge code", ackCode));
		forceErrPanel.add(DialogUtils.createLabelledComponent("Reset error", resetError));
		// Both buttons start disabled; only the ackCode document listener below turns them on.
		setErrorBtn.setEnabled(false);
		resetErrorBtn.setEnabled(false);
		ackCode.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void removeUpdate(final DocumentEvent e)
			{
				decideButtonsEnabled();
			}

			@Override
			public void insertUpdate(final DocumentEvent e)
			{
				decideButtonsEnabled();
			}

			@Override
			public void changedUpdate(final DocumentEvent e)
			{
				decideButtonsEnabled();
			}

			private void decideButtonsEnabled()
			{
				// The buttons follow only whether the text is empty. For example "x" enables them,
				// and pressing "Set error" then stores -1.
				if (ackCode.getText() != null && !ackCode.getText().isEmpty())
				{
					setErrorBtn.setEnabled(true);
					resetErrorBtn.setEnabled(true);
				}
				else
				{
					setErrorBtn.setEnabled(false);
					resetErrorBtn.setEnabled(false);
				}
			}
		});
		forceErrPanel.add(setErrorBtn);
		forceErrPanel.add(resetErrorBtn);
		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(10, 10));
		panel.add(forceErrPanel, BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * Builds one row per combo box, labelled from labels by index or with "Bit i" once labels is
	 * null or too short. For example, 3 combos with a one-entry labels array give the labels
	 * labels[0], "Bit 1" and "Bit 2". GridLayout(checks.size(), 2) stays valid for an empty list
	 * because the column count is non-zero.
	 */
	public JPanel createFlagsPanel(List<JComboBox<String>> checks, String caption, String[] labels)
	{
		final JPanel group = new JPanel();
		group.setLayout(new GridLayout(checks.size(), 2));
		for (int i = 0; i < checks.size(); i++)
		{
			if (labels != null && i < labels.length)
			{
				group.add(new JLabel(labels[i]));
			}
			else
			{
				group.add(new JLabel("Bit " + i));
			}
			group.add(checks.get(i));
		}
		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JLabel(caption), BorderLayout.NORTH);
		panel.add(group, BorderLayout.CENTER);
		return panel;
	}

	@Override
	public void onPrepare(Entity newEntity)
	{
		// Adds nothing to the base preparation.
		super.onPrepare(newEntity);
	}

	@Override
	public void show(Animation animation, Entity newEntity)
	{
		super.show(animation, newEntity);

		final PalletEMSVehicle vehicle = (PalletEMSVehicle) entity;
		// With no forced error on the vehicle, the error fields return to their initial values.
		if (vehicle != null && vehicle.getForceError() != null){
			PalletEMSForceErrorCondition emsError = vehicle.getForceError();
			// The code is shown as decimal text, for example "-1" for an unparsable code stored
			// earlier; the non-empty text also re-enables both buttons through the document
			// listener.
			ackCode.setText("" + emsError.getAckCode());
			resetError.setSelected(emsError.isResetError());
			errorOrder.setSelectedItem(emsError.getOrder());
		}
		else
		{
			ackCode.setText("");
			resetError.setSelected(false);
			// Index 0 is "GET"; the empty ackCode text leaves both force-error buttons disabled.
			errorOrder.setSelectedIndex(0);
		}
	}
}
