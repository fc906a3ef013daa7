/*
 * Gives a TT08xxPalletDestroyerSwitchable dialog a single Start button. onPrepare stores the
 * destroyer in palDestroyer and sets the default output port of its conveyor inputs to -1. Start
 * queues an external event that selects destroy port 0 and schedules a TimeOutEvent for the
 * destroyer one time unit after the core's current time. The queued Runnable reads palDestroyer,
 * so onPrepare must have run for the shown entity before Start is pressed.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.TT08xxPalletConveyor;
import com.dalmelix.simulation.entities.TT08xxPalletDestroyerSwitchable;
import com.dalmelix.simulation.events.TimeOutEvent;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class TT08xxPalletDestroyerSwitchableRuntimeDialog extends EntityRuntimeDialog{
    private static final long serialVersionUID = 1L;
    public TT08xxPalletDestroyerSwitchable palDestroyer = null;
    
    public TT08xxPalletDestroyerSwitchableRuntimeDialog(JFrame parent){
        super(parent);
        setSize(60,125);
    }
    
    @Override
    public void onPrepare( Entity pEntity )
    {
        super.onPrepare(pEntity);
      
        // Each input that is a TT08xxPalletConveyor has its default
        // output port set to -1. This repeats every time the dialog is prepared.
        palDestroyer = (TT08xxPalletDestroyerSwitchable)pEntity;
        // Inputs that are not TT08xxPalletConveyor instances are left unchanged.
        for ( int i = 0; i< palDestroyer.getInputs().size(); i++)
        {
          if ( palDestroyer.getInputs().get(i) instanceof TT08xxPalletConveyor )
          {
            TT08xxPalletConveyor conv = (TT08xxPalletConveyor)palDestroyer.getInputs().get(i);
            conv.setDefaultOutputPort(-1);
          }
        }
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        JPanel jTab = DialogUtils.createTabPanel("Destroy",tabbedPane);
        jTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        jTab.add(createPanel());
    }
    
    public JPanel createPanel()
    {
        JPanel panel = new JPanel();
        // A one-cell grid lets the single button fill the panel.
        panel.setLayout(new GridLayout(1,1,5,5));
      
        JButton stateButton=DialogUtils.createButton("   Start   ", new ActionListener(){
            @Override
            public synchronized void actionPerformed(ActionEvent e){
               entity.getCore().addExternalEvent(new Runnable(){
                  @Override
                  public void run()
                  {
                   // The timeout is placed at now()+1. Because the port is set to 0 before the
                   // event is added, port 0 is already selected when the timeout is handled.
                   TimeOutEvent event = new TimeOutEvent();
                   event.setTime(entity.getCore().now()+1);               
                   palDestroyer.setCurrentDestroyPort(0);   
                   event.setEntity(palDestroyer);
                   entity.getCore().addEvent(event);
                  }
               });
            }
        });    
        panel.add(stateButton);
      
        return panel;
    }
            
}
