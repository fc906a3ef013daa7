/*
 * Builds a Swing dialog that imports an AutoCAD XML export into the simulation core, applies XML
 * templates to the entities already there, and assigns units. action creates the input widgets,
 * stores them in fields and connects each button to a private handler through a lambda that
 * captures the core. The handlers read those fields only when a button is pressed, so they rely on
 * action having built the current dialog. Import chains a collector, a model transformer and a
 * generator as predecessors and runs the generator against the core. The two template handlers
 * read and write an OcsConfiguration as XML through JAXB.
 */
package com.dalmelix.simulation.functions;

import com.raltaro.crosstalk.core.element.ocs.v2.OcsV2AcadExportCollector;
import com.raltaro.crosstalk.core.element.ocs.v2.OcsV2ModelTransformer;
import com.dalmelix.simulation.converters.ocs.AntSimOcsGenerator;
import com.dalmelix.simulation.converters.ocs.IntermediateAntSimEntity;
import com.dalmelix.simulation.converters.ocs.UnitImport;
import com.dalmelix.simulation.converters.ocs.builder.AntSimOcsEntityFactory;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfiguration;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.editor.FileTextField;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Label;
import java.io.File;
import java.util.InvalidPropertiesFormatException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.xml.bind.JAXB;

import org.renbevan.utility.common.IdentifierUtility;

/**
 * User function listed under the AutoCAD Import submenu; it is enabled in the editor and disabled
 * during animation.
 */
public class ImportACADForOCS implements UserFunctionExtended {

	/**
	 * Widget fields are replaced on every call to action, so the button handlers always read the
	 * widgets of the dialog that is open.
	 */
	private FileTextField acadFileNameTextField;
	private JCheckBox pruneCheckBox;
	private JCheckBox keepUnusedCheckBox;
	private JCheckBox clearCheckBox;
	private JCheckBox scalePositionsCheckBox;
	/**
	 * The three scaling spinners are read by the import handler, which converts each value with
	 * toString and then Double.parseDouble.
	 */
	private JSpinner xScalingSpinner;
	private JSpinner yScalingSpinner;
	private JSpinner zScalingSpinner;
	private JCheckBox refineCheckBox;
	/**
	 * The snapped value of this slider becomes the generator's refinement angle.
	 */
	private JSlider refinementSlider;
	/**
	 * This CSV path goes into the generator's constructor as plain text, even when it is empty.
	 */
	private FileTextField unitFileNameTextField;
	/**
	 * The meta step reads this template; the result is written to the path in
	 * metaOutputFileNameTextField.
	 */
	private FileTextField metaFileNameTextField;
	/**
	 * The meta step writes this file and the specialised step reads it back, so the meta step
	 * normally runs first.
	 */
	private FileTextField metaOutputFileNameTextField;
	private JCheckBox insertRawDataIntoDescription;
	private JCheckBox importUnitsCheckBox;
	private JCheckBox setRandomUnitsCheckBox;
	/**
	 * Set Units reads this path only while setRandomUnitsCheckBox is unchecked.
	 */
	private FileTextField separateRceUnitFileNameTextField;
	
	@Override
	public String getTitle() {
		return "Import ACAD For OCS";
	}
	
	@Override
	public String getSubMenuName() {
		return "AutoCAD Import";
	}

	@Override
	public String getToolTip() {
		return "Import AutoCAD XML File by generating Entities given in the XML File.";
	}

	/**
	 * Builds the three titled sections (entity import, configuration, units) and then blocks on a
	 * modal dialog. All real work happens in button listeners while the dialog is open. The
	 * dialog's result is ignored and the method always returns true.
	 */
	@Override
	public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
		
		//A Mainpanel for a Vertical Layout
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		
		//Add a Panel for Import
		JPanel importPanel = new JPanel();
		importPanel.setBorder(BorderFactory.createTitledBorder("Entity Import"));
		mainPanel.add(importPanel);
		importPanel.setLayout(new BoxLayout(importPanel, BoxLayout.Y_AXIS));
		
		//Add a Panel for the FileName of the AcadImport Document
		JPanel acadFileNamePanel = new JPanel();
		acadFileNamePanel.setLayout(new BoxLayout(acadFileNamePanel, BoxLayout.X_AXIS));
		acadFileNamePanel.add(new JLabel("AutoCAD Import XML-File Path"));
		acadFileNamePanel.add(Box.createHorizontalStrut(10));
		acadFileNameTextField = new FileTextField("", JFileChooser.FILES_ONLY, "XML-File (*.xml)", new String[]{"xml"});
		// Widens the field to 400 pixels while keeping its own minimum height as the preferred
		// height.
		acadFileNameTextField.setPreferredSize(new Dimension(400, (int)(acadFileNameTextField.getMinimumSize().getHeight())));
		acadFileNamePanel.add(acadFileNameTextField);
		importPanel.add(acadFileNamePanel);
		
