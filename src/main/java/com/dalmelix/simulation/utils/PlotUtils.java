/*
 * Draws chosen layers of a core into a PDF file, one page per layer, each page showing the same
 * model area fitted to the page. A viewport is placed on the bounds, widened by the margin and
 * sized to the scaled area. It is then drawn once per layer through a Graphics2D scaled to fit the
 * page.
 */
package com.dalmelix.simulation.utils;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.editor.Viewport;

import java.awt.Graphics2D;
import java.io.FileOutputStream;
import java.util.List;

public class PlotUtils {

	public static void plot(Core core, String file, int format, int orientation, double scale, double minX, double minY, double maxX, double maxY, double margin, List<Integer> layers) throws Exception {
		// The margin is given in model units and is scaled like the bounds, so it stays in
		// proportion at any scale.
		margin *= scale;
		
		// Create & Position Viewport
		Viewport viewport = new Viewport(0, 0);
		viewport.setScale(scale);
		viewport.setTransX(minX);
		viewport.setTransY(minY);
		viewport.translate(-margin, -margin);
		
		// Calculate Promising Size == Bounds * Viewport Scale
		double width = (maxX - minX) * scale + 2 * margin;
		double height = (maxY - minY) * scale + 2 * margin;
		viewport.resize(width, height);
		
		// Determine PDF Page Format (0..5 = A0..A5)
		Rectangle pdfSize = null;
		switch (format) {
			case 0 : pdfSize = PageSize.A0; break;
			case 1 : pdfSize = PageSize.A1; break;
			case 2 : pdfSize = PageSize.A2; break;
			case 3 : pdfSize = PageSize.A3; break;
			case 4 : pdfSize = PageSize.A4; break;
			case 5 : pdfSize = PageSize.A5; break;
			
			default : pdfSize = PageSize.A4;
		}
		
		// Apply Orientation (0 = landscape)
		if (orientation == 0) {
			pdfSize = pdfSize.rotate();
		}
		
		// Resources close in reverse order, so the document is closed and written out before the
		// file stream is closed.
		try (FileOutputStream fos = new FileOutputStream(file);
			 Document document = new Document(pdfSize)) {
			
        	PdfWriter writer = PdfWriter.getInstance(document, fos);
        	document.open();

    		double pdfScaleX = pdfSize.getWidth() / width;
    		double pdfScaleY = pdfSize.getHeight() / height;
    		// The smaller ratio fits the whole area without distortion; for a landscape A4 page of
    		// 842 by 595 points and an area of 1684 by 595, the ratios are 0.5 and 1, so 0.5 is
    		// used.
    		double pdfScale = Math.min(pdfScaleX, pdfScaleY);
    		
    		PdfContentByte cb = writer.getDirectContent();
    		
        	for (Integer layer : layers) {
        		document.newPage();
        		Graphics2D g2 = cb.createGraphics(pdfSize.getWidth(), pdfSize.getHeight());        		
        		g2.scale(pdfScale, pdfScale);        		
        		DrawUtils.setCustomFonts(g2, core);
        		
        		viewport.onDraw(g2, layer, core, null, null);
				// Disposing each page's graphics writes its drawing into that page's content.
				g2.dispose();
        	}
        }
	}

}
