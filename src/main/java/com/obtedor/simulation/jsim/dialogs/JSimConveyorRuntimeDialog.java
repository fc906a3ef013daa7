/*
 * Shows a runtime dialog for a conveyor entity with one "Palletes/Bins" tab, where seven text
 * fields describe a pallet and three buttons create a pallet, remove the first held item, or
 * toggle the entity's error flag. No button changes the entity directly. Each wraps its work in a
 * Runnable handed to the core's addExternalEvent, and the readiness checks run inside that
 * Runnable. Each button calls getAnimation().refresh() right after queuing, so the refresh comes
 * before the queued work is known to have run. The entity and tabbedPane used here are inherited
 * from EntityRuntimeDialog.
 */
package com.obtedor.simulation.jsim.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class creates a runtime dialog for a conveyor entity. 
 */
public class JSimConveyorRuntimeDialog extends EntityRuntimeDialog
{
    private static final long serialVersionUID = 1L;
    
    /** the text fields of the pallet tab */
    protected JTextField idInput, typeInput, widthInput, lengthInput, heightInput, weightInput, rotationInput;      
    
    protected JComboBox<String> devivesInput;
    
    protected JComboBox<String> stateInput;
    
    protected BasicTable pickResult;
    
    /** 
     * Constructor with 'fixed' width and height
     */
    public JSimConveyorRuntimeDialog(JFrame parent)
    {
        super(parent);
        // The size is fixed at 360 by 480 pixels, and the ten grid rows of the pallet panel share
        // this height.
        this.setSize(360, 480);
    }

    /**
     * Creates a new dialog with the relevant tabs.
     */
    public void onCreate()
    {
        // The tab goes into the inherited tabbedPane. A left-aligned FlowLayout keeps the pallet
        // panel at its preferred size instead of stretching it over the whole tab.
        final JPanel palTab = DialogUtils.createTabPanel("Palletes/Bins", tabbedPane);
        palTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        palTab.add(this.createPalletPanel());       
    }
    
    /**
     * Creates the panel for pallets.
     */
    public JPanel createPalletPanel()
    {
        // The Pallet is built from the field texts when the button is pressed, so edits made after
        // the dialog opened are used. The numeric fields go through IntegerProperty.parseInteger,
        // and rotation through DoubleProperty.parseDouble, each with 0 as the second argument.
        final JButton createButton = DialogUtils.createButton("Create new pallet/bin", new ActionListener()
        {
            public synchronized void actionPerformed(final ActionEvent e)
            {
                final Pallet pal = new Pallet(entity.getCore());
                
                pal.setId(idInput.getText());
                pal.setType(IntegerProperty.parseInteger(typeInput.getText(), 0));
                pal.setWidth(IntegerProperty.parseInteger(widthInput.getText(), 0));
                pal.setLength(IntegerProperty.parseInteger(lengthInput.getText(), 0));
                pal.setHeight(IntegerProperty.parseInteger(heightInput.getText(), 0));
                pal.setWeight(IntegerProperty.parseInteger(weightInput.getText(), 0));
                pal.setRotation(DoubleProperty.parseDouble(rotationInput.getText(), 0d));
                
                // The Runnable captures the final pal. If the entity refuses input when the event
                // runs, the pallet is dropped and only an error is logged.
                entity.getCore().addExternalEvent(new Runnable()
                {
                    
                    public void run()
                    {
                        if (entity.readyForExternalInput(pal))
                        {
                            entity.onInput(null, pal);
                        }
                        else
                        {
                            entity.getCore().logError(entity, "unable to create item, entity not ready for input");                            
                        }                        
                    }
                });
                
                getAnimation().refresh();                        
            }
        });
        
        // Destroy takes getFirstItem when the event runs, not when the button is clicked. It
        // passes that item to onOutput with a null first argument, as create does for onInput.
        final JButton destroyButton = DialogUtils.createButton("Destroy current pallet/bin", new ActionListener()
        {
            public synchronized void actionPerformed(final ActionEvent e)
            {
                entity.getCore().addExternalEvent(new Runnable()
                {
                    
                    public void run()
                    {                        
                        Item item = entity.getFirstItem();
                        
                        if (entity.readyForExternalOutput(item))
                        {
                            entity.onOutput(null, item);
                        }
                        else
                        {
                            entity.getCore().logError(entity, "unable to destroy pallet/bin, entity not ready for output");                   
                        }                        
                    }
                });
                
                getAnimation().refresh();                
            }
        });
        
        // The flag is read and flipped inside the queued event, so the toggle depends on the state
        // when the event runs.
        final JButton errorButton = DialogUtils.createButton("Error on/off", new ActionListener()
        {
            public synchronized void actionPerformed(final ActionEvent e)
            {
                entity.getCore().addExternalEvent(new Runnable()
                {
                    
                    public void run()
                    {                        
                        if (!entity.isError())
                        {
                            entity.setError(true);
                        }
                        else
                        {
                           entity.setError(false);
                        }                        
                    }
                });
                
                getAnimation().refresh();                
            }
        });
        
        // Defaults shown when the panel opens are id "Item", type 1001, and 0 for each size, the
        // weight and the rotation.
        idInput = new JTextField("Item");
        typeInput = new JTextField(Integer.toString(1001));
        widthInput = new JTextField(Integer.toString(0));
        lengthInput = new JTextField(Integer.toString(0));
        heightInput = new JTextField(Integer.toString(0));
        weightInput = new JTextField(Integer.toString(0));
        rotationInput = new JTextField(Integer.toString(0));
        
        final JPanel panel = new JPanel();        
        // Ten rows, one per component: seven labelled fields plus the three buttons, with 5 pixel
        // gaps.
        panel.setLayout(new GridLayout(10, 1, 5, 5));                                                        
        panel.add(DialogUtils.createLabelledComponent("Pallet Id:", idInput));
        panel.add(DialogUtils.createLabelledComponent("Pallet Type:", typeInput));
        panel.add(DialogUtils.createLabelledComponent("Pallet Width:", widthInput));
        panel.add(DialogUtils.createLabelledComponent("Pallet Length:", lengthInput));
        panel.add(DialogUtils.createLabelledComponent("Pallet Height:", heightInput));
        panel.add(DialogUtils.createLabelledComponent("Pallet Weight:", weightInput));
        panel.add(DialogUtils.createLabelledComponent("Pallet Rotation:", rotationInput));
        panel.add(createButton);
        panel.add(destroyButton);
        panel.add(errorButton);
        
        return panel;
    }
    
    /**
     * Fills the dialog with content from model.
     */
    public void onPrepare(Entity pEntity)
    {                
        // Adds nothing to the base class preparation, and the pallet fields are not refilled from
        // the entity.
        super.onPrepare(pEntity);
    }
}
