/*
 * Provides the runtime control dialog for a bin flexi shuttle. It extends the SRM runtime dialog
 * with a Flexi tab, an Energy tab, its own state panel and a transport-order panel. onCreate
 * builds the panels, onPrepare keeps a BinFlexiShuttle-typed reference to the prepared entity,
 * prepareLocations fills the rack-location boxes, and show refreshes the power field before
 * display. Each state-panel button queues a Runnable on the entity's core through
 * addExternalEvent, while the Flexi and Energy buttons call the shuttle directly. fillSRMOrder
 * adds the minimum charge state and a fixed gripper width to the telegram's first TO block.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AbstractSRM2;
import com.dalmelix.simulation.entities.BinFlexiShuttle;
import com.dalmelix.simulation.entities.IRackLocation;
import com.dalmelix.simulation.telegrams.ngkp.TT1415TOBlockVersion2;
import com.dalmelix.simulation.telegrams.ngkp.TT141x;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTOBlock;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.OpcuaUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for the {@link com.dalmelix.simulation.entities.BinFlexiShuttle}.
 */
public class BinFlexiShuttleRuntimeDialog extends SRMRuntimeDialog {

  /** Unique serial version identifier. */
  private static final long serialVersionUID = 1L;
  /** Text field for the minimum charge state */
  protected JTextField minChargeState;

  /**
   * Item width for the Create Item action; it starts empty, which the create handler parses to 0.
   */
  protected JTextField widthInput;

  // Actual shuttle
  protected BinFlexiShuttle shuttle;

  /**
   * Power cap percentage on the Energy tab. It is created in createEnergyPanel, refreshed from the
   * shuttle in show and read by handleSetEnergyProperties.
   */
  private JTextField powerCapState;




  /**
   * Constructor.
   * 
   * @param parent parent window
   */
  public BinFlexiShuttleRuntimeDialog(JFrame parent) {
    super(parent);
    setSize(500, 800);
  }



  /**
   * Fill the data for a given SRMOrder.
   * 
   * @param tt141x telegram to fill
   * @param srm source SRM
   * @param order active order
   * @param tuId transport unit id
   */
  @Override
  public void fillSRMOrder(TT141x tt141x, AbstractSRM2 srm, int order, String tuId) {
    // The base dialog fills the shared order data first, and the flexi-specific fields are then
    // written on top of it.
    super.fillSRMOrder(tt141x, srm, order, tuId);
    // The first TO block is cast to the version-2 block, so any other block type in that slot
    // fails with ClassCastException.
    TT1415TOBlockVersion2 toBlock = (TT1415TOBlockVersion2) tt141x.getToBlocks()[0];
    // Empty or non-numeric text in the charge field falls back to 0, like the other fields.
    toBlock.setMinChargeState(IntegerProperty.parseInteger(minChargeState.getText(), 0));

    // The gripper width is a fixed 650 on every filled order and does not depend on any text
    // field.
    toBlock.setGripperWidth(650);

  }

  @Override
  public void onCreate() {
    // Create default gui
    super.onCreate();
    // Create flexi specific GUI
    JPanel flexiTab = DialogUtils.createTabPanel("Flexi", tabbedPane);
    // FlowLayout keeps the inner panel at its preferred size instead of stretching it across the
    // tab.
    flexiTab.setLayout(new FlowLayout(FlowLayout.LEFT));
    flexiTab.add(createFlexiPanel());

    // Create energy specific GUI
    JPanel energyTab = DialogUtils.createTabPanel("Energy", tabbedPane);
    energyTab.setLayout(new FlowLayout(FlowLayout.LEFT));
    energyTab.add(createEnergyPanel());

  }

