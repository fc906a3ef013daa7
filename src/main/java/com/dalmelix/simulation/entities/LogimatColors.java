package com.dalmelix.simulation.entities;

import java.awt.Color;

/**
 * A class that manages all colors.
 */
public class LogimatColors {

    /**
     * Some constants share a value but are separate objects. Broken support and broken tray are
     * both black, opening selection and reorganization are both light yellow, and connectable and
     * auto-on are both light green. Changing one leaves the others unchanged.
     */
    public final static Color openingSelectedColor = new Color(255, 255, 150);
    public final static Color openingBlockedColor = new Color(255, 200, 200);
    public final static Color lightStatusColor = new Color(255, 255, 0);
    public final static Color tiltStatusColor = new Color(200, 200, 255);
    public final static Color safeStatusColor = new Color(0, 255, 0);
    public final static Color stubStatusColor = new Color(200, 255, 200);
    public final static Color pointerColor = new Color(180, 180, 255);
    public final static Color supportSelectedColor = new Color(200, 50, 150);
    public final static Color supportBrokenColor = new Color(0, 0, 0);
    public final static Color supportBlockedColor = new Color(255, 0, 0);
    public final static Color supportConnectableColor = new Color(100, 255, 100);
    public final static Color supportDefaultColor = new Color(230, 230, 50);
    public final static Color traySelectedColor = new Color(255, 123, 10);
    public final static Color trayBrokenColor = new Color(0, 0, 0);
    public final static Color trayBlockedColor = new Color(200, 0, 0);
    public final static Color trayEmptyColor = new Color(128, 197, 221);
    public final static Color trayDefaultColor = new Color(0, 122, 245);
    public final static Color trayNumberColor = new Color(255, 255, 255);
    public final static Color logimatAutoOnColor = new Color(100, 255, 100);
    public final static Color logimatErrorColor = new Color(255, 150, 150);
    public final static Color logimatReorganizationColor = new Color(255, 255, 150);
    public final static Color logimatDefaultColor = new Color(255, 255, 255);
    public final static Color logimatDrawColor = new Color(0, 0, 0);
    public final static Color logimatBackgroundColor = new Color(255, 255, 255);
    public final static Color textColor = new Color(0, 0, 0);
    
    /** Gets the color of a support.
     * @param object the current support to draw.
     * @param selected the current support.
     * @return the determined color.
     */
    public static Color getSupportColor(final LogimatSupport object, final Object selected) {
        // Selection is compared by identity and outranks every status. Pass null for no selection.
        // A null support throws NullPointerException unless selected is also null.
        if (object == selected) {
            return supportSelectedColor;
        }
        // Broken outranks blocked, which outranks connectable.
        if (object.isBroken()) {
            return supportBrokenColor;
        }
        if (object.isBlocked()) {
            return supportBlockedColor;
        }
        if (object.isConnectable()) {
            return supportConnectableColor;
        }
        return supportDefaultColor;
    }

    /** Gets the color of a tray
     * @param object    the tray to draw
     * @param selected  the current tray
     * @return the determined color.
     */
    public static Color getTrayColor(final LogimatTray object, final Object selected) {
        if (object == selected) {
            return traySelectedColor;
        }
        // Broken and blocked outrank an empty tray.
        if (object.isBroken()) {
            return trayBrokenColor;
        }
        if (object.isBlocked()) {
            return trayBlockedColor;
        }
        if (object.isTrayEmpty()) {
            return trayEmptyColor;
        }
        return trayDefaultColor;
    }

    /** Gets the color of a LOGIMAT device.
     * @param logimat   the LOGIMAT Device.
     * @return the determined color.
     */
    public static Color getLogimatDeviceColor(final Logimat logimat) {
        // Reorganization outranks auto-on. The error color shows only when neither of those flags
        // is set.
        if (logimat.isReorganization()) {
            return logimatReorganizationColor;
        }
        if (logimat.isAutoON()) {
            return logimatAutoOnColor;
        }
        if (logimat.isErrorState()) {
            return logimatErrorColor;
        }
        return logimatDefaultColor;
    }
    
    /** Gets the background color of a opening.
     * @param opening the current opening to draw.
     * @param selected the current selected opening.
     * @return the determined fill color.
     */
    public static Color getOpeningFillColor(final LogimatOpening opening, final Object selected) {
    	// Selection outranks the blocked status. An unselected, unblocked opening uses the plain
    	// background.
    	if (opening == selected) {
    		return openingSelectedColor;
    	}
    	if (opening.getBlockStatus()) {
    		return openingBlockedColor;
    	}
    	return logimatBackgroundColor;
    }
    /** Gets the fill color of a light.
     * @param opening the opening to draw.
     * @return the determined fill color.
     */
    public static Color getOpeningLightFillColor(final LogimatOpening opening) {
    	// Each opening status color falls back to the white background when its flag is off.
    	if (opening.getLightStatus()) {
    		return lightStatusColor;
    	}
    	return logimatBackgroundColor;
    }
    /** Gets the fill color of a tilt switch.
     * @param opening the opening to draw.
     * @return the determined fill color.
     */
    public static Color getOpeningTiltFillColor(final LogimatOpening opening) {
    	if (opening.getTiltStatus()) {
    		return tiltStatusColor;
    	}
    	return logimatBackgroundColor;
    }
    /** Gets the fill color of a stub.
     * @param opening the opening to draw.
     * @return the determined fill color.
     */
    public static Color getOpeningStubFillColor(final LogimatOpening opening) {
    	if (opening.getStubStatus()) {
    		return stubStatusColor;
    	}
    	return logimatBackgroundColor;
    }
    /** Gets the fill color of a safety curtain.
     * @param opening the opening to draw.
     * @return the determined fill color.
     */
    public static Color getOpeningSafeFillColor(final LogimatOpening opening) {
    	if (opening.getSafeStatus()) {
    		return safeStatusColor;
    	}
    	return logimatBackgroundColor;
    }
    
    /** Gets the fill color of a opening pointer.
     * @param opening the opening to draw.
     * @return the determined fill color.
     */
    public static Color getOpeningPointerFillColor(final LogimatOpening opening) {
    	if (opening.isPointer()) {
    		return pointerColor;
    	}
    	return logimatBackgroundColor;
    }

}
