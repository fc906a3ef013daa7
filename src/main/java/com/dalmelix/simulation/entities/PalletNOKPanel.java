/*
 * Draws a virtual status panel for the pallet currently first on a target entity: a title line,
 * then one row per configured entry with a square that is filled in the error colour when that
 * entry's bit is set and in the idle colour otherwise. Entries come from three editable lists of
 * bit/description pairs, and each list is checked against its own flag array. The flag arrays are
 * taken from the pallet's TT1510 telegram, or from its TT0810 telegram when there is no TT1510.
 * onReset resolves the target from its id, and onDraw reads the flags again on every frame through
 * onDrawPanel.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.items.Pallet;

import java.awt.Font;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

/**
 * <h2>Pallet output NOK Panel</h2>
 * <p>Shows the error status of the pallet on the target entity on a virtual panel.
 * 
 * <h3>properties</h3>
 * <ul>
 * <li>targetEntity: target conveyor to show panel for
 * </ul>
 */
public class PalletNOKPanel extends ShapeText {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each entry maps a bit index in the matching flag array to a label; list order is the drawing
	 * order, and the three lists are drawn one after another in a single column.
	 */
	protected List<PalletNOKError2> tuErrors1;
	protected List<PalletNOKError2> tuErrors2;
	protected List<PalletNOKError2> orderExtension2;
	protected String targetEntity;
	/**
	 * Not saved; looked up again in each onReset. While it is null every row draws idle and
	 * onValidate reports the target as missing.
	 */
	protected transient Entity target;
	
	public PalletNOKPanel() {
		sizex = 1;
		sizey = 1;
		sizez = 1;
		this.text = "";
		this.fontStyle = Font.PLAIN;
		this.autoScaleFont = true;
		this.targetEntity = "";
		
		this.tuErrors1 = new ArrayList<>();
		// Default bit map for the first TU error array; users can edit it through the list
		// properties below.
		tuErrors1.add(new PalletNOKError2(0, "Contour error front"));
		tuErrors1.add(new PalletNOKError2(1, "Contour error behind"));
		tuErrors1.add(new PalletNOKError2(2, "Contour error left"));
		tuErrors1.add(new PalletNOKError2(3, "Contour error right"));
		tuErrors1.add(new PalletNOKError2(4, "Contour error height"));
		tuErrors1.add(new PalletNOKError2(5, "Clearance wood"));
		tuErrors1.add(new PalletNOKError2(6, "Wood gap"));
		tuErrors1.add(new PalletNOKError2(7, "Overloaded"));
		this.tuErrors2 = new ArrayList<>();
		tuErrors2.add(new PalletNOKError2(0, "Scanner 1 error"));
		tuErrors2.add(new PalletNOKError2(1, "Scanner 2 error"));
		tuErrors2.add(new PalletNOKError2(2, "Contour error block"));
		// 3 and 4 not defined
		tuErrors2.add(new PalletNOKError2(5, "Contour error flaps"));
		// Bits 3 and 4 have no entry, so flags at those positions are never shown.
		tuErrors2.add(new PalletNOKError2(6, "Empty"));
		tuErrors2.add(new PalletNOKError2(7, "Not empty"));
		
		this.orderExtension2 = new ArrayList<>();
		orderExtension2.add(new PalletNOKError2(0, "General data error"));
	}
	
	@Override
	public void onLoad() {
		// orderExtension2 can be null after loading; replacing it with an empty list keeps the
		// loop in onDrawPanel and the copy in clone from failing.
		super.onLoad();
		if (this.orderExtension2 == null)
			this.orderExtension2 = new ArrayList<>();
	}
	
