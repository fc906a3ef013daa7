/*
 * A focusable, opaque component that takes keyboard focus when it is shown and whenever a mouse
 * button is pressed on it. The enabled event masks make its process methods run even when no
 * listeners are registered, and double buffering is turned off.
 */
package com.dalmelix.simulation.editor;

import java.awt.AWTEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public class PaintBox extends JComponent
{
   private static final long serialVersionUID = 1L;

   public PaintBox() 
   {
      enableEvents(AWTEvent.COMPONENT_EVENT_MASK);   
      enableEvents(AWTEvent.FOCUS_EVENT_MASK);   
      enableEvents(AWTEvent.KEY_EVENT_MASK);
      enableEvents(AWTEvent.MOUSE_EVENT_MASK);
      
      setFocusable(true);
      setDoubleBuffered(false);
      setOpaque(true);
   }
      
   protected void processComponentEvent(ComponentEvent event)
   {
      if (event.getID() == ComponentEvent.COMPONENT_SHOWN) 
      {
         // Takes focus as soon as the component becomes visible, so key events reach it without a
         // click first.
         requestFocus(); 
      }       
      super.processComponentEvent(event);
   }
    
   protected void processFocusEvent(FocusEvent e)
   {
      super.processFocusEvent(e);
   }
    
   protected void processMouseEvent(MouseEvent e)
   {
      if (e.getID() == MouseEvent.MOUSE_PRESSED)
      {
         requestFocus();
      }
      super.processMouseEvent(e);
   }
    
   protected void processKeyEvent(KeyEvent e)
   {      
      super.processKeyEvent(e);
   }
    
   /**
    * Tells Swing that no children overlap here, which lets it paint this component along a shorter
    * path.
    */
   public boolean isOptimizedDrawingEnabled() 
   {
      return true;
   }
}
