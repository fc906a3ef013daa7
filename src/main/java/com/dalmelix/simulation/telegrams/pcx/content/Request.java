/*
 * Root element "request", which may hold a "status" child of type Status and a "listen-io" child
 * of type RequestListenIo. Either field stays null when its child is absent.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "request", propOrder = {})
@XmlRootElement(name = "request")
public class Request implements Serializable {
	private static final long serialVersionUID = 1L;



	protected Status status;
	
	@XmlElement(name = "listen-io")
	protected RequestListenIo listenIo;
	
	public Status getStatus() {
		return status;
	}
	
	public void setStatus(final Status value) {
		this.status = value;
	}
	
	public RequestListenIo getListenIo() {
		return listenIo;
	}
	
	public void setListenIo(final RequestListenIo value) {
		this.listenIo = value;
	}
	
}
