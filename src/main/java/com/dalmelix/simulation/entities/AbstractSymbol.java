/*
 * Base for editor entities drawn as a symbol with an optional text label. Subclasses supply
 * drawSymbol and the corner offsets from getPolygon. The label goes through the property sheet
 * under "Symbol". onReshape is empty, so handle drags leave the shape unchanged. Jackson ignores a
 * showLabel property.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Viewport;

import java.awt.Graphics;

@JsonIgnoreProperties("showLabel")
public abstract class AbstractSymbol extends Entity {

   private static final long serialVersionUID = 1L;

   protected String label = "";

   @Override
   public void onLoad() {
      super.onLoad();
      // Turns a null label into an empty string, so the property sheet and drawing always see a
      // string.
      if (label == null) label = "";
   }

   @Override
   public void onAttributesChanged() {
      super.onAttributesChanged();
      setStringProperty("label", label, "Symbol");
   }

   @Override
   public void onPropertiesChanged() {
      label = getStringProperty("label");
      super.onPropertiesChanged();
   }

   @Override
   public String getCategory() {
      return "Symbols";
   }


   @Override
   public void getLocalPolygon(double[] x, double[] y) {
      getPolygon(x, y);
      final double ox = getInterpolatedPosx();
      final double oy = getInterpolatedPosy();
      x[0] = ox + x[0];
      y[0] = oy + y[0];
      x[1] = ox + x[1];
      y[1] = oy + y[1];
      x[2] = ox + x[2];
      y[2] = oy + y[2];
      x[3] = ox + x[3];
      y[3] = oy + y[3];
   }

   @Override
   public void onReshape(int handle, double dx, double dy, int sepx, int sepy) {
   }

   @Override
   public boolean isSmartLinkable() {
      return false;
   }

   @Override
   public void onDraw(Graphics g, Viewport viewport) {
      drawSymbol(g, viewport);

      // The label is drawn only when the viewport shows details, and only when it is non-empty. It
      // is placed at corner 0's x and 14 pixels below corner 2's y, using whatever xpointsi and
      // ypointsi hold after drawSymbol.
      if (viewport.showDetails(core)) {
         if (label == null) {
            label = "";
         }
         if (!label.isEmpty()) {
            g.setColor(getForegroundColor());
            g.drawString(label, xpointsi[0], ypointsi[2] + 14);
         }
      }
   }


   public abstract void drawSymbol(Graphics g, Viewport viewport);


   public String getLabel() {
      return label;
   }

   public void setLabel(String label) {
      this.label = label;
   }


}
