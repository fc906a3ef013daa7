/*
 * A modal dialog that edits a list of Property objects as rows of caption and text field. The
 * caller fills the list, through the constructor or getProperties, then calls confirm, which
 * builds the layout, shows the dialog and blocks until it closes. OK parses every field back into
 * the property at the same index and sets confirmed; Cancel or closing the window leaves the
 * properties as they were. The list is held by reference, so a caller keeps it and reads the
 * parsed values after confirm returns.
 */
package com.dalmelix.simulation.editor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class GenericPropertyInputDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final String title;
    
    private final Window parent;

    private final int inputWidth;
    
    private final int captionWidth;

    /**
     * Rows are matched to text fields by index, so the list must keep its size and order from
     * confirm until OK is pressed.
     */
    private List<Property> properties;

    /**
     * Starts false; only the OK handler sets it to true, so a window close also counts as not
     * confirmed.
     */
    private boolean confirmed;

    public GenericPropertyInputDialog(String title, Window parent) {
        // Both widths become 0, which confirm uses as the preferred width of every caption and
        // input field.
        this(title, parent, 0, 0);
    }

    public GenericPropertyInputDialog(String title, Window parent, int captionWidth, int inputWidth) {
        this(title, parent, captionWidth, inputWidth, null);
    }

    public GenericPropertyInputDialog(String title, Window parent, int captionWidth, int inputWidth, List<Property> properties) {
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);
        this.title = title;
        this.captionWidth = captionWidth;
        this.inputWidth = inputWidth;
        // A null list is replaced by a new empty list, so getProperties can be added to right
        // after construction.
        if (properties == null) {
            this.properties = new ArrayList<Property>();
        } else {
            this.properties = properties;
        }
        this.confirmed = false;
        this.parent = parent;
    }

    /**
     * Because the dialog is modal, setVisible(true) at the end blocks until OK, Cancel or closing
     * disposes it, so the value returned is the final state of confirmed.
     */
    public boolean confirm() {
        setModal(true);
        setResizable(false);
        setTitle(title);
        setLocationRelativeTo(parent);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Fields are added in the same order the properties are iterated below, which keeps field
        // i paired with property i in the OK handler.
        final List<JTextField> fields = new ArrayList<JTextField>();
        final JButton okbutton = new JButton("OK");
        okbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each field's text is parsed back into its property, in list order.
                for (int i = 0; i < fields.size(); i++) {
                    properties.get(i).parse(fields.get(i).getText());
                }
                confirmed = true;                
                // Hiding the dialog releases the blocked setVisible call in confirm so it can
                // return.
                setVisible(false);
                dispose();
            }
        });
        final JButton cancelbutton = new JButton("Cancel");
        cancelbutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                confirmed = false;                
                setVisible(false);
                dispose();
            }
        });
        JPanel inputs = new JPanel();
        // One column with one row per property; an empty list gives 0 rows, which GridLayout
        // treats as "as many as needed".
        inputs.setLayout(new GridLayout(properties.size(), 1, 5, 5));
        for (Property property : properties) {
            JLabel label = new JLabel(property.getKey());
            label.setPreferredSize(new Dimension(captionWidth, 20));
            // The field starts with the property's toString form, so parse must accept that form
            // for an unedited value to come back unchanged.
            JTextField field = new JTextField(property.toString());
            fields.add(field);
            field.setPreferredSize(new Dimension(inputWidth, 20));
            JPanel propertyPanel = new JPanel();
            propertyPanel.setLayout(new BorderLayout(5, 5));
            propertyPanel.add(label, BorderLayout.WEST);
            propertyPanel.add(field, BorderLayout.CENTER);
            inputs.add(propertyPanel);
        }
        JPanel icons = new JPanel();
        icons.setLayout(new BorderLayout());
        Icon icon = UIManager.getIcon("OptionPane.questionIcon");
        icons.add(new JLabel(icon), BorderLayout.NORTH);
        JPanel content = new JPanel();
        content.setLayout(new BorderLayout(5, 5));
        content.add(inputs, BorderLayout.CENTER);
        content.add(icons, BorderLayout.WEST);
        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttons.add(okbutton);
        buttons.add(cancelbutton);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        panel.add(content, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        add(panel);
        // Enter in any field triggers OK through the default button.
        getRootPane().setDefaultButton(okbutton); 
        // Focus goes to OK once the window opens, rather than to the first text field.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
            	okbutton.requestFocus();
            }
        });
        pack();
        setVisible(true);
        return confirmed;
    }
    
    /**
     * Demo launcher that shows the dialog with no parent and three integer properties.
     */
    public static void main(String[] args) {
        GenericPropertyInputDialog dialog = new GenericPropertyInputDialog("Lala", null, 75, 150);
        dialog.getProperties().add(new IntegerProperty("Lala1", 123, 0, 5));
        dialog.getProperties().add(new IntegerProperty("Lala2", 123, 0, 5));
        dialog.getProperties().add(new IntegerProperty("Lala3", 123, 0, 5));
        dialog.confirm();
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }
}
