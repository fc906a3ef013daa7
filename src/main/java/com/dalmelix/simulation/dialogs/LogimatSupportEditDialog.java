/*
 * Modal dialog that shows one LogimatSupport of a Logimat in form fields and, on OK, writes the
 * edited values back. show stores the Logimat and the support (null for a new one), and onPrepare
 * fills the form from them. The modal setVisible call then blocks until OK or Cancel hides the
 * dialog. OK runs onAccept, which parses the numeric fields, creates and registers a support if
 * none was given, copies every field except the support number onto it and passes it to
 * Logimat.sendSupportUpdate. Cancel only hides the dialog and leaves the support as it was.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.entities.Logimat;
import com.dalmelix.simulation.entities.LogimatSupport;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LogimatSupportEditDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty; its items are rebuilt on every onPrepare from the Logimat's opening count.
     */
    protected JComboBox<String> comboOpening = new JComboBox<String>();
    /**
     * Side choices are fixed strings, which onAccept turns back into numbers with Byte.parseByte.
     */
    protected JComboBox<String> comboSide = new JComboBox<String>(new String[] { "1", "2" });
    protected JTextField textSupportNo = new JTextField();
    protected JTextField textHeight = new JTextField();
    protected JTextField textAbsolutePosition = new JTextField();
    protected JTextField textDeep = new JTextField();
    protected JCheckBox checkConnectable = new JCheckBox();
    protected JCheckBox checkBroken = new JCheckBox();
    protected JCheckBox checkBlocked = new JCheckBox();
    protected JCheckBox checkTurbo = new JCheckBox();
    protected JCheckBox checkTrayOnSupport = new JCheckBox();
    protected JCheckBox checkOccupied = new JCheckBox();
    protected JCheckBox checkTeachOK = new JCheckBox();
    protected JCheckBox checkInstalled = new JCheckBox();

    /**
     * Set by show and read by onPrepare and onAccept; a null support means OK will create a new
     * one.
     */
    protected Logimat logimat = null;
    protected LogimatSupport support = null;

    public LogimatSupportEditDialog(JDialog dialog) {
        // The dialog is modal, so setVisible(true) in show blocks the caller until OK or Cancel
        // hides it.
        super(dialog, true);

        setTitle("Edit Support");
        setLayout(new BorderLayout());

        JPanel editPanel = new JPanel();
        // edit support panel
        editPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Zero rows and one column let the grid grow to one row per labelled field.
        editPanel.setLayout(new GridLayout(0, 1, 5, 5));

        editPanel.add(DialogUtils.createLabelledComponent("opening:", comboOpening));
        editPanel.add(DialogUtils.createLabelledComponent("side:", comboSide));
        editPanel.add(DialogUtils.createLabelledComponent("support no:", textSupportNo));
        editPanel.add(DialogUtils.createLabelledComponent("height:", textHeight));
        editPanel.add(DialogUtils.createLabelledComponent("absolut position:", textAbsolutePosition));
        editPanel.add(DialogUtils.createLabelledComponent("deep:", textDeep));
        editPanel.add(DialogUtils.createLabelledComponent("connectable:", checkConnectable));
        editPanel.add(DialogUtils.createLabelledComponent("broken:", checkBroken));
        editPanel.add(DialogUtils.createLabelledComponent("blocked:", checkBlocked));
        editPanel.add(DialogUtils.createLabelledComponent("turbo:", checkTurbo));
        editPanel.add(DialogUtils.createLabelledComponent("tray on support:", checkTrayOnSupport));
        editPanel.add(DialogUtils.createLabelledComponent("occupied:", checkOccupied));
        editPanel.add(DialogUtils.createLabelledComponent("teachOK:", checkTeachOK));
        editPanel.add(DialogUtils.createLabelledComponent("installed:", checkInstalled));
        // The support number is shown but cannot be edited, and onAccept never reads it back.
        textSupportNo.setEditable(false);

        // action buttons panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(DialogUtils.createButton("OK", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // If onAccept throws, for example on a blank or non-numeric height, the next line
                // is skipped and the dialog stays open.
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

        add(editPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // The window is sized once here from the components' preferred sizes, before any values
        // are filled in.
        pack();

        setLocationRelativeTo(null);

        setVisible(false);
    }

    /**
     * The Logimat must not be null because onPrepare reads its opening count; this call returns
     * only after the dialog is hidden again.
     */
    public void show(Logimat _logimat, LogimatSupport _support) {
        logimat = _logimat;
        support = _support;
        onPrepare();
        setVisible(true);
    }

    public void onPrepare() {
        // update openings
        comboOpening.removeAllItems();
        // The bound is inclusive, so a Logimat with 3 openings yields the items 0 through 3, four
        // in all.
        for (int i = 0; i <= logimat.getNumberOfOpenings(); ++i) {
            comboOpening.addItem(Integer.toString(i));
        }

        if (support != null) {
            // Combo items are strings, so the int opening and side are converted with
            // Integer.toString before matching.
            comboOpening.setSelectedItem(Integer.toString(support.getOpeningNo()));
            comboSide.setSelectedItem(Integer.toString(support.getSide()));
            textSupportNo.setText(Integer.toString(support.getSupportNo()));
            textHeight.setText(Integer.toString(support.getHeight()));
            textAbsolutePosition.setText(Integer.toString(support.getAbsolutePosition()));
            textDeep.setText(Integer.toString(support.getDeep()));
            checkConnectable.setSelected(support.isConnectable());
            checkBroken.setSelected(support.isBroken());
            checkBlocked.setSelected(support.isBlocked());
            checkTurbo.setSelected(support.isTurbo());
            checkTrayOnSupport.setSelected(support.isTrayOnSupport());
            checkOccupied.setSelected(support.isOccupied());
            checkTeachOK.setSelected(support.isTeachOK());
            checkInstalled.setSelected(support.isInstalled());
        }
        else {
            // A new support starts with blank numeric fields, connectable checked and every other
            // flag cleared.
            comboOpening.setSelectedItem("0");
            comboSide.setSelectedItem("1");
            textSupportNo.setText("");
            textHeight.setText("");
            textAbsolutePosition.setText("");
            textDeep.setText("");
            checkConnectable.setSelected(true);
            checkBroken.setSelected(false);
            checkBlocked.setSelected(false);
            checkTurbo.setSelected(false);
            checkTrayOnSupport.setSelected(false);
            checkOccupied.setSelected(false);
            checkTeachOK.setSelected(false);
            checkInstalled.setSelected(false);
        }
    }

    public void onAccept() {
        // The three numeric fields are parsed before anything is created or changed, so a
        // NumberFormatException here leaves the support and the Logimat untouched.
        int height = Integer.parseInt(textHeight.getText());
        int absolutePosition = Integer.parseInt(textAbsolutePosition.getText());
        int deep = Integer.parseInt(textDeep.getText());
        boolean newSupport = false;
        // No support was passed to show, so a new one is created. The flag records this because
        // the field is no longer null afterwards.
        if (support == null) {
            support = new LogimatSupport();
            newSupport = true;
        }

        support.setOpeningNo(Byte.parseByte(comboOpening.getSelectedItem().toString()));
        support.setSide(Byte.parseByte(comboSide.getSelectedItem().toString()));
        support.setHeight(height);
        support.setAbsolutePosition(absolutePosition);
        support.setDeep(deep);
        support.setConnectable(checkConnectable.isSelected());
        support.setBroken(checkBroken.isSelected());
        support.setBlocked(checkBlocked.isSelected());
        support.setTurbo(checkTurbo.isSelected());
        support.setTrayOnSupport(checkTrayOnSupport.isSelected());
        support.setOccupied(checkOccupied.isSelected());
        support.setTeachOK(checkTeachOK.isSelected());
        support.setInstalled(checkInstalled.isSelected());

        // Only a new support is added to the Logimat; both new and edited supports then go to
        // sendSupportUpdate.
        if (newSupport) {
            logimat.addSupport(support);
        }

        logimat.sendSupportUpdate(support);
    }
}
