/*
 * Runtime Swing dialog for a bin controller entity in the simulation, with three tabs: forms that
 * build move, pick, pack, label, insert, print and pemat orders; tables listing the controller's
 * current move, label and insert or print orders; and buttons to request state or reset the
 * station. Each button reads its form fields on the Swing thread, builds the order object there,
 * and passes the controller call to the core through addExternalEvent, so the controller is only
 * touched inside that queued event. Bad input, such as a non-numeric field or an empty combo box,
 * throws inside the try block and is reported through logError instead of reaching the controller.
 * onPrepare fills the station and node combo boxes and reloads the tables from the controller's
 * maps. The input fields and tables only exist once onCreate has built the panels, so onCreate
 * must run before onPrepare or any prepare method.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.AbstractPCXPrinter;
import com.dalmelix.simulation.entities.PCXAFrameResponseConveyor;
import com.dalmelix.simulation.entities.PCXBinController;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.entities.PCXBinInsertOrder;
import com.dalmelix.simulation.entities.PCXBinLabelOrder;
import com.dalmelix.simulation.entities.PCXBinMoveOrder;
import com.dalmelix.simulation.entities.PCXBinPickOrder;
import com.dalmelix.simulation.entities.PCXBinPickOrderLine;
import com.dalmelix.simulation.entities.PCXPrintOrder;
import com.dalmelix.simulation.entities.pcx.aframe.PCXAFrame2FillingPoint;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceCancel;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceDispenser;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceJob;
import com.dalmelix.simulation.telegrams.pcx.content.AnnouncePemat;
import com.dalmelix.simulation.telegrams.pcx.content.AnnouncePile;
import com.dalmelix.simulation.telegrams.pcx.content.AnnouncePtt;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * The fields entity and tabbedPane, and the getAnimation method, are inherited from
 * EntityRuntimeDialog; entity is cast to PCXBinController wherever it is used.
 */
public class PCXBinControllerRuntimeDialog extends EntityRuntimeDialog {

  private static final long serialVersionUID = 1L;

  /**
   * Table of move orders; prepareMoveOrders clears it and refills it from the controller.
   */
  protected BasicTable orders;

  /**
   * Table of label orders; prepareLabels clears it and refills it.
   */
  protected BasicTable labelTable;

  /**
   * Shared by prepareInserts and preparePCXPrintOrders, each of which clears it first, so it shows
   * whichever kind of order was loaded last.
   */
  protected BasicTable insertTable;

  protected JTextField idInput;

  protected JTextField typeInput;

  protected JTextField rotationInput;

  /**
   * Editable combo filled with sorted station names by prepareEdits; a user can also type a
   * station that is not in the list.
   */
  protected JComboBox<String> moveStationInput;

  protected JTextField moveBoxInput;

  protected JTextField moveOrderInput;

  /**
   * Filled by prepareEdits with the sorted, de-duplicated node names of the controller's
   * conveyors.
   */
  protected JComboBox<String> moveNodeInput;

  protected JComboBox<String> moveModeInput;

  protected JTextField movePriorityInput;

  protected JTextField moveTimeoutInput;

  protected JComboBox<String> pickStationInput;

  protected JTextField pickBoxInput;

  /**
   * Options are "true" then "false"; the pick button reads only the selected index, and index 0
   * means true.
   */
  protected JComboBox<String> pickLastInput;

  /**
   * Same "true"/"false" layout as pickLastInput; index 0 sets each pick line to parallel.
   */
  protected JComboBox<String> pickParallel;

  protected JTextField pickNameInput;

  protected JTextField pickCompartmentInput;

  protected JTextField pickContainsInput;

  protected JTextField pickCountInput;

  protected JComboBox<String> packStationInput;

  protected JTextField packBoxInput;

  protected JTextField packwmsId;

  protected JComboBox<String> packLastInput;

  /**
   * Index 0 ("true") sets the pack line's source flag.
   */
  protected JComboBox<String> packSource;

  protected JTextField packCompartmentInput;

  protected JTextField packContainsInput;

  protected JTextField packBoxOutput;

  protected JTextField packCompartmentOutput;

  protected JComboBox<String> labelStationInput;

  protected JTextField labelBoxInput;

  protected JTextField labelOrderInput;

  protected JTextField labelBarcodeInput;

  protected JTextField labelValuesInput;

  /**
   * Text copied as the mode of every AnnounceJob built for a print order.
   */
  protected JTextField jobMode;

  protected JComboBox<String> insertStationInput;

  /**
   * Lists only stations that contain at least one AbstractPCXPrinter entity.
   */
  protected JComboBox<String> pcxPrinterStationInput;

  protected JTextField insertBoxInput;

  protected JTextField insertOrderInput;

  protected JTextField insertBarcodeInput;

  protected JTextField insertJobsInput;

  /**
   * Lists only stations whose entity is a PCXAFrame2FillingPoint or a PCXAFrameResponseConveyor;
   * see addAframeFillingPoint.
   */
  protected JComboBox<String> pematStationInput;

