/*
 * Provides a runtime dialog for a bin conveyor entity with four tabs. The first creates or
 * destroys bins and toggles conveyor and station errors. The second sets device states. The other
 * two tabs load the first bin's pick order lines into a table, take entered counts and exception
 * types, and hand the resulting ResponseOperations and ResponseException list to
 * handlePickCompletion. Bin, device and error changes are queued with the core's addExternalEvent,
 * while manual-pick toggling and pick completion are called directly from the button handlers.
 * Both picking tabs share lastPickOrder, and onCreate must build the widgets before onPrepare,
 * which fills and hides them.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AbstractPCXPrinter;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.entities.PCXBinDevice;
import com.dalmelix.simulation.entities.PCXBinPickOrder;
import com.dalmelix.simulation.entities.PCXBinPickOrderLine;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseException;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseFlags;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseOp;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseOperations;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

/**
 * Runtime Edit Dialog for Bin Conveyors derived from PCXBinConveyor
 */
public class PCXBinConveyorRuntimeDialog extends EntityRuntimeDialog
{

  /** auto-generated serial version UID */
  private static final long serialVersionUID = 1L;

  /** response definitions for querying manual pick */
  private static final String RESPONSE_TRUE                       = "true";
  /**
   * Object values written into a ResponseException: RESPONSE_TOTE goes with the pick line's
   * destination tote as identifier, and RESPONSE_TUB mostly with the bin id or the order's tub.
   */
  private static final String RESPONSE_TOTE                       = "tote";
  private static final String RESPONSE_TUB                        = "tub";
  /**
   * getResponseException returns null for a null result type or one equal to this constant, so a
   * row with this selection contributes no exception.
   */
  private static final String RESPONSE_RESULT_NO_ERROR            = "";
  /**
   * Each result string below is both the text shown in an exception dropdown and a case label in
   * getResponseException, so changing a value changes both the display and the matching.
   */
  private static final String RESPONSE_RESULT_TUB_DIRTY_EMPTY     = "tub dirty empty";
  private static final String RESPONSE_RESULT_TUB_DIRTY_FULL      = "tub dirty full";
  private static final String RESPONSE_RESULT_REMOVED             = "removed";
  /**
   * Besides being an exception, this value also zeroes the packed amount of a pack row in the send
   * handler, so the remaining counts are computed as if nothing moved.
   */
  private static final String RESPONSE_RESULT_CANCEL_OPERATION    = "cancel";
  private static final String RESPONSE_RESULT_ABORT               = "abort";
  private static final String RESPONSE_RESULT_WRONG_ITEM          = "wrong item (W5)";
  private static final String RESPONSE_RESULT_DAMAGED_ITEM        = "damaged item (W5)";
  private static final String RESPONSE_RESULT_TUB_DIRTY           = "source LU dirty (W5)";
  private static final String RESPONSE_RESULT_TUB_ERROR           = "source LU error (W5)";
  private static final String RESPONSE_RESULT_WRONG_LAYOUT_SOURCE_LU      = "wrong layout source LU (W5)";
  private static final String RESPONSE_RESULT_HOSPITAL            = "hospital";
  private static final String RESPONSE_RESULT_HOSPITAL_REQUEST_LU_CHECK         = "request source LU check (W5)";  
  
  /** response definitions for querying manual pick */
  private static final String PICK_RESULT_TOTE_FULL         = "tote full";
  /**
   * Selecting this sets the short flag, which makes the picking send handler force the remaining
   * count to zero; it is also the only non-blank choice on the DIN DOUT tab.
   */
  private static final String PICK_RESULT_SHORT             = "short";
  private static final String PICK_RESULT_TOTE_DIRTY_EMPTY  = "tote dirty empty";
  private static final String PICK_RESULT_TOTE_DIRTY_FULL   = "tote dirty full";
  private static final String PICK_RESULT_TOTE_MISSING      = "tote missing";
  private static final String PICK_RESULT_WRONG_TOTE        = "wrong tote";
  /**
   * The W5 tote variants name the pick line's destination tote as identifier, while the matching
   * source variants name the bin.
   */
  private static final String PICK_RESULT_TOTE_DIRTY        = "target LU dirty (W5)";
  private static final String PICK_RESULT_TOTE_ERROR        = "target LU error (W5)";
  private static final String PICK_RESULT_AUDIT             = "audit";
  private static final String PICK_RESULT_AUDIT_REQUEST_LU_CHECK              = "request target LU check (W5)";
    
  /** response definitions for querying manual counting */
  private static final String INV_RESULT_NEW_STOCK          = "new stock (W5)";
  /**
   * The two inventory results appear only in the dropdown built for count lines.
   */
  private static final String INV_RESULT_WRONG_DIVISION     = "wrong division";
  
  /** response definitions for querying manual pick */
  private static final String CONS_RESULT_WRONG_LAYOUT_SOURCE_TUB    = "wrong layout source LU (W5-Cons)";
  /**
   * These consolidation results appear only in the pack dropdown; most of them put the pick
   * order's tub in the identifier and pick the source or target LU for the tub field based on
   * pickline.isSource().
   */
  private static final String CONS_RESULT_WRONG_LAYOUT_TARGET_TUB    = "wrong layout target LU (W5-Cons)";
  private static final String CONS_RESULT_OCCUPIED          = "occupied LU compartment (W5-Cons)";
  private static final String CONS_RESULT_FULL_COMP         = "full LU compartment (W5-Cons)";
  private static final String CONS_RESULT_SOURCE_LU_DIRTY   = "source LU dirty (W5-Cons)";
  private static final String CONS_RESULT_TARGET_LU_DIRTY   = "target LU dirty (W5-Cons)";
  private static final String CONS_RESULT_SOURCE_LU_ERROR   = "source LU other error (W5-Cons)";
  private static final String CONS_RESULT_TARGET_LU_ERROR   = "target LU other error (W5-Cons)";
  private static final String CONS_RESULT_SOURCE_LU_HOSPITAL   = "request source LU check (W5-Cons)";
  private static final String CONS_RESULT_TARGET_LU_HOSPITAL   = "request target LU check (W5-Cons)";
  private static final String CONS_RESULT_CANCEL            = "cancel (W5-Cons)";
                                                                                                              
  /** id input string field */
  protected JTextField idInput;
  
  /** type input integer field */
  protected JTextField typeInput;
  
  /** x-size input double field */
  protected JTextField sizexInput;
  
  /** y-size input double field */
  protected JTextField sizeyInput;
  
  /** z-size input double field */
  protected JTextField sizezInput;
  
  /** empty flag input */
  protected JCheckBox emptyInput;
  
  /** stack flag input */
  protected JCheckBox stackInput;
  
  /** ghostflag input */
  protected JCheckBox ghost;
  
  /** width input integer field */
  protected JTextField widthInput;
  
  /** length input integer field */
  protected JTextField lengthInput;
  
  /** height input integer field */
  protected JTextField heightInput;
  
  /** weight input integer field */
  protected JTextField weightInput;
  
  /** rotation input double field */
  protected JTextField rotationInput;
  
  /** devices combo box */
  protected JComboBox<String> devicesInput;
  
  /** device state combo box */
  protected JComboBox<String> stateInput;
  
  /** pick amount table */
  protected BasicTable pickResult;
  
  /** picking amount table */
  protected BasicTable dinDoutResult;
  
  /** pick order */
  protected PCXBinPickOrder lastPickOrder = null;

