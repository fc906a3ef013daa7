// Stand-in for the outside library com.raltaro.crosstalk (not served by any registry): collector of ACAD block
// exports of OCS (overhead conveyor) layouts.
package com.raltaro.crosstalk.core.element.ocs.v2;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.element.collector.AbstractFileCollector;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.IdentifierUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the plain form of the ACAD OCS export defined here (the real export is not part of the project): UTF-8
 * text, one block per line, fields separated by ';'. Blank lines and lines starting with '#' are ignored; the first
 * other line is the header. Required columns: Name, Type, X, Y (X and Y numbers on every row). Optional columns
 * read by {@link OcsV2ModelTransformer}: SubType, Z, Rotation, Level, CurveAngle, CurveDirection, SwitchType,
 * BlockName, MfsName. Each row becomes an entity with id = Name (a repeated name gets "#2", "#3"...) and every
 * field kept as text under "acad:" + header (a header containing ':' is kept as its own key). Rows whose Name does
 * not match the name filter (a regular expression, default ".*") are skipped.
 * Example:
 * <pre>
 * Name;Type;SubType;X;Y;Z;Rotation;SwitchType
 * L1+CO+W1;Subelement;;0;0;0;0;
 * L1+C1B+CIM;Switch;;1000;0;0;0;ENTRANCE
 * </pre>
 * A missing required column, or a row whose X or Y is missing or not a number, fails with an XTProcessingException.
 */
public class OcsV2AcadExportCollector extends AbstractFileCollector {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(OcsV2AcadExportCollector.class);
	public static final String TYPE = "Collector-OcsV2AcadExport";
	public static final String PREFIX = "acad:";
	private static final String[] REQUIRED = {"Name", "Type", "X", "Y"};

	public static class ProcessingConfig implements Serializable {

		private static final long serialVersionUID = 1L;
		private String nameFilter = ".*";

		public String getNameFilter() {
			return nameFilter;
		}

		public void setNameFilter(String nameFilter) {
			this.nameFilter = nameFilter;
		}
	}

	private final ProcessingConfig processingConfig = new ProcessingConfig();

	public OcsV2AcadExportCollector() {
		super(IdentifierUtility.generateRandomIdentifier(), TYPE);
	}

	public ProcessingConfig getProcessingConfig() {
		return processingConfig;
	}

	@Override
	protected void collect(File source) throws XTProcessingException {
		List<String> lines;
		try {
			lines = Files.readAllLines(source.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new XTProcessingException("ACAD export [" + source.getName() + "] is not readable: " + e.getMessage(), e);
		}
		Pattern filter = Pattern.compile(processingConfig.getNameFilter() == null ? ".*" : processingConfig.getNameFilter());
		String[] header = null;
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n).replace("\uFEFF", "");
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] fields = line.split(";", -1);
			if (header == null) {
				header = fields;
				for (String required : REQUIRED) {
					if (column(header, required) < 0) {
						throw new XTProcessingException("ACAD export [" + source.getName() + "]: required column '" + required
								+ "' missing in header [" + line + "].");
					}
				}
				continue;
			}
			String name = field(fields, column(header, "Name"));
			if (name.isEmpty() || !filter.matcher(name).matches()) {
				continue;
			}
			for (String coordinate : new String[] {"X", "Y"}) {
				String value = field(fields, column(header, coordinate));
				try {
					Double.parseDouble(value);
				} catch (NumberFormatException e) {
					throw new XTProcessingException("ACAD export [" + source.getName() + "] line " + (n + 1) + " ('" + name + "'): "
							+ coordinate + " '" + value + "' is not a number.");
				}
			}
			String id = name;
			for (int i = 2; context.get(id) != null; i++) {
				id = name + "#" + i;
			}
			XTEntity entity = new XTEntity(id);
			for (int c = 0; c < header.length; c++) {
				String key = header[c].trim();
				String value = field(fields, c);
				if (!key.isEmpty() && !value.isEmpty()) {
					entity.set(key.contains(":") ? key : PREFIX + key, value);
				}
			}
			context.add(entity);
		}
		if (header == null) {
			throw new XTProcessingException("ACAD export [" + source.getName() + "] has no header line.");
		}
		logger.info("Collected [{}] ACAD blocks from [{}].", context.size(), source);
	}

	private static int column(String[] header, String name) {
		for (int i = 0; i < header.length; i++) {
			if (header[i].trim().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	private static String field(String[] fields, int index) {
		return (index >= 0 && index < fields.length) ? fields[index].trim() : "";
	}
}
