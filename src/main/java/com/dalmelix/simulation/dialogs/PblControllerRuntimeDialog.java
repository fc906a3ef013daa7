/*
 * Shows a runtime dialog for a PblController with three tabs. "State" queues automatic on or off.
 * "Scan Barcode" builds a PblScanTelegram from the barcode field and sends it through the
 * controller. "Send Order" assembles a text message from the order form and passes it to the first
 * ConnectorPblText found in the core, as an InboundTelegram tagged with the controller's sender
 * id. onPrepare resolves that connector and id, so it must run before an order is sent. Every
 * action is queued with addExternalEvent and followed by an animation refresh.
 */
package com.dalmelix.simulation.dialogs;

import com.raltaro.wasoc.api.telegram.InboundTelegram;
import com.raltaro.wasoc.api.telegram.TelegramSequenceInfo;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.ConnectorPblText;
import com.dalmelix.simulation.entities.PblController;
import com.dalmelix.simulation.telegrams.pbl.PblScanTelegram;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PblControllerRuntimeDialog extends EntityRuntimeDialog {

  /** Constant serial version UID. */
  private static final long serialVersionUID = 1L;

  /**
   * These are declared as Object but hold strings. StringBuilder.append(Object) uses toString, so
   * the appended text is the same.
   */
  private static final Object PICK_ORDER_TYPE = "order";
  private static final Object SPACE = " ";
  private static final Object LINE_PREFIX = "line=";
  private static final Object ADDR_PREFIX = "adr=";
  private static final Object DATA_PREFIX = "data=";

  /**
   * Both fields are transient, so they are not serialized with the dialog, and each onPrepare
   * resolves them again.
   */
  private transient ConnectorPblText connector;
  private transient String connectionId;

  protected JTextField barcode;
  protected JTextField display;
  protected JTextField min;
  protected JTextField max;
  protected JTextField line;
  protected JTextField adr;
  protected JTextField displayMode;
  protected JTextField buttonMode;
  protected JTextField correctionMode;
  protected JTextField ackMode;

  public PblControllerRuntimeDialog(JFrame parent) {
    super(parent);
    setSize(360, 480);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    JPanel stateTab = DialogUtils.createTabPanel("State", tabbedPane);
    stateTab.setLayout(new FlowLayout(FlowLayout.LEFT));
    stateTab.add(createModePanel());
    JPanel scanTab = DialogUtils.createTabPanel("Scan Barcode", tabbedPane);
    scanTab.setLayout(new FlowLayout(FlowLayout.LEFT));
    scanTab.add(createScanPanel());
    JPanel gadgetTab = DialogUtils.createTabPanel("Send Order", tabbedPane);
    gadgetTab.setLayout(new FlowLayout(FlowLayout.LEFT));
    gadgetTab.add(createSendOrderPanel());
  }

  @Override
  public void onPrepare(Entity _entity) {
    super.onPrepare(_entity);
    // Takes the first ConnectorPblText among the core's entities. Optional.get throws
    // NoSuchElementException when the model has none.
    connector = _entity.getCore().getEntities().stream().filter(e -> ((e instanceof ConnectorPblText))).map(e -> ((ConnectorPblText) e))
      .findFirst().get();
    // connectionId is only assigned for a PblController. For any other entity it keeps its earlier
    // value, or null on first use.
    if (_entity instanceof PblController) {
      PblController controller = (PblController) _entity;
      this.connectionId = Integer.toString(controller.getSenderId());
    }
  }

  private Component createSendOrderPanel() {
    JButton gadgetButton = DialogUtils.createButton("Send Order", new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        entity.getCore().addExternalEvent(new Runnable() {
          @Override
          public void run() {
            // The form is read when the core runs the event, not at click time. If line or adr is
            // empty, nothing is sent and nothing is logged.
            if (!line.getText().equals("") && !adr.getText().equals("")) {
              StringBuilder sb = new StringBuilder();
              sb.append(PICK_ORDER_TYPE).append(SPACE);
              sb.append(LINE_PREFIX).append(line.getText()).append(SPACE);
              sb.append(ADDR_PREFIX).append(adr.getText()).append(SPACE);
              sb.append(DATA_PREFIX).append("A");
              sb.append(display.getText());
              sb.append(min.getText());
              sb.append(max.getText());
              sb.append(displayMode.getText());
              sb.append(buttonMode.getText());
              sb.append(correctionMode.getText());
              sb.append(ackMode.getText());
              // getBytes() encodes with the platform default charset.
              InboundTelegram tel = new InboundTelegram(sb.toString().getBytes(), null);
              // The telegram is tagged with the controller's sender id, and its sequence info is
              // built from an empty string, 1L and the current time.
              tel.setConnectionData(connectionId, new TelegramSequenceInfo("", 1L, System.currentTimeMillis()));
              // The telegram goes straight into the connector's inbound handling, so it is
              // processed like one received from outside.
              connector.handleTelegram(tel);
            }
          }
        });
        getAnimation().refresh();
      }
    });

    display = new JTextField();
    min = new JTextField();
    max = new JTextField();
    line = new JTextField();
    adr = new JTextField();
    displayMode = new JTextField();
    buttonMode = new JTextField();
    correctionMode = new JTextField();
    ackMode = new JTextField();

    JPanel panel = new JPanel();
    // The grid has ten rows: nine labelled fields and the send button.
    panel.setLayout(new GridLayout(10, 1, 5, 5));
    panel.add(DialogUtils.createLabelledComponent("Display", display));
    panel.add(DialogUtils.createLabelledComponent("Minimum", min));
    panel.add(DialogUtils.createLabelledComponent("Maximum", max));
    panel.add(DialogUtils.createLabelledComponent("Line", line));
    panel.add(DialogUtils.createLabelledComponent("Adr", adr));
    panel.add(DialogUtils.createLabelledComponent("Display Mode:", displayMode));
    panel.add(DialogUtils.createLabelledComponent("Button Mode:", buttonMode));
    panel.add(DialogUtils.createLabelledComponent("Correction Mode:", correctionMode));
    panel.add(DialogUtils.createLabelledComponent("Acknowledge Mode:", ackMode));
    panel.add(gadgetButton);
    return panel;
  }

  public JPanel createModePanel() {
    JButton automaticOnButton = DialogUtils.createButton("Automatic on", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        entity.getCore().addExternalEvent(new Runnable() {

          @Override
          public void run() {
            // Switching automatic mode runs as a core event. The cast assumes the prepared entity
            // is a PblController.
            PblController controller = (PblController) entity;
            controller.onAutomaticOn();
          }
        });
        getAnimation().refresh();
      }
    });

    JButton automaticOffButton = DialogUtils.createButton("Automatic off", new ActionListener() {
      @Override
      public synchronized void actionPerformed(ActionEvent e) {
        entity.getCore().addExternalEvent(new Runnable() {

          @Override
          public void run() {
            PblController controller = (PblController) entity;
            controller.onAutomaticOff();
          }
        });
        getAnimation().refresh();
      }
    });

    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(2, 1, 5, 5));
    panel.add(automaticOnButton);
    panel.add(automaticOffButton);
    return panel;

  }

  private Component createScanPanel() {
    JButton scanButton = DialogUtils.createButton("Send Scanmessage", new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        entity.getCore().addExternalEvent(new Runnable() {
          @Override
          public void run() {
            PblController controller = (PblController) entity;
            // The barcode is read when the event runs. PblScanTelegram.build turns it into a
            // telegram, and the controller sends it.
            if (barcode.getText() != null) {
              controller.sendTelegram(PblScanTelegram.build(barcode.getText()));
            }
          }
        });
        getAnimation().refresh();
      }
    });
    barcode = new JTextField("");

    JPanel panel = new JPanel();
    // The grid has ten rows, but only the barcode field and the button are added.
    panel.setLayout(new GridLayout(10, 1, 5, 5));
    panel.add(DialogUtils.createLabelledComponent("Barcode:", barcode));
    panel.add(scanButton);
    return panel;
  }
}
