/*
 * Clickable button entity linking two plant variables of a conveyor controller: a light variable
 * it reads and resets, and a button variable it writes when pressed. The button counts as active
 * when the light variable holds buttonLightActive's value, and is drawn in that colour, otherwise
 * in buttonLightOff's colour. A press while active writes the off value into the light variable at
 * once, then queues an external core event that writes the pressed value into the button variable.
 * onReset must run first, since it is where the controller is found from conveyorSystem;
 * onRestoreState only looks up the light variable again.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.ColorProperty;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.CoreUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class SdxpPlantVariableButton extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * possible button color state for corresponding buttonLightPlantVariable value
     */
    @JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
    public static class PlantVariableValue implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;

        /**
         * Compared with the light variable's value in isActive, or written into it by
         * switchButtonLightOff, depending on which of the two instances holds it.
         */
        @StringProperty(tooltip="plant variable value which should be used by MFS to switch the button/light into corresponding state")
        public String value;

        @ColorProperty(tooltip="color used in simulation to display the corresponding button/light state")
        public Color color;

        public PlantVariableValue() {
        }

        public PlantVariableValue(String value, Color color) {
            this.value = value;
            this.color = color;
        }

        /**
         * Shallow copy: the clone shares the same String and Color references, both of which are
         * immutable.
         */
        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public Color getColor() {
            return color;
        }

        public void setColor(Color color) {
            this.color = color;
        }

        /**
         * Names of the two public fields, value then color.
         */
        public static String[] getFieldNames() {
            return new String[] { "value", "color" };
        }

        @Override
        public String toString() {
            return new ToStringBuilder(this)
                    .append("value", value)
                    .append("color", color)
                    .toString();
        }
    }

    /**
     * Key onReset uses to find the controller through CoreUtils; also used in warning and
     * validation texts.
     */
    @StringProperty(category="SDXP Button", tooltip="conveyor system identifier, e.g. F01 or C02")
    protected String conveyorSystem;

    @StringProperty(category="SDXP Button", tooltip="Plant variable name of button light (MFS->PLC)")
    protected String buttonLightPlantVariableName;

    /**
     * Value and colour meaning the light is on; defaults to "green" with Color.GREEN.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @EmbeddedProperties(category="SDXP Button")
    @RuntimeState(embedded=true)
    protected PlantVariableValue buttonLightActive;

    /**
     * Value written to switch the light off, and the colour for every non-active state; defaults
     * to "off" with Color.WHITE.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @EmbeddedProperties(category="SDXP Button")
    @RuntimeState(embedded=true)
    protected PlantVariableValue buttonLightOff;

    @StringProperty(category="SDXP Button", tooltip="Plant variable name of button (PLC->MFS)")
    protected String buttonPlantVariableName;

    /**
     * plant variable value for oneShot button press to send to MFS (button click)
     */
    @StringProperty(category="SDXP Button", tooltip="Plant variable value send to MFS if button was pressed")
    protected String buttonPressedPlantVariableValue;


    /**
     * Not serialised; set in onReset and null until then, which disables the press handling and
     * validation lookups.
     */
    protected transient SdxpConveyorController controller;
    /**
     * Set by initializePlantVariable; while null, isActive is false and switchButtonLightOff does
     * nothing.
     */
    protected transient CsPlantVariable buttonLightPlantVariable;
    
    public SdxpPlantVariableButton() {
        super();
        sizex = 0.4;
        sizey = 0.4;
        buttonLightActive = new PlantVariableValue("green", Color.GREEN);
        buttonLightOff = new PlantVariableValue("off", Color.WHITE);
    }

    @Override
    public SdxpPlantVariableButton clone() {
        try {
            var entity = (SdxpPlantVariableButton) super.clone();
            // The value objects are cloned so that the copy does not share them with this entity.
            entity.buttonLightActive = (PlantVariableValue) buttonLightActive.clone();
            entity.buttonLightOff = (PlantVariableValue) buttonLightOff.clone();
            return entity;
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public String getCategory() {
        return "SDXP";
    }

    @Override
    public void onReset() {
        super.onReset();
        // Runs before the field is cleared, so it switches off the light variable found by the
        // previous run, if any.
        switchButtonLightOff();
        buttonLightPlantVariable = null;
        // Clearing first means a missing controller leaves no light variable at all rather than
        // one from the previous run.
        controller = CoreUtils.getSdxpConveyorController(core, conveyorSystem);
        initializePlantVariable();
    }

    @Override
    public void onRestoreState(RuntimeStateMap<Entity> state) {
        super.onRestoreState(state);
        // Only the light variable is looked up again; the controller stays as the last onReset set
        // it.
        initializePlantVariable();
    }

    public void initializePlantVariable() {
        if (controller != null) {
            // A null result leaves the light unresolved, so the button stays inactive and is drawn
            // in the off colour.
            buttonLightPlantVariable = controller.getPlantVariable(buttonLightPlantVariableName);
            if (buttonLightPlantVariable == null) {
                logWarn("no such plant variable defined for " + conveyorSystem + ": " + buttonLightPlantVariableName);
            }
        }
    }

    @Override
    public void onValidate(List<ValidationMessage> results) {
        super.onValidate(results);

        // Each check runs only once onReset has found a controller and the name is non-empty;
        // otherwise nothing is reported.
        if (controller != null && StringUtils.isNotEmpty(buttonLightPlantVariableName)) {

            CsPlantVariable plv = controller.getPlantVariable(buttonLightPlantVariableName);
            if (plv == null) {
                results.add(new ValidationMessage(this, "SDXP PlantVariable",
                        "no such plant variable defined for " + conveyorSystem + ": "+buttonLightPlantVariableName,
                                ValidationMessage.Severity.MEDIUM));
            }
        }

        if (controller != null && StringUtils.isNotEmpty(buttonPlantVariableName)) {

            CsPlantVariable plv = controller.getPlantVariable(buttonPlantVariableName);
            if (plv == null) {
                results.add(new ValidationMessage(this, "SDXP PlantVariable",
                        "no such plant variable defined for " + conveyorSystem + ": "+buttonPlantVariableName,
                                ValidationMessage.Severity.MEDIUM));
            } else {
                // A button variable that exists but is not one-shot gets a MEDIUM warning rather
                // than an error.
                if (!plv.isOneShot()) {
                    results.add(new ValidationMessage(this, "SDXP PlantVariable",
                            "plant variable should probably be configured as \"oneShot\": " + conveyorSystem + ": " + buttonPlantVariableName,
                                    ValidationMessage.Severity.MEDIUM));
                }
            }
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Restores the constructor defaults when loading left either value object null.
        if (buttonLightActive == null) {
            buttonLightActive = new PlantVariableValue("green", Color.GREEN);
        }
        if (buttonLightOff == null) {
            buttonLightOff = new PlantVariableValue("off", Color.WHITE);
        }
    }

    @Override
    public void onStarted() {
        // Each start begins with the light switched off; nothing from the superclass is called.
        switchButtonLightOff();
    }

    @Override
    public void onClick(double x, double y) {
        Animation animation = Animation.getCurrentInstance();
        // The click is handled when there is no animation instance, or when the animation is
        // active and simulated time is past 0; at time 0, or with an inactive animation, it is
        // ignored.
        if (animation == null || (animation.isActive() && core.now() > 0)) {
            onClick();
        }
    }

    public void onClick() {
        // Presses are ignored while in error, or while inactive, e.g. when the light variable
        // holds "off" and the active value is "green".
        if (error) return;
        if (!isActive()) return;
        logInfo("button is pressed");
        // The light is switched off right away in the calling thread; only the write to the button
        // variable is deferred.
        switchButtonLightOff();
        if (controller != null && buttonPlantVariableName != null && buttonPressedPlantVariableValue != null) {
            // Queued as an external core event rather than written directly, and only when
            // controller, variable name and pressed value are all non-null.
            getCore().addExternalEvent(new Runnable() {
                @Override
                public void run() {
                    controller.setPlantVariable(buttonPlantVariableName, buttonPressedPlantVariableValue);
                }
            });
        }
    }
    
    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        // Fills xpointsi and ypointsi with the outline in viewport coordinates; the code below
        // uses points 1 minus 0 in x as the width and points 2 minus 1 in y as the height.
        getViewportPolygon(viewport, xpointsi, ypointsi);
        
        g.setColor(Color.LIGHT_GRAY);
        g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        
        g.setColor(getForegroundColor());
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
        
        // 20% margin on each side: for an outline 50 wide, gapx is 10, so the oval starts 10 in
        // and is 30 wide.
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
    }

    public Color getButtonColor() {
        if (isActive()) {
            return buttonLightActive.getColor();
        } else {
            return buttonLightOff.getColor(); 
        }
    }

    public boolean isActive() {
        // Needs a resolved light variable and a non-null active value; equals on the active value
        // then yields false for a null variable value.
        if (buttonLightPlantVariable != null && buttonLightActive.getValue() != null) {
            return buttonLightActive.getValue().equals(buttonLightPlantVariable.getValue());
        }
        return false;
    }

    public void switchButtonLightOff() {
        // Does nothing until the light variable has been resolved.
        if (buttonLightPlantVariable != null) {
            buttonLightPlantVariable.setValue(buttonLightOff.getValue());
        }
    }

    public String getButtonLightPlantVariableName() {
        return buttonLightPlantVariableName;
    }

    /**
     * A new name only takes effect at the next onReset or onRestoreState, which resolve the light
     * variable again.
     */
    public void setButtonLightPlantVariableName(String buttonLightPlantVariableName) {
       this.buttonLightPlantVariableName = buttonLightPlantVariableName;
   }

    public PlantVariableValue getButtonLightActive() {
        return buttonLightActive;
    }

    /**
     * A replacement is used on the next isActive and draw; clone copies whichever object is set at
     * that time.
     */
    public void setButtonLightActive(PlantVariableValue buttonLightActive) {
        this.buttonLightActive = buttonLightActive;
    }

    public PlantVariableValue getButtonLightOff() {
        return buttonLightOff;
    }

    public void setButtonLightOff(PlantVariableValue buttonLightOff) {
        this.buttonLightOff = buttonLightOff;
    }

    public String getButtonPlantVariableName() {
        return buttonPlantVariableName;
    }

    public void setButtonPlantVariableName(String buttonPlantVariableName) {
        this.buttonPlantVariableName = buttonPlantVariableName;
    }

    public String getButtonPressedPlantVariableValue() {
        return buttonPressedPlantVariableValue;
    }

    public void setButtonPressedPlantVariableValue(String buttonPressedPlantVariableValue) {
        this.buttonPressedPlantVariableValue = buttonPressedPlantVariableValue;
    }

    public String getConveyorSystem() {
        return conveyorSystem;
    }

    /**
     * A changed system only takes effect at the next onReset, which finds the controller again.
     */
    public void setConveyorSystem(String conveyorSystem) {
        this.conveyorSystem = conveyorSystem;
    }

}