		//Add a Panel for the Path of the CSV Input for Rce Units
		JPanel unitPanel = new JPanel();
		unitPanel.setLayout(new BoxLayout(unitPanel, BoxLayout.X_AXIS));
		unitPanel.add(new JLabel("RCE-Unit Import CSV-File Path"));
		unitPanel.add(Box.createHorizontalStrut(10));
		unitFileNameTextField = new FileTextField("", JFileChooser.FILES_ONLY, "CSV-File (*.csv)", new String[]{"csv"});
		unitFileNameTextField.setPreferredSize(new Dimension(400, (int)(unitFileNameTextField.getMinimumSize().getHeight())));
		unitPanel.add(unitFileNameTextField);
		importPanel.add(unitPanel);
		
		//Add a Panel for the Import Options
		JPanel importOptionsPanel = new JPanel();
		GroupLayout importOptionsPanelLayout = new GroupLayout(importOptionsPanel);
		importOptionsPanelLayout.setAutoCreateGaps(true);
		importOptionsPanelLayout.setAutoCreateContainerGaps(true);
		importOptionsPanel.setLayout(importOptionsPanelLayout);
		importOptionsPanel.setBorder(BorderFactory.createTitledBorder("Options"));
		//Add ImportOptions 
		refineCheckBox = new JCheckBox("refine curve paths", false);
		refinementSlider = new JSlider();
		// With minimum 36, maximum 108, tick spacing 36 and snapping on, only 36, 72 and 108 can
		// be selected; default is 72. Inverted puts the 36 end on the right.
		refinementSlider.setInverted(true);
		refinementSlider.setMinimum(36);
		refinementSlider.setMaximum(108);
		refinementSlider.setMinorTickSpacing(36);
		refinementSlider.setPaintTicks(true);
		refinementSlider.setSnapToTicks(true);
		refinementSlider.setValue(72);
		importUnitsCheckBox = new JCheckBox("Import Units", false);
		pruneCheckBox = new JCheckBox("prune redundant waypoints", false);
		keepUnusedCheckBox = new JCheckBox("keep unused entities", false);
		insertRawDataIntoDescription = new JCheckBox("Insert Raw Data into Description", false);
		clearCheckBox = new JCheckBox("clear current content", true);
		scalePositionsCheckBox = new JCheckBox("scale", true);
		JPanel scalingPanel = new JPanel();
		scalingPanel.setLayout(new BoxLayout(scalingPanel, BoxLayout.X_AXIS));
		// Initial value and step are 0.001, and the null bounds leave the value unbounded, so zero
		// or negative factors can be entered.
		SpinnerNumberModel scalingXSpinnerModel = new SpinnerNumberModel(0.001, null, null, 0.001);
		SpinnerNumberModel scalingYSpinnerModel = new SpinnerNumberModel(0.001, null, null, 0.001);
		SpinnerNumberModel scalingZSpinnerModel = new SpinnerNumberModel(0.001, null, null, 0.001);
		xScalingSpinner = new JSpinner(scalingXSpinnerModel);
		yScalingSpinner = new JSpinner(scalingYSpinnerModel);
		zScalingSpinner = new JSpinner(scalingZSpinnerModel);
		scalingPanel.add(new Label("x", Label.RIGHT));
		scalingPanel.add(Box.createHorizontalStrut(10));
		scalingPanel.add(xScalingSpinner);
		scalingPanel.add(new Label("y", Label.RIGHT));
		scalingPanel.add(Box.createHorizontalStrut(10));
		scalingPanel.add(yScalingSpinner);
		scalingPanel.add(new Label("z", Label.RIGHT));
		scalingPanel.add(Box.createHorizontalStrut(10));
		scalingPanel.add(zScalingSpinner);
		//Set Defined Layout 
		importOptionsPanelLayout.setHorizontalGroup(importOptionsPanelLayout.createSequentialGroup()
				.addGroup(importOptionsPanelLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(refineCheckBox)
						.addComponent(pruneCheckBox)
						.addComponent(importUnitsCheckBox)
						.addComponent(keepUnusedCheckBox)
						.addComponent(insertRawDataIntoDescription)
						.addComponent(clearCheckBox)
						.addComponent(scalePositionsCheckBox)
						)
				.addGroup(importOptionsPanelLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(refinementSlider)
						.addComponent(scalingPanel)
						)				
				);
		// GroupLayout needs every component in both the horizontal and vertical groups. Here the
		// slider shares the refine row and the scaling panel shares the scale row, while the other
		// checkboxes each take a row of their own.
		importOptionsPanelLayout.setVerticalGroup(importOptionsPanelLayout.createSequentialGroup()
				.addGroup(importOptionsPanelLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(refineCheckBox)
						.addComponent(refinementSlider)
						)
				.addComponent(pruneCheckBox)
				.addComponent(importUnitsCheckBox)
				.addComponent(keepUnusedCheckBox)
				.addComponent(insertRawDataIntoDescription)
				.addComponent(clearCheckBox)
				.addGroup(importOptionsPanelLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(scalePositionsCheckBox)
						.addComponent(scalingPanel)
						)
				);
		
