/*
 * Implements a clickable button linked by conveyorId to an SDXP conveyor. It resolves the conveyor
 * on reset. On start, and after a runtime state restore, it registers with the first button plugin
 * on that conveyor, adding a default plugin if there is none. A valid click sets pressed, calls
 * the plugin while holding the core mutex, and starts a realtime timeout that toggles blink every
 * BLINK_INTERVAL ms for as long as pressed stays true. pressed is cleared only through setPressed.
 * Drawing picks the circle color from the interrupt, pressed and active states.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.RealtimeTimeout;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.ColorProperty;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;

import java.awt.Color;
import java.awt.Graphics;

/**
 * SDXP Conveyor Button
 * 
 * Associated with a conveyor entity via conveyorId.
 * 
 * Draws a circle in the button color on a light gray box.
 * 
 * - A click causes the button to begin flashing (white and button color) while it is pressed.
 * - No more clicks are accepted while the button is pressed.
 */
public class SdxpItemReleaseButton extends Entity {
  private static final long serialVersionUID = 1L;

  /**
   * flash interval in ms
   */
  public static final int BLINK_INTERVAL = 300;

  @StringProperty(category = "SDXP Button", tooltip = "Optional label to show below the button")
  protected String label;

  @ColorProperty(category = "SDXP Button", tooltip = "Configure the button color here")
  protected Color color;

  @EntityIdReference
  @StringProperty(category = "SDXP Button", tooltip = "The id of the conveyor which the button is associated with")
  protected String conveyorId;

  /**
   * The constructor sets this to -1. This class only stores the value and exposes it through the
   * getter.
   */
  @IntegerProperty(category = "SDXP Button", tooltip = "Determine output port for item when button is pressed.<br>Set to -1 to apply distributor flow control logic.")
  protected int outputWhenPressed;

  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @BooleanProperty(category = "SDXP Button", tooltip = "should we also stop an item which was created here or just came from a creator?")
  protected boolean stopCreatedItem;

  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @BooleanProperty(category = "SDXP Button", tooltip = "determines whether the button starts runtime in interrupted state or not")
  protected boolean autoInterrupt;

  /**
   * Everything is OK, waiting for input.
   */
  @RuntimeState
  protected transient boolean active;

  /**
   * Turns to true when the button is clicked, reset via setPressed
   */
  @RuntimeState
  protected transient boolean pressed;

  /**
   * Flashing on and off while pressed
   */
  @RuntimeState
  protected transient boolean blink;

  /**
   * Conveyor associated with this button (connected)
   */
  transient AbstractSdxpConveyor conveyor;

  @SuppressWarnings("rawtypes")
  transient IButtonPlugin<SdxpItemReleaseButton> plugin;

  public SdxpItemReleaseButton() {
    // The defaults are a 0.4 square, a red circle, and -1 for the output port.
    this.sizex = 0.4;
    this.sizey = 0.4;
    this.color = Color.RED;
    this.outputWhenPressed = -1;
  }

  @Override
  public String getCategory() {
    return "SDXP";
  }

  @Override
  public void onReset() {
    super.onReset();
    // The click state and plugin link are cleared so that a reset button keeps nothing from the
    // previous run. The plugin is linked again on start.
    pressed = false;
    active = true;
    plugin = null;
    Entity entity = core.getEntityById(conveyorId);
    // Any id that does not resolve to an SDXP conveyor leaves conveyor null and logs a warning.
    if (entity instanceof AbstractSdxpConveyor) {
      conveyor = (AbstractSdxpConveyor)entity;
    } else {
      conveyor = null;
      logWarn("could not find conveyor entity " + conveyorId);
    }
  }

  @Override
  public void onStarted() {
    // A started button is inactive, so clicks are ignored until setActive(true) is called.
    active = false;

    error = autoInterrupt;
    registerPlugin();
  }

  public void registerPlugin() {
    if (conveyor != null) {
      // The first IButtonPlugin among the conveyor's plugin map values is used. When the conveyor
      // has none, a default plugin is created, added and reset on the conveyor before this button
      // registers with it.
      plugin = conveyor.getPlugins().values().stream().filter(IButtonPlugin.class::isInstance).map(IButtonPlugin.class::cast).findFirst().orElseGet(() -> {
        // if conveyor has no button plugin, automatically add default button plugin
        CsItemReleaseButtonPlugin plugin = new CsItemReleaseButtonPlugin();
        conveyor.addPlugin(plugin);
        plugin.onReset(conveyor);
        return plugin;
      });
        
      // register with plugin
      plugin.registerButton(this);
    }
  }

