/*
 * Collects PDF plot settings for the entities held by a Core and runs the export when OK is
 * pressed. The constructor builds the buttons and tab pane, then calls onCreate, which uses
 * createOptionsTab to create and assign every input field; only after that can the constructor set
 * the scale text and show the dialog. onAccept reads those fields and works out the plot bounds,
 * either from entities on the chosen layers or from the manual fields. It then asks before
 * overwriting, calls PlotUtils.plot under a wait cursor, may open the result, and hides the
 * dialog, while any exception is shown and logged instead.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.PlotUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class PlotDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Supplies the layer list, the entities measured for automatic bounds, and the error log used
	 * by onAccept.
	 */
	protected Core core;

	protected JTabbedPane tabbedPane;
	protected JButton okButton;
	protected JButton cancelButton;

	// Options Tab
	protected FileTextField fileField;
	protected JComboBox<String> pageField;
	protected JComboBox<String> orientationField;
	protected JTextField scaleField;
	protected JList<Integer> layerField;
	protected JTextField minxField;
	protected JTextField minyField;
	protected JTextField maxxField;
	protected JTextField maxyField;
	protected JCheckBox autoField;
	protected JCheckBox openField;

	public PlotDialog(JFrame parent, Core core, int layer, double defaultScale) {
		super(parent);
		this.core = core;

		setTitle("Plot");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(350, 450);
		// Passing null centres the dialog on the screen rather than over the parent frame.
		setLocationRelativeTo(null);
		setLayout(new BorderLayout());

		okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				onAccept();
			}
		});

		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Cancel only hides the dialog; the dispose-on-close setting applies to the
				// window's own close action, not to this button.
				setVisible(false);
			}
		});

		tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panel.add(okButton);
		panel.add(cancelButton);

		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(panel, BorderLayout.SOUTH);

		// Must run before the scale text is set, because scaleField is only created inside
		// createOptionsTab; reversing the two lines would throw a NullPointerException.
		onCreate(layer);
		// Overwrites the initial text of "100" given in createOptionsTab with the caller's scale.
		scaleField.setText(Double.toString(defaultScale));

		setVisible(true);
	}

	public void onCreate(int layer) {
		JPanel generalTab = DialogUtils.createTabPanel("Plot Options", tabbedPane);
		generalTab.setLayout(new BorderLayout(5, 5));
		generalTab.add(createOptionsTab(layer));
	}

	public JPanel createOptionsTab(int layer) {
		fileField = new FileTextField("", "Portable Document File (*.pdf)", new String[]{"pdf"});

		// The item order is significant: onAccept passes the selected index as the format, so A0
		// is 0 and A5 is 5.
		pageField = new JComboBox<String>();
		pageField.addItem("A0");
		pageField.addItem("A1");
		pageField.addItem("A2");
		pageField.addItem("A3");
		pageField.addItem("A4");
		pageField.addItem("A5");

		// onAccept passes the selected index, so Landscape is 0 and Portrait is 1.
		orientationField = new JComboBox<String>();
		orientationField.addItem("Landscape");
		orientationField.addItem("Portrait");

		scaleField = new JTextField("100");
		
		DefaultListModel<Integer> layerModel = new DefaultListModel<Integer>();
		Set<Integer> layerSet = CoreUtils.layerSet(core);
		// Adding the current layer makes it selectable even when no entity uses it yet, and the
		// set keeps it from appearing twice.
		layerSet.add(layer);
		
		for(Integer entry : layerSet) {
			layerModel.addElement(entry);
		}

		layerField = new JList<Integer>(layerModel);
		layerField.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		layerField.setLayoutOrientation(JList.VERTICAL);
		layerField.setVisibleRowCount(-1);
		// Always finds a match, because the layer was added to the model above, so this layer
		// starts selected and scrolled into view.
		layerField.setSelectedValue(layer, true);

		minxField = new JTextField("0");
		minyField = new JTextField("0");
		maxxField = new JTextField("0");
		maxyField = new JTextField("0");
		// The manual bounds start disabled because automatic sizing starts selected; they still
		// hold "0", which onAccept may read.
		minxField.setEnabled(false);
		maxxField.setEnabled(false);
		minyField.setEnabled(false);
		maxyField.setEnabled(false);

		autoField = new JCheckBox();
		autoField.setSelected(true);
		autoField.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// Keeps the four bound fields editable only while automatic sizing is off.
		autoField.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				minxField.setEnabled(!autoField.isSelected());
				maxxField.setEnabled(!autoField.isSelected());
				minyField.setEnabled(!autoField.isSelected());
				maxyField.setEnabled(!autoField.isSelected());
			}
		});

		openField = new JCheckBox();
		openField.setSelected(true);
		openField.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		JPanel panel1 = new JPanel();
		panel1.setLayout(new GridLayout(4, 1, 5, 5));
		panel1.add(DialogUtils.createLabelledComponent("File:", fileField, 100, 200));
		panel1.add(DialogUtils.createLabelledComponent("Page Size:", pageField, 100, 200));
		panel1.add(DialogUtils.createLabelledComponent("Page Format:", orientationField, 100, 200));
		panel1.add(DialogUtils.createLabelledComponent("Scale:", scaleField, 100, 200));
		
		JPanel panel2 = new JPanel();
		panel2.setLayout(new GridLayout(1, 1, 5, 5));
		panel2.add(DialogUtils.createLabelledComponent("Layers:", new JScrollPane(layerField), 100, 200, 200));

		JPanel panel3 = new JPanel();
		panel3.setLayout(new GridLayout(6, 1, 5, 5));
		panel3.add(DialogUtils.createLabelledComponent("Auto Size", autoField, 100, 200));
		panel3.add(DialogUtils.createLabelledComponent("Min x:", minxField, 100, 200));
		panel3.add(DialogUtils.createLabelledComponent("Min y:", minyField, 100, 200));
		panel3.add(DialogUtils.createLabelledComponent("Max x:", maxxField, 100, 200));
		panel3.add(DialogUtils.createLabelledComponent("Max y:", maxyField, 100, 200));
		panel3.add(DialogUtils.createLabelledComponent("Show Result:", openField, 100, 200));

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(5, 5));
		panel.add(panel1, BorderLayout.NORTH);
		panel.add(panel2, BorderLayout.CENTER);
		panel.add(panel3, BorderLayout.SOUTH);

		return panel;
	}

	public void onAccept() {
		try {
			String filename = fileField.getText();
			List<Integer> layers = layerField.getSelectedValuesList();
			int format = pageField.getSelectedIndex();
			int orientation = orientationField.getSelectedIndex();
			// A non-numeric scale or bound throws NumberFormatException, which is caught at the
			// end and reported without plotting.
			double scale = Double.parseDouble(scaleField.getText());
			double minX, minY, maxX, maxY;
			// The bounds start at opposite infinities so that the first matching entity sets all
			// four. For example, boxes (0,0)-(10,5) and (-2,3)-(4,8) give min (-2,0) and max
			// (10,8).
			if (autoField.isSelected()) {
				minX = Double.POSITIVE_INFINITY;
				minY = Double.POSITIVE_INFINITY;
				maxX = Double.NEGATIVE_INFINITY;
				maxY = Double.NEGATIVE_INFINITY;
				boolean entityExists = false;
				for (Entity entity : core.getEntities()) {
					boolean contained = layers.contains(entity.getLayer());
					// An entity whose own layer is not selected still counts if any of its ghost
					// layers is selected.
					if (!contained && entity.getGhostLayers() != null && !entity.getGhostLayers().isEmpty()) {
						contained = !Collections.disjoint(layers, entity.getGhostLayers());
					}
					if (contained) {
						entityExists = true;
						if(entity.getGlobalMinx() < minX) minX = entity.getGlobalMinx();
						if(entity.getGlobalMiny() < minY) minY = entity.getGlobalMiny();
						if(entity.getGlobalMaxx() > maxX) maxX = entity.getGlobalMaxx();
						if(entity.getGlobalMaxy() > maxY) maxY = entity.getGlobalMaxy();
					}
				}
				// With no matching entity, including when no layer is selected, the infinities
				// would be useless, so the disabled manual fields are read instead; by default
				// they give a 0,0 to 0,0 box.
				if(!entityExists) {
					minX = Double.parseDouble(minxField.getText());
					minY = Double.parseDouble(minyField.getText());
					maxX = Double.parseDouble(maxxField.getText());
					maxY = Double.parseDouble(maxyField.getText());
				}
			} else {
				minX = Double.parseDouble(minxField.getText());
				minY = Double.parseDouble(minyField.getText());
				maxX = Double.parseDouble(maxxField.getText());
				maxY = Double.parseDouble(maxyField.getText());
			}
			
			File file = new File(filename);
			// The user is asked only when the file already exists; any answer other than OK
			// returns early and leaves the dialog open.
			if (file.exists() && DialogUtils.showConfirmDialog("Overwrite existing file?", this) != JOptionPane.OK_OPTION) {
				return;
			}

			// The original cursor is saved so the finally block can restore it even if plotting
			// throws.
			Cursor defaultCursor = getCursor();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				PlotUtils.plot(core, filename, format, orientation, scale, minX, minY, maxX, maxY, 0.5, layers);
			} finally {
				setCursor(defaultCursor);
			}
			// Opening happens only after the file has been written; if opening fails, the
			// exception is reported below and the dialog stays visible although the PDF exists.
			if (Desktop.isDesktopSupported() && openField.isSelected()) {
				Desktop.getDesktop().open(new File(filename));
			}

			// Reached only on success, so the dialog stays open after any error and the user can
			// correct the inputs.
			setVisible(false);
		} catch (Exception e) {
			// Each failure is both shown to the user and logged through the core, with the
			// exception attached.
			DialogUtils.showError(e.toString() + ".", this);
			core.logError(this, "unable to plot file: " + e.toString(), e);
		}
	}
}
