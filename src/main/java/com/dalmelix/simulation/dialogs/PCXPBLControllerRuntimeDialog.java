/*
 * Lets the user drive a PCX line-controller entity by hand, by building PCX telegrams from form
 * fields and injecting them into the simulation. onCreate builds five tabs: state, barcode scan,
 * order, blank and config. Each panel builder also creates the fields its button handler reads.
 * onPrepare must run before any button is used, because it captures the first ConnectorPCX in the
 * core and the controller id that every telegram carries. Each button queues a Runnable through
 * addExternalEvent and then refreshes the animation; the fields are read inside the Runnable, when
 * the core executes it, not in the click handler.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.ConnectorPCX;
import com.dalmelix.simulation.entities.PCXPBLController;
import com.dalmelix.simulation.entities.PblGadgetType;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.content.Action;
import com.dalmelix.simulation.telegrams.pcx.content.ActionLinecontrollerSerial;
import com.dalmelix.simulation.telegrams.pcx.content.Announce;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceLcLine;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceLinecontroller;
import com.dalmelix.simulation.telegrams.pcx.content.Blank;
import com.dalmelix.simulation.telegrams.pcx.content.Config;
import com.dalmelix.simulation.telegrams.pcx.content.LcBlankLc;
import com.dalmelix.simulation.telegrams.pcx.content.LcBlankLine;
import com.dalmelix.simulation.telegrams.pcx.content.LcLineEntry;
import com.dalmelix.simulation.telegrams.pcx.content.LineController;
import com.dalmelix.simulation.telegrams.pcx.content.LineControllerLine;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PCXPBLControllerRuntimeDialog extends EntityRuntimeDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Fields for the order tab (display through addr2), the blank tab (blank*) and the config tab
     * (cfg*). Each stays null until onCreate has run the panel builder that creates it.
     */
    protected JTextField display, min, max, nr, addr, nr2, addr2,
            blankNr, blankAddr, blankId,
            cfgNr, cfgEntryAddr, cfgEntryFrom, cfgEntryTo, cfgEntryCount;

    /**
     * The order tab starts these combos with no selection (index -1); an unselected combo yields a
     * null attribute in the announced line rather than a mode string.
     */
    protected JComboBox<AnnounceLcLine.PCXDisplayMode> displayMode, buttonMode, button2Mode;

    protected JComboBox<AnnounceLcLine.PCXCorrectionMode> correctionMode;

    protected JComboBox<AnnounceLcLine.PCXAcknowledgeMode> ackMode, ackMode2;

    protected JComboBox<PblGadgetType> cfgEntryType;

    protected JTextField barcode;
    
    /**
     * The connector that every telegram from this dialog goes through; onPrepare fills it, so the
     * send buttons depend on onPrepare having run.
     */
    private transient ConnectorPCX connector;
    
    /**
     * Written into every telegram as its connection id. onPrepare sets it only for a
     * PCXPBLController and never clears it, so preparing another entity type keeps the previous
     * value, or null if none was set.
     */
    private transient String connectionId;
    
    public PCXPBLControllerRuntimeDialog(JFrame mainFrame) {
        super(mainFrame);
        this.setSize(450,  540);
    }
    
    /**
     * Calls the base setup first, then adds the five tabs; the handlers later read the fields
     * created here, so they depend on this method.
     */
    @Override public void onCreate() {
    	super.onCreate();
        
        JPanel stateTab = DialogUtils.createTabPanel("State", this.tabbedPane);
        stateTab.setLayout(new FlowLayout(FlowLayout.LEFT)); 
        stateTab.add(this.createModePanel());
        
        JPanel scanTab = DialogUtils.createTabPanel("Scan Barcode", this.tabbedPane);
        scanTab.setLayout(new FlowLayout(FlowLayout.LEFT)); 
        scanTab.add(this.createScanPanel());
        
        JPanel gadgetTab = DialogUtils.createTabPanel("Send Order", this.tabbedPane);
        gadgetTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        gadgetTab.add(this.createSendOrderPanel());
        
        JPanel blankTab = DialogUtils.createTabPanel("Send Blank", this.tabbedPane);
        blankTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        blankTab.add(this.createSendBlankPanel());

        JPanel configTab = DialogUtils.createTabPanel("Send Config", this.tabbedPane);
        configTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        configTab.add(this.createSendConfigPanel());
    }
    
    @Override
    public void onPrepare(Entity entity) {
    	super.onPrepare(entity);
    	
        // Picks the first ConnectorPCX among the core's entities; get() throws
        // NoSuchElementException when there is none, so the model must contain a connector before
        // this dialog is prepared.
        this.connector = entity.getCore().getEntities().stream().filter(e -> e instanceof ConnectorPCX).map(e -> (ConnectorPCX)e).findFirst().get();
        if (entity instanceof PCXPBLController) {
	        PCXPBLController controller = (PCXPBLController)entity;
	        this.connectionId = controller.getControllerId();
        }
    }
    
    /**
     * Builds the order tab; its button announces one or two lines for the controller as an
     * Announce payload sent to the connector's receiveTelegram.
     */
    private Component createSendOrderPanel() {
        JButton gadgetButton;
        gadgetButton = DialogUtils.createButton("Send Order", new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                PCXPBLControllerRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Nr and Addr are the only required fields; if either is empty, the event
                        // returns without sending anything. All other fields may be empty and are
                        // passed on as empty strings.
                        if (PCXPBLControllerRuntimeDialog.this.nr.getText().equals("") || PCXPBLControllerRuntimeDialog.this.addr.getText().equals("")) return;
                        AnnounceLinecontroller announceLc = new AnnounceLinecontroller();
                        
                        AnnounceLcLine lcLine = this.createLine();
                        
                        announceLc.getLines().add(lcLine);

                        // In SELECT correction mode, a second line follows the first. It shares
                        // addr, nr and all modes, but show, min and max are fixed to "AAA" instead
                        // of taken from the form.
                        if (AnnounceLcLine.PCXCorrectionMode.SELECT.equals(correctionMode.getSelectedItem())) {
                            AnnounceLcLine lcLine2 = this.createLine("AAA", "AAA", "AAA");
                            announceLc.getLines().add(lcLine2);
                        }
                        
                        Announce announce = new Announce();
                        announce.setLc(announceLc);

                        PCXTelegram telegram = new PCXTelegram();
                        telegram.setConnectionId(connectionId);
                        telegram.setPayload(announce);
                        // Marked COMMAND and handed to receiveTelegram, so the connector treats it
                        // as arriving from the remote side, the same as the blank and config
                        // telegrams.
                        telegram.setPcxConnectionType(PCXConnectionType.COMMAND);

                        connector.receiveTelegram(telegram);
                    }

                    // Passing null for all three texts makes createLine take show, min and max
                    // from the form fields.
                    private AnnounceLcLine createLine() {
                       return createLine(null, null, null); 
                    }

                    // Builds one line with the id always "1". The gadget type depends on the
                    // second pair: if addr2 is empty but nr2 is "5", nr2 is set and the type
                    // becomes ML; if both are empty, the type is PBL and addr2 and nr2 stay unset.
                    private AnnounceLcLine createLine(String showText, String minText, String maxText) {
                        AnnounceLcLine lcLine = new AnnounceLcLine();
                        lcLine.setId("1");
                        lcLine.setAddr(addr.getText());
                        lcLine.setNr(nr.getText());
                        boolean multilight = false;
                        if (!addr2.getText().equals("")) {
                            lcLine.setAddr2(addr2.getText());
                            multilight = true;
                        }
                        if (!nr2.getText().equals("")) {
                            lcLine.setNr2(nr2.getText());
                            multilight = true;
                        }
                        if (multilight) {
                            lcLine.setType(PblGadgetType.ML.toString());
                        } else {
                            lcLine.setType(PblGadgetType.PBL.toString());
                        }
                        // A non-null argument overrides the field, which is how the SELECT second
                        // line gets "AAA"; null falls back to the typed text.
                        lcLine.setShow(showText == null ? display.getText() : showText);
                        lcLine.setMin(minText == null ? min.getText() : minText);
                        lcLine.setMax(maxText == null ? max.getText() : maxText);
                        // Each mode is sent as its enum name via toString, or null when its combo
                        // has no selection.
                        AnnounceLcLine.PCXDisplayMode dMode = (AnnounceLcLine.PCXDisplayMode) displayMode.getSelectedItem();
                        lcLine.setDisplay(dMode != null ? dMode.toString() : null);
                        AnnounceLcLine.PCXDisplayMode bMode = (AnnounceLcLine.PCXDisplayMode) buttonMode.getSelectedItem();
                        lcLine.setLed(bMode != null ? bMode.toString() : null);
                        AnnounceLcLine.PCXDisplayMode b2Mode = (AnnounceLcLine.PCXDisplayMode) button2Mode.getSelectedItem();
                        lcLine.setLed2(b2Mode != null ? b2Mode.toString() : null);
                        AnnounceLcLine.PCXAcknowledgeMode aMode = (AnnounceLcLine.PCXAcknowledgeMode) ackMode.getSelectedItem();
                        lcLine.setButton(aMode != null ? aMode.toString() : null);
                        AnnounceLcLine.PCXAcknowledgeMode a2Mode = (AnnounceLcLine.PCXAcknowledgeMode) ackMode2.getSelectedItem();
                        lcLine.setButton2(a2Mode != null ? a2Mode.toString() : null);
                        AnnounceLcLine.PCXCorrectionMode cMode = (AnnounceLcLine.PCXCorrectionMode) correctionMode.getSelectedItem();
                        lcLine.setCorrection(cMode != null ? cMode.toString() : null);
                        return lcLine;
                    }
                });
                // Runs right after the event is queued, in the click handler, so it does not wait
                // for the telegram to be processed.
                PCXPBLControllerRuntimeDialog.this.getAnimation().refresh();
            }
        });
        
        this.display = new JTextField();
        this.min = new JTextField();
        this.max = new JTextField();
        this.nr = new JTextField();
        this.addr = new JTextField();
        this.nr2 = new JTextField();
        this.addr2 = new JTextField();
        this.displayMode = new JComboBox<>(AnnounceLcLine.PCXDisplayMode.values());
        // An index of -1 clears the initial selection so that no mode is sent unless the user
        // picks one; the same applies to the five combos below.
        this.displayMode.setSelectedIndex(-1);
        this.buttonMode = new JComboBox<>(AnnounceLcLine.PCXDisplayMode.values());
        this.buttonMode.setSelectedIndex(-1);
        this.button2Mode = new JComboBox<>(AnnounceLcLine.PCXDisplayMode.values());
        this.button2Mode.setSelectedIndex(-1);
        this.correctionMode = new JComboBox<>(AnnounceLcLine.PCXCorrectionMode.values());
        this.correctionMode.setSelectedIndex(-1);
        this.ackMode = new JComboBox<>(AnnounceLcLine.PCXAcknowledgeMode.values());
        this.ackMode.setSelectedIndex(-1);
        this.ackMode2 = new JComboBox<>(AnnounceLcLine.PCXAcknowledgeMode.values());
        this.ackMode2.setSelectedIndex(-1);
        
        JPanel panel = new JPanel();

        // Fourteen rows: the thirteen labelled inputs plus the button, in the order added below.
        panel.setLayout(new GridLayout(14, 1, 5, 5));

        panel.add(DialogUtils.createLabelledComponent("Display", this.display));
        panel.add(DialogUtils.createLabelledComponent("Minimum", this.min));
        panel.add(DialogUtils.createLabelledComponent("Maximum", this.max));
        panel.add(DialogUtils.createLabelledComponent("Nr", this.nr));
        panel.add(DialogUtils.createLabelledComponent("Addr", this.addr));
        panel.add(DialogUtils.createLabelledComponent("Nr2", this.nr2));
        panel.add(DialogUtils.createLabelledComponent("Addr2", this.addr2));
        panel.add(DialogUtils.createLabelledComponent("Display Mode:", this.displayMode));
        panel.add(DialogUtils.createLabelledComponent("Button Mode:", this.buttonMode));
        panel.add(DialogUtils.createLabelledComponent("Button Mode (ML):", this.button2Mode));
        panel.add(DialogUtils.createLabelledComponent("Correction Mode:", this.correctionMode));
        panel.add(DialogUtils.createLabelledComponent("AckMode:", this.ackMode));
        panel.add(DialogUtils.createLabelledComponent("AckMode (ML):", this.ackMode2));
        panel.add(gadgetButton);

        return panel;
    }

    /**
     * Builds the blank tab, which sends a single LcBlankLine wrapped in LcBlankLc and Blank.
     * Unlike the order tab, it makes no empty-field check, so empty Nr, Addr or Id are sent as
     * empty strings.
     */
    private Component createSendBlankPanel() {
        JButton gadgetButton;
        gadgetButton = DialogUtils.createButton("Send Blank", new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                PCXPBLControllerRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        LcBlankLine lcBlankLine = new LcBlankLine();
                        lcBlankLine.setAddr(blankAddr.getText());
                        lcBlankLine.setNr(blankNr.getText());
                        lcBlankLine.setId(blankId.getText());

                        LcBlankLc lcBlankLc = new LcBlankLc();
                        // Adds to the list returned by the payload object, so the line is assumed
                        // to land in the payload itself rather than in a separate list.
                        List<LcBlankLine> lines = lcBlankLc.getLines();
                        lines.add(lcBlankLine);

                        Blank blank = new Blank();
                        blank.setLc(lcBlankLc);

                        PCXTelegram telegram = new PCXTelegram();
                        telegram.setConnectionId(connectionId);
                        telegram.setPayload(blank);
                        telegram.setPcxConnectionType(PCXConnectionType.COMMAND);

                        connector.receiveTelegram(telegram);
                    }
                });
                PCXPBLControllerRuntimeDialog.this.getAnimation().refresh();
            }
        });

        this.blankNr = new JTextField();
        this.blankAddr = new JTextField();
        this.blankId = new JTextField();

        JPanel panel = new JPanel();

        // Four rows: the three inputs and the button.
        panel.setLayout(new GridLayout(4, 1, 5, 5));

        panel.add(DialogUtils.createLabelledComponent("Nr", this.blankNr));
        panel.add(DialogUtils.createLabelledComponent("Addr", this.blankAddr));
        panel.add(DialogUtils.createLabelledComponent("Id", this.blankId));
        panel.add(gadgetButton);

        return panel;
    }

    /**
     * Builds the config tab: one LcLineEntry inside one LineControllerLine inside one
     * LineController, wrapped in a Config payload. It sends exactly one entry per click and does
     * not check for empty fields.
     */
    private Component createSendConfigPanel() {
        JButton gadgetButton;
        gadgetButton = DialogUtils.createButton("Send Config", new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                PCXPBLControllerRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        LcLineEntry configEntry = new LcLineEntry();
                        configEntry.setAddr(cfgEntryAddr.getText());
                        configEntry.setCount(cfgEntryCount.getText());
                        configEntry.setFrom(cfgEntryFrom.getText());
                        configEntry.setTo(cfgEntryTo.getText());
                        // cfgEntryType starts at index 0, so it is normally non-null; the null
                        // branch applies only if the selection has been cleared.
                        PblGadgetType gadgetType = (PblGadgetType) cfgEntryType.getSelectedItem();
                        configEntry.setType(gadgetType != null ? gadgetType.toString() : null);
                        
                        LineControllerLine configLine = new LineControllerLine();
                        configLine.setNr(cfgNr.getText());

                        List<LcLineEntry> entries = configLine.getEntries();
                        entries.add(configEntry);

                        LineController configLc = new LineController();

                        List<LineControllerLine> lines = configLc.getLines();
                        lines.add(configLine);

                        Config config = new Config();
                        config.setLc(configLc);

                        PCXTelegram telegram = new PCXTelegram();
                        telegram.setConnectionId(connectionId);
                        telegram.setPayload(config);
                        telegram.setPcxConnectionType(PCXConnectionType.COMMAND);

                        connector.receiveTelegram(telegram);
                    }
                });
                PCXPBLControllerRuntimeDialog.this.getAnimation().refresh();
            }
        });

        this.cfgNr = new JTextField();
        this.cfgEntryAddr = new JTextField();
        this.cfgEntryType = new JComboBox<>(PblGadgetType.values());
        // Index 0 preselects the first gadget type, unlike the order-tab combos, which start
        // empty.
        this.cfgEntryType.setSelectedIndex(0);
        this.cfgEntryFrom = new JTextField();
        this.cfgEntryTo = new JTextField();
        this.cfgEntryCount = new JTextField();

        JPanel panel = new JPanel();

        // Seven rows: six labelled inputs and the button.
        panel.setLayout(new GridLayout(7, 1, 5, 5));

        panel.add(DialogUtils.createLabelledComponent("Nr", this.cfgNr));
        panel.add(DialogUtils.createLabelledComponent("Addr", this.cfgEntryAddr));
        panel.add(DialogUtils.createLabelledComponent("Type", this.cfgEntryType));
        panel.add(DialogUtils.createLabelledComponent("From", this.cfgEntryFrom));
        panel.add(DialogUtils.createLabelledComponent("To", this.cfgEntryTo));
        panel.add(DialogUtils.createLabelledComponent("Count", this.cfgEntryCount));
        panel.add(gadgetButton);

        return panel;
    }
    
    /**
     * Builds the state tab, whose two buttons switch the controller's automatic mode inside a core
     * event. Both cast the dialog's entity to PCXPBLController and throw ClassCastException if
     * another entity type was prepared.
     */
    public JPanel createModePanel()
    {
        JButton automaticOnButton = DialogUtils.createButton("Automatic on", new ActionListener()
        {
            @Override
			public synchronized void actionPerformed(ActionEvent e)
            {
                PCXPBLControllerRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable()
                {                    
                    @Override
                    public void run()
                    {
                    	PCXPBLController controller = (PCXPBLController)PCXPBLControllerRuntimeDialog.this.entity;
                        controller.onAutomaticOn();
                    }
                });
                PCXPBLControllerRuntimeDialog.this.getAnimation().refresh(); 
            }
        });       
        
        JButton automaticOffButton = DialogUtils.createButton("Automatic off", new ActionListener()
        {
            @Override
			public synchronized void actionPerformed(ActionEvent e)
            {
                PCXPBLControllerRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable()
                {                    
                    @Override
                    public void run()
                    {
                    	PCXPBLController controller = (PCXPBLController)PCXPBLControllerRuntimeDialog.this.entity;
                        controller.onAutomaticOff();
                    }
                });
                PCXPBLControllerRuntimeDialog.this.getAnimation().refresh(); 
            }
        });
        
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(2, 1, 5, 5));
        panel.add(automaticOnButton);
        panel.add(automaticOffButton);
         
        return panel;
    }

    /**
     * Builds the scan tab, which sends the typed barcode as the serial data of an Action payload.
     */
    private Component createScanPanel() {
        JButton scanButton;
        scanButton = DialogUtils.createButton("Send Scanmessage", new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                PCXPBLControllerRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                        // An empty barcode aborts the event without sending; any other text is
                        // sent unchanged.
                        if (PCXPBLControllerRuntimeDialog.this.barcode.getText().equals("")) return;
                        ActionLinecontrollerSerial scanMessage = new ActionLinecontrollerSerial();
                        String text = barcode.getText();
                        scanMessage.setData(text);
                        Action action = new Action();
                        action.setSerial(scanMessage);
                        
                        PCXTelegram telegram = new PCXTelegram();
                        telegram.setConnectionId(connectionId);
                        telegram.setPayload(action);
                        telegram.setPcxConnectionType(PCXConnectionType.COMMAND);
                        
                        // Unlike the other tabs, this goes through sendTelegram with the
                        // controller entity as the sender, so the scan travels out from the
                        // controller rather than arriving at it.
                        connector.sendTelegram(entity, telegram);
                    }
                });
                PCXPBLControllerRuntimeDialog.this.getAnimation().refresh();
            }
        });

        this.barcode = new JTextField("");

        JPanel panel = new JPanel();

        // Ten grid rows hold only the field and the button; the empty rows keep both at the same
        // height as rows in the other tabs' grids.
        panel.setLayout(new GridLayout(10, 1, 5, 5));

        panel.add(DialogUtils.createLabelledComponent("Barcode:", this.barcode));
        panel.add(scanButton);

        return panel;
    }
}
