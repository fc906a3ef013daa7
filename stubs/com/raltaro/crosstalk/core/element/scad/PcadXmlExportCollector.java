// Stand-in for the outside library com.raltaro.crosstalk (not served by any registry): collector of PCAD/SCAD
// XML layout exports.
package com.raltaro.crosstalk.core.element.scad;

import java.io.File;
import java.util.Arrays;
import java.util.BitSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.element.collector.AbstractFileCollector;
import org.renbevan.core.exception.XTProcessingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the plain form of the layout export defined here (the real export format is not part of the project):
 * <pre>
 * &lt;layout&gt;
 *   &lt;block id="B1" type="Conveyor" subtype="Typical" name="optional"&gt;
 *     &lt;property key="mfp:mechanicalName"&gt;F01AB0012001&lt;/property&gt;
 *     &lt;property key="mfp:tuTypes"&gt;PALLET&lt;/property&gt;
 *     &lt;property key="geo:posX"&gt;1000&lt;/property&gt;
 *     &lt;property key="geo:posY"&gt;2000&lt;/property&gt;
 *   &lt;/block&gt;
 * &lt;/layout&gt;
 * </pre>
 * Each block becomes one entity: id, type, subtype and name go to ctx:id, ctx:type, ctx:subType and ctx:name, and
 * every property is kept as text under its key (geo: sizes in mm, geo:rotation in degrees, flags as true/x/1).
 * Required: the root element layout; on every block the attributes id and type and the properties geo:posX and
 * geo:posY (numbers); on Conveyor blocks also mfp:mechanicalName and mfp:tuTypes. With validation on, the first
 * block lacking one of these fails the run with an XTProcessingException naming file, block and item; with it off
 * such blocks are skipped and logged. An unreadable file, a wrong root or a repeated id always fails.
 * Levels ("" = all, else e.g. "0,2-3") keep only blocks whose geo:level (missing = 0) is listed. The protocol is
 * written as mfp:netProtocol on blocks that have none. A directory as source reads all its *.xml files by name.
 */
public class PcadXmlExportCollector extends AbstractFileCollector {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(PcadXmlExportCollector.class);
	public static final String TYPE = "Collector-PcadXmlExport";

	public enum NetProtocol {
		S7, PCX, SDXP
	}

	private String levels = "";
	private NetProtocol protocol;
	private boolean validate = true;

	public PcadXmlExportCollector(String id) {
		super(id, TYPE);
	}

	public void setLevels(String levels) {
		this.levels = levels;
	}

	public void setProtocol(NetProtocol protocol) {
		this.protocol = protocol;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	@Override
	protected void collect(File source) throws XTProcessingException {
		BitSet levelFilter = parseLevels(levels);
		File[] files = source.isDirectory() ? source.listFiles((dir, name) -> name.toLowerCase().endsWith(".xml")) : new File[] {source};
		if (files == null || files.length == 0) {
			throw new XTProcessingException("No XML layout export found in [" + source + "].");
		}
		Arrays.sort(files);
		for (File file : files) {
			collectFile(file, levelFilter);
		}
		logger.info("Collected [{}] blocks from [{}].", context.size(), source);
	}

	private void collectFile(File file, BitSet levelFilter) throws XTProcessingException {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = factory.newDocumentBuilder().parse(file);
		} catch (Exception e) {
			throw new XTProcessingException("Layout export [" + file.getName() + "] is not readable XML: " + e.getMessage(), e);
		}
		Element root = document.getDocumentElement();
		if (!"layout".equals(root.getTagName())) {
			throw new XTProcessingException("Layout export [" + file.getName() + "]: root element <layout> expected, found <"
					+ root.getTagName() + ">.");
		}
		NodeList blocks = root.getElementsByTagName("block");
		for (int i = 0; i < blocks.getLength(); i++) {
			Element block = (Element) blocks.item(i);
			XTEntity entity = new XTEntity(block.getAttribute("id").trim());
			putAttribute(entity, XTEntity.TYPE, block, "type");
			putAttribute(entity, XTEntity.SUBTYPE, block, "subtype");
			putAttribute(entity, XTEntity.NAME, block, "name");
			NodeList properties = block.getElementsByTagName("property");
			for (int j = 0; j < properties.getLength(); j++) {
				Element property = (Element) properties.item(j);
				String key = property.getAttribute("key").trim();
				if (!key.isEmpty()) {
					entity.set(key, property.getTextContent().trim());
				}
			}
			String problem = findProblem(entity);
			if (problem != null) {
				String message = "Layout export [" + file.getName() + "], block " + (i + 1) + " (id '" + entity.getId() + "'): " + problem;
				if (validate) {
					throw new XTProcessingException(message);
				}
				logger.warn("Skipping invalid block. {}", message);
				continue;
			}
			if (context.get(entity.getId()) != null) {
				throw new XTProcessingException("Layout export [" + file.getName() + "]: block id '" + entity.getId() + "' is used twice.");
			}
			if (levelFilter != null && !levelFilter.get(Math.max(0, entity.getInteger("geo:level", 0)))) {
				continue;
			}
			if (protocol != null && !entity.has("mfp:netProtocol")) {
				entity.set("mfp:netProtocol", protocol.name());
			}
			context.add(entity);
		}
	}

	private static void putAttribute(XTEntity entity, String key, Element block, String attribute) {
		String value = block.getAttribute(attribute).trim();
		if (!value.isEmpty()) {
			entity.set(key, value);
		}
	}

	private static String findProblem(XTEntity entity) {
		if (entity.getId().isEmpty()) {
			return "required attribute 'id' missing.";
		}
		if (entity.getType() == null) {
			return "required attribute 'type' missing.";
		}
		for (String key : entity.getProperties().keySet()) {
			if (key.startsWith("geo:") && !key.equals("geo:curveDirection") && Double.isNaN(entity.getDouble(key, Double.NaN))) {
				return "property '" + key + "' is not a number: '" + entity.get(key) + "'.";
			}
		}
		String[] required = entity.isType("Conveyor") ? new String[] {"geo:posX", "geo:posY", "mfp:mechanicalName", "mfp:tuTypes"}
				: new String[] {"geo:posX", "geo:posY"};
		for (String key : required) {
			if (entity.getString(key, "").isEmpty()) {
				return "required property '" + key + "' missing.";
			}
		}
		return null;
	}

	/** @return null for all levels. */
	private static BitSet parseLevels(String levels) throws XTProcessingException {
		if (levels == null || levels.trim().isEmpty()) {
			return null;
		}
		BitSet set = new BitSet();
		try {
			for (String part : levels.split("[,;\\s]+")) {
				if (part.isEmpty()) {
					continue;
				}
				String[] range = part.split("-", 2);
				int from = Integer.parseInt(range[0].trim());
				int to = (range.length > 1) ? Integer.parseInt(range[1].trim()) : from;
				set.set(from, to + 1);
			}
		} catch (RuntimeException e) {
			throw new XTProcessingException("Invalid levels [" + levels + "]: expected numbers or ranges like 0,2-3.", e);
		}
		return set;
	}
}
