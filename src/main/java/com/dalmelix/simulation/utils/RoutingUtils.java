package com.dalmelix.simulation.utils;

public class RoutingUtils {

	public static String STAR = "*";
	public static String TRIPPLE_STAR = "*/*/*";
	
	public static boolean containsWildcard(String strategy) {
		if (strategy == null) {
			return false;
		}
		
		return strategy.contains(STAR);
	}
	
	public static boolean isDefault(String strategy) {
		if (strategy == null) {
			return true;
		}
		
		strategy = strategy.trim();
		return strategy.equals(STAR) || strategy.equals(TRIPPLE_STAR) || strategy.isEmpty();
	}
	
	/**
	 * Checks wether or not a given strategy matches a destination
	 * @param strategy the strategy which may contain wildcards
	 * @param orderDestination the destination to check against
	 * @return whether or not the strategy matches the destination
	 */
	public static boolean matches(String strategy, String orderDestination) {
		if (isDefault(strategy)) {
			return true;
		}
		
		// This exact comparison is untrimmed, while the segment comparison below trims.
		if (strategy.equals(orderDestination)) {
			return true;
		}
		
		if (!containsWildcard(strategy)) {
			return false;
		}
		
		String splitStrategy[] = strategy.trim().split("/");
		String splitOrderDest[] = orderDestination.trim().split("/");
		if (splitStrategy.length != splitOrderDest.length) {
			return false;
		}
		
		for (int i = 0; i < splitStrategy.length; i++) {
			if (!(splitStrategy[i].equals(splitOrderDest[i]) || splitStrategy[i].equals(STAR))) {
				return false;
			}
		}
		
		return true;
	}
	
}
