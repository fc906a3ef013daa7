/*
 * Supplies a shared panel that turns a JSON string typed by the user into an SDXP telegram and
 * either injects it as received or sends it. Subclasses decide what receiving and sending mean by
 * implementing the two abstract hooks. Each button parses the text when clicked, on the Swing
 * thread, and then queues the hook call as an external event on the entity's core, so the telegram
 * is handled inside the simulation's own event processing rather than in the click handler. A
 * parse failure throws before anything is queued.
 */
package com.dalmelix.simulation.dialogs.sdxp;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.sdxp.ConnectorSdxp;
import com.dalmelix.simulation.utils.DialogUtils;
import com.obtedor.socif.sdxp.SdxpTelegram;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Simulation runtime dialog for an entity based on SDXP
 */
public abstract class EntityRuntimeDialogWithJsonTelegramPanel extends EntityRuntimeDialog {
    public EntityRuntimeDialogWithJsonTelegramPanel(JFrame parent) {
        super(parent);

    }

    private static final long serialVersionUID = 1L;

    /* panels */
    protected JTextArea jsonTelInput;

    /**
     * Send the SDXP telegram to MFS
     * 
     * @param telegram the telegram
     */
    protected abstract void sendTelegram(SdxpTelegram telegram);

    /**
     * Handle the SDXP telegram as though it had been received from MFS
     * 
     * @param telegram the telegram
     */
    protected abstract void onSdxpTelegram(SdxpTelegram telegram);

    /**
     * Create a panel to input an SDXP telegram as JSON string
     * 
     * @return the JSON telegram panel
     */
    public JPanel createJsonTelegramPanel() {
        JButton receiveButton = DialogUtils.createButton("Receive Telegram", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                // Declared final so the anonymous Runnable below can capture the parsed telegram.
                final SdxpTelegram telegram;
                try {
                    // Parsing happens in the click, so malformed JSON fails immediately instead of
                    // inside the simulation event.
                    telegram = ConnectorSdxp.getObjectReader().readValue(jsonTelInput.getText());
                } catch (Exception ex) {
                    // The rethrown exception quotes the whole input between > and < and keeps the
                    // parser error as its cause; no event is queued in that case.
                    throw new RuntimeException("parse error: unable to create an SDXP telegram from JSON string >"
                            + jsonTelInput.getText() + "<", ex);
                }

                // The hook runs only when the core processes its external events, not during this
                // click.
                entity.getCore().addExternalEvent(new Runnable() {

                    @Override
                    public void run() {
                        onSdxpTelegram(telegram);
                    }
                });
                // The animation is refreshed straight after queuing, whether or not the queued
                // event has run yet.
                getAnimation().refresh();
            }
        });
        receiveButton.setToolTipText("handle the SDXP telegram as though it had been received from MFS");

        // Mirrors the receive button step for step, except that the queued event calls
        // sendTelegram.
        JButton sendButton = DialogUtils.createButton("Send Telegram to MFS", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                final SdxpTelegram telegram;
                try {
                    telegram = ConnectorSdxp.getObjectReader().readValue(jsonTelInput.getText());
                } catch (Exception ex) {
                    throw new RuntimeException("parse error: unable to create an SDXP telegram from JSON string >"
                            + jsonTelInput.getText() + "<", ex);
                }

                entity.getCore().addExternalEvent(new Runnable() {

                    @Override
                    public void run() {
                        sendTelegram(telegram);
                    }
                });
                getAnimation().refresh();
            }
        });
        sendButton.setToolTipText("send the SDXP telegram to MFS");

        JPanel panel = new JPanel();
        // A 10-row by 30-column area with line wrapping, so long single-line JSON stays readable
        // without horizontal scrolling.
        jsonTelInput = new JTextArea(10, 30);
        jsonTelInput.setLineWrap(true);

        panel.setLayout(new BorderLayout());
        panel.add(new JLabel("JSON string for SDXP telegram:"), BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(jsonTelInput);
        panel.add(scroll, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        buttons.setLayout(new BorderLayout());
        // Receive sits above Send in the bottom strip.
        buttons.add(receiveButton, BorderLayout.NORTH);
        buttons.add(sendButton, BorderLayout.SOUTH);
        panel.add(buttons, BorderLayout.SOUTH);

        return panel;
    }
}
