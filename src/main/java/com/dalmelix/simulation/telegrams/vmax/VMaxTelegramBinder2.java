/*
 * Converts VMax telegram payloads to and from XML with JAXB, bound to the WWKS root class. A
 * lazily created instance fills shared static fields with one JAXB context, marshaller and
 * unmarshaller. The fragment variant of marshal drops the XML declaration and strips the WWKS
 * default namespace declaration, and unmarshal puts that namespace back before parsing so text
 * without it still binds. Failures are logged rather than thrown.
 */
package com.dalmelix.simulation.telegrams.vmax;

import com.dalmelix.simulation.telegrams.vmax.content.WWKS;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VMaxTelegramBinder2 {

	protected final static Logger log = LoggerFactory.getLogger(VMaxTelegramBinder2.class);

	private static VMaxTelegramBinder2 instance = null;

	private static JAXBContext context;
	private static Marshaller marshaller;
	private static Unmarshaller unmarshaller;

	/**
	 * Built from the namespace in the WWKS XmlRootElement annotation, so with namespace N this
	 * reads xmlns="N".
	 */
	public static final String NAMESPACE_TO_REMOVE = "xmlns=\"" + WWKS.class.getAnnotation(XmlRootElement.class).namespace() + "\"";
	public static final String WWKS_START_TAG = "<WWKS ";
	/**
	 * Replacement for the start tag that inserts the namespace declaration right after the element
	 * name.
	 */
	public static final String WWKS_WITH_NAMESPACE = "<WWKS " + NAMESPACE_TO_REMOVE + " ";

	private final static Class<?>[] classes = new Class<?>[] { WWKS.class };

	private VMaxTelegramBinder2() {
		log.info("creating jaxb context");
		try {

			context = JAXBContext.newInstance(classes);
			marshaller = context.createMarshaller();
			unmarshaller = context.createUnmarshaller();

		} catch (JAXBException e) {

			// The instance is still created after this error.
			log.error("unable to create jaxb context: " + e.toString(), e);

		}
	}

	public static VMaxTelegramBinder2 getInstance() {
		// The first call creates the instance and its JAXB objects; later calls reuse it.
		if (instance == null) {
			instance = new VMaxTelegramBinder2();
		}
		return instance;
	}

	public void marshal(VMaxTelegram telegram, Writer writer) {

		Writer xmlRepresentation = (writer != null) ? writer : new StringWriter();

		try {
			// Only the payload is marshalled, so the connection id never appears in the XML; an
			// exception is logged and the writer may hold partial output.
			marshaller.marshal(telegram.getPayload(), xmlRepresentation);
		} catch (Exception e) {
			log.error("unable to marshall telegram: " + e.toString(), e);
		}
	}

	public String marshal(VMaxTelegram telegram, boolean appendEof) {

		Writer writer = new StringWriter();
		marshal(telegram, writer);
		String result = writer.toString();

		if (appendEof) {
			// The single character with code 0x1A is appended after the XML.
			return result + Character.toString((char) 0x1A);
		} else {
			return result;
		}
	}

	public String marshal(VMaxTelegram vmaxTelegram) {
		Writer writer = new StringWriter();
		try {
			/*
			 * wenn man die Eigenschaft Fragment auf true setzt, erzeugt JaxB keinen Header-Tag
			 */
			marshaller.setProperty("jaxb.fragment", Boolean.TRUE);
			marshal(vmaxTelegram, writer);
			// Reset so the other marshal overloads keep producing the XML declaration; marshal
			// catches its own exceptions, so this line runs after it.
			marshaller.setProperty("jaxb.fragment", Boolean.FALSE);

		} catch (PropertyException e) {
			log.debug("cannot marshal without xml-tag.");
			e.printStackTrace();
		}

		String xmlDocumentResult = writer.toString();
		// If the output holds xmlns="N", its first occurrence is removed, so a tag like <WWKS
		// xmlns="N" a="1"> becomes <WWKS  a="1">.
		return xmlDocumentResult.replaceFirst(NAMESPACE_TO_REMOVE, "");
	}

	public VMaxTelegram unmarshal(String xmlString) {

		// Only the first "<WWKS " gets the namespace; this runs before the try, so a null string
		// throws a NullPointerException instead of returning null.
		String parsed = xmlString.replaceFirst(WWKS_START_TAG, WWKS_WITH_NAMESPACE);

		try {
			StringBuilder stringBuilder = new StringBuilder();

			stringBuilder.append(parsed);

			StringReader input = new StringReader(stringBuilder.toString());

			// parse without DTDs and external entities
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader reader = inputFactory.createXMLStreamReader(input);

			// The result becomes the payload, while the connection id stays null for the caller to
			// set.
			Object content = unmarshaller.unmarshal(reader);

			VMaxTelegram telegram = new VMaxTelegram();
			telegram.setPayload(content);

			return telegram;

		} catch (Exception e) {
			log.error("unable to unmarshall telegram: " + e.toString(), e);
		}

		// Reached only after a logged parsing or binding failure.
		return null;
	}

}
