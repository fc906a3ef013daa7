/*
 * Runtime dialog for a TT10 pallet conveyor entity. onCreate adds five tabs whose panel builders
 * create every input widget. onPrepare then copies the conveyor's forced flags, default pallet
 * data and reachable destinations into those widgets. Button handlers act on the conveyor in one
 * of three ways. Pallet creation, destruction, the error toggle and transport orders are queued as
 * runnables on the core with addExternalEvent. Forced ack and error flags are written into the
 * conveyor's arrays while holding the core mutex. The forced id is set directly. onPrepare
 * dereferences the widget fields, so the panel builders must have run before it is called.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.TT10PalletController;
import com.dalmelix.simulation.entities.TT10PalletConveyor;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.telegrams.ngkp.TT10;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This dialog is for the Runtime mode and brings the user the possibility to trigger the creation and destruction of pallets.
 * It also allows creating transport orders and forcing acks, errors and ids on the conveyor.
 **/

public class TT10PalletConveyorRuntimeDialog extends EntityRuntimeDialog {
  /**
   * Serialization version for this Swing dialog class.
   */
  private static final long serialVersionUID = 1L;

  // Force acks
  protected java.util.List<JComboBox<String>> ackCombo1;
  /**
   * Eight combos per flag byte, one per bit. A combo's selected index is the value stored in the
   * conveyor's forced-ack arrays: 0 for ignore, 1 for true, 2 for false.
   */
  protected java.util.List<JComboBox<String>> ackCombo2;

  // Force errors
  protected java.util.List<JComboBox<String>> errCombo1;
  /**
   * Eight combos per error byte, with the same index encoding as the ack combos: 0 ignore, 1 true,
   * 2 false.
   */
  protected java.util.List<JComboBox<String>> errCombo2;
  
  // Force Id
  protected JTextField forcedId;
  
  // Pallet inputs
  protected JTextField idInput;
  /**
   * Text fields and check boxes for the pallet built by the create button. onPrepare overwrites
   * their initial text with the conveyor's pallet defaults.
   */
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

  // Destination
  protected JComboBox<String> entityBox;

  // Errors
  public static String[] errorFlags1Labels = {"Bit 0", "Bit 1", "Bit 2", "Bit 3", "Bit 4", "Bit 5", "Bit 6", "Bit 7"};
  /**
   * Row labels for the flag panels. createFlagsPanel falls back to "Bit i" for any combo beyond
   * the end of an array.
   */
  public static String[] errorFlags2Labels = {"Bit 0", "Bit 1", "Bit 2", "Bit 3", "Bit 4", "Bit 5", "Bit 6", "Bit 7"};

  // ACKs
  public static String[] ackFlags1Labels = {"Bit 0", "Bit 1", "Bit 2", "Bit 3", "Bit 4", "Bit 5", "Bit 6", "Bit 7"};
  public static String[] ackFlags2Labels = {"Bit 0", "Bit 1", "Bit 2", "Bit 3", "Bit 4", "Bit 5", "Bit 6", "Bit 7"};

  /**
   * The dialog is given a fixed initial size. Content is added later in onCreate, not here.
   */
  public TT10PalletConveyorRuntimeDialog(JFrame parent) {
    super(parent);
    setSize(500, 680);
  }

  /**
   * Each tab uses a left-aligned FlowLayout, so its panel keeps its preferred size instead of
   * being stretched to fill the tab.
   */
  @Override
  public void onCreate() {
    super.onCreate();

    JPanel palletTab = DialogUtils.createTabPanel("Pallets", tabbedPane);
    palletTab.setLayout(new FlowLayout(FlowLayout.LEFT));
    palletTab.add(createPalletPanel());

    JPanel toTab = DialogUtils.createTabPanel("Transport Order", tabbedPane);
    toTab.setLayout(new FlowLayout(FlowLayout.LEFT));
    toTab.add(createTOPanel());

    JPanel acksTab = DialogUtils.createTabPanel("Force Acks", tabbedPane);
    acksTab.setLayout(new FlowLayout(FlowLayout.LEFT));
    acksTab.add(createAcksPanel());

    JPanel errTab = DialogUtils.createTabPanel("Force Errors", tabbedPane);
    errTab.setLayout(new FlowLayout(FlowLayout.LEFT));
    errTab.add(createErrorsPanel());

    JPanel forcedIdTab = DialogUtils.createTabPanel("Force Id", tabbedPane);
    forcedIdTab.setLayout(new FlowLayout(FlowLayout.LEFT));
    forcedIdTab.add(createForceIdPanel());
  }