		//Add a Panel for the Import Options and the ImportButton
		JPanel optionsAndButtonPanel = new JPanel();
		GroupLayout optionsAndButtonPanelLayout = new GroupLayout(optionsAndButtonPanel);
		optionsAndButtonPanelLayout.setAutoCreateGaps(true);
		optionsAndButtonPanelLayout.setAutoCreateContainerGaps(true);
		optionsAndButtonPanel.setLayout(optionsAndButtonPanelLayout);
		
		//Add an ImportButton for entity import
		JButton importButton = new JButton("Import Entities");
		// The lambda captures core, and the handler reads the option widgets at the moment of the
		// click, not when the dialog is built.
		importButton.addActionListener(e -> this.handleImportButtonPressed(core));
		
		//Set Defined Layout
		optionsAndButtonPanelLayout.setHorizontalGroup(optionsAndButtonPanelLayout.createSequentialGroup()
				.addComponent(importOptionsPanel)
				.addComponent(importButton)
				);
		// The options panel and the button share one row aligned at the bottom edge, so the button
		// sits level with the bottom of the options box.
		optionsAndButtonPanelLayout.setVerticalGroup(optionsAndButtonPanelLayout.createSequentialGroup()
				.addGroup(optionsAndButtonPanelLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(importOptionsPanel)
						.addComponent(importButton)
						)
				);
		
		//Add the Options And ImportButton panel to the Import Panel
		importPanel.add(optionsAndButtonPanel);
		
		//Add a Panel for Configuration
		JPanel configurationPanel = new JPanel();
		configurationPanel.setBorder(BorderFactory.createTitledBorder("Configuration"));
		configurationPanel.setLayout(new BoxLayout(configurationPanel, BoxLayout.X_AXIS));
		
		//Add a Panel with the configuration Options
		JPanel configurationOptionsPanel = new JPanel();
		configurationPanel.add(configurationOptionsPanel);
		GroupLayout configurationOptionsPanelLayout = new GroupLayout(configurationOptionsPanel);
		configurationOptionsPanelLayout.setAutoCreateGaps(true);
		configurationOptionsPanelLayout.setAutoCreateContainerGaps(true);
		configurationOptionsPanel.setLayout(configurationOptionsPanelLayout);
		
		//Add Configuration Options
		JLabel metaFileNameLabel = new JLabel("XML Metadata Template");
		metaFileNameTextField = new FileTextField("", JFileChooser.FILES_ONLY, "XML-File (*.xml)", new String[]{"xml"});
		
		JLabel metaOutputFileNameLabel = new JLabel("XML Specified Template");
		metaOutputFileNameTextField = new FileTextField("", JFileChooser.FILES_ONLY, "XML-File (*.xml)", new String[]{"xml"});
		
		JButton applyMetaTemplate = new JButton("Apply Meta Template");
		// Both template buttons work on whatever entities the core holds when they are pressed,
		// whether imported here or created some other way.
		applyMetaTemplate.addActionListener(e -> this.handleApplyMetaTemplateButtonPressed(core));
		
		JButton applySpecialisedTemplate = new JButton("Apply Specialised Template");
		applySpecialisedTemplate.addActionListener(e -> this.handleApplySpecialisedTemplateButtonPressed(core));
		
		//Set Defined Layout
		configurationOptionsPanelLayout.setHorizontalGroup(configurationOptionsPanelLayout.createSequentialGroup()
				.addGroup(configurationOptionsPanelLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(metaFileNameLabel)
						.addComponent(metaOutputFileNameLabel)
						)
				.addGroup(configurationOptionsPanelLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(metaFileNameTextField)
						.addComponent(metaOutputFileNameTextField)
						)
				.addGroup(configurationOptionsPanelLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(applyMetaTemplate)
						.addComponent(applySpecialisedTemplate)
						)
				);
		// Each baseline row pairs a label and file field with the button that uses that file.
		configurationOptionsPanelLayout.setVerticalGroup(configurationOptionsPanelLayout.createSequentialGroup() 
				.addGroup(configurationOptionsPanelLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(metaFileNameLabel)
						.addComponent(metaFileNameTextField)
						.addComponent(applyMetaTemplate)
						)
				.addGroup(configurationOptionsPanelLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(metaOutputFileNameLabel)
						.addComponent(metaOutputFileNameTextField)
						.addComponent(applySpecialisedTemplate)
						)
				);
		mainPanel.add(configurationPanel);
		
