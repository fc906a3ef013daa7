/*
 * Requests keyboard focus for a component once it is added to a shown hierarchy, and by default
 * removes itself afterwards so it acts only on the first appearance.
 */
package com.dalmelix.simulation.utils;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

// Workaround for having a component need focus upon appearing (popup of a mouse click)
public class RequestFocusListener implements AncestorListener {
    private boolean remove;

    public RequestFocusListener() {
        this(true);
    }

    public RequestFocusListener(boolean remove) {
        this.remove = remove;
    }

    @Override
    public void ancestorAdded(final AncestorEvent event) {
        final RequestFocusListener _this = this;
    	
    	// Deferred with invokeLater so the request runs after the current event is processed;
    	// removing the listener there avoids changing listeners during dispatch.
    	SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JComponent component = event.getComponent();
                component.requestFocusInWindow();
                if (remove) {
                    component.removeAncestorListener(_this);
                }
            }
        });
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {}
    @Override
    public void ancestorMoved(AncestorEvent event) {}
}
