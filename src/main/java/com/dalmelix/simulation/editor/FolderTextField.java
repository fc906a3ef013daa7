/*
 * A panel that pairs an editable path field with a "..." button opening a folder-only file
 * chooser. Approving a folder in the chooser writes its absolute path into the field, and getText
 * returns whatever the field holds, whether typed or chosen.
 */
package com.dalmelix.simulation.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FolderTextField extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JTextField textField;

    private final JButton button;

    private final JFileChooser fileChooser;

    /**
     * dialogType goes straight to the chooser's setDialogType, so it takes JFileChooser dialog
     * type constants such as OPEN_DIALOG or SAVE_DIALOG.
     */
    public FolderTextField(int dialogType) {
        super();
        File path = new File(".");
        fileChooser = new JFileChooser(System.getProperty("user.dir"));
        fileChooser.setDialogTitle("Select Folder...");
        fileChooser.setDialogType(dialogType);
        // The chooser starts at user.dir and is then reset to the relative "." path; the field
        // shows that path's absolute form.
        fileChooser.setCurrentDirectory(path);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        textField = new JTextField(path.getAbsolutePath());
        // Under BorderLayout the field fills the centre width regardless of this size, while the
        // east button keeps its 20-pixel preferred width.
        textField.setPreferredSize(new Dimension(20, 20));
        button = new JButton("...");
        button.setPreferredSize(new Dimension(20, 20));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A null approve text makes the chooser use its default button label for the
                // dialog type; cancelling or closing leaves the field unchanged.
                if (fileChooser.showDialog(FolderTextField.this, null) == JFileChooser.APPROVE_OPTION) {
                    String filename = fileChooser.getSelectedFile().getAbsolutePath();
                    textField.setText(filename);
                }
            }
        });
        setLayout(new BorderLayout());
        add(textField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    public String getText() {
        return textField.getText();
    }
}
