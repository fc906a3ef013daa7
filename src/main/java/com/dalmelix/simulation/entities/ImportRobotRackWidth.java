package com.dalmelix.simulation.entities;

import java.io.Serializable;

/**
 * Width settings for ImportRobot
 *
 */
public class ImportRobotRackWidth implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * Rows match by type, and a row applies when min < width in metres <= max. The lower bound is
     * exclusive. Example: 1000 mm is 1.00 m and matches the range 0.00 to 1.00.
     */
    protected int type;
    /**
     * In metres, while item widths arrive in millimetres and are divided by 1000 before the
     * comparison.
     */
    protected double minWidth;
    protected double maxWidth;
    /**
     * Returned as is on a match. 0 also means no row matched, so 0 cannot be told apart as a real
     * class.
     */
    protected int widthClass;

    /**
     * Creates a new instance.
     */
    public ImportRobotRackWidth() {
    }

    /**
     * Creates a new instance.
     *
     * @param type
     *            transport unit type
     * @param min
     *            min width
     * @param max
     *            max width
     * @param widthClass
     *            width class
     */
    public ImportRobotRackWidth(int type, double min, double max, int widthClass) {
    	this.type = type;
    	this.minWidth = min;
        this.maxWidth = max;        
        this.widthClass = widthClass;
    }

    /**
     * Returns the transport unit type.
     *
     * @return the transport unit type
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the field value.
     *
     * @param type
     *            the transport unit type
     */
    public void setType(int type) {
        this.type = type;
    }
    
    /**
     * Returns the min width.
     *
     * @return the min width
     */
    public double getMinWidth() {
        return minWidth;
    }

    /**
     * Sets the field value.
     *
     * @param min
     *            the min width
     */
    public void setMinWidth(double min) {
        this.minWidth = min;
    }

    /**
     * Returns the max width.
     *
     * @return the max width
     */
    public double getMaxWidth() {
        return maxWidth;
    }

    /**
     * Sets the field value.
     *
     * @param max
     *            the max width
     */
    public void setMaxWidth(double max) {
        this.maxWidth = max;
    }

    /**
     * Returns the width class.
     *
     * @return the width class
     */
    public int getWidthClass() {
        return widthClass;
    }

    /**
     * Sets the field value.
     *
     * @param widthClass
     *           the width class
     */
    public void setWidthClass(int widthClass) {
        this.widthClass = widthClass;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "ImportRobotRackWidth [type=" + this.type + ", minSize=" + this.minWidth + ", maxSize=" + this.maxWidth
                + ", widthClass=" + this.widthClass + "]";
    }

    /**
     * The names must equal the field names exactly. Keep this list in step when a field is added
     * or renamed.
     */
    public static String[] getFieldNames() {
        return new String[] { "type", "minWidth", "maxWidth", "widthClass" };
    }

}