  public JPanel createFlexiPanel() {

    // These actions call the shuttle from the button handler without queueing an event on the
    // core, and they use the shuttle field set in onPrepare, so onPrepare must run first.
    JButton registerButton = DialogUtils.createButton("Register at AAC", e -> shuttle.registerAtAAC(true));
    JButton unregisterButton = DialogUtils.createButton("Unregister at AAC", e -> shuttle.unregisterAtAAC());
    JButton requestReferenceRun = DialogUtils.createButton("Request reference run order",
        e -> shuttle.requestReferenceRun());
    JButton requestReferenceRunForOrder = DialogUtils.createButton("Request reference run for current/next order",
        e -> shuttle.requestReferenceRunForCurrentOrNextOrder());

    // Compile panel
    JPanel panel = new JPanel();
    // With ten fixed rows and one column, the four buttons take the top four equal cells and the
    // remaining rows stay empty.
    panel.setLayout(new GridLayout(10, 1, 5, 5));
    panel.add(registerButton);
    panel.add(unregisterButton);
    panel.add(requestReferenceRun);
    panel.add(requestReferenceRunForOrder);
    return panel;
  }


  /**
   * Creates the panel for the energy function.
   * 
   * @return energy panel
   */
  public JPanel createEnergyPanel() {
    // The 99.9 is only a starting value; show replaces it with the shuttle's current status each
    // time the dialog is shown.
    powerCapState = new JTextField(Double.toString(99.9));

    JButton applyButton = DialogUtils.createButton("Set", e -> handleSetEnergyProperties());

    // Compile panel
    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(10, 1, 5, 5));
    panel.add(DialogUtils.createLabelledComponent("Power State(%):", powerCapState));
    panel.add(applyButton);
    return panel;
  }


  /**
   * Handles the event when apply button is clicked.
   */
  public void handleSetEnergyProperties() {
    // The text is parsed with 0.0 as the default passed to DoubleProperty.parseDouble, and the
    // result goes to the shuttle at once rather than through an event on the core.
    shuttle.setPowerCapStatus(DoubleProperty.parseDouble(powerCapState.getText(), 0.0));
  }



  @Override
  public void onPrepare(Entity pEntity) {
    super.onPrepare(pEntity);
    // A prepared entity that is not a BinFlexiShuttle throws ClassCastException here, and the
    // Flexi and Energy actions depend on this field.
    shuttle = (BinFlexiShuttle) pEntity;
  }



  /**
   * Builds the shuttle's state panel with item creation and destruction, mode switches, error
   * simulation, LHD toggling and the two flexi-only toggles.
   */
  @Override
  public JPanel createStatePanel() {
    JButton createButton = DialogUtils.createButton("Create Item", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        // Inputs are read on the click and captured in final locals, so the queued event uses
        // these values even if the fields change before it runs; non-numeric coordinates or width
        // become 0.
        final String id = itemInput.getText();
        final int placex = IntegerProperty.parseInteger(placexInput.getText(), 0);
        final int placey = IntegerProperty.parseInteger(placeyInput.getText(), 0);
        final int placez = IntegerProperty.parseInteger(placezInput.getText(), 0);
        final int width = IntegerProperty.parseInteger(widthInput.getText(), 0);
        entity.getCore().addExternalEvent(new Runnable() {
          @Override
          public void run() {
            AbstractSRM2 srm = (AbstractSRM2) entity;
            // The item gets the given id and width, new all-false eight-element flag arrays and
            // zero for the other numbers, then the SRM's current item rotation; with the default
            // fields it is placed at x=1, y=1, z=1.
            Item item = srm.createItem(id, 0, new boolean[8], new boolean[8], 0, width, 0, 0);
            item.setRotation(srm.getItemRotation());
            srm.createItemAt(item, placex, placey, placez);
            // Status and OPC UA updates are sent before triggerEntity here, while the destroy
            // action calls triggerEntity before them.
            srm.handleStatusRequest(0);
            srm.handleOpcuaStatusUpdate();
            srm.triggerEntity();
          }
        });
      }
    });
    JButton destroyButton = DialogUtils.createButton("Destroy Item", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        // Only the coordinates are needed to destroy; they are captured on the click like the
        // create inputs.
        final int placex = IntegerProperty.parseInteger(placexInput.getText(), 0);
        final int placey = IntegerProperty.parseInteger(placeyInput.getText(), 0);
        final int placez = IntegerProperty.parseInteger(placezInput.getText(), 0);
        entity.getCore().addExternalEvent(new Runnable() {
          @Override
          public void run() {
            AbstractSRM2 srm = (AbstractSRM2) entity;
            srm.destroyItemAt(placex, placey, placez);
            srm.triggerEntity();
            srm.handleStatusRequest(0);
            srm.handleOpcuaStatusUpdate();
          }
        });
      }
    });
    JButton stateButton = DialogUtils.createButton("Synchronize State", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        entity.getCore().addExternalEvent(new Runnable() {
          @Override
          public void run() {
            AbstractSRM2 srm = (AbstractSRM2) entity;
            srm.handleStatusRequest(0);
            srm.handleOpcuaStatusUpdate();
          }
        });
        // The animation refresh runs in the handler itself, outside the queued event.
        getAnimation().refresh();
      }
    });

    // The restart, automatic and maintenance buttons each queue a single SRM call and send no
    // status update of their own.
    JButton restartButton = DialogUtils.createButton("Restart SRM", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        entity.getCore().addExternalEvent(new Runnable() {
          @Override
          public void run() {
            AbstractSRM2 srm = (AbstractSRM2) entity;
            srm.onRestart();
          }
        });
      }
    });

    JButton automaticOnButton = DialogUtils.createButton("Automatic on", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        entity.getCore().addExternalEvent(new Runnable() {
          @Override
          public void run() {
            AbstractSRM2 srm = (AbstractSRM2) entity;
            srm.onAutomaticOn();
          }
        });
      }
    });
    JButton automaticOffButton = DialogUtils.createButton("Automatic off", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        entity.getCore().addExternalEvent(new Runnable() {
          @Override
          public void run() {
            AbstractSRM2 srm = (AbstractSRM2) entity;
            srm.onAutomaticOff();
          }
        });
      }
    });

    JButton maintenanceOnButton = DialogUtils.createButton("Maintenance on", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        entity.getCore().addExternalEvent(new Runnable() {
          @Override
          public void run() {
            AbstractSRM2 srm = (AbstractSRM2) entity;
            srm.onMaintenenceOn();
          }
        });
      }
    });
    JButton maintenanceOffButton = DialogUtils.createButton("Maintenance off", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        entity.getCore().addExternalEvent(new Runnable() {
          @Override
          public void run() {
            AbstractSRM2 srm = (AbstractSRM2) entity;
            srm.onMaintenenceOff();
          }
        });
      }
    });

    JButton deviceErrorOnButton = DialogUtils.createButton("Error on", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        // Alerts are loaded and confirmed at click time, before the event is queued; the queued
        // event then switches the device error on and passes that same list to
        // handleOpcuaAlertUpdate.
        AbstractSRM2 srm = (AbstractSRM2) entity;
        List<OpcuaUtils.OpcuaAlert> alerts = srm.loadOpcuaAlerts();
        OpcuaUtils.confirmOpcuaAlerts(null, srm.getMechanicalName(), alerts);
        srm.getCore().addExternalEvent(new Runnable() {
          @Override
          public void run() {
            srm.onDeviceErrorOn();
            srm.handleOpcuaAlertUpdate(alerts);
          }
        });
      }
    });
    JButton deviceErrorOffButton = DialogUtils.createButton("Error off", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        AbstractSRM2 srm = (AbstractSRM2) entity;
        List<OpcuaUtils.OpcuaAlert> alerts = srm.loadOpcuaAlerts();
        // The loaded alerts are reset on the click, and the queued event clears the device error
        // and publishes the reset list.
        OpcuaUtils.resetOpcuaAlerts(alerts);
        srm.getCore().addExternalEvent(new Runnable() {
          @Override
          public void run() {
            srm.onDeviceErrorOff();
            srm.handleOpcuaAlertUpdate(alerts);
          }
        });
      }
    });

    JButton discardActiveAndBufferedOrders = DialogUtils.createButton("Discard Orders", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        // The cast happens on the click; only discardOrders runs inside the queued event.
        AbstractSRM2 srm = (AbstractSRM2) entity;
        srm.getCore().addExternalEvent(new Runnable() {
          @Override
          public void run() {
            srm.discardOrders();
          }
        });
      }
    });



    // The listeners read this field only when clicked, so creating it after them is fine.
    itemInput = new JTextField("");
    JButton aisleAccessButton = DialogUtils.createButton("Aisle access", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        entity.getCore().addExternalEvent(new Runnable() {
          @Override
          public void run() {
            AbstractSRM2 srm = (AbstractSRM2) entity;
            srm.onAisleAccess();
          }
        });
      }
    });
    JButton lhdEnableDisableButton = DialogUtils.createButton("Disable/Enable LHD", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        // The LHD number comes from the Fork x field and is read on the click.
        final String lhdText = placexInput.getText();
        entity.getCore().addExternalEvent(new Runnable() {
          @Override
          public void run() {
            AbstractSRM2 srm = (AbstractSRM2) entity;
            try {
              // Text that is not an integer, including an empty field, throws
              // NumberFormatException and is ignored, so no LHD changes and no status is sent; for
              // example "2" flips the disabled flag of LHD 2 and then reports the new status.
              Integer lhdNumber = Integer.valueOf(lhdText);
              srm.setLhdDisabled(lhdNumber, !srm.isLhdDisabled(lhdNumber));
              srm.handleStatusRequest(0);
              srm.handleOpcuaStatusUpdate();
            } catch (NumberFormatException e2) {
              // nothing to do here
            }
          }
        });
      }
    });
    JButton enableDisableStatusMessage = DialogUtils.createButton("Disable/Enable Status Message", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        entity.getCore().addExternalEvent(new Runnable() {
          @Override
          public void run() {
            // The two toggles cast the entity to BinFlexiShuttle inside the event, so they need
            // the dialog to be bound to a flexi shuttle.
            BinFlexiShuttle flexi = (BinFlexiShuttle) entity;
            flexi.toggleStatusMessage();
          }
        });
      }
    });
    JButton ignoreNextCompletion = DialogUtils.createButton("Ignore Next Completion", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        entity.getCore().addExternalEvent(new Runnable() {
          @Override
          public void run() {
            BinFlexiShuttle flexi = (BinFlexiShuttle) entity;
            flexi.toggleIgnoreCompletion();
          }
        });
      }
    });

    // Inits
    placexInput = new JTextField("1");
    placeyInput = new JTextField("1");
    placezInput = new JTextField("1");
    // Like itemInput, these fields are created after the listeners that read them, which is fine
    // because they are read only on a click.
    widthInput = new JTextField();
    // Compile panel
    JPanel panel = new JPanel();

    // Twenty-one rows hold the five labelled fields and fifteen buttons, leaving the last row
    // empty.
    panel.setLayout(new GridLayout(21, 1, 5, 5));
    panel.add(DialogUtils.createLabelledComponent("Item Id:", itemInput));
    panel.add(DialogUtils.createLabelledComponent("Fork x:", placexInput));
    panel.add(DialogUtils.createLabelledComponent("Fork y:", placeyInput));
    panel.add(DialogUtils.createLabelledComponent("Fork z:", placezInput));
    panel.add(DialogUtils.createLabelledComponent("Width:", widthInput));
    panel.add(createButton);
    panel.add(destroyButton);
    panel.add(stateButton);
    panel.add(restartButton);
    panel.add(automaticOnButton);
    panel.add(automaticOffButton);
    panel.add(maintenanceOnButton);
    panel.add(maintenanceOffButton);
    panel.add(deviceErrorOnButton);
    panel.add(deviceErrorOffButton);
    panel.add(discardActiveAndBufferedOrders);
    panel.add(aisleAccessButton);
    panel.add(lhdEnableDisableButton);
    panel.add(ignoreNextCompletion);
    panel.add(enableDisableStatusMessage);


    return panel;
  }

  /**
   * Builds the transport-order panel; each order button passes its TT141xTOBlock type constant to
   * createSRMOrder.
   */
  @Override
  public JPanel createTOPanel() {
    // Init boxes
    locationBox = new ArrayList<JComboBox<String>>();
    locationBox.add(new JComboBox<String>());
    locationBox.add(new JComboBox<String>());
    locationBox.add(new JComboBox<String>());
    locationBox.add(new JComboBox<String>());
    // All four location boxes get auto completion; the four amount boxes below are created without
    // it.
    DialogUtils.enableAutoCompletion(locationBox.get(0));
    DialogUtils.enableAutoCompletion(locationBox.get(1));
    DialogUtils.enableAutoCompletion(locationBox.get(2));
    DialogUtils.enableAutoCompletion(locationBox.get(3));
    // and amount boxes
    amountBox = new ArrayList<JComboBox<String>>();
    amountBox.add(new JComboBox<String>());
    amountBox.add(new JComboBox<String>());
    amountBox.add(new JComboBox<String>());
    amountBox.add(new JComboBox<String>());
    // Create buttons
    JButton getButton = DialogUtils.createButton("Create GET order", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        createSRMOrder(TT141xTOBlock.GET);
      }
    });
    JButton putButton = DialogUtils.createButton("Create PUT order", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        createSRMOrder(TT141xTOBlock.PUT);
      }
    });

    JButton followUpGetButton = DialogUtils.createButton("Create follow-up GET order", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        createSRMOrder(TT141xTOBlock.FOLLOW_UP_GET);
      }
    });

    JButton followUpPutButton = DialogUtils.createButton("Create follow-up PUT order", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        createSRMOrder(TT141xTOBlock.FOLLOW_UP_PUT);
      }
    });

    JButton positioningPutButton = DialogUtils.createButton("Create positioning order", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        createSRMOrder(TT141xTOBlock.POSITIONING);
      }
    });

    JButton forkclearanceButton = DialogUtils.createButton("Create fork clearance order", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        createSRMOrder(TT141xTOBlock.FORK_CLEARANCE);
      }
    });

    JButton rackclearanceButton = DialogUtils.createButton("Create rack clearance order", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        createSRMOrder(TT141xTOBlock.RACK_CLEARANCE);
      }
    });



    // Inits
    minChargeState = new JTextField("20");
    // Compile panel
    JPanel panel = new JPanel();

    // Ten rows hold two labelled fields and seven buttons, leaving one row free.
    panel.setLayout(new GridLayout(10, 1, 5, 5));
    // The field starts at 20 and is the value fillSRMOrder writes into the first TO block as
    // minimum charge state.
    panel.add(DialogUtils.createLabelledComponent("Minimum Charge State:", minChargeState, 200, 200));
    // Only the first location box is placed on the panel, though prepareLocations fills all four.
    panel.add(DialogUtils.createLabelledComponent("Coordinates Rack:", locationBox.get(0), 200, 200));
    panel.add(getButton);
    panel.add(putButton);
    panel.add(followUpGetButton);
    panel.add(followUpPutButton);
    panel.add(positioningPutButton);
    panel.add(forkclearanceButton);
    panel.add(rackclearanceButton);
    return panel;
  }

  /**
   * Fills every location box from the rack locations of the SRM's linked entities, then prepares
   * the amount boxes from the same set.
   */
  @Override
  public void prepareLocations(AbstractSRM2 srm) {
    // Collect destination groups
    Set<String> locs = new TreeSet<String>();
    // Only linked entities implementing IRackLocation contribute their default locations for the
    // SRM's space. The TreeSet drops duplicates and sorts the entries, so two racks offering the
    // same location yield one entry.
    Set<Entity> linked = srm.getLinked();
    for (Entity linkedEntity : linked) {
      if (linkedEntity instanceof IRackLocation) {
        IRackLocation location = (IRackLocation) linkedEntity;
        locs.addAll(location.getDefaultRackLocations(srm.getSpace()));
      }
    }
    // Fill boxes
    for (JComboBox<String> comboBox : locationBox) {
      // Each box is cleared before refilling so repeated calls don't pile up entries, and "none"
      // always comes first, so with no rack links the boxes hold only "none".
      comboBox.removeAllItems();
      comboBox.addItem("none");

      for (String location : locs) {
        comboBox.addItem(location);
      }
    }
    // The same sorted, de-duplicated set is handed to prepareAmountBox.
    prepareAmountBox(locs);
  }



  @Override
  public void show() {
    // The shuttle's current power cap is written into the field before the base show, which needs
    // onCreate to have built powerCapState and the entity to be a BinFlexiShuttle.
    BinFlexiShuttle shuttleEntity = (BinFlexiShuttle) entity;
    powerCapState.setText(Double.toString(shuttleEntity.getPowerCapStatus()));
    super.show();
  }

}
