/*
 * Converts JSim telegrams to and from XML through one JAXB context built over the six content
 * classes. The first call to getInstance creates the instance, and its constructor sets the static
 * context that both directions then share. Outgoing XML is wrapped in two control characters.
 * Incoming text is read through a stream reader, and its root object becomes the payload of a new
 * JSimTelegram.
 */
package com.obtedor.simulation.jsim.driver;

import com.obtedor.simulation.telegrams.jsim.content.Box;
import com.obtedor.simulation.telegrams.jsim.content.Color;
import com.obtedor.simulation.telegrams.jsim.content.KeepAlive;
import com.obtedor.simulation.telegrams.jsim.content.Quit;
import com.obtedor.simulation.telegrams.jsim.content.Size;
import com.obtedor.simulation.telegrams.jsim.content.Update;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsimTelegramBinder {
	
	protected static final Logger	log = LoggerFactory.getLogger(JsimTelegramBinder.class);

	public static final int HEADER = 2;
	public static final int TRAILER = 3;
	/**
	 * Static and set only by the constructor; if JAXBContext.newInstance throws, it stays null and
	 * the failure only appears in the log.
	 */
	private static JAXBContext context;
	private static JsimTelegramBinder instance = null;
	/**
	 * The classes the context is built from; a payload JAXB cannot reach from these fails in
	 * marshal or unmarshal and is only logged.
	 */
	private static final Class<?>[] classes = { Box.class, Update.class, KeepAlive.class, Quit.class, Size.class,
			Color.class };

	private JsimTelegramBinder() {
		log.info("creating jaxb context");
		try {
			context = JAXBContext.newInstance(classes);
		} catch (JAXBException e) {
			log.error("unable to create jaxb context: " + e.toString(), e);
		}
	}

	public static JsimTelegramBinder getInstance() {
		if (instance == null) {
			instance = new JsimTelegramBinder();
		}
		return instance;
	}

	/**
	 * Only the payload is written, not the telegram wrapper; any exception is caught and logged,
	 * so the caller gets no failure signal beyond the log.
	 */
	public void marshal(JSimTelegram telegram, Writer writer) {
		Writer xmlRepresentation = writer != null ? writer : new StringWriter();
		try {
			
			context.createMarshaller().marshal(telegram.getPayLoad(), xmlRepresentation);
		} catch (Exception e) {
			log.error("unable to marshall telegram: " + e.toString(), e);
		}
	}

	public String marshal(JSimTelegram telegram) {
		Writer writer = new StringWriter();
		marshal(telegram, writer);
		
		// Frames the XML with char code 2 before it and char code 3 after it, so a 40-character
		// document becomes a 42-character string; if marshalling failed, the result is just the
		// two frame characters.
		return Character.valueOf((char)HEADER).toString() + writer.toString() + Character.valueOf((char)TRAILER).toString();
	
	}

	/**
	 * Returns a new telegram holding the unmarshalled root object, or null after any exception, so
	 * callers must check for null.
	 */
	public JSimTelegram unmarshal(String xmlString) {
		try {
			StringReader input = new StringReader(xmlString);
			// parse without DTDs and external entities
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader reader = factory.createXMLStreamReader(input);
			// The JAXB unmarshaller reads from the configured stream reader rather than from the
			// raw string, so the factory settings above apply to the parse.
			Object content = context.createUnmarshaller().unmarshal(reader);
			JSimTelegram telegram = new JSimTelegram();
			telegram.setPayLoad(content);
			return telegram;
		} catch (Exception e) {
			log.error("unable to unmarshall telegram: " + e.toString(), e);
			return null;
		}
	}

}
