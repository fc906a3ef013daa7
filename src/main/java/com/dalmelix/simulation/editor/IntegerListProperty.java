/*
 * One-column list property whose rows each hold one integer, checked and converted with
 * Integer.parseInt.
 */
package com.dalmelix.simulation.editor;

import org.apache.commons.lang3.tuple.Pair;

public class IntegerListProperty extends ListProperty<Integer> {
	private static final long	serialVersionUID	= 1L;

	@Override
	public String[] getFieldNames() {
		return new String[]{"value"};
	}

	@Override
	public boolean check(final String[] args) {
		return checkRow(args) == null;
	}

	@Override
	public Pair<Integer, String> checkRow(final String[] args) {
		try {
			Integer.parseInt(args[0]);
			return null;
		} catch (final Exception e) {
			return Pair.of(0, "only integer values are allowed");
		}
	}

	@Override
	public String[] toStrings(final Integer e) {
		return new String[]{e.toString()};
	}

	@Override
	public Integer toElement(final String[] args) {
		return Integer.parseInt(args[0]);
	}

}
