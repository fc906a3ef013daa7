package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.sdxp.SdxpPlantVariableSwitch;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Shows and sets the value of the switch's plant variable from its list of possible values.
 */
public class SdxpPlantVariableSwitchRuntimeDialog extends EntityRuntimeDialog
{
	private static final long serialVersionUID = 0x0001;
	
	protected SdxpPlantVariableSwitch pvSwitch;
	protected JComboBox<String>     combo;
	private boolean                 refilling;
	
	public SdxpPlantVariableSwitchRuntimeDialog(JFrame parent)
	{
		super(parent);
		setSize(250,120);
		
		JPanel tab = DialogUtils.createTabPanel("Plant Variable",tabbedPane);
		combo = new JComboBox<String>();
		combo.addItemListener( new ItemListener()
		{
		   public void itemStateChanged(ItemEvent e)
		   {
		      if ( e.getStateChange() == ItemEvent.SELECTED && !refilling )
		      {
		         // This also fires for selections made in code, including the preselect in onPrepare;
		         // selections made while the combo is refilled are ignored.
		         final String item = (String)combo.getSelectedItem();
		         if ( item != null && pvSwitch.getPlantVariable() != null )
		         {
		            // Apply the change as an external simulation event
		            entity.getCore().addExternalEvent( new Runnable()
		            {
		               public void run()
		               {
                         if ( pvSwitch.getController() == null )
                            return;
                         pvSwitch.getController().logInfo( "user manually sets/sends single PLVINF");
		               pvSwitch.getController().setPlantVariable( pvSwitch.getPlantVariable().getName(),
	                       item );
		               }
		            } );
		            getAnimation().refresh();
		         }
		      }
		   }
		} );
		tab.add(combo);
	}

	@Override
	public void onPrepare( Entity _entity )
	{
		super.onPrepare(_entity);
		// Must be assigned before the combo is preselected, because that fires the listener,
		// which reads pvSwitch.
		pvSwitch = (SdxpPlantVariableSwitch)_entity;
		setTitle( pvSwitch.getConveyorSystem()+": "+pvSwitch.getPlantVariableName() );
		
		refilling = true;
		combo.removeAllItems();
		pvSwitch.getPossibleValues().forEach( p -> combo.addItem(p.value) );
		refilling = false;
		
		if ( pvSwitch.getPlantVariable() != null )
		{
		   // MFS managed variables stay editable only without a controller or during auto connect init
		   boolean testWithoutMfs = pvSwitch.getController() == null ? true : pvSwitch.getController().isAutoConnectInit();
		   // If the current value is not one of the listed values, the selection is left as it is.
		   combo.setSelectedItem( pvSwitch.getPlantVariable().getValue() );
		   if ( pvSwitch.getPlantVariable().isMfsManaged() )
		   {
		      setTitle(getTitle()+" (MFS)");
		      combo.setEnabled( testWithoutMfs );
		   }
		   else
		   {
		      combo.setEnabled( true );
		   }
		}
		else
		{
		   setTitle(getTitle()+" (unknown)");
		   combo.setEnabled( false );
		}
	}
}
