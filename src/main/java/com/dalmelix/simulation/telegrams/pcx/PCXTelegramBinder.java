/*
 * Converts between content objects and XML text through one JAXB context, created lazily with a
 * singleton. Marshalling writes a telegram's payload, then rewrites the data attribute of the
 * first serial element so that control characters and characters from code 126 up become caret or
 * hex escapes. Unmarshalling parses a string with DTDs and external entities turned off and wraps
 * the root object in a new telegram. Every public instance method locks the singleton, so calls
 * run one at a time.
 */
package com.dalmelix.simulation.telegrams.pcx;

import com.dalmelix.simulation.telegrams.pcx.content.Action;
import com.dalmelix.simulation.telegrams.pcx.content.Announce;
import com.dalmelix.simulation.telegrams.pcx.content.Bb;
import com.dalmelix.simulation.telegrams.pcx.content.Blank;
import com.dalmelix.simulation.telegrams.pcx.content.Config;
import com.dalmelix.simulation.telegrams.pcx.content.IoChange;
import com.dalmelix.simulation.telegrams.pcx.content.Life;
import com.dalmelix.simulation.telegrams.pcx.content.Lock;
import com.dalmelix.simulation.telegrams.pcx.content.Locked;
import com.dalmelix.simulation.telegrams.pcx.content.Query;
import com.dalmelix.simulation.telegrams.pcx.content.Remove;
import com.dalmelix.simulation.telegrams.pcx.content.Request;
import com.dalmelix.simulation.telegrams.pcx.content.Response;
import com.dalmelix.simulation.telegrams.pcx.content.Status;
import com.dalmelix.simulation.telegrams.pcx.content.Unlock;
import com.dalmelix.simulation.telegrams.pcx.content.Unlocked;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.LoggerFactory;

/**
 * The pcxtelegrambinder provides marshal/unmarshal functionality in the simulation.
 */
public class PCXTelegramBinder {

	private static PCXTelegramBinder instance = null;
	private static JAXBContext context = null;
	/**
	 * The context knows only these sixteen types, so marshalling a payload of any other type
	 * fails.
	 */
	private static final Class<?>[] classes = { Action.class, Announce.class, IoChange.class, Life.class, Query.class, Remove.class, Response.class, Request.class, Status.class, Bb.class, Blank.class,
			Config.class, Lock.class, Locked.class, Unlock.class, Unlocked.class };
	private static String LINE_CONTROLLER_SERIAL_DATA_PART = "<serial data=";

	/**
	 * The instance is built before the context. If context creation throws, the error goes to two
	 * loggers and the instance is still returned with a null context. Creation is not tried again,
	 * so later marshal and unmarshal calls throw.
	 */
	public static synchronized PCXTelegramBinder getInstance() {
		if (instance == null) {
			instance = new PCXTelegramBinder();
			try {
				context = JAXBContext.newInstance(classes);
			} catch (JAXBException e) {
				String formattedMessage = instance + ": unable to create jaxb context: " + e.toString();
				LoggerFactory.getLogger("com.dalmelix.simulation.logger.antsim").error(formattedMessage, e);
				LoggerFactory.getLogger("com.dalmelix.simulation.logger.error").error(formattedMessage, e);
			}
		}
		return instance;
	}

	public synchronized String marshal(PCXTelegram telegram, Writer writer) throws Exception {
		// A null writer is replaced by a StringWriter; the result is read from the writer's
		// toString, which for a StringWriter is all the text written to it.
		Writer xmlRepresentation = (writer != null) ? writer : new StringWriter();

		Marshaller marshaller = context.createMarshaller();
		marshaller.marshal(telegram.getPayload(), xmlRepresentation);

		String returnString = xmlRepresentation.toString();

		/* 
		 * Special handling for the data attribute of the LineController serial element: control characters
		 * and other non-printable characters are escaped.
		 */

		int indexOfSerialDataElement = returnString.indexOf(LINE_CONTROLLER_SERIAL_DATA_PART);

		/* LineController-Serial-Data-Element included? */
		if (indexOfSerialDataElement != -1) {
			// The attribute value runs from the first double quote after the marker to the next
			// one; only the first serial element found is rewritten.
			int openingQuoteIndex = returnString.indexOf("\"", indexOfSerialDataElement);
			int closingQuoteIndex = returnString.indexOf("\"", openingQuoteIndex + 1);

			String partToReplace = returnString.substring(openingQuoteIndex + 1, closingQuoteIndex);
			StringBuilder sb = new StringBuilder();
			// Everything up to and including the opening quote is copied unchanged.
			sb.append(returnString.substring(0, openingQuoteIndex + 1));

			/* Replace control characters below 26, like Carriage Return and Line Feed, with caret notation */
			for (int i = 0; i < partToReplace.length(); i++) {
				int charInt = partToReplace.charAt(i);
				if (charInt < 26) {
					// Caret notation adds 64 to the code, so carriage return 13 becomes "^M", line
					// feed 10 becomes "^J" and 0 becomes "^@".
					sb.append("^" + (char) ((charInt + 65) - 1));
				} else {
					/* Replace the remaining non-printable characters with a hexadecimal representation */
					if (charInt < 32 || charInt >= 126) {
						// Codes 26 to 31 and from 126 up become "^x" plus upper-case hex digits,
						// so 27 gives "^x1B" and 127 gives "^x7F"; codes above 255 give three or
						// more digits.
						sb.append("^x" + (String.format("%02x", charInt)).toUpperCase());
					} else {
						if (charInt == '^') {
							// A literal caret is doubled so that it is not read as the start of an
							// escape.
							sb.append("^^");
						} else if (charInt == '\'') {
							/* single quote or apostrophe is written as entity */
							sb.append("&apos;");
						} else {
							sb.append((char) charInt);
						}
					}
				}
			}

			// The closing quote and the rest of the document follow unchanged.
			sb.append(returnString.substring(closingQuoteIndex));
			returnString = sb.toString();
		}
		return returnString;
	}

	public synchronized String marshal(PCXTelegram telegram, boolean appendEof) throws Exception {
		String marshalledString = marshal(telegram, new StringWriter());
		if (appendEof) {
			// Character 26 is appended after the XML; inside the serial data a 26 is always
			// escaped as "^x1A", so it never appears there unescaped.
			return marshalledString + Character.toString((char) 26);
		} else {
			return marshalledString;
		}
	}

	public synchronized String marshal(PCXTelegram pcxTelegram) throws Exception {
		return marshal(pcxTelegram, new StringWriter());
	}

	public synchronized PCXTelegram unmarshal(String xmlString) throws Exception {
		ByteArrayInputStream input = new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8));
		Unmarshaller unmarshaller = context.createUnmarshaller();
		/* DTDs and external entities are not resolved */
		XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
		xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLStreamReader reader = xmlInputFactory.createXMLStreamReader(input);
		Object content = unmarshaller.unmarshal(reader);
		// The new telegram carries only the payload; its connection id and type stay null for the
		// caller to set.
		PCXTelegram telegram = new PCXTelegram();
		telegram.setPayload(content);
		return telegram;
	}
}
