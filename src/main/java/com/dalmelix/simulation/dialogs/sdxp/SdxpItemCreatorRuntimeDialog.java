/*
 * Runtime control panel for an SDXP item creator, built as one Items tab with item fields, a stack
 * size input, action buttons and two status fields. Button handlers read the dialog input on the
 * Swing thread but change the simulation only through addExternalEvent, so placing, removing,
 * handing over batches and switching the interrupt run as simulation events. decorateItem applies
 * the dialog's item fields and stack size to items created here and is handed to each batch as its
 * decoration callback. onPrepare binds the creator and starts auto refresh, whose onUpdate calls
 * show the active or pending batch and the next LU id.
 */
package com.dalmelix.simulation.dialogs.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.entities.ItemCreatorBatch;
import com.dalmelix.simulation.entities.sdxp.CsItemDefaults;
import com.dalmelix.simulation.entities.sdxp.SdxpItemCreator;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SdxpItemCreatorRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by onPrepare; the button handlers, decorateItem and onUpdateState all read it.
	 */
	protected SdxpItemCreator creator;
	protected SdxpRuntimeDialogCreateItemFields itemFields;
	
	protected JTextField stackSizeInput;
	protected JTextField statusBatch;
	protected JTextField statusPeekLuId;
	/**
	 * Batch built by a batch button and waiting for its external event to pass it to the creator;
	 * onUpdateState shows it only while the creator has no batch of its own.
	 */
	protected ItemCreatorBatch<Item> batch;

	public SdxpItemCreatorRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(420, 830);

		// create input tab for items to be created
		JPanel palletTab = DialogUtils.createTabPanel("Items", tabbedPane);
		palletTab.setLayout(new FlowLayout(FlowLayout.LEFT));// Place the attribute panels on the left
		JPanel palletPanel = createItemPanel();
		palletTab.add(palletPanel);
	}

	public JPanel createItemPanel() {
		// create buttons
		JButton createButton = DialogUtils.createButton("Create new item", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// Without a target there is no conveyor to build the item, so the click only logs
				// an error.
				if (creator.getTarget()==null) {
					creator.getCore().logError(creator, "unable to create item, unable to determine target SDXP conveyor");
					return;
				}
				// The item is built and decorated at click time from the current dialog input;
				// only placing it is deferred to the simulation event.
				final Item item = creator.getTarget().createNewItem(null);
				decorateItem(item);
				entity.getCore().addExternalEvent(() -> {
					AbstractConveyor createOn=creator.getConveyorToCreateOn();
					// If the conveyor refuses the item, the item is dropped and only an error is
					// logged.
					if (createOn.readyForExternalInput(item)) {
						createOn.onInput(null, item);
					} else {
						creator.getCore().logError(creator, "unable to create item, "+createOn+" not ready for input");
					}
					
				});
				getAnimation().refresh();
			}
		});

		JButton destroyButton = DialogUtils.createButton("Destroy current item", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(() -> {
					// The first item is looked up when the event runs, not at click time.
					Item item=creator.getFirstItem();
					if (creator.readyForExternalOutput(item)) {
						creator.onOutput(null, item);
					} else {
						creator.getCore().logError(creator, "unable to destroy item, conveyor not ready for output");
					}
				});
				getAnimation().refresh();
			}
		});

		JButton createBatchButton = DialogUtils.createButton("Create batch of items (auto)", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// Defaults to 10 items; text that parseInteger cannot read gives 0.
				JTextField batchSizeField = new JTextField("10");

				// Create the input panel
				JPanel panel = new JPanel();
				panel.setLayout(new GridLayout(1, 1, 5, 5));
				panel.add(DialogUtils.createLabelledComponent("Number of items:", batchSizeField, 150, 125));

				// Show the input dialog
				int result = JOptionPane.showConfirmDialog(SdxpItemCreatorRuntimeDialog.this, panel, "Create batch of items", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

				// If the user clicked "OK" and a target conveyor is set
				if (result == JOptionPane.OK_OPTION && creator.getTarget()!=null) {
					int batchSize = IntegerProperty.parseInteger(batchSizeField.getText(), 0);
					// This item is built only so that its class can be passed to the batch
					// constructor.
					Item item = creator.getTarget().createNewItem(null);
					batch = new ItemCreatorBatch<Item>(entity, batchSize, null, SdxpItemCreatorRuntimeDialog.this::decorateItem, item.getClass());

					// Add the batch to the creator
					entity.getCore().addExternalEvent(() -> {
						// The event reads the batch field when it runs and then clears it, so the
						// status display falls back to the creator's own batch.
						creator.setBatch(batch);
						batch = null;
					});
				}
			}
		});

		JButton createBatchButton2 = DialogUtils.createButton("Create items from list", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				JTextArea idsField = new JTextArea();

				// Create the input panel
				JPanel inputPanel = new JPanel();
				inputPanel.setLayout(new BorderLayout());
				inputPanel.add(new JLabel("List of LU Ids:"), BorderLayout.NORTH);
				inputPanel.add(new JScrollPane(idsField), BorderLayout.CENTER);
				inputPanel.setPreferredSize(new Dimension(300, 200));

				// Create the preview panel
				JPanel previewPanel = new JPanel();
				previewPanel.setLayout(new BorderLayout());
				
				// Text field for batch preview
				JTextField batchSize=new JTextField("0");
				batchSize.setEditable(false);
				
				// Text area for ids preview
				JTextArea idsPreview=new JTextArea();
				idsPreview.setLineWrap(true);
				idsPreview.setEditable(false);
				previewPanel.add(DialogUtils.createLabelledComponent("Number of pallets", batchSize), BorderLayout.NORTH);
				previewPanel.add(new JScrollPane(idsPreview), BorderLayout.CENTER);
				previewPanel.setPreferredSize(new Dimension(300, 200));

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
						// Re-parses the whole text on every change, so the count and the list show
						// the ids that extractItemIds finds in the current text.
						List<String> ids=ItemCreatorBatch.extractItemIds(idsField.getText());
						batchSize.setText(String.valueOf(ids.size()));
						idsPreview.setText(ids.toString());
					}										
				});

				// Create the panel to show the input and preview panels
				JPanel panel = new JPanel();
				panel.setLayout(new BorderLayout());
				panel.add(inputPanel, BorderLayout.NORTH);
				panel.add(new JLabel("Preview:"), BorderLayout.CENTER);
				panel.add(previewPanel, BorderLayout.SOUTH);

				// Show the input dialog
				int result = JOptionPane.showConfirmDialog(SdxpItemCreatorRuntimeDialog.this, panel, "Create pallets from list", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

				// If the user clicked "OK" and a target conveyor is set
				if (result == JOptionPane.OK_OPTION && creator.getTarget()!=null) {
					Item item = creator.getTarget().createNewItem(null);
					// Unlike the auto batch, this batch is built from the raw id text instead of a
					// count.
					batch = new ItemCreatorBatch<Item>(entity, idsField.getText(), SdxpItemCreatorRuntimeDialog.this::decorateItem, item.getClass());
					// Add the batch to the creator
					entity.getCore().addExternalEvent(() -> {
						creator.setBatch(batch);
						batch = null;
					});
				}
			}
		});
		JButton interruptButton = DialogUtils.createButton("Interrupt on/off", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(() -> {
					// Toggles the creator's interrupt state inside the simulation, so repeated
					// clicks alternate it.
					creator.switchInterrupt();
				});
				getAnimation().refresh();
			}
		});

		JButton setValuesButton = DialogUtils.createButton("Save default values", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				// While the simulation runs, the creator is changed from an external event; when
				// it is stopped, the same steps run at once. In both paths, setCreatorValues and
				// setStackSize come before onAttributesChanged, and the fields are then reloaded
				// from the creator's defaults so they show what was stored.
				if (entity.getCore().isRunning()) {
					entity.getCore().addExternalEvent(() -> {
						// now decorate existing entity
						itemFields.setCreatorValues(creator);
						creator.setStackSize(IntegerProperty.parseInteger(stackSizeInput.getText(), 0));
						creator.onAttributesChanged();
						itemFields.onPrepare(creator.getItemDefaults(), null, entity);
					});
				} else {
					// now decorate existing entity
					itemFields.setCreatorValues(creator);
					creator.setStackSize(IntegerProperty.parseInteger(stackSizeInput.getText(), 0));
					creator.onAttributesChanged();
					itemFields.onPrepare(creator.getItemDefaults(), null, entity);
				}
				getAnimation().refresh();
			}
		});
		setValuesButton.setToolTipText("Save the LU values from the dialog as the defaults for the creator entity");

		// Add buttons to the panel
		JPanel panel = new JPanel();
		// Rows are fixed at 24, so GridLayout adds a column if more than 24 components end up in
		// the panel.
		panel.setLayout(new GridLayout(24, 1, 5, 5));

		itemFields = new SdxpRuntimeDialogCreateItemFields(panel);
		
		// add stack size param
		stackSizeInput = new JTextField("");
		stackSizeInput.setToolTipText("Set a value > 1 to create a stack (e.g. pallet stack)");
		panel.add(DialogUtils.createLabelledComponent("Stack Size:", stackSizeInput));
		
		panel.add(createButton);
		panel.add(destroyButton);
		panel.add(createBatchButton);
		panel.add(createBatchButton2);
		panel.add(interruptButton);
		panel.add(setValuesButton);
		JPanel sepp=new JPanel();
		sepp.setLayout(new BorderLayout());
		sepp.add(new JSeparator(),BorderLayout.SOUTH);
		panel.add(sepp);

		statusPeekLuId = new JTextField();
		// Both status fields are disabled so they act as displays that onUpdateState fills.
		statusPeekLuId.setEnabled(false);

		statusBatch = new JTextField();
		statusBatch.setEnabled(false);

		panel.add(DialogUtils.createLabelledComponent("Current Batch:", statusBatch));
		panel.add(DialogUtils.createLabelledComponent("Next LU Id:", statusPeekLuId));
		return panel;
	}

	/**
	 * decorate newly created item with input from dialog
	 * 
	 * @param item
	 */
	public void decorateItem(Item item) {
		itemFields.initializeItem(item, creator);
		// Empty or unreadable text gives 0, and any size of 1 or less means a single item without
		// stacked barcodes; for example, 3 leads to decorateStackedBarcodes(item, 3).
		int stackSize=IntegerProperty.parseInteger(stackSizeInput.getText(), 0);
		if (stackSize>1) creator.decorateStackedBarcodes(item, stackSize);
	}

	@Override
	public void onPrepare(Entity pEntity) {
		super.onPrepare(pEntity);
		creator = (SdxpItemCreator) pEntity;
		setTitle(creator.toString());
		final CsItemDefaults defaults = creator.getItemDefaults();
		itemFields.onPrepare(defaults, null, creator);
		stackSizeInput.setText(String.valueOf(creator.getStackSize()));

		// Starts periodic refresh with an interval of 250, which drives onUpdate and so keeps the
		// status fields current.
		setAutoRefresh(250);
	}

	@Override
	public void onUpdate() {
		onUpdateState();
	}

	public void onUpdateState() {
		// Nothing is shown before onPrepare has set creator. The creator's active batch takes
		// precedence, then a batch still waiting in the field; otherwise the batch status is
		// cleared and the next id comes from the creator.
		if (creator!=null)
		if (creator.getBatch()!=null) {
			statusBatch.setText(creator.getBatch().toDetailsString());
			// Even with an active batch, the next LU id is taken from the creator rather than from
			// the batch.
			statusPeekLuId.setText(creator.peekNextLuId());
		} else if (batch!=null) {
			statusBatch.setText(batch.toDetailsString());
			statusPeekLuId.setText(batch.peekNextLuId());
		} else {
			statusBatch.setText("");
			statusPeekLuId.setText(creator.peekNextLuId());
		}
	}
}
