/*
 * A runtime dialog for a BinSCS2Lift entity that lets a user drive the lift by hand. onCreate
 * builds two tabs. The "Transport order" tab has a barcode field, X/Y/Z comboboxes and buttons
 * that build TT10 order telegrams. The "State" tab has buttons that queue mode and error changes
 * on the lift. onPrepare fills the comboboxes from the lift's tray counts and fork positions, so
 * it must run after onCreate has created them. Every order goes through sendTT10OrderToLift, which
 * re-encodes it as an SCSTT10Adapter and queues lift.onTelegram on the core's external event
 * queue, so the lift handles it like an incoming telegram.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.BinSCS2Lift;
import com.dalmelix.simulation.telegrams.adapter.SCSTT10Adapter;
import com.dalmelix.simulation.telegrams.ngkp.TT10;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SCS2LiftRuntimeDialog extends EntityRuntimeDialog 
{
    private static final long serialVersionUID = 1L;

    /** Tray barcode text field. */
    private JTextField barcode;

    /** Tray X coordinate combobox. */
    private JComboBox<String> xValue;

    /** Tray Y coordinate combobox. */
    private JComboBox<String> yValue;

    /** Tray Z coordinate combobox. */
    private JComboBox<String> zValue;

    /**
     * The dialog gets a fixed 360 x 500 size. The GridLayout rows of the order panel have to fit
     * inside that size.
     */
    public SCS2LiftRuntimeDialog(JFrame pParent)
    {
        super(pParent);
        setSize(360, 500);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Each tab holds a single panel in a left-aligned FlowLayout, so the grid keeps its
        // preferred size instead of stretching to the tab width.
        JPanel toTab = DialogUtils.createTabPanel("Transport order", tabbedPane);
        toTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        toTab.add(createTOPanel());

        JPanel stateTab = DialogUtils.createTabPanel("State", tabbedPane);
        stateTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        stateTab.add(createStatePanel());
    }

    public JPanel createTOPanel()
    {
        // Create components.
        barcode = new JTextField("Bin");
        xValue = new JComboBox<String>();
        yValue = new JComboBox<String>();
        zValue = new JComboBox<String>();
        // Auto-completion lets the user type a value as well as pick one. The order builders read
        // the selection back with toString and parse it, so typed text reaches the telegram the
        // same way a picked value does.
        DialogUtils.enableAutoCompletion(xValue);
        DialogUtils.enableAutoCompletion(yValue);
        DialogUtils.enableAutoCompletion(zValue);

        JButton createStorage = DialogUtils.createButton("Create storage order",
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent event)
                {
                    // Any exception from the order builder is caught here and reported through the
                    // core log, for example a null selection or a missing transfer point. Without
                    // this catch it would propagate on the Swing event thread.
                    try
                    {
                        createStorageOrder();
                    }
                    catch(Exception e)
                    {
                        entity.getCore().logError(entity, "unable to create storage order, input data invalid");
                    }
                }
            }
        );
        
        JButton createFollowUpStorage = DialogUtils.createButton("Create follow-up storage order",
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent event)
                {
                    try
                    {
                        createFollowupOrder();
                    }
                    catch(Exception e)
                    {
                        entity.getCore().logError(entity, "unable to create follow-up order, input data invalid");
                    }
                }
            }
        );
        
        JButton createRetrieval = DialogUtils.createButton("Create retrieval order",
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent event)
                {
                    try
                    {
                        createRetrievalOrder();
                    }
                    catch(Exception e)
                    {
                        entity.getCore().logError(entity, "unable to create retrieval order, input data invalid");
                    }
                }
            }
        );
        
        JButton createTransfer = DialogUtils.createButton("Create transfer order TPS->TPR",
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent event)
                {
                    try
                    {
                        createTransferOrder();
                    }
                    catch(Exception e)
                    {
                        entity.getCore().logError(entity, "unable to create transfer order, input data invalid");
                    }
                }
            }
        );
        
        JButton createDeletion = DialogUtils.createButton ("Create deletion order",
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent event)
                {
                    try
                    {
                        createDeletionOrder ();
                    }
                    catch(Exception e)
                    {
                        entity.getCore().logError(entity, "unable to create deletion order, input data invalid");
                    }
                }
            }
        );
        
        JButton forceOverheightError = DialogUtils.createButton("Force overheight error for next bin",
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent event)
                {
                    // Unlike the State tab buttons, the two force buttons call the lift directly
                    // on the Swing thread rather than through the core's external event queue.
                    BinSCS2Lift lift = (BinSCS2Lift)entity;
                    lift.switchForceOverheightError();
                }
            }
        );
        
        JButton forceRackLocationEmptyError = DialogUtils.createButton("Force rack location empty for next bin",
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent event)
                {
                    BinSCS2Lift lift = (BinSCS2Lift)entity;
                    // This button always sets the flag to true; it never clears it.
                    lift.setForceRackLocationEmptyError(true);
                }
            }
        );

        JPanel panel = new JPanel();
        // Eleven rows match the four labelled inputs plus seven buttons. Adding a component
        // without raising this count makes GridLayout add a column instead.
        panel.setLayout(new GridLayout(11, 1, 10, 10));
        panel.add(DialogUtils.createLabelledComponent("Barcode:", barcode));
        panel.add(DialogUtils.createLabelledComponent("X:", xValue));
        panel.add(DialogUtils.createLabelledComponent("Y:", yValue));
        panel.add(DialogUtils.createLabelledComponent("Z:", zValue));
        
        panel.add(createStorage);
        panel.add(createFollowUpStorage);
        panel.add(createRetrieval);
        panel.add(createTransfer);
        panel.add(createDeletion);
        
        panel.add(forceOverheightError);
        panel.add(forceRackLocationEmptyError);
        
        return panel;
    }

    public JPanel createStatePanel()
    {
        JButton stateButton = DialogUtils.createButton("Synchronize State",
            new ActionListener()
        {
            @Override
            public synchronized void actionPerformed(ActionEvent e)
            {
                // The state report is queued as an external event, so the lift sends it when the
                // core processes its queue. The animation refresh that follows runs right after
                // queuing, not after the report.
                entity.getCore().addExternalEvent(new Runnable(){
                    public void run()
                    {
                    	BinSCS2Lift lift = (BinSCS2Lift)entity;
                        
                        lift.sendStateReport();
                    }
                });
                
                getAnimation().refresh();
            }
        });
        
        JButton automaticOnButton = DialogUtils.createButton("Automatic on",
            new ActionListener()
        {
            @Override
            public synchronized void actionPerformed(ActionEvent e)
            {
                // Automatic on/off and error on/off are queued the same way. Their effect on the
                // lift therefore happens inside the core's event processing rather than on the
                // Swing thread.
                entity.getCore().addExternalEvent(new Runnable()
                {
                    public void run()
                    {
                        BinSCS2Lift lift = (BinSCS2Lift)entity;
                        lift.onAutomaticOn();
                    }
                });
            }
        });
        
        JButton automaticOffButton = DialogUtils.createButton("Automatic off",
            new ActionListener()
        {
            @Override
            public synchronized void actionPerformed(ActionEvent e)
            {
                entity.getCore().addExternalEvent(new Runnable()
                {
                    public void run()
                    {
                        BinSCS2Lift lift = (BinSCS2Lift)entity;
                        lift.onAutomaticOff();
                    }
                });
            }
        });
        
        JButton deviceErrorOnButton = DialogUtils.createButton("Error on",
            new ActionListener()
        {
            @Override
            public synchronized void actionPerformed(ActionEvent e)
            {
                // Here the cast happens on the Swing thread and the final local is captured by the
                // Runnable. The earlier buttons cast inside run instead.
                final BinSCS2Lift lift = (BinSCS2Lift)entity;
                lift.getCore().addExternalEvent(new Runnable()
                {
                    public void run()
                    {
                        lift.onErrorOn();
                    }
                });
            }
        });
        
        JButton deviceErrorOffButton = DialogUtils.createButton("Error off",
            new ActionListener()
        {
            @Override
            public synchronized void actionPerformed(ActionEvent e)
            {
                final BinSCS2Lift lift = (BinSCS2Lift)entity;
                lift.getCore().addExternalEvent(new Runnable()
                {
                    public void run()
                    {
                        lift.onErrorOff();
                    }
                });
            }
        });
        
        JPanel panel = new JPanel();
        // Five rows, one for each state button.
        panel.setLayout(new GridLayout(5, 1, 5, 5));
        
        panel.add(stateButton);
        panel.add(automaticOnButton);
        panel.add(automaticOffButton);
        panel.add(deviceErrorOnButton);
        panel.add(deviceErrorOffButton);
        
        return panel;
    }

    /**
     * Prepares dialog components.
     * @see com.dalmelix.simulation.editor.EntityRuntimeDialog#onPrepare(com.dalmelix.simulation.core.Entity)
     */
    @Override
    public void onPrepare(Entity pEntity)
    {
        super.onPrepare(pEntity);

        // The cast assumes the dialog is only ever prepared for a BinSCS2Lift. Any other entity
        // type throws ClassCastException here.
        BinSCS2Lift lift = (BinSCS2Lift)entity;

        Set<Integer> setx = new TreeSet<Integer>();
        Set<Integer> sety = new TreeSet<Integer>();
        Set<Integer> setz = new TreeSet<Integer>();
        // Without an SCS the counts fall back to 1, so X and Y offer only 0 and 1.
        int countx = lift.getScs() == null ? 1 : lift.getScs().getTrayCountx();
        int county = lift.getScs() == null ? 1 : lift.getScs().getTrayCounty();
        
        // The bound is inclusive, so countx + 1 values are offered. For example, a tray count of 3
        // gives 0, 1, 2 and 3.
        for(int i = 0; i <= countx; i++)
        {
        	setx.add(i);
        }
        
        for(int i = 0; i <= county; i++)
        {
        	sety.add(i);
        }
        
        // zero level
        setz.add(0);

        // The storage and retrieval fork coordinates are added so they can always be selected,
        // even outside the tray range. The sets drop duplicates, so a fork X of 2 with a count of
        // 3 adds nothing new.
        setx.add(lift.getStorageForkX());
        sety.add(lift.getStorageForkY());
        setz.add(lift.getStorageForkZ());
        
        setx.add(lift.getRetrievalForkX());
        sety.add(lift.getRetrievalForkY());
        setz.add(lift.getRetrievalForkZ());

        // The TreeSets iterate in ascending numeric order, so the combobox strings end up
        // numerically ordered (9 before 10), not in string order.
        List<Integer> listx = new ArrayList<Integer>(setx);
        List<Integer> listy = new ArrayList<Integer>(sety);
        List<Integer> listz = new ArrayList<Integer>(setz);
        Collections.sort(listx);
        Collections.sort(listy);
        Collections.sort(listz);

        // Clearing first keeps repeated onPrepare calls, for example for another lift, from
        // stacking old coordinates onto new ones.
        xValue.removeAllItems();
        for(Integer x : listx)
        {
            xValue.addItem(Integer.toString(x));
        }
        
        yValue.removeAllItems();
        for(Integer y : listy)
        {
            yValue.addItem(Integer.toString(y));
        }
        
        zValue.removeAllItems();
        for(Integer z : listz)
        {
            zValue.addItem(Integer.toString(z));
        }

        // Index 0 is the smallest value. Every list contains at least 0, so these calls always
        // have an item to select.
        xValue.setSelectedIndex(0);
        yValue.setSelectedIndex(0);
        zValue.setSelectedIndex(0);
    }

    /**
     * Sends TT10 telegram with order to SCS lift.
     * @param pOrder Telegram to send.
     */
    public void sendTT10OrderToLift(TT10 pOrder)
    {
        // The lift and adapter are final because the queued Runnable captures them.
        final BinSCS2Lift lift = (BinSCS2Lift)entity;

        final SCSTT10Adapter adapter = new SCSTT10Adapter();
        // Converting to hex and back turns the TT10 into the adapter type that onTelegram
        // receives. This happens on the calling thread, so the queued event carries values fixed
        // at click time.
        adapter.fromHex(pOrder.toHex());

        lift.getCore().addExternalEvent(new Runnable()
        {
            @Override
            public void run()
            {
                lift.onTelegram(adapter);
            }
        });
    }

    /**
     * Creates order.
     */
    public void createStorageOrder()
    {
        BinSCS2Lift lift = (BinSCS2Lift)entity;
        
        // A storage order needs the transfer point storage as its source. Without it nothing is
        // sent and only an error is logged.
        if(lift.getTps() != null)
        {
            TT10 tt10 = new TT10();
            // The lift's receiver ID becomes the sender and its sender ID the receiver. Port and
            // producer also come from the receiver side. All five order builders fill the header
            // this way.
            tt10.setSenderID(lift.getReceiverId());
            tt10.setReceiverID(lift.getSenderId());
            tt10.setPort(lift.getReceiverPort());
            tt10.setProducerID(lift.getReceiverId());
            
            tt10.setOrderStatus1(TT10.ORDER_TRANSPORT);
            // The barcode text is passed as typed, without any check here.
            tt10.setTuBarcode(barcode.getText());
            tt10.setSourceDevice(lift.getScsNumber());
            tt10.setSourceAisle(lift.getAisleNumber());
            // The source is the transfer point storage's SCS coordinates. No destination X/Y/Z is
            // set, so those fields keep whatever a new TT10 holds.
            tt10.setSourceX(lift.getTps().getScsX());
            tt10.setSourceY(lift.getTps().getScsY());
            tt10.setSourceZ(lift.getTps().getScsZ());
            tt10.setDestinationDevice(lift.getScsNumber());
            tt10.setDestinationAisle(lift.getAisleNumber());
            
            sendTT10OrderToLift(tt10);
        }
        else
        {
            lift.getCore().logError(lift, "unable to create storage order, transfer point storage not found");
        }
    }
    
    /**
     * Creates order.
     */
    public void createTransferOrder()
    {
        BinSCS2Lift lift = (BinSCS2Lift)entity;
        
        // A transfer order needs both transfer points: storage is the source and retrieval is the
        // destination. If either is missing, nothing is sent.
        if(lift.getTps() != null && lift.getTpr() != null)
        {
            TT10 tt10 = new TT10();
            tt10.setSenderID(lift.getReceiverId());
            tt10.setReceiverID(lift.getSenderId());
            tt10.setPort(lift.getReceiverPort());
            tt10.setProducerID(lift.getReceiverId());
            
            tt10.setOrderStatus1(TT10.ORDER_TRANSPORT);
            tt10.setTuBarcode(barcode.getText());
            tt10.setSourceDevice(lift.getScsNumber());
            tt10.setSourceAisle(lift.getAisleNumber());
            tt10.setSourceX(lift.getTps().getScsX());
            tt10.setSourceY(lift.getTps().getScsY());
            tt10.setSourceZ(lift.getTps().getScsZ());
            tt10.setDestinationDevice(lift.getScsNumber());
            tt10.setDestinationAisle(lift.getAisleNumber());
            tt10.setDestinationX(lift.getTpr().getScsX());
            tt10.setDestinationY(lift.getTpr().getScsY());
            tt10.setDestinationZ(lift.getTpr().getScsZ());
            
            sendTT10OrderToLift(tt10);
        }
        else
        {
            lift.getCore().logError(lift, "unable to create transfer order, " + 
                "transfer point storage/retrieval not found");
        }
    }
    
    /**
     * Creates order.
     */
    public void createRetrievalOrder()
    {
        // There is no transfer point check here. A null getTpr() throws at the destination lines,
        // and the button's catch logs it as invalid input.
        BinSCS2Lift lift = (BinSCS2Lift)entity;
                
        TT10 tt10 = new TT10();
        tt10.setSenderID(lift.getReceiverId());
        tt10.setReceiverID(lift.getSenderId());
        tt10.setPort(lift.getReceiverPort());
        tt10.setProducerID(lift.getReceiverId());
        
        tt10.setOrderStatus1(TT10.ORDER_TRANSPORT);
        tt10.setTuBarcode(barcode.getText());
        tt10.setSourceDevice(lift.getScsNumber());
        tt10.setSourceAisle(lift.getAisleNumber());
        // The source location comes from the three comboboxes. A null selection fails on toString
        // and ends in the same logged error.
        tt10.setSourceX(IntegerProperty.parseInteger(xValue.getSelectedItem().toString(), 0));
        tt10.setSourceY(IntegerProperty.parseInteger(yValue.getSelectedItem().toString(), 0));
        tt10.setSourceZ(IntegerProperty.parseInteger(zValue.getSelectedItem().toString(), 0));
        tt10.setDestinationDevice(lift.getScsNumber());
        tt10.setDestinationAisle(lift.getAisleNumber());
        // The destination is the transfer point retrieval's coordinates.
        tt10.setDestinationX(lift.getTpr().getScsX());
        tt10.setDestinationY(lift.getTpr().getScsY());
        tt10.setDestinationZ(lift.getTpr().getScsZ());
        
        sendTT10OrderToLift(tt10);
    }
    
    /**
     * Creates order.
     */
    public void createFollowupOrder()
    {
        BinSCS2Lift lift = (BinSCS2Lift)entity;
        
        TT10 tt10 = new TT10();
        tt10.setSenderID(lift.getReceiverId());
        tt10.setReceiverID(lift.getSenderId());
        tt10.setPort(lift.getReceiverPort());
        tt10.setProducerID(lift.getReceiverId());
        
        // A follow-up order runs the other way from a retrieval. The source is the lift's storage
        // fork position and the destination is the combobox selection.
        tt10.setOrderStatus1(TT10.ORDER_FOLLOW_UP);
        tt10.setTuBarcode(barcode.getText());
        tt10.setSourceDevice(lift.getScsNumber());
        tt10.setSourceAisle(lift.getAisleNumber());
        tt10.setSourceX(lift.getStorageForkX());
        tt10.setSourceY(lift.getStorageForkY());
        tt10.setSourceZ(lift.getStorageForkZ());
        tt10.setDestinationDevice(lift.getScsNumber());
        tt10.setDestinationAisle(lift.getAisleNumber());
        tt10.setDestinationX(IntegerProperty.parseInteger(xValue.getSelectedItem().toString(), 0));
        tt10.setDestinationY(IntegerProperty.parseInteger(yValue.getSelectedItem().toString(), 0));
        tt10.setDestinationZ(IntegerProperty.parseInteger(zValue.getSelectedItem().toString(), 0));
        
        sendTT10OrderToLift(tt10);
    }
    
    /**
     * Creates order.
     */
    public void createDeletionOrder()
    {
        BinSCS2Lift lift = (BinSCS2Lift)entity;
        
        TT10 tt10 = new TT10();
        tt10.setSenderID(lift.getReceiverId());
        tt10.setReceiverID(lift.getSenderId());
        tt10.setPort(lift.getReceiverPort());
        tt10.setProducerID(lift.getReceiverId());
        
        // A deletion order carries only the header, the barcode and the device and aisle numbers.
        // No source or destination coordinates are set.
        tt10.setOrderStatus1(TT10.ORDER_DELETION);
        tt10.setTuBarcode(barcode.getText());
        tt10.setSourceDevice(lift.getScsNumber());
        tt10.setSourceAisle(lift.getAisleNumber());
        tt10.setDestinationDevice(lift.getScsNumber());
        tt10.setDestinationAisle(lift.getAisleNumber());
        
        sendTT10OrderToLift(tt10);
    }
}
