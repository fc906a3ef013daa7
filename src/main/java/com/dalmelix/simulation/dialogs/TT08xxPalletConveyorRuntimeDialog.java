/*
 * Builds the runtime dialog for a pallet conveyor entity, with six tabs for creating and
 * destroying pallets, switching errors, issuing transport orders, running NTOP actions, forcing
 * ack and error flag bits, and viewing configuration. onCreate builds every panel and assigns the
 * widget fields once. onPrepare later fills those widgets from the conveyor, so onCreate must run
 * first or the combo lists are still null. Most buttons read widget values on the UI thread and
 * queue the real entity change to the core through addExternalEvent. The error-flag apply,
 * set-error, reset-error and NTOP execute buttons call the conveyor directly. createTO turns the
 * transport-order inputs into a telegram, parsing entries that prepareEntityBox put into the five
 * destination boxes in the format extractAddress expects.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AbstractConveyor;
import com.dalmelix.simulation.entities.ITT08xxSingleOrMultiPlaceConveyor;
import com.dalmelix.simulation.entities.PalletRoutingStrategy;
import com.dalmelix.simulation.entities.TT08xxForceErrorCondition;
import com.dalmelix.simulation.entities.TT08xxPalletConveyor;
import com.dalmelix.simulation.entities.TT08xxPalletDeUnderlayer;
import com.dalmelix.simulation.entities.TT08xxPalletMultiPlaceConveyor;
import com.dalmelix.simulation.entities.TT08xxPalletUnderlayer;
import com.dalmelix.simulation.entities.helper.WaitingForDelete;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;
import com.dalmelix.simulation.telegrams.ngkp.TTxxGeneralErrorFlags;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.OpcuaUtils;
import com.dalmelix.simulation.utils.RoutingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TT08xxPalletConveyorRuntimeDialog extends EntityRuntimeDialog {

    private static final long serialVersionUID = 1L;
    /**
     * Each list holds eight combo boxes, one per flag bit. The selected index (0 ignore, 1 true, 2
     * false) is copied into the conveyor's forced-ack arrays on Apply and read back from them in
     * onPrepare.
     */
    protected List<JComboBox<String>> ackCombo1;
    protected List<JComboBox<String>> ackCombo2;
    /**
     * These are the force-error inputs. Set error reads them into a TT08xxForceErrorCondition, and
     * Reset error clears them.
     */
    protected JCheckBox onOrder;
    protected JTextField orderCode;
    protected JTextField ackCode;
    protected JCheckBox resetError;
    /**
     * Same index convention as the ack lists, but these are written to the conveyor's forced-error
     * arrays.
     */
    protected List<JComboBox<String>> errCombo1;
    protected List<JComboBox<String>> errCombo2;

    // pallet items
    protected JTextField idInput;
    /**
     * These are the pallet creation inputs. onPrepare seeds them from the conveyor's pallet
     * defaults, and the create button reads them back when it builds a new Pallet.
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
    /**
     * Five destination pickers, filled by prepareEntityBox with a blank first entry. createTO
     * reads them in order from 1 to 5 and skips any left blank.
     */
    protected JComboBox<String> destintionBox1;
    protected JComboBox<String> destintionBox2;
    protected JComboBox<String> destintionBox3;
    protected JComboBox<String> destintionBox4;
    protected JComboBox<String> destintionBox5;
    protected JTextField program1;
    protected JTextField program2;
    protected JTextField program3;
    /**
     * Read only through getRequestId, which turns empty or non-numeric text into 0.
     */
    protected JTextField requestIdField;
    /**
     * When ticked, createTO sets order extension bit (1, 0) on the telegram.
     */
    protected JCheckBox dontBuildPair;

    /**
     * Read-only parameter/value table whose rows are appended by prepareConfig.
     */
    protected BasicTable config;

    /**
     * Its text is stored as the pallet's "barcode" tag. The field's document limits it to 100
     * characters.
     */
    protected JTextField additionalBarcode;

    // ntop tab
    protected JComboBox<String> ntopAckCode;
    /**
     * These fields are shown or hidden by the NTOP action selection: the target conveyor field
     * only for 8204, the other four for every other action.
     */
    protected JTextField ntopTuId;
    protected JTextField ntopRequestId;
    protected JTextField ntopToNr;
    protected JTextField ntopTuType;
    protected JTextField ntopTargetConveyor; // field is only visible on option 8204: manipulate order
    /**
     * Enabled or disabled by validateInput according to the content of ntopToNr.
     */
    private JButton executeBtn;
    

    public TT08xxPalletConveyorRuntimeDialog(JFrame parent) {
        super(parent);
        setSize(540, 780);
    }

    @Override
    public void onCreate() {
        // The tabs are created in display order. Each create* call also assigns the widget fields
        // that onPrepare fills later, so this method must complete before onPrepare runs.
        super.onCreate();
        JPanel palletTab = DialogUtils.createTabPanel("Pallets", tabbedPane);
        palletTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        palletTab.add(createPalletPanel());

        JPanel toTab = DialogUtils.createTabPanel("Transport Order", tabbedPane);
        toTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        toTab.add(createTOPanel());
        
        JPanel ntopTab = DialogUtils.createTabPanel("NTOP", tabbedPane);
        ntopTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        ntopTab.add(createNTOPPanel());

        JPanel acksTab = DialogUtils.createTabPanel("Force Acks", tabbedPane);
        acksTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        acksTab.add(createAcksPanel());

        JPanel errTab = DialogUtils.createTabPanel("Force Errors", tabbedPane);
        errTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        errTab.add(createErrorsPanel());

        JPanel configTab = DialogUtils.createTabPanel("Configuration", tabbedPane);
        configTab.setLayout(new BorderLayout());
        configTab.add(createConfigsPanel());
    }

    /**
     * Creates a panel containing buttons for creating and destroying pallets
     * 
     * @return The panel to be added to the dialog
     */
    public JPanel createPalletPanel() {
        // The pallet is built from the field values at click time on the UI thread, so later edits
        // cannot change a pallet that is already queued. Only its entry into the entity is
        // deferred.
        JButton createButton = DialogUtils.createButton("Create new pallet", new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                Pallet pallet = new Pallet();
                pallet.setId(idInput.getText());
                // Each parse gets a second value next to the text. For the sizes these equal the
                // dialog's initial defaults 1.2, 0.8 and 1.0; for the integer fields and the
                // rotation they are 0.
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

                String barcode = additionalBarcode.getText();
                pallet.setTag("barcode", barcode);

                // Input is queued to the core, and readiness is checked when the event runs, not
                // at click time. A refusal is only written to the core's error log; no dialog is
                // shown to the user.
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (entity.readyForExternalInput(pallet))
                            entity.onInput(null, pallet);
                        else
                            entity.getCore().logError(entity, "unable to create pallet, entity not ready for input");
                    }
                });

                getAnimation().refresh();
            }
        });

        JButton destroyButton1 = DialogUtils.createButton("Destroy current pallet", new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        // The cast requires the dialog's entity to be a TT08xxPalletConveyor and
                        // its first item to be a Pallet. The readiness check happens inside the
                        // event, against the state at run time.
                        TT08xxPalletConveyor conveyor = (TT08xxPalletConveyor) entity;
                        Pallet pallet = (Pallet) conveyor.getFirstItem();
                        if (conveyor.readyForExternalOutput(pallet)) {
                            // The pallet's order telegram is cleared before output. The force-ack
                            // variant below leaves it in place and switches on the empty
                            // notification instead.
                            pallet.setTT0810(null);
                            conveyor.onOutput(null, pallet);
                        } else
                            conveyor.getCore().logError(entity, "unable to destroy pallet, entity not ready for output");
                    }
                });

                getAnimation().refresh();
            }
        });

        JButton destroyButton2 = DialogUtils.createButton("Destroy current pallet (force ack. 8005)", new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        TT08xxPalletConveyor conveyor = (TT08xxPalletConveyor) entity;
                        Pallet pallet = (Pallet) conveyor.getFirstItem();
                        if (conveyor.readyForExternalOutput(pallet)) {
                            // Empty notification is on only for this single onOutput call and is
                            // switched off right after, so later outputs from this conveyor are
                            // unaffected.
                            conveyor.setEmptyNotification(true);
                            conveyor.onOutput(null, pallet);
                            conveyor.setEmptyNotification(false);
                        } else
                            conveyor.getCore().logError(entity, "unable to destroy pallet, entity not ready for output");
                    }
                });

                getAnimation().refresh();
            }
        });

        JButton errorOnButton = DialogUtils.createButton("Error on", new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                // Alerts are loaded and confirmed on the UI thread before the event is queued. The
                // queued run passes that same list to handleOpcuaAlertUpdate.
                TT08xxPalletConveyor conveyor = (TT08xxPalletConveyor) entity;
                List<OpcuaUtils.OpcuaAlert> alerts = conveyor.loadOpcuaAlerts();
                OpcuaUtils.confirmOpcuaAlerts(null, conveyor.getMechanicalName(), alerts);

                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        // After the error state changes, the entity, its inputs and its observers
                        // are triggered, in that order.
                        conveyor.onErrorOn();
                        conveyor.handleOpcuaAlertUpdate(alerts);

                        conveyor.triggerEntity();
                        conveyor.triggerInputs();
                        conveyor.triggerObservers();
                    }
                });

                getAnimation().refresh();
            }
        });

        JButton errorOffButton = DialogUtils.createButton("Error off", new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                TT08xxPalletConveyor conveyor = (TT08xxPalletConveyor) entity;
                // The off path resets the loaded alert list instead of confirming it. Otherwise it
                // mirrors the on path, using onErrorOff.
                List<OpcuaUtils.OpcuaAlert> alerts = conveyor.loadOpcuaAlerts();
                OpcuaUtils.resetOpcuaAlerts(alerts);

                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        conveyor.onErrorOff();
                        conveyor.handleOpcuaAlertUpdate(alerts);

                        conveyor.triggerEntity();
                        conveyor.triggerInputs();
                        conveyor.triggerObservers();
                    }
                });

                getAnimation().refresh();
            }
        });

        // pallet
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
        additionalBarcode = new JTextField("0");
        // Replacing the document drops the "0" given to the constructor, so the field starts
        // empty. From then on, every insert goes through the length check below.
        additionalBarcode.setDocument(new PlainDocument() {
            private static final long serialVersionUID = 1L;

            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                // The check covers the whole insert, which is rejected rather than cut short. For
                // example, with 98 characters present, pasting 5 more only beeps and adds nothing,
                // while pasting 2 is accepted.
                if (this.getLength() + str.length() <= 100) {
                    super.insertString(offs, str, a);
                } else {
                    getToolkit().beep();
                }
            }
        });

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(22, 1, 5, 5));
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
        panel.add(DialogUtils.createLabelledComponent("Additional Barcode", additionalBarcode));

        panel.add(createButton);
        panel.add(destroyButton1);
        panel.add(destroyButton2);
        panel.add(errorOnButton);
        panel.add(errorOffButton);
        return panel;
    }

    /**
     * Creates the panel containing the force ack flags
     * 
     * @return The panel to be added to the dialog
     */
    public JPanel createAcksPanel() {
        // The lists are rebuilt each time the panel is created. onPrepare indexes both up to 7, so
        // each list needs eight entries.
        ackCombo1 = new ArrayList<JComboBox<String>>();
        ackCombo2 = new ArrayList<JComboBox<String>>();

        for (int i = 0; i < 8; i++) {
            // The order of the options defines the stored value: index 0 is ignore, 1 is true and
            // 2 is false.
            ackCombo1.add(new JComboBox<String>(new String[] { "ignore", "true", "false" }));
            ackCombo2.add(new JComboBox<String>(new String[] { "ignore", "true", "false" }));
        }

        JButton applyButton = DialogUtils.createButton("Apply Changes", new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                TT08xxPalletConveyor conveyor = (TT08xxPalletConveyor) entity;

                // The final arrays hold a snapshot taken at click time, which the queued runnable
                // then uses.
                final int[] ack1 = new int[8];
                final int[] ack2 = new int[8];
                for (int i = 0; i < 8; i++) {
                    // Selections are read here and written into the conveyor's arrays through
                    // addExternalEvent. Nothing changes until Apply is pressed.
                    ack1[i] = ackCombo1.get(i).getSelectedIndex();
                    ack2[i] = ackCombo2.get(i).getSelectedIndex();
                }
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        // All sixteen values are written inside one event, so the core sees both
                        // flag sets change together.
                        for (int i = 0; i < 8; i++) {
                            conveyor.getForcedAck1()[i] = ack1[i];
                            conveyor.getForcedAck2()[i] = ack2[i];
                        }
                    }
                });
            }
        });

        // ack flags set
        JPanel acksPanel = new JPanel();
        acksPanel.setLayout(new GridLayout(1, 2, 50, 2));
        acksPanel.add(createFlagsPanel(ackCombo1, "ACK Flags 1"));
        acksPanel.add(createFlagsPanel(ackCombo2, "ACK Flags 2"));

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(10, 10));
        panel.add(acksPanel, BorderLayout.CENTER);
        panel.add(applyButton, BorderLayout.SOUTH);

        return panel;
    }

    /**
     * Creates the panel containing the error simulation flags
     * 
     * @return The panel to be added to the dialog
     */
    public JPanel createErrorsPanel() {
        // The force-error inputs are also created here, so the Set and Reset listeners below
        // capture fields that already exist.
        errCombo1 = new ArrayList<JComboBox<String>>();
        errCombo2 = new ArrayList<JComboBox<String>>();
        onOrder = new JCheckBox();
        ackCode = new JTextField();
        orderCode = new JTextField();
        resetError = new JCheckBox();

        for (int i = 0; i < 8; i++) {
            errCombo1.add(new JComboBox<String>(new String[] { "ignore", "true", "false" }));
            errCombo2.add(new JComboBox<String>(new String[] { "ignore", "true", "false" }));
        }

        JButton applyButton = DialogUtils.createButton("Apply Changes", new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                TT08xxPalletConveyor conveyor = (TT08xxPalletConveyor) entity;

                // Unlike the ack tab, error flags are written straight from the UI thread while
                // the core's mutex is held, instead of through a queued event.
                synchronized (conveyor.getCore().getMutex()) {
                    for (int i = 0; i < 8; i++) {
                        conveyor.getForcedErr1()[i] = errCombo1.get(i).getSelectedIndex();
                        conveyor.getForcedErr2()[i] = errCombo2.get(i).getSelectedIndex();
                    }
                }
            }
        });

        JButton setErrorBtn = DialogUtils.createButton("Set error", new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                TT08xxPalletConveyor conveyor = (TT08xxPalletConveyor) entity;
                // Both codes default to -1 when the text is empty or not an integer. For example,
                // an order code of "abc" gives -1, while "12" gives 12.
                int ack = -1;
                int order = -1;

                try {
                    ack = Integer.parseInt(ackCode.getText());
                } catch (NumberFormatException ex) {
                    ack = -1;
                }
                try {
                    order = Integer.parseInt(orderCode.getText());
                } catch (java.lang.NumberFormatException ex) {
                    order = -1;
                }

                boolean forceOnOrder = onOrder.isSelected();
                boolean reset = resetError.isSelected();

                // The condition is built from the parsed codes and both check boxes, then handed
                // directly to the conveyor, not queued.
                TT08xxForceErrorCondition error = new TT08xxForceErrorCondition(ack);

                error.setForceErrorOnOrder(forceOnOrder);
                error.setOrderCode(order);
                error.setResetError(reset);

                conveyor.setForceError(error);
            }
        });

        JButton resetErrorBtn = DialogUtils.createButton("Reset error", new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                TT08xxPalletConveyor conveyor = (TT08xxPalletConveyor) entity;
                // Clearing ackCode fires the document listener below, which disables both buttons
                // again until a new code is typed.
                ackCode.setText("");
                orderCode.setText("");
                onOrder.setSelected(false);
                resetError.setSelected(false);

                // Passing null to setForceError is the reset. No queued event is involved.
                conveyor.setForceError(null);
            }
        });

        // error set
        JPanel errPanel = new JPanel();
        errPanel.setLayout(new GridLayout(1, 2, 50, 2));
        errPanel.add(createFlagsPanel(errCombo1, "Error Flags 1"));
        errPanel.add(createFlagsPanel(errCombo2, "Error Flags 2"));

        JPanel buttonsPanelSetBits = new JPanel();
        buttonsPanelSetBits.setLayout(new FlowLayout());
        buttonsPanelSetBits.add(applyButton);
        buttonsPanelSetBits.add(new JSeparator(JSeparator.HORIZONTAL));

        JPanel forceErrPanel = new JPanel();
        forceErrPanel.setLayout(new GridLayout(6, 1));
        forceErrPanel.add(DialogUtils.createLabelledComponent("On order", onOrder));
        forceErrPanel.add(DialogUtils.createLabelledComponent("Order code", orderCode));
        forceErrPanel.add(DialogUtils.createLabelledComponent("Acknowledge code", ackCode));
        forceErrPanel.add(DialogUtils.createLabelledComponent("Reset error", resetError));
        // Both buttons start disabled. Only the acknowledge code field controls them; the order
        // code and the check boxes do not affect enabling.
        setErrorBtn.setEnabled(false);
        resetErrorBtn.setEnabled(false);
        ackCode.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                decideButtonsEnabled();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                decideButtonsEnabled();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                decideButtonsEnabled();
            }

            // Any non-empty acknowledge text enables both buttons: typing "5" enables them, and
            // deleting it disables them. The text is not checked for being numeric, so Set error
            // can still end up sending -1.
            private void decideButtonsEnabled() {
                if (ackCode.getText() != null && !ackCode.getText().isEmpty()) {
                    setErrorBtn.setEnabled(true);
                    resetErrorBtn.setEnabled(true);
                } else {
                    setErrorBtn.setEnabled(false);
                    resetErrorBtn.setEnabled(false);
                }
            }
        });
        forceErrPanel.add(setErrorBtn);
        forceErrPanel.add(resetErrorBtn);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(10, 10));
        panel.add(errPanel, BorderLayout.NORTH);
        panel.add(buttonsPanelSetBits, BorderLayout.CENTER);
        panel.add(forceErrPanel, BorderLayout.SOUTH);

        return panel;
    }

    /**
     * Create the panel containg buttons for creating and manipulating transport orders
     * 
     * @return The panel to be added to the dialog
     */
    public JPanel createTOPanel() {
        // The boxes start empty. prepareEntityBox, called from onPrepare, fills them.
        destintionBox1 = new JComboBox<String>();
        destintionBox2 = new JComboBox<String>();
        destintionBox3 = new JComboBox<String>();
        destintionBox4 = new JComboBox<String>();
        destintionBox5 = new JComboBox<String>();
        program1 = new JTextField("0");
        program2 = new JTextField("0");
        program3 = new JTextField("0");
        dontBuildPair = new JCheckBox();
        requestIdField = new JTextField();

        DialogUtils.enableAutoCompletion(destintionBox1);
        DialogUtils.enableAutoCompletion(destintionBox2);
        DialogUtils.enableAutoCompletion(destintionBox3);
        DialogUtils.enableAutoCompletion(destintionBox4);
        DialogUtils.enableAutoCompletion(destintionBox5);

        // Each of the first three buttons builds the telegram on the UI thread with its own order
        // code (8001, 8002, 8003). It sets only the transport number inside the queued event, so
        // that number reflects the conveyor's state when the event runs.
        JButton createButton = DialogUtils.createButton("Create transport order (new)", new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                TT08xxPalletConveyor source = (TT08xxPalletConveyor) entity;
                TT0810 tt0810 = createTO(source, 8001);

                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        // A new order gets a freshly created transport number. Append and
                        // overwrite reuse the currently active one.
                        tt0810.setTransportNumber(source.createNewTransportNumber());
                        source.handleTransportOrder(tt0810, true);
                    }
                });
            }
        });

        JButton appendButton = DialogUtils.createButton("Create transport (append)", new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                TT08xxPalletConveyor source = (TT08xxPalletConveyor) entity;
                TT0810 tt0810 = createTO(source, 8002);

                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        tt0810.setTransportNumber(source.getActiveTransportNumber());
                        source.handleTransportOrder(tt0810, true);
                    }
                });
            }
        });

        JButton overwriteButton = DialogUtils.createButton("Create transport (overwrite)", new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                TT08xxPalletConveyor source = (TT08xxPalletConveyor) entity;
                TT0810 tt0810 = createTO(source, 8003);

                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        tt0810.setTransportNumber(source.getActiveTransportNumber());
                        source.handleTransportOrder(tt0810, true);
                    }
                });
            }
        });

        JButton deleteButton = DialogUtils.createButton("Delete transport order", new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                TT08xxPalletConveyor source = (TT08xxPalletConveyor) entity;
                // The delete telegram goes to the controller's handleTT0810, not the conveyor's
                // handleTransportOrder.
                TT0810 tt0810 = createTO(source, 8004);
                entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        // When no transport is active (0), a pending entry for this conveyor in
                        // the controller's waiting-for-delete map supplies the number. If neither
                        // exists, the telegram carries 0.
                        int toNr = source.getActiveTransportNumber();
                        if (toNr == 0) {
                            // check if we are currently waiting for a closing delete
                            WaitingForDelete waitingForDelete = source.getController().getConveyorsWaitingForDelete().get(source);
                            if (waitingForDelete != null) {
                                toNr = waitingForDelete.getToNr();
                            }
                        }
                        tt0810.setTransportNumber(toNr);
                        source.getController().handleTT0810(tt0810);
                    }
                });
            }
        });

        JButton ldRequestButton = DialogUtils.createButton("Local Destination Request", new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                // Entry "-" sits at index 0, so the bit sent is the index minus one: "-" sends -1
                // and "Bit 3" sends 3.
                JComboBox<String> bitInput = new JComboBox<String>();
                bitInput.addItem("-");
                bitInput.addItem("Bit 0");
                bitInput.addItem("Bit 1");
                bitInput.addItem("Bit 2");
                bitInput.addItem("Bit 3");
                bitInput.addItem("Bit 4");
                bitInput.addItem("Bit 5");
                bitInput.addItem("Bit 6");
                bitInput.addItem("Bit 7");

                JPanel panel = new JPanel();
                panel.setLayout(new GridLayout(1, 1, 5, 5));
                panel.add(DialogUtils.createLabelledComponent("Special Function:", bitInput, 100, 200));

                // This is a modal confirm dialog. Cancel or closing queues nothing, but the
                // animation refresh below still runs.
                int result = JOptionPane.showConfirmDialog(TT08xxPalletConveyorRuntimeDialog.this, panel, "Local Destination Request",
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (result == JOptionPane.OK_OPTION) {
                    final int bit = bitInput.getSelectedIndex() - 1;
                    entity.getCore().addExternalEvent(new Runnable() {
                        @Override
                        public void run() {
                            TT08xxPalletConveyor conveyor = (TT08xxPalletConveyor) entity;
                            conveyor.handleLocalDestinationRequest(bit);
                        }
                    });
                }

                getAnimation().refresh();
            }
        });

        // to order
        JPanel toPanel = new JPanel();
        toPanel.setLayout(new GridLayout(15, 1, 5, 5));
        toPanel.add(DialogUtils.createLabelledComponent("Destination 1:", destintionBox1, 100, 300));
        toPanel.add(DialogUtils.createLabelledComponent("Destination 2:", destintionBox2, 100, 300));
        toPanel.add(DialogUtils.createLabelledComponent("Destination 3:", destintionBox3, 100, 300));
        toPanel.add(DialogUtils.createLabelledComponent("Destination 4:", destintionBox4, 100, 300));
        toPanel.add(DialogUtils.createLabelledComponent("Destination 5:", destintionBox5, 100, 300));
        toPanel.add(DialogUtils.createLabelledComponent("Program 1:", program1, 100, 200));
        toPanel.add(DialogUtils.createLabelledComponent("Program 2:", program2, 100, 200));
        toPanel.add(DialogUtils.createLabelledComponent("Program 3:", program3, 100, 200));
        toPanel.add(DialogUtils.createLabelledComponent("Request Id:", requestIdField, 100, 200));
        toPanel.add(DialogUtils.createLabelledComponent("OE1.0 Don't build a pair:", dontBuildPair, 200, 100));
        toPanel.add(createButton);
        toPanel.add(appendButton);
        toPanel.add(overwriteButton);
        toPanel.add(deleteButton);
        toPanel.add(ldRequestButton);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(10, 10));
        panel.add(toPanel, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Any parse failure, including empty text, yields 0. For example, "12" gives 12 and "x" gives
     * 0.
     */
    public int getRequestId() {
        try {
            return Integer.parseInt(requestIdField.getText());
        } catch (Exception exc) {
            return 0;
        }
    }
    
    /**
     * Builds the NTOP tab: an action selector, four order fields, the target conveyor field and an
     * Execute button. The selected action controls which fields are visible and which conveyor
     * handler Execute calls.
     */
    public JPanel createNTOPPanel() {
        
        ntopAckCode = new JComboBox<String>();
        ntopAckCode.addItem("Delete order (8201)");
        ntopAckCode.addItem("Set up order (8202)");
        ntopAckCode.addItem("Manipulate order (8204)");
        // The listener is attached before the text fields exist. The null check returns early for
        // any event fired before ntopTargetConveyor is created.
        ntopAckCode.addActionListener((e) -> {
            
            if (this.ntopTargetConveyor == null) {
                return;
            }
            
            // The action is recognised by its code appearing in the label text, so the labels
            // above must keep their numbers. 8204 shows only the target field; any other action
            // shows the four order fields.
            if (((String) ntopAckCode.getSelectedItem()).contains(Integer.toString(8204))) {
               this.ntopTargetConveyor.setVisible(true);
               this.ntopTuId.setVisible(false);
               this.ntopRequestId.setVisible(false);
               this.ntopToNr.setVisible(false);
               this.ntopTuType.setVisible(false);
                
            } else {
                this.ntopTargetConveyor.setVisible(false);
                this.ntopTuId.setVisible(true);
                this.ntopRequestId.setVisible(true);
                this.ntopToNr.setVisible(true);
                this.ntopTuType.setVisible(true);
            }
            
            // Revalidating and repainting make the visibility change take effect in the layout.
            revalidate();
            repaint();
        });
        
        ntopTuId = new JTextField();
        ntopRequestId = new JTextField();
        ntopToNr = new JTextField();
        ntopTuType = new JTextField();
        ntopTargetConveyor = new JTextField();
        // Hidden at the start to match the first entry, 8201, which the combo box selects when it
        // is first filled.
        ntopTargetConveyor.setVisible(false);
        
        // Only edits to this field trigger validateInput, which decides whether Execute is
        // enabled.
        ntopToNr.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent event) {
                validateInput();
            }
            
            @Override
            public void insertUpdate(DocumentEvent event) {
                validateInput();
            }
            
            @Override
            public void changedUpdate(DocumentEvent event) {
                validateInput();
            }
        });
        
        executeBtn = DialogUtils.createButton("Execute", new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                
                // Matches an action by its code appearing inside the label text, for example 8202
                // in "Set up order (8202)".
                BiFunction<String, Integer, Boolean> matches = (s, i) -> {
                    return s.contains(Integer.toString(i));
                };
               
                String valAsString = ntopAckCode.getSelectedItem().toString();
                
                TT08xxPalletConveyor conveyor = (TT08xxPalletConveyor) entity;
                // The Optional is empty when the entity holds no items, more than one item, or a
                // non-pallet. It is passed to the handlers unchanged.
                Optional<Pallet> pallet = getCurrentPallet();
                
                try {
                    
                    String tuId = ntopTuId.getText();
                    // All three numeric fields are parsed before the action is chosen, so even the
                    // rebook action needs them to hold integers. A failure shows a message, and no
                    // handler runs.
                    int requestId = Integer.parseInt(ntopRequestId.getText());
                    int tuType = Integer.parseInt(ntopTuType.getText());
                    int toNr = Integer.parseInt(ntopToNr.getText());
                    
                    // The chosen handler is called directly from the UI thread, not through
                    // addExternalEvent.
                    if (matches.apply(valAsString, 8201)) {
                       conveyor.handleNtopDelete(pallet, tuId, requestId, tuType, toNr);
                       
                    } else if (matches.apply(valAsString, 8204)) {
                       conveyor.handleNtopRebook(pallet, ntopTargetConveyor.getText());
                       
                    } else if (matches.apply(valAsString, 8202)) {
                        
                        conveyor.handleNtopSetUp(pallet, tuId, requestId, tuType, toNr);
                    }
                
                } catch (NumberFormatException exc) {
                    JOptionPane.showMessageDialog(null,  "Check the entered values. [" + exc.getClass() + "]");
                }
                
            }
        });
        
        // ntop action
        JPanel ntopPanel = new JPanel();
        ntopPanel.setLayout(new GridLayout(7, 1, 5, 5));
        ntopPanel.add(DialogUtils.createLabelledComponent("NTOP Action:", ntopAckCode, 100, 200));
        ntopPanel.add(DialogUtils.createLabelledComponent("TU Id:", ntopTuId, 100, 200));
        ntopPanel.add(DialogUtils.createLabelledComponent("Request Id:", ntopRequestId, 100, 200));
        ntopPanel.add(DialogUtils.createLabelledComponent("SOC TO Nr:", ntopToNr, 100, 200));
        ntopPanel.add(DialogUtils.createLabelledComponent("TU Type:", ntopTuType, 100, 200));
        ntopPanel.add(DialogUtils.createLabelledComponent("Target conveyor:", ntopTargetConveyor, 100, 200));
        ntopPanel.add(executeBtn);
        
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(10, 10));
        panel.add(ntopPanel, BorderLayout.CENTER);
        return panel;
    }
    
    /**
     * Accepts only a transport number from 1 to 500. For example, "0", "501" or "abc" turn the
     * field red and disable Execute, while "250" turns it white and enables Execute.
     */
    public void validateInput() {
        boolean isValid = true;
        
        String ntopToNrText = ntopToNr.getText();
        
        try {
            
            int toNr = Integer.parseInt(ntopToNrText);
            if (toNr <= 0 || toNr > 500) {
                isValid = false;
            }
            
        } catch (Exception e) {
            isValid = false;
        }
        
        // A hidden field, as with the rebook action, never blocks Execute, whatever it contains.
        if (!ntopToNr.isVisible()) {
            isValid = true;
        }
        
        if (!isValid) {
            executeBtn.setEnabled(false);
            ntopToNr.setBackground(Color.RED);
        } else {
            executeBtn.setEnabled(true);
            ntopToNr.setBackground(Color.WHITE);
        }
        
    }
    
    /**
     * Fills a telegram from the source conveyor's address, the destination boxes, the programs,
     * the request id and the given order code. Pallet data is added only when the conveyor has a
     * first item. The transport number is left for the caller to set.
     */
    public TT0810 createTO(TT08xxPalletConveyor source, int order) {
        TT0810 tt0810 = source.createTT810();
        // The sender is fixed at 201, and the receiver is the source conveyor's own system.
        tt0810.setSenderID(201);
        tt0810.setReceiverID(source.getConveyorSystem());
        tt0810.setCurrentUnit(source.getConveyorUnit());
        tt0810.setCurrentPosition(source.getConveyorPosition());

        // Filled boxes are packed without gaps. For example, if only boxes 2 and 4 hold entries,
        // they go to destination slots 0 and 1.
        int index = 0;
        if (!destintionBox1.getSelectedItem().toString().isEmpty()) {
            String destination = (String) destintionBox1.getSelectedItem();
            String[] result = extractAddress(destination);
            // All three slash-separated parts must parse as integers. Otherwise
            // NumberFormatException propagates out of the calling button listener, and no event is
            // queued.
            tt0810.setDestination(index++, Integer.parseInt(result[0]), Integer.parseInt(result[1]), Integer.parseInt(result[2]));
        }

        if (!destintionBox2.getSelectedItem().toString().isEmpty()) {
            String destination = (String) destintionBox2.getSelectedItem();
            String[] result = extractAddress(destination);
            tt0810.setDestination(index++, Integer.parseInt(result[0]), Integer.parseInt(result[1]), Integer.parseInt(result[2]));
        }

        if (!destintionBox3.getSelectedItem().toString().isEmpty()) {
            String destination = (String) destintionBox3.getSelectedItem();
            String[] result = extractAddress(destination);
            tt0810.setDestination(index++, Integer.parseInt(result[0]), Integer.parseInt(result[1]), Integer.parseInt(result[2]));
        }

        if (!destintionBox4.getSelectedItem().toString().isEmpty()) {
            String destination = (String) destintionBox4.getSelectedItem();
            String[] result = extractAddress(destination);
            tt0810.setDestination(index++, Integer.parseInt(result[0]), Integer.parseInt(result[1]), Integer.parseInt(result[2]));
        }

        if (!destintionBox5.getSelectedItem().toString().isEmpty()) {
            String destination = (String) destintionBox5.getSelectedItem();
            String[] result = extractAddress(destination);
            tt0810.setDestination(index++, Integer.parseInt(result[0]), Integer.parseInt(result[1]), Integer.parseInt(result[2]));
        }

        // Bit (1, 0) is set only when the pair check box is ticked. Bit (1, 1) is set further down
        // on every telegram.
        if (dontBuildPair.isSelected()) {
            tt0810.setOrderExtensionBit(1, 0, true);
        }

        tt0810.setRequestID(getRequestId());
        // Program fields are parsed with 0 paired as the second value, the same as the initial
        // text.
        tt0810.setProgram1(IntegerProperty.parseInteger(program1.getText(), 0));
        tt0810.setProgram2(IntegerProperty.parseInteger(program2.getText(), 0));
        tt0810.setProgram3(IntegerProperty.parseInteger(program3.getText(), 0));
        tt0810.setOrder(order);
        tt0810.setOrderExtensionBit(1, 1, true);

        // When the conveyor is empty, the first item is null, and the TU fields keep whatever
        // createTT810 put there.
        Pallet pallet = (Pallet) source.getFirstItem();
        if (pallet != null) {
            tt0810.setTuID(pallet.getId());
            tt0810.setTuType(pallet.getType());
            tt0810.setTuWidth(pallet.getWidth());
            tt0810.setTuLength(pallet.getLength());
            tt0810.setTuHeight(pallet.getHeight());
            tt0810.setTuWeight(pallet.getWeight());
        }

        return tt0810;
    }

    /**
     * Drops the last character, then splits on "(" and splits the part before it on "/". For
     * example, "1/2/3 (C1)" becomes "1/2/3 (C1", then ["1/2/3 ", "C1"], then ["1", "2", "3"]. A
     * label without "(" yields null.
     */
    private String[] extractAddress(String destination) {
        String[] result = destination.substring(0, destination.length() - 1).split("\\(");
        if (result.length == 1)
            return null;
        return result[0].trim().split("/");
    }

    /**
     * Creates a JPanel listing a label and a combo box for each flag bit.
     * 
     * @param checks Reference to a List containing the combo boxes to display in the panel
     * @param caption Caption shown above the flags
     * @return The JPanel to display
     */
    public JPanel createFlagsPanel(List<JComboBox<String>> checks, String caption) {
        // Only the two error captions get flag descriptions. Any other caption, such as "ACK Flags
        // 1", yields an empty Optional, and every row is labelled "Bit i".
        Optional<Collection<TTxxGeneralErrorFlags>> generalFlags = Optional
                .ofNullable(caption.equals("Error Flags 1") ? TTxxGeneralErrorFlags.getErrorFlags1()
                        : caption.equals("Error Flags 2") ? TTxxGeneralErrorFlags.getErrorFlags2() : null);

        JPanel group = new JPanel();
        // One row per combo box, with the label in the first column and the box in the second.
        group.setLayout(new GridLayout(checks.size(), 2));

        for (int i = 0; i < checks.size(); i++) {

            String label = "Bit " + i;
            if (generalFlags.isPresent()) {
                final int idx = i;
                // Looks up a flag whose bit equals this row's index. A bit with no matching flag
                // keeps the label "Bit i".
                Optional<TTxxGeneralErrorFlags> optLabel = generalFlags.get().stream().filter(f -> f.getBit() == idx).findAny();
                label = optLabel.isPresent() ? optLabel.get().getDesc() : label;
            }

            group.add(new JLabel(label));
            group.add(checks.get(i));
        }

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(new JLabel(caption), BorderLayout.NORTH);
        panel.add(group, BorderLayout.CENTER);
        return panel;
    }

    public JPanel createConfigsPanel() {
        // Both columns are made non-editable, so the table only displays values.
        config = new BasicTable(new String[] { "Parameter", "Value" });
        config.setEditable(0, false);
        config.setEditable(1, false);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(new JScrollPane(config), BorderLayout.CENTER);
        return panel;
    }

    @Override
    public void onPrepare(Entity entity) {
        // Runs after onCreate and fills every tab from the given conveyor. The entity must be a
        // TT08xxPalletConveyor because of the cast below.
        super.onPrepare(entity);

        TT08xxPalletConveyor conveyor = (TT08xxPalletConveyor) entity;
        for (int i = 0; i < 8; i++) {
            // setSelectedIndex throws IllegalArgumentException for values outside the box's range,
            // so every entry in the four conveyor arrays must lie between 0 and 2.
            ackCombo1.get(i).setSelectedIndex(conveyor.getForcedAck1()[i]);
            ackCombo2.get(i).setSelectedIndex(conveyor.getForcedAck2()[i]);
            errCombo1.get(i).setSelectedIndex(conveyor.getForcedErr1()[i]);
            errCombo2.get(i).setSelectedIndex(conveyor.getForcedErr2()[i]);
        }

        // The pallet inputs are overwritten with the conveyor's stored defaults each time the
        // dialog is prepared.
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
        
        // The NTOP fields show the current order's values only when the entity holds exactly one
        // pallet that has an order. Otherwise they show an empty text or 0.
        ntopTuId.setText(getValueOfCurrentOrder(t -> t.getTuID()).orElse(""));
        ntopRequestId.setText(getValueOfCurrentOrder(t -> t.getRequestID()).orElse(0).toString());
        // orElseGet defers incTransportCounter, so it runs only when no current order supplies
        // the transport number.
        ntopToNr.setText(getValueOfCurrentOrder(t -> t.getTransportNumber()).orElseGet(() -> conveyor.getController().incTransportCounter()).toString());
        ntopTuType.setText(getValueOfCurrentOrder(t -> t.getTuType()).orElse(0).toString());
        
        // The destination boxes are rebuilt from the controller's current entities on every
        // prepare, and their previous selections are lost.
        prepareEntityBox(conveyor);
        prepareConfig(entity);
    }

    /**
     * Appends nineteen parameter rows with the values returned by the conveyor's getters at
     * prepare time.
     */
    public void prepareConfig(Entity entity) {
        TT08xxPalletConveyor conveyor = (TT08xxPalletConveyor) entity;
        config.addRow("defaultDestinationUnit", conveyor.getDefaultConveyorUnit());
        config.addRow("defaultDestinationPosition", conveyor.getDefaultConveyorPosition());
        config.addRow("transportMovementTimeout", conveyor.getTransportMovementTimeout());
        config.addRow("destinationTimeout", conveyor.getDestinationTimeout());
        config.addRow("pairFormingTimeout", conveyor.getPairFormingTimeout());
        config.addRow("acknowledgeType", conveyor.getAcknowledgeType());
        config.addRow("maxAcceleration", conveyor.getMaxAcceleration());
        config.addRow("maxVelocity", conveyor.getMaxVelocity());
        config.addRow("stopTakeOver", conveyor.isStopTakeOver());
        config.addRow("stopDelivery", conveyor.isStopDelivery());
        config.addRow("stopInternalMovement", conveyor.isStopInternalMovement());
        config.addRow("bypassDevice1", conveyor.isBypassDevice1());
        config.addRow("bypassDevice2", conveyor.isBypassDevice2());
        config.addRow("bypassDevice3", conveyor.isBypassDevice3());
        config.addRow("bypassDevice4", conveyor.isBypassDevice4());
        config.addRow("bypassDevice5", conveyor.isBypassDevice5());
        config.addRow("bypassDevice6", conveyor.isBypassDevice6());
        config.addRow("bypassDevice7", conveyor.isBypassDevice7());
        config.addRow("bypassDevice8", conveyor.isBypassDevice8());

    }

    /**
     * Builds the destination labels in two formats that extractAddress later parses. "alias (id)"
     * labels come from every single- or multi-place conveyor under the controller. "destination
     * (->id)" labels come from routing strategies that lead into another conveyor system.
     */
    public void prepareEntityBox(TT08xxPalletConveyor conveyor) {
        List<ITT08xxSingleOrMultiPlaceConveyor> conveyors = new ArrayList<ITT08xxSingleOrMultiPlaceConveyor>();
        // Without a controller the list stays empty, and the boxes end up with only their blank
        // entry.
        if (conveyor.getController() != null) {
            for (Entity _entity : conveyor.getController().getEntities()) {
                if (_entity instanceof ITT08xxSingleOrMultiPlaceConveyor) {
                    conveyors.add((ITT08xxSingleOrMultiPlaceConveyor) _entity);
                }
            }
        }

        // Sorts by unit, then by position. For example, unit 3 position 5 compared with unit 3
        // position 2 gives 3, so the position 2 conveyor comes first; equal units fall through to
        // positions.
        Collections.sort(conveyors, new Comparator<ITT08xxSingleOrMultiPlaceConveyor>() {
            @Override
            public int compare(ITT08xxSingleOrMultiPlaceConveyor o1, ITT08xxSingleOrMultiPlaceConveyor o2) {
                if (o1.getConveyorUnit() == o2.getConveyorUnit())
                    return o1.getConveyorPosition() - o2.getConveyorPosition();
                return o1.getConveyorUnit() - o2.getConveyorUnit();
            }
        });

        List<String> entities = new ArrayList<String>();
        for (ITT08xxSingleOrMultiPlaceConveyor other : conveyors) {
            AbstractConveyor _entity = other.asAbstract();
            // A multi-place conveyor contributes one label per alias, all carrying the same entity
            // id.
            if (_entity instanceof TT08xxPalletMultiPlaceConveyor) {
                TT08xxPalletMultiPlaceConveyor _conveyor = (TT08xxPalletMultiPlaceConveyor) _entity;
                for (String alias : _conveyor.getAllAliasIds()) {
                    entities.add(String.format("%s (%s)", alias, _entity.getId()));
                }
            }
            else {
                entities.add(String.format("%s (%s)", _entity.getAliasId(), _entity.getId()));
            }

            // Underlayer and de-underlayer conveyors add a second label built from their
            // underlayed id.
            if (_entity instanceof TT08xxPalletUnderlayer) {
                TT08xxPalletUnderlayer _conveyor = (TT08xxPalletUnderlayer) _entity;
                entities.add(String.format("%s (%s)", _conveyor.getUnderlayedId(), _entity.getId()));
            } if (_entity instanceof TT08xxPalletDeUnderlayer) {
                TT08xxPalletDeUnderlayer _conveyor = (TT08xxPalletDeUnderlayer) _entity;
                entities.add(String.format("%s (%s)", _conveyor.getUnderlayedId(), _entity.getId()));
            }

            // Outputs in the same conveyor system as the dialog's conveyor are skipped. Only
            // routes that leave the system add extra labels.
            for (Entity output : _entity.getOutputs()) {
                if (output instanceof ITT08xxSingleOrMultiPlaceConveyor) {
                    ITT08xxSingleOrMultiPlaceConveyor otherOutput = (ITT08xxSingleOrMultiPlaceConveyor) output;
                    if (otherOutput.getConveyorSystem() == conveyor.getConveyorSystem()) {
                        continue;
                    }
                }

                final Entity _output = output;
                // Picks any routing strategy whose port equals the port leading to this output. If
                // none matches, no label is added.
                PalletRoutingStrategy strategy = other.getRoutingStrategies().stream().filter(rs -> rs.getPort() == _entity.getOutputPort(_output)).findAny().orElse(null);
                // A label is added only when the destination has no wildcard and differs from the
                // output's own alias, so it does not duplicate a plain alias entry.
                if (strategy != null&&!RoutingUtils.containsWildcard(strategy.getDestination())&& !output.getAliasId().equals(strategy.getDestination()))
                    entities.add(String.format("%s (->%s)", strategy.getDestination(), output.getId()));
            }
            
        }
        
        // All five boxes are cleared and refilled with the same list, so they always offer
        // identical choices.
        destintionBox1.removeAllItems();
        destintionBox2.removeAllItems();
        destintionBox3.removeAllItems();
        destintionBox4.removeAllItems();
        destintionBox5.removeAllItems();
        
        // The blank first entry means no destination: createTO skips any box whose selection is an
        // empty string.
        destintionBox1.addItem("");
        destintionBox2.addItem("");
        destintionBox3.addItem("");
        destintionBox4.addItem("");
        destintionBox5.addItem("");
        
        for (String dest : entities) {
            destintionBox1.addItem(dest);
            destintionBox2.addItem(dest);
            destintionBox3.addItem(dest);
            destintionBox4.addItem(dest);
            destintionBox5.addItem(dest);
        }
    }

    /**
     * Shows the message from a new thread, so the caller returns at once without waiting for the
     * dialog to close.
     */
    public static void showInfoAsync(final String msg) {
        (new Thread(() -> {
            JOptionPane.showMessageDialog(null, msg);
        })).start();
    }
    
    /**
     * Helper method to get the value of the current order of the entity.
     * 
     * @param valueOf Function extracting the searched value
     * @return Value of the given field in the current work order
     */
    private <T> Optional<T> getValueOfCurrentOrder(Function<TT0810, T> valueOf) {
        // Applies the extractor to the current pallet's order telegram. The result is empty when
        // there is no single pallet or the pallet has no telegram.
        Optional<Pallet> currentPallet = getCurrentPallet();
        if (currentPallet.isPresent() && currentPallet.get().getTT0810() != null) {
            return Optional.of(valueOf.apply(currentPallet.get().getTT0810()));
        }
        
        return Optional.empty();
    }
    
    /**
     * Returns the current pallet of the entity, if there is any.
     * @return Current pallet, if any
     */
    private Optional<Pallet> getCurrentPallet() {
        // Returns a pallet only when the entity holds exactly one item and that item is a Pallet.
        // Zero items, two or more items, or one non-pallet item all give an empty result.
        if (getEntity() == null) {
            return Optional.empty();
        }
        
        List<Item> items = getEntity().getItems();
        // Exactly one item is required. A conveyor holding two pallets yields empty here, before
        // any type check.
        if (items.size() != 1) {
            return Optional.empty();
        }
        
        List<Pallet> pallets = items.stream()
            .filter(i -> i instanceof Pallet)
            .map(i -> (Pallet) i)
            .collect(Collectors.toList());
        
        if (pallets.size() != 1) {
            return Optional.empty();
        }
        
        return Optional.of(pallets.get(0));
    }
}
