/*
 * Holds the flag set of a station response as a JAXB bean. Field access binds every field straight
 * to XML, so the getters and setters serve only Java callers and take no part in binding.
 * Twenty-four fields are child elements of their own Response types, and nineteen are string
 * attributes. The empty propOrder lets the child elements be read and written in any order instead
 * of a fixed sequence. A flag that was absent on unmarshalling stays null, and setting a field
 * back to null drops that element or attribute from the next marshal.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Result flags of a response. Simple flags are attributes holding "true"; the others are optional child elements, present when non-null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-flags", propOrder = {})
public class ResponseFlags implements Serializable {

	// Fixes the Java serialization stream version; changing it makes instances serialized before
	// the change fail to deserialize.
	private static final long serialVersionUID = 1L;

	// With no annotation, each element field takes its XML element name from the field name, so
	// renaming a field here also renames the element and stops existing telegrams from binding to
	// it.
	protected ResponseAborted aborted;
	protected ResponseBoxtype boxtype;
	protected ResponseDisable disable;
	protected ResponseGhost ghost;
	protected ResponseLabelerror labelerror;
	protected ResponseLabelno labelno;
	protected ResponseLate late;
	protected ResponseLost lost;
	protected ResponseMaininsert maininsert;
	protected ResponseOccupied occupied;
	// The element is named onpaderror after the field, not after its type's name.
	protected ResponseOnpaderrror onpaderror;
	protected ResponseOops oops;
	// readerr and readerror bind to two distinct elements; a telegram can carry either, both or
	// neither, and each lands in its own field.
	protected ResponseReaderr readerr;
	protected ResponseReaderror readerror;
	protected ResponseReadlabel readlabel;
	protected ResponseReadwrong readwrong;
	protected ResponseRena rena;
	protected ResponseSeqError seqerror;
	// Without this name the element would default to the camel-case field name sheetReadError; the
	// annotation keeps the all-lower-case form sheetreaderror.
	@XmlElement(name = "sheetreaderror")
	protected ResponseSheetReadError sheetReadError;
	protected ResponseSkip skip;
	protected ResponseSleep sleep;
	protected ResponseTest test;
	protected ResponseUnknown unknown;
	protected ResponseWrong wrong;
	// Attribute flags are plain strings with no parsing or check, so any text the telegram holds
	// is kept as it is; a caller testing a flag must compare the text itself, and a missing
	// attribute reads as null rather than false.
	@XmlAttribute(name = "abort")
	protected String abort;
	@XmlAttribute(name = "audit")
	protected String audit;
	@XmlAttribute(name = "cancel")
	protected String cancel;
	// Hyphenated XML names such as compartment-full cannot be Java identifiers, so each of these
	// attributes needs its name given explicitly.
	@XmlAttribute(name = "compartment-full")
	protected String compartmentFull;
	@XmlAttribute(name = "damaged-item")
	protected String damagedItem;
	@XmlAttribute(name = "dirty")
	protected String dirty;
	@XmlAttribute(name = "empty-dirty")
	protected String emptyDirty;
	// error here is an attribute string, distinct from element-valued flags such as labelerror or
	// readerror.
	@XmlAttribute(name = "error")
	protected String error;
	@XmlAttribute(name = "filled-dirty")
	protected String filledDirty;
	@XmlAttribute(name = "full")
	protected String full;
	@XmlAttribute(name = "hospital")
	protected String hospital;
	@XmlAttribute(name = "missing")
	protected String missing;
	@XmlAttribute(name = "new-stock")
	protected String newStock;
	@XmlAttribute(name = "not-empty")
	protected String notEmpty;
	@XmlAttribute(name = "removed")
	protected String removed;
	// short is a reserved word in Java, so the field carries a leading underscore while the
	// annotation keeps the XML attribute name short.
	@XmlAttribute(name = "short")
	protected String _short;
	@XmlAttribute(name = "wrong-division")
	protected String wrongDivision;
	@XmlAttribute(name = "wrong-item")
	protected String wrongItem;
	@XmlAttribute(name = "wrong-layout")
	protected String wrongLayout;

	// Element getters return null when the element was absent; none creates a default instance, so
	// callers must check for null before reading the nested object.
	public ResponseAborted getAborted() {
		return aborted;
	}

	// Passing null removes the element from the next marshalled output; passing an instance
	// replaces the earlier one, since each element field holds a single value.
	public void setAborted(ResponseAborted value) {
		this.aborted = value;
	}

	public ResponseBoxtype getBoxtype() {
		return boxtype;
	}

	public void setBoxtype(ResponseBoxtype value) {
		this.boxtype = value;
	}

	public ResponseDisable getDisable() {
		return disable;
	}

	public void setDisable(ResponseDisable value) {
		this.disable = value;
	}

	public ResponseGhost getGhost() {
		return ghost;
	}

	public void setGhost(ResponseGhost value) {
		this.ghost = value;
	}

	public ResponseLabelerror getLabelerror() {
		return labelerror;
	}

	public void setLabelerror(ResponseLabelerror value) {
		this.labelerror = value;
	}

	public ResponseLabelno getLabelno() {
		return labelno;
	}

	public void setLabelno(ResponseLabelno value) {
		this.labelno = value;
	}

	public ResponseLate getLate() {
		return late;
	}

	public void setLate(ResponseLate value) {
		this.late = value;
	}

	public ResponseLost getLost() {
		return lost;
	}

	public void setLost(ResponseLost value) {
		this.lost = value;
	}

	public ResponseMaininsert getMaininsert() {
		return maininsert;
	}

	public void setMaininsert(ResponseMaininsert value) {
		this.maininsert = value;
	}

	public ResponseOccupied getOccupied() {
		return occupied;
	}

	public void setOccupied(ResponseOccupied value) {
		this.occupied = value;
	}

	public ResponseOnpaderrror getOnpaderror() {
		return onpaderror;
	}

	public void setOnpaderror(ResponseOnpaderrror value) {
		this.onpaderror = value;
	}

	public ResponseOops getOops() {
		return oops;
	}

	public void setOops(ResponseOops value) {
		this.oops = value;
	}

	public ResponseReaderr getReaderr() {
		return readerr;
	}

	public void setReaderr(ResponseReaderr value) {
		this.readerr = value;
	}

	public ResponseReaderror getReaderror() {
		return readerror;
	}

	public void setReaderror(ResponseReaderror value) {
		this.readerror = value;
	}

	public ResponseReadlabel getReadlabel() {
		return readlabel;
	}

	public void setReadlabel(ResponseReadlabel value) {
		this.readlabel = value;
	}

	public ResponseReadwrong getReadwrong() {
		return readwrong;
	}

	public void setReadwrong(ResponseReadwrong value) {
		this.readwrong = value;
	}

	public ResponseRena getRena() {
		return rena;
	}

	public void setRena(ResponseRena value) {
		this.rena = value;
	}

	public ResponseSeqError getSeqerror() {
		return seqerror;
	}

	public void setSeqerror(ResponseSeqError value) {
		this.seqerror = value;
	}

	// Returns what the sheetreaderror element unmarshalled into; the Java name differs from the
	// XML name only by case.
	public ResponseSheetReadError getSheetReadError() {
		return sheetReadError;
	}

	public void setSheetReadError(ResponseSheetReadError value) {
		this.sheetReadError = value;
	}

	public ResponseSkip getSkip() {
		return skip;
	}

	public void setSkip(ResponseSkip value) {
		this.skip = value;
	}

	public ResponseSleep getSleep() {
		return sleep;
	}

	public void setSleep(ResponseSleep value) {
		this.sleep = value;
	}

	public ResponseTest getTest() {
		return test;
	}

	public void setTest(ResponseTest value) {
		this.test = value;
	}

	public ResponseUnknown getUnknown() {
		return unknown;
	}

	public void setUnknown(ResponseUnknown value) {
		this.unknown = value;
	}

	public ResponseWrong getWrong() {
		return wrong;
	}

	public void setWrong(ResponseWrong value) {
		this.wrong = value;
	}

	// Returns the raw attribute text, or null when the attribute was absent.
	public String getAbort() {
		return abort;
	}

	// Nothing validates the value, so any string is written out verbatim, including one other than
	// true.
	public void setAbort(String value) {
		this.abort = value;
	}

	public String getAudit() {
		return audit;
	}

	public void setAudit(String value) {
		this.audit = value;
	}

	public String getCancel() {
		return cancel;
	}

	public void setCancel(String value) {
		this.cancel = value;
	}

	public String getCompartmentFull() {
		return compartmentFull;
	}

	public void setCompartmentFull(String value) {
		this.compartmentFull = value;
	}

	public String getDamagedItem() {
		return damagedItem;
	}

	public void setDamagedItem(String value) {
		this.damagedItem = value;
	}

	public String getDirty() {
		return dirty;
	}

	public void setDirty(String value) {
		this.dirty = value;
	}

	public String getEmptyDirty() {
		return emptyDirty;
	}

	public void setEmptyDirty(String value) {
		this.emptyDirty = value;
	}

	public String getError() {
		return error;
	}

	public void setError(String value) {
		this.error = value;
	}

	public String getFilledDirty() {
		return filledDirty;
	}

	public void setFilledDirty(String value) {
		this.filledDirty = value;
	}

	public String getFull() {
		return full;
	}

	public void setFull(String value) {
		this.full = value;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String value) {
		this.hospital = value;
	}

	public String getMissing() {
		return missing;
	}

	public void setMissing(String value) {
		this.missing = value;
	}

	public String getNewStock() {
		return newStock;
	}

	public void setNewStock(String value) {
		this.newStock = value;
	}

	public String getNotEmpty() {
		return notEmpty;
	}

	public void setNotEmpty(String value) {
		this.notEmpty = value;
	}

	public String getRemoved() {
		return removed;
	}

	public void setRemoved(String value) {
		this.removed = value;
	}

	// Exposes the _short field under the name getShort, matching the attribute rather than the
	// field.
	public String getShort() {
		return _short;
	}

	// Setting null leaves out the short attribute when marshalling.
	public void setShort(String value) {
		this._short = value;
	}

	public String getWrongDivision() {
		return wrongDivision;
	}

	public void setWrongDivision(String value) {
		this.wrongDivision = value;
	}

	public String getWrongItem() {
		return wrongItem;
	}

	public void setWrongItem(String value) {
		this.wrongItem = value;
	}

	public String getWrongLayout() {
		return wrongLayout;
	}

	public void setWrongLayout(String value) {
		this.wrongLayout = value;
	}
}
