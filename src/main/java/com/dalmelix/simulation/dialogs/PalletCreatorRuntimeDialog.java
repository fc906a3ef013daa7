/*
 * Adds a "Pallets" tab to a runtime dialog for a pallet-creating entity. Its fields hold pallet
 * attributes, and its buttons create or destroy a single pallet, queue an automatic or list-based
 * batch, and toggle error and interrupt states. onCreate builds the panel through
 * createPalletPanel, onPrepare copies the entity's configured pallet values into the fields, and
 * decoratePallet reads them back onto each new pallet. Each button's changes to the entity run
 * inside a lambda handed to the core's addExternalEvent, not directly in the Swing handler. The
 * fields exist only after createPalletPanel has run, so onPrepare and decoratePallet depend on
 * onCreate having been called first.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.ItemCreatorBatch;
import com.dalmelix.simulation.entities.PalletCreator;
import com.dalmelix.simulation.items.Pallet;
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

public class PalletCreatorRuntimeDialog extends EntityRuntimeDialog

{

	private static final long serialVersionUID = 1L;

	public PalletCreatorRuntimeDialog(JFrame pParent)
	{
		super(pParent);
		setSize(360, 735);
	}

	/**
	 * Id text for new pallets; a single create expands it with a drawn number only when it
	 * contains "%", and the batch buttons pass it on as the batch's id text.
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

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The tab goes into tabbedPane, which comes from the base dialog, after the base setup in
		// super.onCreate().
		JPanel palletTab = DialogUtils.createTabPanel("Pallets", tabbedPane);
		palletTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		palletTab.add(createPalletPanel());
	}

	public JPanel createPalletPanel()
	{
		JButton createButton = DialogUtils.createButton("Create new pallet", new ActionListener()
		{
			@Override
			public synchronized void actionPerformed(ActionEvent e)
			{
				// The pallet is built and decorated on the Swing thread from the fields as they
				// are at click time, so later edits do not change a pallet already queued.
				Pallet pallet = new Pallet(entity.getCore());
				pallet.setId(idInput.getText());
				decoratePallet(pallet);
				PalletCreator palletCreator = (PalletCreator) entity;
				// The readiness check and id numbering are deferred to the queued event, so
				// drawNumber is called only when the creator accepts the pallet; a rejected pallet
				// logs an error and consumes no number.
				palletCreator.getCore().addExternalEvent(() ->
				{
					if (palletCreator.readyForExternalInput(pallet))
					{
						// A null id becomes the plain drawn number, an id containing "%" is
						// formatted with it through Item.formatId, and any other id is kept as
						// typed.
						if (pallet.getId() == null)
						{
							pallet.setId(String.valueOf(palletCreator.drawNumber()));
						}
						else if (pallet.getId().contains("%"))
						{
							pallet.setId(Item.formatId(pallet.getId(), palletCreator.drawNumber(), entity));
						}
						palletCreator.onInput(null, pallet);
					}
					else
					{
						palletCreator.getCore().logError(palletCreator, "unable to create pallet, entity not ready for input");
					}
				});
				getAnimation().refresh();
			}
		});
		JButton destroyButton = DialogUtils.createButton("Destroy current pallet", new ActionListener()
		{
			@Override
			public synchronized void actionPerformed(ActionEvent e)
			{
				entity.getCore().addExternalEvent(() ->
				{
					// Destroying always targets whatever getFirstItem returns at the time the
					// event runs, not at click time.
					Item item = entity.getFirstItem();
					if (entity.readyForExternalOutput(item))
					{
						entity.onOutput(null, item);
					}
					else
					{
						entity.getCore().logError(entity, "unable to destroy pallet, entity not ready for output");
					}
				});
				getAnimation().refresh();
			}
		});

		JButton createBatchButton = DialogUtils.createButton("Create batch of pallets (auto)", new ActionListener()
		{
			@Override
			public synchronized void actionPerformed(ActionEvent e)
			{
				PalletCreator creator = (PalletCreator) entity;
				// The batch size prompt starts at 10.
				JTextField batchSizeField = new JTextField("10");
				JPanel panel = new JPanel();
				panel.setLayout(new GridLayout(1, 1, 5, 5));
				panel.add(DialogUtils.createLabelledComponent("Number of pallets:", batchSizeField, 150, 125));
				int result = JOptionPane.showConfirmDialog(PalletCreatorRuntimeDialog.this, panel, "Create batch of pallets", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (result == JOptionPane.OK_OPTION)
				{
					// Text that does not parse falls back to 0, so typing "abc" queues a batch of
					// size 0.
					int batchSize = IntegerProperty.parseInteger(batchSizeField.getText(), 0);
					// The decorator is a callback to decoratePallet, so each pallet in the batch
					// takes the field values current when the batch creates it, not those present
					// when OK was pressed.
					ItemCreatorBatch<Pallet> batch = new ItemCreatorBatch<Pallet>(entity, batchSize, idInput.getText(), pallet -> PalletCreatorRuntimeDialog.this.decoratePallet(pallet), Pallet.class);
					// The batch is handed to the creator inside an external event, like every
					// other change to the entity.
					entity.getCore().addExternalEvent(() -> creator.setBatch(batch));

				}
			}
		});

		JButton createBatchButton2 = DialogUtils.createButton("Create pallets from list", new ActionListener()
		{
			@Override
			public synchronized void actionPerformed(ActionEvent e)
			{
				PalletCreator creator = (PalletCreator) entity;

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
				previewPanel.add(DialogUtils.createLabelledComponent("Number of pallets", batchSize), BorderLayout.NORTH);
				previewPanel.add(new JScrollPane(idsPreview), BorderLayout.CENTER);
				previewPanel.setPreferredSize(new Dimension(300, 200));

				// Every insert, removal or attribute change re-parses the whole text through
				// extractItemIds and redraws the count and id list, so the preview always matches
				// what is typed.
				idsField.getDocument().addDocumentListener(new DocumentListener()
				{
					@Override
					public void removeUpdate(DocumentEvent ee)
					{
						updatePreview();
					}

					@Override
					public void insertUpdate(DocumentEvent ee)
					{
						updatePreview();
					}

					@Override
					public void changedUpdate(DocumentEvent ee)
					{
						updatePreview();
					}

					private void updatePreview()
					{
						List<String> ids = ItemCreatorBatch.extractItemIds(idsField.getText());
						batchSize.setText(String.valueOf(ids.size()));
						idsPreview.setText(ids.toString());
					}
				});

				JPanel panel = new JPanel();
				panel.setLayout(new BorderLayout());
				panel.add(inputPanel, BorderLayout.NORTH);
				panel.add(new JLabel("Preview:"), BorderLayout.CENTER);
				panel.add(previewPanel, BorderLayout.SOUTH);

				int result = JOptionPane.showConfirmDialog(PalletCreatorRuntimeDialog.this, panel, "Create pallets from list", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (result == JOptionPane.OK_OPTION)
				{
					// The batch is built from the raw text area contents rather than from the
					// preview list.
					ItemCreatorBatch<Pallet> batch = new ItemCreatorBatch<Pallet>(entity, idsField.getText(), pallet -> PalletCreatorRuntimeDialog.this.decoratePallet(pallet), Pallet.class);
					entity.getCore().addExternalEvent(() -> creator.setBatch(batch));

				}
			}
		});

		JButton errorButton = DialogUtils.createButton("Error on/off", new ActionListener()
		{
			@Override
			public synchronized void actionPerformed(ActionEvent e)
			{
				// The outer event does nothing but enqueue the inner one, which performs the
				// toggle and the triggers.
				entity.getCore().addExternalEvent(() ->
				{
					entity.getCore().addExternalEvent(() ->
					{
						PalletCreator creator = (PalletCreator) entity;
						if (creator.isError())
						{
							creator.onErrorOff();
						}
						else
						{
							creator.onErrorOn();
						}
						// After the error state flips, the entity, its inputs and its observers
						// are triggered in that order.
						creator.triggerEntity();
						creator.triggerInputs();
						creator.triggerObservers();
					});
				});
				getAnimation().refresh();
			}
		});

		JButton interruptButton = DialogUtils.createButton("Interrupt on/off", new ActionListener()
		{
			@Override
			public synchronized void actionPerformed(ActionEvent e)
			{
				entity.getCore().addExternalEvent(() ->
				{
					PalletCreator creator = (PalletCreator) entity;
					// Unlike the error toggle, switching the interrupt state triggers nothing
					// afterward.
					creator.switchInterrupt();
				});
				getAnimation().refresh();
			}
		});

		// These defaults show only until onPrepare overwrites them with the entity's values.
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
		// Fifteen labelled fields plus six buttons fill 21 of the 23 one-column rows, leaving two
		// empty cells at the bottom.
		panel.setLayout(new GridLayout(23, 1, 5, 5));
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
		panel.add(createBatchButton);
		panel.add(createBatchButton2);
		panel.add(errorButton);
		panel.add(interruptButton);
		return panel;
	}

	@Override
	public void onPrepare(Entity pEntity)
	{
		super.onPrepare(pEntity);
		PalletCreator creator = (PalletCreator) pEntity;
		// Type and the width, length, height and weight fields show integers, while the three
		// sizes and rotation show doubles, matching how decoratePallet parses them.
		idInput.setText(creator.getPalletId());
		typeInput.setText(Integer.toString(creator.getPalletType()));
		sizexInput.setText(Double.toString(creator.getPalletSizex()));
		sizeyInput.setText(Double.toString(creator.getPalletSizey()));
		sizezInput.setText(Double.toString(creator.getPalletSizez()));
		emptyInput.setSelected(creator.isPalletEmpty());
		stackInput.setSelected(creator.isPalletStack());
		cageInput.setSelected(creator.isPalletCage());
		onewayInput.setSelected(creator.isPalletOneway());
		underlayedInput.setSelected(creator.isPalletUnderlayed());
		widthInput.setText(Integer.toString(creator.getPalletWidth()));
		lengthInput.setText(Integer.toString(creator.getPalletLength()));
		heightInput.setText(Integer.toString(creator.getPalletHeight()));
		weightInput.setText(Integer.toString(creator.getPalletWeight()));
		rotationInput.setText(Double.toString(creator.getPalletRotation()));
	}

	/**
	 * Each field is parsed with a fallback: unparsable sizes revert to 1.2, 0.8 and 1.0 (sizex
	 * "abc" gives 1.2), and rotation to 0.0. Type, width, length, height and weight fall back to
	 * 0, and for type this differs from the 101 shown at start. The id is not set here; callers
	 * assign it. Announced is always reset to false.
	 */
	final void decoratePallet(Pallet pallet)
	{
		pallet.setType(IntegerProperty.parseInteger(typeInput.getText(), 0));
		pallet.setSizex(DoubleProperty.parseDouble(sizexInput.getText(), 1.2));
		pallet.setSizey(DoubleProperty.parseDouble(sizeyInput.getText(), 0.8));
		pallet.setSizez(DoubleProperty.parseDouble(sizezInput.getText(), 1.0));
		pallet.setEmpty(emptyInput.isSelected());
		pallet.setStack(stackInput.isSelected());
		pallet.setCage(cageInput.isSelected());
		pallet.setOneway(onewayInput.isSelected());
		pallet.setUnderlayed(underlayedInput.isSelected());
		pallet.setWidth(IntegerProperty.parseInteger(widthInput.getText(), 0));
		pallet.setLength(IntegerProperty.parseInteger(lengthInput.getText(), 0));
		pallet.setHeight(IntegerProperty.parseInteger(heightInput.getText(), 0));
		pallet.setWeight(IntegerProperty.parseInteger(weightInput.getText(), 0));
		pallet.setRotation(DoubleProperty.parseDouble(rotationInput.getText(), 0.0));
		pallet.setAnnounced(false);
	}
}
