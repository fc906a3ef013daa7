package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Base of the SRM/shuttle order telegrams 1411, 1413 and 1415. The header is the 14-byte NGKP
 * header (ids, type, subtype, version, requestID at byte 10); the TO blocks follow the
 * subclass's own fields. Subclasses size their block arrays from getNumberOfTOBlocks() and
 * getNumberOfTUBlocks(), which must return constants.
 */
public abstract class TT141x extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	protected TT141xTOBlock[] toBlocks = new TT141xTOBlock[0];

	public TT141x() {
		super();
	}

	public abstract int getNumberOfTOBlocks();

	public abstract int getNumberOfTUBlocks();

	public TT141xTOBlock[] getToBlocks() {
		return toBlocks;
	}

	public void setToBlocks(TT141xTOBlock[] toBlocks) {
		this.toBlocks = toBlocks;
	}
}
