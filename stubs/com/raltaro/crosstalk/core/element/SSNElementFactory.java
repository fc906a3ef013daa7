// Stand-in for the outside library com.raltaro.crosstalk (not served by any registry): builds the file collectors.
package com.raltaro.crosstalk.core.element;

import java.io.File;

import org.renbevan.core.element.base.ProcessingElement;
import org.renbevan.utility.common.IdentifierUtility;

import com.raltaro.crosstalk.core.element.ifsoc.excel.IFSOCExcelListCollector;
import com.raltaro.crosstalk.core.element.scad.PcadXmlExportCollector;

public class SSNElementFactory {

	private static final SSNElementFactory INSTANCE = new SSNElementFactory();

	public static SSNElementFactory getInstance() {
		return INSTANCE;
	}

	/** A SCAD layout export has the form PcadXmlExportCollector reads (all levels, validated); a directory means all its XML files. */
	public ProcessingElement createSCADXMLLayoutCollector(File source) {
		PcadXmlExportCollector collector = new PcadXmlExportCollector(IdentifierUtility.generateRandomIdentifier());
		collector.setDataSource(source);
		return collector;
	}

	public IFSOCExcelListCollector createIFSOCExcelListCollector(File source) {
		IFSOCExcelListCollector collector = new IFSOCExcelListCollector(IdentifierUtility.generateRandomIdentifier());
		collector.setDataSource(source);
		return collector;
	}
}
