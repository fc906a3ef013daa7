/*
 * Runtime dialog for an item induct that lets the user create an item with a typed barcode and
 * feed it into the induct. Pressing the button builds an item slightly smaller than the sorter
 * carrier and gives it a new colour. The item is then handed to the simulation core as an external
 * Runnable, which offers it to the induct only if the induct is ready. The last barcode used is
 * remembered and written back into the field each time the dialog is prepared.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.StatisticUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PickingSorterInductRuntimeDialog extends EntityRuntimeDialog {
        
    private static final long serialVersionUID = 1L;
    
    private JTextField itemUpcJTF;
    
    /**
     * Kept across openings so onPrepare can restore the barcode that was used last.
     */
    private String lastUsedBarcode = "004711000";
    
    public PickingSorterInductRuntimeDialog(JFrame parent) {
        super(parent);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        JPanel sorterTable = DialogUtils.createTabPanel("Item", tabbedPane);
        sorterTable.setLayout(new FlowLayout(FlowLayout.LEFT));
        sorterTable.add(createItemPanel());
    }
    
    public JPanel createItemPanel() {
        
        JButton createItem = DialogUtils.createButton("Create new item", new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                
                final PickingSorterItemInduct psi = (PickingSorterItemInduct) entity;
                final Item si = new Item();
                // Each side is 0.01 smaller than the carrier, e.g. a 0.6 carrier yields a 0.59
                // item, so the item fits on a tray.
                si.setSizex(psi.getParent().getCarrierSizeX() - 0.01);
                si.setSizey(psi.getParent().getCarrierSizeY() - 0.01);
                si.setBackGroundColor(StatisticUtils.nextColor());
                
                // The typed text is saved before it becomes the id, so the next onPrepare shows it
                // again.
                lastUsedBarcode = itemUpcJTF.getText();
                si.setId(lastUsedBarcode);
                
                // The input step is wrapped in a Runnable for the core instead of being applied
                // here. Readiness is checked when that Runnable runs, and a refusal is logged as
                // an error rather than thrown.
                entity.getCore().addExternalEvent(new Runnable() {
                    
                    @Override
                    public void run() {
                        
                        if (entity.readyForExternalInput(si)) {
                            entity.onInput(null, si);
                        } else {
                            entity.getCore().logError(PickingSorterInductRuntimeDialog.this.entity, "unable to create item, entity not ready for input");
                        }
                        
                    }
                    
                });
                
                getAnimation().refresh();
                
            }
        });
        
        // The field is created after the listener that reads it; this works because the listener
        // reads the field only on a click.
        itemUpcJTF = new JTextField("004711000");
        
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(2, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("Item barcode:", itemUpcJTF));
        panel.add(createItem);
        return panel;
    }
    
    @Override
    public void onPrepare(Entity _entity) {
        
        super.onPrepare(_entity);
        
        itemUpcJTF.setText(lastUsedBarcode);
    }
    
}