	@Override
	public Object clone() {
		try {
			// super.clone() shares the list references, so each list is copied; otherwise editing
			// a copy's list would also change the original. The PalletNOKError2 elements stay
			// shared.
			PalletNOKPanel entity = (PalletNOKPanel) super.clone();
			entity.tuErrors1 = new ArrayList<>(tuErrors1);
			entity.tuErrors2 = new ArrayList<>(tuErrors2);
			entity.orderExtension2 = new ArrayList<>(orderExtension2);
			return entity;
		} catch (Exception e) {
			// Returns null when cloning fails, so callers get no copy.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}
	
	@Override
	public String getCategory() {
		return "Pallet";
	}
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		// Publishes the target id and all three lists under the "NOK Panel" category;
		// onPropertiesChanged reads them back.
		setStringProperty("targetEntity", targetEntity, "NOK Panel");
		setListProperty("tuErrors1", tuErrors1, "NOK Panel",
				createPojoListProperty(PalletNOKError2.class));
		setListProperty("tuErrors2", tuErrors2, "NOK Panel",
				createPojoListProperty(PalletNOKError2.class));
		setListProperty("orderExtension2", orderExtension2, "NOK Panel",
				createPojoListProperty(PalletNOKError2.class));
	}
	
	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		// Replaces the fields with the edited values, so the lists built in the constructor are
		// overwritten here.
		targetEntity = getStringProperty("targetEntity");
		tuErrors1 = getListProperty("tuErrors1", PalletNOKError2.class);
		tuErrors2 = getListProperty("tuErrors2", PalletNOKError2.class);
		orderExtension2 = getListProperty("orderExtension2", PalletNOKError2.class);
	}
	
	@Override
	public void onReset() {
		super.onReset();
		target = null;
		// Leaves target null when no entity has this id; that null is what onValidate reports.
		target = core.getEntityById(targetEntity);
	}
	
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		Font savedFont = g.getFont();
		g.setColor(fontColor);
		
		// scale font if auto scale is configured
		if (autoScaleFont) {
			// re-create derived font if scale has changed
			if (lastScale != viewport.getScale() || derivedFont == null) {
				// font size scales proportionally with the viewport scale (100 = base size)
				double factor = viewport.getScale() / 100d;
				// Example: fontSize 12 at viewport scale 200 gives factor 2.0 and a 24-point font.
				float size = (float) (fontSize * factor);
				derivedFont = font.deriveFont(size);
				// Remembering the scale means the font is derived again only when the zoom
				// changes, not on every frame.
				lastScale = viewport.getScale();
			}
			g.setFont(derivedFont);
		} else {
			g.setFont(font);
		}
		
		// determine font height
		int ascent = g.getFontMetrics().getAscent();
		int descent = g.getFontMetrics().getDescent();
		
		// draw text below first corner point
		int x = xpointsi[0];
		// y is the baseline of the first row, one ascent below the corner. The title is drawn
		// ascent + 2×descent higher: with ascent 10, descent 3 and a corner at 100, rows start at
		// 110 and the title baseline is at 94, above the corner.
		int y = ypointsi[0] + ascent;
		g.drawString("NOK Panel (" + targetEntity + ")",
				x, y - (ascent + descent + descent));
		
