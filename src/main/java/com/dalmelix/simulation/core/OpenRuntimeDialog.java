/*
 * Captures an open dialog's window bounds, the id of the entity it shows, and its viewport zoom,
 * translation and layer as a serializable snapshot, and can later apply those values to a dialog.
 * save reads them from a live Dialog, and restore writes them back. Fields that do not apply to a
 * dialog's type keep their defaults: a null id and zeros.
 */
package com.dalmelix.simulation.core;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ViewpointWindow;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.editor.ViewportContainer;

import java.awt.Dialog;
import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class OpenRuntimeDialog implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String entityId;
	
	public int windowx;
	public int windowy;
	public int windowHeight;
	public int windowWidth;
	
	public double viewportScale;
	public double viewportPosx;
	public double viewportPosy;
	public int viewportLayer;
	
	@Override
	public boolean equals(final Object obj) {
		// The instanceof check also returns false for null.
		if (!(obj instanceof OpenRuntimeDialog)) {
			return false;
		}
		final OpenRuntimeDialog other = (OpenRuntimeDialog) obj;

		// EqualsBuilder compares the doubles by their bit patterns, so NaN matches NaN but 0.0 and
		// -0.0 differ.
		return new EqualsBuilder().append(this.windowx, other.windowx)
				.append(this.windowy, other.windowy).append(this.windowHeight, other.windowHeight)
				.append(this.windowWidth, other.windowWidth).append(this.entityId, other.entityId)
				.append(this.viewportScale, other.viewportScale).append(this.viewportPosx, other.viewportPosx)
				.append(this.viewportPosy, other.viewportPosy).append(this.viewportLayer, other.viewportLayer)
				.isEquals();
	}
	
	@Override
	public int hashCode() {
		// Hashes the same nine fields that equals compares, so equal snapshots get equal hash
		// codes.
		return new HashCodeBuilder().append(this.windowx).append(this.windowy).append(this.windowHeight)
				.append(this.windowWidth).append(this.entityId).append(this.viewportScale)
				.append(this.viewportPosx).append(this.viewportPosy).append(this.viewportLayer)
				.hashCode();
	}
	
	public static OpenRuntimeDialog save(Dialog dialog) {
		OpenRuntimeDialog ord = new OpenRuntimeDialog();
		// Dialogs that do not show an entity leave entityId null.
		if (dialog instanceof EntityRuntimeDialog) {
			ord.entityId = ((EntityRuntimeDialog)dialog).getEntity().getId();
		}
		ord.windowx = dialog.getX();
		ord.windowy = dialog.getY();
		ord.windowHeight = dialog.getHeight();
		ord.windowWidth = dialog.getWidth();
		
		if (dialog instanceof ViewportContainer) {
			Viewport viewport = ((ViewportContainer)dialog).getViewport();
			ord.viewportScale = viewport.getScale();
			ord.viewportPosx = viewport.getTransX();
			ord.viewportPosy = viewport.getTransY();
			// Viewport containers that are not ViewpointWindow leave viewportLayer at 0.
			if (dialog instanceof ViewpointWindow) {
				ord.viewportLayer = ((ViewpointWindow)dialog).getLayer();
			}
		}
		return ord;
	}
	
	public void restore(Dialog dialog) {
		// A null dialog is silently ignored.
		if (dialog != null) {
			dialog.setLocation(windowx, windowy);
			dialog.setSize(windowWidth, windowHeight);
			
			if (dialog instanceof ViewportContainer) {
				Viewport v = ((ViewportContainer)dialog).getViewport();
				v.setScale(viewportScale);
				v.setTransX(viewportPosx);
				v.setTransY(viewportPosy);
				// The saved layer is applied through updateLayers rather than a plain setter.
				if (dialog instanceof ViewpointWindow) {
					((ViewpointWindow)dialog).updateLayers(viewportLayer);
				}
			}
		}
	}
}
