/*
 * Draws a round button that is bound to an SDXP conveyor by id and hands LU Project Value presses
 * to a button plugin on that conveyor. onReset clears pressed, sets active and resolves the
 * conveyor. onStarted clears active again, lets autoInterrupt decide the starting interrupted
 * (error) state, and registers the button with the conveyor's first IButtonPlugin, creating a
 * CsLuProjectValueButtonPlugin when there is none. A click during a running animation is accepted
 * only while the button is not interrupted, is active and is not yet pressed; it then marks the
 * button pressed and calls the plugin under the core mutex. The behaviour flags are stored and
 * exposed here only through getters and setters.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.ColorProperty;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;

import java.awt.Color;
import java.awt.Graphics;

public class SdxpLuProjectValueButton extends Entity {

    private static final long serialVersionUID = 1L;

    @StringProperty(category = "SDXP Button", tooltip = "Optional label to show below the button")
    protected String label;

    @ColorProperty(category = "SDXP Button", tooltip = "Configure the button color here")
    protected Color color;

    @EntityIdReference
    @StringProperty(category = "SDXP Button", tooltip = "The id of the conveyor which the button is associated with")
    protected String conveyorId;

    @StringProperty(category = "SDXP Button", allowEmpty = false, tooltip = "LU Project Value key associated with the button")
    protected String luProjectKey;

    @StringProperty(category = "SDXP Button", allowEmpty = false, tooltip = "The value of the LU Project Value to set when the button is pressed")
    protected String luProjectValue;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(category = "SDXP Button", tooltip = "determines whether the button starts runtime in interrupted state or not")
    protected boolean autoInterrupt;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(category = "SDXP Button", tooltip = "wait until item has instructions before activating the button,<br>"
        + "otherwise the button is activated as soon as an item arrives.")
    protected boolean waitForInstruction;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(category = "SDXP Button", tooltip = "must the item wait for a button to be pressed before moving on")
    protected boolean waitForPress;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(category = "SDXP Button", tooltip = "if interrupted: emulate pressing this button, when it is activated")
    protected boolean autoPress;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @BooleanProperty(category = "SDXP Button", tooltip = "remove LU Project Value again when the item leaves the conveyor")
    protected boolean autoRemoveValue;

    /**
     * Runtime state is captured and restored with the model. pressed blocks further presses until
     * something calls setPressed(false) or the model is reset.
     */
    @RuntimeState
    protected transient boolean active;

    @RuntimeState
    protected transient boolean pressed;

    /**
     * Stays null when conveyorId does not name an AbstractSdxpConveyor; then no plugin is
     * registered and a click only sets pressed.
     */
    transient AbstractSdxpConveyor conveyor;
    transient IButtonPlugin<SdxpLuProjectValueButton> plugin;

    public SdxpLuProjectValueButton() {
        sizex = 0.4;
        sizey = 0.4;

        color = Color.RED;
        // Default key under which the press is reported; the value itself has no default.
        luProjectKey = "buttonPressed";
    }

    @Override
    public String getCategory() {
        return "SDXP";
    }

    @Override
    public void onReset() {
        super.onReset();
        pressed = false;
        // Active is true only between reset and start. onStarted clears it, and getButtonColor
        // ignores it while core.now() is not positive, so the first drawing shows a white button.
        active = true;
        plugin = null;
        Entity entity = core.getEntityById(conveyorId);
        if (entity instanceof AbstractSdxpConveyor) {
            conveyor = (AbstractSdxpConveyor) entity;
        } else {
            conveyor = null;
            logWarn("could not find conveyor entity " + conveyorId);
        }
    }

    @Override
    public void onStarted() {
        active = false;
        // The inherited error flag is the interrupted state: with autoInterrupt the run starts
        // interrupted and onClick refuses presses.
        error = autoInterrupt;
        registerPlugin();
    }

    public void registerPlugin() {
        if (conveyor != null) {
            // Picks the first plugin on the conveyor that implements IButtonPlugin; the cast to
            // the typed interface is unchecked.
            plugin = (IButtonPlugin<SdxpLuProjectValueButton>) conveyor.getPlugins().values().stream()
                .filter(IButtonPlugin.class::isInstance)
                .map(IButtonPlugin.class::cast)
                .findFirst()
                .orElseGet(() -> {
                    CsLuProjectValueButtonPlugin defaultPlugin = new CsLuProjectValueButtonPlugin();
                    conveyor.addPlugin(defaultPlugin);
                    // The newly added default plugin is reset against the conveyor before the
                    // button registers with it.
                    defaultPlugin.onReset(conveyor);
                    return defaultPlugin;
                });
            plugin.registerButton(this);
        }
    }

    @Override
    public void onRestoreState(RuntimeStateMap<Entity> state) {
        super.onRestoreState(state);
        // The plugin reference is transient and not part of the restored state, so the button
        // registers again after a restore.
        registerPlugin();
    }

    @Override
    public void onClick(double x, double y) {
        Animation animation = Animation.getCurrentInstance();
        // With an Animation instance, clicks are dropped while it is paused or before simulated
        // time passes zero; with no instance, the click goes straight through.
        if (animation != null && (!animation.isActive() || core.now() <= 0)) {
            // clicks only count while the animation is running
            return;
        }
        onClick();
    }

    public void onClick() {
        // The button can be pressed once only until pressed is cleared; the button must also be
        // active and not interrupted.
        if (!error && active && !pressed) {
            logInfo("button is pressed");
            pressed = true;
            if (plugin != null) {
                // The plugin call holds the core mutex, so it does not interleave with other code
                // that locks the same mutex.
                synchronized (getCore().getMutex()) {
                    plugin.onButtonPressed(this);
                }
            }
        }
    }

    @Override
    public void switchError() {
        super.switchError();
        if (isInterrupted()) {
            logInfo("button is interrupted");
        } else {
            logInfo("button is not interrupted");
        }
    }

    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        getViewportPolygon(viewport, xpointsi, ypointsi);
        g.setColor(Color.LIGHT_GRAY);
        g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        g.setColor(getForegroundColor());
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

        // The oval is inset by 20 % of the square's width and height on each side. A 50 px wide
        // square gives a gap of 10 and an oval 30 px wide. Points 0, 1 and 2 are read as the
        // top-left, top-right and bottom-right corners.
        int gapx = (int) (0.2 * (xpointsi[1] - xpointsi[0]));
        int gapy = (int) (0.2 * (ypointsi[2] - ypointsi[1]));
        int x = xpointsi[0] + gapx;
        int y = ypointsi[0] + gapy;
        int w = xpointsi[1] - xpointsi[0] - gapx - gapx;
        int h = ypointsi[2] - ypointsi[1] - gapy - gapy;
        g.setColor(getButtonColor());
        g.fillOval(x, y, w, h);
        g.setColor(getForegroundColor());
        g.drawOval(x, y, w, h);

        if (viewport.showDetails(core)) {
            // A null label is turned into an empty one, so the check below cannot fail on it.
            if (label == null) {
                label = "";
            }
            if (!label.isEmpty()) {
                g.setColor(getForegroundColor());
                // The label is drawn 14 px below the bottom edge of the button.
                g.drawString(label, xpointsi[0], ypointsi[2] + 14);
            }
        }
    }

    public Color getButtonColor() {
        // Colour priority is the interrupt colour first, then white while pressed, then the
        // configured colour while active after time zero, and white otherwise.
        if (error) {
            return core.getEntityInterruptColor();
        }
        if (pressed) {
            return Color.WHITE;
        }
        if (active && core.now() > 0) { // we do not want to affect the initial drawing
            return color;
        }
        return Color.WHITE;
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

    public String getLuProjectKey() {
        return luProjectKey;
    }

    public void setLuProjectKey(String luProjectKey) {
        this.luProjectKey = luProjectKey;
    }

    public String getLuProjectValue() {
        return luProjectValue;
    }

    public void setLuProjectValue(String luProjectValue) {
        this.luProjectValue = luProjectValue;
    }

    /**
     * The interrupted state is the same as the inherited error flag.
     */
    public boolean isInterrupted() {
        return error;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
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

    public boolean isWaitForInstruction() {
        return waitForInstruction;
    }

    public void setWaitForInstruction(boolean waitForInstruction) {
        this.waitForInstruction = waitForInstruction;
    }

    public boolean isWaitForPress() {
        return waitForPress;
    }

    public void setWaitForPress(boolean waitForPress) {
        this.waitForPress = waitForPress;
    }

    public boolean isAutoPress() {
        return autoPress;
    }

    public void setAutoPress(boolean autoPress) {
        this.autoPress = autoPress;
    }

    public boolean isAutoRemoveValue() {
        return autoRemoveValue;
    }

    public void setAutoRemoveValue(boolean autoRemoveValue) {
        this.autoRemoveValue = autoRemoveValue;
    }
}
