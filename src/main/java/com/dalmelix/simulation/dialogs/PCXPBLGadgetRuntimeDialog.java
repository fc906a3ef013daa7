/*
 * Deprecated runtime dialog for a single PCXPBLGadget, with one tab holding an amount field and a
 * submit button. onPrepare fills the field with the gadget's current getShow value. The button
 * queues a core event that reads the field at execution time and passes the raw text to
 * handleAmountSubmit, then refreshes the animation.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.PCXPBLGadget;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

@Deprecated
public class PCXPBLGadgetRuntimeDialog extends EntityRuntimeDialog {

    private static final long serialVersionUID = 1L;

    protected JTextField amount;
    
    public PCXPBLGadgetRuntimeDialog(JFrame mainFrame) {
        super(mainFrame);
        this.setSize(360,  480);
    }
    
    @Override public void onCreate() {

        JPanel gadgetTab = DialogUtils.createTabPanel("Gadget", this.tabbedPane);
        gadgetTab.setLayout(new FlowLayout(FlowLayout.LEFT)); 
        gadgetTab.add(this.createPickPanel());
    }
    
    
    
    public JPanel createPickPanel() {
        JButton createButton = DialogUtils.createButton("Submit amount", new ActionListener() {
            @Override
			public synchronized void actionPerformed(ActionEvent e) {
                PCXPBLGadgetRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
                    @Override
                    public void run() {
                    	PCXPBLGadget gadget = (PCXPBLGadget)PCXPBLGadgetRuntimeDialog.this.entity;
                        // The text is passed unparsed; any validation or number conversion is left
                        // to handleAmountSubmit.
                        gadget.handleAmountSubmit(PCXPBLGadgetRuntimeDialog.this.amount.getText());
                    }
                });
                PCXPBLGadgetRuntimeDialog.this.getAnimation().refresh(); 
            }
        });
        
        this.amount = new JTextField("");
        
        JPanel panel = new JPanel();
        
        panel.setLayout(new GridLayout(10, 1, 5, 5));
        
        panel.add(DialogUtils.createLabelledComponent("Amount:", this.amount));
        panel.add(createButton);
         
        return panel;
    }

    /**
     * Relies on onCreate having created the amount field. The cast throws ClassCastException for
     * any entity that is not a PCXPBLGadget.
     */
    @Override
    public void onPrepare(Entity entity) {
        super.onPrepare(entity);
        PCXPBLGadget gadget = (PCXPBLGadget)entity;
        this.amount.setText(gadget.getShow());
    }
}
