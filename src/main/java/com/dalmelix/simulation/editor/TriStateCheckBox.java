/*
 * A check box that shows three states with its own icons instead of the usual selected flag.
 * status is never null, because setState maps null to UNSET. paint picks the icon from status on
 * every repaint, and selectNext steps through TriState's cycle and then repaints. The tooltip text
 * also follows the current state.
 */
package com.dalmelix.simulation.editor;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

public class TriStateCheckBox extends JCheckBox {
    private static final long serialVersionUID = 1L;

    private TriState status = TriState.UNSET;

    /**
     * The icons are loaded once from resources next to this class and shared by every instance.
     */
    private static Icon selectedIcon = new ImageIcon(TriStateCheckBox.class.getResource("checkbox_selected.png"));
    private static Icon unselectedIcon = new ImageIcon(TriStateCheckBox.class.getResource("checkbox_unselected.png"));
    private static Icon unsetIcon = new ImageIcon(TriStateCheckBox.class.getResource("checkbox_intermediate.png"));

    @Override
    public void paint(Graphics g) {
        Icon icon = null;
        switch(status) {
            case NO: icon = unselectedIcon; break;
            case UNSET: icon = unsetIcon; break;
            case YES: icon = selectedIcon; break;
            default: throw new IllegalStateException("State " + (status==null ? "<null>" : status.name()) + "is not allowed");
        }
        // Setting the icon just before painting keeps the picture in step with status without a
        // separate update step.
        setIcon(icon);

        super.paint(g);
    }

    @Override
    public String getToolTipText() {
        if (status == TriState.NO) return "(false/disabled)";
        else if (status == TriState.YES) return "(true/enabled)";
        else return "(unset)";
    }

    public TriState getState() {
        return status;
    }

    /**
     * Unlike selectNext, this does not call repaint.
     */
    public void setState(TriState status) {
        if (status == null) {
            this.status = TriState.UNSET;
        }
        else {
            this.status = status;
        }
    }

    public void selectNext() {
        status = status.getNext();
        repaint();
    }
}