  /**
   * Builds the pallet form and three buttons. The create, destroy and error buttons change the
   * conveyor only from runnables queued on the core, never directly on the Swing thread.
   */
  public JPanel createPalletPanel() {
    JButton createButton = DialogUtils.createButton("Create new pallet", new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        int confirm = JOptionPane.showConfirmDialog(null, "Sending creation telegram?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Both YES and NO go ahead. YES asks for a creation notification and NO creates the pallet
        // without one. Only closing the prompt cancels.
        if (confirm == JOptionPane.YES_OPTION || confirm == JOptionPane.NO_OPTION) {
          // The pallet is built on the Swing thread from the current field text. The second
          // argument of each parse call is the fallback handed to the parser. For the three sizes
          // it matches the field's initial text; for type it is 0, not the initial 101.
          final Pallet pallet = new Pallet(entity.getCore());
          pallet.setId(idInput.getText());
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
          pallet.setRotation(DoubleProperty.parseDouble(rotationInput.getText(), 0));
          pallet.setAnnounced(false);
          // The input check and onInput run later, when the core processes the external event, not
          // at click time.
          entity.getCore().addExternalEvent(new Runnable() {
            @Override
            public void run() {
              TT10PalletConveyor conveyor = (TT10PalletConveyor) entity;
              // Readiness is tested when the event executes. If the conveyor is not ready then,
              // the error is logged and the pallet is dropped.
              if (conveyor.readyForExternalInput(pallet)) {
                // The notification flag is set just before onInput, so it takes effect for this
                // pallet.
                conveyor.setCreateNotifictaion(confirm == JOptionPane.YES_OPTION);
                conveyor.onInput(null, pallet);
              } else {
                conveyor.getCore().logError(conveyor, "unable to create pallet, entity not ready for input");
              }
            }
          });
          // The animation refreshes right after queuing, so the queued event may not have run yet.
          getAnimation().refresh();
        }
      }
    });
    