  protected JTextField pematBoxInput;

  protected JTextField pematOrderInput;

  /**
   * The four slot fields start with the placeholder texts "Slot1" to "Slot4"; a slot becomes a
   * dispenser only once its text has been changed to something non-empty.
   */
  protected JTextField pematSlotInput1;

  protected JTextField pematSlotInput2;

  protected JTextField pematSlotInput3;

  protected JTextField pematSlotInput4;

  /**
   * Format pattern that gets the one-based job index through String.format to name each print
   * job's file.
   */
  protected JTextField insertFilePattern;

  private JTextField printBoxInput;

  private JTextField printOrderInput;

  private JTextField printBarcodeInput;

  private JTextField printJobsInput;

  /**
   * Only sets the initial window size; the tabs are built later in onCreate.
   */
  public PCXBinControllerRuntimeDialog(JFrame pParent) {
    super(pParent);
    setSize(360, 480);
  }

  @Override
  public void onCreate() {
    // The base class must set up tabbedPane first, because all three tabs are added to it below.
    super.onCreate();

    JPanel orderTab = DialogUtils.createTabPanel("Order", tabbedPane);
    orderTab.setLayout(new BorderLayout());
    // Building the panels also creates every input field and table, which the prepare methods
    // later fill.
    orderTab.add(createNewOrderPanel());

    JPanel ordersTab = DialogUtils.createTabPanel("Orders", tabbedPane);
    ordersTab.setLayout(new BorderLayout());
    ordersTab.add(createOrdersPanel());

    JPanel stateTab = DialogUtils.createTabPanel("State", tabbedPane);
    stateTab.setLayout(new FlowLayout(FlowLayout.LEFT));
    stateTab.add(createStatePanel());
  }

  /**
   * Tab order: Move, Pick, Pack, Label, Insert, PCXPrinterOrder, Pemat; each builder returns its
   * own panel with its own button.
   */
  public JPanel createNewOrderPanel() {
    JTabbedPane pane = new JTabbedPane();
    pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    pane.addTab("Move", createMoveOrderPanel());
    pane.addTab("Pick", createPickOrderPanel());
    pane.addTab("Pack", createPackOrderPanel());
    pane.addTab("Label", createLabelingOrderPanel());
    pane.addTab("Insert", createBbOrderPanel());
    pane.addTab("PCXPrinterOrder", createBbPCXPrintOrderPanel());
    pane.addTab("Pemat",createPematPanel());
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(pane, BorderLayout.CENTER);
    return panel;
  }

