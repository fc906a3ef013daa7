package com.dalmelix.simulation.editor;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.core.Serialization;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Enthaelt eine Liste von Entities, die in die Zwischenablage kopiert werden
 * soll und stellt sie als Objekt, sowie in Form einer String-Liste dar.
 */
public class EntityListTransferable implements Transferable, Serializable
	{
  	/**
  	 * Version-ID
  	 */
  	private static final long serialVersionUID=1;
  	
  	/**
  	 * Das Kann in das DataFlavor des Transferable-Objekts konvertiert werden
  	 */
    public static final DataFlavor flavor=new DataFlavor(EntityListTransferable.class,"application/x-java-serialized-object");

    /**
     * Trennzeichen in der String-Liste der Entity-IDs
     */
    public static final String ID_DELIMITER =";";

    /**
     * Liste mit den Entity-Namen, welche die eigentlichen Entities referenzieren
     */
    private final 	String							entityIds;
    
    /**
     * Entities, die in die Zwischenablage kopiert werden sollen
     */
    private final	String							jsonData;
    
    /**
     * ID der Workbench beim Kopieren
     */
    private final	long								editorId;
    
    /**
     * Konstruktor: Legt die Entity-Liste in ein Objekt mit Transferable-Interface ab
     * @param p_entities				Liste mit Pointern auf die Entities, die kopiert werden sollen
     * @param p_editor	Frontend-Modell
     */
    public EntityListTransferable(List<Entity> p_entities,Editor p_editor) throws JsonProcessingException,ReflectiveOperationException
			{
			super();
			// The copying editor's ID is kept and exposed through getEditorId.
			editorId=p_editor.editorId;
			if(p_entities!=null && !p_entities.isEmpty())
				{
				// Each ID is trimmed before joining, e.g. IDs "A " and "B" become "A;B"; this
				// string is what both text flavors return.
				entityIds=p_entities.stream().map((t)->t.getId().trim()).collect(Collectors.joining(ID_DELIMITER));
				// The decimal precision of the first entity's core is used when writing the whole
				// list.
				int decimalPrecision=p_entities.get(0).getCore().getDecimalPrecision();
				jsonData=Serialization.getObjectWriterForSerialization(decimalPrecision).writeValueAsString(p_entities);
				}
			else
				{
				// A null or empty list gives an empty ID string and no JSON. The object flavor
				// then yields null and getEntities an empty list.
				entityIds="";
				jsonData=null;
				}
			}

    /* (non-Javadoc)
     * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
     */
    @Override
		public Object getTransferData(DataFlavor p_flavor) throws UnsupportedFlavorException
	    {
	    if(DataFlavor.stringFlavor.equals(p_flavor))
	    	//Es wird die Stringliste uebertragen
	    	return entityIds;
	    if(DataFlavor.getTextPlainUnicodeFlavor().equals(p_flavor))
	    	//Es wird die Stringliste uebertragen
	    	return new ByteArrayInputStream(entityIds.getBytes(Charset.forName(p_flavor.getParameter("charset"))));
	    if(flavor.equals(p_flavor))
	    	//Es wird das Entity-Objekt uebertragen
	    	return jsonData!=null?this:null;
	    throw new UnsupportedFlavorException(p_flavor);
	    }

    /**
     * @return <code>false</code>		in jedem Fall!
     */
    public boolean isCut()
    	{
	    return false;
    	}
    
    /**
     * Erzeugt eine Kopie der Entity-Liste, die in die Zwischenablage hinein kopiert wurde.
     * <br><br>
     * @return Kopie der Entities, welche in die Zwischenablage kopiert wurden
     */
    public List<Entity> getEntities() throws JsonParseException,JsonMappingException,IOException,ReflectiveOperationException
      {
    	if(jsonData!=null)
	    	try
	    		{
	    		// The first attempt uses the mapper built with false; only a mapping error
	    		// triggers a second read of the same JSON with the mapper built with true.
	    		ObjectMapper mapper=Serialization.getObjectMapperForDeserialization(false);
	    		return mapper.readValue(jsonData,new TypeReference<List<Entity>>() { });
	    		}
	    	catch(JsonMappingException p_ex)
	    		{
	    		ObjectMapper mapper=Serialization.getObjectMapperForDeserialization(true);
	    		// An error from this second attempt propagates to the caller.
	    		return mapper.readValue(jsonData,new TypeReference<List<Entity>>() { });
	    		}
	    return Collections.emptyList();
      }
    
    public List<EntityGroup> getGroups() throws JsonParseException,JsonMappingException,IOException,ReflectiveOperationException
      {
    	// Always empty; only entities are carried.
    	return Collections.emptyList();
      }
    
		/**
		 * @return the editorId
		 */
		public long getEditorId()
			{
			return editorId;
			}

		/* (non-Javadoc)
		 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
		 */
    @Override
		public DataFlavor[] getTransferDataFlavors()
	    {
	    // Both text flavors come before the object flavor.
	    return new DataFlavor[] {DataFlavor.stringFlavor,DataFlavor.getTextPlainUnicodeFlavor(),flavor};
	    }

    /* (non-Javadoc)
     * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
     */
    @Override
		public boolean isDataFlavorSupported(DataFlavor p_flavor)
	    {
	    if(DataFlavor.stringFlavor.equals(p_flavor))
	    	//Es wird die Stringliste uebertragen
	    	return true;
	    if(DataFlavor.getTextPlainUnicodeFlavor().equals(p_flavor))
	    	//Es wird die Stringliste uebertragen
	    	return true;
	    if(flavor.equals(p_flavor))
	    	//Es wird das Entity-Objekt uebertragen
	    	return true;
	    return false;
	    }

	}
