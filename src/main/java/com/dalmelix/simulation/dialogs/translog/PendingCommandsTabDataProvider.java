/*
 * Supplies the text rows for a pending-commands table and receives each row the user removes.
 */
package com.dalmelix.simulation.dialogs.translog;

import java.util.List;
import java.util.Map;

public interface PendingCommandsTabDataProvider {
	List<List<String>> provideTableData();
	void onRowRemoved(Map<String, String> keyToValueOfRemovedRow);
}