  /**
   * Move order form; the button builds a PCXBinMoveOrder from the seven fields and hands it to the
   * controller.
   */
  public JPanel createMoveOrderPanel() {
    JButton moveOrderButton = DialogUtils.createButton("Create order", new ActionListener() {

      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        PCXBinController controller = (PCXBinController) entity;
        // Any failure below, such as a NumberFormatException from priority or timeout or a null
        // selected item from an empty combo, jumps to the catch and nothing is queued.
        try {
          PCXBinMoveOrder order = new PCXBinMoveOrder();
          order.setBox(moveBoxInput.getText());
          order.setOrder(moveOrderInput.getText());
          order.setStation(moveStationInput.getSelectedItem().toString());
          order.setNode(moveNodeInput.getSelectedItem().toString());
          order.setMode(moveModeInput.getSelectedItem().toString());
          order.setPriority(Integer.parseInt(movePriorityInput.getText()));
          order.setTimeout(Integer.parseInt(moveTimeoutInput.getText()));
          // The order is fully built before the event is queued, so the event only captures
          // finished values; the move table is refreshed inside the same event, after
          // handleMoveOrder has changed the controller's orders.
          entity.getCore().addExternalEvent(() -> {
            controller.handleMoveOrder(order, true);
            prepareMoveOrders(entity);
          });
        } catch (Exception ex) {
          // The error goes to the core's log, and the form keeps its values so the user can
          // correct them.
          entity.getCore().logError(controller.getCore(), "unable to create move order, input data invalid");
        }
      }
    });
    moveStationInput = new JComboBox<>();
    moveStationInput.setEditable(true);
    moveBoxInput = new JTextField("Bin");
    moveOrderInput = new JTextField("");
    moveNodeInput = new JComboBox<>();
    moveNodeInput.setEditable(true);
    moveModeInput = new JComboBox<>();
    moveModeInput.setEditable(true);
    // The four mode constants are offered, but the combo is editable, so any typed mode text is
    // passed on as well.
    moveModeInput.addItem(PCXBinMoveOrder.MODE_OVER);
    moveModeInput.addItem(PCXBinMoveOrder.MODE_STOP);
    moveModeInput.addItem(PCXBinMoveOrder.MODE_TIMEOUT);
    moveModeInput.addItem(PCXBinMoveOrder.MODE_NEXT);
    moveModeInput.setEditable(true);
    // Priority and timeout default to "0", which parse to 0.
    movePriorityInput = new JTextField("0");
    moveTimeoutInput = new JTextField("0");
    JPanel panel = new JPanel();
    // Ten one-column rows for eight components, so the last two grid cells stay empty and every
    // row has the same height.
    panel.setLayout(new GridLayout(10, 1, 5, 5));
    panel.add(DialogUtils.createLabelledComponent("Station:", moveStationInput));
    panel.add(DialogUtils.createLabelledComponent("Box:", moveBoxInput));
    panel.add(DialogUtils.createLabelledComponent("Order:", moveOrderInput));
    panel.add(DialogUtils.createLabelledComponent("Node:", moveNodeInput));
    panel.add(DialogUtils.createLabelledComponent("Mode:", moveModeInput));
    panel.add(DialogUtils.createLabelledComponent("Priority:", movePriorityInput));
    panel.add(DialogUtils.createLabelledComponent("Timeout:", moveTimeoutInput));
    panel.add(moveOrderButton);
    // Wrapping the grid in a left-aligned FlowLayout keeps it at its preferred size instead of
    // stretching it across the tab.
    JPanel result = new JPanel();
    result.setLayout(new FlowLayout(FlowLayout.LEFT));
    result.add(panel);
    return result;
  }

  /**
   * Pemat form; the button builds an AnnouncePemat payload, wraps it in a PCXTelegram and passes
   * both to the controller as if the telegram had arrived.
   */
  public JPanel createPematPanel(){
    JButton pematOrderButton = DialogUtils.createButton("Create pemat order", e -> {
      PCXBinController controller = (PCXBinController) entity;
      try {
      AnnouncePemat announcePemat = new AnnouncePemat();
      announcePemat.setFrom(pematStationInput.getSelectedItem().toString());
      announcePemat.setBox(pematBoxInput.getText());
      announcePemat.setOrder(pematOrderInput.getText());
      // At most one pile is built, with sort and split always "false", holding one dispenser per
      // filled slot.
      AnnouncePile pile = new AnnouncePile();
      pile.setSort("false");
      pile.setSplit("false");
      // A slot counts only if its text is neither the placeholder nor empty; for example Slot1
      // "A12", Slot2 "Slot2", Slot3 "" and Slot4 "B3" give two dispensers, A12 and B3, each with
      // one piece.
      if(!pematSlotInput1.getText().equals("Slot1")&&!pematSlotInput1.getText().equals("")){
        AnnounceDispenser dispenser = new AnnounceDispenser();
        dispenser.setNumber(pematSlotInput1.getText());
        dispenser.setPieces(new BigInteger("1"));
        pile.getDispensers().add(dispenser);
      }
      if(!pematSlotInput2.getText().equals("Slot2")&&!pematSlotInput2.getText().equals("")){
        AnnounceDispenser dispenser = new AnnounceDispenser();
        dispenser.setNumber(pematSlotInput2.getText());
        dispenser.setPieces(new BigInteger("1"));
        pile.getDispensers().add(dispenser);
      }
      if(!pematSlotInput3.getText().equals("Slot3")&&!pematSlotInput3.getText().equals("")){
        AnnounceDispenser dispenser = new AnnounceDispenser();
        dispenser.setNumber(pematSlotInput3.getText());
        dispenser.setPieces(new BigInteger("1"));
        pile.getDispensers().add(dispenser);
      }
      if(!pematSlotInput4.getText().equals("Slot4")&&!pematSlotInput4.getText().equals("")){
        AnnounceDispenser dispenser = new AnnounceDispenser();
        dispenser.setNumber(pematSlotInput4.getText());
        dispenser.setPieces(new BigInteger("1"));
        pile.getDispensers().add(dispenser);
      }
      // The pile is attached when any slot text differs from its placeholder, and an emptied field
      // also differs; so Slot1 cleared to "" with the others untouched attaches a pile with zero
      // dispensers.
      if(!pematSlotInput1.getText().equals("Slot1")||!pematSlotInput2.getText().equals("Slot2")||
          !pematSlotInput3.getText().equals("Slot3")||!pematSlotInput4.getText().equals("Slot4")) {
        announcePemat.getPiles().add(pile);
      }
      // The handler receives both the telegram and its payload, so the same object is passed
      // twice.
      PCXTelegram pcxTelegram = new PCXTelegram();
      pcxTelegram.setPayload(announcePemat);
      // Queued on the core like the other orders; no table is refreshed, because this dialog has
      // no pemat table.
      entity.getCore().addExternalEvent(() -> controller.handleTelegramAnnouncePemat(pcxTelegram,announcePemat));
      } catch (Exception ex) {
        entity.getCore().logError(controller.getCore(), "unable to create pemat order, input data invalid");
      }
    });
    pematStationInput = new JComboBox<>();
    pematStationInput.setEditable(true);
    pematBoxInput = new JTextField("TargetBox");
    pematOrderInput = new JTextField("Order");
    pematSlotInput1 = new JTextField("Slot1");
    pematSlotInput2 = new JTextField("Slot2");
    pematSlotInput3 = new JTextField("Slot3");
    pematSlotInput4 = new JTextField("Slot4");
    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(10, 1, 5, 5));
    panel.add(DialogUtils.createLabelledComponent("Station:", pematStationInput));
    panel.add(DialogUtils.createLabelledComponent("TargetBox:", pematBoxInput));
    panel.add(DialogUtils.createLabelledComponent("OrderId:", pematOrderInput));
    panel.add(DialogUtils.createLabelledComponent("SlotId1:", pematSlotInput1));
    panel.add(DialogUtils.createLabelledComponent("SlotId2:", pematSlotInput2));
    panel.add(DialogUtils.createLabelledComponent("SlotId3:", pematSlotInput3));
    panel.add(DialogUtils.createLabelledComponent("SlotId4:", pematSlotInput4));
    panel.add(pematOrderButton);
    JPanel result = new JPanel();
    result.setLayout(new FlowLayout(FlowLayout.LEFT));
    result.add(panel);
    return result;
  }

  /**
   * Pick form with two buttons: one builds a PCXBinPickOrder with one or more lines, the other
   * cancels by tub using the same Station and Tub fields.
   */
  public JPanel createPickOrderPanel() {
    JButton pickOrderButton = DialogUtils.createButton("Create order", new ActionListener() {

      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        PCXBinController controller = (PCXBinController) entity;
        try {
          PCXBinPickOrder order = new PCXBinPickOrder();
          order.setTub(pickBoxInput.getText());
          order.setStation(pickStationInput.getSelectedItem().toString());
          order.setLast(pickLastInput.getSelectedIndex() == 0 ? true : false);
          // One line is added per pick; with Picks "3" the lines get destNode SLOT1, SLOT2, SLOT3
          // and destTote and wmsid "1", "2", "3", each with one piece. Zero or a negative number
          // adds no lines, but the order is still submitted.
          int count = Integer.parseInt(pickCountInput.getText());
          for (int i = 0; i < count; i++) {
            PCXBinPickOrderLine line = new PCXBinPickOrderLine();
            line.setName(pickNameInput.getText());
            // Compartment and contains are parsed again for every line, so invalid text fails on
            // the first pass and no order is queued.
            line.setCompartment(Integer.parseInt(pickCompartmentInput.getText()));
            line.setOrderContains(Integer.parseInt(pickContainsInput.getText()));
            line.setParallel(pickParallel.getSelectedIndex() == 0 ? true : false);
            line.setNoof(1);
            line.setDestNode("SLOT" + (i + 1));
            line.setDestTote(Integer.toString(i + 1));
            line.setWmsid(Integer.toString(i + 1));
            order.addLine(line);
          }
          // Only the controller is updated; pick orders have no table in this dialog.
          entity.getCore().addExternalEvent(() -> controller.handlePickOrder(order));
        } catch (Exception ex) {
          entity.getCore().logError(controller.getCore(), "unable to create pick order, input data invalid");
        }
      }
    });

    // Builds an AnnouncePtt whose cancel part names the tub, sent from the selected pick station,
    // matching the shape of a received cancel telegram.
    JButton cancelOrderButton = DialogUtils.createButton("Cancel order", new ActionListener() {

      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        PCXBinController controller = (PCXBinController) entity;
        try {
          AnnouncePtt order = new AnnouncePtt();
          AnnounceCancel cancel = new AnnounceCancel();
          cancel.setTub(pickBoxInput.getText());
          order.setFrom(pickStationInput.getSelectedItem().toString());
          order.setCancel(cancel);
          entity.getCore().addExternalEvent(() -> controller.handleCancelPickOrder(order));
        } catch (Exception ex) {
          entity.getCore().logError(controller.getCore(), "unable to create cancel pick order, input data invalid");
        }
      }
    });
    pickStationInput = new JComboBox<>();
    pickStationInput.setEditable(true);
    pickBoxInput = new JTextField("Bin");
    pickLastInput = new JComboBox<>(new String[] { "true", "false" });
    pickParallel = new JComboBox<>(new String[] { "true", "false" });
    pickNameInput = new JTextField("PICK");
    pickCompartmentInput = new JTextField("1");
    pickContainsInput = new JTextField("10");
    pickCountInput = new JTextField("1");
    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(10, 1, 5, 5));
    panel.add(DialogUtils.createLabelledComponent("Station:", pickStationInput));
    panel.add(DialogUtils.createLabelledComponent("Tub:", pickBoxInput));
    panel.add(DialogUtils.createLabelledComponent("Name:", pickNameInput));
    panel.add(DialogUtils.createLabelledComponent("Last:", pickLastInput));
    panel.add(DialogUtils.createLabelledComponent("Compartment:", pickCompartmentInput));
    panel.add(DialogUtils.createLabelledComponent("Contains:", pickContainsInput));
    panel.add(DialogUtils.createLabelledComponent("Picks:", pickCountInput));
    panel.add(DialogUtils.createLabelledComponent("Parallel:", pickParallel));
    panel.add(pickOrderButton);
    panel.add(cancelOrderButton);
    JPanel result = new JPanel();
    result.setLayout(new FlowLayout(FlowLayout.LEFT));
    result.add(panel);
    return result;
  }

  /**
   * Pack form; the order reuses the pick order types, with a single line named "PACK" that carries
   * a destination tub and compartment.
   */
  public JPanel createPackOrderPanel() {
    JButton packOrderButton = DialogUtils.createButton("Create order", new ActionListener() {

      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        PCXBinController controller = (PCXBinController) entity;
        try {
          PCXBinPickOrder order = new PCXBinPickOrder();
          order.setTub(packBoxInput.getText());
          order.setStation(packStationInput.getSelectedItem().toString());
          order.setLast(packLastInput.getSelectedIndex() == 0 ? true : false);
          PCXBinPickOrderLine line = new PCXBinPickOrderLine();
          line.setName("PACK");
          line.setSource(packSource.getSelectedIndex() == 0 ? true : false);
          line.setCompartment(Integer.parseInt(packCompartmentInput.getText()));
          line.setOrderContains(Integer.parseInt(packContainsInput.getText()));
          // noof takes the same Contains value as orderContains, so "10" gives both 10.
          line.setNoof(Integer.parseInt(packContainsInput.getText()));
          // The node is left empty; the destination is carried only by the tote and compartment
          // fields set next.
          line.setDestNode("");
          line.setDestTote(packBoxOutput.getText());
          line.setDestComp(Integer.parseInt(packCompartmentOutput.getText()));
          line.setWmsid(packwmsId.getText());
          order.addLine(line);
          entity.getCore().addExternalEvent(() -> controller.handlePickOrder(order));
        } catch (Exception ex) {
          // Pack orders share the pick handler, so the failure message is the same as for picks.
          entity.getCore().logError(controller.getCore(), "unable to create pick order, input data invalid");
        }
      }
    });
    packStationInput = new JComboBox<>();
    packStationInput.setEditable(true);
    packBoxInput = new JTextField("Bin");
    packLastInput = new JComboBox<>(new String[] { "true", "false" });
    packSource = new JComboBox<>(new String[] { "true", "false" });
    packwmsId = new JTextField("Bin-1");
    packCompartmentInput = new JTextField("1");
    packContainsInput = new JTextField("10");
    packBoxOutput = new JTextField("Dest");
    packCompartmentOutput = new JTextField("2");
    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(10, 1, 5, 5));
    panel.add(DialogUtils.createLabelledComponent("Station:", packStationInput));
    panel.add(DialogUtils.createLabelledComponent("Tub:", packBoxInput));
    panel.add(DialogUtils.createLabelledComponent("Last:", packLastInput));
    panel.add(DialogUtils.createLabelledComponent("Source:", packSource));
    panel.add(DialogUtils.createLabelledComponent("WMS-Id:", packwmsId));
    panel.add(DialogUtils.createLabelledComponent("Compartment:", packCompartmentInput));
    panel.add(DialogUtils.createLabelledComponent("Contains:", packContainsInput));
    panel.add(DialogUtils.createLabelledComponent("Dest Tub:", packBoxOutput));
    panel.add(DialogUtils.createLabelledComponent("Dest Compartment:", packCompartmentOutput));
    panel.add(packOrderButton);
    JPanel result = new JPanel();
    result.setLayout(new FlowLayout(FlowLayout.LEFT));
    result.add(panel);
    return result;
  }

  /**
   * Label form; the button builds a PCXBinLabelOrder and reloads the label table after the
   * controller has handled it.
   */
  public JPanel createLabelingOrderPanel() {
    JButton labelOrderButton = DialogUtils.createButton("Create order", new ActionListener() {

      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        PCXBinController controller = (PCXBinController) entity;
        try {
          // Built with fixed constructor arguments; only station, box, order and barcode come from
          // the form.
          PCXBinLabelOrder order = new PCXBinLabelOrder("10", false, new HashMap<>());
          order.setStation(labelStationInput.getSelectedItem().toString());
          order.setBox(labelBoxInput.getText());
          order.setOrder(labelOrderInput.getText());
          order.setBarcode(labelBarcodeInput.getText());

          // The label table is rebuilt inside the event so it reflects the controller's labels
          // after handleLabelOrder.
          entity.getCore().addExternalEvent(() -> {
            controller.handleLabelOrder(order);
            prepareLabels(entity);
          });
        } catch (Exception ex) {
          entity.getCore().logError(controller.getCore(), "unable to create label order, input data invalid");
        }
      }
    });

    labelStationInput = new JComboBox<>();
    labelStationInput.setEditable(true);
    labelBoxInput = new JTextField("Bin");
    labelOrderInput = new JTextField("");
    labelBarcodeInput = new JTextField("Bin");
    labelValuesInput = new JTextField("1");
    JPanel panel = new JPanel();
    // Six rows exactly fit the five labelled fields and the button.
    panel.setLayout(new GridLayout(6, 1, 5, 5));
    panel.add(DialogUtils.createLabelledComponent("Station:", labelStationInput));
    panel.add(DialogUtils.createLabelledComponent("Box:", labelBoxInput));
    panel.add(DialogUtils.createLabelledComponent("Order:", labelOrderInput));
    panel.add(DialogUtils.createLabelledComponent("Barcode:", labelBarcodeInput));
    panel.add(DialogUtils.createLabelledComponent("Values:", labelValuesInput));
    panel.add(labelOrderButton);
    JPanel result = new JPanel();
    result.setLayout(new FlowLayout(FlowLayout.LEFT));
    result.add(panel);
    return result;
  }

  /**
   * Insert form; the order takes its job count from the Jobs field and the insert table is
   * reloaded afterwards.
   */
  public JPanel createBbOrderPanel() {
    JButton insertOrderButton = DialogUtils.createButton("Create order", new ActionListener() {

      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        PCXBinController controller = (PCXBinController) entity;
        try {
          PCXBinInsertOrder order = new PCXBinInsertOrder();
          order.setStation(insertStationInput.getSelectedItem().toString());
          order.setBox(insertBoxInput.getText());
          order.setOrder(insertOrderInput.getText());
          order.setBarcode(insertBarcodeInput.getText());
          order.setJobs(Integer.parseInt(insertJobsInput.getText()));

          // prepareInserts replaces whatever the shared insert table showed, including print
          // orders.
          entity.getCore().addExternalEvent(() -> {
            controller.handleInsertOrder(order);
            prepareInserts(entity);
          });
        } catch (Exception ex) {
          entity.getCore().logError(controller.getCore(), "unable to create insert order, input data invalid");
        }
      }
    });
    insertStationInput = new JComboBox<>();
    insertStationInput.setEditable(true);
    insertBoxInput = new JTextField("Bin");
    insertOrderInput = new JTextField("");
    insertBarcodeInput = new JTextField("Bin");
    insertJobsInput = new JTextField("1");
    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(6, 1, 5, 5));
    panel.add(DialogUtils.createLabelledComponent("Station:", insertStationInput));
    panel.add(DialogUtils.createLabelledComponent("Box:", insertBoxInput));
    panel.add(DialogUtils.createLabelledComponent("Order:", insertOrderInput));
    panel.add(DialogUtils.createLabelledComponent("Barcode:", insertBarcodeInput));
    panel.add(DialogUtils.createLabelledComponent("Jobs:", insertJobsInput));
    panel.add(insertOrderButton);
    JPanel result = new JPanel();
    result.setLayout(new FlowLayout(FlowLayout.LEFT));
    result.add(panel);
    return result;
  }

  /**
   * Print order form; besides the order it builds one AnnounceJob per job and, after queuing,
   * triggers the printer entity at the chosen station.
   */
  public JPanel createBbPCXPrintOrderPanel() {
    JButton insertOrderButton = DialogUtils.createButton("Create order", new ActionListener() {

      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        PCXBinController controller = (PCXBinController) entity;
        try {
          PCXPrintOrder order = new PCXPrintOrder();
          String printerStation = pcxPrinterStationInput.getSelectedItem().toString();
          order.setStation(printerStation);
          order.setBox(printBoxInput.getText());
          order.setOrder(printOrderInput.getText());
          order.setBarcode(printBarcodeInput.getText());
          // The count drives both the order's jobs value and the number of AnnounceJob entries
          // built below.
          int numberOfJobs = Integer.parseInt(printJobsInput.getText());
          order.setJobs(numberOfJobs);

          ArrayList<AnnounceJob> announceJobs = new ArrayList<>();
          // Jobs are numbered from 1; with pattern "print%d.pdf" and 3 jobs the files are
          // print1.pdf, print2.pdf and print3.pdf. A pattern that String.format rejects throws,
          // and the catch logs it.
          for (int j = 1; j <= numberOfJobs; j++) {
            AnnounceJob job = new AnnounceJob();
            job.setBarcode(printBoxInput.getText());
            job.setMode(jobMode.getText());
            job.setSheets(BigInteger.ONE);
            job.setType("DEFAULT");
            job.setFile(String.format(insertFilePattern.getText(), j));
            announceJobs.add(job);
          }

          order.setAnnouncedJobs(announceJobs);
          // Inside one event: the controller takes the order, the shared table is reloaded with
          // print orders, then the printer is triggered.
          entity.getCore().addExternalEvent(() -> {
            controller.handlePCXPrintOrder(order);
            preparePCXPrintOrders(entity);
            // The station was read from the combo box when the button was clicked, so the order
            // and the triggered printer use the same station.
            Object pcxPrinter = entity.getCore().getEntityById(printerStation);
            // If the station id does not resolve to an AbstractPCXPrinter, the order is still
            // registered but no printer is triggered.
            if (pcxPrinter instanceof AbstractPCXPrinter) {
              ((AbstractPCXPrinter) pcxPrinter).onTrigger(entity);
            }
          });
        } catch (Exception ex) {
          // The message names an insert order even though this form builds a print order.
          entity.getCore().logError(controller.getCore(), "unable to create insert order, input data invalid");
        }
      }
    });
    pcxPrinterStationInput = new JComboBox<>();
    pcxPrinterStationInput.setEditable(true);
    printBoxInput = new JTextField("Bin");
    printOrderInput = new JTextField("");
    printBarcodeInput = new JTextField("Bin");
    printJobsInput = new JTextField("1");
    jobMode = new JTextField("AUTOMATIC");
    insertFilePattern = new JTextField("print%d.pdf");

    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(8, 1, 5, 5));
    panel.add(DialogUtils.createLabelledComponent("Station:", pcxPrinterStationInput));
    panel.add(DialogUtils.createLabelledComponent("Box:", printBoxInput));
    panel.add(DialogUtils.createLabelledComponent("Order:", printOrderInput));
    panel.add(DialogUtils.createLabelledComponent("Barcode:", printBarcodeInput));
    panel.add(DialogUtils.createLabelledComponent("Jobs:", printJobsInput));
    panel.add(DialogUtils.createLabelledComponent("JobMode:", jobMode));
    panel.add(DialogUtils.createLabelledComponent("Job Filename Pattern:", insertFilePattern));
    panel.add(insertOrderButton);
    JPanel result = new JPanel();
    result.setLayout(new FlowLayout(FlowLayout.LEFT));
    result.add(panel);
    return result;
  }

  /**
   * Listing tabs; the third one shows the shared insertTable, so its rows depend on whether
   * inserts or print orders were loaded last.
   */
  public JPanel createOrdersPanel() {
    JTabbedPane pane = new JTabbedPane();
    pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    pane.addTab("Move", createMoveOrdersPanel());
    pane.addTab("Label", createLabelOrdersPanel());
    pane.addTab("Insert/PCXPrintOrder", createInsertOrdersPanel());
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(pane, BorderLayout.CENTER);
    return panel;
  }

  public JPanel createMoveOrdersPanel() {
    // BasicTable columns are addressed by index, so 0 to 5 here are Station through Priority,
    // matching the order of the row values in prepareMoveOrders.
    orders = new BasicTable(new String[] { "Station", "Box", "Order", "Node", "Mode", "Priority", "Timeout" });
    // With auto-resize off the columns keep their own widths and the scroll pane scrolls
    // horizontally when they are wider than the tab.
    orders.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    orders.setEditable(0, false);
    orders.setEditable(1, false);
    orders.setEditable(2, false);
    orders.setEditable(3, false);
    orders.setEditable(4, false);
    orders.setEditable(5, false);
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(new JScrollPane(orders), BorderLayout.CENTER);
    return panel;
  }

  public JPanel createLabelOrdersPanel() {
    labelTable = new BasicTable(new String[] { "Station", "Box", "Order", "Barcode", "Values", "Skip" });
    labelTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    labelTable.setEditable(0, false);
    labelTable.setEditable(1, false);
    labelTable.setEditable(2, false);
    labelTable.setEditable(3, false);
    labelTable.setEditable(4, false);
    labelTable.setEditable(5, false);
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(new JScrollPane(labelTable), BorderLayout.CENTER);
    return panel;
  }

  public JPanel createInsertOrdersPanel() {
    insertTable = new BasicTable(new String[] { "Station", "Box", "Order", "Barcode", "Jobs" });
    insertTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    insertTable.setEditable(0, false);
    insertTable.setEditable(1, false);
    insertTable.setEditable(2, false);
    insertTable.setEditable(3, false);
    insertTable.setEditable(4, false);
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(new JScrollPane(insertTable), BorderLayout.CENTER);
    return panel;
  }

  /**
   * State tab with two buttons, each queuing one controller call on the core.
   */
  public JPanel createStatePanel() {
    JButton stateButton = DialogUtils.createButton("Synchronize State", new ActionListener() {

      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        entity.getCore().addExternalEvent(() -> {
          PCXBinController controller = (PCXBinController) entity;
          // The controller answers a status request for its own PCX id, as if the request had come
          // from outside.
          controller.handleStatusRequest(controller.getPcxId());
        });
        // The animation is refreshed right after queuing, not from inside the event, so it may
        // redraw before the request has run.
        getAnimation().refresh();
      }
    });
    JButton resetButton = DialogUtils.createButton("Reset Station", new ActionListener() {

      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        entity.getCore().addExternalEvent(() -> {
          PCXBinController controller = (PCXBinController) entity;
          // The reset runs inside the core event, like every other controller call from this
          // dialog.
          controller.onStationReset();
        });
        getAnimation().refresh();
      }
    });
    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(2, 1, 5, 5));
    panel.add(stateButton);
    panel.add(resetButton);
    return panel;
  }

  /**
   * Refreshes the combo boxes first, then the move, label and insert tables; print orders are not
   * loaded here, so the shared table shows insert orders after a prepare.
   */
  @Override
  public void onPrepare(Entity pEntity) {
    super.onPrepare(pEntity);
    prepareEdits(pEntity);
    prepareMoveOrders(pEntity);
    prepareLabels(pEntity);
    prepareInserts(pEntity);
  }

  /**
   * Clears the table, then adds one row per move order from the nested station-to-orders map; row
   * order follows the maps' iteration order.
   */
  public void prepareMoveOrders(Entity pEntity) {
    PCXBinController controller = (PCXBinController) pEntity;
    orders.setRowCount(0);
    Map<String, Map<String, PCXBinMoveOrder>> maps = controller.getOrders();
    for (Map<String, PCXBinMoveOrder> map : maps.values()) for (PCXBinMoveOrder order : map.values()) orders.addRow(order.getStation(), order.getBox(), order.getOrder(), order.getNode(), order.getMode(), order.getPriority(), order.getTimeout());
  }

  /**
   * Same clear-and-refill pattern as prepareMoveOrders, with the values and skip flag shown as the
   * last two columns.
   */
  public void prepareLabels(Entity pEntity) {
    PCXBinController controller = (PCXBinController) pEntity;
    labelTable.setRowCount(0);
    Map<String, Map<String, PCXBinLabelOrder>> labels = controller.getLabels();
    for (Map<String, PCXBinLabelOrder> map : labels.values()) for (PCXBinLabelOrder label : map.values()) labelTable.addRow(label.getStation(), label.getBox(), label.getOrder(), label.getBarcode(), label.getValuesByNames(), label.isSkip());
  }

  /**
   * Clears the shared table and fills it with insert orders, one row per entry across all
   * stations.
   */
  public void prepareInserts(Entity pEntity) {
    PCXBinController controller = (PCXBinController) pEntity;
    insertTable.setRowCount(0);
    Map<String, Map<String, PCXBinInsertOrder>> inserts = controller.getInserts();
    for (Map<String, PCXBinInsertOrder> map : inserts.values()) for (PCXBinInsertOrder insert : map.values()) insertTable.addRow(insert.getStation(), insert.getBox(), insert.getOrder(), insert.getBarcode(), insert.getJobs());
  }

  /**
   * Clears the same shared table and fills it with print orders in the same five columns,
   * replacing any insert rows.
   */
  public void preparePCXPrintOrders(Entity pEntity) {
    PCXBinController controller = (PCXBinController) pEntity;
    insertTable.setRowCount(0);
    Map<String, Map<String, PCXPrintOrder>> printOrders = controller.getPrintOrdersByStation();
    for (Map<String, PCXPrintOrder> map : printOrders.values()) for (PCXPrintOrder pcxPrintOrder : map.values()) insertTable.addRow(pcxPrintOrder.getStation(), pcxPrintOrder.getBox(), pcxPrintOrder.getOrder(), pcxPrintOrder.getBarcode(), pcxPrintOrder.getJobs());
  }

  /**
   * Rebuilds every station and node combo box from the controller's current stations and
   * conveyors.
   */
  public void prepareEdits(Entity pEntity) {
    PCXBinController controller = (PCXBinController) pEntity;
    // Copying the station keys into a TreeSet sorts them, so the combos list stations
    // alphabetically.
    Set<String> stations = new TreeSet<>(controller.getStations().keySet());
    Set<String> nodes = new TreeSet<>();
    List<PCXBinConveyor> list = controller.getConveyors();
    for (PCXBinConveyor conveyor : list) {
      nodes.add(conveyor.getNodeName());
    }

    // Each combo is emptied before refilling, so repeated prepares do not add duplicate entries.
    moveStationInput.removeAllItems();
    pickStationInput.removeAllItems();
    packStationInput.removeAllItems();
    labelStationInput.removeAllItems();
    insertStationInput.removeAllItems();
    pematStationInput.removeAllItems();
    for (String station : stations) {
      moveStationInput.addItem(station);
      pickStationInput.addItem(station);
      packStationInput.addItem(station);
      labelStationInput.addItem(station);
      insertStationInput.addItem(station);
      // The pemat combo gets only the stations that pass the type check, in the same sorted order.
      addAframeFillingPoint(station);
    }

    // A station qualifies when any entity in its value collection is an AbstractPCXPrinter; this
    // list keeps the map's own entry order instead of being sorted.
    List<String> pcxPrinterStations = controller.getStations().entrySet().stream()
        .filter(s -> s.getValue().stream().anyMatch(e -> e instanceof AbstractPCXPrinter))
        .map(Map.Entry::getKey)
        .collect(Collectors.toList());
    pcxPrinterStationInput.removeAllItems();
    for(String station : pcxPrinterStations) {
      pcxPrinterStationInput.addItem(station);
    }

    // Node names are already sorted and de-duplicated by the TreeSet built above.
    moveNodeInput.removeAllItems();
    for (String node : nodes) {
      moveNodeInput.addItem(node);
    }

  }

  /**
   * Looks up the station's entity by name through the core; a station that resolves to no entity
   * fails both instanceof checks and is skipped.
   */
  private void addAframeFillingPoint(String station) {
    Entity stationEntity = entity.getCore().getEntity(station);
    if(stationEntity instanceof PCXAFrame2FillingPoint || stationEntity instanceof PCXAFrameResponseConveyor) {
      pematStationInput.addItem(station);
    }
  }

}
