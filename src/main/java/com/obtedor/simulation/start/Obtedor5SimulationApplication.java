/*
 * Starts the simulation editor with this project's functions and entity types added to those of
 * SimulationApplication, then loads a model and starts it. Each register override first calls its
 * superclass version, then queues its own additions to the inherited editor with
 * SwingUtilities.invokeLater, so they run later on the event thread rather than before the method
 * returns. main configures from the first argument, or else opens bin/model.bin if it exists, then
 * starts.
 */
package com.obtedor.simulation.start;

import com.dalmelix.simulation.entities.OrderVerifier;
import com.dalmelix.simulation.entities.TT08xxPalletDestroyerSwitchable;
import com.dalmelix.simulation.entities.TT08xxPalletKombiSlaver;
import com.dalmelix.simulation.entities.TT08xxPalletKombiStacker;
import com.dalmelix.simulation.entities.TT08xxPalletMultiShuttle;
import com.dalmelix.simulation.entities.TT08xxTelegramRobot;
import com.dalmelix.simulation.start.SimulationApplication;
import com.obtedor.simulation.entities.LoadUnitCreateRobot;
import com.obtedor.simulation.functions.CreateEntityIDsFunction;
import com.obtedor.simulation.functions.ParseFromMechanicalNameFunction;
import com.obtedor.simulation.functions.ParsePalletIdentifiersFunction;
import com.obtedor.simulation.functions.RouteConnections;
import com.obtedor.simulation.functions.SetJSimConveyorProperties;
import com.obtedor.simulation.jsim.entities.ConnectorJSim;
import com.obtedor.simulation.jsim.entities.JSimBinController;
import com.obtedor.simulation.jsim.entities.JSimBinConveyor;
import com.obtedor.simulation.jsim.entities.JSimController;
import com.obtedor.simulation.jsim.entities.JSimConveyor;

import java.io.File;

import javax.swing.SwingUtilities;

public class Obtedor5SimulationApplication extends SimulationApplication {

	@Override
	public void registerDefaultUserFunctions() {

		super.registerDefaultUserFunctions();

		// User method registrator has to run inside UI Thread (like Swing Component registrator)
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				editor.registerUserFunction( new RouteConnections() );
				editor.registerUserFunction( new SetJSimConveyorProperties() );
				editor.registerUserFunction( new ParsePalletIdentifiersFunction() );
				editor.registerUserFunction( new ParseFromMechanicalNameFunction() );
				editor.registerUserFunction( new CreateEntityIDsFunction() );
			}

		});
	}

	@Override
	public void registerDefaultEntities() {
		super.registerDefaultEntities();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// register default entitys
				editor.registerEntity(TT08xxPalletKombiStacker.class);
				editor.registerEntity(TT08xxPalletKombiSlaver.class);
				editor.registerEntity(ConnectorJSim.class);
				editor.registerEntity(LoadUnitCreateRobot.class);
				editor.registerEntity(JSimConveyor.class);
				editor.registerEntity(JSimController.class);
				editor.registerEntity(JSimBinConveyor.class);
				editor.registerEntity(JSimBinController.class);
				editor.registerEntity(TT08xxPalletMultiShuttle.class);
				editor.registerEntity( TT08xxTelegramRobot.class );
				editor.registerEntity( TT08xxPalletDestroyerSwitchable.class );
				editor.registerEntity( OrderVerifier.class );
			}
		});
	}

	@Override
	public void registerDefaultEntityBuilders() {
		super.registerDefaultEntityBuilders();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
			}
		});
	}

	public static void main(String[] args) {

		SimulationApplication sim = new Obtedor5SimulationApplication();

		// Only the first argument is read; any further arguments are ignored.
		if(args.length > 0) {
			sim.configure(args[0]);
		}
		else {
			// The relative path resolves against the process working directory, not against the
			// jar location.
			String modelName = "bin/model.bin";
			File model = new File(modelName);

			// When the file is missing, no model is opened, yet start still runs below with no
			// model loaded.
			if(model.exists()) {
				sim.open(modelName);
			}
		}

		// start the simulation immediately
		sim.start();
	}
}