		onDrawPanel(g, x, y, ascent, descent);
		// Restores the caller's font so later drawing is unaffected by the scaled font.
		g.setFont(savedFont);
	}
	
	public void onDrawPanel(Graphics g, int x, int y, int ascent, int descent) {
		// get error flags
		boolean[] currentTuErrors1 = getTuErrorFlags1(target);
		// Each array is fetched once per frame. It is null when there is no target, no pallet or
		// no telegram, and then every row draws idle.
		boolean[] currentTuErrors2 = getTuErrorFlags2(target);
		boolean[] currentOrderExt2 = getOrderExtension2(target);
		
		// draw TU error and order extension flags
		for (PalletNOKError2 _error : tuErrors1) {
			onDrawError(g, x, y, ascent, descent, _error.getDescription(),
					isErrorPresent(_error.getBit(), currentTuErrors1));
			// Moves down one text line (ascent + descent) per entry.
			y += ascent + descent;
		}
		for (PalletNOKError2 _error : tuErrors2) {
			onDrawError(g, x, y, ascent, descent, _error.getDescription(),
					isErrorPresent(_error.getBit(), currentTuErrors2));
			y += ascent + descent;
		}
		for (PalletNOKError2 _error : orderExtension2) {
			onDrawError(g, x, y, ascent, descent, _error.getDescription(),
					isErrorPresent(_error.getBit(), currentOrderExt2));
			y += ascent + descent;
		}
	}
	
	public void onDrawError(Graphics g, int x, int y, int ascent, int descent,
			String label, boolean active) {
		if (active)
			g.setColor(core.entityErrorColor);
		else
			g.setColor(core.entityIdleColor);
		// The square's side is the font ascent and its bottom edge sits on the row baseline; it is
		// outlined in the font colour after filling.
		g.fillRect(x, y - ascent, ascent, ascent);
		g.setColor(fontColor);
		g.drawRect(x, y - ascent, ascent, ascent);
		// The label starts one descent to the right of the square. Its baseline is raised by half
		// a descent (integer division, so descent 3 gives 1).
		g.drawString(label, x + ascent + descent, y - descent / 2);
	}
	
	/**
	 * An out-of-range bit counts as "not present" instead of throwing. For example, bit 7 against
	 * a 4-element array returns false.
	 */
	public boolean isErrorPresent(int bit, boolean[] bits) {
		if (bits == null)
			return false;
		if (bit < 0)
			return false;
		if (bit >= bits.length)
			return false;
		return bits[bit];
	}
	
	public boolean[] getTuErrorFlags1(Entity entity) {
		if (entity != null) {
			// Only the entity's first item is checked. When a pallet carries both telegrams,
			// TT1510 wins.
			if (entity.getFirstItem() instanceof Pallet) {
				Pallet pallet = (Pallet) entity.getFirstItem();
				if (pallet.getTT1510() != null)
					return pallet.getTT1510().getErrorFlags1();
				if (pallet.getTT0810() != null)
					return pallet.getTT0810().getTuErrorFlags1();
			}
		}
		return null;
	}
	
	public boolean[] getTuErrorFlags2(Entity entity) {
		if (entity != null) {
			if (entity.getFirstItem() instanceof Pallet) {
				Pallet pallet = (Pallet) entity.getFirstItem();
				if (pallet.getTT1510() != null)
					return pallet.getTT1510().getErrorFlags2();
				if (pallet.getTT0810() != null)
					return pallet.getTT0810().getTuErrorFlags2();
			}
		}
		return null;
	}
	
	public boolean[] getOrderExtension2(Entity entity) {
		if (entity != null) {
			if (entity.getFirstItem() instanceof Pallet) {
				Pallet pallet = (Pallet) entity.getFirstItem();
				if (pallet.getTT1510() != null)
					return pallet.getTT1510().getOrderExtensions2();
				if (pallet.getTT0810() != null)
					return pallet.getTT0810().getOrderExtensions2();
			}
		}
		return null;
	}
	
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		// Depends on onReset having run; it reports the configured id even when that id is empty.
		if (target == null) {
			results.add(new ValidationMessage(this, "target",
					"target entity " + targetEntity + " not found",
					ValidationMessage.Severity.MEDIUM));
		}
	}
	
	public List<PalletNOKError2> getTuErrors1() {
		return tuErrors1;
	}
	
	public void setTuErrors1(List<PalletNOKError2> tuErrors1) {
		this.tuErrors1 = tuErrors1;
	}
	
	public List<PalletNOKError2> getTuErrors2() {
		return tuErrors2;
	}
	
	public void setTuErrors2(List<PalletNOKError2> tuErrors2) {
		this.tuErrors2 = tuErrors2;
	}
	
	public String getTargetEntity() {
		return targetEntity;
	}
	
	public void setTargetEntity(String targetEntity) {
		this.targetEntity = targetEntity;
	}
	
}
