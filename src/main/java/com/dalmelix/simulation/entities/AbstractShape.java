/*
 * An editor entity drawn as a labelled outline with configurable foreground and background colours
 * and two line flags. Each colour is kept as four ints, which serialize; the Color objects are
 * transient and are rebuilt by initColors in the constructor, onAttributesChanged and
 * onPropertiesChanged. onAttributesChanged copies the fields into the property sheet under
 * "Shape", and onPropertiesChanged reads them back. onValidate adds a low-severity message when
 * the shape has inputs or outputs.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ColorProperty;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;

import java.awt.Color;
import java.awt.Graphics;
import java.util.List;

public class AbstractShape extends Entity {

   private static final long serialVersionUID = 1L;

   protected String label = "";

   /**
    * R, G and B are the colour channels, and T is passed to Color as alpha. Each must be in
    * 0..255, because the four-int Color constructor throws IllegalArgumentException outside that
    * range.
    */
   protected int foregroundColorR = 0;
   protected int foregroundColorG = 0;
   protected int foregroundColorB = 0;
   protected int foregroundColorT = 255;

   /**
    * The default background is opaque white (255, 255, 255, 255), which isCustomColor treats as no
    * custom colour.
    */
   protected int backgroundColorR = 255;
   protected int backgroundColorG = 255;
   protected int backgroundColorB = 255;
   protected int backgroundColorT = 255;

   protected boolean noLine = false;
   protected boolean dashedLine = false;

   /**
    * Not serialized; rebuilt from the int channels by initColors whenever those channels may have
    * changed.
    */
   protected transient Color foreground;
   protected transient Color background;

   public AbstractShape() {
      initColors();
   }

   @Override
   public void onAttributesChanged() {
      super.onAttributesChanged();

      // Publishes the current field values to the editor properties, then rebuilds the Color
      // objects so they match the ints.
      setStringProperty("label", label, "Shape");

      setColorProperty("foregroundColor", foregroundColorR, foregroundColorG, foregroundColorB, foregroundColorT, "Shape");
      setColorProperty("backgroundColor", backgroundColorR, backgroundColorG, backgroundColorB, backgroundColorT, "Shape");

      setBooleanProperty("noLine", noLine, "Shape");
      setBooleanProperty("dashedLine", dashedLine, "Shape");

      initColors();
   }

   @Override
   public void onPropertiesChanged() {
      // A missing colour property leaves that colour's four channels unchanged. initColors runs
      // before super.onPropertiesChanged, so the new Colors are already in place when the
      // superclass handler runs.
      label = getStringProperty("label");

      ColorProperty foregroundProperty = getColorProperty("foregroundColor");
      if (foregroundProperty != null) {
         foregroundColorR = foregroundProperty.getRed();
         foregroundColorG = foregroundProperty.getGreen();
         foregroundColorB = foregroundProperty.getBlue();
         foregroundColorT = foregroundProperty.getAlpha();
      }

      ColorProperty backgroundProperty = getColorProperty("backgroundColor");
      if (backgroundProperty != null) {
         backgroundColorR = backgroundProperty.getRed();
         backgroundColorG = backgroundProperty.getGreen();
         backgroundColorB = backgroundProperty.getBlue();
         backgroundColorT = backgroundProperty.getAlpha();
      }

      noLine = getBooleanProperty("noLine");
      dashedLine = getBooleanProperty("dashedLine");

      initColors();

      super.onPropertiesChanged();
   }

   public void initColors() {

      // When both alphas are 0, both are reset to 255 in the fields themselves, so the shape
      // cannot become fully invisible. For example, T values of 0 and 0 become 255 and 255, while
      // a foreground T of 0 with a background T of 40 stays as it is.
      if (foregroundColorT == 0 && backgroundColorT == 0) {
         foregroundColorT = 255;
         backgroundColorT = 255;
      }
      foreground = new Color(foregroundColorR, foregroundColorG, foregroundColorB, foregroundColorT);
      background = new Color(backgroundColorR, backgroundColorG, backgroundColorB, backgroundColorT);

   }

   @Override
   public Object clone() {
      try {
         // Makes a shallow copy through super.clone. Any failure is logged and null is returned,
         // so callers must handle null.
         return (AbstractShape) super.clone();
      } catch (Exception e) {
         core.logError(this, "unable to clone entity: " + e.toString(), e);
         return null;
      }
   }

   @Override
   public String getCategory() {
      return "Shape";
   }

   @Override
   public boolean isSmartLinkable() {
      return false;
   }

   @Override
   public Color getForegroundColor() {
      return foreground;
   }

   @Override
   public Color getBackgroundColor() {
      return background;
   }

   @Override
   public void onDraw(Graphics g, Viewport viewport) {
      // Fills xpointsi and ypointsi with screen coordinates, then draws only the label, 4 pixels
      // right of and 5 pixels above corner 3.
      getViewportPolygon(viewport, xpointsi, ypointsi);

      g.setColor(getForegroundColor());
      g.drawString(label, xpointsi[3] + 4, ypointsi[3] - 5);
   }


   @Override
   public void onDrawGhost(Graphics g, Viewport viewport) {
      getViewportPolygon(viewport, xpointsi, ypointsi);

      // The fill uses the background colour at one tenth of its alpha (255 becomes 25). It is
      // skipped when the shape is transparent or has the default white background. The outline is
      // always drawn in core.entityGhostColor.
      if (!transparent && isCustomColor()) {
         Color c = getBackgroundColor();
         g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() / 10));
         g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
      }
      g.setColor(core.entityGhostColor);
      g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
   }

   public boolean isCustomColor() {
      // True when any background channel, alpha included, differs from 255.
      return backgroundColorR != 255 || backgroundColorG != 255 || backgroundColorB != 255 || backgroundColorT != 255;
   }

   @Override
   public void onValidate(List<ValidationMessage> results) {
      super.onValidate(results);

      // Each non-empty list, inputs or outputs, adds one LOW message, so a shape linked both ways
      // gets two messages.
      if (inputs.size() > 0) {
         results.add(new ValidationMessage(this, "inputs", "entity is a shape, but has input entities", ValidationMessage.Severity.LOW));
      }
      if (outputs.size() > 0) {
         results.add(new ValidationMessage(this, "outputs", "entity is a shape, but has output entities", ValidationMessage.Severity.LOW));
      }
   }

   public String getLabel() {
      return label;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public int getForegroundColorR() {
      return foregroundColorR;
   }

   public void setForegroundColorR(int foregroundColorR) {
      this.foregroundColorR = foregroundColorR;
   }

   public int getForegroundColorG() {
      return foregroundColorG;
   }

   public void setForegroundColorG(int foregroundColorG) {
      this.foregroundColorG = foregroundColorG;
   }

   public int getForegroundColorB() {
      return foregroundColorB;
   }

   public void setForegroundColorB(int foregroundColorB) {
      this.foregroundColorB = foregroundColorB;
   }

   public int getForegroundColorT() {
      return foregroundColorT;
   }

   public void setForegroundColorT(int foregroundColorT) {
      this.foregroundColorT = foregroundColorT;
   }

   public int getBackgroundColorR() {
      return backgroundColorR;
   }

   public void setBackgroundColorR(int backgroundColorR) {
      this.backgroundColorR = backgroundColorR;
   }

   public int getBackgroundColorG() {
      return backgroundColorG;
   }

   public void setBackgroundColorG(int backgroundColorG) {
      this.backgroundColorG = backgroundColorG;
   }

   public int getBackgroundColorB() {
      return backgroundColorB;
   }

   public void setBackgroundColorB(int backgroundColorB) {
      this.backgroundColorB = backgroundColorB;
   }

   public int getBackgroundColorT() {
      return backgroundColorT;
   }

   public void setBackgroundColorT(int backgroundColorT) {
      this.backgroundColorT = backgroundColorT;
   }

   public boolean isNoLine() {
      return noLine;
   }

   public void setNoLine(boolean noLine) {
      this.noLine = noLine;
   }

   public boolean isDashedLine() {
      return dashedLine;
   }

   public void setDashedLine(boolean dashedLine) {
      this.dashedLine = dashedLine;
   }

   public Color getForeground() {
      return foreground;
   }

   public void setForeground(Color foreground) {
      this.foreground = foreground;
   }

   public Color getBackground() {
      return background;
   }

   public void setBackground(Color background) {
      this.background = background;
   }


}
