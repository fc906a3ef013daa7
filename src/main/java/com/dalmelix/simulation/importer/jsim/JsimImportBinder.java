/*
 * Lazily creates one shared binder and one JAXB context for the Jsimdata root, then reads a named
 * XML file into that root through a StAX reader. getInstance must run before unmarshal, because
 * unmarshal uses the static context that getInstance creates. If the context cannot be built, the
 * failure is logged to two loggers and the instance is still returned.
 */
package com.dalmelix.simulation.importer.jsim;

import com.dalmelix.simulation.importer.jsim.content.Jsimdata;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.LoggerFactory;

public class JsimImportBinder
{
	private static JsimImportBinder instance = null;
	private static JAXBContext context;

	private static final Class<?>[] classes = {
			Jsimdata.class
	};

	/**
	 * Synchronized so that concurrent first calls create only one instance and one context.
	 */
	public synchronized static JsimImportBinder getInstance()
	{
		if(instance == null)
		{
			instance = new JsimImportBinder();

			try
			{
				context = JAXBContext.newInstance(classes);
			}
			catch(JAXBException e)
			{
				String formattedMessage = instance + ": unable to create jaxb context: "
						+ e.toString();
				LoggerFactory.getLogger("com.dalmelix.simulation.logger.antsim").error(formattedMessage,e);
				LoggerFactory.getLogger("com.dalmelix.simulation.logger.error").error(formattedMessage,e);
			}
		}
		return instance;
	}

	public Jsimdata unmarshal(String filename) throws FileNotFoundException, IOException, JAXBException
	{
		try(FileInputStream file = new FileInputStream(filename))
		{
			// external entities are not resolved while reading the import file
			XMLInputFactory inputFactory = XMLInputFactory.newFactory();
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader reader;
			try
			{
				reader = inputFactory.createXMLStreamReader(file);
			}
			catch(XMLStreamException e)
			{
				// Reader-creation failures are rethrown wrapped, so callers handle a single parse
				// exception type.
				throw new JAXBException(e);
			}
			Object content = context.createUnmarshaller().unmarshal(reader);
			// A root element other than Jsimdata yields null instead of an exception.
			if(!(content instanceof Jsimdata))
				return null;
			return (Jsimdata) content;
		}
	}
}
