/*
 * Holds a sorted map of "group.name" string keys to string values and converts it to and from a
 * two-level XML document: element children of the document's first child are groups, and their
 * element children are named values. fromXML walks that tree to fill the map, or to register every
 * key with "0" when init is set. toXML writes the map back under an OPC_READ root, covering either
 * every group in the map or only the groups listed in a given document. Typed getters fall back to
 * "0", 0 or false, and static helpers parse a string and classify the resulting document by its
 * root name or its SendCmd value.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class PalletDepalletizerData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Created as a TreeMap, so iteration, toString and the XML output follow key order; setMap can
	 * swap in another Map, and the order then follows that map.
	 */
	protected Map<String,String> map;
	
	public PalletDepalletizerData()
	{
		map = new TreeMap<String,String>();
	}
	
	public void setValue(String group, String name, String value)
	{
		// The key joins group and name with a dot, e.g. ("Head","Id") gives "Head.Id"; getGroup
		// and getName split at the first dot, so a group containing a dot is split wrongly while a
		// dotted name stays whole.
		setValue(group+"."+name,value);
	}
	
	public void setValue(String key, String value)
	{
		map.put(key,value);
	}
	
	public String getValue(String group, String name)
	{
		return getValue(group+"."+name);
	}

	public String getValue(String key)
	{
		// A missing key and a stored "0" read the same here; only contains tells them apart.
		String value = map.get(key);
		if (value != null)
			return value;
		else
			return "0";
	}
	
	public int getIntValue(String group, String name)
	{
		return getIntValue(group+"."+name);
	}

	public int getIntValue(String key)
	{
		try
		{
			// Text that does not parse as an int, e.g. "1.5" or "", yields 0 instead of throwing.
			return Integer.parseInt(getValue(key));
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	public boolean getBooleanValue(String group, String name)
	{
		return getBooleanValue(group+"."+name);
	}

	public boolean getBooleanValue(String key)
	{
		try
		{
			// Only the integer 1 counts as true; "2", "true", unparsable text or a missing key
			// give false.
			return Integer.parseInt(getValue(key))==1;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public String getGroup(String key)
	{
		try
		{
			// Without a dot, indexOf returns -1 and substring(0,-1) throws, so the catch returns
			// ""; a null key ends the same way.
			int index = key.indexOf(".");
			return key.substring(0,index);
		}
		catch (Exception e)
		{
			return "";	
		}
	}
	
	public String getName(String key)
	{
		try
		{
			int index = key.indexOf(".");
			// Without a dot, index+1 is 0 and the whole key is returned, so "abc" has group "" and
			// name "abc".
			return key.substring(index+1);
		}
		catch (Exception e)
		{
			return "";	
		}
	}

	public void clear()
	{
		map.clear();
	}

	public boolean contains(String group, String name)
	{
		return contains(group+"."+name);
	}

	public boolean contains(String key)
	{
		return map.containsKey(key);
	}

	@Override
	public String toString()
	{
		String key,value;
		StringBuilder result = new StringBuilder();
		
		for (Entry<String,String> entry : map.entrySet())
		{
			key = entry.getKey();
			value = entry.getValue();
			
			result.append(key+"="+value+"\n");
		}
		
		return result.toString();
	}
	
	public String toXML()
	{
		// The TreeSet removes duplicate groups and sorts them, so groups are written
		// alphabetically, whatever order the entries were added in.
		Set<String> groups = new TreeSet<String>();
		
		for (String key : map.keySet())
		{
			groups.add(getGroup(key));
		}
		
		StringBuilder builder = new StringBuilder();
		
		builder.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
		builder.append("<OPC_READ>\n");
		
		groupsToXML(builder,groups);

		builder.append("</OPC_READ>");
		
		return builder.toString();
	}

	public void groupToXML(StringBuilder builder, String group)
	{
		String _group,_name,_value;
		
		builder.append("  <"+group+">\n");
		
		// Every group pass scans the whole map and keeps only the entries whose group matches, so
		// the cost grows with keys times groups.
		for (Entry<String,String> entry : map.entrySet())
		{
			_group = getGroup(entry.getKey());
			_name  = getName(entry.getKey());
			_value = entry.getValue();
			
			if (group.equals(_group))
			{
				// The name becomes the element tag and the value becomes its text, both appended
				// exactly as stored.
				builder.append("    <"+_name+">");
				builder.append(_value);
				builder.append("</"+_name+">\n");
			}
		}

		builder.append("  </"+group+">\n");
	}
	
	public void groupsToXML(StringBuilder builder, String ... groups)
	{
		for (String group : groups)
		{
			groupToXML(builder,group);
		}
	}

	public void groupsToXML(StringBuilder builder, Collection<String> groups)
	{
		for (String group : groups)
		{
			groupToXML(builder,group);
		}
	}
	
	/**
	 * Only element children of the first child are used as group names, in document order and with
	 * duplicates kept; the written values still come from this map, and a group absent from the
	 * map gives an empty element.
	 */
	public String toXML(Document document)
	{
		Node node = document.getFirstChild();

		List<String> groups = new LinkedList<String>();
		
		for (Node grp = node.getFirstChild(); grp != null; grp = grp.getNextSibling())
		{
			if (grp.getNodeType() == Node.ELEMENT_NODE)
			{
				groups.add(grp.getNodeName());
			}
		}

		StringBuilder builder = new StringBuilder();
		
		builder.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
		builder.append("<OPC_READ>\n");
		
		groupsToXML(builder,groups);

		builder.append("</OPC_READ>");
		
		return builder.toString();
	}

	public void fromXML(Document document, boolean init)
	{
		Node node,grp,child;
		String group,name,value,key;
		
		node = document.getFirstChild();

		// Whitespace and other non-element nodes between groups and values are skipped by the
		// ELEMENT_NODE checks below.
		for (grp = node.getFirstChild(); grp != null; grp = grp.getNextSibling())
		{
			if (grp.getNodeType() == Node.ELEMENT_NODE)
			{
				group = grp.getNodeName();
				
				for (child = grp.getFirstChild(); child != null; child = child.getNextSibling())
				{
					if (child.getNodeType() == Node.ELEMENT_NODE)
					{
						name  = child.getNodeName();
						value = child.getTextContent();
						
						key = group+"."+name;
						
						// With init set, the document only defines which keys exist and each is
						// set to "0"; keys already in the map but absent from the document are
						// left untouched in both modes.
						if (init)
						{
							setValue(key,"0");
						}
						else
						{
							setValue(key,value);
						}
					}
				}
			}
		}
	}

	public void addGroup(PalletDepalletizerData _map, String group)
	{
		String _group,_name,_value;
		
		// Copies only the entries of the other object's map whose group equals the given one,
		// overwriting equal keys here and leaving all other entries as they are.
		for (Entry<String,String> entry : _map.getMap().entrySet())
		{
			_group = getGroup(entry.getKey());
			_name  = getName(entry.getKey());
			_value = entry.getValue();
			
			if (group.equals(_group))
			{
				setValue(_group,_name,_value);
			}
		}
	}
	
	public void initAll()
	{
		// Replacing the values of existing keys does not change the key set, so the TreeMap
		// iteration stays valid while setValue runs.
		for (String key : map.keySet())
		{
			setValue(key,"0");
		}
	}
	
	public static Document parseXML(String xml) throws Exception
	{
		DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
		
		df.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		df.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		DocumentBuilder builder = df.newDocumentBuilder();
		
		// Malformed XML surfaces as an exception to the caller; no partial document is returned.
		return builder.parse(new InputSource(new StringReader(xml)));
	}

	public static int getCommand(Document document)
	{
		Node node;
		
		String nodeName;
		
		try
		{
			node = document.getFirstChild();
	
			// Searches grandchildren of the first child in document order without checking node
			// types and returns the first SendCmd; e.g.
			// <OPC_WRITE><X><SendCmd>12</SendCmd></X></OPC_WRITE> gives 12. If there is no
			// SendCmd, the text is not an integer or the document is empty, the result is -1.
			for (Node grp = node.getFirstChild(); grp != null; grp = grp.getNextSibling())
			{
				for (Node child = grp.getFirstChild(); child != null; child = child.getNextSibling())
				{
					nodeName = child.getNodeName();

					if (nodeName.equals("SendCmd"))
					{
						return Integer.parseInt(child.getTextContent());
					}
				}
			}
			
			return -1;
		}
		catch (Exception e)
		{
			return -1;
		}
	}
	
	public static boolean isReset(Document document)
	{
		// Each of these tests compares against one command code; -1 for a missing or unreadable
		// command matches none of them.
		return getCommand(document) == 0;
	}
	
	public static boolean isHead(Document document)
	{
		return getCommand(document) == 11;
	}

	public static boolean isLayer(Document document)
	{
		return getCommand(document) == 12;
	}
	
	public static boolean isDelete(Document document)
	{
		return getCommand(document) == 14;
	}

	public static boolean isFinish1(Document document)
	{
		return getCommand(document) == 13;
	}

	public static boolean isFinish2(Document document)
	{
		return getCommand(document) == 15;
	}
	
	public static boolean isInit(Document document)
	{
		Node node;
		
		// Requires the document to have a first child; these root-name checks have no exception
		// guard.
		node = document.getFirstChild();
		
		return node.getNodeName().equals("OPC_INIT");
	}

	public static boolean isWrite(Document document)
	{
		Node node;
		
		node = document.getFirstChild();
		
		return node.getNodeName().equals("OPC_WRITE");
	}

	public static boolean isRead(Document document)
	{
		Node node;
		
		node = document.getFirstChild();
		
		return node.getNodeName().equals("OPC_READ");
	}

	public static boolean isSync(Document document)
	{
		Node node;
		
		node = document.getFirstChild();
		
		return node.getNodeName().equals("OPC_SYNC");
	}

	public static boolean isQuit(Document document)
	{
		Node grp,node;
		
		node = document.getFirstChild();

		// Only nodes directly under the first child are checked, of any node type, so a
		// PositioningACKQUITT nested deeper is not found.
		for (grp = node.getFirstChild(); grp != null; grp = grp.getNextSibling())
		{
			if (grp.getNodeName().equals("PositioningACKQUITT"))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public Map<String, String> getMap()
	{
		// Returns the live map, so changes through it show up in every getter and in the XML
		// output.
		return map;
	}

	public void setMap(Map<String, String> map)
	{
		this.map = map;
	}
}
