/*
 * Gives a PPS module a one-tab runtime dialog whose button builds a test pile order and passes it
 * to the module's handlePileOrder. The click only hands a Runnable to the entity's core through
 * addExternalEvent and then refreshes the animation. The order is built when that Runnable runs,
 * so the barcode text is read at that point, not at click time.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.PCXAFramePileOrder;
import com.dalmelix.simulation.entities.PPSModule;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceDispenser;
import com.dalmelix.simulation.telegrams.pcx.content.AnnouncePile;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PPSModuleRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;
	
	protected JTextField barcode;
	
	public PPSModuleRuntimeDialog(JFrame parent) {
		super(parent);
		
		this.setSize(300, 200);
	}
	
	@Override
	public void onCreate() {
		//Tab
		JPanel panel = DialogUtils.createTabPanel("test", this.tabbedPane);
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel.add(createOrderPanel());
	}
	
	private Component createOrderPanel(){
		this.barcode = new JTextField();
		
		JButton createButton = DialogUtils.createButton("create pile", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The order is built inside the Runnable given to the core, not directly in the
				// click handler.
				PPSModuleRuntimeDialog.this.entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						PPSModule module = (PPSModule) PPSModuleRuntimeDialog.this.entity;
						
						PCXAFramePileOrder pileOrder = new PCXAFramePileOrder();	 
						if(PPSModuleRuntimeDialog.this.barcode != null) {
							// An empty field becomes box "0"; any other text is used as-is,
							// whitespace included.
							if (PPSModuleRuntimeDialog.this.barcode.getText().equals("")) {
								pileOrder.setBox("0");
							} else {
								pileOrder.setBox(PPSModuleRuntimeDialog.this.barcode.getText());
							}
						}
						// The order and dispenser numbers are fixed; only the box and the station
						// vary, and the station is the module's conveyor id.
						pileOrder.setOrder("1234");
						pileOrder.setStation(module.getConveyorId());
						
						// The order always carries one pile holding one dispenser with a piece
						// count of 1.
						ArrayList<AnnouncePile> piles = new ArrayList<AnnouncePile>();
						
						AnnouncePile announcePile = new AnnouncePile();
						AnnounceDispenser announceDispenser = new AnnounceDispenser();
						
						announceDispenser.setNumber("10000");
						announceDispenser.setPieces(new BigInteger("1"));
						
						announcePile.getDispensers().add(announceDispenser);
						
						piles.add(announcePile);
						
						pileOrder.setPile(piles);
											
						module.handlePileOrder(pileOrder);
					}
				});
				// The refresh is requested right after the event is handed over, in the click
				// handler itself.
				PPSModuleRuntimeDialog.this.getAnimation().refresh();
			}
		});
		
		// Build properties panel
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(10, 1, 5, 5));
		
		panel.add(DialogUtils.createLabelledComponent("Target Box: ", this.barcode));
		panel.add(createButton);
		
		return panel;
	}
}