  @Override
  public void onRestoreState(RuntimeStateMap<Entity> state) {
    super.onRestoreState(state);
    // The plugin field is transient and is not restored, so the button registers again after a
    // restore.
    registerPlugin();
  }

  @Override
  public void onClick(double x, double y) {
    Animation animation = Animation.getCurrentInstance();
    // Because && binds tighter than ||, clicks always pass when there is no animation. With an
    // animation, they pass only while it is active and simulation time is past 0.
    if (animation == null || animation.isActive() && core.now() > 0) // disable buttons during animation preparation phase (before first step)
      onClick();
  }

  public void onClick() {
    // Clicks are ignored while the button is interrupted, inactive or already pressed.
    if (!error && active && !pressed) {
      logInfo("button is pressed");
      pressed = true;
      blink = true;
      // Without a plugin, pressed and blink stay true and no timer starts, so the circle stays
      // white until setPressed(false).
      if (plugin != null) {
        //lock
        synchronized (getCore().getMutex()) {
          plugin.onButtonPressed(this);
          startRealtimeTimeout(BLINK_INTERVAL, "blink", null);
        }
      }
    }
  }

  @Override
  public void onRealtimeTimeout(String topic, RealtimeTimeout timeout) {
    // The timer reschedules itself only while pressed. After setPressed(false), the next timeout
    // ends the cycle.
    if (pressed) {
      blink = !blink;
      startRealtimeTimeout(BLINK_INTERVAL, "blink", null);
    }
  }

  @Override
  public void switchError() {
    super.switchError();
    if (isInterrupted())
      logInfo("button is interrupted");
    else
      logInfo("button is not interrupted");
  }

  @Override
  public void onDraw(Graphics g, Viewport viewport) {
    //draw square in background
    getViewportPolygon(viewport, xpointsi, ypointsi);
    g.setColor(Color.LIGHT_GRAY);
    g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
    g.setColor(getForegroundColor());
    g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
    // draw centered smaller circle
    int gapx = (int)(0.2 * (xpointsi[1] - xpointsi[0]));
    int gapy = (int)(0.2 * (ypointsi[2] - ypointsi[1]));
    int x = xpointsi[0] + gapx;
    int y = ypointsi[0] + gapy;
    int w = xpointsi[1] - xpointsi[0] - gapx - gapx;
    int h = ypointsi[2] - ypointsi[1] - gapy - gapy;
    g.setColor(getButtonColor());
    g.fillOval(x, y, w, h);
    g.setColor(getForegroundColor());
    g.drawOval(x, y, w, h);
    //write label
    if (viewport.showDetails(core)) {
      // A null label is replaced by an empty string in the field itself.
      if (label == null)
        label = "";
      if (!label.isEmpty()) {
        g.setColor(getForegroundColor());
        // draw label below bottom of button
        g.drawString(label, xpointsi[0], ypointsi[2] + 14);
      }
    }
  }

  public Color getButtonColor() {
    // The interrupt color wins over the pressed state. Only when the button is not interrupted
    // does a pressed button alternate between white and its color.
    if (error) {
      return core.getEntityInterruptColor();
    } else if (pressed) {
      if (blink) {
        return Color.WHITE;
      } else {
        return color;
      }
    } else {
      // Before simulation time passes 0, or while the button is inactive, the circle is drawn
      // white.
      if (active && core.now() > 0) { // button color only while active and the simulation has started
        return color;
      } else {
        return Color.WHITE;
      }
    }
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color color) {
    this.color = color;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getConveyorId() {
    return conveyorId;
  }

  public void setConveyorId(String conveyorId) {
    this.conveyorId = conveyorId;
  }

  public int getOutputWhenPressed() {
    return outputWhenPressed;
  }

  public void setOutputWhenPressed(int outputWhenPressed) {
    this.outputWhenPressed = outputWhenPressed;
  }

  public boolean isInterrupted() {
    // The button's interrupted state is the inherited error flag.
    return error;
  }

  public boolean isPressed() {
    return pressed;
  }

  public void setPressed(boolean pressed) {
    // Setting this to false is the only way the button accepts clicks again, and it stops the
    // blink cycle at the next timeout.
    this.pressed = pressed;
  }

  public boolean isStopCreatedItem() {
    return stopCreatedItem;
  }

  public void setStopCreatedItem(boolean stopCreatedItem) {
    this.stopCreatedItem = stopCreatedItem;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public boolean isAutoInterrupt() {
    return autoInterrupt;
  }

  public void setAutoInterrupt(boolean autoInterrupt) {
    this.autoInterrupt = autoInterrupt;
  }
}
