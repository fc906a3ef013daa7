// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): host command: call a carrier into the line.
package com.obtedor.ocs.telegram;

public class RceMessageC7CallEntryCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private String carrierId;
	private long packetId;
	private ThicknessCategory thicknessCategory = ThicknessCategory.UNKNOWN;
	private boolean fullLine;
	private boolean last;
	private int loadingUnitDestinationRce;
	private int loadingUnitDestinationUnit;

	public RceMessageC7CallEntryCommand() {
		super("C7", COMMAND);
	}

	public String getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	public long getPacketId() {
		return packetId;
	}

	public void setPacketId(long packetId) {
		this.packetId = packetId;
	}

	public ThicknessCategory getThicknessCategory() {
		return thicknessCategory;
	}

	public void setThicknessCategory(ThicknessCategory thicknessCategory) {
		this.thicknessCategory = thicknessCategory;
	}

	public boolean isFullLine() {
		return fullLine;
	}

	public void setFullLine(boolean fullLine) {
		this.fullLine = fullLine;
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	public int getLoadingUnitDestinationRce() {
		return loadingUnitDestinationRce;
	}

	public void setLoadingUnitDestinationRce(int loadingUnitDestinationRce) {
		this.loadingUnitDestinationRce = loadingUnitDestinationRce;
	}

	public int getLoadingUnitDestinationUnit() {
		return loadingUnitDestinationUnit;
	}

	public void setLoadingUnitDestinationUnit(int loadingUnitDestinationUnit) {
		this.loadingUnitDestinationUnit = loadingUnitDestinationUnit;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		carrierId = f.str("carrierId", carrierId);
		packetId = f.i64("packetId", packetId);
		thicknessCategory = f.en("thicknessCategory", thicknessCategory, ThicknessCategory.values());
		fullLine = f.bool("fullLine", fullLine);
		last = f.bool("last", last);
		loadingUnitDestinationRce = f.i32("loadingUnitDestinationRce", loadingUnitDestinationRce);
		loadingUnitDestinationUnit = f.i32("loadingUnitDestinationUnit", loadingUnitDestinationUnit);
	}
}
