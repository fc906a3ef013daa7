/*
 * Groups the optional flag elements of an announce; AnnounceLabeling holds one instance as its
 * flags child. Field access binds every instance field, and a field without @XmlElement becomes a
 * child element named exactly like the field, so urgent, action1 or logondata appear under those
 * names. The empty propOrder lets the children come in any order. Callers test each getter for
 * null to learn whether an element was sent, and setting a field to null drops that element from
 * the next marshalled document.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Station announce flags. Each child is an optional element; a non-null field means the element was present.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-flags", propOrder = {})
public class AnnounceFlags implements Serializable {

	private static final long serialVersionUID = 1L;

	// Renaming any of these fields renames its XML element too, since no explicit name is given.
	protected AnnounceUrgent urgent;
	protected AnnounceOnce once;
	protected AnnounceUnchangeable unchangeable;
	protected AnnounceVerify verify;
	protected AnnounceSkip skip;
	protected AnnounceStrap strap;
	protected AnnounceLid lid;
	protected AnnounceRena rena;
	protected AnnounceScale scale;
	protected AnnounceButton button;
	// A Java name cannot hold a hyphen, so the element name is set explicitly; without it the
	// element would be written as redLamp.
	@XmlElement(name = "red-lamp")
	protected AnnounceRedLamp redLamp;
	// Explicit for the same reason as red-lamp; otherwise the element would be yellowLamp.
	@XmlElement(name = "yellow-lamp")
	protected AnnounceYellowLamp yellowLamp;
	protected AnnounceParent parent;
	// The element names are first and last, taken from the fields, not from the longer type names.
	protected AnnounceStillageFirst first;
	protected AnnounceStillageLast last;
	protected AnnounceAction1 action1;
	protected AnnounceAction2 action2;
	protected AnnounceAction3 action3;
	// Written as logondata, all lower case, matching the field name.
	protected AnnounceLogondata logondata;

	public AnnounceUrgent getUrgent() {
		return urgent;
	}

	// A non-null value makes the urgent element appear on marshalling; null removes it.
	public void setUrgent(AnnounceUrgent value) {
		this.urgent = value;
	}

	public AnnounceOnce getOnce() {
		return once;
	}

	public void setOnce(AnnounceOnce value) {
		this.once = value;
	}

	public AnnounceUnchangeable getUnchangeable() {
		return unchangeable;
	}

	public void setUnchangeable(AnnounceUnchangeable value) {
		this.unchangeable = value;
	}

	public AnnounceVerify getVerify() {
		return verify;
	}

	public void setVerify(AnnounceVerify value) {
		this.verify = value;
	}

	public AnnounceSkip getSkip() {
		return skip;
	}

	public void setSkip(AnnounceSkip value) {
		this.skip = value;
	}

	public AnnounceStrap getStrap() {
		return strap;
	}

	public void setStrap(AnnounceStrap value) {
		this.strap = value;
	}

	public AnnounceLid getLid() {
		return lid;
	}

	public void setLid(AnnounceLid value) {
		this.lid = value;
	}

	public AnnounceRena getRena() {
		return rena;
	}

	public void setRena(AnnounceRena value) {
		this.rena = value;
	}

	public AnnounceScale getScale() {
		return scale;
	}

	public void setScale(AnnounceScale value) {
		this.scale = value;
	}

	public AnnounceButton getButton() {
		return button;
	}

	public void setButton(AnnounceButton value) {
		this.button = value;
	}

	public AnnounceRedLamp getRedLamp() {
		return redLamp;
	}

	public void setRedLamp(AnnounceRedLamp value) {
		this.redLamp = value;
	}

	public AnnounceYellowLamp getYellowLamp() {
		return yellowLamp;
	}

	public void setYellowLamp(AnnounceYellowLamp value) {
		this.yellowLamp = value;
	}

	public AnnounceParent getParent() {
		return parent;
	}

	public void setParent(AnnounceParent value) {
		this.parent = value;
	}

	public AnnounceStillageFirst getFirst() {
		return first;
	}

	public void setFirst(AnnounceStillageFirst value) {
		this.first = value;
	}

	public AnnounceStillageLast getLast() {
		return last;
	}

	public void setLast(AnnounceStillageLast value) {
		this.last = value;
	}

	public AnnounceAction1 getAction1() {
		return action1;
	}

	public void setAction1(AnnounceAction1 value) {
		this.action1 = value;
	}

	public AnnounceAction2 getAction2() {
		return action2;
	}

	public void setAction2(AnnounceAction2 value) {
		this.action2 = value;
	}

	public AnnounceAction3 getAction3() {
		return action3;
	}

	public void setAction3(AnnounceAction3 value) {
		this.action3 = value;
	}

	public AnnounceLogondata getLogondata() {
		return logondata;
	}

	public void setLogondata(AnnounceLogondata value) {
		this.logondata = value;
	}
}
