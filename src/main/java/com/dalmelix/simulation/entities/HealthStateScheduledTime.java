/*
 * Stores an hour and a minute as text, as entered in the properties, and turns them into a
 * time-only XMLGregorianCalendar that marks when a health state should be requested.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class HealthStateScheduledTime implements Serializable {

	private static final long serialVersionUID = 1L;

	@PropertyTooltip("The hour of the time when the health state should be requested")
	@StringProperty(allowEmpty = false)
	protected String hour;

	@PropertyTooltip("The minute of the time when the health state should be requested")
	protected String minute;

	/**
	 * Creates a XMLGregorianCalendar holding only the time given by this
	 * HealthStateScheduledTime. A missing minute counts as 0.
	 * 
	 * @return XMLGregorianCalendar
	 * @throws DatatypeConfigurationException if the factory cannot be initialized
	 */
	public XMLGregorianCalendar getTimeAsXmlGregorianCalendar() throws DatatypeConfigurationException {

		// The hour must parse as an int; null or non-numeric text throws NumberFormatException,
		// and this line does no range check.
		int hourAsInt = Integer.parseInt(this.hour);
		int minuteAsInt = this.minute != null && !this.minute.isEmpty() ? Integer.parseInt(this.minute) : 0;

		// Seconds are 0 and the last argument is a timezone offset of 0 minutes, so hour "7" with
		// minute null gives 07:00:00Z; out-of-range values make the factory throw
		// IllegalArgumentException.
		return DatatypeFactory.newInstance().newXMLGregorianCalendarTime(hourAsInt, minuteAsInt, 0, 0);

	}

	@Override
	public String toString() {

		return "HealthStateScheduledTime{" + "hour='" + this.hour + '\'' + ", minute='" + this.minute + '\'' + '}';

	}

}