		//Add a Panel for RCE Units
		JPanel rceUnitsPanel = new JPanel();
		rceUnitsPanel.setBorder(BorderFactory.createTitledBorder("RCE-Units"));
		rceUnitsPanel.setLayout(new BoxLayout(rceUnitsPanel, BoxLayout.X_AXIS));
		
		//Add a Panel with the RCE Options
		JPanel rceUnitsPanelOptionsPanel = new JPanel();
		rceUnitsPanel.add(rceUnitsPanelOptionsPanel);
		GroupLayout rceUnitsPanelOptionsPanelLayout = new GroupLayout(rceUnitsPanelOptionsPanel);
		rceUnitsPanelOptionsPanelLayout.setAutoCreateGaps(true);
		rceUnitsPanelOptionsPanelLayout.setAutoCreateContainerGaps(true);
		rceUnitsPanelOptionsPanel.setLayout(rceUnitsPanelOptionsPanelLayout);

		//Add RCE Units Options
		JLabel unitsPathLabel = new JLabel("Path");
		separateRceUnitFileNameTextField = new FileTextField("", JFileChooser.FILES_ONLY, "CSV-File (*.csv)", new String[]{"csv"});
		setRandomUnitsCheckBox = new JCheckBox("Create Random", false);
		// Fires on every state change of the checkbox. Disabling the container alone does not
		// disable its children in Swing, so each child component is switched as well.
		setRandomUnitsCheckBox.addChangeListener(e -> {
			separateRceUnitFileNameTextField.setEnabled(!setRandomUnitsCheckBox.isSelected());
		    for(Component c : separateRceUnitFileNameTextField.getComponents())
		        c.setEnabled(!setRandomUnitsCheckBox.isSelected());
		});
		JButton setUnitsButton = new JButton("Set Units");
		// Units are applied to the core on demand, separately from the import options.
		setUnitsButton.addActionListener(e -> this.setUnitsPressed(core));
		
		//Set Defined Layout
		rceUnitsPanelOptionsPanelLayout.setHorizontalGroup(rceUnitsPanelOptionsPanelLayout.createSequentialGroup()
				.addGroup(rceUnitsPanelOptionsPanelLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(setRandomUnitsCheckBox)
						)
				.addGroup(rceUnitsPanelOptionsPanelLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(unitsPathLabel)
						)
				.addGroup(rceUnitsPanelOptionsPanelLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(separateRceUnitFileNameTextField)
						)
				.addGroup(rceUnitsPanelOptionsPanelLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(setUnitsButton)
						)
				);
		// All four unit controls sit on a single baseline row.
		rceUnitsPanelOptionsPanelLayout.setVerticalGroup(rceUnitsPanelOptionsPanelLayout.createSequentialGroup()
				.addGroup(rceUnitsPanelOptionsPanelLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(unitsPathLabel)
						.addComponent(separateRceUnitFileNameTextField)
						.addComponent(setRandomUnitsCheckBox)
						.addComponent(setUnitsButton)
						)
				);
		
		//add the RCE Units Panel
		mainPanel.add(rceUnitsPanel);
		
		//Show the configuration dialog
		JOptionPane.showConfirmDialog(null, mainPanel, "Import ACAD", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE);
		
