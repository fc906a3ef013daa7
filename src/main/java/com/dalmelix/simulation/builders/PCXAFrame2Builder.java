package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.entities.PCXBinScanner;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2ChannelConfig;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2DialogCreator;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2DialogCreator.ModuleComponents;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2FillingPoint;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2ModuleConfig;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2ModuleConfig.AframeType;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2ModuleConfig.MPematSide;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2ModuleRange;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2PileDroppingPoint;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Builds an A-Frame from a dialog. On OK it returns the A-Frame, its dispenser modules, one
 * dropping point and one or two filling points, each filling point with its own bin scanner and
 * bin conveyor.
 */
public class PCXAFrame2Builder implements EntityBuilder {
  /**
   * Footprint of the A-Frame. SIZEX also places the dropping and filling points to its left.
   */
  final private double   SIZEX         = 15.0;
  final private double   SIZEY         = 0.800;

  public String getName() {
    return ("A-Frame");
  }

  public String getCategory() {
    return ("Bin");
  }

  public List<Entity> build( final Core core, final int layer, final double x, final double y ) {
    // Default names count the PCXAFrame2 entities already in the model. With two present, the name
    // is "AF03" and the system user is "AF3".
    final int numberOfAframes = getNumberOfAframes(core.getEntities());
    final JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    final JTextField numberOfModules = new JTextField(
          "" + 4);
    final JTextField hwAddressStart = new JTextField(
          "" + 10001);
    final JTextField numberOfLevelsPerDispenser = new JTextField(
          "" + 1);
    final JCheckBox doubleFillPoint = new JCheckBox("Double Filling Point");

    // Create A-Frame Config Name and System User
    final JTextField aFrameName = new JTextField(String.format("AF%02d", numberOfAframes + 1));
    final JTextField aFrameSystemUser = new JTextField("AF" + (numberOfAframes + 1));

    // Create A-Frame ModuleTable Components
    final JComboBox<AframeType> pematType = new JComboBox<AframeType>();
    pematType.setModel(new DefaultComboBoxModel<AframeType>(AframeType.values()));
    final JCheckBox moduleRange = new JCheckBox("Modules");
    final JTextField pematFrom = new JTextField("1");
    final JTextField pematTo = new JTextField("4");
    final JComboBox<MPematSide> mPematSide = new JComboBox<MPematSide>();
    mPematSide.setModel(new DefaultComboBoxModel<MPematSide>(MPematSide.values()));

    // Create ModuleComponents object for A-Frame Dialog Editor
    final ModuleComponents components = new ModuleComponents(pematType, moduleRange, pematFrom,
        pematTo, mPematSide);

    // Create A-Frame Module Table
    final BasicTable moduleTable = new BasicTable(new String[] { "Type", "Modules", "M-Pemat Side",
        "# Channels per Module" });
    moduleTable.setPreferredScrollableViewportSize(new Dimension(600, 100));
    final JMenuItem deleteAddressItem = new JMenuItem("Delete Module");

    // Create A-Frame Component Dialog
    final PCXAFrame2DialogCreator dialogCreator = new PCXAFrame2DialogCreator(panel,
        numberOfModules, hwAddressStart, numberOfLevelsPerDispenser, moduleTable, components,
        deleteAddressItem);

    // Create AFrame Module Panel and add custom components
    dialogCreator.createModulePanel(6);
    // Assumes createModulePanel(6) added its panel as the first child of panel. If it did not,
    // this cast fails.
    final JPanel modulePanel = (JPanel) panel.getComponent(0);
    modulePanel.add(DialogUtils.createLabelledComponent("Name: ", aFrameName));
    modulePanel.add(DialogUtils.createLabelledComponent("System User: ", aFrameSystemUser));
    modulePanel.add(doubleFillPoint);

    // Create popup menu for table
    dialogCreator.createModuleTablePanel();
    dialogCreator.createModulesPopupPanel(null);

    // Load Table Row with S-PEMAT Module
    moduleTable.setRowCount(1);
    moduleTable.setValueAt(AframeType.S_PEMAT, 0, 0);
    moduleTable.setValueAt(new PCXAFrame2ModuleRange(), 0, 1);
    final int numberOfChannelsPerModule = PCXAFrame2ModuleConfig
          .getNumberOfChannelsPerModule(AframeType.S_PEMAT);
    moduleTable.setValueAt(numberOfChannelsPerModule, 0, 3);
    // Enabled because the table now holds a row that can be deleted.
    deleteAddressItem.setEnabled(true);

    // Set Table Row Selection
    moduleTable.setRowSelectionInterval(0, 0);

    // Show Dialog
    final int result = JOptionPane.showConfirmDialog(null, panel, "Summary",
          JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

    // Create Entity
    final List<Entity> entityList = new ArrayList<Entity>();
    final PCXAFrame2 aframe = new PCXAFrame2();
    aframe.setPosx(x);
    aframe.setPosy(y);
    aframe.setSize(SIZEX, SIZEY, 1.0);
    aframe.setLayer(layer);
    aframe.setId(aFrameName.getText());
    aframe.setSystemUser(aFrameSystemUser.getText());
    if (result == JOptionPane.OK_OPTION) {
      // If onCheck rejects the dialog, an empty list is returned and nothing is placed.
      if (!dialogCreator.onCheck()) {
        entityList.clear();
        return (entityList);
      }
      // These are parsed only after OK was pressed and onCheck accepted the dialog.
      final int numberOfModulesVal = Integer.parseInt(numberOfModules.getText());
      final int hwAddressStartVal = Integer.parseInt(hwAddressStart.getText());
      final int numberOfLevelsVal = Integer.parseInt(numberOfLevelsPerDispenser.getText());

      // Configure Entity based on Dialog
      final PCXAFrame2ChannelConfig config = aframe.getConfig();
      config.setNumberOfModules(numberOfModulesVal);
      config.setChannelStartAddressFirstSide(hwAddressStartVal);
      config.setModuleConfigList(dialogCreator.createModulesList());
      entityList.add(aframe);
      // The A-Frame is added before its dispenser modules.
      entityList.addAll(aframe.createDispenserModules(numberOfLevelsVal));

      // Create Dropping Components
      buildComponents(x, y, layer, aframe, doubleFillPoint.isSelected(), entityList);
    }
    return (entityList);
  }

  /**
   * Creates the several components needed for the A-Frame 2 component simulation. Creates a single
   * Dropping Point and one or two Filling Points along with several other components like the Bin
   * Scanner "CLAMP" and a Bin Conveyor "T".
   * 
   * @param x
   *          the x position for the A-Frame component
   * @param y
   *          the y position for the A-Frame component
   * @param layer
   *          the layer in the simulation designer
   * @param aframe
   *          the A-Frame component
   * @param doubleFillPoint
   *          boolean to determine if we should create two filling points
   * @param entityList
   *          the entity list the created components are added to
   */
  private void buildComponents( final double x, final double y, final int layer,
        final PCXAFrame2 aframe, final boolean doubleFillPoint, final List<Entity> entityList ) {
    final PCXAFrame2PileDroppingPoint droppingPoint = new PCXAFrame2PileDroppingPoint();
    droppingPoint.setId(aframe.getId() + "-Dropping-Point");
    droppingPoint.setLayer(layer);
    droppingPoint.setSize(0.80, 0.80, 1.00);
    // With x = 0 this gives 0 - 7.5 - 0.8 + 0.3 = -8.0. getSizex is only valid here because
    // setSize was called first.
    droppingPoint.setPosx(x - (SIZEX / 2) - droppingPoint.getSizex() + 0.3);
    droppingPoint.setPosy(y);
    droppingPoint.setPosz(0);

    // Add outputs to droppingPoint
    droppingPoint.addOutput(buildFillComponents(x, y, layer, aframe.getId(), 1, entityList));
    if (doubleFillPoint)
      droppingPoint.addOutput(buildFillComponents(x, y, layer, aframe.getId(), 2, entityList));

    // Add dropping point as an output to aframe
    aframe.addOutput(droppingPoint);
    entityList.add(droppingPoint);
  }

  /**
   * Creates a single filling point PCXAFrame2FillingPoint object along with the
   * PCXBinScanner(CLAMP), and PCXBinConveyor(T). Will position the components on the drawing grid.
   * 
   * @param x
   *          the x position of the A-Frame component
   * @param y
   *          the y position of the A-Frame component
   * @param layer
   *          the layer in the simulation designer
   * @param aframeName
   *          the name of the A-Frame
   * @param fillPointNumber
   *          the number of the filling point
   * @param entityList
   *          the entity list for the component
   * @return the created filling point
   */
  private PCXAFrame2FillingPoint buildFillComponents( final double x, final double y,
        final int layer, final String aframeName, final int fillPointNumber,
        final List<Entity> entityList ) {

    // Used for every filling point, not only the first, e.g. "AF01FP2".
    final String fp1Name = aframeName + "FP" + fillPointNumber;
    final PCXAFrame2FillingPoint fillingPoint = new PCXAFrame2FillingPoint();
    fillingPoint.setSize(0.80, 0.8, 1);
    // setSize must come first because the position reads getSizex. With x = 0, FP1 is at 0 - 7.5 -
    // 1.6 + 0.2 = -8.9 and FP2 one further size plus 0.1 left, at -9.8.
    double fpPosx = (x - (SIZEX / 2) - (2 * fillingPoint.getSizex())) + 0.2;
    if (fillPointNumber == 2)
      fpPosx -= fillingPoint.getSizex() + 0.1;
    fillingPoint.setId(fp1Name);
    fillingPoint.setMechanicalName(fp1Name);
    fillingPoint.setStationName(fp1Name);
    fillingPoint.setNodeName(fp1Name);
    fillingPoint.setWaitingTimeOut(2500);
    // Must equal the conveyor id set below, e.g. "AF01FP1A-TAF01FP1".
    fillingPoint.setAnnouncementPoint(fp1Name + "A-T" + fp1Name);
    fillingPoint.setLayer(layer);
    fillingPoint.setPosx(fpPosx);
    fillingPoint.setPosy(y);
    fillingPoint.setPosz(0);

    final PCXBinConveyor conveyor = new PCXBinConveyor();
    conveyor.setId(fp1Name + "A-T" + fp1Name);
    conveyor.setMechanicalName(fp1Name + "A-T" + fp1Name);
    conveyor.setStationName(fp1Name + "A");
    // Must match the scanner's default node "T" + fp1Name.
    conveyor.setNodeName("T" + fp1Name);
    conveyor.setDefaultOutputPort(0);
    conveyor.setLayer(layer);
    conveyor.setSize(0.80, 0.80, 1.00);
    // The conveyor sits one size below the filling point and the scanner two sizes below. Items
    // flow scanner → conveyor → filling point.
    conveyor.setPos(fpPosx, y - conveyor.getSizey(), 0);
    conveyor.setMfsForceNoReadBooking(true);
    conveyor.addOutput(fillingPoint);

    final PCXBinScanner binScanner = new PCXBinScanner();
    binScanner.setId(fp1Name + "A-CLAMP");
    binScanner.setMechanicalName(fp1Name + "A-CLAMP");
    binScanner.setStationName(fp1Name + "A");
    binScanner.setNodeName("CLAMP");
    binScanner.setDefaultNode("T" + fp1Name);
    binScanner.setDefaultOutputPort(0);
    binScanner.setLayer(layer);
    binScanner.setSize(0.80, 0.80, 1.00);
    binScanner.setPos(fpPosx, y - 2 * binScanner.getSizey(), 0);
    binScanner.addOutput(conveyor);

    entityList.add(fillingPoint);
    entityList.add(binScanner);
    entityList.add(conveyor);
    return (fillingPoint);
  }

  /**
   * Counts only PCXAFrame2 instances, subclasses included.
   */
  private int getNumberOfAframes( final List<Entity> entityList ) {
    int numberOfAframes = 0;
    for (final Entity entity : entityList) {
      if (entity instanceof PCXAFrame2)
        ++numberOfAframes;
    }
    return (numberOfAframes);
  }
}