    JButton destroyButton = DialogUtils.createButton("Destroy current pallet", new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        int confirm = JOptionPane.showConfirmDialog(null, "Sending deletion telegram?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // As with creation, YES requests a deletion notification, NO deletes silently, and closing
        // the prompt cancels.
        if (confirm == JOptionPane.YES_OPTION || confirm == JOptionPane.NO_OPTION) {
          entity.getCore().addExternalEvent(new Runnable() {
            @Override
            public void run() {
              TT10PalletConveyor conveyor = (TT10PalletConveyor) entity;
              // The first item is read at execution time. If the conveyor is empty it may be null,
              // and it is passed to readyForExternalOutput unchanged.
              Item item = conveyor.getFirstItem();
              
              // The deletion flag is set before the readiness check and cleared after it. It
              // therefore affects at most this one onOutput call, including when output is
              // refused.
              conveyor.setDeleteNotifictaion(confirm == JOptionPane.YES_OPTION);
              
              if (conveyor.readyForExternalOutput(item)) {
                conveyor.onOutput(null, item);
              } else {
                conveyor.getCore().logError(conveyor, "unable to destroy pallet, entity not ready for output");
              }
              
              // in any case, after processing the telegram set deleteNotification to false
              conveyor.setDeleteNotifictaion(false);
              
            }
          });
          getAnimation().refresh();
        }
      }

    });
    
    // Toggles the conveyor's error state based on isError at the time the event runs, not at the
    // time of the click.
    JButton errorButton = DialogUtils.createButton("Error on/off", new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        // The outer runnable only queues the inner one, so the toggle itself runs in a later
        // external event.
        entity.getCore().addExternalEvent(new Runnable() {
          public void run() {
            entity.getCore().addExternalEvent(new Runnable() {
              @Override
              public void run() {
                TT10PalletConveyor conveyor = (TT10PalletConveyor) entity;
                // Both branches follow the state change with the same trigger sequence: entity,
                // inputs, then observers.
                if (conveyor.isError()) {
                  conveyor.onErrorOff();
                  conveyor.triggerEntity();
                  conveyor.triggerInputs();
                  conveyor.triggerObservers();
                }
                else {
                  conveyor.onErrorOn();
                  conveyor.triggerEntity();
                  conveyor.triggerInputs();
                  conveyor.triggerObservers();
                }
                // A status request is sent only when the conveyor has a controller. A null
                // controller skips it.
                TT10PalletController controller = conveyor.getController();
                if (controller != null) {
                  controller.handleStatusRequest();
                }
              }
            });
          }
        });

        getAnimation().refresh();
      }
    });

    // These initial values are placeholders until onPrepare fills in the conveyor's defaults.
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
    // A single column with one form row or button per grid row.
    panel.setLayout(new GridLayout(19, 1, 5, 5));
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
    panel.add(errorButton);
    return panel;
  }
  
  /**
   * Builds two columns of eight tri-state combos, one column per ack byte, with a button that
   * copies the selections into the conveyor.
   */
  public JPanel createAcksPanel() {
    ackCombo1 = new ArrayList<>();
    ackCombo2 = new ArrayList<>();
    for (int i = 0; i < 8; i++) {
      ackCombo1.add(new JComboBox<String>(new String[] {"ignore", "true", "false"}));
      ackCombo2.add(new JComboBox<String>(new String[] {"ignore", "true", "false"}));
    }

    JButton applyButton = DialogUtils.createButton("Apply Changes", new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        TT10PalletConveyor conveyor = (TT10PalletConveyor) entity;
        // All sixteen entries are written while holding the core mutex. Code that synchronizes on
        // the same mutex therefore sees the arrays either before or after the whole update.
        synchronized (conveyor.getCore().getMutex()) {
          for (int i = 0; i < 8; i++) {
            // The conveyor's arrays are written in place by index, so each must hold at least
            // eight entries.
            conveyor.getForcedAck1()[i] = ackCombo1.get(i).getSelectedIndex();
            conveyor.getForcedAck2()[i] = ackCombo2.get(i).getSelectedIndex();
          }
        }
      }
    });

    JPanel acksPanel = new JPanel();
    // The two flag columns sit side by side, 50 pixels apart.
    acksPanel.setLayout(new GridLayout(1, 2, 50, 2));
    acksPanel.add(createFlagsPanel(ackCombo1, "ACK Flags 1", ackFlags1Labels));
    acksPanel.add(createFlagsPanel(ackCombo2, "ACK Flags 2", ackFlags2Labels));

    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(10, 10));
    panel.add(acksPanel, BorderLayout.CENTER);
    panel.add(applyButton, BorderLayout.SOUTH);

    return panel;
  }
  
  /**
   * Same structure as the ack panel, but the selections go into the conveyor's forced-error
   * arrays.
   */
  public JPanel createErrorsPanel() {
    errCombo1 = new ArrayList<>();
    errCombo2 = new ArrayList<>();
    for (int i = 0; i < 8; i++) {
      errCombo1.add(new JComboBox<String>(new String[] {"ignore", "true", "false"}));
      errCombo2.add(new JComboBox<String>(new String[] {"ignore", "true", "false"}));
    }

    JButton applyButton = DialogUtils.createButton("Apply Changes", new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        TT10PalletConveyor conveyor = (TT10PalletConveyor) entity;
        // The mutex covers both error arrays, so the two bytes are updated together.
        synchronized (conveyor.getCore().getMutex()) {
          for (int i = 0; i < 8; i++) {
            conveyor.getForcedErr1()[i] = errCombo1.get(i).getSelectedIndex();
            conveyor.getForcedErr2()[i] = errCombo2.get(i).getSelectedIndex();
          }
        }
      }
    });

    JPanel errPanel = new JPanel();
    errPanel.setLayout(new GridLayout(1, 2, 50, 2));
    errPanel.add(createFlagsPanel(errCombo1, "Error Flags 1", errorFlags1Labels));
    errPanel.add(createFlagsPanel(errCombo2, "Error Flags 2", errorFlags2Labels));

    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(10, 10));
    panel.add(errPanel, BorderLayout.CENTER);
    panel.add(applyButton, BorderLayout.SOUTH);

    return panel;
  }
  
  /**
   * The forced id is passed to the conveyor directly on the Swing thread, with no mutex and no
   * queued event. Empty text is passed as is.
   */
  public JPanel createForceIdPanel() {
    forcedId = new JTextField("");

    JButton applyButton = DialogUtils.createButton("Apply Changes", new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        TT10PalletConveyor conveyor = (TT10PalletConveyor) entity;
        conveyor.setForcedId(forcedId.getText());
      }
    });

    JPanel errPanel = new JPanel();
    errPanel.setLayout(new GridLayout(1, 1, 5, 5));
    errPanel.add(DialogUtils.createLabelledComponent("Forced Id:", forcedId));
    
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(10, 10));
    panel.add(errPanel, BorderLayout.CENTER);
    panel.add(applyButton, BorderLayout.SOUTH);

    return panel;
  }

  /**
   * Builds a TT10 transport-order telegram from this conveyor to a destination chosen in entityBox
   * and queues it to this conveyor's handleTransportOrder.
   */
  public JPanel createTOPanel() {
    entityBox = new JComboBox<String>();
    DialogUtils.enableAutoCompletion(entityBox);
    
    JButton createButton = DialogUtils.createButton("Create transport order", new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        // With auto-completion the selected item is a string id. If it is unknown or not a
        // TT10PalletConveyor, only an error is logged.
        String id = (String) entityBox.getSelectedItem();
        Core core = entity.getCore();
        Entity dest = core.getEntityById(id);
        if (dest != null && dest instanceof TT10PalletConveyor) {    
          final TT10PalletConveyor source = (TT10PalletConveyor) entity;
          final TT10 tt10 = new TT10();
          // The sender id is a fixed value, and the receiver is the source conveyor's system.
          tt10.setSenderID(201);
          tt10.setReceiverID(source.getConveyorSystem());
          // Source and last position are both the source conveyor's system, unit and place,
          // because the order starts where the pallet currently is.
          tt10.setSourceSystem(source.getConveyorSystem());
          tt10.setSourceUnit(source.getConveyorUnit());
          tt10.setSourcePlace(source.getConveyorPlace());
          tt10.setLastSystem(source.getConveyorSystem());
          tt10.setLastUnit(source.getConveyorUnit());
          tt10.setLastPlace(source.getConveyorPlace());
          TT10PalletConveyor destination = (TT10PalletConveyor) dest;
          // The destination fields come from the conveyor that matches the chosen id.
          tt10.setDestinationSystem(destination.getConveyorSystem());
          tt10.setDestinationUnit(destination.getConveyorUnit());
          tt10.setDestinationPlace(destination.getConveyorPlace());
          tt10.setOrderStatus1(TT10.ORDER_TRANSPORT);
          // If the source conveyor is empty, the telegram is sent without a barcode and without
          // pallet data.
          Pallet pallet = (Pallet) source.getFirstItem();
          if (pallet != null) {
            tt10.setTuBarcode(pallet.getId());
            // updateTT10 is called with all eleven flags set to true.
            source.updateTT10(pallet, tt10, true, true, true, true, true, true,
                true, true, true, true, true);
          }
          // The telegram is fully built on the Swing thread. Only handleTransportOrder is deferred
          // to the core.
          entity.getCore().addExternalEvent(new Runnable() {
            @Override
            public void run() {
              source.handleTransportOrder(tt10);
            }
          });
        } else {
          core.logError(entity, "unable to create transport order, destination " + id + " not found");
        }
      }
    });
    
    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(15, 1, 10, 10));
    panel.add(DialogUtils.createLabelledComponent("Destination:", entityBox, 100, 200));
    panel.add(createButton);
    return panel;
  }
  
  /**
   * Lays out one row per combo: a label, then the combo. The caption sits above. For example,
   * three labels with eight combos give rows labelled with those three, then "Bit 3" through "Bit
   * 7". A null labels array gives "Bit i" for every row.
   */
  public JPanel createFlagsPanel(List<JComboBox<String>> checks, String caption, String[] labels) {
    JPanel group = new JPanel();
    group.setLayout(new GridLayout(checks.size(), 2));
    for (int i = 0; i < checks.size(); i++) {
      if (labels != null && i < labels.length) {
        group.add(new JLabel(labels[i]));
      } else {
        group.add(new JLabel("Bit " + i));     
      }
      group.add(checks.get(i));
    }
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(new JLabel(caption), BorderLayout.NORTH);
    panel.add(group, BorderLayout.CENTER);
    return panel;
  }

  /**
   * Copies the conveyor's current state into the widgets each time the dialog is prepared for an
   * entity. The combos and fields must already exist.
   */
  @Override
  public void onPrepare(Entity pEntity) {
    super.onPrepare(pEntity);
    final TT10PalletConveyor conveyor = (TT10PalletConveyor) pEntity;

    for (int i = 0; i < 8; i++) {
      // setSelectedIndex rejects indices outside the combo's range, so each forced value must be
      // 0, 1 or 2.
      ackCombo1.get(i).setSelectedIndex(conveyor.getForcedAck1()[i]);
      ackCombo2.get(i).setSelectedIndex(conveyor.getForcedAck2()[i]);
      errCombo1.get(i).setSelectedIndex(conveyor.getForcedErr1()[i]);
      errCombo2.get(i).setSelectedIndex(conveyor.getForcedErr2()[i]);
    }
    
    // The pallet form shows the conveyor's stored pallet defaults, replacing the initial
    // placeholder text.
    idInput.setText(conveyor.getPalletId());
    typeInput.setText(Integer.toString(conveyor.getPalletType()));
    sizexInput.setText(Double.toString(conveyor.getPalletSizex()));
    sizeyInput.setText(Double.toString(conveyor.getPalletSizey()));
    sizezInput.setText(Double.toString(conveyor.getPalletSizez()));
    emptyInput.setSelected(conveyor.isPalletEmpty());
    stackInput.setSelected(conveyor.isPalletStack());
    cageInput.setSelected(conveyor.isPalletCage());
    onewayInput.setSelected(conveyor.isPalletOneway());
    underlayedInput.setSelected(conveyor.isPalletUnderlayed());
    widthInput.setText(Integer.toString(conveyor.getPalletWidth()));
    lengthInput.setText(Integer.toString(conveyor.getPalletLength()));
    heightInput.setText(Integer.toString(conveyor.getPalletHeight()));
    weightInput.setText(Integer.toString(conveyor.getPalletWeight()));
    rotationInput.setText(Double.toString(conveyor.getPalletRotation()));
    
    // The destination list is rebuilt for the conveyor being prepared.
    prepareEntityBox(conveyor);
  }
  
  /**
   * Fills entityBox with the ids of completion points reachable from start. Start itself is added
   * only when it is a destination point.
   */
  public void prepareEntityBox(TT10PalletConveyor start) {
    Set<Entity> entities = TT10PalletConveyor.calculateAllReachableCompletionPoints(start, start);
    if (start.isDestinationPoint()) {
      entities.add(start);
    }
    
    List<Entity> list = new ArrayList<Entity>(entities);
    // Collections.sort uses Entity's natural ordering, so the combo lists destinations in that
    // order rather than in set order.
    Collections.sort(list);
    
    // Old entries are removed first, so ids from a previously prepared conveyor do not remain.
    entityBox.removeAllItems();
    for (Entity dest : list) {
      entityBox.addItem(dest.getId());
    }   
  }

}