		return true;
	}
	
	@Override
	public boolean enableInEditor() {
		return true;
	}
	
	@Override
	public boolean enableInAnimation() {
		return false;
	}
	
	/**
	 * Runs a collector, transformer and generator chain on the chosen XML file and writes the
	 * result into the core. Errors are reported in a dialog and not thrown.
	 */
	private void handleImportButtonPressed(Core core) {
		try {
			File file = new File(acadFileNameTextField.getText());
			// canRead is false for an empty or missing path, which takes the error branch without
			// building the chain.
			if(file.canRead() == true) {
				// Processing Element For File Input
				OcsV2AcadExportCollector processingElement = new OcsV2AcadExportCollector();
				// The regular expression .* matches every name, so no element is filtered out by
				// name.
				processingElement.getProcessingConfig().setNameFilter(".*");
				processingElement.setDataSource(file);
				// Processing Element Transforms to Generator Input
				OcsV2ModelTransformer ocsModelTransformer = new OcsV2ModelTransformer();
				// Only the generator's process is called later, so the whole run depends on these
				// predecessor links: collector to transformer here, and transformer to generator
				// further down.
				ocsModelTransformer.addPredecessor(processingElement);
				// Processing Element Generates Simulation Elements
				AntSimOcsGenerator asGenerator = new AntSimOcsGenerator(IdentifierUtility.generateRandomIdentifier(), unitFileNameTextField.getText());
				asGenerator.setApplyScaling(scalePositionsCheckBox.isSelected());
				// Values of SpinnerNumberModel are Numbers; for example 0.001 becomes the string
				// "0.001" and then the double 0.001.
				asGenerator.setScaleX(Double.parseDouble(xScalingSpinner.getValue().toString()));
				asGenerator.setScaleY(Double.parseDouble(yScalingSpinner.getValue().toString()));
				asGenerator.setScaleZ(Double.parseDouble(zScalingSpinner.getValue().toString()));
				asGenerator.setKeepUnusedEntities(keepUnusedCheckBox.isSelected());
				asGenerator.setPerformRefinement(refineCheckBox.isSelected());
				asGenerator.setRefinementAngle(refinementSlider.getValue());
				asGenerator.setPerformPruning(pruneCheckBox.isSelected());
				asGenerator.setImportRCEUnits(importUnitsCheckBox.isSelected());
				asGenerator.setInsertRawDataIntoDescription(insertRawDataIntoDescription.isSelected());
				// Clearing happens before the generator is given the core, so new entities go into
				// an emptied model.
				if(clearCheckBox.isSelected() == true) {
					Editor.getCurrentInstance().newModel();
					// Runs at least once and repeats core.clear until getEntityGroups reports no
					// groups left.
					do {
						core.clear();
					} while (core.getEntityGroups().isEmpty() == false);
				}
				asGenerator.addPredecessor(ocsModelTransformer);
				asGenerator.setSimulationCore(core);
				// This single call executes the chain. Reset and refresh afterwards make the
				// editor show the generated entities.
				asGenerator.process();
				core.reset();
				Editor.getCurrentInstance().refresh();
			} else {
				DialogUtils.showError("Unable to import file. Unable to read file.", null);
			}
		} catch (Exception e) {
			DialogUtils.showError("Unable to import file. " + e.toString(), null);
		}
	}
	
	/**
	 * Converts the core's entities to intermediate form, has the template at metaFileNameTextField
	 * derive a new configuration from them, and writes that configuration to
	 * metaOutputFileNameTextField.
	 */
	private void handleApplyMetaTemplateButtonPressed(Core core) {
		try {
			// Entities are captured before the template is read, so they reflect the core at the
			// moment of the click.
			List<IntermediateAntSimEntity> presentEntities = AntSimOcsEntityFactory.createIntermediateEntitiesFromCore(core);
			File fileIn = new File(metaFileNameTextField.getText());
			File fileOut = new File(metaOutputFileNameTextField.getText());
			OcsConfiguration configuration = JAXB.unmarshal(fileIn, OcsConfiguration.class);
			OcsConfiguration newConfiguration = configuration.parseEntities(presentEntities);
			JAXB.marshal(newConfiguration, fileOut);
		} catch(InvalidPropertiesFormatException e) {
			DialogUtils.showError("Failed to process " + metaFileNameTextField.getText() + " "  + e.toString(), null);
		}
	}
	
	/**
	 * Reads the configuration from the specialised template path and builds it into the core with
	 * the entities present there. It then resets the core and refreshes the editor. No exception
	 * is caught here.
	 */
	private void handleApplySpecialisedTemplateButtonPressed(Core core) {
		List<IntermediateAntSimEntity> presentEntities = AntSimOcsEntityFactory.createIntermediateEntitiesFromCore(core);
		File fileIn = new File(metaOutputFileNameTextField.getText());
		OcsConfiguration configuration = JAXB.unmarshal(fileIn, OcsConfiguration.class);
		// The current entities are passed in alongside the core, so build works on what is already
		// in the model.
		configuration.build(core, presentEntities);
		core.reset();
		Editor.getCurrentInstance().refresh();
	}
	
	/**
	 * Uses random units while Create Random is checked; otherwise imports from the CSV path,
	 * whatever text it holds.
	 */
	private void setUnitsPressed(Core core) {
		if(setRandomUnitsCheckBox.isSelected() == true) {
			UnitImport.createRandomUnits(core);
		} else {
			UnitImport.importUnits(core, separateRceUnitFileNameTextField.getText());
		}
	}
}
