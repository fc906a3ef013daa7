/*
 * Represents one line of a pick order: the item name and quantity, the destination node, tote and
 * compartment, a WMS id and several flags. PCXBinPickOrder keeps these lines in a list and takes
 * groups of them through getNextLines. A group is the first line plus the following lines of the
 * same compartment, and it grows only when that first line is marked parallel. The fields have no
 * checks, so any value set is kept as it is.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

public class PCXBinPickOrderLine implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String name;
	protected int noof;
	protected String destNode;
	protected String destTote;
	protected String wmsid;
	protected boolean source;
	protected int compartment;
	protected int orderContains;
	protected int destContains;
	protected int destComp;
	protected int destType;
	protected boolean packcorrect;
    protected boolean parallel;

	public PCXBinPickOrderLine() {
	}

	/**
	 * This constructor leaves source, compartment, the contains counts, destComp, destType and
	 * parallel at 0 or false. The caller must set them separately.
	 */
	public PCXBinPickOrderLine(String name, int noof, String destNode, String destTote, String wmsid, boolean packcorrect) {
		this.name = name;
		this.noof = noof;
		this.destNode = destNode;
		this.destTote = destTote;
		this.wmsid = wmsid;
		this.packcorrect = packcorrect;
	}

	@Override
	public String toString() {
		// orderContains is labelled "srcContains" here and "contains" in fieldsToString.
		return "PCXBinPickOrderLine [name=" + name + ", noof=" + noof + ", srcContains=" + orderContains + ", destNode="
				+ destNode + ", destTote=" + destTote + ", wmsid=" + wmsid + ", source=" + source + ", compartment="
				+ compartment + ", destContains=" + destContains + ", destComp=" + destComp + ", destType=" + destType +
				", packcorrect=" + packcorrect + ", parallel=" + parallel + "]";
	}


	/**
	 * Builds indexed key=value pairs for seven fields. For example, index 2 gives "name[2]=...,
	 * noof[2]=..., contains[2]=...". source, compartment, destContains, destType, packcorrect and
	 * parallel are left out.
	 */
	public String fieldsToString(int index) {
		return "name[" + index + "]=" + name + ", noof[" + index + "]=" + noof + ", contains[" + index + "]=" + orderContains + ", destNode[" + index + "]=" + destNode + ", destTote[" + index + "]=" + destTote + ", wmsid[" + index + "]=" + wmsid
            + ", destComp[" + index + "]=" + destComp;
	}

	public String getName() {
		return name;
	}

	public boolean isSource() {
		return source;
	}

	public void setSource(boolean source) {
		this.source = source;
	}

	/**
	 * PCXBinPickOrder.getNextLines compares this value with the first line's compartment to decide
	 * which lines join its group.
	 */
	public int getCompartment() {
		return compartment;
	}

	public void setCompartment(int compartment) {
		this.compartment = compartment;
	}

	public int getDestContains() {
		return destContains;
	}

	public void setDestContains(int destContains) {
		this.destContains = destContains;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNoof() {
		return noof;
	}

	public void setNoof(int noof) {
		this.noof = noof;
	}

	public int getOrderContains() {
		return orderContains;
	}

	public void setOrderContains(int contains) {
		this.orderContains = contains;
	}

	public String getDestNode() {
		return destNode;
	}

	public void setDestNode(String destNode) {
		this.destNode = destNode;
	}

	public String getDestTote() {
		return destTote;
	}

	public void setDestTote(String destTote) {
		this.destTote = destTote;
	}

	public String getWmsid() {
		return wmsid;
	}

	public void setWmsid(String wmsid) {
		this.wmsid = wmsid;
	}

	public int getDestComp() {
		return destComp;
	}

	public void setDestComp(int destComp) {
		this.destComp = destComp;
	}

	public int getDestType() {
		return destType;
	}

	public void setDestType(int destType) {
		this.destType = destType;
	}

	public boolean getPackcorrect() {
		return packcorrect;
	}

	public void setPackcorrect(boolean packcorrect) {
		this.packcorrect = packcorrect;
	}

    /**
     * Only the first line's flag is read by PCXBinPickOrder.getNextLines. When it is false, the
     * group is that single line, whatever the later lines hold.
     */
    public boolean isParallel() {
        return parallel;
    }

    public void setParallel(boolean parallel) {
        this.parallel = parallel;
    }
}
