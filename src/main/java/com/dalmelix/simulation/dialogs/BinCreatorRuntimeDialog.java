/*
 * Builds a Swing dialog tab for a bin creator entity where a user sets bin attributes, then
 * creates, destroys or batch-creates bins, or toggles error and interrupt states while the
 * simulation runs. Each button handler wraps its change to the entity in a lambda passed to the
 * core's addExternalEvent, so the entity is changed inside that queued event rather than in the
 * click handler itself. The text fields and check boxes are shared state: createBinPanel builds
 * them, onPrepare fills them from the entity, and decorateBin reads them to stamp each new bin,
 * whether it is built singly here or by an ItemCreatorBatch.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.BinCreator;
import com.dalmelix.simulation.entities.ItemCreatorBatch;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Runtime dialog of a bin creator.
 */
public class BinCreatorRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Allows no spaces or signs and needs upper-case, then lower-case, then digits in the prefix,
	 * so "Bin; 3-5", "3--5" or "bin1X;2-3" do not match and fall through to the single-bin path.
	 */
	private static final String rangePrefixPattern = "^([A-Z]*[a-z]*\\d*;)?\\d+-\\d+$";
	
	/**
	 * These inputs stay null until createBinPanel runs, which onCreate does; onPrepare and
	 * decorateBin both rely on them.
	 */
	protected JTextField idInput, typeInput, sizexInput, sizeyInput, sizezInput;
	protected JCheckBox emptyInput, stackInput;
	protected JTextField widthInput, lengthInput, heightInput, weightInput, rotationInput;

	/**
	 * Create the dialog.
	 */
	public BinCreatorRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(360, 650);
	}

	/**
	 * Executed when this dialog is created.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// prepare panel with bin controls
		final JPanel binTab = DialogUtils.createTabPanel("Bins", tabbedPane);
		binTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		binTab.add(createBinPanel());		
	}
	
	public JPanel createBinPanel() {
		final JButton createButton = DialogUtils.createButton("Create new bin", new ActionListener() {
			@Override
            public synchronized void actionPerformed(ActionEvent e) {
				// The cast assumes the dialog holds a BinCreator, as onPrepare also requires.
				final BinCreator creator = (BinCreator) entity;
				// Everything in this lambda runs when the core processes the queued event, so the
				// id text and bin attributes are read from the fields at that point, through
				// createBin.
				creator.getCore().addExternalEvent(() -> {
					Bin bin = createBin(idInput.getText());
					// Splitting on ';' up front lets the range branch tell a prefixed id (two
					// parts) from a bare range (one part).
					String [] parts = bin.getId().split(";");
					String prefix = "";
					// Readiness is checked once, for the first bin only; the further bins of a
					// range go to onInput without another check.
					if (creator.readyForExternalInput(bin)) {
						if ((bin.getId() != null) && (!bin.getId().isEmpty())) {
							// A '%' marks a template: Item.formatId fills it using a number drawn
							// from the creator, and exactly one bin is created.
							if (bin.getId().contains("%")) {
								bin.setId(Item.formatId(bin.getId(), creator.drawNumber(), creator));
								creator.onInput(null, bin);
							} else {
								// Range form: an optional prefix of upper-case letters, lower-case
								// letters and digits closed by ';', then digits, '-' and more
								// digits. For example, "Bin;3-5" gives the
								// prefix "Bin" and the range 3 to 5.
								if (bin.getId().matches(rangePrefixPattern)) {
									String [] range;
									if (parts.length > 1) {
										prefix = parts[0];
										range = parts[1].split("-");
									} else {
										range = parts[0].split("-");
									}
									// Ordering the ends with min and max makes "7-4" and "4-7"
									// behave alike.
									int counterCarrier = Math.min(Integer.parseInt(range[0]), Integer.parseInt(range[1]));
									int maxId = Math.max(Integer.parseInt(range[0]), Integer.parseInt(range[1]));
									// Worked example for "7-4" with no prefix: the counter starts
									// at 4 and bins get ids 4, 5, 6 and 7; after id 7 the counter
									// becomes 8, exceeds maxId, and the break ends the loop with
									// four bins. An interrupted creator stops the loop before the
									// next bin.
									while ((counterCarrier <= maxId + 1) && (!creator.isInterrupted())) {
										bin.setId(prefix + counterCarrier);
										creator.onInput(null, bin);
										counterCarrier++;
										if (counterCarrier > maxId)
											break;
										// Each further bin is a fresh Bin decorated with the
										// current field values; its empty id is replaced at the
										// top of the next pass.
										bin = createBin("");
									}
								} else {
									// Ids that are neither a template nor a range, such as "Bin",
									// are used as typed for one bin.
									creator.onInput(null, bin);
								}
							}
						} else {
							// An empty id is replaced by the creator's next drawn number.
							bin.setId(String.valueOf(creator.drawNumber()));
							creator.onInput(null, bin);
						}						
					} else {
						creator.getCore().logError(creator, "unable to create bin, entity not ready for input");
					}
				});			
				// The refresh is requested here, after queuing the event, not from inside the
				// queued lambda.
				getAnimation().refresh();
            }
		});
		final JButton destroyButton = DialogUtils.createButton("Destroy current bin", new ActionListener() {
			@Override
            public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(() -> {
					// Only the first held item is offered for removal, so one click destroys at
					// most one bin.
					Item item = entity.getFirstItem();
					if (entity.readyForExternalOutput(item))
						entity.onOutput(null, item);
					else
						entity.getCore().logError(entity, "unable to destroy bin, entity not ready for output");
				});
				getAnimation().refresh();
            }
		});
		final JButton createBatchButton = DialogUtils.createButton("Create batch of bins (auto)", new ActionListener() {
			@Override
            public synchronized void actionPerformed(ActionEvent e) {
				BinCreator creator = (BinCreator) entity;
					
				JTextField batchSizeField = new JTextField("10");
				JPanel panel = new JPanel();
				panel.setLayout(new GridLayout(1,1, 5, 5));
				panel.add(DialogUtils.createLabelledComponent("Number of bins:", batchSizeField, 150, 125));
				int result = JOptionPane.showConfirmDialog(BinCreatorRuntimeDialog.this, panel, "Create batch of bins",
		            JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		        if (result == JOptionPane.OK_OPTION) {
		        	// 0 is passed as the parser's default for text it cannot read.
		        	int batchSize = IntegerProperty.parseInteger(batchSizeField.getText(), 0);       	
		        	// The batch gets the id field text and decorateBin as a callback, so its bins
		        	// take the same attributes as single bins; installing it on the creator is
		        	// queued like the other entity changes.
		        	final ItemCreatorBatch<Bin> batch = new ItemCreatorBatch<>(entity, batchSize, 
		        			idInput.getText(), bin -> decorateBin(bin), Bin.class);
	        		entity.getCore().addExternalEvent(() -> {
						creator.setBatch(batch);
	        		});
		        }				
			}
		});
		final JButton createBatchButton2 = DialogUtils.createButton("Create bins from list", new ActionListener() {
			@Override
            public synchronized void actionPerformed(ActionEvent e) {
				BinCreator creator = (BinCreator) entity;
					
				JTextArea idsField = new JTextArea();
				JPanel inputPanel = new JPanel();
				inputPanel.setLayout(new BorderLayout());
				inputPanel.add(new JLabel("List of LU Ids:"), BorderLayout.NORTH);
				inputPanel.add(new JScrollPane(idsField), BorderLayout.CENTER);
				inputPanel.setPreferredSize(new Dimension(300, 200));

				JPanel previewPanel = new JPanel();
				previewPanel.setLayout(new BorderLayout());
				JTextField batchSize = new JTextField("0");
				batchSize.setEditable(false);
				JTextArea idsPreview = new JTextArea();
				idsPreview.setLineWrap(true);
				idsPreview.setEditable(false);
				previewPanel.add(DialogUtils.createLabelledComponent("Number of bins", batchSize), BorderLayout.NORTH);
				previewPanel.add(new JScrollPane(idsPreview), BorderLayout.CENTER);
				previewPanel.setPreferredSize(new Dimension(300, 200));
				
				// The preview is recomputed on every insert, removal or attribute change, so the
				// count and the id list follow the text as it is typed.
				idsField.getDocument().addDocumentListener(new DocumentListener() {
				    @Override
				    public void removeUpdate(DocumentEvent e) {
				        updatePreview();
				    }
				    @Override
				    public void insertUpdate(DocumentEvent e) {
				        updatePreview();
				    }
				    @Override
				    public void changedUpdate(DocumentEvent e) {
				        updatePreview();
				    }
				    private void updatePreview() {
				        // ItemCreatorBatch.extractItemIds turns the free text into the id list
				        // whose size and contents fill the two preview fields.
				        final List<String> ids = ItemCreatorBatch.extractItemIds(idsField.getText());
						batchSize.setText(String.valueOf(ids.size()));
						idsPreview.setText(ids.toString());
				    }
				});
				
				JPanel panel = new JPanel();
				panel.setLayout(new BorderLayout());
				panel.add(inputPanel, BorderLayout.NORTH);
				panel.add(new JLabel("Preview:"), BorderLayout.CENTER);
				panel.add(previewPanel, BorderLayout.SOUTH);
				
				int result = JOptionPane.showConfirmDialog(BinCreatorRuntimeDialog.this, panel, "Create bins from list",
		            JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		        if (result == JOptionPane.OK_OPTION) {
		        	// create bins by batch events
		        	final ItemCreatorBatch<Bin> batch = new ItemCreatorBatch<>(entity, idsField.getText(), bin -> decorateBin(bin), Bin.class);
	        		entity.getCore().addExternalEvent(() -> {
						creator.setBatch(batch);
	        		});
		        }
			}
		});
		final JButton errorButton = DialogUtils.createButton("Error on/off", new ActionListener() {
			@Override
            public synchronized void actionPerformed(ActionEvent e) {
				// The toggle is queued from within another queued event; when it runs, the error
				// state flips to its opposite and the three trigger calls then follow in the order
				// shown.
				entity.getCore().addExternalEvent(() -> entity.getCore().addExternalEvent(() -> {
						BinCreator creator = (BinCreator) entity;
						if (creator.isError())
							creator.onErrorOff();
						else
							creator.onErrorOn();
						creator.triggerEntity();
						creator.triggerInputs();
						creator.triggerObservers();					
				}));	
				getAnimation().refresh();
            }
		});
		final JButton interruptButton = DialogUtils.createButton("Interrupt on/off", new ActionListener() {
			@Override
            public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(() -> {
					BinCreator creator = (BinCreator) entity;
					creator.switchInterrupt();
				});
				getAnimation().refresh();
            }
		});
        
    	// These initial texts show until onPrepare overwrites them with the creator's settings;
    	// the three size values match the defaults decorateBin passes to its parser.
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

    	final JPanel panel = new JPanel();
		// 18 rows hold the twelve labelled inputs plus the six buttons.
		panel.setLayout(new GridLayout(18, 1, 5, 5));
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
        panel.add(createBatchButton);
        panel.add(createBatchButton2);
        panel.add(errorButton);
        panel.add(interruptButton);
		
		return panel;
	}

	@Override
	public void onPrepare(Entity pEntity) {
		super.onPrepare(pEntity);
		BinCreator creator = (BinCreator) pEntity;
		idInput.setText(creator.getBinId());
		typeInput.setText(Integer.toString(creator.getBinType()));
		sizexInput.setText(Double.toString(creator.getBinSizex()));
		sizeyInput.setText(Double.toString(creator.getBinSizey()));
		sizezInput.setText(Double.toString(creator.getBinSizez()));
		widthInput.setText(Integer.toString(creator.getBinWidth()));
		lengthInput.setText(Integer.toString(creator.getBinLength()));
		heightInput.setText(Integer.toString(creator.getBinHeight()));
		weightInput.setText(Integer.toString(creator.getBinWeight()));
		rotationInput.setText(Double.toString(creator.getBinRotation()));
	}
		
    /**
     * Builds a bin on the entity's core with the given id, then stamps it with the dialog's
     * current attributes through decorateBin.
     */
    private Bin createBin(final String id) {
    	Bin bin = new Bin(entity.getCore());
    	bin.setId(id);
    	decorateBin(bin);
    	return bin;
    }
    
	/**
	 * Each field is parsed with a default passed to its parser, 0 for the integers and rotation
	 * and 0.6, 0.4 and 0.2 for the sizes, and both check boxes are copied as they are.
	 */
	final void decorateBin(final Bin bin) {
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
	}

}
