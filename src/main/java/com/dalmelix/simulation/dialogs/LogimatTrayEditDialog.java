/*
 * Modal dialog for creating or editing a LogimatTray of a Logimat and choosing the support it
 * rests on. show stores the Logimat and the tray (null for a new tray) and calls onPrepare.
 * onPrepare fills the form with the tray's values or with defaults, then lists the supports the
 * Logimat offers for the entered tray number and height. That list is rebuilt on every key release
 * in the height field. On OK, onAccept validates all numeric text through checkFields, copies the
 * form onto the tray, places it on the selected support and passes it to Logimat.sendTrayUpdate.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.entities.Logimat;
import com.dalmelix.simulation.entities.LogimatSupport;
import com.dalmelix.simulation.entities.LogimatTray;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LogimatTrayEditDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    protected JTextField textTrayNo = new JTextField();
    protected JCheckBox checkBroken = new JCheckBox();
    protected JCheckBox checkBlocked = new JCheckBox();
    protected JCheckBox checkTrayEmpty = new JCheckBox();
    protected JTextField textMaximumLoad = new JTextField();
    protected JTextField textWeight = new JTextField();
    protected JTextField textHeight = new JTextField();
    /**
     * Floor height and floor type are locked read-only by onPrepare, yet onAccept still parses
     * them back onto the tray.
     */
    protected JTextField floorHeight = new JTextField();
    protected JTextField floorType = new JTextField();
    protected JTextField trayName = new JTextField();
    protected JTextField textID = new JTextField();
    /**
     * Tilt, security and class come from fixed string lists, so onAccept parses them with
     * Byte.parseByte without a separate check.
     */
    protected JComboBox<String> comboTilt = new JComboBox<String>(new String[] { "0", "1" });
    protected JComboBox<String> comboSecurity = new JComboBox<String>(new String[] { "0", "1" });
    protected JTextField textVelocityH = new JTextField();
    protected JTextField textVelocityV = new JTextField();
    protected JTextField textAccelerationH = new JTextField();
    protected JTextField textAccelerationV = new JTextField();
    protected JTextField textDecelerationH = new JTextField();
    protected JTextField textDecelerationV = new JTextField();
    protected JComboBox<String> comboClass = new JComboBox<String>(new String[] { "0", "1", "2", "3" });
    protected JTextField textTrayCycles = new JTextField();
    /**
     * refreshSupports fills this with entries formatted as side/supportNo, and onAccept splits
     * them apart again.
     */
    protected JComboBox<String> comboSupport = new JComboBox<String>();

    protected Logimat logimat = null;
    /**
     * Set by show; null means OK will create a new tray instead of editing one.
     */
    protected LogimatTray tray = null;

    public LogimatTrayEditDialog(JDialog dialog) {
        // The dialog is modal, so show does not return until OK or Cancel hides it.
        super(dialog, true);

        setTitle("Edit tray");
        setLayout(new BorderLayout());

        JPanel editPanel = new JPanel();

        // edit tray panel
        editPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        editPanel.setLayout(new GridLayout(0, 1, 5, 5));


        editPanel.add(DialogUtils.createLabelledComponent("tray number:", textTrayNo));
        editPanel.add(DialogUtils.createLabelledComponent("broken:", checkBroken));
        editPanel.add(DialogUtils.createLabelledComponent("blocked:", checkBlocked));
        editPanel.add(DialogUtils.createLabelledComponent("empty:", checkTrayEmpty));
        editPanel.add(DialogUtils.createLabelledComponent("maximum load:", textMaximumLoad));
        editPanel.add(DialogUtils.createLabelledComponent("weight:", textWeight));
        editPanel.add(DialogUtils.createLabelledComponent("height:", textHeight));
        editPanel.add(DialogUtils.createLabelledComponent("floor height:", floorHeight));
        editPanel.add(DialogUtils.createLabelledComponent("floor type:", floorType));
        editPanel.add(DialogUtils.createLabelledComponent("name:", trayName));
        editPanel.add(DialogUtils.createLabelledComponent("ID:", textID));
        editPanel.add(DialogUtils.createLabelledComponent("tilt:", comboTilt));
        editPanel.add(DialogUtils.createLabelledComponent("security:", comboSecurity));
        editPanel.add(DialogUtils.createLabelledComponent("velocity horizontal:", textVelocityH));
        editPanel.add(DialogUtils.createLabelledComponent("velocity vertical:", textVelocityV));
        editPanel.add(DialogUtils.createLabelledComponent("acceleration horizontal:", textAccelerationH));
        editPanel.add(DialogUtils.createLabelledComponent("acceleration vertical:", textAccelerationV));
        editPanel.add(DialogUtils.createLabelledComponent("deceleration horizontal:", textDecelerationH));
        editPanel.add(DialogUtils.createLabelledComponent("deceleration vertical:", textDecelerationV));
        editPanel.add(DialogUtils.createLabelledComponent("class:", comboClass));
        editPanel.add(DialogUtils.createLabelledComponent("trayCycles:", textTrayCycles));
        editPanel.add(DialogUtils.createLabelledComponent("support:", comboSupport));

        // action buttons panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(DialogUtils.createButton("OK", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // An exception from onAccept, such as a NumberFormatException from checkFields,
                // skips the hide below and keeps the dialog open.
                onAccept();
                setVisible(false);
            }
        }));
        buttonPanel.add(DialogUtils.createButton("Cancel", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                setVisible(false);
            }
        }));

        // The available supports depend on tray height, so the list is rebuilt after each key in
        // the height field, even while the text is not yet a number.
        textHeight.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                refreshSupports();
            }
        });

        add(editPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        pack();

        setLocationRelativeTo(null);

        setVisible(false);
    }

    private void refreshSupports() {
        // A temporary tray carries only the number and height as the query for
        // getAvailableSupports; the tray being edited is not touched.
        LogimatTray currentTray = new LogimatTray();
        int currentTrayNo = 0;
        // These defaults stay in place when a field does not parse. Typing abc as the height
        // queries with height 1.
        int trayHeight = 1;

        try {
            // Parse failures are ignored, so half-typed input falls back to the default instead of
            // throwing out of the key listener.
            currentTrayNo = Integer.parseInt(textTrayNo.getText());
        } catch (Exception e) {
        }
        try {
            trayHeight = Integer.parseInt(textHeight.getText());
        } catch (Exception e) {
        }

        currentTray.setTrayNo(currentTrayNo);
        currentTray.setTrayHeight(trayHeight);

        // update availble supports
        comboSupport.removeAllItems();
        // Tracks the index of the entry just added, because setSelectedIndex needs an index rather
        // than the string.
        int position = 0;
        for (LogimatSupport support : logimat.getAvailableSupports(currentTray)) {
            comboSupport.addItem(support.getSide() + "/" + support.getSupportNo());

            // An existing tray's current support is preselected by matching side and support
            // number; side 2 and support 5 select the entry 2/5.
            if (tray !=null && support.getSide() == tray.getSupport().getSide() && support.getSupportNo() == tray.getSupport().getSupportNo()) {
                comboSupport.setSelectedIndex(position);
            }
            ++position; 
        }

    }

    public void show(Logimat _logimat, LogimatTray _tray) {
        logimat = _logimat;
        tray = _tray;
        onPrepare();
        setVisible(true);
    }

    public void onPrepare() {

        if (tray != null) {
            textTrayNo.setText(Integer.toString(tray.getTrayNo()));
            checkBroken.setSelected(tray.isBroken());
            checkBlocked.setSelected(tray.isBlocked());
            checkTrayEmpty.setSelected(tray.isTrayEmpty());
            textMaximumLoad.setText(Integer.toString(tray.getMaximumLoad()));
            textWeight.setText(Integer.toString(tray.getTrayWeight()));
            textHeight.setText(Integer.toString(tray.getTrayHeight()));
            floorHeight.setText(Integer.toString(tray.getFloorHeight()));
            floorType.setText(Byte.toString(tray.getFloorType()));
            trayName.setText(tray.getTrayName());
            textID.setText(tray.getTrayID());
            comboTilt.setSelectedItem(Byte.toString(tray.getTilt()));
            comboSecurity.setSelectedItem(Byte.toString(tray.getSecurity()));
            textVelocityH.setText(Byte.toString(tray.getVelocityHorizontal()));
            textVelocityV.setText(Byte.toString(tray.getVelocityVertical()));
            textAccelerationH.setText(Byte.toString(tray.getAccelerationHorizontal()));
            textAccelerationV.setText(Byte.toString(tray.getAccelerationVertical()));
            textDecelerationH.setText(Byte.toString(tray.getDecelerationHorizontal()));
            textDecelerationV.setText(Byte.toString(tray.getDecelerationVertical()));
            comboClass.setSelectedItem(Byte.toString(tray.getClassABC()));
            textTrayCycles.setText(Long.toString(tray.getTrayCycles()));

        } else {
            // A new tray's number must be typed in, so the field is made editable.
            textTrayNo.setEditable(true);
            textTrayNo.setText("");
            checkBroken.setSelected(false);
            checkBlocked.setSelected(false);
            checkTrayEmpty.setSelected(false);
            // Defaults for a new tray; the byte fields use 100, which fits Byte.parseByte's range
            // of -128 to 127.
            textMaximumLoad.setText("100");
            textWeight.setText("10");
            textHeight.setText("100");
            floorHeight.setText("10");
            floorType.setText("1");
            trayName.setText("");
            textID.setText("18888888101");
            comboTilt.setSelectedItem("0");
            comboSecurity.setSelectedItem("0");
            textVelocityH.setText("100");
            textVelocityV.setText("100");
            textAccelerationH.setText("100");
            textAccelerationV.setText("100");
            textDecelerationH.setText("100");
            textDecelerationV.setText("100");
            comboClass.setSelectedItem("0");
            textTrayCycles.setText("0");
        }

        floorHeight.setEditable(false);
        floorType.setEditable(false);
        // Runs last because it reads the tray number and height that were just written into the
        // fields.
        refreshSupports();

    }

    public void onAccept() {
        // Validation comes first, so a bad field throws before a tray is created or taken off its
        // support.
        checkFields();
        boolean newTray = false;
        if (tray == null) {
            tray = new LogimatTray();
            tray.setTrayNo(Integer.parseInt(textTrayNo.getText()));
            newTray = true;
        }
        else {
            // An edited tray is taken off its current support before the new values are applied,
            // so it can be put on the selected support below.
            logimat.removeTrayFromSupport(tray);
        }

        tray.setTrayNo(Integer.parseInt(textTrayNo.getText()));
        tray.setBroken(checkBroken.isSelected());
        tray.setBlocked(checkBlocked.isSelected());
        tray.setTrayEmpty(checkTrayEmpty.isSelected());
        tray.setMaximumLoad(Integer.parseInt(textMaximumLoad.getText()));
        tray.setTrayWeight(Integer.parseInt(textWeight.getText()));
        tray.setTrayHeight(Integer.parseInt(textHeight.getText()));
        tray.setFloorHeight(Integer.parseInt(floorHeight.getText()));
        tray.setFloorType(Byte.parseByte(floorType.getText()));
        tray.setTrayName(trayName.getText());
        tray.setTrayID(textID.getText());
        tray.setTilt(Byte.parseByte(comboTilt.getSelectedItem().toString()));
        tray.setSecurity(Byte.parseByte(comboSecurity.getSelectedItem().toString()));
        tray.setVelocityHorizontal(Byte.parseByte(textVelocityH.getText()));
        tray.setVelocityVertical(Byte.parseByte(textVelocityV.getText()));
        tray.setAccelerationHorizontal(Byte.parseByte(textAccelerationH.getText()));
        tray.setAccelerationVertical(Byte.parseByte(textAccelerationV.getText()));
        tray.setDecelerationHorizontal(Byte.parseByte(textDecelerationH.getText()));
        tray.setDecelerationVertical(Byte.parseByte(textDecelerationV.getText()));
        tray.setClassABC(Byte.parseByte(comboClass.getSelectedItem().toString()));
        tray.setTrayCycles(Integer.parseInt(textTrayCycles.getText()));

        int side = 0;
        int supportNo = 0;

        // selected support is formatted as "side/supportNo"
        String[] s = comboSupport.getSelectedItem().toString().split("/");
        // For the entry 1/3 this gives side 1 and support number 3.
        side = Integer.parseInt(s[0]);
        supportNo = Integer.parseInt(s[1]);

        // A new tray is registered with the Logimat together with its support coordinates. An
        // existing one is put on the support that findSupport returns for them.
        if (newTray) {
            logimat.addTray(tray, side, supportNo);
        } else {
            logimat.putTrayOnSupport(tray, logimat.findSupport(side, supportNo));
        }

        // Both paths end by sending the tray's update through the Logimat.
        logimat.sendTrayUpdate(tray);
    }

    /**
     * Parses every numeric field and the support selection without changing anything, so a bad
     * value throws NumberFormatException before the tray or the Logimat is touched.
     */
    private void checkFields() {
        Integer.parseInt(textTrayNo.getText());
        Integer.parseInt(textMaximumLoad.getText());
        Integer.parseInt(textWeight.getText());
        Integer.parseInt(textHeight.getText());
        Integer.parseInt(floorHeight.getText());
        Byte.parseByte(floorType.getText());
        // Byte fields accept only -128 to 127, so a velocity of 200 fails here.
        Byte.parseByte(textVelocityH.getText());
        Byte.parseByte(textVelocityV.getText());
        Byte.parseByte(textAccelerationH.getText());
        Byte.parseByte(textAccelerationV.getText());
        Byte.parseByte(textDecelerationH.getText());
        Byte.parseByte(textDecelerationV.getText());
        Integer.parseInt(textTrayCycles.getText());
        // String.valueOf turns an empty selection into the text null, so an empty support list
        // fails here as a NumberFormatException rather than as a NullPointerException in onAccept.
        // An entry without a slash fails with an ArrayIndexOutOfBoundsException on s[1].
        String[] s = String.valueOf(comboSupport.getSelectedItem()).split("/");
        Integer.parseInt(s[0]);
        Integer.parseInt(s[1]);
    }
}
