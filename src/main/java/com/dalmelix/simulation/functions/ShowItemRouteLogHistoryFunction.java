/*
 * Rebuilds an item's route from log files. It snapshots id, alias and string lookup maps of the
 * core's entities, asks which log files to use, warns when their combined size is large, and greps
 * each file for the item's path. Each grepped line that names a known entity becomes a route
 * element, drawn in red.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.LogWindow;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Color;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class ShowItemRouteLogHistoryFunction extends ShowItemRouteFunction {

	public static final String FOLDER = LogWindow.LOG_DIR + "/antsim/";

	@Override
	public String getTitle() {
		return "Show Item Route (Log History)";
	}

	@Override
	public Color getRouteColor( Item item ) {
		return Color.red;
	}

	@Override
	public void computeRoute( Core core, Item item, List<ShowItemRouteFunction.ShowItemRouteElement> result ) {

		// idMap, aliasMap, toString
		final Map<String,Entity> idMap;
		final Map<String,Entity> aliasMap;
		final Map<String,Entity> strMap;
		// The three maps are built together under the core mutex, and the slow grep then runs
		// outside the lock.
		synchronized( core.getMutex() ) {
			idMap = CoreUtils.idMap( core );
			aliasMap = CoreUtils.aliasMap( core );
			strMap = CoreUtils.toStringMap( core );
		}

		// log file selection
		List<String> files = DialogUtils.confirmLogFiles( null );
		// A null list ends the computation with an empty route.
		if ( files != null ) {

			// check file size
			long threshold = 10000000l; // warn if selected file size exceed 10 MB
			long size = 0;
			for ( String file : files ) {
				size += DialogUtils.getFileSize( FOLDER, file );
			}
			// Example: 25,400,000 bytes exceeds 10,000,000 and is reported as 25 MB by integer
			// division; cancelling leaves the route empty.
			if ( size > threshold ) {
				String message = "The size of the selected files exceed " + size/1000000l + " MB. Continue?";
				int confirm = JOptionPane.showConfirmDialog( null, message, "Grep", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				if ( confirm != JOptionPane.YES_OPTION ) {
					return;
				}
			}

			// grep item path linewise ( multiple log files)
			for ( String file : files ) {
				core.logInfo( this, "grep in log file " + FOLDER + file + " for item " + item.getTrimmedId() + " with index " + item.getIndex() );
				try {
					List<String> path = DialogUtils.grepItemPath( item.getTrimmedId() , item.getIndex() , FOLDER , file );
					for ( String line : path ) {
						// Lookup order is id, then alias, then toString; lines matching none are
						// skipped rather than breaking the route.
						Entity entity = idMap.get( line );
						if ( entity == null ) {
							entity = aliasMap.get( line );
						}
						if ( entity == null ) {
							entity = strMap.get( line );
						}
						if ( entity != null ) {
							result.add( new ShowItemRouteElement( entity ) );
						}
					}
				}
				catch( Exception e ) {
					// A failure in one file is logged and the loop continues, keeping elements
					// taken from earlier files.
					core.logError( this, "unable to grep in log file " + FOLDER + file + ": " + e.toString(), e );
				}
			}
		}
	}

}