  /**
   * Creates a new PCX Bin Conveyor Runtime Dialog
   * 
   * @param pFrame parent frame
   */
  public PCXBinConveyorRuntimeDialog(final JFrame pFrame)
  {
    // The size is fixed here; the tab contents are built later in onCreate.
    super(pFrame);
    setSize(360, 620);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dalmelix.simulation.editor.EntityRuntimeDialog#onCreate()
   */
  @Override
  public void onCreate()
  {
    // index 0: basic information tab
    JPanel binTab = DialogUtils.createTabPanel("Bins", tabbedPane);
    // FlowLayout keeps the bin grid at its preferred size instead of stretching it over the whole
    // tab.
    binTab.setLayout(new FlowLayout(FlowLayout.LEFT));
    binTab.add(createBinPanel());

    // index 1: devices tab
    JPanel devicesTab = DialogUtils.createTabPanel("Devices", tabbedPane);
    devicesTab.setLayout(new FlowLayout(FlowLayout.LEFT));
    devicesTab.add(createDevicesPanel());
    
    // index 2: pick results
    JPanel pickTab = DialogUtils.createTabPanel("Picking", tabbedPane);
    // BorderLayout.CENTER lets the scrollable pick table take all free space in the tab, with the
    // buttons below it.
    pickTab.setLayout(new BorderLayout(5, 5));
    pickTab.add(createPickingPanel(), BorderLayout.CENTER);
    
    // index 3: DIN DOUT results
    JPanel dinDoutTab = DialogUtils.createTabPanel("DIN DOUT", tabbedPane);
    dinDoutTab.setLayout(new BorderLayout(5, 5));
    dinDoutTab.add(createDinDoutPanel(), BorderLayout.CENTER);    
  }
  
  /**
   * creates a panel with the main widgets
   * @return panel
   */
  public JPanel createBinPanel() 
  {
    // Field values are read on the Swing event thread at click time, then the finished bin is
    // handed to the core as an external event.
    JButton createButton = DialogUtils.createButton("Create new bin", new ActionListener()
    {
      @Override
      public synchronized void actionPerformed(ActionEvent pActionEvent)
      {
        /** create a new bin Item */
        final Bin bin = new Bin(PCXBinConveyorRuntimeDialog.this.entity.getCore());
        bin.setId(idInput.getText());
        // The second argument is the fallback passed to the parser; the text-field defaults set
        // further down use the same size values.
        bin.setType(IntegerProperty.parseInteger(typeInput.getText(), 0));
        bin.setSizex(DoubleProperty.parseDouble(sizexInput.getText(), 0.6));
        bin.setSizey(DoubleProperty.parseDouble(sizeyInput.getText(), 0.4));
        bin.setSizez(DoubleProperty.parseDouble(sizezInput.getText(), 0.2));
        bin.setEmpty(emptyInput.isSelected());
        bin.setStack(stackInput.isSelected());
        // Ghost is stored as a boolean tag named "ghost", not as a dedicated property.
        bin.setBooleanTag("ghost", ghost.isSelected());
        bin.setWidth(IntegerProperty.parseInteger(widthInput.getText(), 0));
        bin.setLength(IntegerProperty.parseInteger(lengthInput.getText(), 0));
        bin.setHeight(IntegerProperty.parseInteger(heightInput.getText(), 0));
        bin.setWeight(IntegerProperty.parseInteger(weightInput.getText(), 0));
        bin.setRotation(DoubleProperty.parseDouble(rotationInput.getText(), 0.0));

        // Readiness is checked when the core runs the event, not at click time, so the state then
        // decides; a refusal is only logged and the bin is dropped.
        PCXBinConveyorRuntimeDialog.this.entity.getCore().addExternalEvent(() -> {        
          if (PCXBinConveyorRuntimeDialog.this.entity.readyForExternalInput(bin))
          {
            // A null source is passed, since the bin comes from the dialog rather than from an
            // upstream entity.
            PCXBinConveyorRuntimeDialog.this.entity.onInput(null, bin);
          }
          else
          {
            PCXBinConveyorRuntimeDialog.this.entity.getCore().logError(PCXBinConveyorRuntimeDialog.this.entity, "unable to create bin, entity not ready for input");
          }
        });
        getAnimation().refresh();
      }
    });
    
    JButton destroyButton = DialogUtils.createButton("Destroy current bin", new ActionListener()
    {
      @Override
      public synchronized void actionPerformed(ActionEvent pActionEvent)
      {
        /** remove the bin, optionally sending a deletion telegram */
        int confirm = JOptionPane.showConfirmDialog(null, "Sending deletion telegram?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);        
        // Both Yes and No remove the bin and differ only in the delete notification; closing the
        // question dialog returns neither option, so nothing is queued.
        if (confirm == JOptionPane.YES_OPTION||confirm == JOptionPane.NO_OPTION) 
        {
          /** remove the first item of the conveyor */
          PCXBinConveyorRuntimeDialog.this.entity.getCore().addExternalEvent(() -> {          
            // The first item on the conveyor is the one removed.
            PCXBinConveyor conveyor = (PCXBinConveyor) PCXBinConveyorRuntimeDialog.this.entity; 
            Item item = conveyor.getFirstItem();
            // The notification flag is set only for this single onOutput call and reset right
            // after, so later outputs of the conveyor go out without it whatever was answered
            // here.
            conveyor.setDeleteNotification(confirm == JOptionPane.YES_OPTION);
            if (conveyor.readyForExternalOutput(item))
            {
              conveyor.onOutput(null, item);
            }
            else
            {
              conveyor.getCore().logError(conveyor, "unable to destroy bin, entity not ready for output");
            }          
            conveyor.setDeleteNotification(false);
          });
          getAnimation().refresh();          
        }
      }
    });
 
    JButton errorButton = DialogUtils.createButton("Error on/off", new ActionListener()
    {
      @Override
      public synchronized void actionPerformed(ActionEvent pActionEvent)
      {        
        PCXBinConveyorRuntimeDialog.this.entity.getCore().addExternalEvent(() -> {          
          PCXBinConveyor conveyor = (PCXBinConveyor) PCXBinConveyorRuntimeDialog.this.entity;
          // A printer whose hadError flag is set takes the clearing path even if isError is false,
          // so one press resets both the printer flag and the conveyor error.
          if ((conveyor instanceof AbstractPCXPrinter) && ((AbstractPCXPrinter)conveyor).isHadError())
          {
            ((AbstractPCXPrinter)conveyor).setHadError(false);
            // Clearing an error re-triggers the entity, its inputs and its observers; setting one
            // in the else branch below triggers nothing.
            conveyor.handleConveyorError(false);
            conveyor.triggerEntity();
            conveyor.triggerInputs();
            conveyor.triggerObservers();
          }
          else 
          {
            if (conveyor.isError())
            {
              conveyor.handleConveyorError(false);
              conveyor.triggerEntity();
              conveyor.triggerInputs();
              conveyor.triggerObservers();
            }
            else
            {
              // No error is present, so this press switches the conveyor error on.
              conveyor.handleConveyorError(true);
            }
          }
        });

        getAnimation().refresh();        
      }
    });

    JButton errorSTButton = DialogUtils.createButton("Error (Station) on/off", new ActionListener()
    {
      @Override
      public synchronized void actionPerformed(ActionEvent pActionEvent)
      {
        // The station toggle is queued from inside another external event, so it runs only when
        // the core processes that second event.
        PCXBinConveyorRuntimeDialog.this.entity.getCore().addExternalEvent(() ->
          PCXBinConveyorRuntimeDialog.this.entity.getCore().addExternalEvent(() -> {
              PCXBinConveyor conveyor = (PCXBinConveyor) PCXBinConveyorRuntimeDialog.this.entity;
              // The same isError check as the conveyor error button chooses between clearing and
              // setting the station error.
              if (conveyor.isError())
              {
                conveyor.handleStationError(false);
                conveyor.triggerEntity();
                conveyor.triggerInputs();
                conveyor.triggerObservers();
              }
              else
              {
                conveyor.handleStationError(true);              
              }
            }
          )
        );

        getAnimation().refresh();        
      }
    });
    
    /** define widget input fields */
    idInput = new JTextField("Bin");
    // The size defaults match the fallbacks used in the create handler, so an empty or changed
    // field and an untouched one behave alike for sizes.
    typeInput = new JTextField("1001");
    typeInput = new JTextField("1001");
    sizexInput = new JTextField("0.6");
    sizeyInput = new JTextField("0.4");
    sizezInput = new JTextField("0.2");
    emptyInput = new JCheckBox();
    emptyInput.setBorder(BorderFactory.createEmptyBorder());
    stackInput = new JCheckBox();
    stackInput.setBorder(BorderFactory.createEmptyBorder());
    ghost = new JCheckBox();
    ghost.setBorder(BorderFactory.createEmptyBorder());
    widthInput = new JTextField("0");
    lengthInput = new JTextField("0");
    heightInput = new JTextField("0");
    weightInput = new JTextField("0");
    // The rotation default "0" is parsed as a double with fallback 0.0.
    rotationInput = new JTextField("0");

    /** return panel */
    JPanel panel = new JPanel();
    // Seventeen rows hold the thirteen labelled fields and four buttons, one per row, so adding a
    // widget needs a larger row count.
    panel.setLayout(new GridLayout(17, 1, 5, 5));
    panel.add(DialogUtils.createLabelledComponent("Bin Id:", idInput));
    panel.add(DialogUtils.createLabelledComponent("Bin Type:", typeInput));
    panel.add(DialogUtils.createLabelledComponent("Bin Sizex:", sizexInput));
    panel.add(DialogUtils.createLabelledComponent("Bin Sizey:", sizeyInput));
    panel.add(DialogUtils.createLabelledComponent("Bin Sizez:", sizezInput));
    panel.add(DialogUtils.createLabelledComponent("Bin Empty:", emptyInput));
    panel.add(DialogUtils.createLabelledComponent("Bin Stack:", stackInput));
    panel.add(DialogUtils.createLabelledComponent("Ghost:", ghost));    
    panel.add(DialogUtils.createLabelledComponent("Bin Width:", widthInput));
    panel.add(DialogUtils.createLabelledComponent("Bin Length:", lengthInput));
    panel.add(DialogUtils.createLabelledComponent("Bin Height:", heightInput));
    panel.add(DialogUtils.createLabelledComponent("Bin Weight:", weightInput));
    panel.add(DialogUtils.createLabelledComponent("Bin Rotation:", rotationInput));
    panel.add(createButton);
    panel.add(destroyButton);
    panel.add(errorButton);
    panel.add(errorSTButton);
    return panel;
  }  

  /**
   * creates a panel with the main widgets
   * @return panel
   */
  public JPanel createDevicesPanel() 
  {
    /** define device panel widget input fields */    
    devicesInput = new JComboBox<String>();
    // The selected index is used as the device state number in both directions: index 0 ("low") is
    // state 0 and index 1 ("high") is state 1.
    stateInput = new JComboBox<String>();
    stateInput.addItem("low");
    stateInput.addItem("high");
           
    /** synchronizes states if selectable state value is changed */
    devicesInput.addActionListener(e -> {
      
      /** only when the combo box holds devices */
      PCXBinConveyor conveyor = (PCXBinConveyor) PCXBinConveyorRuntimeDialog.this.entity; 
      // The guard skips syncing while the combo box is empty, when getSelectedIndex would be -1
      // and no device can be looked up.
      if (conveyor != null && devicesInput.getItemCount() > 0)
      {
        List<PCXBinDevice> devLst = conveyor.getDevices();
        // Combo index i maps to getDevices().get(i) because onPrepare adds the device labels in
        // list order; the state combo then shows that device's current state.
        stateInput.setSelectedIndex(devLst.get(devicesInput.getSelectedIndex()).getCurrentState());
      }
    });
    
    JButton applyButton = DialogUtils.createButton("Apply Changes", e -> { 
      
      /** only with a selected device */
      if (devicesInput.getSelectedItem() != null)
      {
        // The device and state indices are read inside the event, so they reflect the selection
        // when the core runs it, not necessarily at the moment of the click.
        PCXBinConveyorRuntimeDialog.this.entity.getCore().addExternalEvent(() -> { 
          
          PCXBinConveyor conveyor = (PCXBinConveyor) PCXBinConveyorRuntimeDialog.this.entity;
          List<PCXBinDevice> devLst = conveyor.getDevices();
          PCXBinDevice device = devLst.get(devicesInput.getSelectedIndex()); 
          int state = stateInput.getSelectedIndex();
          // The device is identified by both its name and its device value, as also shown in the
          // combo label built in onPrepare.
          conveyor.handleDeviceStateChange(device.getName(), device.getDevice(), state);          
        });
        getAnimation().refresh();
      }      
    });
    
    /** assemble and return panel */
    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(3, 1, 5, 5));
    panel.add(DialogUtils.createLabelledComponent("Device:", devicesInput));
    panel.add(DialogUtils.createLabelledComponent("State:", stateInput));
    panel.add(applyButton);
    return panel;
  }    
  
  
  /**
   * creates a panel with the main widgets
   * @return panel
   */
  public JPanel createPickingPanel() 
  {
    /** create amount table */
    pickResult = new BasicTable(new String[]
      { "No", "Dest", "Desired", "Picked", "Exception" });
    // Only the Picked and Exception columns can be edited; the loader may lock Picked again for
    // pack lines.
    pickResult.setEditable(0, false);
    pickResult.setEditable(1, false);
    pickResult.setEditable(2, false);
    pickResult.setEditable(3, true);
    pickResult.setEditable(4, true);

    /** create mode switch button */
    JButton manualPickOnOff = DialogUtils.createButton("Manual picking on/off", new ActionListener()
    {
      @Override
      public synchronized void actionPerformed(ActionEvent pActionEvent)
      {
        /** toggles manual pick on/off */
        PCXBinConveyor conveyor = (PCXBinConveyor) PCXBinConveyorRuntimeDialog.this.entity; 
        // After toggling, onPrepare is rerun to show or hide both pick tables and rebuild the
        // device list.
        conveyor.setManualPicking(!conveyor.isManualPicking());
        onPrepare(conveyor);
      }
    });
    
    /** create loader button */
    JButton amountButton = DialogUtils.createButton("Load pick quantities", new ActionListener()
    {
      @Override
      public synchronized void actionPerformed(ActionEvent pActionEvent)
      {
        // Clearing drops any old rows, and Picked is made editable again because an earlier pack
        // line may have locked it.
        pickResult.clear();        
        pickResult.setEditable(3, true);
        
        /** any picking allowed only with manual pick enabled and the entity showing a bin */
        PCXBinConveyor conveyor = (PCXBinConveyor) PCXBinConveyorRuntimeDialog.this.entity; 
        // Rows are loaded only in manual-pick mode and only when a bin with a pick order is first
        // on the conveyor; otherwise the table stays empty.
        if (conveyor != null && conveyor.isManualPicking())
        {
          /** first item is expected to be a bin */
          Bin bin = (Bin) conveyor.getFirstItem();
          if (bin != null)
          {
            PCXBinPickOrder pickOrder = bin.getPcxPickOrder();
            if (pickOrder != null)
            {
              // The loaded order object is remembered; the send handlers accept only this same
              // object, so a bin whose order changed must be reloaded first.
              lastPickOrder = pickOrder;
              
              /** add all pick order lines */
              List<PCXBinPickOrderLine> pickListLines = pickOrder.getNextLines();
              // Row number i is the index into getNextLines(), and the send handler reads the line
              // back at the same index.
              for (int i = 0; i < pickListLines.size(); i++)
              {
                PCXBinPickOrderLine pickline = pickListLines.get(i);
                String dest = ""; 
                
                // Matching is on the lower-cased line name; a name that matches none of these
                // cases gets an empty destination and no new exception dropdown.
                switch (pickline.getName().toLowerCase())
                {
                  case "picking":
                  case "pick":
                    dest = pickline.getDestNode();
                    // addExceptions replaces the editor of the whole Exception column, so with
                    // mixed line types the dropdown of the last loaded line applies to every row.
                    addExceptions("pick");
                    break;
                    
                  case "pack":
                    addExceptions("pack");
                    if (pickline.isSource())
                    {
                      // For a source pack line the destination shown is the node of the conveyor's
                      // first input; otherwise it is this conveyor's own node.
                      dest = ((PCXBinConveyor)conveyor.getInputs().get(0)).getNodeName();
                    }
                    else
                    {
                      dest = conveyor.getNodeName();
                    }                      
                    // When the pack is not marked correct the Picked column is locked, so every
                    // row is sent with its loaded desired count.
                    if (!pickline.getPackcorrect())
                      pickResult.setEditable(3, false);
                    break;
                    
                  case "count":
                    dest = "INVENTORY";
                    addExceptions("count");
                    break;
                }
                
                // Picked starts equal to Desired, so a row left untouched confirms the full
                // quantity and needs no exception.
                pickResult.addRow(Integer.toString(i), dest, Integer.toString(pickline.getNoof()), 
                  Integer.toString(pickline.getNoof()), "");
              }
            }
          }
        }
      }
    });
    
    
    /** create send button */
    JButton sendButton = DialogUtils.createButton("Apply pick quantities", new ActionListener() {
      
      @Override
      public synchronized void actionPerformed(ActionEvent pActionEvent)
      {
        // The same preconditions as the loader apply; if they fail, nothing is sent and no message
        // is shown.
        final PCXBinConveyor conveyor = (PCXBinConveyor) PCXBinConveyorRuntimeDialog.this.entity; 
        if (conveyor != null && conveyor.isManualPicking())
        {
          /** first item is expected to be a bin */
          final Bin bin = (Bin) conveyor.getFirstItem();
          if (bin != null)
          {
            /** must have a pick order */
            final PCXBinPickOrder pickOrder = bin.getPcxPickOrder();
            if (pickOrder == null)
            {
              PCXBinConveyorRuntimeDialog.this.entity.getCore().logError(this, "unable to apply pick quantities, no pick order found for bin " + bin);
              DialogUtils.showError("Unable to apply pick quantities, no pick order found for " + bin, null);
              return;
            }
            
            /** correct pick order ? */
            if (lastPickOrder != pickOrder)
            {
              // Identity, not equality, is compared: a different order object for the bin means
              // the rows may not match its lines, so the user must reload.
              PCXBinConveyorRuntimeDialog.this.entity.getCore().logError(this, "unable to apply pick quantities, pick quantities must be reloaded again for bin " + bin);
              DialogUtils.showError("Unable to apply pick quantities, pick quantities must be reloaded again for bin " + bin, null);
              return;
            }
            
            try 
            {
              /** process table entries */
              int total = 0;
              // One ResponseOperations collects an op for every row, plus a possible zero-count
              // op, and goes out in a single handlePickCompletion call.
              ResponseOperations responseOperations= new ResponseOperations();
              List<ResponseException> exceptions = new ArrayList<ResponseException>();
              for (int i = 0; i < pickResult.getRowCount(); i++)
              {                
                String amount = pickResult.getValueAt(i, 3).toString();               
                String resultType = pickResult.getValueAt(i, 4).toString();

                // getNextLines() is read again per row; row i must match line i, which the
                // lastPickOrder check above guards.
                PCXBinPickOrderLine pickline = pickOrder.getNextLines().get(i);
                // Name and compartment are overwritten on every row, so the values of the last row
                // are the ones handed on.
                responseOperations.setName(pickline.getName());
                responseOperations.setCompartment(BigInteger.valueOf(pickline.getCompartment()));
                
                /** assemble results */                
                int pickedAmountAsInt = IntegerProperty.parseInteger(amount, pickline.getNoof());
                // total sums the picked amounts of all rows so far and feeds the remaining
                // calculation for pick lines further down.
                total = total + pickedAmountAsInt;
                ResponseOp op = new ResponseOp();
                op.setName(pickline.getName());
                op.setDesired(BigInteger.valueOf(pickline.getNoof()));
                
                // Only pick lines require picked to equal desired unless an exception is given;
                // pack and count set this to false.
                boolean expectSameAmount = true;
                switch (op.getName().toLowerCase())
                {
                  case "picking":
                  case "pick":
                    op.setNoof(BigInteger.valueOf(pickedAmountAsInt));
                    op.setDesttote(pickline.getDestTote());
                    op.setDestlocation(pickline.getDestNode());
                    break;
                      
                  case "pack":
                    op.setDesttub(pickline.getDestTote());
                    op.setDestcomp(BigInteger.valueOf(pickline.getDestComp()));
                    responseOperations.setSource(pickline.isSource());
                    
                    int packTotal = 0;
                    if (!resultType.equals(RESPONSE_RESULT_CANCEL_OPERATION))
                    {
                      packTotal = pickedAmountAsInt;
                    }
                    // For a source pack the destination gains and the order loses. Example:
                    // destContains 3, orderContains 10, noof 2, picked 2: op remaining 5, op
                    // desired 5, operations desired 8, operations remaining 8. With cancel
                    // selected packTotal is 0, so op remaining is 3 and operations remaining 10.
                    if (pickline.isSource())
                    {
                      op.setRemaining(BigInteger.valueOf(pickline.getDestContains() + packTotal));
                      op.setDesired(BigInteger.valueOf(pickline.getDestContains() + pickline.getNoof()));
                      responseOperations.setDesired(BigInteger.valueOf(pickline.getOrderContains() - pickline.getNoof()));
                      responseOperations.setRemaining(BigInteger.valueOf(pickline.getOrderContains() - packTotal));
                    }
                    else
                    {
                      // For a non-source pack the direction flips. Example: destContains 3,
                      // orderContains 10, noof 2, picked 2: op remaining 1, op desired 1,
                      // operations desired 12, operations remaining 12.
                      op.setRemaining(BigInteger.valueOf(pickline.getDestContains() - packTotal));
                      op.setDesired(BigInteger.valueOf(pickline.getDestContains() - pickline.getNoof()));
                      responseOperations.setDesired(BigInteger.valueOf(pickline.getOrderContains() + pickline.getNoof()));
                      responseOperations.setRemaining(BigInteger.valueOf(pickline.getOrderContains() + packTotal));                      
                    }
                    expectSameAmount = false;
                    break;
                    
                  case "count":
                    // A count reports the entered amount as both the op count and the overall
                    // remaining.
                    op.setNoof(BigInteger.valueOf(pickedAmountAsInt));
                    expectSameAmount = false;
                    responseOperations.setRemaining(BigInteger.valueOf(pickedAmountAsInt));
                    break;
                    
                  default:
                    // An unknown line name stops the whole send after logging; no dialog is shown,
                    // nothing reaches handlePickCompletion, and the table keeps its rows.
                    PCXBinConveyorRuntimeDialog.this.entity.getCore().logError(this, "unable to create " + op.getName().toLowerCase() + " order line, input data invalid");
                    return;
                }
                
                op.setWmsid(pickline.getWmsid());
                // The op is added before the exception check below, but an early return discards
                // the whole ResponseOperations anyway.
                responseOperations.getOps().add(op);
                
                /** if it was picked less than expected, a return type must be given */
                final ResponseException exception = getResponseException(bin, pickline, resultType);
               
                // Example: a pick line with desired 4, picked 3 and a blank exception shows an
                // error and returns without sending anything; an unknown result type also yields a
                // null exception and is rejected here.
                if (expectSameAmount && pickedAmountAsInt != pickline.getNoof() && exception == null)
                {
                  PCXBinConveyorRuntimeDialog.this.entity.getCore().logError(this, "unable to apply pick quantities, exception must be selected if picked != desired");
                  DialogUtils.showError("Unable to apply pick quantities, exception must be selected if picked != desired " , null);
                  return;
                }
                   
                boolean shorted = false;
                if (exception != null)
                {
                  /** add to list of exceptions */
                  if (exception.getFlags().getShort() != null && exception.getFlags().getShort().equals(RESPONSE_TRUE))
                  {
                    // A short flag forces the remaining count to zero and stops the pick branch
                    // below from overwriting it with the computed remaining.
                    responseOperations.setRemaining(BigInteger.valueOf(0));
                    shorted = true;
                  }
                  exceptions.add(exception);
                }

                // startsWith("pick") covers both "pick" and "picking" in any case.
                if (pickline.getName().toLowerCase().startsWith("pick"))
                {
                  /* all piece counted on zero */
                  int remaining = pickline.getOrderContains() - total;
                  // Example: orderContains 5 and rows picked 2 and 3 give total 5, so remaining
                  // reaches 0 on the second row and the user is asked to count what is left in the
                  // bin.
                  if (remaining == 0)
                  {
                    /* check if really empty */
                    int remainingCounted = querryPiecesInBin();

                    /* add a count order confirmation */
                    ResponseOp zeroCount = new ResponseOp();
                    // A count op with desired 0 and the counted pieces is appended, and the
                    // counted value becomes the remaining count, even after a short.
                    zeroCount.setName("count");
                    zeroCount.setDesired(BigInteger.valueOf(0));
                    zeroCount.setNoof(BigInteger.valueOf(remainingCounted));
                    responseOperations.getOps().add(zeroCount);      
                    responseOperations.setRemaining(BigInteger.valueOf(remainingCounted));
                  }

                  // Without a short, a nonzero remaining is reported as is; because remaining is
                  // recomputed per row, the last pick row decides the final value.
                  if (!shorted)
                  {
                    if (remaining != 0)
                    {
                      responseOperations.setRemaining(BigInteger.valueOf(remaining));
                    }                             
                  }
                }   
              }

              /** process pick completion */
              conveyor.handlePickCompletion(bin, responseOperations, exceptions, pickOrder);
              // The table is cleared only after handlePickCompletion returns; if anything throws,
              // the rows stay so the user can retry.
              pickResult.clear();
            }
            catch (Exception t)
            {
              // The exception is logged with its stack trace, while the user sees only a short
              // message pointing to the log.
              PCXBinConveyorRuntimeDialog.this.entity.getCore().logError(this, "unable to apply pick quantities: " + t, t);
              DialogUtils.showError("Unable to apply pick quantities. See log file for details.", null);
              return;
            }  
          }          
        }
      }

    });
    
    /** button panel */
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayout(4, 1, 5, 5));
    buttonPanel.add(manualPickOnOff);
    buttonPanel.add(amountButton);
    buttonPanel.add(sendButton);

    /** return panel */
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(5, 5));
    // The table sits in a scroll pane so long pick lists stay usable within the fixed dialog size.
    panel.add(new JScrollPane(pickResult), BorderLayout.CENTER);
    panel.add(buttonPanel, BorderLayout.SOUTH);
    return panel;
  }  

  /**
   * creates a panel with the main widgets
   * @return panel
   */
  public JPanel createDinDoutPanel() 
  {
    /** create amount table */
    dinDoutResult = new BasicTable(new String[]
      { "No", "Bin", "Desired", "Picked", "Exception" });
    dinDoutResult.setEditable(0, false);
    dinDoutResult.setEditable(1, false);
    dinDoutResult.setEditable(2, false);
    dinDoutResult.setEditable(3, true);
    dinDoutResult.setEditable(4, true);

    /** add an exception dropdown for error column */
    TableColumn errorColumn = dinDoutResult.getColumnModel().getColumn(4);
    // Unlike the picking tab, this editor is set once when the panel is built and is never
    // replaced by addExceptions.
    JComboBox<String> comboBox = new JComboBox<String>();
    // Only the short pick result is offered, so it produces a short exception.
    comboBox.addItem("");
    comboBox.addItem(PICK_RESULT_SHORT);
    errorColumn.setCellEditor(new DefaultCellEditor(comboBox));    

    /** create mode switch button */
    JButton manualPickOnOff = DialogUtils.createButton("Manual picking on/off", new ActionListener()
    {
      @Override
      public synchronized void actionPerformed(ActionEvent pActionEvent)
      {
        /** toggles manual pick on/off */
        PCXBinConveyor conveyor = (PCXBinConveyor) PCXBinConveyorRuntimeDialog.this.entity; 
        // This toggles the same manual-picking flag as the picking tab, so both tabs always switch
        // together.
        conveyor.setManualPicking(!conveyor.isManualPicking());
        onPrepare(conveyor);
      }
    });
    
    /** create loader button */
    JButton amountButton = DialogUtils.createButton("Load pick quantities", new ActionListener()
    {
      @Override
      public synchronized void actionPerformed(ActionEvent pActionEvent)
      {
        dinDoutResult.clear();        
        
        /** any picking allowed only with manual pick enabled and the entity showing a bin */
        PCXBinConveyor conveyor = (PCXBinConveyor) PCXBinConveyorRuntimeDialog.this.entity; 
        // Loading follows the same preconditions as the picking tab and also records
        // lastPickOrder, so either tab's load satisfies the identity check in either send handler.
        if (conveyor != null && conveyor.isManualPicking())
        {
          /** first item is expected to be a bin */
          Bin bin = (Bin) conveyor.getFirstItem();
          if (bin != null)
          {
            PCXBinPickOrder pickOrder = bin.getPcxPickOrder();
            if (pickOrder != null)
            {
              /** update pick order */
              lastPickOrder = pickOrder;
              
              /** add all pick order lines */
              List<PCXBinPickOrderLine> pickListLines = pickOrder.getNextLines();
              for (int i = 0; i < pickListLines.size(); i++)
              {
                PCXBinPickOrderLine pickline = pickListLines.get(i);
                // Every row shows the bin id instead of a destination, and Picked starts at "0",
                // so untouched rows report nothing picked.
                dinDoutResult.addRow(Integer.toString(i), bin.getId(), Integer.toString(pickline.getNoof()), "0", "");
              }
            }
          }
        }
      }
    });
    
    
    /** create send button */
    JButton sendButton = DialogUtils.createButton("Apply pick quantities", new ActionListener() {
      
      @Override
      public synchronized void actionPerformed(ActionEvent pActionEvent)
      {
        final PCXBinConveyor conveyor = (PCXBinConveyor) PCXBinConveyorRuntimeDialog.this.entity; 
        if (conveyor != null && conveyor.isManualPicking())
        {
          /** first item is expected to be a bin */
          final Bin bin = (Bin) conveyor.getFirstItem();
          if (bin != null)
          {
            /** must have a pick order */
            final PCXBinPickOrder pickOrder = bin.getPcxPickOrder();
            if (pickOrder == null)
            {
              PCXBinConveyorRuntimeDialog.this.entity.getCore().logError(this, "unable to apply pick quantities, no pick order found for bin " + bin);
              DialogUtils.showError("Unable to apply pick quantities, no pick order found for " + bin, null);
              return;
            }
            
            /** correct pick order ? */
            if (lastPickOrder != pickOrder)
            {
              // Same identity check as on the picking tab: the rows must come from the order
              // object currently on the bin.
              PCXBinConveyorRuntimeDialog.this.entity.getCore().logError(this, "unable to apply pick quantities, pick quantities must be reloaded again for bin " + bin);
              DialogUtils.showError("Unable to apply pick quantities, pick quantities must be reloaded again for bin " + bin, null);
              return;
            }
            
            try 
            {
              List<ResponseException> exceptions = new ArrayList<ResponseException>();
              ResponseOperations responseOperations = new ResponseOperations();
              /** process table entries */
              List<PCXBinPickOrderLine> pickListLines = pickOrder.getNextLines();
              int total = 0;
              for (int i = 0; i < dinDoutResult.getRowCount(); i++)
              {
                // Row i is matched to line i of the order's next lines, read once before the loop.
                final PCXBinPickOrderLine pickline = pickListLines.get(i);
                responseOperations.setName(pickline.getName());
                responseOperations.setCompartment(BigInteger.valueOf(pickline.getCompartment()));
                String amount = dinDoutResult.getValueAt(i, 3).toString();
                // The line's desired count is passed as the fallback for the entered Picked text.
                BigInteger pickedAmountAsInteger = BigInteger.valueOf(IntegerProperty.parseInteger(amount, pickline.getNoof()));               
                String resultType = dinDoutResult.getValueAt(i, 4).toString();
                
                /** assemble pickline results */
                total += pickedAmountAsInteger.intValue();
                // Every line gets the same fields whatever its name; there is no switch on pick,
                // pack or count and no check that picked equals desired.
                ResponseOp op = new ResponseOp();
                op.setName(pickline.getName());
                op.setDesired(BigInteger.valueOf(pickline.getNoof()));
                op.setDestlocation(pickline.getDestNode());
                op.setWmsid(pickline.getWmsid());
                op.setNoof(pickedAmountAsInteger);
                responseOperations.getOps().add(op);
                
                /** build exception from the selected result type */
                final ResponseException exception = getResponseException(bin, pickline, resultType);
                // Only the short choice or blank is offered here, so this yields a short exception
                // or none; the short flag has no effect on remaining on this tab.
                if (exception != null)
                {
                  /** add to list of exceptions */
                  exceptions.add(exception);
                }
                
                // Remaining is recomputed and overwritten per row. Example: orderContains 6 with
                // rows picked 2 and 1 gives 4, then 3, and 3 is sent.
                int remaining = pickline.getOrderContains() - total;
                responseOperations.setRemaining(BigInteger.valueOf(remaining));
              }
              
              /** process pick completion */
              conveyor.handlePickCompletion(bin, responseOperations, exceptions, pickOrder);
              // Rows are cleared only after a successful hand-over, as on the picking tab.
              dinDoutResult.clear();
            }
            catch (Exception t)
            {
              PCXBinConveyorRuntimeDialog.this.entity.getCore().logError(this, "unable to apply pick quantities: " + t, t);
              DialogUtils.showError("Unable to apply pick quantities. See log file for details.", null);
              return;
            }  
          }          
        }
      }
    });
    
    // button panel
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayout(4, 1, 5, 5));
    buttonPanel.add(manualPickOnOff);
    buttonPanel.add(amountButton);
    buttonPanel.add(sendButton);

    /** return panel */
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(5, 5));
    panel.add(new JScrollPane(dinDoutResult), BorderLayout.CENTER);
    panel.add(buttonPanel, BorderLayout.SOUTH);
    return panel;
  }   
  

  /**
   * sets the exception column editor of the pick table to the exceptions available for an operation
   * @param state operation name (pick, pack or count)
   */   
  private void addExceptions(final String state) 
  {
    // A fresh combo box is built on every call and installed as the Exception column editor of the
    // picking table only.
    JComboBox<String> comboBoxExceptions = new JComboBox<String>();
        
    /** add a exception dropdown for error column */
    switch (state)
    {
      // The loader passes "pick" for both pick and picking lines, so either reaches this list.
      case "picking":
      case "pick":
        /** add possible error responses */
        comboBoxExceptions.addItem("");
        comboBoxExceptions.addItem(PICK_RESULT_TOTE_FULL);
        comboBoxExceptions.addItem(PICK_RESULT_SHORT);
        comboBoxExceptions.addItem(RESPONSE_RESULT_HOSPITAL);
        comboBoxExceptions.addItem(RESPONSE_RESULT_TUB_DIRTY_EMPTY);
        comboBoxExceptions.addItem(RESPONSE_RESULT_TUB_DIRTY_FULL);
        comboBoxExceptions.addItem(PICK_RESULT_TOTE_DIRTY_EMPTY);
        comboBoxExceptions.addItem(PICK_RESULT_TOTE_DIRTY_FULL);
        comboBoxExceptions.addItem(PICK_RESULT_TOTE_MISSING);
        comboBoxExceptions.addItem(PICK_RESULT_WRONG_TOTE);
        comboBoxExceptions.addItem(RESPONSE_RESULT_REMOVED);
        comboBoxExceptions.addItem(PICK_RESULT_AUDIT);
        comboBoxExceptions.addItem(RESPONSE_RESULT_ABORT);
        comboBoxExceptions.addItem(RESPONSE_RESULT_WRONG_ITEM);
        comboBoxExceptions.addItem(RESPONSE_RESULT_DAMAGED_ITEM);
        comboBoxExceptions.addItem(RESPONSE_RESULT_TUB_ERROR);
        comboBoxExceptions.addItem(PICK_RESULT_TOTE_ERROR);
        comboBoxExceptions.addItem(RESPONSE_RESULT_TUB_DIRTY);
        comboBoxExceptions.addItem(PICK_RESULT_TOTE_DIRTY);
        comboBoxExceptions.addItem(RESPONSE_RESULT_WRONG_LAYOUT_SOURCE_LU);
        comboBoxExceptions.addItem(RESPONSE_RESULT_HOSPITAL_REQUEST_LU_CHECK);
        comboBoxExceptions.addItem(PICK_RESULT_AUDIT_REQUEST_LU_CHECK);
        break;
        
      case "pack":
        /** add possible error responses */        
        comboBoxExceptions.addItem("");
        comboBoxExceptions.addItem(RESPONSE_RESULT_TUB_DIRTY_EMPTY);
        comboBoxExceptions.addItem(RESPONSE_RESULT_TUB_DIRTY_FULL);
        comboBoxExceptions.addItem(RESPONSE_RESULT_CANCEL_OPERATION);
        comboBoxExceptions.addItem(RESPONSE_RESULT_REMOVED);
        comboBoxExceptions.addItem(RESPONSE_RESULT_ABORT);
        comboBoxExceptions.addItem(CONS_RESULT_WRONG_LAYOUT_SOURCE_TUB);
        comboBoxExceptions.addItem(CONS_RESULT_WRONG_LAYOUT_TARGET_TUB);
        comboBoxExceptions.addItem(RESPONSE_RESULT_WRONG_ITEM);
        comboBoxExceptions.addItem(RESPONSE_RESULT_DAMAGED_ITEM);
        comboBoxExceptions.addItem(RESPONSE_RESULT_TUB_ERROR);
        comboBoxExceptions.addItem(RESPONSE_RESULT_TUB_DIRTY);
        comboBoxExceptions.addItem(CONS_RESULT_OCCUPIED);
        comboBoxExceptions.addItem(CONS_RESULT_FULL_COMP);
        comboBoxExceptions.addItem(CONS_RESULT_SOURCE_LU_DIRTY);
        comboBoxExceptions.addItem(CONS_RESULT_TARGET_LU_DIRTY);
        comboBoxExceptions.addItem(CONS_RESULT_SOURCE_LU_ERROR);
        comboBoxExceptions.addItem(CONS_RESULT_TARGET_LU_ERROR);
        comboBoxExceptions.addItem(CONS_RESULT_SOURCE_LU_HOSPITAL);
        comboBoxExceptions.addItem(CONS_RESULT_TARGET_LU_HOSPITAL);
        comboBoxExceptions.addItem(CONS_RESULT_CANCEL);
        break;        

      case "count":
        /** add possible error responses */
        comboBoxExceptions.addItem("");
        comboBoxExceptions.addItem(INV_RESULT_WRONG_DIVISION);
        comboBoxExceptions.addItem(RESPONSE_RESULT_TUB_DIRTY_FULL);
        comboBoxExceptions.addItem(RESPONSE_RESULT_CANCEL_OPERATION);
        comboBoxExceptions.addItem(RESPONSE_RESULT_REMOVED);
        comboBoxExceptions.addItem(RESPONSE_RESULT_HOSPITAL);
        comboBoxExceptions.addItem(RESPONSE_RESULT_ABORT);
        comboBoxExceptions.addItem(INV_RESULT_NEW_STOCK);
        comboBoxExceptions.addItem(RESPONSE_RESULT_WRONG_ITEM);
        comboBoxExceptions.addItem(RESPONSE_RESULT_DAMAGED_ITEM);
        comboBoxExceptions.addItem(RESPONSE_RESULT_TUB_ERROR);
        comboBoxExceptions.addItem(RESPONSE_RESULT_TUB_DIRTY);
        comboBoxExceptions.addItem(RESPONSE_RESULT_WRONG_LAYOUT_SOURCE_LU);
        comboBoxExceptions.addItem(RESPONSE_RESULT_HOSPITAL_REQUEST_LU_CHECK);
        break;
    }    
    // The previous editor of column 4 is replaced, so rows already shown switch to this list too.
    TableColumn errorColumn = pickResult.getColumnModel().getColumn(4);
    errorColumn.setCellEditor(new DefaultCellEditor(comboBoxExceptions));    
  }  

  /**
   * shows a dialog to query remaining pieces in pack mode count on zero pick
   * @return remaining piece in bin
   */
  public int querryPiecesInBin() 
  {
    // A modal input dialog asks for the counted pieces with "0" preset, blocking the send handler
    // until it is answered.
    String result = (String) JOptionPane.showInputDialog(
        super.getParent(), "Counted remaining pieces",
        "Expected Zero Crossing", JOptionPane.PLAIN_MESSAGE, null,
        null, "0");
    // Cancelling or closing the dialog gives null, which counts as zero remaining pieces.
    if (result == null)
      return 0;
    
    try
    {
      // Signed numbers parse as given, e.g. "-2" returns -2; any text that is not a valid int,
      // such as "abc", falls into the catch and returns 0.
      return Integer.parseInt(result);
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
    
  }  
  
  /**
   * builds the response exception for the result type selected by the user
   * @param tub bin being processed
   * @param pickline pick order line the result belongs to
   * @param resultType selected result type
   * @return exception sent to warehouse management system, or null if none is selected or the type is unknown
   */  
  public ResponseException getResponseException(final Bin tub, final PCXBinPickOrderLine pickline, final String resultType) 
  {    
    // A null or no-error type means no exception; callers treat the null return as "nothing
    // selected".
    if (resultType == null || resultType.equals(RESPONSE_RESULT_NO_ERROR))
    {
      return null;
    }    
    else
    {
      /** assemble result */
      final ResponseException exception = new ResponseException();
      // Exactly one flag is set to RESPONSE_TRUE for each known result type; the flags object is
      // attached to the exception only after the switch.
      ResponseFlags errorFlags = new ResponseFlags();
      switch (resultType)
      {
        // A full tote names the destination tote and also carries the destination node.
        case PICK_RESULT_TOTE_FULL:
          errorFlags.setFull(RESPONSE_TRUE);
          exception.setDestlocation(pickline.getDestNode());
          exception.setIdfyer(pickline.getDestTote());
          exception.setObject(RESPONSE_TOTE);
          break;
          
        case PICK_RESULT_SHORT:
          errorFlags.setShort(RESPONSE_TRUE);
          // Only the short case trims the bin id; the other bin-based cases pass it unchanged.
          exception.setIdfyer(tub.getId().trim());
          exception.setObject(RESPONSE_TUB);
          break;
          
        case RESPONSE_RESULT_TUB_DIRTY_FULL:
          errorFlags.setFilledDirty(RESPONSE_TRUE);
          exception.setIdfyer(tub.getId());
          exception.setObject(RESPONSE_TUB);
          break;

        case PICK_RESULT_TOTE_DIRTY_FULL:
          errorFlags.setFilledDirty(RESPONSE_TRUE);
          exception.setIdfyer(pickline.getDestTote());
          exception.setObject(RESPONSE_TOTE);
          break;
          
        case PICK_RESULT_TOTE_DIRTY_EMPTY:
          errorFlags.setEmptyDirty(RESPONSE_TRUE);
          exception.setIdfyer(pickline.getDestTote());
          exception.setObject(RESPONSE_TOTE);
          break;

        case RESPONSE_RESULT_TUB_DIRTY_EMPTY:
          errorFlags.setEmptyDirty(RESPONSE_TRUE);
          exception.setIdfyer(tub.getId());
          exception.setObject(RESPONSE_TUB);
          break;

        case RESPONSE_RESULT_REMOVED:
          errorFlags.setRemoved(RESPONSE_TRUE);
          exception.setIdfyer(tub.getId());
          exception.setObject(RESPONSE_TUB);
          break;

        case RESPONSE_RESULT_CANCEL_OPERATION:
          errorFlags.setCancel(RESPONSE_TRUE);
          exception.setIdfyer(tub.getId());
          exception.setObject(RESPONSE_TUB);
          break;

        case INV_RESULT_WRONG_DIVISION:          
          errorFlags.setWrongDivision(RESPONSE_TRUE);
          exception.setIdfyer(tub.getId());
          exception.setObject(RESPONSE_TUB);
          break;
          
        case PICK_RESULT_TOTE_MISSING:
          // A missing tote names the destination tote and its node, like the tote-full case.
          errorFlags.setMissing(RESPONSE_TRUE);
          exception.setIdfyer(pickline.getDestTote());
          exception.setObject(RESPONSE_TOTE);
          exception.setDestlocation(pickline.getDestNode());
          break;
          
        case RESPONSE_RESULT_ABORT:
          errorFlags.setAbort(RESPONSE_TRUE);
          exception.setIdfyer(tub.getId());
          exception.setObject(RESPONSE_TUB);
          break;          
          
        case RESPONSE_RESULT_WRONG_ITEM:
          // For pack lines the side depends on isSource: source uses the bin id, otherwise the
          // destination tote, with object RESPONSE_TUB in both; all other line types use the bin
          // id.
          errorFlags.setWrongItem(RESPONSE_TRUE);
          if ("pack".equalsIgnoreCase(pickline.getName()))
          {
            if (pickline.isSource())
            {
              exception.setIdfyer(tub.getId());
              exception.setObject(RESPONSE_TUB);
            }
            else
            {
              exception.setIdfyer(pickline.getDestTote());
              exception.setObject(RESPONSE_TUB);                        
            }
          }           
          else
          {          
            exception.setIdfyer(tub.getId());
            exception.setObject(RESPONSE_TUB);
          }
          break;          
          
        case RESPONSE_RESULT_DAMAGED_ITEM:
          // Damaged item chooses the identifier exactly like wrong item, differing only in the
          // flag set.
          errorFlags.setDamagedItem(RESPONSE_TRUE);
          if ("pack".equalsIgnoreCase(pickline.getName()))
          {
            if (pickline.isSource())
            {
              exception.setIdfyer(tub.getId());
              exception.setObject(RESPONSE_TUB);
            }
            else
            {
              exception.setIdfyer(pickline.getDestTote());
              exception.setObject(RESPONSE_TUB);                        
            }
          }           
          else
          {          
            exception.setIdfyer(tub.getId());
            exception.setObject(RESPONSE_TUB);
          }          
          break;          

          
        case RESPONSE_RESULT_TUB_DIRTY:
          errorFlags.setDirty(RESPONSE_TRUE);
          exception.setObject(RESPONSE_TUB);
          exception.setIdfyer(tub.getId());
          break;          
          
        case PICK_RESULT_TOTE_DIRTY:
          errorFlags.setDirty(RESPONSE_TRUE);
          exception.setObject(RESPONSE_TOTE);
          exception.setIdfyer(pickline.getDestTote());
          break;   
          
        case RESPONSE_RESULT_TUB_ERROR:
          errorFlags.setError(RESPONSE_TRUE);
          exception.setObject(RESPONSE_TUB);
          exception.setIdfyer(tub.getId());
          break;          
          
        case PICK_RESULT_TOTE_ERROR:
          errorFlags.setError(RESPONSE_TRUE);
          exception.setObject(RESPONSE_TOTE);
          exception.setIdfyer(pickline.getDestTote());
          break;   
          
        case INV_RESULT_NEW_STOCK:
          errorFlags.setNewStock(RESPONSE_TRUE);
          exception.setIdfyer(tub.getId());
          exception.setObject(RESPONSE_TUB);          
          break;
          
        case RESPONSE_RESULT_WRONG_LAYOUT_SOURCE_LU:
          errorFlags.setWrongLayout(RESPONSE_TRUE);
          exception.setIdfyer(tub.getId());
          exception.setObject(RESPONSE_TUB);
          // The generic wrong-layout result fills the tub field with the bin id as well as the
          // identifier.
          exception.setTub(tub.getId());
          break;          
          
        case CONS_RESULT_WRONG_LAYOUT_SOURCE_TUB:
          errorFlags.setWrongLayout(RESPONSE_TRUE);
          // The consolidation cases read the bin's current pick order; the identifier is always
          // the order's tub, while the tub field names the selected side.
          PCXBinPickOrder pickOrder = tub.getPcxPickOrder();
          String wTub = pickOrder.getTub();  
          // Source LU: on a source line the order's tub, otherwise the destination tote. Example:
          // order tub A, destination tote B gives tub field A for a source line and B for a
          // non-source line.
          String wSourceTub = (pickline.isSource() ? pickOrder.getTub() : pickline.getDestTote());
          exception.setIdfyer(wTub);
          exception.setObject(RESPONSE_TUB);
          exception.setTub(wSourceTub);
          break;          
                    
        case CONS_RESULT_WRONG_LAYOUT_TARGET_TUB:
          errorFlags.setWrongLayout(RESPONSE_TRUE);
          pickOrder = tub.getPcxPickOrder();
          wTub = pickOrder.getTub();
          // Target LU is the mirror of source: on a source line the destination tote B, otherwise
          // the order's tub A.
          String wTargetTub = (pickline.isSource() ? pickline.getDestTote() : pickOrder.getTub());
          exception.setIdfyer(wTub);
          exception.setObject(RESPONSE_TUB);
          exception.setTub(wTargetTub);
          break;          

        case CONS_RESULT_SOURCE_LU_DIRTY:
          errorFlags.setDirty(RESPONSE_TRUE);
          pickOrder = tub.getPcxPickOrder();
          wTub = pickOrder.getTub();  
          wSourceTub = (pickline.isSource() ? pickOrder.getTub() : pickline.getDestTote());
          exception.setIdfyer(wTub);
          exception.setObject(RESPONSE_TUB);
          exception.setTub(wSourceTub);
          break;          
          
        case CONS_RESULT_TARGET_LU_DIRTY:
          errorFlags.setDirty(RESPONSE_TRUE);
          pickOrder = tub.getPcxPickOrder();
          wTub = pickOrder.getTub();
          wTargetTub = (pickline.isSource() ? pickline.getDestTote() : pickOrder.getTub());
          exception.setIdfyer(wTub);
          exception.setObject(RESPONSE_TUB);
          exception.setTub(wTargetTub);
          break;          

        case CONS_RESULT_SOURCE_LU_ERROR:
          errorFlags.setError(RESPONSE_TRUE);
          pickOrder = tub.getPcxPickOrder();
          wTub = pickOrder.getTub();  
          wSourceTub = (pickline.isSource() ? pickOrder.getTub() : pickline.getDestTote());
          exception.setIdfyer(wTub);
          exception.setObject(RESPONSE_TUB);
          exception.setTub(wSourceTub);
          break;          
          
        case CONS_RESULT_TARGET_LU_ERROR:
          errorFlags.setError(RESPONSE_TRUE);
          pickOrder = tub.getPcxPickOrder();
          wTub = pickOrder.getTub();
          wTargetTub = (pickline.isSource() ? pickline.getDestTote() : pickOrder.getTub());
          exception.setIdfyer(wTub);
          exception.setObject(RESPONSE_TUB);
          exception.setTub(wTargetTub);
          break;  
          
        case CONS_RESULT_SOURCE_LU_HOSPITAL:
          errorFlags.setHospital(RESPONSE_TRUE);
          pickOrder = tub.getPcxPickOrder();
          wTub = pickOrder.getTub();  
          wSourceTub = (pickline.isSource() ? pickOrder.getTub() : pickline.getDestTote());
          exception.setIdfyer(wTub);
          exception.setObject(RESPONSE_TUB);
          exception.setTub(wSourceTub);
          break;          
          
        case CONS_RESULT_TARGET_LU_HOSPITAL:
          errorFlags.setHospital(RESPONSE_TRUE);
          pickOrder = tub.getPcxPickOrder();
          wTub = pickOrder.getTub();
          wTargetTub = (pickline.isSource() ? pickline.getDestTote() : pickOrder.getTub());
          exception.setIdfyer(wTub);
          exception.setObject(RESPONSE_TUB);
          exception.setTub(wTargetTub);
          break;            
          
        case CONS_RESULT_CANCEL:
          // The consolidation cancel reuses the cancel flag of the plain cancel result but fills
          // the tub field with the source LU.
          errorFlags.setCancel(RESPONSE_TRUE);
          pickOrder = tub.getPcxPickOrder();
          wTub = pickOrder.getTub();
          wSourceTub = (pickline.isSource() ? pickOrder.getTub() : pickline.getDestTote());
          exception.setIdfyer(wTub);
          exception.setObject(RESPONSE_TUB);
          exception.setTub(wSourceTub);
          break;
          
        case CONS_RESULT_OCCUPIED:
          // An occupied compartment sets the notEmpty flag and names the bin.
          errorFlags.setNotEmpty(RESPONSE_TRUE);
          exception.setIdfyer(tub.getId());
          exception.setObject(RESPONSE_TUB);
          break;
          
        case CONS_RESULT_FULL_COMP:
          errorFlags.setCompartmentFull(RESPONSE_TRUE);
          exception.setIdfyer(tub.getId());
          exception.setObject(RESPONSE_TUB);
          break; 
          
        case PICK_RESULT_AUDIT:
        // Both audit labels produce the same audit exception on the destination tote.
        case PICK_RESULT_AUDIT_REQUEST_LU_CHECK:
          errorFlags.setAudit(RESPONSE_TRUE);
          exception.setIdfyer(pickline.getDestTote());
          exception.setObject(RESPONSE_TOTE);
          break;
          
        case RESPONSE_RESULT_HOSPITAL:
        // Both hospital labels produce the same hospital exception on the bin.
        case RESPONSE_RESULT_HOSPITAL_REQUEST_LU_CHECK:
          errorFlags.setHospital(RESPONSE_TRUE);
          exception.setIdfyer(tub.getId());
          exception.setObject(RESPONSE_TUB);
          break;
        
        default:
          // An unknown label is logged and treated as no exception; for pick lines with a
          // different amount, the send handler then rejects the row.
          entity.getCore().logError(entity, "pick return type " + resultType + " is not implemented");
          return null;
      }
      exception.setFlags(errorFlags);
      return exception;
    }    
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see com.dalmelix.simulation.editor.EntityRuntimeDialog#onPrepare(com.dalmelix.simulation.core.Entity)
   */
  @Override
  public void onPrepare(final Entity pEntity)
  {
    /** super class call */
    super.onPrepare(pEntity);

    /** portray device states */
    PCXBinConveyor conveyor = (PCXBinConveyor) PCXBinConveyorRuntimeDialog.this.entity; 
    // The device labels are rebuilt in getDevices() order, which the index lookups in the device
    // combo listener and the apply button rely on.
    if (conveyor != null)
    {
      devicesInput.removeAllItems();
      for (PCXBinDevice device : conveyor.getDevices())
      {
        // The label joins name and device value so devices that share a name stay distinguishable.
        devicesInput.addItem(device.getName() + " (" + device.getDevice() + ")");
      }
    }
    
    /** set visible */
    if (conveyor != null && conveyor.isManualPicking())
    {
      // In manual-pick mode both tables are enabled and shown; otherwise both are disabled and
      // hidden, including when the conveyor is null.
      pickResult.setEnabled(true);
      pickResult.setVisible(true);
      dinDoutResult.setEnabled(true);
      dinDoutResult.setVisible(true);
    }
    else 
    {
      pickResult.setEnabled(false);
      pickResult.setVisible(false);
      dinDoutResult.setEnabled(false);
      dinDoutResult.setVisible(false);
    }
  }  
}
