/*
 * Shows short text in a lightweight popup at a given point over the parent component, with a fixed
 * font and background colour. show sets the text before placing the popup, and hide only makes it
 * invisible, so the same instance can be shown again.
 */
package com.dalmelix.simulation.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class Tooltip {
    private final Component parent;
    private final JPopupMenu popup;
    private final JLabel text;

    public Tooltip(Component parent) {
        this.parent = parent;
        this.popup = new JPopupMenu();
        this.text = new JLabel();
        this.text.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
        popup.setBackground(new Color(184, 207, 229));
        popup.add(text);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void show(int x, int y, String tip) {
        text.setText(tip);
        popup.show(parent, x, y);
    }

    public void hide() {
        popup.setVisible(false);
    }
}
