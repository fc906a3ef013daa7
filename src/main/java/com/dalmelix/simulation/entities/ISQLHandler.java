/*
 * Callback receiving the result rows, each an Object array, with the SQL text.
 */
package com.dalmelix.simulation.entities;

import java.util.List;

public interface ISQLHandler {
	
	public void onSQLExecuted(List<Object[]> result, String sqlString);

}
