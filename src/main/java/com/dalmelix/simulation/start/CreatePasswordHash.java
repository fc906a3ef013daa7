/*
 * Offers a user function that asks for a plain-text password and shows the salted hash from
 * AcxMD5Utilities in a copyable text area. action returns true only after OK was pressed and the
 * hash was shown.
 */
package com.dalmelix.simulation.start;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.etc.crypt.AcxMD5Utilities;
import com.dalmelix.simulation.functions.UserFunction;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class CreatePasswordHash implements UserFunction {
    @Override
    public String getTitle() {
        return "Create Password Hash"; //$NON-NLS-1$
    }

    @Override
    public String getToolTip() {
        return "Create an encrypted password hash for a specified plain-text password.<br>Can be used for encrypting the groovy console password, for example.";
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
        JTextField password = new JTextField("password");

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(2, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("Password:", password, 75, 200));

        // A null parent centres the dialog on screen. Cancel, or closing the window, gives a value
        // other than OK_OPTION, so the method returns false without hashing.
        int result = JOptionPane.showConfirmDialog(null, panel, "Create Password Hash",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (result == JOptionPane.OK_OPTION) {
            String saltedPasswordHash = AcxMD5Utilities.getSaltedPasswordHash(password.getText());
            // A text area rather than a label lets the user select and copy the hash, and the
            // monospaced font and 640x80 scroll pane keep a long value readable.
            JTextArea area = new JTextArea(saltedPasswordHash);
            area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 11));
            JScrollPane scroll = new JScrollPane(area);
            scroll.setPreferredSize(new Dimension(640, 80));
            JOptionPane.showMessageDialog(null,
                    scroll,
                    "Result", JOptionPane.INFORMATION_MESSAGE);
            return true;
        }

        return false;
    }

    /**
     * Offered while editing but not during animation, since enableInAnimation returns false.
     */
    @Override
    public boolean enableInEditor() {
        return true;
    }

    @Override
    public boolean enableInAnimation() {
        return false;
    }
}
