/*
 * Runtime dialog for an overhead creator entity: one tab holds inputs for carrier id, TU type,
 * rotation and colour, plus buttons that create carriers, toggle error or interrupt, set a batch
 * size and remove the carrier on the output. onPrepare fills the inputs from the creator, and each
 * action is queued as a Runnable through the core's addExternalEvent so entity changes happen
 * inside the simulation's event handling. Carriers are built by the private createCarrier helper,
 * which applies the colour button's background and the parsed rotation.
 */
package com.dalmelix.simulation.dialogs.translog;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.editor.SimpleColorDialog;
import com.dalmelix.simulation.entities.translog.OverheadCarrier;
import com.dalmelix.simulation.entities.translog.OverheadCarrierType;
import com.dalmelix.simulation.entities.translog.OverheadCreator;
import com.dalmelix.simulation.entities.translog.OverheadUtils;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OverheadCreatorRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;

	// Overhead Carrier
    protected JTextField idInput;
    protected JTextField typeInput;
    protected JCheckBox emptyInput;
    protected JTextField rotationInput;
    protected SimpleColorDialog colorDialog;
	protected JButton carrierColor;

	public OverheadCreatorRuntimeDialog(final JFrame pParent) {
		super(pParent);
		setSize(350, 420);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// colorDialog is created before the panel is built, so the colour button's listener has a
		// dialog to show.
		colorDialog = new SimpleColorDialog(this);

		JPanel palletTab = DialogUtils.createTabPanel("Overhead Carriers", tabbedPane);
		palletTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		palletTab.add(this.createCarrierPanel());
	}

	public JPanel createCarrierPanel() {

		JButton createButton = DialogUtils.createButton("Create new carrier", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {	
				// The text fields and carrier thickness are read here, at the click, and captured
				// as effectively final locals, so the queued event works with those values.
				String idText = idInput.getText();
				String tuTypeText = typeInput.getText();
				String rotationText = rotationInput.getText();
				double carrierThickness = ((OverheadCreator)entity).getCarrierThickness();			
				
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						
						OverheadCreator creator = (OverheadCreator) entity;
						
						String id = idText;
				
			   			String[] parts = id.split(";");
			   			String prefix = "";
			   			String[] range = null;
			   			// If the TU type text is not an integer, the parse failure is swallowed
			   			// and the CARRIER type value is kept.
			   			int tuType = OverheadCarrierType.CARRIER.getValue();
			   			
						try
						{
							tuType = Integer.parseInt(tuTypeText);
						}
						catch (NumberFormatException nfe)
						{}
			    		
						// An empty id gets a number from Item.drawNumber and creates exactly one
						// carrier.
						if (id.isEmpty()) {
							id = String.valueOf(Item.drawNumber());
							createCarrier(creator, id, tuType, rotationText, carrierThickness);
			    			return;
			    		}   		
			    		
			    		// Any '%' marks the text as a pattern: creator.formatId fills it with a
			    		// drawn number and one carrier is made, even if the text also looks like a
			    		// range.
			    		if (id.contains("%"))
			    		{
				    		id = creator.formatId(id, Item.drawNumber());
				    		createCarrier(creator, id, tuType, rotationText, carrierThickness);
				    		return;
			    		}
			    		
			   			// The pattern accepts an optional prefix of capitals, then lowercase
			   			// letters, then digits, ending in ';', followed by two digit runs joined
			   			// by '-': "Ab;5-7" makes Ab5, Ab6 and Ab7, while "5-7" makes 5, 6 and 7.
			   			// Text with a ';' but no such range falls to the single-id branch and
			   			// becomes one carrier with the whole text as id.
			   			if (id.matches("^([A-Z]*[a-z]*\\d*;)?\\d+-\\d+$")) // Id Range
			   			{
				    		//Handle IDs in form of: <prefix>;00000123-00000125
				    		//At first separate prefix and id-range, then append the prefix to each ID
				    		//Cases: 1.)prefix;320110110101-320110010001 2.)320110110101-320110010001
							if (parts.length > 1)
							{
								prefix   = parts[0];
								range 	 = parts[1].split("-");
							} else {
								range 	 = parts[0].split("-");
							}
				    		
							id = prefix;
				    		// The bounds are ordered, so "125-123" and "123-125" both create 123,
				    		// 124 and 125. The parts are parsed as long and appended to the prefix,
				    		// so leading zeros are lost: "P;00000123-00000125" gives P123, P124
				    		// and P125.
				    		long counterCarrier = Math.min(Long.parseLong(range[0]),Long.parseLong(range[1]));
				    		long maxId = Math.max(Long.parseLong(range[0]),Long.parseLong(range[1]));
				    		for (long i = counterCarrier; i <= maxId;i++) {
				    			createCarrier(creator, id+i, tuType, rotationText, carrierThickness);
				    		}
			   			}
			   			else if(!id.isEmpty()) // Single ID
			    		{
			    			createCarrier(creator, id, tuType, rotationText, carrierThickness);
			    		}
					}
				});
				getAnimation().refresh();
			}
		});

		JButton errorButton = DialogUtils.createButton("Error on/off", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						// The outer event only enqueues a second external event, and the toggle
						// itself runs in that inner one.
						entity.getCore().addExternalEvent(new Runnable() {
							@Override
							public void run() {
								OverheadCreator creator = (OverheadCreator) entity;
								if (creator.isError()) {
									creator.onErrorOff();
								} else {
									creator.onErrorOn();
								}
								// The error state is flipped from what isError reports, then
								// triggerEntity, triggerInputs and triggerObservers are called in
								// that order.
								creator.triggerEntity();
								creator.triggerInputs();
								creator.triggerObservers();
							} 
						});
					} 
				});

				getAnimation().refresh();
			}
		});

		JButton createBatchButton = DialogUtils.createButton("Create batch of carriers", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// The batch size is asked for in a modal confirm dialog prefilled with 10, and
				// only OK queues the change.
				OverheadCreator creator = (OverheadCreator)entity;
				JTextField batchSizeField = new JTextField("10");
				JPanel panel = new JPanel();
				panel.setLayout(new GridLayout(1, 1, 5, 5));
				panel.add(DialogUtils.createLabelledComponent("Number of carriers:", batchSizeField, 150, 125));
				
				int result = JOptionPane.showConfirmDialog(OverheadCreatorRuntimeDialog.this, panel, "Create batch of carriers", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (result == JOptionPane.OK_OPTION) {
					// The field text goes to IntegerProperty.parseInteger with 0 passed as its
					// fallback argument.
					int batchSize = IntegerProperty.parseInteger(batchSizeField.getText(), 0);
					entity.getCore().addExternalEvent(new Runnable() {
						@Override
						public void run() {
							// creator was cast at click time, so the event sets the batch on the
							// entity shown when the button was pressed.
							creator.setBatch(batchSize);
						} 
					});
				}
			}
		});
		
		JButton interuptButton = DialogUtils.createButton("Interrupt on/off", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
						@Override
						public void run()
						{
							OverheadCreator creator = (OverheadCreator) entity;
							creator.switchInterrupt();
						}
					});
				getAnimation().refresh();
			}
		});

		JButton removeButton = DialogUtils.createButton("Remove Carrier On Output", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {

				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						OverheadCreator creator = (OverheadCreator) entity;
						creator.removeCarrierOnOutput();
					}
				});

				getAnimation().refresh();
			}
		});
		
		this.idInput = new JTextField("CarrierId");
		this.typeInput = new JTextField("TU Type");
		this.emptyInput = new JCheckBox();
		emptyInput.setBorder(BorderFactory.createEmptyBorder());
		this.rotationInput = new JTextField("0");
		this.carrierColor = new JButton();
		carrierColor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
					// The chooser starts from the current background; a null result leaves the
					// colour unchanged, and a chosen colour is copied with its alpha into a new
					// Color.
					Color color = colorDialog.show(carrierColor.getBackground());
					if (color != null) {
						carrierColor.setBackground(new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha()));
				}
			}
		});

		JPanel panel = new JPanel();
		// Twenty grid rows are reserved while ten components are added, so each row takes a
		// twentieth of the panel height.
		panel.setLayout(new GridLayout(20, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("Carrier Id:", this.idInput));
		panel.add(DialogUtils.createLabelledComponent("TU Type:", this.typeInput));
		panel.add(DialogUtils.createLabelledComponent("Empty:", this.emptyInput));
		panel.add(DialogUtils.createLabelledComponent("Rotation:", this.rotationInput));
		panel.add(DialogUtils.createLabelledComponent("Carrier Color:", this.carrierColor, 190, 60));
		panel.add(createButton);
		panel.add(errorButton);
		panel.add(createBatchButton);
		panel.add(interuptButton);
		panel.add(removeButton);
		return panel;
	}

	@Override
	public void onPrepare(Entity pEntity) {
		super.onPrepare(pEntity);
		final OverheadCreator creator = (OverheadCreator) pEntity;
		// The creator's carrier id, TU type and RGBA colour are copied into the inputs; rotation
		// keeps its current text.
		this.idInput.setText(creator.getCarrierId());
		this.typeInput.setText(String.valueOf(creator.getTuType()));
		final Color color = new Color(creator.getCarrierColorR(),
					creator.getCarrierColorG(),
					creator.getCarrierColorB(),
					creator.getCarrierColorT());
		carrierColor.setBackground(color);
	}
	
	private void createCarrier(OverheadCreator creator, String id, int tuType, String rotationText, double carrierThickness)
	{
		// The colour is read from the button's background when the event runs, and rotation text
		// goes to DoubleProperty.parseDouble with 0.0 as its fallback argument.
		OverheadCarrier carrier = OverheadUtils.createOverheadCarrier(id, tuType, creator, carrierColor.getBackground(), carrierThickness);
		carrier.setRotation(DoubleProperty.parseDouble(rotationText, 0.0));
	}
}
